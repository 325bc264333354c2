package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.pelnerel.downloadforms.AssessSensorData;
import com.pelnerel.downloadforms.AssessSessionRecord;
import com.pelnerel.trackitassessment.docdate.model.db.Document;
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.AssessmentFormGrade;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemDescription;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputStyle;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.models.AssessmentFormPolicy;
import com.pelnerel.trackitassessment.models.AssessmentHistory;
import com.pelnerel.trackitassessment.models.AssessmentQualities;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.AssessmentUnmarkedItem;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Department;
import com.pelnerel.trackitassessment.models.FileCache;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.models.RecommendationsManagerGroups;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.UserDetails;
import com.pelnerel.trackitassessment.models.VehicleDetails;
import com.pelnerel.trackitassessment.recommendationGroup.EventGradeSelection;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEventComments;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEvents;
import com.pelnerel.trackitassessment.recommendationGroup.MultipleGrades;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.tasklist.TaskListData;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses lint for getColumnIndex calls. A missing column returns -1, and that value is passed
 * straight to the cursor getters.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "VigilAssessment.sqlite";
    private static final int DATABASE_VERSION = 66;
    private static final String TABLE_EmployeeDetails = "TABLE_EmployeeDetails",
            PERSON_ID = "id",
            PERSON__NAME = "mName";
    /**
     * Model classes whose tables are managed through ORMLite rather than the raw CREATE strings
     * below.
     */
    private static final Class<?>[] MODEL_CLASSES = {
            AssessmentForm.class, AssessmentFormDetail.class,
            AssessmentFormGrade.class, AssessmentFormPage.class,
            AssessmentFormCategory.class, AssessmentFormItem.class,
            AssessmentFormItemDescription.class, AssessmentFormItemInputStyle.class,
            AssessmentFormItemInputOption.class, AssessmentFormPolicy.class,
            Assessment.class, AssessmentDetail.class, AssessmentSession.class,
            AssessmentEvent.class, AssessmentEventAttachment.class,
            AssessmentEventAttachmentPolicy.class, AssessmentSensorData.class, AssessmentUnmarkedItem.class, AssessmentHistory.class, FileCache.class,
            UserDetails.class, VehicleDetails.class,AssessmentQualities.class,
            Message.class,
            Routes.class,
            Courses.class,
            Task.class,
            FormGroup.class,
            TaskListData.class,
            Priority.class, MatrixColumnData.class, MatrixRowData.class, AssignUserData.class, MatrixCellData.class, RecommendationsManagerGroups.class, Labels.class,
            Department.class, MultipleGrades.class, GradeEvents.class,
            GradeEventComments.class,
            EventGradeSelection.class,
            DocumentCard.class,
            Document.class};

    private final ArrayList<Pair<String, Object>> mDaoCache = new ArrayList<>();
    private static DatabaseHelper mDatabaseHelper;
    Context mContext;


//liveTracking table
    private static final String CREATE_TABLE_LIVE_TRACKING = "CREATE TABLE IF NOT EXISTS liveTracking" +
            "(id INTEGER PRIMARY KEY ,isServiceRunning INTEGER ,isLiveTrackingRequired INTEGER ,isStopFromPref INTEGER )";

    //table EmployeeDetails

    private static final String CREATE_TABLE_EmployeeDetails = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EmployeeDetails
            + "(" + PERSON_ID + " TEXT PRIMARY KEY" + ","
            + PERSON__NAME + " TEXT )";

    //table Assessments
    private static final String TABLE_Assessments = "TABLE_Assessments",
            ASSESSMENT_FORMNAME_FIELD_NAME = "mFormName",
            ASSESSMENT_FORM_DATE = "mFormDate",
            ASSESSMENT_FORM_MARKED_EVENTS = "mMarkedEvents",
            ASSESSMENT_FORM_RECOMMENDATION = "mRecommendations",
            ASSESSMENT_FORM_PDFNAME = "mPdfName",
            ASSESSMENT_FORM_COMMENTS = "mComments";
    /**
     * SQLite enforces these FOREIGN KEY clauses only when foreign key support is on for the
     * connection. Otherwise id values not in TABLE_EmployeeDetails are accepted.
     */
    private static final String CREATE_TABLE_Assessments = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Assessments
            + "(" + ASSESSMENT_FORMNAME_FIELD_NAME + " Text " + ", "
            + ASSESSMENT_FORM_DATE + " DATETIME " + ", " +
            ASSESSMENT_FORM_MARKED_EVENTS + " Text" + ", "
            + ASSESSMENT_FORM_RECOMMENDATION + " Text" + ", "
            + ASSESSMENT_FORM_COMMENTS + " Text" + ","
            + ASSESSMENT_FORM_PDFNAME + " Text" + ","
            + PERSON_ID + " TEXT" + ", FOREIGN KEY(" + PERSON_ID + ") REFERENCES " + TABLE_EmployeeDetails + "(id)" + " )";

    //table Incidents
    private static final String TABLE_Incidents = "TABLE_Incidents",
            INCIDENT_DATE_FIELD_NAME = "mIncidentDate",
            INCIDENT_CLASSIFICATION = "mIncidentClassification",
            INCIDENT_TYPE = "mIncidentType",
            INCIDENT_LOCATION = "mIncidentLocation",
            INCIDENT_SEVERITY = "mIncidentSeverity";
    /**
     * Same id reference to TABLE_EmployeeDetails as the assessments table, with the same
     * enforcement rule.
     */
    private static final String CREATE_TABLE_Incidents = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Incidents
            + "(" + INCIDENT_DATE_FIELD_NAME + " DATETIME " + ", " +
            INCIDENT_CLASSIFICATION + " TEXT " + ", "
            + INCIDENT_TYPE + " TEXT " + ", "
            + INCIDENT_LOCATION + " Text" + ", "
            + INCIDENT_SEVERITY + " Text" + ", "
            + PERSON_ID + " TEXT" + ", FOREIGN KEY(" + PERSON_ID + ") REFERENCES " + TABLE_EmployeeDetails + "(id)" + " )";


    //table Trainings
    private static final String TABLE_Trainings = "TABLE_Trainings",
            TRAINING_COURSE_FIELD_NAME = "mTrainingCourse",
            TRAINING_DATE_FIELD_NAME = "mTrainingDate";
    private static final String CREATE_TABLE_Trainings = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Trainings
            + "(" + TRAINING_COURSE_FIELD_NAME + " Text " + ", " +
            TRAINING_DATE_FIELD_NAME + " DATETIME " + ", " +
            PERSON_ID + " TEXT " + ",FOREIGN KEY(" + PERSON_ID + ") REFERENCES " + TABLE_EmployeeDetails + "(id)" + " )";


    //table Attendance
    private static final String TABLE_Attendance = "TABLE_Attendance",
            ATTENDANCE_Attendance = "mAttendace_attendance",
            ATTENDANCE_Status = "mAttendace_status",
            ATTENDANCE_Entrydate = "mAttendace_entrydate",
            ATTENDANCE_Notes = "mattendance_notes";
    private static final String CREATE_TABLE_Attendance = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Attendance
            + "(" + ATTENDANCE_Attendance + " TEXT " + ", " +
            ATTENDANCE_Status + " TEXT " + ", "
            + ATTENDANCE_Entrydate + " DATETIME " + ", "
            + ATTENDANCE_Notes + " TEXT " + ", "
            + PERSON_ID + " TEXT" + ", FOREIGN KEY(" + PERSON_ID + ") REFERENCES " + TABLE_EmployeeDetails + "(id)" + " )";


    //table Condition
    private static final String TABLE_Condition = "TABLE_Condition",
            CONDITION_Condition = "mCondition_condition",
            CONDITION_Datefrom = "mCondition_datefrom",
            CONDITION_Dateto = "mCondition_Entryto";
    private static final String CREATE_TABLE_Condition = "CREATE TABLE IF NOT EXISTS "
            + TABLE_Condition
            + "(" + CONDITION_Condition + " TEXT " + ", "
            + CONDITION_Datefrom + " DATETIME " + ", "
            + CONDITION_Dateto + " DATETIME " + ", "
            + PERSON_ID + " TEXT" + ", FOREIGN KEY(" + PERSON_ID + ") REFERENCES " + TABLE_EmployeeDetails + "(id)" + " )";

    //table Chat Groups
    private static final String TABLE_CHAT_GROUPS = "TABLE_Chat_Groups", GROUP_ID = "groudID",
            GROUP_CHAT_USER_ID = "chatUserId",
            GROUP_NAME = "groupName",
            GROUP_TYPE = "groupType",
            GROUP_ACCESS_ROLE = "groupAccessRole",
            GROUP_USERS_LIST = "groupUserList",
            GROUP_TOTAL_MESSAGE = "groupTotalMessage",
            GROUP_LAST_MESSAGE = "groupLastMessage",
            GROUP_LAST_UPDATE = "groupLastUpdate",
            GROUP_CREATED_ON = "groupCreated";
    /**
     * Every column except the creation time is Text, including the message count, so it sorts and
     * compares as text. "10" sorts before "9".
     */
    private static final String CREATE_TABLE_CHAT_GROUPS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_GROUPS
            + "(" + GROUP_ID + " Text " + ", "
            + GROUP_CHAT_USER_ID + " Text " + ", " + GROUP_NAME + " Text "
            + ", " + GROUP_TYPE + " Text " + ", " + GROUP_ACCESS_ROLE
            + " Text " + ", " + GROUP_USERS_LIST + " Text " + ", "
            + GROUP_TOTAL_MESSAGE + " Text " + ", " + GROUP_LAST_MESSAGE
            + " Text " + ", " + GROUP_LAST_UPDATE + " Text " + ", "
            + GROUP_CREATED_ON + " DATETIME " + "  )";


/// curriculam
    public static final String TABLE_CURRICULAM = "TABLE_CURRICULAM",
            CURRICULAM_ID = "curriculam_id",
            CURRICULAM_NAME = "curriculam_name";

    /**
     * No key or UNIQUE clause, so duplicate curriculum ids can be inserted.
     */
    private static final String CREATE_TABLE_CURRICULAM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CURRICULAM
            + "(" + CURRICULAM_ID + " Text " + ", "
            + CURRICULAM_NAME + " Text " +  "  )";


//curriculam person list
    public static final String TABLE_CURRCICULAM_PERSON = "TABLE_CURRCICULAM_PERSON",
            PERSON_ID_CURRICULAM = "person_id",
            PERSON_NO_CURRICULAM= "person_no",
            PERSON_NAME_CURRICULAM = "person_name";

    /**
     * No key or UNIQUE clause, so the same person can appear more than once.
     */
    private static final String CREATE_TABLE_CURRCICULAM_PERSON = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CURRCICULAM_PERSON
            + "(" + PERSON_ID_CURRICULAM + " Text " + ", "
            + PERSON_NO_CURRICULAM + " Text "+ ", "
            + PERSON_NAME_CURRICULAM + " Text " +  "  )";

    //curriculum form
    public static final String TABLE_CURRICULUM_FORM = "TABLE_CURRICULUM_FORM",
            FORM_ID = "form_id",
            FORM_NAME = "form_name";

    private static final String CREATE_TABLE_CURRICULUM_FORM = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CURRICULUM_FORM
            + "(" + FORM_ID + " Text " + ", "
            + FORM_NAME + " Text " +  "  )";

    //curriculum person form relation
    public static final String TABLE_CURRICULM_FORM_PERSON_RELATION_TABLE = "CURRICULM_FORM_PERSON_RELATION_TABLE",
            RELATION_CURRICULAM_ID = "curriculam_id",
            RELATION_PERSON_ID = "person_id",
            RELATION_FORM_ID = "form_id",
            RELATION_DUE_DATE = "due_date",
            RELATION_DUE_DATE_MILISECONDS = "date_miliseconds",
            RELATION_FORM_STATUS = "form_status";

    /**
     * The due date is kept twice: as text and as an INTEGER millisecond value. Writers must keep
     * the two consistent.
     */
    private static final String CREATE_TABLE_CURRICULM_FORM_PERSON_RELATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CURRICULM_FORM_PERSON_RELATION_TABLE
            + "(" + RELATION_CURRICULAM_ID + " Text " + ", "
            + RELATION_PERSON_ID + " Text " + ", "
            + RELATION_FORM_ID + " Text " + ", "
            + RELATION_DUE_DATE + " Text " + ", "
            + RELATION_DUE_DATE_MILISECONDS + " INTEGER " + ", "
            + RELATION_FORM_STATUS + " INTEGER " +  "  )";


    /**
     * Both tables use "id" as their key column, so joins between them must qualify it with the
     * table name.
     */
    public static final String TABLE_FORM_GROUP_MAPPING = "FormGroupMapping",
            TABLE_FORM_GROUP = "FormGroup",
            COLUMAN_MAPPING_PRIMARY_KEY = "id",
            COLUMAN_MAPPING_FK_FORM_ID = "fkFormId",
            COLUMAN_MAPPING_FK_GROUP_ID = "fkGroupId",
            COLUMAN_FORM_GROUP_PRIMARY_KEY = "id",
            COLUMAN_groupId = "groupId",
            COLUMAN_groupName = "groupName";


    /**
     * The UNIQUE pair means a given form can be mapped to a given group only once. A second insert
     * of the same pair hits the constraint.
     */
    private static final String CREATE_TABLE_FORM_GROUP_MAPPING = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FORM_GROUP_MAPPING
            + "(" + COLUMAN_MAPPING_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ","
            + COLUMAN_MAPPING_FK_FORM_ID + " Text " + ",  "
            + COLUMAN_MAPPING_FK_GROUP_ID + " Text " + "," +
            "UNIQUE ("+COLUMAN_MAPPING_FK_FORM_ID+","+COLUMAN_MAPPING_FK_GROUP_ID +")"
            +  " )";

    /**
     * groupId is stored separately from the INTEGER PRIMARY KEY, so the row id and groupId can
     * differ.
     */
    private static final String CREATE_TABLE_FORM_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FORM_GROUP
            + "(" + COLUMAN_FORM_GROUP_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", "
            + COLUMAN_groupId + " INTEGER " + ", "
            + COLUMAN_groupName + " Text " +  "  )";

    public DatabaseHelper(Context context) {
        // Raising DATABASE_VERSION makes the open helper run its upgrade path on existing
        // installs. A null cursor factory uses the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * Lazily creates one shared helper. Later calls return it and ignore their context argument,
     * so the first context passed is the one kept.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }
        return mDatabaseHelper;
    }



    /**
     * Keys are overwritten with empty strings rather than removed, so contains() still reports
     * them. commit() writes synchronously before returning.
     */
    private void clearLoginPreferences() {
        SharedPreferences.Editor prefsWriter = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        prefsWriter.putString("ProxyUsername", "");
        prefsWriter.putString("ProxyPassword", "");
        prefsWriter.putString("vigilManagerLogin", "");
        prefsWriter.putString("user_logged_in", "");
        prefsWriter.putString("user_logged_in_id", "");
        prefsWriter.putString("Login_Time", "");
        prefsWriter.putString("newLoggedPId", "");
        prefsWriter.commit();
    }

    /**
     * Formats the current time and parses it back, which truncates it to whole seconds. A time at
     * 09.750 seconds comes back at 09.000. The "hh ... a" pattern is 12-hour with an AM/PM marker,
     * so the marker is what keeps morning and afternoon apart.
     */
    private long getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        String formattedDate = dateFormat.format(new Date());
        Date convertedDate = new Date();
        // The leading zeros make this an octal literal, which is still 0. If parsing fails, 0 is
        // returned.
        long timeOpened = 000000000;
        try {
            convertedDate = dateFormat.parse(formattedDate);
            timeOpened = convertedDate.getTime();
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }
        return timeOpened;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    private static Bitmap convertByteArrayToBitmap(String byteArray) {
        String encodedText = byteArray;
        byte[] bytes = Base64.decode(encodedText, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bmp;
    }

    /**
     * Appends to the caller's list rather than returning a new one. Each id is wrapped in single
     * quotes, so abc becomes 'abc', and a null id becomes the text 'null'.
     */
    private void getAllFormItemIds(List<String> mComponentIds, Long sessionId) {
        // A null sessionId makes the clause "= null", which matches no rows in SQL.
        String selectQuery = "SELECT formItemId FROM AssessmentEvent WHERE  mAssessmentSession =" + sessionId;
        // Reads through the helper held by DatabaseManager, not through this instance.
        Cursor c = DatabaseManager.getInstance().getHelper().getWritableDatabase().rawQuery(selectQuery, null);
        try {
            if (c.moveToFirst()) {
                do {
                    String id = c.getString(0);
                    mComponentIds.add("'" + id + "'");
                    System.out.println(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A failure mid-walk is reported. Ids added before it stay in the caller's list.
            FirebasePostException.postException(e);
        } finally {
            c.close();
        }
    }


    /**
     * Each value in the argument is matched against mAssessmentSession, so the list holds session
     * ids. The events found are then used to load sensor rows.
     */
    private ArrayList<AssessSensorData> getSensorData(List<Integer> mEventsIds) {

        Cursor cursor, sensor;
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor EventCursor;
        List<Integer> mEventIds = new ArrayList<>();

        for (int j = 0; j < mEventsIds.size(); j++) {
            String mEventCursor = "SELECT mId FROM AssessmentEvent WHERE mAssessmentSession ='" + String.valueOf(mEventsIds.get(j)) + "'";
            EventCursor = db.rawQuery(mEventCursor, null);

            if (EventCursor.moveToFirst()) {
                do {
                    mEventIds.add(EventCursor.getInt(EventCursor.getColumnIndex("mId")));
                } while (EventCursor.moveToNext());
            }
            EventCursor.close();
        }
        System.out.println("Events Sizeee >>>>>> " + mEventIds.size());

        ArrayList<AssessSensorData> singlelist = new ArrayList<>();

        String[] columns = {"mAssessmentEvent", "mSensorType", "mSensorData", "mFuelReading", "mTime"};

        // Results are grouped by event, and events follow the order of the sessions passed in.
        // Sessions or events without rows add nothing, so an empty input gives an empty list.
        for (int i = 0; i < mEventIds.size(); i++) {
            cursor = db.query("assessmentsensordata", columns, "mAssessmentEvent =" + mEventIds.get(i), null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    AssessSensorData assessSensorData = new AssessSensorData();
                    assessSensorData.setmAssessmentEvent(cursor.getString(cursor.getColumnIndex(columns[0])));
                    assessSensorData.setmSensorType(cursor.getString(cursor.getColumnIndex(columns[1])));
                    // Sensor data is read as a raw blob and passed through unchanged.
                    byte[] sensorData = cursor.getBlob(cursor.getColumnIndex(columns[2]));
                    assessSensorData.setSensorData(sensorData);
                    assessSensorData.setmFuelReading(cursor.getString(cursor.getColumnIndex(columns[3])));
                    assessSensorData.setmTime(cursor.getString(cursor.getColumnIndex(columns[4])));
                    singlelist.add(assessSensorData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return singlelist;
    }


    /**
     * Keys are the position in the list as a string, not the session id. Sessions [42, 57] give
     * keys "0" and "1". A repeated session id gets its own key with the same events.
     */
    private HashMap<String, ArrayList<Integer>> getSessionEventsIds(List<Integer> mSessionsIds) {
        HashMap<String,ArrayList<Integer>> sessionEvents = new HashMap<>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        for (int j = 0; j < mSessionsIds.size(); j++) {
            ArrayList<Integer> mEventIds = new ArrayList<>();
            Cursor EventCursor;
            String mEventCursor = "SELECT mId FROM AssessmentEvent WHERE mAssessmentSession ='" + String.valueOf(mSessionsIds.get(j)) + "'";
            EventCursor = db.rawQuery(mEventCursor, null);
            if (EventCursor.moveToFirst()) {
                do {
                    mEventIds.add(EventCursor.getInt(EventCursor.getColumnIndex("mId")));
                } while (EventCursor.moveToNext());
            }
            // An entry is stored even when the session has no events, so every position maps to a
            // list, possibly empty.
            sessionEvents.put(j+"",mEventIds);
            EventCursor.close();
        }
        return sessionEvents;

    }


    /**
     * Walks every session's events once per sensor entry and assigns them to entries in order. u
     * is never reset, so once it reaches the last index every later write lands on the last entry.
     * With 3 entries and 2 events in total, the entries end up holding events e1, e2, e2. An empty
     * sensor list skips all queries.
     */
    private ArrayList<AssessSensorData> getAssessEventIds(ArrayList<AssessSensorData> mSensorList, List<Integer> mSessionsIds) {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursorEventIds;
        String[] columns = {"mId"};

        int size = mSensorList.size();
        int u = 0;
        for (int i = 0; i < mSensorList.size(); i++) {
            for (int j = 0; j < mSessionsIds.size(); j++) {

                cursorEventIds = db.query("assessmentevent", columns, "mAssessmentSession =" + String.valueOf(mSessionsIds.get(j)), null, null, null, null, null);

                if (cursorEventIds.moveToFirst()) {
                    do {

                        // The session is set on the same entry as the event, so each entry's
                        // session and event always come from the same row walk.
                        mSensorList.get(u).setmAssessmentSession("" + String.valueOf(mSessionsIds.get(j)));
                        mSensorList.get(u).setmAssessmentEvent(cursorEventIds.getString(cursorEventIds.getColumnIndex(columns[0])));
                        // entries are filled in order; further events overwrite the last entry
                        if (u < size - 1) {
                            u++;
                        }

                    } while (cursorEventIds.moveToNext());
                }
                cursorEventIds.close();
            }
        }
        return mSensorList;
    }

    /**
     * The session id field receives the mAssessment_id column, and the session order receives the
     * row's mId.
     */
    private List<AssessSessionRecord> getAssessSessions(int mAssessId) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursorSessionsIds;

        String[] assessSessionColumns = {"mAssessment_id", "mSessionStartDate", "mSessionFinishDate", "instructorName", "instructorId", "mId"};
        cursorSessionsIds = db.query("assessmentsession", assessSessionColumns, "mAssessment_id =" + mAssessId, null, null, null, null, null);

        List<AssessSessionRecord> sessionRecordsList = new ArrayList<>();
        try {
            if (cursorSessionsIds.moveToFirst()) {
                do {
                    AssessSessionRecord sessionRecord = new AssessSessionRecord();
                    sessionRecord.setSessionId(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[0])));
                    sessionRecord.setStartDate(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[1])));
                    sessionRecord.setFinishDate(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[2])));
                    // Null instructor name and id are stored as empty strings, so callers never
                    // see null for these two fields.
                    if (cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[3])) != null)
                        sessionRecord.setInstructorName(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[3])));
                    else
                        sessionRecord.setInstructorName("");
                    if (cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[4])) != null)
                        sessionRecord.setInstructorId(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[4])));
                    else
                        sessionRecord.setInstructorId("");
                    sessionRecord.setSessionOrder(cursorSessionsIds.getInt(cursorSessionsIds.getColumnIndex(assessSessionColumns[5])));

                    sessionRecordsList.add(sessionRecord);
                } while (cursorSessionsIds.moveToNext());
            }
        } catch (Exception e) {
            // On any read error the sessions read so far are still returned. The cursor is closed
            // in every case.
            FirebasePostException.postException(e);
        } finally {
            cursorSessionsIds.close();
        }
        return sessionRecordsList;
    }

}
