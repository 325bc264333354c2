package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.pelnerel.downloadforms.AssessDetail;
import com.pelnerel.downloadforms.AssessEventRecord;
import com.pelnerel.downloadforms.AssessSessionRecord;
import com.pelnerel.downloadforms.AssessmentRecord;
import com.pelnerel.trackitassessment.models.VehicleDetails;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Range lint check is suppressed for the whole class. Every getColumnIndex lookup must name a
 * column in that query's own projection, or the index is -1.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * This method will return list of users(all fields).
     */
    public List<String> getAllUsersWithIds(boolean includeFirstNamesWithSerialNo) {
        List<String> firstNamesList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query("UserDetails", new String[] {
                    "USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME",
                    "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME",
                    "USER_PNO" }, null, null, null, null, null, null);
            // looping through all rows and adding to list
            try {
                if (cursor.moveToFirst()) {
                    // Each entry is "First Second Last (PNO)". When the second name is null it is
                    // left out, for example "Ann Lee (42)".
                    do {
                        if (cursor.getString(2) != null) {
                            firstNamesList.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " (" + cursor.getString(4) + ")");
                        } else {
                            firstNamesList.add(cursor.getString(1) + " "  + cursor.getString(3) + " (" + cursor.getString(4) + ")");
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure is reported, and the names gathered so far are returned.
            FirebasePostException.postException(e);
        }
        return firstNamesList;
    }

    //get all VehicleDetails
    public List<VehicleDetails> getAllVehicleDetails() {
        List<VehicleDetails> vehicleDetails = new ArrayList<>();

        try {
            //get vehicles using dao

            Dao<VehicleDetails, Integer> vehicleDetailsDao  = DatabaseManager.getInstance().getHelper().getGenericDao(VehicleDetails.class);
            vehicleDetails = vehicleDetailsDao.queryBuilder().query();

        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }

        return vehicleDetails;
    }

    /**
     * This method will return list of vehicles(all fields).
     */
    public List<String> getAllVehicles() {
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                // Each entry is "name, type[division]", or "name, type" when the division is
                // empty.
                do {
                    if(!cursor.getString(2).equalsIgnoreCase("")){
                        vehicleList.add(cursor.getString(0) + ", "+ cursor.getString(1)+"["+ cursor.getString(2)+"]");
                    }else{
                        vehicleList.add(cursor.getString(0)+ ", "+ cursor.getString(1));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicleList;
    }

    /**
     * This method will return list of vehicle ids.
     * type, name
     */
    public List<String> getAllVehicles_Id() {
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        // looping through all rows and adding to list
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    // The order here is reversed from the other vehicle lists: "type, name".
                    vehicleList.add(cursor.getString(1) + ", " + cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return vehicleList;
    }

    public List<String> getAllVehicles_Names() {
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Rows whose division is null are left out. Empty and non-empty divisions both
                    // give "name, type".
                    if(cursor.getString(2) != null){
                        if(!cursor.getString(2).equalsIgnoreCase("")){
                            vehicleList.add(cursor.getString(0) + ", " + cursor.getString(1));
                        }else{
                            vehicleList.add(cursor.getString(0) + ", " + cursor.getString(1));
                        }
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicleList;
    }

    public HashMap<String, ArrayList<AssessEventRecord>> getAssessEvents(List<Integer> session_ids)
    {

        String TABLE_EVENTS="assessmentevent";

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String[] events_columns = new String[] {"mandatory","mAssessmentFormItem","mAssessmentSession","mUuid","mTime","mScore","mIgnored","eventType","formItemId"};
        HashMap<String, ArrayList<AssessEventRecord>> fullEventRecordList = new HashMap<>();
        ArrayList<AssessEventRecord> fewEventRecordsList;

        for(int i=0;i<session_ids.size();i++)
        {

            // One query runs per session id. Columns are fetched by name, so events_columns can be
            // reordered freely.
            Cursor cursor = mDatabase.query(TABLE_EVENTS, events_columns, "mAssessmentSession =" + session_ids.get(i) , null, null, null, null,null);
            fewEventRecordsList = new ArrayList<>();

            try {
                if (cursor.moveToFirst()) {
                    do {

                        AssessEventRecord assessEventRecord = new AssessEventRecord();

                        assessEventRecord.setMandatory(cursor.getString(cursor.getColumnIndex(events_columns[0])));
                        assessEventRecord.setmAssessmentFormItem(cursor.getString(cursor.getColumnIndex(events_columns[1])));
                        assessEventRecord.setSessionId(cursor.getString(cursor.getColumnIndex(events_columns[2])));
                        // The mUuid column is what fills the remarks field.
                        assessEventRecord.setRemarks(cursor.getString(cursor.getColumnIndex(events_columns[3])));
                        assessEventRecord.setmTime(cursor.getString(cursor.getColumnIndex(events_columns[4])));
                        assessEventRecord.setmScore(cursor.getString(cursor.getColumnIndex(events_columns[5])));
                        assessEventRecord.setmIgnored(cursor.getString(cursor.getColumnIndex(events_columns[6])));
                        assessEventRecord.setEventType(cursor.getString(cursor.getColumnIndex(events_columns[7])));
                        assessEventRecord.setFormItemId(cursor.getString(cursor.getColumnIndex(events_columns[8])));

                        fewEventRecordsList.add(assessEventRecord);


                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            } finally {
                cursor.close();
            }

            // Each session id gets a key, even with no events (an empty list). A repeated id
            // overwrites its own key. If a cursor error occurs, that session keeps the events read
            // before it.
            fullEventRecordList.put(session_ids.get(i).toString(), fewEventRecordsList);

        }

        System.out.println("EventSessions Size--"+fullEventRecordList.size());
        return fullEventRecordList;

    }

    public ArrayList<AssessSessionRecord> getAssessSession(int assessment_id)
    {
        String TABLE_SESSION="assessmentsession";

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();


        //session data

        String[] session_columns = new String[] {"mAssessment_id","mSessionStartDate","mSessionFinishDate","instructorName","instructorId","mId"};
        Cursor cursor = mDatabase.query(TABLE_SESSION, session_columns, "mAssessment_id =" + assessment_id, null, null, null, null,null);
        ArrayList<AssessSessionRecord> sessionRecords=new ArrayList<>();

        try{
            if (cursor.moveToFirst()) {
                do {

                    AssessSessionRecord session=new AssessSessionRecord();
                    // The session id is taken from mAssessment_id, so every record here carries
                    // the same value as assessment_id. The row's own mId goes into the session
                    // order instead.
                    session.setSessionId(cursor.getString(cursor.getColumnIndex(session_columns[0])));
                    session.setStartDate(cursor.getString(cursor.getColumnIndex(session_columns[1])));

                    session.setFinishDate(cursor.getString(cursor.getColumnIndex(session_columns[2])));

                    // A null instructor name or id is replaced with "" so that callers never
                    // receive null for these two fields.
                    if(cursor.getString(cursor.getColumnIndex(session_columns[3]))!=null)
                        session.setInstructorName(cursor.getString(cursor.getColumnIndex(session_columns[3])));
                    else
                        session.setInstructorName("");
                    if(cursor.getString(cursor.getColumnIndex(session_columns[4]))!=null)
                        session.setInstructorId(cursor.getString(cursor.getColumnIndex(session_columns[4])));
                    else
                        session.setInstructorId("");
                    session.setSessionOrder(cursor.getInt(cursor.getColumnIndex(session_columns[5])));

                    sessionRecords.add(session);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }


        return sessionRecords;
    }


    public ArrayList<Integer> getAssessSessionIdsbyAssessment(int assessment_id) {
        ArrayList<Integer> assess_abstract_ids = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        // The integer is wrapped in quotes. The ids are added in the order SQLite returns them.
        String selectQuery = "SELECT mId FROM AssessmentSession WHERE mAssessment_id ='" + assessment_id + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    assess_abstract_ids.add(cursor.getInt(0));
                    System.out.println(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }
        return assess_abstract_ids;
    }


    public ArrayList<AssessDetail> getAssessmentDetail(int assessment_id,ArrayList<Integer> assessorId,ArrayList<Integer> assessorName)
    {
        String TABLE_DETAIL="assessmentdetail";

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();


        //detail data

        String[] detail_columns = new String[] {"mAssessment_id","mFormDetail_id","mValueType","mSession_id","mValue","mDetailId"};
        Cursor cursor = mDatabase.query(TABLE_DETAIL, detail_columns, "mAssessment_id =" + assessment_id, null, null, null, null,null);
        ArrayList<AssessDetail> assessDetails = new ArrayList<>();

        try{
            if (cursor.moveToFirst()) {
                do {
                    AssessDetail assessDetail=new AssessDetail();
                    assessDetail.setmFormDetail_id(cursor.getString(cursor.getColumnIndex(detail_columns[1])));
                    assessDetail.setmSession_id(cursor.getString(cursor.getColumnIndex(detail_columns[3])));
                    // Index 5 is read by position rather than by name, so mDetailId must stay the
                    // sixth entry in detail_columns.
                    byte[] value = cursor.getBlob(cursor.getColumnIndex(detail_columns[4]));
                    cursor.getType(cursor.getColumnIndex(detail_columns[4]));

                    String TABLE_METAFORM="assessmentformdetail";

                    String[] metaform_columns = new String[] {"mDetailType"};
                    // A second query per detail row looks up mDetailType in assessmentformdetail.
                    // If no form detail matches, the value type is left unset on the record.
                    Cursor cursor2 = mDatabase.query(TABLE_METAFORM, metaform_columns, "mId =" + cursor.getString(cursor.getColumnIndex(detail_columns[1])), null, null, null, null, null);

                    if (cursor2.moveToFirst()) {
                        System.out.println(cursor2.getString(0)+"<<<<<<<>>>>>>>");
                        assessDetail.setValueType(cursor2.getString(0));
                    }
                    cursor2.close();

                    assessDetail.setmValue(value);
                    // mFormDetail_id must parse as an integer. A non-numeric value throws, the
                    // outer catch reports it, and the rows read before it are still returned.
                    if(assessorId.contains(Integer.valueOf(cursor.getString(cursor.getColumnIndex(detail_columns[1])))))
                        assessDetail.setIsAssessorId(1);
                    else
                        assessDetail.setIsAssessorId(0);

                    if(assessorName.contains(Integer.valueOf(cursor.getString(cursor.getColumnIndex(detail_columns[1])))))
                        assessDetail.setIsAssessorName(1);
                    else
                        assessDetail.setIsAssessorName(0);

                    assessDetail.setmDetailId(cursor.getString(5));
                    assessDetails.add(assessDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }
        return assessDetails;
    }

    public ArrayList<Integer> getAssessmentEventByItemId(int item_id, ArrayList<Integer> session_ids)
    {
        ArrayList<Integer> event_ids = new ArrayList<Integer>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        StringBuilder session_id=new StringBuilder();

        for(int i=0;i<session_ids.size();i++)
        {

            // This builds "( mAssessmentSession=3 OR mAssessmentSession=7)" for session ids [3,
            // 7]. At least one id is needed, because an empty list leaves "()", which SQLite
            // rejects.
            if(i==0)
                session_id.append(" mAssessmentSession="+String.valueOf(session_ids.get(i)));
            else
                session_id.append(" OR mAssessmentSession="+String.valueOf(session_ids.get(i)));
        }

        // Event ids come back newest mId first. There is no catch here, so query errors reach the
        // caller.
        String selectQuery="SELECT * FROM assessmentevent WHERE ("+session_id+") AND mAssessmentFormItem="+item_id+" ORDER BY mId DESC";
        Cursor cursor=mDatabase.rawQuery(selectQuery,null);
        if (cursor.moveToFirst()) {
            do {
                event_ids.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("mId"))));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return event_ids;

    }

    public ArrayList<Integer> getAssessmentEventBySessionId(int session_id)
    {
        ArrayList<Integer> assess_abstract_ids = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String selectQuery = "SELECT mAssessmentFormItem FROM assessmentevent WHERE "+"mAssessmentSession"+"="+session_id+" AND eventType='MULTI_CHOICE'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // This collects the distinct form items of MULTI_CHOICE events in first-seen
                // order. For example, items 4, 9, 4 give [4, 9].
                if(!assess_abstract_ids.contains(cursor.getInt(cursor.getColumnIndex("mAssessmentFormItem")))) {
                    assess_abstract_ids.add(cursor.getInt(cursor.getColumnIndex("mAssessmentFormItem")));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return assess_abstract_ids;
    }


    public List<String> getAssessmentFormId(String formId){
        List<String> formIdList= new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        // The result is [mId, mFormId] of an active form with this form id, or an empty list when
        // none matches.
        Cursor cursor = db.query("assessmentForm", new String[] { "mId","mFormId"  }, "mFormId =? and mFormActive=1", new String[] { String.valueOf(formId) }, null, null, null);
        // only the first matching form is used
        if (cursor.moveToFirst()) {
            formIdList.add(cursor.getString(0));
            formIdList.add(cursor.getString(1));
        }
        cursor.close();
        return formIdList;
    }


    public ArrayList<Integer> getAssessmentFormInstructIds(Integer integer){
        ArrayList<Integer> assessmentFormIds = new ArrayList<Integer>();

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        // Only rows whose mDetailId is exactly 'assessor_id' are returned. The match is
        // case-sensitive.
        String selectQuery = "SELECT mId FROM assessmentformdetail WHERE mDetailId ='assessor_id'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    assessmentFormIds.add(cursor.getInt(0));
                    System.out.println(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return assessmentFormIds;
    }

    public ArrayList<Integer> getAssessmentFormInstructNames(int mId){
        ArrayList<Integer> assessmentFormIds = new ArrayList<Integer>();

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        // Only rows whose mDetailId is exactly 'AssessorName' are returned.
        String selectQuery = "SELECT mId FROM assessmentformdetail WHERE mDetailId ='AssessorName'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    assessmentFormIds.add(cursor.getInt(0));
                    System.out.println(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return assessmentFormIds;
    }

    public List<String> getAssessmentFormItemIds(List<String> resource_ids, String formId)
    {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Map<String,String> resourceMap = new HashMap<>();
        List<String> fullAssessItemList=new ArrayList<>();
        StringBuilder id_arraylist=new StringBuilder();
        // The IN list is built from resource_ids exactly as given, so text ids must carry their
        // own quotes. For example, ["'A1'", "'B2'"] gives "mItemId in ('A1','B2')".
        String selectQuery="SELECT mId, mItemId FROM assessmentformitem where formID =? and mItemId in (";
        for(int i=0;i<resource_ids.size();i++)
        {
            if(i==0)
            {
                id_arraylist.append(resource_ids.get(0));
            }
            else if(i<resource_ids.size()-1)
            {
                id_arraylist.append(","+resource_ids.get(i));
            }
            else
            {
                id_arraylist.append(","+resource_ids.get(i)+")");
            }

            // With a single id, the first branch adds no closing bracket, so it is added here. For
            // example, ["'A1'"] gives "in ('A1')".
            if(resource_ids.size()==1)
            {
                id_arraylist.append(")");
            }

        }

        // An empty resource_ids list gives "in ()", which SQLite accepts as matching nothing.
        // Every entry of the result is then absent.
        if(resource_ids.size()==0)
            id_arraylist.append(")");

        System.out.println("IDSSSSSS "+id_arraylist.toString());

        Cursor cursor=mDatabase.rawQuery(selectQuery+id_arraylist.toString(),new String[] { String.valueOf(formId) });

        if(cursor.moveToFirst())
        {
            do{
                // If two rows share an mItemId, the later row's mId wins.
                resourceMap.put(cursor.getString(1),cursor.getString(0));
            }while(cursor.moveToNext());
        }

        cursor.close();

        for(String resource_id:resource_ids)
        {
            // Quotes are stripped so that the quoted input matches the bare mItemId keys. The
            // result keeps the input's order and length, with null where no item matched.
            String session_id_str=resourceMap.get(resource_id.replace("'",""));

            fullAssessItemList.add(session_id_str);
        }

        return fullAssessItemList;

    }

    public String getAssessmentQuality(){
        SQLiteDatabase db = this.getReadableDatabase();
        String assessmentQuality = null;
        Cursor cursor = db.query("AssessmentQualities", new String[] {
                "ASSESSMENT_QUALITY_DESCRIPTION" }, null, null, null, null, null,
                null);

        try{
            if (cursor.moveToFirst()) {
                do {
                    // Each row overwrites the previous one, so the last row's description is
                    // returned. The result is null when the table is empty.
                    assessmentQuality = (cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assessmentQuality;
    }

    /**
     * This function is used to get the Assessment records with the given id.
     *
     * @return list
     */
    public ArrayList<AssessmentRecord> getAssessments(int orderId) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String TABLE_ASSESSMENT = "assessment";

        String[] assessment_columns = new String[] {"manufactured", "downloaded", "mAssessmentForm_id", "mAssessmentStatus",
                "mComments", "mFinalGrade_id", "unitUsed", "totalscoregained", "mQualityDescription","mSubmitError","mUuid","loggerId"};
        // The filter is on the assessment's mId, and each matching row becomes one record.
        Cursor cursor = mDatabase.query(TABLE_ASSESSMENT, assessment_columns, "mId ="+orderId, null, null, null, null, null);

        ArrayList<AssessmentRecord> mAssessmentRecordlist = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {

                    AssessmentRecord assessmentRecord = new AssessmentRecord();
                    assessmentRecord.setManufactured(cursor.getString(cursor.getColumnIndex(assessment_columns[0])));
                    assessmentRecord.setEnabled(true);

                    // Only the form name is derived from the stored form id. The form id and
                    // status are always set to the fixed values on the next two lines, whatever
                    // the row holds.
                    String formName = verifyAssessmentFormId(cursor.getString(cursor.getColumnIndex(assessment_columns[2])));
                    assessmentRecord.setFormName(formName);
                    assessmentRecord.setMAssessmentFormId("$FormId");
                    assessmentRecord.setMAssessmentStatus("INCOMPLETE");
                    assessmentRecord.setMComments(cursor.getString(cursor.getColumnIndex(assessment_columns[4])));
                    assessmentRecord.setMFinalGradeId(cursor.getString(cursor.getColumnIndex(assessment_columns[5])));
                    assessmentRecord.setUnitUsed(cursor.getString(cursor.getColumnIndex(assessment_columns[6])));

                    assessmentRecord.setTotalScoreGained(cursor.getString(cursor.getColumnIndex(assessment_columns[7])));

                    assessmentRecord.setMQualityDescription(cursor.getString(cursor.getColumnIndex(assessment_columns[8])));
                    // The mSubmitError column is carried as the record's note.
                    assessmentRecord.setNote(cursor.getString(cursor.getColumnIndex(assessment_columns[9])));
                    assessmentRecord.setMUuid(cursor.getString(cursor.getColumnIndex(assessment_columns[10])));
                    assessmentRecord.setLoggerId(cursor.getString(cursor.getColumnIndex(assessment_columns[11])));

                    mAssessmentRecordlist.add(assessmentRecord);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }
        return mAssessmentRecordlist;
    }

}
