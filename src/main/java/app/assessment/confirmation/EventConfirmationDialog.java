/*
 * Shows one assessment event in a dialog so the user can confirm it. It fills a form from the
 * event: item name, max score, comment fields, advice, legends and answer choices. It can also
 * collect photo, gallery, video, audio and text attachments, and can build a Task before handing
 * the event to the host. newInstance sets the host, event and edit flag as fields. onCreateView
 * binds the views and starts LoadFormTask, which runs populateForm and then setupTaskCreation on
 * the main thread. Capture activities are started on the host, so their results must be passed
 * back through handleActivityResult, which reads the Uri and UUID left in pendingAttachment by the
 * launch. Risk-matrix cells go from onCellClicked into pendingMatrixCell, and become
 * selectedMatrixCell only through the matrix dialog's confirm callback.
 */
package app.assessment.confirmation;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.host.AssessmentHostCallback;
import app.assessment.matrix.CellViewHolder;
import app.assessment.matrix.RiskMatrixDialog;
import app.assessment.ui.AssignUserSpinnerAdapter;
import app.assessment.ui.AssessmentOptionsView;
import app.assessment.ui.AttachmentAdapter;
import app.assessment.ui.PreAssessmentFormAdapter;
import app.assessment.ui.PrioritySpinnerAdapter;
import app.assessment.ui.TaskListSpinnerAdapter;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.CommentActivity;
import com.pelnerel.trackitassessment.PaintImageActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.fragments.AssessmentCategoriesFragment;
import com.pelnerel.trackitassessment.fragments.AssessmentItemsFragment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.AudioRecordActivity;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Dialog that confirms an assessment event, with its comments, attachments and an optional task.
 */
public class EventConfirmationDialog extends DialogFragment implements ITableViewListener {

    /**
     * Event being confirmed, set by newInstance. In edit mode onCreateView overwrites its id,
     * input value, form item, attachments and time from the previously stored attempt before any
     * view is filled.
     */
    private AssessmentEvent mEvent;
    private RiskMatrixDialog matrixDialog;
    /**
     * Matrix cell the user confirmed. It is null until confirmMatrixSelection runs and is reset by
     * setupTaskCreation. Accept refuses to build a task for a list that needs the risk matrix
     * while this is null.
     */
    private MatrixCellData selectedMatrixCell;
    /**
     * Cell ticked inside the matrix dialog but not yet confirmed. onCellClicked or
     * setPendingMatrixCell set it; confirmMatrixSelection copies it into selectedMatrixCell and
     * clearMatrixSelection drops it.
     */
    private MatrixCellData pendingMatrixCell;
    /**
     * Holder that currently shows the tick, kept so the next click can hide the tick of the
     * previous cell.
     */
    private CellViewHolder selectedCellHolder;
    private TextView maxQuestionText, maxScoreText;
    private LinearLayout informationPanel, attachmentPanel;
    private LinearLayout legendLayout;
    private Button informationTabButton, attachmentTabButton;
    /**
     * 0 makes populateForm open the information panel; any other value opens the attachment panel.
     * LoadFormTask resets it to defaultState before the form is filled.
     */
    private int panelState = 0;
    private Button editImageButton ;
    private AttachmentAdapter attachmentAdapter;
    private ImageButton addPhotoButton, addCommentButton, addAudioButton, addVideoButton, addGalleryButton;
    /**
     * Builds and binds the choice controls. populateForm replaces it each time, and the
     * paint-result branch of handleActivityResult rebinds it.
     */
    private AssessmentOptionsView choiceHandler = null;
    private Button okButton, cancelButton, acceptButton;
    private EditText setValueEdit;
    /**
     * Set by newInstance. It decides whether onCreateView loads the previous attempt, whether
     * comment fields are prefilled, and which attachments make handleCancel ask before closing.
     */
    boolean isEditing;
    private ListView attachmentsList;
    private ViewGroup commentLabelsLayout;
    /**
     * Uri and UUID of the file created for the capture being launched. Each launch overwrites it,
     * so a result is always matched to the latest launch. The UUID becomes the attachment id and
     * the file name.
     */
    private Pair<Uri, UUID> pendingAttachment = null;
    /**
     * Passed unchanged to onEventConfirmed; closeDialog sets it back to null.
     */
    private Animator dismissAnimator;

    private ImageView descriptionSeparator;
    private TextSwitcher optionLegendSwitcher;

    private View rootView;
    private TextView subtitleText, descriptionLabel, locationText, dateText, riskMatrixText , assignText , priorityText, titleText;
    private EditText taskTitleEdit, locationEdit;
    private TextView adviceText, descriptionHeader, legendText, legendHeader;

    private LinearLayout createTaskLayout, riskMatrixLayout, priorityLayout;
    private Spinner taskListSpinner, prioritySpinner, assignSpinner;
    private TextView dueDateText ;
    private CheckBox createTaskCheckBox;
    private LinearLayout progressLayout;
    private LinearLayout contentLayout;
    private TextView matrixButtonText;

    private AppCompatActivity activity;

    /**
     * Value that panelState and the option-legend switcher tag are reset to.
     */
    private final int defaultState = 0;
    /**
     * Codes 5 to 8 are used only for runtime permission requests. Capture results come back under
     * the separate codes 102 to 107 and 123 that handleActivityResult switches on.
     */
    private final int imageRequestCode = 5;
    private final int audioRequestCode = 6;
    private final int videoRequestCode = 7;
    private final int galleryRequestCode = 8;

    /**
     * Reads and writes due-date text as day, abbreviated English month and four-digit year
     * separated by slashes. Locale.US keeps month names the same on every device, so parseDueDate
     * can read back what this formatter wrote.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
    /**
     * Holds the choice buttons for every event type except MULTI_CHOICE. onCreateView assigns it
     * only in the IMAGE and default branches.
     */
    private LinearLayout choiceList;
    private RadioGroup choiceRadioGroup;

    /**
     * Shows the video button and wires it. From API 23 it first checks the camera permission and,
     * below API 33, the storage permission. If either is missing it asks for both under
     * videoRequestCode and this click ends without launching. Otherwise it creates the target file
     * and starts the camera on the host with result code 103.
     */
    private void initVideoButton() {
        addVideoButton.setVisibility(View.VISIBLE);
        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // From API 33 the storage permission is no longer checked, so only the camera
                    // permission can block the launch there.
                    if (  ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        activity.requestPermissions(new String[]{
                                Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, videoRequestCode);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //Android 7.0 and above
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From API 24 a file Uri handed to another app throws
                            // FileUriExposedException, so a FileProvider content Uri is used.
                            // The same UUID names the file and the attachment.
                            UUID uuid = UUID.randomUUID();
                            // The FileProvider Uri points at the file that createFileForUuid has
                            // just made. The camera writes into that file, and the same Uri is
                            // later stored as the attachment location.
                            mAttachmentUri = FileProvider.getUriForFile(
                                    activity,
                                    "com.pelnerel.trackitassessment.provider", createFileForUuid(uuid));
                            pendingAttachment = new Pair<>(mAttachmentUri, uuid);
                        } else {
                            pendingAttachment = createAttachmentFile();
                        }
                        // EXTRA_OUTPUT makes the camera write into the pre-created file instead of
                        // returning a thumbnail.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                        activity.startActivityForResult(cameraIntent, 103);
                    }
                } else {
                    // Below API 23 there are no runtime permissions, so the file Uri is handed
                    // over directly.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pendingAttachment = createAttachmentFile();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                    activity.startActivityForResult(cameraIntent, 103);
                }
            }
        });
    }

    /**
     * Showing the task section also ticks the checkbox, which makes the listener set in
     * setupTaskCreation show the layout as well. Hiding it leaves the box ticked, but accept
     * builds a task only when the box is shown.
     */
    private void setCreateTaskVisible(boolean isVisible) {

        if(isVisible){
            createTaskLayout.setVisibility(View.VISIBLE);
            createTaskCheckBox.setVisibility(View.VISIBLE);
            createTaskCheckBox.setChecked(true);
        }else {
            createTaskLayout.setVisibility(View.GONE);
            createTaskCheckBox.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the field captions with the host's taskLabels, matched by label id; ids with no
     * case are skipped. The Description label also becomes the hint of the free-text field. The
     * casts mean the host must be an AssessmentActivity.
     */
    private void applyLabelTexts(){

        if(((AssessmentActivity) activity).taskLabels != null) {
            for (int i =0; i<((AssessmentActivity) activity).taskLabels.size(); i++ ){
                Labels labels = ((AssessmentActivity) activity).taskLabels.get(i);
                switch (labels.getLabelId()){
                    case "AssignTo" : assignText.setText(labels.getLabelName());break;
                    case "Description" : descriptionLabel.setText(labels.getLabelName());
                        setValueEdit.setHint(labels.getLabelName());break;
                    case "DueDate" : dateText.setText(labels.getLabelName());break;
                    case "Title" : titleText.setText(labels.getLabelName());break;
                    case "Location" : locationText.setText(labels.getLabelName());break;
                    case "Priority" : priorityText.setText(labels.getLabelName());break;
                    case "RiskMatrix" : riskMatrixText.setText(labels.getLabelName());break;
                }

            }
        }
    }

    /**
     * Appends to the event's own attachment list, then reloads the adapter, then moves the list
     * selection to its end so the new row comes into view.
     */
    private void addAttachment(AssessmentEventAttachment attachment) {
        mEvent.getEventAttachments().add(attachment);
        attachmentAdapter.reloadAttachments();
        attachmentsList.setSelection(attachmentsList.getCount());
    }

    /**
     * Adds one input per comment label; blank labels are skipped. The label is stored as both hint
     * and tag, and accept reads the hint back to write "label = value" lines. Margins are in
     * pixels.
     */
    private void addCommentLabel(String label) {
        if (label.trim().length() > 0) {
            EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.comment_label_edittext, null);
            editText.setHint(label);
            editText.setHintTextColor(getResources().getColor(R.color.android_gray_dark));
            editText.setTag(label);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            editText.setLayoutParams(params);
            commentLabelsLayout.addView(editText);
        }
    }

    /**
     * Prefills the field only when value has the form "label = text" and the part before the first
     * "=" matches this label after trimming. For example, label "Depth" and value "Depth = 3 m"
     * gives "3 m". A value with no "=" throws at index 1, which is caught, so the field stays
     * empty. With "a = b = c" only "b" is shown.
     */
    private void addCommentLabelWithValue(String label, String value) {
        if (label.trim().length() > 0) {
            EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.comment_label_edittext, null);
            editText.setHint(label);
            editText.setHintTextColor(getResources().getColor(R.color.android_gray_dark));
            editText.setTag(label);
            try {
                String lab = value.split("=")[0];
                if (label.trim().equals(lab.trim())) {
                    if (value.split("=")[1].trim().length() > 0) {
                        editText.setText(value.split("=")[1].trim());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            editText.setLayoutParams(params);
            commentLabelsLayout.addView(editText);
        }
    }

    /**
     * Single-label variant: the whole trimmed input becomes the field text, with no "label ="
     * prefix removed.
     */
    private void addCommentLabelWithText(String label, String inputValue) {
        if (label.trim().length() > 0) {
            EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.comment_label_edittext, null);
            editText.setHint(label);
            editText.setHintTextColor(getResources().getColor(R.color.android_gray_dark));
            editText.setTag(label);

            if (inputValue.trim().length() > 0)
                editText.setText(inputValue.trim());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            editText.setLayoutParams(params);
            commentLabelsLayout.addView(editText);
        }
    }


    /**
     * Records the current item id and value (static fields on AssessmentActivity) through
     * ValueReadingForValidation. It stores mEvent in savedEvents under that id, which populateForm
     * reads back in edit mode. The progress text is total minus the page count over total: 10 in
     * all and 4 for the page gives "6/10". No progress update happens when the total is 0.
     */
    private void saveAcceptedItem() {
        int itemId = AssessmentActivity.currentItemId;
        AssessmentActivity assessmentActivity = new AssessmentActivity();
        new ValueReadingForValidation().SaveItem(itemId,AssessmentActivity.currentItemValue);
        AssessmentActivity.savedEvents.put(itemId,mEvent);
        if (new ValueReadingForValidation().getCountAll() != 0) {
            assessmentActivity.updateProgressText(new ValueReadingForValidation().getCountAll() - new ValueReadingForValidation().getCountforPage() + "/" + new ValueReadingForValidation().getCountAll());

            new AssessmentCategoriesFragment().refreshAdapters();
            new AssessmentItemsFragment().refreshAdapterIfReady();
        }
    }

    /**
     * In edit mode only attachments added during this session trigger the discard prompt. For a
     * new event any attachment in the adapter does. With nothing to lose the dialog closes at
     * once.
     */
    private void handleCancel() {
        final View layoutRoot = activity.findViewById(R.id.layout_root);

        if (isEditing) {
            if (attachmentAdapter.getNewAttachments().size() > 0) {
                confirmDiscard();
            } else {
                closeDialog(getDialog(), layoutRoot);
            }
        } else {
            if (!attachmentAdapter.isEmpty()) {
                confirmDiscard();
            } else {
                closeDialog(getDialog(), layoutRoot);
            }
        }
    }

    /**
     * Returns today when the text is null or empty. Otherwise only year, month and day are
     * replaced by the parsed date, and the current time of day is kept. Date.getYear counts from
     * 1900, hence the +1900. Text that does not parse is reported and today is returned.
     */
    private Calendar parseDueDate(String text) {

        Calendar dueDate = Calendar.getInstance();
        if (text == null || text.length() == 0) {
            return dueDate;
        }

        try {
            Date date = dateFormatter.parse(text);
            dueDate.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }

        return dueDate;
    }

    /* Creates an empty file for a new attachment and returns its file Uri with the attachment id. */
    private Pair<Uri, UUID> createAttachmentFile() {
        UUID uuid = UUID.randomUUID();

        // Creates the attachment folder if needed. The file name is the bare UUID with no
        // extension.
        final File dirs = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Attachments/");
        dirs.mkdirs();
        // The name is built by joining strings, so the file lands in the folder made above only
        // when MAIN_PATH ends with a separator.
        final String fname = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/" + uuid.toString();
        File file = new File(fname);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e2) {
            // If creation fails the error is reported and the Uri is still returned, so the caller
            // gets a path to a file that may not exist.
            FirebasePostException.postException(e2);
        }

        return new Pair<Uri, UUID>(Uri.fromFile(file), uuid);
    }

    /**
     * Fills and wires the task section. An option with a negative value is one that can lead to a
     * task. The spinners are filled from the host lists at the first such option, and are filled
     * again at later ones until a non-empty assignee list marks the task as available. For
     * ONE_CHOICE items any negative option shows the section. A value that is not an integer makes
     * parseInt throw NumberFormatException out of this method.
     */
    private void setupTaskCreation() {

        applyLabelTexts();

        setCreateTaskVisible(false);

        ArrayList<AssessmentFormItemInputOption> inputOptions = new ArrayList<AssessmentFormItemInputOption>(mEvent.getAssessmentFormItem().getInputStyle().getInputOptions());

        boolean isTaskAvailable = false;

        for (int i =0; i<inputOptions.size(); i++ ){
            AssessmentFormItemInputOption option = inputOptions.get(i);
            int val;
            val = Integer.parseInt(option.getOptionValue());

            if(val<0 ) {
                if(!isTaskAvailable){

                    if (((AssessmentActivity) activity).taskLists.size() > 0) {
                        TaskListSpinnerAdapter taskListSpinnerAdapter = new TaskListSpinnerAdapter(activity,((AssessmentActivity) activity).taskLists);
                        taskListSpinner.setAdapter(taskListSpinnerAdapter);
                    }

                    if (((AssessmentActivity) activity).priorities.size() > 0) {
                        PrioritySpinnerAdapter priorityListSpinnerAdapter = new PrioritySpinnerAdapter(activity, ((AssessmentActivity) activity).priorities);
                        prioritySpinner.setAdapter(priorityListSpinnerAdapter);
                    }

                    if (((AssessmentActivity) activity).assignUsers.size() > 0) {
                        AssignUserSpinnerAdapter assignUserSpinnerAdapter = new AssignUserSpinnerAdapter(activity, ((AssessmentActivity) activity).assignUsers);
                        assignSpinner.setAdapter(assignUserSpinnerAdapter);
                        isTaskAvailable = true;
                    }
                }

                if(mEvent.getAssessmentFormItem().getInputStyle().getStyleType().name().equalsIgnoreCase("ONE_CHOICE")) {
                    setCreateTaskVisible(true);
                }
            }
        }

        if(isTaskAvailable){
            // getSelectedOption() is used as an index into the copied option list, so it must lie
            // within the list. The section is then shown when the chosen answer is itself a
            // task-raising one.
            AssessmentFormItemInputOption option = inputOptions.get(mEvent.getSelectedOption());
            int val = Integer.parseInt(option.getOptionValue());

            if(val<0 ) {
                setCreateTaskVisible(true);
            }
        }


        // Task lists that need the risk matrix swap the priority row for the matrix row. Accept
        // then takes either the matrix cell or the priority according to the same flag.
        taskListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view,int i, long l) {

                TaskList taskList = (TaskList) adapterView.getItemAtPosition(i);
                if (taskList.isRiskMatrixNeedToShown()) {
                    priorityLayout.setVisibility(View.GONE);
                    riskMatrixLayout.setVisibility(View.VISIBLE);
                } else {
                    riskMatrixLayout.setVisibility(View.GONE);
                    priorityLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterVieww) {

            }});

        final Calendar calendar = Calendar.getInstance();
            String currentDate = dateFormatter.format(calendar.getTime());

            // Due date defaults to 30 days from today
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            // The default due date is 30 days from now, written with dateFormatter so that
            // showDatePicker can parse it back.
            String finalDate = dateFormatter.format(calendar.getTime());
            dueDateText.setText(finalDate);
            // The task title defaults to the item name and can be edited.
            taskTitleEdit.setText(mEvent.getAssessmentFormItem().getItemName());

            dueDateText.setOnClickListener((view) -> showDatePicker(view));

            // Ticking shows the task fields and unticking hides them. Whether a task is built
            // depends on the box, not on this layout.
            createTaskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {

                    if(!isChecked){
                        createTaskLayout.setVisibility(View.GONE);
                    }else {
                        createTaskLayout.setVisibility(View.VISIBLE);
                    }
                }});


    // Every setup starts with no confirmed cell. A white "?" label means nothing has been chosen.
    selectedMatrixCell = null;
    pendingMatrixCell = null;
    matrixButtonText.setBackgroundColor(Color.WHITE);
    matrixButtonText.setText("?");
    // Opens the matrix with the host's row headers, column headers and cells, and preselects the
    // confirmed cell. This dialog is passed as the cell listener, so onCellClicked fills
    // pendingMatrixCell. The two lambdas are the confirm and clear actions.
    matrixButtonText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            matrixButtonText.setError(null);
            matrixButtonText.requestFocus();

            matrixDialog = RiskMatrixDialog.newInstanceWithTickListener(((AssessmentActivity) activity).riskMatrixRowHeaders, ((AssessmentActivity) activity).riskMatrixColumnHeaders, ((AssessmentActivity) activity).riskMatrixCells,
                    selectedMatrixCell,
                    EventConfirmationDialog.this,
                    EventConfirmationDialog.this,
                    v1 -> confirmMatrixSelection(v1),
                    v1 -> clearMatrixSelection(v1));

            matrixDialog.show(activity.getSupportFragmentManager(), matrixDialog.getClass().getSimpleName());
        }

        // Requires a ticked cell. It then commits it, colours the label with the cell's colour
        // code (Color.parseColor throws on an unknown format), shows "E" for an ELIMINATED cell or
        // else getsOrder() + getpOrder(), and closes the matrix. Accept later stores the same text
        // as the task's cell value.
        private void confirmMatrixSelection(View v) {
            if (pendingMatrixCell == null) {

                Toast.makeText(activity, "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();

            } else {
                selectedMatrixCell = pendingMatrixCell;
                matrixButtonText.setBackgroundColor(Color.parseColor(selectedMatrixCell.getColorCode()));
                if (selectedMatrixCell.getValue().equals("ELIMINATED")) {
                    matrixButtonText.setText("E");
                } else {
                    matrixButtonText.setText(selectedMatrixCell.getsOrder() + selectedMatrixCell.getpOrder());
                }
                matrixButtonText.setTextColor(Color.BLACK);
                matrixDialog.dismiss();
            }
        }

        // Only the unconfirmed tick is dropped. selectedMatrixCell keeps any earlier confirmed
        // cell.
        private void clearMatrixSelection(View v) {
            if (pendingMatrixCell != null) {
                pendingMatrixCell = null;
            }
            matrixDialog.dismiss();
        }
    });
    }

    /**
     * Content Uri of the most recent camera or video file on API 24 and above. pendingAttachment
     * holds the same Uri.
     */
    private Uri mAttachmentUri;
    /**
     * Takes the last path segment of the pending Uri, which is the UUID file name, and deletes
     * that name inside a fixed external-storage download path, not one built from MAIN_PATH. It
     * returns false when nothing was deleted or when anything throws, including a null
     * pendingAttachment. Errors are reported.
     */
    private boolean deleteTempFile() {
        File file ;
        boolean deleted = false;
        try {
            String[] segments = pendingAttachment.first.toString().split("/");
            String fileName = segments[segments.length - 1];
            file = new File(new URI("file:///storage/emulated/0/download/PelnerelAssessment/Attachments/" + fileName));
            deleted = file.delete();
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return deleted;
    }

    /**
     * Tells the host first, then restores the full opacity that populateForm dimmed to 0.2, then
     * dismisses. Accept dismisses without this method, so the host gets onEventConfirmed there
     * instead.
     */
    private void closeDialog(final Dialog dialog, final View parent) {
        ((AssessmentHostCallback) activity).onConfirmationDialogClosed();
        parent.setAlpha(1);
        dialog.dismiss();
        dismissAnimator = null;
    }

    /**
     * Same naming as createAttachmentFile but without creating the folder. If the folder is
     * missing, createNewFile throws an IOException, which is reported, and the File is still
     * returned.
     */
    private File createFileForUuid(UUID uuid) {
        final String fname = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/" + uuid.toString();
        File file = new File(fname);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            FirebasePostException.postException(e);
        }

        return file;
    }

    /**
     * Reads the MediaStore DATA column of the first row returned for the Uri. A null cursor or an
     * empty result throws here. The gallery branch calls this outside its try block, so such a
     * failure leaves handleActivityResult.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }


    /**
     * With both tabs gone, the information panel is the only one the user can reach.
     */
    private void hideAttachmentButtons() {
        attachmentTabButton.setVisibility(View.GONE);
        informationTabButton.setVisibility(View.GONE);
    }

    private boolean hasStyleLegend() {
        return (mEvent.getAssessmentFormItem().getInputStyle().getStyleLegend() != null
                && !mEvent.getAssessmentFormItem().getInputStyle().getStyleLegend().isEmpty());
    }

    /**
     * True as soon as any option has a non-empty legend.
     */
    private boolean hasOptionLegend() {
        Iterator<AssessmentFormItemInputOption> iterator = mEvent.getAssessmentFormItem().getInputStyle().getInputOptions().iterator();
        while (iterator.hasNext()) {
            AssessmentFormItemInputOption option = iterator.next();
            if (option.getOptionLegend() != null && !option.getOptionLegend().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Seeds the picker with the current due-date text, or today if it is empty or unreadable.
     * DatePicker months start at 0, as do the months of the Date constructor, and the year needs
     * the same 1900 offset.
     */
    private void showDatePicker(View view) {
        Calendar cal = parseDueDate(dueDateText.getText().toString());

        PreAssessmentFormAdapter.AssessmentDatePickerFragment fragment = new PreAssessmentFormAdapter.AssessmentDatePickerFragment(cal, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String selectedDate = dateFormatter.format(new Date(year - 1900, month, day));
                dueDateText.setText(selectedDate);
            }
        });

        fragment.show(activity.getSupportFragmentManager(), "TaskDueDate");
    }

    private void ensureAttachmentDirectory() {
        File dirs = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Attachments/");

        if (!dirs.isDirectory()) {
            dirs.mkdirs();
        }
    }

    /**
     * Only the title id goes into the arguments bundle. The host, the event and the edit flag are
     * plain fields assigned here, and every later method relies on them being set.
     */
    public static EventConfirmationDialog newInstance( int ntitle, boolean iseditMood, AppCompatActivity appcompatActivity, AssessmentEvent event) {
        Bundle args = new Bundle();
        args.putInt("Dialog_ID", ntitle);

        EventConfirmationDialog frag = new EventConfirmationDialog();
        frag.activity = appcompatActivity;
        frag.mEvent = event;
        frag.isEditing = iseditMood;
        frag.setArguments(args);

        return frag;

    }

    /**
     * In the attachment panel only OK is shown, and it returns to the information panel. Accept
     * and cancel are reachable only from the information panel.
     */
    private void showAttachmentPanel() {
        attachmentPanel.setVisibility(View.VISIBLE);
        informationPanel.setVisibility(View.GONE);

        attachmentTabButton.setSelected(true);
        informationTabButton.setSelected(false);

        cancelButton.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the audio button. From API 23 it checks the record permission and, below API 33, the
     * storage permission, asking for both if either is missing. Otherwise it creates the target
     * file first and starts the recorder with result code 104. Below API 23 the click does
     * nothing.
     */
    private void setupAudioButton() {
        addAudioButton.setVisibility(View.VISIBLE);
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, audioRequestCode);
                    } else {
                        pendingAttachment = createAttachmentFile();

                        Intent audioIntent = new Intent(activity, AudioRecordActivity.class);
                        activity.startActivityForResult(audioIntent, 104);
                    }
                }
            }
        });
    }

    /**
     * Opens the comment editor under result code 105. Its text comes back in the "comment" extra.
     */
    private void setupCommentButton() {
        addCommentButton.setVisibility(View.VISIBLE);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("title", "Comment Attachment");
                activity.startActivityForResult(intent, 105);
            }
        });

    }

    /**
     * Fills every part of the form from mEvent and wires the buttons. It picks the comment inputs,
     * shows advice and legends, enables the attachment types allowed by policy, builds the choice
     * view and opens a panel. It dims the host root to 0.2 at the end, and closeDialog or accept
     * restore it.
     */
    private void populateForm() {


        // With no event the views stay as inflated and no listeners are set.
        if (mEvent == null) {
            return;
        }

        setValueEdit.setText("");
        subtitleText.setText(mEvent.getAssessmentFormItem().getItemName());

        // The max-score row is shown only for a non-empty score string.
        if (mEvent.getAssessmentFormItem().getMaxEventScore() != null && !mEvent.getAssessmentFormItem().getMaxEventScore().equals("")) {
            maxQuestionText.setVisibility(View.VISIBLE);
            maxScoreText.setVisibility(View.VISIBLE);
            maxScoreText.setText(mEvent.getAssessmentFormItem().getMaxEventScore());
        } else {
            maxQuestionText.setVisibility(View.GONE);
            maxScoreText.setVisibility(View.GONE);
        }

        // The form item carries this flag as a string, compared without case.
        if (mEvent.getAssessmentFormItem().getTextbox().equalsIgnoreCase("true")) {
            descriptionLabel.setVisibility(View.VISIBLE);
            String label = mEvent.getAssessmentFormItem().getLabel();
            try {

                commentLabelsLayout.removeAllViews();

                // A comma-separated label gives one field per tag. In edit mode the saved input is
                // split on newlines and line i is paired with tag i, as accept writes them. For
                // example, "Depth,Width" with "Depth = 3\nWidth = 4" fills both. If there are
                // fewer lines than tags, the index error goes to the outer catch and the remaining
                // fields are not added.
                if (label.contains(",")) {
                    commentLabelsLayout.setVisibility(View.VISIBLE);
                    setValueEdit.setVisibility(View.GONE);
                    String[] tags = label.split(",");
                    if (isEditing) {
                        if (mEvent.getInputValue() != null) {
                            String[] commentsarr = mEvent.getInputValue().split("\n");
                            for (int i = 0; i < tags.length; i++) {
                                addCommentLabelWithValue(tags[i], commentsarr[i]);
                            }
                        } else {
                            for (String tag : tags) {
                                addCommentLabel(tag);
                            }
                        }
                    } else {
                        for (String tag : tags) {
                            addCommentLabel(tag);
                        }
                    }
                } else {
                    // A single label still uses a labelled field. The stored input is shown whole.
                    if (label.trim().length() > 0) {
                        commentLabelsLayout.setVisibility(View.VISIBLE);
                        setValueEdit.setVisibility(View.GONE);
                        if (isEditing) {
                            if (mEvent.getInputValue() != null && mEvent.getInputValue().length() > 0) {
                                addCommentLabelWithText(label, mEvent.getInputValue());
                            } else {
                                addCommentLabel(label);
                            }
                        } else {
                            addCommentLabel(label);
                        }
                    } else {
                        // With no label at all, the plain text field holds the comment.
                        commentLabelsLayout.setVisibility(View.GONE);
                        setValueEdit.setVisibility(View.VISIBLE);
                        if (isEditing) {
                            if (mEvent.getInputValue() != null && mEvent.getInputValue().length() > 0) {
                                setValueEdit.setText(mEvent.getInputValue());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }

        } else {
            setValueEdit.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
            commentLabelsLayout.setVisibility(View.GONE);
        }



        informationTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInformationPanel();
            }
        });

        attachmentTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachmentPanel();
            }
        });


        if (mEvent.getAssessmentFormItem().getDefaultDescription() != null
                && !mEvent.getAssessmentFormItem().getDefaultDescription().getDescription().isEmpty()) {
            descriptionHeader.setVisibility(View.VISIBLE);
            adviceText.setText(mEvent.getAssessmentFormItem().getDefaultDescription().getDescription());
        } else {
            descriptionHeader.setVisibility(View.GONE);
            adviceText.setText("");
        }

        boolean hasStyleLegend = hasStyleLegend();
        boolean hasOptionLegend = hasOptionLegend();

        // Resets the option-legend text and tag so nothing from an earlier bind stays visible.
        optionLegendSwitcher.setCurrentText("");
        optionLegendSwitcher.setTag(defaultState);

        if (!hasStyleLegend && !hasOptionLegend) {
            legendLayout.setVisibility(View.GONE);
            legendText.setVisibility(View.GONE);
            optionLegendSwitcher.setVisibility(View.GONE);
            legendHeader.setVisibility(View.GONE);
        } else {
            legendHeader.setVisibility(View.VISIBLE);

            if (hasStyleLegend) {
                legendText.setVisibility(View.VISIBLE);
                legendText.setText(mEvent.getAssessmentFormItem().getInputStyle().getStyleLegend());
            } else {
                legendText.setVisibility(View.GONE);
            }

            if (hasOptionLegend) {
                optionLegendSwitcher.setVisibility(View.VISIBLE);
                // The option-legend switcher starts with the legend of the option chosen now.
                AssessmentFormItemInputOption option = AssessmentUtilities.getSelectedInputOption(mEvent);
                if (option.getOptionLegend() != null) {
                    optionLegendSwitcher.setCurrentText(option.getOptionLegend());
                }
            } else {
                optionLegendSwitcher.setVisibility(View.GONE);
            }
        }

        // The separator sits between advice and legends, so it appears only when both exist.
        if ((hasStyleLegend || hasOptionLegend) && adviceText.getVisibility() == View.VISIBLE) {
            descriptionSeparator.setVisibility(View.VISIBLE);
        } else {
            descriptionSeparator.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                handleCancel();
            }
        });

        // Builds the comment text. Labelled fields give "label = value" lines joined by newlines
        // with no trailing one, for example "Depth = 3\nWidth = 4". The plain field gives its text
        // or "", and no text input gives "0". If the task box is shown and ticked, a task is built
        // first. The event is then saved and passed to the host, and the dialog closes.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                String commentsData = "";
                if (commentLabelsLayout.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < commentLabelsLayout.getChildCount(); i++) {
                        try {
                            EditText editText = (EditText) commentLabelsLayout.getChildAt(i);
                            String label = editText.getHint().toString();
                            String value = editText.getText().toString();
                            if (i != commentLabelsLayout.getChildCount() - 1)
                                commentsData += label + " = " + value + "\n";
                            else
                                commentsData += label + " = " + value;
                        } catch(Exception ex){
                            FirebasePostException.postException(ex);
                        }

                    }
                }
                else if(setValueEdit.getVisibility() == View.VISIBLE ){
                    if (!setValueEdit.getText().toString().equals(""))
                        commentsData = setValueEdit.getText().toString();
                }
                else{
                    commentsData = "0";
                }

                // Looked up on the host, not in this dialog, to undo the dimming done by
                // populateForm.
                View rootView = activity.findViewById(R.id.layout_root);

                if (createTaskCheckBox.isShown() && createTaskCheckBox.isChecked()) {

                    // CREATING TASK
                    TaskList mTaskList = (TaskList) taskListSpinner.getSelectedItem();

                    // An empty or missing task list adapter blocks accept with a message. A list
                    // needing the matrix with no confirmed cell blocks it with an error on the
                    // label. If the adapter has items but none is selected, neither branch runs
                    // and the dialog stays open.
                    if (taskListSpinner.getAdapter() != null && taskListSpinner.getAdapter().getCount() > 0) {
                        if (mTaskList != null && mTaskList.isRiskMatrixNeedToShown() && selectedMatrixCell == null) {
                            matrixButtonText.setError("Field required");
                            matrixButtonText.requestFocus();
                            Toast.makeText(activity, "Risk matrix required.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (mTaskList != null) {
                            rootView.setAlpha(1);
                            Task newTask = new Task();
                            newTask.setTasklist(mTaskList.getTaskListId());
                            newTask.setTitle(taskTitleEdit.getText().toString());
                            newTask.setLocation(locationEdit.getText().toString());
                            // The "0" used when there is no text input becomes an empty
                            // description.
                            if (!commentsData.equals("0")) {
                                newTask.setDescription(commentsData);
                            } else {
                                newTask.setDescription("");
                            }
                            // Matrix lists carry the cell id, text and colour and an empty
                            // priority. Other lists carry the chosen priority value and empty cell
                            // fields.
                            if (mTaskList.isRiskMatrixNeedToShown() && selectedMatrixCell != null) {
                                newTask.setPriority("");
                                newTask.setCellId(selectedMatrixCell.getId());
                                if (selectedMatrixCell.getValue().equals("ELIMINATED")) {
                                    newTask.setCellValue("E");
                                } else {
                                    newTask.setCellValue(selectedMatrixCell.getsOrder() + selectedMatrixCell.getpOrder());
                                }
                                newTask.setCellColor(selectedMatrixCell.getColorCode());
                                newTask.setRiskMatrixAvailable(true);
                            } else {
                                newTask.setPriority(((Priority) prioritySpinner.getSelectedItem()).getValue());
                                newTask.setCellId("");
                                newTask.setCellValue("");
                                newTask.setCellColor("");
                                newTask.setRiskMatrixAvailable(false);
                            }
                            AssignUserData assignUser = (AssignUserData) assignSpinner.getSelectedItem();
                            if (assignUser != null) {
                                newTask.setAssignTo(assignUser.getId());
                            }
                            newTask.setVehicleId("");
                            newTask.setDueDate(dueDateText.getText().toString());
                            // The task is tied to this event and its assessment, then attached to
                            // the event before it is saved.
                            newTask.setEventId(mEvent.getmId());
                            newTask.setmAssessmentId(mEvent.getAssessmentSession().getAssessment().getId());
                            mEvent.setTask(newTask);
                            // The event is saved and put in savedEvents before the host is told,
                            // so the host already sees the stored entry.
                            saveAcceptedItem();
                            ((AssessmentHostCallback) activity).onEventConfirmed(mEvent, dismissAnimator, false, commentsData);
                            getDialog().dismiss();
                        }
                    } else {
                        Toast.makeText(activity, "No tasklist available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // NOT CREATING TASK
                    rootView.setAlpha(1);
                    saveAcceptedItem();
                    ((AssessmentHostCallback) activity).onEventConfirmed(mEvent, dismissAnimator, false, commentsData);
                    getDialog().dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                showInformationPanel();
            }
        });


        // Setup attachments list
        ArrayList<AssessmentEventAttachmentPolicy> policies;
        // Each attachment type is offered only when its policy exists and is available. One photo
        // policy covers both camera and gallery.
        policies = new ArrayList<AssessmentEventAttachmentPolicy>(mEvent.getAssessmentFormItem().getAssessmentEventAttachmentPolicies());

        if (policies.size() > 0) {
            informationTabButton.setVisibility(View.VISIBLE);
            attachmentTabButton.setVisibility(View.VISIBLE);

            boolean found = false;

            AssessmentEventAttachmentPolicy policy;
            policy = AssessmentUtilities.findAttachmentPolicy(policies, AssessmentEventAttachment.AttachmentType.PHOTO);
            if (policy != null && policy.isAvailable()) {
                found = true;

                setupImageButtons();
            } else {
                addPhotoButton.setVisibility(View.GONE);
                addGalleryButton.setVisibility(View.GONE);
            }

            policy = AssessmentUtilities.findAttachmentPolicy(policies, AssessmentEventAttachment.AttachmentType.VIDEO);
            if (policy != null && policy.isAvailable()) {
                found = true;

                initVideoButton();
            } else {
                addVideoButton.setVisibility(View.GONE);
            }

            policy = AssessmentUtilities.findAttachmentPolicy(policies, AssessmentEventAttachment.AttachmentType.TEXT);
            if (policy != null && policy.isAvailable()) {
                found = true;

                setupCommentButton();
            } else {
                addCommentButton.setVisibility(View.GONE);
            }

            policy = AssessmentUtilities.findAttachmentPolicy(policies, AssessmentEventAttachment.AttachmentType.AUDIO);
            if (policy != null && policy.isAvailable()) {
                found = true;

                setupAudioButton();
            } else {
                addAudioButton.setVisibility(View.GONE);
            }

            // If policies exist but none is available, the tabs are hidden as well.
            if (!found) {
                hideAttachmentButtons();
            }

        } else {
            hideAttachmentButtons();
        }

        // Binds the attachment list to this event before the choice view is built.
        attachmentAdapter.setEvent(mEvent);
        if (choiceHandler != null) {
            choiceHandler = null;
        }

		/*
		 *  choose view to handle the choice-type question
		 */
        int optionType = -1;

        // Only MULTI_CHOICE uses the radio group. ONE_CHOICE, TWO_CHOICE and any other type fall
        // through to the button list, since only optionType 0 is tested.
        switch (mEvent.getEventType()) {
            case "MULTI_CHOICE":
                optionType = 0;
                break;
            case "ONE_CHOICE":
                optionType = 1;
                break;
            case "TWO_CHOICE":
                optionType = 2;
                break;
        }

        if (optionType != 0) {
            choiceHandler = new AssessmentOptionsView(activity, choiceList, createTaskLayout, createTaskCheckBox, AssessmentActivity.currentAssessment.getAssessmentForm().isTaskEnabled());
        } else {
            choiceHandler = new AssessmentOptionsView(activity, choiceRadioGroup, createTaskLayout, createTaskCheckBox, AssessmentActivity.currentAssessment.getAssessmentForm().isTaskEnabled());
        }

        //Edit mode
        if(isEditing && AssessmentActivity.savedEvents.containsKey( mEvent.getAssessmentFormItem().getId())) {

            if(!mEvent.getEventType().equalsIgnoreCase("TWO_CHOICE")) {
                choiceHandler.bindEvent(mEvent , optionLegendSwitcher , AssessmentActivity.savedEvents.get(mEvent.getAssessmentFormItem().getId()).getSelectedOption());
            }else {
                choiceHandler.bindEvent(mEvent , optionLegendSwitcher , mEvent.getSelectedOption());
            }
        } else {
            choiceHandler.bindEvent(mEvent , optionLegendSwitcher, mEvent.getSelectedOption());
        }

        // LoadFormTask sets panelState to 0 before this runs, so a fresh form opens on the
        // information panel.
        if (panelState == 0) {
            showInformationPanel();
        } else {
            showAttachmentPanel();
        }

        activity.findViewById(R.id.layout_root).setAlpha((float) 0.2);
    }

    /**
     * Mirror of showAttachmentPanel: accept and cancel are shown and OK is hidden.
     */
    private void showInformationPanel() {
        attachmentPanel.setVisibility(View.GONE);
        informationPanel.setVisibility(View.VISIBLE);

        attachmentTabButton.setSelected(false);
        informationTabButton.setSelected(true);

        cancelButton.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * Wires the camera button (result 102) and the gallery button (result 107). Both create the
     * target file before launching, and the result handler fills or registers it. The camera
     * follows the same permission and Uri rules as the video button.
     */
    private void setupImageButtons() {
        addPhotoButton.setVisibility(View.VISIBLE);
        addGalleryButton.setVisibility(View.VISIBLE);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Marshmallow OR LATER
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        activity.requestPermissions(new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, imageRequestCode);
                    } else {
                        //Android 7.0 and above
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            UUID uuid = UUID.randomUUID();
                            mAttachmentUri = FileProvider.getUriForFile(
                                    activity,
                                    "com.pelnerel.trackitassessment.provider",
                                    createFileForUuid(uuid));
                            pendingAttachment = new Pair<>(mAttachmentUri, uuid);
                        } else {
                            pendingAttachment = createAttachmentFile();
                        }
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                        activity.startActivityForResult(cameraIntent, 102);
                    }
                }
                //For Marmallow Below
                else {
                    // Below API 23 a plain file Uri is passed without the read-grant flag.
                    pendingAttachment = createAttachmentFile();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                    activity.startActivityForResult(cameraIntent, 102);
                }

            }
        });

        addGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // The gallery needs only the storage permission, and only below API 33.
                    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                galleryRequestCode);
                    } else {
                        // The picked image is later copied into this file by the 107 branch of
                        // handleActivityResult.
                        pendingAttachment = createAttachmentFile();


                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                        activity.startActivityForResult(pickIntent, 107);
                    }
                } else {
                    pendingAttachment = createAttachmentFile();
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingAttachment.first);
                    activity.startActivityForResult(pickIntent, 107);
                }
            }
        });
    }

    /* Asks whether the attachments should be discarded before the dialog is closed. */
    public void confirmDiscard() {
        // Both buttons close the dialog. The negative button keeps the attachments; discard clears
        // them from the adapter first.
        final View layoutRoot = activity.findViewById(R.id.layout_root);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.discard_attachments_QN);
        builder.setMessage(R.string.attachments_discard_confirmation);
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog(getDialog(), layoutRoot);
                    }
                });

        builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                attachmentAdapter.clearAll();
                dialog.dismiss();
                closeDialog(getDialog(), layoutRoot);
            }
        });

        builder.show();
    }

    /**
     * Calls the handleCancel() method if the dialog exists.
     */
    public void cancelDialog() {
        if (getDialog() != null) {
            handleCancel();
        }
    }

    /**
     * Used to process the result of the activity launched from this dialog.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 123 is the image painter. The painted bytes come from a static field on
        // AssessmentActivity. If writing them fails, the error is reported and the event still
        // gets the new image id. The choice view is then rebound with the updated event.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                // The painted bytes come in the static field on AssessmentActivity, and are
                // written to the file below.
                pendingAttachment = createAttachmentFile();
                // getPath of a file Uri gives the plain file path needed by FileOutputStream.
                File output = new File(pendingAttachment.first.getPath());
                FileOutputStream writer = null;
                try {
                    writer = new FileOutputStream(output);
                    writer.write(AssessmentActivity.paintedImageData);
                } catch (IOException e1) {
                    FirebasePostException.postException(e1);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            FirebasePostException.postException(e);
                        }
                    }
                }

                mEvent.setImageId(pendingAttachment.second.toString());
                choiceHandler.bindEvent(mEvent , optionLegendSwitcher , mEvent.getSelectedOption());

            }else {
                if(deleteTempFile()){
                    Log.e("TempImage File" , "Deleted");
                }
            }
        }
       else {
            switch (requestCode) {
                // Photo: the camera has already written into the pre-created file, so the
                // attachment keeps that Uri under the pending UUID. On cancel the empty file is
                // deleted.
                case 102:
                    if(resultCode == Activity.RESULT_OK) {
                        AssessmentEventAttachment attachment1 = new AssessmentEventAttachment(
                                pendingAttachment.second,
                                pendingAttachment.first.toString(),
                                AssessmentEventAttachment.AttachmentType.PHOTO,
                                "image/jpeg",
                                new Date(),
                                mEvent);
                        addAttachment(attachment1);
                    }else {
                        if(deleteTempFile()){
                            Log.e("TempImage File" , "Deleted");
                        }
                    }
                    break;

                // Video: the Uri from the camera is preferred, and the pre-created file is used
                // otherwise. The MIME type is stored as 3GPP.
                case 103:
                    if(resultCode == Activity.RESULT_OK) {
                        // The stored location is the Uri returned by the camera, or
                        // pendingAttachment.first when the camera returns none.
                        Uri videoUri = (data != null && data.getData() != null) ? data.getData() : pendingAttachment.first;
                        AssessmentEventAttachment attachment3 = null;
                        if (videoUri != null) {
                            attachment3 = new AssessmentEventAttachment(
                                    pendingAttachment.second,
                                    videoUri.toString(),
                                    AssessmentEventAttachment.AttachmentType.VIDEO,
                                    "video/3gpp",
                                    new Date(),
                                    mEvent);
                        }
                        addAttachment(attachment3);
                    }else {
                        if(deleteTempFile()){
                            Log.e("TempVideo File" , "Deleted");
                        }
                    }
                    break;
                // Audio: the recorder returns a content Uri and its own file path in the "audio"
                // extra. The stream is copied into the pending file in 1 KB chunks until read
                // returns 0 or -1, then the recorder's file is deleted. A copy error is reported
                // and the attachment is still added.
                case 104:
                    if(resultCode == Activity.RESULT_OK) {
                        String amrFileLocation = data.getStringExtra("audio");
                        InputStream is = null;
                        FileOutputStream fos = null;

                        try {
                            is = activity.getContentResolver().openInputStream(data.getData());
                            ensureAttachmentDirectory();
                            File file2 = new File(pendingAttachment.first.getPath());
                            fos = new FileOutputStream(file2);

                            byte[] buffer = new byte[1024];
                            int len;

                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }

                            (new File(amrFileLocation)).delete();

                        } catch (IOException e) {
                            FirebasePostException.postException(e);
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                FirebasePostException.postException(e);
                            }
                        }


                        // On API 24 and above the attachment keeps a content Uri for the same
                        // file, under the id that names it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri audioUri = FileProvider.getUriForFile(
                                    activity,
                                    "com.pelnerel.trackitassessment.provider", new File(pendingAttachment.first.getPath()));
                            pendingAttachment = new Pair<Uri, UUID>(audioUri, pendingAttachment.second);
                        }

                        AssessmentEventAttachment attachment4 = new AssessmentEventAttachment(
                                pendingAttachment.second,
                                pendingAttachment.first.toString(),
                                AssessmentEventAttachment.AttachmentType.AUDIO,
                                "audio/amr",
                                new Date(),
                                mEvent);
                        addAttachment(attachment4);
                    }else {
                        if(deleteTempFile()){
                            Log.e("TempImage File" , "Deleted");
                        }
                    }
                    break;

                // Text: the comment is written to a new file and also kept as metadata. The
                // attachment is added only when the write succeeds, because it is built inside the
                // try.
                case 105:
                    if(resultCode == Activity.RESULT_OK) {
                        pendingAttachment = createAttachmentFile();
                        File output = new File(pendingAttachment.first.getPath());
                        FileWriter writer = null;
                        try {
                            ensureAttachmentDirectory();
                            writer = new FileWriter(output);
                            writer.append(data.getStringExtra("comment"));
                            writer.flush();
                            writer.close();

                            AssessmentEventAttachment attachment5 = new AssessmentEventAttachment(
                                    pendingAttachment.second,
                                    pendingAttachment.first.toString(),
                                    AssessmentEventAttachment.AttachmentType.TEXT,
                                    "text/plain",
                                    new Date(),
                                    mEvent);
                            attachment5.setMetaData(data.getStringExtra("comment"));
                            addAttachment(attachment5);
                        } catch (IOException e1) {
                            FirebasePostException.postException(e1);
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException e) {
                                    FirebasePostException.postException(e);
                                }
                            }
                        }
                    }
                    break;
                // Gallery: the picked content is copied into the file made before the pick. The
                // attachment records the Uri of the original gallery file resolved through
                // getPathFromUri, not the copy. Any error is reported and nothing is added.
                case 107:
                    if(resultCode == Activity.RESULT_OK && data !=null) {
                        System  .out.println(data.toString());
                        Uri selectedImage = data.getData();
                        File imageAttachment = new File(getPathFromUri(selectedImage));

                        InputStream is = null;
                        FileOutputStream fos = null;

                        try {
                            is = activity.getContentResolver().openInputStream(data.getData());
                            ensureAttachmentDirectory();
                            File file2 = new File(pendingAttachment.first.getPath());
                            fos = new FileOutputStream(file2);

                            byte[] buffer = new byte[1024];
                            int len;

                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }

                            AssessmentEventAttachment attachment2 = new AssessmentEventAttachment(
                                    pendingAttachment.second,
                                    Uri.fromFile(imageAttachment).toString(),
                                    AssessmentEventAttachment.AttachmentType.PHOTO,
                                    "image/jpeg",
                                    new Date(),
                                    mEvent);
                            addAttachment(attachment2);
                            Log.e("finalFile", imageAttachment.getAbsolutePath());

                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                FirebasePostException.postException(e);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Inflates the layout and makes the dialog ignore back presses and outside touches, so closing
     * goes through cancel or accept. In edit mode it merges the stored attempt into mEvent, then
     * binds the views, switches the choice layout by event type and starts LoadFormTask to fill
     * the form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_event_confirmation, container);
        rootView = v;
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        if(isEditing) {
            try {
                // The previous attempt is looked up by session and form item. Its form item is
                // used with the category of the current one. A failed lookup is printed and the
                // event is left unchanged.
                AssessmentEvent event = DatabaseManager.getInstance().getHelper().getPreviousAttemptedEvent(mEvent.getAssessmentSession().getId(), mEvent.getAssessmentFormItem().getId());
                if(event != null) {
                    mEvent.setmId(event.getmId());
                    mEvent.setInputValue(event.getInputValue());
                    AssessmentFormItem assessmentItem = event.getAssessmentFormItem();
                    assessmentItem.setAssessmentCategory(mEvent.getAssessmentFormItem().getAssessmentCategory());
                    mEvent.setAssessmentFormItem(assessmentItem);
                    ArrayList<AssessmentEventAttachment> eventAttachmentArrayList = new ArrayList<>(event.getEventAttachments());
                    mEvent.setEventAttachments(eventAttachmentArrayList);
                    mEvent.setTime(event.getTime());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With no event the type is empty, which takes the default branch below.
        String eventType = mEvent != null ? mEvent.getEventType() : "";
        progressLayout = (LinearLayout) v.findViewById(R.id.progressBarLayout);
        contentLayout = (LinearLayout) v.findViewById(R.id.questionContentLayout);

        descriptionLabel = (TextView) v.findViewById(R.id.setValue);
        titleText = (TextView) v.findViewById(R.id.tv_taskTitle);
        locationText = (TextView) v.findViewById(R.id.tv_location);
        dateText = (TextView) v.findViewById(R.id.dateTextView);
        riskMatrixText = (TextView) v.findViewById(R.id.tv_riskMatrix);
        assignText = (TextView) v.findViewById(R.id.assignTextView);
        priorityText = (TextView) v.findViewById(R.id.priorityTextView);

        setValueEdit = (EditText) v.findViewById(R.id.setvaluedit);
        taskTitleEdit = (EditText) v.findViewById(R.id.et_taskTitle);
        locationEdit = (EditText) v.findViewById(R.id.et_location);

        createTaskLayout = (LinearLayout) v.findViewById(R.id.createTask_Lyt);
        riskMatrixLayout = (LinearLayout) v.findViewById(R.id.riskMatrixLayout);
        priorityLayout = (LinearLayout) v.findViewById(R.id.lyt_priority);
        taskListSpinner = (Spinner) v.findViewById(R.id.taskListSpinner);
        prioritySpinner = (Spinner) v.findViewById(R.id.prioritySpinner);
        assignSpinner = (Spinner) v.findViewById(R.id.assignToSpinner);
        dueDateText = (TextView) v.findViewById(R.id.tv_date);
        matrixButtonText = (TextView) v.findViewById(R.id.matrixText);

        createTaskCheckBox = (CheckBox) v.findViewById(R.id.checkBoxCreateTask);
        subtitleText = (TextView) v.findViewById(R.id.subTitle);
        maxScoreText = (TextView) v.findViewById(R.id.maxscore);
        maxQuestionText = (TextView) v.findViewById(R.id.maxquestiontaq);
        commentLabelsLayout = (ViewGroup) v.findViewById(R.id.fl_comment_labels);

        attachmentTabButton = (Button) v.findViewById(R.id.attachmentsCheckbox);
        informationTabButton = (Button) v.findViewById(R.id.informationCheckbox);

        editImageButton = v.findViewById(R.id.editImage);

        informationPanel = (LinearLayout) v.findViewById(R.id.informationPanel);
        attachmentPanel = (LinearLayout) v.findViewById(R.id.attachmentPanel);

        // This local view shadows the field. The field is set to the inner LinearLayout only in
        // the IMAGE and default branches.
        View choiceList = (HorizontalScrollView) v.findViewById(R.id.horizontalView);
        choiceRadioGroup = (RadioGroup) v.findViewById(R.id.radio_choiceList);

        // MULTI_CHOICE shows the radio group. IMAGE shows the edit-image button and hides the
        // attachments tab. ENROLL_TYPE keeps the layout as inflated, and any other type shows the
        // horizontal button list.
        switch (eventType) {
            case "MULTI_CHOICE":
                choiceList.setVisibility(View.GONE);
                editImageButton.setVisibility(View.GONE);
                choiceRadioGroup.setVisibility(View.VISIBLE);
                break;

            case "ENROLL_TYPE":
                break;

            case "IMAGE":
                choiceList.setVisibility(View.VISIBLE);
                editImageButton.setVisibility(View.VISIBLE);
                choiceRadioGroup.setVisibility(View.GONE);
                attachmentTabButton.setVisibility(View.GONE);
                this.choiceList = (LinearLayout) v.findViewById(R.id.choiceList);
                break;

            default:
                choiceList.setVisibility(View.VISIBLE);
                choiceRadioGroup.setVisibility(View.GONE);
                editImageButton.setVisibility(View.GONE);
                this.choiceList = (LinearLayout) v.findViewById(R.id.choiceList);
                break;
        }

        legendLayout = (LinearLayout) v.findViewById(R.id.legendRootLyt);
        adviceText = (TextView) v.findViewById(R.id.adviceText);
        descriptionHeader = (TextView) v.findViewById(R.id.descriptionHeader);
        legendText = (TextView) v.findViewById(R.id.legendText);
        optionLegendSwitcher = (TextSwitcher) v.findViewById(R.id.optionLegendText);
        legendHeader = (TextView) v.findViewById(R.id.legendHeader);
        descriptionSeparator = (ImageView) v.findViewById(R.id.descriptionSeperator);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        acceptButton = (Button) v.findViewById(R.id.acceptButton);
        okButton = (Button) v.findViewById(R.id.okButton);

        acceptButton.setEnabled(true);
        attachmentsList = (ListView) v.findViewById(R.id.attachmentsList);

        addAudioButton = (ImageButton) v.findViewById(R.id.addAudioButton);
        addCommentButton = (ImageButton) v.findViewById(R.id.addCommentButton);
        addPhotoButton = (ImageButton) v.findViewById(R.id.addPhotoButton);
        addVideoButton = (ImageButton) v.findViewById(R.id.addVideoButton);
        addGalleryButton = (ImageButton) v.findViewById(R.id.addGalleryButton);

        // Opens the painter under code 123, whose result handleActivityResult writes into a new
        // file.
        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PaintImageActivity.class);
                activity.startActivityForResult(intent, 123);
            }
        });


        // Filling the form continues asynchronously, so fields such as attachmentAdapter and
        // choiceHandler are still null when this method returns.
        new LoadFormTask().execute();

        return v;
    }

    /**
     * Moves the tick to the clicked cell and records its tag as the pending cell. Confirmation
     * happens only in confirmMatrixSelection.
     */
    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int row, int col) {
        CellViewHolder cellViewHolder = (CellViewHolder) cellView;
        if (selectedCellHolder != null && !selectedCellHolder.equals(cellViewHolder)) {
            selectedCellHolder.tickImage.setVisibility(View.INVISIBLE);
        }
        pendingMatrixCell = (MatrixCellData) cellViewHolder.itemView.getTag();
        cellViewHolder.tickImage.setVisibility(View.VISIBLE);
        selectedCellHolder=cellViewHolder;
    }

    /**
     * The header callbacks are required by ITableViewListener and do nothing here.
     */
    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder cellView, int column) {

    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder cellView, int column) {

    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder cellView, int row) {

    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder cellView, int row) {

    }

    /**
     * Recomputes the width after rotation or resizing. updateDialogWidth does not read its
     * argument and measures the visible frame instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogWidth(newConfig.screenWidthDp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, while the dialog has not yet been built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Panel);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialogWidth(0);
        Log.e("state", "on Resume");

    }

    /**
     * Caps the width at 840 dp converted to pixels, and uses 90% of the visible frame when the
     * frame is narrower. At density 2 the cap is 1680 px: a 1200 px frame gives 1080 px, and a
     * 2000 px frame gives 1680 px. Height wraps the content, and errors such as a missing window
     * are reported.
     */
    void updateDialogWidth(int width) {
        try {
            Rect r = new Rect();
            Window window = getDialog().getWindow();
            Objects.requireNonNull(window);
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            int maxPixelsWidth = (int) (840 * getResources().getDisplayMetrics().density);

            if (r.width() <= maxPixelsWidth) {
                int nWidth = (int) (r.width() * 0.9f);
                getDialog().getWindow().setLayout(nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(maxPixelsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Lets callers set the unconfirmed cell directly, as onCellClicked does.
     */
    public void setPendingMatrixCell(MatrixCellData cell){
        pendingMatrixCell = cell;
    }

    /**
     * Lets callers set which holder shows the tick, so the next onCellClicked hides it.
     */
    public void setSelectedCellHolder(CellViewHolder holder){
        selectedCellHolder = holder;
    }

    /**
     * Shows the progress layout, builds the attachment adapter, fills the form on the main thread
     * and then shows the content. The posted runnable is queued before doInBackground returns, so
     * it runs ahead of onPostExecute.
     */
    class LoadFormTask extends AsyncTask<Void, Void, Void> {
        View emptyView;

        @Override
        protected Void doInBackground(Void... arg0) {
            panelState = defaultState;


            attachmentAdapter = new AttachmentAdapter(activity, attachmentsList, 4, 104, true);


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The empty view was looked up in onPreExecute and is shown while the
                    // attachment list has no rows.
                    attachmentsList.setAdapter(attachmentAdapter);
                    attachmentsList.setEmptyView(emptyView);

                    populateForm();
                    // The task section is prepared only when the current assessment's form enables
                    // tasks, and it is hidden otherwise.
                    if(AssessmentActivity.currentAssessment.getAssessmentForm().isTaskEnabled()) {
                        setupTaskCreation();
                    }else {
                        setCreateTaskVisible(false);
                    }

                    Window window = getDialog().getWindow();
                    Objects.requireNonNull(window);
                    // Keeps the keyboard closed when the form opens, even though it has text
                    // fields.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

            Log.e("state", "onCreateView");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            // Looked up here, on the main thread, before doInBackground needs it.
            emptyView = (View) rootView.findViewById(android.R.id.empty);
        }
    }
}
