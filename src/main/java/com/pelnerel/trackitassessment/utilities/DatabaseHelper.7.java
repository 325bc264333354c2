package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.downloadforms.AssessDetail;
import com.pelnerel.trackitassessment.LiveTracking.TrackingProvider;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Department;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.models.FormGroupMapping;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.models.RecommendationsManagerGroups;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.recommendationGroup.EventGradeSelection;
import com.pelnerel.trackitassessment.tasklist.Labels;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    Context mContext;

    public void insertDepartments(Department mDepartments) {

        try {
            getDao(Department.class).createOrUpdate(mDepartments);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void insertRoutesToDb(ArrayList<Routes> routesArrayList) {

        for (int i = 0; i < routesArrayList.size(); i++) {
            try {

                Dao<Routes, String> mDao = DatabaseManager.getInstance().getHelper().getDao(Routes.class);
                mDao.createOrUpdate(routesArrayList.get(i));

            } catch (Exception exception) {

                FirebasePostException.postException(exception);
            }
        }

    }

    public void insertCoursesToDb(ArrayList<Courses> coursesArrayList) {

        for (int i = 0; i < coursesArrayList.size(); i++) {
            try {

                Dao<Courses, String> mDao = DatabaseManager.getInstance().getHelper().getDao(Courses.class);
                mDao.createOrUpdate(coursesArrayList.get(i));

            } catch (Exception exception) {

                FirebasePostException.postException(exception);
            }
        }

    }


    public void insertLabelsToDb(ArrayList<Labels> labelsArrayList) {

        for (int i = 0; i < labelsArrayList.size(); i++) {
            try {

                Dao<Labels, String> mDao = DatabaseManager.getInstance().getHelper().getDao(Labels.class);
                mDao.createOrUpdate(labelsArrayList.get(i));

            } catch (Exception exception) {

                FirebasePostException.postException(exception);
            }
        }

    }

    public void insertFormGroupMappingUpdate(FormGroupMapping formGroupMapping) {

        try {

            Dao<FormGroupMapping, String> mDao1 = DatabaseManager.getInstance().getHelper().getDao(FormGroupMapping.class);
            mDao1.createOrUpdate(formGroupMapping);

        } catch (Exception exception) {

            FirebasePostException.postException(exception);
        }

    }

    public void insertFormGroupOrUpdate(FormGroup formGroup) {

        try {

            Dao<FormGroup, String> mDao = DatabaseManager.getInstance().getHelper().getDao(FormGroup.class);
            mDao.createOrUpdate(formGroup);

        } catch (Exception exception) {

            FirebasePostException.postException(exception);
        }
    }

    public boolean isCurriculumStored() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = false;
        String CURRICULUM_QUERY = "Select curriculam_id FROM TABLE_CURRICULAM";
        Cursor cursor = db.rawQuery(CURRICULUM_QUERY, null);
        try {
            if (cursor.getCount() > 0) {
                mvalue = true;
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            cursor.close();
        }
        return mvalue;
    }

    public boolean isColumnExists(SQLiteDatabase db) {
        try {
            Cursor cursor = db.rawQuery("select instructionsData from assessmentform", null);
            if (cursor != null) {
                cursor.close();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public boolean isTableExists(SQLiteDatabase db, String table_name) {
        boolean isExists = false;
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(table_name)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExists = true;
                cursor.close();
                return isExists;
            }
            cursor.close();
        }
        return isExists;
    }

    public boolean isTableEmpty(String TABLE_NAME) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = true;
        String COUNT_QUERY = "Select * FROM " + TABLE_NAME;
        try {
            try (Cursor cursor = db.rawQuery(COUNT_QUERY, null)) {
                if (cursor.getCount() > 0) {
                    mvalue = false;
                }
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        }
        return mvalue;
    }

    public boolean isFormExistInCurriculum(String form_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = false;
        String COUNT_QUERY = "Select form_id FROM TABLE_CURRICULUM_FORM where form_id = ?";
        Cursor cursor = db.rawQuery(COUNT_QUERY, new String[]{String.valueOf(form_id)});
        try {
            if (cursor.getCount() > 0) {
                mvalue = true;
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            cursor.close();
        }
        return mvalue;
    }

    public boolean isCurriculumExist(String curriculam_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = false;
        String CURRICULUM_QUERY = "Select curriculam_id FROM TABLE_CURRICULAM where curriculam_id = ?";
        Cursor cursor = db.rawQuery(CURRICULUM_QUERY, new String[]{String.valueOf(curriculam_id)});
        try {
            if (cursor.getCount() > 0) {
                mvalue = true;
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            cursor.close();
        }
        return mvalue;
    }

    public boolean isPersonExistInCurriculum(String curriculam_person_id, String curriculam_person_no) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = false;
        String USERS_QUERY = "Select person_id FROM TABLE_CURRCICULAM_PERSON where person_id = ?"
                + " AND person_no = ?";
        Cursor cursor = db.rawQuery(USERS_QUERY,
                new String[]{String.valueOf(curriculam_person_id), String.valueOf(curriculam_person_no)});
        try {
            if (cursor.getCount() > 0) {
                mvalue = true;
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            cursor.close();
        }
        return mvalue;
    }

    public boolean isFormPersonCurriclumRelationExist(String curriculam_id, String form_id, String person_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean mvalue = false;
        String USERS_QUERY = "Select curriculam_id FROM CURRICULM_FORM_PERSON_RELATION_TABLE where curriculam_id = ?"
                + " AND person_id = ?"
                + " AND form_id = ?";
        Cursor cursor = db.rawQuery(USERS_QUERY,
                new String[]{String.valueOf(curriculam_id), String.valueOf(person_id), String.valueOf(form_id)});
        try {
            if (cursor.getCount() > 0) {
                mvalue = true;
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            cursor.close();
        }
        return mvalue;
    }

    public String getVehicleNameByUniqueId(String uniqueId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String vehicleName = null;

        // Define the columns to retrieve
        String[] columns = {
                "VEHICLE_NAME_FIELD_NAME",
                "VEHICLE_TYPE_FIELD_NAME",
                "VEHICLE_DIVISION_FIELD_NAME"
        };
        String selection = "VEHICLE_UNIQUE_ID_FIELD_NAME=?";
        String[] selectionArgs = { uniqueId };

        // Perform the query
        Cursor cursor = db.query(
                "VehicleDetails", // table name
                columns, // columns to return
                selection, // selection criteria
                selectionArgs, // selection arguments
                null, // group by
                null, // having
                null, // order by
                null // limit
        );

        try {
            // Iterate over the cursor to get the vehicle name
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    vehicleName = cursor.getString(cursor.getColumnIndex("VEHICLE_NAME_FIELD_NAME"));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Return the vehicle name if found, otherwise return an empty string
        return vehicleName != null ? vehicleName : "";
    }

    public boolean isGroupCountGreaterThanZero(String chatUserID) {
        int rows = 0;
        boolean isGreater = false;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String GROUP_QUERY = "SELECT  * FROM TABLE_Chat_Groups Where chatUserId = ?";
            Cursor cursor = database.rawQuery(GROUP_QUERY, new String[]{String.valueOf(chatUserID)});
            rows = cursor.getCount();
            cursor.close();
        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        }
        if (rows > 0)
            isGreater = true;
        return isGreater;
    }

    public Long insertData(String sqlQurey, String sql_table, Long id_remote, List<String> formItemIds) {

        String dummmyStr = sqlQurey;
        String[] array = dummmyStr.split(";");

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Long last_inserted = (long) 0;

        if (sql_table.equalsIgnoreCase("Assessment")) {
            for (int i = 0; i < array.length; i++) {
                String query = array[i].trim();
                System.out.println(query + " >>>>>");
                @SuppressLint("WrongConstant") SQLiteStatement statement = db.compileStatement(query);
                last_inserted = statement.executeInsert();
            }
        } else if (sql_table.equalsIgnoreCase("assessmentsession")) {

            for (int i = 0; i < array.length - 1; i++) {
                try {
                    String query = array[i].trim();
                    query = query.replace("'$ID'", "" + id_remote);
                    last_inserted = db.compileStatement(query).executeInsert();
                    Log.e("SessionQuery", query + "--" + last_inserted);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
        } else if (sql_table.equalsIgnoreCase("assessmentevent")) {

            for (int i = 0; i < array.length - 1; i++) {
                String query = array[i].trim();
                query = query.replace("'$SessionID'", id_remote.toString());
                @SuppressLint("WrongConstant") SQLiteStatement statement = db.compileStatement(query);
                statement.executeInsert();
                System.out.println(query);
            }
            getAllFormItemIds(formItemIds, id_remote);
            System.out.println(formItemIds.size());
        }
        return last_inserted;
    }

    public void insertDetailsData(ArrayList<AssessDetail> assessdetailsList, String sql_table, Long id_remote) {
        SQLiteDatabase database = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        SQLiteStatement statement = database.compileStatement("INSERT INTO assessmentdetail ('"
                + "mAssessment_id" + "','"
                + "mFormDetail_id" + "','"
                + "mSession_id" + "','"
                + "mValue" + "','"
                + "mDetailId" + "') VALUES(?,?,?,?,?)");
        for (int i = 0; i < assessdetailsList.size(); i++) {
            try {
                statement.clearBindings();
                statement.bindString(1, id_remote.toString());
                statement.bindString(2, assessdetailsList.get(i).getmFormDetail_id());
                statement.bindString(3, assessdetailsList.get(i).getmSession_id());

                if (assessdetailsList.get(i).getValueType().equalsIgnoreCase("INK") && !assessdetailsList.get(i).getBase64Data().trim().isEmpty()) {
                    Bitmap bitmap = convertByteArrayToBitmap(assessdetailsList.get(i).getBase64Data().trim());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageData = baos.toByteArray();
                    statement.bindBlob(4, imageData);
                } else
                    statement.bindBlob(4, assessdetailsList.get(i).getmValue());

                statement.bindString(5, assessdetailsList.get(i).getmDetailId());

                statement.executeInsert();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
    }

    public int insertEventAndGetId(AssessmentEvent mAssessmentEvent) {

        int last_inserted_id = 0;

        try {
            Dao<AssessmentEvent, String> mDao = getDao(AssessmentEvent.class);
            mDao.createOrUpdate(mAssessmentEvent);
            SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            Cursor cur;
            String query = "Select mid from AssessmentEvent where mAssessmentSession = '" + mAssessmentEvent.getAssessmentSession().getId() + "'";
            cur = db.rawQuery(query, null);
            if (cur.getCount() > 0) {
                cur.moveToLast();
                do {
                    last_inserted_id = cur.getInt(0);
                } while (cur.moveToNext());
            } else {
                cur.close();
            }

        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        }

        return last_inserted_id;
    }

    public int insertMessagesToDb(ArrayList<Message> messageArrayList) {

        int pendingUnreadMessageCount = 0;

        if (messageArrayList != null && messageArrayList.size() > 0) {
            for (int i = 0; i < messageArrayList.size(); i++) {

                if (!ifMessageExist(messageArrayList.get(i).getMESSAGE_ID())) {
                    try {

                        if (messageArrayList.get(i).getSTATUS_MESSAGE()
                                .equalsIgnoreCase("Pending") && messageArrayList.get(i).getHAS_PARENT().equalsIgnoreCase("")) {
                            pendingUnreadMessageCount = pendingUnreadMessageCount + 1;
                            messageArrayList.get(i).setSTATUS_MESSAGE("Received");
                        }
                        Dao<Message, String> mDao = DatabaseManager.getInstance().getHelper().getDao(Message.class);
                        mDao.createOrUpdate(messageArrayList.get(i));


                    } catch (Exception exception) {

                        FirebasePostException.postException(exception);
                    }
                } else {

                    if (messageArrayList.get(i).getSTATUS_MESSAGE().equalsIgnoreCase("Archieved")) {

                        try {

                            UpdateBuilder<Message, ?> updateBuilder = null;
                            updateBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).updateBuilder();
                            updateBuilder.updateColumnValue("NETWORK", 0 + "");
                            updateBuilder.updateColumnValue("STATUS_MESSAGE", "Read");
                            updateBuilder.where().eq("MESSAGE_ID", messageArrayList.get(i).getMESSAGE_ID());
                            updateBuilder.update();

                        } catch (SQLException e) {
                            FirebasePostException.postException(e);
                        }
                    }
                }

            }
        }

        return pendingUnreadMessageCount;
    }

    public void insertSelectedEventGradesToDb(ArrayList<EventGradeSelection> selectedEventGradesArrayList) {

        try {
            for (int i = 0; i < selectedEventGradesArrayList.size(); i++) {

                Dao<EventGradeSelection, String> mDao = getDao(EventGradeSelection.class);
                mDao.createOrUpdate(selectedEventGradesArrayList.get(i));

            }
        } catch (Exception exception) {

            FirebasePostException.postException(exception);
        }

    }

    public void insertRecommendGroups(RecommendationsManagerGroups mRecommendationsManagerGroups) {
        try {
            Dao<RecommendationsManagerGroups, String> mDao = getDao(RecommendationsManagerGroups.class);
            mDao.createOrUpdate(mRecommendationsManagerGroups);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertTaskToDb(AssessmentEvent mTaskList, int id) {

        try {
            if (mTaskList.getTask() != null) {
                mTaskList.getTask().setEventId(mTaskList.getmId());
                Dao<Task, String> mDao = getDao(Task.class);
                mDao.createOrUpdate(mTaskList.getTask());
            }


        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        }
    }

    public void insertTasksToDb(List<AssessmentEvent> mTaskList, int id) {

        removeEventTasks(id);

        for (int i = 0; i < mTaskList.size(); i++) {
            try {

                if (mTaskList.get(i).getTask() != null) {
                    Dao<Task, String> mDao = getDao(Task.class);
                    mDao.createOrUpdate(mTaskList.get(i).getTask());
                }

            } catch (Exception exception) {
                FirebasePostException.postException(exception);
            }
        }
    }


    public void isLiveTrackingServiceRunning(boolean isRunning) {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isServiceRunning", isRunning);
        if (cursor.getCount() > 0) {
            db.update("liveTracking", values, "id=1", null);
            mContext.getContentResolver().update(TrackingProvider.contentUri, values, null, null);
        } else {
            db.insert("liveTracking", null, values);
            mContext.getContentResolver().insert(TrackingProvider.contentUri, values);
        }
    }

    public void isLiveTrackingOn(boolean isRequired) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isLiveTrackingRequired", isRequired);
        if (cursor.getCount() > 0) {
            db.update("liveTracking", values, "id=1", null);
            mContext.getContentResolver().update(TrackingProvider.contentUri, values, null, null);
        } else {
            db.insert("liveTracking", null, values);
            mContext.getContentResolver().insert(TrackingProvider.contentUri, values);
        }

    }

    public boolean isTrackingStopFromPreferences() {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int isStopped = cursor.getInt(cursor.getColumnIndex("isStopFromPref"));
                if (isStopped == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public void liveTrackingStopFromPreferences(boolean isStopped) {

        SQLiteDatabase db  = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isStopFromPref", isStopped);
        if (cursor.getCount() > 0) {
            db.update("liveTracking", values, "id=1", null);
            mContext.getContentResolver().update(TrackingProvider.contentUri, values, null, null);
        } else {
            db.insert("liveTracking", null, values);
            mContext.getContentResolver().insert(TrackingProvider.contentUri, values);
        }

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {
            sqLiteDatabase.execSQL("PRAGMA foreign_keys=1;");

            //Sets auto vacuum parameter of sqlite so that it clears all free space in db
            sqLiteDatabase.execSQL("PRAGMA auto_vacuum=FULL;");

            for (Class<?> modelClass : MODEL_CLASSES) {
                TableUtils.createTable(connectionSource, modelClass);
            }

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EmployeeDetails(id TEXT PRIMARY KEY,mName TEXT )");

            //
            // RAW Queries.
            //
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Trainings(mTrainingCourse Text , mTrainingDate DATETIME , id TEXT ,FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

            //
            // RAW Queries.
            //
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Assessments(mFormName Text , mFormDate DATETIME , mMarkedEvents Text, mRecommendations Text, mComments Text,mPdfName Text,id TEXT, FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

            //
            // RAW Queries.
            //
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Incidents(mIncidentDate DATETIME , mIncidentClassification TEXT , mIncidentType TEXT , mIncidentLocation Text, mIncidentSeverity Text, id TEXT, FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

            //
            // RAW Queries.
            //
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Attendance(mAttendace_attendance TEXT , mAttendace_status TEXT , mAttendace_entrydate DATETIME , mattendance_notes TEXT , id TEXT, FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

            //
            // RAW Queries.
            //
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Condition(mCondition_condition TEXT , mCondition_datefrom DATETIME , mCondition_Entryto DATETIME , id TEXT, FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Chat_Groups(groudID Text , chatUserId Text , groupName Text , groupType Text , groupAccessRole Text , groupUserList Text , groupTotalMessage Text , groupLastMessage Text , groupLastUpdate Text , groupCreated DATETIME   )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRICULAM(curriculam_id Text , curriculam_name Text   )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRCICULAM_PERSON(person_id Text , person_no Text , person_name Text   )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRICULUM_FORM(form_id Text , form_name Text   )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CURRICULM_FORM_PERSON_RELATION_TABLE(curriculam_id Text , person_id Text , form_id Text , due_date Text , date_miliseconds INTEGER , form_status INTEGER   )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS FormGroupMapping(id INTEGER PRIMARY KEY,fkFormId Text ,  fkGroupId Text ,UNIQUE (fkFormId,fkGroupId) )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS liveTracking(id INTEGER PRIMARY KEY ,isServiceRunning INTEGER ,isLiveTrackingRequired INTEGER ,isStopFromPref INTEGER )");

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

}
