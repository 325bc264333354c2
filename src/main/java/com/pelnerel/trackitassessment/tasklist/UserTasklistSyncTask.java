/*
 * Fetches the logged-in user's task lists and their lookup data from a SOAP web service on a
 * background thread and writes them into the local ORMLite database. doInBackground sends the user
 * id and picks the sections out of the UserTasks reply. It then saves task lists, priorities,
 * severities, probabilities, assignable users and risk matrix cells, each through its DAO with
 * createOrUpdate. The current date is stored in preferences under lastTasklistUpdate only after
 * every step succeeds; any exception is reported through FirebasePostException, and the task ends
 * with no result.
 */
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
import org.ksoap2.serialization.SoapObject;

public class UserTasklistSyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Day-month-year pattern for the last-update stamp; the fixed locale keeps the output
     * independent of the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private final SharedPreferences sharedPreferences;
    private final String loggedUserId;
    private final DatabaseHelper databaseHelper;
    private final Context context;

    public UserTasklistSyncTask(Context context, SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // Read once here, so a change of user after construction does not affect this run.
        this.loggedUserId = sharedPreferences.getString("newLoggedPId", "");
        this.databaseHelper = DatabaseManager.getInstance().getHelper();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            ArrayList<PropertyInfo> arrayList = new ArrayList<>();
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("pid");
            propertyInfo.setValue(loggedUserId);
            arrayList.add(propertyInfo);
            // The service URL and credentials come from preferences and fall back to the app's
            // string resources when a key is missing; the result is cast to SoapObject, so any
            // other reply type throws and lands in the catch.
            SoapObject response = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(
                    sharedPreferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                    "http://webservice.example/GetUsersTasklist",
                    "GetUsersTasklist", sharedPreferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                    sharedPreferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)),
                    arrayList
            );

            System.out.println(">> " + response);

            // All sections are read before tasklist is cleared, so a failure while reading one of
            // them leaves the stored tables as they were.
            SoapObject innerResponse = (SoapObject) response.getProperty("UserTasks");
            SoapObject taskListsSoap = (SoapObject) innerResponse.getProperty("Tasklists");
            SoapObject soapTaskPriority = (SoapObject) innerResponse.getProperty("TaskPriority");
            SoapObject assignedToList = (SoapObject) innerResponse.getProperty("AssignToList");
            SoapObject riskMatrix = (SoapObject) innerResponse.getProperty("RiskMatrix");
            SoapObject probabilities = (SoapObject) riskMatrix.getProperty("PROBABILITIES");
            SoapObject severities = (SoapObject) riskMatrix.getProperty("SEVERITIES");
            SoapObject riskMatrixCells = (SoapObject) riskMatrix.getProperty("RISKMATRIX");
            // Only tasklist is emptied, once the response is read, so task lists missing from it
            // are dropped; the other tables are upserted and keep old rows.
            databaseHelper.deleteTable("tasklist");
            databaseHelper.createTable("tasklist");

            for (int i = 0; i < taskListsSoap.getPropertyCount(); i++) {
                Object object = taskListsSoap.getProperty(i);
                TaskListData taskListData = new TaskListData();
                // Task list fields come from XML attributes, not child elements; RISKMATRIX counts
                // as true only for Y or y, and any other value gives false. A child that is not a
                // SoapObject still yields an empty TaskListData, which is saved.
                if (object instanceof SoapObject) {
                    SoapObject innerInfo = (SoapObject) object;
                    taskListData.setId(innerInfo.getAttribute("ID").toString());
                    taskListData.setName(innerInfo.getAttribute("NAME").toString());
                    boolean isRiskMatrixNeeded = innerInfo.getAttribute("RISKMATRIX").toString().equalsIgnoreCase("Y") ? true : false;
                    taskListData.setRiskMatrixNeed(isRiskMatrixNeeded);
                }

                TaskList taskList = new TaskList();
                taskList.setTaskListId(taskListData.getId());
                taskList.setTaskList(taskListData.getName());
                taskList.setRiskMatrixNeedToShown(taskListData.isRiskMatrixNeed());

                databaseHelper.getDao(TaskListData.class).createOrUpdate(taskListData);
            }
            for (int i = 0; i < soapTaskPriority.getPropertyCount(); i++) {
                // The check is on the container, not on entry i: when any child named Priority
                // exists, every child is read as a priority, with VALUE as the key and TEXT as the
                // label.
                if (soapTaskPriority.hasProperty("Priority")) {
                    SoapObject soapPriority = (SoapObject) soapTaskPriority.getProperty(i);
                    Priority priority = new Priority();
                    priority.setValue(soapPriority.getPropertyAsString("VALUE"));
                    priority.setPriority_text(soapPriority.getPropertyAsString("TEXT"));
                    databaseHelper.getDao(Priority.class).createOrUpdate(priority);
                }
            }

            // Severities become matrix columns and the probabilities below become matrix rows,
            // each keyed by the service's ID.
            for (int i = 0; i < severities.getPropertyCount(); i++) {
                SoapObject soapInfo = (SoapObject) severities.getProperty(i);
                MatrixColumnData matrixColumnData;
                matrixColumnData = new MatrixColumnData(soapInfo.getPropertyAsString("ID"), soapInfo.getPropertyAsString("NAME"), soapInfo.getPropertyAsString("DISPLAYORDER"));
                databaseHelper.getDao(MatrixColumnData.class).createOrUpdate(matrixColumnData);
            }

            for (int i = 0; i < probabilities.getPropertyCount(); i++) {
                SoapObject soapInfo = (SoapObject) probabilities.getProperty(i);
                MatrixRowData matrixRowData;
                matrixRowData = new MatrixRowData(soapInfo.getPropertyAsString("ID"), soapInfo.getPropertyAsString("NAME"), soapInfo.getPropertyAsString("DISPLAYORDER"));
                databaseHelper.getDao(MatrixRowData.class).createOrUpdate(matrixRowData);
            }

            for (int i = 0; i < assignedToList.getPropertyCount(); i++) {
                // Same container-level check as for priorities; VALUE is stored as the user's id
                // and TEXT as the display text.
                if (assignedToList.hasProperty("User")) {
                    SoapObject user = (SoapObject) assignedToList.getProperty(i);
                    AssignUserData assignUserData = new AssignUserData();
                    assignUserData.setId(user.getPropertyAsString("VALUE"));
                    assignUserData.setText(user.getPropertyAsString("TEXT"));
                    databaseHelper.getDao(AssignUserData.class).createOrUpdate(assignUserData);
                }
            }

            // Each entry becomes one MatrixCellData saved by its ID; an entry that is not a
            // SoapObject fails the cast and sends the whole sync to the catch.
            for (int i = 0; i < riskMatrixCells.getPropertyCount(); i++) {
                SoapObject info = (SoapObject) riskMatrixCells.getProperty(i);
                MatrixCellData matrixCellData = new MatrixCellData(
                        info.getPropertyAsString("ID"), info.getPropertyAsString("VALUE"),
                        info.getPropertyAsString("COLORNAME"),
                        info.getPropertyAsString("PROBABILITYID"),
                        info.getPropertyAsString("SEVERITYID"),
                        info.getPropertyAsString("PORDER"),
                        info.getPropertyAsString("SORDER")
                );

                databaseHelper.getDao(MatrixCellData.class).createOrUpdate(matrixCellData);
            }
            // Reached only when every loop finishes without an exception, so the stored date marks
            // the last complete sync; apply writes asynchronously.
            sharedPreferences.edit().putString(context.getString(R.string.lastTasklistUpdate), dateFormat.format(new Date())).apply();
        } catch (Exception ex) {
            // Errors are reported, not rethrown; rows saved before the failure stay in the
            // database, and the last-update date keeps its old value.
            FirebasePostException.postException(ex);
        }
        return null;
    }
}
