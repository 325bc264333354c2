package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * PostAssessmentActivity on an assessment begun from the road test's header.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAssessmentTest extends ManagerJobTest {

    @Test
    public void theSummaryShowsTheAssessmentAndSavesItsEdits() throws Exception {
        int id = AssessmentTest.begin(application).getIntent().getIntExtra("assessmentId", -1);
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
}
