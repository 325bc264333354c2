/*
 * Lists stored assessments, grouped under status headers, and drives their review, deletion,
 * export and submission. LoadAssessmentsTask queries the database off the main thread and hands an
 * AssessmentListAdapter to the ListView. A row click selects the row, fills the landscape overview
 * panel and rebuilds the options menu from the row's status. Submitting runs as a chain: a server
 * date check, then a privileges lookup or a confirm dialog, then field checks in a dialog
 * fragment, and finally an Intent to SubmitExportService, either handed to a bound instance or
 * used to start the service. The service reports back by broadcast, which regroups or drops rows;
 * the adapter and the selected index are static, so the static nested dialogs read them directly
 * and call back into this fragment through their target fragment.
 */
package app.assessment.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.assessment.ui.AssessmentOverviewPanel;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.Assessment.AssessmentStatus;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.recommendation.RecommendationMailActivity;
import com.pelnerel.trackitassessment.services.LocationUpdateService;
import com.pelnerel.trackitassessment.services.SubmitExportService;
import com.pelnerel.trackitassessment.services.aws.AWSUploader;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.SaveManageAssessmentSetting;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.Utilities.ViewProperty;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Retains its instance across configuration changes (see onCreate), so its fields, running tasks
 * and the bound service reference outlive a rotation while the views are rebuilt in onCreateView.
 * It is the list's item-click listener, a callback target of the summary fragment, and the
 * ServiceConnection for SubmitExportService.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class AssessmentHost extends Fragment implements AdapterView.OnItemClickListener, Utilities.FragmentChildrenHandler, AssessmentSummaryFragment.ResultListener, AssessmentSummaryFragment.CreatedListener,ServiceConnection {
    /**
     * Index into the adapter's display list of the last clicked row, or -1. The static dialogs
     * read it to pick the assessment they check; onItemClick and AssessmentListAdapter.reload
     * write it, onViewsCreated clears it after use, and onSaveInstanceState stores it.
     */
    static int selectedItem = -1;
    /**
     * Being static lets the static nested dialog classes reach the rows. Each load that finds rows
     * replaces it; a failed or empty load leaves the old value, which is null before the first
     * load, so methods that dereference it assume a load has completed.
     */
    private static AssessmentListAdapter assessmentAdapter;
    /**
     * Public and static; onCreateView sets it to 1 each time the view is built.
     */
    public static int currentPage = 0;
    private ImageView presentationImage;
    private TextView noAssessmentText;
    private ProgressBar loadingIndicator;
    private View loadingEmptyView;
    /**
     * One progress dialog shared by showSubmitProgress, both server tasks, the status receiver and
     * onPause. AssessorPrivilegesTask's constructor replaces it with a new instance, so code
     * holding the old one is not holding the current dialog.
     */
    private MaterialProgressDialog progressDialog;
    /**
     * Captured in onCreateView; AssessorPrivilegesTask shows its dialogs through it after the
     * background call ends.
     */
    private FragmentManager fragmentManager;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so status broadcasts
     * are handled only while the fragment is resumed.
     */
    private BroadcastReceiver statusReceiver;
    private IntentFilter statusFilter = new IntentFilter();
    /**
     * The assessment last passed to an export, submit or review path; the mail-result path reads
     * it after the mail screen returns instead of reading the list selection.
     */
    private Assessment selectedAssessment = null;
	/**
	 * Found only in landscape, so it stays null in portrait.
	 */
	private LinearLayout availableItemsSection = null;
	private ListView assessmentList = null;
    private ArrayList<LatLng> locations;
    /**
     * Built only in landscape, so a null value marks portrait mode throughout the class; it shows
     * the selected assessment beside the list.
     */
    private AssessmentOverviewPanel overviewAdapter = null;
	/**
	 * Kept so onFragmentRemove can cancel it; its onPostExecute checks isCancelled before clicking
	 * a row.
	 */
	private LoadAssessmentsTask loadTask = null;
	/**
	 * Display index to reselect when a load finishes. It starts at 1, the first row under the
	 * first header, is copied from the adapter in onPause (which may give -1) and restored from
	 * saved state; the load task resets it to 1 when it no longer points at an assessment.
	 */
	private int previousSelectedItem = 1;
    /**
     * AssessorPrivilegesTask opens a submit dialog only while this is null.
     */
    private Exception lastException = null;
    /**
     * Raw date-time text from the server, written by DeviceDateCheckTask.doInBackground; that
     * task's onPostExecute declares a local Date with the same name, which hides this field inside
     * that method.
     */
    private String serverDateTime = null;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the mail-result
     * worker thread run on the main thread, where views and dialogs may be touched.
     */
    private Handler handler;
    /**
     * One Intent, aimed at SubmitExportService in onCreate and reused by every export, submit and
     * resume path. putExtra overwrites only the keys it is given, so keys set by an earlier path,
     * such as reviewRequested or the retry flag, stay on it for a later path that does not set
     * them.
     */
    private Intent submitIntent;
    /**
     * Set in onServiceConnected; while it is non-null, intents go straight to handleStartIntent
     * and getView can look up live uploaders by assessment id.
     */
    private SubmitExportService submitService;
    /**
     * Kept so the dialog's own button can dismiss it.
     */
    private AlertDialog airplaneDialog;
    /**
     * True from onServiceConnected until onDestroyView, which unbinds only when it is set.
     */
    private boolean serviceBound=false;
    /**
     * Default shared preferences, read for the login flag, the web service address and
     * credentials, and the menu switches.
     */
    private SharedPreferences preferences;
    /**
     * Set around the reload in onPrepareOptionsMenu. The adapter's notifyDataSetChanged
     * invalidates the options menu unless this is set, and an invalidation calls
     * onPrepareOptionsMenu again, so without the flag the two would keep triggering each other.
     */
    private boolean menuPreparing = false;

    /**
     * Called from DeleteConfirmDialog. It works on the adapter's selected row and assumes that row
     * is an assessment, which holds because the Delete item is enabled only when the selected item
     * is non-null.
     */
    private void deleteSelectedAssessment(){
        Assessment assessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
        // The key is the start date's string form, which is "null" when there is no start date.
        SaveManageAssessmentSetting.DeleteObject(getActivity(),""+assessment.getStartDate());
        // The status is written before the row is removed; DELETED is not among the statuses
        // LoadAssessmentsTask queries, so the record does not come back on the next load.
        AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.DELETED);
        // removeAt also drops a section header left empty and moves the selection to a
        // neighbouring row.
        assessmentAdapter.removeAt(assessmentAdapter.getSelectedPosition());
        // Stays 0 if the parse below fails, and 0 is then stored as the time.
        long deletedAssessmentDate = 0;
        Calendar now = Calendar.getInstance();
        // Formatting the current time and parsing it back drops the milliseconds: a clock at
        // 2:05:07.832 PM gives the text 2:05:07 PM, and the parsed time ends in .000. The hh and a
        // fields together keep the 12-hour text unambiguous.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        String dateString = dateFormat.format(now.getTime());
        try {
            Date date = dateFormat.parse(dateString);
            deletedAssessmentDate = date.getTime();
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }
        AssessmentUtilities.updateAssessmentDateTime(assessment,deletedAssessmentDate);
        // A second redraw after the time is written; the adapter's override also refreshes each
        // remaining row from the database.
        if (assessmentAdapter != null) assessmentAdapter.notifyDataSetChanged();
    }

    // Compares the length of the trimmed string with the length of the matching pattern, then its
    // year with the device's year.
    public static boolean isValidDateString(String dateString) {
        // Only the length and the year are tested, never the day or the month, so any well-shaped
        // value in the device's current year passes. Null returns false at once.
        if(dateString==null)
        {
            return false;
        }
        SimpleDateFormat dateFormat;
        // Trimming first means only an inner space selects the date-time pattern; a value with a
        // space but the short shape is then measured against 20 characters and fails.
        dateString = dateString.trim();
        if(dateString.contains(" ")){
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa");
        }else{
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        }
        Date date = new Date();
        String sDate = dateFormat.format(date);
        try {
            date = dateFormat.parse(sDate);
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }
        // Example: a value shaped dd-MMM-yyyy (two-digit day, three-letter month, four-digit year)
        // has 11 characters, matching the short pattern, and passes. A value with a space is
        // measured against "dd-MMM-yyyy hh:mm aa", which has 20 characters. A one-digit day gives
        // 10 characters and returns false.
        if (dateString.trim().length() != dateFormat.toPattern().length()) {
            return false;
        }

        dateFormat.setLenient(false);
        // Both patterns hold the year at characters 7 to 10.
        return dateString.substring(7, 11).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }
    /**
     * Loads the listed assessments off the main thread and installs them in onPostExecute;
     * onActivityCreated starts a new one each time the activity is created.
     */
    private class LoadAssessmentsTask extends AsyncTask<Void, Void, AssessmentListAdapter> {
        private String tag = "LoadPendingAssessmentsTask";

        @Override
        protected AssessmentListAdapter doInBackground(Void... params) {
            // Stays null when the query throws, which onPostExecute treats the same as an empty
            // result.
            AssessmentListAdapter adapter = null;
            try{
                Dao<Assessment, Integer> dao = DatabaseManager.getInstance().getHelper().getGenericDao(Assessment.class);
                // Nine statuses are loaded; any other status, such as SUBMITTED or DELETED, is
                // left out, so rows that reach those statuses vanish on the next load.
                // SUBMIT_ERROR and SUBMITING rows are later shown under the PENDING_SUBMISSION
                // header by groupByStatus.
                PreparedQuery<Assessment> query = dao.queryBuilder().where().eq("mAssessmentStatus", Assessment.AssessmentStatus.COMPLETE).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.INCOMPLETE).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.RECOVERED).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMIT_ERROR).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.PENDING_SUBMISSION).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITING).or().
                    eq("mAssessmentStatus", Assessment.AssessmentStatus.AWS_INTERNET_REQUIRED).or().
                    eq("mAssessmentStatus",Assessment.AssessmentStatus.AWS_UPLOADING).or().
                    eq("mAssessmentStatus",Assessment.AssessmentStatus.PAUSED).prepare();
                List<Assessment> assessments = dao.query(query);
                for(Assessment assessment:assessments)
                    if(assessment.getStartDate()!=null)
                    {
                        System.out.println("assessmentStartDate "+assessment.getStartDate());
                    }
                    else {
                        System.out.println("assessmentStartDate Null");
                    }
                // The adapter is built on the background thread, including its DAO lookup and the
                // grouping into sections.
                adapter = new AssessmentListAdapter(assessments);
            }catch (SQLException sqle) {
                FirebasePostException.postException(sqle);
            }
            return adapter;
        }

        @Override
        protected void onPostExecute(AssessmentListAdapter adapter) {
            // An empty result and a failed query both end in the empty state.
            if (adapter != null && adapter.getCount() > 0){
                setListVisible(true);
                // The static field is replaced, so dialogs opened from now on read the new rows.
                assessmentAdapter = adapter;
                assessmentList.setAdapter(assessmentAdapter);
                // Index 0 is always a header, because groupByStatus writes each section's header
                // before its rows, so 1 is the first assessment. Example: with 5 display items, a
                // saved index of 7, or -1, or 2 when position 2 is a header, each becomes 1; a
                // saved 3 pointing at a row is kept.
                if(previousSelectedItem >= assessmentAdapter.getCount() ||
                   (previousSelectedItem < 0 && assessmentAdapter.getCount() > 0) ||
                   assessmentAdapter.isHeaderAt(previousSelectedItem))
                    previousSelectedItem = 1;
                // Skipped after onFragmentRemove cancels the task, so a removed fragment does not
                // select rows or fill the overview.
                if(!isCancelled() && previousSelectedItem >= 0)
                    onItemClick(assessmentList, null, previousSelectedItem, 0);
            }
            else {
                // false means not loading: the empty image and text show.
                setEmptyState(false);
                setListVisible(false);
            }
            
            // The menu is rebuilt in both branches, since its items depend on whether a row is
            // selected.
            Activity activity = getActivity();
            if(activity!=null)
                activity.invalidateOptionsMenu();
        }

        @Override
        protected void onPreExecute() {
            // The loading view replaces the list until onPostExecute.
            setListVisible(false);
            setEmptyState(true);
        }
    }

    /**
     * displayItems mixes AssessmentStatus headers and Assessment rows in display order; getItem
     * returns null for a header, which is how every method here tells the two apart. assessments
     * is the flat query result that groupByStatus rebuilds from, and selectedPosition indexes
     * displayItems, with -1 for no selection.
     */
    private class AssessmentListAdapter extends BaseAdapter {
        List<Assessment> assessments;
        List<Object> displayItems;
        private int selectedPosition = -1;
        /**
         * Used by notifyDataSetChanged to refresh each row from the database.
         */
        private final Dao<Assessment, Integer> assessmentDao;

        public AssessmentListAdapter(List<Assessment> items){
            assessmentDao = DatabaseManager.getInstance().getHelper().getGenericDao(Assessment.class);
            assessments = items;
            // Builds displayItems at once, so getCount is valid right after construction.
            groupByStatus(items);
        }
        
        /**
         * Walks back from position, including it, to the nearest header and returns its index, or
         * -1 when none lies at or before it. Example: in [H1,a,H2,b,c], position 4 gives 2 and
         * position 2 gives 2 itself, which removeAt uses to ask whether a position is a header.
         */
        private int findHeaderBefore(int position) {
            while(position >= 0)
                if(getItem(position) == null)
                    return position;
                else position--;
            
            return  -1;
        }
        
        /**
         * Linear scan of the display list that returns the first row with that id, or -1, so ids
         * are assumed unique among rows.
         */
        private int findPositionById(int id){
            for(int i = 0; i < getCount(); i++) {
                Assessment assessment = getItem(i);
                if(assessment != null && assessment.getId() == id)
                    return i;
            }
            
            return  -1;
        }

        /**
         * Resume for a PAUSED row: the assessment comes from the tag set in getView. The login
         * flag is stored as a string and compared with true ignoring case; without it only a toast
         * appears.
         */
        private void resumeAssessment(View view){
            Assessment assessment=(Assessment) view.getTag();
            try {
                if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                    if(assessment!=null){
                        // Mode 2 with SubmitForReview goes through startSubmitService, which shows
                        // no progress dialog, unlike startSubmission.
                        submitIntent.putExtra("mode", 2);
                        submitIntent.putExtra("user_selection", SubmitExportService.SubmitType.SubmitForReview);
                        submitIntent.putExtra("assessmentId", assessment.getId());
                        startSubmitService(submitIntent);

                    }

                } else {

                    Toast.makeText(getActivity(),"Please Login To resume The Assessment.", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                FirebasePostException.postException(e);
            }
        }
        /**
         * Fills the expanded selected-row layout; getView calls it only for the selected row in
         * portrait, where there is no overview panel. In the online, no-error case it casts the
         * hosting activity to AssessmentSummaryFragment.MapViewProvider, so the host must
         * implement that interface.
         */
        private void bindSelectedDetails(View itemLayout, int position) {
            Assessment assessment = getItem(position);
            TextView textViewComment = (TextView) itemLayout.findViewById(R.id.commentsText);
            Button errorMessageClearButton = (Button) itemLayout.findViewById(R.id.clearErrorMessage);
            if(assessment!=null && assessment.getAssessmentStatus() != Assessment.AssessmentStatus.SUBMIT_ERROR && Utilities.isOnline(getActivity())) {
                Utilities.set(ViewProperty.VISIBILITY, errorMessageClearButton, View.GONE);
                ((AssessmentSummaryFragment.MapViewProvider) getActivity()).createMapView(null);
            }

            if (assessment != null) {
                String comments = assessment.getComments();
                // Null and empty comments both show the noComments text.
                if (comments == null || comments.isEmpty()) {
                    if (textViewComment != null) {
                        textViewComment.setText(R.string.noComments);
                    }
                } else {
                    Utilities.set(ViewProperty.TV_TEXT, textViewComment, comments);
                }

                // true is passed to the date helper here, while plain list rows pass false.
                Utilities.set(ViewProperty.TV_TEXT, itemLayout.findViewById(R.id.textViewDate), AssessmentUtilities.getAssessmentDate(assessment, true));

                TextView uploadErrorMessageView = (TextView) itemLayout.findViewById(R.id.uploadErrorMessage);
                // Error rows show the clear button and, when an error message was stored, the
                // message itself.
                if(assessment.getAssessmentStatus() == Assessment.AssessmentStatus.SUBMIT_ERROR){
                    Utilities.set(ViewProperty.VISIBILITY, errorMessageClearButton, View.VISIBLE);
                    if(assessment.getSubmitError() != null) {
                        Utilities.set(ViewProperty.VISIBILITY, uploadErrorMessageView, View.VISIBLE);
                        Utilities.set(ViewProperty.TV_TEXT, uploadErrorMessageView, assessment.getSubmitError());
                    }else
                        Utilities.set(ViewProperty.VISIBILITY, uploadErrorMessageView, View.GONE);

                    errorMessageClearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The status write runs off the main thread; onPostExecute then
                            // regroups on the main thread, so the row leaves the Submissions Queue
                            // section for the completed section.
                            new AsyncTask<Assessment, Void, Void>(){
                                Assessment assessmentRef = null;

                                @Override
                                protected Void doInBackground(Assessment... assessments) {
                                    assessmentRef = assessments[0];
                                    AssessmentUtilities.updateAssessmentStatus(assessmentRef, Assessment.AssessmentStatus.COMPLETE);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // reload regroups the in-memory list, and the notification
                                    // whose id equals the assessment id is cancelled; getActivity
                                    // is used here, so the fragment must still be attached when
                                    // the task ends.
                                    assessmentAdapter.reload();
                                    ((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(assessmentRef.getId());
                                }
                            }.execute(assessment);
                        }
                    });

                }
                else {
                    // Rows without an error hide both views, since a recycled layout may still
                    // show them from an earlier error row.
                    Utilities.set(ViewProperty.VISIBILITY, errorMessageClearButton, View.GONE);
                    Utilities.set(ViewProperty.VISIBILITY, uploadErrorMessageView, View.GONE);
               }


            }

        }

		/**
		 * Rebuilds displayItems from a flat list: each status gets a header followed by its rows
		 * in list order, and sections follow the fixed order of the statuses array. SUBMIT_ERROR
		 * and SUBMITING are filed under PENDING_SUBMISSION first. Example: [a COMPLETE, b
		 * SUBMIT_ERROR, c PAUSED, d COMPLETE] gives [PAUSED, c, PENDING_SUBMISSION, b, COMPLETE,
		 * a, d].
		 */
		private void groupByStatus(List<Assessment> assessments) {
			HashMap<Assessment.AssessmentStatus, List<Assessment>> assessmentsMap = new HashMap<AssessmentStatus, List<Assessment>>(4);
			 // Only statuses in this array get a section; a row with any other status is not
			 // displayed, although it stays in assessments.
			 Assessment.AssessmentStatus[] statuses = new Assessment.AssessmentStatus[]{
                     AssessmentStatus.PAUSED,
                     Assessment.AssessmentStatus.AWS_INTERNET_REQUIRED,
                     AssessmentStatus.AWS_UPLOADING,
					Assessment.AssessmentStatus.PENDING_SUBMISSION,
					Assessment.AssessmentStatus.COMPLETE,
                    Assessment.AssessmentStatus.INCOMPLETE,
                    Assessment.AssessmentStatus.RECOVERED
			};
			
			for(Assessment assessment: assessments) {
				Assessment.AssessmentStatus assessmentStatus = assessment.getAssessmentStatus();
				if(assessmentStatus == Assessment.AssessmentStatus.SUBMIT_ERROR || assessmentStatus == Assessment.AssessmentStatus.SUBMITING)
					assessmentStatus = Assessment.AssessmentStatus.PENDING_SUBMISSION;
				if(assessmentsMap.containsKey(assessmentStatus))
					assessmentsMap.get(assessmentStatus).add(assessment);
				else {
					List<Assessment> statusAssessments = new ArrayList<Assessment>();
					statusAssessments.add(assessment);				
					assessmentsMap.put(assessmentStatus, statusAssessments);
				}
			}
			
			// A new list is built rather than edited, so an index held elsewhere still refers to
			// the old layout until it is remapped, as reload does by id.
			displayItems = new ArrayList<Object>();		
			// A status with no rows gets no header, so a header is never followed directly by
			// another header or by the end of the list.
			for(Assessment.AssessmentStatus status: statuses) 
                if(assessmentsMap.containsKey(status)){
					displayItems.add(status);
					displayItems.addAll(assessmentsMap.get(status));
                }
		}
		
		/**
		 * Regroups and keeps the same assessment selected by id even when its index moves. It does
		 * not query the database: grouping uses the status each object holds now, and the DAO
		 * refresh inside notifyDataSetChanged runs after grouping, so a status changed only in the
		 * database regroups on the following reload.
		 */
		public void reload() {
            int id = -1;
            // With no selection, or a header selected, id stays -1 and selectedPosition is kept as
            // a plain index even if rows moved.
            if(selectedPosition != -1) {
                Assessment selectedItem = getItem(selectedPosition);
                if(selectedItem != null)
                    id = selectedItem.getId();
            }

			groupByStatus(assessments);

            if(id != -1) {
			    // Becomes -1 when the assessment is no longer displayed, for example after its
			    // status left the grouped set; the static index follows it.
			    selectedPosition = findPositionById(id);
                AssessmentHost.selectedItem = selectedPosition;
            }

			notifyDataSetChanged();
		}

        /**
         * Returns null for a header position; an index outside the list throws from List.get.
         */
        @Override
        public Assessment getItem(int i) {
            return (displayItems.get(i) instanceof Assessment) ? (Assessment)displayItems.get(i) : null;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Negative positions count as not a header, so selectPosition(-1) clears the selection
         * instead of being ignored.
         */
        public boolean isHeaderAt(int position) {
            return position >= 0 && getItem(position) == null;
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        /**
         * Rows use the assessment id; headers get negative codes, -1 to -3 for COMPLETE,
         * INCOMPLETE and RECOVERED and -10 for every other header, so two headers can share an id.
         */
        @Override
        public long getItemId(int i) {
            Assessment assessment = getItem(i);
            if(assessment != null)
                return assessment.getId();
            else

            switch ((AssessmentStatus)displayItems.get(i)) {
                case COMPLETE:
                    return -1;
                case INCOMPLETE:
                    return -2;
                case RECOVERED:
                    return -3;
                default:
                    return -10;
            }
        }

        /**
         * Three view types keep recycling apart: 0 for headers, 1 for the selected row, 2 for
         * other rows. The selected row has its own layout, so if it shared a type with plain rows
         * getView could be handed a plain layout for it, or the reverse.
         */
        @Override
        public int getItemViewType(int position) {
            if(getItem(position) == null)
                return 0;
            else if(position == selectedPosition)
                return 1;
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Inflates by type only when no recycled view is given; a recycled view comes from the
         * same type, so its layout already matches. Visibilities are set for both outcomes of a
         * test, as with the download icon, since a recycled view keeps the state of the row it
         * showed before.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Assessment assessment = getItem(i);

            final View itemLayout;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                if(assessment == null)
                    itemLayout = inflater.inflate(R.layout.completed_assessments_section, null);
                else if (i == selectedPosition){
                    itemLayout = inflater.inflate(R.layout.manage_assessment_selected_list_item, null);
                } else
                    itemLayout = inflater.inflate(R.layout.manage_assessment_list_item, null);
            } else itemLayout = view;

            if (assessment != null) {
                ImageView mediaDownloaded=(ImageView)itemLayout.findViewById(R.id.icon_download);
                System.out.println(">>>>>>>>>> "+assessment.getDownloaded());
                if(assessment.getDownloaded()){
                    mediaDownloaded.setVisibility(View.VISIBLE);
                }else{
                    mediaDownloaded.setVisibility(View.GONE);
                }
                TextView textViewAssessmentTitle = (TextView)itemLayout.findViewById(R.id.textViewAssessmentTitle);
                TextView textViewAssessmentFormName = (TextView)itemLayout.findViewById(R.id.textViewAssessmentFormName);
                textViewAssessmentTitle.setText(AssessmentUtilities.getAssessmentTitle(getActivity(), assessment));
                textViewAssessmentFormName.setText(assessment.getAssessmentForm().getFormName());
                TextView textViewDate = (TextView)itemLayout.findViewById(R.id.textViewDate);
                // When the helper gives no date, the current device time is shown instead,
                // formatted in the US locale.
                if (AssessmentUtilities.getAssessmentDate(assessment, false) != null) textViewDate.setText(AssessmentUtilities.getAssessmentDate(assessment, false));
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy, h:mm:ss a", Locale.US);
                    Date date = new Date();
                    textViewDate.setText(dateFormat.format(date));
                }

                ImageView iconViewUploadError = (ImageView)itemLayout.findViewById(R.id.uploadErrorIndicator);

                // While submitting or after a submit error, an indicator replaces the date: the
                // upload icon while SUBMITING, the warning icon on error.
                if(assessment.getAssessmentStatus() == Assessment.AssessmentStatus.SUBMIT_ERROR || assessment.getAssessmentStatus() == Assessment.AssessmentStatus.SUBMITING) {
                    iconViewUploadError.setVisibility(View.VISIBLE);
                    int resId = Assessment.AssessmentStatus.SUBMITING == assessment.getAssessmentStatus() ? R.drawable.ics_upload_icon : R.drawable.icon_warning;
                    iconViewUploadError.setImageResource(resId);
                    textViewDate.setVisibility(View.GONE);
                }else{
                    iconViewUploadError.setVisibility(View.GONE);
                    textViewDate.setVisibility(View.VISIBLE);
                }
                TextView resume=(TextView)itemLayout.findViewById(R.id.resumeTextButton);
                LinearLayout progressRootLayout = (LinearLayout)itemLayout.findViewById(R.id.progressRootLayout);
                LinearLayout attachmentUploadingProgressLayout=(LinearLayout)itemLayout.findViewById(R.id.attachmentProgressLayout);
                LinearLayout assessmentUploadingProgressLayout=(LinearLayout)itemLayout.findViewById(R.id.assessmentUploadingLayout);
                ProgressBar attachmentProgressBar=(ProgressBar)itemLayout.findViewById(R.id.attachmentProgress);
                ProgressBar assessmentProgressBar=(ProgressBar)itemLayout.findViewById(R.id.assessmentProgress);
                TextView attachmentProgressTextView=(TextView) itemLayout.findViewById(R.id.attachmentProgressTextView);
                TextView assessmentProgressTextView=(TextView) itemLayout.findViewById(R.id.assessmentProgressTextView);

                // Outside the upload-related statuses the progress area is made INVISIBLE, which
                // keeps its space in the layout, while its inner parts are GONE.
                if(assessment.getAssessmentStatus() != Assessment.AssessmentStatus.AWS_UPLOADING && assessment.getAssessmentStatus() != Assessment.AssessmentStatus.AWS_INTERNET_REQUIRED && assessment.getAssessmentStatus() != AssessmentStatus.PAUSED)
                {
                    progressRootLayout.setVisibility(View.INVISIBLE);
                    attachmentUploadingProgressLayout.setVisibility(View.GONE);
                    assessmentUploadingProgressLayout.setVisibility(View.GONE);
                    resume.setVisibility(View.GONE);
                }
                else
                {
                    // For PAUSED, AWS_INTERNET_REQUIRED and AWS_UPLOADING the stored percentage is
                    // shown first; live updates take over when an uploader exists for the row.
                    progressRootLayout.setVisibility(View.VISIBLE);
                    attachmentUploadingProgressLayout.setVisibility(View.GONE);
                    attachmentProgressTextView.setVisibility(View.GONE);
                    assessmentUploadingProgressLayout.setVisibility(View.VISIBLE);
                    assessmentProgressBar.setMax(100);
                    assessmentProgressBar.setProgress(assessment.getUploadingAssessmentProgress());
                    assessmentProgressTextView.setText(getString(R.string.uploadingAssessmentProgress)+" " +assessment.getUploadingAssessmentProgress()+"%");

                   // Moves this row's progress bar and text to the reported percentage; onPause is
                   // left empty, so a pause does not change the row.
                   AWSUploader.GetAssessmentUploadingStatus getAssessmentUploadingStatus=new AWSUploader.GetAssessmentUploadingStatus() {
                       @Override
                       public void onProgressChanged(int assessmentProgress) {
                           assessmentProgressBar.setProgress(assessmentProgress);
                           assessmentProgressTextView.setText(getString(R.string.uploadingAssessmentProgress)+" " +assessmentProgress+"%");
                       }

                       @Override
                       public void onPause() {

                       }
                   };
                    // The service keeps uploaders keyed by assessment id; without a bound service
                    // or an uploader for this id, the row shows only the stored percentage.
                    if(submitService!=null ) {
                        AWSUploader awsUploader = submitService.getUploaders().get(assessment.getId());
                        if(awsUploader!=null)
                            awsUploader.setAssessmentUploadingCallback(getAssessmentUploadingStatus);
                    }

                    // Only PAUSED rows offer resume; the tag carries the assessment to
                    // resumeAssessment.
                    if(assessment.getAssessmentStatus() == AssessmentStatus.PAUSED){
                        resume.setVisibility(View.VISIBLE);
                        resume.setTag(assessment);
                        resume.setOnClickListener(view1 -> resumeAssessment(view1));
                    }else{
                        resume.setVisibility(View.GONE);
                    }


                }
                ImageButton cancelButton = (ImageButton)itemLayout.findViewById(R.id.cancelPendingAssessmentButton);
                // A queued row hides its date and shows a cancel button that puts the assessment
                // back to COMPLETE and regroups, moving it out of the Submissions Queue.
                // SUBMIT_ERROR rows sit in the same section but get no button, as this test is for
                // PENDING_SUBMISSION only.
                if(assessment.getAssessmentStatus() == Assessment.AssessmentStatus.PENDING_SUBMISSION) {
                    textViewDate.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.COMPLETE);
                            assessmentAdapter.reload();
                        }
                    });
                } else cancelButton.setVisibility(View.GONE);

                // In landscape the overview panel shows the details, so the selected row only gets
                // a highlight; in portrait the expanded layout is filled in place.
                if (i == selectedPosition) {
                    if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                        itemLayout.setBackgroundResource(R.drawable.list_shadowed_green_selected_background);
                    else bindSelectedDetails(itemLayout, i);
                }  else {
                    // Unselected rows are light gray in portrait and transparent in landscape.
                    itemLayout.setBackgroundResource(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.color.android_gray_light : android.R.color.transparent);
                }
            } else {
                // Header branch: itemLayout and view are the same object when a view was recycled,
                // so both lookups reach the same text view.
                Assessment.AssessmentStatus status = (Assessment.AssessmentStatus)displayItems.get(i);
                TextView titleTextView;
                if(view == null)
                    titleTextView = (TextView)itemLayout.findViewById(android.R.id.text1);
                else titleTextView = (TextView) view.findViewById(android.R.id.text1);

                // Each header gets its title and a coloured stripe; PAUSED, AWS_INTERNET_REQUIRED
                // and INCOMPLETE share the orange stripe.
                switch (status) {
                    case COMPLETE:
                        titleTextView.setText(R.string.completed_assessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_green_pattern);
                        break;

                    case RECOVERED:
                        titleTextView.setText(R.string.recovered_assessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_blue_pattern);
                        break;

                    case INCOMPLETE:
                        titleTextView.setText(R.string.incomplete_assessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_orange_pattern);
                        break;
                    case PAUSED:
                        titleTextView.setText(R.string.pausedAssessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_orange_pattern);
                        break;
                    case AWS_INTERNET_REQUIRED:
                        titleTextView.setText(R.string.internetRequiredAssessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_orange_pattern);
                        break;

                    case AWS_UPLOADING:
                        titleTextView.setText(R.string.uploadingAssessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_blue_pattern);
                        break;

                    case PENDING_SUBMISSION:
                        titleTextView.setText("Submissions Queue");
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_blue_pattern);
                        break;

                    default:
                        titleTextView.setText(R.string.assessments);
                        itemLayout.setBackgroundResource(R.drawable.pine_stripe_green_pattern);
                        break;
                }
            }

            Utilities.fixBackgroundRepeat(itemLayout);
            return itemLayout;
        }

        /**
         * Removes one row from both lists, drops its header if the section is left empty, then
         * repairs the selection; a header position changes nothing in the display list. It runs
         * under the adapter's lock, and its callers shown here run on the main thread.
         */
        public void removeAt(int position) {
            synchronized(this) {
                // The selected assessment's id is read before anything moves. Example: [H1,a,b,c]
                // with c selected at 3; removing a gives [H1,b,c], and c is found again at 2.
                int selectedId = (selectedPosition >= 0 && selectedPosition < getCount() && getItem(selectedPosition) != null) ? getItem(selectedPosition).getId() : -1;
                // The backing list is updated first so a later reload does not bring the row back.
                assessments.remove(getItem(position));
                if(getItem(position) != null) {
                    // The scan starts after the row's header and stops at the next header, looking
                    // for any other row of the same section.
                    int headerPosition = findHeaderBefore(position);
                    boolean additionalAssessments = false;
                    for(int i = headerPosition + 1; i < getCount(); i++) {
                        Assessment item = getItem(i);
                        if(item != null && i != position) {
                            additionalAssessments = true;
                            break;
                        }
                        else if(item == null)
                            break;
                    }

                    // The row goes before the header; the header's index is lower, so removing the
                    // row does not shift it.
                    displayItems.remove(position);
                    if(!additionalAssessments)
                        displayItems.remove(headerPosition);
                    // Empty means no headers either, since a header is removed together with its
                    // last row.
                    if(isEmpty()) {
                        selectPosition(-1);
                        setEmptyState(false);
                        setListVisible(false);
                    }
                    else {
                        // Selection repair, examples. [H1,a,H2,b] with b selected: removing b also
                        // drops H2, leaving [H1,a], so the selection moves to the new last row, 1.
                        // [H1,a,b,H2,c,d] with b selected: removing b leaves [H1,a,H2,c,d], where
                        // index 2 is now the H2 header, so the selection steps back to a at 1.
                        // Otherwise the same index is clicked again to show the row that slid into
                        // it.
                        // A selected assessment that is still listed stays selected by id.
                        int selectedIdPosition = findPositionById(selectedId);
                        if(selectedIdPosition != -1)
                            onItemClick(assessmentList, null, selectedIdPosition, 0);
                        else if(getCount() - 1 < selectedPosition)
                            onItemClick(assessmentList, null, getCount() - 1, 0);
                        else if(findHeaderBefore(selectedPosition) == selectedPosition) {
                            if(selectedPosition > 1)
                                onItemClick(assessmentList, null, selectedPosition - 1, 0);
                        } else onItemClick(assessmentList, null, selectedPosition, 0);
                    }
                    // Redraws after the selection moved; the override also refreshes the remaining
                    // rows from the database.
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean isEmpty() {
            return displayItems.isEmpty( );
        }

        /**
         * Header positions are ignored, so the selection is always an assessment or -1; the menu
         * is rebuilt because its items depend on the selected status.
         */
        public void selectPosition(int position) {
            if(isHeaderAt(position))
                return;
            selectedPosition = position;
            notifyDataSetChanged();
            if(getActivity() != null)
                getActivity().invalidateOptionsMenu();
        }

        /**
         * Called from the status broadcast. A SUBMITTED assessment still in the list is removed at
         * once; any other status, or an id not found (including the -1 default), regroups the
         * list.
         */
        public void onStatusChanged(int assessmentId, Assessment.AssessmentStatus status) {
            int position = findPositionById(assessmentId);
            if(position != -1 && status == Assessment.AssessmentStatus.SUBMITTED)
                removeAt(position);
            else
                reload();
        }

        /**
         * Refreshes every listed assessment from the database before redrawing, on the calling
         * thread, which is the main thread for the callers shown. The menu is invalidated once per
         * position unless onPrepareOptionsMenu is the caller, which breaks the loop described at
         * menuPreparing; a failed refresh is posted and the loop goes on with the next position.
         */
        @Override
        public void notifyDataSetChanged() {
            for(int position = 0; position < getCount( ); position++) try {
                Assessment assessment = getItem(position);
                if(assessment != null) assessmentDao.refresh(assessment);
                if(getActivity() != null && !menuPreparing) getActivity().invalidateOptionsMenu();
            } catch(SQLException sqle) {
                FirebasePostException.postException(sqle);
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until onCreateView has found the loading view; otherwise it shows either the
     * list section or the loading/empty view, never both.
     */
    private void setListVisible(boolean visible) {
		if(loadingEmptyView != null)
			if(visible) {
				Utilities.set(ViewProperty.VISIBILITY, availableItemsSection, View.VISIBLE);
				loadingEmptyView.setVisibility(View.GONE);
			} else {
				Utilities.set(ViewProperty.VISIBILITY, availableItemsSection, View.GONE);
				loadingEmptyView.setVisibility(View.VISIBLE);
			}
	}
    /**
     * Sets what the loading/empty view shows: true gives the spinner and the loading text, false
     * the presentation image and the empty text. Each view is null-checked, so a missing view is
     * skipped.
     */
    private void setEmptyState(boolean loading) {
        if(loading) {
            if(presentationImage != null) presentationImage.setVisibility(View.GONE);
            if(loadingIndicator != null)  loadingIndicator.setVisibility(View.VISIBLE);
            if(noAssessmentText != null)
                noAssessmentText.setText(R.string.assessment_summary_loading);
        } else {
            if(presentationImage != null) presentationImage.setVisibility(View.VISIBLE);
            if(loadingIndicator != null) loadingIndicator.setVisibility(View.INVISIBLE);
            if(noAssessmentText != null)
                noAssessmentText.setText(R.string.assessment_summary_empty);
        }
    }

    /**
     * true pins the current orientation, using the sensor variant so the screen may still flip 180
     * degrees; false hands control back to the system. A rotation would recreate the activity, so
     * the submit paths lock while a progress dialog or server task runs and unlock when it ends.
     * Orientations other than portrait and landscape leave the request unchanged.
     */
    private void lockOrientation(boolean lockOrientation) {
        if(lockOrientation)
            switch(getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
        else
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Picks the checkbox text size from screen density: the _5sdp dimension at 320 and 240 dpi,
     * _7sdp at 160 dpi; any other density keeps the size from the layout.
     */
    public static void setCheckBoxTextSize(Activity activity, CheckBox checkBox) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.e("Density-->", ""+metrics.densityDpi);
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_XHIGH: // 320
		case DisplayMetrics.DENSITY_HIGH:// 240

			checkBox.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen._5sdp));
			break;

		case DisplayMetrics.DENSITY_MEDIUM: // 160

			checkBox.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen._7sdp));
			break;

		}
	}
    /**
     * Reuses the shared dialog, creating one only if none exists, and makes it impossible to
     * cancel by touch or back. The status receiver dismisses it and unlocks orientation when the
     * service broadcasts ACTION_SUBMISSION_STARTED; onPause also dismisses it.
     */
    private void showSubmitProgress(){
        if(progressDialog==null)
           progressDialog = new MaterialProgressDialog(getActivity());

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Preparing Assessment for submission Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        lockOrientation(true);
    }
    /**
     * Export path used by ExportConfirmDialog (mode 1, no checkbox) and by the direct-submit
     * button (mode 0). It reads the adapter's selection at call time, while the dialogs checked
     * the row at the static selectedItem, which onItemClick sets to the same index. With the mail
     * checkbox ticked the status change waits until the mail screen returns, in
     * sendRecommendationMail; otherwise the row is queued first.
     */
    private void  exportAssessment(int modeSubmitAssessment, SubmitExportService.SubmitType userSelection, CheckBox checkBox) {
        selectedAssessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
        submitIntent.putExtra("mode", modeSubmitAssessment);
        submitIntent.putExtra("user_selection", userSelection);
        submitIntent.putExtra("assessmentId", selectedAssessment.getId());
        if(checkBox != null && checkBox.isChecked())
            startSubmission(submitIntent, checkBox);
        else {
            setPendingSubmission(selectedAssessment);
            startSubmission(submitIntent,checkBox);

        }
    }
    /**
     * Submit path with reviewRequested false; it also names this class and clears the retry flag
     * on the intent. Its callers are the date-check dialogs and the validated submit button, all
     * passing SubmitForReview.
     */
    private void  submitAssessment(int modeSubmitAssessment, SubmitExportService.SubmitType userSelection, CheckBox checkBox) {
        selectedAssessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
        submitIntent.putExtra("mode", modeSubmitAssessment);
        submitIntent.putExtra("user_selection", userSelection);
        submitIntent.putExtra("reviewRequested", false);
        submitIntent.putExtra("assessmentId", selectedAssessment.getId());
        submitIntent.putExtra(SubmitExportService.keyClassName,this.getClass().getSimpleName());
        submitIntent.putExtra(SubmitExportService.EXTRA_RETRY, false);

            if (checkBox != null && checkBox.isChecked()) {
                startSubmission(submitIntent, checkBox);
            } else {
                setPendingSubmission(selectedAssessment);
                startSubmission(submitIntent,checkBox);


            }

    }
    /**
     * Same sequence as submitAssessment but with reviewRequested true; its callers,
     * validateForReview and validateForApproval, pass SubmitForApproval.
     */
    private void  requestReview(int modeSubmitAssessment, SubmitExportService.SubmitType userSelection, CheckBox checkBox) {
        selectedAssessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
        submitIntent.putExtra("mode", modeSubmitAssessment);
        submitIntent.putExtra("user_selection", userSelection);
        submitIntent.putExtra("reviewRequested", true);
        submitIntent.putExtra("assessmentId", selectedAssessment.getId());
        submitIntent.putExtra(SubmitExportService.keyClassName,this.getClass().getSimpleName());
        submitIntent.putExtra(SubmitExportService.EXTRA_RETRY, false);

            if (checkBox != null && checkBox.isChecked()) {
                startSubmission(submitIntent, checkBox);
            } else {
                setPendingSubmission(selectedAssessment);
                startSubmission(submitIntent,checkBox);


            }
    }
    /**
     * Writes PENDING_SUBMISSION before the service is started, so the row regroups into the
     * Submissions Queue section at once and the menu is rebuilt for the new status.
     */
    public void setPendingSubmission(Assessment assessment)
    {
        AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.PENDING_SUBMISSION);
        getActivity().invalidateOptionsMenu();
        assessmentAdapter.reload();

    }

    /**
     * Summary-fragment callback; when showFinish is true and a row index is pending, that row is
     * clicked again to refill the views and the pending index goes back to -1.
     */
    @Override
    public void onViewsCreated(boolean showFinish) {
        if(showFinish){
            if(selectedItem >=0){
                onItemClick(assessmentList, null, selectedItem, 0);
                selectedItem=-1;
            }
        }
    }

    /**
     * Regroups the current rows; it needs a finished load, as the static adapter is null before
     * the first one.
     */
    public void reloadAssessments() {
        assessmentAdapter.reload();
    }

    /**
     * Confirmation for Delete; its target fragment, set in onOptionsItemSelected, must be this
     * host. Cancel does nothing beyond the dialog's own dismissal.
     */
    public static class DeleteConfirmDialog extends DialogFragment {

        static DeleteConfirmDialog newInstance() {
            return new DeleteConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.deleteConfirmation)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AssessmentHost)getTargetFragment()).deleteSelectedAssessment();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .create();
        }
    }

    /**
     * Confirmation for Export; confirming exports in mode 1 as DirectSubmit with no checkbox, so
     * the row is queued and the progress dialog shows.
     */
    public static class ExportConfirmDialog extends DialogFragment {

        static ExportConfirmDialog newInstance() {
            return new ExportConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Are you sure you would like to export this assessment?")
                    .setPositiveButton(R.string.export_assessment, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AssessmentHost)getTargetFragment()).exportAssessment(1, SubmitExportService.SubmitType.DirectSubmit, null);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .create();
        }
    }

    /**
     * Three-way submit dialog shown when the server grants submit privilege: the negative button
     * runs validateForSubmit, the positive directSubmit and the neutral validateForReview. Each
     * handler reads the row through the static adapter and selectedItem.
     */
    public static class SubmitOptionsDialog extends DialogFragment {
        /**
         * dd-MMM-yyyy in the US locale, used only to pull the year out of a rejected date for the
         * alert.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
        /**
         * Kept so the checkbox listener can reach the buttons, which AlertDialog returns only once
         * the dialog has been shown.
         */
        AlertDialog alertDialog;
        // Sending the report by mail disables the validated submit button
        private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
                alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
            else alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
        }

        static SubmitOptionsDialog newInstance() {
            return new SubmitOptionsDialog();
        }

        /**
         * Checks only the form's Date detail. A present date that fails isValidDateString raises
         * an alert naming its year; an absent date, or one that passes, goes to submitAssessment
         * with the checkbox.
         */
        private void validateForSubmit(CheckBox checkBox,DialogInterface dialog, int whichButton){
            String strStudentDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)? new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))) :null;
            if(strStudentDate!=null && !isValidDateString(strStudentDate)) {
                try {
                    // parse reads from the start of the text and ignores what follows, so a
                    // date-time value yields its date here. getYear counts from 1900, hence the
                    // added 1900; if parsing fails, the exception is posted and no alert appears.
                    Date date = simpleDateFormat.parse(strStudentDate);
                    Validate.showAlertBox(getActivity(),"Please check year (" + (date.getYear()+1900) + ") as the Tablet year and Form year must be the same!", "Alert");
                } catch (ParseException e) {
                    FirebasePostException.postException(e);
                }
            } else {
                ((AssessmentHost)getTargetFragment()).submitAssessment(0, SubmitExportService.SubmitType.SubmitForReview,checkBox);
            }

        }

        /**
         * Checks the selected assessment against the database before a direct export; each failed
         * check appends a label such as " bus type,", and an empty result exports in mode 0. Only
         * details marked visible at ASSESSMENT level are checked, except the grade and the date,
         * which are checked in any case.
         */
        private void directSubmit(CheckBox checkBox,DialogInterface dialog, int whichButton){
            // A final grade gives its description; with none, a recommendation-group form counts
            // as graded with the text multi-grades, and otherwise the grade is missing.
            String strRubricFinalGradeDescription=(assessmentAdapter.getItem(selectedItem).getFinalGrade()!=null)? assessmentAdapter.getItem(selectedItem).getFinalGrade().getGradeDescription() : (assessmentAdapter.getItem(selectedItem).getAssessmentForm().isRecommendationGroup())? "multi-grades":null;
            // Absent ids and names default to the empty string, so trim can be called on them
            // below.
            String strAssessedId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))):"";
            String strAssessorId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))): "";
            //Driving Student Information
            String strStudentName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))): "";
            // The instructor name comes from AssessorName but is replaced by instructor_name
            // whenever that detail has a value.
            String strAssessorName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))): "";
            if(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name"))!=null){
                strAssessorName = new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name")));
            }
            String strBusNumber=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))):"";
            // Bus type stays null when absent, and equalsIgnoreCase(null) returns false, so a
            // visible but unfilled vehicle_type is flagged.
            String strBusType=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))): null;
            String strDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))):null;
            //Driving Hours
            String strDrivingHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))):null;
            String strClassroomHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))!=null)?new String( assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))):null;
            String strServiceHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))):null;
            String strYardHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))):null;
            // A signature counts only when its stored value is non-null and non-empty.
            String strInstructorSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))):null;
            String strAssessedSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))):null;
            //use Detail id
            ArrayList<String> visibleDetailIds=new ArrayList<String>();
            // Collects the ids of visible details; each check below that names a detail is skipped
            // when the form hides it.
            List<AssessmentFormDetail> assessmentFormDetails=assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT);
            for(int i=0;i<assessmentFormDetails.size();i++){
                if(assessmentFormDetails.get(i).ismVisible())
                {
                    visibleDetailIds.add(assessmentFormDetails.get(i).getDetailId());
                    Log.e("DirectSubmit++++", ""+visibleDetailIds);
                }
            }
            String missingptionalFields="";
            if(strRubricFinalGradeDescription==null){
                missingptionalFields=missingptionalFields+" grading,";
            }
            // Ids must resolve through the helper's readId; a name must equal, ignoring case and
            // outer spaces, the name the helper reads for the id entered with it.
            if(visibleDetailIds.contains("assessed_id") && DatabaseManager.getInstance().getHelper().readId(strAssessedId.trim())==null){
                missingptionalFields=missingptionalFields+" student id,";
            }
            if(visibleDetailIds.contains("DriverName") && (DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim()).equalsIgnoreCase(strStudentName.trim()))){
                missingptionalFields=missingptionalFields+" student name,";
            }
            if(visibleDetailIds.contains("assessor_id") && DatabaseManager.getInstance().getHelper().readId(strAssessorId.trim())==null){
                missingptionalFields=missingptionalFields+" instructor id,";
            }
            if(visibleDetailIds.contains("instructor_name") && (DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim()).equalsIgnoreCase(strAssessorName.trim()))){
                missingptionalFields=missingptionalFields+" instructor name,";
            }
            if(visibleDetailIds.contains("vehicle_name") && DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber.trim())==null){
                missingptionalFields=missingptionalFields+" bus number,";
            }
            // Bus type is checked by reading the vehicle for the untrimmed bus number and
            // comparing its name with the entered type, ignoring case.
            if(visibleDetailIds.contains("vehicle_type") && (DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber)==null||!DatabaseManager.getInstance().getHelper().readVehicleNameByUniqueID(strBusNumber).equalsIgnoreCase(strBusType))){
                missingptionalFields=missingptionalFields+" bus type,";
            }
            // The date is checked whenever present, visible or not, with the same length-and-year
            // test as the date dialogs.
            if(strDate!=null && !isValidDateString(strDate)){
                missingptionalFields=missingptionalFields+" date,";
            }
            if(visibleDetailIds.contains("btw_hrs") && strDrivingHours==null){
                missingptionalFields=missingptionalFields+" driving hours,";
            }
            if(visibleDetailIds.contains("class_hrs") && strClassroomHours==null){
                missingptionalFields=missingptionalFields+" classroom hours,";
            }
            if(visibleDetailIds.contains("in_service_hrs") &&  strServiceHours==null){
                missingptionalFields=missingptionalFields+" service hours,";
            }
            if(visibleDetailIds.contains("yard_hrs") && strYardHours==null){
                missingptionalFields=missingptionalFields+" yard hours,";
            }
            if(visibleDetailIds.contains("instructor_signature") && strInstructorSignature==null){
                missingptionalFields=missingptionalFields+" instructor signature,";
            }
            if(visibleDetailIds.contains("assessed_signature") && strAssessedSignature==null){
                missingptionalFields=missingptionalFields+" student signature,";
            }
            // Example: a missing grade and a bad date build " grading, date,"; dropping the last
            // comma gives the alert "Please check grading, date!".
            if (missingptionalFields.equalsIgnoreCase("")) {
                ((AssessmentHost)getTargetFragment()).exportAssessment(0, SubmitExportService.SubmitType.DirectSubmit,checkBox);
            }else
            {
                Validate.showAlertBox(getActivity(),"Please check"+missingptionalFields.substring(0,missingptionalFields.length()-1)+"!","Alert");
            }
        }

        /**
         * Runs the same checks as directSubmit; when all pass it requests review with
         * SubmitForApproval instead of exporting.
         */
        private void validateForReview(CheckBox checkBox,DialogInterface dialog, int whichButton){
            String strRubricFinalGradeDescription=(assessmentAdapter.getItem(selectedItem).getFinalGrade()!=null)? assessmentAdapter.getItem(selectedItem).getFinalGrade().getGradeDescription() : (assessmentAdapter.getItem(selectedItem).getAssessmentForm().isRecommendationGroup())? "multi-grades":null;
            String strAssessedId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))):"";
            String strAssessorId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))): "";
            //Driving Student Information
            String strStudentName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))): "";
            String strAssessorName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))): "";
            if(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name"))!=null){
                strAssessorName = new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name")));
            }
            String strBusNumber=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))):"";
            String strBusType=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))): null;
            String strDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))):null;
            //Driving Hours
            String strDrivingHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))):null;
            String strClassroomHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))!=null)?new String( assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))):null;
            String strServiceHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))):null;
            String strYardHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))):null;
            String strInstructorSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))):null;
            String strAssessedSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))):null;
            //use Detail id
            ArrayList<String> visibleDetailIds=new ArrayList<String>();
            List<AssessmentFormDetail> assessmentFormDetails=assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT);
            for(int i=0;i<assessmentFormDetails.size();i++){
                if(assessmentFormDetails.get(i).ismVisible())
                {
                    visibleDetailIds.add(assessmentFormDetails.get(i).getDetailId());
                    Log.e("SubmitAssessmentDialog", ""+visibleDetailIds);
                }
            }
            String missingptionalFields="";
            if(strRubricFinalGradeDescription==null){
                missingptionalFields=missingptionalFields+" grading,";
            }
            if(visibleDetailIds.contains("assessed_id") && DatabaseManager.getInstance().getHelper().readId(strAssessedId.trim())==null){
                missingptionalFields=missingptionalFields+" student id,";
            }
            if(visibleDetailIds.contains("DriverName") && (DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim()).equalsIgnoreCase(strStudentName.trim()))){
                missingptionalFields=missingptionalFields+" student name,";
            }
            if(visibleDetailIds.contains("assessor_id") && DatabaseManager.getInstance().getHelper().readId(strAssessorId.trim())==null){
                missingptionalFields=missingptionalFields+" instructor id,";
            }
            if(visibleDetailIds.contains("instructor_name") && (DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim()).equalsIgnoreCase(strAssessorName.trim()))){
                missingptionalFields=missingptionalFields+" instructor name,";
            }
            if(visibleDetailIds.contains("vehicle_name") && DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber.trim())==null){
                missingptionalFields=missingptionalFields+" bus number,";
            }
            if(visibleDetailIds.contains("vehicle_type") && (DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber)==null ||!DatabaseManager.getInstance().getHelper().readVehicleNameByUniqueID(strBusNumber).equalsIgnoreCase(strBusType))){
                missingptionalFields=missingptionalFields+" bus type,";
            }
            if(strDate!=null && !isValidDateString(strDate)){
                missingptionalFields=missingptionalFields+" date,";
            }
            if(visibleDetailIds.contains("btw_hrs") && strDrivingHours==null){
                missingptionalFields=missingptionalFields+" driving hours,";
            }
            if(visibleDetailIds.contains("class_hrs") && strClassroomHours==null){
                missingptionalFields=missingptionalFields+" classroom hours,";
            }
            if(visibleDetailIds.contains("in_service_hrs") &&  strServiceHours==null){
                missingptionalFields=missingptionalFields+" service hours,";
            }
            if(visibleDetailIds.contains("yard_hrs") && strYardHours==null){
                missingptionalFields=missingptionalFields+" yard hours,";
            }
            if(visibleDetailIds.contains("instructor_signature") && strInstructorSignature==null){
                missingptionalFields=missingptionalFields+" instructor signature,";
            }
            if(visibleDetailIds.contains("assessed_signature") && strAssessedSignature==null){
                missingptionalFields=missingptionalFields+" student signature,";
            }
            if (missingptionalFields.equalsIgnoreCase("")) {
                ((AssessmentHost)getTargetFragment()).requestReview(0, SubmitExportService.SubmitType.SubmitForApproval,checkBox);
            }else
            {
                Validate.showAlertBox(getActivity(),"Please check"+missingptionalFields.substring(0,missingptionalFields.length()-1)+"!","Alert");
            }
        }

        /**
         * Builds the dialog around the checkbox layout with the checkbox unticked. The listener is
         * attached after the builder, and alertDialog is assigned before the dialog is returned,
         * so it is set by the time the user can tick the box.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view=getActivity().getLayoutInflater().inflate(R.layout.item_check_box,null);
            CheckBox checkBox=(CheckBox)view.findViewById(R.id.reportSendCheckBox);
            TextView textImage=(TextView)view.findViewById(R.id.textImage);
            textImage.setVisibility(View.GONE);
            checkBox.setChecked(false);
            setCheckBoxTextSize(getActivity(),checkBox);
            checkBox.setTextColor(getResources().getColor(R.color.black));
            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submitConfirmation)
                    .setTitle("Confirmation...")
                    .setIcon(R.drawable.tick)
                    .setCancelable(true)
                    .setNegativeButton(R.string.submit_valid, (dialogInterface, i) -> validateForSubmit(checkBox,dialogInterface, i))
                    .setPositiveButton(R.string.direct_submit, (dialogInterface, i) -> directSubmit(checkBox,dialogInterface, i))
                    .setNeutralButton(R.string.validate_upload, (dialogInterface, i) -> validateForReview(checkBox,dialogInterface, i));
            builder.setView(view);
            checkBox.setOnCheckedChangeListener((checkBox1, b) -> onCheckChanged(checkBox1, b));
            alertDialog = builder.create();
            return alertDialog;
        }

    }

    /**
     * Single-button confirmation used when a logged-in user submits a downloadable form; the
     * button runs the same date check as validateForSubmit and then submits with no mail option.
     */
    public static class SubmitDateConfirmDialog extends DialogFragment {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
        private void checkDateAndSubmit(DialogInterface dialog, int whichButton){
            String strStudentDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)? new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))) :null;
            if(strStudentDate!=null && !isValidDateString(strStudentDate)) {
                try {
                    Date date = simpleDateFormat.parse(strStudentDate);
                    Validate.showAlertBox(getActivity(),"Please check year (" + (date.getYear()+1900) + ") as the Tablet year and Form year must be the same!", "Alert");
                } catch (ParseException e) {
                    FirebasePostException.postException(e);
                }
            } else {
                ((AssessmentHost)getTargetFragment()).submitAssessment(0, SubmitExportService.SubmitType.SubmitForReview,null);
            }

        }
        static SubmitDateConfirmDialog newInstance() {
            return new SubmitDateConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submitConfirmation)
                    .setTitle("Confirmation...")
                    .setIcon(R.drawable.tick)
                    .setCancelable(true)
                    .setNegativeButton(R.string.submit_valid, (dialogInterface, i) -> checkDateAndSubmit(dialogInterface, i)).create();
        }
    }

    /**
     * Shown when the server's privilege answer is not true: the negative button checks the year
     * then submits, the neutral one checks every field and requests review with SubmitForApproval.
     * Ticking the mail checkbox disables the negative button.
     */
    public static class SubmitApprovalDialog extends DialogFragment {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        AlertDialog alertDialog;
        // Sending the report by mail disables the validated submit button
        private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
                alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
            else alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
        }

        /**
         * Unlike the other date checks, it first confirms the form exists, so an assessment
         * without a form skips the check and is submitted.
         */
        private void checkYearThenSubmit(DialogInterface dialog, int whichButton){
            String strStudentDate=null;
            if(assessmentAdapter.getItem(selectedItem).getAssessmentForm()!=null && assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null) {
                strStudentDate=new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date")));
            }
            if(strStudentDate!=null && !isValidDateString(strStudentDate)) {
                try {
                    Date date = simpleDateFormat.parse(strStudentDate);
                    Validate.showAlertBox(getActivity(),"Please check year (" + (date.getYear()+1900) + ") as the Tablet year and Form year must be the same!", "Alert");
                } catch (ParseException e) {
                    FirebasePostException.postException(e);
                }
            } else {
                ((AssessmentHost)getTargetFragment()).submitAssessment(0, SubmitExportService.SubmitType.SubmitForReview,null);
            }

        }
        /**
         * Same checks as directSubmit; success requests review with SubmitForApproval and passes
         * the checkbox on, so a ticked box opens the mail screen.
         */
        private void validateForApproval(CheckBox checkBox,DialogInterface dialog, int whichButton){
            String strRubricFinalGradeDescription=(assessmentAdapter.getItem(selectedItem).getFinalGrade()!=null)? assessmentAdapter.getItem(selectedItem).getFinalGrade().getGradeDescription() : (assessmentAdapter.getItem(selectedItem).getAssessmentForm().isRecommendationGroup())? "multi-grades":null;
            String strAssessedId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))):"";
            String strAssessorId=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))): "";
            //Driving Student Information
            String strStudentName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("DriverName"))): "";
            String strAssessorName=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("AssessorName"))): "";
            if(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name"))!=null){
                strAssessorName = new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_name")));
            }
            String strBusNumber=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_name"))):"";
            String strBusType=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("vehicle_type"))): null;
            String strDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))):null;
            //Driving Hours
            String strDrivingHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("btw_hrs"))):null;
            String strClassroomHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))!=null)?new String( assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("class_hrs"))):null;
            String strServiceHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("in_service_hrs"))):null;
            String strYardHours=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))!=null)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("yard_hrs"))):null;
            String strInstructorSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("instructor_signature"))):null;
            String strAssessedSignature=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))!=null&&assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature")).length!=0)?new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_signature"))):null;
            //use Detail id
            ArrayList<String> visibleDetailIds=new ArrayList<String>();
            List<AssessmentFormDetail> assessmentFormDetails=assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT);
            for(int i=0;i<assessmentFormDetails.size();i++){
                if(assessmentFormDetails.get(i).ismVisible())
                {
                    visibleDetailIds.add(assessmentFormDetails.get(i).getDetailId());
                    Log.e("Visible detailIds++++", ""+visibleDetailIds);
                }
            }
            String missingptionalFields="";
            if(strRubricFinalGradeDescription==null){
                missingptionalFields=missingptionalFields+" grading,";
            }
            if(visibleDetailIds.contains("assessed_id") && DatabaseManager.getInstance().getHelper().readId(strAssessedId.trim())==null){
                missingptionalFields=missingptionalFields+" student id,";
            }
            if(visibleDetailIds.contains("DriverName") && (DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessedId.trim()).equalsIgnoreCase(strStudentName.trim()))){
                missingptionalFields=missingptionalFields+" student name,";
            }
            if(visibleDetailIds.contains("assessor_id") && DatabaseManager.getInstance().getHelper().readId(strAssessorId.trim())==null){
                missingptionalFields=missingptionalFields+" instructor id,";
            }
            if(visibleDetailIds.contains("instructor_name") && (DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim())==null || !DatabaseManager.getInstance().getHelper().readName(strAssessorId.trim()).equalsIgnoreCase(strAssessorName.trim()))){
                missingptionalFields=missingptionalFields+" instructor name,";
            }
            if(visibleDetailIds.contains("vehicle_name") && DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber.trim())==null){
                missingptionalFields=missingptionalFields+" bus number,";
            }
            if(visibleDetailIds.contains("vehicle_type") && (DatabaseManager.getInstance().getHelper().readVehicleUniqueId(strBusNumber)==null || !DatabaseManager.getInstance().getHelper().readVehicleNameByUniqueID(strBusNumber).equalsIgnoreCase(strBusType))){
                missingptionalFields=missingptionalFields+" bus type,";
            }
            if(strDate!=null && !isValidDateString(strDate)){
                missingptionalFields=missingptionalFields+" date,";
            }
            if(visibleDetailIds.contains("btw_hrs") && strDrivingHours==null){
                missingptionalFields=missingptionalFields+" driving hours,";
            }
            if(visibleDetailIds.contains("class_hrs") && strClassroomHours==null){
                missingptionalFields=missingptionalFields+" classroom hours,";
            }
            if(visibleDetailIds.contains("in_service_hrs") &&  strServiceHours==null){
                missingptionalFields=missingptionalFields+" service hours,";
            }
            if(visibleDetailIds.contains("yard_hrs") && strYardHours==null){
                missingptionalFields=missingptionalFields+" yard hours,";
            }
            if(visibleDetailIds.contains("instructor_signature") && strInstructorSignature==null){
                missingptionalFields=missingptionalFields+" instructor signature,";
            }
            if(visibleDetailIds.contains("assessed_signature") && strAssessedSignature==null){
                missingptionalFields=missingptionalFields+" student signature,";
            }
            if (missingptionalFields.equalsIgnoreCase("")) {
                ((AssessmentHost)getTargetFragment()).requestReview(0, SubmitExportService.SubmitType.SubmitForApproval,checkBox);
            }else
            {
                Validate.showAlertBox(getActivity(),"Please check"+missingptionalFields.substring(0,missingptionalFields.length()-1)+"!","Alert");
            }

        }
        public static SubmitApprovalDialog newInstance() {
            return new SubmitApprovalDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view=getActivity().getLayoutInflater().inflate(R.layout.item_check_box,null);
            CheckBox checkBox=(CheckBox)view.findViewById(R.id.reportSendCheckBox);
            TextView textImage=(TextView)view.findViewById(R.id.textImage);
            textImage.setVisibility(View.GONE);
            checkBox.setChecked(false);
            checkBox.setTextColor(getResources().getColor(R.color.black));
            setCheckBoxTextSize(getActivity(), checkBox);
            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submitConfirmation)
                    .setTitle("Confirmation...")
                    .setCancelable(true)
                    .setIcon(R.drawable.tick)
                    .setNegativeButton(R.string.submit_valid, (dialogInterface, i) -> checkYearThenSubmit(dialogInterface, i))
                    .setNeutralButton(R.string.validate_upload, (dialogInterface, i) -> validateForApproval(checkBox,dialogInterface, i));
            builder.setView(view);
            checkBox.setOnCheckedChangeListener((checkBox1, b) -> onCheckChanged(checkBox1, b));
            alertDialog = builder.create();
            return alertDialog;
        }

        /**
         * Adds the fragment with commitAllowingStateLoss, so showing it after the activity saved
         * its state does not throw; AssessorPrivilegesTask shows it when a network call ends,
         * which may be after that point. An IllegalStateException from the transaction is only
         * logged.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                Log.d("commit", "SubmitNotAssessmentNotReporter");
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.d("Exception", e.getMessage());

            }
        }

    }

    /**
     * Shown when the server date matches the device but the user is not logged in. The positive
     * button, labelled cancel, closes the dialog; the negative, labelled submit, runs the date
     * check and submits for review.
     */
    public static class DeviceDateConfirmDialog extends DialogFragment {
        private static void dismissDialog(DialogInterface dialog, int whichButton){
            dialog.cancel();
        }
            private void confirmReviewSubmit(DialogInterface dialog, int whichButton){
            String strStudentDate=(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))!=null)? new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("Date"))) :null;
            // The alert quotes the raw date text rather than only its year.
            if(strStudentDate!=null && !isValidDateString(strStudentDate)){
                Validate.showAlertBox(getActivity(),"Please check date (" + strStudentDate + ") as the Tablet date and Form date must be the same, dates can be edited on Routewise Manager!", "Alert");
            } else {
                ((AssessmentHost)getTargetFragment()).submitAssessment(0, SubmitExportService.SubmitType.SubmitForReview,null);
            }

        }

        public static DeviceDateConfirmDialog newInstance(){
            return new DeviceDateConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.submitConfirmation)
                    .setTitle("Confirmation...")
                    .setIcon(R.drawable.tick)
                    .setCancelable(true)
                    .setPositiveButton(R.string.cancel, (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                    .setNegativeButton(R.string.submit, (dialogInterface, i) -> confirmReviewSubmit(dialogInterface, i)).create();
        }
    }


    /**
     * Compares the device date with the server's before any submit dialog appears, then routes:
     * matching dates lead to a confirm dialog or the privileges lookup, a mismatch opens the
     * system date settings. It locks orientation on start; the error, mismatch and not-logged-in
     * branches unlock it, and AssessorPrivilegesTask unlocks it when it ends.
     */
    private class DeviceDateCheckTask extends AsyncTask<Void, Void, String> {
        Fragment targetFragment;
        /**
         * Non-empty means the request failed; onPostExecute then shows it and ignores the
         * response.
         */
        private String errorMessage = "";
        DialogFragment deviceDateDialog;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.US);
        @Override
        protected String doInBackground(Void... voids) {
            try {

                // Address, user name and password come from preferences, falling back to string
                // resources.
                serverDateTime = VigilManagerWebServicesHelper.getDateTime(preferences.getString("vigilManagerWebServiceURL",getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername",getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
            } catch (IOException | XmlPullParserException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact routewise support!!";
                FirebasePostException.postException(e);
                return null;
            } catch (Exception e){
                // Other failures also set a message, so the value returned below is ignored by
                // onPostExecute.
                errorMessage = "Some error occured. Please try again later!!";
                FirebasePostException.postException(e);
            }
            return serverDateTime;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Nothing further runs once the activity is finishing.
            if(!getActivity().isFinishing()) {
                progressDialog.dismiss();
                if (!errorMessage.isEmpty()) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    lockOrientation(false);
                }
                else {
                    // Only the text before the first space is used, as the server's date; a
                    // response holding a dd-MMM-yyyy date, a space and a time keeps just the date
                    // part.
                    String serverDate[] = response.split(" ");
                    Calendar calendar=Calendar.getInstance();
                    Date deviceDate=null,serverDateTime=null;
                    // The device date is formatted and parsed back with the same pattern so its
                    // time of day is cleared and equals compares whole days.
                    String strDeviceDate=simpleDateFormat.format(calendar.getTime());
                    try {
                        deviceDate=simpleDateFormat.parse(strDeviceDate);
                        serverDateTime=simpleDateFormat.parse(serverDate[0]);
                    } catch (ParseException e) {
                        FirebasePostException.postException(e);
                    }
                    // A server date that could not be parsed ends here with only the unlock.
                    if(serverDateTime!=null){
                        if(deviceDate.equals(serverDateTime))
                        {
                            // Logged in: the assessor id must be filled, and for downloadable
                            // forms (isDownloadable compared with the string true) the assessed id
                            // too, before a dialog or the privileges lookup runs.
                            if(preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                                if (assessmentAdapter.getItem(selectedItem).getAssessmentForm().getFormId() != null) {
                                    if(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))==null){
                                        Validate.showAlertBox(getActivity(), "Please check instructor id!", "Alert");
                                        lockOrientation(false);

                                    }else if(assessmentAdapter.getItem(selectedItem).getAssessmentForm().isDownloadable().equalsIgnoreCase("true") && assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessed_id"))==null){
                                        Validate.showAlertBox(getActivity(),"Please check driver id!","Alert");
                                        lockOrientation(false);
                                    }
                                    else {
                                        // Downloadable forms skip the privileges lookup and go to
                                        // the single-button confirm dialog.
                                        if (assessmentAdapter.getItem(selectedItem).getAssessmentForm().isDownloadable().equalsIgnoreCase("true")) {
                                            SubmitDateConfirmDialog submitDateConfirmDialog = SubmitDateConfirmDialog.newInstance();
                                            submitDateConfirmDialog.setTargetFragment(targetFragment, 0);
                                            submitDateConfirmDialog.show(getFragmentManager(), "dialog");


                                        }else{
                                            new AssessorPrivilegesTask(targetFragment).execute();
                                        }



                                    }
                                }
                            } else {
                                // Not logged in: a confirm dialog with submit and cancel buttons
                                // is shown.
                                deviceDateDialog = DeviceDateConfirmDialog.newInstance();
                                deviceDateDialog.setTargetFragment(targetFragment, 0);
                                deviceDateDialog.show(getFragmentManager(), "dialog");
                                lockOrientation(false);

                            }
                        } else {
                            Toast.makeText(getActivity(), "Please reset your device date and then try to submit the form!", Toast.LENGTH_LONG).show();
                            // Opens the system date settings; onActivityResult reacts only to
                            // request code 800, so returning from this screen starts nothing.
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS),0);
                            lockOrientation(false);
                        }
                    } else lockOrientation(false);

                }
            }
        }

        @Override
        protected void onPreExecute() {
            lockOrientation(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait...checking your device date");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        private DeviceDateCheckTask(Fragment targetFragment){
            this.targetFragment = targetFragment;
        }
    }

    /**
     * Asks the server whether the form's assessor may submit directly, then shows
     * SubmitOptionsDialog when allowed or SubmitApprovalDialog otherwise. DeviceDateCheckTask
     * starts it for non-downloadable forms, and it unlocks orientation at the end in every case.
     */
    private class AssessorPrivilegesTask extends AsyncTask<Void, Void, String> {
        Fragment targetFragment;
        String errorMessage = "";
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                // Without an assessor id no call is made and the response stays null.
                if (assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))!=null) {
                    response = VigilManagerWebServicesHelper.GetAssessorPrivilages(preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                            preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                            preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)),
                            new String(assessmentAdapter.getItem(selectedItem).getAssessmentDetailValue(assessmentAdapter.getItem(selectedItem).getAssessmentForm().getAssessmentFormDetailById("assessor_id"))),
                            assessmentAdapter.getItem(selectedItem).getAssessmentForm().getFormId());
                }
            }catch (IOException | XmlPullParserException | NullResponseException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                return null;
            }catch (Exception e) {
                errorMessage = "Some error occured. Please try again later!!";
                FirebasePostException.postException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (!errorMessage.isEmpty()) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }else if (response != null) {
                // The answer is the text after the first comma: x,true opens the full options
                // dialog, x,false or any other text the approval dialog, and a response without a
                // comma opens neither.
                if(response.contains(",")) {
                    String submitPrivilege = response.substring(response.indexOf(",") + 1);
                    response.substring(0,response.indexOf(","));
                    if (lastException == null) {
                        if (submitPrivilege.equalsIgnoreCase("true")) {
                            SubmitOptionsDialog optionsDialog = SubmitOptionsDialog.newInstance();
                            optionsDialog.setTargetFragment(targetFragment, 0);
                            optionsDialog.show(fragmentManager, "dialog");
                        } else {
                            SubmitApprovalDialog submitApprovalDialog = SubmitApprovalDialog.newInstance();
                            submitApprovalDialog.setTargetFragment(targetFragment, 0);
                            submitApprovalDialog.show(fragmentManager, "dialog");
                        }
                    }
                }
                // The dialog is dismissed here only when a response arrived; the error branch
                // above dismisses it on its own.
                progressDialog.dismiss();
            }
            lockOrientation(false);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Replaces the fragment's shared progress dialog with a new one each time a task is built.
         */
        private AssessorPrivilegesTask(Fragment targetFragment) {
            this.targetFragment = targetFragment;
            progressDialog = new MaterialProgressDialog(getActivity());
        }
    }

    /**
     * Hands the intent to the bound service when there is one; otherwise starts the service with
     * it and binds, so later calls go direct once onServiceConnected runs. From VERSION_CODES.O
     * on, the service is started as a foreground service, and the platform then expects it to call
     * startForeground shortly after starting.
     */
    public void startSubmitService(Intent intent) {
        if (submitService != null)
            submitService.handleStartIntent(intent);
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                intent.setClass(getActivity(),SubmitExportService.class);
                getActivity().startForegroundService(intent);
            }else
                getActivity().startService(intent);
            getActivity().bindService(new Intent(getActivity(), SubmitExportService.class), this, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * With the mail checkbox ticked it opens the recommendation mail screen under request code 800
     * and submits nothing yet; onActivityResult resumes the submission. Otherwise it shows the
     * progress dialog and starts or reaches the service as startSubmitService does.
     */
    public void startSubmission(Intent intent,CheckBox checkBox) {
        if (checkBox != null && checkBox.isChecked()) {
            Intent intent1 = new Intent(getActivity(), RecommendationMailActivity.class);
            startActivityForResult(intent1, 800);
        } else {
            showSubmitProgress();
            if (submitService != null)
                submitService.handleStartIntent(intent);
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    intent.setClass(getActivity(),SubmitExportService.class);
                    getActivity().startForegroundService(intent);
                }else
                    getActivity().startService(intent);
                getActivity().bindService(new Intent(getActivity(), SubmitExportService.class), this, Context.BIND_AUTO_CREATE);
            }

        }
    }

    /**
     * Cancels a running load so its onPostExecute does not select a row, and returns this fragment
     * to the caller.
     */
    @Override
    public Fragment onFragmentRemove() {
        if(loadTask != null)
            loadTask.cancel(true);
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new load runs each time the activity is created, including after a rotation, since the
        // retained fragment survives while its views are rebuilt.
        loadTask = new LoadAssessmentsTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the mail screen's result, request 800, is handled, and only when it returned data;
        // the work moves to a new thread because handleMailResult sleeps.
        if(requestCode == 800 && data != null){
            new Thread(() -> handleMailResult(data)).start();

        }
    }
    /**
     * Adds the recipients and body to a copy of the shared submitIntent and marks the assessment pending. It
     * then submits with no checkbox, so the mail screen is not opened again.
     */
    private void sendRecommendationMail(ArrayList<? extends Parcelable> managerList,ArrayList<? extends Parcelable> groupUserList,String body){
        // A copy is sent so the mail extras do not stay on the shared submitIntent for later
        // submissions.
        Intent mailIntent = new Intent(submitIntent);
        mailIntent.putParcelableArrayListExtra("KEY_MANAGER_LIST_TO_MAIL", managerList);
        mailIntent.putParcelableArrayListExtra("KEY_GROUP_USER_LIST_TO_MAIL", groupUserList);
        mailIntent.putExtra("KEY_EMAIL_BODY_MESSAGE", body);
        setPendingSubmission(selectedAssessment);
        startSubmission(mailIntent,null);
    }

    /**
     * Runs on a worker thread: it waits 500 ms, reads the recipient lists and, when either list
     * exists and a submission was prepared, posts sendRecommendationMail to the main thread. With
     * neither list nothing is submitted and the assessment keeps its status, since the mail path
     * had not yet queued it.
     */
    private void handleMailResult(Intent data) {
        int timeToWaitBeforeSubmission = 500;

        try {
            Thread.sleep(timeToWaitBeforeSubmission);
            ArrayList<? extends Parcelable> managerList = data.getParcelableArrayListExtra("KEY_MANAGER_LIST_TO_MAIL");
            ArrayList<? extends Parcelable> groupUserList = data.getParcelableArrayListExtra("KEY_GROUP_USER_LIST_TO_MAIL");
            if(managerList != null || groupUserList != null){
                String body = data.getStringExtra("KEY_EMAIL_BODY_MESSAGE");
                if (submitIntent != null && selectedAssessment != null) {
                    handler.post(() -> sendRecommendationMail(managerList,groupUserList,body));
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * setRetainInstance keeps this object across configuration changes, so onCreate runs once per
     * instance and the intent, handler, receiver and progress dialog built here serve every later
     * view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        submitIntent = new Intent(getActivity(), SubmitExportService.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        handler = new Handler();
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Status change: the selected assessment is refreshed from the database, an error
                // message is attached for the overview when that same assessment failed, and then
                // the list and the menu are updated.
                if(intent.getAction().equals("ASSESSMENT_SUBMIT_STATUS_CHANGE"))
                {
                    if(assessmentAdapter != null && assessmentAdapter.getSelectedPosition() >= 0) {
                        Assessment selectedAssessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
                        if(selectedAssessment != null) {
                            try { DatabaseManager.getInstance().getHelper().getGenericDao(Assessment.class).refresh(selectedAssessment); }
                            catch(SQLException sqle){ FirebasePostException.postException(sqle); }

                            // The status extra must be present and hold an AssessmentStatus name;
                            // valueOf below throws for any other text.
                            if (intent.getStringExtra("status").equals(Assessment.AssessmentStatus.SUBMIT_ERROR.toString())) {
                                if (selectedAssessment.getId() == intent.getIntExtra("assessmentId", -1)) {
                                    if (overviewAdapter != null) {
                                        // The error text is set on the object only, for the
                                        // overview panel, which exists only in landscape.
                                        selectedAssessment.setSubmitError(intent.getStringExtra("error"));
                                        overviewAdapter.setAssessment(selectedAssessment);
                                    }
                                }
                            }
                        }
                    }
                    if(assessmentAdapter != null)
                        assessmentAdapter.onStatusChanged(intent.getIntExtra("assessmentId", -1), Assessment.AssessmentStatus.valueOf(intent.getStringExtra("status")));
                    getActivity().invalidateOptionsMenu();
                }
                else if(intent.getAction().equals(SubmitExportService.ACTION_SUBMISSION_STARTED)) {
                    // The service has taken the request, so the submit progress dialog closes and
                    // rotation is released.
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        lockOrientation(false);
                    }
                }
            }
        };

        // One filter carries both actions because the one receiver handles both.
        statusFilter.addAction("ASSESSMENT_SUBMIT_STATUS_CHANGE");
        statusFilter.addAction(SubmitExportService.ACTION_SUBMISSION_STARTED);

        progressDialog = new MaterialProgressDialog(getActivity());

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager=getFragmentManager();
        // Static validation state in ValueReadingForValidation is emptied each time the list view
        // is built.
        ValueReadingForValidation.db.clear();
        ValueReadingForValidation.total=0;
        AssessmentHost.currentPage = 1;
		// Restores both indices when the view is rebuilt from saved state; otherwise the retained
		// fields keep their values.
		if(savedInstanceState != null) {
			selectedItem = savedInstanceState.getInt("selectedItem");
			previousSelectedItem= savedInstanceState.getInt("previousSelectedItem");
		}

        View view = inflater.inflate(R.layout.fragment_manage_assessments, container,false);
        locations = new ArrayList<>();
		loadingEmptyView = view.findViewById(R.id.loadingEmptyView);

        noAssessmentText = (TextView)view.findViewById(R.id.noAssessment);
        loadingIndicator = (ProgressBar)view.findViewById(R.id.progressIndicator);

        presentationImage = (ImageView)view.findViewById(R.id.presentationView);

        assessmentList = (ListView)view.findViewById(R.id.listViewCompletedAssessments);
        assessmentList.setOnItemClickListener(this);

        // Landscape only: the overview panel is inflated into the container beside the list and
        // overviewAdapter is created, which marks landscape mode for the rest of the class.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            availableItemsSection = (LinearLayout)view.findViewById(R.id.availableItemsSection);

             ViewGroup overview = (ViewGroup)inflater.inflate(R.layout.manage_assessment_overview, null);
             ((FrameLayout)view.findViewById(R.id.fragmentContainer)).addView(overview);
             overviewAdapter = new AssessmentOverviewPanel(getActivity(), this, overview);
        }
		// The list starts visible; LoadAssessmentsTask.onPreExecute, started later from
		// onActivityCreated, switches to the loading view.
		setListVisible(true);

        try {
            // If a submission service is already running, it is bound now so getView can attach
            // progress callbacks to its uploaders.
            if(SubmitExportService.isServiceRunning(getActivity())){
                getActivity().bindService(new Intent(getActivity(), SubmitExportService.class), this, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

		return view;
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before unbinding, so a repeated call does not unbind twice.
        if(serviceBound){
            serviceBound = false;
            getActivity().unbindService(this);
        }
        super.onDestroyView();
    }

    /**
     * Also called directly with a null view and id 0 by the load task, removeAt, onResult and
     * onViewsCreated; only the position is used. Header clicks are ignored, and a selection
     * updates the adapter, the landscape overview and the static index the dialogs read.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == assessmentList) {
			if(assessmentAdapter.isHeaderAt(position))
				return;
			assessmentAdapter.selectPosition(position);

			if(overviewAdapter != null) {
				overviewAdapter.setAssessment(assessmentAdapter.getItem(position));
            }
			selectedItem = position;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.itemVigilManager:
                try {
                    // The site address comes from preferences with a string resource as default;
                    // an address no app can open shows a centred toast instead.
                    String url = preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));

                    Intent pelnerelAssessmentIntent = new Intent(Intent.ACTION_VIEW);
                    pelnerelAssessmentIntent.setData(Uri.parse(url));
                    startActivity(pelnerelAssessmentIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast toast = Toast.makeText(getActivity(), "Unable to open the Routewise Manager URL. Check that it has been configured correctly" + " in Preferences.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;

            case R.id.itemReviewAndEdit:
                // Assumes a selected assessment; the menu enables this item only when one exists.
                Assessment assessmentToReview =assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());

                // Downloaded forms need a login first, and forms whose policy requires airplane
                // mode offer to switch it on before review opens.
                if(assessmentToReview.getDownloaded() && !preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") ){
                    Toast.makeText(getActivity(),"Please Login to Review this Form", Toast.LENGTH_SHORT).show();
                }else {
                    if(assessmentToReview.getAssessmentForm().isAirplaneModeEnabled() && !Utilities.isAirplaneModeOn(getActivity())){
                        airplaneDialog = Utilities.goToAirplaneModeSettings(getActivity(), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                airplaneDialog.dismiss();
                                Utilities.airplaneModeOn(getActivity());
                            }
                        });
                    }
                else {
                        // DVI forms reopen in AssessmentActivity marked as a review; other forms
                        // open in PostAssessmentActivity.
                        if (assessmentAdapter.getSelectedPosition() >= 0 && assessmentAdapter.getSelectedPosition() < assessmentAdapter.getCount()) {
                            Intent intent;
                            if (assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition()).getAssessmentForm().isDVIForm()) {
                                intent = new Intent(getActivity(), AssessmentActivity.class);
                                intent.putExtra("from", "ReviewOption");
                            } else {
                                intent = new Intent(getActivity(), PostAssessmentActivity.class);
                            }
                            intent.putExtra("assessmentId", assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition()).getId());
                            intent.putExtra("BackToMainActivity", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.forward_enter_from_right, R.anim.forward_leave_to_back);
                        }
                    }
                }
                return true;

            case R.id.itemAddNewSession:
                Assessment assessment =assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
                if(assessment.getDownloaded() && !preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") ) {
                    Toast.makeText(getActivity(),"Please Login To Add New Session", Toast.LENGTH_SHORT).show();
                }else {
                    // Starts location updates before reopening the form and stores the
                    // assessment's id under CURRENT_FORMID; onPause stops the location service
                    // again.
                    getActivity().startService(new Intent(getActivity(), LocationUpdateService.class));
                    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    Editor editor = preferences.edit();
                    editor.putInt("CURRENT_FORMID", assessment.getId());
                    editor.apply();
                    Intent assessmentFormIntent = new Intent(getActivity(), AssessmentActivity.class);
                    assessmentFormIntent.putExtra("assessmentId", assessment.getId());
                    Log.e("Manage Add session", ""+assessment.getId());
                    startActivity(assessmentFormIntent);
                    getActivity().overridePendingTransition(R.anim.forward_enter_from_right, R.anim.forward_leave_to_back);
                }
                return true;

            case R.id.itemSubmit:
                if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                    Assessment assessmentToSubmit = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
                    // With recorded sessions the validation values are recomputed first;
                    // ReadingAllAssementValue then returns a view to show in a dialog, and only a
                    // null result lets the submit flow go on to the date check.
                    if (assessmentToSubmit.getAssessmentSessions().size() > 0) {
                        new ValueReadingForValidation().updatingValue(getActivity(), assessmentToSubmit.getId());
                    }
                    Dialog dialog = new Dialog(getActivity());
                    View fileSubDialog = new ValueReadingForValidation(getActivity()).ReadingAllAssementValue(dialog);
                    if (fileSubDialog != null) {
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(fileSubDialog);
                        dialog.show();
                    } else {
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        // The date check needs the network; offline, only a toast is shown.
                        if (connectionDetector.isConnectingToInternet()) {
                            try {
                                DeviceDateCheckTask deviceDate = new DeviceDateCheckTask(this);
                                deviceDate.execute();
                            } catch (Exception e) {
                                FirebasePostException.postException(e);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Login To Submit The Assessment.", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.itemExport:
                // Both confirm dialogs target this fragment, which their buttons reach through
                // getTargetFragment.
                ExportConfirmDialog exportConfirmDialog = ExportConfirmDialog.newInstance();
                exportConfirmDialog.setTargetFragment(this, 0);
                exportConfirmDialog.show(getFragmentManager(), "dialog");
                return true;

            case R.id.itemDelete:
                DeleteConfirmDialog deleteConfirmDialog=DeleteConfirmDialog.newInstance();
                deleteConfirmDialog.setTargetFragment(this, 0);
                deleteConfirmDialog.show(getFragmentManager(), "dialog");
                return true;
			
			default:
		        return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        try {

            // The selection is kept so the next load reselects the same index.
            if(assessmentAdapter != null)
    			previousSelectedItem = assessmentAdapter.getSelectedPosition();
            // unregisterReceiver throws when the receiver is not registered; such errors are
            // posted by the catch below.
            if (statusReceiver != null)
                getActivity().unregisterReceiver(statusReceiver);
            
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            
            // Location updates started by Add New Session stop whenever the fragment pauses.
            getActivity().stopService(new Intent(getActivity(), LocationUpdateService.class));
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
		super.onPause();
    }

    /**
     * Starts with the five row actions disabled and enables them by the selected assessment's
     * status. PAUSED and the two upload statuses show only Delete; SUBMIT_ERROR allows Delete and
     * Edit; INCOMPLETE adds Add Session; SUBMITING, SUBMITTED and DELETED keep all five disabled;
     * COMPLETE, RECOVERED, PENDING_SUBMISSION and any status not named enable all five.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.groupNewAssessment, false);
        menu.setGroupVisible(R.id.groupManageAssessments2,true);
        MenuItem itemSubmit = menu.findItem(R.id.itemSubmit);
        MenuItem itemExport = menu.findItem(R.id.itemExport);
        MenuItem itemAddSession=menu.findItem(R.id.itemAddNewSession);
        MenuItem itemEdit= menu.findItem(R.id.itemReviewAndEdit);
        MenuItem itemDelete=menu.findItem(R.id.itemDelete);

        itemSubmit.setEnabled(false);
        itemExport.setEnabled(false);
        itemEdit.setEnabled(false);
        itemAddSession.setEnabled(false);
        itemDelete.setEnabled(false);

        if (assessmentAdapter != null && assessmentAdapter.getSelectedPosition() != -1) {
            menu.setGroupVisible(R.id.groupManageAssessments, true);
            // The assessment is taken before reload; reload keeps the same objects, so it still
            // describes the selected row after regrouping.
            Assessment assessment = assessmentAdapter.getItem(assessmentAdapter.getSelectedPosition());
            menuPreparing = true;
            assessmentAdapter.reload();
            menuPreparing = false;
            if (assessment != null) {
                System.out.println("STATUSSS >>>>"+assessment.getAssessmentStatus());
                switch (assessment.getAssessmentStatus()) {
                    case PAUSED:
                    case AWS_INTERNET_REQUIRED:
                    case AWS_UPLOADING: {
                        itemSubmit.setVisible(false);
                        itemExport.setVisible(false);
                        itemAddSession.setVisible(false);
                        itemDelete.setEnabled(true);
                        itemDelete.setVisible(true);
                        itemEdit.setVisible(false);
                        break;
                    }
                    case SUBMIT_ERROR:
                        itemDelete.setEnabled(true);
                        itemEdit.setEnabled(true);
                        break;

                    case INCOMPLETE:
                        itemEdit.setEnabled(true);
                        itemDelete.setEnabled(true);
                        itemAddSession.setEnabled(true);
                        break;
                    case SUBMITING:
                        break;
                    case SUBMITTED:
                    case DELETED:
                        itemSubmit.setEnabled(false);
                        itemExport.setEnabled(false);
                        itemEdit.setEnabled(false);
                        itemAddSession.setEnabled(false);
                        itemDelete.setEnabled(false);

                        break;

                    default:
                        itemSubmit.setEnabled(true);
                        itemExport.setEnabled(true);
                        itemEdit.setEnabled(true);
                        itemAddSession.setEnabled(true);
                        itemDelete.setEnabled(true);
                        if(assessment.getAssessmentForm() != null) {
                            // A missing allowExport policy value counts as false, hiding Export.
                            itemExport.setVisible(assessment.getAssessmentForm().getPolicyValue("allowExport") != null ? Boolean.parseBoolean(assessment.getAssessmentForm().getPolicyValue("allowExport")) : false);

                        }if(preferences!=null){
                            // The website item and Submit are shown only when vigilManagerEnabled
                            // is set, which defaults to false.
                            menu.findItem(R.id.itemVigilManager).setVisible(preferences.getBoolean("vigilManagerEnabled", false));
                            itemSubmit.setVisible(preferences.getBoolean("vigilManagerEnabled", false));
                        }
                        break;

                }
            }
        }

        // Download appears only when logged in; driver updates are always hidden.
        MenuItem item = menu.findItem(R.id.itemDownloadAssessment);
        MenuItem driverItem=menu.findItem(R.id.itemDriverUpdates);
        driverItem.setVisible(false);
        if(preferences!=null){
            if(preferences.getString("vigilManagerLogin","").equalsIgnoreCase("true")) {
                item.setVisible(true);
            }else {
                item.setVisible(false);
            }
        }
        menu.findItem(R.id.itemReviewAndEdit).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.findItem(R.id.itemSubmit).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.itemLogin).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts are received only between the
        // two.
        getActivity().registerReceiver(statusReceiver, statusFilter);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both indices are read back in onCreateView when the view is rebuilt from saved state.
        outState.putInt("selectedItem", selectedItem);
		outState.putInt("previousSelectedItem", previousSelectedItem);
        super.onSaveInstanceState(outState);
    }



	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iService) {
        // The binder is cast to SubmitExportService.LocalBinder, so the service must run in this
        // process and return that binder.
        submitService = ((SubmitExportService.LocalBinder)iService).getService();
        serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void onResult(int resultCode) {
        // The list is refreshed and the selected row clicked again, so the overview shows the
        // updated assessment.
        if(resultCode==Activity.RESULT_OK){
            assessmentAdapter.notifyDataSetChanged();
            if(assessmentAdapter != null && assessmentAdapter.getSelectedPosition() >=0)
                onItemClick(assessmentList,null,assessmentAdapter.getSelectedPosition(),0);
        }
    }
}
