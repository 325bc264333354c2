package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * PostAssessmentActivity on an assessment begun from the road test's header.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAssessmentTest extends ManagerJobTest {

    @Test
    public void theSummaryShowsTheAssessmentAndSavesItsEdits() throws Exception {
        int id = ManageAssessmentsTest.beginRoadTest(application);
        PostAssessmentActivity post = Robolectric.buildActivity(PostAssessmentActivity.class,
                new Intent(application, PostAssessmentActivity.class).putExtra("assessmentId", id)).setup().get();
        AppStarter.waitFor("the summary", () -> true);
        assertEquals("Ben R Carter", ((TextView) post.findViewById(R.id.driverName)).getText().toString());
        assertEquals("Bus Operator Road Test", ((TextView) post.findViewById(R.id.formName)).getText().toString());
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.sessionsList)).getChildCount());

        // Edit, a comment typed, Save: stored with the assessment
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ((EditText) post.findViewById(R.id.commentEdit)).setText("Smooth stops, check mirrors more often");
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        assertEquals("Smooth stops, check mirrors more often", DatabaseManager.getInstance().getAssessment(id).getComments());
        assertEquals("Smooth stops, check mirrors more often", ((TextView) post.findViewById(R.id.commentText)).getText().toString());
    }

    @Test
    public void aMarkedEventIsCommentedOnAndIgnoredInTheEventsList() throws Exception {
        AssessmentActivity screen = AssessmentTest.begin(application);
        int id = screen.getIntent().getIntExtra("assessmentId", -1);
        AssessmentTest.row(AssessmentTest.turnTo(screen, 1), "Tyres").findViewById(R.id.buttonPositive).performLongClick();
        AppStarter.waitFor("the mark", () -> true);
        PostAssessmentActivity post = Robolectric.buildActivity(PostAssessmentActivity.class,
                new Intent(application, PostAssessmentActivity.class).putExtra("assessmentId", id)).setup().get();
        AppStarter.waitFor("the events", () -> post.getOverviewFragment().getEventsFragment() != null
                && post.getOverviewFragment().getEventsFragment().getView() != null);
        // In Edit, the marked item opened: its event
        shadowOf(post).clickMenuItem(R.id.itemEditSave);
        ListView marked = post.findViewById(R.id.sidebarEventsList);
        AppStarter.waitFor("the marked items", () -> marked.getAdapter() != null && marked.getAdapter().getCount() > 1);
        marked.performItemClick(null, 1, 1);
        ListView events = post.findViewById(R.id.eventsList);
        View event = events.getAdapter().getView(1, null, events);
        event.findViewById(R.id.editEventComment).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText_comment)).setText("Tread worn on the rear left");
        edit.findViewById(R.id.btn_Update).performClick();
        event.findViewById(R.id.ignoreEventButton).performClick();

        AssessmentEvent stored = DatabaseManager.getInstance().getAllEventsInSession(
                DatabaseManager.getInstance().getAssessment(id).getAssessmentSessions().iterator().next()).get(0);
        assertEquals("Tread worn on the rear left", stored.getInputValue());
        assertTrue(stored.isIgnored());
    }
}
