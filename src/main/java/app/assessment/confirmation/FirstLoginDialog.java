/*
 * Runs the first-login flow: it takes a company name, username and password, checks them against a
 * company-specific SOAP login service, and on success stores the returned service endpoints and
 * credentials in the default SharedPreferences. LoginTask parses the Base64-encoded XML reply and
 * then starts two paths from its onPostExecute: the Firebase path (authenticateFirebase, then
 * startSession, then writeUserLoginRecord, plus stale FCM token removal and AwsConfigTask), and a
 * sync chain run as EmployeeSyncTask, module check, form-group sync, TasklistSyncTask, then
 * RouteSyncTask. The tasks share the prefs, progressDialog, dbHelper and the personNo, userName,
 * companyId and websiteUrl fields, which LoginTask fills before the Firebase path reads them.
 * onCreate must have run before any task, because prefs and statusManager are only assigned there.
 */
package app.assessment.confirmation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.pelnerel.trackitassessment.EventLogger.VolleyRequestManager;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.LiveTracking.CompanyModel;
import com.pelnerel.trackitassessment.LiveTracking.UserDataModel;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.LiveTrackingModuleChecker;
import com.pelnerel.trackitassessment.FormGroupSyncHelper;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.TaskListData;
import com.pelnerel.trackitassessment.utilities.AsyncCallback;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.Const;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.PersonDetails;
import com.pelnerel.trackitassessment.utilities.PreferenceConnector;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

import vehicle.division.VehicleDivisionDialog;
import vehicle.division.VehicleStore;

public class FirstLoginDialog extends DialogFragment {
    /**
     * Login username of the signed-in user, copied from the stored ProxyUsername after a
     * successful login; empty until then, and used with dots removed inside Firebase keys.
     */
    private String personNo;
    /**
     * Set by the one-argument constructor and overwritten in onCreate with the hosting activity;
     * used for toasts, the Volley queue and the restart intent.
     */
    Context context;
    /**
     * Second-to-last path segment of websiteUrl, derived in LoginTask.onPostExecute; it prefixes
     * every Firebase path that startSession builds.
     */
    private String companyId = "";
    /**
     * Website URL returned by the login service, read back from the vigilManagerWebSiteURL
     * preference after login.
     */
    private String websiteUrl = "";
    /**
     * Display name: the part of the PersonName element before its first comma.
     */
    private String userName;
    private final String unusedPath;
    private final DatabaseReference rootReference;
    /**
     * Day-month-year stamp written for the tasklist and form-group last-update preferences;
     * AwsConfigTask declares its own format under the same name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
            Locale.US);
    private EditText usernameField;
    private EditText passwordField;
    private EditText companyField;
    /**
     * Default shared preferences, assigned in onCreate; every task reads the service URL and
     * credentials from here, so a task run before onCreate would fail on null.
     */
    private SharedPreferences prefs;
    private ConnectionDetector connectionDetector;
    /**
     * Created in LoginTask.onPreExecute and reused by every later sync task, which only changes
     * its message, so the sync tasks depend on LoginTask having run first.
     */
    private MaterialProgressDialog progressDialog;
    /**
     * Created in onCreate and connected once login succeeds.
     */
    private StatusManager statusManager;
    /**
     * Set by the one-argument constructor or lazily in EmployeeSyncTask; RouteSyncTask uses it
     * without a null check, so it relies on one of those having set it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Built by the one-argument constructor, or lazily in LoginTask.doInBackground when the
     * no-argument constructor was used.
     */
    private VigilManagerWebServicesHelper webServicesHelper;
    /**
     * Per-device login record path, built in startSession just before writeUserLoginRecord reads
     * it.
     */
    private static String companyUsersPath;
    /**
     * Fetches the AWS configuration over SOAP using the stored service URL and credentials, then
     * saves its access and secret key values under AWS_ACCESS and AWS_SECRET.
     */
    private class AwsConfigTask extends AsyncTask<Void, Void, SoapObject> {
        private Exception error = null;
        private String errorMessage = "";
        SoapObject result;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        @Override
        protected SoapObject doInBackground(Void... params) {
            // Each preference falls back to the matching string resource when it has not been
            // stored yet.
            try {
                result = VigilManagerWebServicesHelper.getAWSConfig(
                        prefs.getString("vigilManagerWebServiceURL",
                                getString(R.string.vigilManagerWebServiceURL)),
                        prefs.getString("vigilManagerWebServiceUsername",
                                getString(R.string.vigilManagerWebServiceUsername)),
                        prefs.getString("vigilManagerWebServicePassword",
                                getString(R.string.vigilManagerWebServicePassword)));
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Failed to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (IOException e) {

                errorMessage = "Failed to connect Acme Portal. Please check your internet connection!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (XmlPullParserException e) {

                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                error = e;
            } catch (NullResponseException e) {

                errorMessage = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                error = e;
            }
            // result stays null when the call throws, so onPostExecute takes the else branch for
            // every caught failure.
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            // response is the same object as result, so the non-null check also guards the
            // getProperty calls on result.
            if (response != null) {
                // The keys sit one level down, inside the AWSConfiguration child of the SOAP
                // response.
                SoapObject awsConfiguration = (SoapObject) result.getProperty(
                        "AWSConfiguration");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AWS_ACCESS", awsConfiguration.getProperty("AWSAccessKey").toString());
                editor.putString("AWS_SECRET", awsConfiguration.getProperty("AWSSecretKey").toString());
                editor.apply();
            } else {
                System.out.println(error.getMessage());
            }
        }
    }
    /**
     * Device-scoped Android ID, used both as the last segment of the companyUsers path and as the
     * stored deviceId; it needs an attached activity for its content resolver.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Authenticates with Firebase when needed, then starts the session. */
    private void authenticateFirebase() {
        // When the application reports an existing Firebase login, the token task is skipped and
        // the session starts straight away.
        if (VigilAssessmentApplication.isUserLoggedIn()) {
            startSession();
        } else {
            VigilAssessmentApplication.FirebaseTokenTask firebaseTokenTask =
                    new VigilAssessmentApplication.FirebaseTokenTask(
                            new AsyncCallback() {
                                @Override
                                public void getFirebaseResult(Boolean result) {
                                    // The Boolean result is ignored; any success callback starts
                                    // the session.
                                    startSession();
                                }

                                @Override
                                public void error() {
                                    // On failure only a toast is shown, so startSession and the
                                    // user records it writes are skipped.
                                    Toast.makeText(context, "Firebase authentication has been failed.", Toast.LENGTH_SHORT).show();
                                }
                            });
            firebaseTokenTask.execute();
        }
    }

    /** Removes the FCM token entry of the previously logged-in user when another user logs in. */
    private void removeStaleFcmToken(String oldUserId) {
        try {
            // Runs only when a previous user is known and differs from the current one, compared
            // case-insensitively; for example a previous "ab.1" and a current "AB.1" count as the
            // same user and nothing is removed.
            if (oldUserId != null && oldUserId.length() > 0 && !oldUserId.equalsIgnoreCase(personNo)) {
                // The token result is not read; completion of the request only triggers the
                // removal, which runs whether the task succeeded or failed.
                FirebaseInstallations.getInstance().getToken(false)
                        .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                            @Override
                            public void onComplete(Task<InstallationTokenResult> task) {
                                // Unlike the Chat_User_Id preference, this key uses the previous
                                // user ID as stored, dots included.
                                VigilAssessmentApplication.firebaseDatabase.getReference(
                                        "MESSAGING/FCM_USER_TOKEN/" + companyId + "_" + oldUserId).removeValue();
                            }
                        });
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Saves the trimmed username and password; LoginTask reads them from prefs in doInBackground,
     * so this has to run before the task starts.
     */
    private void saveProxyCredentials(TextView Username, TextView Password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ProxyUsername", Username.getText().toString().trim());
        editor.putString("ProxyPassword", Password.getText().toString().trim());
        System.out.println(Username.getText().toString() + "----");
        editor.apply();
    }
    /**
     * Writes the company node, the user's entries in the all-users and user-locations tables, and
     * then the per-device login record.
     */
    private void startSession() {
        // companyId must already be set by LoginTask, otherwise the path ends in an empty segment.
        String companyPath = getString(R.string.firebase_path) + "/" + companyId;
        // The null check guards only the company update; the user writes below sit in a try block,
        // but writeUserLoginRecord at the end has no such guard.
        if (VigilAssessmentApplication.firebaseDatabase != null) {
            DatabaseReference myref = VigilAssessmentApplication.firebaseDatabase.getReference(companyPath);
            CompanyModel company = new CompanyModel();
            company.setCompanyId(companyId);
            company.setCompanyWebsite(websiteUrl);
            // updateChildren merges the model's map into the company node without removing other
            // children.
            myref.updateChildren(company.updateModel(company));
        }
        try {
            // The user entries are written only when both the person number and the display name
            // are non-empty.
            if (personNo.length() > 0 && userName.length() > 0) {
                // Fallback version sent when the package lookup below throws.
                int currentVersion = 929;
                try {
                    currentVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // Dots are stripped because Firebase Realtime Database keys cannot contain '.';
                // for example "j.smith" becomes "jsmith".
                String key1 = companyPath + "/" + getString(R.string.all_user_table) + "/" + personNo.replace(".", "");
                String key2 = companyPath + "/" + getString(R.string.user_locations_table) + "/" + personNo.replace(".", "");
                // The same four-field map is merged into both nodes, so other children already
                // under those keys are kept.
                Map<String, Object> map = new HashMap<>();
                map.put("AndroidOS", Build.VERSION.SDK_INT);
                map.put("p_No", personNo);
                map.put("userName", userName);
                map.put("version", currentVersion);
                VigilAssessmentApplication.firebaseDatabase.getReference(key2).updateChildren(map);
                VigilAssessmentApplication.firebaseDatabase.getReference(key1).updateChildren(map);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        // One record per device under companyUsers, keyed by the Android ID.
        companyUsersPath = companyPath + "/companyUsers/" + getAndroidId();
        writeUserLoginRecord();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockOrientation(boolean isChecked) {
        if (isChecked) {
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
            }
        } else {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
    private void writeUserLoginRecord() {
        // keepSynced keeps a local copy of this node synchronised with the server, and setPriority
        // gives it a fixed ordering priority of 10.
        DatabaseReference mUserRef = VigilAssessmentApplication.firebaseDatabase.getReference(companyUsersPath);
        mUserRef.keepSynced(true);
        mUserRef.setPriority(10);
        UserDataModel userDataModel = new UserDataModel();
        userDataModel.setUserName(userName);
        userDataModel.setP_No(personNo);
        // Marks the user as logged in on this device, together with the device ID.
        userDataModel.setLogin(true);
        userDataModel.setDeviceId(getAndroidId());
        mUserRef.updateChildren(userDataModel.updateModel(userDataModel));
    }
    /**
     * Checks the entered credentials against the company's login service and, on success, stores
     * the returned configuration and starts every follow-up task.
     */
    public class LoginTask extends AsyncTask<Void, Void, String> {
        private String errorMessage;
        private Exception error = null;
        private String company = "";
        private Element statusElement;
        private Element personNameElement;
        private Element webAppUrlElement;
        private Element webServiceUrlElement;
        private Element usernameElement;
        private Element passwordElement;
        private Element departmentsElement;
        private String userEmail = "";
        private String userPhone = "";
        /**
         * Root of the parsed reply; it stays null when the reply cannot be parsed, in which case
         * status is treated as neither true nor false.
         */
        private Element rootElement;
        @Override
        protected void onPreExecute() {
            try {
                // The company name is read here on the UI thread because doInBackground must not
                // touch views.
                company = companyField.getText().toString().trim();
                Log.d("LOGIN API","### Begining User Check ###");
                // Locks rotation for the whole login and sync sequence; each later exit path
                // unlocks it.
                lockOrientation(true);
                progressDialog = new MaterialProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Authenticating User...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... params) {
            // On a caught exception this stays at its initial value, so onPostExecute finds
            // nothing to parse and shows errorMessage.
            String encodedResponse = "";
            // The stored loginCheckDomain is used unless the company name matches, ignoring case,
            // an entry in the Const site list, which switches to the second domain.
            String domain = prefs.getString("loginCheckDomain", "https://www.acme-portal.example/");
            for (String code : Const.pelnerelManager2_sites){
                if (code.equalsIgnoreCase(company)){
                    domain = "https://www.acme-portal2.example/";
                    break;
                }
            }
            try {
                // The endpoint is the chosen domain followed by the company name and the fixed
                // login-check service path.
                String finalUrl = domain + company + "/Website/LoginCheckService/AcmeLoginInterface.asmx";
                if(webServicesHelper == null) {
                    webServicesHelper = new VigilManagerWebServicesHelper(getActivity());
                }
                // The two middle arguments are passed empty; the saved proxy credentials fall back
                // to string resources when absent.
                encodedResponse = webServicesHelper.checkUserWithCompany(
                        finalUrl,
                        "",
                        "",
                        prefs.getString("ProxyUsername", getActivity().getString(R.string.username)),
                        prefs.getString("ProxyPassword", getActivity().getString(R.string.password)),
                        company);
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Connection timeout, Please check your internet connection!!";
                error = e;
            } catch (IOException e) {
                errorMessage = "Unable to connect Acme Portal. Please ensure Company Name is correct!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            }
            // The service returns the XML Base64-encoded; a null reply is passed on unchanged,
            // which onPostExecute treats as a failure.
            if(encodedResponse != null){
                byte[] decode = Base64.decode(encodedResponse.getBytes(), Base64.DEFAULT);
                return new String(decode);
            } else {
                return encodedResponse;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // An empty or null decoded reply goes to the error branch, which shows a toast only
            // when an exception was recorded.
            if (response != null && !response.isEmpty()) {
                // The event-log token request is sent for any non-empty reply, before the Status
                // value is checked.
                requestAuthToken();
                String value = "";
                SharedPreferences.Editor editor = prefs.edit();
                // When the document cannot be built, value stays empty and the last else branch
                // clears the stored login state.
                Document document = Utilities.convertToDocument(response);
                if (document != null) {
                    rootElement = document.getDocumentElement();
                    statusElement = (Element) rootElement.getElementsByTagName("Status").item(0);
                    value = statusElement.getTextContent();
                }
                if (value.equalsIgnoreCase("true")) {
                    // Email and phone are read by position, as the fifth and sixth child nodes of
                    // the first Person element, and only when that node has a text child.
                    if (rootElement.getElementsByTagName("Person").item(0).getChildNodes().item(4).getChildNodes().getLength() > 0) {
                        userEmail = rootElement.getElementsByTagName("Person").item(0).getChildNodes().item(4).getChildNodes().item(0).getTextContent();
                    }
                    if (rootElement.getElementsByTagName("Person").item(0).getChildNodes().item(5).getChildNodes().getLength() > 0) {
                        userPhone = rootElement.getElementsByTagName("Person").item(0).getChildNodes().item(5).getChildNodes().item(0).getTextContent();
                    }
                    personNameElement = (Element) rootElement.getElementsByTagName("PersonName").item(0);
                    webAppUrlElement = (Element) rootElement.getElementsByTagName("WebAppUrl").item(0);
                    webServiceUrlElement = (Element) rootElement.getElementsByTagName("WebServiceUrl").item(0);
                    usernameElement = (Element) rootElement.getElementsByTagName("Username").item(0);
                    passwordElement = (Element) rootElement.getElementsByTagName("Password").item(0);
                    departmentsElement = (Element) rootElement.getElementsByTagName("Departments").item(0);
                    // Before the website URL is overwritten, the previous non-blank one is kept as
                    // old_companyName, next to new_companyName written below.
                    if (prefs.getString("vigilManagerWebSiteURL",
                            getString(R.string.vigilManagerWebSiteURL)).trim().length() != 0)
                        PreferenceConnector.writeString(getActivity(), "old_companyName",
                                prefs.getString("vigilManagerWebSiteURL",
                                        getString(R.string.vigilManagerWebSiteURL)));
                    editor.putString("vigilManagerWebSiteURL", webAppUrlElement.getTextContent());
                    editor.putString("vigilManagerWebServiceURL", webServiceUrlElement.getTextContent());
                    editor.putString("vigilManagerWebServiceUsername", usernameElement.getTextContent());
                    editor.putString("vigilManagerWebServicePassword", passwordElement.getTextContent());
                    editor.putString("Departments", departmentsElement.getTextContent());
                    PreferenceConnector.writeString(getActivity(), "new_companyName",webAppUrlElement.getTextContent());
                    // PersonName holds "name,id"; for example "Name,42" gives the display name
                    // "Name" and the person ID "42".
                    String data = personNameElement.getTextContent();
                    String[] list = data.split(",");
                    String userName = list[0];
                    String personId = list[1];
                    PreferenceConnector.writeString(getActivity(),"logged_in",userName);
                    // Login time uses a 12-hour clock with an AM/PM marker, in the device locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
                    String time = dateFormat.format(new Date());
                    PreferenceConnector.writeString(getActivity(),"login_time",time);
                    // The previous user is read before last_User_Login is overwritten, so
                    // removeStaleFcmToken can compare it with the new user.
                    String last_user = prefs.getString("last_User_Login","");
                    Log.e("login start time",PreferenceConnector.readString(getActivity(), "login_time", ""));
                    editor.putString("last_User_Login", prefs.getString("ProxyUsername",""));
                    editor.putString("last_UserName_Login", userName);
                    editor.putString("vigilManagerLogin", statusElement.getTextContent());
                    editor.putString("user_logged_in", userName);
                    editor.putString("user_logged_in_id", prefs.getString("ProxyUsername", ""));
                    editor.putString("Login_Time", time);
                    editor.putString("newLoggedPId", personId);
                    editor.putString("userEmail", userEmail);
                    editor.putString("userPhone", userPhone);
                    editor.putString("userPass", passwordField.getText().toString());
                    // apply updates the in-memory preferences at once, so the tasks started next
                    // already read the new service URL and credentials.
                    editor.apply();
                    // Starts the sync chain; each step starts the next from its completion
                    // callback.
                    new FirstLoginDialog.EmployeeSyncTask().execute();
                    new VigilAssessmentApplication.UserRoleTask().execute();
                    // Rebuilds the host activity's options menu for the logged-in state.
                    getActivity().invalidateOptionsMenu();
                    try {
                        // These fields must be filled before authenticateFirebase below, which
                        // builds its Firebase paths from them.
                        personNo = prefs.getString("ProxyUsername", "");
                        FirstLoginDialog.this.userName = prefs.getString("user_logged_in", "");
                        websiteUrl = prefs.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
                        // companyId is the second-to-last path segment; a URL ending in
                        // /site/abc/page gives "abc", but since String.split drops trailing empty
                        // strings, one ending in /site/abc/ gives "site".
                        String[] parts = websiteUrl.split("/");
                        companyId = parts[parts.length - 2];
                        // Chat user ID is the company ID and the dot-free person number joined by
                        // an underscore.
                        editor.putString("Chat_User_Id", companyId + "_" + personNo.replace(".", ""));
                        editor.putString("Company",companyId);
                        editor.apply();
                        String identifier = "companyName->" +  companyId + "userID->" + personNo.replace(".", "")
                                + "mUsername->" + FirstLoginDialog.this.userName + "webURL->" + websiteUrl;
                        // Tags crash reports with the company, user and website so they can be
                        // traced to a login.
                        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.setCustomKey("companyName", companyId);
                        firebaseCrashlytics.setCustomKey("mUserId", personNo.replace(".", ""));
                        firebaseCrashlytics.setCustomKey("mUserName", FirstLoginDialog.this.userName);
                        firebaseCrashlytics.setCustomKey("mAppWebURL", websiteUrl);
                        firebaseCrashlytics.setUserId(identifier);
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                    // Runs after the fields above are set; any exception in that block is only
                    // posted, so this still runs with whatever values were reached.
                    authenticateFirebase();
                    removeStaleFcmToken(last_user);
                    statusManager.connect();
                    new FirstLoginDialog.AwsConfigTask().execute();
                } else if (value.equalsIgnoreCase("false")) {
                    editor.putString("vigilManagerLogin", value);
                    editor.apply();
                    Toast.makeText(getActivity(), "Credentials are not valid. Please try again!",
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    lockOrientation(false);
                } else {
                    editor.putString("vigilManagerLogin", "");
                    editor.apply();
                    progressDialog.dismiss();
                    lockOrientation(false);
                }
            } else {
                if (error != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
                lockOrientation(false);
            }
        }
    }
    /**
     * Rebuilds the local task list, priority, risk matrix, assignee and label data from the
     * GetUsersTasklist SOAP method.
     */
    private class TasklistSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is constructed, on the calling thread, so it sees the person ID that
         * LoginTask stored.
         */
        String loggedPid = prefs.getString("newLoggedPId", "");
        private final DatabaseHelper dbHelper = DatabaseManager.getInstance().getHelper();
        Exception error = null;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only the tasklist table is dropped and recreated; the other tables below are
                // refreshed row by row with createOrUpdate.
                dbHelper.deleteTable("tasklist");
                dbHelper.createTable("tasklist");

                final String METHOD_NAME = "GetUsersTasklist";
                // The SOAP action is the service namespace followed by the method name.
                final String SOAP_ACTION = "http://acme-soap.example/" + METHOD_NAME;

                // Setting soap parameters
                ArrayList<PropertyInfo> requestParameters = new ArrayList<>();
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("pid");
                propertyInfo.setValue(loggedPid);
                requestParameters.add(propertyInfo);

                // Getting response from users tasklist method
                SoapObject soapAllMetaData = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(prefs.getString("vigilManagerWebServiceURL", getActivity().getString(R.string.vigilManagerWebServiceURL)), SOAP_ACTION, METHOD_NAME,
                        prefs.getString("vigilManagerWebServiceUsername", getActivity().getString(R.string.vigilManagerWebServiceUsername)),
                        prefs.getString("vigilManagerWebServicePassword", getActivity().getString(R.string.vigilManagerWebServicePassword)), requestParameters);
                System.out.println(">> " + soapAllMetaData);
                // Every section is a child of UserTasks; the probabilities, severities and cells
                // are nested one level deeper under RiskMatrix.
                SoapObject userTasks = (SoapObject) soapAllMetaData
                        .getProperty("UserTasks");
                SoapObject tasklists = (SoapObject) userTasks.getProperty("Tasklists");
                SoapObject taskPriority = (SoapObject) userTasks
                        .getProperty("TaskPriority");
                SoapObject assignToList = (SoapObject) userTasks
                        .getProperty("AssignToList");
                SoapObject riskMatrix = (SoapObject) userTasks
                        .getProperty("RiskMatrix");
                SoapObject probabilities = (SoapObject) riskMatrix
                        .getProperty("PROBABILITIES");
                SoapObject severities = (SoapObject) riskMatrix
                        .getProperty("SEVERITIES");
                SoapObject matrix = (SoapObject) riskMatrix.getProperty("RISKMATRIX");
                SoapObject taskLabels = (SoapObject) userTasks.getProperty("TaskLabelList");
                SoapObject singleTasklist;
                TaskListData singleTasklistData;
                com.pelnerel.trackitassessment.tasklist.Priority taskPrioriy;
                MatrixColumnData severityData;
                MatrixRowData probabilityData;

                // Iterating through tasklist names
                for (int i = 0; i < tasklists.getPropertyCount(); i++) {
                    Object object = tasklists.getProperty(i);
                    singleTasklistData = new TaskListData();

                    if (object instanceof SoapObject) {
                        singleTasklist = (SoapObject) object;
                        singleTasklistData.setId(singleTasklist.getAttribute("ID").toString());
                        singleTasklistData.setName(singleTasklist.getAttribute("NAME").toString());
                        singleTasklistData.setRiskMatrixNeed(singleTasklist.getAttribute("RISKMATRIX").toString().equalsIgnoreCase("Y"));
                    }
                    TaskList taskList = new TaskList();
                    taskList.setTaskListId(singleTasklistData.getId());
                    taskList.setTaskList(singleTasklistData.getName());
                    taskList.setRiskMatrixNeedToShown(singleTasklistData.isRiskMatrixNeed());
                    // tasklist table is created/updated in database here
                    dbHelper.getDao(TaskListData.class).createOrUpdate(singleTasklistData);
                }

                for (int i = 0; i < taskPriority.getPropertyCount(); i++) {
                    // hasProperty checks the container for any Priority child, not the current
                    // index; each child is then cast to a SoapObject and stored.
                    if (taskPriority.hasProperty("Priority")) {
                        SoapObject singleTaskPriority = (SoapObject) taskPriority.getProperty(i);
                        taskPrioriy = new com.pelnerel.trackitassessment.tasklist.Priority();
                        taskPrioriy.setValue(singleTaskPriority.getPropertyAsString("VALUE"));
                        taskPrioriy.setPriority_text(singleTaskPriority.getPropertyAsString("TEXT"));
                        // Adding taskPrioriy
                        dbHelper.getDao(com.pelnerel.trackitassessment.tasklist.Priority.class).createOrUpdate(taskPrioriy);
                    }
                }

                for (int i = 0; i < severities.getPropertyCount(); i++) {
                    SoapObject singleSeverity = (SoapObject) severities.getProperty(i);
                    // Severities become the matrix columns and probabilities, below, become its
                    // rows, each with an ID, a name and a display order.
                    severityData = new MatrixColumnData(singleSeverity.getPropertyAsString("ID"), singleSeverity.getPropertyAsString("NAME"), singleSeverity.getPropertyAsString("DISPLAYORDER"));
                    dbHelper.getDao(MatrixColumnData.class).createOrUpdate(severityData);
                }

                for (int i = 0; i < probabilities.getPropertyCount(); i++) {
                    SoapObject singleProbability = (SoapObject) probabilities.getProperty(i);
                    probabilityData = new MatrixRowData(singleProbability.getPropertyAsString("ID"), singleProbability.getPropertyAsString("NAME"), singleProbability.getPropertyAsString("DISPLAYORDER"));
                    dbHelper.getDao(MatrixRowData.class).createOrUpdate(probabilityData);
                }

                AssignUserData assignUserData;
                for (int i = 0; i < assignToList.getPropertyCount(); i++) {
                    if (assignToList.hasProperty("User")) {
                        SoapObject singleUser = (SoapObject) assignToList.getProperty(i);
                        assignUserData = new AssignUserData();
                        assignUserData.setId(singleUser.getPropertyAsString("VALUE"));
                        assignUserData.setText(singleUser.getPropertyAsString("TEXT"));
                        // Adding assignUserData
                        dbHelper.getDao(AssignUserData.class).createOrUpdate(assignUserData);
                    }
                }

                Labels labels;
                for (int i = 0; i < taskLabels.getPropertyCount(); i++) {
                    if (taskLabels.hasProperty("TaskLabel")) {
                        SoapObject singleTaskLabel = (SoapObject) taskLabels.getProperty(i);
                        labels = new Labels();
                        labels.setLabelId(singleTaskLabel.getPropertyAsString("LabelId"));
                        labels.setLabelName(singleTaskLabel.getPropertyAsString("LabelName"));
                        // Adding label to database
                        dbHelper.getDao(Labels.class).createOrUpdate(labels);
                    }
                }

                MatrixCellData matrixCell;
                for (int i = 0; i < matrix.getPropertyCount(); i++) {
                    SoapObject singleMatrixCell = (SoapObject) matrix.getProperty(i);
                    // Each cell links a probability and a severity by ID and carries its value,
                    // colour name and both sort orders.
                    matrixCell = new MatrixCellData(singleMatrixCell.getPropertyAsString("ID"), singleMatrixCell.getPropertyAsString("VALUE"), singleMatrixCell.getPropertyAsString("COLORNAME"),
                            singleMatrixCell.getPropertyAsString("PROBABILITYID"), singleMatrixCell.getPropertyAsString("SEVERITYID"), singleMatrixCell.getPropertyAsString("PORDER"),
                            singleMatrixCell.getPropertyAsString("SORDER"));
                    // Adding matrixCell
                    dbHelper.getDao(MatrixCellData.class).createOrUpdate(matrixCell);
                }

                // The last-update stamp is written only when every step above succeeded.
                prefs.edit().putString(
                        getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
                Log.e("Tasklist Updated >>", dateFormat.format(new Date()));
            } catch (Exception e) {
                FirebasePostException.postException(e);
                error = e;
            } finally {
                // The update-check flag is set only when no exception was caught.
                if (error == null)
                    prefs.edit().putBoolean(getString(R.string.tasklistUpdateCheck), true).apply();
            }
            // onPostExecute starts RouteSyncTask whether or not this sync failed.
            return null;
        }
        @Override
        protected void onPreExecute() {

            // Reuses the dialog LoginTask created; unlike the other steps, this one can be
            // cancelled with the back button.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait...Updating Tasks List");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new FirstLoginDialog.RouteSyncTask().execute();
        }
    }

    /**
     * Replaces the local Routes table with the route details from the web service, then shows the
     * vehicle division dialog when the vehicle store needs a choice.
     */
    public class RouteSyncTask extends AsyncTask<Void, Void, String> {

        Exception error = null;
        String errorText = "";
        String url, username, password;

        public RouteSyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait... Updating Route details");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Service settings are read on the UI thread with empty defaults, so a missing setting
            // reaches the service call as an empty string.
            url = prefs.getString("vigilManagerWebServiceURL", "");
            username = prefs.getString("vigilManagerWebServiceUsername", "");
            password = prefs.getString("vigilManagerWebServicePassword", "");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                ArrayList<Routes> routes = VigilManagerWebServicesHelper.getRouteDetails(url, username, password);
                // The table is cleared only after the fetch has returned, so a failed fetch leaves
                // the old routes in place.
                dbHelper.truncateTable(Routes.class);
                dbHelper.createTable(Routes.class);
                dbHelper.insertRoutesToDb(routes);
            } catch (Exception e) {
                FirebasePostException.postException(e);
                errorText = e.getMessage();
                error = e;
                lockOrientation(false);
                // On failure the main activity is restarted on top of a cleared stack and the
                // current one is finished, before onPostExecute runs.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
                return null;
            } finally {
                // finally still runs after the early return: routesUpdateCheck is set only on
                // success, but lastUpdatedOn is stamped either way.
                if (error == null)
                    prefs.edit().putBoolean(requireActivity().getString(R.string.routesUpdateCheck), true).apply();
                prefs.edit().putLong(getString(R.string.lastUpdatedOn), new Date().getTime()).apply();

            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failure marks the stored login as "false".
            if (error != null) {
                Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("vigilManagerLogin", "false");
                editor.apply();
            }

            // When resetVehicleTableIfEmpty returns false, the vehicle division dialog opens with
            // its cancel button hidden, and its callback clears local data and restarts.
            if (!VehicleStore.getInstance(getActivity()).resetVehicleTableIfEmpty()) {
                lockOrientation(true);
                getDialog().setCanceledOnTouchOutside(false);
                VehicleDivisionDialog vehicleDialog =
                        VehicleDivisionDialog.newInstance(null, di -> clearLocalDataAndRestart(di));
                Bundle args = new Bundle();
                args.putBoolean("KEY_IS_PREFERENCE_SHOWN", true);
                args.putBoolean("KEY_IS_CANCEL_SHOWN", false);
                vehicleDialog.setArguments(args);
                try {
                    // A failure to show the dialog, for example after the fragment has left its
                    // manager, is only printed.
                    vehicleDialog.show(getFragmentManager(), getClass().getSimpleName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Deletes the chat group and curriculum table data, then restarts the main activity;
         * context must be a MainActivity because of the cast on the last line.
         */
        private void clearLocalDataAndRestart(DialogInterface di) {
            dbHelper.deleteChatGroupTableData();
            dbHelper.deleteTableData("TABLE_CURRCICULAM_PERSON");
            dbHelper.deleteTableData("TABLE_CURRICULUM_FORM");
            dbHelper.deleteTableData("TABLE_CURRICULAM");
            dbHelper.deleteTableData("CURRICULM_FORM_PERSON_RELATION_TABLE");
            lockOrientation(false);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ((MainActivity)context).finish();
        }
    }

    /**
     * Fetches the user list from the web service, replaces the local UserDetails table, and on
     * success hands off to the module and form-group checks.
     */
    public class EmployeeSyncTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Shadows the outer prefs with the same default preferences file, taken from the activity
         * when the task is constructed.
         */
        private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String errorMessage = "";
        Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...Updating employees");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // When the no-argument constructor was used, dbHelper is still null here and is
            // fetched from the shared manager.
            if (dbHelper == null) {
                dbHelper = DatabaseManager.getInstance().getHelper();
            }
            try {
                ArrayList<PersonDetails> personDetails = VigilManagerWebServicesHelper
                        .getLimitedUserDetails(prefs.getString("vigilManagerWebServiceURL",
                                        getActivity().getString(R.string.vigilManagerWebServiceURL)),
                                prefs.getString("vigilManagerWebServiceUsername",
                                        getActivity().getString(R.string.vigilManagerWebServiceUsername)),
                                prefs.getString("vigilManagerWebServicePassword",
                                        getActivity().getString(R.string.vigilManagerWebServicePassword)),
                                prefs.getString("ProxyUsername", ""),
                                getActivity(),
                                dbHelper);
                // The table is rebuilt only after the fetch succeeded, so a failed fetch keeps the
                // previous user rows.
                dbHelper.deleteTable("UserDetails");
                dbHelper.createTable("UserDetails");
                for (int i = 0; i < personDetails.size(); i++) {
                    ArrayList<PersonDetails> singlePersonDetails = new ArrayList<>();
                    // Each person is stored through a one-element list, one addUserDetail call per
                    // person.
                    singlePersonDetails.add(personDetails.get(i));
                    dbHelper.addUserDetail(singlePersonDetails);
                }
                // Returns 1 on success and null after a caught exception; the finally block sets
                // employeeUpdateCheck only when no error was recorded.
                return 1;

            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Unable to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (IOException e) {
                errorMessage = "Unable to connect Acme Portal. Please check your internet connection!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            } finally {
                if (error == null) {
                    prefs.edit().putBoolean(getActivity().getString(R.string.employeeUpdateCheck),
                            true).apply();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (error != null) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("vigilManagerLogin", "false");
                editor.apply();
                // hide keeps the shared dialog object for reuse instead of dismissing it.
                progressDialog.hide();
            } else {
                // On success the live-tracking module status is checked next, and its callback
                // decides whether the sync continues.
                LiveTrackingModuleChecker
                        .getInstance(getActivity(), result1 -> onUserAccessChecked(result1),
                                progressDialog).checkModuleStatus();
            }
        }

        /**
         * A non-null permission result continues with the form-group sync; a null one stops the
         * chain and marks the login "false".
         */
        private void onUserAccessChecked(SoapObject soapObject) {
            if (soapObject != null) {
                FormGroupSyncHelper
                        .create(getActivity(), result -> onTasklistAccessChecked(result), progressDialog)
                        .startSync();
            } else {
                Toast.makeText(getActivity(), "Please contact acme support error while fetching permission.",
                        Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("vigilManagerLogin", "false");
                editor.apply();
                progressDialog.hide();
            }
        }

        /**
         * A non-null result stamps the form-group update date and starts the task list sync; a
         * null one stops the chain like onUserAccessChecked.
         */
        private void onTasklistAccessChecked(SoapObject soapObject) {
            if (soapObject != null) {
                prefs.edit().putString(getString(R.string.swiftlyLastUpdateCheck),
                        dateFormat.format(new Date())).apply();
                new FirstLoginDialog.TasklistSyncTask().execute();
            } else {
                Toast.makeText(getActivity(), "Please contact acme support error while fetching permission.",
                        Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("vigilManagerLogin", "false");
                editor.apply();
                progressDialog.hide();
            }
        }
    }

    /**
     * No-argument constructor, which the fragment framework uses to recreate the dialog; dbHelper
     * and webServicesHelper are then set lazily by the tasks.
     */
    public FirstLoginDialog() {

        personNo = "";
        websiteUrl = "";
        companyId = "";
        userName = "";
        unusedPath = "";
        rootReference = null;
    }
    /**
     * Sets the context and both helpers up front, so the lazy paths in the tasks are skipped.
     */
    public FirstLoginDialog( Context context) {
        this.context = context;
        personNo = "";
        websiteUrl = "";
        companyId = "";
        userName = "";
        unusedPath = "";
        rootReference = null;
        dbHelper = DatabaseManager.getInstance().getHelper();
        webServicesHelper = new VigilManagerWebServicesHelper(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the platform Material dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
        context = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        statusManager = new StatusManager(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_login_dialog, container);
        // The dialog cannot be dismissed by touching outside it, so login is required to leave it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setContentView(R.layout.first_login_dialog);
        companyField = (EditText) view.findViewById(R.id.companyName);
        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (EditText) view.findViewById(R.id.password);
        TextView tvCompanyHint = (TextView) view.findViewById(R.id.tv_companyHint);
        connectionDetector = new ConnectionDetector(getActivity());
        tvCompanyHint.setText(Html.fromHtml(getString(R.string.companyLabel)));
        // The keyboard's Go action runs the same checks as the login button; returning true
        // consumes every editor action, including ones other than Go.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The company name is checked first, then both the trimmed username and
                    // password.
                    if (companyField.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Company Name is Required", Toast.LENGTH_SHORT).show();
                    } else if (usernameField.getText().toString().trim().length() == 0 || passwordField.getText().toString().trim().length() == 0) {
                        Toast.makeText(getActivity(), "Username and Password are Required", Toast.LENGTH_SHORT).show();
                    } else {
                        // Credentials are saved before the connectivity check, so they are stored
                        // even when no task starts.
                        saveProxyCredentials(usernameField, passwordField);
                        if (connectionDetector.isConnectingToInternet()) {
                            new FirstLoginDialog.LoginTask().execute();
                        } else {
                            Toast.makeText(getActivity(), R.string.checkInternetMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
        });
        Button loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (companyField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Company Name is Required", Toast.LENGTH_SHORT).show();
                } else if (usernameField.getText().toString().trim().length() == 0 || passwordField.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Username and Password are Required", Toast.LENGTH_SHORT).show();
                } else {
                    saveProxyCredentials(usernameField, passwordField);
                    if (connectionDetector.isConnectingToInternet()) {
                        new FirstLoginDialog.LoginTask().execute();
                    } else {
                        Toast.makeText(getActivity(), R.string.checkInternetMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Posts the entered company, username and password as JSON to the event-log login endpoint and
     * stores the returned token as "bearer " plus the token under LoggerAuthToken for later
     * logging requests.
     */
    void requestAuthToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Values are taken from the input fields at call time; LoginTask calls this from
            // onPostExecute on the UI thread.
            jsonObject.put("Company", companyField.getText().toString().trim());
            jsonObject.put("Pno", usernameField.getText().toString().trim());
            jsonObject.put("Password", passwordField.getText().toString().trim());
            jsonObject.put("IsMD5Password", false);

            Log.e("AuthReq Obj", jsonObject.getString("Company") + ">>" + jsonObject.getString("Pno"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utilities.EventLogDomain + "v1/Account/Login", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response : ", "Login response received");
                try {
                    // Only a non-empty token is stored; a reply without data or token throws a
                    // JSONException, which is printed and leaves the old value in place.
                    if (!response.getJSONObject("data").getString("token").isEmpty()) {
                        prefs.edit().putString("LoggerAuthToken", "bearer "+response.getJSONObject("data").getString("token")).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error : ", error.toString());
            }
        }) {
        };
        // 5000 ms timeout with the default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued on the shared Volley queue, and the reply arrives on its own
        // callbacks, separate from the login flow.
        VolleyRequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

}
