/*
 * Shows assessments whose status is DELETED or SUBMITTED in a single-choice list and lets the user
 * permanently delete one, delete all, or recover one. Each database step runs in an AsyncTask.
 * onResume loads the list, a menu item opens a confirmation dialog, and the dialog's yes button
 * starts the delete, empty or recover task, which then updates or reloads the list. The adapter
 * field is shared by all of these and holds the selected row, which the menu reads to decide
 * whether its action group is visible.
 */
package com.pelnerel.trackitassessment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.stmt.PreparedQuery;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapters.RecycleBinAdapter;

public class RecycleBinActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    StatusManager statusManager;
    /**
     * Null until the first load returns a list, and each successful load replaces it with a new
     * adapter. Its selected position, where -1 means none, drives the menu and tells the delete
     * and recover tasks which row to act on.
     */
    private RecycleBinAdapter adapter = null;
    ListView listView;
    TextView emptyView;

    /**
     * Click handler that does nothing. Only dialog 3's yes button uses it.
     */
    private static void noOpDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * Cancelling fires the dialog's cancel listener, if it has one, and then dismisses the dialog.
     */
    private static void cancelRecoverAll(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void cancelRecoverSelected(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of calling through to the default back handling.
        finish();
    }

    /**
     * Fetched from the DatabaseManager singleton on every call rather than kept in a field.
     */
    private DatabaseHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycle_bin_activity);
        listView = findViewById(R.id.listRecycle);
        emptyView = findViewById(R.id.empty);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setBackgroundColor(Color.WHITE);

        statusManager = new StatusManager(getApplicationContext());

        // Row taps go to onItemClick, which records the selection and refreshes the menu.
        listView.setOnItemClickListener(this);
    }

    /**
     * Called through the managed showDialog API, which creates the dialog for a given id once and
     * reuses it on later calls. Id 0 deletes the selected row, 1 empties the bin, 2 recovers the
     * selected row, and 3 asks to recover all.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        switch (id) {
            case 0:
                builder.setMessage("Are you sure you want to permanently delete the selected assessment?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The task reads the selection itself, so pressing yes with no row
                                // selected deletes nothing from the database.
                                new DeleteAssessmentTask().execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            case 1:
                builder.setMessage("Are you sure you want to permanently delete all assessments?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Runs without looking at the selection. Afterwards the list
                                // reloads with no date window.
                                new EmptyRecycleBinTask().execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            case 2:
                builder.setMessage("Are you sure you want to recover the selected assessment?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                            recoverSelectedAssessment(dialogInterface, which);
                        })
                        .setNegativeButton(android.R.string.no, (dialogInterface, which) -> {
                            cancelRecoverSelected(dialogInterface, which);
                        });
                dialog = builder.create();
                break;
            case 3:
                builder.setMessage("Are you sure you want to recover all assessments?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                            noOpDialogClick(dialogInterface, which);
                        })
                        .setNegativeButton(android.R.string.no, (dialogInterface, which) -> {
                            cancelRecoverAll(dialogInterface, which);
                        });
                dialog = builder.create();
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recycle_bin_menu, menu);
        return true;
    }

    /**
     * Also called directly after each load, with position 0 and a null view, to preselect the
     * first row.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        // Forces onPrepareOptionsMenu to run again, so the action group appears now that a row is
        // selected.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog ids here must match the cases in onCreateDialog. Id 3 has no menu item in
        // this switch.
        switch (item.getItemId()) {
            case R.id.itemClose:
                finish();
                return true;
            case R.id.itemDelete:
                showDialog(0);
                return true;
            case R.id.itemRecover:
                showDialog(2);
                return true;
            case R.id.itemEmptyRecycleBin:
                showDialog(1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void recoverSelectedAssessment(DialogInterface dialog, int which) {
        new RecoverAssessmentTask().execute();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden until a load has built an adapter and that adapter reports a selected row other
        // than -1.
        menu.setGroupVisible(
                R.id.groupRecycleBin,
                adapter != null &&
                        adapter.getSelectedPosition() != -1);

        menu.findItem(R.id.itemDelete).setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.itemRecover).setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.itemClose).setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Emptying the bin stays in the overflow menu, while the other three items show as
        // labelled actions.
        menu.findItem(R.id.itemEmptyRecycleBin).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusManager.connect();
        // Reloads on every resume, so returning to the screen shows the current four-day window
        // and reselects the first row.
        new LoadRecentRecycleBinTask().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with connect in onResume, but away is sent from onStop rather than onPause.
        statusManager.away();
    }

    private class DeleteAssessmentTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created together with the task, so each execute gets its own dialog. An AsyncTask
         * instance can run only once.
         */
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(RecycleBinActivity.this);

        private Assessment assessment;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and reads the adapter's selection there. With -1, the
            // assessment field stays null and no delete is made.
            if (adapter.getSelectedPosition() > -1) {
                assessment = adapter.getItem(adapter.getSelectedPosition());
                DatabaseManager
                        .getInstance()
                        .deleteAssessment(
                                assessment,
                                true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Removes the row at once, although the recent reload below replaces the adapter
            // anyway.
            adapter.remove(assessment);
            invalidateOptionsMenu();

            new LoadRecentRecycleBinTask().execute();
        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts and cannot be cancelled, so the user cannot use
            // the list while the database call runs. onPostExecute dismisses it.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("Deleting assessment...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }
    }

    private class EmptyRecycleBinTask extends AsyncTask<Void, Void, Void> {
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(RecycleBinActivity.this);

        @Override
        protected Void doInBackground(Void... params) {
            // Which rows are removed is decided inside DatabaseManager. This task only waits for
            // that call and then reloads.
            DatabaseManager.getInstance().emptyRecycleBin();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Uses LoadRecycleBinTask, the status-only query with no date window, so any remaining
            // rows older than four days will show.
            new LoadRecycleBinTask().execute();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("Emptying recycle bin...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }
    }

    /**
     * Loads DELETED or SUBMITTED assessments whose manufactured value falls between startTime and
     * endTime, a window that runs from four days ago to now.
     */
    private class LoadRecentRecycleBinTask extends AsyncTask<Void, Void, List<Assessment>> {
        /**
         * Epoch milliseconds set in doInBackground. They stay 0 if parsing fails.
         */
        private long startTime;
        private long endTime;

        @Override
        protected List<Assessment> doInBackground(Void... params) {

            // Formatting and then parsing with this second-resolution pattern drops milliseconds.
            // For example, a current time of 10:15:30.750 becomes an endTime of 10:15:30.000, and
            // the start is the same clock time four days earlier.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());

            java.util.Calendar cal = java.util.Calendar.getInstance();
            System.out.println(
                    "Current date : " + (cal.get(java.util.Calendar.MONTH) + 1) + "-"
                            + cal.get(java.util.Calendar.DAY_OF_MONTH) + "-"
                            + cal.get(java.util.Calendar.YEAR));

            String date1 = dateFormat.format(cal.getTime());

            // Get end time
            Date endDate = null;
            try {
                endDate = dateFormat.parse(date1);
                endTime = endDate.getTime();
            } catch (ParseException e) {
                FirebasePostException.postException(e);
            }


            // Moves the same calendar back four calendar days while keeping the time of day, so
            // this step must come after date1 is formatted.
            cal.add(java.util.Calendar.DATE, -4);

            System.out.println(
                    "date before 4 day: " + (cal.get(java.util.Calendar.MONTH) + 1) + "-"
                            + cal.get(java.util.Calendar.DAY_OF_MONTH) + "-"
                            + cal.get(java.util.Calendar.YEAR));

            String date2 = dateFormat.format(cal.getTime());

            // Get start time
            Date startDate = null;
            try {
                startDate = dateFormat.parse(date2);
                startTime = startDate.getTime();
            } catch (ParseException e) {
                FirebasePostException.postException(e);
            }


            List<Assessment> result = null;
            try {
                // Column names are given as strings, so they must match the database column names
                // of the Assessment fields exactly.
                PreparedQuery query = getDatabaseHelper().getGenericDao(Assessment.class)
                        .queryBuilder()
                        .where()
                        .eq("mAssessmentStatus", Assessment.AssessmentStatus.DELETED)
                        .or()
                        .eq("mAssessmentStatus", Assessment.AssessmentStatus.SUBMITTED)
                        .and()
                        .between("manufactured", startTime, endTime)
                        .prepare();

                //log
                Log.e("query is============", String.valueOf(
                        "" + query + getDatabaseHelper().getGenericDao(Assessment.class).queryBuilder().prepare() + "====="));


                // Runs the filtered query. On SQLException the result stays null, and
                // onPostExecute keeps the existing adapter.
                result = getDatabaseHelper().getGenericDao(Assessment.class).query(query);

                // Logs each row's date and time for inspection and has no effect on the result.
                for (Assessment queryResults : result) {
                    Log.e("detail is ======", query + "=====" + queryResults.getmDateTime());
                }


            } catch (SQLException e) {
                FirebasePostException.postException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Assessment> assessments) {
            // A null list means the query failed, so the old adapter, if there is one, stays in
            // place and the empty check below uses it.
            if (assessments != null) {
                adapter = new RecycleBinAdapter(
                        RecycleBinActivity.this,
                        assessments);

                listView.setAdapter(adapter);
            }

            if (adapter != null && !adapter.isEmpty()) {
                emptyView.setVisibility(View.GONE);

                // Preselects the first row so the action group is visible without a tap.
                onItemClick(listView, null, 0, adapter.getItemId(0));
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_recoverable_assessments_found);
            }
        }
    }

    /**
     * Same display logic as LoadRecentRecycleBinTask, but the query filters only by status, with
     * no time window.
     */
    private class LoadRecycleBinTask extends AsyncTask<Void, Void, List<Assessment>> {
        @Override
        protected List<Assessment> doInBackground(Void... params) {
            List<Assessment> result = null;
            try {
                PreparedQuery query = getDatabaseHelper()
                        .getGenericDao(
                                Assessment.class)
                        .queryBuilder()
                        .where()
                        .eq("mAssessmentStatus",
                                Assessment.AssessmentStatus.DELETED)
                        .or()
                        .eq("mAssessmentStatus",
                                Assessment.AssessmentStatus.SUBMITTED)
                        .prepare();

                //log
                Log.e("query is============", String.valueOf(
                        "" + query + getDatabaseHelper().getGenericDao(Assessment.class).queryBuilder().prepare() + "====="));


                // Null on SQLException, which onPostExecute handles the same way.
                result = getDatabaseHelper()
                        .getGenericDao(
                                Assessment.class)
                        .query(query);
            } catch (SQLException e) {
                FirebasePostException.postException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<Assessment> assessments) {
            if (assessments != null) {
                adapter = new RecycleBinAdapter(
                        RecycleBinActivity.this,
                        assessments);

                listView.setAdapter(adapter);
            }

            if (adapter != null && !adapter.isEmpty()) {
                emptyView.setVisibility(View.GONE);

                onItemClick(listView, null, 0, adapter.getItemId(0));
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_recoverable_assessments_found);
            }
        }
    }

    private class RecoverAssessmentTask extends AsyncTask<Void, Void, Void> {
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(RecycleBinActivity.this);

        private Assessment assessment;

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the selection in the background, as the delete task does. The recovery itself
            // is done by Utilities.recoverAssessment.
            if (adapter.getSelectedPosition() > -1) {
                assessment = adapter.getItem(adapter.getSelectedPosition());
                Utilities.recoverAssessment(
                        getDatabaseHelper(),
                        assessment);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Unlike delete, recovery does not reload the list, so the empty view has to be shown
            // here when the last row is removed.
            adapter.remove(assessment);
            invalidateOptionsMenu();

            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_recoverable_assessments_found);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("Restoring assessment...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }
    }
}
