/*
 * Robolectric tests of the post-assessment summary screen, run against the server and preferences
 * that the base class's setup prepares. Each test begins an assessment through other test classes'
 * helpers, often marks items with long clicks, then builds the summary for the stored assessment
 * id with summary(). From there it drives the Edit menu item, tabs, events list, task form, grade
 * dialog and pickers, and checks both the views and what DatabaseManager stored. Several tests
 * save or recreate an activity's state to check that a dialog left without what opened it closes.
 * The static helpers search view trees, so other test classes can reuse them.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import app.assessment.confirmation.PostAssessmentEnrollSheet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * PostAssessmentActivity on an assessment begun from the road test's header.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAssessmentTest extends ManagerJobTest {

    @Test
    public void theSummaryShowsTheAssessmentAndSavesItsEdits() throws Exception {
        int id = ManageAssessmentsTest.beginRoadTest(application);
        PostAssessmentActivity post = summary(application, id);
        AppStarter.waitFor("the summary", () -> true);
        assertEquals("Ben R Carter", ((TextView) post.findViewById(R.id.driverName)).getText().toString());
        assertEquals("Bus Operator Road Test", ((TextView) post.findViewById(R.id.formName)).getText().toString());
        // A road test begun once is expected to hold a single session, so the sessions list has
        // exactly one child.
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.sessionsList)).getChildCount());

        // Edit, a comment typed, Save: stored with the assessment
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ((EditText) post.findViewById(R.id.commentEdit)).setText("Smooth stops, check mirrors more often");
        // The same menu item both enters Edit and saves, so this second click saves the comment.
        // The check covers both the stored assessment and the read-only comment view shown after
        // saving.
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        assertEquals("Smooth stops, check mirrors more often", DatabaseManager.getInstance().getAssessment(id).getComments());
        assertEquals("Smooth stops, check mirrors more often", ((TextView) post.findViewById(R.id.commentText)).getText().toString());
    }

    @Test
    public void aMarkedEventIsCommentedOnAndIgnoredInTheEventsList() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        // The summary is opened by this id. A screen started without the extra yields -1, which
        // matches no stored assessment.
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        // A long click on the row's positive button records a mark, which is the event the summary
        // later lists.
        AssessmentTest.row(AssessmentTest.turnTo(screen, 1), "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the mark", () -> true);
        PostAssessmentActivity post = summary(application, id);
        // The events tab tapped: the marked item's row with its count
        TabHost tabs = post.findViewById(android.R.id.tabhost);
        // Tab index 1 is the events tab. The wait below checks its tag, so a reordered tab widget
        // fails there rather than at the row checks.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        ListView rows = post.findViewById(R.id.sidebarEventsList);
        // More than one child is required because the marked item is read at position 1, not 0.
        AppStarter.waitFor("the events tab's rows", () -> "AssessmentEvents".equals(tabs.getCurrentTabTag()) && rows.getChildCount() > 1);
        assertEquals("Tyres and wheels: tread, sidewalls, inflation, wheel nuts", ((TextView) rows.getChildAt(1).findViewById(R.id.coreSkillName)).getText().toString());
        assertEquals("1", ((TextView) rows.getChildAt(1).findViewById(R.id.eventCount)).getText().toString());
        // In Edit, the marked item opened: its event
        ListView events = markedItemsEvents(post);
        // The adapter builds a fresh view for position 1, and the clicks below go to that view's
        // listeners, not to a row on screen.
        View event = events.getAdapter().getView(1, null, events);
        event.findViewById(R.id.editEventComment).performClick();
        // The dialog opened by the comment button is the most recent one, so it is taken as the
        // latest dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText_comment)).setText("Tread worn on the rear left");
        edit.findViewById(R.id.btn_Update).performClick();
        event.findViewById(R.id.ignoreEventButton).performClick();

        // Only one item was marked, so the first session's first event is that mark. The typed
        // comment is stored as the event's input value.
        AssessmentEvent stored = DatabaseManager.getInstance().getAllEventsInSession(
                DatabaseManager.getInstance().getAssessment(id).getAssessmentSessions().iterator().next()).get(0);
        assertEquals("Tread worn on the rear left", stored.getInputValue());
        assertTrue(stored.isIgnored());
    }

    @Test
    public void bothEventsOfAnItemIgnoredLeaveItNoneCounted() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        ListView items = AssessmentTest.turnTo(screen, 1);
        AssessmentTest.row(items, "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("a mark", () -> true);
        // A second long click on the same row adds a second event to the same item.
        AssessmentTest.row(items, "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the marks", () -> true);
        PostAssessmentActivity post = summary(application, id);
        ListView events = markedItemsEvents(post);
        events.getAdapter().getView(1, null, events).findViewById(R.id.ignoreEventButton).performClick();
        // Positions 1 and 2 are the item's two events, after the list's first row.
        events.getAdapter().getView(2, null, events).findViewById(R.id.ignoreEventButton).performClick();
        ListView rows = post.findViewById(R.id.sidebarEventsList);
        // The count shows counted events, then all events in brackets. With 2 events and both
        // ignored, this gives "0 (2)".
        assertEquals("0 (2)", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.eventCount)).getText().toString());
    }

    /**
     * The land qualifier lays the events list beside the summary, so opening an item and going
     * back changes the fragment's level in place.
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheEventsBesideTheSummaryOpenAnItemAndGoBack() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        AssessmentTest.row(AssessmentTest.turnTo(screen, 1), "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the mark", () -> true);
        PostAssessmentActivity post = summary(application, id);
        markedItemsEvents(post);
        // Opening a marked item in markedItemsEvents moves the events fragment from level 0 to
        // level 1. The back button returns it to 0.
        assertEquals(1, post.getOverviewFragment().getEventsFragment().getCurrentLevel());
        post.findViewById(R.id.backButton).performClick();
        assertEquals(0, post.getOverviewFragment().getEventsFragment().getCurrentLevel());
    }

    @Test
    public void aTaskIsCreatedForAMarkedEventAndStoredAgainstIt() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        ListView items = AssessmentTest.turnTo(screen, 1);
        AssessmentTest.row(items, "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("a tick", () -> true);
        // This adds a second event, on page 2, beside the Tyres tick from page 1.
        markARollingStop(screen);
        // Index 1 is the rolling stop, the second event recorded.
        AssessmentEvent failed = AssessmentTest.events(screen).get(1);
        CreateTaskActivity create = (CreateTaskActivity) taskForm(id).get();
        // Only the event that took marks off is offered
        assertEquals(1, ((ListFragment) create.getFragmentManager().findFragmentByTag("TASK_EVENTS")).getListView().getAdapter().getCount());
        ((EditText) create.findViewById(R.id.taskDesc)).setText("Stop behind the line, count two");
        // The first task list rates its risk in the matrix
        View matrix = riskMatrix(create);
        // A matrix cell must be picked and the matrix saved before the task form's own save.
        AssessmentTest.cellOf(matrix).performClick();
        matrix.findViewById(R.id.saveButton).performClick();
        create.findViewById(R.id.btn_saveTask).performClick();
        // Saving the assessment follows the task save, and only then is the task read from its
        // DAO.
        shadowOf(create).clickMenuItem(R.id.itemSaveAssessment);

        // One task was created, so get(0) is the one just saved.
        Task task = DatabaseManager.getInstance().getHelper().getDao(Task.class).queryForAll().get(0);
        assertEquals(failed.getmId(), task.getEventId());
        assertEquals(id, task.getmAssessmentId());
        assertEquals("Stop behind the line, count two", task.getDescription());
    }

    /**
     * The task screen restored by the system with the risk matrix open: the matrix, which lacks
     * what opened it, closes, and the form opens it again with its cells.
     */
    @Test
    public void aTaskFormRestoredByTheSystemOffersTheMatrixAgain() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        markARollingStop(screen);
        ActivityController<? extends Activity> controller = taskForm(screen.getIntent().getIntExtra("assessmentId", -1));
        riskMatrix((CreateTaskActivity) controller.get());
        // recreate() destroys the activity and builds a new one from its saved state, with the
        // matrix dialog still recorded in the fragment manager.
        CreateTaskActivity restored = (CreateTaskActivity) controller.recreate().get();
        AppStarter.waitFor("the matrix to close", () -> restored.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog") == null);
        // riskMatrix waits for the dialog and its cells, so the test fails there if the restored
        // form cannot open the matrix again.
        riskMatrix(restored);
    }

    /**
     * A rolling stop marked, in the second category of the road test's page.
     */
    private static void markARollingStop(AssessmentActivity screen) throws Exception {
        // Page 2 must be shown before its categories fragment is read.
        AssessmentTest.turnTo(screen, 2);
        ListView categories = (ListView) AssessmentTest.categories(screen, 2).getView();
        // Position 1 selects the second category, which holds the rolling-stop row.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // The item list is looked up again by id after the category switch, so the row search sees
        // the second category's items.
        AssessmentTest.row(screen.findViewById(R.id.listViewAssessmentItems), "Rolling stop").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the marks", () -> true);
    }

    /**
     * Create Task of this assessment's summary, with the task lists fetched: the task screen,
     * its form open on the first event offered.
     */
    private ActivityController<? extends Activity> taskForm(int id) throws Exception {
        PostAssessmentActivity post = summary(application, id);
        AppStarter.waitFor("the summary", () -> true);
        shadowOf(post).clickMenuItem(R.id.itemCreateTask);
        // The controller of the activity that the summary started, which is the task screen.
        ActivityController<? extends Activity> controller = AppStarter.next(post);
        CreateTaskActivity create = (CreateTaskActivity) controller.get();
        // The fragment alone is not enough: getListView needs its created view, so both are waited
        // for.
        AppStarter.waitFor("the events", () -> create.getFragmentManager().findFragmentByTag("TASK_EVENTS") != null
                && ((ListFragment) create.getFragmentManager().findFragmentByTag("TASK_EVENTS")).getView() != null);
        // The latest dialog at this point is the one shown while task lists are fetched. Events
        // are offered only after it hides.
        Dialog updating = ShadowDialog.getLatestDialog();
        AppStarter.waitFor("the task lists", () -> !updating.isShowing());
        ((ListFragment) create.getFragmentManager().findFragmentByTag("TASK_EVENTS")).getListView().performItemClick(null, 0, 0);
        // The save button appears only once the form is inflated.
        AppStarter.waitFor("the task form", () -> create.findViewById(R.id.btn_saveTask) != null);
        return controller;
    }

    /**
     * The task form's risk matrix opened: its view, once its cells are shown.
     */
    private static View riskMatrix(CreateTaskActivity create) throws Exception {
        create.findViewById(R.id.matrixText).performClick();
        AppStarter.waitFor("the risk matrix", () -> create.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog") != null
                && create.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog").getView() != null);
        View matrix = create.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog").getView();
        // The dialog's view exists before its cells, so a second wait keeps callers from clicking
        // a missing cell.
        AppStarter.waitFor("the matrix's cells", () -> AssessmentTest.cellOf(matrix) != null);
        return matrix;
    }

    @Test
    public void theSessionCountsItsMarkedEventsAndAGradeIsStored() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        ListView items = AssessmentTest.turnTo(screen, 1);
        AssessmentTest.row(items, "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("a tick", () -> true);
        AssessmentTest.row(items, "Lights").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the marks", () -> true);
        PostAssessmentActivity post = summary(application, id);
        AppStarter.waitFor("the summary", () -> true);
        ViewGroup sessions = post.findViewById(R.id.sessionsList);
        // Two long clicks on two rows give two events, so the first session reports " (2 events)".
        assertEquals(" (2 events)", ((TextView) sessions.getChildAt(0).findViewById(R.id.sessionEventCount)).getText().toString());

        // In Edit, a grade picked for the first recommendation group
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        // In Edit, the grading button opens the grades dialog as the latest dialog.
        post.findViewById(R.id.editGradingButton).performClick();
        AlertDialog grades = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search is depth-first, so the first recommendation group's spinner is the first
        // found.
        Spinner grade = firstSpinner(grades.getWindow().getDecorView());
        // Selecting index 1 picks the second entry, and false skips the selection animation.
        grade.setSelection(1, false);
        ViewGroup rows = (ViewGroup) grade.getParent();
        // The group's label is the sibling right before its spinner in the same parent.
        String group = ((TextView) rows.getChildAt(rows.indexOfChild(grade) - 1)).getText().toString();
        grades.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the grades", () -> !grades.isShowing());
        // The grading text joins the group label and chosen grade with " : ".
        assertEquals(group + " : " + grade.getSelectedItem(), ((TextView) post.findViewById(R.id.gradingText)).getText().toString());
        // One group was graded, so one grade is stored for this assessment.
        assertEquals(1, DatabaseManager.getInstance().getHelper().getMultipleGradesSelected(id).size());
    }

    @Test
    public void anEventsPhotoIsShownInTheEventsListAndOpened() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        // Tapping the item on page 4 opens its dialog with the photo button.
        View dialog = AssessmentTest.tapped(screen, AssessmentTest.turnTo(screen, 4), "Wheelchair ramp");
        // External storage is set to the parent of the app's main path, so the photo location the
        // app builds falls under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonFunctions.StoragePath.MAIN_PATH).getParentFile().toPath());
        dialog.findViewById(R.id.addPhotoButton).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result carries no data. The photo's location was already given to the camera as
        // EXTRA_OUTPUT, which is read below.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        dialog.findViewById(R.id.acceptButton).performClick();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        PostAssessmentActivity post = summary(application, id);
        ListView events = markedItemsEvents(post);
        // Clicking the item's event row at position 1 shows its attachments list.
        events.getAdapter().getView(1, null, events).performClick();
        ListView attachments = post.findViewById(R.id.sidebarEventAttachmentsList);
        assertEquals(1, attachments.getAdapter().getCount());
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.pictureAttachment).performClick();
        Intent viewer = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer must be started with the same Uri the camera was told to write to.
        assertEquals(photo, viewer.getData());
    }

    @Test
    public void aDriveDetailEditedInEditIsSaved() throws Exception {
        int id = ManageAssessmentsTest.beginRoadTest(application);
        PostAssessmentActivity post = summary(application, id);
        AppStarter.waitFor("the summary", () -> true);
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ((TabHost) post.findViewById(android.R.id.tabhost)).setCurrentTabByTag("DriveDetails");
        LinearLayout rows = post.findViewById(R.id.driveDetailsEditPanel);
        PreAssessmentTest.type((EditText) detailInput(rows, "Direction"), "Eastbound");
        shadowOf(post).clickMenuItem(R.id.itemEditSave);

        Map<String, AssessmentDetail> stored = new HashMap<>();
        for (AssessmentDetail detail : DatabaseManager.getInstance().getAssessment(id).getAllAssessmentDetails()) {
            // Details are keyed by their form detail id, so the check finds "direction" whatever
            // the stored order.
            stored.put(detail.getFormDetail().getDetailId(), detail);
        }
        // The value is stored as bytes and decoded here with the platform's default charset.
        assertEquals("Eastbound", new String(stored.get("direction").getValue()));
    }

    @Test
    public void aDateAndTimeIsPickedForADriveDetailInEdit() throws Exception {
        int id = ManageAssessmentsTest.beginRoadTest(application);
        // The date picker tag is used when the preference flag is off; the next test sets it and
        // uses the other tag.
        assertEquals("14-Mar-2026 02:05 PM", pickIncidentTime(application, id, "preAssessmentDatePicker"));
    }

    @Test
    public void withTheLoginUsedInFormsADateAndTimeIsPickedForADriveDetail() throws Exception {
        // The flag changes which picker the row opens and enables the login-based rows.
        prefs.edit().putBoolean("enableTheLoginToPelnerel", true).apply();
        int id = ManageAssessmentsTest.beginRoadTest(application);
        assertEquals("14-Mar-2026 02:05 PM", pickIncidentTime(application, id, "DateTimePicker"));
    }

    /**
     * In Edit, with the login used in forms, a bus typed in its drive-details row: its vehicle
     * type is filled in.
     */
    @Test
    public void withTheLoginUsedInFormsABusTypedInEditFillsItsType() throws Exception {
        // The flag, Edit mode and the DriveDetails tab are all set by the helper before the panel
        // is read.
        LinearLayout rows = driveDetailsInEditWithTheLogin().findViewById(R.id.driveDetailsEditPanel);
        // The bus row's input is a container, so its autocomplete field is found inside it.
        PreAssessmentTest.type(detailInput(rows, "Bus").findViewById(R.id.autoText), "Bus 101");
        // The vehicle-type row is filled from the typed bus, not typed into.
        assertEquals("Bus[North Depot]", ((TextView) detailInput(rows, "Vehicle type")).getText().toString());
    }

    /**
     * With the login used in forms, a road test's summary in Edit at its drive details.
     */
    private PostAssessmentActivity driveDetailsInEditWithTheLogin() throws Exception {
        prefs.edit().putBoolean("enableTheLoginToPelnerel", true).apply();
        PostAssessmentActivity post = summary(application, ManageAssessmentsTest.beginRoadTest(application));
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        // The tab is chosen through the overview fragment here, not through the TabHost.
        post.getOverviewFragment().selectTab("DriveDetails");
        return post;
    }

    /**
     * The summary restored with the date picker of a drive detail open (a rotation): what opened
     * the picker is lost, so it closes.
     */
    @Test
    public void aDatePickerRestoredByTheSystemCloses() throws Exception {
        PostAssessmentActivity post = driveDetailsInEditWithTheLogin();
        detailInput(post.findViewById(R.id.driveDetailsEditPanel), "Date").performClick();
        AppStarter.waitFor("the picker", () -> post.getFragmentManager().findFragmentByTag("preAssessmentDatePicker") != null);
        Bundle saved = new Bundle();
        // State is saved through the instrumentation, as the system would save it before rotating.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(post, saved);
        // A new activity instance is built from the same intent and saved bundle, so it restores
        // the open picker fragment.
        PostAssessmentActivity restored = Robolectric.buildActivity(PostAssessmentActivity.class, post.getIntent()).setup(saved).get();
        // Without what opened it, the restored picker is removed rather than left open.
        AppStarter.waitFor("the picker to close", () -> restored.getFragmentManager().findFragmentByTag("preAssessmentDatePicker") == null);
    }

    /**
     * In Edit, 14 March 2026 2:05 PM picked in the picker (by this tag) of the road test's
     * date-and-time row: the row's text.
     */
    private static String pickIncidentTime(android.app.Application application, int id, String tag) throws Exception {
        PostAssessmentActivity post = summary(application, id);
        AppStarter.waitFor("the summary", () -> true);
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ((TabHost) post.findViewById(android.R.id.tabhost)).setCurrentTabByTag("DriveDetails");
        TextView row = (TextView) detailInput(post.findViewById(R.id.driveDetailsEditPanel), "Last reportable incident");
        row.performClick();
        // The fragment is checked with its view, because the date and time widgets are read from
        // that view.
        AppStarter.waitFor("the picker", () -> post.getFragmentManager().findFragmentByTag(tag) != null
                && post.getFragmentManager().findFragmentByTag(tag).getView() != null);
        View picker = post.getFragmentManager().findFragmentByTag(tag).getView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2026, 2, 14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(14);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(5);
        // Done writes the chosen date and time into the row that opened the picker.
        picker.findViewById(R.id.btn_done).performClick();
        return row.getText().toString();
    }

    /**
     * The input of the drive-details row with this label.
     */
    static View detailInput(LinearLayout rows, String label) {
        // Only direct children are scanned. Each must hold a detail-name view, or the lookup
        // throws NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Labels must match exactly, including case and spacing.
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.textViewDetailName)).getText().toString())) {
                // The first child of the input holder is returned, which for some rows is a
                // container, not the field itself.
                return ((ViewGroup) rows.getChildAt(i).findViewById(R.id.inputFieldHolder)).getChildAt(0);
            }
        }
        // A missing label fails the test with that label's name rather than returning null.
        throw new AssertionError("no row " + label);
    }

    /**
     * The post-assessment screen of this assessment.
     */
    @Test
    public void theTraineesAreShownInTheEnrollSheetOfTheSummary() throws Exception {
        PostAssessmentActivity post = summaryWithEnrollSheet();
        View sheet = ((android.app.DialogFragment) post.getFragmentManager().findFragmentByTag("dialog")).getView();
        // The trainee form's setup enrolls two trainees, so the sheet lists two.
        assertEquals(2, ((ListView) sheet.findViewById(R.id.list_selected_users)).getAdapter().getCount());
    }

    /**
     * The summary restored with its enroll sheet open after the app's process was gone: what
     * opened the sheet is lost, so it closes.
     */
    @Test
    public void theEnrollSheetRestoredInANewProcessCloses() throws Exception {
        PostAssessmentActivity post = summaryWithEnrollSheet();
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(post, saved);
        // Static state of the sheet class is cleared, as a new process would start, so the
        // restored sheet lacks what opened it.
        EnrollSheetTest.forgetStatics(PostAssessmentEnrollSheet.class);
        PostAssessmentActivity restored = Robolectric.buildActivity(PostAssessmentActivity.class, post.getIntent()).setup(saved).get();
        // The restored summary must drop the sheet's fragment, tagged "dialog".
        AppStarter.waitFor("the sheet to close", () -> restored.getFragmentManager().findFragmentByTag("dialog") == null);
    }

    /**
     * The trainee form started, logged in to forms, and its summary open at the drive details
     * with the enroll sheet of its trainees shown.
     */
    private PostAssessmentActivity summaryWithEnrollSheet() throws Exception {
        // With the login used in forms (a setting of the Manager's login)
        prefs.edit().putBoolean("enableTheLoginToPelnerel", true).apply();
        PreAssessmentActivity header = EnrollSheetTest.startTraineeForm(application);
        // The assessment id is read from the assessment screen that the trainee form's header
        // started.
        int id = AssessmentTest.screenStartedBy(application, header).getIntent().getIntExtra("assessmentId", -1);
        PostAssessmentActivity post = summary(application, id);
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        post.getOverviewFragment().selectTab("DriveDetails");
        ViewGroup rows = post.findViewById(R.id.driveDetailsEditPanel);
        // The enroll row may appear after the panel, so the search repeats until a row with its
        // prefix exists.
        AppStarter.waitFor("the enroll row", () -> enrolled(rows) != null);
        enrolled(rows).performClick();
        // The sheet is a fragment tagged "dialog", checked here before callers read it.
        AppStarter.waitFor("the enroll sheet", () -> post.getFragmentManager().findFragmentByTag("dialog") != null);
        return post;
    }

    /**
     * The enroll row's text view among the summary's rows, or null.
     */
    static TextView enrolled(View view) {
        // A row is matched by its text prefix, so the count after it does not matter.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Enrolled : ")) {
            return (TextView) view;
        }
        // Non-group views end the loop at once, so the cast only runs on groups. The search is
        // depth-first, returning the first match in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = enrolled(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null lets the wait in summaryWithEnrollSheet keep checking until the row appears.
        return null;
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned,
     * with the assessment id as its extra.
     */
    static PostAssessmentActivity summary(android.app.Application application, int id) {
        return Robolectric.buildActivity(PostAssessmentActivity.class,
                new Intent(application, PostAssessmentActivity.class).putExtra("assessmentId", id)).setup().get();
    }

    /**
     * In Edit, the first marked item opened in the events list: the list of its events.
     */
    static ListView markedItemsEvents(PostAssessmentActivity post) throws Exception {
        // The events fragment and its view must exist before the Edit click, or the marked-items
        // list may not be there to read.
        AppStarter.waitFor("the events", () -> post.getOverviewFragment().getEventsFragment() != null
                && post.getOverviewFragment().getEventsFragment().getView() != null);
        // This click enters Edit, so callers pass a summary not yet in Edit; on a summary already
        // in Edit it would save instead.
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ListView marked = post.findViewById(R.id.sidebarEventsList);
        // More than one entry is needed, because the first marked item sits at position 1.
        AppStarter.waitFor("the marked items", () -> marked.getAdapter() != null && marked.getAdapter().getCount() > 1);
        // Position and id 1 open the first marked item, which shows its events in eventsList.
        marked.performItemClick(null, 1, 1);
        return post.findViewById(R.id.eventsList);
    }

    /**
     * Depth-first in pre-order: a view is checked before its children, and the first spinner in
     * child order wins.
     */
    static Spinner firstSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner spinner = firstSpinner(((ViewGroup) view).getChildAt(i));
            if (spinner != null) {
                return spinner;
            }
        }
        // Null when the tree holds no spinner; the grades test would then fail at its first use.
        return null;
    }
}
