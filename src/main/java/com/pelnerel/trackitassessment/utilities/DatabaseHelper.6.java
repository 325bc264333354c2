package com.pelnerel.trackitassessment.utilities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.EmbedRecommendItem;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.recommendationGroup.EventGradeSelection;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import formheader.ColumnItem;

/**
 * Covers the getColumnIndex lookups passed straight to the cursor getters. A column missing from
 * the result gives -1, and the read then throws inside the methods' try blocks.
 */
@SuppressLint("Range")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * One DAO is kept per entity class, keyed by class name and compared case-insensitively. An
     * entry is added only after getDao succeeds, so a failed lookup is retried on the next call.
     */
    private final ArrayList<Pair<String, Object>> mDaoCache = new ArrayList<>();

    public ArrayList<ColumnItem> getFormHeader(String curriculumId) {
        ArrayList<ColumnItem> names = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // GROUP BY on form_id returns each form once, even when several relation rows link it to
        // the curriculum.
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
            // Rows added before a failure stay in the returned list, so a partial list is
            // possible.
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    /**
     * Returns the cached DAO for the class, or creates and caches one. On SQLException it logs and
     * returns null, so callers that chain queryBuilder() on the result must be prepared for a
     * null.
     */
    public <T> Dao<T, Integer> getGenericDao(Class<T> entityClass) {
        Dao<T, Integer> daoObject = null;
        // The scan does not stop at the first match. If duplicate names were ever cached, the last
        // matching entry would be used.
        for (Pair<String, Object> cached : mDaoCache) {
            if (cached != null && cached.first.equalsIgnoreCase(entityClass.getName())) {
                daoObject = (Dao<T, Integer>) cached.second;
            }
        }
        try {
            if (daoObject == null) {
                daoObject = getDao(entityClass);
                mDaoCache.add(new Pair<String, Object>(entityClass.getName(), daoObject));
            }
        } catch (SQLException e) {
            Log.e("DatabaseHelper", "Could not retrieve DAO.", e);
        }

        return daoObject;
    }

    /**
     * Builds "name(description)", or just the name when the description is empty, e.g. "R1" with
     * "North" gives "R1(North)". Only the four selected columns are filled on each Routes object.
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
            String routeDetails = allRoutes.get(routeCount).getRoute_Name();
            String division_Name = allRoutes.get(routeCount).getRoute_DivisionName();
            String routeWithDivision = "";
            if (allRoutes.get(routeCount).getRoute_Description().equalsIgnoreCase("")) {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name();
            } else {
                routeWithDivision = allRoutes.get(routeCount).getRoute_Name() + "(" + allRoutes.get(routeCount).getRoute_Description() + ")";
            }
            route_Name.add(routeWithDivision);
        }
        return route_Name;
    }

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

                        // Each entry is "type(plate)", e.g. "Truck(ABC123)". Column 0 is the name
                        // field and column 1 the type field, so the SELECT order must stay as
                        // written.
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

        // The filter runs even when no ids were read, including after an exception.
        return filterFormsCheckingDept(
                customIds, curriculumId);
    }

    public HashMap<String, MatrixCellData> getMatrixMappedData() {
        HashMap<String, MatrixCellData> allMappedData = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_risk_matrix";

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The key is "probabilityID-severityID", e.g. probability 3 and severity 2
                    // give "3-2". A second row with the same pair replaces the first.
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
     * Returns 0 when no group row matches. A value that is not a whole number makes Long.parseLong
     * throw NumberFormatException, which is not caught here.
     */
    public long getMessageCount(String groupId, String loggedInId) {
        long count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();

        String[] columns = {
                "groupTotalMessage"
        };

        // Column names are used exactly as the table defines them.
        String selection = "groudID=? AND chatUserId=?";
        String[] selectionArgs = {groupId, loggedInId};
        Cursor cursor = db.query("TABLE_Chat_Groups", columns, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            String string = cursor.getString(0);
            count = Long.parseLong(string);
        }

        return count;
    }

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

    public ArrayList<EventGradeSelection> getMultipleGradesSelected(int assessmentId) {

        ArrayList<EventGradeSelection> eventGradeSelectionsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Each selection carries only gradeId and eventId; other fields keep their defaults.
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

    public HashMap<String, Integer> getPDFFormsVisibility() {

        HashMap<String, Integer> selectedGradeMapNew = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Maps form id to its mFormVisible value for PDF forms only. A repeated form id keeps the
        // later row.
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
     * Returns the last event in the list for this session and form item, or null when none exist.
     * The query has no ORDER BY, so "last" follows the database's return order. Unlike the other
     * lookups, SQLException reaches the caller here.
     */
    public AssessmentEvent getPreviousAttemptedEvent(int sessionId, int formItemId) throws SQLException {
        Dao<AssessmentEvent, Integer> queryEventBuilder = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEvent.class);
        QueryBuilder<AssessmentEvent, Integer> queryEvent = queryEventBuilder.queryBuilder();
        final Where<AssessmentEvent, Integer> where = queryEvent.where();
        where.eq("mAssessmentSession", sessionId).and().eq("mAssessmentFormItem", formItemId);
        PreparedQuery<AssessmentEvent> plannedQuery = queryEvent.prepare();
        final List<AssessmentEvent> assessmentEvent = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEvent.class).query(plannedQuery);
        if (assessmentEvent.size() == 0) return null;
        final AssessmentEvent event = assessmentEvent.get(assessmentEvent.size() - 1);
        return event;
    }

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

    public List<EmbedRecommendItem> getRecommendItemList() {
        List<EmbedRecommendItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Managers need both haveEmailPriv = 1 and isManager = 1. Group rows are read under the
        // first select's column names, so sorting by FullName also sorts group names. Sorting by
        // type puts every 'Group' row before every 'Manager' row. A name is joined with no space,
        // e.g. "Ann", "Lee", "P1" gives "AnnLee, P1".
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
                    // Read by position: 0 is the id, 1 is the display name and 2 is the type.
                    // Changing the select order changes these fields.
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
     * Same as getLoggerRouteDetails but joined with a comma, e.g. "R1,North".
     * getRouteWithDescFromSwiftly produces this same form for a route with a non-null description.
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
            String routeDetails = allRoutes.get(routeCount).getRoute_Name();
            String division_Name = allRoutes.get(routeCount).getRoute_DivisionName();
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
     * Returns "name,description", or just the name when the description is null. With several rows
     * of the same name, the last row wins. Returns an empty string when no route matches or the
     * read fails.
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

    public ArrayList<MatrixRowData> getRowDataFromDB() {

        ArrayList<MatrixRowData> allMatrixRowData = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "Select * from task_probability";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // displayOrder is passed through as a string. Rows keep the database's return
                    // order, not display order.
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
     * Null when no user has this PNO. With several matches, the last row's value is returned.
     */
    public String getSecondaryIdByPno(final String assignedTo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "UserDetails";
        String columns_fetched = "USER_SECONDARY_ID";

        Cursor cursor = db.query(selectQuery, new String[]{columns_fetched}, "USER_PNO=?", new String[]{assignedTo}, null, null, null, null);
        String usernameLetters = null;

        try {
            if (cursor.moveToFirst()) {
                do {
                    usernameLetters = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usernameLetters;
    }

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
                    // Only a stored 1 enables the risk matrix. Any other value, including null
                    // read as 0, leaves it off.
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
     * The PNO is upper-cased with the device locale before matching. Returns "0" if reading fails,
     * null when no user matches, and the last row's id when several match.
     */
    public String getUserUniqueId(String curp) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "UserDetails";
        String columns_fetched = "USER_UNIQUE_ID_FIELD_NAME";

        Cursor cursor = db.query(selectQuery, new String[]{columns_fetched}, "USER_PNO=?", new String[]{curp.toUpperCase(Locale.getDefault())}, null, null, null, null);
        String usernameLetters = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        usernameLetters = cursor.getString(cursor.getColumnIndex(columns_fetched));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
                return "0";
            } finally {
                cursor.close();
            }
        }
        return usernameLetters;
    }
}
