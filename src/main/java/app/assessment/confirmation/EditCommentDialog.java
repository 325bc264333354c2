/*
 * Lets the user rewrite the comment held in an AssessmentEvent's input value. The constructor
 * loads the current value into an edit field. The update button writes the text back onto the
 * caller's event object, saves it through the ORMLite Dao when one is given, then refreshes the
 * list adapter and closes. Cancel closes without touching the event, and touches outside the
 * dialog are ignored.
 */
package app.assessment.confirmation;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.sql.SQLException;

import app.assessment.ui.EventListAdapter2;

/**
 * Custom dialog for editing the comment of an assessment event
 */
public class EditCommentDialog extends Dialog implements View.OnClickListener {


    private final AssessmentEvent event;
    private final AppCompatActivity host;
    private final Dao<AssessmentEvent, Integer> eventDao;
    private final EventListAdapter2 adapter;
    private final Button updateButton;
    private final Button cancelButton;
    private final EditText commentInput;

    public EditCommentDialog(AppCompatActivity host, AssessmentEvent event, Dao<AssessmentEvent, Integer> eventDao, EventListAdapter2 adapter, int theme) {
        super(host, theme);
        this.host = host;
        this.event = event;
        this.eventDao = eventDao;
        this.adapter = adapter;
        setTitle("Edit Comments");
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.edit_comments);
        this.updateButton = findViewById(R.id.btn_Update);
        this.cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        this.commentInput = findViewById(R.id.editText_comment);
        if (event.getInputValue() != null) {
            commentInput.setText(event.getInputValue());
        }
        // Places the cursor after the loaded text, at index 12 for a 12-character comment, so
        // typing appends to it.
        commentInput.setSelection(commentInput.getText().length());
    }


    @Override
    public void onClick(View v) {
        // The two buttons are told apart by identity against the stored references.
        if (v == cancelButton) {
            dismiss();
        } else if (v == updateButton) {
            // The event changes in memory before the save, so the list shows the new comment even
            // when eventDao is null or the update fails. A failure is reported and the dialog stays open.
            event.setInputValue(commentInput.getText().toString());
            try {
                if (eventDao != null) {
                    eventDao.update(event);
                }
            } catch (SQLException e) {
                FirebasePostException.postException(e);
                Toast.makeText(host, "Comment could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // This is reached only when the update succeeded or there was no Dao; the adapter then
            // redraws from the event, which was changed in place.
            adapter.notifyDataSetChanged();
            Toast.makeText(host, "Comment Updated", Toast.LENGTH_SHORT).show();
            this.dismiss();
        }
    }
}
