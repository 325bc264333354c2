/*
 * Runs assessment submission as a foreground Android service: each start intent names an
 * assessment, and the service either validates, exports, zips and hands the result to an
 * AWSUploader (SubmitExportTask), only writes a local XML export (ExportTask), or resumes a paused
 * upload (ResumeUploadTask). Data moves from the database through a background step and back onto
 * the main thread through mainHandler, which is where the shared maps pendingAssessments and
 * uploaders are changed. An assessment sits in pendingAssessments from passed validation until its
 * uploader is registered in uploaders. Once both maps are empty, scheduleStopCheck lets the
 * service stop itself. Every status change is written to the database and broadcast on the shared
 * statusIntent, and connectivity events trigger a socket probe and a limited series of delayed
 * retries for idle uploaders.
 */
package com.pelnerel.trackitassessment.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.services.aws.AWSUploader;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Bound clients reach the instance through LocalBinder. Started clients drive it with the extras
 * that handleStartIntent reads.
 */
public class SubmitExportService extends Service {
    /**
     * Returns the live service object, so a client bound in the same process can call its public
     * methods such as getUploaders or retryIfConnected directly.
     */
    public class LocalBinder extends Binder {
        public SubmitExportService getService() {
            return SubmitExportService.this;
        }
    }

    /**
     * The integer code is used only in logging within this class. The enum value itself is passed
     * to the XML export, and DirectSubmit and SubmitForApproval also cause the mail lists to be
     * copied from the start intent.
     */
    public enum SubmitType {
        SubmitForApproval(0), SubmitForReview(1), DirectSubmit(2);

        int submitType;

        SubmitType(int s) {
            submitType = s;
        }

        public int getSubmitType() {
            return submitType;
        }
    }

    /**
     * Created with the no-argument Handler constructor in onCreate, so it runs its posts on the
     * thread that ran onCreate. Background steps post map updates and follow-up work here so the
     * shared maps are changed on that one thread.
     */
    Handler mainHandler;
    IntentFilter wifiIntentFilter;
    IntentFilter resumeIntentFilter;
    /**
     * A single Intent with the action ASSESSMENT_SUBMIT_STATUS_CHANGE. Its assessmentId and status
     * extras are overwritten before each broadcast, so they always describe the latest sender.
     */
    private Intent statusIntent;
    /**
     * Assigned in onStartCommand rather than onCreate. The tasks are only started from
     * handleStartIntent, which runs after that assignment or assigns it itself.
     */
    private NotificationManager notificationManager;
    ConnectionDetector connectionDetector;
    private SharedPreferences preferences;
    /**
     * Registered as a broadcast receiver only below Lollipop, but onDestroy calls its
     * unregisterNetworkCallback on every version.
     */
    NetworkChangeReceiver connectivityReceiver;
    private final int bufferSize = 0x00080000; // 512kB

    /**
     * onPreExecute builds the progress notification and the uploader on the main thread, and
     * doInBackground validates, auto-populates and writes the export files. onPostExecute waits
     * 400 ms and then calls handleValidationResult, which zips on a new thread and posts
     * uploadFile back to mainHandler, or reports failure.
     */
    public class SubmitExportTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        /**
         * fieldNames and fieldValues are parallel lists: the value at index i belongs to the name
         * at index i. Each name added in doInBackground must be matched by exactly one value
         * before both are turned into arrays.
         */
        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> fieldValues = new ArrayList<>();
        Assessment assessment;
        SubmitType submitType;
        SimpleDateFormat usDateFormat;
        SimpleDateFormat isoDateFormat;
        String serviceUrl, username, password;
        RemoteViews views;
        Notification notification;
        NotificationCompat.Builder builder;
        /**
         * Stays null until validateAssessment returns. If an exception is thrown before the call,
         * onPostExecute receives null.
         */
        Pair<Boolean, String> result = null;
        /**
         * Holds the first or latest failure from any step. A non-null value sends
         * handleValidationResult to the failure path even when result.first is true.
         */
        Exception exception;
        File xmlFile;
        File attachmentFile;
        String xmlFileName = "", attachmentFileName = "";
        /**
         * When true, the disable-progress broadcast goes out just before the XML is written. When
         * false, it goes out in doInBackground's finally block, after all work is done.
         */
        boolean uploadAfterExport;
        AWSUploader uploader;

        /**
         * Only stores its arguments. The service fields it depends on, notificationManager and
         * preferences, are read later in onPreExecute.
         */
        public SubmitExportTask(Assessment assessment, SubmitType submitType, boolean uploadAfterExport) {
            this.assessment = assessment;
            this.submitType = submitType;
            this.uploadAfterExport = uploadAfterExport;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every task in this class uses the same channel id. Creating a channel whose id
            // already exists does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.pelnerel.trackitassessment.services.SubmitExportService", "Export_Channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Produces month/day/year with a 12-hour clock and an AM/PM marker, in US form
            // regardless of the device locale, for the start_date_time validation field.
            usDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            // Server URL and credentials come from preferences, with string resources as the
            // fallback. They are read once per task on the main thread and reused by validation
            // and auto-populate.
            serviceUrl = preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL));
            username = preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername));
            password = preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword));
            views = new RemoteViews(getPackageName(),
                    R.layout.assessment_submit_notification);
            views.setImageViewResource(R.id.image,
                    android.R.drawable.stat_sys_upload);
            views.setViewVisibility(R.id.text, View.INVISIBLE);
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            // Max 0 with indeterminate true shows a spinner-style bar, because no byte progress is
            // known until the upload starts.
            views.setProgressBar(R.id.progress, 0, 0, true);
            builder =
                    new NotificationCompat.Builder(SubmitExportService.this)
                            .setContent(views)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setTicker("Submitting assessment...")
                            .setSmallIcon(android.R.drawable.stat_sys_upload);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("com.pelnerel.trackitassessment.services.SubmitExportService");
            }
            notification = builder.build();
            // If notify or the AWSUploader constructor throws, the error is kept in exception, so
            // handleValidationResult later takes the failure path instead of zipping.
            try {
                notificationManager.notify(assessment.getId(), notification);
                uploader = new AWSUploader(SubmitExportService.this, statusIntent, views, notificationManager, builder, assessment);
            } catch (Exception e) {
                FirebasePostException.postException(e);
                exception = e;
            }
        }

        /**
         * Runs on the main thread, posted from zipExportFiles. Removing the assessment from
         * pendingAssessments and adding its uploader to uploaders happen in this one step.
         * stopServiceIfIdle also runs on that thread, so it cannot see both maps empty between the
         * two steps.
         */
        private void uploadFile(File file) {
            pendingAssessments.remove(assessment.getId());

            // zipAssessmentFiles deletes its File when writing failed, so the file's existence is
            // checked before uploading.
            if (file.exists()) {
                // The uploader is registered before the upload starts, so stopServiceIfIdle keeps
                // the service alive while it runs, and resumeReceiver and retryPendingUploads can
                // find it by assessment id.
                uploaders.put(assessment.getId(), uploader);
                notification.contentView.setTextViewText(R.id.title,
                        "uploading assessments");
                notificationManager.notify(assessment.getId(), notification);
                // start AWS Upload
                uploader.startUploadingJob(file);
                uploader.startXmlUploading();
                // The database row and the broadcast both move to AWS_UPLOADING. The submit error
                // is cleared, so an earlier failure message does not remain on a resubmitted
                // assessment.
                assessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_UPLOADING);
                assessment.setSubmitError(null);
                DatabaseManager.getInstance().commitAssessment(assessment);
                statusIntent.putExtra("assessmentId", assessment.getId());
                statusIntent.putExtra("status", assessment.getAssessmentStatus().toString());
                sendBroadcast(statusIntent);
            } else {
                // The zip was deleted or never created. The progress notification is removed, the
                // error is recorded, and the service may stop if nothing else is pending or
                // uploading.
                notificationManager.cancel(assessment.getId());
                reportSubmitError(assessment, new Exception("File not found please upload it again."));
                scheduleStopCheck();
            }
        }

        /**
         * Runs on a plain background thread started by handleValidationResult. The XML file must
         * exist and be non-empty. The attachment file is added only if it is non-empty, so with
         * attachmentsEnabled false its empty file is left out and the zip holds a single entry.
         */
        private void zipExportFiles() {
            if (xmlFile != null) {
                if (xmlFile.exists() && xmlFile.length() != 0) {
                    List<File> list = new ArrayList<>();
                    if (attachmentFile != null && attachmentFile.exists() && attachmentFile.length() > 0) {
                        list.add(attachmentFile);
                    }
                    if (xmlFile != null && xmlFile.exists())
                        list.add(xmlFile);
                    notification.contentView.setTextViewText(R.id.title,
                            "zipping assessments");
                    notificationManager.notify(assessment.getId(), notification);
                    // zipAssessmentFiles returns the File even when writing failed, after deleting
                    // it. uploadFile tells the two cases apart by checking whether the file
                    // exists.
                    File zipFile = zipAssessmentFiles(list, assessment);
                    mainHandler.post(() -> uploadFile(zipFile));
                } else {
                    notificationManager.cancel(assessment.getId());
                    reportSubmitError(assessment, new Exception("File not found exception."));
                    // pendingAssessments is changed only on the main thread in this class, so
                    // releasing it is posted rather than done on this worker thread.
                    mainHandler.post(this::releasePending);
                }

            } else {
                notificationManager.cancel(assessment.getId());
                reportSubmitError(assessment, new Exception("File not found exception."));
                mainHandler.post(this::releasePending);
            }

        }

        /**
         * Undoes the pendingAssessments registration made after validation passed. The service
         * then stops if uploaders is also empty.
         */
        private void releasePending() {
            pendingAssessments.remove(assessment.getId());
            scheduleStopCheck();
        }

        /**
         * The generic network message is used when no exception was stored, which is the case when
         * validation passed but isConnectingToInternet returned false at handling time.
         */
        private void reportFailure() {
            releasePending();
            if (exception != null) {
                notificationManager.cancel(assessment.getId());
                reportSubmitError(assessment, exception);
            } else {
                notificationManager.cancel(assessment.getId());
                reportSubmitError(assessment, new Exception("An error occurred please check your network settings."));
            }
        }

        /**
         * Only result.first, a stored exception and the connection state decide between zipping
         * and failure. A null result means validateAssessment never returned, and then only a
         * stored exception is reported.
         */
        private void handleValidationResult(Pair<Boolean, String> result) {
            if (result != null) {
                // Zipping reads and writes files, so it gets its own thread rather than the main
                // thread. The connection check is made now, 400 ms after the background work
                // finished, not when validation ran.
                if (result.first && exception == null && connectionDetector.isConnectingToInternet()) {
                    new Thread(
                            this::zipExportFiles
                    ).start();
                } else {
                    // Posted so that releasePending's map change and the error report happen on
                    // the main thread.
                    mainHandler.post(this::reportFailure);
                }
            } else {
                // result is null only if validateAssessment was never reached, and the
                // pendingAssessments put happens only after result.first is true. So in this case
                // there is no pending entry to release.
                if (exception != null) {
                    reportSubmitError(assessment, exception);
                }
            }
        }

        /**
         * Failures in every step are caught and turned into the exception field rather than
         * thrown. The returned pair is only a validation verdict, and handleValidationResult
         * combines it with exception.
         */
        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            try {
                // A failing sanity check throws into the outermost catch. Then no field is sent,
                // no validation call is made, and result stays null.
                AssessmentUtilities.SanityCheck(assessment, DatabaseManager.getInstance().getHelper());
                // The proxy is set up from preferences before any web service call in this task.
                // The empty fourth argument is passed as it stands.
                VigilManagerWebServicesHelper.configureProxy(
                        preferences.getBoolean("connectionProxyRequiresAuth", false),
                        preferences.getString("connectionProxyUsername", ""),
                        preferences.getString("connectionProxyPassword", ""),
                        "",
                        preferences.getString("connectionProxyDomain", ""));

                // RemoteViews are changed here from the background thread, then notify republishes
                // the same Notification object under the assessment id.
                notification.contentView.setTextViewText(R.id.title, "Validating assessment...");
                notificationManager.notify(assessment.getId(), notification);

                // Fields sent for validation
                fieldNames.add("start_date_time");
                // If the assessment has no start date, the current time is sent instead, so the
                // field is never missing from the request.
                if (assessment.getStartDate() != null)
                    fieldValues.add(usDateFormat.format(assessment.getStartDate()));
                else fieldValues.add(usDateFormat.format(new Date()));

                fieldNames.add("logger_id");
                fieldValues.add(Utilities.getLoggerId(SubmitExportService.this));

                fieldNames.add("assessor_id");
                // assessor_id is mandatory. A missing form detail or a null stored value throws,
                // which stops the task before validation with that message as the submit error.
                AssessmentFormDetail assessorIdDetail = assessment.getAssessmentForm().getAssessmentFormDetailById("assessor_id");
                if (assessorIdDetail != null) {
                    byte[] assessorIdBytes = assessment.getAssessmentDetailValue(assessorIdDetail);
                    if (assessorIdBytes != null) {
                        // Decoded with the platform default charset, because the String
                        // constructor is given no charset.
                        String assessorId = new String(assessorIdBytes);
                        fieldValues.add(assessorId);
                    } else {
                        throw new Exception("Field " + assessorIdDetail.getDetailName() + " cannot be empty.");
                    }
                } else {
                    throw new Exception("The form appears to be missing the required assessor_id field");
                }
                // Four name/value pairs are sent in all, in the order start_date_time, logger_id,
                // assessor_id, assessment_form_id.
                fieldNames.add("assessment_form_id");
                fieldValues.add(assessment.getAssessmentForm().getFormId());

                String[] fieldNamesArr = new String[fieldNames.size()];
                fieldNames.toArray(fieldNamesArr);

                String[] fieldValuesArr = new String[fieldValues.size()];
                fieldValues.toArray(fieldValuesArr);

                // first tells whether the server accepted the fields. second carries the server's
                // message, which becomes the submit error when first is false.
                result = VigilManagerWebServicesHelper.validateAssessment(fieldNamesArr, fieldValuesArr, serviceUrl, username, password);

                if (result.first) {
                    try {
                        // The assessment is registered as pending on the main thread, queued
                        // before auto-populate runs, so the service does not stop itself after
                        // validation has passed but before an uploader takes over.
                        final Assessment pendingAssessment = assessment;
                        mainHandler.post(() -> pendingAssessments.put(pendingAssessment.getId(), pendingAssessment));
                        notification.contentView.setTextViewText(R.id.title, "Auto-populating assessment fields...");
                        notificationManager.notify(assessment.getId(), notification);

                        try {
                            // The returned assessment replaces the field, so the notification ids,
                            // file names and export below all use the auto-populated object.
                            assessment = Utilities.performAutoPopulate(assessment, serviceUrl, username, password);

                            views.setProgressBar(R.id.progress, 0, 0, true);
                            notificationManager.notify(assessment.getId(), notification);

                            // These patterns have no explicit locale, unlike the US-locale formats
                            // above. With a start time of 14:05:30, sdfTime gives 14_05_30.
                            DateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd");
                            DateFormat sdfTime = new SimpleDateFormat("HH_mm_ss");
                            Date date = new Date();
                            SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
                            Log.e("date========", "" + df2.format(date));
                            String dateTime = df2.format(date);
                            String[] time = dateTime.split(" ");
                            String rdate = time[0];
                            String rtime = time[1];
                            Calendar c = Calendar.getInstance();
                            int seconds = c.get(Calendar.SECOND);
                            int minutes = c.get(Calendar.MINUTE);
                            int hours = c.get(Calendar.HOUR_OF_DAY);
                            int date1 = c.get(Calendar.DAY_OF_MONTH);
                            int month = c.get(Calendar.MONTH) + 1;
                            int year = c.get(Calendar.YEAR);

                            String currentHour = "";
                            String currentDate = "";

                            // Zero-pads minutes and seconds by case. For example, hours 14,
                            // minutes 5 and seconds 30 take the first branch and give 14_05_30,
                            // and minutes 5 with seconds 7 take the third branch and give
                            // 14_05_07.
                            if (minutes < 10 && seconds > 9) {
                                currentHour = hours + "_" + "0" + minutes + "_" + seconds;
                            } else if (minutes > 9 && seconds < 10) {
                                currentHour = hours + "_" + minutes + "_" + "0" + seconds;
                            } else if (minutes < 10 && seconds < 10) {
                                currentHour = hours + "_" + "0" + minutes + "_" + "0" + seconds;
                            } else if (hours < 10 && minutes > 9 && seconds > 9) {
                                currentHour = "0" + hours + "_" + minutes + "_" + seconds;
                            }

                            if (month < 10 && date1 > 9) {
                                currentDate = year + "_" + "0" + month + "_" + date1;
                            } else if (minutes > 9 && date1 < 10) {
                                currentDate = year + "_" + month + "_" + "0" + date1;
                            } else if (minutes < 10 && date1 < 10) {
                                currentDate = year + "_" + "0" + month + "_" + "0" + date1;
                            }

                            // With no start date the method returns before xmlFile is set.
                            // zipExportFiles then finds it null and records the error "File not
                            // found exception." even though validation passed.
                            if (assessment.getStartDate() == null) {
                                xmlFileName = currentDate + "-(TEMP_EXPORT)-" + currentHour + ".xml";
                                attachmentFileName = currentDate + "-(ATTACH_TEMP)-" + currentHour + ".xml";
                                // without a start date no export files are generated
                                return result;
                            } else {
                                // Both names depend only on the start date, so resubmitting the
                                // same assessment reuses the same two paths. The streams below
                                // open with append false, so any old content is replaced.
                                xmlFileName = sdfDate.format(assessment.getStartDate()) + "-(TEMP_EXPORT)-" + sdfTime.format(assessment.getStartDate()) + ".xml";
                                attachmentFileName = sdfDate.format(assessment.getStartDate()) + "-(ATTACH_TEMP)-" + sdfTime.format(assessment.getStartDate()) + ".xml";
                            }

                            // The Exports folder is created under the app storage root if it is
                            // not already a directory.
                            File xmlDir = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Exports/");

                            if (!xmlDir.isDirectory())
                                xmlDir.mkdirs();

                            xmlFile = new File(xmlDir, xmlFileName);
                            attachmentFile = new File(xmlDir, attachmentFileName);

                            if (xmlFile.exists()) {
                                xmlFile.createNewFile();
                            }
                            if (attachmentFile.exists())
                                attachmentFile.createNewFile();

                            notification.contentView.setTextViewText(R.id.title,
                                    "Generating xml for assessment...");
                            notificationManager.notify(assessment.getId(), notification);

                            FileOutputStream xmlFIleStream = null;
                            FileOutputStream attachFileStream = null;
                            try {
                                // When the caller asked for early dismissal, the progress dialog
                                // is released before the export, which can take long for big
                                // assessments.
                                if (uploadAfterExport)
                                    sendDisableProgressBroadcast();
                                // append false truncates any earlier file at the same path, so the
                                // export always starts from an empty file.
                                xmlFIleStream = new FileOutputStream(xmlFile, false);
                                attachFileStream = new FileOutputStream(attachmentFile, false);
                                Utilities.exportAssessmentToXmlStream(submitType, xmlFIleStream, assessment, SubmitExportService.this, false);
                                // attachmentsEnabled is static, so this switch applies to every
                                // task in the process. When it is off, the attachment stream is
                                // only flushed and closed, leaving a zero-length file.
                                if (attachmentsEnabled) {
                                    Utilities.exportAttachmentsToXML(attachFileStream, assessment, SubmitExportService.this);
                                }
                                xmlFIleStream.flush();
                                attachFileStream.flush();
                            } catch (Exception e) {
                                FirebasePostException.postException(e);
                                // The message "Assessment Null", compared without regard to case,
                                // is replaced by a user-facing sentence. Every other export
                                // failure keeps its own message after a fixed prefix.
                                if (e.getMessage().equalsIgnoreCase("Assessment Null")) {
                                    try {
                                        exception = new Exception("Forms cannot be submitted without an assessment");
                                    } catch (Exception e1) {
                                        FirebasePostException.postException(e1);
                                        exception = e1;
                                    }
                                } else {
                                    try {
                                        exception = new Exception("An error occurred generating XML file. " + e.getMessage());
                                    } catch (Exception e1) {
                                        FirebasePostException.postException(e1);
                                        exception = e1;
                                    }
                                }
                            } finally {
                                // A failure while closing either stream replaces any exception
                                // stored earlier, so only the last close error is reported.
                                if (xmlFIleStream != null) {
                                    try {
                                        xmlFIleStream.close();
                                    } catch (Exception e) {
                                        FirebasePostException.postException(e);
                                        exception = e;
                                    }
                                }
                                if (attachFileStream != null) {
                                    try {
                                        attachFileStream.close();
                                    } catch (Exception e) {
                                        FirebasePostException.postException(e);
                                        exception = e;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Covers auto-populate and file setup failures. The progress dialog is
                            // released and the uploader is marked failed before the message is
                            // prefixed.
                            FirebasePostException.postException(e);
                            sendDisableProgressBroadcast();
                            uploader.failUploading();
                            try {
                                exception = new Exception("An error occured while autopopulating details. " + e.getMessage());
                            } catch (Exception e1) {
                                FirebasePostException.postException(e1);
                                exception = e1;
                            }
                        }
                    } catch (Exception e) {
                        // Catches anything thrown outside the inner handlers in the success
                        // branch, and keeps the original exception rather than a prefixed one.
                        FirebasePostException.postException(e);
                        exception = e;
                        sendDisableProgressBroadcast();
                        uploader.failUploading();
                    }
                } else {
                    // Validation was refused: the server's message is stored as the exception, so
                    // handleValidationResult reports it.
                    if (!result.first) {
                        uploader.failUploading();
                        exception = new Exception(result.second);
                    }
                }
            } catch (Exception e) {
                // Reached for failures before or during validation, such as the sanity check, a
                // missing assessor_id or the web call itself. result is still null in these cases
                // unless validation had returned.
                FirebasePostException.postException(e);
                exception = e;
                sendDisableProgressBroadcast();
                uploader.failUploading();
            } finally {
                // Makes sure the progress dialog is released in the default mode on every path,
                // whether the task failed or succeeded.
                if (!uploadAfterExport)
                    sendDisableProgressBroadcast();
            }
            return result;
        }

        /**
         * Runs on the main thread. Handling is deferred by 400 ms on mainHandler, so the
         * connection check in handleValidationResult uses the state at that moment.
         */
        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            super.onPostExecute(result);
            try {
                mainHandler.postDelayed(() -> handleValidationResult(result), 400);
            } catch (Exception e) {
                FirebasePostException.postException(e);
                reportSubmitError(assessment, e);
            }
        }
    }

    /**
     * Static and false by default. It decides for every SubmitExportTask in the process whether
     * attachments are written and then zipped.
     */
    public static boolean attachmentsEnabled = false;

    ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
    ByteArrayOutputStream attachmentBuffer = new ByteArrayOutputStream();

    //pending aws uploads
    HashMap<Integer, Assessment> pendingAssessments = new HashMap<>();
    /**
     * Maps assessment id to the uploader working on it, so putting the same id again replaces the
     * previous uploader. Entries are added by uploadFile and ResumeUploadTask and removed only
     * through removeUploader.
     */
    HashMap<Integer, AWSUploader> uploaders = new HashMap<>();

    /**
     * The same binder is returned to every client, and each getService call returns this instance.
     */
    LocalBinder binder = new LocalBinder();
    /**
     * Action of the extra-less broadcast sent by sendDisableProgressBroadcast.
     */
    public static String actionDisableProgress = "ACTION_DISABLE_PROGRESS";
    /**
     * Boolean start-intent extra that becomes uploadAfterExport, or dismissProgressNotification in
     * handleStartIntent.
     */
    public static String keyProgressDismissEarly = "KEY_PROGRESS_DISMISS_EARLY";
    /**
     * Broadcast action that resumeReceiver listens for. Its AssessmentID extra picks the uploader
     * to restart.
     */
    public static String keyResume = "KEY_RESUME";
    /**
     * Read from the start intent only for logging.
     */
    public static String keyClassName = "KEY_CLASS_NAME";
    /**
     * Read from the start intent only for logging.
     */
    public static final String EXTRA_RETRY = "KEY_RETRY";
    /**
     * Sent once the assessment has been marked SUBMITING, before any task starts.
     */
    public static final String ACTION_SUBMISSION_STARTED = "ACTION_SUBMISSION_STARTED";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Target of the 3000 ms post in retryIfConnected. That post uses a new method reference, which
     * is a different Runnable object from retryRunnable, and cancelRetry removes only
     * retryRunnable.
     */
    private void retryUploadsFromHandler() {
        retryPendingUploads();
    }

    /**
     * A broadcast with only the action set. It is sent from both background and main threads, and
     * receivers get no assessment id.
     */
    private void sendDisableProgressBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(actionDisableProgress);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Continues an upload for an assessment stored as PAUSED. onPreExecute marks it uploading and
     * finds or builds its uploader, doInBackground updates the notification, and onPostExecute
     * restarts the upload job on the main thread.
     */
    public class ResumeUploadTask extends AsyncTask<Void, Void, Void> {
        Assessment assessment;
        RemoteViews views;
        NotificationCompat.Builder builder;
        Notification notification;
        Exception error;
        AWSUploader uploader;

        ResumeUploadTask(Assessment assessment) {
            this.assessment = assessment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.pelnerel.trackitassessment.services.SubmitExportService", "Export_Channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            views = new RemoteViews(getPackageName(),
                    R.layout.assessment_submit_notification);
            views.setImageViewResource(R.id.image,
                    android.R.drawable.stat_sys_upload);
            views.setViewVisibility(R.id.text, View.INVISIBLE);
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            // Max 100, seeded with the stored upload progress, so the bar continues from the saved
            // value.
            views.setProgressBar(R.id.progress, 100, assessment.getUploadingAssessmentProgress(), true);

            builder =
                    new NotificationCompat.Builder(SubmitExportService.this)
                            .setContent(views)
                            .setOnlyAlertOnce(true).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setTicker("Resuming assessment...")
                            .setSmallIcon(android.R.drawable.stat_sys_upload);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("com.pelnerel.trackitassessment.services.SubmitExportService");
            }
            notification = builder.build();
            try {
                // Status is written and broadcast before the notification appears, so listeners
                // see AWS_UPLOADING before the upload restarts.
                assessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_UPLOADING);
                assessment.setSubmitError(null);
                DatabaseManager.getInstance().commitAssessment(assessment);
                statusIntent.putExtra("assessmentId", assessment.getId());
                statusIntent.putExtra("status", assessment.getAssessmentStatus().toString());
                sendBroadcast(statusIntent);
                notificationManager.notify(assessment.getId(), notification);

                // An uploader still held in memory for this id is reused. Otherwise a new one is
                // built from the stored awsUploaderID and registered, which keeps the service from
                // stopping and lets resumeReceiver find it.
                if (uploaders != null)
                    uploader = uploaders.get(assessment.getId());
                if (uploader == null) {
                    uploader = new AWSUploader(SubmitExportService.this, statusIntent, views, notificationManager, builder, assessment, assessment.getAwsUploaderID());
                    uploaders.put(assessment.getId(), uploader);
                }


            } catch (Exception e) {
                FirebasePostException.postException(e);
                error = e;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No upload work happens here, only the status on the object and the notification
            // title. The job is restarted in onPostExecute.
            try {
                assessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_UPLOADING);
                notification.contentView.setTextViewText(R.id.title, "uploading assessment...");
                notificationManager.notify(assessment.getId(), notification);
            } catch (Exception e) {
                FirebasePostException.postException(e);
                uploader.failUploading();
                reportSubmitError(assessment, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // An error from onPreExecute is reported, and restartJOB is still called
                // afterwards.
                if (error != null)
                    reportSubmitError(assessment, error);
                uploader.restartJOB();
            } catch (Exception e) {
                FirebasePostException.postException(e);
                reportSubmitError(assessment, e);
            }
        }
    }

    /**
     * Walks the running-service list from ActivityManager and returns true as soon as an entry's
     * class name equals this service's fully qualified name. It returns false otherwise, including
     * when the list is empty.
     */
    public static boolean isServiceRunning(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.pelnerel.trackitassessment.services.SubmitExportService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one XML export to local storage and marks the assessment COMPLETE on success.
     * Validation, zipping, uploading and the pendingAssessments registration are not involved.
     */
    public class ExportTask extends AsyncTask<Void, Void, File> {
        NotificationCompat.Builder builder;
        Assessment assessment;
        SubmitType submitType;
        String title = "";

        public ExportTask(Assessment assessment, SubmitType submitType, boolean uploadAfterExport) {
            this.assessment = assessment;
            this.submitType = submitType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("com.pelnerel.trackitassessment.services.SubmitExportService", "Export_Channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            RemoteViews views = new RemoteViews(getPackageName(),
                    R.layout.assessment_submit_notification);
            views.setImageViewResource(R.id.image,
                    android.R.drawable.stat_sys_upload);
            views.setProgressBar(R.id.progress, 0, 0, true);
            views.setTextViewText(R.id.title, "Exporting assessment...");
            builder =
                    new NotificationCompat.Builder(SubmitExportService.this)
                            .setContent(views)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setTicker("Exporting assessment...")
                            .setSmallIcon(android.R.drawable.stat_sys_upload);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("com.pelnerel.trackitassessment.services.SubmitExportService");
            }
            notificationManager.notify(assessment.getId(), builder.build());
        }

        @Override
        protected File doInBackground(Void... voids) {
            File xmlOutputFile = null;
            try {
                AssessmentUtilities.SanityCheck(assessment, DatabaseManager.getInstance().getHelper());

                // The title is computed on the background thread and kept in the field for the
                // success notification. If it equals the untitled resource string, an empty string
                // is used in the file name, giving a name such as date-()-14_05_30.xml.
                title = AssessmentUtilities.getAssessmentTitle(SubmitExportService.this, assessment);
                String temptitle = title;
                if (title.equalsIgnoreCase(getString(R.string.untitled))) {
                    temptitle = "";
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
                SimpleDateFormat sdf_time = new SimpleDateFormat("HH_mm_ss", Locale.US);
                SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
                String dateTime = df2.format(new Date());
                String[] time = dateTime.split(" ");
                String rdate = time[0];
                String rtime = time[1];
                Calendar c = Calendar.getInstance();
                int seconds = c.get(Calendar.SECOND);
                int minutes = c.get(Calendar.MINUTE);
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int date1 = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH) + 1;
                int year = c.get(Calendar.YEAR);


                // The components are not zero-padded here. For example, 9:05:07 gives 9_5_7.
                String currentHour = hours + "_" + minutes + "_" + seconds;
                String currentDate = year + "_" + month + "_" + date1;
                String fileName = "";
                // A start date gives a padded name from sdf and sdf_time. Without one, the
                // unpadded current-time strings built above are used.
                if (assessment.getStartDate() != null)
                    fileName = sdf.format(assessment.getStartDate()) + "-(" + temptitle + ")-" + sdf_time.format(assessment.getStartDate()) + ".xml";
                else fileName = currentDate + "-(" + temptitle + ")-" + currentHour + ".xml";

                // The folder is not created here, so the Exports directory must already exist or
                // opening the stream fails and the error path runs.
                xmlOutputFile = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Exports/" + File.separator + fileName);
                // An earlier export with the same name is removed before writing, so the file only
                // ever holds this run's output.
                if (xmlOutputFile.exists())
                    xmlOutputFile.delete();

                // close runs in finally even if the export throws, and the exception then reaches
                // the outer catch.
                FileOutputStream fileStream = new FileOutputStream(xmlOutputFile, false);
                try {
                    Utilities.exportAssessmentToXmlStream(submitType, fileStream, assessment, SubmitExportService.this, true);
                    fileStream.flush();
                } finally {
                    fileStream.close();
                }
            } catch (Exception e) {
                // Nulling the file tells onPostExecute to skip success handling. The notification
                // becomes dismissable with an error icon, and the assessment is set to
                // SUBMIT_ERROR.
                xmlOutputFile = null;
                builder.setSmallIcon(android.R.drawable.stat_notify_error);
                builder.setOngoing(false);
                builder.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE);
                builder.build().contentView.setViewVisibility(R.id.text, View.VISIBLE);
                builder.build().contentView.setTextViewText(R.id.title,
                        "Assessment Export Error");
                builder.build().contentView.setTextViewText(R.id.text,
                        e.getMessage());
                builder.build().contentView.setImageViewResource(R.id.image,
                        android.R.drawable.stat_notify_error);
                notificationManager.notify(assessment.getId(), builder.build());
                reportSubmitError(assessment, e);
            }
            return xmlOutputFile;
        }

        @Override
        protected void onPostExecute(File xmlOutputFile) {
            super.onPostExecute(xmlOutputFile);

            // Only a successful export gets here. The file is passed to rescanMediaFile, the
            // notification becomes dismissable with a tick icon, and the status becomes COMPLETE.
            if (xmlOutputFile != null) {
                Utilities.rescanMediaFile(SubmitExportService.this, xmlOutputFile);
                builder.setSmallIcon(R.drawable.notification_tick_icon);
                builder.setOngoing(false);
                builder.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE);
                builder.build().contentView.setViewVisibility(R.id.text, View.VISIBLE);
                String message = "Assessment exported successfully";
                String assessmentTitle = AssessmentUtilities.getAssessmentTitle(message, assessment);
                builder.build().contentView.setTextViewText(R.id.title,
                        title);
                // The second line is empty when getAssessmentTitle returns exactly the message
                // passed in. Otherwise it shows the success sentence.
                builder.build().contentView.setTextViewText(R.id.text,
                        assessmentTitle.equals("Assessment exported successfully") ? "" : "Assessment exported successfully.");
                builder.build().contentView.setImageViewResource(R.id.image,
                        R.drawable.notification_tick_icon);
                notificationManager.notify(assessment.getId(), builder.build());
                AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.COMPLETE);
            }
        }
    }

    /**
     * Receives keyResume broadcasts for as long as the service is registered. The restart is
     * delayed by 1500 ms on mainHandler.
     */
    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        private void restartUploader(Intent intent) {
            // A missing extra gives 0. If no uploader is registered under that id, the broadcast
            // has no effect.
            int assessmentId = intent.getIntExtra("AssessmentID", 0);
            if (uploaders != null) {
                AWSUploader awsUploader = uploaders.get(assessmentId);
                if (awsUploader != null) {
                    awsUploader.restartJOB();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter already limits it to keyResume. If
            // mainHandler is null, the broadcast is dropped.
            if (intent.getAction().equals(SubmitExportService.keyResume)) {
                if (mainHandler != null)
                    mainHandler.postDelayed(() -> restartUploader(intent), 1500);
            }
        }
    };

    /**
     * Order matters: mainHandler and connectivityReceiver must exist before registerReceivers,
     * because resumeReceiver posts to the handler and the receiver object is registered there. The
     * close_option preference is reset to false every time the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        statusIntent = new Intent("ASSESSMENT_SUBMIT_STATUS_CHANGE");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        connectionDetector = new ConnectionDetector(SubmitExportService.this);
        connectivityReceiver = new NetworkChangeReceiver(SubmitExportService.this, connectionDetector);
        mainHandler = new Handler();
        registerReceivers();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("close_option", false);
        editor.apply();
    }

    /**
     * After unregistering, cancelStaleUploads marks each uploader that is not in progress as a
     * submit error with the network message. In-progress uploaders are left as they are.
     */
    @Override
    public void onDestroy() {
        Log.e("onDestroy", "submitExport");
        unregisterReceivers();
        connectivityReceiver.unregisterNetworkCallback();
        cancelStaleUploads();
        super.onDestroy();
    }

    public SubmitExportService() {
    }

    /**
     * Needs a non-null start date, which it uses in the name. A zip with the same name is
     * overwritten. On any failure the partial zip is deleted, but the File is still returned, so
     * callers must check exists.
     */
    public File zipAssessmentFiles(List<File> xmlList, Assessment assessment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
        // The name is the start date and time in yyyyMMdd_hhmmss form with a 12-hour hour, then
        // the form name, then _Assessment.zip, under PelnerelAssessment/ZIP.
        String filename = sdf.format(assessment.getStartDate()) + "_" + assessment.getAssessmentForm().getFormName() + "_" + "Assessment" + ".zip";
        File zipOutputDir = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/ZIP/");
        if (!zipOutputDir.isDirectory())
            zipOutputDir.mkdirs();
        File zipOutputFile = new File(zipOutputDir, filename);
        FileOutputStream fos = null;
        try {
            // createNewFile returns false for an existing file, and that result is ignored.
            // FileOutputStream then truncates the file anyway.
            zipOutputFile.createNewFile();
            fos = new FileOutputStream(zipOutputFile);
            // Closing the zip stream also closes the buffered stream and fos below it. The later
            // fos.close in finally then has no further effect.
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            try {
                for (File xmlFile : xmlList) {
                    FileInputStream fis = new FileInputStream(xmlFile);
                    try {
                        // Each entry is named by the bare file name with no folder path, so two
                        // inputs with the same name would clash. Entries are written in list
                        // order, the attachment first when present.
                        ZipEntry ze = new ZipEntry(xmlFile.getName());
                        System.out.println("Zipping the file: " + xmlFile.getName());
                        zos.putNextEntry(ze);
                        // Copies in 4 KiB chunks until read returns -1. A zero-length input gives
                        // an empty entry.
                        byte[] tmp = new byte[4 * 1024];
                        int size = 0;
                        while ((size = fis.read(tmp)) != -1) {
                            zos.write(tmp, 0, size);
                        }
                        zos.flush();
                    } finally {
                        fis.close();
                    }
                }
            } finally {
                zos.close();
            }
            System.out.println("Done... Zipped the files...");
        } catch (Exception e) {
            FirebasePostException.postException(e);
            // Deleting here is the signal uploadFile relies on to report "File not found please
            // upload it again."
            zipOutputFile.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }
        return zipOutputFile;
    }

    /**
     * Runs for every start request. notificationManager is assigned before
     * showForegroundNotification and handleStartIntent, which both use it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showForegroundNotification();
        handleStartIntent(intent);
        int START_CUSTOM = 1;
        // The restart mode comes from the base Service implementation's return value.
        return super.onStartCommand(intent, START_CUSTOM, startId);
    }

    /**
     * The connectivity receiver is registered through broadcasts only below Lollipop, and
     * unregisterReceivers repeats the same version check. The resume receiver is registered on
     * every version.
     */
    public void registerReceivers() {

        wifiIntentFilter = new IntentFilter();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, wifiIntentFilter);
        }

        resumeIntentFilter = new IntentFilter();
        resumeIntentFilter.addAction(keyResume);
        registerReceiver(resumeReceiver, resumeIntentFilter);
    }

    public void retryIfConnected() {
        Log.e("Execution", "before>>>>" + retryScheduled);
        // retryScheduled reduces a burst of connectivity events to a single delayed retry, 3000 ms
        // later. The flag is cleared again when the retries end: a probe succeeds, they run out,
        // the connection is gone, or no upload is waiting.
        if (connectionDetector.isConnectingToInternet() && !retryScheduled) {
            Log.e("Execution", "After");
            retryScheduled = true;
            mainHandler.postDelayed(this::retryUploadsFromHandler, 3000);
        }
    }

    /**
     * The one Runnable instance used for the 5-minute retries. cancelRetry can remove only this
     * object.
     */
    Runnable retryRunnable = this::retryUploadsFromRunnable;
    /**
     * True while a retry is queued or being probed. It stops retryIfConnected from queuing another
     * retry.
     */
    boolean retryScheduled = false;
    /**
     * Caps the delayed retries. The first probe plus three 5-minute retries gives at most four
     * probes while the device still reports a connection.
     */
    int maxRetries = 3;
    /**
     * Counts delayed retries since the last reset. It is reset to 0 when a probe succeeds or the
     * device reports no connection.
     */
    int retryCount = 0;

    /**
     * Runs when retryRunnable fires, 300000 ms after a failed probe.
     */
    private void retryUploadsFromRunnable() {

        retryPendingUploads();
    }

    /**
     * A single stored instance, so scheduleStopCheck can remove an earlier queued check before
     * posting a new one.
     */
    Runnable stopCheckRunnable = this::stopServiceIfIdle;

    /**
     * Stops only when no uploader is registered and no assessment is waiting between validation
     * and upload. stopForeground(true) also removes the foreground notification.
     */
    private void stopServiceIfIdle() {
        if ((uploaders == null || uploaders.size() == 0) && (pendingAssessments == null || pendingAssessments.size() == 0)) {
            Log.e("Logging", "SubmitExportService has stooped");
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Removing first means several requests queued close together lead to a single check. Posting
     * instead of calling directly puts the check behind main-thread work already queued, such as a
     * posted pendingAssessments.put.
     */
    public void scheduleStopCheck() {
        mainHandler.removeCallbacks(stopCheckRunnable);
        mainHandler.post(stopCheckRunnable);
    }

    /**
     * Must follow the same version check as registerReceivers. Unregistering a receiver that was
     * never registered throws.
     */
    public void unregisterReceivers() {
        Log.e("internet>", "removeConnectivityReciever");
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            unregisterReceiver(connectivityReceiver);
        }
        unregisterReceiver(resumeReceiver);
    }

    /**
     * Drops a queued 5-minute retry and clears the flag, so the next connectivity event can
     * schedule a fresh retry.
     */
    public void cancelRetry() {
        if (retryRunnable != null && mainHandler != null)
            mainHandler.removeCallbacks(retryRunnable);
        retryScheduled = false;
    }


    /**
     * Does nothing for a null id. It does not schedule a stop check, so callers that need the
     * service to stop must call scheduleStopCheck themselves.
     */
    public void removeUploader(Integer id) {
        if (id != null)
            uploaders.remove(id);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("onTaskRemoved", "submitExport");
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Entries stay in the map. Only uploaders whose isInProgress is false get their notification
     * cancelled and a SUBMIT_ERROR with the network message.
     */
    public void cancelStaleUploads() {
        for (Map.Entry<Integer, AWSUploader> entry : uploaders.entrySet()) {
            if (entry.getValue().isInProgress() == false) {
                AWSUploader uploader = entry.getValue();
                notificationManager.cancel(uploader.getNotificationAssessmentID());
                reportSubmitError(uploader.getAssessment(), new Exception("An error occurred please check your network settings."));
            }
        }
    }


    /**
     * The probe runs on a background thread and the outcome is handled on the main thread. With no
     * uploaders, nothing is probed and only the flag is cleared.
     */
    @SuppressLint("StaticFieldLeak")
    public void retryPendingUploads() {
        if (uploaders!=null && uploaders.size() > 0) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Opens a real TCP connection with a 1500 ms timeout, which is why it runs in
                    // doInBackground and not on the main thread.
                    return hasInternetAccess();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // The probe succeeded: idle uploaders get gettingConnectivityAgain,
                    // in-progress ones are left alone, and any queued 5-minute retry is dropped.
                    if (aBoolean != null && aBoolean == true) {
                        retryCount = 0;
                        for (Map.Entry<Integer, AWSUploader> entry : uploaders.entrySet()) {
                            if (!entry.getValue().isInProgress()){

                                entry.getValue().gettingConnectivityAgain();
                            }
                        }
                        retryScheduled = false;
                        cancelRetry();
                    } else {
                        // The probe failed but the device still reports a connection. Retries are
                        // spaced 300000 ms apart, and once retryCount reaches maxRetries the flag
                        // is cleared and retries stop until the next connectivity event.
                        if (connectionDetector.isConnectingToInternet()) {
                            if (maxRetries > retryCount) {
                                Log.e("Execution After 5 min", "After");
                                retryCount = retryCount + 1;
                                mainHandler.postDelayed(retryRunnable, 300000);
                            } else {
                                retryScheduled = false;
                            }
                        } else {
                            // No connection at all: the counter and flag reset, and each idle
                            // uploader gets lowBandWidthFailure with its own notification builder
                            // and id.
                            retryCount = 0;
                            retryScheduled = false;
                            for (Map.Entry<Integer, AWSUploader> entry : uploaders.entrySet()) {
                                AWSUploader uploader = entry.getValue();
                                if (!uploader.isInProgress()) {
                                    uploader.lowBandWidthFailure(uploader.getNotificationAssessmentBuilder(), uploader.getNotificationAssessmentID());
                                }
                            }
                        }
                    }
                }
            }.execute();
        } else {
            retryScheduled = false;
        }
    }

    /**
     * Sets SUBMIT_ERROR and the exception message on the assessment and commits it before
     * broadcasting. A null message stores null and leaves out the error extra.
     */
    public void reportSubmitError(Assessment assessment, Exception e) {
        assessment.setAssessmentStatus(Assessment.AssessmentStatus.SUBMIT_ERROR);
        assessment.setSubmitError(e.getMessage());
        DatabaseManager.getInstance().commitAssessment(assessment);
        // statusIntent is one shared Intent reused by every broadcast, so "error" goes only on a
        // copy of it and never reaches the later status broadcasts.
        statusIntent.putExtra("assessmentId", assessment.getId());
        statusIntent.putExtra("status", assessment.getAssessmentStatus().toString());
        Intent errorIntent = new Intent(statusIntent);
        if (assessment.getSubmitError() != null) {
            errorIntent.putExtra("error", assessment.getSubmitError());
        }
        sendBroadcast(errorIntent);
    }

    public String getSiteName() {
        String websiteURL = preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
        String[] urlBuff = websiteURL.split("/");
        // String.split drops trailing empty strings, so a trailing slash does not count as a
        // segment. A value with no slash makes the index negative and throws.
        return urlBuff[urlBuff.length - 2].toUpperCase();
    }

    /**
     * Called on every start command. Each call replaces the foreground notification under the same
     * fixed id.
     */
    public void showForegroundNotification() {
        NotificationCompat.Builder builder = NotificationUtil.makeNotification("Assessment Uploader Service", "Uploader", "", getApplicationContext(), notificationManager, NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        startForeground(10921, builder.build());
    }

    /**
     * Can be called directly, so it fills notificationManager and preferences itself if they are
     * still null.
     */
    public void handleStartIntent(Intent intent) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (intent != null) {
            String className = intent.getStringExtra(keyClassName);
            boolean retry = intent.getBooleanExtra(EXTRA_RETRY, false);
            // A missing assessmentId extra goes to the logging branch below. Values of 0 or less
            // are ignored without any log.
            if (intent.getIntExtra("assessmentId", -1) != -1) {
                int assessmentid = intent.getIntExtra("assessmentId", -1);
                if (assessmentid > 0) {

                    Assessment assessment = DatabaseManager.getInstance().getAssessment(assessmentid);
                    int mode = intent.getIntExtra("mode", -1);
                    // user_selection must be present, because toString is called on it right away
                    // for the log line.
                    SubmitType submitType = (SubmitType) intent.getSerializableExtra("user_selection");
                    boolean dismissProgressNotification = intent.getBooleanExtra(keyProgressDismissEarly, false);
                    Log.e("submissionType", className + " retry=" + retry + " ---  " + submitType.toString() + "submitTypeInt>" + submitType.getSubmitType());

                    // Only PENDING_SUBMISSION assessments start a task and only PAUSED ones
                    // resume. Any other status is ignored, which keeps a repeated start intent
                    // from submitting the same assessment twice.
                    if (assessment.getAssessmentStatus() == Assessment.AssessmentStatus.PENDING_SUBMISSION) {

                        try {
                            assessment.setAssessmentStatus(Assessment.AssessmentStatus.SUBMITING);
                            DatabaseManager.getInstance().commitAssessment(assessment);
                            statusIntent.putExtra("assessmentId", assessment.getId());
                            statusIntent.putExtra("status", assessment.getAssessmentStatus().toString());
                            sendBroadcast(statusIntent);
                            // The submission has started: the sender can release its progress dialog.
                            sendBroadcast(new Intent(ACTION_SUBMISSION_STARTED));

                            // Only these two submit types carry mail recipients and a message
                            // body. They are set on the in-memory assessment that the task
                            // receives.
                            if (submitType == SubmitType.DirectSubmit || submitType == SubmitType.SubmitForApproval) {
                                ArrayList manager = intent.getParcelableArrayListExtra("KEY_MANAGER_LIST_TO_MAIL");
                                ArrayList users = intent.getParcelableArrayListExtra("KEY_GROUP_USER_LIST_TO_MAIL");
                                String messageEditTxt = intent.getStringExtra("KEY_EMAIL_BODY_MESSAGE");
                                assessment.setEmailBodyMessage(messageEditTxt);
                                assessment.setManagerCheckedList(manager);
                                assessment.setGroupCheckedList(users);
                            }

                            // mode 0 submits through validation and upload, and mode 1 writes a
                            // local export. uploadAfterExport comes from keyProgressDismissEarly.
                            switch (mode) {
                                case 0:
                                    // THREAD_POOL_EXECUTOR lets tasks for different assessments
                                    // run in parallel rather than one after another on AsyncTask's
                                    // default serial executor.
                                    new SubmitExportTask(assessment, submitType,dismissProgressNotification).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case 1:
                                    new ExportTask(assessment, submitType,dismissProgressNotification).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                            }
                        } catch (Exception e) {
                            reportSubmitError(assessment, e);
                        }

                    } else if (assessment.getAssessmentStatus() == Assessment.AssessmentStatus.PAUSED) {
                        // Resumes using the uploader id stored with the assessment. It does not
                        // pass through the SUBMITING status.
                        new ResumeUploadTask(assessment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // No assessment to act on, so the intent is only logged to Crashlytics.
                // user_selection must still be present for the log line.
                SubmitType submitType = (SubmitType) intent.getSerializableExtra("user_selection");
                FirebaseCrashlytics.getInstance().log("Come class name-->" + className + "retry-->" + retry + "mode-->" + intent.getIntExtra("mode", -1) + submitType.toString() + "submitTypeInt>" + submitType.getSubmitType());
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Intent is coming null");
        }
    }


    /**
     * Returns the live map rather than a copy, so callers see and can change the entries the retry
     * and stop logic use.
     */
    public HashMap<Integer, AWSUploader> getUploaders() {
        return uploaders;
    }


    /**
     * Blocks for up to 1500 ms. The target is read as host:port from the internetProbe preference,
     * with a default, and any failure, including a badly formed preference value, returns false.
     */
    public boolean hasInternetAccess() {
        try {
            Socket socket = new Socket();
            String[] probe = preferences.getString("internetProbe", "8.8.8.8:53").split(":");
            socket.connect(new InetSocketAddress(probe[0], Integer.parseInt(probe[1])), 1500);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }



}
