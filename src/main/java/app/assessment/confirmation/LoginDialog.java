/*
 * Runs the login screen as a dialog fragment. It first validates the saved web service settings,
 * then checks the typed credentials against a SOAP service and saves the returned profile to
 * shared preferences. It then refreshes local employee, task-list and route data before opening
 * the main activity. Control passes along a chain of AsyncTasks: CredentialValidationTask starts
 * UserLoginTask, which starts EmployeeUpdateTask, then the module check, an optional daily
 * form-group sync, TasklistUpdateTask, RoutesUpdateTask and finally onLoginComplete. AwsConfigTask
 * and VersionCheckTask run alongside that chain. The steps share the preferences, one progress
 * dialog field and three update flags that decide which refresh steps are skipped.
 */
package app.assessment.confirmation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.pelnerel.trackitassessment.EventLogger.VolleyRequestManager;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.SharedPreference;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.FormGroupSyncHelper;
import com.pelnerel.trackitassessment.LiveTracking.CompanyModel;
import com.pelnerel.trackitassessment.LiveTracking.UserDataModel;
import com.pelnerel.trackitassessment.LiveTrackingModuleChecker;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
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

import vehicle.division.VehicleDivisionDialog;
import vehicle.division.VehicleStore;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class LoginDialog extends DialogFragment {
    /**
     * Read when credentials are saved, by the login checks and by loginToLogger; assigned in
     * onCreateView, so view callbacks must not run before it.
     */
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Default shared preferences, set in onCreate; UserLoginTask fetches them again if they are
     * still null when it starts.
     */
    private SharedPreferences prefs;
    /**
     * Holds the dialog passed to UserLoginTask; openMainScreen dismisses it only when it is
     * non-null.
     */
    private Dialog dialog;
    private ConnectionDetector connectionDetector;
    private StatusManager statusManager;
    /**
     * Created by UserLoginTask.onPreExecute and reused by the employee, task-list and route steps
     * and by onLoginComplete, so those steps assume the login task has already run.
     */
    private MaterialProgressDialog progressDialog;
    /**
     * Static, so it outlives this dialog instance; VersionCheckTask sets it to true and
     * onLoginComplete reads it when opening the main screen. The shown code never sets it back to
     * false.
     */
    private static boolean updateAvailable;
    /**
     * Set to "True" or "False" by the login check; it stays null when the service returns nothing
     * usable or a caught exception occurs.
     */
    private String loginResult = null;
    private String fullName = null;
    private String personId = "";
    /**
     * Email, phone and departments keep these empty defaults when the service reports them as
     * anyType.
     */
    private String email = "";
    private String phone = "";
    private String departments = "";
    /**
     * The second-to-last path segment of the web site URL, worked out in
     * UserLoginTask.onPostExecute and used in Firebase paths and chat ids.
     */
    private String companyId = "";
    private String websiteUrl = "";
    private String userId = "";
    private String userLoggedInName = "";
    /**
     * Day-precision format used to stamp the last task-list update and to allow the form-group
     * sync only once per calendar day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private DatabaseHelper databaseHelper = DatabaseManager.getInstance().getHelper();
    /**
     * When a flag is false, its refresh step runs. The flags are restored from preferences for a
     * returning user and cleared by resetUpdateFlags.
     */
    private boolean employeesUpdated;
    private boolean routesUpdated;
    private boolean tasklistUpdated;
    /**
     * Static Firebase path of this device's user record. saveCompanyAndUserData sets it and
     * writeUserOnlineRecord reads it, so the save must run first.
     */
    private static String userDataPath;
    /**
     * Set once a different user than the last one logs in; it makes the stored update flags be
     * ignored.
     */
    private boolean userChanged = false;
    /**
     * Host activity captured in onAttach; most tasks use it for resources, toasts and the progress
     * dialog.
     */
    Activity activity;
    /**
     * Static latest version code parsed from the server, passed to the main activity when an
     * update is available.
     */
    static int latestVersionCode;

    /**
     * Check User login
     *
     */
    @SuppressLint("StaticFieldLeak")
    private class UserLoginTask extends AsyncTask<Void, Void, String> {
        /**
         * Runs the credential check off the main thread. On success it saves the profile, starts
         * the side tasks and kicks off the refresh chain; on failure it restores the screen.
         */
        private String errorMessage;
        private final boolean keepDialog;
        private Exception error;

        /**
         * Stores the given dialog in the outer field so openMainScreen can dismiss it later;
         * keepDialog is always false here.
         */
        private UserLoginTask(Dialog dialog) {
            keepDialog = false;
            this.error = null;
            LoginDialog.this.dialog = dialog;
        }

        /**
         * Locks the current orientation so a rotation cannot recreate the activity mid-login, then
         * creates and shows the non-cancelable progress dialog. Failures here are reported, not
         * thrown.
         */
        @Override
        protected void onPreExecute() {
            try {
                Log.d("LOGIN API", "### Beginning User Check ###");
                setOrientationLocked(true, activity);
                progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Logging in...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Each setting falls back to its string resource when the preference has never
                // been written.
                String vigUrl = prefs.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL));
                String vigUsername = prefs.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername));
                String vigPassword = prefs.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword));
                // The proxy credentials are the values saveProxyCredentials stored from the form
                // before this task started.
                String proxyUsername = prefs.getString("ProxyUsername", getString(R.string.username));
                String proxyPassword = prefs.getString("ProxyPassword", getString(R.string.password));

                // Needs a non-blank URL and proxy credentials. If any is blank, loginResult stays
                // null and error stays null, so onPostExecute shows the generic "Unable to login"
                // toast.
                if (vigUrl.trim().length() != 0 && proxyUsername.trim().length() != 0 && proxyPassword.trim().length() != 0) {
                    SoapObject result = VigilManagerWebServicesHelper.checkUserLogin(vigUrl, vigUsername, vigPassword, proxyUsername, proxyPassword);
                    if (result != null) {
                        // The first property must be the login info object; any other type leaves
                        // loginResult null.
                        Object property = result.getProperty(0);

                        boolean loginSucceed;

                        if (property instanceof SoapObject) {
                            SoapObject loginInfo = (SoapObject) property;

                            String status = loginInfo.getProperty("Status").toString();

                            // The status text is compared case-insensitively, so "True" and "TRUE"
                            // both count as success.
                            loginSucceed = status.equalsIgnoreCase("True");
                            if (loginSucceed) {

                                // This is the same object as loginInfo, read again so its nested
                                // Person element can be taken.
                                SoapObject userPerson = (SoapObject) result.getProperty(0);

                                SoapObject person = (SoapObject) userPerson.getProperty("Person");

                                loginResult = "True";

                                // Builds the display name as the first and last names joined by
                                // one space; it is later stored as the logged-in user name.
                                fullName = person.getProperty("FName").toString() + " " + person.getProperty("LName").toString();

                                personId = person.getProperty("Pid").toString();

                                // ksoap2 renders missing values as text containing anyType, so
                                // such values are skipped and the empty default is kept.
                                if (!person.getProperty("Email1").toString().contains("anyType")) {
                                    email = person.getProperty("Email1").toString();
                                }

                                if (!person.getProperty("Phone1").toString().contains("anyType")) {
                                    phone = person.getProperty("Phone1").toString();
                                }

                                if (!loginInfo.getProperty("Departments").toString().contains("anyType")) {
                                    departments = loginInfo.getProperty("Departments").toString();
                                }
                            } else {
                                loginResult = "False";
                            }
                        }
                    }
                }
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Unable to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (IOException e) {
                errorMessage = "Unable to connect Acme Portal. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please try again later!!";
                FirebasePostException.postException(e);
                error = e;
            }

            // Returns the field, not a local, so the result is null whenever no branch above set
            // it.
            return loginResult;
        }

        /**
         * Handles three outcomes: a "true" result completes the login, a "false" result reports
         * bad credentials, and a null result reports a generic failure. A recorded error then
         * overrides the message shown.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(">>>>>>>><<<<<<<<<<< " + prefs.getString("ProxyUsername", "No userName"));
            SharedPreferences.Editor editor = prefs.edit();
            if (result != null) {
                if (result.equalsIgnoreCase("true")) {
                    // Both tasks start at once and the chain does not wait for them.
                    // updateAvailable reflects the version check only if that task finishes before
                    // the main screen opens.
                    new AwsConfigTask().execute();
                    new VersionCheckTask().execute();
                    // The rest of the success path runs only when writeString reports that the
                    // name was stored.
                    if (PreferenceConnector.writeString(activity, "logged_in", fullName)) {
                        System.out.println("APP AVAILABLE >>>>>>>>> false");
                        PreferenceConnector.writeString(activity, "logged_in", fullName);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
                        String login_time = dateFormat.format(new Date());
                        String userName = prefs.getString("last_User_Login", "");
                        if (!userName.equalsIgnoreCase(prefs.getString("ProxyUsername", ""))) {
                            new SharedPreference(activity, "user_live_message_status").clearSharedPreference(activity);
                            userChanged = true;
                        }
                        PreferenceConnector.writeString(activity, "login_time", login_time);
                        String storedLoginTime = PreferenceConnector.readString(activity, "login_time", "");
                        Log.e("login start time", storedLoginTime);
                        editor.putString("last_User_Login", prefs.getString("ProxyUsername", ""));
                        editor.putString("last_UserName_Login", fullName).apply();
                        editor.putString("vigilManagerLogin", result);
                        editor.putString("user_logged_in", fullName);
                        editor.putString("user_logged_in_id", prefs.getString("ProxyUsername", ""));
                        editor.putString("Login_Time", login_time);
                        editor.putString("newLoggedPId", personId);
                        editor.putString("userEmail", email);
                        editor.putString("userPhone", phone);
                        editor.putString("userPass", passwordField.getText().toString());
                        editor.putString("Departments", departments);
                        editor.apply();
                        // Time in milliseconds since the last full refresh, which RoutesUpdateTask
                        // stamps. If no stamp exists, lastDateMillis is 0, so duration is the
                        // current epoch time and a refresh is forced.
                        long duration = 0L;
                        try {
                            long lastDateMillis = prefs.getLong(activity.getString(R.string.lastUpdatedOn), 0);
                            Date currentDate = new Date();
                            duration = currentDate.getTime() - lastDateMillis;
                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                        // A returning user resumes from the saved flags. A switched user gets all
                        // flags cleared and UserChanged recorded, so every refresh step runs.
                        if (!userChanged) {
                            employeesUpdated = prefs.getBoolean(activity.getString(R.string.employeeUpdateCheck), false);
                            routesUpdated = prefs.getBoolean(activity.getString(R.string.routesUpdateCheck), false);
                            tasklistUpdated = prefs.getBoolean(activity.getString(R.string.tasklistUpdateCheck), false);
                        } else {
                            prefs.edit().putBoolean("UserChanged", true).apply();
                            resetUpdateFlags();
                        }
                        // Data older than one day is refreshed in full: 25 hours gives 90,000,000
                        // ms, which is greater than 86,400,000, so all three flags are cleared.
                        if (duration > DateUtils.DAY_IN_MILLIS) resetUpdateFlags();
                        // Starts the refresh chain; the role task runs alongside it and does not
                        // feed the chain.
                        new EmployeeUpdateTask().execute();
                        new VigilAssessmentApplication.UserRoleTask().execute();
                        activity.invalidateOptionsMenu();
                        try {
                            userId = prefs.getString("ProxyUsername", "");
                            userLoggedInName = prefs.getString("user_logged_in", "");
                            websiteUrl = prefs.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
                            String[] urlSplit = websiteUrl.split("/");
                            companyId = urlSplit[urlSplit.length - 2];
                            // Chat id is the company plus the username without dots, so company
                            // "abc" and user "a.b" give "abc_ab".
                            editor.putString("Chat_User_Id", companyId + "_" + userId.replace(".", ""));
                            editor.putString("Company", companyId);
                            editor.apply();
                            // This local shadows the userId field; the combined text becomes the
                            // Crashlytics user id, and the parts are also set as separate custom
                            // keys.
                            String userId = "companyName->" + companyId + "userID->" + LoginDialog.this.userId + "mUsername->" + userLoggedInName + "webURL->" + websiteUrl;
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.setCustomKey("companyName", companyId);
                            crashlytics.setCustomKey("mUserId", LoginDialog.this.userId);
                            crashlytics.setCustomKey("mUserName", userLoggedInName);
                            crashlytics.setCustomKey("mAppWebURL", websiteUrl);
                            crashlytics.setUserId(userId);
                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                        //Chat section
                        removeOldFcmToken(userName);
                        statusManager.connect();
                        //Chat section ends
                    }
                } else {
                    // An explicit "false" from the service is saved as the login state. The
                    // progress dialog is dismissed and orientation unlocked, so the user can
                    // retry.
                    if (result.equalsIgnoreCase("false")) {
                        editor.putString("vigilManagerLogin", result);
                        editor.apply();
                        Toast.makeText(activity, "Credentials are not valid. Please try again!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        setOrientationLocked(false, activity);
                    } else {
                        editor.putString("vigilManagerLogin", "");
                        editor.apply();
                        progressDialog.dismiss();
                        setOrientationLocked(false, activity);
                    }
                }
            } else if (error == null) {
                Toast.makeText(activity, "Unable to login. Please try again later!!", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                setOrientationLocked(false, activity);
            }
            // Any recorded exception replaces the step-specific message with a settings hint plus
            // the exception text, then ends the attempt.
            if (error != null) {
                FirebasePostException.postException(error);
                errorMessage = "Please ensure the webservice and proxy (if used) settings are correct.\n" + error.getMessage();
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                setOrientationLocked(false, activity);
            }
        }
    }

    /**
     * Update Employees and Tasklists
     *
     */
    private class EmployeeUpdateTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Second link in the chain: reloads the UserDetails table, then hands over to the
         * live-tracking module check.
         */
        String errorMessage;

        Exception error = null;

        /**
         * Reuses the progress dialog created by UserLoginTask and only changes its message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait... Updating employees");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Fetches the helper again if the field is null.
                if (databaseHelper == null) {
                    databaseHelper = DatabaseManager.getInstance().getHelper();
                }
                String vigUrl = prefs.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL));
                String vigUsername = prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername));
                String vigPassword = prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword));
                String proxyUsername = prefs.getString("ProxyUsername", "");

                // The fetch runs before the table is dropped, so if the fetch throws, the existing
                // rows stay in place.
                ArrayList<PersonDetails> people = VigilManagerWebServicesHelper.getLimitedUserDetails(vigUrl, vigUsername, vigPassword, proxyUsername, activity,databaseHelper);
                databaseHelper.deleteTable("UserDetails");
                databaseHelper.createTable("UserDetails");
                // Each person goes in as a one-element list, because addUserDetail takes a list.
                for (int i = 0; i < people.size(); i++) {
                    ArrayList<PersonDetails> tasks = new ArrayList<>();
                    tasks.add(people.get(i));
                    databaseHelper.addUserDetail(tasks);
                }
                // The finally block below still runs before this value is returned, so the success
                // flag is saved first.
                return 1;
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Unable to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (IOException e) {
                errorMessage = "Unable to connect Acme Portal. Please try again later!!";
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
                    // The flag is saved only when no listed exception was caught. requireActivity
                    // throws if the fragment is no longer attached.
                    prefs.edit().putBoolean(requireActivity().getString(R.string.employeeUpdateCheck), true).apply();
                }
            }
            // Reached only after a caught exception; onPostExecute decides by error, not by this
            // null.
            return null;
        }

        /**
         * Callback from the module checker. A null permission shows a toast and stops the chain
         * with the progress dialog still up. Otherwise it runs the form-group sync at most once
         * per day, then starts the first step whose flag is false: task list, then routes, else
         * completion.
         */
        private void handlePermissionResult(SoapObject permission) {
           if (permission!=null){
               String date = prefs.getString(getString(R.string.swiftlyLastUpdateCheck), "");
               String dateIs = dateFormat.format(new Date());
               // The stored date and today are both "dd-MM-yyyy" strings, so a sync already done
               // today is skipped.
               if (!date.equalsIgnoreCase(dateIs)){
                   FormGroupSyncHelper formGroupSyncHelper = FormGroupSyncHelper.create(activity, syncResult -> {
                       if (syncResult != null){
                           Log.e("Swiftly Result"," True");
                           // The date is stamped only on a successful sync, so a failed sync is
                           // tried again on the next login.
                           prefs.edit().putString(getString(R.string.swiftlyLastUpdateCheck), dateFormat.format(new Date())).apply();
                           if (!tasklistUpdated) {
                               new TasklistUpdateTask().execute();
                           } else if (!routesUpdated) {
                               new RoutesUpdateTask().execute();
                           } else {
                               onLoginComplete();
                           }
                       }else{
                           // A failed sync stops the chain here without completing the login.
                           Toast.makeText(activity,"Please contact Acme support error while fetching permission.",Toast.LENGTH_LONG).show();
                       }
                   },progressDialog);
                   formGroupSyncHelper.startSync();
               }else{
                   if (!tasklistUpdated) {
                       new TasklistUpdateTask().execute();
                   } else if (!routesUpdated) {
                       new RoutesUpdateTask().execute();
                   } else {
                       onLoginComplete();
                   }
               }
           }else{
               Toast.makeText(activity,"Please contact Acme support error while fetching permission.",Toast.LENGTH_LONG).show();
           }
        }

        /**
         * On success the module check drives the next steps through handlePermissionResult. On
         * error the dialog is hidden and the chain ends, so the user stays on the login screen.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (error == null && activity!=null) {
                LiveTrackingModuleChecker trackingModuleChecker = LiveTrackingModuleChecker.getInstance(activity, this::handlePermissionResult,progressDialog);
                trackingModuleChecker.checkModuleStatus();
            } else {
                progressDialog.hide();
                if (activity!=null){
                    FirebasePostException.postException(error);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     *
     * Tasklist Update
     *
     */
    private class TasklistUpdateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Fetches the user's task lists, priorities, assignees, labels and risk matrix in one SOAP
         * call and upserts them locally.
         */
        Exception error = null;
        String pid;
        /**
         * This task's own helper, which shadows the outer field.
         */
        private final DatabaseHelper databaseHelper = DatabaseManager.getInstance().getHelper();

        /**
         * This step's dialog is cancelable, unlike the other steps.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait... Updating Tasks List");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Reads the person id on the calling thread, from the value UserLoginTask saved under
         * newLoggedPId.
         */
        public TasklistUpdateTask(){
            pid = prefs.getString("newLoggedPId", "");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The service takes a single "pid" parameter.
                ArrayList<PropertyInfo> properties = new ArrayList<>();
                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("pid");
                propertyInfo1.setValue(pid);
                properties.add(propertyInfo1);
                SoapObject response = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(prefs.getString("vigilManagerWebServiceURL",
                        activity.getString(R.string.vigilManagerWebServiceURL)), "http://acme-portal.example/GetUsersTasklist", "GetUsersTasklist",
                        prefs.getString("vigilManagerWebServiceUsername",
                                activity.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword",
                                activity.getString(R.string.vigilManagerWebServicePassword)), properties);
                System.out.println(">> " + response);
                // The response nests everything under UserTasks. A missing element causes an
                // exception that the broad catch records, so the flag is not set.
                SoapObject usertasks = (SoapObject) response.getProperty("UserTasks");
                SoapObject tasklists = (SoapObject) usertasks.getProperty("Tasklists");
                SoapObject taskpriority = (SoapObject) usertasks.getProperty("TaskPriority");
                SoapObject assignlist = (SoapObject) usertasks.getProperty("AssignToList");
                SoapObject riskmatrix = (SoapObject) usertasks.getProperty("RiskMatrix");
                SoapObject probabilities = (SoapObject) riskmatrix.getProperty("PROBABILITIES");
                SoapObject severities = (SoapObject) riskmatrix.getProperty("SEVERITIES");
                SoapObject matrixCells = (SoapObject) riskmatrix.getProperty("RISKMATRIX");
                SoapObject taskLabelList = (SoapObject) usertasks.getProperty("TaskLabelList");

                // Task-list id, name and the Y/N risk-matrix switch are read from attributes, not
                // child properties.
                for (int i = 0; i < tasklists.getPropertyCount(); i++) {
                    Object propValue = tasklists.getProperty(i);
                    TaskListData task = new TaskListData();
                    if (propValue instanceof SoapObject) {
                        SoapObject temp = (SoapObject) propValue;
                        task.setId(temp.getAttribute("ID").toString());
                        task.setName(temp.getAttribute("NAME").toString());
                        task.setRiskMatrixNeed(temp.getAttribute("RISKMATRIX").toString().equalsIgnoreCase("Y"));
                    }
                    TaskList taskList = new TaskList();
                    taskList.setTaskListId(task.getId());
                    taskList.setTaskList(task.getName());
                    taskList.setRiskMatrixNeedToShown(task.isRiskMatrixNeed());
                    // createOrUpdate inserts new rows and updates rows with the same id, so
                    // entries no longer sent by the server are not removed.
                    databaseHelper.getDao(TaskListData.class).createOrUpdate(task);
                }

                for (int i = 0; i < taskpriority.getPropertyCount(); i++) {
                    // The check is on the container, so if any Priority child exists, every child
                    // is read as one; with none, every entry is skipped.
                    if (taskpriority.hasProperty("Priority")) {
                        SoapObject temp = (SoapObject) taskpriority.getProperty(i);
                        Priority priority = new Priority();
                        priority.setValue(temp.getPropertyAsString("VALUE"));
                        priority.setPriority_text(temp.getPropertyAsString("TEXT"));
                        databaseHelper.getDao(Priority.class).createOrUpdate(priority);
                    }
                }

                // Severities become matrix columns and probabilities become rows, each with its
                // display order.
                for (int i = 0; i < severities.getPropertyCount(); i++) {
                    SoapObject temp = (SoapObject) severities.getProperty(i);
                    MatrixColumnData column = new MatrixColumnData(temp.getPropertyAsString("ID"), temp.getPropertyAsString("NAME"), temp.getPropertyAsString("DISPLAYORDER"));
                    databaseHelper.getDao(MatrixColumnData.class).createOrUpdate(column);
                }

                for (int i = 0; i < probabilities.getPropertyCount(); i++) {
                    SoapObject temp = (SoapObject) probabilities.getProperty(i);
                    MatrixRowData row = new MatrixRowData(temp.getPropertyAsString("ID"), temp.getPropertyAsString("NAME"), temp.getPropertyAsString("DISPLAYORDER"));
                    databaseHelper.getDao(MatrixRowData.class).createOrUpdate(row);
                }

                // The same container check as for priorities, using the User name.
                for (int i = 0; i < assignlist.getPropertyCount(); i++) {
                    if (assignlist.hasProperty("User")) {
                        SoapObject temp = (SoapObject) assignlist.getProperty(i);
                        AssignUserData user = new AssignUserData();
                        user.setId(temp.getPropertyAsString("VALUE"));
                        user.setText(temp.getPropertyAsString("TEXT"));
                        databaseHelper.getDao(AssignUserData.class).createOrUpdate(user);
                    }
                }
                for (int i = 0; i < taskLabelList.getPropertyCount(); i++) {
                    if (taskLabelList.hasProperty("TaskLabel")) {
                        SoapObject temp = (SoapObject) taskLabelList.getProperty(i);
                        Labels labels = new Labels();
                        labels.setLabelId(temp.getPropertyAsString("LabelId"));
                        labels.setLabelName(temp.getPropertyAsString("LabelName"));
                        databaseHelper.getDao(Labels.class).createOrUpdate(labels);
                    }
                }

                // Each cell links a probability and a severity by id and carries its value, colour
                // name and both orders.
                for (int i = 0; i < matrixCells.getPropertyCount(); i++) {
                    SoapObject temp = (SoapObject) matrixCells.getProperty(i);
                    MatrixCellData cellData = new MatrixCellData(temp.getPropertyAsString("ID"), temp.getPropertyAsString("VALUE"), temp.getPropertyAsString("COLORNAME"), temp.getPropertyAsString("PROBABILITYID"), temp.getPropertyAsString("SEVERITYID"), temp.getPropertyAsString("PORDER"), temp.getPropertyAsString("SORDER"));
                    databaseHelper.getDao(MatrixCellData.class).createOrUpdate(cellData);
                }

                // Stamped at day precision, only after every section has been written.
                prefs.edit().putString(getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
                Log.e("Tasklist Updated >>", dateFormat.format(new Date()));
            } catch (Exception e) {
                FirebasePostException.postException(e);
                error = e;
            } finally {
                if (error == null) {
                    prefs.edit().putBoolean(activity.getString(R.string.tasklistUpdateCheck), true).apply();
                }
            }
            return null;
        }

        /**
         * Moves on whether or not the update failed: to routes if they still need refreshing,
         * otherwise to completion.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (error != null) {
                FirebasePostException.postException(error);
            }
            if (!routesUpdated) {
                new RoutesUpdateTask().execute();
            } else {
                onLoginComplete();
            }
        }
    }

    /**
     * Last refresh step: replaces the stored routes, stamps the refresh time and finishes the
     * login.
     */
    public class RoutesUpdateTask extends AsyncTask<Void, Void, String> {
        /**
         * Filled from preferences in onPreExecute on the main thread, read in doInBackground.
         * Missing values default to empty strings.
         */
        String url, username, password;
        Exception error = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The fetch runs before truncation, so a failed fetch leaves the old routes in
                // place.
                ArrayList<Routes> routesList = VigilManagerWebServicesHelper.getRouteDetails(url, username, password);
                databaseHelper.truncateTable(Routes.class);
                databaseHelper.createTable(Routes.class);
                databaseHelper.insertRoutesToDb(routesList);
                return "true";
            } catch (Exception e) {
                error = e;
                FirebasePostException.postException(e);
                return null;
            } finally {
                // The flag is saved only on success and only if preferences are available.
                if (error == null && prefs != null) {
                    prefs.edit().putBoolean(getString(R.string.routesUpdateCheck), true).apply();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides rather than dismisses; onLoginComplete dismisses it afterwards.
            progressDialog.hide();
            if (error != null) {
                FirebasePostException.postException(error);
            }
            Date date = new Date();
            // Stamped even when the route fetch failed. This is the time UserLoginTask compares
            // against one day.
            prefs.edit().putLong(getString(R.string.lastUpdatedOn), date.getTime()).apply();
            onLoginComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait... Updating Routes");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                // requireActivity throws once the fragment is detached; the catch keeps that from
                // stopping the setup below.
                if (!requireActivity().isFinishing()){
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = prefs.getString("vigilManagerWebServiceURL", "");
            username = prefs.getString("vigilManagerWebServiceUsername", "");
            password = prefs.getString("vigilManagerWebServicePassword", "");
        }
    }

    /**
     * Compares the installed version code with the server's latest and sets updateAvailable when
     * the server is newer.
     */
    private class VersionCheckTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Its own dialog, which shadows the shared one; it is created when the task is
         * constructed.
         */
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(getActivity());
        private Exception error = null;
        String errorMessage, latestVersion;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String url = prefs.getString("vigilManagerWebServiceURL",
                        getString(R.string.vigilManagerWebServiceURL));
                String username = prefs.getString("vigilManagerWebServiceUsername",
                        getString(R.string.vigilManagerWebServiceUsername));
                String password = prefs.getString("vigilManagerWebServicePassword",
                        getString(R.string.vigilManagerWebServicePassword));

                latestVersion = VigilManagerWebServicesHelper.getLatestAppVersion(url, username, password, getActivity());
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Failed to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (IOException e) {
                errorMessage = "Failed to connect Acme Portal. Please check your internet connection!!";
                error = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact Acme support!!";
                error = e;
            }

            // For example, installed 1040 and server "1042" returns true. A non-numeric server
            // value throws in parseInt, which is caught, and false is returned.
            if (latestVersion != null) {
                try {
                    int currentVersionCode = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionCode;
                    // The static is set before the comparison, so it holds the server value even
                    // when no update is needed.
                    latestVersionCode = Integer.parseInt(latestVersion);
                    return currentVersionCode < latestVersionCode;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Does nothing once the activity is finishing; requireActivity throws if the fragment
            // is detached.
            if (requireActivity().isFinishing()) return;
            progressDialog.dismiss();
            setOrientationLocked(false, activity);
            if (error != null) {
                FirebasePostException.postException(error);
                Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (result) {
                // Only a true result changes the flag; errors and false results leave it as it
                // was.
                LoginDialog.updateAvailable = true;
            }
        }
    }

    /**
     * First task run when the user submits. It checks the saved web service details with a
     * login-check service and, if they are valid, starts UserLoginTask.
     */
    private class CredentialValidationTask extends AsyncTask<Void, Void, String> {

        private Exception error = null;
        private String errorMessage = "";
        private ProgressDialog progressDialog;
        /**
         * Root of the decoded XML and its first child, whose text holds the verdict.
         */
        private Element rootElement, firstChild;

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                String vigilManagerWebServiceURL = prefs.getString("vigilManagerWebSiteURL", "");
                String company = prefs.getString("Company", "");
                // Base domain taken from loginCheckDomain, with a built-in default. Companies
                // listed in the site constant switch it to the alternate domain.
                String companyURL = prefs.getString("loginCheckDomain", "https://www.acme-portal.example/");
                for (String site : Const.pelnerelManager2_sites) {
                    if (site.equalsIgnoreCase(company)) {
                        companyURL = "https://www.acme-portal2.example/";
                        break;
                    }
                }
                // The service URL is the base domain, then the company, then the fixed service
                // path.
                companyURL = companyURL + company + "/Website/LoginCheckService/AcmeLoginInterface.asmx";
                Log.e("WebserVice URL", companyURL);
                String encString = VigilManagerWebServicesHelper.checkCredentialIsValid(companyURL, prefs.getString("vigilManagerWebSiteURL", "").trim(), prefs.getString("vigilManagerWebServiceURL", "").trim(), prefs.getString("vigilManagerWebServiceUsername", "").trim(), prefs.getString("vigilManagerWebServicePassword", "").trim());
                // The response is Base64 text; decoding gives the XML that onPostExecute parses.
                result = new String(Base64.decode(encString, Base64.DEFAULT));
            } catch (UnknownHostException e) {
                error = e;
                errorMessage = "UnknownHostException: Failed to connect Acme Portal. Please check your internet connection!!";
            } catch (SocketTimeoutException e) {
                error = e;
                errorMessage = "TimeOutException: Failed to connect Acme Portal. Please check your internet connection!!";
            } catch (IOException e) {
                error = e;
                errorMessage = "IOException: Failed to connect Acme Portal. Please check your internet connection and WebServices details";
                FirebasePostException.postException(e);
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                error = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please check your internet connection and try again";
                FirebasePostException.postException(e);
                error = e;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Uses its own local progress dialog, not the shared field.
            setOrientationLocked(true, activity);
            progressDialog = new MaterialProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Validating data...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        /**
         * Treats the details as valid only when the root's first child has the text "true",
         * case-insensitively. If parsing fails, the text stays empty and the details count as
         * invalid.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            String resonse = "";
            if (result != null && !result.isEmpty()) {
                Document doc = Utilities.convertToDocument(result);
                if (doc != null) {
                    rootElement = doc.getDocumentElement();
                    firstChild = (Element) rootElement.getFirstChild();
                    resonse = firstChild.getTextContent();
                }
                Log.e("Webservice  Validate ", resonse);
                if (resonse.equalsIgnoreCase("true")) {
                    // The fields are checked again, since they could have been cleared while
                    // validation ran. The credentials are saved again before the login task reads
                    // them.
                    if (usernameField.getText().toString().trim().length() != 0 && passwordField.getText().toString().trim().length() != 0) {
                        saveProxyCredentials(usernameField, passwordField);
                        new LoginDialog.UserLoginTask(getDialog()).execute();
                    } else {
                        Toast.makeText(activity, "Username and Password are Required", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Invalid details send the user back to FirstLoginDialog to enter the company
                    // again, and this dialog is dismissed.
                    Toast.makeText(activity, "Invalid Web services details, Please re-login with Company Name", Toast.LENGTH_LONG).show();
                    new FirstLoginDialog(activity).show(getFragmentManager(), "firstLogin");
                    getDialog().dismiss();
                }
            } else {
                // An empty result with an exception is reported and shown as a toast; an empty
                // result without one shows nothing.
                if (error != null) {
                    if (errorMessage.contains("Company")) {
                        new FirstLoginDialog(activity).show(getFragmentManager(), "firstLogin");
                        prefs.edit().putString("old_companyName", "").apply();
                        getDialog().dismiss();
                    }
                    FirebasePostException.postException(error);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches the AWS configuration with the web service credentials and saves two of its values
     * to preferences; it runs alongside the refresh chain.
     */
    private class AwsConfigTask extends AsyncTask<Void, Void, SoapObject> {

        SoapObject config;
        private Exception error = null;
        private String errorMessage = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

        @Override
        protected SoapObject doInBackground(Void... params) {
            try {
                String url = prefs.getString("vigilManagerWebServiceURL",
                        getString(R.string.vigilManagerWebServiceURL));
                String username = prefs.getString("vigilManagerWebServiceUsername",
                        getString(R.string.vigilManagerWebServiceUsername));
                String password = prefs.getString("vigilManagerWebServicePassword",
                        getString(R.string.vigilManagerWebServicePassword));

                config = VigilManagerWebServicesHelper.getAWSConfig(url, username, password);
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
                errorMessage = "Null Response from Server. Please contact Acme support!!";
                FirebasePostException.postException(e);
                error = e;
            }
            return config;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Writes both values only when a configuration was returned; otherwise a recorded
            // error is reported.
            if (config != null) {
                SoapObject configuration = (SoapObject) config.getProperty("AWSConfiguration");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AWS_ACCESS", configuration.getProperty("AWSAccessKey").toString());
                editor.putString("AWS_SECRET", configuration.getProperty("AWSSecretKey").toString());
                editor.apply();
            } else if (error != null) {
                FirebasePostException.postException(error);
            }
        }
    }

    /**
     * Per-device Android id, used as the key of the user record under companyUsers and stored in
     * that record.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Callback of the vehicle division dialog: clears the chat group and curriculum tables, then
     * starts the main activity and finishes the host.
     */
    private void clearDataAndStart(Intent startIntent, DialogInterface dialog) {
        databaseHelper.deleteChatGroupTableData();
        databaseHelper.deleteTableData("TABLE_CURRCICULAM_PERSON");
        databaseHelper.deleteTableData("TABLE_CURRICULUM_FORM");
        databaseHelper.deleteTableData("TABLE_CURRICULAM");
        databaseHelper.deleteTableData("CURRICULM_FORM_PERSON_RELATION_TABLE");
        if (activity != null) {
            activity.startActivity(startIntent);
            activity.finish();
        }
    }

    /**
     * Ends the chain. If the app is not yet signed in to Firebase, a token is fetched first. Then
     * the Firebase records are written and the main screen opens one second later on the main
     * thread. loginToLogger starts at once and does not wait for either.
     */
    void onLoginComplete() {
        try {
            progressDialog.dismiss();

            if (!VigilAssessmentApplication.isUserLoggedIn()) {
                new VigilAssessmentApplication.FirebaseTokenTask(new AsyncCallback() {
                    @Override
                    public void error() {
                        // On token failure only a toast is shown and the main screen is not
                        // opened.
                        Toast.makeText(activity, "Firebase authentication has been failed.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void getFirebaseResult(Boolean result) {
                        prepareSession();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openMainScreen(updateAvailable);
                            }
                        }, 1000);
                    }
                }).execute();
            } else {
                prepareSession();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMainScreen(updateAvailable);
                    }
                }, 1000);
            }
            loginToLogger();
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * The order matters: saveCompanyAndUserData sets userDataPath, which writeUserOnlineRecord
     * then uses.
     */
    private void prepareSession() {
        saveCompanyAndUserData();
        writeUserOnlineRecord();
    }

    /**
     * Replaces this device's node under the company's companyUsers path with the user name, id, a
     * login flag and the device id. Write failures are only logged and reported.
     */
    private void writeUserOnlineRecord() {
        FirebaseDatabase firebaseDatabase = VigilAssessmentApplication.firebaseDatabase;
        DatabaseReference userRefResponse = firebaseDatabase.getReference(userDataPath);
        // Keeps this node synced locally and gives it priority 10 before the value is written.
        userRefResponse.keepSynced(true);
        userRefResponse.setPriority(10);
        UserDataModel dataModel = new UserDataModel();
        dataModel.setUserName(userLoggedInName);
        dataModel.setP_No(userId);
        dataModel.setLogin(true);
        dataModel.setDeviceId(getDeviceId());
        Map<String, Object> childUpdates = dataModel.updateModel(dataModel);
        userRefResponse.setValue(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    error.toException().printStackTrace();
                    FirebasePostException.postException(error.toException());
                }
            }
        });
    }

    /**
     * Merges the company id and web site into the company node. It then writes the same user map
     * under both the user-locations and all-users tables, but only when both user id and name are
     * non-empty.
     */
    private void saveCompanyAndUserData() {
        String pathUrl = getString(R.string.firebase_path) + "/" + companyId;
        FirebaseDatabase firebaseDatabase = VigilAssessmentApplication.firebaseDatabase;
        if (firebaseDatabase != null) {
            DatabaseReference myRef = firebaseDatabase.getReference(pathUrl);
            CompanyModel dataModel = new CompanyModel();
            dataModel.setCompanyId(companyId);
            dataModel.setCompanyWebsite(websiteUrl);
            Map<String, Object> childUpdates = dataModel.updateModel(dataModel);
            myRef.updateChildren(childUpdates);
        }
        try {
            if (userId.length() > 0 && userLoggedInName.length() > 0) {
                // Falls back to the fixed value 1038 when there is no activity or the package
                // lookup fails.
                int appVersion = 1038;
                try {
                    if (activity != null) {
                        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                        appVersion = pInfo.versionCode;
                    }
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                String allUsersPath = pathUrl + "/" + getString(R.string.all_user_table) + "/" + userId;
                String path = pathUrl + "/" + getString(R.string.user_locations_table) + "/" + userId;
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put("AndroidOS", Build.VERSION.SDK_INT);
                childUpdates.put("p_No", userId);
                childUpdates.put("userName", userLoggedInName);
                childUpdates.put("version", appVersion);
                VigilAssessmentApplication.firebaseDatabase.getReference(path).updateChildren(childUpdates);
                VigilAssessmentApplication.firebaseDatabase.getReference(allUsersPath).updateChildren(childUpdates);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        // Set even when Firebase is unavailable or the user write was skipped.
        userDataPath = pathUrl + "/companyUsers/" + getDeviceId();
    }

    /**
     * Locking picks the sensor variant of the current orientation, so the screen may still flip
     * 180 degrees but cannot switch between portrait and landscape. Other orientation values leave
     * it unchanged, and unlocking restores unspecified.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setOrientationLocked(boolean locked, Activity activity) {
        if (activity != null) {
            if (locked) {
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * Runs only when a previous user exists and differs, case-insensitively, from the current
     * userId. Once the installation token task completes, whatever its outcome, it deletes that
     * user's token node, keyed by company and the raw old id.
     */
    private void removeOldFcmToken(String oldUserId) {
        try {
            if (oldUserId != null && oldUserId.length() > 0 && !oldUserId.equalsIgnoreCase(userId)) {
                FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                        DatabaseReference reference = VigilAssessmentApplication.firebaseDatabase.getReference("MESSAGING/FCM_USER_TOKEN/" + companyId + "_" + oldUserId);
                        reference.removeValue();
                    }
                });
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }


    /**
     * Opens MainActivity as the root of a new task, adding the latest version code when an update
     * is available. If the vehicle store is not reset, the vehicle division dialog is shown first
     * and its callback starts the activity.
     */
    public void openMainScreen(boolean updateAvailable) {
        if (dialog != null) {
            dialog.dismiss();
            setOrientationLocked(true, activity);
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            dialog.setCanceledOnTouchOutside(false);
        }

        Intent startIntent = new Intent(activity, MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The extra is added only when the flag is set, and it carries the static version code.
        if (updateAvailable)
            startIntent.putExtra("AppUpdateAvailable", latestVersionCode);

        if (!VehicleStore.getInstance(activity).resetVehicleTableIfEmpty()) {
            VehicleDivisionDialog dialog = VehicleDivisionDialog.newInstance(null, (dialog1) -> clearDataAndStart(startIntent, dialog1));
            Bundle args = new Bundle();
            args.putBoolean("KEY_IS_PREFERENCE_SHOWN", true);
            args.putBoolean("KEY_IS_CANCEL_SHOWN", false);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), getClass().getSimpleName());
        }
        else if (activity != null) {
            // Starts the main activity and finishes the host; requireActivity throws if the
            // fragment is detached.
            activity.startActivity(startIntent);
            requireActivity().finish();
        }
    }



    /**
     * Posts the company, the typed username and password and IsMD5Password=false as JSON to the
     * event-log login endpoint. A non-empty token in the reply is saved as "bearer <token>" under
     * LoggerAuthToken.
     */
    void loginToLogger() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Company", companyId);
            jsonBody.put("Pno", usernameField.getText().toString().trim());
            jsonBody.put("Password", passwordField.getText().toString().trim());
            jsonBody.put("IsMD5Password", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.POST, Utilities.EventLogDomain + "v1/Account/Login", jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.e("String Response : ", jsonObject.toString());
                        try {
                            if (!jsonObject.getJSONObject("data").getString("token").isEmpty()) {
                                prefs.edit().putString("LoggerAuthToken", "bearer " + jsonObject.getJSONObject("data").getString("token")).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("String Response : ", error.toString());
                    }
                }) {
                };
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Failures are only logged, so a missing token does not block the login.
        VolleyRequestManager.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Clearing all three flags makes the next refresh run the employee, task-list and route steps.
     */
    void resetUpdateFlags() {
        employeesUpdated = false;
        routesUpdated = false;
        tasklistUpdated = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the SharedPreferences of the applications
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
        // Depends on onAttach having set the activity, which Android calls before onCreate.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        connectionDetector = new ConnectionDetector(activity);
        statusManager = new StatusManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog setup and both submit handlers, which share the same checks.
        View view = inflater.inflate(R.layout.login_dialog, container);
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        dialog.setCanceledOnTouchOutside(false);

        this.usernameField = (EditText) view.findViewById(R.id.username);
        this.passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits, and only when a web service URL is saved; otherwise
                // nothing happens. Returning true consumes every editor action.
                if ((actionId == EditorInfo.IME_ACTION_GO) && !prefs.getString("vigilManagerWebServiceURL", "").isEmpty()) {
                    if (usernameField.getText().toString().trim().length() == 0 || passwordField.getText().toString().trim().length() == 0) {
                        Toast.makeText(activity, "Username and Password are Required", Toast.LENGTH_SHORT).show();
                    } else {
                        if (connectionDetector.isConnectingToInternet()) {
                            // The credentials are saved before validation, because the later tasks
                            // read them back from preferences.
                            saveProxyCredentials(usernameField, passwordField);
                            new CredentialValidationTask().execute();
                        } else {
                            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_SHORT).show();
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
                // Same flow as the Go action: with no saved web service URL the click does
                // nothing, and blank fields or no connection only show a toast.
                if (!prefs.getString("vigilManagerWebServiceURL", "").isEmpty()) {
                    if (usernameField.getText().toString().trim().length() == 0 || passwordField.getText().toString().trim().length() == 0) {
                        Toast.makeText(activity, "Username and Password are Required", Toast.LENGTH_SHORT).show();
                    } else {
                        if (connectionDetector.isConnectingToInternet()) {
                            saveProxyCredentials(usernameField, passwordField);
                            new CredentialValidationTask().execute();
                        } else {
                            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the shared progress dialog when the screen pauses, so it does not remain
        // visible after the screen goes into the background.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Trims both values and saves them as ProxyUsername and ProxyPassword, the keys the login and
     * update tasks read.
     */
    private void saveProxyCredentials(TextView usernameField, TextView passwordField) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ProxyUsername", usernameField.getText().toString().trim());
        editor.putString("ProxyPassword", passwordField.getText().toString().trim());
        System.out.println(usernameField.getText().toString() + "----");
        editor.apply();
    }

    /**
     * Commits with state loss allowed, so showing the dialog after the activity saved its state
     * does not throw. Any IllegalStateException is only logged.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            Log.d("commit", "LoginDialog");
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("Exception", e.getMessage());
        }
    }

}
