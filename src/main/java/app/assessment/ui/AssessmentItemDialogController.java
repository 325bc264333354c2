/*
 * Runs the dialog in which one assessment event is answered: it looks up the dialog's views, fills
 * them from the AssessmentEvent, and wires the buttons for the answer, attachments and an optional
 * corrective task. Callers set the event with setEvent (and optionally setDialogAnimator) before
 * bindViews, which stores the dialog, calls bindItem and then, if the current assessment form has
 * tasks enabled, setupTaskControls. Accept builds a value string, may attach a Task to the event,
 * saves through ValueReadingForValidation and AssessmentActivity.answeredEvents, and reports to
 * the host through AssessmentHostCallback. Cancel asks for confirmation first when attachments
 * exist. Capture buttons start activities for result on the host and keep the target file in
 * pendingCapture, so results and permission answers reach the host activity rather than this
 * class. The host is cast to both AssessmentActivity and AssessmentHostCallback, so it must be
 * both.
 */
package app.assessment.ui;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.CommentActivity;
import com.pelnerel.trackitassessment.PaintImageActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.fragments.AssessmentCategoriesFragment;
import com.pelnerel.trackitassessment.fragments.AssessmentItemsFragment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.AudioRecordActivity;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import app.assessment.host.AssessmentHostCallback;
import app.assessment.matrix.CellViewHolder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds view references for one dialog at a time; each bindViews call looks them all up again from
 * the given dialog and replaces the earlier ones. It also listens to the risk-matrix table so that
 * a tapped cell can be marked.
 */
public class AssessmentItemDialogController implements ITableViewListener {
    /**
     * Panel state meaning the information panel is shown; any other panelMode value makes bindItem
     * show the attachment panel.
     */
    private static final int STATE_INFORMATION = 0;
    // Request codes for camera/video/gallery capture and permission requests.
    private static final int CAMERA_CAPTURE_REQUEST = 102;
    private static final int VIDEO_CAPTURE_REQUEST = 103;
    private static final int AUDIO_CAPTURE_REQUEST = 104;
    private static final int COMMENT_REQUEST_CODE = 105;
    private static final int GALLERY_IMAGE_REQUEST = 107;
    private static final int PAINT_IMAGE_REQUEST = 123;

    /**
     * Codes passed to requestPermissions; the answers go to the host activity's
     * onRequestPermissionsResult, not to this class.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 5;
    private static final int AUDIO_PERMISSION_REQUEST = 6;
    private static final int VIDEO_PERMISSION_REQUEST = 7;
    private static final int GALLERY_PERMISSION_REQUEST = 8;
    private final AppCompatActivity host;
    /**
     * Shared by parseDueDate, updateDueDate and the default due date in setupTaskControls, so the
     * due date text is written and read back in one pattern; Locale.US keeps the MMM month
     * abbreviations in English whatever the device language.
     */
    private final SimpleDateFormat parser = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
    /**
     * Start value for panelMode; bindViews resets panelMode to this before bindItem picks which
     * panel to show.
     */
    private final int defaultState = STATE_INFORMATION;
    /**
     * Passed on to the host in onItemDialogAccepted and cleared to null in finishDismiss; it may
     * still be null when neither setter nor constructor gave one.
     */
    private Animator dialogAnimator;
    private AssessmentEvent event;
    private Button cancelButton;
    private Button acceptButton;
    private Button okButton;
    private LinearLayout choiceListLayout;
    private RadioGroup choiceRadioGroup;
    private EditText valueEdit;
    private LinearLayout createTaskLayout;
    private LinearLayout riskMatrixLayout;
    private LinearLayout priorityLayout;
    private Spinner taskListSpinner;
    private Spinner prioritySpinner;
    private Spinner assignToSpinner;
    private CheckBox createTaskCheckBox;
    private TextView subTitleText;
    private TextView maxScoreText;
    private TextView maxQuestionText;
    private TextView valueLabel;
    private ViewGroup commentLabelsLayout;
    private Button attachmentsButton;
    private Button informationButton;
    private LinearLayout informationPanel;
    private LinearLayout attachmentPanel;
    private AttachmentAdapter attachmentAdapter;
    private ListView attachmentsList;
    private ImageButton addAudioButton;
    private ImageButton addCommentButton;
    private ImageButton addPhotoButton;
    private ImageButton addGalleryButton;
    private ImageButton addVideoButton;
    private TextView adviceText;
    private TextView descriptionHeader;
    private TextView legendText;
    private TextSwitcher optionLegendSwitcher;
    private TextView legendHeader;
    private LinearLayout legendRootLayout;
    private ImageView descriptionSeparator;
    private int panelMode = defaultState;
    /**
     * Uri and UUID of the file the latest capture was started for, replaced on every capture tap;
     * on API 24 and later the Uri is the FileProvider content Uri rather than the file Uri.
     */
    private Pair<Uri, UUID> pendingCapture = null;
    /**
     * Last FileProvider content Uri built for a photo or video capture.
     */
    private Uri captureUri;
    /**
     * Rebuilt in every bindItem call, using the radio group or the choice list depending on the
     * event type.
     */
    private AssessmentOptionsView choiceHandler = null;
    private TextView dueDateText;
    private TextView matrixText;
    /**
     * Cell whose tick image is currently shown, so the tick can be hidden when another cell is
     * tapped.
     */
    private CellViewHolder lastMatrixHolder;
    private Dialog dialog;
    /**
     * Risk matrix cell the accept handler reads; when the selected task list needs a matrix and
     * this is null, accept stops and flags the matrix field.
     */
    private MatrixCellData selectedMatrixCell;
    /**
     * Cell most recently tapped in the matrix table, taken from the tapped holder's view tag.
     */
    private MatrixCellData clickedMatrixCell;

    /**
     * Only stores the host; no views exist until bindViews is called with a dialog.
     */
    public AssessmentItemDialogController(AppCompatActivity host) {
        this.host = host;
        dialogAnimator = null;
    }

    /**
     * Adds one labelled input field per non-blank label; the untrimmed label becomes both hint and
     * tag, so for "Cause, Action" the second field's hint keeps its leading space. Blank pieces,
     * such as the middle one in "A,,B", add no field.
     */
    private void addCommentLabel(String labelText) {
        if (labelText.trim().length() > 0) {
            EditText commentLabel = (EditText) host.getLayoutInflater().inflate(R.layout.comment_label_edittext, null);
            commentLabel.setHint(labelText);
            // The accept handler reads the label back from the hint, not from this tag.
            commentLabel.setTag(labelText);
            commentLabelsLayout.addView(commentLabel);
        }
    }

    /**
     * Closes the item dialog, first asking before discarding attachments when the attachment list
     * is not empty; with no attachments it closes at once.
     */
    private void dismissWithConfirmation(final Dialog dialog) {
        // Looked up before the confirmation dialog opens so the discard listener can restore the
        // same view's alpha later.
        final View rootView = host.findViewById(R.id.layout_root);
        if (!attachmentAdapter.isEmpty()) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(host, AlertDialog.THEME_HOLO_LIGHT);

            dialogBuilder.setTitle(R.string.discard_attachments_QN);
            dialogBuilder.setMessage(R.string.attachments_discard_confirmation);

            // Cancel closes only the confirmation; the item dialog stays open with its
            // attachments.
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Attachments are cleared before the host is told about the cancel, so the
                    // next dialog starts with an empty list.
                    attachmentAdapter.clearAll();
                    dialogInterface.dismiss();
                    finishDismiss(dialog, rootView);
                }
            });
            dialogBuilder.show();
        } else {
            finishDismiss(dialog, rootView);
        }
    }

    /**
     * Turns text in the parser's pattern into a Calendar for the date picker; null, empty or
     * unparsable text falls back to the current date and time, and a parse failure is also
     * reported through FirebasePostException.postException.
     */
    private Calendar parseDueDate(String dueDateString) {
        Calendar calendar = Calendar.getInstance();
        if (dueDateString != null && dueDateString.length() != 0) {
            try {
                Date dueDate = parser.parse(dueDateString);
                // Date.getYear counts years from 1900, so 1900 is added back; getMonth is
                // zero-based like Calendar's month field, so it is passed as is. The time of day
                // stays that of the current moment.
                calendar.set(dueDate.getYear() + 1900, dueDate.getMonth(), dueDate.getDate());
            } catch (ParseException ex) {
                FirebasePostException.postException(ex);
            }
        }
        return calendar;
    }

    /**
     * Reserves a new empty file named by a random UUID in the Attachments directory under
     * CommonFunctions.StoragePath.MAIN_PATH and returns its file Uri together with that UUID.
     */
    private Pair<Uri, UUID> createCaptureUriPair() {
        UUID itemId = UUID.randomUUID();
        // Creates the directory and any missing parents; the return value is not checked, and an
        // existing directory is left as it is.
        new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/Attachments/").mkdirs();
        String path = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/" + itemId.toString();
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            // A failure to create the file is reported, and the Uri is still returned, so callers
            // get a Uri even when no file was made.
            FirebasePostException.postException(e);
        }
        Uri uri = Uri.fromFile(file);
        return new Pair<>(uri, itemId);
    }

    /**
     * Sets up the corrective-task part of the dialog: fills the task list, priority and assignee
     * spinners from the host activity, decides whether task controls start visible, and sets a
     * default due date. It needs event to be set and bindViews to have found the views.
     */
    private void setupTaskControls() {
        // Task controls start hidden; the checks below decide whether they reappear.
        setTaskEnabled(false);
        // In this mode the free-text field is used as the corrective text, so its label and hint
        // are replaced.
        valueLabel.setText(host.getString(R.string.correctiveText));
        valueEdit.setHint(host.getString(R.string.correctiveText));
        ArrayList<AssessmentFormItemInputOption> inputOptions = new ArrayList<AssessmentFormItemInputOption>(event.getAssessmentFormItem().getInputStyle().getInputOptions());

        boolean taskForNegetiveAnswer = false;
        for (int i = 0; i < inputOptions.size(); i++) {
            // Option values must be integer strings; a non-numeric value throws
            // NumberFormatException out of this method. A negative value marks an answer that can
            // lead to a task.
            int exportValue = Integer.valueOf(inputOptions.get(i).getOptionValue()).intValue();
            if (exportValue < 0) {
                // The spinner adapters are set at most until the flag is raised, and the flag is
                // raised only when the host has at least one assignable user; with no users this
                // block runs again for every further negative option.
                if (!taskForNegetiveAnswer) {

                    if (((AssessmentActivity) this.host).taskLists.size() > 0) {
                        TaskListSpinnerAdapter adapter = new TaskListSpinnerAdapter(host, ((AssessmentActivity) this.host).taskLists);
                        taskListSpinner.setAdapter(adapter);
                    }
                    if (((AssessmentActivity) this.host).priorities.size() > 0) {
                        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(host, ((AssessmentActivity) this.host).priorities);
                        prioritySpinner.setAdapter(prioritySpinnerAdapter);
                    }
                    if (((AssessmentActivity) this.host).assignUsers.size() > 0) {
                        AssignUserSpinnerAdapter assignUserSpinnerAdapter = new AssignUserSpinnerAdapter(host, ((AssessmentActivity) this.host).assignUsers);
                        assignToSpinner.setAdapter(assignUserSpinnerAdapter);
                        // Reached only when assignUsers is non-empty, so the check on the selected
                        // answer below needs assignable users.
                        taskForNegetiveAnswer = true;
                    }
                }

                // For the ONE_CHOICE style, any option with a negative value is enough to show
                // task controls, whatever is currently selected.
                if (event.getAssessmentFormItem().getInputStyle().getStyleType().name().equalsIgnoreCase("ONE_CHOICE")) {
                    setTaskEnabled(true);
                }
            }
        }
        // Otherwise task controls are shown only when the already selected option has a negative
        // value; for options with values "1", "0", "-1" and the third one selected, -1 < 0 shows
        // them.
        if (taskForNegetiveAnswer) {
            // The selected option is used as an index into inputOptions, so it must be within 0
            // and size - 1.
            int selectedOptionPosition = event.getSelectedOption().intValue();
            int selectedValue = Integer.parseInt(inputOptions.get(selectedOptionPosition).getOptionValue());
            if (selectedValue < 0) {
                setTaskEnabled(true);
            }
        }
        // A task list that needs a risk matrix swaps the priority row for the matrix row; the two
        // are never both shown by this listener.
        taskListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TaskList tkl = (TaskList) parentView.getItemAtPosition(position);
                if (tkl.isRiskMatrixNeedToShown()) {
                    priorityLayout.setVisibility(View.GONE);
                    riskMatrixLayout.setVisibility(View.VISIBLE);
                } else {
                    riskMatrixLayout.setVisibility(View.GONE);
                    priorityLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The default due date is today plus 30 days; Calendar.add rolls into the next month or
        // year as needed. The first format result is overwritten before use.
        Calendar c = Calendar.getInstance();
        String formatteddate = parser.format(c.getTime());//Current date
        c.add(Calendar.DAY_OF_MONTH, 30);
        formatteddate = parser.format(c.getTime());
        dueDateText.setText(formatteddate);
        // Tapping the date opens a picker that starts from the date in this text and writes the
        // chosen date back in the same pattern.
        dueDateText.setOnClickListener(this::showDueDatePicker);

        // Attached after the setTaskEnabled calls above, so it reacts only to later checkbox
        // changes; unchecking hides the task fields while the checkbox stays visible.
        createTaskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == false) {
                    createTaskLayout.setVisibility(View.GONE);
                } else {
                    createTaskLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both matrix selections are cleared and the matrix field shows "?" on a white background,
        // so no cell is carried over from an earlier item.
        selectedMatrixCell = null;
        clickedMatrixCell = null;
        matrixText.setBackgroundColor(Color.WHITE);
        matrixText.setText("?");
        matrixText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Shared final step of every cancel: the host is told about the cancel, the host's root view
     * is undimmed, the dialog is dismissed and the animator reference is dropped.
     */
    private void finishDismiss(Dialog dialog, View rootView) {
        ((AssessmentHostCallback) host).onItemDialogCancelled();
        // Undoes the 0.2 alpha that bindItem sets on the host's root view.
        rootView.setAlpha(1.0f);
        dialog.dismiss();
        dialogAnimator = null;
    }

    /**
     * Hides both tabs, leaving the information panel as the only content; used when the item
     * allows no attachment type.
     */
    private void hideAttachmentButtons() {
        attachmentsButton.setVisibility(View.GONE);
        informationButton.setVisibility(View.GONE);
    }

    /**
     * True only when the input style's legend is non-null and non-empty.
     */
    private boolean hasStyleLegend() {
        return event.getAssessmentFormItem().getInputStyle().getStyleLegend() != null && !event.getAssessmentFormItem().getInputStyle().getStyleLegend().isEmpty();
    }

    /**
     * True as soon as any input option has a non-null, non-empty legend; false for an item with no
     * options.
     */
    private boolean hasOptionLegend() {
        ArrayList<AssessmentFormItemInputOption> options = new ArrayList<AssessmentFormItemInputOption>(event.getAssessmentFormItem().getInputStyle().getInputOptions());
        for (AssessmentFormItemInputOption i : options) {
            if (i.getOptionLegend() != null && !i.getOptionLegend().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the picker's result; year minus 1900 and a zero-based month are what the Date
     * constructor takes, mirroring parseDueDate.
     */
    private void updateDueDate(DatePicker view, int year, int month, int day) {
        Date date = new Date(year - 1900, month, day);
        dueDateText.setText(parser.format(date));
    }

    /**
     * The picker starts from the date already shown, or from today if that text cannot be parsed.
     */
    private void showDueDatePicker(View view) {
        Calendar dueDate = parseDueDate(dueDateText.getText().toString());
        PreAssessmentFormAdapter.AssessmentDatePickerFragment datePicker = new PreAssessmentFormAdapter.AssessmentDatePickerFragment(dueDate, this::updateDueDate);
        datePicker.show(host.getSupportFragmentManager(), "TaskDueDate");
    }

    /**
     * In the attachment panel only OK is offered, and it returns to the information panel, so
     * accept and cancel are reachable only from there.
     */
    private void showAttachmentPanel() {

        attachmentPanel.setVisibility(View.VISIBLE);
        informationPanel.setVisibility(View.GONE);
        attachmentsButton.setSelected(true);
        informationButton.setSelected(false);
        cancelButton.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the audio button and starts the host's audio recorder; pendingCapture is set but its
     * Uri is not passed to the recorder intent.
     */
    private void setupAudioButton() {
        addAudioButton.setVisibility(View.VISIBLE);
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // On API 23 and later, recording needs the audio permission, plus the storage
                    // permission below API 33; if either is missing both are requested and nothing
                    // is recorded on this tap.
                    if ((ContextCompat.checkSelfPermission(host, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        host.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                AUDIO_PERMISSION_REQUEST);
                    } else {
                        // Below API 23 permissions are granted at install time, so the else branch
                        // starts recording straight away with the same steps.
                        pendingCapture = createCaptureUriPair();
                        Intent audioRecordIntent = new Intent(host, AudioRecordActivity.class);
                        host.startActivityForResult(audioRecordIntent, AUDIO_CAPTURE_REQUEST);
                    }
                } else {
                    pendingCapture = createCaptureUriPair();
                    Intent audioRecordIntent = new Intent(host, AudioRecordActivity.class);
                    host.startActivityForResult(audioRecordIntent, AUDIO_CAPTURE_REQUEST);
                }
            }
        });
    }

    /**
     * Opens the comment screen with a fixed title; its result comes back to the host under
     * COMMENT_REQUEST_CODE.
     */
    private void setupCommentButton() {
        addCommentButton.setVisibility(View.VISIBLE);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(host, CommentActivity.class);
                commentIntent.putExtra("title", "Comment Attachment");
                host.startActivityForResult(commentIntent, COMMENT_REQUEST_CODE);
            }
        });
    }

    /**
     * Records the accepted answer: the item is saved for the current page, the event is stored
     * under AssessmentActivity.selectedItemId, and when any items are counted the progress text
     * and category and item lists are refreshed.
     */
    private void saveAcceptedItem() {
        int eventid = AssessmentActivity.selectedItemId;
        AssessmentActivity assessmentActivity = new AssessmentActivity();
        // Saving runs before the counts are read, so the progress text includes this answer.
        new ValueReadingForValidation().SaveItem(eventid, AssessmentActivity.currentPage);
        // Keyed by the selected item id; bindItem later looks answers up by the form item id.
        AssessmentActivity.answeredEvents.put(eventid, event);

        // With a count of zero the progress text and lists are left unchanged.
        if (new ValueReadingForValidation().getCountAll() != 0) {

            // Subtraction runs before string concatenation, so a total of 10 with 3 counted for
            // the page gives "7/10".
            String count = new ValueReadingForValidation().getCountAll() - new ValueReadingForValidation().getCountforPage() + "/" + new ValueReadingForValidation().getCountAll();
            assessmentActivity.setProgressText(count);
            new AssessmentCategoriesFragment().refreshAdapters();
            new AssessmentItemsFragment().refreshAdapterIfReady();
        }
    }

    /**
     * Fills the dialog's views from event and wires its buttons; it returns early when no event is
     * set. It ends by dimming the host's root view, which finishDismiss or the accept handler
     * restores.
     */
    @SuppressLint("UseValueOf")
    private void bindItem(final Dialog dialog) {
        if (event == null) {
            return;
        }
        valueEdit.setText("");
        subTitleText.setText(event.getAssessmentFormItem().getItemName());
        // The max score row shows only for a non-null, non-empty score.
        if (event.getAssessmentFormItem().getMaxEventScore() != null && !event.getAssessmentFormItem().getMaxEventScore().equals("")) {
            maxQuestionText.setVisibility(View.VISIBLE);
            maxScoreText.setVisibility(View.VISIBLE);
            maxScoreText.setText(event.getAssessmentFormItem().getMaxEventScore());
        } else {
            maxQuestionText.setVisibility(View.GONE);
            maxScoreText.setVisibility(View.GONE);
        }

        // The text input is used only when the form item's textbox flag is "true", compared
        // ignoring case.
        if (event.getAssessmentFormItem().getTextbox().equalsIgnoreCase("true")) {
            valueLabel.setVisibility(View.VISIBLE);
            String labelText = event.getAssessmentFormItem().getLabel();
            try {
                commentLabelsLayout.removeAllViews();

                // A comma-separated label gives one field per piece, a single non-blank label
                // gives one field, and a blank label falls back to the plain value field;
                // removeAllViews first drops fields left from an earlier item.
                if (labelText.contains(",")) {
                    commentLabelsLayout.setVisibility(View.VISIBLE);
                    valueEdit.setVisibility(View.GONE);
                    String[] labels = labelText.split(",");
                    for (String label : labels) {
                        addCommentLabel(label);
                    }
                } else if (labelText.trim().length() > 0) {
                    commentLabelsLayout.setVisibility(View.VISIBLE);
                    valueEdit.setVisibility(View.GONE);
                    addCommentLabel(labelText);
                } else {
                    commentLabelsLayout.setVisibility(View.GONE);
                    valueEdit.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                FirebasePostException.postException(ex);
            }
        } else {
            valueEdit.setVisibility(View.GONE);
            valueLabel.setVisibility(View.GONE);
            commentLabelsLayout.setVisibility(View.GONE);
        }

        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInformationPanel();
            }
        });

        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentPanel();
            }
        });

        // The description header shows only when a default description exists with non-empty text;
        // otherwise the advice text is cleared.
        if ((event.getAssessmentFormItem().getDefaultDescription() != null) &&
                !event.getAssessmentFormItem().getDefaultDescription().getDescription().isEmpty()) {
            descriptionHeader.setVisibility(View.VISIBLE);
            adviceText.setText(event.getAssessmentFormItem().getDefaultDescription().getDescription());
        } else {
            descriptionHeader.setVisibility(View.GONE);
            adviceText.setText("");
        }
        // Both flags are computed once here and also used after the legend block to decide on the
        // separator.
        final boolean hasStyleLegend = hasStyleLegend();
        final boolean hasOptionLegend = hasOptionLegend();

        // The switcher is reset to empty text and tag 0 before any legend is applied, so the
        // previous item's legend never stays.
        optionLegendSwitcher.setCurrentText("");
        optionLegendSwitcher.setTag(Integer.valueOf(0));

        if (!hasStyleLegend && !hasOptionLegend) {
            legendRootLayout.setVisibility(View.GONE);
            legendText.setVisibility(View.GONE);
            optionLegendSwitcher.setVisibility(View.GONE);
            legendHeader.setVisibility(View.GONE);
        } else {
            legendHeader.setVisibility(View.VISIBLE);
            if (hasStyleLegend) {
                legendText.setVisibility(View.VISIBLE);
                legendText.setText(event.getAssessmentFormItem().getInputStyle().getStyleLegend());
            } else {
                legendText.setVisibility(View.GONE);
            }

            if (hasOptionLegend) {
                optionLegendSwitcher.setVisibility(View.VISIBLE);
                // The selected option's legend is shown only when it is non-null; an empty legend
                // is set as is.
                AssessmentFormItemInputOption selected = AssessmentUtilities.getSelectedInputOption(event);
                if (selected.getOptionLegend() != null) {
                    optionLegendSwitcher.setCurrentText(selected.getOptionLegend());
                }
            } else {
                optionLegendSwitcher.setVisibility(View.GONE);
            }
        }
        // The separator appears only when there is a legend and the advice text view is visible.
        if ((hasStyleLegend || hasOptionLegend) && adviceText.getVisibility() == View.VISIBLE) {
            descriptionSeparator.setVisibility(View.VISIBLE);
        } else {
            descriptionSeparator.setVisibility(View.GONE);
        }

        // Cancel always goes through the discard confirmation when attachments exist.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithConfirmation(dialog);
            }
        });

        // Accept builds the answer's value text, optionally checks and builds a corrective task,
        // then saves, notifies the host and dismisses the dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemValue = "";
                // Labelled fields are joined as "label = value" lines; with labels "Cause" and
                // "Action" holding "a" and "b" the value is "Cause = a\nAction = b". The hint is
                // read as the label.
                if (commentLabelsLayout.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < commentLabelsLayout.getChildCount(); i++) {
                        try {
                            EditText commentLabel = (EditText) commentLabelsLayout.getChildAt(i);
                            String label = commentLabel.getHint().toString();
                            String value = commentLabel.getText().toString();
                            // No newline after the last field, so there is no trailing line break.
                            if (i != commentLabelsLayout.getChildCount() - 1) {
                                itemValue += label + " = " + value + "\n";
                            } else {
                                itemValue += label + " = " + value;
                            }

                        } catch (Exception ex) {
                            FirebasePostException.postException(ex);
                        }
                    }
                } else if (valueEdit.getVisibility() == View.VISIBLE) {
                    // An empty value field, or no visible input at all, gives "0"; the task
                    // description later treats "0" as empty.
                    if (!valueEdit.getText().toString().equals("")) {
                        itemValue = valueEdit.getText().toString();
                    } else {
                        itemValue = "0";
                    }
                } else {
                    itemValue = "0";
                }
                // The host's root is undimmed before the checks below, so a risk-matrix error
                // leaves the dialog open over an undimmed screen.
                host.findViewById(R.id.layout_root).setAlpha(1.0f);
                // A task is built only when the checkbox is both shown and checked; otherwise the
                // answer is saved without one.
                if (createTaskCheckBox.isShown() && createTaskCheckBox.isChecked()) {

                    TaskList tkl = (TaskList) taskListSpinner.getSelectedItem();
                    // With no task list adapter or an empty one, only a toast is shown and the
                    // dialog stays open unsaved.
                    if (taskListSpinner.getAdapter() == null || taskListSpinner.getAdapter().getCount() <= 0) {
                        Toast.makeText(host, "No tasklist available", Toast.LENGTH_SHORT).show();
                    } else {
                        if (tkl != null) {
                            // A task list needing a risk matrix blocks saving until
                            // selectedMatrixCell is set; the matrix field gets an error and focus.
                            if (tkl.isRiskMatrixNeedToShown() && selectedMatrixCell == null) {
                                matrixText.setError("Field required");
                                matrixText.requestFocus();
                                Toast.makeText(host, "Risk matrix required.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Task task = new Task();
                        if (tkl != null) {
                            task.setTasklist(tkl.getTaskListId());
                            task.setTitle(event.getAssessmentFormItem().getItemName());

                            // "0" means no value was entered, so it gives an empty description; a
                            // typed "0" also becomes empty.
                            if (!itemValue.equals("0")) {
                                task.setDescription(itemValue);
                            } else {
                                task.setDescription("");
                            }
                            //ADDING RISK MATRIX DATA
                            if (tkl.isRiskMatrixNeedToShown() && selectedMatrixCell != null) {
                                // With matrix data the priority is empty; an "ELIMINATED" cell is
                                // stored as "E", any other cell as the value built from its two
                                // order getters.
                                task.setPriority("");
                                task.setCellId(selectedMatrixCell.getId());
                                if (selectedMatrixCell.getValue().equals("ELIMINATED")) {
                                    task.setCellValue("E");
                                } else {
                                    task.setCellValue(selectedMatrixCell.getsOrder() + selectedMatrixCell.getpOrder());
                                }
                                task.setCellColor(selectedMatrixCell.getColorCode());
                                task.setRiskMatrixAvailable(true);
                            }//ADDING PRIORITY DATA
                            else {
                                // Without a matrix the priority comes from the priority spinner
                                // and all cell fields are emptied; a null selected priority throws
                                // here.
                                task.setPriority(((Priority) prioritySpinner.getSelectedItem()).getValue());
                                task.setCellId("");
                                task.setCellValue("");
                                task.setCellColor("");
                                task.setRiskMatrixAvailable(false);
                            } // End adding
                        }
                        // Assign-to is taken from the selected AssignUserData, if any. It is read
                        // even when no task list was chosen.
                        AssignUserData assignUser = (AssignUserData) assignToSpinner.getSelectedItem();
                        if (assignUser != null) {
                            task.setAssignTo(assignUser.getId());
                        }
                        task.setVehicleId("");
                        // The due date is stored as the text shown, in the parser's pattern.
                        task.setDueDate(dueDateText.getText().toString());
                        task.setEventId(event.getmId());
                        task.setmAssessmentId(event.getAssessmentSession().getAssessment().getId());
                        event.setTask(task);

                        // The task is attached to the event before saving, so the stored answer
                        // carries it.
                        saveAcceptedItem();
                        ((AssessmentHostCallback) host).onItemDialogAccepted(event, dialogAnimator, false, itemValue);
                        dialog.dismiss();
                    }

                } else {

                    // Without a task, accepting saves and reports the answer the same way but
                    // leaves the event's task unchanged.
                    saveAcceptedItem();
                    ((AssessmentHostCallback) host).onItemDialogAccepted(event, dialogAnimator, false, itemValue);
                    dialog.dismiss();
                }
            }


        });

        // OK only switches back to the information panel; it neither saves nor closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInformationPanel();
            }
        });
        {
            // Tabs appear only when the item has attachment policies, and each capture button
            // appears only if a policy for its type exists and is available.
            ArrayList<AssessmentEventAttachmentPolicy> attachmentPolicies = new ArrayList<>(event.getAssessmentFormItem().getAssessmentEventAttachmentPolicies());
            if (attachmentPolicies.size() > 0) {
                informationButton.setVisibility(View.VISIBLE);
                attachmentsButton.setVisibility(View.VISIBLE);

                boolean buttonsVisible = false;
                // The photo policy controls both the camera and the gallery buttons.
                AssessmentEventAttachmentPolicy attachmentPolicy = AssessmentUtilities.findAttachmentPolicy(attachmentPolicies, AssessmentEventAttachment.AttachmentType.PHOTO);
                if (attachmentPolicy != null && attachmentPolicy.isAvailable()) {
                    setupPhotoButtons();
                    buttonsVisible = true;
                } else {
                    addPhotoButton.setVisibility(View.GONE);
                    addGalleryButton.setVisibility(View.GONE);
                }
                attachmentPolicy = AssessmentUtilities.findAttachmentPolicy(attachmentPolicies, AssessmentEventAttachment.AttachmentType.VIDEO);
                if (attachmentPolicy != null && attachmentPolicy.isAvailable()) {
                    setupVideoButton();
                    buttonsVisible = true;
                } else {
                    addVideoButton.setVisibility(View.GONE);
                }
                attachmentPolicy = AssessmentUtilities.findAttachmentPolicy(attachmentPolicies, AssessmentEventAttachment.AttachmentType.TEXT);
                if (attachmentPolicy != null && attachmentPolicy.isAvailable()) {
                    setupCommentButton();
                    buttonsVisible = true;
                } else {
                    addCommentButton.setVisibility(View.GONE);
                }
                attachmentPolicy = AssessmentUtilities.findAttachmentPolicy(attachmentPolicies, AssessmentEventAttachment.AttachmentType.AUDIO);
                if (attachmentPolicy != null && attachmentPolicy.isAvailable()) {
                    setupAudioButton();
                    buttonsVisible = true;
                } else {
                    addAudioButton.setVisibility(View.GONE);
                }
                // Policies that exist but allow no type also hide both tabs.
                if (!buttonsVisible) {
                    hideAttachmentButtons();
                }
            } else {
                hideAttachmentButtons();
            }
        }

        // The adapter is pointed at this event before the panels are shown.
        attachmentAdapter.setEvent(event);
        // Any earlier handler is dropped so the switch below always builds a fresh one for this
        // event.
        if (choiceHandler != null) {
            choiceHandler = null;
        }

        // Multiple choice items use the radio group, all other types use the choice list.
        switch (event.getEventType()) {
            case "MULTI_CHOICE":
                choiceHandler = new AssessmentOptionsView(host, choiceRadioGroup,
                        createTaskLayout,
                        createTaskCheckBox,
                        event.getAssessmentSession().getAssessment().getAssessmentForm().isTaskEnabled());
                break;
            default:
                choiceHandler = new AssessmentOptionsView(host, choiceListLayout,
                        createTaskLayout,
                        createTaskCheckBox,
                        event.getAssessmentSession().getAssessment().getAssessmentForm().isTaskEnabled());
                break;
        }

        // A stored answer for this form item overrides the event's own selection, except for
        // TWO_CHOICE items, which always use the event's own.
        if (AssessmentActivity.answeredEvents.containsKey(event.getAssessmentFormItem().getId())) {

            if (!event.getEventType().equalsIgnoreCase("TWO_CHOICE")) {
                choiceHandler.bindEvent(event, optionLegendSwitcher, AssessmentActivity.answeredEvents.get(event.getAssessmentFormItem().getId()).getSelectedOption());
            } else {
                choiceHandler.bindEvent(event, optionLegendSwitcher, event.getSelectedOption());
            }
        } else {
            choiceHandler.bindEvent(event, optionLegendSwitcher, event.getSelectedOption());
        }

        // bindViews resets panelMode just before calling this, so a freshly bound dialog opens on
        // the information panel.
        if (panelMode == STATE_INFORMATION) {
            showInformationPanel();
        } else {
            showAttachmentPanel();
        }
        // Dims the host's root view while the dialog is up; finishDismiss and accept restore alpha
        // 1.0.
        host.findViewById(R.id.layout_root).setAlpha(0.2f);
    }

    /**
     * Shows accept and cancel and hides OK, the reverse of showAttachmentPanel.
     */
    private void showInformationPanel() {
        attachmentPanel.setVisibility(View.GONE);
        informationPanel.setVisibility(View.VISIBLE);
        attachmentsButton.setSelected(false);
        informationButton.setSelected(true);
        cancelButton.setVisibility(View.VISIBLE);
        acceptButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    /**
     * Shows the camera and gallery buttons and wires them to capture or pick an image into a newly
     * reserved attachment file.
     */
    private void setupPhotoButtons() {
        addPhotoButton.setVisibility(View.VISIBLE);
        addGalleryButton.setVisibility(View.VISIBLE);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the else branch skips permission checks and the FileProvider step
                // and passes the file Uri directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Camera capture needs camera and, below API 33, storage permission. If
                    // either is missing, both are requested and no capture starts on this tap.
                    if ((ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        host.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CAMERA_PERMISSION_REQUEST);
                    } else {
                        // This call also creates the Attachments directory and the file that the
                        // capture writes to.
                        pendingCapture = createCaptureUriPair();
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // From API 24 a file Uri cannot be handed to another app, so the file is
                        // wrapped in a content Uri from the app's FileProvider and pendingCapture
                        // takes that Uri with the same UUID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureUri = FileProvider.getUriForFile(host, "com.pelnerel.trackitassessment.provider", new File(pendingCapture.first.getPath()));
                            pendingCapture = new Pair<>(captureUri, pendingCapture.second);
                        }
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                        host.startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST);
                    }
                } else {
                    pendingCapture = createCaptureUriPair();
                    Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                    host.startActivityForResult(callCameraIntent, CAMERA_CAPTURE_REQUEST);
                }

            }
        });

        // The gallery picker needs only the storage permission here, checked on every API level
        // from 23; a missing grant requests it and nothing is picked on this tap.
        addGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            ) {
                        host.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                GALLERY_PERMISSION_REQUEST);
                    } else {
                        pendingCapture = createCaptureUriPair();
                        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The reserved file's Uri is passed as an output extra with the pick
                        // request, and pendingCapture keeps it for when the result arrives.
                        imagePickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                        host.startActivityForResult(imagePickerIntent, GALLERY_IMAGE_REQUEST);
                    }
                } else {
                    pendingCapture = createCaptureUriPair();
                    Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imagePickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                    host.startActivityForResult(imagePickerIntent, GALLERY_IMAGE_REQUEST);
                }
            }
        });
    }

    /**
     * Shows the video button and wires it like the camera button, using the video capture action
     * and request codes.
     */
    private void setupVideoButton() {
        addVideoButton.setVisibility(View.VISIBLE);
        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(host, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        host.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                VIDEO_PERMISSION_REQUEST);
                    } else {
                        // The file is reserved after the intent is built but before the output Uri
                        // is attached, so the extra always refers to the new file.
                        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                        videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pendingCapture = createCaptureUriPair();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureUri = FileProvider.getUriForFile(host, "com.pelnerel.trackitassessment.provider", new File(pendingCapture.first.getPath()));
                            pendingCapture = new Pair<>(captureUri, pendingCapture.second);
                        }

                        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                        host.startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE_REQUEST);
                    }
                } else {
                    // Below API 23 no permission is checked and the file Uri is passed without
                    // FileProvider wrapping.
                    Intent callOverIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    callOverIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    pendingCapture = createCaptureUriPair();
                    callOverIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCapture.first);
                    host.startActivityForResult(callOverIntent, VIDEO_CAPTURE_REQUEST);
                }
            }
        });
    }

    /**
     * Showing the controls also checks the box, so the task fields appear pre-selected; hiding
     * leaves the checked state as it was.
     */
    private void setTaskEnabled(boolean enabled) {
        if (enabled) {
            createTaskLayout.setVisibility(View.VISIBLE);
            createTaskCheckBox.setVisibility(View.VISIBLE);
            createTaskCheckBox.setChecked(true);
        } else {
            createTaskLayout.setVisibility(View.GONE);
            createTaskCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until bindViews has stored a dialog; otherwise closes it with the same
     * confirmation as cancel.
     */
    public void requestClose() {
        if (dialog != null) {
            dismissWithConfirmation(dialog);
        }
    }

    /**
     * False before any dialog has been bound.
     */
    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Entry point for a shown dialog: finds every view, adjusts layout for the event type, builds
     * the attachment adapter, then fills the item and task controls. setEvent must come first for
     * the type switch and bindItem to see the event.
     */
    public void bindViews(Dialog dialog) {

        String _eventType = "";

        // Without an event the type is empty and the default layout branch runs; bindItem then
        // returns early and the task setup still runs.
        if (event != null) {
            _eventType = event.getEventType();
        }
        valueLabel = dialog.findViewById(R.id.setValue);
        valueEdit = dialog.findViewById(R.id.setvaluedit);
        createTaskLayout = dialog.findViewById(R.id.createTask_Lyt);
        riskMatrixLayout = dialog.findViewById(R.id.riskMatrixLayout);
        priorityLayout = dialog.findViewById(R.id.lyt_priority);
        taskListSpinner = dialog.findViewById(R.id.taskListSpinner);
        prioritySpinner = dialog.findViewById(R.id.prioritySpinner);
        assignToSpinner = dialog.findViewById(R.id.assignToSpinner);
        dueDateText = dialog.findViewById(R.id.tv_date);
        matrixText = dialog.findViewById(R.id.matrixText);
        createTaskCheckBox = dialog.findViewById(R.id.checkBoxCreateTask);
        subTitleText = dialog.findViewById(R.id.subTitle);
        maxScoreText = dialog.findViewById(R.id.maxscore);
        maxQuestionText = dialog.findViewById(R.id.maxquestiontaq);
        commentLabelsLayout = dialog.findViewById(R.id.fl_comment_labels);
        attachmentsButton = dialog.findViewById(R.id.attachmentsCheckbox);
        informationButton = dialog.findViewById(R.id.informationCheckbox);
        Button editImage = (Button) dialog.findViewById(R.id.editImage);
        informationPanel = dialog.findViewById(R.id.informationPanel);
        attachmentPanel = dialog.findViewById(R.id.attachmentPanel);
        HorizontalScrollView hrView = (HorizontalScrollView) dialog.findViewById(R.id.horizontalView);
        choiceRadioGroup = dialog.findViewById(R.id.radio_choiceList);
        // MULTI_CHOICE hides the horizontal choice list and uses the radio group; IMAGE also shows
        // the edit-image button and hides the attachments tab; other types use the horizontal
        // choice list.
        switch (_eventType) {
            case "MULTI_CHOICE":
                hrView.setVisibility(View.GONE);
                editImage.setVisibility(View.GONE);
                choiceRadioGroup.setVisibility(View.VISIBLE);
                break;
            case "IMAGE":
                hrView.setVisibility(View.VISIBLE);
                editImage.setVisibility(View.VISIBLE);
                choiceRadioGroup.setVisibility(View.GONE);
                attachmentsButton.setVisibility(View.GONE);
                choiceListLayout = dialog.findViewById(R.id.choiceList);
                break;
            // ENROLL_TYPE changes no visibility and leaves choiceListLayout as it already was.
            case "ENROLL_TYPE":
                break;
            default:
                hrView.setVisibility(View.VISIBLE);
                choiceRadioGroup.setVisibility(View.GONE);
                editImage.setVisibility(View.GONE);
                choiceListLayout = dialog.findViewById(R.id.choiceList);
                break;
        }
        legendRootLayout = dialog.findViewById(R.id.legendRootLyt);
        adviceText = dialog.findViewById(R.id.adviceText);
        descriptionHeader = dialog.findViewById(R.id.descriptionHeader);
        legendText = dialog.findViewById(R.id.legendText);
        optionLegendSwitcher = dialog.findViewById(R.id.optionLegendText);
        legendHeader = dialog.findViewById(R.id.legendHeader);
        descriptionSeparator = dialog.findViewById(R.id.descriptionSeperator);
        cancelButton = dialog.findViewById(R.id.cancelButton);
        acceptButton = dialog.findViewById(R.id.acceptButton);
        okButton = dialog.findViewById(R.id.okButton);
        acceptButton.setEnabled(true);
        attachmentsList = (ListView) dialog.findViewById(R.id.attachmentsList);
        addAudioButton = (ImageButton) dialog.findViewById(R.id.addAudioButton);
        addCommentButton = (ImageButton) dialog.findViewById(R.id.addCommentButton);
        addPhotoButton = (ImageButton) dialog.findViewById(R.id.addPhotoButton);
        addVideoButton = (ImageButton) dialog.findViewById(R.id.addVideoButton);
        addGalleryButton = (ImageButton) dialog.findViewById(R.id.addGalleryButton);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(host, PaintImageActivity.class);
                host.startActivityForResult(intent, PAINT_IMAGE_REQUEST);
            }
        });
        // Resets the panel state so bindItem opens on the information panel.
        panelMode = defaultState;
        attachmentAdapter = new AttachmentAdapter(host, attachmentsList, 4, AUDIO_CAPTURE_REQUEST, true);
        attachmentsList.setAdapter(attachmentAdapter);
        attachmentsList.setEmptyView(dialog.findViewById(android.R.id.empty));
        // Stored before bindItem so that requestClose and isDialogShowing refer to this dialog.
        this.dialog = dialog;
        // Must run before setupTaskControls, which overrides the value label and hint that
        // bindItem may have shown.
        bindItem(dialog);

        // The form-level task flag comes from AssessmentActivity.currentAssessment, not from the
        // event.
        if (AssessmentActivity.currentAssessment.getAssessmentForm().isTaskEnabled()) {
            setupTaskControls();
        } else {
            setTaskEnabled(false);
        }

        // Keeps the soft keyboard hidden when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Optional; the animator is handed to the host when an answer is accepted.
     */
    public void setDialogAnimator(Animator dialogAnimator) {
        this.dialogAnimator = dialogAnimator;
    }


    /**
     * Must be called before bindViews, which reads this event.
     */
    public void setEvent(AssessmentEvent event) {
        this.event = event;
    }

    /**
     * Column header clicks are ignored.
     */
    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {

    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column) {

    }

    /**
     * Marks the tapped matrix cell with its tick image and records its data; tapping cell A then
     * cell B hides A's tick and shows B's, while tapping B again leaves its tick shown.
     */
    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
        CellViewHolder holder = (CellViewHolder) cellView;
        // The previous tick is hidden only when a different holder was tapped.
        if (lastMatrixHolder != null && !lastMatrixHolder.equals(holder)) {
            lastMatrixHolder.tickImage.setVisibility(View.INVISIBLE);
        }
        // The holder's view tag must be a MatrixCellData, or the cast throws.
        clickedMatrixCell = (MatrixCellData) holder.itemView.getTag();
        holder.tickImage.setVisibility(View.VISIBLE);
        lastMatrixHolder = holder;
    }

    /**
     * Row header clicks are ignored.
     */
    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row) {

    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {

    }

}
