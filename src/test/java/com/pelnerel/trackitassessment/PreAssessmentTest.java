package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelnerel.trackitassessment.models.AssessmentForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Filling a form's header in PreAssessmentActivity, opened from the New assessment section.
 */
@RunWith(RobolectricTestRunner.class)
public class PreAssessmentTest extends ManagerJobTest {

    /**
     * Logged in, with the forms downloaded: the card of the named form, clicked.
     */
    private PreAssessmentActivity openForm(String name) throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        FormsTest.formUpdatePush(main);
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        AppStarter.waitFor("the forms", () -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AssessmentForm) grid.getAdapter().getItem(i)).getFormName().equals(name)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return Robolectric.buildActivity(PreAssessmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anEmptyMandatoryFieldKeepsTheAssessmentFromStarting() throws Exception {
        PreAssessmentActivity header = openForm("Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        assertEquals(21, rows.getChildCount());

        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        assertEquals("Operator number is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(header).getNextStartedActivity());
        assertTrue(!header.isFinishing());
    }
}
