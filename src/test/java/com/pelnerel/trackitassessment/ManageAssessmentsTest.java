/*
 * Tests of MainActivity's Manage assessments section and its recycle bin, run under Robolectric
 * against the server of ManagerJobTest. A test begins a road test, opens the section on that
 * assessment with manage, picks a menu item and answers the section's dialog with answer. For
 * submissions and exports, submitService prepares a SubmitExportService controller before the
 * click, and deliver afterwards starts it with the intent the section recorded. Outcomes are then
 * polled from the assessment's status in the database, the exports folder, the files of the
 * server's S3 folder, notifications and started activities. serve edits a data file and restarts
 * the server, and submit keeps in the dialog field the class of the dialog the server's answers
 * led to.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.zip.ZipInputStream;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.recommendation.RecommendationMailActivity;
import com.pelnerel.trackitassessment.services.SubmitExportService;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.assessment.host.AssessmentHost;
import standin.s3.S3Server;

/**
 * MainActivity's Manage assessments section on an assessment made from the road test's header,
 * and the recycle bin of its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAssessmentsTest extends ManagerJobTest {

    /**
     * The main screen on its Manage assessments section, with the assessment's row selected.
     */
    static MainActivity manage(int assessmentId) throws Exception {
        // A new MainActivity is built on each call. Tab 1 is the Manage section.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        tabs.selectTab(tabs.getTabAt(1));
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        // The wait ends only once the list has more than one row.
        AppStarter.waitFor("the assessments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Every row whose id matches is clicked. With Integer.MIN_VALUE no row matches, so the
        // section opens with nothing selected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == assessmentId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, assessmentId);
            }
        }
        return main;
    }

    /**
     * The road test begun on the assessment screen (its first session gives the assessment its
     * start date): the assessment's id.
     */
    static int beginRoadTest(Application application) throws Exception {
        // -1 if the begun screen carries no assessmentId.
        return AssessmentTest.begin(application).getIntent().getIntExtra("assessmentId", -1);
    }

    /**
     * The submission service as Android runs it: created, bound by whoever binds it, and started
     * with the intent the section starts it with (deliver()).
     */
    static ServiceController<SubmitExportService> submitService(Application application) {
        // The service is created but not started. Its binder is registered so that the app's
        // bindService reaches this instance; for that, it must be called before the section binds,
        // that is, before the menu click.
        ServiceController<SubmitExportService> service = Robolectric.buildService(SubmitExportService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SubmitExportService.class), service.get().onBind(null));
        return service;
    }

    static void deliver(Application application, ServiceController<SubmitExportService> service) throws Exception {
        // The service is started with the intent the section recorded, using flags 0 and start id
        // 1.
        service.withIntent(nextStarted(application, SubmitExportService.class)).startCommand(0, 1);
    }

    /**
     * The intent that started the given service; other services started before it (the
     * assessment screen's location service) pass by.
     */
    static Intent nextStarted(Application application, Class<?> type) throws Exception {
        // Each poll looks at the next recorded start. A start of another class is consumed and
        // polling continues; the wait ends when the next start is of the given class, which is
        // then taken.
        AppStarter.waitFor(type.getSimpleName() + "'s start", () -> {
            Intent next = shadowOf(application).peekNextStartedService();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(application).getNextStartedService();
                return false;
            }
            return next != null;
        });
        return shadowOf(application).getNextStartedService();
    }

    static String read(File file) {
        try {
            // trim drops trailing whitespace, so endsWith checks on the closing tag work. The
            // IOException is rethrown unchecked so read can be called inside lambdas.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The section's dialog answered with this button: the dialog's class.
     */
    static Class<?> answer(MainActivity main, int button) throws Exception {
        // The dialog fragment is tagged "dialog" and appears asynchronously. Its class is returned
        // so callers can tell which dialog the server's answers opened.
        AppStarter.waitFor("the dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        return dialog.getClass();
    }

    /**
     * A data file of the stand-in Manager edited and served (the S3 client pointed at the S3
     * stand-in that comes with it).
     */
    private void serve(String file, String from, String to) throws IOException {
        File data = new File(folder.getRoot(), "data/" + file);
        // The file in the test folder is rewritten with the replacement applied to every
        // occurrence, and the server is restarted so it serves the new data.
        Files.write(data.toPath(), read(data).replace(from, to).getBytes(StandardCharsets.UTF_8));
        restartServer();
        // The endpoint is stored after the restart, so the app's S3 client uses the restarted
        // server's S3 URL.
        prefs.edit().putString("awsS3Endpoint", server.getS3().getUrl()).apply();
    }

    /** The submit dialog that the server's answers opened last. */
    private Class<?> dialog;

    /** The assessment submitted from the Manage section with this button of the submit dialog that the server's answers open. */
    private MainActivity submit(int id, int button) throws Exception {
        // The order matters: the service must be ready to be bound before the click, and it is
        // started only after the dialog has been answered.
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        dialog = answer(main, button);
        deliver(application, service);
        return main;
    }

    @Test
    public void anExportWritesTheAssessmentAsXmlToStorage() throws Exception {
        int id = beginRoadTest(application);
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemExport);
        answer(main, DialogInterface.BUTTON_POSITIVE);
        deliver(application, service);
        // Exports are written under the storage path's PelnerelAssessment/Exports.
        File exports = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Exports");
        // Beside the submissions' temporary exports (TEMP_EXPORT, ATTACH_TEMP)
        AppStarter.waitFor("the export", () -> exports.listFiles(file -> !file.getName().contains("TEMP")).length == 1
                && read(exports.listFiles(file -> !file.getName().contains("TEMP"))[0]).endsWith("</VigilForm>"));
        String xml = read(exports.listFiles(file -> !file.getName().contains("TEMP"))[0]);
        assertTrue(xml, xml.contains("Ben R Carter") && xml.contains("Bus Operator Road Test"));
        // Its notification ends with the tick and can be swiped away
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the assessment's id. It is done when its icon becomes the tick.
        AppStarter.waitFor("the export's notification", () -> shadowOf(notifications).getNotification(id).icon == R.drawable.notification_tick_icon);
        // With FLAG_ONGOING_EVENT cleared, the notification can be dismissed.
        assertEquals(0, shadowOf(notifications).getNotification(id).flags & Notification.FLAG_ONGOING_EVENT);
        // and the assessment is no longer being submitted
        assertEquals(Assessment.AssessmentStatus.COMPLETE, status(id));
    }

    @Test
    public void aSubmittedAssessmentIsUploadedToS3AsAZip() throws Exception {
        int id = beginRoadTest(application);
        // The server's date is the device's and the assessor may submit: the options, Direct submit
        MainActivity main = submit(id, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AssessmentHost.SubmitOptionsDialog.class, dialog);
        // SUBMITTED is reached only after the upload.
        AppStarter.waitFor("the submission", () -> status(id) == Assessment.AssessmentStatus.SUBMITTED);

        // The zip in S3 under the bucket and the site holds the export, auto-populated on upload
        String xml = zipEntry(uploads());
        // The uploaded zip's XML must name the driver, carry the date filled in on upload, and
        // have SubmitType="2".
        assertTrue(xml, xml.contains("Ben R Carter") && xml.contains("2019-04-01") && xml.contains("SubmitType=\"2\""));
        // A submitted assessment leaves the list
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        // The submitted assessment's id must not appear in any remaining row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getAdapter().getItemId(i) != id);
        }
    }

    @Test
    public void withTheMailBoxTickedTheSubmissionCarriesTheMailForTheChosenRecipients() throws Exception {
        int id = beginRoadTest(application);
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        AppStarter.waitFor("the options", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog options = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Ticking the mail box makes the options' Submit open the mail screen before anything is
        // sent.
        options.findViewById(R.id.reportSendCheckBox).performClick();
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail screen: the first recipient ticked, a body typed, sent back with its code, 800
        AppStarter.waitFor("the mail screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent mailing = shadowOf(main).getNextStartedActivityForResult().intent;
        RecommendationMailActivity mail = Robolectric.buildActivity(RecommendationMailActivity.class, mailing).setup().get();
        RecyclerView recipients = mail.findViewById(R.id.recyclerView);
        AppStarter.waitFor("the recipients", () -> recipients.findViewHolderForAdapterPosition(0) != null);
        // The first recipient's row is ticked once the RecyclerView has laid it out.
        recipients.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reportSendCheckBox).performClick();
        ((EditText) mail.findViewById(R.id.messageEdiText)).setText("Please review the stops");
        mail.findViewById(R.id.submitButton).performClick();
        // Robolectric does not pass results back between activities, so the mail screen's result
        // code and intent are handed to the main screen here, before the service is started.
        shadowOf(main).receiveResult(mailing, shadowOf(mail).getResultCode(), shadowOf(mail).getResultIntent());
        deliver(application, service);
        AppStarter.waitFor("the submission", () -> status(id) == Assessment.AssessmentStatus.SUBMITTED);
        String xml = zipEntry(uploads());
        // The typed message must appear in the submitted XML's recommendation mail details.
        assertTrue(xml, xml.contains("<RecommendEmailDetail><Message>Please review the stops</Message>"));
    }

    @Test
    public void aServerDateOtherThanTheDevicesStopsTheSubmission() throws Exception {
        int id = beginRoadTest(application);
        // The first available zone whose current date differs from the device's. Serving the
        // company in that zone makes the server's date differ from the device's.
        String zone = ZoneId.getAvailableZoneIds().stream().filter(z -> !LocalDate.now(ZoneId.of(z)).equals(LocalDate.now())).findFirst().get();
        serve("companies.xml", "<Company code=\"DEMO\"", "<Company code=\"DEMO\" timeZone=\"" + zone + "\"");
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        AppStarter.waitFor("the date settings", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The submission stops before any dialog: the device's date settings are opened, the toast
        // is shown and the status stays INCOMPLETE.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Please reset your device date and then try to submit the form!", ShadowToast.getTextOfLatestToast());
        assertEquals(Assessment.AssessmentStatus.INCOMPLETE, status(id));
    }

    @Test
    public void aFormDateOfAnotherYearThanTheDevicesStopsTheSubmission() throws Exception {
        int id = beginRoadTest(application);
        Assessment assessment = DatabaseManager.getInstance().getAssessment(id);
        // For a device year Y, the form's Date becomes 01-Apr-(Y-1). It is committed to the
        // database so the section reads it.
        String lastYear = "01-Apr-" + (LocalDate.now().getYear() - 1);
        assessment.setAssessmentDetail(assessment.getAssessmentForm().getAssessmentFormDetailById("Date"), lastYear.getBytes());
        assessment.commit(DatabaseManager.getInstance().getHelper());
        // The options' Submit (valid)
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        // The negative button is the options' Submit (valid), which checks the form's year against
        // the device's.
        answer(main, DialogInterface.BUTTON_NEGATIVE);
        String alert = "Please check year (" + (LocalDate.now().getYear() - 1) + ") as the Tablet year and Form year must be the same!";
        AppStarter.waitFor("the alert", () -> alert.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(Assessment.AssessmentStatus.INCOMPLETE, status(id));
    }

    @Test
    public void anAssessorWithoutTheSubmitPrivilegeSubmitsForApproval() throws Exception {
        int id = beginRoadTest(application);
        // With submit="N" for pid 101, the server's answers lead to the approval dialog instead of
        // the options.
        serve("DEMO/privileges.xml", "<Privilege pid=\"101\" forms=\"*\" submit=\"Y\"", "<Privilege pid=\"101\" forms=\"*\" submit=\"N\"");
        // Validate upload
        submit(id, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(AssessmentHost.SubmitApprovalDialog.class, dialog);
        AppStarter.waitFor("the submission", () -> status(id) == Assessment.AssessmentStatus.SUBMITTED);
        // A submission for approval carries SubmitType="0".
        assertTrue(zipEntry(uploads()).contains("SubmitType=\"0\""));
    }

    @Test
    public void anAssessmentThatTheServerDoesNotValidateIsNotUploaded() throws Exception {
        int id = beginRoadTest(application);
        // Limiting pid 101 to form 2001 makes the server reject this road test, which uses form
        // 1001.
        serve("DEMO/privileges.xml", "<Privilege pid=\"101\" forms=\"*\"", "<Privilege pid=\"101\" forms=\"2001\"");
        submit(id, DialogInterface.BUTTON_NEUTRAL);
        AppStarter.waitFor("the submission's end", () -> status(id) == Assessment.AssessmentStatus.SUBMIT_ERROR);
        // The server's reason is stored with the assessment, and the S3 folder is never created.
        assertEquals("Assessor P1001 may not assess form 1001.", DatabaseManager.getInstance().getAssessment(id).getSubmitError());
        assertFalse(uploads().exists());
    }

    @Test
    public void aSubmissionThatLosesTheNetworkAfterValidationEndsAndLetsTheServiceStop() throws Exception {
        int id = beginRoadTest(application);
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        answer(main, DialogInterface.BUTTON_POSITIVE);
        // The device goes offline as the service takes the submission
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deliver(application, service);
        AppStarter.waitFor("the submission's end", () -> status(id) == Assessment.AssessmentStatus.SUBMIT_ERROR);
        // After the SUBMIT_ERROR, the service must stop itself.
        AppStarter.waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theDestroyedServiceNoLongerWatchesTheNetwork() throws Exception {
        ConnectivityManager network = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The count before the service exists. Creating and destroying it must leave the same
        // count, so every network callback it registered is removed.
        int watching = shadowOf(network).getNetworkCallbacks().size();
        submitService(application).destroy();
        assertEquals(watching, shadowOf(network).getNetworkCallbacks().size());
    }

    @Test
    public void anUploadThatFailsIsResumedFromItsNotification() throws Exception {
        int id = beginRoadTest(application);
        // The port is kept so S3 can be started again where the stored endpoint points.
        int port = server.getS3().getPort();
        server.getS3().stop();
        submit(id, DialogInterface.BUTTON_POSITIVE);
        // With S3 down, the upload pauses instead of failing.
        AppStarter.waitFor("the upload to pause", () -> status(id) == Assessment.AssessmentStatus.PAUSED);
        assertFalse(uploads().exists());

        // S3 back, the notification's Upload Resume
        S3Server s3 = S3Server.start(port, new File(folder.getRoot(), "data/s3"));
        try {
            Notification paused = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
            // The paused notification's first action resumes the upload. Sending its PendingIntent
            // restarts the upload against the new S3 server.
            assertEquals("Upload Resume", paused.actions[0].title.toString());
            paused.actions[0].actionIntent.send();
            AppStarter.waitFor("the resumed upload", () -> status(id) == Assessment.AssessmentStatus.SUBMITTED);
            assertTrue(zipEntry(uploads()).contains("Ben R Carter"));
        } finally {
            // S3 is stopped even when an assertion fails.
            s3.stop();
        }
    }

    @Test
    public void anAssessmentSubmittedForReviewIsDownloadedByItsDriverIntoTheList() throws Exception {
        // The road test served as a downloadable form: its submission for review carries its tables
        serve("DEMO/forms/1001.xml", "Downloadable=\"False\"", "Downloadable=\"True\"");
        int id = beginRoadTest(application);
        MainActivity main = submit(id, DialogInterface.BUTTON_NEGATIVE);
        // The negative button leads to the date confirmation dialog.
        assertEquals(AssessmentHost.SubmitDateConfirmDialog.class, dialog);
        AppStarter.waitFor("the submission", () -> status(id) == Assessment.AssessmentStatus.SUBMITTED);

        // The main menu's download: the driver's assessments on the server, the first downloaded
        shadowOf(main).clickMenuItem(R.id.itemDownloadAssessment);
        DownloadAssessments download = (DownloadAssessments) AppStarter.next(main).get();
        ((TextView) download.findViewById(R.id.tv_driverID)).setText("P1002");
        download.findViewById(R.id.searchAssessments).performClick();
        ListView found = download.findViewById(R.id.assessmentsList);
        // Searching driver P1002 must find exactly one assessment on the server.
        AppStarter.waitFor("the driver's assessments", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.tv_downloadAssess).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the download", download::isFinishing);

        // Integer.MIN_VALUE selects no row, so the list is only read.
        ListView list = manage(Integer.MIN_VALUE).findViewById(R.id.listViewCompletedAssessments);
        Assessment downloaded = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows that are not assessments are skipped; the last assessment row is kept.
            if (list.getAdapter().getItem(i) instanceof Assessment) {
                downloaded = (Assessment) list.getAdapter().getItem(i);
            }
        }
        // It must be marked as downloaded and be a new assessment rather than the submitted one.
        assertTrue(downloaded.getDownloaded() && downloaded.getId() != id);
        assertEquals("Ben R Carter", new String(downloaded.getAssessmentDetailValue(downloaded.getAssessmentForm().getAssessmentFormDetailById("DriverName"))));
    }

    @Test
    public void reviewAndEditOpensTheAssessmentsSummary() throws Exception {
        int id = beginRoadTest(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemReviewAndEdit);
        PostAssessmentActivity post = (PostAssessmentActivity) AppStarter.next(main).get();
        // Review and Edit opens the summary screen for the selected assessment.
        assertEquals(id, post.getIntent().getIntExtra("assessmentId", -1));
        assertEquals("Ben R Carter", ((TextView) post.findViewById(R.id.driverName)).getText().toString());
    }

    @Test
    public void aNewSessionOfAnAssessmentIsOpenedOnTheAssessmentScreen() throws Exception {
        int id = beginRoadTest(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemAddNewSession);
        assertEquals(id, AssessmentTest.screenStartedBy(application, main).getIntent().getIntExtra("assessmentId", -1));
        // The first session came from beginning the road test, so adding one makes two.
        assertEquals(2, DatabaseManager.getInstance().getAssessment(id).getAssessmentSessions().size());
    }

    @Test
    public void theManagerWebSiteOpensInTheBrowser() throws Exception {
        // This assessment is made with PreAssessmentTest.startRoadTest rather than beginRoadTest.
        MainActivity main = manage(PreAssessmentTest.startRoadTest(application));
        shadowOf(main).clickMenuItem(R.id.itemVigilManager);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The browser gets the website URL stored at login.
        assertEquals(server.getBaseUrl() + "DEMO/Website/", site.getDataString());
    }

    private static Assessment.AssessmentStatus status(int id) {
        // The status is read from the database on each call, so waits see updates made by the app.
        return DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus();
    }

    /** The folder of the S3 stand-in's objects of the submissions' bucket and the site. */
    private File uploads() {
        // The S3 folder is laid out as data/s3/<bucket>/<company>.
        return new File(folder.getRoot(), "data/s3/" + application.getString(R.string.assessmentUploadBucket) + "/DEMO");
    }

    /** The text of the only entry of the only zip in this folder. */
    static String zipEntry(File folder) throws IOException {
        File[] zips = folder.listFiles();
        // Exactly one zip must exist, and only its first entry is read.
        assertEquals(1, zips.length);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zips[0]))) {
            zip.getNextEntry();
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aDeletedAssessmentIsRecoveredFromTheRecycleBin() throws Exception {
        int id = PreAssessmentTest.startRoadTest(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemDelete);
        AppStarter.waitFor("the delete confirmation", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The positive button confirms the deletion.
        answer(main, DialogInterface.BUTTON_POSITIVE);
        AppStarter.waitFor("the deletion", () -> DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus() == Assessment.AssessmentStatus.DELETED);
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        // The deleted assessment leaves the list with no rows.
        assertEquals(0, list.getAdapter().getCount());

        // The recycle bin from the main menu lists it first and selected; Recover, confirmed
        shadowOf(main).clickMenuItem(R.id.itemRecycleBin);
        Intent opened = shadowOf(main).getNextStartedActivity();
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class, opened).setup().get();
        ListView binList = bin.findViewById(R.id.listRecycle);
        AppStarter.waitFor("the recycle bin", () -> binList.getAdapter() != null && !binList.getAdapter().isEmpty());
        // The recycle bin must list the deleted assessment first.
        assertEquals(id, ((Assessment) binList.getAdapter().getItem(0)).getId());
        shadowOf(bin).clickMenuItem(R.id.itemRecover);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Recovery empties the bin, and the status becomes RECOVERED.
        AppStarter.waitFor("the recovery", () -> binList.getAdapter().isEmpty());
        assertEquals(Assessment.AssessmentStatus.RECOVERED, DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus());

        // The recovered assessment is listed again, so manage finds more than one row.
        assertTrue(manage(id).<ListView>findViewById(R.id.listViewCompletedAssessments).getAdapter().getCount() > 1);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheSelectedAssessmentIsShownInTheOverviewPanel() throws Exception {
        int id = beginRoadTest(application);
        MainActivity main = manage(id);
        assertEquals("Bus Operator Road Test", main.<TextView>findViewById(R.id.formName).getText().toString());
        // Only the first session exists, so the count reads "1 sessions".
        assertEquals("1 sessions", main.<TextView>findViewById(R.id.numberOfSessions).getText().toString());
    }
}
