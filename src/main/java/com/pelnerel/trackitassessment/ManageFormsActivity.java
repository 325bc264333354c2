package com.pelnerel.trackitassessment;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mobeta.android.dslv.DragSortListView;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import adapters.AssessmentFormAdapter;

/**
 * Manage Sort (order of appearance) for each form in the mobile app
 *
 */
public class ManageFormsActivity extends ListActivity {

	private SharedPreferences preferences;
	private AssessmentFormAdapter adapter;

	/**
	 * Obtains the reference of the rearranged list of forms, and uses their indices to set the appropriate sort weight
	 * for each form in the app.
	 */
	private void saveSortWeights() {
		// The sort weight is the 0-based list position. Every form is rewritten on each save,
		// including forms whose position did not change.
		for (int i = 0; i < adapter.getCount(); i++) {
			AssessmentForm af = adapter.getItem(i);
			af.setFormSortWeight(i);
			DatabaseManager.getInstance().updateAssessmentForm(af);
		}
	}

	@Override
	public DragSortListView getListView() {
		return (DragSortListView) super.getListView();
	}

	/**
	 * Grabs a list of all forms currently in the app. Then sets the adapter, marks rentedex as disconnected in the
	 * preferences before finally setting a listener for rearranged list items.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated views use it.
		setTheme(android.R.style.Theme_Holo);

		setContentView(R.layout.manage_forms_activity);

		List<AssessmentForm> forms = DatabaseManager.getInstance().getAssessmentForms(true);
		// The forms are copied into a new list, so the adapter's remove and insert act on its own
		// list rather than the one returned by the manager.
		adapter = new AssessmentFormAdapter(this, new ArrayList<AssessmentForm>(forms));
		setListAdapter(adapter);

		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// This flag is reset to false every time this screen is created.
		editor.putBoolean("rentedexConnected", false);
		editor.apply();

		getListView().setDropListener(dropListener);
	}

	/**
	 * On resume, the application context is set to this activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((VigilAssessmentApplication)getApplicationContext()).setContext(this);
	}

	/**
	 * On pausing the activity, the new sort weight of each form is saved
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveSortWeights();
	}

	/**
	 * Drag listener which listens for changes in order/position of forms and sets our interface with these changes.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop onto the same position changes nothing. Otherwise the item is removed, then
			// inserted at index `to` of the shortened list.
			if (from != to) {
				DragSortListView list = getListView();
				AssessmentForm item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};
}
