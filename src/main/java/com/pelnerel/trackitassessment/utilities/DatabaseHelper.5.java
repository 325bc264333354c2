package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.db.DBChatGroup;
import com.pelnerel.trackitassessment.docdate.model.db.Document;
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Department;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.models.UserDetails;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import compliance.ComplianceFormSync;
import curriculum.CellValue;
import curriculum.Curriculum;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getColumnIndex results are used without checking for -1, so every column read by name must be
 * present in the query result.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Reads every task_assignto_users row. On an error it is reported, and the rows read before it
     * are returned.
     */
    public ArrayList<AssignUserData> getAssignToUsersFromDB() {
        ArrayList<AssignUserData> assignUserData = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();

        try {
            final String query = "Select * from task_assignto_users";

            try (Cursor cursor = readableDatabase.rawQuery(query, null)) {

                // The count check keeps the loop from reading a row of an empty result. The loop
                // ends when moveToNext passes the last row.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        AssignUserData userData = new AssignUserData();
                        userData.setId(cursor.getString(cursor.getColumnIndex("id")));
                        userData.setText(cursor.getString(cursor.getColumnIndex("text")));
                        assignUserData.add(userData);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return assignUserData;
    }
    /**
     * Builds each entry from id, name and displayOrder, all read as strings, in that constructor
     * order.
     */
    public ArrayList<MatrixColumnData> getColumnDataFromDB() {
        ArrayList<MatrixColumnData> matrixColumnData = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try {
            final String query = "Select * from task_severity";
            try (Cursor cursor = readableDatabase.rawQuery(query, null)) {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        MatrixColumnData columnData = new MatrixColumnData(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("displayOrder")));
                        matrixColumnData.add(columnData);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return matrixColumnData;
    }


    /**
     * Counts, per curriculum, the relation rows whose date_miliseconds falls in each of five
     * ranges. Each range starts at the previous bound, so the bounds must rise in the order given.
     * For example, with bounds 100, 200, 300, 400 and 500, the second count covers 100 to 200.
     * BETWEEN is inclusive, so a row exactly on a bound counts in both neighbouring ranges. The
     * first range starts at 1, so rows with date_miliseconds 0 are counted nowhere.
     */
    public ArrayList<Curriculum> getCurriculumDataList(long overDue,long overDue1090,long overDue3060,long overDue6090,long overDue90)
    {

        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<Curriculum> mCurriculamList=new ArrayList<>();
      // The INNER JOIN with GROUP BY gives one row per curriculum that has at least one relation
      // row, so curricula with none are not returned. The select order (id, name, five counts) is
      // what the constructor below reads by index.
      Cursor cursor=readableDatabase.rawQuery("Select TABLE_CURRICULAM.curriculam_id ,TABLE_CURRICULAM.curriculam_name,(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between 1 AND "+overDue+" ) as overDueCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue+" AND "+ overDue1090+" ) as overDue10DaysCount " +
                        ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue1090+" AND "+overDue3060+" ) as overDue30DaysCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue3060+" AND "+overDue6090+" ) as overDue60DaysCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue6090+" AND "+overDue90+" ) as overDue90DaysCount " +
                "FROM CURRICULM_FORM_PERSON_RELATION_TABLE INNER JOIN TABLE_CURRICULAM ON TABLE_CURRICULAM.curriculam_id = CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id GROUP BY CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id",null);
      try {
          // On an empty result the getString below throws once moveToFirst fails. The exception is
          // reported and the empty list is returned.
          cursor.moveToFirst();
          do {
              Log.i("id>>", cursor.getString(0));
              Curriculum mCurriculum = new Curriculum(cursor.getString(0), cursor.getString(1),
                      cursor.getLong(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5), cursor.getLong(6));
              mCurriculamList.add(mCurriculum);
          } while (cursor.moveToNext());
      }catch (Exception mException){
          FirebasePostException.postException(mException);
      }finally {
          if(cursor !=null){
              cursor.close();
          }
      }
        return mCurriculamList;
    }
    /**
     * Returns every relation row with form_status 1. The indices 0 to 5 follow the select list
     * order.
     */
    public  ArrayList<CellValue> getAttemptedForm()
    {

        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<CellValue> mCurriculamList=new ArrayList<>();
        Cursor cursor=readableDatabase.rawQuery("Select curriculam_id , person_id , form_id , due_date , date_miliseconds ,form_status FROM CURRICULM_FORM_PERSON_RELATION_TABLE Where form_status = 1",null);
          try {
              if (cursor.getCount() > 0) {
                  cursor.moveToFirst();
                  do {
                      Log.i("id>>", cursor.getString(0));
                      mCurriculamList.add(new CellValue(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                              cursor.getLong(4), cursor.getInt(5)));
                  } while (cursor.moveToNext());
              }
          }catch (Exception e) {
              FirebasePostException.postException(e);
          }finally {
              cursor.close();
          }
        return mCurriculamList;
    }

    /**
     * Looks up the due-date cell for one curriculum, person and form, limited to the date range of
     * column mPosition (1 to 5). Any other mPosition adds no date filter. If several rows match,
     * the last row read wins. With no match, a CellValue with due date "" and 0 ms is returned. If
     * the first row fails to read, null is returned.
     */
    public CellValue getDueDateData(Curriculum mCurriculum, String mId, String mFId, int mPosition) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        CellValue mCell = null;
        StringBuilder mQuery = new StringBuilder();
        mQuery.append("Select due_date,date_miliseconds,form_status  FROM CURRICULM_FORM_PERSON_RELATION_TABLE Where curriculam_id = ? AND person_id = ? AND form_id = ?");
        // mPosition picks the due-date range of the matching overdue column
        if(mPosition == 1)
        {
            // Position 1 covers rows from 1 ms up to the current time. Positions 2 to 5 cover
            // current time to getDateOffsetMillis(10), then 10 to 30, 30 to 60 and 60 to 90, the
            // same bounds the five counts in getCurriculumDataList use.
            mQuery.append(" AND date_miliseconds Between 1 AND " + ComplianceFormSync.getCurrentTimeMillis());
        }
        else if(mPosition == 2)
        {
            mQuery.append(" AND date_miliseconds Between " + ComplianceFormSync.getCurrentTimeMillis() + " AND " + ComplianceFormSync.getDateOffsetMillis(10));
        }
        else if(mPosition == 3)
        {
            mQuery.append(" AND date_miliseconds Between " + ComplianceFormSync.getDateOffsetMillis(10) + " AND " + ComplianceFormSync.getDateOffsetMillis(30));
        }
        else if(mPosition == 4)
        {
            mQuery.append(" AND date_miliseconds Between " + ComplianceFormSync.getDateOffsetMillis(30) + " AND " + ComplianceFormSync.getDateOffsetMillis(60));
        }
        else if(mPosition == 5)
        {
            mQuery.append(" AND date_miliseconds Between " + ComplianceFormSync.getDateOffsetMillis(60) + " AND " + ComplianceFormSync.getDateOffsetMillis(90));
        }

        String query=mQuery.toString();

        Cursor cursor=readableDatabase.rawQuery(query,new String[]{String.valueOf(mCurriculum.getCurriculumId()), String.valueOf(mId), String.valueOf(mFId)});
        try{
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    Log.i("id>>", cursor.getString(0));
                    // An empty due_date or the literal text "anyType{}" is replaced by "Unknown
                    // Status". date_miliseconds is read as text and parsed, so a non-numeric value
                    // throws, is reported, and mCell keeps the previous row's value.
                    String mStatus = (cursor.getString(0).length() > 0 && (!cursor.getString(0).equals("anyType{}")))? cursor.getString(0) : "Unknown Status";
                    mCell =new CellValue(mCurriculum.getCurriculumId(),mId,mFId,mStatus,Long.parseLong(cursor.getString(1)),cursor.getInt(2));
                } while (cursor.moveToNext());
            }
            else{
                mCell =new CellValue(mCurriculum.getCurriculumId(),mId,mFId,"",0L,0);
            }
        }catch (Exception e){
            FirebasePostException.postException(e);
        }finally {
            if(cursor !=null){
                cursor.close();
            }
        }
        return mCell;
    }

    /**
     * Maps mDetailId to mId for the detail rows of one assessment form. If an mDetailId repeats,
     * the last mId read wins. It queries through the shared DatabaseManager helper rather than
     * this instance.
     */
    public HashMap<String, Integer> getFormDetailIds(long AssessmentTemplateId){
        HashMap<String , Integer> mHashMap = new HashMap<>();
        String stringTableName = "assessmentformdetail";
        String stringColumn = "mAssessmentForm_id";
        String[] mColumn = new String[]{"mId", "mDetailId"};
        SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = writableDatabase.query(stringTableName,mColumn, stringColumn +"='"+AssessmentTemplateId+"'", null, null, null, null);
        if (cursor.moveToFirst()){
            do {
                mHashMap.put(cursor.getString(1),cursor.getInt(0));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return mHashMap;
    }

    /**
     * With a null or empty id list, returns every course with only Course_ID, Course_Name and
     * IsScheduled selected. Otherwise it returns only the courses whose ids are in the
     * comma-separated list.
     */
    public ArrayList<Courses> getCourses(String mCourseIdList){
        List<Courses> mList=new ArrayList<>();
        if (mCourseIdList == null || mCourseIdList.length() == 0) {
            try {
                mList = DatabaseManager.getInstance().getHelper().getGenericDao(Courses.class)
                        .queryBuilder().selectColumns("Course_ID")
                        .selectColumns("Course_Name")
                        .selectColumns("IsScheduled")
                        .query();
            } catch (SQLException mSQLException) {
                FirebasePostException.postException(mSQLException);
            }
        } else {
           // Each split piece is bound exactly as written, so "3, 7" binds " 7" with its leading
           // space and will not match Course_ID "7".
           String [] mCourseList=mCourseIdList.split(",");
           StringBuilder stringBuilder=new StringBuilder();


           // one placeholder per course id, bound below
           if(mCourseList.length==1) {
               stringBuilder.append("?");
           }
           else {
               // Puts commas only between placeholders. For "3,7,9" this yields "?,?,?", one per
               // bound value.
               for (int i = 0; i < mCourseList.length; i++) {
                   if (i < mCourseList.length - 1) {
                       stringBuilder.append("?");
                       stringBuilder.append(",");
                   } else
                       stringBuilder.append("?");
               }
           }
           Log.e("default",stringBuilder.toString());
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor = readableDatabase.rawQuery("Select * from courses where  courses.Course_ID" +
                            " IN(" + stringBuilder.toString()+ ")"
                    , mCourseList);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Courses mCourses = new Courses();
                        mCourses.setCourseId(cursor.getString(cursor.getColumnIndex("Course_ID")));
                        mCourses.setCourseName(cursor.getString(cursor.getColumnIndex("Course_Name")));
                        // Any positive IsScheduled counts as scheduled, and 0 or a negative value
                        // does not.
                        mCourses.setScheduled((cursor.getInt(cursor.getColumnIndex("IsScheduled"))>0)?true:false);
                        mList.add(mCourses);
                    } while (cursor.moveToNext());
                }
            } catch (Exception mi) {
                FirebasePostException.postException(mi);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return (ArrayList<Courses>) mList;
    }

    public List<FormGroup> getFormGroups(){
        List<FormGroup> mList = new ArrayList<>();
        try {
            mList = DatabaseManager.getInstance().getHelper().getGenericDao(FormGroup.class)
                    .queryBuilder().query();

        } catch (Exception mSQLException) {
            FirebasePostException.postException(mSQLException);
        }
        return mList;
    }
    public ArrayList<Department> getDepartments(){
        SQLiteDatabase readableDatabase = getReadableDatabase();

        Department mDepartment;
        ArrayList<Department> mDepartmentArrayList = new ArrayList<>();
        // Returns an empty list while the department table does not exist, so callers need not
        // check first.
        if (isTableExists(readableDatabase, "department")) {
            Cursor cursor = readableDatabase.query("department",new String[]{"deptId","name"}, null, null, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        mDepartment = new Department();
                       mDepartment.setDeptId(cursor.getString(0));
                       mDepartment.setName(cursor.getString(1));
                       mDepartmentArrayList.add(mDepartment);
                    } while (cursor.moveToNext());
                }
            }finally {
                cursor.close();
            }
        }
return mDepartmentArrayList;
    }

    /**
     * Collects CardId for every documentcard row whose ParentId equals docId. An error is
     * reported, and whatever was collected is returned.
     */
    public ArrayList<String> getDocCardIds(String docId) {
        ArrayList<String> cardIds = new ArrayList<String>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        final String cardTable = "documentcard";
        final String CardId = "CardId";
        final String query = "Select * from " + cardTable + " where ParentId =?;";



        try {
            Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(docId)});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        String Card_ID = cursor.getString(cursor.getColumnIndex(CardId));

                        cardIds.add(Card_ID);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex)
        {
            FirebasePostException.postException(ex);
        }


        return cardIds;
    }

    /**
     * Same rows as getDocCardIds, but each becomes a full DocumentCard, including its Id column.
     */
    public ArrayList<DocumentCard> getDocCards(String docId) {
        ArrayList<DocumentCard> cards = new ArrayList<DocumentCard>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        final String cardTable = "documentcard";
        final String CardId = "CardId";
        final String CardName = "CardName";
        final String HasChild = "HasChild";
        final String ParentId = "ParentId";
        final String mTableName = "Id";
        final String query = "Select * from " + cardTable + " where ParentId =?;";



        try {
            Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(docId)});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        int id = cursor.getInt(cursor.getColumnIndex(mTableName));
                        String Card_ID = cursor.getString(cursor.getColumnIndex(CardId));
                        String Card_Name = cursor.getString(cursor.getColumnIndex(CardName));
                        String Has_Child = cursor.getString(cursor.getColumnIndex(HasChild));
                        String ParentID = cursor.getString(cursor.getColumnIndex(ParentId));

                        DocumentCard card = new DocumentCard();
                        card.setmId(id);
                        card.setCardId(Card_ID);
                        card.setCardName(Card_Name);
                        card.setHasChild(Has_Child);
                        card.setParentId(ParentID);
                        cards.add(card);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex)
        {
            FirebasePostException.postException(ex);
        }


        return cards;
    }

    /**
     * Reads the document rows whose ParentId equals docId, one Document per row.
     */
    public ArrayList<Document> getDocDetails(String docId) {
        ArrayList<Document> docDetails = new ArrayList<Document>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        final String docTable = "document";
        final String DocId = "DocId";
        final String DocName = "DocName";
        final String DocDate = "Date";
        final String Version = "Version";
        final String DocLink = "Version";
        final String ItemType = "Type";
        final String ParentId = "ParentId";
        final String query = "Select * from " + docTable + " where ParentId =?;";



        try {
            Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(docId)});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        String Doc_ID = cursor.getString(cursor.getColumnIndex(DocId));
                        String Doc_Name = cursor.getString(cursor.getColumnIndex(DocName));
                        String Doc_Date = cursor.getString(cursor.getColumnIndex(DocDate));
                        String Doc_Version = cursor.getString(cursor.getColumnIndex(Version));
                        String Doc_Link = cursor.getString(cursor.getColumnIndex(DocLink));
                        String Item_Type = cursor.getString(cursor.getColumnIndex(ItemType));
                        String ParentID = cursor.getString(cursor.getColumnIndex(ParentId));

                        Document document = new Document();
                        document.setDocId(Doc_ID);
                        document.setDocName(Doc_Name);
                        document.setDocDate(Doc_Date);
                        document.setDocVersion(Doc_Version);
                        document.setDocLink(Doc_Link);
                        document.setItemType(Item_Type);
                        document.setParentId(ParentID);
                        docDetails.add(document);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex)
        {
            FirebasePostException.postException(ex);
        }


        return docDetails;
    }

    /**
     * pIds is a comma-separated list of person ids. Every id yields one entry, even when its name
     * splits into fewer than two parts.
     */
    public ArrayList<UserDetails> getEnrolledUsers(String pIds) {
        final String splitIds[] = pIds.split(",");
        ArrayList<UserDetails> userDetails = new ArrayList<>();
        for (int i = 0; i < splitIds.length; i++) {
            String[] name;
            UserDetails user = new UserDetails();
            user.setmPId(splitIds[i]);
            String getName =readName(splitIds[i]);
            // Only the first two space-separated parts are used: "Ann Marie Lee" gives first name
            // "Ann" and last name "Marie". A name with no space goes whole into the first name,
            // with an empty last name.
            name = getName.split(" ");
            if(name.length>=2) {

                user.setmFirstname(name[0]);
                user.setmLastname(name[1]);
                Log.e("EnrolledUsers",user.getmFirstname()+" "+user.getmLastname());
                userDetails.add(user);
            }
            else {
                user.setmFirstname(getName);
                user.setmLastname("");
                userDetails.add(user);
            }

        }
        return userDetails;
    }


    /**
     * Lists the chat groups stored for chatUserId equal to Email, and only those. Column indices
     * below follow the order of the requested column array.
     */
    public ArrayList<GroupDetailModel> getContactList(FirebaseDatabase mfiDatabase, String Email)
    {
        ArrayList<GroupDetailModel> mChatGroup=new ArrayList<>();
        SQLiteDatabase mRedableDataBase=getReadableDatabase();
        Cursor cursor = mRedableDataBase.query("TABLE_Chat_Groups", new String[]{"groudID","chatUserId","groupName"
                ,"groupType","groupAccessRole","groupUserList","groupTotalMessage","groupLastMessage","groupLastUpdate","groupCreated"},
                "chatUserId=?",new String[]{Email},null,null,null,null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {

                        GroupDetailModel groupDetailModel = new GroupDetailModel();
                        groupDetailModel.setGroup_ID(cursor.getString(0));
                        groupDetailModel.setGroup_Name(cursor.getString(2));
                        groupDetailModel.setGroup_Type(cursor.getString(3));
                        groupDetailModel.setGroup_access_role(cursor.getString(4));
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<GroupDetailModel.JoinUser>>() {
                        }.getType();
                        // groupUserList holds a JSON array turned into a list of JoinUser. The
                        // TypeToken keeps the element type that a plain List class would lose to
                        // erasure.
                        groupDetailModel.setGroup_User_list(gson.fromJson(cursor.getString(5), listType));

                        // groupTotalMessage and groupLastUpdate are stored as text and parsed to
                        // long. A non-numeric or null value throws, which stops the loop, and the
                        // groups read so far are returned.
                        groupDetailModel.setTotalMessage(Long.parseLong(cursor.getString(6)));
                        groupDetailModel.setLast_message(cursor.getString(7));

                        groupDetailModel.setLastUpdated(Long.parseLong(cursor.getString(8)));
                        mChatGroup.add(groupDetailModel);
                    } while (cursor.moveToNext());
                }
        } catch (Exception mException){
            FirebasePostException.postException(mException);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return mChatGroup;
    }
    /**
     * Runs the same query as getContactList, but each row becomes a DBChatGroup that also receives
     * this helper, mfiDatabase and Email. Column 9, groupCreated, is passed on here.
     */
    public ArrayList<DBChatGroup> getDBChatGroup( FirebaseDatabase mfiDatabase, String Email) {
        ArrayList<DBChatGroup> mChatGroup=new ArrayList<>();
        SQLiteDatabase mRedableDataBase=getReadableDatabase();
        Cursor cursor = mRedableDataBase.query("TABLE_Chat_Groups", new String[]{"groudID","chatUserId","groupName"
                        ,"groupType","groupAccessRole","groupUserList","groupTotalMessage","groupLastMessage","groupLastUpdate","groupCreated"},
                "chatUserId=?",new String[]{Email},null,null,null,null);
        try {
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {

                        DBChatGroup mDBChatGroup = new DBChatGroup(this, mfiDatabase, Email, cursor.getString(0), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                                Long.parseLong(cursor.getString(6)), cursor.getString(7),
                                Long.parseLong(cursor.getString(8)), cursor.getString(9));
                        mChatGroup.add(mDBChatGroup);
                    } while (cursor.moveToNext());
                }
        } catch (Exception mException){
            FirebasePostException.postException(mException);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return  mChatGroup;
    }
}
