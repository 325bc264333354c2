/*
 * Static helpers and background tasks that keep assessment forms, courses, routes and the app
 * itself in step with a remote web service, and that show push-message dialogs on a shared host
 * activity. firebaseMessage shows a dialog whose positive button can start CheckForFormUpdates or
 * CheckForAppUpdateTask. CheckForFormUpdates diffs local and server forms, stores the result in
 * mFormUpdateOperations and starts InstallFormUpdatesTask, which on success starts
 * UpdateCoursesTask. CheckForAppUpdateTask stores newAppVersion and starts InstallAppUpdateTask.
 * Every task reads the static activity, which must be set before a task is constructed, and locks
 * the screen orientation while it runs.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.assessment.host.NewAssessmentFragment;

import com.pelnerel.trackitassessment.EventLogger.S3FileTransferHelper;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.PreferenceConnector;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * All state is static, so every caller and task shares one host activity, one current dialog and
 * one pending form-operation map.
 */
public class CommanFunction {
    public static String Push_Token;
    /**
     * Database paths under the MESSAGING root; userTable has no trailing slash, while the others
     * end in one so that a child key can be appended directly.
     */
    public static final String userTable = "MESSAGING/USER_TABLE";
    public static final String firbaseBase = "MESSAGING/";
    public static final String firbaseBaseLog_TABLE = "MESSAGING/Log_Table/";
    public static final String groupTable = "MESSAGING/GROUP_TABLE/";
    public static final String messageTable = "MESSAGING/MESSAGE_TABLE/";
    public static final String STATUS_TABLE = "MESSAGING/STATUS_TABLE/";
    public static final String FCM_USER_TOKEN = "MESSAGING/FCM_USER_TOKEN/";
    /**
     * Keeps the literal _MESSAGE_KEY_ segment exactly as written, between the message table and
     * the delivery-status node.
     */
    public static final String MESSAGE_STATUS = "MESSAGING/MESSAGE_TABLE/_MESSAGE_KEY_/message_delivery_status/";
    /**
     * Written by CheckForAppUpdateTask when the server reports a newer version, and read by
     * InstallAppUpdateTask to build the download path, so the check must run before the install.
     */
    static int newAppVersion;
    /**
     * Maps "formId:md5" keys to FORM_NEW_OR_UPDATED or FORM_DISABLED; CheckForFormUpdates replaces
     * it just before starting InstallFormUpdatesTask, which walks it.
     */
    private static Map<String, Integer> mFormUpdateOperations = new HashMap<>();
    private static final Activity mCurrentActivity =null;
    /**
     * Host for dialogs, toasts, preferences and orientation locks; each task builds its progress
     * dialog from it in a field initializer, so it must be non-null when a task is constructed.
     */
    public static AppCompatActivity activity;
    /**
     * The dialog currently shown by firebaseMessage; it is kept so that a newer message can
     * dismiss it first and dialogDismiss can close it.
     */
    private static AlertDialog dialog;

    // Returns true when forms differ from the server, null when the server list could not be fetched
    public static Boolean checkFormUpdate(Context context) {
        // The outer catch returns TRUE, so a local failure (proxy setup or database read) is
        // treated as "updates available"; only a server-list failure yields null.
        try {
            Map<String, Integer> formOperations = new HashMap<>();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            VigilManagerWebServicesHelper.configureProxy(preferences.getBoolean("connectionProxyRequiresAuth", false),
                    preferences.getString("connectionProxyUsername", ""), preferences.getString("connectionProxyPassword", ""),
                    "", preferences.getString("connectionProxyDomain", ""));

            // Every active local form with a non-empty checksum starts out marked FORM_DISABLED; a
            // server entry with the same id and checksum removes it again.
            for (AssessmentForm form : DatabaseManager.getInstance().getAssessmentForms(true)) {
                if (!form.getFormMd5Sum().isEmpty()) {
                    formOperations.put(form.getFormId() + ":" + form.getFormMd5Sum(), FORM_DISABLED);
                }
            }
            try {
                for (String formInfo : VigilManagerWebServicesHelper.getAssessmentForms(preferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)))) {
                    // Server entries are "id|md5[|...]", and only the first two fields form the
                    // key; an entry without a '|' throws here and ends up as a null result.
                    // Example: local {A:111, B:222}, server "A|111" and "C|333" leave B:222
                    // disabled and C:333 new, so the map has two entries and the method returns
                    // true.
                    String key = formInfo.split("\\|")[0] + ":" + formInfo.split("\\|")[1];
                    if (formOperations.containsKey(key)) {
                        // A matching id and checksum means the form is unchanged, so it needs no
                        // operation.
                        formOperations.remove(key);
                    } else {
                        formOperations.put(key, FORM_NEW_OR_UPDATED);
                    }
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
                return null;
            }
            // The map is only inspected for size here; it is not stored in mFormUpdateOperations.
            return formOperations.size() > 0;
        } catch (Exception e) {
            FirebasePostException.postException(e);
            return Boolean.TRUE;
        }
    }

    /**
     * Chooses button labels from type and subtype, then on the UI thread replaces any open dialog
     * with one built from those labels; the positive action runs intent if one is given, otherwise
     * it acts on the subtype.
     */
    public static void firebaseMessage(String title, String message, String type,String subtype, Intent intent)
    {
        // A switch on a String throws NullPointerException for a null type, and subtype is
        // dereferenced in the SystemMessage branch and in the click handler.
        switch (type) {
            case "SystemMessage": {
                if(subtype.equalsIgnoreCase("formUpdate")){
                    okBtn = "Update Forms";
                    btnCancel = "No, Thanks";
                }
                else if(subtype.equalsIgnoreCase("appUpdate")){
                    okBtn = "Update";
                    btnCancel = "No, Thanks";
                }
                else {
                    okBtn = "OK";
                    // An empty label leaves AlertDialog's negative button hidden, so the dialog
                    // shows only OK.
                    btnCancel = "";
                }
                break;
            }
            case "TEXT":
                okBtn = "OK";
                btnCancel = "Cancel";
                break;
            default:
                okBtn = "OK";
                btnCancel = "";
                break;
        }
        // With no host activity nothing is shown, and the message is dropped silently.
        if(activity!=null) {
            activity.runOnUiThread(() -> {
                try {
                    // Dismissing first means only one message dialog is on screen at a time; the
                    // newest message wins.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    if (activity != null)
                        dialog = Objects.requireNonNull(CommanFunction.buildAlertDialog(activity, title, message, okBtn, btnCancel, (dialog, which) -> {
                                    try {
                                        // A supplied intent takes priority over the subtype, so a
                                        // formUpdate message with an intent only starts that
                                        // intent.
                                        if (intent != null)
                                            activity.startActivity(intent);
                                        else if (subtype.equalsIgnoreCase("formUpdate")) {
                                            // Each subtype branch writes an empty string under its
                                            // own key in the notification_pref store before
                                            // acting.
                                            SharedPreference mPreferences = new SharedPreference(activity, "notification_pref");
                                            mPreferences.putString("formUpdate", "");
                                            CheckForFormUpdates checkForFormUpdates = new CheckForFormUpdates();
                                            // Creating the task here reads activity for its
                                            // progress dialog, and the dialog callbacks run on the
                                            // UI thread, as AsyncTask.execute requires.
                                            checkForFormUpdates.execute();
                                        } else if (subtype.equalsIgnoreCase("appUpdate")) {
                                            SharedPreference mPreferences = new SharedPreference(activity, "notification_pref");
                                            mPreferences.putString("appUpdate", "");
                                            CheckForAppUpdateTask checkForAppUpdate = new CheckForAppUpdateTask();
                                            checkForAppUpdate.execute();
                                        } else if (subtype.equalsIgnoreCase("infoMessage")) {
                                            SharedPreference mPreferences = new SharedPreference(activity, "notification_pref");
                                            mPreferences.putString("infoMessage", "");
                                        }



                                    } catch (Exception e) {
                                        FirebasePostException.postException(e);
                                        // The lambda parameter dialog shadows the static field, so
                                        // this dismisses the dialog that was clicked.
                                        dialog.dismiss();
                                    }
                                }
                                , (dialog, which) ->
                                        dialog.dismiss())).show();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            });
        }
    }

    public static Activity getActivity() {
        return mCurrentActivity;
    }

    /**
     * Turns an epoch-millisecond timestamp into a short relative label, using whole seconds since
     * now. Examples: 45 s ago gives "45s", 150 s gives "2m", 7200 s gives "2h". A future or
     * current time (diff <= 0) gives "Just now".
     */
    public static String convertMilisecandsToTImeline(long time) {
        Calendar now = Calendar.getInstance();
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(time);
        long diff = (now.getTimeInMillis() - time) / 1000;
        SimpleDateFormat dateFormat;

        if (diff < 60) {
            // Integer division truncates, so 59.9 s still counts as 59 s.
            return diff > 0 ? diff + "s" : "Just now";
        } else if (diff < 3600) {
            int minutes = (int) (diff / 60);
            return minutes > 0 ? minutes + "m" : "1m";
        } else if (diff < 86400) {
            return (int) (diff / 3600) + "h";
        } else if (now.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR))
            dateFormat = new SimpleDateFormat("dd MMM");
        else
            dateFormat = new SimpleDateFormat("dd MMM yyyy");
        return dateFormat.format(new Date(time));
    }

    public static boolean isJsonData(String val) {
        // A shape check only: the first and last characters are tested and the content is not
        // parsed, so "{}" passes, "" fails and null throws.
        return val.startsWith("{") && val.endsWith("}");
    }
    /**
     * Reads the stored old and new site URLs for the shared activity and cuts out the segment that
     * starts at a fixed offset and ends one character before "website"; activity must be set,
     * because the default and reads go through it.
     */
    public static void getOldAndNewCompanyName(SharedPreferences preferences) {
        String vigilManagerWebSiteURL = preferences.getString("vigilManagerWebSiteURL", activity.getString(R.string.vigilManagerWebSiteURL));
        String old_companyName = "";
        String new_companyName = "";
        // A blank or whitespace-only site URL preference skips all parsing, and both names stay
        // empty.
        if (vigilManagerWebSiteURL.trim().length() != 0) {

            old_companyName = PreferenceConnector.readString(activity, "old_companyName", "");
            old_companyName = old_companyName.trim();

            System.out.println("OLD COMPANY NAME===="+old_companyName);
            if (old_companyName.trim().length() != 0) {
                // The "trackitmanager2" form is one character longer than the plain form, so its
                // name starts at offset 32 instead of 31; the old value must contain "website"
                // beyond that offset, or substring throws.
                if (old_companyName.contains("trackitmanager2")) {
                    // The contains checks run before lowercasing, so they are case-sensitive,
                    // while indexOf("website") runs on the lowercased text.
                    old_companyName = old_companyName.toLowerCase(Locale.ENGLISH);
                    old_companyName = old_companyName.substring(32, old_companyName.indexOf("website") - 1);
                } else {
                    old_companyName = old_companyName.toLowerCase(Locale.ENGLISH);
                    old_companyName = old_companyName.substring(31, old_companyName.indexOf("website") - 1);
                }
            }
            new_companyName = PreferenceConnector.readString(activity, "new_companyName", "");
            if (new_companyName.trim().length() != 0) {
                // "trackitmanager2" is tested first because any such URL also contains
                // "trackitmanager" and would otherwise take the 31-offset branch; a value matching
                // neither is left as read.
                if (new_companyName.contains("trackitmanager2") && new_companyName.contains("website")) {
                    new_companyName = new_companyName.toLowerCase(Locale.ENGLISH);
                    new_companyName = new_companyName.substring(32, new_companyName.indexOf("website") - 1);
                } else if (new_companyName.contains("trackitmanager") && new_companyName.contains("website")) {
                    new_companyName = new_companyName.toLowerCase(Locale.ENGLISH);
                    new_companyName = new_companyName.substring(31, new_companyName.indexOf("website") - 1);
                }
            }
        }
    }

    /**
     * Toggles the keyboard against the focused view's window, so some view in context must have
     * focus; getCurrentFocus returning null throws here.
     */
    public static void openSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.toggleSoftInputFromWindow(
                context.getCurrentFocus().getWindowToken(),
                InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * A zero flags value hides the keyboard whether it was shown implicitly or explicitly;
     * editText only supplies the window token.
     */
    public static void hideSoftKeyboard(Activity context ,EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Operation codes stored as values in mFormUpdateOperations and the local diff maps, and
     * switched on by InstallFormUpdatesTask.
     */
    private static final int FORM_NEW_OR_UPDATED = 0;

    private static final int FORM_DISABLED = 1;

    /**
     * Closes the current message dialog if there is one; a failure during dismiss is reported
     * rather than thrown.
     */
    public static void dialogDismiss(DialogInterface.OnDismissListener onDismissListener) {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Returns a non-cancelable builder, so the user must press a button; the caller must still
     * call show(). Returns null only if building throws, and that failure is reported.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message, String positiveBtnText, String negativeBtnText,
                                           DialogInterface.OnClickListener positiveBtnClick, DialogInterface.OnClickListener negativeBtnClick) {
        try {
            // A null positive listener is replaced with one that cancels the dialog, while a null
            // negative listener is passed through as given.
            if (positiveBtnClick == null)
                positiveBtnClick = (dialog, which) -> dialog.cancel();

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(positiveBtnText, positiveBtnClick)
                    .setNegativeButton(negativeBtnText, negativeBtnClick)
                    .setCancelable(false);

            // An empty or null title leaves the dialog without a title bar rather than showing a
            // blank one.
            if (!TextUtils.isEmpty(title))
                alertBuilder.setTitle(title);
            return alertBuilder;
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return null;
    }

    /**
     * Picks the largest 1024-based unit that keeps the value at 1 or above and shows at most one
     * decimal place. Example: 1536 gives log1024 of about 1.06, so group 1, and 1536/1024 = 1.5,
     * giving "1.5 KB"; 500 gives "500 B". Sizes of 1024^5 or more index past "TB" and throw.
     */
    public static String getFileSize(long size) {
        // Zero and negative sizes return "0" with no unit, which also keeps Math.log10 away from
        // zero and negative input.
        if (size <= 0)
            return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Applies mFormUpdateOperations: each new or updated form is downloaded and imported, and each
     * form gone from the server is marked inactive; on success it chains to UpdateCoursesTask.
     */
    public static class InstallFormUpdatesTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Built when the task object is created, so the static activity must already be set.
         */
        private final MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(activity);
        private int formsUpdatedCount = 0;
        private String exceptionMsg;
        private SharedPreferences mPreferences;
        private Exception mFormUpdateException = null;

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage("Updating assessment forms...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The bar maximum counts only downloads, while the background loop publishes a step
            // for every key, disabled ones included.
            if (mFormUpdateOperations != null) {
                int updateCount = 0;
                for (Integer value : mFormUpdateOperations.values()) {
                    if (value == FORM_NEW_OR_UPDATED)
                        updateCount++;
                }
                if (mFormUpdateOperations.size() > 0)
                    mProgressDialog.setMax(updateCount);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (mFormUpdateOperations != null && mFormUpdateOperations.size() > 0) {
                for (String key : mFormUpdateOperations.keySet()) {
                    // Keys are "formId:md5", so s[0] is the id and s[1] the checksum; an id or
                    // checksum containing ':' would shift these fields.
                    String[] s = key.split(":");

                    int operation = mFormUpdateOperations.get(key);
                    switch (operation) {
                        case FORM_NEW_OR_UPDATED:
                            try {
                                // The service returns Base64 text of a zip archive, which is
                                // decoded in memory.
                                String encodedData = VigilManagerWebServicesHelper.getAssessmentForm(s[0], mPreferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                                        mPreferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                                        mPreferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)));
                                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                                ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(Base64.decode(encodedData, Base64.DEFAULT)));
                                // Only the first zip entry is read; any further entries are
                                // ignored.
                                zipIn.getNextEntry();
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while ((len = zipIn.read(buffer)) != -1) {
                                    byteOut.write(buffer, 0, len);
                                }
                                // The unzipped bytes become a String in the platform default
                                // charset, are parsed as a document and mapped to a form carrying
                                // the server checksum, so a later diff matches on that checksum.
                                DatabaseManager.getInstance().importAssessmentForm(
                                        Utilities.convertDocumentToAssessmentForm(
                                                Utilities.convertToDocument(new String(byteOut.toByteArray())), s[1]));
                            } catch (UnknownHostException e) {
                                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                                mFormUpdateException = e;
                                return null;
                            } catch (SocketTimeoutException e) {
                                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                                mFormUpdateException = e;
                                return null;
                            } catch (IOException e) {
                                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                                FirebasePostException.postException(e);
                                mFormUpdateException = e;
                                return null;
                            } catch (XmlPullParserException e) {
                                exceptionMsg = "Parsing Exception. Please try again";
                                FirebasePostException.postException(e);
                                mFormUpdateException = e;
                                return null;
                            } catch (NullResponseException e) {
                                exceptionMsg = "Null Response from Server. Please contact acme support!!";
                                FirebasePostException.postException(e);
                                mFormUpdateException = e;
                                return null;
                            } catch (Exception e) {
                                exceptionMsg = e.getMessage() + "\n Please contact acme support!!";
                                FirebasePostException.postException(e);
                                mFormUpdateException = e;
                            }
                            break;

                        case FORM_DISABLED:
                            // Looks the form up by id and checksum; it must exist locally, since a
                            // null result throws on the next line.
                            AssessmentForm assessmentForm = DatabaseManager.getInstance()
                                    .getAssessmentForm(s[0], s[1]);
                            assessmentForm.setFormActive(false);
                            DatabaseManager.getInstance().updateAssessmentForm(assessmentForm);
                            break;
                    }
                    // Posts the count before incrementing, so the first key reports 0 and the last
                    // reports size - 1.
                    publishProgress(formsUpdatedCount++);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips all UI work when the host is finishing, which also leaves the progress dialog
            // and orientation lock as they are.
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                if (mFormUpdateException != null) {
                    Toast toast = Toast.makeText(activity, exceptionMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // On failure the orientation lock is released here; on success
                    // UpdateCoursesTask takes the lock over and releases it when it finishes.
                    setScreenOrientationLock(false);
                } else {
                    new UpdateCoursesTask().execute();

                }
                // The new-assessment screen, when present under its tag, is refreshed after both
                // success and failure, so any forms already imported appear.
                NewAssessmentFragment assessmentFragment = (NewAssessmentFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_NEW_ASSESSMENT);
                if (assessmentFragment != null) {
                    assessmentFragment.populateDepartments();
                    assessmentFragment.reloadForms();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
        }
    }
    /**
     * Button labels written by firebaseMessage and read when its dialog is built on the UI thread.
     */
    private static String okBtn = "OK";
    private static String btnCancel;

    /**
     * Replaces the local course table with the server's course list, then tells the user and
     * refreshes the new-assessment screen.
     */
    public static class UpdateCoursesTask extends AsyncTask<Void, Integer, Void> {
        private final MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(activity);
        private String exceptionMsg;
        private Exception mCoursesUpdateException = null;

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("Updating Courses...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                ArrayList<Courses> coursesArrayList = VigilManagerWebServicesHelper.getCoursesDetail(preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)));
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                // The table is truncated and recreated before insertion, so after success it holds
                // exactly the server list; a fetch failure throws before this point and leaves the
                // old rows untouched.
                databaseHelper.truncateTable(Courses.class);
                databaseHelper.createTable(Courses.class);
                databaseHelper.insertCoursesToDb(coursesArrayList);
            } catch (UnknownHostException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mCoursesUpdateException = e;
                return null;
            } catch (SocketTimeoutException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mCoursesUpdateException = e;
                return null;
            } catch (IOException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                FirebasePostException.postException(e);
                mCoursesUpdateException = e;
                return null;
            } catch (XmlPullParserException e) {
                exceptionMsg = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                mCoursesUpdateException = e;
                return null;
            } catch (NullResponseException e) {
                exceptionMsg = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                mCoursesUpdateException = e;
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                if (mCoursesUpdateException != null) {
                    Toast toast = Toast.makeText(activity, exceptionMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // This task runs only at the end of a successful form install, so success is
                    // reported to the user as the forms being updated.
                    Toast.makeText(activity, "Forms updated", Toast.LENGTH_LONG).show();
                }
                NewAssessmentFragment assessmentFragment = (NewAssessmentFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(FRAGMENT_NEW_ASSESSMENT);
                if (assessmentFragment != null) {
                    assessmentFragment.populateDepartments();
                    assessmentFragment.reloadForms();
                }
                // Releases the orientation lock held through the form-install chain.
                setScreenOrientationLock(false);
            }
        }
    }

    /**
     * Builds the "formId:md5" operation map the same way checkFormUpdate does, refreshes the route
     * table, and starts InstallFormUpdatesTask when any operation is pending.
     */
    private static class CheckForFormUpdates extends AsyncTask<Void, Void, Map<String, Integer>> {
        private final MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(activity);
        /**
         * Filled during doInBackground and returned as the task result, so the same map instance
         * reaches onPostExecute.
         */
        private final Map<String, Integer> formOperations = new HashMap<>();
        private String exceptionMsg;
        private DatabaseHelper db;
        private Exception mFormUpdateCheckException = null;

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("The Tablet is updating, please do not turn it off or remove it from the Wifi...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            VigilManagerWebServicesHelper.configureProxy(preferences.getBoolean("connectionProxyRequiresAuth", false),
                    preferences.getString("connectionProxyUsername", ""), preferences.getString("connectionProxyPassword", ""),
                    "", preferences.getString("connectionProxyDomain", ""));

            // Local active forms with a checksum start out disabled, and server entries cancel or
            // add keys, as in checkFormUpdate.
            for (AssessmentForm form : DatabaseManager.getInstance().getAssessmentForms(true)) {
                if (!form.getFormMd5Sum().isEmpty()) {
                    formOperations.put(form.getFormId() + ":" + form.getFormMd5Sum(), FORM_DISABLED);
                }
            }
            try {
                for (String formInfo : VigilManagerWebServicesHelper.getAssessmentForms(preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)))) {
                    String key = formInfo.split("\\|")[0] + ":" + formInfo.split("\\|")[1];
                    if (formOperations.containsKey(key)) {
                        formOperations.remove(key);
                    } else {
                        formOperations.put(key, FORM_NEW_OR_UPDATED);
                    }
                }
            } catch (UnknownHostException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mFormUpdateCheckException = e;
                // Returning null leaves the routes untouched, and onPostExecute sees the stored
                // exception and shows the message.
                return null;
            } catch (SocketTimeoutException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mFormUpdateCheckException = e;
                return null;
            } catch (IOException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            } catch (XmlPullParserException e) {
                exceptionMsg = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            } catch (NullResponseException e) {
                exceptionMsg = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            }
            try {
                ArrayList<Routes> routesArrayList = VigilManagerWebServicesHelper.getRouteDetails(preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)));
                // Routes are replaced on every successful check, whether or not any form changed.
                db = DatabaseManager.getInstance().getHelper();
                db.truncateTable(Routes.class);
                db.createTable(Routes.class);
                db.insertRoutesToDb(routesArrayList);
            } catch (UnknownHostException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mFormUpdateCheckException = e;
                return null;
            } catch (SocketTimeoutException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mFormUpdateCheckException = e;
                return null;
            } catch (IOException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            } catch (XmlPullParserException e) {
                exceptionMsg = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            } catch (NullResponseException e) {
                exceptionMsg = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                mFormUpdateCheckException = e;
                return null;
            }

            return formOperations;
        }

        @Override
        protected void onPostExecute(Map<String, Integer> operationMap) {
            super.onPostExecute(operationMap);
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                if (mFormUpdateCheckException != null) {
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "Form Update Check Error: "
                            + exceptionMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // An empty map means local and server forms already match, so no install
                    // starts.
                    if (formOperations != null && formOperations.size() > 0) {
                        // The static map must be set before execute, since InstallFormUpdatesTask
                        // reads it in onPreExecute to size its progress bar.
                        mFormUpdateOperations = operationMap;
                        new InstallFormUpdatesTask().execute();
                    }
                }
                // Released here even when an install was just started; that task's onPreExecute
                // locks again on the UI thread.
                setScreenOrientationLock(false);
            }
        }
    }
    /**
     * Downloads the APK for newAppVersion into the app's external Downloads folder with percentage
     * progress, then hands it to the system package installer.
     */
    public static class InstallAppUpdateTask extends AsyncTask<Void, Integer, File> {
        String exceptionMsg;
        private final MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(activity);
        private Exception mInstallAppException = null;

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(activity.getResources().getText(R.string.downloadingUpdate));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            FileOutputStream fileOutputStream = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                // The object path is keyed by the version number that CheckForAppUpdateTask stored
                // in newAppVersion.
                String filePath = "AppManagement/PelnerelAssessmentApp/" + newAppVersion + "/PelnerelAssessment.apk";


                // The download goes through a presigned URL produced by S3FileTransferHelper, so
                // the request itself carries no credentials.
                urlConnection = (HttpURLConnection) (new S3FileTransferHelper(mProgressDialog, activity, null).getPresignedUrl(filePath)).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                ContextWrapper cw = new ContextWrapper(activity);
                File apkStorage = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Each download overwrites the same file name, so only the latest APK is kept.
                File outputFile = new File(apkStorage, "PelnerelAssessment.apk");
                fileOutputStream = new FileOutputStream(outputFile);
                inputStream = urlConnection.getInputStream();
                int totalSize = urlConnection.getContentLength();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                int downloadedSize = 0;
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    // Percentage from bytes so far over the Content-Length header. Example: 512 KB
                    // read of 2048 KB gives 0.25 * 100 = 25.
                    float per = ((float) downloadedSize / totalSize) * 100;
                    publishProgress((int) per);
                }
                // The finally block still runs after this return, closing the streams and
                // disconnecting before the file is used.
                return outputFile;
            } catch (MalformedURLException e) {
                FirebasePostException.postException(e);
                mInstallAppException = e;
                exceptionMsg = "Invalid file path for app update.";
            } catch (IOException e) {
                FirebasePostException.postException(e);
                mInstallAppException = e;
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        FirebasePostException.postException(e);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        FirebasePostException.postException(e);
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File apkFile) {
            // Nothing is shown or launched when the host is finishing.
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                if (mInstallAppException != null) {
                    Toast toast = Toast.makeText(activity, "Install Error: "
                            + exceptionMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    setScreenOrientationLock(false);
                } else {
                    if (apkFile != null) {
                        String packageName = activity.getPackageName();
                        Intent promptUpdate = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                        promptUpdate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            apkUri = FileProvider.getUriForFile(activity, "com.pelnerel.trackitassessment.provider", apkFile);
                        } else {
                            apkUri = Uri.fromFile(apkFile);
                        }
                        // Replaces the package-name data given to the constructor with the APK URI
                        // and its installer MIME type; the read-permission flag lets the installer
                        // open the content URI.
                        promptUpdate.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        activity.startActivity(promptUpdate);
                    } else {
                        Toast toast = Toast.makeText(activity, R.string.updateFailedPleaseTryAgain, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    setScreenOrientationLock(false);
                }
            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
        }
    }
    /**
     * Locking pins the activity to the sensor-based variant of its current orientation so it is
     * not rebuilt mid-task; any other orientation value leaves the setting unchanged, and
     * unlocking hands the choice back to the system.
     */
    private static void setScreenOrientationLock(boolean lock) {
        if (lock) {
            int orientation = activity.getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Tag used to find the new-assessment fragment in the host's fragment manager after form or
     * course updates.
     */
    private static final String FRAGMENT_NEW_ASSESSMENT = "NewAssessment";
    /**
     * Asks the service for the latest version code, compares it with the installed versionCode and
     * starts InstallAppUpdateTask when the server's is higher.
     */
    private static class CheckForAppUpdateTask extends AsyncTask<Void, Integer, Boolean> {
        private final MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(activity);
        private Exception mAppUpdateCheckException = null;
        private String appVersion;
        String exceptionMsg;

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("Checking for application updates...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();
            // The check time is stored as epoch milliseconds before the request, so failed checks
            // are recorded too.
            editor.putString("lastUpdateCheckDate", String.valueOf(new Date().getTime()));
            editor.apply();
            try {
                appVersion = VigilManagerWebServicesHelper
                        .getLatestAppVersion(preferences.getString("vigilManagerWebServiceURL",
                                activity.getString(R.string.vigilManagerWebServiceURL)),
                                preferences.getString("vigilManagerWebServiceUsername",
                                        activity.getString(R.string.vigilManagerWebServiceUsername)),
                                preferences.getString("vigilManagerWebServicePassword",
                                        activity.getString(R.string.vigilManagerWebServicePassword)),
                                activity);
            } catch (UnknownHostException | SocketTimeoutException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                mAppUpdateCheckException = e;
            } catch (IOException e) {
                exceptionMsg = "Failed to connect Acme Server. Please check your internet connection!!";
                FirebasePostException.postException(e);
                mAppUpdateCheckException = e;
            } catch (NullResponseException e) {
                exceptionMsg = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                mAppUpdateCheckException = e;
            }
            // appVersion stays null after any caught failure, which skips the comparison and
            // yields false.
            if (appVersion != null) {
                try {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    // The server value must be a plain integer; it is kept in newAppVersion for
                    // the download path even when no update follows. Example: installed 41 and
                    // server "42" give true, while "41" gives false.
                    newAppVersion = Integer.parseInt(appVersion);
                    return (packageInfo.versionCode < newAppVersion);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean updateAvailable) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
                // Unlocking happens before the install task starts, and that task locks again in
                // its own onPreExecute.
                setScreenOrientationLock(false);
                if (mAppUpdateCheckException != null) {
                    Toast toast = Toast.makeText(activity.getApplicationContext(), exceptionMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // updateAvailable is unboxed here; doInBackground returns true or false on
                    // every path that returns normally.
                    if (updateAvailable) {
                        InstallAppUpdateTask installAppUpdateTask = new InstallAppUpdateTask();
                        installAppUpdateTask.execute();
                    }
                }
            }
        }
    }

}
