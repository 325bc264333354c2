package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static com.pelnerel.trackitassessment.PreAssessmentTest.input;
import static com.pelnerel.trackitassessment.PreAssessmentTest.openForm;
import static com.pelnerel.trackitassessment.PreAssessmentTest.sign;
import static org.robolectric.Shadows.shadowOf;


import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;


import android.view.View;


import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.assessment.confirmation.PreAssessmentEnrollSheet;

import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;

import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The enroll sheet of an enrolment form (Trainee Driver Certification), opened from the New
 * assessment section.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollSheetTest extends ManagerJobTest {

    /**
     * Types the suggestion of this employee number into the sheet's box.
     */
    private static void enroll(AutoCompleteTextView box, String number) throws Exception {
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            if (box.getAdapter().getItem(i).toString().startsWith(number + ",")) {
                box.setText(box.getAdapter().getItem(i).toString());
            }
        }
        AppStarter.waitFor(number + " to be enrolled", () -> box.getText().length() == 0);
    }

    /**
     * Opens the enroll sheet from the header's first row: its view.
     */
    static View openSheet(PreAssessmentActivity header) throws Exception {
        input(header.findViewById(R.id.preAssessmentDetailsContainer), 0).performClick();
        AppStarter.waitFor("the enroll sheet", () -> header.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((DialogFragment) header.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /**
     * Unsets what newInstance gave this enroll sheet class, as a new process of the app would.
     */
    static void forgetStatics(Class<?> sheet) throws Exception {
        for (String name : new String[]{"assessment", "assessmentDetail", "preferences", "databaseHelper"}) {
            Field field = sheet.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Logged in, the enrolment form's header filled as an assessor does (two trainees in its
     * enroll sheet, each step checked on the way) and started: the header.
     */
    static PreAssessmentActivity startTraineeForm(Application application) throws Exception {
        PreAssessmentActivity header = openForm(application, "Trainee Driver Certification");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);

        // The trainees, picked from the synced employees in the enroll sheet
        View sheet = openSheet(header);
        AutoCompleteTextView box = sheet.findViewById(R.id.auto_complete_users);
        enroll(box, "P1003");
        enroll(box, "P1005");
        assertEquals("2", ((TextView) sheet.findViewById(R.id.tv_UserCount)).getText().toString());
        assertEquals(2, ((ListView) sheet.findViewById(R.id.list_selected_users)).getAdapter().getCount());
        sheet.findViewById(R.id.acceptButton).performClick();
        AppStarter.waitFor("the sheet to close", () -> header.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        assertEquals("Enrolled : 2", ((TextView) input(rows, 0)).getText().toString());
        // The course, from those the form download brought
        Spinner course = (Spinner) input(rows, 1);
        course.setSelection(2);
        AppStarter.waitFor("the course", () -> "Wheelchair Securement".equals(header.selectedCourse));

        // The other required rows: the instructor, the date from its picker, the classroom hours
        // and the instructor's signature on the ink pad (the assessor is the one logged in)
        ((EditText) input(rows, 2)).setText("Dana Fox");
        input(rows, 5).performClick();
        AppStarter.waitFor("the date picker", () -> header.getSupportFragmentManager().findFragmentByTag("DatePicker") != null);
        ((DialogFragment) header.getSupportFragmentManager().findFragmentByTag("DatePicker")).getDialog().findViewById(R.id.btn_done).performClick();
        ((EditText) input(rows, 6)).setText("6");
        sign(header, input(rows, 11));
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        return header;
    }

    @Test
    public void twoTraineesEnrolledOnACourseAreSavedWithTheAssessment() throws Exception {
        PreAssessmentActivity header = startTraineeForm(application);
        Intent started = shadowOf(header).getNextStartedActivity();
        assertEquals(AssessmentActivity.class.getName(), started.getComponent().getClassName());
        Assessment assessment = DatabaseManager.getInstance().getAssessment(started.getIntExtra("assessmentId", -1));
        Map<String, String> values = new HashMap<>();
        for (AssessmentDetail detail : assessment.getAssessmentDetails()) {
            values.put(detail.getFormDetail().getDetailId(), detail.getValue() == null ? "" : new String(detail.getValue()));
        }
        // The trainees are stored by their employee numbers, in the sheet's order
        assertEquals("P1003,P1005", values.get("enroll_type"));
        assertEquals("Wheelchair Securement", values.get("course_list"));
    }

    /**
     * The header restored with its sheet open after the app's process was gone: what opened the
     * sheet is lost, so it closes, and its row opens it again.
     */
    @Test
    public void theSheetRestoredInANewProcessClosesAndOpensAgain() throws Exception {
        PreAssessmentActivity header = openForm(application, "Trainee Driver Certification");
        openSheet(header);
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(header, saved);
        forgetStatics(PreAssessmentEnrollSheet.class);
        PreAssessmentActivity restored = Robolectric.buildActivity(PreAssessmentActivity.class, header.getIntent()).setup(saved).get();
        AppStarter.waitFor("the sheet to close", () -> restored.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        openSheet(restored);
    }

    /**
     * The saved list holds an employee whom a later sync no longer brought: fetching it adds the
     * others.
     */
    @Test
    public void aSavedEmployeeNoLongerSyncedIsLeftOutOfTheFetchedList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("EnrolledUsers", "P1003,P1099").commit();
        View sheet = openSheet(openForm(application, "Trainee Driver Certification"));
        sheet.findViewById(R.id.tv_fetchList).performClick();
        assertEquals(1, ((ListView) sheet.findViewById(R.id.list_selected_users)).getAdapter().getCount());
    }
}
