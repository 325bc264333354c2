package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.trackitassessment.docdate.model.db.Document;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.Message;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("Range")//this could be only used if we are pretty sure that it would always returns something else it could also cause exceptions
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This always returns false, and no table is read.
     */
    public boolean checkSavedTaskList() {
        return false;
    }


    public void updateAssessmentDetailIds(HashMap<String, Integer> ids, long assessmemntId) {
        try {
            // Key and value are taken by index from keySet().toArray(), which is rebuilt each
            // pass; this keeps them paired because the map is not changed inside the loop. Each
            // key is matched against mDetailId and its value goes to mFormDetail_id, limited to
            // the one assessment.
            for (int i = 0; i < ids.size(); i++) {
                UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                        .getGenericDao(AssessmentDetail.class).updateBuilder();
                updateBuilder.updateColumnValue("mFormDetail_id", ids.get(ids.keySet().toArray()[i]));
                Where where = updateBuilder.where();
                where.eq("mAssessment_id", assessmemntId).and().eq("mDetailId",
                        ids.keySet().toArray()[i]);
                updateBuilder.update();
            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }


    public void updateAssessmentQuality(ArrayList<AssessmentQuality> assessmentQualityIDs) {
        int i = 0;
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        while (i < assessmentQualityIDs.size()) {

            ContentValues assessmentQualities = new ContentValues();

            assessmentQualities.put("ASSESSMENT_QUALITY_ID", assessmentQualityIDs.get(i).getQualityId());
            assessmentQualities.put("ASSESSMENT_QUALITY_DESCRIPTION", assessmentQualityIDs.get(i).getQualityDescription());

            // Every pass updates the same rows, those with ASSESSMENT_COMMON_ID '1', so after the
            // loop they hold the values of the last list element.
            dbHandler.update("AssessmentQualities", assessmentQualities, "ASSESSMENT_COMMON_ID ='1'", null);

            i++;
        }
        Cursor cursor = null;
        try {
            cursor = dbHandler.query("AssessmentQualities", null, null, null, null, null, null);
            // This query only logs the row count, and the cursor is always closed.
            Log.e("AssessQualities update ", cursor.getCount() + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This writes a fixed comma-separated defaultValue into the form detail with the given mId.
     * Errors are logged and not thrown.
     */
    public void updateCourseInputField(String formDetailId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("defaultValue", "78E179AC78321A2BE0530100007F4627,78F37794FCC479BEE0530100007FB222");
            db.update("AssessmentFormDetail", values, "mId =?", new String[]{formDetailId});
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * This returns true only when at least one relation row was set to form_status 1.
     */
    public boolean updateCurriculamFormStatus(String curriculamId, String personId, String formId) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        String[] whereArgs = {curriculamId, personId, formId};
        values.put("form_status", Integer.valueOf(1));
        return dbHandler.update("CURRICULM_FORM_PERSON_RELATION_TABLE", values,
                "curriculam_id =? AND person_id =? AND form_id =? ", whereArgs) > 0;
    }

    /**
     * This can be called again and again, because an existing table is left as it is.
     */
    public <T> void createTable(Class<T> table) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), table);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * This drops the table rather than deleting its rows. Because ignoreErrors is true, a missing
     * table raises no error. Call createTable before the table is used again.
     */
    public <T> void truncateTable(Class<T> table) {
        try {
            TableUtils.dropTable(getConnectionSource(), table, true);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * If several rows match, the last one read wins. For type "Truck " and division " North" the
     * result is "Truck[North]"; an empty division gives "Truck". A division of only spaces is not
     * empty and gives "Truck[]". The result is null when no row matched or either column is null.
     */
    public String readVehicleName(String vehicleUniqueId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String vehicle_type = null;
        String vehicle_division = null;
        Cursor cursor = db.query("VehicleDetails", new String[]{"VEHICLE_TYPE_FIELD_NAME",
                        "VEHICLE_DIVISION_FIELD_NAME"}, "VEHICLE_NAME_FIELD_NAME=?",
                new String[]{vehicleUniqueId}, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        vehicle_type = cursor.getString(cursor.getColumnIndex("VEHICLE_TYPE_FIELD_NAME"));
                        vehicle_division = cursor.getString(cursor.getColumnIndex("VEHICLE_DIVISION_FIELD_NAME"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (vehicle_type != null && vehicle_division != null) {
            if(!vehicle_division.equalsIgnoreCase("")) {
                return vehicle_type.trim() + "[" + vehicle_division.trim() + "]";
            }
            return vehicle_type.trim();
        } else {
            return null;
        }


    }

    /**
     * This follows the same rules as readVehicleName, but the match is on the unique id column.
     */
    public String readVehicleNameByUniqueID(String vehicleUniqueId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String vehicle_type = null;
        String vehicle_division = null;
        Cursor cursor = db.query("VehicleDetails", new String[]{"VEHICLE_UNIQUE_ID_FIELD_NAME","VEHICLE_TYPE_FIELD_NAME",
                        "VEHICLE_DIVISION_FIELD_NAME"}, "VEHICLE_UNIQUE_ID_FIELD_NAME=?",
                new String[]{vehicleUniqueId}, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        vehicle_type = cursor.getString(cursor.getColumnIndex("VEHICLE_TYPE_FIELD_NAME"));
                        vehicle_division = cursor.getString(cursor.getColumnIndex("VEHICLE_DIVISION_FIELD_NAME"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (vehicle_type != null && vehicle_division != null) {
            if(!vehicle_division.equalsIgnoreCase("")) {
                return vehicle_type.trim() + "[" + vehicle_division.trim() + "]";
            }
            return vehicle_type.trim();
        } else {
            return null;
        }


    }

    /**
     * This returns the unique id from the last matching row, or null when no row matches.
     */
    public String readVehicleUniqueId(String vehicleName) {

        SQLiteDatabase db = this.getReadableDatabase();
        String vehicle_uniqueId = null;

        Cursor cursor = db.query("VehicleDetails", new String[]{"VEHICLE_UNIQUE_ID_FIELD_NAME"},
                "VEHICLE_UNIQUE_ID_FIELD_NAME=?",
                new String[]{vehicleName}, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        vehicle_uniqueId = cursor.getString(0);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {

            FirebasePostException.postException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return vehicle_uniqueId;

    }

    /**
     * Both vehicle_type and vehicle_name must be non-null because replace is called on them.
     * Single quotes are doubled so each value stays inside its SQL string literal. The match
     * ignores case and surrounding spaces on both sides, so " Truck " matches "truck".
     */
    public String readVehicleUniqueId(String vehicle_name, String vehicle_type, String vehicle_unique_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String vehicle_uniqueId = null;
        vehicle_type = vehicle_type.replace("'", "''");
        System.out.println(vehicle_type + ">>>>>>" + vehicle_type.contains("'"));
        vehicle_name = vehicle_name.replace("'", "''");
        System.out.println(vehicle_name + ">>>" + vehicle_type);
        String query = "Select *  FROM vehicledetails where lower(trim(vehicledetails.VEHICLE_NAME_FIELD_NAME)) = lower(trim('"+vehicle_name+"'))"
                + " AND lower(trim(vehicledetails.VEHICLE_TYPE_FIELD_NAME)) = lower(trim('"+vehicle_type+"')) ";
        System.out.println(query);
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        vehicle_uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_UNIQUE_ID_FIELD_NAME"));
                        Log.v("Id========", vehicle_uniqueId);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {

            FirebasePostException.postException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return vehicle_uniqueId;

    }

    /**
     * Rows are matched by unique id. Vehicles with no matching row are not inserted.
     */
    public void updateVehicleDetail(ArrayList<PersonDetails> vehicleDetails) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        for (int i = 0; i < vehicleDetails.size(); i++) {

            ContentValues values = new ContentValues();
            values.put("VEHICLE_UNIQUE_ID_FIELD_NAME", vehicleDetails.get(i).getVehicleId());
            values.put("VEHICLE_NAME_FIELD_NAME", vehicleDetails.get(i).getVehicleName()
                   );
            values.put("VEHICLE_TYPE_FIELD_NAME", vehicleDetails.get(i).getVehicleType());
            values.put("VEHICLE_DIVISION_FIELD_NAME", vehicleDetails.get(i).getVehicleDivision());

            dbHandler.update("VehicleDetails", values, "VEHICLE_UNIQUE_ID_FIELD_NAME =?",
                    new String[]{String.valueOf(vehicleDetails.get(i).getVehicleId())});
        }
        Cursor cursor = null;
        try {
            cursor = dbHandler.query("VehicleDetails", null, null, null, null, null, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Rows are matched on USER_UNIQUE_ID_FIELD_NAME using the text form of getId(). Persons with
     * no matching row are not inserted.
     */
    public void updateUserDetail(ArrayList<PersonDetails> personDetails) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        for (int i = 0; i < personDetails.size(); i++) {

            ContentValues values = new ContentValues();
            values.put("USER_FIRSTNAME_NAME_FIELD_NAME", personDetails.get(i).getFirst_name());
            values.put("USER_SECONDNAME_NAME_FIELD_NAME", personDetails.get(i).getMiddle_name()
            );
            values.put("USER_LASTNAME_NAME_FIELD_NAME", personDetails.get(i).getLast_name());
            values.put("USER_PNO", personDetails.get(i).getPno());

            dbHandler.update("UserDetails", values, "USER_UNIQUE_ID_FIELD_NAME =?",
                    new String[]{String.valueOf(personDetails.get(i).getId())});
        }
        Cursor cursor = null;
        try {
            cursor = dbHandler.query("UserDetails", null, null, null, null, null, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * createOrUpdate inserts the event when no row has its id; otherwise it updates that row.
     */
    public void updateEvent(AssessmentEvent event) {
        try {
            Dao<AssessmentEvent, Long> assessmentEventDao = getDao(AssessmentEvent.class);
            assessmentEventDao.createOrUpdate(event);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * A failure on one event is logged, and the loop goes on with the next, so only some of the
     * events may be written.
     */
    public void updateEvents(List<AssessmentEvent> events) {
        for (int i = 0; i < events.size(); i++) {
            try {
                Dao<AssessmentEvent, Long> assessmentEventDao = getDao(AssessmentEvent.class);
                assessmentEventDao.createOrUpdate(events.get(i));
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
    }

    /**
     * The list order decides which event stays active. An empty list changes nothing.
     */
    public void updateIgnoreValue(ArrayList<Integer> eventIds) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        for (int i = 0; i < eventIds.size(); i++) {
            ContentValues values = new ContentValues();
            // only the first event of the list stays active, all others are marked as ignored
            if (i == 0) {
                values.put("mIgnored", Integer.valueOf(0));
            } else {
                values.put("mIgnored", Integer.valueOf(1));
            }
            dbHandler.update("assessmentevent", values, "mId ='" + String.valueOf(eventIds.get(i)) + "'", null);
        }
    }

    /**
     * The two lists are paired by index, so assessmentFormDetailIds must be at least as long as
     * eventValues. Single quotes are stripped from each form detail id before matching. An
     * SQLException ends the loop, and the updates already done stay.
     */
    public void updateItemIdsinAssessmentEvent(List<String> eventValues, List<String> assessmentFormDetailIds, Integer assessmentSession) {
        try {
            for (int i = 0; i < eventValues.size(); i++) {
                UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                        .getGenericDao(AssessmentEvent.class).updateBuilder();
                updateBuilder.updateColumnValue("mAssessmentFormItem", eventValues.get(i));
                Where where = updateBuilder.where();
                where.eq("formItemId", assessmentFormDetailIds.get(i).replace("'", "")).and().eq("mAssessmentSession",
                        assessmentSession);
                updateBuilder.update();

            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * This deletes every Task row whose mAssessmentId equals the given id.
     */
    public void removeEventTasks(int eventId) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        dbHandler.delete("Task", "mAssessmentId= ?",
                new String[]{eventId + ""});
    }

    public void restoreDb(File path) {
        // The database is opened here only to learn its file path; that file is the one
        // overwritten below.
        File oldDb = new File(this.getWritableDatabase().getPath());
        File newDb = null;
        String appDirectory = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment";
        String fileName = "VigilAssessmentDB.sqlite";
        // A null path falls back to the fixed backup file in the app directory.
        if (path == null) {
            newDb = new File(appDirectory, fileName);
        } else {
            newDb = path;
        }

        try (FileInputStream inputStream = new FileInputStream(newDb)) {
            try (FileOutputStream outputStream = new FileOutputStream(oldDb)) {
                // Opening the output stream without append empties the live database file first,
                // and transferFrom then writes the whole backup from position 0, so a backup
                // shorter than the old file leaves none of the old bytes behind.
                outputStream.getChannel().transferFrom(inputStream.getChannel(), 0, inputStream.getChannel().size());
            }
        } catch (IOException e) {
            FirebasePostException.postException(e);
        }
        // The process is ended even when the copy failed and was only logged, so this method never
        // returns to its caller; the app comes back up by opening whatever file now sits at the
        // database path.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * VACUUM rebuilds the whole database file. SQLite refuses to run it inside an open
     * transaction.
     */
    public void vacuumDatabase() {
        getWritableDatabase().execSQL("VACUUM");
    }

    /**
     * When no Assessment has this mId, nothing is written and nothing is reported.
     */
    public void setAssessmentAwsID(String AssessmentID, String awsID) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("awsID", awsID);

        dbHandler.update("Assessment", cv, "mId =?", new String[]{String.valueOf(AssessmentID)});
    }

    public void setAssessmentAwsReasonWhileUploading(String assessmentID,String status,String timeStamp,String submitError) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        ContentValues statusCv = new ContentValues();
        statusCv.put("mAssessmentStatus", status);
        statusCv.put("mSubmitError", submitError);
        dbHandler.update("Assessment", statusCv, "mId =?", new String[]{String.valueOf(assessmentID)});

    }

    /**
     * The message row is marked archived and not deleted. The result is true even when the update
     * threw.
     */
    public boolean removeMessageFromDb(String messageId) {

        try {
            UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                    .getGenericDao(Message.class).updateBuilder();
            updateBuilder.updateColumnValue("NETWORK", "1");
            updateBuilder.updateColumnValue("STATUS_MESSAGE", "Archieved");
            Where where = updateBuilder.where();
            where.eq("MESSAGE_ID", messageId);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }

        return true;
    }

    /**
     * The given id is matched against the Assessment mId column.
     */
    public void updateLoggerId(String loggerID, long eventId) {

        try {
            UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                    .getGenericDao(Assessment.class).updateBuilder();
            updateBuilder.updateColumnValue("loggerId", loggerID);
            updateBuilder.where().eq("mId", eventId);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * An empty liveTracking table counts as not running. Only the first row is read, and its
     * isServiceRunning must be exactly 1.
     */
    public boolean isLiveTrackingServiceRunning() {
        Cursor cursor = DatabaseManager.getInstance().getHelper().getWritableDatabase()
                .rawQuery("Select * From liveTracking", null);
        try {
            if (cursor.getCount() == 0) {
                return false;
            }
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("isServiceRunning")) == 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Ids are quoted and joined with commas, so ["a", "b'c"] becomes 'a','b''c'. Any exception is
     * logged, and the documents read so far are returned.
     */
    public ArrayList<Document> getDocDetails(ArrayList<String> parentId) {
        ArrayList<Document> documents = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder list = new StringBuilder();
        for (int k = 0; k < parentId.size(); k++) {
            // quotes are doubled so that an id cannot end the SQL string literal
            String escapedId = String.valueOf(parentId.get(k)).replace("'", "''");
            if (k < parentId.size() - 1) {
                list.append("'");
                list.append(escapedId);
                list.append("'");
                list.append(",");
            } else {
                list.append("'");
                list.append(escapedId);
                list.append("'");
            }
        }
        String selectQuery = "Select * from " + "document" + " where ParentId" + " in " + "(" + list + ");";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            // The count is checked first because the do-while reads the current row before it
            // moves.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Document document = new Document();
                    document.setDocId(cursor.getString(cursor.getColumnIndex("DocId")));
                    document.setDocName(cursor.getString(cursor.getColumnIndex("DocName")));
                    document.setDocDate(cursor.getString(cursor.getColumnIndex("Date")));
                    document.setDocVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    document.setDocLink(cursor.getString(cursor.getColumnIndex("Link")));
                    document.setItemType(cursor.getString(cursor.getColumnIndex("Type")));
                    document.setParentId(cursor.getString(cursor.getColumnIndex("ParentId")));
                    documents.add(document);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return documents;
    }


    /**
     * The count and times are stored as text, so a count of 12 is stored as "12".
     */
    public void updateGroupMessageCount(String groudID, String chatUserId, long count, String latMessageTime, String messageTime) {
        try {
            SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("groupTotalMessage", "" + count);
            values.put("groupLastMessage", "" + latMessageTime);
            values.put("groupLastUpdate", "" + messageTime);

            dbHandler.update("TABLE_Chat_Groups", values, "groudID =? AND chatUserId =?   ", new String[]{groudID, chatUserId});
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }
}
