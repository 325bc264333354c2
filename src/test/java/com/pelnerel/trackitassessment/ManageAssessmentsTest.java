package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.services.LocationUpdateService;
import com.pelnerel.trackitassessment.services.SubmitExportService;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        tabs.selectTab(tabs.getTabAt(1));
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        AppStarter.waitFor("the assessments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == assessmentId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, assessmentId);
            }
        }
        return main;
    }

    /**
     * The road test started from its header and begun on the assessment screen (its first session
     * gives the assessment its start date): the assessment's id.
     */
    static int beginRoadTest(Application application) throws Exception {
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Bus Operator Road Test");
        PreAssessmentTest.fillRoadTest(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        // The location service binds with its own binder (its track is the sessions' job)
        Intent service = new Intent(application, LocationUpdateService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(application, LocationUpdateService.class),
                Robolectric.buildService(LocationUpdateService.class).get().onBind(service));
        AssessmentActivity screen = (AssessmentActivity) AppStarter.next(header).get();
        return screen.getIntent().getIntExtra("assessmentId", -1);
    }

    /**
     * The submission service as Android runs it: created, bound by whoever binds it, and started
     * with the intent the section starts it with (deliver()).
     */
    static ServiceController<SubmitExportService> submitService(Application application) {
        ServiceController<SubmitExportService> service = Robolectric.buildService(SubmitExportService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SubmitExportService.class), service.get().onBind(null));
        return service;
    }

    static void deliver(Application application, ServiceController<SubmitExportService> service) throws Exception {
        // Other services started before it (the assessment screen's location service) pass by
        AppStarter.waitFor("the submission service's start", () -> {
            Intent next = shadowOf(application).peekNextStartedService();
            if (next != null && !next.getComponent().getClassName().equals(SubmitExportService.class.getName())) {
                shadowOf(application).getNextStartedService();
                return false;
            }
            return next != null;
        });
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 1);
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The section's confirmation dialog answered with its positive button.
     */
    static void confirm(MainActivity main) throws Exception {
        AppStarter.waitFor("the confirmation", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anExportWritesTheAssessmentAsXmlToStorage() throws Exception {
        int id = beginRoadTest(application);
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemExport);
        confirm(main);
        deliver(application, service);
        File exports = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Exports");
        AppStarter.waitFor("the export", () -> exports.list() != null && exports.list().length == 1 && read(exports.listFiles()[0]).endsWith("</VigilForm>"));
        String xml = read(exports.listFiles()[0]);
        assertTrue(xml, xml.contains("Ben R Carter") && xml.contains("Bus Operator Road Test"));
    }

    @Test
    public void aSubmittedAssessmentIsUploadedToS3AsAZip() throws Exception {
        int id = beginRoadTest(application);
        ServiceController<SubmitExportService> service = submitService(application);
        MainActivity main = manage(id);
        shadowOf(main).clickMenuItem(R.id.itemSubmit);
        // The server's date is the device's and the assessor may submit: the options, Direct submit
        confirm(main);
        deliver(application, service);
        AppStarter.waitFor("the submission", () -> DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus() == Assessment.AssessmentStatus.SUBMITTED);

        // The zip in S3 under the bucket and the site holds the export, auto-populated on upload
        String xml = zipEntry(new File(folder.getRoot(), "data/s3/" + application.getString(R.string.assessmentUploadBucket) + "/DEMO"));
        assertTrue(xml, xml.contains("Ben R Carter") && xml.contains("2019-04-01"));
        // A submitted assessment leaves the list
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getAdapter().getItemId(i) != id);
        }
    }

    /** The text of the only entry of the only zip in this folder. */
    static String zipEntry(File folder) throws IOException {
        File[] zips = folder.listFiles();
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
        ((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the deletion", () -> DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus() == Assessment.AssessmentStatus.DELETED);
        ListView list = main.findViewById(R.id.listViewCompletedAssessments);
        assertEquals(0, list.getAdapter().getCount());

        // The recycle bin from the main menu lists it first and selected; Recover, confirmed
        shadowOf(main).clickMenuItem(R.id.itemRecycleBin);
        Intent opened = shadowOf(main).getNextStartedActivity();
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class, opened).setup().get();
        ListView binList = bin.findViewById(R.id.listRecycle);
        AppStarter.waitFor("the recycle bin", () -> binList.getAdapter() != null && !binList.getAdapter().isEmpty());
        assertEquals(id, ((Assessment) binList.getAdapter().getItem(0)).getId());
        shadowOf(bin).clickMenuItem(R.id.itemRecover);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the recovery", () -> binList.getAdapter().isEmpty());
        assertEquals(Assessment.AssessmentStatus.RECOVERED, DatabaseManager.getInstance().getAssessment(id).getAssessmentStatus());

        assertTrue(manage(id).<ListView>findViewById(R.id.listViewCompletedAssessments).getAdapter().getCount() > 1);
    }
}
