/*
 * Keeps the app's local SQLite database, built with ORMLite and raw SQL, and gives screens and
 * sync code one place to read and write it. Tables for forms, assessments, sessions, events and
 * sensor data, users, vehicles, routes, messages, chat groups, curricula, tasks, documents and
 * live-tracking flags are created in onCreate and carried forward one version at a time in
 * onUpgrade. Most methods open their own cursor or DAO query, map rows into model objects or
 * display strings, close the cursor, and pass failures to FirebasePostException instead of
 * throwing. Some methods chain together, for example insertData, getAssessmentFormItemIds and
 * updateItemIdsinAssessmentEvent. State shared across calls is the singleton from getInstance, the
 * context it was built with, and a cache of ORMLite DAOs.
 */
package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;
import app.tableview.model.CellValue;
import app.tableview.model.ColumnItem;
import app.tableview.model.Curriculum;
import app.tableview.model.RowItem;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.downloadforms.AssessDetail;
import com.pelnerel.downloadforms.AssessEventRecord;
import com.pelnerel.downloadforms.AssessSensorData;
import com.pelnerel.downloadforms.AssessSessionRecord;
import com.pelnerel.downloadforms.AssessmentRecord;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.db.DBChatGroup;
import com.pelnerel.trackitassessment.LiveTracking.TrackingProvider;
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
import com.pelnerel.trackitassessment.models.EmbedRecommendItem;
import com.pelnerel.trackitassessment.models.FileCache;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.models.FormGroupMapping;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.models.RecommendationsManagerGroups;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.TaskList;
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
import compliance.ComplianceFormSync;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The Range lint suppression covers the many cursor.getColumnIndex calls whose result goes
 * straight into getString or getInt. Lint would otherwise flag them because getColumnIndex can
 * return -1 when a column is missing. At run time a missing column surfaces as an exception from
 * the cursor, which most methods catch and report.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * The constructor passes this name to the open helper. deleteDb repeats the same file name as
     * a literal, so renaming the database means changing both places.
     */
    private static final String DATABASE_NAME = "VigilAssessment.sqlite";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. When the stored
     * version is lower it calls onUpgrade(old, 66), and the switch there has to reach this value.
     * Raising it without adding a matching case sends the new old-version number to the default
     * branch, which drops and rebuilds every model table.
     */
    private static final int DATABASE_VERSION = 66;
    /**
     * Table and column names for the employee table, reused by the CREATE strings of the
     * per-person tables below, whose id column points back at it.
     */
    private static final String TABLE_EmployeeDetails = "TABLE_EmployeeDetails",
            PERSON_ID = "id",
            PERSON__NAME = "mName";
    /**
     * Model classes that ORMLite manages as whole tables. onCreate creates them in this order,
     * clearDbTables empties them, and the rebuild steps of onUpgrade drop them. Tables built only
     * from raw SQL (employee history, chat groups, curriculum, form group mapping, live tracking)
     * are not in the list, so none of those three paths touches them.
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

    /**
     * Cache for getGenericDao, holding pairs of fully qualified class name and DAO. A class gets
     * an entry the first time its DAO is fetched, and the entry is reused afterwards. The list
     * only grows; nothing removes entries.
     */
    private final ArrayList<Pair<String, Object>> mDaoCache = new ArrayList<>();
    /**
     * Singleton slot filled once by getInstance and never cleared. The first instance, with the
     * context it was built from, serves every later caller.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Context handed to the constructor. It is used for default shared preferences, media scanning
     * after a backup, deleting the database file, and sending live-tracking changes to the content
     * resolver.
     */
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
     * Schema for assessment history rows per person. The FOREIGN KEY clause ties id to
     * TABLE_EmployeeDetails(id). onCreate and createTable spell out the same statement as literal
     * SQL, so a column change here has to be copied there to keep new installs and re-created
     * tables alike.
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
     * Incident history per person, declared with the same id link to the employee table. The
     * literal copies in onCreate and createTable must match it.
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
    /**
     * Training history per person: course text, date and the owning employee id.
     */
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
    /**
     * Attendance rows per person. The column names keep the spelling used by
     * addEmployeeAttendanceDetail and readAttendanceDetails, and both must change together with
     * this string.
     */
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
    /**
     * Condition periods per person with from and to dates. The to-date column is named
     * mCondition_Entryto, and both the insert and read methods use that exact name.
     */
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
     * Chat groups as stored per chat user: one row per (group id, user id) pair, with the member
     * list as JSON and counters and timestamps as text. The key column is spelled groudID
     * everywhere, so every query against this table must use that spelling.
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
     * Curriculum list: an id and a name, with no key. isCurriculumExist is the only shown way to
     * check for a row before adding one.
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
     * People that appear in curricula, keyed in practice by the pair person_id and person_no,
     * which isPersonExistInCurriculum checks.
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

    /**
     * Forms that belong to curricula. isFormExistInCurriculum looks rows up by form_id.
     */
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
     * Links curriculum, person and form, with a text due date and the same date in epoch
     * milliseconds. The due-date windows in getAllPersonList, getCurriculumDataList and
     * getDueDateData all filter on date_miliseconds. form_status becomes 1 through
     * updateCurriculamFormStatus and is read back by getAttemptedForm.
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
     * Names for the form-to-group mapping table and the form group table. Both tables use a
     * primary key column named id.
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
     * The UNIQUE pair means a form can be mapped to a given group only once. A second insert of
     * the same pair under a different id fails with a constraint error, which
     * insertFormGroupMappingUpdate catches and reports.
     */
    private static final String CREATE_TABLE_FORM_GROUP_MAPPING = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FORM_GROUP_MAPPING
            + "(" + COLUMAN_MAPPING_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ","
            + COLUMAN_MAPPING_FK_FORM_ID + " Text " + ",  "
            + COLUMAN_MAPPING_FK_GROUP_ID + " Text " + "," +
            "UNIQUE ("+COLUMAN_MAPPING_FK_FORM_ID+","+COLUMAN_MAPPING_FK_GROUP_ID +")"
            +  " )";

    /**
     * Form groups: an integer key plus the server group id and name. getMappingForms filters
     * FormGroupMapping by the group id.
     */
    private static final String CREATE_TABLE_FORM_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FORM_GROUP
            + "(" + COLUMAN_FORM_GROUP_PRIMARY_KEY + " INTEGER PRIMARY KEY" + ", "
            + COLUMAN_groupId + " INTEGER " + ", "
            + COLUMAN_groupName + " Text " +  "  )";

    /**
     * The null argument means the default cursor factory. Nothing is opened here; the first
     * getWritableDatabase or getReadableDatabase call opens the file and runs onCreate or
     * onUpgrade when the stored version differs from DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * Creates the helper on first call and returns the same object afterwards. The context passed
     * on the first call is kept for the whole process, and contexts passed later are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context);
        }
        return mDatabaseHelper;
    }



    /**
     * Overwrites seven login-related preference keys with empty strings rather than removing them.
     * A later getString on any of these keys therefore returns "" instead of the caller's default.
     * commit writes synchronously, so the values are on disk before deleteDb kills the process.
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
     * Returns the current time in epoch milliseconds truncated to whole seconds. The time is
     * formatted with a pattern that has no millisecond field and then parsed back, so 02:05:09.732
     * PM comes back as 02:05:09.000 PM. The 12-hour hh with the a marker keeps AM and PM apart.
     * The upgrade to version 17 uses this value to stamp existing assessments.
     */
    private long getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        String formattedDate = dateFormat.format(new Date());
        Date convertedDate = new Date();
        // The literal of zeros is simply 0 (written as an octal zero), and it is the result when
        // parsing fails.
        long timeOpened = 000000000;
        try {
            // Parsing uses the same formatter and default locale that produced the text, so the
            // round trip normally succeeds. A ParseException is reported and 0 is returned.
            convertedDate = dateFormat.parse(formattedDate);
            timeOpened = convertedDate.getTime();
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }
        return timeOpened;
    }

    /**
     * Takes Base64 text, not raw bytes. It decodes the text to bytes and lets BitmapFactory build
     * an image. Base64.decode throws IllegalArgumentException on malformed input, and
     * decodeByteArray returns null when the bytes are not an image format it knows.
     * insertDetailsData calls this inside a per-row try, so either case drops only that row.
     */
    private static Bitmap convertByteArrayToBitmap(String encodedText) {
        byte[] bytes = Base64.decode(encodedText, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bmp;
    }

    /**
     * Adds the formItemId of every event in the session to the caller's list, each wrapped in
     * single quotes, so 42 becomes '42'. The list is not cleared first. The quoting lets
     * getAssessmentFormItemIds paste the ids straight into an SQL IN list, and
     * updateItemIdsinAssessmentEvent removes the quotes again before matching. sessionId is joined
     * into the SQL as a number.
     */
    private void getAllFormItemIds(List<String> mComponentIds, Long sessionId) {
        String selectQuery = "SELECT formItemId FROM AssessmentEvent WHERE  mAssessmentSession =" + sessionId;
        Cursor c = DatabaseManager.getInstance().getHelper().getWritableDatabase().rawQuery(selectQuery, null);
        try {
            if (c.moveToFirst()) {
                do {
                    String id = c.getString(0);
                    // Quoting happens here and nowhere else, so every consumer of this list has to
                    // expect or strip the surrounding quotes.
                    mComponentIds.add("'" + id + "'");
                    System.out.println(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            c.close();
        }
    }


    /**
     * Collects sensor readings for a set of sessions in two passes. The first pass gathers every
     * event id of every session in session order. The second pass reads all assessmentsensordata
     * rows of each event. The result is one flat list with no session marker on its entries; each
     * entry only carries its event id from the mAssessmentEvent column.
     */
    private ArrayList<AssessSensorData> getSensorData(List<Integer> mSessionsIds) {

        Cursor cursor, sensor;
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor EventCursor;
        List<Integer> mEventIds = new ArrayList<>();

        // Session ids are put into the SQL as quoted text. SQLite converts the quoted text for a
        // numeric column before comparing, so '17' still matches session 17.
        for (int j = 0; j < mSessionsIds.size(); j++) {
            String eventQuery = "SELECT mId FROM AssessmentEvent WHERE mAssessmentSession ='" + String.valueOf(mSessionsIds.get(j)) + "'";
            EventCursor = db.rawQuery(eventQuery, null);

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

        // One query per event, so a session with many events costs as many round trips. The sensor
        // blob is copied into the object whole.
        for (int i = 0; i < mEventIds.size(); i++) {
            cursor = db.query("assessmentsensordata", columns, "mAssessmentEvent =" + mEventIds.get(i), null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    AssessSensorData assessSensorData = new AssessSensorData();
                    assessSensorData.setmAssessmentEvent(cursor.getString(cursor.getColumnIndex(columns[0])));
                    assessSensorData.setmSensorType(cursor.getString(cursor.getColumnIndex(columns[1])));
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
     * Returns the event ids of each session keyed by the session's position in the input list, not
     * by its id. For sessions [17, 20] the keys are "0" for the events of 17 and "1" for those of
     * 20. getAssessEvents keys by session id instead, so the two maps cannot be looked up with the
     * same keys.
     */
    private HashMap<String, ArrayList<Integer>> getSessionEventsIds(List<Integer> mSessionsIds) {
        HashMap<String,ArrayList<Integer>> sessionEvents = new HashMap<>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        for (int j = 0; j < mSessionsIds.size(); j++) {
            ArrayList<Integer> mEventIds = new ArrayList<>();
            Cursor EventCursor;
            String eventQuery = "SELECT mId FROM AssessmentEvent WHERE mAssessmentSession ='" + String.valueOf(mSessionsIds.get(j)) + "'";
            EventCursor = db.rawQuery(eventQuery, null);
            if (EventCursor.moveToFirst()) {
                do {
                    mEventIds.add(EventCursor.getInt(EventCursor.getColumnIndex("mId")));
                } while (EventCursor.moveToNext());
            }
            // A session with no events still gets an entry, mapped to an empty list.
            sessionEvents.put(j+"",mEventIds);
            EventCursor.close();
        }
        return sessionEvents;

    }


    /**
     * Writes session and event ids into the sensor entries in walk order. The walk visits every
     * session's events and moves an index u through the sensor list. The outer loop repeats that
     * whole walk once per sensor entry. With 3 entries and events e1, e2 (session 1) and e3, e4
     * (session 2), the first pass gives entry 0 e1, entry 1 e2 and entry 2 e3 and then e4. Every
     * later pass starts with u already at 2, so it keeps rewriting entry 2. The list is changed in
     * place and also returned.
     */
    private ArrayList<AssessSensorData> getAssessEventIds(ArrayList<AssessSensorData> mSensorList, List<Integer> mSessionsIds) {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursorEventIds;
        String[] columns = {"mId"};

        int size = mSensorList.size();
        int u = 0;
        // An empty sensor list skips the loop entirely, so get(u) is never called on an empty
        // list.
        for (int i = 0; i < mSensorList.size(); i++) {
            for (int j = 0; j < mSessionsIds.size(); j++) {

                cursorEventIds = db.query("assessmentevent", columns, "mAssessmentSession =" + String.valueOf(mSessionsIds.get(j)), null, null, null, null, null);

                if (cursorEventIds.moveToFirst()) {
                    do {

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
     * Reads every session row of an assessment into records. The record's session id receives the
     * row's mAssessment_id value, the assessment id, while the session order receives the row's
     * own mId. Null instructor name or id becomes "". Any exception is reported and the sessions
     * read so far are returned. The public getAssessSession has the same column mapping.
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
                    // The first column of assessSessionColumns is mAssessment_id, so every record
                    // from one assessment carries the same session id; the mId column at index 5
                    // is what tells them apart.
                    sessionRecord.setSessionId(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[0])));
                    sessionRecord.setStartDate(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[1])));
                    sessionRecord.setFinishDate(cursorSessionsIds.getString(cursorSessionsIds.getColumnIndex(assessSessionColumns[2])));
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
            FirebasePostException.postException(e);
        } finally {
            cursorSessionsIds.close();
        }
        return sessionRecordsList;
    }

    /**
     * Sneaky throw used by backupDb and deleteDb: rethrows t unchanged, checked or not, without
     * wrapping it. Declared to return RuntimeException only so callers can write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Type arguments are erased, so this cast does nothing at run time and the original
        // throwable is thrown as it is. At the call site T is inferred as an unchecked type, so
        // the compiler asks for no throws clause.
        throw (T) t;
    }


	/**
	 * Checks whether a Message row with this MESSAGE_ID already exists. A failed query is reported
	 * and leaves the list empty, so the method answers false. insertMessagesToDb then treats the
	 * message as new and tries createOrUpdate.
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

		// Any match counts, so duplicates of the same MESSAGE_ID still give true.
		return msgList.size() > 0;
	}


	/**
	 * Maps an assessmentForm row id (mId) to its server form id (mFormId). Returns "" when no row
	 * matches. String.valueOf on a null argument gives the text "null", which matches no row and
	 * so also gives "".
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
	 * clearTable deletes every Message row and keeps the table and its schema, so later DAO calls
	 * keep working without re-creating anything.
	 */
	public void TruncateMessageTable() {
		try {
			TableUtils.clearTable(getConnectionSource(), Message.class);

		} catch (java.sql.SQLException e) {
			FirebasePostException.postException(e);
		}
	}

	/**
	 * Marks each listed message as Delivered. The update matches on both HAS_PARENT and
	 * MESSAGE_ID, so a reply and a top-level message that share an id are told apart by their
	 * parent. Every message gets its own UPDATE. A failure is reported and the loop goes on to the
	 * next message.
	 */
	public void UpdateSendMessage(ArrayList<Message> fromServerMessagesRetrieved)
	{
		for( int i=0; i<fromServerMessagesRetrieved.size(); i++ ) {
			try {

				Dao<Message, Integer> adDoa = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class);
				UpdateBuilder<Message, Integer> adUpdate = adDoa.updateBuilder();
				adUpdate.updateColumnValue("STATUS_MESSAGE", "Delivered");
				// Both conditions must hold. A message whose HAS_PARENT differs locally from the
				// server copy is left unchanged.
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
	 * Sets STATUS_MESSAGE to READ for the given id and always returns null; the Void return type
	 * carries no result. A null id skips the update. A failed update is reported, so the caller
	 * cannot tell whether a row changed.
	 */
	public Void UpdateStatus(String messageID)
	{

		if(messageID!=null)
		{
			try {
				Dao<Message, Integer> adDoa = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class);
				UpdateBuilder<Message, Integer> adUpdate = adDoa.updateBuilder();
				// The stored value is the upper-case READ. SQLite compares text case-sensitively
				// by default, so any filter on this column has to use exactly this spelling.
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
	 * Inserts each quality as a new row with ASSESSMENT_COMMON_ID set to 1.
	 * updateAssessmentQuality later finds the rows by that marker. There is no duplicate check, so
	 * calling this twice doubles the rows. The count query at the end only feeds a log line.
	 */
	public void addAssessmentQuality(ArrayList<AssessmentQuality> assessmentQualities) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < assessmentQualities.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("ASSESSMENT_QUALITY_ID", assessmentQualities.get(i).getQualityId());
			values.put("ASSESSMENT_QUALITY_DESCRIPTION", assessmentQualities.get(i).getQualityDescription());
				// The constant 1 is the only value of this column in the shown code, and
				// updateAssessmentQuality's WHERE clause depends on it.
				values.put("ASSESSMENT_COMMON_ID", 1);

			db.insert("AssessmentQualities", null, values);
		}

		Cursor cursor = null;
		try {

			// The cursor is used only to log a row count and is always closed by the finally
			// block.
			cursor = db.query("AssessmentQualities", null, null, null,
					null, null, null);

			Log.e("AssessQuality  adding>>", cursor.getCount()+"");
		} finally {
			if (cursor != null)
				cursor.close();
		}


	}


	/**
	 * Adds one chat group row for a user unless that (group, user) pair is already stored. The
	 * method is synchronized on the helper, so two threads calling it cannot both pass the
	 * existence check for the same pair. The member list is stored as Gson JSON, and counters and
	 * timestamps as text. Returns true when no row existed and an insert was issued. A duplicate
	 * or a reported exception gives false.
	 */
	public synchronized boolean addChatGroup( GroupDetailModel groupDetailModel,String userId,  long totalMesaages) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        boolean isAdded =false;
        try {
            // The check uses the pair, so the same group may be stored once for each chat user on
            // the device.
            if (!checkIsUserAlreadyExist(groupDetailModel.group_ID,userId)) {

                ContentValues values = new ContentValues();
                values.put("groudID", groupDetailModel.group_ID);
                values.put("chatUserId", userId);
                values.put("groupName", groupDetailModel.group_Name);
                values.put("groupType", groupDetailModel.group_Type);
                values.put("groupAccessRole", groupDetailModel.group_access_role);

                // Gson writes the member list as a JSON array. getContactList reads it back with a
                // TypeToken for a list of GroupDetailModel.JoinUser, so the element type must stay
                // compatible with that.
                String jsonModelobject = new Gson().toJson(groupDetailModel.group_User_list, ArrayList.class);
                values.put("groupUserList", jsonModelobject);

                // Numbers go in as text because the columns are Text. getContactList,
                // getDBChatGroup and getMessageCount convert them back with Long.parseLong.
                // groupCreated is not set here and stays NULL.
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
     * Inserts document cards one by one without a transaction. An exception part-way leaves the
     * earlier rows committed and skips the rest. insert reports SQL errors by returning -1 rather
     * than throwing, so a rejected row is skipped quietly.
     */
    public void addDocCards(ArrayList<DocumentCard> cards) {

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
			for (int i = 0; i < cards.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("CardId", cards.get(i).getCardId());
				values.put("CardName", cards.get(i).getCardName());
				values.put("ParentId", cards.get(i).getParentId());
				// The key hasChild differs in case from the HasChild column created in the 64 to
				// 65 step. SQLite column names are case-insensitive, so the value lands in that
				// column.
				values.put("hasChild", cards.get(i).getHasChild());
				db.insert("DocumentCard", null, values);


			}
		}
		catch (Exception e){
			FirebasePostException.postException(e);
		}

    }

    /**
     * Inserts document entries under their parent id; getDocDetails reads them back by ParentId.
     * The item type goes into the Type column and the document date into Date. As with cards,
     * there is no transaction and no duplicate check.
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
	 * Appends assessment history rows for people. Each element's id becomes the row's owner id.
	 * TABLE_Assessments has no key, so sending the same data twice stores it twice. Each insert
	 * commits on its own. The closing count query only feeds a log line.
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
		// Opened only to log how many rows the table holds, then closed.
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

	/**
	 * Appends attendance rows keyed by person id, with no duplicate check. The attendance date
	 * goes into mAttendace_attendance and the entry date into mAttendace_entrydate.
	 */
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

	/**
	 * Appends condition periods keyed by person id. The from and to dates go into the
	 * mCondition_datefrom and mCondition_Entryto columns.
	 */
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
	/**
	 * Appends incident rows keyed by person id, copying date, classification, type, location and
	 * severity one for one.
	 */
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
	/**
	 * Appends training rows keyed by person id: course name and course date.
	 */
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
	/**
	 * Adds people to TABLE_EmployeeDetails, where id is the primary key. Inserting an id that
	 * already exists violates the key; SQLiteDatabase.insert logs that and returns -1 instead of
	 * throwing. A repeated sync therefore keeps the first stored name for each id.
	 */
	public void addEmployeeDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", employeeDetailModel.get(i).getPersonId());
			values.put("mName", employeeDetailModel.get(i).getPersonName());
			// The person id getter is used here, whereas the history inserts use getId. Both must
			// give the same value for the history rows to link to this row.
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


	/**
	 * Inserts vehicles column by column. Changes to vehicles that already exist go through
	 * updateVehicleDetail, which matches on VEHICLE_UNIQUE_ID_FIELD_NAME.
	 */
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

	/**
	 * Inserts users with names, ids, PNO, manager flag and email privilege. A blank middle name is
	 * stored as NULL, and the name readers (getAllNames, getAllLabels, readName and others) test
	 * for NULL to leave the middle part out. getMiddle_name must not return null, because trim is
	 * called on it directly.
	 */
	public void addUserDetail(ArrayList<PersonDetails> employeeDetailModel) {

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
		for (int i = 0; i < employeeDetailModel.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("USER_UNIQUE_ID_FIELD_NAME", employeeDetailModel.get(i).getId());
			values.put("USER_FIRSTNAME_NAME_FIELD_NAME", employeeDetailModel.get(i).getFirst_name());
			values.put("USER_SECONDARY_ID", employeeDetailModel.get(i).getSecondaryID());
			values.put("isManager", employeeDetailModel.get(i).getManager());
			values.put("haveEmailPriv", employeeDetailModel.get(i).getHaveEmailPriv());

			// Example: a middle name of three spaces trims to length 0 and is written as NULL, so
			// readName later returns "First Last" instead of "First    Last".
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
	            // The target folder is not created here. If it does not exist, opening the
	            // FileOutputStream fails with FileNotFoundException, which is reported, and the
	            // scan and return below still run.
	            File sd = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment");
	            File data = new File(getWritableDatabase().getPath());
	            backupFile = new File(sd, "VigilAssessmentDB.sqlite");

	            if (data.exists()) {
					// Closing a channel obtained from a FileInputStream also closes that stream,
					// so only the channels are closed in the finally block.
					srcChannel = new FileInputStream(data).getChannel();

					out = new FileOutputStream(backupFile);
					dstChannel = out.getChannel();

					// Copies srcChannel.size() bytes from position 0 into the destination channel.
					// Opening a FileOutputStream truncates any earlier backup file first.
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
					throw sneakyThrow(exception);
				}
			}
	        // Asks the media scanner to index the backup path so it can be seen outside the app.
	        // No callback is given, and this runs even when the copy was skipped or failed.
	        MediaScannerConnection.scanFile(mContext, new String[] { backupFile.getAbsolutePath() }, null, null);

	        return backupFile;
    }

	/**
	 * Decides whether the user may open a form. The form must be active and visible, and its
	 * department must equal one of the user's departments, ignoring case. For example, preference
	 * "Ops , Fleet" and a form in department "fleet" give true. An empty preference, a missing
	 * form or an empty department gives false. A missing form also shows a short Toast on the
	 * given Activity.
	 */
	public boolean checkFormPermission(String formId, Activity context) {

		boolean result = false;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		ArrayList<String> userDepartmentsList = null;

		// The login keeps the user's departments comma-separated under "Departments"
		String departments = sharedPreferences.getString("Departments", "");
		if (!departments.isEmpty()) {
			// The pattern also removes whitespace around each comma, so "Ops , Fleet" becomes
			// ["Ops", "Fleet"].
			userDepartmentsList = new ArrayList<String>(Arrays.asList(departments.split("\\s*,\\s*")));
		}

		SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

		// mFormId is bound as a parameter. The active and visible flags are matched against 1, the
		// stored form of a true BOOLEAN.
		Cursor cursor = db.query("assessmentForm", null, "mFormId =? and mFormActive=1 and mFormVisible=1", new String[]{String.valueOf(formId)}, null, null, null);

		String Formdepartment = "";

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {

				Formdepartment = cursor.getString(cursor
						.getColumnIndex("department"));
			}
		} else {
			// The Toast uses the Activity argument, while preferences use the helper's own
			// context. This call must therefore run on the UI thread.
			Toast.makeText(context,
					"Form not available on device, Please check for form updates",
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();

		if (Formdepartment.length() > 0 && userDepartmentsList != null) {
			for (String department : userDepartmentsList
					) {
				// The comparison upper-cases with the default locale on both sides. It is an exact
				// match, so "Fleet" does not match "Fleet North".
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
     * True when at least one chat group row holds this group and user pair. String.valueOf turns a
     * null argument into the text "null", so a null id matches only rows that literally store
     * "null".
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
	 * Returns the loggerId of the assessment with this mId. A missing row or a NULL column gives
	 * "". updateLoggerId writes the column. assessmentId is joined into the SQL as a number.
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
	 * True when the form is marked for scoring and at least one of its items is a text box. Both
	 * flags are compared with the exact text 'True', so 'true' or '1' does not count. The join
	 * follows assessmentform.mformid to assessmentformitem.formid; SQLite does not care about the
	 * case of column names.
	 */
	public boolean checkScoringFormId(String FormId) {

		boolean formScoring = false;
		// moveToFirst on the joined rows is enough, since a single matching item decides the
		// result.
		String query_scoring = "SELECT af.mId FROM assessmentform af inner join assessmentformitem afi on af.mformid=afi.formid"
				+ " where af.scoring='True' and afi.textbox='True' and af.mformid=?";
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor_scoring = db.rawQuery(query_scoring, new String[]{String.valueOf(FormId)});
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

    /**
     * Empties every model table in MODEL_CLASSES order and keeps the schema. The first failure
     * stops the loop, leaving the tables after it untouched. Raw-SQL tables such as chat groups,
     * curricula, employee history and live tracking keep their rows.
     */
    public void clearDbTables() {
        ConnectionSource cs = getConnectionSource();
        try {
            for (Class<?> clazz : MODEL_CLASSES) {

                TableUtils.clearTable(cs, clazz);
            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);

        }
    }
    /**
     * Re-creates one table by name. The model tables go through ORMLite and the employee history
     * tables through literal CREATE IF NOT EXISTS statements. UserDetails, VehicleDetails,
     * recommendationsmanagergroups and tasklist use TableUtils.createTable, which fails if the
     * table already exists; that failure is reported. AssessmentQualities uses the if-not-exists
     * variant. Names outside this list do nothing.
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

        // Name matching ignores case for every branch except tasklist, which must be passed
        // exactly as "tasklist".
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
            // These literal statements must match the CREATE_TABLE constants and onCreate, or a
            // table re-created here ends up with a different schema from one built at install
            // time.
            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EmployeeDetails(id TEXT PRIMARY KEY,mName TEXT )");

        }
        else if(tableName.equalsIgnoreCase("TABLE_Trainings"))
        {
            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Trainings(mTrainingCourse Text , mTrainingDate DATETIME , id TEXT ,FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

        }else if(tableName.equalsIgnoreCase("TABLE_Assessments"))
        {
            dbc.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Assessments(mFormName Text , mFormDate DATETIME , " +
                    "mMarkedEvents Text, mRecommendations Text, mComments Text,mPdfName Text,id TEXT, " +
                    "FOREIGN KEY(id) REFERENCES TABLE_EmployeeDetails(id) )");

        }else if(tableName.equalsIgnoreCase("TABLE_Incidents"))
        {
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
            // TaskListData is created through ORMLite, so its table name and columns come from
            // that class's annotations.
            try{
                TableUtils.createTable(cs, TaskListData.class);
            }catch (SQLException e)
            {
                FirebasePostException.postException(e);

            }
        }
    }
    /**
     * Returns the size in bytes of the main database file only. Journal or write-ahead files next
     * to it are not counted. Calling this opens the database if it is not open yet.
     */
    public long databaseFileSize(){
        File file = new File(getWritableDatabase().getPath());
        return file.length();
    }
    /**
     * Deletes every assessmentform row whose isPdfForm flag is 1, leaving other tables alone. The
     * column only exists after the 65 to 66 step. Without it the delete throws
     * android.database.SQLException, which is caught and reported.
     */
    public void deleteAllPdfForms()
    {
        SQLiteDatabase db=null;
        db = DatabaseManager.getInstance().getHelper()
                .getWritableDatabase();
        // String.format with no arguments just returns its text, so the clause is "isPdfForm= ?"
        // bound to "1".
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
     * Removes one person from the employee table and all five history tables by id, using bound
     * arguments. The six deletes are separate statements with no transaction, so a failure
     * part-way leaves the later tables untouched.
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
     * Drops a table by name, which is joined into the SQL as given. IF EXISTS makes a missing
     * table a no-op. A DAO already cached in mDaoCache for that table stays in the cache.
     */
    public void deleteTable(String mTableName)
    {
        SQLiteDatabase db = getWritableDatabase();
        String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS "+mTableName;
        db.execSQL(DROP_TABLE_QUERY);
    }
    /**
     * Deletes every row of the named table and keeps its schema. SQL errors, such as an unknown
     * table, are caught and reported.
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
     * Deletes the database file through the context. On success it clears the login preferences
     * and kills its own process, so it never returns normally and the app starts fresh next
     * launch. If the delete fails, an IOException is thrown unchecked through sneakyThrow.
     */
    public void deleteDb() {
        try {
            // The literal must equal DATABASE_NAME, or the wrong file is targeted and the delete
            // reports failure.
            if (!mContext.deleteDatabase("VigilAssessment.sqlite")) {
                throw new IOException(
                        "Failed to delete database " + "VigilAssessment.sqlite");
            } else {
                clearLoginPreferences();
                Process.killProcess(Process.myPid());
            }
        } catch (Throwable thrown) {
            // rethrows the checked exception without declaring it
            throw sneakyThrow(thrown);
        }

    }
    /**
     * Deletes the Assessment row with this id only. Sessions, events and details that refer to it
     * are not deleted here, and only android.database.SQLException is caught.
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
     * Drops the table whose name is passed in, despite the parameter name. IF EXISTS makes a
     * missing table harmless.
     */
    public void deleteAssessmentTable(String mUniqueId)
    {
        SQLiteDatabase dbc=DatabaseManager.getInstance().getHelper().getWritableDatabase();
        String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS "+mUniqueId;
        dbc.execSQL(DROP_TABLE_QUERY);
    }
    /**
     * Removes every grade selection stored for the assessment, typically before
     * insertSelectedEventGradesToDb writes the new set.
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

    /**
     * Returns one display name per user row, "First Middle Last" or "First Last" when the middle
     * name is NULL. Runs of whitespace collapse to one space, so "Ann  " "Lee" becomes "Ann Lee".
     * The order is whatever the query returns.
     */
    public List<String> getAllNames() {

        SQLiteDatabase dbc = getReadableDatabase();
        List<String> labels = new ArrayList<String>();
        String[] arr = {"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME"};
        Cursor cursor = dbc.query("UserDetails", arr, null, null, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Only NULL counts as a missing middle name. An empty string stored by
                    // updateUserDetail goes through the first branch, and the whitespace collapse
                    // then hides the extra space.
                    if(cursor.getString(1)!=null) {
                        String name=cursor.getString(0)+" "+cursor.getString(1)+" "+cursor.getString(2);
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
     * Builds labels of the form "PNO, First Middle Last", or "PNO, First Last" when the middle
     * name is NULL. Example: P7, F, null, L gives "P7, F L". The boolean argument does not change
     * the query. Read failures are reported and the labels built so far are returned.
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
     * Like getAllLabels but led by the secondary id and ended by the PNO: "S1, F M L,P7". There is
     * a space after the first comma and none before the PNO, so code that splits these labels has
     * to allow for both.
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
     * Labels of the form "First Middle Last, PNO", e.g. "F M L, P7", or "F L, P7" without a middle
     * name.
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
     * Returns only users whose isManager column is true, through the cached DAO. A query failure
     * is reported and an empty list is returned. The returned list is cast to ArrayList.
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
     * Reads every quality row as an id and description pair in query order. A read failure keeps
     * the items read before it.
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

        // Keeps the form ids whose department text, upper-cased, occurs anywhere inside dept.
        // Example: dept "OPS,FLEET" keeps forms in "ops" and "Fleet", and "DEVOPS" would also keep
        // a form in "ops", since this is a substring test. A form with no row is dropped. A NULL
        // department throws inside the try, which is reported, and that form is dropped.
        // getMappingForms passes its curriculumId argument as dept.
        ArrayList<String> new_List = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        for (int counter = 0; counter < formIDS.size(); counter++) {

            String selectQuery = "Select department from assessmentform where" + " " + "mFormId=?";

            try (Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(formIDS.get(counter))})) {

                if (c.getCount() > 0) {

                    c.moveToFirst();
                    do {
                        String mFormName = c.getString(0);
                        // dept itself is not upper-cased, so callers must pass it in upper case
                        // for the test to match.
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
     * Lists the people of a curriculum, one row per person_id. filterPosition picks a due-date
     * window on date_miliseconds: 0 all; 1 from 1 up to now (overdue); 2 now up to offset 10; 3
     * offset 10 to 30; 4 offset 30 to 60; 5 offset 60 to 90, with offsets from
     * ComplianceFormSync.getDateOffsetMillis. BETWEEN includes both ends, so a due time equal to a
     * boundary falls into both neighbouring windows.
     */
    public ArrayList<RowItem> getAllPersonList(String curriculamId, int filterPosition) {

        ArrayList<RowItem> labels = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder selectQuery2 = new StringBuilder();

        // Every window appends its own GROUP BY. A value outside 0 to 5 adds no window and no
        // grouping, so a person comes back once per relation row.
        if (filterPosition == 1) {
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
        // Both query forms join people to relations and filter on the bound curriculum id. Only
        // the time bounds are joined into the text as numbers.
        if (filterPosition == 0) {
            selectQuery = "Select TABLE_CURRCICULAM_PERSON.person_id , TABLE_CURRCICULAM_PERSON.person_no,TABLE_CURRCICULAM_PERSON.person_name From TABLE_CURRCICULAM_PERSON INNER JOIN CURRICULM_FORM_PERSON_RELATION_TABLE ON CURRICULM_FORM_PERSON_RELATION_TABLE.person_id = TABLE_CURRCICULAM_PERSON.person_id Where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id = ?" + " " + "GROUP BY CURRICULM_FORM_PERSON_RELATION_TABLE.person_id";
        } else {
            selectQuery = "Select TABLE_CURRCICULAM_PERSON.person_id , TABLE_CURRCICULAM_PERSON.person_no,TABLE_CURRCICULAM_PERSON.person_name From TABLE_CURRCICULAM_PERSON INNER JOIN CURRICULM_FORM_PERSON_RELATION_TABLE ON CURRICULM_FORM_PERSON_RELATION_TABLE.person_id = TABLE_CURRCICULAM_PERSON.person_id Where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id = ?" + selectQuery2;
        }

        // String.valueOf turns a null curriculum id into the text "null". The RowItem objects
        // carry the same converted value.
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
     * Loads every Message row through the cached DAO, with no filter and no order. A query failure
     * gives an empty list.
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
     * Labels every employee as "Name, id". The table is checked first, so a database without
     * TABLE_EmployeeDetails gives an empty list instead of an error.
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

    /**
     * This method will return list of users(all fields).
     */
    public List<String> getAllUsersWithIds(boolean includeFirstNamesWithSerialNo) {
        // Entries look like "F M L (P7)", or "F L (P7)" when the middle name is NULL. The boolean
        // argument does not change the output. Any failure, including opening the cursor, is
        // reported and the entries built so far are returned.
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
            FirebasePostException.postException(e);
        }
        return firstNamesList;
    }

    //get all VehicleDetails
    public List<VehicleDetails> getAllVehicleDetails() {
        // Loads all vehicle objects through the ORMLite DAO and returns an empty list when the
        // query fails.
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
        // Entries read "Name, Type[Division]", or "Name, Type" when the division is empty. The
        // division column must not be NULL: equalsIgnoreCase on NULL throws, which is reported,
        // and the list keeps only the rows read before it.
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    // equalsIgnoreCase("") is simply an emptiness test on the division text.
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
        // Despite the name, entries are "Type, Name". The name is at column 0 and the type at
        // column 1, and they are written type first. Try-with-resources closes the cursor even
        // when a row fails.
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        // looping through all rows and adding to list
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                do {
                    vehicleList.add(cursor.getString(1) + ", " + cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return vehicleList;
    }

    public List<String> getAllVehicles_Names() {
        // Returns "Name, Type" for each vehicle whose division is not NULL. Empty and non-empty
        // divisions give the same text, and rows with a NULL division are left out entirely.
        List<String> vehicleList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME, VEHICLE_DIVISION_FIELD_NAME FROM VehicleDetails";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The NULL guard here is what keeps equalsIgnoreCase from throwing on the next
                    // line.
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

    /**
     * Groups event records by session. Each session id becomes a string key, e.g. 17 to "17",
     * mapped to that session's events, or to an empty list when it has none. The uuid column is
     * stored as the record's remarks. A read failure inside one session is reported and that
     * session keeps the events read so far. The map keys differ from those of getSessionEventsIds.
     */
    public HashMap<String, ArrayList<AssessEventRecord>> getAssessEvents(List<Integer> session_ids)
    {

        String TABLE_EVENTS="assessmentevent";

        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String[] events_columns = new String[] {"mandatory","mAssessmentFormItem","mAssessmentSession","mUuid","mTime","mScore","mIgnored","eventType","formItemId"};
        HashMap<String, ArrayList<AssessEventRecord>> fullEventRecordList = new HashMap<>();
        ArrayList<AssessEventRecord> fewEventRecordsList;

        for(int i=0;i<session_ids.size();i++)
        {

            // The session id is joined into the selection as a number; no selection arguments are
            // bound.
            Cursor cursor = mDatabase.query(TABLE_EVENTS, events_columns, "mAssessmentSession =" + session_ids.get(i) , null, null, null, null,null);
            fewEventRecordsList = new ArrayList<>();

            try {
                if (cursor.moveToFirst()) {
                    do {

                        AssessEventRecord assessEventRecord = new AssessEventRecord();

                        assessEventRecord.setMandatory(cursor.getString(cursor.getColumnIndex(events_columns[0])));
                        assessEventRecord.setmAssessmentFormItem(cursor.getString(cursor.getColumnIndex(events_columns[1])));
                        assessEventRecord.setSessionId(cursor.getString(cursor.getColumnIndex(events_columns[2])));
                        // The uuid column fills setRemarks; no column holds a separate remark.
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

            // Duplicate ids in session_ids replace the earlier entry with an identical list.
            fullEventRecordList.put(session_ids.get(i).toString(), fewEventRecordsList);

        }

        System.out.println("EventSessions Size--"+fullEventRecordList.size());
        return fullEventRecordList;

    }

    /**
     * Returns the sessions of an assessment in query order. The session id field receives
     * mAssessment_id and the session order receives the row's mId, as in getAssessSessions. NULL
     * instructor fields become "".
     */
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
                    // Index 0 of session_columns is the assessment id column, so every record of
                    // one assessment carries the same session id value.
                    session.setSessionId(cursor.getString(cursor.getColumnIndex(session_columns[0])));
                    session.setStartDate(cursor.getString(cursor.getColumnIndex(session_columns[1])));

                    session.setFinishDate(cursor.getString(cursor.getColumnIndex(session_columns[2])));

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


    /**
     * Returns the mId of every session of the assessment. There is no ORDER BY, so the order is
     * whatever SQLite returns. The id goes in as quoted text, which SQLite converts before
     * comparing with the numeric column.
     */
    public ArrayList<Integer> getAssessSessionIdsbyAssessment(int assessment_id) {
        ArrayList<Integer> assess_abstract_ids = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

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


    /**
     * Builds detail records for an assessment. For each detail row it also looks up mDetailType in
     * assessmentformdetail with a second query, and that type, not the stored mValueType, becomes
     * the value type. The two flags mark whether the form detail id is in assessorId or
     * assessorName. Example: assessorId [12] and a row with form detail 12 gives isAssessorId 1. A
     * non-numeric form detail id makes Integer.valueOf throw, which is reported, and the details
     * read so far are returned.
     */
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
                    byte[] value = cursor.getBlob(cursor.getColumnIndex(detail_columns[4]));
                    cursor.getType(cursor.getColumnIndex(detail_columns[4]));

                    String TABLE_METAFORM="assessmentformdetail";

                    String[] metaform_columns = new String[] {"mDetailType"};
                    // One extra query per detail row. The form detail id is joined into the SQL,
                    // and a row with no match leaves the value type unset.
                    Cursor cursor2 = mDatabase.query(TABLE_METAFORM, metaform_columns, "mId =" + cursor.getString(cursor.getColumnIndex(detail_columns[1])), null, null, null, null, null);

                    if (cursor2.moveToFirst()) {
                        System.out.println(cursor2.getString(0)+"<<<<<<<>>>>>>>");
                        assessDetail.setValueType(cursor2.getString(0));
                    }
                    cursor2.close();

                    assessDetail.setmValue(value);
                    // contains compares Integer objects by value, so boxing the parsed id is
                    // enough for the lookup.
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

    /**
     * Returns ids of the events that used a form item in any of the given sessions, newest first
     * by mId. The session list must not be empty: the WHERE clause would then read "()", rawQuery
     * throws, and nothing here catches it. updateIgnoreValue keeps the first id of its list
     * active, so feeding it this list keeps the newest event.
     */
    public ArrayList<Integer> getAssessmentEventByItemId(int item_id, ArrayList<Integer> session_ids)
    {
        ArrayList<Integer> event_ids = new ArrayList<Integer>();
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        StringBuilder session_id=new StringBuilder();

        for(int i=0;i<session_ids.size();i++)
        {

            // Example: sessions [3, 5] give " mAssessmentSession=3 OR mAssessmentSession=5". The
            // outer brackets keep the OR from binding to the form item condition.
            if(i==0)
                session_id.append(" mAssessmentSession="+String.valueOf(session_ids.get(i)));
            else
                session_id.append(" OR mAssessmentSession="+String.valueOf(session_ids.get(i)));
        }

        // Sessions and item id are joined into the text as numbers. ORDER BY mId DESC puts the
        // most recently inserted event first.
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

    /**
     * Lists distinct form item ids of MULTI_CHOICE events in a session, in first-seen order. The
     * event type must be the exact upper-case text. Duplicates are skipped with a linear contains
     * check on the list.
     */
    public ArrayList<Integer> getAssessmentEventBySessionId(int session_id)
    {
        ArrayList<Integer> formItemIds = new ArrayList<Integer>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String selectQuery = "SELECT mAssessmentFormItem FROM assessmentevent WHERE "+"mAssessmentSession"+"="+session_id+" AND eventType='MULTI_CHOICE'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // The value is read once for the test and again for the add; both reads come from
                // the same row.
                if(!formItemIds.contains(cursor.getInt(cursor.getColumnIndex("mAssessmentFormItem")))) {
                    formItemIds.add(cursor.getInt(cursor.getColumnIndex("mAssessmentFormItem")));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return formItemIds;
    }


    /**
     * Returns [mId, mFormId] of the first active form with this server id, or an empty list when
     * there is none. Visibility is not checked here, unlike checkFormPermission. Callers should
     * test the size before indexing.
     */
    public List<String> getAssessmentFormId(String formId){
        List<String> formIdList= new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        Cursor cursor = db.query("assessmentForm", new String[] { "mId","mFormId"  }, "mFormId =? and mFormActive=1", new String[] { String.valueOf(formId) }, null, null, null);
        // only the first matching form is used
        if (cursor.moveToFirst()) {
            formIdList.add(cursor.getString(0));
            formIdList.add(cursor.getString(1));
        }
        cursor.close();
        return formIdList;
    }


    /**
     * Returns the mId of every form detail whose mDetailId is assessor_id, across all forms in the
     * table. getAssessmentDetail uses these ids to flag assessor id values.
     */
    public ArrayList<Integer> getAssessmentFormInstructIds(Integer formId){
        ArrayList<Integer> assessmentFormIds = new ArrayList<Integer>();

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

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

    /**
     * Same lookup for form details whose mDetailId is AssessorName. The result is the assessorName
     * argument of getAssessmentDetail.
     */
    public ArrayList<Integer> getAssessmentFormInstructNames(int mId){
        ArrayList<Integer> assessmentFormIds = new ArrayList<Integer>();

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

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

    /**
     * Maps quoted item ids to their local assessmentformitem mId within one form, keeping input
     * order. The ids must already carry single quotes, as getAllFormItemIds adds, because they are
     * pasted into the IN list as they are. A missing id yields null at its position. Example:
     * ["'A1'", "'B2'"] becomes "...in ('A1','B2')", and the result is the mId for A1 followed by
     * the one for B2.
     */
    public List<String> getAssessmentFormItemIds(List<String> resource_ids, String formId)
    {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Map<String,String> resourceMap = new HashMap<>();
        List<String> fullAssessItemList=new ArrayList<>();
        StringBuilder id_arraylist=new StringBuilder();
        String selectQuery="SELECT mId, mItemId FROM assessmentformitem where formID =? and mItemId in (";
        // The closing bracket is added after the last id; for a one-element list the
        // single-element branch adds it instead. For [x] the text is "x)", and for [x, y, z] it is
        // "x,y,z)".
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

            if(resource_ids.size()==1)
            {
                id_arraylist.append(")");
            }

        }

        // An empty list yields "in ()". SQLite accepts an empty IN list and returns no rows, so
        // the result is also empty.
        if(resource_ids.size()==0)
            id_arraylist.append(")");

        System.out.println("IDSSSSSS "+id_arraylist.toString());

        Cursor cursor=mDatabase.rawQuery(selectQuery+id_arraylist.toString(),new String[] { String.valueOf(formId) });

        if(cursor.moveToFirst())
        {
            do{
                resourceMap.put(cursor.getString(1),cursor.getString(0));
            }while(cursor.moveToNext());
        }

        cursor.close();

        // The quotes are removed only for the map lookup, since the map keys are the unquoted
        // mItemId values from the cursor.
        for(String resource_id:resource_ids)
        {
            String itemId=resourceMap.get(resource_id.replace("'",""));

            fullAssessItemList.add(itemId);
        }

        return fullAssessItemList;

    }

    /**
     * Returns the description of the last quality row the cursor reads, or null when the table is
     * empty. Earlier rows are read and overwritten.
     */
    public String getAssessmentQuality(){
        SQLiteDatabase db = this.getReadableDatabase();
        String assessmentQuality = null;
        Cursor cursor = db.query("AssessmentQualities", new String[] {
                "ASSESSMENT_QUALITY_DESCRIPTION" }, null, null, null, null, null,
                null);

        try{
            if (cursor.moveToFirst()) {
                do {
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
        // Reads the assessment row with this id into export records; the list normally holds at
        // most one entry. The status is always INCOMPLETE and the form id the fixed placeholder
        // text, whatever the stored columns say. mSubmitError becomes the record's note.
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String TABLE_ASSESSMENT = "assessment";

        String[] assessment_columns = new String[] {"manufactured", "downloaded", "mAssessmentForm_id", "mAssessmentStatus",
                "mComments", "mFinalGrade_id", "unitUsed", "totalscoregained", "mQualityDescription","mSubmitError","mUuid","loggerId"};
        Cursor cursor = mDatabase.query(TABLE_ASSESSMENT, assessment_columns, "mId ="+orderId, null, null, null, null, null);

        ArrayList<AssessmentRecord> mAssessmentRecordlist = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {

                    AssessmentRecord assessmentRecord = new AssessmentRecord();
                    assessmentRecord.setManufactured(cursor.getString(cursor.getColumnIndex(assessment_columns[0])));
                    assessmentRecord.setEnabled(true);

                    // The record's form name receives the server form id of the linked form, or ""
                    // when that form row is gone.
                    String formName = verifyAssessmentFormId(cursor.getString(cursor.getColumnIndex(assessment_columns[2])));
                    assessmentRecord.setFormName(formName);
                    // The placeholder text is written as it is; replacing it with a real id is
                    // left to whatever consumes the record.
                    assessmentRecord.setMAssessmentFormId("$FormId");
                    assessmentRecord.setMAssessmentStatus("INCOMPLETE");
                    assessmentRecord.setMComments(cursor.getString(cursor.getColumnIndex(assessment_columns[4])));
                    assessmentRecord.setMFinalGradeId(cursor.getString(cursor.getColumnIndex(assessment_columns[5])));
                    assessmentRecord.setUnitUsed(cursor.getString(cursor.getColumnIndex(assessment_columns[6])));

                    assessmentRecord.setTotalScoreGained(cursor.getString(cursor.getColumnIndex(assessment_columns[7])));

                    assessmentRecord.setMQualityDescription(cursor.getString(cursor.getColumnIndex(assessment_columns[8])));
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

    /**
     * Reads the assign-to users from task_assignto_users, the table created in the 50 to 51 step,
     * as id and text pairs. The while-true loop with a break on moveToNext is the same as a
     * do-while. A failure is reported and the users read so far are returned.
     */
    public ArrayList<AssignUserData> getAssignToUsersFromDB() {
        ArrayList<AssignUserData> assignUserData = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();

        try {
            final String query = "Select * from task_assignto_users";

            try (Cursor cursor = readableDatabase.rawQuery(query, null)) {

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
     * Turns each task_severity row into matrix column data (id, name, displayOrder as strings) in
     * query order. No sorting by displayOrder happens here.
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
     * Returns each curriculum with five counts of relation rows whose date_miliseconds falls in
     * consecutive windows: 1 to overDue, then overDue to overDue1090, and so on up to overDue90.
     * The bounds must ascend; BETWEEN with a lower bound above the upper one matches nothing. Both
     * ends are inclusive, so a row on a boundary is counted in both windows. Rows at 0 or below
     * are never counted.
     */
    public ArrayList<Curriculum> getCurriculumDataList(long overDue,long overDue1090,long overDue3060,long overDue6090,long overDue90)
    {

        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<Curriculum> mCurriculamList=new ArrayList<>();
      Cursor cursor=readableDatabase.rawQuery("Select TABLE_CURRICULAM.curriculam_id ,TABLE_CURRICULAM.curriculam_name,(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between 1 AND "+overDue+" ) as overDueCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue+" AND "+ overDue1090+" ) as overDue10DaysCount " +
                        ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue1090+" AND "+overDue3060+" ) as overDue30DaysCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue3060+" AND "+overDue6090+" ) as overDue60DaysCount " +
                ",(Select COUNT(CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id) From CURRICULM_FORM_PERSON_RELATION_TABLE where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id=TABLE_CURRICULAM.curriculam_id AND date_miliseconds Between "+overDue6090+" AND "+overDue90+" ) as overDue90DaysCount " +
                "FROM CURRICULM_FORM_PERSON_RELATION_TABLE INNER JOIN TABLE_CURRICULAM ON TABLE_CURRICULAM.curriculam_id = CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id GROUP BY CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id",null);
      try {
          // With no rows, moveToFirst fails and the first getString throws. That is reported, and
          // the empty list is returned.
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
     * Returns every relation row marked attempted (form_status 1, as set by
     * updateCurriculamFormStatus) as CellValue objects across all curricula.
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
     * Looks up the due date cell for one curriculum, person and form, optionally limited to the
     * mPosition window. The last matching row wins. A due date that is empty or equals the text
     * anyType{} becomes "Unknown Status". No match gives a cell with "" and zeros. An exception,
     * such as a NULL due date or non-numeric millis, is reported and null is returned.
     */
    public CellValue getDueDateData(Curriculum mCurriculum, String mId, String mFId, int mPosition) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        CellValue mCell = null;
        StringBuilder mQuery = new StringBuilder();
        mQuery.append("Select due_date,date_miliseconds,form_status  FROM CURRICULM_FORM_PERSON_RELATION_TABLE Where curriculam_id = ? AND person_id = ? AND form_id = ?");
        // mPosition picks the due-date range of the matching overdue column
        if(mPosition == 1)
        {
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
                    // The length test runs before the equals, so a NULL due date throws here and
                    // the method returns null.
                    String mStatus = (cursor.getString(0).length() > 0 && (!cursor.getString(0).equals("anyType{}")))? cursor.getString(0) : "Unknown Status";
                    mCell =new CellValue(mCurriculum.getCurriculumId(),mId,mFId,mStatus,Long.parseLong(cursor.getString(1)),cursor.getInt(2));
                } while (cursor.moveToNext());
            }
            else{
                // The empty cell has status "", millis 0 and status 0, which callers can tell
                // apart from a real row.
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
     * Maps each mDetailId of a form template to its local mId. When two details share a detail id,
     * the row read later wins. The result has the shape updateAssessmentDetailIds expects.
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
     * With no id list it returns every course through the DAO, reading three columns. Otherwise it
     * splits the list on commas and queries with one bound placeholder per id. Example: "C1,C2"
     * gives IN(?,?) bound to C1 and C2. Ids are not trimmed, so "C1, C2" searches for " C2" with
     * its leading space.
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
           // The split array is passed straight as the selection arguments, so their count always
           // matches the placeholders built below.
           String [] mCourseList=mCourseIdList.split(",");
           StringBuilder stringBuilder=new StringBuilder();


           // one placeholder per course id, bound below
           if(mCourseList.length==1) {
               stringBuilder.append("?");
           }
           else {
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
                        // IsScheduled is read as an integer. Any value above 0 means scheduled,
                        // and text that is not a number reads as 0.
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

    /**
     * Loads every form group through the DAO. A failure gives an empty list.
     */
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
    /**
     * Returns departments as id and name. The table exists only after the 61 to 62 step, so the
     * existence check turns a missing table into an empty list.
     */
    public ArrayList<Department> getDepartments(){
        SQLiteDatabase readableDatabase = getReadableDatabase();

        Department mDepartment;
        ArrayList<Department> mDepartmentArrayList = new ArrayList<>();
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
     * Returns the CardId of each card whose ParentId equals docId, in query order. The id is
     * bound, and a null docId becomes the text "null".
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
     * Returns the cards under a parent as DocumentCard objects, including the row Id read as an
     * integer. The column name strings must match the DocumentCard table from the 64 to 65 step;
     * SQLite column names are not case-sensitive.
     */
    public ArrayList<DocumentCard> getDocCards(String docId) {
        ArrayList<DocumentCard> cards = new ArrayList<DocumentCard>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        final String cardTable = "documentcard";
        final String CardId = "CardId";
        final String CardName = "CardName";
        final String HasChild = "HasChild";
        final String ParentId = "ParentId";
        final String Id = "Id";
        final String query = "Select * from " + cardTable + " where ParentId =?;";



        try {
            Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(docId)});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        // getInt on a text Id converts the way SQLite does, so a value that is not
                        // numeric reads as 0.
                        int id = cursor.getInt(cursor.getColumnIndex(Id));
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
     * Returns the document entries under one parent id. The Date, Type and Link columns fill the
     * date, item type and link fields.
     */
    public ArrayList<Document> getDocDetails(String docId) {
        ArrayList<Document> docDetails = new ArrayList<Document>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        final String docTable = "document";
        final String DocId = "DocId";
        final String DocName = "DocName";
        final String DocDate = "Date";
        final String Version = "Version";
        final String DocLink = "Link";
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
     * Builds users from a comma-separated list of PNOs. Each PNO is looked up with readName, and
     * the name is split on single spaces into first and last name. Example: "F L" gives first F
     * and last L. A single word becomes the first name with an empty last name. The PNO is stored
     * as the user's id.
     */
    public ArrayList<UserDetails> getEnrolledUsers(String pIds) {
        final String splitIds[] = pIds.split(",");
        ArrayList<UserDetails> userDetails = new ArrayList<>();
        for (int i = 0; i < splitIds.length; i++) {
            String[] name;
            UserDetails user = new UserDetails();
            user.setmPId(splitIds[i]);
            String getName =readName(splitIds[i]);
            // The split uses one space. readName has already collapsed whitespace, so there are no
            // empty parts.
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
     * Rebuilds the chat groups stored for one chat user. The member list is parsed from JSON, and
     * the message total and last-update time from text. The Firebase argument is not read here. A
     * parse failure is reported, and the groups built before it are returned.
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
                        // The TypeToken gives Gson the list's element type, so entries become
                        // JoinUser objects and not maps.
                        groupDetailModel.setGroup_User_list(gson.fromJson(cursor.getString(5), listType));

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
     * Creates one DBChatGroup per stored group of the user. It passes this helper, the Firebase
     * handle, the user's email and every column including groupCreated. Long.parseLong on a total
     * or update time that is not a number throws, which is reported, and the groups read so far
     * are kept.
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

                        // Column 1, the user id, is skipped because Email already holds it. The
                        // other nine columns are passed in order.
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

    /**
     * Returns the distinct forms of a curriculum as column headers, one per form_id, by joining
     * forms with the relation table on the bound curriculum id.
     */
    public ArrayList<ColumnItem> getFormHeader(String curriculumId) {
        ArrayList<ColumnItem> names = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "Select TABLE_CURRICULUM_FORM.form_id , TABLE_CURRICULUM_FORM.form_name From TABLE_CURRICULUM_FORM INNER JOIN CURRICULM_FORM_PERSON_RELATION_TABLE ON CURRICULM_FORM_PERSON_RELATION_TABLE.form_id = TABLE_CURRICULUM_FORM.form_id Where CURRICULM_FORM_PERSON_RELATION_TABLE.curriculam_id = ? GROUP BY CURRICULM_FORM_PERSON_RELATION_TABLE.form_id";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{curriculumId});

        try {
            // an empty result fails on the first read and is reported below
            cursor.moveToFirst();
            do {
                Log.i("id>>", cursor.getString(0));
                names.add(new ColumnItem(curriculumId, cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    /**
     * Returns a DAO for the class and caches it by class name, ignoring case, so repeated calls
     * reuse one object. The lookup scans the whole cache. When ORMLite cannot build the DAO, the
     * error is logged and null is returned. Callers that chain queryBuilder on the result then
     * fail with a NullPointerException, which many of them catch as a general Exception.
     */
    public <T> Dao<T, Integer> getGenericDao(Class<T> entityClass) {
        Dao<T, Integer> daoObject = null;
        for (Pair<String, Object> cached : mDaoCache) {
            // Class names are fully qualified, so two classes with the same simple name in
            // different packages get separate entries.
            if (cached != null && cached.first.equalsIgnoreCase(entityClass.getName())) {
                daoObject = (Dao<T, Integer>) cached.second;
            }
        }
        try {
            if (daoObject == null) {
                // Only a freshly built DAO is added, so each class name enters the cache once.
                daoObject = getDao(entityClass);
                mDaoCache.add(new Pair<String, Object>(entityClass.getName(), daoObject));
            }
        } catch (SQLException e) {
            Log.e("DatabaseHelper", "Could not retrieve DAO.", e);
        }

        return daoObject;
    }

    /**
     * Returns route labels as "Name(Description)", or the bare name when the description is empty.
     * The description must not be null: the formatting loop is outside the try, so
     * equalsIgnoreCase on null throws to the caller.
     */
    public List<String> getLoggerRouteDetails() {
        List<Routes> allRoutes = new ArrayList<Routes>();
        List<String> route_Name = new ArrayList<String>();
        try {
            QueryBuilder<Routes, Integer> routeQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Routes.class).queryBuilder();
            routeQueryBuilder.selectColumns("routeId").selectColumns("name").selectColumns("divisionName").selectColumns("description");
            allRoutes = routeQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }

        for (int routeCount = 0; routeCount < allRoutes.size(); routeCount++) {
            String routeWithDivision = "";
            // An empty description gives only the name, so routes without a description show no
            // empty brackets.
            if (allRoutes.get(routeCount).getRoute_Description().equalsIgnoreCase("")) {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name();
            } else {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name() + "(" + allRoutes.get(routeCount).getRoute_Description() + ")";
            }
            route_Name.add(routeWithDivision);
        }
        return route_Name;
    }

    /**
     * Returns "Type(Name)" for every vehicle. Type comes from column 1 and the plate number (the
     * name) from column 0 of the selected pair.
     */
    public List<String> getLoggerVehicles_Names() {
        List<String> vehicleNames = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  VEHICLE_NAME_FIELD_NAME, VEHICLE_TYPE_FIELD_NAME FROM VehicleDetails";

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {

                if (cursor.moveToFirst()) {
                    do {
                        final String vehicleType = cursor.getString(1);
                        final String plateNumber = cursor.getString(0);

                        vehicleNames.add(vehicleType + "(" + plateNumber + ")");
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return vehicleNames;
    }

    /**
     * Returns the form ids mapped to a group, filtered by department. curriculumId is passed on as
     * the department text that filterFormsCheckingDept searches in, so it must be the upper-case
     * list of departments.
     */
    public ArrayList<String> getMappingForms(int selected_Group_id, String curriculumId) {

        ArrayList<String> customIds = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select fkFormId from FormGroupMapping where FormGroupMapping.fkGroupId='" + selected_Group_id + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    customIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }

        // The filter queries once per id, and forms without a department row are dropped.
        return filterFormsCheckingDept(
                customIds, curriculumId);
    }

    /**
     * Maps each risk matrix cell by the key "probabilityID-severityID", e.g. "P2-S3", to its cell
     * data. A second row with the same pair replaces the first. Ids that contain a hyphen can
     * produce the same key for different pairs.
     */
    public HashMap<String, MatrixCellData> getMatrixMappedData() {
        HashMap<String, MatrixCellData> allMappedData = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_risk_matrix";

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The key is built from the same two columns the cell stores, so callers
                    // rebuild it from a row and column id pair.
                    allMappedData.put(cursor.getString(cursor.getColumnIndex("probabilityID")) +
                            "-" +
                            cursor.getString(cursor.getColumnIndex("severityID")),
                            new MatrixCellData(cursor.getString(cursor.getColumnIndex("id")),
                                    cursor.getString(cursor.getColumnIndex("value")),
                                    cursor.getString(cursor.getColumnIndex("colorCode")),
                                    cursor.getString(cursor.getColumnIndex("probabilityID")),
                                    cursor.getString(cursor.getColumnIndex("severityID")),
                                    cursor.getString(cursor.getColumnIndex("pOrder")),
                                    cursor.getString(cursor.getColumnIndex("sOrder"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return allMappedData;
    }

    /**
     * Returns the stored message total for a group and user, or 0 when no row exists. The total is
     * text, so a value that is not a number makes Long.parseLong throw, and nothing here catches
     * it.
     */
    public long getMessageCount(String groupId, String loggedInId) {
        long count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String[] columns = {
                "groupTotalMessage"
        };

        String selection = "groudID=? AND chatUserId=?";
        String[] selectionArgs = {groupId, loggedInId};
        Cursor cursor = db.query("TABLE_Chat_Groups", columns, selection, selectionArgs, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                count = Long.parseLong(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns received messages whose NETWORK column is the text "0". insertMessagesToDb sets that
     * value when it reopens an archived message, and removeMessageFromDb sets "1".
     */
    public List<Message> getMessagesFromDb() {
        List<Message> messages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> messageQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryBuilder();

            Where<Message, Integer> where = messageQueryBuilder.where();
            where.eq("MESSAGE_TYPE", "RECEIVED").and().eq("NETWORK", "0");
            messages = messageQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return messages;
    }

    /**
     * Reads the grade chosen for each event of an assessment as gradeId and eventId pairs. The id
     * is joined into the SQL as quoted text.
     */
    public ArrayList<EventGradeSelection> getMultipleGradesSelected(int assessmentId) {

        ArrayList<EventGradeSelection> eventGradeSelectionsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from EventGradeSelection where mAssessment_id='" + assessmentId + "';";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    EventGradeSelection eventGradeSelection = new EventGradeSelection();
                    eventGradeSelection.setGradeId(cursor.getString(cursor.getColumnIndex("gradeId")));
                    eventGradeSelection.setEventId(cursor.getString(cursor.getColumnIndex("eventId")));
                    eventGradeSelectionsList.add(eventGradeSelection);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return eventGradeSelectionsList;
    }

    /**
     * Maps the server form id of every PDF form to its visibility flag (1 or 0). A form id that
     * appears twice keeps the row read last.
     */
    public HashMap<String, Integer> getPDFFormsVisibility() {

        HashMap<String, Integer> selectedGradeMapNew = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select mFormId,mFormVisible FROM assessmentForm where isPdfForm=1";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    selectedGradeMapNew.put(cursor.getString(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return selectedGradeMapNew;
    }

    /**
     * Returns messages whose status is exactly Pending. insertMessagesToDb switches top-level
     * pending messages to Received before storing them.
     */
    public List<Message> getPendingMessageFromDb() {
        List<Message> pendingMessages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> messageQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryBuilder();

            Where<Message, Integer> where = messageQueryBuilder.where();
            where.eq("STATUS_MESSAGE", "Pending");
            pendingMessages = messageQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return pendingMessages;
    }

    /**
     * Returns the event recorded last, in query order, for one form item in a session, or null
     * when there is none. No ORDER BY is set, so "last" is the row SQLite returns last. SQL errors
     * are thrown to the caller, not reported.
     */
    public AssessmentEvent getPreviousAttemptedEvent(int sessionId, int formItemId) throws SQLException {
        Dao<AssessmentEvent, Integer> eventDao = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEvent.class);
        QueryBuilder<AssessmentEvent, Integer> queryEvent = eventDao.queryBuilder();
        final Where<AssessmentEvent, Integer> where = queryEvent.where();
        where.eq("mAssessmentSession", sessionId).and().eq("mAssessmentFormItem", formItemId);
        PreparedQuery<AssessmentEvent> plannedQuery = queryEvent.prepare();
        final List<AssessmentEvent> assessmentEvent = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEvent.class).query(plannedQuery);
        if (assessmentEvent.size() == 0) return null;
        // Taking the last element assumes rows come back in insertion order, which holds for
        // SQLite's usual rowid order but is not guaranteed without ORDER BY.
        return assessmentEvent.get(assessmentEvent.size() - 1);
    }

    /**
     * Reads task priorities as text and value pairs from task_priority in query order.
     */
    public ArrayList<Priority> getPriorityFromDB() {

        ArrayList<Priority> allPriorities = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_priority";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Priority priority = new Priority();
                    priority.setPriority_text(cursor.getString(cursor.getColumnIndex("priority_text")));
                    priority.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    allPriorities.add(priority);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return allPriorities;
    }

    /**
     * Returns recommendation targets in one list: managers with email privilege, then groups, from
     * a UNION sorted by type and then name. "Group" sorts before "Manager". UNION also removes
     * rows that are exact duplicates.
     */
    public List<EmbedRecommendItem> getRecommendItemList() {
        List<EmbedRecommendItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The manager name is first and last joined with no separator and then ", PNO", e.g. "AB,
        // P7". In SQLite, || with a NULL operand yields NULL, so a missing PNO or name part gives
        // a NULL FullName.
        String query = "select * from (" +
                "SELECT USER_UNIQUE_ID_FIELD_NAME as 'gid',USER_FIRSTNAME_NAME_FIELD_NAME||USER_LASTNAME_NAME_FIELD_NAME||', '||USER_PNO as FullName,'Manager' as Type FROM userdetails where userdetails.haveEmailPriv = 1 AND userdetails.isManager = 1" +
                " UNION " +
                "SELECT groupId ,groupName,'Group' AS Type FROM RecommendationsManagerGroups) t " +
                "order by t.type, t.FullName";
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    EmbedRecommendItem embedRecommendItem = new EmbedRecommendItem();
                    embedRecommendItem.setId(cursor.getString(0));
                    embedRecommendItem.setName(cursor.getString(1));
                    embedRecommendItem.setType(cursor.getString(2));
                    items.add(embedRecommendItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Returns the messages whose HAS_PARENT equals the given primary key, which are the replies to
     * that message.
     */
    public List<Message> getReplyOfMessageFromDb(String mainMessagePk) {
        List<Message> replyMessages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> messageQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryBuilder();

            Where<Message, Integer> where = messageQueryBuilder.where();
            where.eq("HAS_PARENT", mainMessagePk);
            replyMessages = messageQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return replyMessages;
    }

    /**
     * Like getLoggerRouteDetails, but the description is joined with a comma: "Name,Description".
     * readRoutesDetail and getRouteWithDescFromSwiftly produce the same form, so their strings can
     * be compared with these labels.
     */
    public List<String> getRouteDetails() {
        List<Routes> allRoutes = new ArrayList<Routes>();
        List<String> route_Name = new ArrayList<String>();
        try {
            QueryBuilder<Routes, Integer> routeQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Routes.class).queryBuilder();
            routeQueryBuilder.selectColumns("routeId").selectColumns("name").selectColumns("divisionName").selectColumns("description");

            allRoutes = routeQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }

        for (int routeCount = 0; routeCount < allRoutes.size(); routeCount++) {
            String routeWithDivision = "";
            if (allRoutes.get(routeCount).getRoute_Description().equalsIgnoreCase("")) {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name();
            } else {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name() + "," + allRoutes.get(routeCount).getRoute_Description();
            }
            route_Name.add(routeWithDivision);
        }
        return route_Name;
    }

    /**
     * Returns "name,description" of the last route with exactly this name, or the bare name when
     * its description is NULL. With no match it returns "". The name is bound and compared
     * exactly, with no case folding.
     */
    public String getRouteWithDescFromSwiftly(String routeName) {
        String return_data = "";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("routes", new String[]{"name", "description"}, "name=?", new String[]{routeName}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(1) != null)
                        return_data = cursor.getString(0) + "," + cursor.getString(1);
                    else
                        return_data = cursor.getString(0);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return return_data;
    }

    /**
     * Turns each task_probability row into matrix row data (id, name, displayOrder) in query
     * order, the partner of getColumnDataFromDB.
     */
    public ArrayList<MatrixRowData> getRowDataFromDB() {

        ArrayList<MatrixRowData> allMatrixRowData = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_probability";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final MatrixRowData matrixRowData = new MatrixRowData(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("displayOrder")));
                    allMatrixRowData.add(matrixRowData);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return allMatrixRowData;
    }

    /**
     * Returns the secondary id of the last user whose PNO equals assignedTo exactly, or null when
     * none matches.
     */
    public String getSecondaryIdByPno(final String assignedTo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String tableName = "UserDetails";
        String columns_fetched = "USER_SECONDARY_ID";

        Cursor cursor = db.query(tableName, new String[]{columns_fetched}, "USER_PNO=?", new String[]{assignedTo}, null, null, null, null);
        String secondaryId = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    secondaryId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return secondaryId;
    }

    /**
     * Reads task labels as id and name pairs from task_labels, the table added in the 60 to 61
     * step.
     */
    public ArrayList<Labels> getTaskLabelsFromDB() {

        ArrayList<Labels> allLabels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_labels";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Labels labels = new Labels();
                    labels.setLabelId(cursor.getString(cursor.getColumnIndex("labelId")));
                    labels.setLabelName(cursor.getString(cursor.getColumnIndex("labelName")));
                    allLabels.add(labels);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return allLabels;
    }

    /**
     * Reads the task lists from the tasklist table. isRiskMatrixNeed is true only when the stored
     * value is exactly 1.
     */
    public ArrayList<TaskList> getTaskListFromDB() {
        ArrayList<TaskList> allTaskList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "Select * from tasklist";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    TaskList taskList = new TaskList();
                    taskList.setTaskListId(cursor.getString(cursor.getColumnIndex("id")));
                    taskList.setRiskMatrixNeedToShown((cursor.getInt(cursor.getColumnIndex("isRiskMatrixNeed")) == 1));
                    taskList.setTaskList(cursor.getString(cursor.getColumnIndex("name")));
                    allTaskList.add(taskList);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            cursor.close();
        }
        return allTaskList;
    }

    /**
     * Unread messages are received messages still marked Received, the status insertMessagesToDb
     * gives incoming top-level pending messages.
     */
    public List<Message> getUnreadMessagesFromDb() {
        List<Message> unreadMessages = new ArrayList<>();
        try {
            QueryBuilder<Message, Integer> messageQueryBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryBuilder();

            Where<Message, Integer> where = messageQueryBuilder.where();
            where.eq("STATUS_MESSAGE", "Received").and().eq("MESSAGE_TYPE", "RECEIVED");
            unreadMessages = messageQueryBuilder.query();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return unreadMessages;
    }

    /**
     * Returns the unique id of the last user whose PNO equals the argument upper-cased with the
     * default locale. In some locales upper-casing changes letters such as i in ways stored PNOs
     * may not match. With no match the result is null.
     */
    public String getUserUniqueId(String curp) {
        SQLiteDatabase db = this.getReadableDatabase();
        String tableName = "UserDetails";
        String columns_fetched = "USER_UNIQUE_ID_FIELD_NAME";

        Cursor cursor = db.query(tableName, new String[]{columns_fetched}, "USER_PNO=?", new String[]{curp.toUpperCase(Locale.getDefault())}, null, null, null, null);
        String uniqueId = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        uniqueId = cursor.getString(cursor.getColumnIndex(columns_fetched));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
                // A read failure returns the text "0", which callers can tell apart from the null
                // of a missing user.
                return "0";
            } finally {
                cursor.close();
            }
        }
        return uniqueId;
    }

    /**
     * Inserts or updates one department by its id through a fresh DAO from getDao. Errors are only
     * printed, not reported.
     */
    public void insertDepartments(Department mDepartments) {

        try {
            getDao(Department.class).createOrUpdate(mDepartments);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves each route with createOrUpdate. A failure for one route is reported and the rest are
     * still saved.
     */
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

    /**
     * Saves courses one by one with createOrUpdate; a failing item does not stop the others.
     */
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


    /**
     * Saves task labels one by one with createOrUpdate, reporting each failure separately.
     */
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

    /**
     * Inserts or updates one form-to-group mapping by id. A new id that repeats an existing form
     * and group pair breaks the table's UNIQUE rule, which is reported.
     */
    public void insertFormGroupMappingUpdate(FormGroupMapping formGroupMapping) {

        try {

            Dao<FormGroupMapping, String> mDao = DatabaseManager.getInstance().getHelper().getDao(FormGroupMapping.class);
            mDao.createOrUpdate(formGroupMapping);

        } catch (Exception exception) {

            FirebasePostException.postException(exception);
        }

    }

    /**
     * Inserts or updates one form group through createOrUpdate by its id.
     */
    public void insertFormGroupOrUpdate(FormGroup formGroup) {

        try {

            Dao<FormGroup, String> mDao = DatabaseManager.getInstance().getHelper().getDao(FormGroup.class);
            mDao.createOrUpdate(formGroup);

        } catch (Exception exception) {

            FirebasePostException.postException(exception);
        }
    }

    /**
     * True when the curriculum table holds at least one row.
     */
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

    /**
     * Probes for the instructionsData column, added in the 51/52 to 53 step, by selecting it. A
     * missing column makes rawQuery throw, which is taken as false. Taking the database as a
     * parameter lets the probe run on a connection that is already open, for example during an
     * upgrade.
     */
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

    /**
     * True when sqlite_master lists an object for this table name. Indexes carry their table's
     * name as well, but a table row is enough for true. The comparison is the default
     * case-sensitive one, so the name must be spelled as it was created.
     */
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

    /**
     * True when the named table has no rows. The name is joined into the SQL. A missing table
     * makes the query throw, which is reported, and the method then answers true.
     */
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

    /**
     * True when a curriculum form with this id is stored. The id is bound.
     */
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

    /**
     * True when a curriculum with this id is stored.
     */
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

    /**
     * True when a person with both this id and this number is stored. A matching id with a
     * different number counts as a different person.
     */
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

    /**
     * True when a relation row exists for this curriculum, person and form. The arguments are
     * bound in the order curriculum, person, form, whatever order the parameters have.
     */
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

    /**
     * Returns the name of the vehicle with this unique id, or "" when none matches. Most other
     * vehicle readers return null in that case.
     */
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

    /**
     * True when the user has at least one stored chat group. A query failure is reported and
     * counts as zero.
     */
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

    /**
     * Runs a server-sent SQL script split on semicolons, with behaviour depending on sql_table.
     * For Assessment every piece runs and the last insert's row id is returned. For
     * assessmentsession and assessmentevent the final piece after the last semicolon is skipped
     * and placeholders are replaced first. For events, the form item ids of the session are then
     * added to formItemIds. Any other table name does nothing and returns 0.
     */
    public Long insertData(String sqlQurey, String sql_table, Long id_remote, List<String> formItemIds) {

        String[] array = sqlQurey.split(";");

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Long last_inserted = (long) 0;

        // Every piece runs here, including any text after the final semicolon, and an error is not
        // caught, so it reaches the caller.
        if (sql_table.equalsIgnoreCase("Assessment")) {
            for (int i = 0; i < array.length; i++) {
                String query = array[i].trim();
                System.out.println(query + " >>>>>");
                @SuppressLint("WrongConstant") SQLiteStatement statement = db.compileStatement(query);
                last_inserted = statement.executeInsert();
            }
        } else if (sql_table.equalsIgnoreCase("assessmentsession")) {

            // The loop stops one piece early because a script ending in ";" leaves an empty last
            // piece.
            for (int i = 0; i < array.length - 1; i++) {
                try {
                    String query = array[i].trim();
                    // The placeholder is replaced together with its quotes, so VALUES('$ID', ...)
                    // becomes VALUES(57, ...) and the id is stored as a number.
                    query = query.replace("'$ID'", "" + id_remote);
                    last_inserted = db.compileStatement(query).executeInsert();
                    Log.e("SessionQuery", query + "--" + last_inserted);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
        } else if (sql_table.equalsIgnoreCase("assessmentevent")) {

            // Event statements are not wrapped in a try, so one failure stops the rest and reaches
            // the caller. The returned id stays 0 for this table.
            for (int i = 0; i < array.length - 1; i++) {
                String query = array[i].trim();
                query = query.replace("'$SessionID'", id_remote.toString());
                @SuppressLint("WrongConstant") SQLiteStatement statement = db.compileStatement(query);
                statement.executeInsert();
                System.out.println(query);
            }
            // Appends quoted ids to the caller's list. The caller later passes them to
            // getAssessmentFormItemIds and updateItemIdsinAssessmentEvent.
            getAllFormItemIds(formItemIds, id_remote);
            System.out.println(formItemIds.size());
        }
        return last_inserted;
    }

    /**
     * Inserts detail values for an assessment with one reused prepared statement and no
     * transaction. INK values with Base64 data are decoded into a bitmap and stored as PNG bytes;
     * other values are stored as their raw bytes. A row that fails is reported and skipped.
     * bindString rejects null, so a null form detail, session or detail id drops that row.
     */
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
                // clearBindings removes the previous row's values, so a value left unbound in a
                // failed row cannot carry over.
                statement.clearBindings();
                statement.bindString(1, id_remote.toString());
                statement.bindString(2, assessdetailsList.get(i).getmFormDetail_id());
                statement.bindString(3, assessdetailsList.get(i).getmSession_id());

                // The type test ignores case. Base64 data that is only whitespace counts as empty
                // and falls back to the raw value.
                if (assessdetailsList.get(i).getValueType().equalsIgnoreCase("INK") && !assessdetailsList.get(i).getBase64Data().trim().isEmpty()) {
                    Bitmap bitmap = convertByteArrayToBitmap(assessdetailsList.get(i).getBase64Data().trim());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect; the bytes are
                    // what BitmapFactory decoded, re-encoded.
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

    /**
     * Saves the event and returns an event id for its session. It re-reads every mid of the
     * session and keeps the one the cursor lists last. moveToLast followed by moveToNext stops
     * after that single row. Without ORDER BY this is the last row in SQLite's order. Any failure,
     * including a null session, is reported and 0 is returned.
     */
    public int insertEventAndGetId(AssessmentEvent mAssessmentEvent) {

        int last_inserted_id = 0;

        try {
            Dao<AssessmentEvent, String> mDao = getDao(AssessmentEvent.class);
            mDao.createOrUpdate(mAssessmentEvent);
            SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            Cursor cur;
            // The session id is joined as quoted text, which SQLite converts for the numeric
            // comparison.
            String query = "Select mid from AssessmentEvent where mAssessmentSession = '" + mAssessmentEvent.getAssessmentSession().getId() + "'";
            cur = db.rawQuery(query, null);
            if (cur.getCount() > 0) {
                // Moving to the last row and then calling moveToNext runs the loop body once.
                cur.moveToLast();
                do {
                    last_inserted_id = cur.getInt(0);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception exception) {
            FirebasePostException.postException(exception);
        }

        return last_inserted_id;
    }

    /**
     * Stores incoming messages and returns how many of them were new, top-level and pending. Those
     * messages are saved as Received so getUnreadMessagesFromDb finds them. Example: three new
     * messages, two Pending with an empty HAS_PARENT, give 2. A message already stored is not
     * saved again; if its new status is Archieved it is reopened as Read with NETWORK "0". A null
     * or empty list returns 0.
     */
    public int insertMessagesToDb(ArrayList<Message> messageArrayList) {

        int pendingUnreadMessageCount = 0;

        if (messageArrayList != null && messageArrayList.size() > 0) {
            for (int i = 0; i < messageArrayList.size(); i++) {

                if (!ifMessageExist(messageArrayList.get(i).getMESSAGE_ID())) {
                    try {

                        // Status and parent are compared ignoring case, and neither getter may
                        // return null.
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

                    // The spelling Archieved matches what removeMessageFromDb writes, so both must
                    // keep the same text.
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

    /**
     * Saves each grade selection with createOrUpdate inside one try. The first failure stops the
     * rest and is reported. deleteAssessmentEventGradeSelection is the matching delete.
     */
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

    /**
     * Inserts or updates one recommendation group by its id. Errors are only printed, not
     * reported.
     */
    public void insertRecommendGroups(RecommendationsManagerGroups mRecommendationsManagerGroups) {
        try {
            Dao<RecommendationsManagerGroups, String> mDao = getDao(RecommendationsManagerGroups.class);
            mDao.createOrUpdate(mRecommendationsManagerGroups);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the event's id onto its task before saving it, so the task points at the event.
     * Events without a task are skipped. The second argument is not read here.
     */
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

    /**
     * Replaces the tasks of an assessment. It first deletes every task with mAssessmentId equal to
     * id, then saves the task of each event that has one. The delete is not caught, so an error
     * stops everything before any save.
     */
    public void insertTasksToDb(List<AssessmentEvent> mTaskList, int id) {

        // The delete runs even when the list is empty, which leaves the assessment with no tasks.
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


    /**
     * Stores the service-running flag in the single liveTracking row and mirrors the same values
     * to TrackingProvider.contentUri. ContentValues stores a boolean as 1 or 0. When the table is
     * empty, insert creates the row, and SQLite gives the INTEGER PRIMARY KEY id the value 1,
     * which the updates on id=1 later target. The other two flags stay NULL after that insert.
     */
    public void isLiveTrackingServiceRunning(boolean isRunning) {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isServiceRunning", isRunning);
        int rowCount = cursor.getCount();
        cursor.close();
        // Counting rows first chooses between update and insert without a unique conflict.
        if (rowCount > 0) {
            db.update("liveTracking", values, "id=1", null);
            // The same values go to the provider, so readers of the provider see the change
            // without opening this database.
            mContext.getContentResolver().update(TrackingProvider.contentUri, values, null, null);
        } else {
            db.insert("liveTracking", null, values);
            mContext.getContentResolver().insert(TrackingProvider.contentUri, values);
        }
    }

    /**
     * Stores the live-tracking-required flag with the same update-or-insert on row 1 and the same
     * mirror to the provider.
     */
    public void isLiveTrackingOn(boolean isRequired) {
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isLiveTrackingRequired", isRequired);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
            db.update("liveTracking", values, "id=1", null);
            mContext.getContentResolver().update(TrackingProvider.contentUri, values, null, null);
        } else {
            db.insert("liveTracking", null, values);
            mContext.getContentResolver().insert(TrackingProvider.contentUri, values);
        }

    }

    /**
     * Reads isStopFromPref from the single tracking row. No row counts as stopped and returns
     * true. A row returns true only when the flag is 1, so a NULL left by another flag's first
     * insert reads as 0 and returns false.
     */
    public boolean isTrackingStopFromPreferences() {

        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        try {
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
            // Reached only when the table is empty, since a row always returns from inside the
            // branch above.
            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores isStopFromPref the same way as the other flag setters: update row id 1 when any row
     * exists, otherwise insert, and always mirror to the provider.
     */
    public void liveTrackingStopFromPreferences(boolean isStopped) {

        SQLiteDatabase db  = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * From liveTracking", null);
        ContentValues values = new ContentValues();
        values.put("isStopFromPref", isStopped);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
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

            // TableUtils.createTable fails when a table already exists, so every model table must
            // be gone before this loop runs again.
            for (Class<?> modelClass : MODEL_CLASSES) {
                TableUtils.createTable(connectionSource, modelClass);
            }

            // The literal statements repeat the CREATE_TABLE constants at the top and must be kept
            // in step with them and with createTable.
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

    /**
     * Moves a database forward one version per case. Each case falls through into the next until
     * newVersion is reached or a case returns. Example: a file at 63 opened as 66 runs the 63, 64
     * and 65 steps. Most steps catch and report their errors and commit nothing when one fails,
     * and the version number still advances.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // Versions 25 to 34 and anything below 9 have no case and go to default, which rebuilds
        // every model table and clears the login.
        switch (oldVersion)
        {
            case 9:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 9 to 10");

                // Each step uses its own transaction, so a failure rolls back only that step.
                database.beginTransaction();

                try {
                    /*
                     * Add mIgnored field to assessmentEvent.
                     */
                    database.execSQL("ALTER TABLE assessmentevent ADD `mIgnored` SMALLINT");

                    // The new mIgnored column starts as NULL, so every existing event is set to
                    // false.
                    final ContentValues cvdeaf = new ContentValues();
                    cvdeaf.put("mIgnored", false);
                    database.update("assessmentevent", cvdeaf, null, null);

                    /*
                     * Update all assessment form details.
                     */
                    database.execSQL("ALTER TABLE assessmentformdetail ADD `mAutoPopulateMode` Varchar");
                    database.execSQL("ALTER TABLE assessmentformdetail ADD `mAutoPopulateQuery` Varchar");

                    final ContentValues cvdafdps = new ContentValues();
                    cvdafdps.put("mAutoPopulateMode", AssessmentFormDetail.AutoPopulateMode.NEVER.toString());
                    cvdafdps.put("mAutoPopulateQuery", "");
                    database.update("assessmentformdetail", cvdafdps, null, null);

                    Cursor cursor = null;
                    // Rebuilds assessmentdetail with the new model schema. Old rows are copied
                    // across with their string value stored as bytes.
                    database.execSQL("ALTER TABLE assessmentdetail RENAME TO assessmentdetail_old");

                    TableUtils.createTable(connectionSource, AssessmentDetail.class);

                    try {
                        /*
                         * Copy assessmentdetail values into the new table as string bytes.
                         */
                        cursor = database.query(
                                "assessmentdetail_old",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                        // On an empty table moveToFirst leaves the cursor after the end, so the
                        // copy loop does not run.
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            final ContentValues cvd = new ContentValues();
                            cvd.put("mId", cursor.getInt(cursor.getColumnIndex("mId")));
                            cvd.put("mAssessment_id", cursor.getInt(cursor.getColumnIndex("mAssessment_id")));
                            cvd.put("mFormDetail_id", cursor.getInt(cursor.getColumnIndex("mFormDetail_id")));
                            cvd.put("mValueType", AssessmentDetail.ValueType.STRING.toString());
                            // getBytes uses the platform default charset to turn the old text into
                            // bytes.
                            cvd.put("mValue", cursor.getString(cursor.getColumnIndex("mValue")).getBytes());
                            database.insert("assessmentdetail", null, cvd);

                            cursor.moveToNext();
                        }

                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    database.execSQL("DROP TABLE assessmentdetail_old");

                    database.setTransactionSuccessful();

                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                // Stops when the target is reached; otherwise control falls into the next case.
                if (10 == newVersion) {
                    return;
                }
            }

            case 10:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 10 to 11");

                database.beginTransaction();

                try {
                    // Existing details get the level ASSESSMENT, and existing form items get the
                    // input source USER.
                    database.execSQL("ALTER TABLE assessmentformdetail ADD `mDetailLevel` Varchar");

                    final ContentValues cvafdps = new ContentValues();
                    cvafdps.put("mDetailLevel", AssessmentFormDetail.DetailLevel.ASSESSMENT.toString());
                    database.update("assessmentformdetail", cvafdps, null, null);

                    // The new column is left NULL for existing rows.
                    database.execSQL("ALTER TABLE assessmentdetail ADD `" + "mSession_id" + "` INTEGER");

                    /*
                     * Add the input source to assessment form items.
                     */
                    database.execSQL("ALTER TABLE assessmentformitem ADD `mInputSource` Varchar");

                    final ContentValues cvafis = new ContentValues();
                    cvafis.put("mInputSource", AssessmentFormItem.InputSource.USER.toString());
                    database.update("assessmentformitem", cvafis, null, null);

                    database.setTransactionSuccessful();

                } finally {
                    database.endTransaction();
                }

                if (11 == newVersion) {
                    return;
                }

            }

            case 11:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 11 to 12");

                database.beginTransaction();

                try {
                    database.execSQL(
                            "ALTER TABLE assessment ADD `mSubmitError` Varchar");

                    /*
                     * Adjust assessment form policy and event attachment policy
                     */
                    database.execSQL(
                        "ALTER TABLE assessmenteventattachment ADD `mUuid` Varchar");

                    database.execSQL(
                        "ALTER TABLE assessmenteventattachment ADD `mIsDeleted` BOOLEAN");

                    // The three policy and option tables are created fresh with their model
                    // schemas.
                    TableUtils.createTable(connectionSource, AssessmentFormPolicy.class);
                    TableUtils.createTable(connectionSource, AssessmentEventAttachmentPolicy.class);
                    TableUtils.createTable(connectionSource, AssessmentFormItemInputOption.class);

                    // Rebuild the input style table
                    database.execSQL("ALTER TABLE assessmentformiteminputstyle RENAME TO assessmentformiteminputstyle_old");

                    TableUtils.createTable(connectionSource, AssessmentFormItemInputStyle.class);

                    // Groups form item ids by input style text. Each item's mInputStyle_id is
                    // looked up in the renamed table, and the item id stored there is added under
                    // that row's style.
                    Map<String, ArrayList<Integer>> styles = new HashMap<String, ArrayList<Integer>>();

                    // Scans every form item to follow its style link into the old table.
                    Cursor cursor1 = database.query("assessmentformitem", null, null, null, null, null, null);

                    try {
                        cursor1.moveToFirst();

                        while (!cursor1.isAfterLast()) {
                            int mInputStyle_id = cursor1.getInt(cursor1.getColumnIndex("mInputStyle_id"));

                            Cursor cursor = null;

                            try {
                                cursor =
                                    database.query("assessmentformiteminputstyle_old", new String[] {"mAssessmentFormItem_id", "mInputStyle", "mId"},
                                            "mId = " + mInputStyle_id, null, null, null, null);

                                cursor.moveToFirst();

                                while (!cursor.isAfterLast()) {

                                    String inputStyle = cursor.getString(cursor.getColumnIndex("mInputStyle"));
                                    int assessmentFormItemId = cursor.getInt(cursor.getColumnIndex("mAssessmentFormItem_id"));

                                    if (!styles.containsKey(inputStyle)) {
                                        ArrayList<Integer> itemIds = new ArrayList<Integer>();
                                        itemIds.add(assessmentFormItemId);
                                        styles.put(inputStyle, itemIds);

                                    } else {
                                        styles.get(inputStyle).add(assessmentFormItemId);
                                    }

                                    cursor.moveToNext();
                                }

                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            cursor1.moveToNext();
                        }

                    } finally {
                        cursor1.close();
                    }

                    // When no item led to a style, the map is empty, the block is skipped, and the
                    // old table is dropped.
                    Iterator<String> iterator = styles.keySet().iterator();

                    if (iterator.hasNext())
                    {
                        String inputStyle = iterator.next();

                        getGenericDao(AssessmentFormItemInputStyle.class).create((AssessmentFormItemInputStyle) null);
                        // No style object is ever built for the collected input styles, so the migration fails here.
                        throw new NullPointerException();
                    }

                    database.execSQL("DROP TABLE assessmentformiteminputstyle_old");

                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                if (12 == newVersion) {
                    return;
                }

            }

            case 12:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 12 to 13");

                database.beginTransaction();

                try {
                    database.execSQL(
                            "ALTER TABLE assessmentformiteminputoption ADD mOptionLegend VARCHAR DEFAULT ''");

                    database.setTransactionSuccessful();
                } finally
                {
                    database.endTransaction();
                }

                if (13 == newVersion) {
                    return;
                }
            }

            case 13:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 13 to 14");

                database.beginTransaction();

                try {
                    /*
                     * Update table schema.
                     */
                    database.execSQL(
                            "ALTER TABLE assessmentformiteminputoption RENAME TO assessmentformiteminputoption_old");

                    // The option table is rebuilt, and its rows are copied one at a time with the
                    // legend forced to non-null.
                    TableUtils.createTable(connectionSource, AssessmentFormItemInputOption.class);

                    /*
                     * Migrate assessmentformiteminputoption values
                     */
                    Cursor cursor = null;

                    try {
                        cursor = database.query(
                                "assessmentformiteminputoption_old",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                        cursor.moveToFirst();

                        // One ContentValues object serves every row; clear removes the previous
                        // row's values first.
                        final ContentValues cvau = new ContentValues();
                        while (!cursor.isAfterLast()) {
                            cvau.clear();
                            cvau.put("mId", cursor.getInt(cursor.getColumnIndex("mId")));
                            cvau.put("mAssessmentFormItemInputStyle_id",
                                    cursor.getInt(cursor.getColumnIndex("mAssessmentFormItemInputStyle_id")));
                            cvau.put("mOptionId", cursor.getString(cursor.getColumnIndex("mOptionId")));
                            cvau.put("mOptionValue", cursor.getString(cursor.getColumnIndex("mOptionValue")));
                            cvau.put("mOptionIcon", cursor.getBlob(cursor.getColumnIndex("mOptionIcon")));
                            cvau.put("mOptionName", cursor.getString(cursor.getColumnIndex("mOptionName")));
                            // A NULL legend becomes "", matching the DEFAULT '' added in the
                            // previous step.
                            cvau.put("mOptionLegend", (cursor.getString(cursor.getColumnIndex("mOptionLegend")) == null)
                                    ? "" : cursor.getString(cursor.getColumnIndex("mOptionLegend")));
                            database.insert("assessmentformiteminputoption", null, cvau);

                            cursor.moveToNext();
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    database.execSQL("DROP TABLE assessmentformiteminputoption_old");

                    // Existing attachments get flags 0 through the column default.
                    database.execSQL(
                        "ALTER TABLE assessmenteventattachment ADD mFlags INTEGER DEFAULT 0");

                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                if (14 == newVersion) {
                    return;
                }
            }

            case 14:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 14 to 15");

                database.beginTransaction();

                try {
                    // Creates the file cache and assessment history tables from their models.
                    TableUtils.createTable(connectionSource, FileCache.class);
                    TableUtils.createTable(connectionSource, AssessmentHistory.class);

                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                if (15 == newVersion) {
                    return;
                }
            }

            case 15:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 15 to 16");

                database.beginTransaction();

                try {
                    // Adds a sort weight and a visibility flag to forms. The flag defaults to 1,
                    // and the UPDATE then sets 1 explicitly on every existing form.
                    database.execSQL(
                            "ALTER TABLE assessmentform ADD `mFormSortWeight` INTEGER");

                    database.execSQL(
                            "ALTER TABLE assessmentform ADD `mFormVisible` BOOLEAN DEFAULT 1");

                    // A column added with a default already reads as that default on old rows, so
                    // this UPDATE only makes the value explicit.
                    database.execSQL(
                            "UPDATE assessmentform SET mFormVisible = 1");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                if (16 == newVersion) {
                    return;
                }
            }

            case 16:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 16 to 17");

                database.beginTransaction();

                try {
                    database.execSQL(
                        "ALTER TABLE assessment ADD `manufactured` LONG");

                    ContentValues data = new ContentValues();
                    // Every existing assessment gets the upgrade time, truncated to whole seconds,
                    // as its manufactured value.
                    data.put("manufactured", getDateTime());

                    /*
                     * Initialize the newly added date column.
                     */
                    database.update("assessment", data, null, null);

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                if (17 == newVersion) {
                    return;
                }
            }

            case 17:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 17 to 18");

                database.beginTransaction();

                try
                {
                    database.execSQL(
                            "ALTER TABLE assessment ADD `mQualityDescription` Varchar");

                    ContentValues data = new ContentValues();
                    data.put("mQualityDescription", "");

                    /*
                     * Initialize the newly added quality description column.
                     */
                    database.update("assessment", data, null, null);

                    // Creates the user, vehicle and quality tables that addUserDetail,
                    // addVehicleDetail and addAssessmentQuality use.
                    TableUtils.createTable(connectionSource, UserDetails.class);
                    TableUtils.createTable(connectionSource, VehicleDetails.class);
                    TableUtils.createTable(connectionSource, AssessmentQualities.class);

                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                if (18 == newVersion) {
                    return;
                }
            }

            case 18: {

                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 18 to 19");

                database.beginTransaction();
                try {
                    database.execSQL("ALTER TABLE vehicledetails ADD `VEHICLE_NAME_FIELD_NAME` Varchar");
                    database.execSQL("ALTER TABLE vehicledetails ADD `VEHICLE_DIVISION_FIELD_NAME` Varchar");
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

                if (19 == newVersion) {
                    return;
                }
            }
            case 19:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 19 to 20");

                database.beginTransaction();
                try {
                    // Each getColumnIndex probe below adds a column only when it is absent, so
                    // running the step on a file that already has them cannot fail with a
                    // duplicate column error.
                    Cursor cursor=database.rawQuery("SELECT * FROM AssessmentForm", null);
                    int formTotalScoreIndex=cursor.getColumnIndex("totalscoregained");
                    // -1 means the column is missing from the result, so the related columns are
                    // added together.
                    if(formTotalScoreIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentForm ADD `totalscoregained` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentForm ADD `scoring` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentForm ADD `maxscore` VARCHAR");
                    }

                    Cursor cursor2=database.rawQuery("SELECT * FROM Assessment", null);
                    int assessmentTotalScoreIndex= cursor2.getColumnIndex("totalscoregained");
                    if(assessmentTotalScoreIndex==-1){
                        database.execSQL("ALTER TABLE Assessment ADD `totalscoregained` VARCHAR");
                    }

                    Cursor cursor3=database.rawQuery("SELECT * FROM AssessmentEvent", null);
                    int mandatoryIndex= cursor3.getColumnIndex("mandatory");
                    if(mandatoryIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentEvent ADD `mandatory` VARCHAR");
                    }
                    Cursor cursor4=database.rawQuery("SELECT * FROM AssessmentFormItem", null);
                    int scoredIndex= cursor4.getColumnIndex("scored");
                    if(scoredIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `scored` INTEGER");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `textbox` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `scoringValue` INTEGER");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `maxEventScore` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `mandatory` VARCHAR");
                    }

                    Cursor cursor5=database.rawQuery("SELECT * FROM AssessmentFormDetail", null);
                    int valueIndex= cursor5.getColumnIndex("value");
                    if(valueIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentFormDetail ADD `value` VARCHAR");
                    }
                    // Every form detail gets value 'false', whether the column was just added or
                    // already existed.
                    String valueQury="UPDATE AssessmentFormDetail SET value = 'false'";
                    database.execSQL(valueQury);
                    //mFuelReading
                    Cursor cursor6=database.rawQuery("SELECT * FROM AssessmentSensorData", null);
                    int fuelReadingIndex= cursor6.getColumnIndex("mFuelReading");
                    if(fuelReadingIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentSensorData ADD `mFuelReading` BOOLEAN DEFAULT 0");
                    }

                    cursor.close();
                    cursor2.close();
                    cursor3.close();
                    cursor4.close();
                    cursor5.close();
                    cursor6.close();
                    Log.d("mFuelReading", "working");
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                if (20 == newVersion) {
                    return;
                }
            }
            case 20:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 20 to 21");
                // No schema work: 20 to 21 only logs and continues.
                if (21 == newVersion) {
                    return;
                }
            }
            case 21:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 21 to 22");
                database.beginTransaction();
                Cursor cursor = null;
                try {
                    cursor=database.rawQuery("SELECT * FROM Assessment", null);
                    int unitUsed= cursor.getColumnIndex("unitUsed");
                    // unitUsed is added only when the probe shows it is missing, so the step can
                    // be repeated.
                    if(unitUsed==-1){
                        database.execSQL("ALTER TABLE Assessment ADD `unitUsed` TEXT");
                    }
                    Log.d("unitUSED", "working");
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (22 == newVersion) {
                    return;
                }
            }
            case 22:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 22 to 23");

                try {
                    // Drops every model table and rebuilds through onCreate, discarding their
                    // rows. Raw tables survive because onCreate uses IF NOT EXISTS for them. When
                    // the target is above 23 this runs again in cases 23 and 24.
                    for (Class<?> modelClass : MODEL_CLASSES) {
                        TableUtils.dropTable(connectionSource, modelClass, true);
                    }
                    onCreate(database, connectionSource);
                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }
                if (23 == newVersion) {
                    return;
                }
            }
            case 23:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 23 to 24");
                try {
                    for (Class<?> modelClass : MODEL_CLASSES) {
                        TableUtils.dropTable(connectionSource, modelClass, true);
                    }
                    onCreate(database, connectionSource);
                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }
                if (24 == newVersion) {
                    return;
                }
            }
            case 24:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 24 to 25");
                try {
                    for (Class<?> modelClass : MODEL_CLASSES) {
                        TableUtils.dropTable(connectionSource, modelClass, true);
                    }
                    onCreate(database, connectionSource);
                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }
                // Clears the login after the rebuild, then returns no matter what newVersion is.
                clearLoginPreferences();
                return;
            }
            // Versions 25 to 34 have no case, so a file at 35 is the lowest that resumes
            // column-by-column migration.
            case 35:
                Log.e("Upgrading DB", "Database 35 to 36 Adding Columns in Assessment");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE assessment ADD `loggerId` TEXT");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Adding loggerId also clears the login, which forces the user to sign in again
                // after this step.
                clearLoginPreferences();
                if (36 == newVersion) {
                    return;
                }
            case 36:
                Log.e("Upgrading DB","Database 36 to 37 Adding Columns in Assessment and FormItem");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE assessmentFormItem ADD `label` TEXT");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                clearLoginPreferences();
                if (37 == newVersion) {
                    return;
                }
            case 37:
                Log.e("Upgrading DB","Database 37 to 38 Adding DoNotTrack Column  in AssessmentForm");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE AssessmentForm ADD `DoNotTrack` BOOLEAN DEFAULT 0");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (38 == newVersion) {
                    return;
                }
            case 38:
                Log.e("Upgrading DB","Database 38 to 39 Adding ImageId Column  in AssessmentEvent");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE AssessmentEvent ADD `ImageID` VARCHAR");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (39 == newVersion) {
                    return;
                }
            case 39:
                Log.e("Upgrading DB","DB 39 to 40 Adding EnrollSheet Column  in AssessmentForm,Added Courses Table");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE AssessmentForm ADD `EnrollSheet` BOOLEAN DEFAULT 0");
                    // Adds the enroll-sheet flag and creates the Courses table by hand with an
                    // autoincrement mId.
                    database.execSQL("CREATE TABLE `Courses` (`Course_ID` VARCHAR , `Course_Name` VARCHAR , `IsScheduled` VARCHAR ,`mId` INTEGER PRIMARY KEY AUTOINCREMENT )");
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (40 == newVersion) {
                    return;
                }
            case 40:
                Log.e("Upgrading DB " ,"DB 40 to 41 Adding Task Table Trackitv11 to further update");
                database.beginTransaction();
                try {
                    // Creates the task table by hand and links forms and events to tasks with new
                    // columns.
                    database.execSQL("CREATE TABLE `task` (`assignTo` VARCHAR , `description` VARCHAR , `dueDate` VARCHAR , `eventId` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `mAssessmentId` INTEGER , `priority` VARCHAR , `tasklist` VARCHAR , `title` VARCHAR )");
                    database.execSQL("ALTER TABLE AssessmentForm ADD `TaskEnabled` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE AssessmentEvent ADD `Task` INTEGER");
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                if (41 == newVersion) {
                    return;
                }
            case 41:
                Log.e("Upgrading DB " ,"DB 41 to 42 Adding Chat Groups Table");
                database.beginTransaction();
                try {
                    // IF NOT EXISTS keeps this harmless on files that already have the chat table.
                    database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Chat_Groups(groudID Text , chatUserId Text , groupName Text , groupType Text , groupAccessRole Text , groupUserList Text , groupTotalMessage Text , groupLastMessage Text , groupLastUpdate Text , groupCreated DATETIME   )");
                    database.setTransactionSuccessful();
                } catch( android.database.SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }
                if (42 == newVersion) {
                    return;
                }
            case 42:
                Log.e("Upgrading DB " ,"DB 42 to 43 Adding Curriculam table introduced>>>>");
                database.beginTransaction();
                try {
                    // Repeats the chat table statement, then creates the four curriculum tables,
                    // all with IF NOT EXISTS.
                    database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_Chat_Groups(groudID Text , chatUserId Text , groupName Text , groupType Text , groupAccessRole Text , groupUserList Text , groupTotalMessage Text , groupLastMessage Text , groupLastUpdate Text , groupCreated DATETIME   )");

                    database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRICULAM(curriculam_id Text , curriculam_name Text   )");
                    database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRCICULAM_PERSON(person_id Text , person_no Text , person_name Text   )");
                    database.execSQL("CREATE TABLE IF NOT EXISTS TABLE_CURRICULUM_FORM(form_id Text , form_name Text   )");
                    database.execSQL("CREATE TABLE IF NOT EXISTS CURRICULM_FORM_PERSON_RELATION_TABLE(curriculam_id Text , person_id Text , form_id Text , due_date Text , date_miliseconds INTEGER , form_status INTEGER   )");

                    Log.e("CurriculamTable","SuccessfullyCreated");
                    database.setTransactionSuccessful();
                } catch( android.database.SQLException e) {
                    FirebasePostException.postException(e);
                    Log.e("CurriculamTable","error");

                } finally {
                    database.endTransaction();
                }
                if (43 == newVersion) {
                    return;
                }
            case 43:
                /*1-query airplan ,task,riskmatrix*/
                Log.e("updateairplanetask","DB 43 to 44 Adding  introduced>>>>");
                // The transaction starts inside the try, so the finally block ends it even when an
                // ALTER fails.
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentform ADD `isAirplaneModeEnabled` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE task ADD `cellId` VARCHAR");
                    database.execSQL("ALTER TABLE task ADD `cellColor` VARCHAR");
                    database.execSQL("ALTER TABLE task ADD `cellValue` VARCHAR");
                    database.execSQL("ALTER TABLE task ADD `isRiskMatrixAvailable` BOOLEAN DEFAULT 0");
                    database.setTransactionSuccessful();
                }catch (android.database.SQLException e){
                    FirebasePostException.postException(e);
                    Log.e("updateairplanetask","DB 43 to 44 Error  introduced>>>>");
                }
                finally {
                    database.endTransaction();
                }
                if(44==newVersion)
                    return;
            case 44:
                Log.e("Upgrading DB","DB 44 to 45 Adding percentage column in assessment table");
                try {
                    database.beginTransaction();
                    database.execSQL(
                            "ALTER TABLE Assessment ADD `uploadingAssessmentProgress` INTEGER DEFAULT 0");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if (45 == newVersion) {
                    return;
                }
            case 45:
                Log.e("Upgrading DB","DB 45 to 46 Adding awsUploaderID column in assessment table");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE Assessment ADD `awsUploaderID` INTEGER DEFAULT 0");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(46 == newVersion)
                    return;
            case 46:
                Log.e("Upgrading DB","DB 46 to 47 Adding USER_SECONDARY_ID column in UserDetails table");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE UserDetails ADD `USER_SECONDARY_ID` VARCHAR");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(47 == newVersion)
                    return;
            case 47:
                Log.e("Upgrading DB","DB 47 to 48 Adding isSwiftlyAvailable column in UserDetails table");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentform ADD `isSwiftlyAvailable` BOOLEAN DEFAULT 0");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally
                {
                    database.endTransaction();
                }
                if(48 == newVersion)
                    return;
            case 48:
                Log.e("Upgrading DB","DB 48 to 49 Adding groupTable and FormGroupMapping in AssessmentForm table");
                try {
                    database.beginTransaction();
                    database.execSQL("CREATE TABLE IF NOT EXISTS FormGroup(id INTEGER PRIMARY KEY, groupId INTEGER , groupName Text   )");
                    database.execSQL("CREATE TABLE IF NOT EXISTS FormGroupMapping(id INTEGER PRIMARY KEY,fkFormId Text ,  fkGroupId Text ,UNIQUE (fkFormId,fkGroupId) )");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if (49 == newVersion) {
                    return;
                }
            case 49:
                Log.e("Upgrading DB","DB 49 to 50 Adding column into table to insert vehicle ID");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE task ADD `vehicleId` VARCHAR");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(50 == newVersion)
                    return;

            case 50:
                Log.e("v 971-972 Upgrading DB", "Db 50 to 51 add New tables for offline Task module");
                try {
                    database.beginTransaction();
                    database.execSQL("CREATE TABLE `tasklist` (`id` VARCHAR PRIMARY KEY , `name` VARCHAR , `isRiskMatrixNeed` BOOLEAN DEFAULT 0)");
                    database.execSQL("CREATE TABLE `task_priority` (`value` VARCHAR PRIMARY KEY , `priority_text` VARCHAR )");
                    database.execSQL("CREATE TABLE `task_assignto_users` (`id` VARCHAR PRIMARY KEY , `text` VARCHAR )");
                    database.execSQL("CREATE TABLE `task_probability` (`id` VARCHAR PRIMARY KEY , `name` VARCHAR , `displayOrder` VARCHAR )");
                    database.execSQL("CREATE TABLE `task_severity` (`id` VARCHAR PRIMARY KEY , `name` VARCHAR , `displayOrder` VARCHAR )");
                    database.execSQL("CREATE TABLE `task_risk_matrix` (`id` VARCHAR PRIMARY KEY , `value` VARCHAR , `colorCode` VARCHAR , `probabilityID` VARCHAR , `severityID` VARCHAR, `pOrder` VARCHAR , `sOrder` VARCHAR)");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }

                if(52 == newVersion)
                    return;
            // Versions 51 and 52 share this step: it adds the instructionsData blob column that
            // isColumnExists probes for.
            case 51:
            case 52:
                Log.e("v973 Upgrading DB", "DB 51 or 52 to 53 Adding instruction_data column into assessmentform");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentform ADD `instructionsData` BLOB");
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }

                if (53 == newVersion) {
                    return;
                }
            case 53:
                // Neither 53 nor 54 changes the schema; both only log and continue into 55 unless
                // 55 is the target.
                Log.e(" v974 Upgrading DB ", "DB 53 or 54 Rolled back App version 973 to 969");
            case 54:
                Log.e(" v975 Upgrading DB ", "DB 55 tasklist and instructions page Release");
                // 55 as the target stops here with nothing more applied.
                if(55 == newVersion) return;
            case 55:
                Log.e("Upgrading DB", "DB 55 to 56 Adding column into usertable for user role and mail permission");
                try {
                    database.beginTransaction();
                    // NOT NULL with DEFAULT 0 lets SQLite add the column to a table that already
                    // has rows.
                    database.execSQL("ALTER TABLE userdetails ADD `isManager` INTEGER DEFAULT 0 NOT NULL");
                    database.execSQL("ALTER TABLE userdetails ADD `haveEmailPriv` INTEGER DEFAULT 0 NOT NULL");
                    database.execSQL("CREATE TABLE `RecommendationsManagerGroups` (`groupId` VARCHAR PRIMARY KEY , `groupName` VARCHAR )");
                    database.setTransactionSuccessful();
                }
                catch (Exception e){
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(56 == newVersion) return;
            case 56:
                Log.e("Upgrading DB","DB 56 to 57 create new table for liveTracking");

                try {
                    database.beginTransaction();
                    // Creates the single-row liveTracking table used by the tracking flag methods.
                    database.execSQL("CREATE TABLE IF NOT EXISTS liveTracking(id INTEGER PRIMARY KEY ,isServiceRunning INTEGER ,isLiveTrackingRequired INTEGER ,isStopFromPref INTEGER )");
                    database.setTransactionSuccessful();
                }
                catch(Exception e){
                    FirebasePostException.postException(e);
                }
                finally{
                    database.endTransaction();
                }
                if(57 == newVersion) return;
            case 57:
                Log.e("Upgrade DB", "DB 57 to 58 alter new column isSaveSelection.");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentform ADD `isSaveSelection` BOOLEAN DEFAULT 0");
                    database.setTransactionSuccessful();
                }catch (Exception e)
                {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(58 == newVersion) return;
            case 58:
                Log.e("Upgrade DB", "DB 58 to 59 alter new column isMasterQuestionAvail.");
                Log.e("Upgrade DB", "DB 58 to 59 added new columns updatedGrades and gradeId");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentformcategory ADD `hasMasterQuestion` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE assessmentformitem ADD `isMasterQuestion` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE assessmentformitem ADD `positiveOptionId` INTEGER DEFAULT 0 ");
                    database.execSQL("ALTER TABLE assessment ADD `updatedGrades` VARCHAR");
                    database.execSQL("ALTER TABLE assessmentformiteminputoption ADD `gradeIds` VARCHAR");
                    database.setTransactionSuccessful();
                }catch (Exception e)
                {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(59 == newVersion) return;
            case 59:
                Log.e("Upgrade DB", "DB 59 to 60 alter new column hasMasterQuestionSupport.");
                Log.e("Upgrade DB", "DB 59 to 60 alter new column hasDynamicGradeSupport.");
                Log.e("Upgrade DB", "DB 59 to 60 rename  _assessmentform_old.");
                Log.e("Upgrade DB", "DB 59 to 60 create new  assessmentform.");
                Log.e("Upgrade DB", "DB 59 to 60 drop  _assessmentform_old.");
                try {
                    // Adds two support flags to forms, then rebuilds assessmentformitem with the
                    // current model schema and copies the listed columns across.
                    database.beginTransaction();
                    // update assessmentform
                    database.execSQL("ALTER TABLE assessmentform ADD `hasMasterQuestionSupport` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE assessmentform ADD `hasDynamicGradeSupport` BOOLEAN DEFAULT 0");
                    // move assessmentformitem aside to a temp table
                    database.execSQL("ALTER TABLE assessmentformitem RENAME TO _assessmentformitem_old");
                    // create table again
                    createTable(AssessmentFormItem.class);
                    // Every column named here must exist in both the renamed table and the new
                    // one, or the INSERT fails and the whole step rolls back. New columns not in
                    // the list take their model defaults.
                    String tableColumns = "formID, isMasterQuestion, label, mAssessedByDefault, mAssessmentCategory_id, mDefaultDescription_id, mId, mInputSource, mInputStyle_id, mItemId, mItemName, mandatory, maxEventScore, positiveOptionId,preAssignedScore, scored,scoringValue,textbox";
                    // putting back data from temp table
                    database.execSQL("INSERT INTO assessmentformitem (" + tableColumns + ")\n" +
                            "  SELECT " + tableColumns + "\n" +
                            "  FROM _assessmentformitem_old");

                    // drop temp table
                    database.execSQL("DROP TABLE IF EXISTS _assessmentformitem_old");

                    // The rename, re-create, copy and drop only become permanent together, once
                    // this step commits.
                    database.setTransactionSuccessful();
                    Log.e("Upgrade DB", "DB 59 to 60");
                }catch (Exception e)
                {
                    FirebasePostException.postException(e);
                }
                finally {
                    database.endTransaction();
                }
                if(60 == newVersion) return;
            case 60:
                Log.e("Upgrading DB","DB 60 to 61 Adding column location in task and added table task_labels");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE task ADD `location` VARCHAR DEFAULT '' ");
                    database.execSQL("CREATE TABLE `task_labels` (`labelId` VARCHAR PRIMARY KEY , `labelName` VARCHAR )");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if(61 == newVersion) return;

            case 61:
                Log.e("Upgrading DB","DB 61 to 62 Adding department table");
                try {
                    database.beginTransaction();
                    database.execSQL("CREATE TABLE `department` (`deptId` VARCHAR PRIMARY KEY , `name` VARCHAR )");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if(62 == newVersion) return;
            case 62:
                Log.e("Upgrading DB","DB 62 to 63 Adding multi-grades tables");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE assessmentform ADD `UseRecommendationGroup` BOOLEAN DEFAULT 0");
                    database.execSQL("CREATE TABLE `MultipleGrades` (`gradeId` VARCHAR ,`mForm_id` INTEGER , `gradeName` VARCHAR, `gradeSeq` VARCHAR, `score` VARCHAR )");
                    database.execSQL("CREATE TABLE `GradeEvents` (`eventId` VARCHAR ,`mForm_id` INTEGER, `eventName` VARCHAR , `sequence` VARCHAR )");
                    database.execSQL("CREATE TABLE `GradeEventComments` (`comment` VARCHAR ,`mForm_id` INTEGER, `eventId` VARCHAR , `gradeId` VARCHAR, `score` VARCHAR )");
                    // EventGradeSelection is the table read by getMultipleGradesSelected and
                    // written by insertSelectedEventGradesToDb.
                    database.execSQL("CREATE TABLE `EventGradeSelection` (`mId` INTEGER PRIMARY KEY,`eventId` VARCHAR ,`mAssessment_id` INTEGER , `gradeId` VARCHAR)");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if(63 == newVersion) return;

            case 63:
                Log.e("Upgrading DB","DB 63 to 64 Adding categoryId in AssessmentEvent, isDVIForm in AssessmentForm and Assessment");
                try {
                    database.beginTransaction();
                    database.execSQL("ALTER TABLE `assessmentevent` ADD `formCategoryId` VARCHAR DEFAULT '' ");
                    database.execSQL("ALTER TABLE `assessmentform` ADD `isDVIForm` BOOLEAN DEFAULT 0 ");
                    database.execSQL("ALTER TABLE `assessment` ADD `isDVIForm` BOOLEAN DEFAULT 0 ");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if(64 == newVersion) return;
            case 64:
                Log.e("Upgrading DB","DB 64 to 65 Adding documentCard and document tables");
                try {
                    database.beginTransaction();
                    // Creates the document tables with a text Id key, read by getDocCards and the
                    // getDocDetails methods.
                    database.execSQL("CREATE TABLE `DocumentCard` (`Id` VARCHAR PRIMARY KEY , `CardId` VARCHAR, `CardName` VARCHAR, `ParentId` VARCHAR, `HasChild` VARCHAR  )");
                    database.execSQL("CREATE TABLE `Document` (`Id` VARCHAR PRIMARY KEY , `DocId` VARCHAR, `DocName` VARCHAR, `Date` VARCHAR, `Type` VARCHAR,`ParentId` VARCHAR, `Version` VARCHAR, `Link` VARCHAR )");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                if(65 == newVersion) return;
            case 65:
                Log.e("Upgrading DB","DB 65 to 66 Adding isPdfForm in AssessmentForm");
                try {
                    database.beginTransaction();
                    // Adds isPdfForm, which getPDFFormsVisibility and deleteAllPdfForms filter on.
                    database.execSQL("ALTER TABLE `assessmentform` ADD 'isPdfForm' BOOLEAN DEFAULT 0 ");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                // The break keeps the last real step from falling into default, which would drop
                // every model table.
                break;

            /*
             * Any version without its own upgrade step drops and re-creates the whole schema.
             */
            default:
            {
                /*
                 * Get rid of old model-backed table.
                 */
                try {
                    // Drops every model table with errors ignored, then rebuilds through onCreate.
                    // Raw tables keep their rows.
                    for (Class<?> modelClass : MODEL_CLASSES) {
                        TableUtils.dropTable(connectionSource, modelClass, true);
                    }
                    onCreate(database, connectionSource);

                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }

                // The login is cleared because the stored users and forms are gone and must be
                // fetched again.
                clearLoginPreferences();
            }

        }
    }

    /**
     * Returns the assessment history of one person, with s as the person id, as PersonDetails
     * objects in query order. A read failure keeps the entries read before it.
     */
    public ArrayList<PersonDetails> readAssessmentsDetails(String s) {
        ArrayList<PersonDetails> assessmentDetails = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query("TABLE_Assessments", new String[]{"mFormName", "mFormDate", "mMarkedEvents"
                            , "mRecommendations", "mComments", "mPdfName"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    PersonDetails pDetails = new PersonDetails();
                    pDetails.setFormName(cursor.getString(0));
                    pDetails.setFormDate(cursor.getString(1));
                    pDetails.setMarkedEvents(cursor.getString(2));
                    pDetails.setRecommendations(cursor.getString(3));
                    pDetails.setComments(cursor.getString(4));
                    pDetails.setPdfLink(cursor.getString(5));
                    assessmentDetails.add(pDetails);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assessmentDetails;
    }
    /**
     * Returns the attendance rows of one person: date, status, entry date and notes.
     */
    public ArrayList<PersonDetails> readAttendanceDetails(String s) {
        ArrayList<PersonDetails> attendanceDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("TABLE_Attendance", new String[]{"mAttendace_attendance", "mAttendace_status", "mAttendace_entrydate", "mattendance_notes"},
                "id=?", new String[]{s}, null, null, null, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setAttendanceDate(cursor.getString(0));
                        pDetails.setAttendanceStatus(cursor.getString(1));
                        pDetails.setAttendanceEntryDate(cursor.getString(2));
                        pDetails.setAttendanceNote(cursor.getString(3));
                        attendanceDetails.add(pDetails);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attendanceDetails;
    }
    /**
     * Returns the condition periods of one person with the condition name and from and to dates.
     */
    public ArrayList<PersonDetails> readConditionDetails(String s) {
        Cursor cursor = null;
        ArrayList<PersonDetails> conditionDetails = new ArrayList<>();
        SQLiteDatabase db =this.getReadableDatabase();
        try {
             cursor = db.query("TABLE_Condition", new String[]{"mCondition_condition", "mCondition_datefrom", "mCondition_Entryto"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    PersonDetails pDetails = new PersonDetails();
                    pDetails.setConditonName(cursor.getString(0));
                    pDetails.setConditonFromDate(cursor.getString(1));
                    pDetails.setConditonToDate(cursor.getString(2));
                    conditionDetails.add(pDetails);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conditionDetails;
    }

    /**
     * Existence check: returns the stored PNO that equals the argument upper-cased with the
     * default locale, or null when no user has it.
     */
    public String readId(String pno) {
        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;
        Cursor cursor = db.query("UserDetails", new String[]{"USER_PNO"},
                "USER_PNO=?", new String[]{pno.toUpperCase(Locale.getDefault())}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(cursor.getColumnIndex("USER_PNO"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    /**
     * Returns the incident rows of one person with all five incident fields.
     */
    public ArrayList<PersonDetails> readIncidentsDetails(String s) {
        Cursor rs = null;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<PersonDetails> incidentDetails = new ArrayList<>();
        try {
            rs = db.query("TABLE_Incidents", new String[]{"mIncidentDate", "mIncidentClassification", "mIncidentType", "mIncidentLocation", "mIncidentSeverity"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setIncidentDate(rs.getString(0));
                        pDetails.setClassification(rs.getString(1));
                        pDetails.setIncidentType(rs.getString(2));
                        pDetails.setLocation(rs.getString(3));
                        pDetails.setIncidentSeverity(rs.getString(4));
                        incidentDetails.add(pDetails);

                    } while (rs.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return incidentDetails;
    }

    /**
     * Returns the display name of the last user with this exact PNO, or null. Unlike readId, the
     * PNO is not upper-cased first. The middle name is included only when it is not NULL, and runs
     * of whitespace collapse. Example: "F", NULL, "L" gives "F L".
     */
    public String readName(String pno) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME",
                        "USER_LASTNAME_NAME_FIELD_NAME"},
                "USER_PNO=?", new String[]{pno}, null, null, null, null);

        try {
            // moveToNext from the position before the first row visits every row, so the last
            // matching user wins.
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    userName = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2);
                } else {
                    userName = cursor.getString(0) + " " + cursor.getString(2);
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            // trim and the whitespace collapse hide double spaces left by empty name parts.
            return userName.trim().replaceAll("\\s+", " ");
        } else {
            return null;
        }

    }

    /**
     * Returns "Name,PNO" for the last user with this exact PNO, e.g. "F M L,P7", or null when none
     * matches. The unique id is read but does not appear in the result.
     */
    public String readNameAndID(String pno) {
        String uniqueID = null;
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_FIRSTNAME_NAME_FIELD_NAME", "USER_SECONDNAME_NAME_FIELD_NAME",
                        "USER_LASTNAME_NAME_FIELD_NAME", "USER_UNIQUE_ID_FIELD_NAME"},
                "USER_PNO=?", new String[]{pno}, null, null, null, null);

        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    userName = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2);
                } else {
                    userName = cursor.getString(0) + " " + cursor.getString(2);
                }
                uniqueID = cursor.getString(3);
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            // The PNO appended is the argument as given, not the stored value.
            return userName.trim().replaceAll("\\s+", " ") + "," + pno;
        } else {
            return null;
        }

    }

    public String readPersonId(String personId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String getId = null;

        // The query selects only the id it filters on, so this returns personId itself when the row
        // exists and null otherwise. There is no catch block, so failures reach the caller after
        // the cursor is closed.
        cursor = db.query("TABLE_EmployeeDetails", new String[]{"id"},
                "id=?", new String[]{personId}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(cursor.getColumnIndex("id"));
                    } while (cursor.moveToNext());
                }
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    /**
     * Despite the name, returns the PNO of the last user whose secondary id or PNO equals s, with
     * surrounding whitespace trimmed. Example: secondary id S1 of a user with PNO P7 gives "P7".
     * Returns null when nothing matches.
     */
    public String readPersonNameBySecondaryId(String s) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = this.getReadableDatabase();

        cursor = db.query("UserDetails", new String[]{"USER_UNIQUE_ID_FIELD_NAME", "USER_FIRSTNAME_NAME_FIELD_NAME",
                        "USER_SECONDNAME_NAME_FIELD_NAME", "USER_LASTNAME_NAME_FIELD_NAME", "USER_PNO"},
                "USER_SECONDARY_ID=? OR USER_PNO=?", new String[]{s, s}, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                do {

                    // Only column 4, the PNO, is kept. The other selected columns are read by the
                    // query but not used.
                    userName = cursor.getString(4);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (userName != null) {
            return userName.trim().replaceAll("\\s+", " ");
        } else {
            return null;
        }

    }

    /**
     * Returns the description of the quality with this id, the last row winning, or null. There is
     * no catch, so read errors reach the caller after the cursor is closed.
     */
    public String readQualityDescription(String id) {
        Cursor c = null;
        String rs = null;
        SQLiteDatabase db = this.getReadableDatabase();
        c = db.query("AssessmentQualities", new String[]{
                        "ASSESSMENT_QUALITY_DESCRIPTION"},
                "ASSESSMENT_QUALITY_ID=?", new String[]{id}, null, null, null, null);

        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rs = c.getString(c.getColumnIndex("ASSESSMENT_QUALITY_DESCRIPTION"));
                        Log.v("mQualityDesc=", rs);
                    } while (c.moveToNext());
                }
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }
        return rs;
    }

    /**
     * Returns the route id of the first route whose name and description match the arguments,
     * ignoring case and outer spaces, or null. A route with a NULL description never matches,
     * since lower(trim(NULL)) is NULL.
     */
    public String readRouteId(String route, String route_desc) {
        List<Routes> persistRouteDetails = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;

        // Both values are bound, and the same trimming and lower-casing is applied to the column
        // and the argument.
        String query = "Select *  FROM routes where lower(trim(routes.name)) = lower(trim(?)) " +
                "AND lower(trim(routes.description)) = lower(trim(?)) ";

        try (Cursor cursor = db.rawQuery(query, new String[]{route, route_desc})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Passing values
                        Routes routes = new Routes();
                        routes.setmId(cursor.getInt(cursor.getColumnIndexOrThrow("mId")));
                        routes.setRoute_Description(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        routes.setRoute_DivisionId(cursor.getString(cursor.getColumnIndexOrThrow("divisionId")));
                        routes.setRoute_DivisionName(cursor.getString(cursor.getColumnIndexOrThrow("divisionName")));
                        routes.setRoute_Name(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        routes.setRoute_Id(cursor.getString(cursor.getColumnIndexOrThrow("routeId")));
                        // Adding route to list
                        persistRouteDetails.add(routes);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
            FirebasePostException.postException(ex);
        }

        // Only the first route is used; others with the same name and description are ignored.
        if (persistRouteDetails.size() > 0) {
            Routes r = persistRouteDetails.get(0);
            getId = r.getRoute_Id();
        }

        return getId;
    }

    /**
     * Returns "Name,Description" of the first route with this routeId, or the bare name when its
     * division name is empty. With no route it returns the four-letter text "null", not a null
     * reference, so callers must compare against that text.
     */
    public String readRoutesDetail(String s) {
        List<Routes> persistRouteDetails = new ArrayList<>();
        String getRoute_Details = "null";
        try {
            QueryBuilder builder = DatabaseManager.getInstance().getHelper().getGenericDao(Routes.class).queryBuilder();
            builder.where().eq("routeId", s);
            persistRouteDetails = builder.query();
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }

        if (persistRouteDetails.size() > 0) {
            Routes r = persistRouteDetails.get(0);
            // The test is on the division name, while the text added is the description.
            if (r.getRoute_DivisionName().equalsIgnoreCase("")) {
                getRoute_Details = r.getRoute_Name();
            } else {
                getRoute_Details = r.getRoute_Name() + "," + r.getRoute_Description();
            }

        }

        return getRoute_Details;


    }

    /**
     * Existence check on the secondary id: returns the stored value that equals the argument
     * upper-cased with the default locale, or null.
     */
    public String readSecondId(String pno) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("UserDetails", new String[]{"USER_SECONDARY_ID"},
                "USER_SECONDARY_ID=?", new String[]{pno.toUpperCase(Locale.getDefault())}, null, null, null, null);

        String final_pno = null;
        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        final_pno = cursor.getString(cursor.getColumnIndex("USER_SECONDARY_ID"));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return final_pno;
    }

    /**
     * Returns the trainings of one person as course name and date, and logs how many there are.
     */
    public ArrayList<PersonDetails> readTrainingsDetails(String s) {
        ArrayList<PersonDetails> storeTrainingDetails = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query("TABLE_Trainings", new String[]{"mTrainingCourse", "mTrainingDate"},
                    "id=?", new String[]{s}, null, null, null, null);

            if (cursor != null) {
                Log.e("Trainings for person", "" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        PersonDetails pDetails = new PersonDetails();
                        pDetails.setCourseName(cursor.getString(0));
                        pDetails.setCourseDate(cursor.getString(1));
                        storeTrainingDetails.add(pDetails);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return storeTrainingDetails;
    }

    /**
     * Returns "Name, Type[Division]" of the vehicle with this unique id, the last row winning, or
     * null when none matches. A NULL type or division shows as the text null inside the label.
     */
    public String readVehicleDetails(String s) {
        Cursor rs = null;
        String new_vehicle_name = null;
        String vehicleType = null, vehicleDivisionName = null;
        String final_VehicleName = null;
        SQLiteDatabase db = this.getReadableDatabase();
        rs = db.query("VehicleDetails",
                new String[]{
                        "VEHICLE_NAME_FIELD_NAME",
                        "VEHICLE_TYPE_FIELD_NAME",
                        "VEHICLE_DIVISION_FIELD_NAME"
                },

                "VEHICLE_UNIQUE_ID_FIELD_NAME=?", new String[]{s},
                null, null, null, null);
        try {

            if (rs != null) {

                if (rs.moveToFirst()) {

                    do {

                        new_vehicle_name = rs.getString(rs.getColumnIndex("VEHICLE_NAME_FIELD_NAME"));
                        vehicleType = rs.getString(rs.getColumnIndex("VEHICLE_TYPE_FIELD_NAME"));
                        vehicleDivisionName = rs.getString(rs.getColumnIndex("VEHICLE_DIVISION_FIELD_NAME"));

                    } while (rs.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        if (new_vehicle_name != null) {
            // The brackets are added even when the division is empty, giving "Name, Type[]".
            final_VehicleName = new_vehicle_name+ ", " + vehicleType + "["+vehicleDivisionName+"]";
        } else {
            final_VehicleName = null;
        }
        return final_VehicleName;
    }

    /**
     * Existence check: returns the vehicle name itself when a vehicle has exactly that name,
     * otherwise null.
     */
    public String readVehicleId(String s) {
        Log.e("VEHICLE_NAME_FIELD_NAME", s);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String getId = null;

        cursor = db.query("VehicleDetails", new String[]{"VEHICLE_NAME_FIELD_NAME"},
                "VEHICLE_NAME_FIELD_NAME=?", new String[]{s}, null, null, null, null);

        try {
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return getId;
    }

    /**
     * Returns column 0 of the last vehicle with this exact name and type, or null. The selection
     * is "*", so the value is whatever column the table lists first.
     */
    public String readVehicleIdforLogger(String vehicle_name, String vehicle_type) {

        SQLiteDatabase db = this.getReadableDatabase();
        String getId = null;

        String query = "Select *  FROM vehicledetails where vehicledetails.VEHICLE_NAME_FIELD_NAME = ?" +
                " AND vehicledetails.VEHICLE_TYPE_FIELD_NAME= ?";

        try (Cursor cursor = db.rawQuery(query, new String[]{vehicle_name, vehicle_type})){
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        getId = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
        return getId;
    }

    /**
     * Always answers false; nothing is read from the database.
     */
    public boolean checkSavedTaskList() {
        return false;
    }


    /**
     * For each (detail id, form detail id) entry, such as the map from getFormDetailIds, sets
     * mFormDetail_id on this assessment's detail rows with that mDetailId. Example:
     * {"assessor_id": 41} writes 41 to those rows. The first failure stops the remaining entries.
     */
    public void updateAssessmentDetailIds(HashMap<String, Integer> ids, long assessmemntId) {
        try {
            for (int i = 0; i < ids.size(); i++) {
                UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                        .getGenericDao(AssessmentDetail.class).updateBuilder();
                // keySet().toArray() is rebuilt on every pass, but the map is not changed in the
                // loop, so index i names the same key in both places.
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


    /**
     * Writes each quality's id and description to the rows whose ASSESSMENT_COMMON_ID is '1', the
     * marker addAssessmentQuality sets. One UPDATE runs per list element, and the final count
     * query only feeds the log.
     */
    public void updateAssessmentQuality(ArrayList<AssessmentQuality> assessmentQualityIDs) {
        int i = 0;
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        while (i < assessmentQualityIDs.size()) {

            ContentValues assessmentQualities = new ContentValues();

            assessmentQualities.put("ASSESSMENT_QUALITY_ID", assessmentQualityIDs.get(i).getQualityId());
            assessmentQualities.put("ASSESSMENT_QUALITY_DESCRIPTION", assessmentQualityIDs.get(i).getQualityDescription());

            // The filter matches rows, not one quality, so the ids in the list do not choose which
            // row changes.
            dbHandler.update("AssessmentQualities", assessmentQualities, "ASSESSMENT_COMMON_ID ='1'", null);

            i++;
        }
        Cursor cursor = null;
        try {
            cursor = dbHandler.query("AssessmentQualities", null, null, null, null, null, null);
            Log.e("AssessQualities update ", cursor.getCount() + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets a fixed defaultValue, a comma-separated pair of values, on the form detail with this
     * mId. Failures are reported.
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
     * Marks the relation row for curriculum, person and form as attempted (form_status 1). Returns
     * true when at least one row changed, so false means no such relation exists.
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
     * Creates the model table if it is missing and reports ORMLite errors. The 59 to 60 upgrade
     * uses it to re-create assessmentformitem.
     */
    public <T> void createTable(Class<T> table) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), table);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Despite the name, drops the model table with errors ignored, rather than just deleting its
     * rows. Further use needs createTable first.
     */
    public <T> void truncateTable(Class<T> table) {
        try {
            TableUtils.dropTable(getConnectionSource(), table, true);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Looks a vehicle up by its name column, despite the parameter name. Returns "Type[Division]",
     * or just the type when the division is empty, with both parts trimmed. A missing vehicle or a
     * NULL type or division gives null.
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
        // Both parts must be non-null for a result, so a vehicle with a NULL division is treated
        // like a missing one.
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
     * Same output as readVehicleName, but the vehicle is found by its unique id column.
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
     * Existence check: the argument is compared against the unique id column, and the stored id
     * comes back when it exists, otherwise null.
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
     * Returns the unique id of the last vehicle whose name and type equal the arguments, ignoring
     * case and outer spaces, or null. Single quotes are doubled before the values are placed
     * inside the SQL literals, so "A'B" becomes 'A''B'. The third argument is not read.
     */
    public String readVehicleUniqueId(String vehicle_name, String vehicle_type, String vehicle_unique_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String vehicle_uniqueId = null;
        // Doubling quotes is what stops a quote inside a name from closing the literal early.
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
     * Updates existing vehicles by unique id with name, type and division. A vehicle with no
     * matching row is not inserted; addVehicleDetail handles new ones.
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

            // The id is bound as text, so it must match how the insert stored it.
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
     * Updates users by unique id with names and PNO. Unlike addUserDetail, a blank middle name is
     * written as given rather than as NULL, and the name readers only treat NULL as absent.
     * Manager flag, email privilege and secondary id are left unchanged.
     */
    public void updateUserDetail(ArrayList<PersonDetails> personDetails) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        for (int i = 0; i < personDetails.size(); i++) {

            ContentValues values = new ContentValues();
            // The middle name is written without the NULL conversion addUserDetail applies.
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
     * Inserts the event or updates it by id through a fresh DAO. Errors are reported.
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
     * Saves each event separately, so one failure is reported and the rest are still saved.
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
     * Takes event ids ordered newest first, as getAssessmentEventByItemId returns them, and keeps
     * one active. Example: [9, 7, 4] leaves 9 with mIgnored 0 and sets 1 on 7 and 4.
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
            // The id is quoted text in the WHERE clause; SQLite converts it for the integer mId
            // comparison.
            dbHandler.update("assessmentevent", values, "mId ='" + String.valueOf(eventIds.get(i)) + "'", null);
        }
    }

    /**
     * Walks two parallel lists. eventValues[i] is written as mAssessmentFormItem on the session's
     * events whose formItemId equals assessmentFormDetailIds[i] without its quotes. Example:
     * ["101"] and ["'A1'"] point A1's events at item 101. The second list must be at least as long
     * as the first. This is the last step after insertData and getAssessmentFormItemIds.
     */
    public void updateItemIdsinAssessmentEvent(List<String> eventValues, List<String> assessmentFormDetailIds, Integer assessmentSession) {
        try {
            for (int i = 0; i < eventValues.size(); i++) {
                UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                        .getGenericDao(AssessmentEvent.class).updateBuilder();
                // The value goes in as a string; ORMLite and SQLite convert it for the column.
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
     * Deletes every task whose mAssessmentId equals the argument, despite the parameter name.
     * insertTasksToDb calls it before saving the new set.
     */
    public void removeEventTasks(int eventId) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        dbHandler.delete("Task", "mAssessmentId= ?",
                new String[]{eventId + ""});
    }

    /**
     * Copies a database file over the live one and then kills the process, so the next start opens
     * the restored file. A null path restores the default backup that backupDb writes. Copy errors
     * are reported, and the process is killed even when the copy fails.
     */
    public void restoreDb(File path) {
        File oldDb = new File(this.getWritableDatabase().getPath());
        File newDb = null;
        String appDirectory = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment";
        String fileName = "VigilAssessmentDB.sqlite";
        // The default path is the same folder and file name that backupDb writes.
        if (path == null) {
            newDb = new File(appDirectory, fileName);
        } else {
            newDb = path;
        }

        // Opening the output stream truncates the live file before the copy starts, while the
        // helper's connection is still open.
        try (FileInputStream inputStream = new FileInputStream(newDb)) {
            try (FileOutputStream outputStream = new FileOutputStream(oldDb)) {
                outputStream.getChannel().transferFrom(inputStream.getChannel(), 0, inputStream.getChannel().size());
            }
        } catch (IOException e) {
            FirebasePostException.postException(e);
        }
        // Ending the process drops the open connection, so no stale cached state survives the
        // restore.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Rebuilds the database file to give back free pages. VACUUM fails when run inside an open
     * transaction.
     */
    public void vacuumDatabase() {
        getWritableDatabase().execSQL("VACUUM");
    }

    /**
     * Sets the awsID column of the assessment with this mId. The id is bound as text.
     */
    public void setAssessmentAwsID(String AssessmentID, String awsID) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("awsID", awsID);

        dbHandler.update("Assessment", cv, "mId =?", new String[]{String.valueOf(AssessmentID)});
    }

    /**
     * Sets the status and submit error of the assessment with this mId. The time stamp argument is
     * not written.
     */
    public void setAssessmentAwsReasonWhileUploading(String assessmentID,String status,String timeStamp,String submitError) {
        SQLiteDatabase dbHandler = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        ContentValues statusCv = new ContentValues();
        statusCv.put("mAssessmentStatus", status);
        statusCv.put("mSubmitError", submitError);
        dbHandler.update("Assessment", statusCv, "mId =?", new String[]{String.valueOf(assessmentID)});

    }

    /**
     * Archives a message: NETWORK becomes "1" and status Archieved, the spelling
     * insertMessagesToDb checks for. Returns true even when the update fails or matches no row.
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
     * Writes loggerId for the assessment with this mId; checkLoggerId reads it back.
     */
    public void updateLoggerId(String loggerID, long assessmentId) {

        try {
            UpdateBuilder updateBuilder = DatabaseManager.getInstance().getHelper()
                    .getGenericDao(Assessment.class).updateBuilder();
            updateBuilder.updateColumnValue("loggerId", loggerID);
            updateBuilder.where().eq("mId", assessmentId);
            updateBuilder.update();
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Reads the service-running flag from the tracking row. An empty table gives false, while
     * isTrackingStopFromPreferences gives true for an empty table.
     */
    public boolean isLiveTrackingServiceRunning() {
        Cursor cursor = DatabaseManager.getInstance().getHelper().getWritableDatabase()
                .rawQuery("Select * From liveTracking", null);
        try {
            if (cursor.getCount() == 0) {
                return false;
            }
            // A NULL flag reads as 0 through getInt, so a row created by another flag setter
            // counts as not running.
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("isServiceRunning")) == 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns all documents whose ParentId is any of the given ids, in query order. The ids are
     * quoted and put in an IN list, e.g. ["a", "b"] gives ('a','b'). An empty list gives "in ()",
     * which SQLite accepts and which matches nothing.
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
        // Only the quoted, escaped id list is joined into this SQL.
        String selectQuery = "Select * from " + "document" + " where ParentId" + " in " + "(" + list + ");";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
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
     * Updates the message total, last message and last update time of one group and user pair, all
     * stored as text. No matching row means no change and no error.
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
