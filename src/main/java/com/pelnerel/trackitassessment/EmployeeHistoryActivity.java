/*
 * Shows one employee's history in five sections: trainings, incidents, assessments, conditions and
 * attendance. Each section is read once, in onCreate, from a static list in GeneralValues, so
 * those lists must be filled and non-null before this screen starts. A section whose list is empty
 * has its heading and layout hidden instead of getting an adapter. onResume registers this
 * activity as the application's current context.
 */
package com.pelnerel.trackitassessment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.utilities.GeneralValues;

import app.assessment.ui.AssessmentListAdapter;
import app.assessment.ui.TrainingCourseAdapter;
import app.assessment.ui.PersonAttendanceAdapter;
import app.assessment.ui.ConditionAdapter;
import app.assessment.ui.IncidentListAdapter;

public class EmployeeHistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_history);

        ListView trainingsListview = (ListView) findViewById(R.id.list_trainings);
        ListView assessmentsListview = (ListView) findViewById(R.id.list_assessments);
        ListView incidentsListview = (ListView) findViewById(R.id.list_incidents);
        ListView conditionListview = (ListView) findViewById(R.id.list_condition);
        ListView attendanceListview = (ListView) findViewById(R.id.list_attendence);

        TextView trainingsHeading = (TextView) findViewById(R.id.Traning_heading);
        TextView assessmentsHeading = (TextView) findViewById(R.id.Assessment_heading);
        TextView incidentsHeading = (TextView) findViewById(R.id.Incident_heading);
        TextView conditionHeading=(TextView) findViewById(R.id.Condition_heading);
        TextView attendanceHeading=(TextView) findViewById(R.id.Attendance_heading);

        LinearLayout trainingLayout=(LinearLayout) findViewById(R.id.linear_training);
        LinearLayout assessmentLayout=(LinearLayout) findViewById(R.id.text_assessments);
        LinearLayout incidentLayout=(LinearLayout) findViewById(R.id.linear_incident);
        LinearLayout conditionLayout=(LinearLayout) findViewById(R.id.linear_condition);
        LinearLayout attendanceLayout=(LinearLayout) findViewById(R.id.linear_attendence);
        // The selected list item in GeneralValues is cleared each time this screen is created.
        GeneralValues.mSelectedListItem = null;

        // Each of the five sections uses the same pattern: a non-empty list gets its adapter, and
        // an empty one hides both the heading and the enclosing layout, so no empty section shows.
        if (GeneralValues.trainingsList.size() > 0) {
            trainingsListview.setAdapter(new TrainingCourseAdapter(this,GeneralValues.trainingsList));
        } else {
            trainingsHeading.setVisibility(View.GONE);
            trainingLayout.setVisibility(View.GONE);
        }
        if(GeneralValues.incidentsList.size()> 0){
            incidentsListview.setAdapter(new IncidentListAdapter(this, GeneralValues.incidentsList));
        } else {
            incidentsHeading.setVisibility(View.GONE);
            incidentLayout.setVisibility(View.GONE);
        }
        if (GeneralValues.assessmentsList.size() > 0) {
            assessmentsListview.setAdapter(new AssessmentListAdapter(this, GeneralValues.assessmentsList));
        } else {
            assessmentsHeading.setVisibility(View.GONE);
            assessmentLayout.setVisibility(View.GONE);
        }
        if (GeneralValues.conditionList.size() > 0) {
            conditionListview.setAdapter(new ConditionAdapter(this, GeneralValues.conditionList));
        } else {
            conditionHeading.setVisibility(View.GONE);
            conditionLayout.setVisibility(View.GONE);
        }

        if (GeneralValues.attendanceList.size() > 0) {
            attendanceListview.setAdapter(new PersonAttendanceAdapter(this, GeneralValues.attendanceList));
        } else {
            attendanceHeading.setVisibility(View.GONE);
            attendanceLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        // After the super call, the application context is cast to VigilAssessmentApplication,
        // which fails with a ClassCastException unless that is the app's application class. This
        // activity is then set as its context on every resume.
        super.onResume();
        ((VigilAssessmentApplication) getApplicationContext()).setContext
                (EmployeeHistoryActivity.this);
    }
}
