/*
 * Shows one curriculum's due dates as a table of persons by forms, filtered by a bucket: 0 is all,
 * 1 is overdue, and 2 to 5 are due in 10, 30, 60 and 90. onCreate reads the Curriculum and
 * starting bucket from the intent, wires the counter and bucket views, and places a TableView
 * backed by an AssessmentTableAdapter in the frame. onStart and each bucket tap call loadData,
 * which reads persons and form headers in an AsyncTask and builds one due-date cell per person and
 * form. It then hands everything to the adapter on the UI thread. Starting a new load cancels the
 * previous task.
 */
package com.pelnerel.trackitassessment.curriculum;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;

import java.util.ArrayList;
import java.util.List;

import app.tableview.model.CellValue;
import app.tableview.model.ColumnItem;
import app.tableview.model.Curriculum;
import app.tableview.model.RowItem;

import app.tableview.AssessmentTableAdapter;
import app.tableview.TableViewClickListener;

public class CurriculumActivity extends AppCompatActivity implements View.OnClickListener {

    TableView tableView;
    TextView messageText;
    Curriculum curriculum;
    TextView allText, overDueCountText, dueIn10Text, dueIn30Text, dueIn60Text, dueIn90Text, complianceText;
    RelativeLayout overDueLayout, due10Layout, due30Layout, due60Layout, due90Layout;
    FrameLayout tableFrameLayout;
    ImageView backButton;
    /**
     * Bucket currently shown. onClick puts back the previous value when the chosen bucket has no
     * entries.
     */
    int selectedPosition = 0;
    private AssessmentTableAdapter adapter;
    MaterialProgressDialog progressDialog;
    DatabaseHelper dbHelper;
    private List<RowItem> personRows;
    private List<ColumnItem> formHeaders;
    private List<List<CellValue>> dueDateRows;
    /**
     * Kept so that a newer load or onDestroy can cancel the running task.
     */
    private AsyncTask<Void, Void, List<List<CellValue>>> loadTask;


    private TableView createTableView() {
        final TableView tableView = new TableView(this);

        adapter = new AssessmentTableAdapter(getApplicationContext());

        tableView.setAdapter(adapter);
        tableView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tableView.setTableViewListener(new TableViewClickListener(tableView));

        return tableView;
    }

    /**
     * Makes persons × headers database lookups. For example, 20 persons and 6 forms give 20 rows
     * of 6 cells, or 120 calls. It runs from doInBackground, off the UI thread. With no persons it
     * returns an empty list.
     */
    private List<List<CellValue>> buildDueDateRows(List<RowItem> persons, List<ColumnItem> headers, int position) {
        List<List<CellValue>> dueDateRows = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            // Add the row to our table
            final List<CellValue> row = new ArrayList<>();
            for (int j = 0; j < headers.size(); j++) {
                // Uses loadData's position, the bucket the person rows were read for.
                CellValue dueDate = dbHelper.getDueDateData(curriculum, persons.get(i).getId(), headers.get(j).getId(), position);
                row.add(dueDate);
            }
            dueDateRows.add(row);
        }
        return dueDateRows;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadData(final int position) {
        // cancel(false) does not interrupt a doInBackground that is already running. A cancelled
        // task gets onCancelled instead of onPostExecute, so its results never reach the adapter.
        if (loadTask != null)
            loadTask.cancel(false);

        // onPostExecute clears and refills the lists on the UI thread, so each load replaces the
        // table contents instead of appending.
        loadTask = new AsyncTask<Void, Void, List<List<CellValue>>>() {
            // Task fields carry persons and headers from doInBackground to onPostExecute, which
            // receives only the cell rows as its argument.
            private List<RowItem> persons;
            private List<ColumnItem> headers;

            @Override
            protected List<List<CellValue>> doInBackground(Void... voids) {
                persons = dbHelper.getAllPersonList(curriculum.getId(), position);
                headers = dbHelper.getFormHeader(curriculum.getId());
                return buildDueDateRows(persons, headers, position);
            }

            @Override
            protected void onPostExecute(List<List<CellValue>> values) {
                super.onPostExecute(values);
                progressDialog.dismiss();
                if (values != null) {
                    personRows.clear();
                    formHeaders.clear();
                    dueDateRows.clear();
                    personRows.addAll(persons);
                    formHeaders.addAll(headers);
                    adapter.setAllItems(formHeaders, personRows, values);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A load cancelled before its onPostExecute leaves its dialog open. Dismissing it
                // here keeps only one dialog on screen.
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = new MaterialProgressDialog(CurriculumActivity.this);
                progressDialog.setMessage("Please wait fetching data.");
                progressDialog.show();
            }
        }.execute();
    }

    public void showCompliance(Curriculum curriculum) {
        complianceText.setText(curriculum.getCompliance());
        // Prefixing "" turns the counts into Strings so the CharSequence form of setText is used,
        // not the int resource-id form.
        overDueCountText.setText("" + curriculum.getOverDueCount());
        dueIn10Text.setText("" + curriculum.getDueIn10Count());
        dueIn30Text.setText("" + curriculum.getDueIn30Count());
        dueIn60Text.setText("" + curriculum.getDueIn60Count());
        dueIn90Text.setText("" + curriculum.getDueIn90Count());
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for the all view; only a bucket case fills it from the curriculum's count.
        int bucketCount = 0;
        int previous = selectedPosition;
        switch (v.getId()) {
            case R.id.allTextView:
                selectedPosition = 0;
                break;
            case R.id.overDueRelativeClick:
                selectedPosition = 1;
                bucketCount = (int) (curriculum.getOverDueCount());
                break;
            case R.id.due10RelativeClick:
                selectedPosition = 2;
                bucketCount = (int) (curriculum.getDueIn10Count());
                break;
            case R.id.due30RelativeClick:
                selectedPosition = 3;
                bucketCount = (int) (curriculum.getDueIn30Count());
                break;
            case R.id.due60RelativeClick:
                selectedPosition = 4;
                bucketCount = (int) (curriculum.getDueIn60Count());
                break;
            case R.id.due90RelativeClick:
                selectedPosition = 5;
                bucketCount = (int) (curriculum.getDueIn90Count());
                break;
        }
        // Example: tapping due-in-30 when getDueIn30Count() is 0 sets selectedPosition to 3 and
        // leaves bucketCount at 0. That falls to the else branch, which restores the earlier
        // bucket and shows the no-dues toast without reloading.
        if (selectedPosition > 0 && bucketCount > 0) {
            loadData(selectedPosition);
        } else if (selectedPosition == 0) {
            loadData(selectedPosition);
        } else {
            selectedPosition = previous;
            CommonFunctions.showToastMessage(CurriculumActivity.this, getString(R.string.noDuesText));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum);
        dbHelper = DatabaseManager.getInstance().getHelper();
        // showCompliance and loadData use the curriculum without a null check, so the starting
        // intent must carry this Parcelable extra.
        curriculum = getIntent().getParcelableExtra("KEY_CURRICULAM_ID");
        // Defaults to 0, the all view, when the caller passes no position.
        selectedPosition = getIntent().getIntExtra("KEY_SELECTED_POS", 0);
        tableFrameLayout = findViewById(R.id.tableFrameLayout);
        messageText = findViewById(R.id.messageText);
        complianceText = findViewById(R.id.complianceText);
        backButton = findViewById(R.id.backButton);
        allText = findViewById(R.id.allTextView);

        overDueLayout = findViewById(R.id.overDueRelativeClick);
        due10Layout = findViewById(R.id.due10RelativeClick);
        due30Layout = findViewById(R.id.due30RelativeClick);
        due60Layout = findViewById(R.id.due60RelativeClick);
        due90Layout = findViewById(R.id.due90RelativeClick);
        allText.setOnClickListener(this);
        overDueLayout.setOnClickListener(this);
        due10Layout.setOnClickListener(this);
        due30Layout.setOnClickListener(this);
        due60Layout.setOnClickListener(this);
        due90Layout.setOnClickListener(this);

        overDueCountText = findViewById(R.id.overDueCountText);
        dueIn10Text = findViewById(R.id.dueIn10Count);
        dueIn30Text = findViewById(R.id.dueIn30Count);
        dueIn60Text = findViewById(R.id.dueIn60Count);
        dueIn90Text = findViewById(R.id.dueIn90Count);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the superclass back handling, which closes this screen.
                CurriculumActivity.super.onBackPressed();
            }
        });

        // Created before the first loadData in onStart, because each onPostExecute clears and
        // refills them.
        personRows = new ArrayList<>();
        formHeaders = new ArrayList<>();
        dueDateRows = new ArrayList<>();

        showCompliance(curriculum);
        tableView = createTableView();
        tableFrameLayout.addView(tableView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the activity becomes visible, for the last chosen bucket, so the
        // table is fresh after returning from another screen.
        loadData(selectedPosition);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the task and dismissing the dialog before super.onDestroy stop a late result
        // from reaching the adapter and leave no dialog attached to the destroyed activity.
        if (loadTask != null)
            loadTask.cancel(false);
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
