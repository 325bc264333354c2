/*
 * End-to-end tests of how assessment forms reach the New assessment grid. Forms arrive in the
 * database from a push message, from the daily AutoUpdateService, from the Driver updates menu
 * item or from a manual import of the forms folder, and the grid shows only those of the user's
 * departments. formUpdatePush is static so other tests can use it. It runs the Firebase handler on
 * its own thread, waits for the dialog, accepts it and waits for the result toast. formsShown and
 * names read form names straight from the grid's adapter. After a test edits the served data under
 * the inherited folder, it calls restartServer before the next push.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnerel.trackitassessment.FirebaseMessaging.MyFirebaseMessagingService;
import com.mobeta.android.dslv.DragSortListView;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import app.assessment.host.NewAssessmentFragment;
import com.pelnerel.trackitassessment.autoupdate.AutoUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The assessment forms: downloaded from the stand-in Manager web service when it says that they
 * changed, shown in the New assessment section.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends ManagerJobTest {

    /**
     * A form-update push message as Firebase delivers it, on its own thread; then the user's
     * "Update Forms" in the dialog that it shows, and the update to its end.
     */
    static void formUpdatePush(MainActivity main) throws Exception {
        // The service reads these keys to recognise a system formUpdate message, and RemoteMessage
        // wraps the bundle as its data.
        Bundle data = new Bundle();
        data.putString("messageType", "SystemMessage");
        data.putString("message_Event", "formUpdate");
        data.putString("messageBody", "New assessment forms are ready");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Run off the main thread, as Firebase delivers messages, so the dialog appears only after
        // the handler has passed its work to the UI; the test therefore waits for it instead of
        // asserting at once.
        new Thread(() -> service.onMessageReceived(new RemoteMessage(data))).start();
        AppStarter.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Cleared before the click so that the wait below can only be satisfied by a toast raised
        // by this update, not one left from login or an earlier push.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for any toast, and the next line checks its text, so a different toast fails the
        // assertion instead of timing out.
        AppStarter.waitFor("the forms update", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Forms updated", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits until the grid has a non-empty adapter, so this can be used only when the user should
     * see at least one form.
     */
    private static List<String> formsShown(MainActivity main) throws Exception {
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        AppStarter.waitFor("the forms grid", () -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
        return names(grid);
    }

    private static List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        // The null check in the loop condition returns an empty list while the grid has no
        // adapter, which lets waits call this repeatedly before the forms load.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((AssessmentForm) grid.getAdapter().getItem(i)).getFormName());
        }
        return names;
    }

    @Test
    public void formUpdatePushDownloadsTheFormsForTheNewAssessmentSection() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");

        formUpdatePush(main);
        List<String> stored = new ArrayList<>();
        // The database holds forms of every department, unlike the grid.
        for (AssessmentForm form : DatabaseManager.getInstance().getAssessmentForms(true)) {
            stored.add(form.getFormName());
        }
        // Daily Vehicle Inspection is stored but, as the next assertions show, is not in the grid
        // for this user.
        assertTrue(stored.containsAll(Arrays.asList("Bus Operator Road Test", "Trainee Driver Certification", "Daily Vehicle Inspection")));
        assertTrue(DatabaseManager.getInstance().getHelper().getDao(Courses.class).countOf() > 0);
        // Alice is in Operations and Training: the Maintenance form stays hidden
        List<String> shown = formsShown(main);
        // An exact count, so any form from a department the user is not in would fail here.
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Bus Operator Road Test", "Trainee Driver Certification", "Roadeo: Right Hand Reverse")));
    }

    @Test
    public void theSectionFiltersByDepartmentAndOpensTheChosenForm() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        formUpdatePush(main);

        Spinner filter = main.findViewById(R.id.departmentSpinner);
        // Picks the entry named Training; if there is none, the selection stays put and the wait
        // below runs out.
        for (int i = 0; i < filter.getCount(); i++) {
            if (((FormGroup) filter.getItemAtPosition(i)).getGroupName().equals("Training")) {
                filter.setSelection(i);
            }
        }
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        // Exactly one form belongs to Training, so the filter has applied once the count reaches
        // 1.
        AppStarter.waitFor("the Training forms", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        AssessmentForm form = (AssessmentForm) grid.getAdapter().getItem(0);
        assertEquals("Trainee Driver Certification", form.getFormName());

        // getView with no convertView builds a fresh row whose click handler opens the form, and
        // the shadow records the started intent.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PreAssessmentActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries the form's database id from getId, not its formId string, with -1 if
        // it is missing.
        assertEquals(form.getId(), opened.getIntExtra("formId", -1));
    }

    @Test
    public void formsReorderedInTheSettingsShowInTheirNewOrder() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        formUpdatePush(main);
        List<String> before = formsShown(main);

        PreferenceFragment screen = AppStarter.openSettings(main, "AssessmentFormsPreferencesFragment");
        screen.findPreference("manageForms").performClick(screen.getPreferenceScreen());
        // The management screen is built from the intent that the preference click started, so it
        // gets the same extras the app passes.
        ActivityController<ManageFormsActivity> manage = Robolectric.buildActivity(ManageFormsActivity.class,
                shadowOf(screen.getActivity()).getNextStartedActivity()).setup();
        DragSortListView list = manage.get().getListView();
        // The user drags the first form below the others
        Field dropListener = DragSortListView.class.getDeclaredField("mDropListener");
        dropListener.setAccessible(true);
        ((DragSortListView.DropListener) dropListener.get(list)).drop(0, list.getCount() - 1);
        // The management screen is taken through its whole teardown before the grid reloads.
        manage.pause().stop().destroy();

        ((NewAssessmentFragment) main.getSupportFragmentManager().findFragmentByTag("NewAssessment")).reloadForms();
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        // Waits for the same number of forms in a different order, since the reload may show the
        // old list first.
        AppStarter.waitFor("the forms in their new order", () -> names(grid).size() == before.size() && !names(grid).equals(before));
        List<String> after = names(grid);
        // With A, B, C becoming B, C, A, the old first form is now last.
        assertEquals(before.get(0), after.get(after.size() - 1));
        // The old second form is now first.
        assertEquals(before.get(1), after.get(0));
    }

    @Test
    public void formFilesInTheFormsFolderAreImported() throws Exception {
        // mkdirs creates the folder on a fresh install and leaves it alone if it already exists.
        File forms = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Forms/");
        forms.mkdirs();
        Files.copy(new File("stubs/standin/manager/data/DEMO/forms/2001.xml").toPath(), new File(forms, "2001.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // This file is not a form, so the import must skip it and exactly one form ends up in the
        // database.
        Files.write(new File(forms, "notes.xml").toPath(), "<notes/>".getBytes(StandardCharsets.UTF_8));
        // Launches the app and takes the activity it moves to without logging anyone in, so the
        // import does not depend on a session.
        MainActivity main = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();

        PreferenceFragment screen = AppStarter.openSettings(main, "AssessmentFormsPreferencesFragment");
        screen.findPreference("assessmentFormManualImport").performClick(screen.getPreferenceScreen());
        // Waits for the first stored form; the count is then checked on the full list.
        AppStarter.waitFor("the import", () -> !DatabaseManager.getInstance().getAssessmentForms(true).isEmpty());
        List<AssessmentForm> imported = DatabaseManager.getInstance().getAssessmentForms(true);
        assertEquals(1, imported.size());
        assertEquals("Daily Vehicle Inspection", imported.get(0).getFormName());
    }

    @Test
    public void theDailyUpdateBringsPdfFormsThatOpenWithTheirToken() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");

        // The daily update's worker starts the service
        Robolectric.buildService(AutoUpdateService.class, new Intent(application, AutoUpdateService.class)).create().startCommand(0, 1);
        AppStarter.waitFor("the PDF forms", () -> !DatabaseManager.getInstance().getPdfForms().isEmpty());
        // Stored assessment forms outnumber the PDF forms, so the update also brings forms that
        // are not PDFs.
        assertTrue(DatabaseManager.getInstance().getAssessmentForms(true).size() > DatabaseManager.getInstance().getPdfForms().size());

        // The section shows what the update brought
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        AppStarter.waitFor("the Training Feedback Survey", () -> names(grid).contains("Training Feedback Survey"));
        int position = names(grid).indexOf("Training Feedback Survey");
        grid.getAdapter().getView(position, null, grid).performClick();
        // peek leaves the intent in place so the next line can take it.
        AppStarter.waitFor("the PDF form's page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL carries the PDF form id 9002, the Pid 101 and a token parameter, and the full
        // URL is the failure message.
        assertTrue(page.getDataString(), page.getDataString().contains("PdfFormID=9002&Pid=101&token="));
        // "token=" has 6 characters, so the URL must run past it, meaning the token is not empty.
        assertTrue(page.getDataString().length() > page.getDataString().indexOf("token=") + 6);
    }

    @Test
    public void driverUpdatesOfTheMenuBringTheFormsIntoTheSection() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.itemDriverUpdates));
        // Robolectric records started services without running them, so the service is built from
        // the intent the menu started; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(AutoUpdateService.class, ManageAssessmentsTest.nextStarted(application, AutoUpdateService.class))
                .create().startCommand(0, 1);
        assertTrue(formsShown(main).containsAll(Arrays.asList("Bus Operator Road Test", "Trainee Driver Certification")));
    }

    @Test
    public void aFormOfAnotherDepartmentStaysHidden() throws Exception {
        // Compared as an exact ordered list for the second user.
        MainActivity main = AppStarter.loggedIn(application, "P1002", "demo1002");

        formUpdatePush(main);
        assertEquals(Arrays.asList("Bus Operator Road Test", "Roadeo: Right Hand Reverse"), formsShown(main));
    }

    @Test
    public void onlyAFormWhoseChecksumChangedIsDownloadedAgain() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        formUpdatePush(main);
        // Kept so that its database id can be compared after the second update.
        AssessmentForm training = DatabaseManager.getInstance().getAssessmentForm("1002");

        // The served copy under the temporary folder is edited, not the file in stubs, so other
        // tests see the original.
        File roadTest = new File(folder.getRoot(), "data/DEMO/forms/1001.xml");
        String xml = new String(Files.readAllBytes(roadTest.toPath()), StandardCharsets.UTF_8);
        // Raises the version and changes the title so that the form's checksum differs; if either
        // text is missing, that replace does nothing.
        Files.write(roadTest.toPath(), xml.replace("version=\"1.1\"", "version=\"1.2\"")
                .replace("<Title>Bus Operator Road Test</Title>", "<Title>Bus Operator Road Test 2027</Title>").getBytes(StandardCharsets.UTF_8));
        restartServer();

        formUpdatePush(main);
        assertTrue(formsShown(main).contains("Bus Operator Road Test 2027"));
        // The old title is gone, so the changed form replaced its record instead of being added
        // beside it.
        assertTrue(!formsShown(main).contains("Bus Operator Road Test"));
        // The unchanged form keeps its database id, so it was not deleted and stored again.
        assertEquals(training.getId(), DatabaseManager.getInstance().getAssessmentForm("1002").getId());
    }
}
