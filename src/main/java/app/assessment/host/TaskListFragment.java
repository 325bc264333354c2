/*
 * Shows the signed-in user's task lists in an expandable list fetched from a web service by a
 * background task, or one of three placeholder layouts when the login flag or service settings are
 * missing. onAttach stores the activity, onCreate reads preferences and publishes a refresh
 * listener through a static field, and onCreateView picks the layout and, for the task-list
 * layout, starts TaskListLoadTask. The task fills the shared taskLists field in doInBackground,
 * then in onPostExecute either builds a TaskListAdapter or shows a toast for the failure.
 */
package app.assessment.host;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.UpdateTaskActivity;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import app.assessment.ui.TaskListAdapter;

public class TaskListFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreate reads preferences through it.
     */
    Activity activity;

    private SharedPreferences preferences;

    //Database Variables
    private DatabaseHelper databaseHelper;

    // Connection detects
    private ConnectionDetector connectionDetector;

    // Network Variables
    private List<TaskList> taskLists;

    //Views
    private ExpandableListView expandableList;


    /**
     * Static, so it holds the listener of the most recently created instance; calling onDone on it
     * reloads that instance's list.
     */
    public static UpdateTaskActivity.TaskRefreshListener refreshListener;

    /**
     * Kept so onDestroy can tell whether the static field still points at this instance.
     */
    private UpdateTaskActivity.TaskRefreshListener ownRefreshListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
        connectionDetector = new ConnectionDetector(activity);

        setHasOptionsMenu(true);
        activity.setTitle("Tasklist");
        ownRefreshListener = new UpdateTaskActivity.TaskRefreshListener() {
            @Override
            public void onDone() {
                // expandableList exists only when the task-list layout was inflated, so a refresh
                // does nothing on the placeholder screens.
                if (expandableList != null) {
                    loadTaskList();
                }
            }
        };
        this.refreshListener = ownRefreshListener;

        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it is still this instance's listener, so a newer instance's
        // registration survives.
        if (refreshListener == ownRefreshListener) {
            refreshListener = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View layout;
        String newLogin_Pref = preferences.getString("vigilManagerLogin", "");
        String URL_Pref = preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL));
        String username_Pref = preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername));
        String password_Pref = preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword));

        // Four outcomes: flag "true" with all three settings non-blank loads tasks; any other flag
        // with all three set asks to log in; flag "true" with all three blank asks for the code
        // scan; every other mix, such as flag "true" with only the username blank, gets the
        // combined placeholder.
        if ((newLogin_Pref.equalsIgnoreCase("true")) && URL_Pref.trim().length() != 0 && username_Pref.trim().length() != 0 && password_Pref.trim().length() != 0) {

            layout = layoutInflater.inflate(R.layout.fragment_tasklist, viewGroup, false);
            expandableList = (ExpandableListView) layout.findViewById(R.id.expandTasklist);

            loadTaskList();

            GeneralValues.mSelectedListItem = null;
        }

        else if (!(newLogin_Pref.equalsIgnoreCase("true")) && URL_Pref.trim().length() != 0 && username_Pref.trim().length() != 0 && password_Pref.trim().length() != 0) {
            layout = layoutInflater.inflate(R.layout.history_not_login, viewGroup, false);
        }

        else if ((newLogin_Pref.equalsIgnoreCase("true")) && URL_Pref.trim().length() == 0 && username_Pref.trim().length() == 0 && password_Pref.trim().length() == 0) {
            layout = layoutInflater.inflate(R.layout.history_not_scan_code, viewGroup, false);
        }
        else {
            layout = layoutInflater.inflate(R.layout.history_not_login_not_scan_code, viewGroup, false);
        }

        return layout;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void loadTaskList(){
        expandableList.setVisibility(View.VISIBLE);
        // Replaced with an empty list before each fetch; the background task then overwrites the
        // field with the service's result.
        taskLists = new ArrayList<TaskList>();
        new TaskListLoadTask().execute();

    }

    public void showTaskList() {
        // A new adapter is built from the current taskLists on each successful load.
        TaskListAdapter taskListAdapter = new TaskListAdapter(activity, taskLists, getFragmentManager());
        expandableList.setAdapter(taskListAdapter);
    }

    private class TaskListLoadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        private final MaterialProgressDialog progressDialog;

        /**
         * Stays 0 on success; each caught exception sets its own code: 31 for parsing, 21 for a
         * null response, 11 for I/O.
         */
        int errorCode;

        private TaskListLoadTask() {
            progressDialog = new MaterialProgressDialog(activity);
        }

        @Override // AsyncTask
        protected Integer doInBackground(Void... params) {

            try {
                String activePId = preferences.getString("newLoggedPId", "");
                String URL_Pref = preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL));
                String username_Pref = preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername));
                String password_Pref = preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword));

                // Runs off the UI thread and writes the fragment field directly; onPostExecute
                // reads it back on the UI thread.
                taskLists  = VigilManagerWebServicesHelper.getUsersTaskList (activePId, URL_Pref, username_Pref, password_Pref);
            }
            catch (XmlPullParserException exception) {
                // Each exception is reported before its code is recorded.
                FirebasePostException.postException(exception);
                errorCode = 31;
            }
            catch (NullResponseException exception) {
                FirebasePostException.postException(exception);
                errorCode = 21;
            }
            catch (IOException exception) {
                FirebasePostException.postException(exception);
                errorCode = 11;
            }

            return errorCode;
        }

        @Override // AsyncTask
        protected void onPostExecute(Integer code) {

            super.onPostExecute(code);
            progressDialog.dismiss();

            // Success needs code 0 and a non-null list; an empty list gets a toast instead of the
            // adapter. With code 0 and a null list, the switch below matches no case, so nothing
            // is shown.
            if (code == 0 && taskLists != null) {
                if (!taskLists.isEmpty()) {
                    showTaskList();
                }
                else {
                    Toast.makeText(activity, "No Tasklist Available", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                switch (code)
                {
                    case 31:
                        Toast.makeText(activity, "XML Parsing ERROR! Please check xml parsing and try again", Toast.LENGTH_LONG).show();
                        break;

                    case 21:
                        Toast.makeText(activity, "No Response! There is no Tasklist available", Toast.LENGTH_LONG).show();
                        break;

                    case 41:
                        Toast.makeText(activity, "IO Exception! Please check service request and try again", Toast.LENGTH_LONG).show();
                        break;

                    case 11:
                        Toast.makeText(activity, "NETWORK ERROR! Please check internet connection and try again", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        @Override // AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("Fetching tasks list...");
            // Dialog cancellation by the back key is allowed, but touches outside the dialog do
            // not dismiss it.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
