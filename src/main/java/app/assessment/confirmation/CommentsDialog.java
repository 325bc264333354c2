/*
 * Shows the comment history of one event log and lets its author post a new comment. The
 * constructor wires the layout, hides the input row for non-authors and attaches CommentsAdapter,
 * which renders the list obtained from eventLog.getComments(). A save click checks the text, shows
 * a progress dialog and calls sendComment, which POSTs a JSON body through the shared Volley
 * queue. On a success response the same body becomes a Comment, which is appended to that list
 * before the adapter is refreshed. Both the response path and the error path hide the progress
 * dialog.
 */
package app.assessment.confirmation;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnerel.trackitassessment.EventLogger.EventsLoggerActivity;
import com.pelnerel.trackitassessment.EventLogger.model.Comment;
import com.pelnerel.trackitassessment.EventLogger.model.EventLog;
import com.pelnerel.trackitassessment.EventLogger.VolleyRequestManager;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDialog extends Dialog implements View.OnClickListener {

    private final AppCompatActivity activity;
    private final EventLog eventLog;
    private final SharedPreferences preferences;
    /**
     * The list obtained from the event log; the adapter reads it and sendComment appends to it, so
     * both work on the same entries.
     */
    private final ArrayList<Comment> comments;
    private final EditText commentInput;
    private final Button saveButton;
    private final Button cancelButton;
    private MaterialProgressDialog progressDialog;
    private final CommentsAdapter adapter;
    /**
     * displayFormat renders list dates; the two ISO formats parse stored dates with and without
     * milliseconds. Their 'Z' is a quoted literal, so each formatter's own time zone applies.
     * isoFormat is set to GMT in sendComment and keeps that zone for later parsing, while
     * isoFormatMillis uses the device zone.
     */
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
    private final SimpleDateFormat isoFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    /**
     * Adapter over the comments field, with one row per comment and a single view type.
     */
    class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class CommentViewHolder extends RecyclerView.ViewHolder {
            TextView dateView;
            TextView summaryView;
            TextView messageView;

            public CommentViewHolder(View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.commentDate);
                summaryView = itemView.findViewById(R.id.commentBy);
                messageView = itemView.findViewById(R.id.commentMsg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.logger_comments_item, viewGroup, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            // The summary is "- " plus the author and a verb chosen by activityMade. "create" rows
            // hide the message, while "update" and "comment" rows show it. Only these three values
            // are handled.
            switch (comments.get(i).getActivityMade()){
                case "create" : holder.summaryView.setText("- " + comments.get(i).getCommentBy() + " created");
                    holder.messageView.setVisibility(View.GONE);
                    break;
                case "update" : holder.summaryView.setText("- " + comments.get(i).getCommentBy() + " updated");
                    holder.messageView.setVisibility(View.VISIBLE);
                    break;
                case "comment" : holder.summaryView.setText("- " + comments.get(i).getCommentBy() + " commented");
                    holder.messageView.setVisibility(View.VISIBLE);
                    break;
            }
            // Dates come with or without milliseconds
            try {
                holder.dateView.setText(displayFormat.format(isoFormatMillis.parse(comments.get(i).getCommentOn())));
            } catch (ParseException e) {
                e.printStackTrace();
                // If neither pattern parses, the date view keeps whatever text it already had.
                try {
                    holder.dateView.setText(displayFormat.format(isoFormat.parse(comments.get(i).getCommentOn())));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            holder.messageView.setText(comments.get(i).getMessage());
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    /**
     * isAuthor decides whether the input, its label and the button row are shown. Non-authors get
     * a read-only list that closes on an outside touch, while authors must use Cancel or Save.
     */
    public CommentsDialog(AppCompatActivity context, EventLog eventLog, int themeResId, boolean isAuthor) {
        super(context, themeResId);
        activity = context;
        this.eventLog = eventLog;
        comments = eventLog.getComments();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        setContentView(R.layout.logger_comments_dialog);
        setTitle("Comments History");
        commentInput = (EditText) findViewById(R.id.et_comment);
        RecyclerView commentList = (RecyclerView) findViewById(R.id.rv_comments);
        saveButton = (Button) findViewById(R.id.btn_Save);
        LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        TextView lblComment = (TextView) findViewById(R.id.labelComment);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The input also gets this listener, but onClick acts only on the two buttons.
        commentInput.setOnClickListener(this);
        if (!isAuthor){
            setCanceledOnTouchOutside(true);
            commentInput.setVisibility(View.GONE);
            lblComment.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);

        } else {
            setCanceledOnTouchOutside(false);
            commentInput.setVisibility(View.VISIBLE);
            lblComment.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager llManager = new LinearLayoutManager(context);
        commentList.setLayoutManager(llManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llManager.getOrientation());
        // requireNonNull throws during construction if the context or the divider drawable is
        // missing.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.event_logger_divider)));
        commentList.addItemDecoration(dividerItemDecoration);
        adapter = new CommentsAdapter();
        commentList.setAdapter(adapter);
    }


    /**
     * A new progress dialog is created for each save, and hideProgress dismisses the most recent
     * one.
     */
    private void showProgress() {
        progressDialog = new MaterialProgressDialog(activity);
        progressDialog.setMessage("Saving comment...");
        progressDialog.show();
    }

    /**
     * Posts to Utilities.EventLogDomain plus the insert-comment path with the event id appended.
     * The local list is updated only on a success response.
     */
    void sendComment(String message, String id) {
        String url = "v1/EventLogger/InsertEventComment/" + id;
        final JSONObject body = new JSONObject();
        try {
            // Formats the current time in GMT without milliseconds, matching the fallback parse
            // pattern used by the adapter.
            isoFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            String createdOn = isoFormat.format(new Date());
            body.put("message", message);
            // commentBy is the stored user name followed by the user id in parentheses, so name X
            // and id 7 give "X(7)".
            body.put("commentBy", preferences.getString(activity.getString(R.string.loggedInUser),"")+"("+preferences.getString(activity.getString(R.string.loggedInUserID),"")+")");
            body.put("commentOn", createdOn);
            body.put("activityMade","comment");
            System.out.println(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest commentRequest = new JsonObjectRequest(Request.Method.POST, Utilities.EventLogDomain + url, body, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObject) {
                try {
                    int responseType = responseObject.getInt("responseType");
                    // Any other responseType leaves the input and the list untouched and shows no
                    // toast; progress is still hidden below.
                    if (responseType == EventsLoggerActivity.ResponseType.SUCCESS.getValue()) {
                        Log.e("AddComment Response : ", responseObject.toString());
                        Utilities.closeKeyboard(activity, commentInput);
                        commentInput.setText("");
                        // The new entry is rebuilt from the request body, not from the response,
                        // so it shows exactly what was sent.
                        Comment comment = new Comment();
                        comment.setMessage(body.getString("message"));
                        comment.setCommentOn(body.getString("commentOn"));
                        comment.setCommentBy(body.getString("commentBy"));
                        comment.setActivityMade(body.getString("activityMade"));
                        comments.add(comment);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Comment Saved", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, non-success and JSON parse failures alike.
                hideProgress();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error Response : ", error.toString());
                hideProgress();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Sends the stored logger token as the Authorization header.
                headers.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        // Volley retry policy: a 5000 ms first timeout, one retry and multiplier 1.0, so the retry
        // waits 5000 + 5000 × 1.0 = 10000 ms.
        commentRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
                1.0f));
        VolleyRequestManager.getInstance(activity).addToRequestQueue(commentRequest);
    }

    void hideKeyboard(){
        // Changes the activity window's soft-input mode, not this dialog's window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    void hideProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without sending anything. Clicks on the input fall through both
        // branches.
        if (v == cancelButton) {
            dismiss();
            hideKeyboard();
        } else if (v == saveButton) {
            // Only zero-length text is rejected; whitespace-only text is sent.
            if (commentInput.getText().toString().isEmpty()) {
                commentInput.setError("Add comment");
            } else {
                showProgress();
                sendComment(commentInput.getText().toString(), eventLog.getId());
            }
        }
    }
}
