/*
 * Asks the web service which modules (chat and device live tracking) are enabled and applies the
 * answer on the device. getInstance rebinds the one shared instance to the caller's activity,
 * callback and dialog each time, so checkModuleStatus should follow a getInstance call.
 * ModuleStatusTask shows the dialog on the UI thread and makes the SOAP call in the background.
 * Back on the UI thread it stores both flags in the default SharedPreferences and starts or stops
 * TrackerService to match. The callback gets the raw response, or null when the call or its
 * handling fails.
 */
package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class LiveTrackingModuleChecker {

    /**
     * One instance per process; every getInstance call overwrites callback, activity, dialog and
     * preferences, so the last caller's values are used by any task still running.
     */
    private static LiveTrackingModuleChecker instance;
    private ModuleStatusCallback callback;
    private Activity activity;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    /**
     * Reuses the dialog passed to getInstance, or creates one on the current activity when none
     * was given; the dialog cannot be cancelled by the user, so it stays up until dismissProgress
     * or another holder of the dialog closes it.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    public static LiveTrackingModuleChecker getInstance(Activity activity, ModuleStatusCallback callback, ProgressDialog progressDialog) {
        if (instance == null) {
            instance = new LiveTrackingModuleChecker();
        }
        instance.callback = callback;
        instance.activity = activity;
        instance.progressDialog = progressDialog;
        // Preferences are fetched again from the current activity on each call; they are the
        // default shared preferences that VigilAssessmentApplication also reads.
        instance.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return instance;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void checkModuleStatus() {
        // A fresh AsyncTask each time, since an AsyncTask instance can be executed only once.
        new ModuleStatusTask().execute();
    }


    public class ModuleStatusTask extends AsyncTask<Void, Void, SoapObject> {
        int errorCode;
        /**
         * Each caught failure type sets errorCode to its own value; it stays 0 when the call
         * succeeds.
         */
        final int ioErrorCode = 11, nullResponseErrorCode = 21, parseErrorCode = 31, defaultErrorCode = 41;
        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject response = null;
            try {
                // Only a stored string equal to "true", ignoring case, sends the logged-in person
                // id; a missing key reads as "" and falls to the else branch.
                if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {

                    // URL, username and password come from preferences and fall back to the string
                    // resources when not stored.
                    response = VigilManagerWebServicesHelper
                            .getLiveTrackingModuleStatus(
                                    preferences.getString("newLoggedPId", ""),
                                    preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                                    preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                                    preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword))
                            );
                } else {
                    // Same request with an empty person id.
                    response = VigilManagerWebServicesHelper
                            .getLiveTrackingModuleStatus(
                                    "",
                                    preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                                    preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                                    preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword))
                            );
                }
            } catch (XmlPullParserException e) {
                // On any caught failure the exception is posted and response stays null, so
                // onPostExecute takes the null branch.
                FirebasePostException.postException(e);
                errorCode = parseErrorCode;
            } catch (NullResponseException exception) {
                FirebasePostException.postException(exception);
                errorCode = nullResponseErrorCode;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorCode = ioErrorCode;
            }

            return response;
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Expects a "Modules" child object; if it is absent or of another type, the
                    // exception goes to the outer catch and the callback receives null.
                    SoapObject modules = ((SoapObject) response.getProperty("Modules"));

                    // parseBoolean is true only for "true" in any case; "1", "yes" or null all
                    // give false.
                    boolean hasChat = Boolean.parseBoolean(modules.getPropertyAsString("ChatManagement"));
                    boolean hasLiveTracking = Boolean.parseBoolean(modules.getPropertyAsString("DeviceLiveTracking"));

                    // Both database flags are read before anything below changes them, so the
                    // branches act on the state as it was before this check.
                    boolean isTrackingStopBySystem = DatabaseManager.getInstance().getHelper().isTrackingStopFromPreferences();
                    boolean isLiveTrackingServiceRunning = DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning();


                    // Both availability flags are stored whatever the branches below do; apply
                    // writes to disk asynchronously.
                    preferences.edit().putBoolean("KEY_CHAT_AVAILABLE", hasChat).apply();
                    preferences.edit().putBoolean("KEY_LIVE_TRACKING_AVAILABLE", hasLiveTracking).apply();

                    if (hasLiveTracking) {
                        // If tracking was recorded as stopped, nothing is turned on even though
                        // the module is available.
                        if (!isTrackingStopBySystem) {
                            preferences.edit().putBoolean("liveTracking", true).apply();
                            DatabaseManager.getInstance().getHelper().isLiveTrackingOn(true);
                            DatabaseManager.getInstance().getHelper().liveTrackingStopFromPreferences(false);
                            // The start is skipped when the database helper already reports the
                            // service as running.
                            if (!isLiveTrackingServiceRunning) {
                                VigilAssessmentApplication.getAppContext().startService(new Intent(VigilAssessmentApplication.getAppContext(), TrackerService.class));
                            }
                        }

                    } else {
                        // Module unavailable: stop the service, cancel its scheduled job and clear
                        // the tracking flags; a failure here is posted but the callback still gets
                        // the response.
                        try {
                            VigilAssessmentApplication.getAppContext().stopService(new Intent(VigilAssessmentApplication.getAppContext(), TrackerService.class));
                            // JobScheduler exists only from API 21, hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(TrackerService.jobId);
                                }
                            }
                            preferences.edit().putBoolean("liveTracking", false).apply();
                            DatabaseManager.getInstance().getHelper().isLiveTrackingOn(false);
                            DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(false);

                            // Uses the value read at the top, before the line above cleared it.
                            if (isLiveTrackingServiceRunning) {
                                DatabaseManager.getInstance().getHelper().liveTrackingStopFromPreferences(false);
                            }

                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                    }
                    // On success the dialog is left showing; dismissProgress is public so a caller
                    // can close it.
                    callback.onModuleStatus(response);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                    callback.onModuleStatus(null);
                    dismissProgress();
                }


            } else {
                callback.onModuleStatus(null);
                dismissProgress();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            showProgress("Please wait!! check permission for live tracking and chat.");
        }
    }

    /**
     * Receives the module response, or null when the request or its handling failed.
     */
    public interface ModuleStatusCallback {
        void onModuleStatus(SoapObject status);
    }


}
