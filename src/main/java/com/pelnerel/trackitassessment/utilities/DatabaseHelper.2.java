package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.docdate.model.db.Document;
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard;
import com.pelnerel.trackitassessment.models.Message;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lint flags getColumnIndex results passed to getString because the index can be -1. This
 * annotation silences that check for the whole class, so every column name used below must exist
 * in its query.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Context used for default shared preferences in checkFormPermission and for the media scan in
     * backupDb.
     */
    Context mContext;



	/**
	 * True when at least one Message row has this MESSAGE_ID. A query failure is reported and
	 * counted as not found, because msgList stays the empty list created above.
	 */
	private boolean ifMessageExist(String msgId) {

		List<Message> msgList = new ArrayList<>();
		try {
			QueryBuilder<Message, Integer> msgQuery = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryBuilder();
			msgQuery.where().eq("MESSAGE_ID", msgId);
			msgList = msgQuery.query();

		}catch (Exception e){
			FirebasePostException.postException(e);
		}

		return msgList.size() > 0;
	}


	/**
	 * Maps an assessmentForm mId to its mFormId, reading only the first matching row. Returns ""
	 * when no row matches.
	 */
	private String verifyAssessmentFormId(String form_id){

		String formid ="";

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

		Cursor cursor = db.query("assessmentForm", new String[]{"mFormId"
		}, "mId =?", new String[]{String.valueOf(form_id)}, null, null, null);
		if (cursor.moveToFirst()) {


			formid = cursor.getString(cursor
					.getColumnIndex("mFormId"));
		}
		cursor.close();

		return formid;
	}

	/**
	 * Deletes every Message row but keeps the table itself. SQL errors are reported, not thrown.
	 */
	public void TruncateMessageTable() {
		try {
			TableUtils.clearTable(getConnectionSource(), Message.class);

		} catch (java.sql.SQLException e) {
			FirebasePostException.postException(e);
		}
	}

	/**
	 * Marks each retrieved message "Delivered" only where both HAS_PARENT and MESSAGE_ID match.
	 * Each message gets its own update inside its own try, so one failed update does not stop the
	 * rest. An empty list changes nothing.
	 */
	public void UpdateSendMessage(ArrayList<Message> fromServerMessagesRetrieved)
	{
		for( int i=0; i<fromServerMessagesRetrieved.size(); i++ ) {
			try {

				Dao<Message, Integer> adDoa = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class);
				UpdateBuilder<Message, Integer> adUpdate = adDoa.updateBuilder();
				adUpdate.updateColumnValue("STATUS_MESSAGE", "Delivered");
				adUpdate.where()
						.eq("HAS_PARENT", fromServerMessagesRetrieved.get(i).getHAS_PARENT())
						.and()
						.eq("MESSAGE_ID", fromServerMessagesRetrieved.get(i).getMESSAGE_ID())
				;

				adUpdate.update();


			} catch (java.sql.SQLException ev) {
				FirebasePostException.postException(ev);
			}
		}

	}
	/**
	 * Sets STATUS_MESSAGE to "READ" on every row with this MESSAGE_ID. A null id changes nothing.
	 * The method always returns null.
	 */
	public Void UpdateStatus(String messageID)
	{

		if(messageID!=null)
		{
			try {
				Dao<Message, Integer> adDoa = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class);
				UpdateBuilder<Message, Integer> adUpdate = adDoa.updateBuilder();
				adUpdate.updateColumnValue("STATUS_MESSAGE", "READ");
				adUpdate.where()
						.eq("MESSAGE_ID", messageID )
				;

				adUpdate.update();


			} catch (java.sql.SQLException ev) {
				FirebasePostException.postException(ev);
			}

		}

		return null;


	}

	/**
	 * ASSESSMENT_COMMON_ID is fixed at 1 for every row. The logged count covers the whole table,
	 * including rows from earlier calls, not just this batch.
	 */
	public void addAssessmentQuality(ArrayList<AssessmentQuality> assessmentQualities) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < assessmentQualities.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("ASSESSMENT_QUALITY_ID", assessmentQualities.get(i).getQualityId());
			values.put("ASSESSMENT_QUALITY_DESCRIPTION", assessmentQualities.get(i).getQualityDescription());
				values.put("ASSESSMENT_COMMON_ID", 1);

			// SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so the loop
			// always continues.
			db.insert("AssessmentQualities", null, values);
		}

		Cursor cursor = null;
		try {

			cursor = db.query("AssessmentQualities", null, null, null,
					null, null, null);

			Log.e("AssessQuality  adding>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}


	/**
	 * Synchronized so the exists check and the insert for one group and user run as a unit on this
	 * helper. Returns true only when a new row was written. The column name "groudID" must stay as
	 * spelled to match the table.
	 */
	public synchronized boolean addChatGroup( GroupDetailModel groupDetailModel,String userId,  long totalMesaages) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        boolean isAdded =false;
        try {
            if (!checkIsUserAlreadyExist(groupDetailModel.group_ID,userId)) {

                ContentValues values = new ContentValues();
                values.put("groudID", groupDetailModel.group_ID);
                values.put("chatUserId", userId);
                values.put("groupName", groupDetailModel.group_Name);
                values.put("groupType", groupDetailModel.group_Type);
                values.put("groupAccessRole", groupDetailModel.group_access_role);

                // The member list is stored as JSON text in a single column.
                String jsonModelobject = new Gson().toJson(groupDetailModel.group_User_list, ArrayList.class);
                values.put("groupUserList", jsonModelobject);

                // Numbers are stored as text, e.g. 42 becomes "42".
                values.put("groupTotalMessage", totalMesaages + "");
                values.put("groupLastMessage", groupDetailModel.last_message);
                values.put("groupLastUpdate", groupDetailModel.lastUpdated + "");

                db.insert("TABLE_Chat_Groups", null, values);
                isAdded = true;
            }

        }catch (Exception e){
        	FirebasePostException.postException(e);
		}
        return isAdded;
    }

    /**
     * No transaction wraps the loop. Rows inserted before an exception stay in the table, and the
     * remaining cards are skipped.
     */
    public void addDocCards(ArrayList<DocumentCard> cards) {

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
			for (int i = 0; i < cards.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("CardId", cards.get(i).getCardId());
				values.put("CardName", cards.get(i).getCardName());
				values.put("ParentId", cards.get(i).getParentId());
				values.put("hasChild", cards.get(i).getHasChild());
				db.insert("DocumentCard", null, values);


			}
		}
		catch (Exception e){
			FirebasePostException.postException(e);
		}

    }

    /**
     * Same as addDocCards: an exception stops the loop and keeps the rows already inserted.
     */
    public void addDocDetails(ArrayList<Document> documents) {
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
			for (int i = 0; i < documents.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("DocId", documents.get(i).getDocId());
				values.put("DocName", documents.get(i).getDocName());
				values.put("Type", documents.get(i).getItemType());
				values.put("ParentId", documents.get(i).getParentId());
				values.put("Date", documents.get(i).getDocDate());
				values.put("Link", documents.get(i).getDocLink());
				values.put("Version", documents.get(i).getDocVersion());
				db.insert("Document", null, values);


			}
		}
		catch (Exception e){
			FirebasePostException.postException(e);
		}

    }

	/**
	 * The same PersonDetails type feeds several tables. Each add method reads only the getters for
	 * its own table and appends rows without clearing old ones.
	 */
	public void addEmployeeAssessmentDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getId());
			values.put("mFormName", employeeDetailModel.get(i).getFormName());
			values.put("mFormDate", employeeDetailModel.get(i).getFormDate());
			values.put("mMarkedEvents", employeeDetailModel.get(i).getMarkedEvents());
			values.put("mRecommendations", employeeDetailModel.get(i).getRecommendations());
			values.put("mComments", employeeDetailModel.get(i).getComments());
			values.put("mPdfName", employeeDetailModel.get(i).getPdfLink());

			// Inserting Row
			db.insert("TABLE_Assessments", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_Assessments", null, null, null,
					null, null, null);

			Log.e("Employee_assessments>>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}

	public void addEmployeeAttendanceDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getId());
			values.put("mAttendace_attendance", employeeDetailModel.get(i).getAttendanceDate());


			values.put("mAttendace_status", employeeDetailModel.get(i).getAttendanceStatus());
			values.put("mAttendace_entrydate", employeeDetailModel.get(i).getAttendanceEntryDate());
			values.put("mattendance_notes", employeeDetailModel.get(i).getAttendanceNote());


			db.insert("TABLE_Attendance", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_Attendance", null, null, null,
					null, null, null);

			Log.e("Employee_condition>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}

	public void addEmployeeConditionDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getId());
			values.put("mCondition_condition", employeeDetailModel.get(i).getConditonName());
			values.put("mCondition_datefrom", employeeDetailModel.get(i).getConditonFromDate());
			values.put("mCondition_Entryto", employeeDetailModel.get(i).getConditonToDate());


			db.insert("TABLE_Condition", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_Condition", null, null, null,
					null, null, null);

			Log.e("Employee_condition>>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}
	public void addEmployeeIncidentDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getId());
			values.put("mIncidentDate", employeeDetailModel.get(i).getIncidentDate());
			values.put("mIncidentClassification", employeeDetailModel.get(i).getClassification());
			values.put("mIncidentType", employeeDetailModel.get(i).getIncidentType());
			values.put("mIncidentLocation", employeeDetailModel.get(i).getLocation());
			values.put("mIncidentSeverity", employeeDetailModel.get(i).getIncidentSeverity());

			db.insert("TABLE_Incidents", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_Incidents", null, null, null,
					null, null, null);

			Log.e("Employee_incidents>>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}
	public void addEmployeeTrainingDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getId());
			values.put("mTrainingDate", employeeDetailModel.get(i).getCourseDate());
			values.put("mTrainingCourse", employeeDetailModel.get(i).getCourseName());

			db.insert("TABLE_Trainings", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_Trainings", null, null, null,
					null, null, null);

			Log.e("Employee_trainings >>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}
	public void addEmployeeDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getPersonId());
			values.put("mName", employeeDetailModel.get(i).getPersonName());
			db.insert("TABLE_EmployeeDetails", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("TABLE_EmployeeDetails", null, null, null,
					null, null, null);
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}


	public void addVehicleDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("VEHICLE_UNIQUE_ID_FIELD_NAME", employeeDetailModel.get(i).getVehicleId());
			values.put("VEHICLE_NAME_FIELD_NAME", employeeDetailModel.get(i).getVehicleName());
			values.put("VEHICLE_TYPE_FIELD_NAME", employeeDetailModel.get(i).getVehicleType());
			values.put("VEHICLE_DIVISION_FIELD_NAME", employeeDetailModel.get(i).getVehicleDivision());
			db.insert("VehicleDetails", null, values);
		}
		Cursor cursor = null;
		try {

			cursor = db.query("VehicleDetails", null, null, null,
					null, null, null);
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}

	public void addUserDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("USER_UNIQUE_ID_FIELD_NAME", employeeDetailModel.get(i).getId());
			values.put("USER_FIRSTNAME_NAME_FIELD_NAME", employeeDetailModel.get(i).getFirst_name());
			values.put("USER_SECONDARY_ID", employeeDetailModel.get(i).getSecondaryID());
			values.put("isManager", employeeDetailModel.get(i).getManager());
			values.put("haveEmailPriv", employeeDetailModel.get(i).getHaveEmailPriv());

			// getMiddle_name() must be non-null, or trim() throws. A blank or whitespace-only
			// middle name is stored as SQL NULL.
			if (employeeDetailModel.get(i).getMiddle_name().trim().length() != 0)
				values.put("USER_SECONDNAME_NAME_FIELD_NAME", employeeDetailModel.get(i).getMiddle_name());
			else
				values.put("USER_SECONDNAME_NAME_FIELD_NAME", (String) null);
			values.put("USER_LASTNAME_NAME_FIELD_NAME", employeeDetailModel.get(i).getLast_name());
			values.put("USER_PNO", employeeDetailModel.get(i).getPno());
			db.insert("UserDetails", null, values);
		}


	}

    /**
     * Copies the live database file to PelnerelAssessment/VigilAssessmentDB.sqlite under MAIN_PATH,
     * overwriting any earlier copy. If the source file is absent, nothing is copied, but the path
     * is still scanned and returned. Copy errors are reported. Close errors are rethrown
     * unchecked.
     */
    public File backupDb() {
	        File backupFile = null;
			FileChannel srcChannel = null;
			FileOutputStream out = null;
			FileChannel dstChannel = null;

			try {
	            File sd = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment");
	            // getWritableDatabase opens the database, creating it if needed, so its path can
	            // be read.
	            File data = new File(getWritableDatabase().getPath());
	            backupFile = new File(sd, "VigilAssessmentDB.sqlite");

	            if (data.exists()) {
					srcChannel = new FileInputStream(data).getChannel();

					out = new FileOutputStream(backupFile);
					dstChannel = out.getChannel();

					// transferFrom copies up to the size read here. Writes made to the database
					// during the copy are not included.
					dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	            }
	        } catch (IOException e) {
				FirebasePostException.postException(e);
	        }
	        finally {
				try {
					if (srcChannel != null) {
						srcChannel.close();
					}
					if (dstChannel != null) {
						dstChannel.close();
					}
				}
				catch (IOException exception) {
					// close failures propagate unchecked
					throw rethrow$(exception);
				}
			}
	        // Registers the file with the media store so it shows up outside the app.
	        MediaScannerConnection.scanFile(mContext, new String[] { backupFile.getAbsolutePath() }, null, null);

	        return backupFile;
    }

	/**
	 * True only when the form is on the device, active and visible, and its department matches one
	 * of the user's saved departments. A missing form shows a toast and returns false. No saved
	 * department set also returns false.
	 */
	public boolean checkFormPermission(String formId, Activity context) {

		boolean result = false;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		ArrayList<String> userDepartmentsList = null;

		Set<String> departmentsHashSet = sharedPreferences.getStringSet("user_department_list", null);
		if (departmentsHashSet != null) {
			userDepartmentsList = new ArrayList<String>(departmentsHashSet);
		}

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

		Cursor cursor = db.query("assessmentForm", null, "mFormId =? and mFormActive=1 and mFormVisible=1", new String[]{String.valueOf(formId)}, null, null, null);

		String Formdepartment = "";

		// Only the first matching row's department is checked.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {

				Formdepartment = cursor.getString(cursor
						.getColumnIndex("department"));
			}
		} else {
			Toast.makeText(context,
					"Form not available on device, Please check for form updates",
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();

		if (Formdepartment.length() > 0 && userDepartmentsList != null) {
			for (String department : userDepartmentsList
					) {
				// Case-insensitive compare, e.g. "Sales" matches "SALES".
				if (department.toUpperCase().equals(
						Formdepartment.toUpperCase())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

    /**
     * True if any row pairs this group with this user. String.valueOf turns a null id into the
     * text "null", which is then matched literally.
     */
    public boolean checkIsUserAlreadyExist(String groupId, String userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        boolean isExist;
        String query = "Select * from TABLE_Chat_Groups where groudID = ? AND chatUserId = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(groupId), String.valueOf(userId)});
        if (cursor.getCount() <= 0) {
            isExist = false;
        } else {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

	/**
	 * Returns the loggerId of the assessment row with this mId, or "" when there is no row or the
	 * column is null.
	 */
	public String checkLoggerId(long assessmentId) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

		Cursor cursor = db.query("assessment", new String[]{"loggerId"
		}, "mId =" + assessmentId, null, null, null, null, null);

		String loggerId = "";
		try {
			if (cursor.moveToFirst()) {


				if (cursor.getString(0) != null) {
					loggerId = cursor.getString(0);
				} else {
					loggerId = "";
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return loggerId;
	}


	/**
	 * True when the form has scoring='True' and at least one item with textbox='True'. These are
	 * text comparisons, so the stored values must match that exact case.
	 */
	public boolean checkScoringFormId(String FormId) {

		boolean formScoring = false;
		String query_scoring = "SELECT af.mId FROM assessmentform af inner join assessmentformitem afi on af.mformid=afi.formid"
				+ " where af.scoring='True' and afi.textbox='True' and af.mformid=?";
		SQLiteDatabase db2 = getReadableDatabase();

		Cursor cursor_scoring = db2.rawQuery(query_scoring, new String[]{String.valueOf(FormId)});
		try {
			if (cursor_scoring.moveToFirst()) {

				formScoring = true;


			}
		} finally {
			if (cursor_scoring != null)
				cursor_scoring.close();
		}
		return formScoring;
	}

}
