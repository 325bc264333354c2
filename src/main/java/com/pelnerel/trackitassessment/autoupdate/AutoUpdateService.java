/*
 * Runs a one-shot background update as a foreground service. It checks the server's app version,
 * downloads a newer APK when one exists, then brings assessment forms, routes, courses, employees,
 * task-list data and PDF forms into the local database. Each step is an AsyncTask whose
 * onPostExecute starts the next, so the steps run one after another, and a failed step mostly lets
 * the chain go on. The tasks share the service's fields: the progress notification builder under
 * ID 17025, the errors list that failed steps append to, the context set when the version check is
 * built, and formStatuses passed from the form check to the form download. The chain ends in
 * finishService: from the final PDF step after a summary notification, early through
 * showErrorAndStop when no user login is stored, or at start when offline.
 */
package com.pelnerel.trackitassessment.autoupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnerel.trackitassessment.EventLogger.S3FileTransferHelper;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.tasklist.TaskListData;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.PersonDetails;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import common.UpdateBroadcasts;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Auto updates app, forms, tasklists and employees
 */
public class AutoUpdateService extends Service {
    /**
     * Static so other components can query isRunning() without binding. It is set true in
     * onStartCommand and cleared by finishService and onDestroy, so it reads true from start until
     * the chain ends or the service is destroyed.
     */
    private static boolean running = false;
    /**
     * Title reused by the progress, error and summary notifications.
     */
    private final String notificationTitle = "Auto Update Service";
    /**
     * Collects one ">> ..." line per failed step across the whole chain. PdfFormsUpdateTask reads
     * it at the end to choose the summary text and icon, and an empty list counts as full success.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Only assigned by the AppVersionCheckTask constructor. Every later task reads it for strings,
     * notifications and preferences, so the chain must begin with that task, as onStartCommand
     * does.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * Created in onCreate. EmployeeDownloadTask falls back to DatabaseManager's helper if this is
     * null, while the task-list and PDF tasks take their own helper from DatabaseManager.
     */
    private DatabaseHelper databaseHelper;
    private NotificationManager notificationManager;
    /**
     * Written on the background thread by EmployeeDownloadTask and read in its onProgressUpdate as
     * the progress maximum.
     */
    private int userCount;
    /**
     * Shared, mutable builder for notification 17025. Some tasks replace it in onPreExecute and
     * others only add to what the previous task left, so title, icon and progress settings can
     * carry over between steps.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Built with nulls in onCreate; here it only turns the APK's storage path into a presigned
     * download URL.
     */
    private S3FileTransferHelper urlResolver;
    /**
     * Set by AppVersionCheckTask from the server's version string and read by AppDownloadTask to
     * build the APK path, so a download depends on a completed version check.
     */
    private int latestVersionCode;
    /**
     * Maps "formId:md5" keys to 0 (on the server only, to be downloaded) or 1 (on the device only,
     * to be deactivated). FormCheckTask replaces it with its result and FormDownloadTask walks it;
     * it can become null when the form check returns null.
     */
    private Map<String, Integer> formStatuses = new HashMap<>();

    /**
     * Day-month-year pattern with Locale.US so the digits stay ASCII whatever the device locale;
     * used for the task-list timestamp and for log lines.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public static boolean isRunning() {
        // Plain static read with no synchronization; callers see the flag as last written.
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        databaseHelper = new DatabaseHelper(this);

        // Channel ID "AutoUpdating Silent" is used for every notification in this service. This
        // first builder has no text; it only backs the startForeground call.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "AutoUpdating Silent");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);

        urlResolver = new S3FileTransferHelper(null, this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here in case the system destroys the service before finishService runs.
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every progress update uses this same ID 17025, so each notify replaces the previous text
        // instead of stacking notifications.
        int NOTIFICATION_ID = 17025;
        // Called before any network work; the foreground notification keeps the service alive
        // while the chained tasks run.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        running = true;
        // Listeners registered with LocalBroadcastManager learn that a run began; the matching
        // AUTO_UPDATE_FINISHED goes out from finishService.
        Intent intent1 = new Intent(UpdateBroadcasts.AUTO_UPDATE_STARTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        if (Utilities.isOnline(getApplicationContext())) {
            // THREAD_POOL_EXECUTOR lets this first task run alongside other AsyncTasks; the later
            // tasks use plain execute() and so run on the serial executor.
            new AppVersionCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline path: no task is built, so context stays unset, which finishService does not
            // need.
            notificationBuilder = new NotificationCompat.Builder(this, "AutoUpdating Silent");
            notificationBuilder
                    .setAutoCancel(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_warning)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(notificationTitle)
                    .setContentText("No internet connection, auto updates failed");
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            // Passing false keeps this warning notification showing after stopForeground.
            finishService(false);
        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service;
        // another run needs a new start request.
        return START_NOT_STICKY;
    }

    /**
     * Refresh auto update service notification
     *
     * @param message Refresh message to show
     */
    void updateNotification(String message) {
        int NOTIFICATION_ID = 17025;
        // Clears any progress bar and makes the notification dismissible; the message replaces
        // whatever text the current step showed.
        notificationBuilder
                .setContentText(message)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Exact string match with the call in PdfFormsUpdateTask. At the very end the progress
        // notification is removed so only the summary (ID 17024) stays; any other message leaves
        // it visible.
        if (message.equals("PDF forms updated"))
            notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Finish service
     *
     * @param isSuccessFull When service last loop is successful or failed
     */
    void finishService(boolean isSuccessFull) {
        running = false;

        Intent local = new Intent(UpdateBroadcasts.AUTO_UPDATE_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(local);

        // With true the system removes notification 17025; with false it stays, so an offline or
        // error message remains on screen.
        stopForeground(isSuccessFull);
        // Ends the service; onDestroy then clears running once more.
        stopSelf();
    }

    /**
     * @param message Error message
     */
    void showErrorAndStop(String message) {
        int NOTIFICATION_ID = 17025;
        // Reuses the current builder, so progress settings left by the last step stay unless an
        // earlier call cleared them.
        notificationBuilder
                .setSmallIcon(R.drawable.ics_search)
                .setContentTitle(notificationTitle)
                .setOngoing(false)
                .setContentText(message)
                .setAutoCancel(false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Passing false keeps this error notification visible after the service stops.
        finishService(false);
    }

    /**
     * Downloads the APK for latestVersionCode into app storage and posts a tap-to-install
     * notification; on success or failure it continues with FormCheckTask.
     */
    public class AppDownloadTask extends AsyncTask<Void, Integer, File> {
        /**
         * Non-null after a failed download; both the finally block and onPostExecute test it.
         */
        private Exception exception = null;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            // NotificationUtil supplies a fresh builder; the 10-of-100 bar is only a starting
            // value until real progress arrives.
            notificationBuilder = NotificationUtil.makeNotification(notificationTitle, "Downloading App... 0%", "", context, notificationManager, 0);
            notificationBuilder
                    .setSmallIcon(R.drawable.download_icon)
                    .setProgress(100, 10, false);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected File doInBackground(Void... voids) {
            FileOutputStream output = null;
            File apkFile = null;
            HttpURLConnection c = null;
            InputStream is = null;
            try {
                // Storage key built from the version; for example, version 42 gives
                // "AppManagement/PelnerelAssessmentApp/42/PelnerelAssessment.apk".
                String fileName = "AppManagement/PelnerelAssessmentApp/" + latestVersionCode + "/PelnerelAssessment.apk";
                URL url = urlResolver.getPresignedUrl(fileName);
                // FirebasePerfUrlConnection.instrument wraps the connection for Firebase
                // Performance monitoring; the cast still yields an HttpURLConnection.
                c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                c.setRequestMethod("GET");
                c.connect();

                ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                // App-specific external Downloads folder, which needs no storage permission from
                // API 19 on.
                File fileDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                apkFile = new File(fileDirectory, "PelnerelAssessment.apk");
                // Removes any APK left from an earlier run before the new one is written under the
                // same name.
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                output = new FileOutputStream(apkFile);
                is = c.getInputStream();

                // Byte count from the response header, used as the 100% mark for the progress
                // figures.
                int totalLength = c.getContentLength();
                byte[] buffer = new byte[1024];
                int length;
                int total = 0;
                while ((length = is.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                    total += length;
                    // Percentage of bytes so far; for example, 512000 of 2048000 bytes gives 25.
                    // The division is done in float before the cast, so the value is truncated
                    // only at the end.
                    publishProgress((int) (total / (float) totalLength * 100));
                }

                // The finally block still runs and records success before this file reaches
                // onPostExecute.
                return apkFile;
            } catch (MalformedURLException ex) {
                FirebasePostException.postException(ex);
                errorMessage = "Invalid file path for app update.";
                exception = ex;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorMessage = e.getMessage();
                exception = e;
            } finally {
                // Each close is guarded on its own, so a failure closing one stream still lets the
                // other close and the connection disconnect.
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {
                        FirebasePostException.postException(e);
                    }
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        FirebasePostException.postException(e);
                    }
                if (c != null)
                    c.disconnect();

                // Runs on both paths. The appDownloadUpdate preference stores whether this step
                // succeeded, and a failure also adds a line to the shared errors list.
                if (exception != null) {
                    errors.add(">> App download failed");
                    preferences.edit().putBoolean(context.getString(R.string.appDownloadUpdate), false).apply();
                } else {
                    preferences.edit().putBoolean(context.getString(R.string.appDownloadUpdate), true).apply();
                }
            }
            // Reached only after a caught exception; the null file sends onPostExecute to its
            // failure branch.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread with values from publishProgress; the bar maximum stays 100.
            notificationBuilder.setProgress(100, progress[0], false);
            notificationBuilder.setContentText("Downloading App... " + progress[0] + "%");
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected void onPostExecute(File file) {
            if (exception != null) {
                // On failure the exception's message is shown first, then the null-file branch
                // below replaces it with the generic failure text.
                updateNotification(exception.getMessage());
            }
            if (file != null) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "com.pelnerel.trackitassessment.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // MainActivity gets the URI both as the "AppUpdate" extra and as the intent data;
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance instead of stacking a new
                // one.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("AppUpdate", uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Apps targeting Android 12 or later must state a PendingIntent's mutability, and
                // this one is immutable.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // Stops the download bar on 17025 before the separate install prompt is posted.
                notificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(17025, notificationBuilder.build());
                NotificationCompat.Builder completionBuilder = new NotificationCompat.Builder(context, "AutoUpdating Silent");
                completionBuilder
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.download_icon)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentTitle("App Update")
                        .setContentText("Tap to install the app")
                        .setContentIntent(pendingIntent)
                        .setOngoing(true);
                // Separate ID 17027 keeps the install prompt apart from 17025, which later steps
                // keep rewriting. Because it is ongoing it cannot be swiped away; auto-cancel
                // clears it on tap.
                notificationManager.notify(17027, completionBuilder.build());
            } else {
                Log.e("App Update", context.getString(R.string.updateFailedPleaseTryAgain));
                updateNotification("App " + context.getString(R.string.updateFailedPleaseTryAgain));
            }
            // The form sync runs whether or not the download succeeded.
            new FormCheckTask().execute();
        }
    }

    /**
     * Asks the server for the latest version code and compares it with the installed one. Its
     * constructor also sets the service-wide context that the rest of the chain uses.
     */
    private class AppVersionCheckTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Stays null when the request fails, which makes doInBackground return false.
         */
        private String versionString;
        private Exception exception = null;
        String errorMessage;

        AppVersionCheckTask(Context c) {
            context = c;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The check time is stored as epoch milliseconds before the request, so it is recorded
            // even when the request fails.
            SharedPreferences.Editor editor = preferences.edit();
            Date currentTime = new Date();
            editor.putString("lastUpdateCheckDate", String.valueOf(currentTime.getTime()));
            editor.apply();
            try {
                // URL and credentials come from preferences, falling back to the app's string
                // resources when unset; the same pattern repeats in most later steps.
                versionString = VigilManagerWebServicesHelper.getLatestAppVersion(
                        preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)),
                        context);
            } catch (UnknownHostException | SocketTimeoutException e) {
                // Connection failures of these two kinds are not posted to Firebase, unlike other
                // IO failures.
                errorMessage = "Failed to connect Pelnerel Manager. Please check your internet connection!!";
                exception = e;
            } catch (IOException e) {
                errorMessage = "Failed to connect Pelnerel Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact pelnerel support!!";
                FirebasePostException.postException(e);
                exception = e;
            }
            if (versionString != null) {
                try {
                    // Compares as integers: installed 41 and server "42" give true, so the APK is
                    // downloaded; a server value of "41" or "40" gives false.
                    int buildVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    latestVersionCode = Integer.parseInt(versionString);
                    return buildVersionCode < latestVersionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package info is not found, the method falls through to
                    // false and no download happens.
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // A new builder replaces the one from onCreate, with indeterminate progress because
            // the length of the whole chain is not known yet.
            notificationBuilder = new NotificationCompat.Builder(context, "AutoUpdating Silent");
            notificationBuilder
                    .setAutoCancel(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ics_search)
                    .setOngoing(true)
                    .setProgress(0, 0, true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(notificationTitle)
                    .setContentText("Updating app and forms");
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected void onPostExecute(Boolean pelnerelUpdateAvailable) {
            // The error text is shown but nothing is added to errors, so a failed version check
            // alone does not change the final summary.
            if (exception != null) {
                updateNotification(errorMessage);
            }
            // Unboxes the Boolean; doInBackground returns a non-null value on every path.
            if (pelnerelUpdateAvailable) {
                new AppDownloadTask().execute();
            } else {
                new FormCheckTask().execute();
            }
        }

    }

    /**
     * Compares the device's forms with the server's list to decide which to download or
     * deactivate, then refreshes the routes table. Returns the comparison map, or null if either
     * request fails.
     */
    private class FormCheckTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        /**
         * Filled in doInBackground and read in onPostExecute; it is the same map object handed
         * back as the result.
         */
        private final Map<String, Integer> existingForms = new HashMap<>();
        private Exception exception = null;
        String errorMessage;
        /**
         * Kept apart from exception, which the form-check finally block resets to null, so route
         * failures are tracked separately.
         */
        private Exception routeException = null;

        @Override
        protected Map<String, Integer> doInBackground(Void... voids) {
            // Applies the stored proxy settings before this task's requests; the empty fourth
            // argument is passed as given.
            VigilManagerWebServicesHelper.configureProxy(
                    preferences.getBoolean("connectionProxyRequiresAuth", false),
                    preferences.getString("connectionProxyUsername", ""),
                    preferences.getString("connectionProxyPassword", ""),
                    "",
                    preferences.getString("connectionProxyDomain", "")
            );
            // Add all device form IDs to a record
            List<AssessmentForm> forms = DatabaseManager.getInstance().getAssessmentForms(true);
            for (AssessmentForm form : forms) {
                // Forms with an empty MD5 are left out. PdfFormsUpdateTask saves PDF forms with an
                // empty MD5, so those never enter the comparison and are never marked for
                // deactivation.
                if (!form.getFormMd5Sum().isEmpty())
                    existingForms.put(form.getFormId() + ":" + form.getFormMd5Sum(), 1);
            }
            try {
                String value = "";
                List<String> details = VigilManagerWebServicesHelper.getAssessmentForms(
                        preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));

                // Forms present on both sides drop out of the record, forms new on the server are marked for download
                for (String detail : details) {
                    // Each server detail is pipe-separated with the form ID first and the MD5
                    // second, giving the same "id:md5" key as the device record.
                    value = detail.split("\\|")[0] + ":" + detail.split("\\|")[1];
                    if (existingForms.containsKey(value)) {
                        // After the loop, 1 means device only and 0 means server only. Example:
                        // device A:x and B:y, server A|x and C|z leave B:y→1 and C:z→0. A form
                        // whose MD5 changed appears twice: old key 1, new key 0.
                        existingForms.remove(value);
                    } else {
                        existingForms.put(value, 0);
                    }
                }
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Failed to connect Pelnerel Manager. Please check your internet connection!!";
                exception = e;
                // Returning here skips the routes update below; the finally block still runs
                // first.
                return null;
            } catch (IOException e) {
                errorMessage = "Failed to connect Pelnerel Manager. " +
                        "Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact pelnerel support!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } finally {
                // Writes formUpdateCheck and, on failure, an errors line; exception is then reset
                // to null so it does not carry into the routes step.
                if (exception != null) {
                    errors.add(">> Check Form updates failed");
                    preferences.edit().putBoolean(getString(R.string.formUpdateCheck), false).apply();
                    exception = null;
                } else {
                    preferences.edit().putBoolean(getString(R.string.formUpdateCheck), true).apply();
                }
            }
            // Update route details in local db
            try {
                ArrayList<Routes> routesDetailList = VigilManagerWebServicesHelper.getRouteDetails(
                        preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
                // The table is truncated and recreated only after getRouteDetails returned, so a
                // failed request leaves the old routes in place.
                databaseHelper.truncateTable(Routes.class);
                databaseHelper.createTable(Routes.class);
                databaseHelper.insertRoutesToDb(routesDetailList);
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Failed to connect Pelnerel Manager." +
                        "UnknownHost/SocketTimeOut Exception!!";
                routeException = e;
                return null;
            } catch (IOException e) {
                errorMessage = "IOException, failed to connect Pelnerel Manager." +
                        " Please check your internet connection!!";
                FirebasePostException.postException(e);
                routeException = e;
                return null;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                routeException = e;
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server." +
                        " Please contact pelnerel support!!";
                FirebasePostException.postException(e);
                routeException = e;
                return null;
            } finally {
                // Writes routesUpdateCheck and, on failure, an errors line; a routes failure also
                // makes the task return null.
                if (routeException != null) {
                    errors.add(">> Routes update failed");
                    preferences.edit().putBoolean(getString(R.string.routesUpdateCheck), false).apply();
                } else {
                    preferences.edit().putBoolean(getString(R.string.routesUpdateCheck), true).apply();
                }
            }
            // Returned even when empty; onPostExecute decides by its size.
            return existingForms;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the builder from the previous task and changes only icon, title and text.
            notificationBuilder
                    .setSmallIcon(R.drawable.ics_search)
                    .setContentTitle(notificationTitle)
                    .setContentText(getString(R.string.formUpdates));
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected void onPostExecute(Map<String, Integer> result) {
            super.onPostExecute(result);
            //Clear existing statuses
            formStatuses.clear();
            if (exception != null) {
                Log.e("Form update ", "Form Update Check Error: " + errorMessage);
                updateNotification(errorMessage);
            }
            // Tests existingForms, not result. After a failed request result is null while
            // existingForms may still hold device forms, so formStatuses can be set to null here,
            // which FormDownloadTask checks for. With no differences the chain skips
            // FormDownloadTask and CourseUpdateTask and goes to employees.
            if (existingForms.size() > 0) {
                formStatuses = result;
                new FormDownloadTask().execute();
            } else {
                Log.e(" Check Form updates ", "No form updates");
                updateNotification("No form updates available");
                // Both login preferences empty means there is no user to fetch employees or task
                // lists for, so the chain stops here with an error notification.
                if (preferences.getString("user_logged_in_id", "").isEmpty() && preferences.getString("last_User_Login", "").isEmpty()) {
                    showErrorAndStop("Failed to download employees and task lists data");
                } else {
                    new EmployeeDownloadTask().execute();
                }
            }
        }
    }

    /**
     * Applies formStatuses: downloads and imports each server-only form, deactivates each
     * device-only form, then hands on to CourseUpdateTask.
     */
    private class FormDownloadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * totalCount counts only downloads (status 0), while processedCount rises for every entry,
         * removals included.
         */
        private int totalCount, processedCount = 0;
        private Exception exception = null;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            if (formStatuses != null) {
                // Calculate total pending download operations
                int count = 0;
                // For example, {C:z→0, B:y→1} gives a count of 1.
                for (Integer status : formStatuses.values()) {
                    if (status == 0) {
                        count++;
                    }
                }
                if (formStatuses != null && formStatuses.size() > 0) {
                    totalCount = count;
                }
            }
            // Initial text reads like "0/1" for one pending download.
            notificationBuilder = NotificationUtil.makeNotification(notificationTitle, context.getString(R.string.downloadingforms) + " " + processedCount + "/" + totalCount, "", context, notificationManager, 0);
            notificationBuilder
                    .setSmallIcon(R.drawable.download_icon)
                    .setProgress(totalCount, processedCount, false);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (formStatuses != null && formStatuses.size() > 0) {
                for (String key : formStatuses.keySet()) {
                    // Keys were built as "id:md5", so index 0 is the form ID and index 1 the MD5.
                    String[] formInfo = key.split(":"); //formInfo[0] -> formID, formInfo[1] -> md5
                    int status = formStatuses.get(key);
                    switch (status) {
                        case 0: //Add
                            try {
                                String base64Zip = VigilManagerWebServicesHelper.getAssessmentForm(formInfo[0],
                                        preferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                                        preferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                                        preferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)));
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                // The server sends the form as a Base64 string of a zip; only the
                                // first entry is read, and its bytes become the form XML.
                                ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(Base64.decode(base64Zip, Base64.DEFAULT)));
                                zipStream.getNextEntry();
                                byte[] bytes = new byte[1024];
                                int count;
                                while ((count = zipStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, count);
                                }
                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                String vigilXML = new String(outputStream.toByteArray());
                                Document vigilDoc = Utilities.convertToDocument(vigilXML);
                                // The MD5 from the server list is stored on the new form, so the
                                // next FormCheckTask matches it with the server's entry.
                                AssessmentForm newForm = Utilities.convertDocumentToAssessmentForm(vigilDoc, formInfo[1]);
                                DatabaseManager.getInstance().importAssessmentForm(newForm);
                            } catch (UnknownHostException | SocketTimeoutException e) {
                                errorMessage = "Failed to connect Pelnerel Manager. Please check your internet connection!!";
                                exception = e;
                                // These returns end the loop and leave later forms for the next
                                // run; the general Exception case below does not return and moves
                                // on to the next form.
                                return null;
                            } catch (IOException e) {
                                errorMessage = "Failed to connect Pelnerel Manager." +
                                        " Please check your internet connection!!";
                                FirebasePostException.postException(e);
                                exception = e;
                                return null;
                            } catch (XmlPullParserException e) {
                                errorMessage = "Parsing Exception. Please try again";
                                FirebasePostException.postException(e);
                                exception = e;
                                return null;
                            } catch (NullResponseException e) {
                                errorMessage = "Null Response from Server." +
                                        " Please contact pelnerel support!!";
                                FirebasePostException.postException(e);
                                exception = e;
                                return null;
                            } catch (Exception e) {
                                errorMessage = e.getMessage() + "\n Please contact pelnerel support!!";
                                FirebasePostException.postException(e);
                                exception = e;
                            } finally {
                                // Once exception is set it stays set, so this adds the line on
                                // this pass and on every later pass of the loop.
                                if (exception != null) {
                                    errors.add(">> Form updates failed");
                                }
                            }
                            break;
                        case 1: //Remove
                            AssessmentForm formToRemove = DatabaseManager.getInstance().getAssessmentForm(formInfo[0], formInfo[1]);
                            // Forms gone from the server are only marked inactive, not deleted.
                            formToRemove.setFormActive(false);
                            DatabaseManager.getInstance().updateAssessmentForm(formToRemove);
                            break;
                    }
                    // Publishes the value before incrementing, so the bar gets 0, 1, 2 and so on;
                    // with one download and one removal as above, values 0 and 1 against a maximum
                    // of 1.
                    publishProgress(processedCount++);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notificationBuilder.setProgress(totalCount, values[0], false);
            // The text reads the field directly, which the background thread may already have
            // moved past the published value.
            notificationBuilder.setContentText(context.getString(R.string.downloadingforms) + " " + processedCount + "/" + totalCount);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (exception != null) {
                Log.e("Form updates ", errorMessage);
                updateNotification(errorMessage);
            } else {
                Log.e("Form updates ", "Forms updated");
                updateNotification("Forms updated");
            }
            // The course update follows whatever the form result was.
            new CourseUpdateTask().execute();
        }
    }

    /**
     * Replaces the local course table with the server's list and then runs the login check before
     * employees.
     */
    private class CourseUpdateTask extends AsyncTask<Void, Integer, Void> {
        private Exception exception = null;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            notificationBuilder.setSmallIcon(R.drawable.ics_search).setContentTitle(notificationTitle).setContentText(getString(R.string.CourseUpdates));
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Update course list
                ArrayList<Courses> coursesDetailList = VigilManagerWebServicesHelper.getCoursesDetail(
                        preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
                // As with routes, the table is cleared only after the list arrived.
                databaseHelper.truncateTable(Courses.class);
                databaseHelper.createTable(Courses.class);
                databaseHelper.insertCoursesToDb(coursesDetailList);
            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Failed to connect Pelnerel Manager. " +
                        "UnknownHostException | SocketTimeoutException!!";
                exception = e;
            } catch (IOException e) {
                errorMessage = "IOException, failed to connect Pelnerel Manager." +
                        " Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                exception = e;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server." +
                        " Please contact pelnerel support!!";
                FirebasePostException.postException(e);
                exception = e;
            } finally {
                if (exception != null) {
                    errors.add(">> Course updates failed");
                }
            }
            // Failures are recorded only through errors; unlike other steps, no preference flag is
            // written for courses.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (exception != null) {
                updateNotification(errorMessage);
            }
            // Same login check as in FormCheckTask: with no stored user the chain stops here.
            if (preferences.getString("user_logged_in_id", "").isEmpty() && preferences.getString("last_User_Login", "").isEmpty()) {
                showErrorAndStop("Failed to download employees and task lists data");
            } else {
                new EmployeeDownloadTask().execute();
            }
        }
    }

    /**
     * Fetches user details for the current user ID and rebuilds the UserDetails table one row at a
     * time, publishing progress per user, then hands on to TaskListUpdateTask.
     */
    public class EmployeeDownloadTask extends AsyncTask<Void, Integer, Integer> {

        Exception exception;
        int currentIndex;
        /**
         * Shadows the service's preferences with the default shared preferences from context, the
         * same file onCreate opens.
         */
        private final SharedPreferences preferences;

        String errorMessage;

        public EmployeeDownloadTask() {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            errorMessage = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            notificationBuilder = NotificationUtil.makeNotification(notificationTitle, "Updating Employees...", "", context, notificationManager, 0);
            notificationBuilder
                    .setSmallIcon(R.drawable.download_icon)
                    .setProgress(100, 10, true);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (databaseHelper == null) {
                    databaseHelper = DatabaseManager.getInstance().getHelper();
                }

                // A non-empty ProxyUsername takes precedence over the last logged-in user as the
                // ID to request.
                String userID = !preferences.getString("ProxyUsername", "").isEmpty() ?
                        preferences.getString("ProxyUsername", "")
                        : preferences.getString("last_User_Login", "");
                // The UserDetails table is deleted only after this call returns, so a failed
                // request keeps the previous rows.
                ArrayList<PersonDetails> userDetailsList = VigilManagerWebServicesHelper.getLimitedUserDetails(
                        preferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)),
                        userID,
                        context,
                        databaseHelper
                );
                // clears all the existing data in Table UserDetails
                databaseHelper.deleteTable("UserDetails");
                // Creates Table UserDetails if it is not there
                databaseHelper.createTable("UserDetails");
                userCount = userDetailsList.size();
                for (int i = 0; i < userDetailsList.size(); i++) {
                    ArrayList<PersonDetails> data = new ArrayList<>();
                    // Each user is wrapped in a one-item list because addUserDetail takes a list.
                    data.add(userDetailsList.get(i));
                    databaseHelper.addUserDetail(data);
                    // currentIndex is zero-based; with 10 users the text ends at "9/10".
                    currentIndex = i;
                    publishProgress(i);
                }

            } catch (UnknownHostException | SocketTimeoutException e) {
                errorMessage = "Unable to connect Pelnerel Manager. " +
                        "Please check your internet connection!!";
                exception = e;
                return null;
            } catch (IOException e) {
                errorMessage = "Unable to connect Pelnerel Manager. " +
                        "Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again later!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server." +
                        " Please try again later!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } finally {
                // Writes employeeUpdateCheck and, on failure, adds the HR data line to errors.
                if (exception != null) {
                    exception.printStackTrace();
                    errors.add(">> HR data update failed");
                    preferences.edit().putBoolean(getString(R.string.employeeUpdateCheck), false).apply();
                } else {
                    preferences.edit().putBoolean(getString(R.string.employeeUpdateCheck), true).apply();
                }
            }
            // 1 marks success and failures return null, but onPostExecute tests exception rather
            // than this value.
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notificationBuilder.setProgress(userCount, values[0], false);
            notificationBuilder.setContentText(getString(R.string.downloadingUsers) + " " + currentIndex + "/" + userCount);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (exception != null) {
                // On failure only a log line is written; the notification keeps its last text.
                Log.e("Employees download", exception.getMessage());
            } else {
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText("Employees downloaded.");
                notificationBuilder.setOngoing(false);
                notificationManager.notify(17025, notificationBuilder.build());
            }

            // The login check runs again before the task-list step.
            if (preferences.getString("user_logged_in_id", "").isEmpty() && preferences.getString("last_User_Login", "").isEmpty()) {
                showErrorAndStop("Failed to download task lists data");
            } else {
                new TaskListUpdateTask().execute();
            }
        }
    }

    /**
     * Fetches the user's task-list data by SOAP and stores task lists, priorities, assignable
     * users, labels and the risk matrix rows, columns and cells. On any exception the failure is
     * recorded and the chain still goes on to PDF forms.
     */
    private class TaskListUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private String errorMessage = null;
        private final SharedPreferences preferences;
        private final String pid;
        private final DatabaseHelper databaseHelper;

        TaskListUpdateTask() {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // "newLoggedPId" is read once, when the task is built, and sent as the "pid" SOAP
            // parameter.
            pid = preferences.getString("newLoggedPId", "");
            databaseHelper = DatabaseManager.getInstance().getHelper();
        }

        @Override
        protected void onPreExecute() {
            notificationBuilder = NotificationUtil.makeNotification(notificationTitle, "Updating Tasks List...", "", context, notificationManager, 0);
            notificationBuilder
                    .setSmallIcon(R.drawable.download_icon)
                    .setProgress(100, 10, true);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ArrayList<PropertyInfo> params = new ArrayList<>();
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("pid");
                propertyInfo.setValue(pid);
                params.add(propertyInfo);
                // The second argument is the SOAP action and the third the method name, both for
                // GetUsersTasklist.
                SoapObject task_list = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(preferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                        "http://vigilmanager.com/GetUsersTasklist",
                        "GetUsersTasklist",
                        preferences
                                .getString("vigilManagerWebServiceUsername",
                                        context.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword",
                                context.getString(R.string.vigilManagerWebServicePassword)),
                        params);

                System.out.println(">> " + task_list);
                // A value that is not a SoapObject fails its cast and is caught below as a failed
                // step.
                SoapObject userTaskDetails = (SoapObject) task_list.getProperty("UserTasks");
                SoapObject taskList = (SoapObject) userTaskDetails.getProperty("Tasklists");
                SoapObject priority = (SoapObject) userTaskDetails.getProperty("TaskPriority");
                SoapObject userList = (SoapObject) userTaskDetails.getProperty("AssignToList");
                SoapObject riskMatrix = (SoapObject) userTaskDetails.getProperty("RiskMatrix");
                SoapObject probabilities = (SoapObject) riskMatrix.getProperty("PROBABILITIES");
                SoapObject columnSeverities = (SoapObject) riskMatrix.getProperty("SEVERITIES");
                SoapObject matrixCellColorsAndSeverities = (SoapObject) riskMatrix.getProperty("RISKMATRIX");
                SoapObject taskLabelListElements = (SoapObject) userTaskDetails.getProperty("TaskLabelList");
                // Only the "tasklist" table is dropped and recreated; the other types below are
                // written with createOrUpdate without clearing first.
                databaseHelper.deleteTable("tasklist");
                databaseHelper.createTable("tasklist");

                for (int i = 0; i < taskList.getPropertyCount(); i++) {
                    Object obj = taskList.getProperty(i);
                    TaskListData tasklistData = new TaskListData();
                    // Entries that are not SoapObjects still produce a TaskListData with no values
                    // set, which is written below.
                    if (obj instanceof SoapObject) {
                        SoapObject taskListElement = (SoapObject) obj;
                        tasklistData.setId(taskListElement.getAttribute("ID").toString());
                        tasklistData.setName(taskListElement.getAttribute("NAME").toString());
                        // "Y" in any letter case turns the risk matrix on for that task list.
                        tasklistData.setRiskMatrixNeed(taskListElement.getAttribute("RISKMATRIX").toString().equalsIgnoreCase("Y"));
                    }
                    TaskList tasklistTableObject = new TaskList();
                    tasklistTableObject.setTaskListId(tasklistData.getId());
                    tasklistTableObject.setTaskList(tasklistData.getName());
                    tasklistTableObject.setRiskMatrixNeedToShown(tasklistData.isRiskMatrixNeed());
                    databaseHelper.getDao(TaskListData.class).createOrUpdate(tasklistData);
                }

                for (int i = 0; i < priority.getPropertyCount(); i++) {
                    // The check is on the container, not on the child at i, so it holds for every
                    // pass or for none.
                    if (priority.hasProperty("Priority")) {
                        SoapObject templatePriority = (SoapObject) priority.getProperty(i);
                        Priority priorityData = new Priority();
                        priorityData.setValue(templatePriority.getPropertyAsString("VALUE"));
                        priorityData.setPriority_text(templatePriority.getPropertyAsString("TEXT"));
                        databaseHelper.getDao(Priority.class).createOrUpdate(priorityData);
                    }
                }

                // Severities become matrix columns and probabilities (below) become rows, each
                // with an ID, a name and a display order.
                for (int i = 0; i < columnSeverities.getPropertyCount(); i++) {
                    SoapObject soapPrimitive = (SoapObject) columnSeverities.getProperty(i);
                    MatrixColumnData columnData = new MatrixColumnData(
                            soapPrimitive.getPropertyAsString("ID"),
                            soapPrimitive.getPropertyAsString("NAME"),
                            soapPrimitive.getPropertyAsString("DISPLAYORDER")
                    );
                    databaseHelper.getDao(MatrixColumnData.class).createOrUpdate(columnData);
                }

                for (int i = 0; i < probabilities.getPropertyCount(); i++) {
                    SoapObject soapPrimitive = (SoapObject) probabilities.getProperty(i);
                    MatrixRowData rowData = new MatrixRowData(
                            soapPrimitive.getPropertyAsString("ID"),
                            soapPrimitive.getPropertyAsString("NAME"),
                            soapPrimitive.getPropertyAsString("DISPLAYORDER")
                    );
                    databaseHelper.getDao(MatrixRowData.class).createOrUpdate(rowData);
                }

                for (int i = 0; i < userList.getPropertyCount(); i++) {
                    if (userList.hasProperty("User")) {
                        SoapObject userProperty = (SoapObject) userList.getProperty(i);
                        AssignUserData assignUserData = new AssignUserData();
                        assignUserData.setId(userProperty.getPropertyAsString("VALUE"));
                        assignUserData.setText(userProperty.getPropertyAsString("TEXT"));
                        databaseHelper.getDao(AssignUserData.class).createOrUpdate(assignUserData);
                    }
                }

                for (int i = 0; i < taskLabelListElements.getPropertyCount(); i++) {
                    if (taskLabelListElements.hasProperty("TaskLabel")) {
                        SoapObject taskLabelListElement = (SoapObject) taskLabelListElements.getProperty(i);
                        Labels label = new Labels();
                        label.setLabelId(taskLabelListElement.getPropertyAsString("LabelId"));
                        label.setLabelName(taskLabelListElement.getPropertyAsString("LabelName"));
                        databaseHelper.getDao(Labels.class).createOrUpdate(label);
                    }
                }

                for (int i = 0; i < matrixCellColorsAndSeverities.getPropertyCount(); i++) {
                    SoapObject soapPrimitive = (SoapObject) matrixCellColorsAndSeverities.getProperty(i);
                    // Each cell links a probability row and a severity column by ID and carries a
                    // value, a color name and both orders.
                    MatrixCellData cellData = new MatrixCellData(
                            soapPrimitive.getPropertyAsString("ID"),
                            soapPrimitive.getPropertyAsString("VALUE"),
                            soapPrimitive.getPropertyAsString("COLORNAME"),
                            soapPrimitive.getPropertyAsString("PROBABILITYID"),
                            soapPrimitive.getPropertyAsString("SEVERITYID"),
                            soapPrimitive.getPropertyAsString("PORDER"),
                            soapPrimitive.getPropertyAsString("SORDER")
                    );
                    databaseHelper.getDao(MatrixCellData.class).createOrUpdate(cellData);
                }

                // Stored only after every section was written, as day-month-year text.
                preferences.edit().putString(getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
                Log.e("Tasklist Updated >>", dateFormat.format(new Date()));
                return true;
            } catch (Exception e) {
                // Any exception from the whole block lands here, so one bad entry fails the step
                // while sections written before it remain.
                FirebasePostException.postException(e);
                errorMessage = e.getMessage();
                return false;
            } finally {
                // Writes tasklistUpdateCheck, and on failure adds the task-list line to errors.
                if (errorMessage != null) {
                    errors.add(">> Tasklist update failed");
                    preferences.edit().putBoolean(getString(R.string.tasklistUpdateCheck), false).apply();
                } else {
                    preferences.edit().putBoolean(getString(R.string.tasklistUpdateCheck), true).apply();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
            if (!aVoid) {
                Log.e("Tasklist Update", errorMessage);
            }
            // The PDF update runs whether this task succeeded or not.
            new PdfFormsUpdateTask().execute();
        }

    }

    /**
     * Fetches the user's PDF forms and stores them as AssessmentForm rows flagged as PDF, then
     * posts the final summary notification and ends the service.
     */
    private class PdfFormsUpdateTask extends AsyncTask<Void, Void, Void> {
        String errorMessage = "";
        /**
         * Read from the service's preferences when the task object is created.
         */
        String pid = preferences.getString("newLoggedPId", "");
        private final DatabaseHelper databaseHelper;

        PdfFormsUpdateTask() {
            databaseHelper = DatabaseManager.getInstance().getHelper();
        }

        /**
         * Built in onPostExecute for the summary notification under its own ID.
         */
        NotificationCompat.Builder notification;

        @Override
        protected void onPreExecute() {
            // Keeps the previous builder and only changes title, icon and progress.
            notificationBuilder.setContentTitle("Updating PDF forms...")
                    .setSmallIcon(R.drawable.download_icon)
                    .setProgress(100, 10, true);
            notificationManager.notify(17025, notificationBuilder.build());
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                ArrayList<PropertyInfo> params = new ArrayList<>();
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("pid");
                propertyInfo.setValue(pid);
                params.add(propertyInfo);

                SoapObject localFormList;

                // Unlike earlier steps, URL and credentials fall back to empty strings rather than
                // string resources.
                SoapObject formList = (SoapObject) VigilManagerWebServicesHelper
                        .callSoapMethod(preferences.getString("vigilManagerWebServiceURL", ""),
                                "http://vigilmanager.com/GetPdfForms",
                                "GetPdfForms",
                                preferences.getString("vigilManagerWebServiceUsername", ""),
                                preferences.getString("vigilManagerWebServicePassword", ""),
                                params);
                System.out.println(">> " + formList);

                // PDF forms returned by the server
                localFormList = (SoapObject) formList.getProperty("PdfForms");

                // Clears all the existing PDF forms
                if (localFormList.getPropertyCount() > 0) {
                    // Old PDF forms are deleted only when the server sent at least one, so an
                    // empty answer keeps the existing ones.
                    databaseHelper.deleteAllPdfForms();
                }
                // Map each returned form entry to an AssessmentForm and store it
                for (int i = 0; i < localFormList.getPropertyCount(); i++) {
                    AssessmentForm assessmentFormData = new AssessmentForm();
                    Object object = localFormList.getProperty(i);
                    // A non-SoapObject entry leaves the form blank, and it is still saved below.
                    if (object instanceof SoapObject) {
                        SoapObject soapPrimitiveLocalFormList = (SoapObject) object;
                        assessmentFormData.setFormId(soapPrimitiveLocalFormList.getAttribute("PDF_FORM_ID").toString());
                        assessmentFormData.setFormName(soapPrimitiveLocalFormList.getAttribute("FORM_NAME").toString());
                        // Fixed values, since the server sends only an ID and a name; the empty
                        // MD5 keeps these forms out of FormCheckTask's comparison.
                        assessmentFormData.setFormVersion("1.0");
                        assessmentFormData.setFormVisible(true);
                        assessmentFormData.setFormActive(true);
                        assessmentFormData.setmFormPdf(true);
                        assessmentFormData.setDVIForm(false);
                        assessmentFormData.setDepartment("");
                        assessmentFormData.setDownloadable("False");
                        assessmentFormData.setFormMd5Sum("");
                        assessmentFormData.setHasDynamicGradeSupport(false);
                        assessmentFormData.setHasMasterQuestionSupport(false);
                        assessmentFormData.setGradeSelectable(false);
                        assessmentFormData.setSaveSelection(false);
                    }
                    databaseHelper.getDao(AssessmentForm.class).createOrUpdate(assessmentFormData);
                }
                Log.e("Pdf forms added >>", dateFormat.format(new Date()));
            } catch (Exception e) {
                FirebasePostException.postException(e);
                // A failure here is only logged; nothing is added to errors, so it does not change
                // the summary.
                errorMessage = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (!errorMessage.isEmpty()) {
                Log.e("PDF forms", errorMessage);
            }

            // This exact text makes updateNotification cancel notification 17025.
            updateNotification("PDF forms updated");
            notification = new NotificationCompat.Builder(context, "AutoUpdating Silent");
            String alertHeader;

            // lastUpdatedOn is written only when no step added an error.
            if (errors.isEmpty()) {
                alertHeader = "App Data updated successfully.";
                notification.setContentText(alertHeader);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(getString(R.string.lastUpdatedOn), new Date().getTime()).apply();
            } else {
                StringBuilder errorList = new StringBuilder();
                // Joins the lines with newlines and none before the first; for example, [">>
                // Routes update failed", ">> Course updates failed"] gives two lines.
                for (int i = 0; i < errors.size(); i++) {
                    if (i != 0) {
                        errorList.append("\n");
                        errorList.append(errors.get(i));
                    } else {
                        errorList.append(errors.get(i));
                    }
                    Log.e("Error: ", errors.get(i));
                }
                // BigTextStyle lets the expanded notification show every line instead of one
                // shortened line.
                notification
                        .setContentText(errorList)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(errorList));
            }
            notification
                    .setAutoCancel(false)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.green_tick)
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(notificationTitle);

            // If there were any errors, show warning icon on notification instead of Tick icon
            if (!errors.isEmpty()) {
                // Replaces the green tick set above when any step failed.
                notification.setSmallIcon(R.drawable.icon_warning);
            }

            // ID 17024 differs from the progress ID, so the summary stays after 17025 is
            // cancelled.
            notificationManager.notify(17024, notification.build());

            // Stops service here
            finishService(true);
        }
    }
}
