/*
 * Shows stored curriculum entries in a list and opens one in a detail activity when asked. When
 * the device is online and nothing is stored yet, loadCurriculum starts a sync task instead of
 * reading. The task reports back through onComplete or onError: onComplete calls loadCurriculum
 * again, which now reads the stored rows. onCreate must run before onCreateView, because the
 * adapter, database helper and preferences built there are used when the view is created. The view
 * is inflated once, and preference values decide whether the list layout or a not-logged-in layout
 * is shown.
 */
package app.assessment.host;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.curriculum.CurriculumActivity;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.ArrayList;

import app.assessment.ui.CurriculumAdapter;
import compliance.ComplianceFormSync;
import app.tableview.model.Curriculum;

/**
 * Lists the stored curriculum, syncing it first when online and nothing is stored yet.
 */
public class CurriculumListFragment extends Fragment implements
		ComplianceFormSync.SyncCallback {
	private CurriculumAdapter adapter;

	private DatabaseHelper databaseHelper;
	private ComplianceFormSync complianceSync;
	private ConnectionDetector connectionDetector;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced; the
	 * adapter keeps seeing the same list object.
	 */
	private final ArrayList<Curriculum> curriculumList = new ArrayList<Curriculum>();

	/**
	 * Built on the first onCreateView and returned as is on later calls, so the login check and
	 * list setup run only the first time.
	 */
	private View rootView;
	private TextView noDataView, reloadView;
	private SharedPreferences preferences;

	@Override
	public void onError() {
		// Runs after a failed sync. The list is emptied first, so the no-data text ends up
		// visible.
		curriculumList.clear();
		adapter.notifyDataSetChanged();
		if (curriculumList.size() > 0) {
			noDataView.setVisibility(TextView.GONE);
		} else {
			noDataView.setVisibility(TextView.VISIBLE);
		}
	}

	public void openCurriculum(Curriculum curriculum, int selectedPosition) {
		final Intent curriculumIntent = new Intent(getActivity(),
				CurriculumActivity.class);
		// Passes the whole Curriculum object and its list position under these keys; the receiving
		// activity must read the same key names.
		curriculumIntent.putExtra("KEY_CURRICULAM_ID", curriculum);
		curriculumIntent.putExtra("KEY_SELECTED_POS",
				selectedPosition);
		startActivity(curriculumIntent);
	}

	public void loadCurriculum() {
		try {
			// Sync only when online and the database holds no curriculum. Otherwise read what is
			// stored, even when offline with nothing stored, which shows the no-data text.
			if (connectionDetector.isConnectingToInternet()
					&& !databaseHelper.isCurriculumStored()) {
				complianceSync = new ComplianceFormSync(getActivity(), this);
				complianceSync.execute();
			} else {
				curriculumList.clear();
				// Queries with the current time and the offsets the sync class derives for 10, 30,
				// 60 and 90.
				curriculumList.addAll(databaseHelper.getCurriculumDataList(
						ComplianceFormSync.getCurrentTimeMillis(),
						ComplianceFormSync.getDateOffsetMillis(10),
						ComplianceFormSync.getDateOffsetMillis(30),
						ComplianceFormSync.getDateOffsetMillis(60),
						ComplianceFormSync.getDateOffsetMillis(90)));
				adapter.notifyDataSetChanged();
				if (curriculumList.size() > 0) {
					noDataView.setVisibility(TextView.GONE);
				} else {
					noDataView.setVisibility(TextView.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any failure, including one from the database read, is reported and not rethrown; the
			// screen keeps whatever the list held at that point.
			FirebasePostException.postException(e);
		}
	}

	@Override
	public void onComplete() {
		loadCurriculum();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything loadCurriculum and onCreateView use is created here. A sync instance is also
		// made so onDestroyView has one to dismiss even if no sync ever ran.
		adapter = new CurriculumAdapter(this, curriculumList);
		databaseHelper = DatabaseManager.getInstance().getHelper();
		complianceSync = new ComplianceFormSync(getActivity(), this);
		connectionDetector = new ConnectionDetector(getActivity());
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// The list is shown only when the login flag reads "true" in any case and the URL,
			// username and password are each non-blank after trimming. An absent key falls back to
			// the string resource of the same name.
			if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && 
					preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)).trim().length()!=0 &&
					preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)).trim().length()!=0 &&
					preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)).trim().length()!=0) {
				rootView = inflater.inflate(
						R.layout.fragment_curriculum_form, container, false);
		
				final RecyclerView recyclerView = (RecyclerView) rootView
						.findViewById(R.id.curriculumRecyclerView);
				reloadView = (TextView) rootView.findViewById(R.id.reloadView);
				recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
						LinearLayoutManager.VERTICAL, false));
				recyclerView.setAdapter(adapter);
				noDataView = (TextView) rootView
						.findViewById(R.id.noDataAvailableText);
				reloadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike loadCurriculum, reload syncs whenever online, even if curriculum
						// is already stored.
						if (connectionDetector.isConnectingToInternet()) {
							complianceSync = new ComplianceFormSync(
									getActivity(), CurriculumListFragment.this);
							complianceSync.execute();
						} else {
							Toast.makeText(getActivity(),
									R.string.checkInternetMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
				loadCurriculum();
			} else {
				rootView = inflater.inflate(
						R.layout.history_not_login, container, false);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// complianceSync holds the latest instance created, so this dismisses the dialog of the
		// most recently started sync.
		complianceSync.dismissDialog();
		super.onDestroyView();
	}
}
