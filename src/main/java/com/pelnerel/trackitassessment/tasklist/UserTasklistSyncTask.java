package com.pelnerel.trackitassessment.tasklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.a_2;
import org.ksoap2.serialization.f_2;

/**
 * Downloads the user's task lists, priorities, assignees and risk matrix over SOAP and stores them
 * locally, off the main thread.
 */
public class UserTasklistSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Formats the sync stamp as two-digit day, two-digit month and four-digit year,
     * hyphen-separated; Locale.US keeps the digits Latin.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private final SharedPreferences sharedPreferences;
    private final String loggedUserId;
    private final DatabaseHelper databaseHelper;
    private final Context context;

    public UserTasklistSyncTask(Context context, SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // Read once at construction; a later change of the stored id is not seen by this task.
        this.loggedUserId = sharedPreferences.getString("newLoggedPId", "");
        this.databaseHelper = DatabaseManager.getInstance().getHelper();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Only tasklist is emptied first, so task lists missing from the response are dropped;
            // the other tables are upserted and keep old rows.
            databaseHelper.deleteTable("tasklist");
            databaseHelper.createTable("tasklist");

            ArrayList<PropertyInfo> arrayList = new ArrayList<>();
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.e("pid");
            propertyInfo.h(loggedUserId);
            arrayList.add(propertyInfo);
            f_2 response = (f_2) VigilManagerWebServicesHelper.callSoapMethod(
                    sharedPreferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                    "http://webservice.example/GetUsersTasklist",
                    "GetUsersTasklist", sharedPreferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                    sharedPreferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)),
                    arrayList
            );

            System.out.println(">> " + response);

            // Any failure here or further on is caught below, and the update stamp is then not
            // written.
            f_2 innerResponse = (f_2) response.r("UserTasks");
            f_2 taskListsSoap = (f_2) innerResponse.r("Tasklists");
            f_2 soapTaskPriority = (f_2) innerResponse.r("TaskPriority");
            f_2 assignedToList = (f_2) innerResponse.r("AssignToList");
            f_2 riskMatrix = (f_2) innerResponse.r("RiskMatrix");
            f_2 probabilities = (f_2) riskMatrix.r("PROBABILITIES");
            f_2 severities = (f_2) riskMatrix.r("SEVERITIES");
            f_2 riskMatrixCells = (f_2) riskMatrix.r("RISKMATRIX");

            for (int i = 0; i < taskListsSoap.getPropertyCount(); i++) {
                Object object = taskListsSoap.getProperty(i);
                TaskListData taskListData = new TaskListData();
                if (object instanceof f_2) {
                    a_2 innerInfo = (f_2) object;
                    taskListData.setId(innerInfo.f("ID").toString());
                    taskListData.setName(innerInfo.f("NAME").toString());
                    // Any value other than "Y", in any letter case, counts as false.
                    boolean isRiskMatrixNeeded = innerInfo.f("RISKMATRIX").toString().equalsIgnoreCase("Y") ? true : false;
                    taskListData.setRiskMatrixNeed(isRiskMatrixNeeded);
                }

                TaskList taskList = new TaskList();
                taskList.setTaskListId(taskListData.getId());
                taskList.setTaskList(taskListData.getName());
                taskList.setRiskMatrixNeedToShown(taskListData.isRiskMatrixNeed());

                databaseHelper.getDao(TaskListData.class).createOrUpdate(taskListData);
            }
            for (int i = 0; i < soapTaskPriority.getPropertyCount(); i++) {
                if (soapTaskPriority.v("Priority")) {
                    f_2 soapPriority = (f_2) soapTaskPriority.getProperty(i);
                    Priority priority = new Priority();
                    priority.setValue(soapPriority.t("VALUE"));
                    priority.setPriority_text(soapPriority.t("TEXT"));
                    databaseHelper.getDao(Priority.class).createOrUpdate(priority);
                }
            }

            // Severities become matrix columns and probabilities become rows; keyed by ID, a
            // repeated ID keeps the last entry.
            for (int i = 0; i < severities.getPropertyCount(); i++) {
                f_2 soapInfo = (f_2) severities.getProperty(i);
                MatrixColumnData matrixColumnData;
                matrixColumnData = new MatrixColumnData(soapInfo.t("ID"), soapInfo.t("NAME"), soapInfo.t("DISPLAYORDER"));
                databaseHelper.getDao(MatrixColumnData.class).createOrUpdate(matrixColumnData);
            }

            for (int i = 0; i < probabilities.getPropertyCount(); i++) {
                f_2 soapInfo = (f_2) probabilities.getProperty(i);
                MatrixRowData matrixRowData;
                matrixRowData = new MatrixRowData(soapInfo.t("ID"), soapInfo.t("NAME"), soapInfo.t("DISPLAYORDER"));
                databaseHelper.getDao(MatrixRowData.class).createOrUpdate(matrixRowData);
            }

            for (int i = 0; i < assignedToList.getPropertyCount(); i++) {
                if (assignedToList.v("User")) {
                    f_2 user = (f_2) assignedToList.getProperty(i);
                    AssignUserData assignUserData = new AssignUserData();
                    assignUserData.setId(user.t("VALUE"));
                    assignUserData.setText(user.t("TEXT"));
                    databaseHelper.getDao(AssignUserData.class).createOrUpdate(assignUserData);
                }
            }

            // Cells are written last, after the rows and columns they reference through
            // PROBABILITYID and SEVERITYID.
            for (int i = 0; i < riskMatrixCells.getPropertyCount(); i++) {
                f_2 info = (f_2) riskMatrixCells.getProperty(i);
                // COLORNAME from the response is stored as colorCode.
                MatrixCellData matrixCellData = new MatrixCellData(
                        info.t("ID"), info.t("VALUE"),
                        info.t("COLORNAME"),
                        info.t("PROBABILITYID"),
                        info.t("SEVERITYID"),
                        info.t("PORDER"),
                        info.t("SORDER")
                );

                databaseHelper.getDao(MatrixCellData.class).createOrUpdate(matrixCellData);
            }
            // Reached only when every step above succeeded, so the stamp marks the last complete
            // sync.
            sharedPreferences.edit().putString(context.getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
        } catch (Exception ex) {
            // Errors are reported and swallowed; the result is null either way, so callers cannot
            // tell success from failure by it.
            FirebasePostException.postException(ex);
        }
        return null;
    }
}
