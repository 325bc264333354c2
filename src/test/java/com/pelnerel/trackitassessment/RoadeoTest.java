/*
 * Robolectric tests of the roadeo scoring dialogs. openDialog rewrites the roadeo form on disk so
 * it carries the wanted manoeuvre id, restarts the test server, starts the assessment, and taps
 * the first mark to bring up that manoeuvre's dialog. It keeps the assessment activity in the
 * screen field, which dialog() and marks() then read. The tests touch cones, seek bars and radio
 * buttons in the dialog, then compare the events stored for the current assessment as "item id
 * score" strings. Between touches whose stored order matters, AppStarter.letTheClockMoveOn is
 * called.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.assessment.cones.ConeCountDialogFragment;
import app.assessment.cones.LiftDeploymentDialog;
import app.assessment.dialogs.DiminishingClearanceDialog;

/**
 * The roadeo scoring dialogs: a mark of a roadeo form (stubs/standin/.../forms/1003.xml, served
 * under the id of the manoeuvre whose dialog is wanted) opens the form's dialog, whose touches are
 * stored as events of the session.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadeoTest extends ManagerJobTest {

    /**
     * Set by openDialog; dialog() and marks() read it, so every test must call openDialog first.
     */
    private AssessmentActivity screen;

    /**
     * The roadeo form served as the given manoeuvre, begun from the app's start; the dialog that a
     * tap on its first mark opens.
     */
    private DialogFragment openDialog(String formId) throws Exception {
        // The form is edited in place in the folder the test server serves, so the change lasts
        // only for this test's copy.
        File form = new File(folder.getRoot(), "data/DEMO/forms/1003.xml");
        String xml = new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8);
        // Only the text between the tags changes. For paratransit_right_hand_reverse the
        // replacement is identical, and the file keeps its content.
        Files.write(form.toPath(), xml.replace(">paratransit_right_hand_reverse<", ">" + formId + "<").getBytes(StandardCharsets.UTF_8));
        // The server is restarted after the write and before the app asks for the form.
        restartServer();
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Roadeo: Right Hand Reverse");
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        // The assessment screen the header started is built here and kept in the field.
        screen = AssessmentTest.screenStartedBy(application, header);
        ListView items = screen.findViewById(R.id.listViewAssessmentItems);
        AppStarter.waitFor("the marks", () -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        // A view is built for item 0 and its positive button clicked, which marks the first item
        // and opens the manoeuvre's dialog.
        items.getAdapter().getView(0, null, items).findViewById(R.id.buttonPositive).performClick();
        // Both conditions are needed: the fragment can be added before its dialog is showing.
        AppStarter.waitFor("the scoring dialog", () -> dialog() != null && dialog().getDialog().isShowing());
        return dialog();
    }

    private DialogFragment dialog() {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Special form dialogs are recognised by their tag prefix, and the first match is
            // returned; it returns null while none is added.
            if (fragment instanceof DialogFragment && fragment.getTag() != null && fragment.getTag().startsWith("SpecialFormDialog_")) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The session's events as "item id score", in the order they were stored. */
    private List<String> marks() throws Exception {
        AppStarter.waitFor("the marks to settle", () -> true);
        List<String> marks = new ArrayList<>();
        // Events are gathered across every session of the current assessment, session by session
        // and in each session's stored order.
        for (AssessmentSession session : AssessmentActivity.currentAssessment.getAssessmentSessions()) {
            for (AssessmentEvent event : DatabaseManager.getInstance().getAllEventsInSession(session)) {
                // Each entry joins the form item's id and the event's score with one space, such
                // as "rear_cone_touched -1".
                marks.add(event.getAssessmentFormItem().getItemId() + " " + event.getScore());
            }
        }
        return marks;
    }

    private void save(DialogFragment dialog, int seekBar, int progress) {
        ((SeekBar) dialog.getView().findViewById(seekBar)).setProgress(progress);
        dialog.getView().findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void aMarkOpensTheManoeuvreDialogAndATouchedConeIsStored() throws Exception {
        DialogFragment dialog = openDialog("paratransit_right_hand_reverse");
        // The right hand reverse manoeuvre is scored with the cone count dialog.
        assertTrue(dialog instanceof ConeCountDialogFragment);

        // The second cone of a pair on the left is a course cone: one touch, the option's value
        dialog.getView().findViewById(R.id.cone4).performClick();
        // The cone's label shows its touch count, 1 after one click.
        assertEquals("1", ((TextView) dialog.getView().findViewById(R.id.cone4)).getText().toString());
        // The stored score is -1, the option value for a course cone touch.
        assertEquals(List.of("course_cones_touched -1"), marks());
    }

    @Test
    public void touchesStopAtTheMaxScoreAndUndoTakesTheLastBack() throws Exception {
        DialogFragment dialog = openDialog("paratransit_right_hand_reverse");
        View rearCone = dialog.getView().findViewById(R.id.rearCone);

        // maxEventScore 5 at 5 points a touch: one touch of the rear cone
        rearCone.performClick();
        rearCone.performClick();
        // The second touch of the rear cone is refused with this toast and stores nothing.
        assertEquals("Max score already deducted", ShadowToast.getTextOfLatestToast());
        AppStarter.letTheClockMoveOn();
        dialog.getView().findViewById(R.id.cone3).performClick();
        // The refused touch left no event, so only the first rear cone touch and the cone3 touch
        // are stored.
        assertEquals(List.of("rear_cone_touched -1", "marker_cones_touched -1"), marks());

        // Undo removes the most recent touch, the marker cone, and keeps the rear cone.
        dialog.getView().findViewById(R.id.tv_undo).performClick();
        assertEquals(List.of("rear_cone_touched -1"), marks());
    }

    @Test
    public void undoWithNoTouchLeftKeepsTheOtherMarks() throws Exception {
        DialogFragment dialog = openDialog("paratransit_right_hand_reverse");

        // A progress of 1 stores one rear clearance mark.
        save(dialog, R.id.customSeekBar, 1);
        dialog.getView().findViewById(R.id.tv_undo).performClick();
        // The undo found no touch to take back, so the clearance mark stays.
        assertEquals(List.of("rear_clearance -1"), marks());
    }

    @Test
    public void theDistanceBeyondTheRearConeStoresOneMarkAStepAndASaveReplacesIt() throws Exception {
        DialogFragment dialog = openDialog("paratransit_right_hand_reverse");

        save(dialog, R.id.customSeekBar, 3);
        // A progress of 3 stores three rear_clearance events, one for each step.
        assertEquals(List.of("rear_clearance -1", "rear_clearance -1", "rear_clearance -1"), marks());
        // Saving closes the dialog.
        assertTrue(!dialog.getDialog().isShowing());
        // The course as marked, saved as the assessment's graphical view
        String picture = DatabaseManager.getInstance().getAssessment(AssessmentActivity.currentAssessment.getId()).getAssessmentGraphicalImage();
        // The URI is given as the assertion message, so a failure shows which file was empty or
        // missing.
        assertTrue(picture, new File(URI.create(picture)).length() > 0);

        save(dialog, R.id.customSeekBar, 1);
        // The second save at progress 1 leaves one mark, because the three earlier ones are
        // replaced rather than added to.
        assertEquals(List.of("rear_clearance -1"), marks());
    }

    @Test
    public void theLiftScoresTheBullsEyeOrTheIncrementsBeyondIt() throws Exception {
        DialogFragment dialog = openDialog("paratransit_lift_deployment");
        // The lift deployment manoeuvre opens the lift dialog.
        assertTrue(dialog instanceof LiftDeploymentDialog);

        save(dialog, R.id.seekBar1, 1);
        // A progress of 1 is the bulls eye, scored as its bonus item.
        assertEquals(List.of("bulls_eye_bonus -1"), marks());
        // Three steps: two increments beyond the bulls eye, which no longer counts
        save(dialog, R.id.seekBar1, 3);
        // The increments replace the bonus: the bulls eye mark is gone and two increment marks are
        // stored.
        assertEquals(List.of("no_of_increments -1", "no_of_increments -1"), marks());
    }

    @Test
    public void eachLiftMarkIsScoredWithItsOwnItemsOption() throws Exception {
        // The curb given a style of its own, whose touch is worth -2
        File form = new File(folder.getRoot(), "data/DEMO/forms/1003.xml");
        // Edited before openDialog, whose own rewrite then only changes the manoeuvre id.
        String xml = new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8);
        // The curb's item is pointed at a new style whose one option has an optionValue of -2 and
        // a scoringValue of -10.
        Files.write(form.toPath(), xml.replace("</InputStyle>", "</InputStyle>\n    <InputStyle styleId=\"curb\" styleType=\"OneChoice\" styleArguments=\"\" styleLegend=\"\" defaultOption=\"0\">"
                        + "<InputOption optionId=\"0\" optionName=\"Touched\" optionValue=\"-2\" scoringValue=\"-10\" optionLegend=\"\" gradeId=\"\"/></InputStyle>")
                .replace("\"touched_curb\" inputStyle=\"touch\"", "\"touched_curb\" inputStyle=\"curb\"").getBytes(StandardCharsets.UTF_8));
        DialogFragment dialog = openDialog("paratransit_lift_deployment");

        // An end cone is touched first, and it keeps the touch style's value of -1.
        dialog.getView().findViewById(R.id.cone1).performClick();
        AppStarter.letTheClockMoveOn();
        dialog.getView().findViewById(R.id.view_curb).performClick();
        // The curb mark takes its score from its own style's optionValue, -2, while the cone keeps
        // -1.
        assertEquals(List.of("end_cones_touched -1", "touched_curb -2"), marks());
    }

    @Test
    public void insufficientSpeedIsMarkedByNoAndTakenBackByYes() throws Exception {
        DialogFragment dialog = openDialog("APTA2015_diminishing_clearance");
        // The diminishing clearance manoeuvre opens its own dialog type.
        assertTrue(dialog instanceof DiminishingClearanceDialog);

        ((RadioButton) dialog.getView().findViewById(R.id.radioNo1)).setChecked(true);
        // Checking No stores one Insufficient Speed mark.
        assertEquals(List.of("Insufficient Speed -1"), marks());
        ((RadioButton) dialog.getView().findViewById(R.id.radioYes)).setChecked(true);
        // Checking Yes takes the speed mark back, leaving no events at all.
        assertEquals(List.of(), marks());
    }

    @Test
    public void yesTakesBackTheSpeedMarkAndKeepsABarrelTouchedAfterIt() throws Exception {
        DialogFragment dialog = openDialog("APTA2015_diminishing_clearance");
        TextView barrel = dialog.getView().findViewById(R.id.cone1);

        ((RadioButton) dialog.getView().findViewById(R.id.radioNo1)).setChecked(true);
        AppStarter.letTheClockMoveOn();
        barrel.performClick();
        ((RadioButton) dialog.getView().findViewById(R.id.radioYes)).setChecked(true);
        // Only the speed mark is taken back; the barrel touched after it stays.
        assertEquals(List.of("A Barrel Touched -1"), marks());
        // The barrel's label still counts its one touch.
        assertEquals("1", barrel.getText().toString());

        dialog.getView().findViewById(R.id.tv_undo).performClick();
        // Undo takes back the barrel, which is the last mark left, so the list is empty.
        assertEquals(List.of(), marks());
    }
}
