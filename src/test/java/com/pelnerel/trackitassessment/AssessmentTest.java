/*
 * Exercises the assessment screen of a road test through its views, on a screen of 800 by 1280 dp:
 * items tapped and confirmed, undo, progress counts, grades, master questions, moving between
 * pages and categories, the instructions dialog, recreation, finishing, and attachments. The
 * static helpers build the path a user takes: begin fills the road test's header and starts it,
 * screenStartedBy binds the location service and follows to AssessmentActivity, turnTo moves the
 * pager and waits for the items, and tapped opens an item's confirmation dialog and waits for its
 * form. Stored results are read back through DatabaseManager from the first session of the static
 * AssessmentActivity.currentAssessment. The application comes from ManagerJobTest.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnerel.trackitassessment.fragments.AssessmentCategoriesFragment;

import com.pelnerel.trackitassessment.utilities.AudioRecordActivity;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import com.pelnerel.trackitassessment.services.LocationUpdateService;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The assessment screen, on a road test begun from the app's start, on a tablet's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class AssessmentTest extends ManagerJobTest {

    /**
     * The road test's header filled and started: its assessment screen.
     */
    static AssessmentActivity begin(android.app.Application application) throws Exception {
        // Opens the header form named "Bus Operator Road Test" through PreAssessmentTest and hands
        // it to the two-argument begin.
        return begin(application, PreAssessmentTest.openForm(application, "Bus Operator Road Test"));
    }

    /**
     * The road test's header, opened, filled and started: its assessment screen.
     */
    static AssessmentActivity begin(android.app.Application application, PreAssessmentActivity header) throws Exception {
        // The header is filled before the start menu item is clicked; the screen is then the
        // activity that the header started.
        PreAssessmentTest.fillRoadTest(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        return screenStartedBy(application, header);
    }

    /**
     * The assessment screen that this activity started, its location service bound with the
     * service's own binder (its track is the sessions' job).
     */
    static AssessmentActivity screenStartedBy(android.app.Application application, android.app.Activity starter) throws Exception {
        return (AssessmentActivity) startedBy(application, starter).get();
    }

    static ActivityController<? extends Activity> startedBy(android.app.Application application, android.app.Activity starter) throws Exception {
        // The service intent is mapped to the binder of a LocationUpdateService built here, so the
        // screen's bind of that service receives a real binder; the mapping is set before
        // AppStarter.next creates and resumes the screen.
        Intent service = new Intent(application, LocationUpdateService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(application, LocationUpdateService.class),
                Robolectric.buildService(LocationUpdateService.class).get().onBind(service));
        return AppStarter.next(starter);
    }

    /**
     * The pager turned to the page at this position: the items list of its first category.
     */
    static ListView turnTo(AssessmentActivity screen, int page) throws Exception {
        ((ViewPager) screen.findViewById(R.id.viewPagerAssessmentPages)).setCurrentItem(page);
        // setCurrentItem only begins the scroll; settle runs it to its end before the items list
        // is looked up.
        settle(screen);
        ListView items = screen.findViewById(R.id.listViewAssessmentItems);
        // The page's items list fills while the main looper runs, so an empty adapter means the
        // items are not loaded yet.
        AppStarter.waitFor("the page's items", () -> items.getAdapter().getCount() > 0);
        return items;
    }

    /**
     * The pager scrolled to its page, frame by frame (a drawn frame moves it on).
     */
    static void settle(AssessmentActivity screen) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewPagerAssessmentPages);
        AppStarter.waitFor("the pager to settle", () -> {
            // Each check advances the pager's scroller one step; the pager has settled when
            // scrollX equals the current page times its width, e.g. page 2 of a pager 800 pixels
            // wide at scrollX 1600.
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /**
     * The row of the item whose name starts so, as the list draws it.
     */
    static View row(ListView items, String name) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, with the state the
            // list would draw.
            View row = items.getAdapter().getView(i, null, items);
            // The first row whose name starts with the given text wins, so a prefix such as
            // "Tyres" matches the first item so named.
            if (((TextView) row.findViewById(R.id.textViewItemName)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * The named item's positive button tapped: the view of the confirmation dialog it opens, its
     * form loaded.
     */
    static View tapped(AssessmentActivity screen, ListView items, String name) throws Exception {
        // The fragment tagged EventConfirmationDialog appears only as the looper runs, and its
        // form loads afterwards; the second wait, for the progress bar layout to be GONE, lets
        // callers press the dialog's buttons only on a loaded form.
        row(items, name).findViewById(R.id.buttonPositive).performClick();
        AppStarter.waitFor("the confirmation dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog").getView();
        AppStarter.waitFor("the dialog's form", () -> dialog.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
        return dialog;
    }

    /**
     * Whether the row shows its view: the view and each of its parents in the row visible.
     */
    static boolean shown(View row, int id) {
        // Climbs from the view through its parents until it reaches the row, whose own visibility
        // is not checked; the id must lie inside the row, since reaching the row is the loop's
        // only end.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The view of the instructions dialog, once shown.
     */
    static View instructions(AssessmentActivity screen) throws Exception {
        // Waits for both the fragment and its view, because the fragment is found before its view
        // exists.
        AppStarter.waitFor("the instructions", () -> screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog").getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog").getView();
    }

    static List<AssessmentEvent> events(AssessmentActivity screen) {
        // Reads the first session of the static current assessment and its events from the
        // database, so the tests see what was stored rather than what the screen shows.
        AssessmentSession session = AssessmentActivity.currentAssessment.getAssessmentSessions().iterator().next();
        return DatabaseManager.getInstance().getAllEventsInSession(session);
    }

    @Test
    public void anItemTappedAndConfirmedIsStoredWithItsSessionAndTime() throws Exception {
        AssessmentActivity screen = begin(application);
        // Page 1 opens on its first category, the exterior walk-around.
        ListView items = turnTo(screen, 1);
        assertEquals("Exterior walk-around", ((TextView) screen.findViewById(R.id.textViewCategoryName)).getText().toString());
        // A two-choice item shows its negative button, an image item only its positive one
        assertTrue(shown(row(items, "Tyres"), R.id.buttonNegative));
        // A two-choice item shows both buttons; an image item shows only its positive one.
        assertFalse(shown(row(items, "Body damage"), R.id.buttonNegative));
        assertTrue(shown(row(items, "Body damage"), R.id.buttonPositive));

        Date before = new Date();
        // Accepting the loaded dialog of Tyres stores one event.
        tapped(screen, items, "Tyres").findViewById(R.id.acceptButton).performClick();
        AppStarter.waitFor("the dialog to close", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") == null);

        List<AssessmentEvent> events = events(screen);
        assertEquals(1, events.size());
        assertEquals("E1101", events.get(0).getAssessmentFormItem().getItemId());
        assertEquals(1, events.get(0).getScore());
        // The stored time is compared with the start rounded down to whole seconds, e.g. a start
        // at 12.345 s becomes 12.000 s, so a time kept only to the second still passes.
        assertTrue(!events.get(0).getTime().before(new Date(before.getTime() / 1000 * 1000)));
        // The row's positive button now reads 1; the undo test sees the same button on another
        // item read 0 once its event is removed.
        assertEquals("1", ((Button) row(items, "Tyres").findViewById(R.id.buttonPositive)).getText().toString());
    }

    @Test
    public void undoRemovesTheLastEventOfTheSession() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 1);
        // A long press records the positive answer at once
        row(items, "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        // A long press stores its event at once; waiting for the clock to move a millisecond gives
        // the second event a later time than the first, and undo picks the last event by that
        // time.
        AppStarter.letTheClockMoveOn();
        row(items, "Lights").findViewById(R.id.buttonPositive).performLongClick();
        assertEquals(2, events(screen).size());

        // Undo removes the Lights event and leaves the Tyres one, item E1101.
        screen.undoLastEvent();
        List<AssessmentEvent> events = events(screen);
        assertEquals(1, events.size());
        assertEquals("E1101", events.get(0).getAssessmentFormItem().getItemId());
        assertEquals("0", ((Button) row(items, "Lights").findViewById(R.id.buttonPositive)).getText().toString());
    }

    @Test
    public void mandatoryItemsLeftUnmarkedAreCounted() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 1);
        TextView progress = screen.findViewById(R.id.textViewProgress);
        // Progress is shown as marked over 9 before anything is marked.
        assertEquals("0/9", progress.getText().toString());

        tapped(screen, items, "Tyres").findViewById(R.id.acceptButton).performClick();
        assertEquals("1/9", progress.getText().toString());
        // The categories fragment of page 1; its view is the categories list, and the row of its
        // first category, the walk-around, reports one mandatory item left in its second line
        // after Tyres.
        ListView categories = (ListView) categories(screen, 1).getView();
        View walkAround = categories.getAdapter().getView(0, null, categories);
        assertEquals("1 mandatory left", ((TextView) walkAround.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void anItemWhoseTaskIsRefusedIsNotCountedAsMarked() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 1);
        TextView progress = screen.findViewById(R.id.textViewProgress);
        // The negative button opens the same confirmation dialog that tapped waits for, here by
        // hand since tapped presses the positive one.
        row(items, "Tyres").findViewById(R.id.buttonNegative).performClick();
        AppStarter.waitFor("the confirmation dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog").getView();
        AppStarter.waitFor("the dialog's form", () -> dialog.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);

        // A failed item makes a task, whose list wants a risk that is not picked yet
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxCreateTask)).isChecked());
        // With the task box ticked and no risk picked, accept is refused with a toast; nothing is
        // stored and progress stays at 0/9.
        dialog.findViewById(R.id.acceptButton).performClick();
        assertEquals("Risk matrix required.", ShadowToast.getTextOfLatestToast());
        assertEquals("0/9", progress.getText().toString());
        assertEquals(0, events(screen).size());
    }

    static AssessmentCategoriesFragment categories(AssessmentActivity screen, int page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // The pager keeps the fragments of pages beside the current one alive, so the match is
            // by the fragment's page position, not the first instance found.
            if (fragment instanceof AssessmentCategoriesFragment && ((AssessmentCategoriesFragment) fragment).getPosition() == page) {
                return (AssessmentCategoriesFragment) fragment;
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void aGradeIsPickedAmongTheItemsOptions() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 2);
        View dialog = tapped(screen, items, "Smooth acceleration");
        RadioGroup grades = dialog.findViewById(R.id.radio_choiceList);
        RadioButton excellent = null;
        for (int i = 0; i < grades.getChildCount(); i++) {
            // The radio group also holds children that are not RadioButtons, hence the type check;
            // the last button reading Excellent is kept.
            if (grades.getChildAt(i) instanceof RadioButton && "Excellent".contentEquals(((RadioButton) grades.getChildAt(i)).getText())) {
                excellent = (RadioButton) grades.getChildAt(i);
            }
        }
        excellent.performClick();
        dialog.findViewById(R.id.acceptButton).performClick();

        // Excellent is stored as the event's score 4.
        assertEquals(4, events(screen).get(0).getScore());
    }

    @Test
    public void itemsUnderAMasterQuestionTakeMarksOnceItIsAnsweredYes() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 3);
        row(items, "Following distance").findViewById(R.id.buttonPositive).performClick();
        // An always-true condition runs the looper for one 100 ms turn, long enough for a dialog
        // to be added if the tap had opened one.
        AppStarter.waitFor("a tap", () -> true);
        // Before its master question is answered yes, a tap on an item under it opens no dialog.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog"));

        // Answering the master question yes lets the item under it open its dialog and be stored:
        // two events in all.
        tapped(screen, items, "Was there heavy traffic").findViewById(R.id.acceptButton).performClick();
        AppStarter.waitFor("the dialog to close", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") == null);
        tapped(screen, items, "Following distance").findViewById(R.id.acceptButton).performClick();
        assertEquals(2, events(screen).size());
    }

    @Test
    public void pagesAndCategoriesAreMovedThrough() throws Exception {
        AssessmentActivity screen = begin(application);
        ViewGroup indicator = screen.findViewById(R.id.viewPagerIndicator);
        TextView pageName = screen.findViewById(R.id.pageName);
        TextView categoryName = screen.findViewById(R.id.textViewCategoryName);

        // A swipe to the right slides the content aside from the list of pages
        View content = screen.findViewById(R.id.assessmentContent);
        ListView pageList = screen.findViewById(R.id.listViewPages);
        // A swipe to the right, from x 20 to 200 at almost the same height, with the three events
        // spaced 50 ms apart.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 305, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 305, 0));
        // The content is translated by exactly the width of the list of pages, which uncovers that
        // list.
        AppStarter.waitFor("the list of pages", () -> content.getTranslationX() == pageList.getWidth());
        // A page picked there turns the pager, and the content slides back
        pageList.performItemClick(pageList.getChildAt(3), 3, 3);
        // Row 3 of the list of pages turns the pager to the Defensive driving page, whose first
        // category is Hazard awareness.
        AppStarter.waitFor("the page", () -> "Hazard awareness".equals(categoryName.getText().toString()));
        assertEquals("Defensive driving", pageName.getText().toString());
        AppStarter.waitFor("the content", () -> content.getTranslationX() == 0);
        settle(screen);
        // The indicator's middle child names the current page once the pager has settled.
        assertEquals("Defensive driving", ((TextView) indicator.getChildAt(1)).getText().toString());

        // The pager turned back a page: the indicator names it and those beside it
        turnTo(screen, 2);
        // On page 2 the indicator's first child is a group whose second view names the page
        // before, and its third child a group whose first view names the page after.
        assertEquals("Road test", ((TextView) indicator.getChildAt(1)).getText().toString());
        assertEquals("Pre-trip inspection", ((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Defensive driving", ((TextView) ((ViewGroup) indicator.getChildAt(2)).getChildAt(0)).getText().toString());

        // Another category of the page
        ListView categories = (ListView) categories(screen, 2).getView();
        // Clicking the second category of page 2 changes the category name and the items list at
        // once, without a new page.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        assertEquals("Turns and intersections", categoryName.getText().toString());
        assertEquals("Road test", pageName.getText().toString());
        ListView items = screen.findViewById(R.id.listViewAssessmentItems);
        assertTrue(((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.textViewItemName)).getText().toString().startsWith("Right turns"));
    }

    @Test
    public void theInstructionsPageShowsTheFormsInstructionsAndOkGoesBack() throws Exception {
        AssessmentActivity screen = begin(application);
        // Opened on the Instructions page: its instructions at once, and OK leads on to page 1
        ViewPager pager = screen.findViewById(R.id.viewPagerAssessmentPages);
        // The screen opens on page 0, the Instructions page, with its dialog shown; OK moves on to
        // page 1 and removes the dialog.
        instructions(screen).findViewById(R.id.btn_ok).performClick();
        settle(screen);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pre-trip inspection", ((TextView) screen.findViewById(R.id.pageName)).getText().toString());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog"));

        turnTo(screen, 2);
        // Turning back to page 0 shows the dialog again, its WebView loaded with text opening on
        // the form's name as a heading.
        pager.setCurrentItem(0);
        View instructions = instructions(screen);
        WebView page = instructions.findViewById(R.id.webView_instructions);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h2>Bus Operator Road Test</h2>"));

        instructions.findViewById(R.id.btn_ok).performClick();
        settle(screen);
        // OK now returns to page 2, the page left for the instructions, not to page 1.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Road test", ((TextView) screen.findViewById(R.id.pageName)).getText().toString());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog"));
    }

    @Test
    public void aRecreatedScreenKeepsItsPageAndItsOneInstructionsDialog() throws Exception {
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Bus Operator Road Test");
        PreAssessmentTest.fillRoadTest(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        // The screen is started by hand instead of through begin to keep its controller for
        // recreate.
        ActivityController<? extends Activity> controller = startedBy(application, header);
        instructions((AssessmentActivity) controller.get());
        AssessmentActivity screen = (AssessmentActivity) controller.recreate().get();
        // After recreation the fragment manager holds exactly one InstructionsDialog: the restored
        // one, with no second added on top.
        long dialogs = screen.getSupportFragmentManager().getFragments().stream().filter(f -> "InstructionsDialog".equals(f.getTag())).count();
        assertEquals(1, dialogs);

        instructions(screen).findViewById(R.id.btn_ok).performClick();
        turnTo(screen, 2);
        screen = (AssessmentActivity) controller.recreate().get();
        // A screen recreated on page 2 after OK stays on page 2 and shows no dialog.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPagerAssessmentPages)).getCurrentItem());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("InstructionsDialog"));
    }

    @Test
    public void aFinishedAssessmentOpensInPostAssessment() throws Exception {
        AssessmentActivity screen = begin(application);
        int assessmentId = AssessmentActivity.currentAssessment.getId();
        // Finishing asks for confirmation in an AlertDialog; its positive button finishes the
        // screen.
        shadowOf(screen).clickMenuItem(R.id.itemFinishSession);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the screen to finish", screen::isFinishing);

        AssessmentSession session = DatabaseManager.getInstance().getAssessment(assessmentId).getAssessmentSessions().iterator().next();
        // The finished session gets a finish date, and PostAssessmentActivity is started with the
        // assessment's id; the default of -1 makes a missing extra fail.
        assertNotNull(session.getSessionFinishDate());
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostAssessmentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(assessmentId, post.getIntExtra("assessmentId", -1));
    }

    @Test
    public void aCommentAPhotoAVideoAndAClipAreAttachedToTheEvent() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 4);
        View dialog = tapped(screen, items, "Wheelchair ramp");

        // The comment typed in its own screen
        dialog.findViewById(R.id.addCommentButton).performClick();
        // The comment screen is started for a result; its result intent is handed back to the
        // assessment screen as the answer.
        Intent commenting = shadowOf(screen).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, commenting).setup().get();
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("Straps checked twice");
        shadowOf(comment).clickMenuItem(R.id.itemSave);
        shadowOf(screen).receiveResult(commenting, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        // The app keeps its storage folder for the life of its process: this process's storage is
        // that folder, where the file provider looks
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonFunctions.StoragePath.MAIN_PATH).getParentFile().toPath());
        // The camera is handed a place for its photo in the app's file provider
        dialog.findViewById(R.id.addPhotoButton).performClick();
        // The camera intent carries an output Uri in the app's file provider; the camera answers
        // with no data, so the app has only that Uri to go by.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pelnerel.trackitassessment.provider", photo.getAuthority());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // A video camera answers with where it kept the clip
        dialog.findViewById(R.id.addVideoButton).performClick();
        Intent video = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The video camera answers with the output Uri it was given as its data.
        shadowOf(screen).receiveResult(video, Activity.RESULT_OK, new Intent().setData(video.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // A clip recorded, stopped and saved on the recorder's screen
        dialog.findViewById(R.id.addAudioButton).performClick();
        Intent recording = shadowOf(screen).getNextStartedActivityForResult().intent;
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, recording).setup().get();
        // The first press starts recording and the second stops it; on stop the RecorderOfAndroid
        // shadow writes a short AMR header to the output file, so save finds a file.
        recorder.findViewById(R.id.buttonRecord).performClick();
        recorder.findViewById(R.id.buttonRecord).performClick();
        recorder.findViewById(R.id.buttonSave).performClick();
        shadowOf(screen).receiveResult(recording, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        dialog.findViewById(R.id.acceptButton).performClick();

        AssessmentEvent event = events(screen).get(0);
        List<String> kinds = new ArrayList<>();
        for (AssessmentEventAttachment attachment : event.getEventAttachments()) {
            kinds.add(attachment.getAttachmentType() + " " + (attachment.getMetaData() == null ? "" : attachment.getMetaData()));
        }
        // Attachments appear in the order they were added, and only the text one carries metadata,
        // the comment typed.
        assertEquals(Arrays.asList("TEXT Straps checked twice", "PHOTO ", "VIDEO ", "AUDIO "), kinds);
        // The photo attachment, second in order, keeps the very Uri handed to the camera.
        assertTrue(event.getEventAttachments().toArray(new AssessmentEventAttachment[0])[1].getAttachmentUri().equals(photo.toString()));
    }

    @Test
    public void aVideoCameraThatAnswersWithoutAUriLeavesTheClipWhereItWasTold() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 4);
        View dialog = tapped(screen, items, "Wheelchair ramp");
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonFunctions.StoragePath.MAIN_PATH).getParentFile().toPath());
        // A camera given an output place answers with no data
        dialog.findViewById(R.id.addVideoButton).performClick();
        Intent video = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The Uri handed to the video camera, which answers with null data.
        Uri clip = video.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen).receiveResult(video, Activity.RESULT_OK, null);
        dialog.findViewById(R.id.acceptButton).performClick();

        AssessmentEventAttachment attachment = events(screen).get(0).getEventAttachments().iterator().next();
        assertEquals(AssessmentEventAttachment.AttachmentType.VIDEO, attachment.getAttachmentType());
        // With no Uri in the answer the stored attachment takes the output Uri it gave the camera.
        assertEquals(clip.toString(), attachment.getAttachmentUri());
    }

    @Test
    public void aDrawingANoteAndATaskWithItsRiskAreStoredWithTheEvent() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 1);
        // Body damage is an image item, which offers drawing on its image.
        View dialog = tapped(screen, items, "Body damage");

        // The damage drawn on the item's image
        dialog.findViewById(R.id.editImage).performClick();
        Intent painting = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The painting screen gets a stroke drawn with PreAssessmentTest's helper and saves; its
        // result is handed back to the assessment screen.
        PaintImageActivity paint = Robolectric.buildActivity(PaintImageActivity.class, painting).setup().get();
        PreAssessmentTest.stroke(paint.findViewById(R.id.paintImageView));
        shadowOf(paint).clickMenuItem(R.id.itemSave);
        shadowOf(screen).receiveResult(painting, Activity.RESULT_OK, shadowOf(paint).getResultIntent());
        // The note under the item's label
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.fl_comment_labels)).getChildAt(0)).setText("Dent on the rear door");
        // A task on the damage, its risk picked in the matrix
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxCreateTask)).isChecked());
        // The risk matrix opens as a dialog fragment; its view and then its cells appear only as
        // the looper runs, hence the two waits.
        dialog.findViewById(R.id.matrixText).performClick();
        AppStarter.waitFor("the risk matrix", () -> screen.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog").getView() != null);
        View matrix = screen.getSupportFragmentManager().findFragmentByTag("RiskMatrixDialog").getView();
        AppStarter.waitFor("the matrix's cells", () -> cellOf(matrix) != null);
        View cell = cellOf(matrix);
        cell.performClick();
        matrix.findViewById(R.id.saveButton).performClick();
        dialog.findViewById(R.id.acceptButton).performClick();

        AssessmentEvent event = events(screen).get(0);
        // The drawing is kept in the attachments under the event's image id
        byte[] drawing = AssessmentActivity.paintedImageData;
        // The drawing, kept in the static paintedImageData, is written under the attachments
        // folder with the event's image id as its name.
        File image = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/" + event.getimageId());
        assertArrayEquals(drawing, Files.readAllBytes(image.toPath()));
        // The note is stored with its label in front, as "Damage = Dent on the rear door".
        assertEquals("Damage = Dent on the rear door", event.getInputValue());
        Task task = event.getTask();
        // The task takes the picked cell's id from the data in its tag, and its value is the text
        // the dialog shows for the risk.
        assertEquals(((MatrixCellData) cell.getTag()).getId(), task.getCellId());
        assertEquals(((TextView) dialog.findViewById(R.id.matrixText)).getText().toString(), task.getCellValue());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawingOverAPhotoAtScreenSizeComesBackWithinABindersLimit() throws Exception {
        // A photo: colours that vary from pixel to pixel, as the item's image
        Bitmap photo = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise the same on each run; each channel stays within 0 to 255,
        // e.g. red at most 799 / 4 + 39 = 238.
        Random grain = new Random(1);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                photo.setPixel(x, y, Color.rgb(x / 4 + grain.nextInt(40), y / 6 + grain.nextInt(40), 120 + grain.nextInt(40)));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Noise from pixel to pixel keeps the JPEG large, as a real photo's would be.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo is handed to the painting screen through the static originalImageBytes, so the
        // screen is built with no intent.
        AssessmentActivity.originalImageBytes = jpeg.toByteArray();
        PaintImageActivity paint = Robolectric.buildActivity(PaintImageActivity.class).setup().get();
        PreAssessmentTest.stroke(paint.findViewById(R.id.paintImageView));
        shadowOf(paint).clickMenuItem(R.id.itemSave);

        Parcel result = Parcel.obtain();
        shadowOf(paint).getResultIntent().writeToParcel(result, 0);
        // The result intent written to a parcel stays under 1 MiB (1,048,576 bytes), while the
        // drawing itself is larger, so the drawing is passed outside the intent through
        // paintedImageData.
        assertTrue(result.dataSize() + " bytes", result.dataSize() < 1024 * 1024);
        assertTrue(AssessmentActivity.paintedImageData.length > 1024 * 1024);
    }

    /**
     * The first cell of a risk matrix (its view carries its data).
     */
    static View cellOf(View view) {
        // Depth first: the view itself, then each child in order, so the first cell met in that
        // order is returned.
        if (view.getTag() instanceof MatrixCellData) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = cellOf(((ViewGroup) view).getChildAt(i));
                if (cell != null) {
                    return cell;
                }
            }
        }
        // No cell yet returns null, which waitFor takes as the matrix not yet drawn.
        return null;
    }
}
