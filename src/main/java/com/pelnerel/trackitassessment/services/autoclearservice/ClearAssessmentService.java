/*
 * Deletes old finished assessments in a foreground service. Each start runs clearOldAssessments on
 * a new thread. That method selects assessments by status and by a manufactured time up to the end
 * of the day four days back. It removes their image, attachment, temp export XML and zip files,
 * their settings entry and their database rows. It then posts reportErrorAndStop to the main
 * thread, which shows any error message and stops the service.
 */
package com.pelnerel.trackitassessment.services.autoclearservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.j256.ormlite.stmt.PreparedQuery;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;
import com.pelnerel.trackitassessment.utilities.SaveManageAssessmentSetting;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class ClearAssessmentService extends Service {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    Handler mainHandler;

    Exception lastError;
    /**
     * Fetched fresh from the DatabaseManager singleton on every call; no helper is kept in a
     * field.
     */
    private DatabaseHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper();
    }

    /**
     * Posted once per clear from the worker's finally block, whether the clear finished or threw.
     * A notice is shown only when lastError has a non-empty message; otherwise the service just
     * stops. It uses id 218760, not the foreground id 8995, so the notice stays after
     * stopForeground(true) removes the ongoing one.
     */
    private void reportErrorAndStop() {
        String text = "";
        if (lastError != null) text = lastError.getMessage();
        if (text != null && !text.isEmpty()) {
            notificationBuilder.setOngoing(false).setContentTitle("App memory optimization").setSmallIcon(android.R.drawable.ic_menu_delete).setContentText(text);
            notificationManager.notify(218760, notificationBuilder.build());
        }
        stopForeground(true);
        stopSelf();
    }

    private long now;
    /**
     * Epoch milliseconds of 23:59:59 four days back. If parsing throws, it keeps its previous
     * value, which is 0 before the first successful run.
     */
    private long cutoffTime;
    public void clearOldAssessments() {

        // The first two formats build the temp export XML names and TimeStampFormat builds the zip
        // name. TimeStampFormat uses 12-hour hh, so a start time of 14:05:09 gives 14_05_09 in the
        // XML names but 020509 in the zip name.
        DateFormat inputFormat = new SimpleDateFormat("yyyy_MM_dd");
        DateFormat inputFormattorTime = new SimpleDateFormat("HH_mm_ss");
        DateFormat TimeStampFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
        DateFormat format;
        format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        System.out.println("Current date : " + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.YEAR));

        // Formatting and then parsing through a pattern with whole seconds drops the milliseconds,
        // so now and cutoffTime fall on whole seconds.
        String nowStr = format.format(calendar.getTime());
        try {
            now = format.parse(nowStr).getTime();
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }
        // Steps back four calendar days, then HOUR 11 with PM gives 23:59:59. A run on the 10th
        // sets the cutoff to 23:59:59 on the 6th.
        calendar.add(Calendar.DAY_OF_MONTH, -4);
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        System.out.println("date before 4 day: " + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.YEAR));

        String dateBefore4Day = format.format(calendar.getTime());
        try {
            cutoffTime = format.parse(dateBefore4Day).getTime();
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }

        try {
            // Filters on mAssessmentStatus for DELETED or SUBMITTED and on manufactured between 0
            // and cutoffTime. In SQL, BETWEEN includes both ends.
            PreparedQuery<Assessment> query = getDatabaseHelper()
                    .getGenericDao(Assessment.class)
                    .queryBuilder()
                    .where()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.DELETED)
                    .or()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITTED)
                    .and()
                    .between("manufactured", 0, cutoffTime)
                    .prepare();

            Log.e("query is============", query + String.valueOf(getDatabaseHelper().getGenericDao(Assessment.class).queryBuilder().prepare()) + "=====");

            Iterator<Assessment> assessmentIterator = getDatabaseHelper().getGenericDao(Assessment.class).query(query).iterator();

            while (assessmentIterator.hasNext()) {
                Assessment a = assessmentIterator.next();
                String image_url = "";
                // The stored image is a URI string. A string without a file: scheme makes new
                // File(URI) throw, which ends the whole loop in the catch below. length() returns
                // 0 for a missing file, so missing and empty files are skipped.
                if ((a.getAssessmentGraphicalImage() != null) && !a.getAssessmentGraphicalImage().isEmpty()) {
                    image_url = a.getAssessmentGraphicalImage();
                    File imagefile = new File(new URI(image_url));
                    if (imagefile.length() > 0) {
                        imagefile.delete();
                    }
                }
                // Runs one event query for every form item and every session, so the number of
                // queries is the item count times the session count. Only attachment files are
                // removed here; the event rows are left to the delete calls below.
                for (AssessmentFormPage pg : a.getAssessmentForm().getAssessmentPages()) {
                    for (AssessmentFormCategory c : pg.getAssessmentCategories()) {
                        for (AssessmentFormItem i : c.getAssessmentItems()) {
                            for (AssessmentSession s : a.getAssessmentSessions()) {
                                for (AssessmentEvent ev : getDatabaseHelper()
                                        .getGenericDao(AssessmentEvent.class)
                                        .queryBuilder()
                                        .where()
                                        .eq("mAssessmentSession", s)
                                        .and()
                                        .eq("mAssessmentFormItem", i.getId())
                                        .query()) {
                                    if (ev.getUndeletedEventAttachments().size() > 0 || (ev.getimageId() != null && !ev.getimageId().isEmpty())) {
                                        for (AssessmentEventAttachment ea : ev.getUndeletedEventAttachments()) {
                                            String img_url = ea.getAttachmentUri();
                                            image_url = "";
                                            if (!img_url.isEmpty()) {
                                                String[] spltdUrl = img_url.split("/");
                                                image_url = spltdUrl[spltdUrl.length - 1];
                                                image_url = "file:///storage/emulated/0/download/PelnerelAssessment/Attachments/" + image_url;
                                                File imagefile = new File(new URI(image_url));
                                                if (imagefile.length() > 0) {
                                                    imagefile.delete();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The settings entry is keyed by the start date's string form. This line runs
                // before the null check below, so a missing start date uses the key "null".
                SaveManageAssessmentSetting.DeleteObject(getApplicationContext(), a.getStartDate() + "");
                // Export files and database rows are removed only when a start date exists. An
                // assessment without one keeps its rows, so the next run selects it again.
                if (a.getStartDate() != null) {
                    String fileName = inputFormat.format(a.getStartDate()) + "-(TEMP_EXPORT)-" + inputFormattorTime.format(a.getStartDate()) + ".xml";
                    String fileNameAttachTemp = inputFormat.format(a.getStartDate()) + "-(ATTACH_TEMP)-" + inputFormattorTime.format(a.getStartDate()) + ".xml";
                    String exportFileNamez = TimeStampFormat.format(a.getStartDate()) + "_" + a.getAssessmentForm().getFormName() + "_" + "Assessment.zip";
                    File exportPath = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Exports/");
                    File exportZipPath = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/ZIP/");
                    File zippedFile = new File(exportZipPath, exportFileNamez);
                    File xmlFile = new File(exportPath, fileName);
                    File xmlATempFile = new File(exportPath, fileNameAttachTemp);

                    if (xmlFile.exists()) {
                        xmlFile.delete();
                    }
                    if (xmlATempFile.exists()) {
                        xmlATempFile.delete();
                    }
                    if (zippedFile.exists()) {
                        zippedFile.delete();
                    }
                    // The assessment is deleted first, then its grade selections by assessment id.
                    getDatabaseHelper().deleteAssessment(a);
                    getDatabaseHelper().deleteAssessmentEventGradeSelection(a.getId());
                }
            }
        } catch (Exception e) {
            lastError = e;
            FirebasePostException.postException(e);
        } finally {
            // The finally block posts to the main-thread handler, so the notice, stopForeground
            // and stopSelf run on the main thread after the worker is done.
            mainHandler.post(() -> {
                reportErrorAndStop();
            });
        }

    }

    /**
     * startForeground runs at creation, which starting through startForegroundService requires.
     * The Handler is made here on the main thread, so it posts to the main looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = NotificationUtil.makeNotification("ClearAssessments", "DeletingAssessments...", "", getApplicationContext(), notificationManager, NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_delete);
        startForeground(8995, notificationBuilder.build());
        mainHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start runs its own clear thread, and these threads share the now, cutoffTime and
        // lastError fields. START_NOT_STICKY means the service is not recreated if it is killed.
        new Thread(this::clearOldAssessments).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
