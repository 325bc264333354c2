package com.pelnerel.trackitassessment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.Comments;
import com.pelnerel.trackitassessment.models.Status;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.models.Tasks;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.assessment.host.TaskListFragment;

/**
 * Shows one task of a server task list and lets the user change its status and add a comment.
 * Started from TaskListAdapter with the extras "task" (Tasks) and "taskList" (TaskList). The update
 * is sent with UpdateTaskStatus off the main thread; on success TaskListFragment.refreshListener
 * reloads the lists and the activity finishes.
 */
public class UpdateTaskActivity extends AppCompatActivity {

    /**
     * Set by TaskListFragment and called after a task was updated on the server.
     */
    public interface TaskRefreshListener {
        void onDone();
    }

    /**
     * The server marks an empty element as this text; it is shown as an empty value.
     */
    private static final String EMPTY_SOAP_VALUE = "anyType{}";

    private Tasks task;
    private TaskList taskList;

    /**
     * Statuses offered in the spinner, in the order of taskList.getTaskStatus(). Empty when the
     * list carries no statuses, and the spinner is then hidden.
     */
    private final ArrayList<Status> statuses = new ArrayList<>();

    /**
     * Spinner position of the task's current status, or -1 when its status id is not in the list.
     */
    private int initialStatusPosition = -1;

    private Spinner statusSpinner;
    private EditText commentInput;

    private MaterialProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_task);
        setTitle("Update Task");

        task = (Tasks) getIntent().getSerializableExtra("task");
        taskList = (TaskList) getIntent().getSerializableExtra("taskList");

        // Both extras are required; without a task there is nothing to update.
        if (task == null || taskList == null) {
            Toast.makeText(this, "Task not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        statusSpinner = (Spinner) findViewById(R.id.spinner_updateStatus);
        commentInput = (EditText) findViewById(R.id.et_updateComment);

        showLabels();
        showTask();
        showStatuses();
        showComments();
    }

    /**
     * Applies the list's field labels the same way CreateTaskFragment does. Label ids not handled
     * here keep the layout's text.
     */
    private void showLabels() {
        if (taskList.getTaskListLabels() == null) {
            return;
        }
        for (Labels label : taskList.getTaskListLabels()) {
            if (label.getLabelId() == null) {
                continue;
            }
            switch (label.getLabelId()) {
                case "Title":
                    ((TextView) findViewById(R.id.tv_updateTitleLabel)).setText(label.getLabelName() + " :");
                    break;

                case "Description":
                    ((TextView) findViewById(R.id.tv_updateDescriptionLabel)).setText(label.getLabelName() + " :");
                    break;

                case "AssignTo":
                    ((TextView) findViewById(R.id.tv_updateAssignToLabel)).setText(label.getLabelName() + " :");
                    break;

                case "DueDate":
                    ((TextView) findViewById(R.id.tv_updateDueDateLabel)).setText(label.getLabelName() + " :");
                    break;

                case "Priority":
                    if (!taskList.isRiskMatrixNeedToShown()) {
                        ((TextView) findViewById(R.id.tv_updatePriorityLabel)).setText(label.getLabelName() + " :");
                    }
                    break;

                case "RiskMatrix":
                    if (taskList.isRiskMatrixNeedToShown()) {
                        ((TextView) findViewById(R.id.tv_updatePriorityLabel)).setText(label.getLabelName() + " :");
                    }
                    break;
            }
        }
    }

    /**
     * Fills the read-only fields. A list either shows the risk matrix badge or the priority,
     * never both, as in TaskListAdapter.
     */
    private void showTask() {
        ((TextView) findViewById(R.id.tv_updateTaskList)).setText(clean(taskList.getTaskList()));
        ((TextView) findViewById(R.id.tv_updateTitle)).setText(clean(task.getTaskTitle()));
        ((TextView) findViewById(R.id.tv_updateDescription)).setText(clean(task.getTaskDesc()));
        ((TextView) findViewById(R.id.tv_updateDueDate)).setText(clean(task.getDueDate()));
        ((TextView) findViewById(R.id.tv_updateAssignTo)).setText(clean(task.getAssignToName()));

        TextView priorityText = (TextView) findViewById(R.id.tv_updatePriority);
        TextView matrixText = (TextView) findViewById(R.id.tv_updateMatrix);

        if (taskList.isRiskMatrixNeedToShown()) {
            priorityText.setVisibility(View.GONE);
            matrixText.setVisibility(View.VISIBLE);
            String color = task.getRISKMATRIXCOLOR();
            boolean colored = false;
            if (task.getRISKMATRIXID() != null && task.getRISKMATRIXID().trim().length() > 0
                    && color != null && color.trim().length() > 0) {
                try {
                    matrixText.setBackgroundColor(Color.parseColor(color.trim()));
                    matrixText.setTextColor(Color.parseColor("#000000"));
                    matrixText.setText(clean(task.getRISKMATRIXVALUE()));
                    colored = true;
                } catch (IllegalArgumentException e) {
                    // A colour Color.parseColor does not accept falls back to the "?" badge.
                    FirebasePostException.postException(e);
                }
            }
            if (!colored) {
                matrixText.setBackgroundColor(Color.parseColor("#000000"));
                matrixText.setTextColor(Color.parseColor("#FFFFFF"));
                matrixText.setText("?");
            }
        } else {
            matrixText.setVisibility(View.GONE);
            priorityText.setVisibility(View.VISIBLE);
            // "0", "1" and "2" are what getUsersTaskList stores for Low, Medium and High.
            String priority = task.getPriority() == null ? "" : task.getPriority();
            switch (priority) {
                case "0":
                    priorityText.setText("Low");
                    priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.low_priority, 0, 0, 0);
                    break;

                case "1":
                    priorityText.setText("Medium");
                    priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.medium_priority, 0, 0, 0);
                    break;

                case "2":
                    priorityText.setText("High");
                    priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.high_priority, 0, 0, 0);
                    break;

                default:
                    priorityText.setText("");
                    priorityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Fills the status spinner from the list's statuses and selects the task's current one. Ids
     * are compared as strings ignoring case, as TaskListAdapter does.
     */
    private void showStatuses() {
        statuses.clear();
        ArrayList<String> names = new ArrayList<>();
        if (taskList.getTaskStatus() != null) {
            for (Status status : taskList.getTaskStatus()) {
                if (status == null || status.getStatusId() == null) {
                    continue;
                }
                statuses.add(status);
                names.add(clean(status.getStatus()));
                if (initialStatusPosition < 0 && status.getStatusId().trim().equalsIgnoreCase(String.valueOf(task.getStatusID()))) {
                    initialStatusPosition = statuses.size() - 1;
                }
            }
        }

        if (statuses.isEmpty()) {
            // Without statuses only a comment can be sent.
            statusSpinner.setVisibility(View.GONE);
            return;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        if (initialStatusPosition >= 0) {
            statusSpinner.setSelection(initialStatusPosition);
        }
    }

    /**
     * Lists the comments the task already has, one text line each, in server order.
     */
    private void showComments() {
        LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.layout_updateComments);
        commentsLayout.removeAllViews();
        ArrayList<Comments> comments = task.getTaskComments();
        if (comments == null || comments.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No comments");
            commentsLayout.addView(empty);
            return;
        }
        for (Comments comment : comments) {
            TextView line = new TextView(this);
            String by = clean(comment.getCommentedBy());
            String text = clean(comment.getDescription());
            line.setText(by.length() > 0 ? by + " : " + text : text);
            line.setPadding(0, 4, 0, 4);
            commentsLayout.addView(line);
        }
    }

    /**
     * Sends the update when something changed: another status was picked or a comment was
     * typed. Nothing is sent otherwise.
     */
    private void updateTask() {
        Status selectedStatus = null;
        if (!statuses.isEmpty() && statusSpinner.getSelectedItemPosition() >= 0) {
            selectedStatus = statuses.get(statusSpinner.getSelectedItemPosition());
        }
        String comment = commentInput.getText().toString().trim();
        boolean statusChanged = selectedStatus != null && statusSpinner.getSelectedItemPosition() != Math.max(initialStatusPosition, 0);

        if (!statusChanged && comment.length() == 0) {
            Toast.makeText(this, "Change the status or enter a comment", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(this, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            return;
        }

        // The status is always sent, the unchanged one when only a comment was added.
        String statusId = statusChanged ? selectedStatus.getStatusId().trim() : String.valueOf(task.getStatusID());
        new UpdateTaskStatusTask(statusId, comment).execute();
    }

    /**
     * Builds the xmlData argument of UpdateTaskStatus, one Task element whose attribute names
     * follow the Task element of the assessment export:
     * &lt;Task TaskId=".." TaskGUID=".." Status=".." Comment=".." /&gt;
     */
    private String buildTaskXml(String statusId, String comment) throws IOException, XmlPullParserException {
        XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);
        xmlSerializer.startTag(null, "Task");
        xmlSerializer.attribute(null, "TaskId", nonNull(task.getTaskId()));
        xmlSerializer.attribute(null, "TaskGUID", nonNull(task.getTaskGUID()));
        xmlSerializer.attribute(null, "Status", nonNull(statusId));
        xmlSerializer.attribute(null, "Comment", nonNull(comment));
        xmlSerializer.endTag(null, "Task");
        xmlSerializer.endDocument();
        return writer.toString();
    }

    private class UpdateTaskStatusTask extends AsyncTask<Void, Void, Boolean> {
        private final SharedPreferences prefs;
        private final String statusId;
        private final String comment;

        /**
         * Message shown when the update fails; set on the worker thread, read in onPostExecute.
         */
        private String errorMessage;

        private UpdateTaskStatusTask(String statusId, String comment) {
            this.statusId = statusId;
            this.comment = comment;
            prefs = PreferenceManager.getDefaultSharedPreferences(UpdateTaskActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new MaterialProgressDialog(UpdateTaskActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Updating task...");
            // Not cancelable: the result decides whether the screen closes.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String xmlData = buildTaskXml(statusId, comment);
                // URL and credentials come from preferences and fall back to string resources,
                // as in the other task screens.
                String response = VigilManagerWebServicesHelper.UpdateTaskStatus(
                        prefs.getString("newLoggedPId", ""),
                        nonNull(task.getTaskId()),
                        xmlData,
                        prefs.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        prefs.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        prefs.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
                // Only an explicit "false" counts as a refusal.
                if (response != null && response.trim().equalsIgnoreCase("false")) {
                    errorMessage = "The server did not accept the task update.";
                    return false;
                }
                return true;
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
                errorMessage = "XML Parsing ERROR! Please check xml parsing and try again";
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
                errorMessage = e.getMessage() != null ? e.getMessage() : "No Response! The task was not updated";
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorMessage = "NETWORK ERROR! Please check internet connection and try again";
            } catch (Exception e) {
                // UpdateTaskStatus also throws a plain Exception (through @SneakyThrows) when the
                // export copy of the xml cannot be written.
                FirebasePostException.postException(e);
                errorMessage = e.getMessage() != null ? e.getMessage() : "The task could not be updated";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            if (success) {
                Toast.makeText(UpdateTaskActivity.this, "Task Updated", Toast.LENGTH_LONG).show();
                if (TaskListFragment.refreshListener != null) {
                    TaskListFragment.refreshListener.onDone();
                }
                finish();
            } else {
                showErrorDialog(errorMessage);
            }
        }
    }

    private void showErrorDialog(String msg) {
        AlertDialog diaBox = new MaterialAlertDialogBuilder(UpdateTaskActivity.this).create();
        diaBox.setTitle("Alert");
        diaBox.setMessage(msg);
        diaBox.setCanceledOnTouchOutside(false);
        diaBox.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        diaBox.show();
    }

    /**
     * Returns "" for null and for the server's empty-element text.
     */
    private static String clean(String value) {
        if (value == null || value.equalsIgnoreCase(EMPTY_SOAP_VALUE)) {
            return "";
        }
        return value;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_task_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the update action and its text visible in the action bar whatever the menu
        // resource says.
        menu.findItem(R.id.itemUpdateTask).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemUpdateTask) {
            updateTask();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the spinner before the window goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
