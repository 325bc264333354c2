/*
 * Wraps the ORMLite DAOs of one DatabaseHelper in a single process-wide DatabaseManager. It gives
 * the app named reads and writes for assessments, sessions, events, attachments, sensor data,
 * installed assessment forms and cached assessment histories. init must run once before
 * getInstance returns anything but null, and every method then reaches the database through that
 * same helper. Reads build QueryBuilder or Where chains on column names and return a row, a list
 * or a flag, while writes call create, update, createOrUpdate or delete. Form import and full
 * assessment deletion run inside TransactionManager transactions. Each caught exception goes to
 * FirebasePostException.postException, and the method then returns null, false, -1, what it has
 * built so far, or nothing.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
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
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.AssessmentUnmarkedItem;
import com.pelnerel.trackitassessment.models.FileCache;
import com.pelnerel.trackitassessment.models.RoadeoModel;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEventComments;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEvents;
import com.pelnerel.trackitassessment.recommendationGroup.MultipleGrades;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DatabaseManager
{
    /**
     * Log tag used by the debug messages in importAssessmentForm.
     */
    private static final String TAG = "DatabaseHelper";
    /**
     * Set by init and handed out by getInstance; it stays null until init has run.
     */
    private static DatabaseManager instance;
    /**
     * Source of every DAO and of the connection source used for transactions; fixed when the
     * instance is built.
     */
    private final DatabaseHelper helper;

    /**
     * Private, so init is the only way an instance gets created.
     */
    private DatabaseManager(Context context)
    {
        // Passing the application context keeps the long-lived singleton from holding on to the
        // caller's activity or other short-lived context.
        helper = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Delegates to the helper; the returned File is whatever backupDb produces.
     */
    public File backupDatabase()
    {
        return getHelper().backupDb();
    }

    public void restoreDatabase(File inputFile)
    {
        getHelper().restoreDb(inputFile);
    }

    public void deleteDatabase() { getHelper().deleteDb(); }


    /**
     * Only the first call creates the instance; later calls keep it and ignore their context
     * argument.
     */
    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new DatabaseManager(context);
        }
    }

    /**
     * Returns the primary key of the form item whose mItemId matches id within the session's own
     * form, or 0 when none matches or the query fails. Ordering by mId descending with a limit of
     * one picks the highest-keyed row when the same item id occurs more than once; for example,
     * rows 12 and 40 both carrying item id "A3" give 40.
     */
    private int getAssessmentItemIndexByItemId(AssessmentSession assessmentSession, String id) {
        AssessmentFormItem item = null;
        try {
            QueryBuilder<AssessmentFormItem, Integer> itemDao = getHelper().getGenericDao(AssessmentFormItem.class).queryBuilder();
            Where<AssessmentFormItem, Integer> where = itemDao.where();
            where.eq("mItemId", id);
            where.and().eq("formID", assessmentSession.getAssessment().getAssessmentForm().getFormId());
            itemDao.orderBy("mId", false);
            itemDao.limit(1L);
            List<AssessmentFormItem> items = itemDao.query();
            if (!items.isEmpty()) {
                item = items.get(0);
            }
        } catch (SQLException e) {
            // The error is reported and item stays null, so the method falls through to return 0.
            FirebasePostException.postException(e);
        }
        // 0 doubles as the not-found value, and getLastGraphicEventInSession uses it unchanged as
        // the item key in its event filter.
        if (item != null) {
          return   item.getId();
        }
        return 0;
    }


    /**
     * Returns null until init has been called.
     */
    public static DatabaseManager getInstance()
    {
        return instance;
    }

    public DatabaseHelper getHelper() { return helper; }

    /**
     * Inserts or updates the assessment row by primary key, with callBatchTasks wrapping the
     * single createOrUpdate in the DAO's batch mode. Any exception, not only SQLException, is
     * reported and swallowed, so callers cannot tell failure from success.
     */
    public void commitAssessment(final Assessment assessment)
    {
        try
        {
            final Dao<Assessment, Integer> dao = getInstance().getHelper().getGenericDao(Assessment.class);
            dao.callBatchTasks(new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    dao.createOrUpdate(assessment);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Inserts or updates one attachment row by primary key; an SQLException is reported and not
     * rethrown.
     */
    public void createOrUpdateAttachment(final AssessmentEventAttachment attachment)
    {
        Dao<AssessmentEventAttachment,Integer> dao = getHelper().getGenericDao(AssessmentEventAttachment.class);
        try
        {
            dao.createOrUpdate(attachment);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Retrieves all assessments that are pending submission or being submitted
     */
    public List<Assessment> getSubmittingOrPendingAssessments()
    {
        try
        {
            // The OR makes the query match rows in either PENDING_SUBMISSION or SUBMITING status.
            PreparedQuery<Assessment> query = getHelper().getGenericDao(Assessment.class)
                    .queryBuilder()
                    .where()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.PENDING_SUBMISSION)
                    .or()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITING)
                    .prepare();

            return getHelper().getGenericDao(Assessment.class).query(query);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        // Reached only after a reported SQLException, so callers must treat null as distinct from
        // an empty list.
        return null;
    }

    /**
     * Returns every event whose mAssessmentSession foreign key points to the given session, in no
     * set order, or null on a query error.
     */
    public List<AssessmentEvent> getAllEventsInSession(AssessmentSession assessmentSession)
    {
        try
        {
            PreparedQuery<AssessmentEvent> query = getHelper().getGenericDao(AssessmentEvent.class)
                    .queryBuilder()
                    .where()
                    .eq("mAssessmentSession", assessmentSession)
                    .prepare();
            return getHelper().getGenericDao(AssessmentEvent.class).query(query);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return null;
    }

    /**
     * Finds the event with the greatest mTime in the session, or returns null when the session has
     * no events or the query fails.
     */
    public AssessmentEvent getLastEventInSession(AssessmentSession assessmentSession)
    {
        AssessmentEvent event = null;
        try
        {
            QueryBuilder<AssessmentEvent, Integer> builder = getHelper().getGenericDao(AssessmentEvent.class).queryBuilder();
            Where<AssessmentEvent, Integer> where = builder.where();
            where.eq("mAssessmentSession", assessmentSession);
            builder.orderBy("mTime", false);

            // All matching events are loaded and only the first is kept, because the builder sets
            // no limit.
            List<AssessmentEvent> eventList = builder.query();
            if (!eventList.isEmpty())
            {
                event = eventList.get(0);
            }
        }

        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return event;
    }

    /**
     * Narrows getLastEventInSession to one form item. The view's tag must hold a RoadeoModel, and
     * its item id is mapped to a form item key through getAssessmentItemIndexByItemId. A tag of
     * another type throws ClassCastException, and a null tag throws NullPointerException at
     * getItemId.
     */
    public AssessmentEvent getLastGraphicEventInSession(AssessmentSession assessmentSession,View view) {
        RoadeoModel roadeoModel = (RoadeoModel) view.getTag();
        // When no item matches, item is 0, and the filter below then looks for events whose form
        // item key is 0.
        int item = getAssessmentItemIndexByItemId(assessmentSession, roadeoModel.getItemId());
        System.out.println("ItemId>>>>....." + item);
        AssessmentEvent event = null;
        try {
            QueryBuilder<AssessmentEvent, Integer> builder = getHelper().getGenericDao(AssessmentEvent.class).queryBuilder();
            Where<AssessmentEvent, Integer> where = builder.where();
            where.eq("mAssessmentSession", assessmentSession);
            where.and().eq("mAssessmentFormItem", item);
            // Descending mTime puts the newest event first; events at times 100, 250 and 180 come
            // back as 250, 180, 100.
            builder.orderBy("mTime", false);

            List<AssessmentEvent> eventList = builder.query();
            if (!eventList.isEmpty()) {
                event = eventList.get(0);
            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return event;
    }



    /**
     * Installs a form tree unless a form with the same form id is already installed at an equal or
     * newer version. Returns false in that case and after a caught SQLException. Returns true when
     * an inactive installed copy is reactivated.
     */
    public boolean importAssessmentForm(final AssessmentForm assessmentForm)
    {
        try
        {
            // If forms with the same form id are already installed, older versions are deactivated;
            // an equal or newer installed version stops the import.

            if (assessmentForm.getFormId() != null)
            {
                // Every installed row with this form id is checked in turn; a null form id skips
                // the check and goes straight to the import.
                List<AssessmentForm> assessmentForms = getHelper().getGenericDao(AssessmentForm.class).queryBuilder()
                        .where()
                        .eq("mFormId", assessmentForm.getFormId()).query();

                if (assessmentForms.size() > 0)
                {
                    for (AssessmentForm dbAssessmentForm: assessmentForms)
                    {
                        // Versions are compared as floats, so "1.10" and "1.1" count as equal, and
                        // a non-numeric string throws NumberFormatException, which this method
                        // does not catch. Importing "2.0" over an installed "1.5" deactivates the
                        // 1.5 row and moves on to the next row.
                        float importedFormVersion = Float.parseFloat(assessmentForm.getFormVersion());
                        float installedFormVersion = Float.parseFloat(dbAssessmentForm.getFormVersion());

                        // An older installed row is deactivated and the loop goes on. The first
                        // row that is equal or newer ends the method, so rows checked before it
                        // may already have been deactivated and saved.
                        if (importedFormVersion > installedFormVersion)
                        {
                            Log.d(TAG, "insertOrUpdateAssessmentForm() Upgrading assessment form [" + assessmentForm.getFormName() + "] from version " + dbAssessmentForm.getFormVersion() + " to " + assessmentForm.getFormVersion());
                            dbAssessmentForm.setFormActive(false);
                            getHelper().getGenericDao(AssessmentForm.class).update(dbAssessmentForm);
                        }
                        // If the installed version is the same or newer but inactive, re-activate it.
                        else if (!dbAssessmentForm.isFormActive())
                        {
                            dbAssessmentForm.setFormActive(true);
                            getHelper().getGenericDao(AssessmentForm.class).update(dbAssessmentForm);
                            Log.d(TAG, "insertOrUpdateAssessmentForm() Assessment form [" + assessmentForm.getFormName() + "] version " + assessmentForm.getFormVersion() + " is already installed, but inactive. Re-activating.");
                            return true;
                        }
                        else
                        {
                            Log.d(TAG, "insertOrUpdateAssessmentForm() Assessment form [" + assessmentForm.getFormName() + "] version " + assessmentForm.getFormVersion() + " is the same or older that the form already installed.");
                            return false;
                        }
                    }
                }
            }

            // The whole form tree is created in one transaction, so an SQLException from any child
            // rolls back every row written here and the method returns false. Deactivations done
            // above ran before the transaction and stay in place.
            TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    getHelper().getGenericDao(AssessmentForm.class).create(assessmentForm); // Create the root form object
                    // Each parent is created before the objects nested under it: the form, then
                    // its policies and details; each style, then its options; each page, then its
                    // categories and items, then each item's attachment policies and descriptions.
                    for (AssessmentFormPolicy policy: assessmentForm.getAssessmentFormPolicies())
                    {
                        getHelper().getGenericDao(AssessmentFormPolicy.class).create(policy);           // Create the policies
                    }
                    for(AssessmentFormDetail detail: assessmentForm.getAssessmentFormDetails()){
                        getHelper().getGenericDao(AssessmentFormDetail.class).create(detail);
                    }
                    // The root row is written again after its policies and details are created,
                    // and once more after the grade collections below.
                    getHelper().getGenericDao(AssessmentForm.class).update(assessmentForm);          // Update the assessment form
                    for (AssessmentFormGrade grade: assessmentForm.getAssessmentGrades())
                    {
                        getHelper().getGenericDao(AssessmentFormGrade.class).create(grade);             // Create the grades
                    }
                    // The three grade-related collections from the recommendation group are stored
                    // in the same transaction as the rest of the form.
                    for (MultipleGrades grade_m: assessmentForm.getmMultipleGrades())
                    {
                        getHelper().getGenericDao(MultipleGrades.class).create(grade_m);
                    }
                    for (GradeEvents grade_e: assessmentForm.getmGradeEvents())
                    {
                        getHelper().getGenericDao(GradeEvents.class).create(grade_e);
                    }
                    for (GradeEventComments grade_comment: assessmentForm.getmGradeEventComments())
                    {
                        getHelper().getGenericDao(GradeEventComments.class).create(grade_comment);
                    }
                    getHelper().getGenericDao(AssessmentForm.class).update(assessmentForm);          // Update the assessment form
                    for (AssessmentFormItemInputStyle style: assessmentForm.getAssessmentFormItemInputStyles())
                    {
                        getHelper().getGenericDao(AssessmentFormItemInputStyle.class).create(style);
                        for (AssessmentFormItemInputOption option: style.getInputOptions())
                        {
                            getHelper().getGenericDao(AssessmentFormItemInputOption.class).create(option);
                        }
                        // Each style is updated after its options are created, following the same
                        // create-children-then-update-parent pattern as the form.
                        getHelper().getGenericDao(AssessmentFormItemInputStyle.class).update(style);
                    }
                    for (AssessmentFormPage page: assessmentForm.getAssessmentPages())
                    {
                        getHelper().getGenericDao(AssessmentFormPage.class).create(page);
                        for (AssessmentFormCategory category: page.getAssessmentCategories())
                        {
                            getHelper().getGenericDao(AssessmentFormCategory.class).create(category);
                            for (AssessmentFormItem item: category.getAssessmentItems())
                            {
                                getHelper().getGenericDao(AssessmentFormItem.class).create(item);
                                for (AssessmentEventAttachmentPolicy policy: item.getAssessmentEventAttachmentPolicies())
                                {
                                    // Each attachment policy is pointed at its item before it is
                                    // created, so it links to the item row just inserted.
                                    policy.setAssessmentFormItem(item);
                                    getHelper().getGenericDao(AssessmentEventAttachmentPolicy.class).create(policy);
                                }
                                for (AssessmentFormItemDescription description: item.getDescriptions()) {
                                    getHelper().getGenericDao(AssessmentFormItemDescription.class).create(description);
                                    // The item is updated once per description, right after that
                                    // description is created; an item with no descriptions is not
                                    // updated here.
                                    getHelper().getGenericDao(AssessmentFormItem.class).update(item);
                                }

                            }
                        }
                    }
                    return null;
                }
            });
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
            return false;
        }
        // Reached after the transaction commits, including when the form has no form id.
        return true;
    }


    /**
     * True when at least one form row matches all three values: the active flag, the form id and
     * the MD5 sum. False when nothing matches or the query fails.
     */
    public boolean isAssessmentFormInstalled(boolean isActive, String formId, String md5sum)
    {
        try
        {
            QueryBuilder<AssessmentForm, Integer> formDao = getHelper().getGenericDao(AssessmentForm.class).queryBuilder();
            Where<AssessmentForm, Integer> where = formDao.where();
            where.eq("mFormActive", isActive).and().eq("mFormId", formId).and().eq("mFormMd5Sum", md5sum);
            List<AssessmentForm> forms = formDao.query();

            return !forms.isEmpty();
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return false;
    }

    /**
     * Looks up a form by form id and MD5 sum together and returns the first match, or null when
     * nothing matches or the query fails.
     */
    public AssessmentForm getAssessmentForm(String formId, String md5Sum)
    {
        List<AssessmentForm> forms = null;
        try
        {
            forms = getHelper().getGenericDao(AssessmentForm.class).queryBuilder()
                    .where()
                    .eq("mFormId", formId).and().eq("mFormMd5Sum", md5Sum)
                    .query();
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        // forms stays null when the query throws, so both checks are needed.
        if (forms != null && forms.size() > 0)
        {
            return forms.get(0);
        }
        return null;
    }

    /**
     * Looks up by form id alone, so when several versions are installed, the first row returned,
     * in no set order, is chosen whether active or not.
     */
    public AssessmentForm getAssessmentForm(String formId)
    {
        try
        {
            List<AssessmentForm> forms = getHelper().getGenericDao(AssessmentForm.class).queryBuilder()
                    .where()
                    .eq("mFormId", formId)
                    .query();

            if (forms.isEmpty())
            {
                return null;
            }
            return forms.get(0);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return null;
    }

    /**
     * queryForFirst gives the first matching history row or null; a query error also gives null.
     */
    public AssessmentHistory getAssessmentHistory(String assessedId)
    {
        Dao<AssessmentHistory, Integer> dao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
        AssessmentHistory assessmentHistory = null;
        try
        {
            PreparedQuery<AssessmentHistory> query = dao.queryBuilder()
                    .where()
                    .eq("mAssessedId", assessedId)
                    .prepare();

            assessmentHistory = dao.queryForFirst(query);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return assessmentHistory;
    }

    /**
     * With showAll set, every history row is returned unordered. Otherwise only rows whose
     * mCachedFile_id is set and not 0 are returned, highest key first. Null on a query error.
     */
    public List<AssessmentHistory> getAvailableAssessmentHistories(boolean showAll)
    {
        Dao<AssessmentHistory, Integer> dao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
        List<AssessmentHistory> assessmentHistoryList = null;
        try
        {
            if (showAll)
            {
                assessmentHistoryList = dao.queryForAll();
            }
            else
            {
                QueryBuilder<AssessmentHistory, Integer> builder = dao.queryBuilder();
                Where<AssessmentHistory, Integer> where = builder.where();
                where.not().eq("mCachedFile_id", 0).and().isNotNull("mCachedFile_id");
                builder.orderBy("mId", false);
                assessmentHistoryList = builder.query();
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return assessmentHistoryList;
    }

    public void updateAssessmentForm(AssessmentForm assessmentForm)
    {
        try
        {
            getHelper().getGenericDao(AssessmentForm.class).update(assessmentForm);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * With onlyActive true only active forms are returned; with false no filter is applied. Both
     * cases sort by mFormSortWeight ascending, so weights 3, 1, 2 come back as 1, 2, 3.
     */
    public List<AssessmentForm> getAssessmentForms(boolean onlyActive)
    {
        List<AssessmentForm> forms = new ArrayList<>();
        try
        {
            QueryBuilder<AssessmentForm, Integer> query = getHelper().getGenericDao(AssessmentForm.class).queryBuilder();

            if (onlyActive)
            {
                query.where().eq("mFormActive", onlyActive);
            }
            else
            {
                forms = getHelper().getGenericDao(AssessmentForm.class).queryForAll();
                query.query();
            }
            query.orderBy("mFormSortWeight", true);
            forms = query.query();
        }
        catch (SQLException e)
        {
            // On a query error the last list assigned is returned, starting from the initial empty
            // list, instead of null.
            FirebasePostException.postException(e);
        }
        return forms;
    }

    /**
     * Looks up by database primary key, not by the string form id the other overloads use; null
     * when no row has that key or on error.
     */
    public AssessmentForm getAssessmentForm(int formId)
    {
        try
        {
            return getHelper().getGenericDao(AssessmentForm.class).queryForId(Utilities.safeLongToInt(formId));
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return null;
    }

    /**
     * Delete an assessment form
     */
    public void deleteAssessmentForm(AssessmentForm assessmentForm)
    {
        try
        {
            getHelper().getGenericDao(AssessmentForm.class).delete(assessmentForm);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Delete an assessment event
     */
    public void deleteAssessmentEvent(AssessmentEvent assessmentEvent)
    {
        try
        {
            getHelper().getGenericDao(AssessmentEvent.class).delete(assessmentEvent);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * With removeAll false the assessment is only marked DELETED and all its rows stay. With true,
     * the assessment and everything under it is removed in one transaction, child first:
     * attachment files and rows, each event, the session's sensor data and the session, then
     * unmarked items, details and finally the assessment row.
     */
    public void deleteAssessment(final Assessment assessment, final boolean removeAll)
    {
        try
        {
            TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Object>()
            {
                @Override
                public Object call() throws Exception
                {
                    if (removeAll)
                    {
                        Collection<AssessmentSession> assessmentSessions = assessment.getAssessmentSessions();
                        for (AssessmentSession session : assessmentSessions)
                        {
                            Collection<AssessmentEvent> eventList = session.getAssessmentEvents();
                            for (AssessmentEvent event : eventList)
                            {
                                Collection<AssessmentEventAttachment> attachments = event.getEventAttachments();

                                // Delete all files related to events
                                for (AssessmentEventAttachment attachment : attachments)
                                {
                                    try
                                    {
                                        // Files are deleted from disk as their rows go, so a later
                                        // rollback restores the rows but not the files. A bad URI
                                        // is reported, and the attachment row is still deleted.
                                        new File(new URI(attachment.getAttachmentUri())).delete();
                                    }
                                    catch (URISyntaxException e)
                                    {
                                        FirebasePostException.postException(e);
                                    }
                                    getHelper().getGenericDao(AssessmentEventAttachment.class).delete(attachment);
                                }
                                getHelper().getGenericDao(AssessmentEvent.class).delete(event);
                            }

                            DeleteBuilder<AssessmentSensorData, Integer> sessionDeleteBuilder = getHelper().getGenericDao(AssessmentSensorData.class).deleteBuilder();
                            // Sensor data for the session is removed by session key in one
                            // statement rather than row by row.
                            sessionDeleteBuilder.where().eq("mAssessmentSession",session.getId());
                            sessionDeleteBuilder.delete();

                            getHelper().getGenericDao(AssessmentSession.class).delete(session);
                        }

                        final DeleteBuilder<AssessmentUnmarkedItem, Integer> detailDeleteBuilderUnmarked = getHelper().getGenericDao(AssessmentUnmarkedItem.class).deleteBuilder();
                        // Unmarked items and details are removed by assessment key once all
                        // sessions are gone.
                        detailDeleteBuilderUnmarked.where().eq("mAssessment_id", assessment.getId());
                        detailDeleteBuilderUnmarked.delete();

                        final DeleteBuilder<AssessmentDetail, Integer> detailDeleteBuilder = getHelper().getGenericDao(AssessmentDetail.class).deleteBuilder();
                        detailDeleteBuilder.where().eq("mAssessment_id", assessment.getId());
                        detailDeleteBuilder.delete();

                        getHelper().getGenericDao(Assessment.class).delete(assessment);
                    }
                    else
                    {
                        // Soft delete: the status change leaves the rows in place for
                        // emptyRecycleBin or emptyRecycleBinAssessments to remove later.
                        AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.DELETED);
                    }
                    return null;
                }
            });
        }
        catch (SQLException e)
        {
            // callInTransaction rethrows failures from the callable as SQLException, so any
            // failure inside the transaction is reported here after the rollback.
            FirebasePostException.postException(e);
        }
    }

    /**
     * Saves the event first, then its attachments and sensor data. With create true, only children
     * whose id is 0 are written, through createOrUpdate; with create false, every child is passed
     * to create. A failure is reported and the remaining children are skipped, with no transaction
     * around the writes.
     */
    public void insertAssessmentEvent(AssessmentEvent assessmentEvent, boolean create)
    {
        try
        {
            getHelper().getGenericDao(AssessmentEvent.class).createOrUpdate(assessmentEvent);
            if (create)
            {
                for (AssessmentEventAttachment attachment : assessmentEvent.getEventAttachments())
                {
                    // An id of 0 marks a child that has no row yet; children that already have a
                    // key are left as they are.
                    if (attachment.getId() == 0)
                    {
                        getHelper().getGenericDao(AssessmentEventAttachment.class).createOrUpdate(attachment);
                    }
                }
                for (AssessmentSensorData sensorData : assessmentEvent.getAssessmentSensorData())
                {
                    if (sensorData.getId() == 0)
                    {
                        getHelper().getGenericDao(AssessmentSensorData.class).createOrUpdate(sensorData);
                    }
                }
            }
            else
            {
                for (AssessmentEventAttachment attachment : assessmentEvent.getEventAttachments())
                {
                    getHelper().getGenericDao(AssessmentEventAttachment.class).create(attachment);
                }
                for (AssessmentSensorData sensorData : assessmentEvent.getAssessmentSensorData())
                {
                    getHelper().getGenericDao(AssessmentSensorData.class).create(sensorData);
                }
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * True when createOrUpdate inserted or updated a row; false when no DAO is available, nothing
     * changed, or the call failed.
     */
    public boolean insertAssessmentDetail(AssessmentDetail detail)
    {
        Dao<AssessmentDetail, Integer> assessmentDetailDao = getHelper().getGenericDao(AssessmentDetail.class);
        if (assessmentDetailDao != null)
        {
            try
            {
                // In order to know whether we need to create or update a detail, we really just need to compare by primary key
                Dao.CreateOrUpdateStatus createOrUpdateStatus = assessmentDetailDao.createOrUpdate(detail);
                return createOrUpdateStatus.isUpdated() || createOrUpdateStatus.isCreated();
            }
            catch (SQLException e)
            {
                FirebasePostException.postException(e);
            }
        }
        return false;
    }

    /**
     * Returns the assessment-level details of the assessment whose session finished last among all
     * assessments built on this form. If the form has assessments 4 and 7 and a session of 7
     * finished latest, assessment 7's details are returned. Null when the form has no assessments,
     * none has a session, or a query fails.
     */
    public Collection<AssessmentDetail> getLastModifiedDriveDetails(AssessmentForm assessmentForm)
    {
        try
        {
            // Only the mId column is loaded, because only the keys are needed for the IN filter
            // below.
            List<Assessment> assessmentList = getHelper().getGenericDao(Assessment.class)
                    .queryBuilder()
                    .selectColumns("mId")
                    .where()
                    .eq("mAssessmentForm_id", assessmentForm.getId())
                    .query();

            if (assessmentList != null && !assessmentList.isEmpty())
            {
                QueryBuilder<AssessmentSession, Integer> sessionDao = getHelper().getGenericDao(AssessmentSession.class).queryBuilder();
                // Descending finish date combined with queryForFirst picks the session that
                // finished last.
                sessionDao.selectColumns("mAssessment_id").orderBy("mSessionFinishDate", false);

                List<Integer> ids = new ArrayList<>();
                for (Assessment assessment : assessmentList)
                {
                    ids.add(assessment.getId());
                }
                sessionDao.where().in("mAssessment_id", ids);

                AssessmentSession session = sessionDao.queryForFirst();

                if (session != null)
                {
                    Assessment assessment = session.getAssessment();
                    if (assessment != null)
                    {
                        return assessment.getAssessmentDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return null;
    }

    /**
     * An AssessmentUnmarkedItem row for this assessment and item decides the answer on its own.
     * Without one, the item counts as assessed if it is assessed by default or has any event in
     * the assessment's sessions. A query error also falls through to that fallback.
     */
    public boolean isAssessmentFormItemAssessed(Assessment assessment, AssessmentFormItem assessmentFormItem)
    {
        try
        {
            QueryBuilder<AssessmentUnmarkedItem, Integer> unmarkedItemDao = getHelper().getGenericDao(AssessmentUnmarkedItem.class).queryBuilder();
            Where<AssessmentUnmarkedItem, Integer> where = unmarkedItemDao.where();
            where.eq("mAssessment_id", assessment).and().eq("mAssessmentFormItem", assessmentFormItem);

            List<AssessmentUnmarkedItem> assessmentUnmarkedItems = unmarkedItemDao.query();
            if (assessmentUnmarkedItems != null && assessmentUnmarkedItems.size() > 0)
            {
                return assessmentUnmarkedItems.get(0).getAssessed();
            }

        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return assessmentFormItem.isAssessedByDefault() || assessmentFormItemHasEvents(assessment, assessmentFormItem);
    }

    /**
     * True when at least one event references the item and belongs to one of the assessment's
     * sessions; false when none does or on error.
     */
    private boolean assessmentFormItemHasEvents(Assessment assessment, AssessmentFormItem assessmentFormItem)
    {
        try
        {
            List<AssessmentEvent> events = getHelper().getGenericDao(AssessmentEvent.class).queryBuilder()
                    .where()
                    .eq("mAssessmentFormItem", assessmentFormItem)
                    .and()
                    .in("mAssessmentSession", assessment.getAssessmentSessions())
                    .query();

            return events != null && !events.isEmpty();
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return false;
    }

    //-------------------------------------------------------------------------------------------//
    // Operations on assessment forms
    //-------------------------------------------------------------------------------------------//

    public List<AssessmentForm> getPdfForms()
    {
        // Returns the forms flagged isPdfForm, or an empty list if the query fails.
        List<AssessmentForm> pdfForms = new ArrayList<>();
        try
        {
            QueryBuilder<AssessmentForm, Integer> query = getHelper().getGenericDao(AssessmentForm.class).queryBuilder();
            query.where().eq("isPdfForm", true);
            pdfForms = query.query();
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return pdfForms;
    }

    /**
     * Resolves a string item id within one form by walking down the tree with key lists. It gets
     * the form's page keys, then the keys of categories under those pages, then the first item in
     * those categories with that item id. Null when no item matches or a query fails.
     */
    public AssessmentFormItem getAssessmentFormItem(AssessmentForm assessmentForm, String itemId)
    {
        try
        {
            List<AssessmentFormPage> pages = getHelper().getGenericDao(AssessmentFormPage.class).queryBuilder()
                    .selectColumns("mId")
                    .where()
                    .eq("mAssessmentForm_id", assessmentForm.getId())
                    .query();

            List<Integer> ids = new ArrayList<>();
            for (AssessmentFormPage page : pages)
            {
                ids.add(page.getId());
            }

            List<AssessmentFormCategory> categories = getHelper().getGenericDao(AssessmentFormCategory.class).queryBuilder()
                    .selectColumns("mId")
                    .where()
                    .in("mAssessmentPage_id", ids)
                    .query();

            // The same list is reused for category keys, so the page keys must be cleared out
            // first.
            ids.clear();

            for (AssessmentFormCategory category : categories)
            {
                ids.add(category.getId());
            }

            QueryBuilder<AssessmentFormItem, Integer> queryBuilder = getHelper().getGenericDao(AssessmentFormItem.class).queryBuilder();
            queryBuilder.where().in("mAssessmentCategory_id", ids)
                    .and()
                    .eq("mItemId", itemId);


            return queryBuilder.queryForFirst();
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return null;
    }


    //-------------------------------------------------------------------------------------------//
    // Operations on assessment histories
    //-------------------------------------------------------------------------------------------//

    public List<AssessmentHistory> getExpiredAssessmentHistoriesFromCache()
    {
        // Collects histories whose cached file has expired: it finds the expired FileCache rows
        // first, then the histories whose mCachedFile_id is among their keys. Null when nothing
        // has expired or a query fails.
        List<FileCache> fileCacheList = getExpiredAssessmentHistoryFromCache();
        List<AssessmentHistory> historiesToBeDeleted = null;
        if (fileCacheList != null && !fileCacheList.isEmpty())
        {
            List<Integer> cachedFileIds = new ArrayList<>(fileCacheList.size());
            for(FileCache cache: fileCacheList)
            {
                cachedFileIds.add(cache.getId());
            }

            try
            {
                Dao<AssessmentHistory, Integer> assessmentHistoryDao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
                PreparedQuery<AssessmentHistory> query = assessmentHistoryDao.queryBuilder()
                        .where()
                        .in("mCachedFile_id", cachedFileIds)
                        .prepare();
                historiesToBeDeleted = assessmentHistoryDao.query(query);
            }
            catch (SQLException e)
            {
                FirebasePostException.postException(e);
            }
        }
        return historiesToBeDeleted;
    }

    /**
     * get list file cache that expired now
     */
    public List<FileCache> getExpiredAssessmentHistoryFromCache()
    {
        // Returns caches whose mTtl is at or before the current time; a TTL one minute ago is
        // included and one a minute ahead is not. Null on error.
        List<FileCache> cacheList = null;
        try
        {
            Dao<FileCache, Integer> fileCacheDao = getInstance().getHelper().getGenericDao(FileCache.class);
            PreparedQuery<FileCache> query = fileCacheDao.queryBuilder()
                    .where()
                    .le("mTtl", new Date())
                    .prepare();

            cacheList = fileCacheDao.query(query);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return cacheList;
    }

    /**
     * Returns how many histories were removed, or -1 if loading them failed. A result of 0 means
     * none were removed, whether there were none or every removal failed.
     */
    public int removeAllAssessmentHistories(Context context)
    {
        int removed = -1;
        Dao<AssessmentHistory, Integer> dao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
        try
        {
            List<AssessmentHistory> allAssessmentHistories = dao.queryForAll();
            removed = 0;
            for (AssessmentHistory history : allAssessmentHistories)
            {
                if (removeAssessmentHistory(context, history))
                {
                    removed++;
                }
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return removed;
    }

    // Remove the history from the cache and delete the entry from the database
    public boolean removeAssessmentHistory(Context context, AssessmentHistory assessmentHistory)
    {
        // True only when the history delete affects at least one row; a failed cache removal does
        // not stop the row from being deleted.
        boolean removed = false;
        Dao<AssessmentHistory, Integer> dao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
        try
        {
            FileCache fileCache = assessmentHistory.getCachedFile();
            if (fileCache != null)
            {
                getInstance().removeFileCache(context, fileCache);
            }
            removed = dao.delete(assessmentHistory) > 0;
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return removed;
    }

    /**
     * The cache row is deleted only after FileUtilities.removeXml reports success for its unique
     * id. The result is true only if exactly one row was deleted; otherwise the row is kept.
     */
    private boolean removeFileCache(Context context, FileCache fileCache)
    {
        boolean removed = false;
        Dao<FileCache, Integer> dao = getInstance().getHelper().getGenericDao(FileCache.class);
        try
        {
            if (FileUtilities.removeXml(context, fileCache.getUniqueId()))
            {
                removed = dao.delete(fileCache) == 1;
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return removed;
    }

    /**
     * Inserts or updates by primary key; true unless createOrUpdate throws.
     */
    public boolean saveAssessmentHistory(AssessmentHistory assessmentHistory)
    {
        Dao<AssessmentHistory, Integer> dao = getInstance().getHelper().getGenericDao(AssessmentHistory.class);
        try
        {
            dao.createOrUpdate(assessmentHistory);
            return true;
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return false;
    }

    /**
     * Inserts or updates the cache entry by primary key; true unless createOrUpdate throws.
     */
    public boolean saveFileCache(FileCache fileCache)
    {
        Dao<FileCache, Integer> dao = getInstance().getHelper().getGenericDao(FileCache.class);
        try
        {
            dao.createOrUpdate(fileCache);
            return true;
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return false;
    }


    /**
     * Scans every event in the database, not just one session, and keeps the last one in query
     * order whose form item key equals the given event's; null when none match. Each loaded event
     * and the given event need a non-null form item, or getId throws NullPointerException.
     */
    public AssessmentEvent getCurrentAssessment(AssessmentEvent event) {
        AssessmentEvent assessmentEvent = null;
        try {
            List<AssessmentEvent> assessmentEventList = new ArrayList<>(getHelper().getGenericDao(AssessmentEvent.class).queryForAll());
            for (AssessmentEvent assessmentEvent1 : assessmentEventList) {
                if (assessmentEvent1.getAssessmentFormItem().getId() == event.getAssessmentFormItem().getId()) {
                    assessmentEvent = assessmentEvent1;
                }
            }
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return assessmentEvent;
    }


    /**
     * Primary-key lookup; null when no row has that key or the query fails.
     */
    public Assessment getAssessment(int assessmentId)
    {
        Assessment assessment = null;
        try
        {
            assessment = getHelper().getGenericDao(Assessment.class).queryForId(assessmentId);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
        return assessment;
    }

    /**
     * Permanently deletes every assessment in DELETED or SUBMITTED status, each through
     * deleteAssessment with removeAll true. Each deletion runs in its own transaction, so a
     * failure in one does not undo the others.
     */
    public void emptyRecycleBin()
    {
        try
        {
            List<Assessment> deletedAssessments = getHelper().getGenericDao(Assessment.class)
                    .queryBuilder()
                    .where()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.DELETED)
                    .or()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITTED)
                    .query();
            for (Assessment assessment: deletedAssessments)
            {
                deleteAssessment(assessment, true);
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }
    /**
     * Works like emptyRecycleBin, but also compares the manufactured column with a cutoff 14 days
     * before now, in epoch milliseconds.
     */
    public void emptyRecycleBinAssessments()
    {
        long longdate = 0 ;

        // The pattern has second precision, so formatting and then parsing back drops the
        // milliseconds; 10:15:30.250 becomes 10:15:30.000.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        System.out.println("Current date : "+(cal.get(Calendar.MONTH)+1)+"-"+
                cal.get(Calendar.DATE)+"-"+cal.get(Calendar.YEAR));

        String strTime = dateFormat.format(cal.getTime());
        try {
            dateFormat.parse(strTime);
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }

        // Calendar.DATE arithmetic moves back 14 calendar days and keeps the clock time.
        cal.add(Calendar.DATE, -14);
        System.out.println("date before 14 days: "+(cal.get(Calendar.MONTH)+1)+"-"+
                cal.get(Calendar.DATE)+"-"+cal.get(Calendar.YEAR));
        String strTime1 = dateFormat.format(cal.getTime());


        try {
            // convert the string to a date and then into a number of milliseconds
            Date dateBefore14days = dateFormat.parse(strTime1);
              // If parsing fails, longdate stays 0 and the cutoff is the epoch.
              longdate = (dateBefore14days.getTime());
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }

        try
        {


            // le on manufactured matches rows whose stored value is at or before the cutoff in
            // milliseconds.
            List<Assessment> deletedAssessments = getHelper().getGenericDao(Assessment.class)
                    .queryBuilder()
                    .where()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.DELETED)
                    .or()
                    .eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITTED).and().le("manufactured",longdate)
                    .query();
            for (Assessment assessment: deletedAssessments)
            {
                deleteAssessment(assessment, true);
            }
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Always inserts with create and never updates; errors are reported and dropped.
     */
    public void logSensorData(AssessmentSensorData sensorData)
    {
        Dao<AssessmentSensorData, Integer> dao = getHelper().getGenericDao(AssessmentSensorData.class);
        try
        {
            dao.create(sensorData);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

}
