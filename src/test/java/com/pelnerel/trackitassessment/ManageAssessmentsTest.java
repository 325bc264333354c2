package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
