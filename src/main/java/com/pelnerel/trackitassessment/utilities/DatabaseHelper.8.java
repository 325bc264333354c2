package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputStyle;
import com.pelnerel.trackitassessment.models.AssessmentFormPolicy;
import com.pelnerel.trackitassessment.models.AssessmentHistory;
import com.pelnerel.trackitassessment.models.AssessmentQualities;
import com.pelnerel.trackitassessment.models.FileCache;
import com.pelnerel.trackitassessment.models.UserDetails;
import com.pelnerel.trackitassessment.models.VehicleDetails;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class for managing Database creation and version management.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // The cases deliberately have no break between them. Starting at oldVersion, every later
        // step runs in order, and each step returns once the schema has reached newVersion. A new
        // step belongs after the last one, before the final break, and needs the same check, or
        // devices upgrading from older versions will skip it.
        switch (oldVersion)
        {
            case 9:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 9 to 10");

                // Each step runs in its own transaction. If a step ends without
                // setTransactionSuccessful, endTransaction rolls back only that step.
                database.beginTransaction();

                try {
                    /*
                     * Add mIgnored field to assessmentEvent.
                     */
                    database.execSQL("ALTER TABLE assessmentevent ADD `mIgnored` SMALLINT");

                    // SQLite's ALTER TABLE ADD leaves the new column NULL on existing rows, so
                    // each added column is filled here for every row. A null where clause in
                    // update means all rows.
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
                    // The column type of assessmentdetail changes, so the table is rebuilt: the
                    // old table is renamed aside, a new one is created from the model, rows are
                    // copied and the old one is dropped. The rename must come first because
                    // createTable needs the name to be free.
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
                        // On an empty table moveToFirst fails and isAfterLast is true, so the loop
                        // body never runs.
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            final ContentValues cvd = new ContentValues();
                            // mId is copied as is, so rows that point at a detail by id still
                            // match after the rebuild.
                            cvd.put("mId", cursor.getInt(cursor.getColumnIndex("mId")));
                            cvd.put("mAssessment_id", cursor.getInt(cursor.getColumnIndex("mAssessment_id")));
                            cvd.put("mFormDetail_id", cursor.getInt(cursor.getColumnIndex("mFormDetail_id")));
                            // Every copied row is typed STRING. Its text is stored as the bytes
                            // from String.getBytes(), which on Android are UTF-8.
                            cvd.put("mValueType", AssessmentDetail.ValueType.STRING.toString());
                            cvd.put("mValue", cursor.getString(cursor.getColumnIndex("mValue")).getBytes());
                            database.insert("assessmentdetail", null, cvd);

                            cursor.moveToNext();
                        }

                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    // The old table is dropped only after all rows are copied. If anything before
                    // setTransactionSuccessful throws, the rollback restores the original table.
                    database.execSQL("DROP TABLE assessmentdetail_old");

                    database.setTransactionSuccessful();

                } catch (SQLException e) {
                    FirebasePostException.postException(e);

                } finally {
                    database.endTransaction();
                }

                // Stop once the target version is reached; otherwise fall through to the next
                // step.
                if (10 == newVersion) {
                    return;
                }
            }

            // Existing form details get detail level ASSESSMENT, existing form items get input
            // source USER, and mSession_id stays NULL on old details.
            case 10:
            {
                Log.i("DatabaseHelper", "onUpgrade() Migrating DB schema from version 10 to 11");

                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE assessmentformdetail ADD `mDetailLevel` Varchar");

                    final ContentValues cvafdps = new ContentValues();
                    cvafdps.put("mDetailLevel", AssessmentFormDetail.DetailLevel.ASSESSMENT.toString());
                    database.update("assessmentformdetail", cvafdps, null, null);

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
                    // This step has no catch, so any failure rolls it back and leaves onUpgrade
                    // without running later steps.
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

                    // The three new tables are created before the input style table is rebuilt.
                    TableUtils.createTable(connectionSource, AssessmentFormPolicy.class);
                    TableUtils.createTable(connectionSource, AssessmentEventAttachmentPolicy.class);
                    TableUtils.createTable(connectionSource, AssessmentFormItemInputOption.class);

                    // Rebuild the input style table
                    database.execSQL("ALTER TABLE assessmentformiteminputstyle RENAME TO assessmentformiteminputstyle_old");

                    TableUtils.createTable(connectionSource, AssessmentFormItemInputStyle.class);

                    // Maps each input style text to the ids of the form items that use it, read
                    // from the renamed old table.
                    Map<String, ArrayList<Integer>> styles = new HashMap<String, ArrayList<Integer>>();

                    Cursor cursor1 = database.query("assessmentformitem", null, null, null, null, null, null);

                    try {
                        cursor1.moveToFirst();

                        while (!cursor1.isAfterLast()) {
                            int mInputStyle_id = cursor1.getInt(cursor1.getColumnIndex("mInputStyle_id"));

                            Cursor cursor = null;

                            try {
                                // Looks up the old style row whose mId equals this form item's
                                // mInputStyle_id. The id is an int, so no quoting is needed.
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

                    Iterator<String> iterator = styles.keySet().iterator();

                    if (iterator.hasNext())
                    {
                        String inputStyle = iterator.next();

                        getGenericDao(AssessmentFormItemInputStyle.class).create(null);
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
                    // With DEFAULT '' SQLite fills the new column on existing rows, so no separate
                    // update is needed.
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

                    // The option table is rebuilt from the current model after the rename; the old
                    // rows are copied into it below.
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

                        // One ContentValues is reused for all rows. It is cleared on each pass so
                        // no value from the previous row carries over.
                        final ContentValues cvau = new ContentValues();
                        while (!cursor.isAfterLast()) {
                            cvau.clear();
                            // mId is kept, so style links and other references to options keep
                            // pointing at the same rows.
                            cvau.put("mId", cursor.getInt(cursor.getColumnIndex("mId")));
                            cvau.put("mAssessmentFormItemInputStyle_id",
                                    cursor.getInt(cursor.getColumnIndex("mAssessmentFormItemInputStyle_id")));
                            cvau.put("mOptionId", cursor.getString(cursor.getColumnIndex("mOptionId")));
                            cvau.put("mOptionValue", cursor.getString(cursor.getColumnIndex("mOptionValue")));
                            cvau.put("mOptionIcon", cursor.getBlob(cursor.getColumnIndex("mOptionIcon")));
                            cvau.put("mOptionName", cursor.getString(cursor.getColumnIndex("mOptionName")));
                            // A NULL legend becomes "", the same value the previous step gave as
                            // its column default.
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

                    // Existing attachments get mFlags 0 from the column default.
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
                    // Both tables are new, so no existing rows need migrating.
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
                    database.execSQL(
                            "ALTER TABLE assessmentform ADD `mFormSortWeight` INTEGER");

                    database.execSQL(
                            "ALTER TABLE assessmentform ADD `mFormVisible` BOOLEAN DEFAULT 1");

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
                    // getDateTime() is called once, so every existing assessment gets the same
                    // value.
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
                    // Existing assessments get an empty quality description rather than NULL.
                    data.put("mQualityDescription", "");

                    /*
                     * Initialize the newly added quality description column.
                     */
                    database.update("assessment", data, null, null);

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
            // Before each ALTER this step asks SELECT * whether the column exists; getColumnIndex
            // returns -1 when it does not. Running it on a table that already has the columns
            // therefore doesn't fail. Within a group only the first column is checked, on the
            // assumption that the rest were added with it.
            case 19:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 19 to 20");

                database.beginTransaction();
                try {
                    Cursor cursor=database.rawQuery("SELECT * FROM AssessmentForm", null);
                    int clientNameColumnIndex=cursor.getColumnIndex("totalscoregained");
                    if(clientNameColumnIndex==-1){
                        database.execSQL("ALTER TABLE AssessmentForm ADD `totalscoregained` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentForm ADD `scoring` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentForm ADD `maxscore` VARCHAR");
                    }

                    Cursor cursor2=database.rawQuery("SELECT * FROM Assessment", null);
                    int totalScore= cursor2.getColumnIndex("totalscoregained");
                    if(totalScore==-1){
                        database.execSQL("ALTER TABLE Assessment ADD `totalscoregained` VARCHAR");
                    }

                    Cursor cursor3=database.rawQuery("SELECT * FROM AssessmentEvent", null);
                    int totalScore1= cursor3.getColumnIndex("mandatory");
                    if(totalScore1==-1){
                        database.execSQL("ALTER TABLE AssessmentEvent ADD `mandatory` VARCHAR");
                    }
                    Cursor cursor4=database.rawQuery("SELECT * FROM AssessmentFormItem", null);
                    int totalScore4= cursor4.getColumnIndex("scored");
                    if(totalScore4==-1){
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `scored` INTEGER");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `textbox` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `scoringValue` INTEGER");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `maxEventScore` VARCHAR");
                        database.execSQL("ALTER TABLE AssessmentFormItem ADD `mandatory` VARCHAR");
                    }

                    Cursor cursor5=database.rawQuery("SELECT * FROM AssessmentFormDetail", null);
                    int totalScore5= cursor5.getColumnIndex("value");
                    if(totalScore5==-1){
                        database.execSQL("ALTER TABLE AssessmentFormDetail ADD `value` VARCHAR");
                    }
                    // This runs whether or not the column already existed, so value becomes
                    // 'false' on every form detail row.
                    String valueQury="UPDATE AssessmentFormDetail SET value = 'false'";
                    database.execSQL(valueQury);
                    //mFuelReading
                    Cursor cursor6=database.rawQuery("SELECT * FROM AssessmentSensorData", null);
                    int totalScore6= cursor6.getColumnIndex("mFuelReading");
                    if(totalScore6==-1){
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
            // Version 20 changes no schema; it only falls through.
            case 20:{
                Log.i("DatabaseHelper", ">>>>>>>>>>>onUpgrade()<<<<<<<<<<< Migrating DB schema from version 20 to 21");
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
                    if(unitUsed==-1){
                        database.execSQL("ALTER TABLE Assessment ADD `unitUsed` TEXT");
                    }
                    Log.d("unitUSED", "working");
                    database.setTransactionSuccessful();
                }
                finally {
                    // The transaction ends before the cursor closes. Both happen in finally, so
                    // they also run when the step throws.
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

                // This step runs outside a transaction. Every MODEL_CLASSES table is dropped, with
                // ignoreErrors true so a missing table doesn't stop the loop, and is rebuilt by
                // onCreate. All rows in those tables are lost.
                try {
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
            // This step returns whatever newVersion is, so upgrades starting at 22, 23 or 24 end
            // here with the schema onCreate builds and with login preferences cleared. Versions 25
            // to 34 have no case and go to default.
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
                clearLoginPreferences();
                return;
            }
            // From here on the steps only add columns or tables. Steps 35 to 40 have no catch, so
            // a failing statement rolls that step back and leaves onUpgrade. Steps 35 and 36 also
            // clear login preferences.
            case 35:
                Log.e("Upgrading DB", "Database 35 to 36 Adding Columns in Assessment");
                database.beginTransaction();

                try {
                    database.execSQL("ALTER TABLE assessment ADD `loggerId` TEXT");

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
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
                    // Courses is created without IF NOT EXISTS, so this statement throws if the
                    // table already exists.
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
                    // Steps 41 to 43 catch android.database.SQLException; a failure is reported,
                    // that step rolls back, and later steps still run.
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
                    // Repeats the chat group table from step 41. IF NOT EXISTS makes it a no-op
                    // when that table is already there.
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
                    // The UNIQUE pair rejects a second mapping of the same form to the same group.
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
            // Versions 51 and 52 share one step that adds instructionsData.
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
            // Versions 53 and 54 change no schema; they only log and fall through, and return once
            // the target is 55.
            case 53:
                Log.e(" v974 Upgrading DB ", "DB 53 or 54 Rolled back App version 973 to 969");
            case 54:
                Log.e(" v975 Upgrading DB ", "DB 55 tasklist and instructions page Release");
                if(55 == newVersion) return;
            case 55:
                Log.e("Upgrading DB", "DB 55 to 56 Adding column into usertable for user role and mail permission");
                try {
                    database.beginTransaction();
                    // SQLite only allows adding a NOT NULL column when it has a non-null default;
                    // existing users get 0 in both columns.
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
                    database.beginTransaction();
                    // update assessmentform
                    database.execSQL("ALTER TABLE assessmentform ADD `hasMasterQuestionSupport` BOOLEAN DEFAULT 0");
                    database.execSQL("ALTER TABLE assessmentform ADD `hasDynamicGradeSupport` BOOLEAN DEFAULT 0");
                    // move assessmentformitem aside to a temp table
                    database.execSQL("ALTER TABLE assessmentformitem RENAME TO _assessmentformitem_old");
                    // create table again
                    createTable(AssessmentFormItem.class);
                    // Every column in this list must exist in both the old and the new table.
                    // Columns of the new table that are not listed get their defaults. mId is
                    // copied, so ids stay the same.
                    String tableColumns = "formID, isMasterQuestion, label, mAssessedByDefault, mAssessmentCategory_id, mDefaultDescription_id, mId, mInputSource, mInputStyle_id, mItemId, mItemName, mandatory, maxEventScore, positiveOptionId,preAssignedScore, scored,scoringValue,textbox";
                    // putting back data from temp table
                    database.execSQL("INSERT INTO assessmentformitem (" + tableColumns + ")\n" +
                            "  SELECT " + tableColumns + "\n" +
                            "  FROM _assessmentformitem_old");

                    // drop temp table
                    database.execSQL("DROP TABLE IF EXISTS _assessmentformitem_old");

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
                    database.execSQL("ALTER TABLE `assessmentform` ADD 'isPdfForm' BOOLEAN DEFAULT 0 ");
                    database.setTransactionSuccessful();
                }
                catch( Exception e) {
                    FirebasePostException.postException(e);
                } finally {
                    database.endTransaction();
                }
                // The last step ends the switch here, so an upgrade from a known version never
                // reaches default.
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
                    // Versions with no case, such as those below 9, 25 to 34 and above 65, lose
                    // every row in the MODEL_CLASSES tables. dropTable with true ignores errors,
                    // so a missing table does not stop the loop before onCreate rebuilds the
                    // schema.
                    for (Class<?> modelClass : MODEL_CLASSES) {
                        TableUtils.dropTable(connectionSource, modelClass, true);
                    }
                    onCreate(database, connectionSource);

                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }

                // Login preferences are cleared after the tables are wiped, as in step 24.
                clearLoginPreferences();
            }

        }
    }
}
