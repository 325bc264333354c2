/*
 * Shows the assessment forms a user may start, filtered by a spinner of departments and form
 * groups, and opens the chosen form. onCreateView builds the view, fills the spinner and listens
 * for the auto-update broadcast. onResume, a spinner choice and that broadcast each lead to
 * loadForms, which either shows a message or runs LoadFormsTask off the main thread. That task
 * drops hidden and unmapped forms and hands the list to FormsAdapter, which trims it further by
 * department and draws each form as a card with feature tags. A card tap goes through
 * onFormClicked, whose login, airplane-mode, course and connectivity checks decide between opening
 * PreAssessmentActivity and fetching a token for an online PDF form. selectedGroup, courses and
 * preferences are shared across these steps.
 */
package app.assessment.host;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.chip.ChipGroup;
import com.pelnerel.trackitassessment.FormGroupSpinnerAdapter;
import com.pelnerel.trackitassessment.PreAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.autoupdate.AutoUpdateService;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Department;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;
import com.pelnerel.trackitassessment.utilities.tooltip.Tooltip;
import com.pelnerel.trackitassessment.utilities.tooltip.TooltipAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import common.UpdateBroadcasts;

public class NewAssessmentFragment extends Fragment {

	private AdapterView formsGrid = null;
	private FrameLayout noFormsLayout = null;
	private ProgressBar progressBar;
	private TextView messageText = null;
	private FrameLayout gridLayout;
	/**
	 * Null until the spinner reports a choice; while null, LoadFormsTask skips group mapping and
	 * FormsAdapter treats every stored department as a match.
	 */
	private FormGroup selectedGroup;
	/**
	 * Only the most recently started load is kept here, so onDestroyView can cancel just that one.
	 */
	private LoadFormsTask loadFormsTask;
	private int smallestScreenWidthDp;
	/**
	 * Filled by LoadFormsTask on its background thread and read by onFormClicked to decide whether
	 * an enrollsheet can open; empty until the first load finishes.
	 */
	private ArrayList<Courses> courses = new ArrayList<>();
	private Activity hostActivity;

	private RelativeLayout rootLayout;
	private DatabaseHelper dbHelper;
	private RelativeLayout spinnerLayout;
	private Spinner departmentSpinner;
	private TextView filterText;
	private androidx.appcompat.app.AlertDialog airplaneModeDialog;
	/**
	 * Default shared preferences, read for login state (vigilManagerLogin holding the string
	 * "true"), the permitted department ids (Departments) and the values sent with a PDF token
	 * request.
	 */
	SharedPreferences preferences;

	/**
	 * Shows the forms that the auto update brought, as the form-update push does.
	 */
	private final BroadcastReceiver updateFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			populateDepartments();
			reloadForms();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the context is not an Activity; dialogs, services,
		// adapters and transitions all go through hostActivity later.
		hostActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		dbHelper = DatabaseManager.getInstance().getHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_assessment_fragment, container, false);
		noFormsLayout = (FrameLayout) rootView.findViewById(R.id.frameLayoutNoForms);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		gridLayout = (FrameLayout) rootView.findViewById(R.id.gridLayout);

		//spinner
         rootLayout=(RelativeLayout)rootView.findViewById(R.id.rootLayout);
		spinnerLayout=(RelativeLayout)rootView.findViewById(R.id.spinnerLayout);
		departmentSpinner=(Spinner)rootView.findViewById(R.id.departmentSpinner);
		filterText=(TextView)rootView.findViewById(R.id.filterText);
		smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
		Log.e("deviceWidth-->", smallestScreenWidthDp + "");

		// Held as the general AdapterView so the layout may supply a GridView or another list
		// type; column and card sizing run only when it is a GridView.
		formsGrid = (AdapterView) rootView.findViewById(R.id.formsGrid);

		// Compute the column with for displaying the form cards
		if (formsGrid instanceof GridView) {
			((GridView) formsGrid).setColumnWidth(computeColumnWidth());
		}

		gridLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		messageText = (TextView) rootView.findViewById(R.id.textViewMessage);


        //spinner
		departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedGroup = (FormGroup) parent.getItemAtPosition(position);
				reloadForms();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Filled before the broadcast registration; the receiver repeats this fill when an auto
		// update finishes.
		populateDepartments();
		// Registered here and unregistered in onDestroyView, so the pair stays balanced when the
		// view is destroyed and recreated.
		LocalBroadcastManager.getInstance(hostActivity).registerReceiver(updateFinishedReceiver, new IntentFilter(UpdateBroadcasts.AUTO_UPDATE_FINISHED));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(updateFinishedReceiver);
		// Cancelling makes AsyncTask skip onPostExecute, so a finished load does not touch views
		// that are gone; only the latest task is referenced.
		if (loadFormsTask != null) {
			loadFormsTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The shared menu carries groups for several screens; here only the new-assessment group
		// shows, the download item is hidden, and Driver updates appears only when
		// vigilManagerLogin is "true", case ignored.
		menu.setGroupVisible(R.id.groupManageAssessments, false);
		menu.setGroupVisible(R.id.groupManageAssessments2, false);
		menu.setGroupVisible(R.id.groupNewAssessment, true);
		MenuItem menuItem = menu.findItem(R.id.itemDownloadAssessment);
		MenuItem driverUpdateItem = menu.findItem(R.id.itemDriverUpdates);
		menuItem.setVisible(false);
		driverUpdateItem.setVisible(preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true"));
	}

	/**
	 * "Driver updates" runs the daily update now, as SyncDataWorkerClass starts it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itemDriverUpdates) {
			Intent intent = new Intent(hostActivity, AutoUpdateService.class);
			// Stopping first ends any running instance, so the start that follows launches the
			// service again instead of reaching the one already running.
			hostActivity.stopService(intent);
			ContextCompat.startForegroundService(hostActivity, intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("New Assessment", "ONResume...");
		// Makes onPrepareOptionsMenu run again, so the Driver updates item follows the current
		// login state.
		hostActivity.invalidateOptionsMenu();
		// Reloads on every resume so changes made elsewhere appear; on the first resume
		// selectedGroup may still be null, and then no group filter applies.
		loadForms(selectedGroup);
	}

	/**
	 * loads the department spinner
	 */
	public void populateDepartments(){
		// A null list hides the filter row; an empty list still shows the spinner, holding the
		// "All" entry and any form groups.
		List<Department> departments=DatabaseManager.getInstance().getHelper().getDepartments();
		if (departments!=null){
			ArrayList<FormGroup> tempList=new ArrayList<>();
			FormGroup frmGp=new FormGroup();
			frmGp.setGroupName("All");
			// Group id -1 marks entries that are not real form groups, so LoadFormsTask skips the
			// mapping lookup for them; FormsAdapter tells "All" from a department entry by name.
			frmGp.setGroupId(-1);
			tempList.add(frmGp);
			for (Department department:departments){
				// Only departments whose id occurs in the stored Departments string are offered;
				// the test is a substring check on that string, not a parsed list.
				if (preferences.getString("Departments", "").contains(department.getDeptId())){
					FormGroup frmGroup=new FormGroup();
					frmGroup.setGroupName(department.getName());
					frmGroup.setGroupId(-1);
					tempList.add(frmGroup);
				}
			}
			// Real form groups come after the department entries and keep their own ids, which
			// LoadFormsTask uses to fetch the mapped form ids.
			tempList.addAll(DatabaseManager.getInstance().getHelper().getFormGroups());
			spinnerLayout.setVisibility(View.VISIBLE);
			filterText.setVisibility(View.VISIBLE);
			departmentSpinner.setVisibility(View.VISIBLE);
			FormGroupSpinnerAdapter formGroupSpinnerAdapter=new FormGroupSpinnerAdapter(hostActivity,tempList);
			departmentSpinner.setAdapter(formGroupSpinnerAdapter);
		}else{
			spinnerLayout.setVisibility(View.GONE);
			filterText.setVisibility(View.GONE);
		}
	}

	private void loadForms(FormGroup group) {
		// The progress bar stays visible until a guard branch below hides it or LoadFormsTask
		// finishes.
		gridLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// preferences is normally set in onCreate; this refill covers a call that arrives without
		// it.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		// Not being logged in while PREF_SHOW_FORM is true (its default when unset) lists no
		// forms; for example, vigilManagerLogin "false" with the flag absent shows the login
		// message.
		if (!preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && preferences.getBoolean("PREF_SHOW_FORM", true)) {
			messageText.setText(getResources().getText(
					R.string.needToBeLoginForForms));
			noFormsLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			formsGrid.setAdapter(null);
			Utilities.set(Utilities.ViewProperty.VISIBILITY, gridLayout, View.GONE);

		} else if (preferences.getString("Departments", "").isEmpty()) {
			// Reached when the user is logged in or PREF_SHOW_FORM is false but the Departments
			// preference is empty; the grid is cleared and the no-forms message shown.
			messageText.setText(getResources().getText(R.string.noFormsAvailable));
			noFormsLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			formsGrid.setAdapter(null);
			Utilities.set(Utilities.ViewProperty.VISIBILITY, gridLayout, View.GONE);

		} else {
			// Perform the loading in background
			loadFormsTask = new LoadFormsTask(group);
			// Each call starts a new task without cancelling an earlier one; the field keeps only
			// this latest task.
			loadFormsTask.execute();
		}
	}

	/**
	 * Compute the column width for the forms card
	 *
	 * @return The width of the column in pixels
	 */
	private int computeColumnWidth() {
		// Screen width in dp multiplied by the density gives the width in pixels
		Configuration config = hostActivity.getResources().getConfiguration();
		// At 600 dp and density 2.0 the screen width is
		// 1200 px, above 800, giving 1200 / 3 - 40 = 360 px per column. At 400 dp and density 1.5
		// it is 600 px, giving 600 / 2 - 40 = 260 px.
		float widthPx = config.screenWidthDp
				* hostActivity.getResources().getDisplayMetrics().density;
		// On screens of normal size or smaller the card spans the whole width less 40 px; for
		// example, 360 dp at density 2.0 gives 720 - 40 = 680 px.
		boolean isNormalScreen = Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_NORMAL, hostActivity);
		if (widthPx > 800 && !isNormalScreen) {
			return (int) (widthPx / 3 - 40);
		} else if (widthPx <= 800 && !isNormalScreen) {
			return (int) (widthPx / 2 - 40);
		} else {
			return (int) widthPx - 40;
		}
	}

	public void onFormClicked(long formId) {
		// Grid ids are longs but this lookup takes an int, so the id passes through
		// Utilities.safeLongToInt first.
		AssessmentForm form=DatabaseManager.getInstance().getAssessmentForm(Utilities.safeLongToInt(formId));
		// An id with no stored form does nothing.
		if (form!=null){
			// Logged-out users cannot open downloadable forms or enrollsheets, and airplane-mode
			// forms need airplane mode first; every other form, PDF forms included, opens
			// directly.
			if (!preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")){
				if (form.isDownloadable().equalsIgnoreCase("true")) {
					Validate.showAlertBox(hostActivity, "Please login to continue..", "Downloadable Form");
					return;
				} else if (form.isEnrollsheet()){
					Validate.showAlertBox(hostActivity, "Please login to continue..", "Enrollsheet");
					return;
				}else if (form.isAirplaneModeEnabled() && !Utilities.isAirplaneModeOn(getActivity())) {
					// Returning after the dialog means the form does not open now; the user taps
					// the card again once airplane mode is on.
					airplaneModeDialog = Utilities.goToAirplaneModeSettings(hostActivity, true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							airplaneModeDialog.dismiss();
							Utilities.airplaneModeOn(getActivity());
						}
					});
					return;
				}
				openForm(form);
			}else{
				// Logged-in branch: the airplane-mode check comes first, so an airplane-mode
				// enrollsheet or PDF form still needs airplane mode before its own check runs.
				if (form.isAirplaneModeEnabled() && !Utilities.isAirplaneModeOn(getActivity())) {
					airplaneModeDialog = Utilities.goToAirplaneModeSettings(hostActivity, true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							airplaneModeDialog.dismiss();
							Utilities.airplaneModeOn(getActivity());
						}
					});
					return;
				}else if (form.isEnrollsheet()){
					// courses comes from the last LoadFormsTask run, so an enrollsheet opens only
					// after at least one course has been loaded.
					if (courses.size()>0){
						openForm(form);
						return;
					}else {
						Validate.showAlertBox(hostActivity, "No Courses available..", "Enrollsheet");
						return;
					}
				}else if (form.ismFormPdf()){
					// PDF forms do not go to PreAssessmentActivity; a token is fetched and the
					// form opens in a browser tab, which needs a connection.
					if (new ConnectionDetector(hostActivity).isConnectingToInternet()){
						FormPdfTokenTask formPdfTokenTask = new FormPdfTokenTask(form.getFormId());
						formPdfTokenTask.execute();
					} else {
						CommonFunctions.showAlertDialog(hostActivity, "Alert Message", "This form is PDF form and works online. Please check internet connection and try again");
					}
				}else {
					openForm(form);
				}
			}
		}

	}

	private void openForm(AssessmentForm form) {
		// Cleared before every launch so a new assessment starts unlocked; the extras are mode 0
		// and the database id from getId, not the form's string formId.
		PreAssessmentActivity.lockedFlag = false;
		Intent preAssessIntent = new Intent(hostActivity, PreAssessmentActivity.class);
		preAssessIntent.putExtra("mode", 0);
		preAssessIntent.putExtra("formId", form.getId());
		startActivity(preAssessIntent);
		hostActivity.overridePendingTransition(
				R.anim.forward_enter_from_right,
				R.anim.forward_leave_to_back);
	}

	public void reloadForms() {

		// Shared entry for the spinner and the update receiver; it reuses whichever group is
		// currently selected.
		loadForms(selectedGroup);
	}

	private class LoadFormsTask extends AsyncTask<Void, Void, FormsAdapter> {
            /**
             * Set when any form is dropped for being hidden, so onPostExecute can explain an empty
             * grid.
             */
            private boolean formsHidden = false;
		FormGroup group;
		LoadFormsTask(FormGroup group) {
            this.group = group;
		}

		@Override
		protected FormsAdapter doInBackground(Void... args) {
			// Runs off the main thread, so it only reads the database and assigns fields, leaving
			// views to onPostExecute.
			List<AssessmentForm> allForms = DatabaseManager.getInstance().getAssessmentForms(true);

			// Stored on the fragment for the enrollsheet check in onFormClicked.
			courses = dbHelper.getCourses("");

			ArrayList<String> mappedForm = null;
			// Only a real form group (id above -1) narrows by mapping; "All", department entries
			// and a null group keep every visible form at this stage.
			if (group != null && group.getGroupId() > -1){
				mappedForm = dbHelper.getMappingForms(group.getGroupId(), preferences.getString("Departments",""));
			}

			// Removal goes through the iterator, which allows dropping items during the loop
			// without ConcurrentModificationException.
			ListIterator<AssessmentForm> it = allForms.listIterator();
			while (it.hasNext()) {
				AssessmentForm assessmentForm = it.next();
				if (!assessmentForm.isFormVisible()) {
					formsHidden = true;
					it.remove();
				} else if (mappedForm != null && !mappedForm.contains(assessmentForm.getFormId())){
					// A form whose formId is missing from the group's mapped ids is dropped but
					// does not set formsHidden.
					it.remove();
				}
			}
			// Building the adapter filters this same list further by department.
			FormsAdapter formGridAdapter = new FormsAdapter(allForms, hostActivity);
			return formGridAdapter;
		}

		@Override
		protected void onPostExecute(FormsAdapter formsAdapter) {
			// doInBackground returns a new adapter whenever it completes, so this branch runs for
			// every load that was not cancelled.
			if (formsAdapter != null) {
				noFormsLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				formsGrid.setAdapter(formsAdapter);

				// An empty grid shows the hidden-forms text only when hiding caused it; otherwise
				// messageText keeps whatever text it last held.
				if (formsAdapter.getCount() == 0) {
					if (formsHidden){
						messageText.setText(getResources().getText(R.string.allFormsAreHidden));
					}
					noFormsLayout.setVisibility(View.VISIBLE);
					Utilities.set(Utilities.ViewProperty.VISIBILITY, gridLayout, View.GONE);
				}
			}
		}
	}

	/**
	 * Decides which loaded forms stay shown by department and builds one card per form; it is
	 * constructed on the background thread and read by the grid on the main thread.
	 */
	private class FormsAdapter extends BaseAdapter {
		private final List<AssessmentForm> allForms;
		private List<AssessmentForm> visibleForms;
		private final int columnWidth;
		private final List<Department> departments;

		FormsAdapter(List<AssessmentForm> forms, Context context) {
			// allForms and visibleForms start as the same list object, so the removals below also
			// shrink the list passed in.
			this.allForms = forms;
			this.visibleForms = forms;
			Resources resources = context.getResources();

			// tagColor and tipSize are declared further down, but their initializers run before
			// this constructor body, so the values set here are the ones kept.
			tagColor = ContextCompat.getColor(context, R.color.cursor_dark_color);

            tipSize = resources.getDimensionPixelSize(R.dimen.tip_dimen_small);
			// Without stored departments the list is left as given; otherwise each form's visible
			// flag is reset below by department.
			departments=DatabaseManager.getInstance().getHelper().getDepartments();
			if (departments != null && !departments.isEmpty()){
				List<Department> newDepartments=new ArrayList<>();
				newDepartments.addAll(departments);
				// Picks the departments that count as a match: all stored ones when nothing is
				// selected, the one named by a department entry, those in the Departments
				// preference for "All", and none for a real form group, which leaves the flags
				// unchanged so mapping alone decides.
				if (selectedGroup !=null){
					if (selectedGroup.getGroupId()==-1){
						if (!selectedGroup.getGroupName().equalsIgnoreCase("All")){
							newDepartments.clear();
							for (int i=0;i<departments.size();i++){
								if (departments.get(i).getName().equals(selectedGroup.getGroupName())){
									newDepartments.add(departments.get(i));
									break;
								}
							}
						}else {
							newDepartments.clear();
							for (int i=0;i<departments.size();i++){
								if (preferences.getString("Departments", "").contains(departments.get(i).getDeptId())){
									newDepartments.add(departments.get(i));
								}
							}

						}
					}else {
						newDepartments.clear();
					}
				}
				// A form is marked visible when its department id, trimmed and compared without
				// case, equals the id of a matching department.
				for (int i=0;i<forms.size();i++){
					String deptId = "";
					if (forms.get(i).getDepartment() != null) {
						deptId = forms.get(i).getDepartment();
					}
					// The only way around the department match is a PDF form with no department
					// while "All" is selected; such a form is always shown, even though no
					// department matches it.
					if (!deptId.isEmpty() || !forms.get(i).ismFormPdf() || selectedGroup == null || !selectedGroup.getGroupName().equalsIgnoreCase("All")) {
						// j advances only on a mismatch, and a match sets the flag and breaks, so
						// a form is visible if any department matches. With an empty match list
						// the loop never runs and the flag keeps its earlier value.
						for (int j = 0; j < newDepartments.size(); ) {
							if (newDepartments.get(j).getDeptId().trim().equalsIgnoreCase(deptId.trim())) {
								visibleForms.get(i).setFormVisible(true);
								break;
							} else {
								visibleForms.get(i).setFormVisible(false);
								j++;
							}
						}
					} else {
						visibleForms.get(i).setFormVisible(true);
					}
				}



				// Drops every form whose flag ended false, shrinking the shared list.
				ListIterator<AssessmentForm> it=this.visibleForms.listIterator();
				while(it.hasNext()){
					AssessmentForm assessmentForm=it.next();
					if (!assessmentForm.isFormVisible())
						it.remove();
				}
				System.out.println("NewSizeeeeee "+this.visibleForms.size());
			}else{
				this.visibleForms = forms;
				Log.e("ELSE PART","ELSE PART");
			}

			columnWidth = computeColumnWidth();
		}

	   private int tagColor = 0;
	   private int tipSize = 12;

		private void showTooltipFor(String message, View anchor){
			showTooltip(anchor, hostActivity, message);
		}

		/**
		 * A tag's index in this array is the case number used in getView, so reordering the array
		 * changes which condition adds which label.
		 */
		String [] tagNames = {"Multi select", "Task Enable", "Swiftly", "Save selection", "Grade", "Master question", "Airplane Mode", "PDF Form"};

		public void addTag(int index, ChipGroup chipGroup, String toolTip){

		   View view = createTagView(tagNames[index]);
		   // Each tag keeps its own tooltip text and shows it anchored to itself when tapped.
		   view.setOnClickListener(tagView -> showTooltipFor(toolTip, tagView));
		   chipGroup.addView(view);
		}

		public View createTagView(String text){

			ViewGroup tag = (ViewGroup) getLayoutInflater().inflate(R.layout.form_tag_content, null);
			TextView tagText = tag.findViewById(R.id.formTagTitle);
			tagText.setText(text);
			// Tags whose text contains PDF get a red background, setting PDF forms apart.
			if (text.contains("PDF")) {

				tagText.setBackgroundColor(getResources().getColor(R.color.android_red_light));
			}

			return tag;
		}


		public void showTooltip(View anchorView, Context context, String toolTip) {
			View contentView = getLayoutInflater().inflate(R.layout.form_description,null);
			((TextView)contentView.findViewById(R.id.toolTipText)).setText(toolTip);

			// The tooltip is drawn into rootLayout, with a tip sized and coloured from the
			// constructor's values.
			new Tooltip.Builder(context)
					.anchor(anchorView, 3)
					.animate(new TooltipAnimation(2, 400))
					.autoAdjust(true)
					.content(contentView)
					.withPadding(getResources().getDimensionPixelOffset(R.dimen.menu_tooltip_padding))
					.withTip(new Tooltip.Tip(tipSize, tipSize, tagColor))
					.into(rootLayout)
					.debug(true)
					.show();
		}

		@Override
		public int getCount() {
			// Counts only the forms left after both the task's filtering and the department
			// filtering.
			return visibleForms.size();
		}

		@Override
		public Object getItem(int index) {
			return visibleForms.get(index);
		}

		@Override
		public long getItemId(int index) {
			return visibleForms.get(index).getId();
		}

		public class FormViewHolder {
			View itemView;
			TextView formNameView;
			TextView formVersionView;
			ChipGroup tagGroup;

			public FormViewHolder(ViewGroup itemView) {
				this.itemView = itemView;
				formNameView = itemView.findViewById(R.id.formName);
				formVersionView = itemView.findViewById(R.id.formVersion);
				tagGroup = itemView.findViewById(R.id.tagShowView);
				itemView.setOnClickListener(view -> onCardClick(view));
			}

			private void onCardClick(View view) {
				// The tag holds the adapter position set in getView, which leads back to the form
				// for onFormClicked.
				int index = (Integer) view.getTag();
				AssessmentForm form = (AssessmentForm) getItem(index);

				onFormClicked(form.getId());
			}
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// A new card is inflated on every call and convertView is not reused, so the tag chips
			// are built from scratch each time.
			ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.assessment_form, null);

			FormViewHolder formViewHolder = new FormViewHolder(itemView);
			AssessmentForm assessForm = (AssessmentForm) getItem(index);
			formViewHolder.itemView.setTag(index);

			Utilities.set(Utilities.ViewProperty.TV_TEXT,
					formViewHolder.formNameView,
					assessForm.getFormName());

			Utilities.set(Utilities.ViewProperty.TV_TEXT,
					formViewHolder.formVersionView,
					"Form Revision " + assessForm.getFormVersion());

			formViewHolder.tagGroup.removeAllViews();

			// Each index checks one form flag; for example, a form with only airplane mode and PDF
			// set gets the tags at indexes 6 and 7, in that order.
			for (int i=0;i<tagNames.length;i++)
			{
				switch (i) {
					case 0:
					   // getMultiSelect is a number, and any non-zero value counts as
					   // multi-select.
					   if (assessForm.getMultiSelect() != 0) {
						   addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipMultiSelect));
					   }
					   break;
					case 1:
						if (assessForm.isTaskEnabled()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipTask));
						}
						break;
					case 2:
						if (assessForm.isSwiftlyAvailable()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipSwiftly));
						}
						break;
					case 3:
						if (assessForm.isSaveSelection()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipSaveSelection));
						}
						break;
					case 4:
						if (assessForm.hasDynamicGradeSupport()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipGrade));
						}
						break;
					case 5:
						if (assessForm.hasMasterQuestionSupport()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipMasterQuestion));
						}
						break;
					case 6:
						if (assessForm.isAirplaneModeEnabled()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipAirplaneMode));
						}
						break;
					case 7:
						if (assessForm.ismFormPdf()) {
							addTag(i, formViewHolder.tagGroup, hostActivity.getString(R.string.toolTipPdfForm));
						}
						break;
				}
			}

			if (formsGrid instanceof GridView) {// we are in grid mode
				// Compute the column width
				int columnWidth = computeColumnWidth();

				// Set the card height and width - height is fixed at 335 dp units
				itemView.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, (int) (335 * getResources().getDisplayMetrics().density)));

				// Set the width of the card itself.
				// This logic makes sure the card view doesn't spill over the column boundary
				View cardFrame = itemView.findViewById(R.id.cardFrame);
				if (cardFrame != null) {
					ViewGroup.LayoutParams cardLayout = cardFrame.getLayoutParams();
					// At density 2.0 the margin is 8 px: with a 360 px column, a card 368 px or
					// wider is capped at 352 px, and narrower cards keep their width.
					int excessWidth = (int) (4 * getResources().getDisplayMetrics().density);
					if (cardLayout.width >= columnWidth + excessWidth) {
						cardLayout.width = columnWidth - excessWidth;
					}
					cardFrame.setLayoutParams(cardLayout);
				}
			}
			return itemView;
		}
	}

	/**
	 * Fetches an access token for one PDF form on a background thread and opens the form's web
	 * page with it; onPreExecute shows a blocking dialog that onPostExecute dismisses.
	 */
	private class FormPdfTokenTask extends AsyncTask<Void, Void, String> {
		String formId;
		FormPdfTokenTask(String id){
			formId = id;
		}
		private String result = "";
		private String errorMessage = "";
		private MaterialProgressDialog progressDialog;


		@Override
		protected String doInBackground(Void... token) {
			try {
				// Sends the stored web service address, user name and password, the formId and the
				// logged-in person id; any exception leaves result empty.
				result =   VigilManagerWebServicesHelper.getPdfFormsToken(preferences.getString("vigilManagerWebServiceURL", ""),
							preferences.getString("vigilManagerWebServiceUsername", ""),
							preferences.getString("vigilManagerWebServicePassword", ""), formId, preferences.getString("newLoggedPId", "")
					);


			} catch (Exception e) {
				// The exception is reported and its text kept, so onPostExecute can show it.
				FirebasePostException.postException(e);
				errorMessage=e.toString();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// An empty token, from an exception or an empty reply, stops here with a toast of
			// errorMessage, which is empty when no exception occurred.
			if (result == null || result.isEmpty()) {
				Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			// The page address puts the Company preference in the path and passes the form id, the
			// logged-in person id and the token as query values.
			String pdfUrl = "https://www.forms-portal.example/" + preferences.getString("Company","") + "/Website/openpages/onlinePdfForms.aspx?PdfFormID=" + formId + "&Pid=" + preferences.getString("newLoggedPId","") + "&token=" + result;
			Log.e("PDF", "Opening PDF form " + formId);
			androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
			builder.setToolbarColor(ContextCompat.getColor(hostActivity, R.color.black));
			builder.setStartAnimations(hostActivity, R.anim.forward_enter_from_right, R.anim.forward_leave_to_back);
			openInChrome(hostActivity, builder.build(), Uri.parse(pdfUrl));

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new MaterialProgressDialog(hostActivity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Getting Authentication token...");
			// The user cannot dismiss the dialog, so it stays until the request returns.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}


	private void openInChrome(Activity context, androidx.browser.customtabs.CustomTabsIntent customTabsIntent, Uri url) {
		// Setting the package makes the custom tab open in that named browser instead of the
		// system default.
		customTabsIntent.intent.setPackage("com.android.chrome");
		customTabsIntent.launchUrl(context, url);
	}


}
