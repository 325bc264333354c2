/*
 * Lets the user attach tasks to the assessment events whose score is negative, using reference
 * data (task lists, labels, priorities, assignable users, risk matrix) held in local ORMLite
 * tables. onCreate starts LoadEventsTask to build the event list. Depending on connectivity and
 * whether the tasklist table is empty, it also refreshes the reference tables from the SOAP
 * service with FetchTasklistTask, which then chains LoadTasksTask, or it runs LoadTasksTask
 * straight from the local database. Selecting an event opens a CreateTaskFragment seeded with the
 * cached lists. The fragment reports back through saveTask and deleteTask, which change
 * assessmentEvents in memory only. Nothing is written until Save is chosen from the menu or from
 * the back-press dialog; both paths persist the tasks and events and then finish the activity.
 */
package com.pelnerel.trackitassessment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;

import app.assessment.host.CreateTaskFragment;
import app.assessment.host.EventsListFragment;

import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.tasklist.TaskListData;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CreateTaskActivity extends AppCompatActivity implements EventsListFragment.OnEventSelectedListener, CreateTaskFragment.TaskActionListener {
    /**
     * Set by onEventSelected and read by saveTask to pick the event that receives the new task.
     * Because it is static, every instance of this activity shares the same value.
     */
    private static int selectedIndex;
    private EventsListFragment eventsFragment;
    /**
     * These reference lists start empty and are replaced wholesale by LoadTasksTask. A task
     * fragment opened before that task finishes is handed the empty lists.
     */
    private ArrayList<TaskList> taskLists = new ArrayList<>();
    private Assessment assessment;
    /**
     * Null until LoadEventsTask fills it, and it holds only events with a negative score. saveTask
     * and deleteTask edit the list in place, and the save paths write it to the database.
     */
    private ArrayList<AssessmentEvent> assessmentEvents;
    /**
     * This dialog is shared by two tasks: FetchTasklistTask creates and shows it, and
     * LoadTasksTask dismisses it. LoadEventsTask uses its own dialog instead.
     */
    private MaterialProgressDialog progressDialog;
    private LoadEventsTask loadEventsTask;
    private ArrayList<Labels> labels = new ArrayList<>();
    private ArrayList<Priority> priorities = new ArrayList<>();
    private ArrayList<AssignUserData> assignUsers = new ArrayList<>();
    /**
     * Formats the last-tasklist-update stamp as two-digit day, two-digit month and four-digit
     * year, separated by dashes. The US locale keeps the digits from changing with the device
     * locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * The risk matrix is split into rows (probabilities), columns (severities) and cells. All
     * three are loaded from the database by LoadTasksTask.
     */
    private ArrayList<MatrixRowData> rowData = new ArrayList<>();
    private ArrayList<MatrixColumnData> columnData = new ArrayList<>();
    private HashMap<String, MatrixCellData> matrixCells = new HashMap<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        ConnectionDetector cd = new ConnectionDetector(this);
        try {
            loadEventsTask = new LoadEventsTask();
            // The event load starts first and shows its own spinner, independent of the
            // reference-data path chosen below.
            loadEventsTask.execute();
            // When online, the service is always fetched, whatever the table holds. When offline,
            // cached data is loaded only if the table has rows. If the table is empty and the
            // device is offline, only a toast appears and the reference lists stay empty.
            if (DatabaseManager.getInstance().getHelper().isTableEmpty("tasklist")) {
                if (cd.isConnectingToInternet()) {
                    new FetchTasklistTask(this).execute();
                } else {
                    Toast.makeText(this, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                }
            } else {
                if (cd.isConnectingToInternet()) {
                    new FetchTasklistTask(this).execute();
                } else {
                    new LoadTasksTask().execute();
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /*
     * Alert dialog to display before saving assessment
     */
    private void showSaveDialog(String msg) {
        AlertDialog diaBox = new MaterialAlertDialogBuilder(CreateTaskActivity.this)
                .create();
        diaBox.setTitle("Alert");
        diaBox.setMessage(msg);
        diaBox.setCanceledOnTouchOutside(false);
        // Save stores each event's task under the assessment id, then updates the events
        // themselves. It shows at most one toast, and only if some event carries a task, then
        // closes the activity.
        diaBox.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int argCommand) {
                DatabaseManager.getInstance().getHelper().insertTasksToDb(assessmentEvents,assessment.getId());
                DatabaseManager.getInstance().getHelper().updateEvents(assessmentEvents);
                // This loop only decides whether to show the toast: it stops at the first event
                // that has a task.
                for (int i = 0; i < assessmentEvents.size(); i++) {
                    if (assessmentEvents.get(i).getTask() != null) {
                        System.out.println("Event " + i);
                        Toast.makeText(CreateTaskActivity.this, "Tasks Saved", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                finish();
                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog, so the activity and its unsaved in-memory tasks remain.
        diaBox.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int argCommand) {
                dialog.dismiss();
            }
        });

        diaBox.show();
    }

    public Assessment getAssessment() {
        return assessment;
    }

    /**
     * Downloads the logged-in user's reference data, recreates the tasklist table and upserts the
     * other tables. Whether it succeeds or fails, it then chains LoadTasksTask so the in-memory
     * lists match the database.
     */
    private class FetchTasklistTask extends AsyncTask<Void, Void, Void> {
        private final AppCompatActivity activity;
        private final SharedPreferences prefs;
        private final String pid;
        private final DatabaseHelper dbHelper;

        private FetchTasklistTask(AppCompatActivity act) {
            activity = act;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The user id is read once, on the UI thread, when the task is constructed.
            pid = prefs.getString("newLoggedPId", "");
            dbHelper = DatabaseManager.getInstance().getHelper();
        }

        @Override
        protected void onPreExecute() {
            // This writes the activity's shared progressDialog field so that the chained
            // LoadTasksTask can dismiss it. The back key can close the dialog, but that does not
            // stop the task.
            progressDialog = new MaterialProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Updating Tasks List...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<PropertyInfo> parameters = new ArrayList<>();
                PropertyInfo parameter = new PropertyInfo();
                parameter.setName("pid");
                parameter.setValue(pid);
                parameters.add(parameter);
                // The endpoint, username and password each come from preferences, falling back to
                // string resources. The only argument sent is pid.
                SoapObject responseFromServer = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(prefs.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)), "http://vigilmanager.com/GetUsersTasklist", "GetUsersTasklist", prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)), parameters);
                System.out.println(">> " + responseFromServer);

                SoapObject resultSoapObject = (SoapObject) responseFromServer.getProperty("UserTasks");
                SoapObject soapObjectOfTaskLists = (SoapObject) resultSoapObject.getProperty("Tasklists");
                SoapObject soapObjectOfTaskPriority = (SoapObject) resultSoapObject.getProperty("TaskPriority");
                SoapObject soapObjectOfAssignUser = (SoapObject) resultSoapObject.getProperty("AssignToList");
                SoapObject soapObjectOfTaskMatrix = (SoapObject) resultSoapObject.getProperty("RiskMatrix");
                // Matrix rows come from PROBABILITIES.
                SoapObject rowSoapObject = (SoapObject) soapObjectOfTaskMatrix.getProperty("PROBABILITIES");
                SoapObject columnSoapObject = (SoapObject) soapObjectOfTaskMatrix.getProperty("SEVERITIES");
                SoapObject matrixCellDataObject = (SoapObject) soapObjectOfTaskMatrix.getProperty("RISKMATRIX");
                SoapObject taskLabelsListObject = (SoapObject) resultSoapObject.getProperty("TaskLabelList");
                // The table is emptied only after the response sections are read. If a row fails
                // later, task lists stay partial until a later fetch succeeds.
                dbHelper.deleteTable("tasklist");
                // Only the tasklist table is recreated. The other tables are upserted by key with
                // createOrUpdate, so their entries missing from a newer response are kept.
                dbHelper.createTable("tasklist");

                // A child that is not a SoapObject still yields a TaskListData with its fields
                // unset, and that object is still passed to createOrUpdate.
                for (int i = 0; i < soapObjectOfTaskLists.getPropertyCount(); i++) {
                    Object obj = soapObjectOfTaskLists.getProperty(i);
                    TaskListData tasklistLocalData = new TaskListData();
                    if (obj instanceof SoapObject) {
                        org.ksoap2.serialization.AttributeContainer taskListObject = (SoapObject) obj;
                        tasklistLocalData.setId(taskListObject.getAttribute("ID").toString());
                        tasklistLocalData.setName(taskListObject.getAttribute("NAME").toString());
                        String riskMatrixType = taskListObject.getAttribute("RISKMATRIX").toString();
                        // The comparison ignores case, so "Y" and "y" give true, and any other
                        // value gives false.
                        tasklistLocalData.setRiskMatrixNeed(riskMatrixType.equalsIgnoreCase("Y"));
                    }

                    TaskList tl = new TaskList();
                    tl.setTaskListId(tasklistLocalData.getId());
                    tl.setTaskList(tasklistLocalData.getName());
                    tl.setRiskMatrixNeedToShown(tasklistLocalData.isRiskMatrixNeed());

                    //insert tasklist to local DB
                    Dao<TaskListData, String> tasklistDao = dbHelper.getDao(TaskListData.class);
                    tasklistDao.createOrUpdate(tasklistLocalData);
                }

                for (int i = 0; i < soapObjectOfTaskPriority.getPropertyCount(); i++) {
                    // hasProperty checks the whole container, not child i. If any child named
                    // Priority exists, every child is cast and read; if none exists, all are
                    // skipped.
                    if (soapObjectOfTaskPriority.hasProperty("Priority")) {
                        SoapObject priorityObject = (SoapObject) soapObjectOfTaskPriority.getProperty(i);
                        Priority p = new Priority();
                        p.setValue(priorityObject.getPropertyAsString("VALUE"));
                        p.setPriority_text(priorityObject.getPropertyAsString("TEXT"));

                        Dao<Priority, String> priorityDao = dbHelper.getDao(Priority.class);
                        priorityDao.createOrUpdate(p);
                    }
                }

                // Severities become matrix columns, each storing its ID, NAME and DISPLAYORDER as
                // strings.
                for (int i = 0; i < columnSoapObject.getPropertyCount(); i++) {
                    SoapObject keyPairs = (SoapObject) columnSoapObject.getProperty(i);
                    MatrixColumnData matrixColumns = new MatrixColumnData(keyPairs.getPropertyAsString("ID"), keyPairs.getPropertyAsString("NAME"), keyPairs.getPropertyAsString("DISPLAYORDER"));
                    Dao<MatrixColumnData, String> matrixColumnDao = dbHelper.getDao(MatrixColumnData.class);
                    matrixColumnDao.createOrUpdate(matrixColumns);
                }

                for (int i = 0; i < rowSoapObject.getPropertyCount(); i++) {
                    SoapObject keyPairs = (SoapObject) rowSoapObject.getProperty(i);
                    MatrixRowData matrix = new MatrixRowData(keyPairs.getPropertyAsString("ID"), keyPairs.getPropertyAsString("NAME"), keyPairs.getPropertyAsString("DISPLAYORDER"));
                    Dao<MatrixRowData, String> matrixDao = dbHelper.getDao(MatrixRowData.class);
                    matrixDao.createOrUpdate(matrix);
                }

                for (int i = 0; i < soapObjectOfAssignUser.getPropertyCount(); i++) {
                    // As with priorities, the name check is on the container, so it applies to all
                    // children together.
                    if (soapObjectOfAssignUser.hasProperty("User")) {
                        SoapObject userObject = (SoapObject) soapObjectOfAssignUser.getProperty(i);
                        AssignUserData au = new AssignUserData();
                        au.setId(userObject.getPropertyAsString("VALUE"));
                        au.setText(userObject.getPropertyAsString("TEXT"));
                        Dao<AssignUserData, String> assignToUserDao = dbHelper.getDao(AssignUserData.class);
                        assignToUserDao.createOrUpdate(au);
                    }
                }

                for (int i = 0; i < taskLabelsListObject.getPropertyCount(); i++) {
                    // The same container-wide check, this time for TaskLabel.
                    if (taskLabelsListObject.hasProperty("TaskLabel")) {
                        SoapObject keyPairs = (SoapObject) taskLabelsListObject.getProperty(i);
                        Labels labelsData = new Labels();
                        labelsData.setLabelId(keyPairs.getPropertyAsString("LabelId"));
                        labelsData.setLabelName(keyPairs.getPropertyAsString("LabelName"));
                        Dao<Labels, String> labelsDao = dbHelper.getDao(Labels.class);
                        labelsDao.createOrUpdate(labelsData);
                    }
                }

                // Each cell stores its probability and severity ids and orders, which tie it to
                // one row and one column.
                for (int i = 0; i < matrixCellDataObject.getPropertyCount(); i++) {
                    SoapObject keyPairs = (SoapObject) matrixCellDataObject.getProperty(i);
                    MatrixCellData matrixCellData = new MatrixCellData(keyPairs.getPropertyAsString("ID"), keyPairs.getPropertyAsString("VALUE"), keyPairs.getPropertyAsString("COLORNAME"), keyPairs.getPropertyAsString("PROBABILITYID"), keyPairs.getPropertyAsString("SEVERITYID"), keyPairs.getPropertyAsString("PORDER"), keyPairs.getPropertyAsString("SORDER"));
                    Dao<MatrixCellData, String> matrixCellDao = dbHelper.getDao(MatrixCellData.class);
                    matrixCellDao.createOrUpdate(matrixCellData);
                }

                // This line is reached only when every section above was saved without an
                // exception, so a failed fetch leaves the previous stamp in place.
                prefs.edit().putString(getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
                Log.e("Tasklist Updated >>", dateFormat.format(new Date()));
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new LoadTasksTask().execute();
        }
    }

    /**
     * Reads every reference table into the activity's fields on a background thread.
     * onEventSelected later reads those fields on the UI thread.
     */
    public class LoadTasksTask extends AsyncTask<Void, Void, Void> {
        private final DatabaseHelper dbHelper;

        LoadTasksTask() {
            dbHelper = DatabaseManager.getInstance().getHelper();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The reads run in order. If one throws, the fields after it keep their previous
            // contents; for example, a failure reading labels leaves priorities, users and matrix
            // data unchanged.
            try {
                taskLists = dbHelper.getTaskListFromDB();
                labels = dbHelper.getTaskLabelsFromDB();
                priorities = dbHelper.getPriorityFromDB();
                assignUsers = dbHelper.getAssignToUsersFromDB();
                assignUsers = dbHelper.getAssignToUsersFromDB();
                rowData = dbHelper.getRowDataFromDB();
                columnData = dbHelper.getColumnDataFromDB();
                matrixCells = dbHelper.getMatrixMappedData();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is null when this task is started directly from onCreate on the offline
            // path, because FetchTasklistTask never created it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class LoadEventsTask extends AsyncTask<Void, Void, ArrayList<AssessmentEvent>> {

        /**
         * This field shadows the activity's progressDialog, so onDestroy has to dismiss the two
         * dialogs separately.
         */
        private MaterialProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new MaterialProgressDialog(CreateTaskActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching assessment events...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<AssessmentEvent> doInBackground(Void... voids) {
            try {
                try {
                    // The assessment is loaded once, by the "assessmentID" intent extra,
                    // defaulting to 0 when the extra is absent.
                    if (assessment == null) {
                        Dao<Assessment, Integer> assessmentDao = ValueReadingForValidation.getDbHelper().getGenericDao(Assessment.class);
                        assessment = assessmentDao.queryForId(getIntent().getIntExtra("assessmentID", 0));
                    }
                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }
                // If assessment is still null (no matching row, or the query failed), the
                // exception here is caught below. assessmentEvents then stays null, and
                // onPostExecute finishes the activity.
                List<AssessmentSession> assessmentSessions = new ArrayList<>(assessment.getAssessmentSessions());
                assessmentEvents = new ArrayList<>();
                Set<AssessmentEvent> remainingEvents = new HashSet<>();
                // Walks every session in order and keeps only events scoring below zero. For
                // scores 2, -1 and 0, only the -1 event is kept; zero is not.
                for (int i = 0; i < assessmentSessions.size(); i++) {
                    for (int k = 0; k < assessmentSessions.get(i).getAssessmentEvents().size(); k++) {
                        ArrayList<AssessmentEvent> events = new ArrayList<>(assessmentSessions.get(i).getAssessmentEvents());
                        if (events.get(k).getScore() < 0) {
                            assessmentEvents.add(events.get(k));
                        }
                    }
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            return assessmentEvents;
        }

        @Override
        protected void onPostExecute(ArrayList<AssessmentEvent> assessmentEvents) {
            super.onPostExecute(assessmentEvents);
            // Reads the field rather than the parameter. When it is null, the activity finishes
            // without dismissing this spinner; onDestroy dismisses it.
            if (CreateTaskActivity.this.assessmentEvents == null) {
                finish();
                return;
            }

            // Positions in this list fragment are the indexes later passed to onEventSelected.
            eventsFragment = EventsListFragment.newInstance(CreateTaskActivity.this.assessmentEvents);
            if (!eventsFragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.eventsContainer, eventsFragment, "TASK_EVENTS").commit();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_task_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both spinners are dismissed before the window goes away, so neither dialog outlives the
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (loadEventsTask != null && loadEventsTask.progressDialog != null && loadEventsTask.progressDialog.isShowing()) {
            loadEventsTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This is the same persistence as the dialog's Save, without a confirmation and with a
        // different toast text.
        if (id == R.id.itemSaveAssessment) {
            DatabaseManager.getInstance().getHelper().insertTasksToDb(assessmentEvents,assessment.getId());
            DatabaseManager.getInstance().getHelper().updateEvents(assessmentEvents);
            for (int i = 0; i < assessmentEvents.size(); i++) {
                if (assessmentEvents.get(i).getTask() != null) {
                    Toast.makeText(this, "Tasks Created", Toast.LENGTH_LONG).show();
                    break;
                }
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the save item into the action bar, shown together with its title.
        menu.findItem(R.id.itemSaveAssessment).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public void onEventSelected(int index) {
        // Remembers the index for saveTask, then replaces the task pane with a new fragment built
        // from the lists as they are now. A later reassignment by LoadTasksTask does not change
        // what this fragment received.
        selectedIndex = index;
        Fragment fragment = CreateTaskFragment.newInstance(labels, taskLists, priorities, assignUsers, rowData, columnData, matrixCells, assessmentEvents.get(index), assessment.getId());
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.taskContainer, fragment, "TASK_EVENTS").commit();
        }
    }


    @Override
    public void saveTask(Task newTask) {
        // Attaches the task to the most recently selected event in memory only; it is written on
        // save.
        assessmentEvents.get(selectedIndex).setTask(newTask);
        eventsFragment.refreshAdapter();
    }

    @Override
    public void deleteTask(AssessmentEvent event) {
        // Events are matched by getmId, not by object identity, and only the first match is
        // cleared. With no match, the list is simply refreshed.
        for (int i = 0; i < assessmentEvents.size(); i++) {
            if (assessmentEvents.get(i).getmId() == event.getmId()) {
                assessmentEvents.get(i).setTask(null);
                break;
            }
        }
        eventsFragment.refreshAdapter();
    }

    @Override
    public void onBackPressed() {
        // Back always shows the dialog instead of leaving, so the activity closes only through
        // Save.
        showSaveDialog("Do you want to save the assessment ?");
    }
}
