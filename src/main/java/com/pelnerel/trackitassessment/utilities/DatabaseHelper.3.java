package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentQualities;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.models.RecommendationsManagerGroups;
import com.pelnerel.trackitassessment.models.UserDetails;
import com.pelnerel.trackitassessment.models.VehicleDetails;
import com.pelnerel.trackitassessment.tasklist.TaskListData;
import compliance.ComplianceFormSync;
import curriculum.RowItem;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import storage.SpnTable;

@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    Context mContext;

    public void clearDbTables() {
        ConnectionSource cs = getConnectionSource();
        try {
            // The try wraps the whole loop, so the first SQLException stops it and the classes
            // after it keep their rows. Tables are emptied, not dropped.
            for (Class<?> clazz : MODEL_CLASSES) {

                TableUtils.clearTable(cs, clazz);
            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);

        }
    }
    /**
     * Matching is case-insensitive for every name except "tasklist", which must match exactly, and
     * an unknown name does nothing. UserDetails, VehicleDetails, RecommendationsManagerGroups and
     * TaskListData use createTable, which fails on an existing table and only posts the error.
     * AssessmentQualities and the raw SQL tables are created only if missing.
     */
    public void createTable(String tableName)
    {
        ConnectionSource cs = connectionSource;
        SQLiteDatabase dbc=null;
        try
        {
            dbc = DatabaseManager.getInstance().getHelper().getWritableDatabase();


        }catch (Exception e)
        {
            FirebasePostException.postException(e);
        }

        if(tableName.equalsIgnoreCase("UserDetails"))
        {
            try{
                TableUtils.createTable(cs, UserDetails.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }

        }else if(tableName.equalsIgnoreCase("AssessmentQualities"))
        {
            try{
                TableUtils.createTableIfNotExists(cs, AssessmentQualities.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }

        }else if(tableName.equalsIgnoreCase("VehicleDetails"))
        {
            try{
                TableUtils.createTable(cs, VehicleDetails.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }

        }
        else if(tableName.equalsIgnoreCase("TABLE_EmployeeDetails"))
        {
            SQLiteDatabase db= (SQLiteDatabase) dbc;
            // The raw SQL branches are outside any try, so an android.database.SQLException from
            // execSQL reaches the caller.
            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EmployeeDetails(id TEXT PRIMARY KEY,mName TEXT )");

        }
        else if(tableName.equalsIgnoreCase("TABLE_Trainings"))
        {
            SQLiteDatabase db= (SQLiteDatabase) dbc;
            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Trainings(mTrainingCourse Text , mTrainingDate DATETIME , id TEXT ,FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

        }else if(tableName.equalsIgnoreCase("TABLE_Assessments"))
        {
            SQLiteDatabase db= (SQLiteDatabase) dbc;

            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Assessments(mFormName Text , mFormDate DATETIME , " +
                    "mMarkedEvents Text, mRecommendations Text, mComments Text,mPdfName Text,id TEXT, " +
                    "FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

        }else if(tableName.equalsIgnoreCase("TABLE_Incidents"))
        {
            SQLiteDatabase db= (SQLiteDatabase) dbc;

            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Incidents(mIncidentDate DATETIME , mIncidentClassification TEXT , " +
                    "mIncidentType TEXT , mIncidentLocation Text, mIncidentSeverity Text, id TEXT, " +
                    "FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

        }else if(tableName.equalsIgnoreCase("recommendationsmanagergroups"))
        {
            try{
                TableUtils.createTable(cs, RecommendationsManagerGroups.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }
        }else if(tableName.equals("tasklist"))
        {
            try{
                TableUtils.createTable(cs, TaskListData.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }
        }
    }
    /**
     * Opening the writable database first creates the file if needed, so the path exists when its
     * size is read.
     */
    public long databaseFileSize(){
        File file = new File(getWritableDatabase().getPath());
        return SpnTable.getFileSize(file);
    }
    /**
     * Deletes only assessment forms whose isPdfForm equals 1; other forms stay.
     */
    public void deleteAllPdfForms()
    {
        SQLiteDatabase db=null;
        db = DatabaseManager.getInstance().getHelper()
                .getWritableDatabase();
        String DELETE_Data = String.format("isPdfForm"
                + "= ?");
        String[] whereArgs = new String[] { "1" };

        try {

            db.delete("assessmentform", DELETE_Data,
                    whereArgs);
        } catch (android.database.SQLException exception) {
            FirebasePostException.postException(exception);
        }
    }

    /**
     * Removes one employee id from all six tables. Each delete throws if its table does not exist,
     * and the tables after it keep their rows. TABLE_Attendance and TABLE_Condition are not
     * created by createTable.
     */
    public void deleteRowFromTable(String  mUniqueId)
    {
        SQLiteDatabase dbc=getReadableDatabase();
        dbc.delete("TABLE_EmployeeDetails", "id= ?", new String[] {mUniqueId});
        dbc.delete("TABLE_Trainings", "id= ?", new String[] {mUniqueId});
        dbc.delete("TABLE_Assessments", "id= ?", new String[] {mUniqueId});
        dbc.delete("TABLE_Incidents", "id= ?", new String[] {mUniqueId});
        dbc.delete("TABLE_Attendance", "id= ?", new String[] {mUniqueId});
        dbc.delete("TABLE_Condition", "id= ?", new String[] {mUniqueId});

    }
    /**
     * The name is concatenated into the SQL, so it must be a table identifier, not user text. A
     * missing table is ignored because of IF EXISTS.
     */
    public void deleteTable(String mTableName)
    {
        SQLiteDatabase db = getWritableDatabase();
        String DELETE_TABLE_BUILDCONCEPT = "DROP TABLE IF EXISTS "+mTableName;
        db.execSQL(DELETE_TABLE_BUILDCONCEPT);
    }
    /**
     * Removes every row but keeps the table. An error, such as a missing table, is posted, not
     * thrown.
     */
    public void deleteTableData(String tableName)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        try {
            db.execSQL("delete from "+tableName);
        } catch (android.database.SQLException exception) {
            FirebasePostException.postException(exception);
        }
    }
    public void deleteChatGroupTableData()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        try {
            db.execSQL("delete from TABLE_Chat_Groups");
        } catch (android.database.SQLException exception) {
            FirebasePostException.postException(exception);
        }
    }
    /**
     * On success the login preferences are cleared before the process is killed, since nothing
     * runs after killProcess. A failed delete throws IOException, which is rethrown unchecked.
     */
    public void deleteDb() {
        try {
            if (!mContext.deleteDatabase("VigilAssessment.sqlite")) {
                throw new IOException(
                        "Failed to delete database " + "VigilAssessment.sqlite");
            } else {
                clearLoginPreferences();
                Process.killProcess(Process.myPid());
            }
        } catch (Throwable thrown) {
            // rethrows the checked exception without declaring it
            throw rethrow$(thrown);
        }

    }
    /**
     * Deletes the Assessment row whose mId equals the id as text. Errors are posted, not thrown.
     */
    public void deleteAssessment(Assessment assessment) {
        SQLiteDatabase db=null;

        db = DatabaseManager.getInstance().getHelper()
                .getWritableDatabase();
        String DELETE_Data = String.format("mId"
                + "= ?");
        String[] whereArgs = new String[] { assessment.getId() + "" };

        try {

            db.delete("Assessment", DELETE_Data,
                    whereArgs);
        } catch (android.database.SQLException exception) {
            FirebasePostException.postException(exception);
        }
    }
    /**
     * The id is used directly as a table name, so a table named after an assessment id is dropped
     * by passing that id.
     */
    public void deleteAssessmentTable(String mUniqueId)
    {
        SQLiteDatabase dbc=DatabaseManager.getInstance().getHelper().getWritableDatabase();
        String DELETE_TABLE_BUILDCONCEPT = "DROP TABLE IF EXISTS "+mUniqueId;
        dbc.execSQL(DELETE_TABLE_BUILDCONCEPT);
    }
    /**
     * Removes all grade selections tied to one assessment id; the assessment row itself stays.
     */
    public void deleteAssessmentEventGradeSelection(int assessmentId) {
        SQLiteDatabase db=null;

        db = DatabaseManager.getInstance().getHelper()
                .getWritableDatabase();
        String DELETE_Data = String.format("mAssessment_id"+ "= ?");
        String[] whereArgs = new String[] { assessmentId + "" };

        try {

            db.delete("EventGradeSelection", DELETE_Data, whereArgs);
        } catch (android.database.SQLException exception) {
            FirebasePostException.postException(exception);
        }
    }

    public List<String> getAllNames() {

        SQLiteDatabase dbc = getReadableDatabase();
        List<String> labels = new ArrayList<String>();
        String[] arr = {"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME"};
        Cursor cursor = dbc.query("UserDetails", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // A null middle name is left out so the label does not contain the word
                    // "null". Null first or last names still print as "null".
                    if(cursor.getString(1)!=null) {
                        String name=cursor.getString(0)+" "+cursor.getString(1)+" "+cursor.getString(2);
                        // Collapses the double space left by an empty middle name: "Ann", "",
                        // "Lee" gives "Ann  Lee", then "Ann Lee".
                        name=name.trim().replaceAll("\\s+"," ");
                        labels.add(name);
                    }else{
                        String name=cursor.getString(0)+" "+cursor.getString(2);
                        name=name.trim().replaceAll("\\s+"," ");
                        labels.add(name);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null)
                cursor.close();
        }

        return labels;
    }

    /**
     * The label is "pno, first [middle] last", e.g. "P12, Ann Lee" when the middle name is null.
     */
    public List<String> getAllLabels(boolean isManager) {

        SQLiteDatabase dbc = getReadableDatabase();
        List<String> labels = new ArrayList<String>();
        String[] arr = {"USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME","USER_PNO"};
        Cursor cursor = dbc.query("UserDetails", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(2)!=null) {
                        labels.add(cursor.getString(4)+", "+cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3));
                    }else{
                        labels.add(cursor.getString(4)+", "+cursor.getString(1)+" "+cursor.getString(3));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null)
                cursor.close();
        }

        return labels;
    }

    /**
     * The label is "secondaryId, first [middle] last,pno" with no space after the last comma, e.g.
     * "S7, Ann Lee,P12".
     */
    public List<String> getAllLabelsWithSecondaryID(boolean isManager) {

        SQLiteDatabase dbc = getReadableDatabase();
        List<String> labels = new ArrayList<String>();
        String[] arr = {"USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME","USER_SECONDARY_ID","USER_PNO"};
        Cursor cursor = dbc.query("UserDetails", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(2)!=null) {
                        labels.add(cursor.getString(4)+", "+cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3)+","+cursor.getString(5));
                    }else{
                        labels.add(cursor.getString(4)+", "+cursor.getString(1)+" "+cursor.getString(3)+","+cursor.getString(5));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null)
                cursor.close();
        }

        return labels;
    }

    /**
     * The label is "first [middle] last, pno", e.g. "Ann Lee, P12".
     */
    public List<String> getAllName_Num() {

        SQLiteDatabase dbc = getReadableDatabase();
        List<String> labels = new ArrayList<String>();
        String[] arr = {"USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME","USER_PNO"};
        Cursor cursor = dbc.query("UserDetails", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(2)!=null) {
                        labels.add(cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3)+", "+cursor.getString(4));

                    }else{
                        labels.add(cursor.getString(1)+" "+cursor.getString(3)+", "+cursor.getString(4));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null)
                cursor.close();
        }

        return labels;
    }

    /**
     * Only users with isManager true are returned. On SQLException the empty list created above is
     * returned.
     */
    public ArrayList<UserDetails> getAllUserDetails() {
        List<UserDetails> sample = new ArrayList<UserDetails>();
        try {
            sample = DatabaseManager.getInstance().getHelper().getGenericDao(UserDetails.class)
                    .queryBuilder()
                    .where()
                    .eq("isManager", true).query();
        } catch (SQLException s) {
            FirebasePostException.postException(s);

        }
        return (ArrayList<UserDetails>) sample;
    }

    /**
     * Builds one AssessmentQuality per row, with the id read as text. A read error is posted and
     * the rows read so far are returned.
     */
    public List<AssessmentQuality> getAllAssessmentQualities() {
        List<AssessmentQuality> assessmentQuality = new ArrayList<AssessmentQuality>();
        SQLiteDatabase dbc = getReadableDatabase();

        String[] arr = {"ASSESSMENT_QUALITY_ID", "ASSESSMENT_QUALITY_DESCRIPTION"};
        Cursor cursor = dbc.query("AssessmentQualities", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AssessmentQuality qualities = new AssessmentQuality();
                    qualities.setQualityId(cursor.getString(0));
                    qualities.setQualityDescription(cursor.getString(1));
                    assessmentQuality.add(qualities);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return assessmentQuality;
    }


    /*     FORM ASSESSMENT DEPARTMENT WISE  */


    ArrayList<String> filterFormsCheckingDept(ArrayList<String> formIDS, String dept) {

        ArrayList<String> new_List = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        for (int counter = 0; counter < formIDS.size(); counter++) {

            String selectQuery = "Select department from assessmentform where" + " " + "mFormId=?";

            try (Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(formIDS.get(counter))})) {

                if (c.getCount() > 0) {

                    c.moveToFirst();
                    do {
                        String mFormName = c.getString(0);
                        // A null department throws here; the catch posts it and that id is left
                        // out.
                        if (dept.contains(mFormName.toUpperCase())) {
                            new_List.add(formIDS.get(counter));
                        }

                    } while (c.moveToNext());
                }
            } catch (Exception exception) {
                FirebasePostException.postException(exception);
            }

        }
        return new_List;
    }

    /**
     * filterPosition 0 lists every person linked to the curriculum. Values 1 to 5 narrow
     * date_miliseconds to one window: up to now, now to offset 10, 10 to 30, 30 to 60, 60 to 90.
     * Any other value appends nothing, so the query has no GROUP BY and a person appears once per
     * relation row.
     */
    public ArrayList<RowItem> getAllPersonList(String curriculamId, int filterPosition) {

        ArrayList<RowItem> labels = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder selectQuery2 = new StringBuilder();

        if (filterPosition == 1) {
            // BETWEEN includes both ends, so a date equal to a shared bound such as
            // getDateOffsetMillis(10) falls into two neighbouring windows. Starting at 1 leaves
            // out rows whose date is 0 or negative.
            selectQuery2.append(" AND " + "CURRICULM_FORM_PERSON_RELATION_TABLE.date_miliseconds" + " Between 1" + " AND " + ComplianceFormSync.getCurrentTimeMillis() + " GROUP BY " + "CURRICULM_FORM_PERSON_RELATION_TABLE.person_id");
        } else if (filterPosition == 2) {
            selectQuery2.append(" AND " + "CURRICULM_FORM_PERSON_RELATION_TABLE.date_miliseconds" + " Between " + ComplianceFormSync.getCurrentTimeMillis() + " AND " + ComplianceFormSync.getDateOffsetMillis(10) + " GROUP BY " + "CURRICULM_FORM_PERSON_RELATION_TABLE.person_id");
        } else if (filterPosition == 3) {
            selectQuery2.append(" AND " + "CURRICULM_FORM_PERSON_RELATION_TABLE.date_miliseconds" + " Between " + ComplianceFormSync.getDateOffsetMillis(10) + " AND " + ComplianceFormSync.getDateOffsetMillis(30) + " GROUP BY " + "CURRICULM_FORM_PERSON_RELATION_TABLE.person_id");
        } else if (filterPosition == 4) {
            selectQuery2.append(" AND " + "CURRICULM_FORM_PERSON_RELATION_TABLE.date_miliseconds" + " Between " + ComplianceFormSync.getDateOffsetMillis(30) + " AND " + ComplianceFormSync.getDateOffsetMillis(60) + " GROUP BY " + "CURRICULM_FORM_PERSON_RELATION_TABLE.person_id");
        } else if (filterPosition == 5) {
            selectQuery2.append(" AND " + "CURRICULM_FORM_PERSON_RELATION_TABLE.date_miliseconds" + " Between " + ComplianceFormSync.getDateOffsetMillis(60) + " AND " + ComplianceFormSync.getDateOffsetMillis(90 ) + " GROUP BY " + "CURRICULM_FORM_PERSON_RELATION_TABLE.person_id");
        }

        String selectQuery = "";
        if (filterPosition == 0) {
            selectQuery = "Select TABLE_CURRCICULAM_PERSON.person_id , TABLE_CURRCICULAM_PERSON.person_no,TABLE_CURRCICULAM_PERSON.person_name From TABLE_CURRCICULAM_PERSON INNER JOIN CURRICULM_FORM_PERSON_RELATION_TABLE ON CURRICULM_FORM_PERSON_RELATION_TABLE.person_id = TABLE_CURRCICULAM_PERSON.person_id Where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id = ?" + " " + "GROUP BY CURRICULM_FORM_PERSON_RELATION_TABLE.person_id";
        } else {
            selectQuery = "Select TABLE_CURRCICULAM_PERSON.person_id , TABLE_CURRCICULAM_PERSON.person_no,TABLE_CURRCICULAM_PERSON.person_name From TABLE_CURRCICULAM_PERSON INNER JOIN CURRICULM_FORM_PERSON_RELATION_TABLE ON CURRICULM_FORM_PERSON_RELATION_TABLE.person_id = TABLE_CURRCICULAM_PERSON.person_id Where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id = ?" + selectQuery2;
        }

        // Only the curriculum id is bound; the time bounds are written into the SQL as numbers.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(curriculamId)});
        try {

            if (c.getCount() > 0) {

                c.moveToFirst();
                do {
                    Log.i("id>>", c.getString(0));
                    labels.add(new RowItem(curriculamId, c.getString(0), c.getString(1), c.getString(2)));

                } while (c.moveToNext());
            }

        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (c != null)
                c.close();
        }
        return labels;
    }

    /**
     * Returns every stored message. On SQLException the empty list is returned.
     */
    public List<Message> getAllDatabaseMessages() {
        List<Message> msgs = new ArrayList<Message>();

        try {
            msgs = DatabaseManager.getInstance().getHelper().
                    getGenericDao(Message.class).queryBuilder().query();
        } catch (SQLException s) {
            FirebasePostException.postException(s);

        }

        return msgs;
    }

    /**
     * TABLE_EmployeeDetails is created only on request by createTable, so the query runs only when
     * isTableExists reports it; otherwise the list is empty. Each label is "name, id".
     */
    public ArrayList<String> getAllEmployees() {

        SQLiteDatabase dbc = getReadableDatabase();
        ArrayList<String> labels = new ArrayList<String>();

        if (isTableExists(dbc, "TABLE_EmployeeDetails")) {
            String[] arr = {"id", "mName"};
            Cursor cursor = dbc.query("TABLE_EmployeeDetails", arr, null, null, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        labels.add(cursor.getString(1) + ", " + cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        }

        return labels;
    }

}
