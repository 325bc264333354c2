/*
 * Runs a form for creating, updating or deleting a task tied to one assessment event. newInstance
 * packs the task lists, labels, priorities, users, event and assessment id into arguments and sets
 * the risk matrix collections on fields. onAttach requires the host to implement
 * TaskActionListener, and onCreateView reads the arguments, fills the spinners and prefills from
 * the event's existing task, or from the form item with a due date 30 days ahead. Matrix cell
 * clicks in RiskMatrixDialog set pendingCell through onCellClicked, and only the dialog's confirm
 * callback copies it to selectedCell, which save reads. Save hands a Task to listener.saveTask;
 * delete asks for confirmation, then calls listener.deleteTask.
 */
package app.assessment.host;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.CreateTaskActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.Task;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.models.VehicleDetails;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;
import com.pelnerel.trackitassessment.tasklist.Labels;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.tasklist.Priority;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import app.assessment.matrix.CellViewHolder;
import app.assessment.matrix.RiskMatrixDialog;

import app.assessment.ui.AssignUserSpinnerAdapter;
import app.assessment.ui.PreAssessmentFormAdapter;
import app.assessment.ui.PrioritySpinnerAdapter;
import app.assessment.ui.TaskListSpinnerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;

/**
 * Implements ITableViewListener so the fragment itself can be handed to RiskMatrixDialog; only
 * onCellClicked does work, and the four header callbacks are empty.
 */
public class CreateTaskFragment extends Fragment implements ITableViewListener {

    /**
     * Callbacks the host activity must implement; the fragment stores nothing itself and passes
     * the built Task, or the event whose task is to go, to these methods.
     */
    public interface TaskActionListener {
        void saveTask(Task task);
        void deleteTask(AssessmentEvent assessmentEvent);
    }

    /**
     * Assigned in onAttach and set back to null in onDetach, so the button handlers only work
     * while the fragment is attached.
     */
    private TaskActionListener listener;

    private Spinner taskListSpinner;

    private Spinner prioritySpinner;
    private Spinner assignToSpinner;
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText locationInput;
    private TextView dueDateView;

    private Button saveButton;
    private Button deleteButton;

    /**
     * The event's existing task, assigned only in onCreateView when the event carries one; while
     * it is non-null, save edits this same object and reuses its cell value as a fallback.
     */
    private Task task;

    private int assessmentId;

    /**
     * Set by the task list spinner's selection listener and null until it first fires; save reads
     * its risk matrix flag to choose between storing a matrix cell and storing a priority.
     */
    private TaskList selectedTaskList;

    /**
     * The holder whose tick image is showing; onCellClicked hides its tick when a different cell
     * is clicked, so at most one tick is visible through this path.
     */
    private CellViewHolder selectedCellHolder = null;

    /**
     * selectedCell is the committed choice that save uses and matrixText shows; pendingCell is the
     * tentative choice while the dialog is open, promoted only by onMatrixSelectConfirmed.
     */
    MatrixCellData selectedCell;
    MatrixCellData pendingCell;

    private RiskMatrixDialog matrixDialog;

    TextView matrixText;

    private ArrayList<TaskList> taskLists = new ArrayList<TaskList>();
    private ArrayList<Labels> labels = new ArrayList<Labels>();
    private ArrayList<Priority> priorities = new ArrayList<Priority>();
    private ArrayList<AssignUserData> assignUsers = new ArrayList<AssignUserData>();

    private AssessmentEvent assessmentEvent;

    LinearLayout priorityLayout;
    LinearLayout riskMatrixLayout;

    private ArrayList<MatrixRowData> matrixRows = new ArrayList<MatrixRowData>();
    private ArrayList<MatrixColumnData> matrixColumns = new ArrayList<MatrixColumnData>();
    private HashMap<String, MatrixCellData> matrixCells = new HashMap<String, MatrixCellData>();
    /**
     * Used both to write and to read due date text: two-digit day, short month name and four-digit
     * year joined by slashes. Locale.US keeps the month names English on any device, so
     * parseDueDate can read back what the picker wrote.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
    Handler handler;


    // Vehicle Spinner
    private Spinner vehicleSpinner;
    /**
     * Index 0 is always a placeholder entry named defaultVehicleLabel, followed by every vehicle
     * from the database; findVehicleIndex falls back to 0, which selects that placeholder.
     */
    ArrayList<VehicleDetails> vehicles;
    ArrayAdapter<VehicleDetails> vehicleAdapter;
    VehicleDetails selectedVehicle;
    /**
     * Save compares the chosen vehicle's name with this label and stores an empty vehicle id when
     * they match.
     */
    String defaultVehicleLabel = "Select vehicle";

    /**
     * The host cast in onCreate; getVehicleNameFromDetails reads the assessment through it, so a
     * host of any other type fails the cast.
     */
    CreateTaskActivity activity;

    TextView labelVehicle;
    TextView labelTitle;
    TextView labelDescription;
    TextView labelLocation;
    TextView labelPriority;
    TextView labelRiskMatrix;
    TextView labelAssignTo;
    TextView labelDueDate;


    /**
     * Cancelling drops only the tentative choice; selectedCell and matrixText keep the last
     * confirmed cell.
     */
    private void onMatrixSelectCancelled(View v) {
        if (pendingCell != null) {
            pendingCell = null;
        }
        matrixDialog.dismiss();
    }

    /**
     * Confirming without a clicked cell shows a toast and leaves the dialog open. Otherwise
     * matrixText takes the cell's color code as background, Color.parseColor throwing on a code it
     * cannot read. The text is "E" when the value is ELIMINATED, else sOrder followed by pOrder;
     * for example, orders "2" and "C" show "2C".
     */
    private void onMatrixSelectConfirmed(View v) {
        if (pendingCell == null) {
            Toast.makeText(getActivity(), "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
            return;
        }

        selectedCell = pendingCell;

        matrixText.setBackgroundColor(Color.parseColor(selectedCell.getColorCode()));
        if (selectedCell.getValue().equals("ELIMINATED")) {
            matrixText.setText("E");
        } else {
            matrixText.setText(selectedCell.getsOrder() + selectedCell.getpOrder());
        }
        matrixText.setTextColor(Color.BLACK);
        matrixDialog.dismiss();
    }

    /**
     * A new dialog is built on each click from the current matrix data and the confirmed
     * selectedCell; its confirm and cancel buttons call back into the two methods above, and it is
     * shown under its class's simple name as tag.
     */
    private void showMatrixDialog(View v) {
        matrixDialog = RiskMatrixDialog.newInstanceWithCellListener(
                matrixRows,
                matrixColumns,
                matrixCells,
                selectedCell,
                this,
                this,
                v1 -> onMatrixSelectConfirmed(v1),
                v1 -> onMatrixSelectCancelled(v1)
        );
        matrixDialog.show(getFragmentManager(), matrixDialog.getClass().getSimpleName());
    }

    /**
     * Only the Bundle entries survive the framework recreating the fragment. The matrix
     * collections are assigned to fields directly, so a recreated instance reads them again in
     * onCreate.
     */
    public static CreateTaskFragment newInstance(ArrayList<Labels> labels, ArrayList<TaskList> taskLists, ArrayList<Priority> priorities,
                                                 ArrayList<AssignUserData> assignUsers, ArrayList<MatrixRowData> rows, ArrayList<MatrixColumnData> columns, HashMap<String, MatrixCellData> cells, AssessmentEvent assessmentEvent, int assessmentId) {

        CreateTaskFragment fragment = new CreateTaskFragment();

        Bundle args = new Bundle();
        args.putSerializable("param1", taskLists);
        args.putSerializable("param6", labels);
        args.putSerializable("param2", priorities);
        args.putSerializable("param3", assignUsers);
        args.putSerializable("param4", assessmentEvent);
        args.putInt("param5", assessmentId);

        fragment.matrixRows = rows;
        fragment.matrixColumns = columns;
        fragment.matrixCells = cells;

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Tapping outside does not dismiss this dialog. Delete clears both cells, resets matrixText to
     * a white "?" on black, asks the listener to delete, then puts the form back into create mode.
     */
    private void showDeleteConfirmation(String message) {

        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(getActivity()).create();

        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                selectedCell = null;
                pendingCell = null;

                matrixText.setBackgroundColor(Color.BLACK);
                matrixText.setText("?");
                matrixText.setTextColor(Color.WHITE);

                listener.deleteTask(assessmentEvent);

                Toast.makeText(getActivity(), "Task deleted", Toast.LENGTH_LONG).show();
                deleteButton.setVisibility(View.GONE);
                saveButton.setText("Create Task");

                // Title and description return to the form item's name and the event's input
                // value, as for a fresh task; location, due date and vehicle keep their current
                // values.
                titleInput.setText(assessmentEvent.getAssessmentFormItem().getItemName());
                descriptionInput.setText(assessmentEvent.getInputValue());
                // Selecting index 0 first means the spinner stays on the first priority when no
                // entry is named "High".
                prioritySpinner.setSelection(0);
                selectDefaultPriority();
                assignToSpinner.setSelection(0);

                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Default priority is the first entry named "High", ignoring case. If there is none, the
     * spinner keeps its current entry.
     */
    private void selectDefaultPriority() {
        for (int p = 0; p < priorities.size(); p++) {
            if (priorities.get(p).getPriority_text().equalsIgnoreCase("High")) {
                prioritySpinner.setSelection(p);
                break;
            }
        }
    }

    /**
     * Returns a calendar for today when the text is null, empty or unparseable, reporting a parse
     * failure through FirebasePostException. Otherwise it sets year, month and day from the parsed
     * date and keeps the current time of day; Date.getYear counts from 1900, hence the added 1900.
     */
    private Calendar parseDueDate(String dueDate) {

        Calendar calendar = Calendar.getInstance();

        if (dueDate != null && dueDate.length() != 0) {
            try {
                Date date = dateFormat.parse(dueDate);
                calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
            } catch (ParseException e) {
                FirebasePostException.postException(e);
            }
        }

        return calendar;
    }

    /**
     * Lets other code set the tentative cell directly, with the same effect on pendingCell as a
     * cell click.
     */
    public void setPendingCell(MatrixCellData cellData) {
        pendingCell = cellData;
    }

    public void setSelectedCellHolder(CellViewHolder cellViewHolder) {
        selectedCellHolder = cellViewHolder;
    }

    /**
     * Assumes the matrix builds its cells with CellViewHolder and tags each itemView with its
     * MatrixCellData. Clicking the cell that is already ticked keeps its tick; nothing here
     * changes selectedCell until the dialog is confirmed.
     */
    @Override
    public void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {

        CellViewHolder cellViewHolder = (CellViewHolder) cellView;

        if (selectedCellHolder != null && !selectedCellHolder.equals(cellViewHolder)) {
            selectedCellHolder.tickImage.setVisibility(View.INVISIBLE);
        }
        MatrixCellData clicked = (MatrixCellData) cellViewHolder.itemView.getTag();
        pendingCell = clicked;
        cellViewHolder.tickImage.setVisibility(View.VISIBLE);
        selectedCellHolder = cellViewHolder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        vehicles = new ArrayList<>();
        // The placeholder goes in before the database vehicles so it always holds position 0.
        VehicleDetails vDefault = new VehicleDetails();
        vDefault.setsVehicleName(defaultVehicleLabel);
        vDefault.setsVehicleType("");
        vehicles.add(vDefault);
        vehicles.addAll(DatabaseManager.getInstance().getHelper().getAllVehicleDetails());
        activity = (CreateTaskActivity) getActivity();
        // Restored by the system without the matrix that newInstance set, it is read again as the
        // task screen reads it.
        if (savedInstanceState != null) {
            matrixRows = DatabaseManager.getInstance().getHelper().getRowDataFromDB();
            matrixColumns = DatabaseManager.getInstance().getHelper().getColumnDataFromDB();
            matrixCells = DatabaseManager.getInstance().getHelper().getMatrixMappedData();
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context without TaskActionListener throws, so a wrong host fails at once
        // rather than on the first save or delete.
        if (context instanceof TaskActionListener) {
            listener = (TaskActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.create_task, container, false);

        priorityLayout = view.findViewById(R.id.priorityLayout);

        riskMatrixLayout = view.findViewById(R.id.riskMatrixLayout);

        taskListSpinner = (Spinner) view.findViewById(R.id.taskListTitle);

        // Vehicle
        vehicleSpinner = (Spinner) view.findViewById(R.id.vehicleSpinner);

        titleInput = (EditText) view.findViewById(R.id.taskTitle);

        descriptionInput = (EditText) view.findViewById(R.id.taskDesc);
        locationInput = (EditText) view.findViewById(R.id.taskLocation);
        prioritySpinner = (Spinner) view.findViewById(R.id.spinPriority);
        assignToSpinner = (Spinner) view.findViewById(R.id.spin_assignTo);
        dueDateView = (TextView) view.findViewById(R.id.taskDueDate);

        matrixText = (TextView) view.findViewById(R.id.matrixText);

        labelVehicle = (TextView) view.findViewById(R.id.tv_vehicle);
        labelTitle = (TextView) view.findViewById(R.id.tv_title);
        labelDescription = (TextView) view.findViewById(R.id.tv_taskDesc);
        labelLocation = (TextView) view.findViewById(R.id.tv_taskLoc);
        labelPriority = (TextView) view.findViewById(R.id.tv_taskPriority);
        labelRiskMatrix = (TextView) view.findViewById(R.id.tv_riskMatrix);
        labelAssignTo = (TextView) view.findViewById(R.id.tv_assignTo);
        labelDueDate = (TextView) view.findViewById(R.id.tv_dueDate);

        saveButton = (Button) view.findViewById(R.id.btn_saveTask);
        deleteButton = (Button) view.findViewById(R.id.btn_deleteTask);

        // Arguments are read only when the task list entry is present; otherwise the lists keep
        // their empty initial values and assessmentEvent and assessmentId stay unset. getArguments
        // is assumed non-null, as newInstance always sets it.
        if (getArguments().getSerializable("param1") != null) {
            taskLists = (ArrayList<TaskList>) getArguments().getSerializable("param1");

            labels = (ArrayList<Labels>) getArguments().getSerializable("param6");

            priorities = (ArrayList<Priority>) getArguments().getSerializable("param2");
            assignUsers = (ArrayList<AssignUserData>) getArguments().getSerializable("param3");
            assessmentEvent = (AssessmentEvent) getArguments().getSerializable("param4");
            assessmentId = getArguments().getInt("param5");
        }

        // Each label whose id matches one of eight known keys replaces that field's caption with
        // its name followed by " :"; unknown ids are ignored and captions without a label keep the
        // layout text. The loop variable shadows the field, hence this.labels.
        for (int i=0; i<labels.size();i++) {
            Labels labels = this.labels.get(i);
            switch (labels.getLabelId()) {
                case "Vehicles":
                    labelVehicle.setText(labels.getLabelName() + " :");
                    break;

                case "Title":
                    labelTitle.setText(labels.getLabelName() + " :");
                    break;

                case "Description":
                    labelDescription.setText(labels.getLabelName() + " :");
                    break;

                case "Location":
                    labelLocation.setText(labels.getLabelName() + " :");
                    break;

                case "Priority":
                    labelPriority.setText(labels.getLabelName() + " :");
                    break;

                case "RiskMatrix":
                    labelRiskMatrix.setText(labels.getLabelName() + " :");
                    break;

                case "AssignTo":
                    labelAssignTo.setText(labels.getLabelName() + " :");
                    break;

                case "DueDate":
                    labelDueDate.setText(labels.getLabelName() + " :");
                    break;
            }

        }

        TaskListSpinnerAdapter taskListSpinnerAdapter = new TaskListSpinnerAdapter(getActivity(), taskLists);
        taskListSpinner.setAdapter(taskListSpinnerAdapter);
        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(getActivity(), priorities);
        prioritySpinner.setAdapter(prioritySpinnerAdapter);
        AssignUserSpinnerAdapter assignUserSpinnerAdapter = new AssignUserSpinnerAdapter(getActivity(), assignUsers);
        assignToSpinner.setAdapter(assignUserSpinnerAdapter);

        // Runs before the edit-mode prefill so that an existing task's stored priority overrides
        // the "High" default.
        selectDefaultPriority();

        // Edit mode: the event already has a task, so the form shows Update and Delete and copies
        // every stored field into the inputs.
        if (assessmentEvent != null && assessmentEvent.getTask() != null) {

            deleteButton.setVisibility(View.VISIBLE);
            saveButton.setText("Update Task");
            task = assessmentEvent.getTask();
            titleInput.setText(task.getTitle());
            descriptionInput.setText(task.getDescription());
            locationInput.setText(task.getLocation());
            dueDateView.setText(task.getDueDate());


            // Task lists are matched by id, ignoring case; with no match the spinner stays on its
            // first entry.
            for (int i = 0; i < taskLists.size(); i++) {

                if (taskLists.get(i).getTaskListId().equalsIgnoreCase(task.getTasklist())) {
                    taskListSpinner.setSelection(i);
                    break;
                }
            }
            // The task's own flag picks the layout here, but the task list spinner's listener sets
            // the same two layouts from the selected list's flag whenever it reports a selection.
            if (!task.isRiskMatrixAvailable()) {    // priority layout
                riskMatrixLayout.setVisibility(View.GONE);
                priorityLayout.setVisibility(View.VISIBLE);
                for (int p = 0; p < priorities.size(); p++) {

                    if (priorities.get(p).getValue().equalsIgnoreCase(task.getPriority())) {
                        prioritySpinner.setSelection(p);
                        break;
                    }
                }
            } else {

                riskMatrixLayout.setVisibility(View.VISIBLE);
                priorityLayout.setVisibility(View.GONE);
                // Only the stored id and color feed the rebuilt cell, with every other field an
                // empty string, and matrixText shows the stored cell value as saved rather than
                // recomputing it.
                selectedCell = new MatrixCellData(task.getCellId(), "", task.getCellColor(), "", "", "", "");

                matrixText.setBackgroundColor(Color.parseColor(selectedCell.getColorCode()));
                matrixText.setText(task.getCellValue());
                matrixText.setTextColor(Color.BLACK);
            }

            // The assignee is matched by id, ignoring case; with no match the first user stays
            // selected.
            for (int a = 0; a < assignUsers.size(); a++) {

                if (assignUsers.get(a).getId().equalsIgnoreCase(task.getAssignTo())) {
                    assignToSpinner.setSelection(a);
                    break;
                }
            }

        } else {
            // Create mode: title and description start from the assessment form item's name and
            // the event's input value.
            titleInput.setText(assessmentEvent.getAssessmentFormItem().getItemName());
            descriptionInput.setText(assessmentEvent.getInputValue());

            Calendar c = Calendar.getInstance();
            String currentDateTime = dateFormat.format(c.getTime());
            System.out.println("Current Date Time : " + currentDateTime);

            // default due date is 30 days from today
            c.add(Calendar.DATE, 30);
            String endTime = dateFormat.format(c.getTime());
            System.out.println("End Time : " + endTime);
            dueDateView.setText(endTime);

        }

        // The picker opens on the date currently shown, or on today when that text is empty or
        // unreadable.
        dueDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                Calendar calendar = parseDueDate(dueDateView.getText().toString());

                PreAssessmentFormAdapter.AssessmentDatePickerFragment dialog = new PreAssessmentFormAdapter.AssessmentDatePickerFragment(calendar, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        // The Date constructor takes the year minus 1900 and a zero-based month,
                        // which matches the picker's zero-based monthOfYear.
                        Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                        String dateStr = dateFormat.format(date);

                        dueDateView.setText(dateStr);
                    }
                });

                dialog.show(getFragmentManager(), "TaskDueDate");

            }
        });

        // Checks run in a fixed order: a task list exists, title is non-empty, description is
        // non-empty, then a confirmed cell exists if the selected list needs the matrix. The first
        // failure stops the save, with a toast or a field error.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (taskListSpinner.getAdapter().getCount() <= 0) {

                    Toast.makeText(getActivity(), "No tasklist available", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (titleInput.getText().toString().isEmpty()) {

                    titleInput.requestFocus();
                    titleInput.setError(getActivity().getResources().getString(R.string.fieldRequired));
                    return;
                }

                if (descriptionInput.getText().toString().isEmpty()) {

                    descriptionInput.requestFocus();
                    descriptionInput.setError(getActivity().getResources().getString(R.string.fieldRequired));
                    return;
                }

                if (selectedTaskList != null && selectedTaskList.isRiskMatrixNeedToShown()) {  // riskmatrix
                    if (selectedCell == null) {
                        Toast.makeText(getActivity(), "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Only the description error is cleared here; the title error is left as the
                // EditText keeps it.
                descriptionInput.setError(null);

                // the edited task is reused; otherwise a new one is built for each save
                Task task;

                if (CreateTaskFragment.this.task == null) {
                    task = new Task();
                } else {
                    task = CreateTaskFragment.this.task;
                }

                // The spinner has at least one entry by the first check, so getSelectedItem is
                // expected to return a TaskList.
                task.setTasklist(((TaskList) (taskListSpinner.getSelectedItem())).getTaskListId());
                task.setTitle(titleInput.getText().toString());
                task.setDescription(descriptionInput.getText().toString());

                // A task carries either a matrix cell or a priority: the matrix branch blanks the
                // priority, and the priority branch blanks the cell id, value and color and clears
                // the flag.
                if (selectedTaskList != null && selectedTaskList.isRiskMatrixNeedToShown() && selectedCell != null) {
                    task.setPriority("");
                    task.setCellId(selectedCell.getId());

                    // Cell value is "E" for ELIMINATED, else sOrder plus pOrder when sOrder is
                    // non-empty, else the edited task's stored value.
                    if (selectedCell.getValue().equals("ELIMINATED")) {

                        task.setCellValue("E");
                    } else if (!selectedCell.getsOrder().isEmpty()) {

                        task.setCellValue(selectedCell.getsOrder() + selectedCell.getpOrder());
                    } else {

                        // For a new task with no sOrder the cell value is left as the new Task
                        // holds it.
                        if (CreateTaskFragment.this.task != null) {
                            task.setCellValue(CreateTaskFragment.this.task.getCellValue());
                        }
                    }

                    task.setCellColor(selectedCell.getColorCode());
                    task.setRiskMatrixAvailable(true);
                } else {    // priority layout
                    task.setPriority(((Priority) (prioritySpinner.getSelectedItem())).getValue());
                    task.setCellId("");
                    task.setCellValue("");
                    task.setCellColor("");
                    task.setRiskMatrixAvailable(false);
                }


                task.setAssignTo(((AssignUserData) (assignToSpinner.getSelectedItem())).getId());

                // No vehicle chosen, or the placeholder chosen, both store an empty vehicle id.
                if (selectedVehicle != null && !selectedVehicle.getsVehicleName().equals(defaultVehicleLabel))
                    task.setVehicleId(selectedVehicle.getsUniqueId());
                else task.setVehicleId("");

                task.setDueDate(dueDateView.getText().toString());
                // Event id and assessment id link the task back to the event and assessment it was
                // created from.
                task.setEventId(assessmentEvent.getmId());
                task.setmAssessmentId(assessmentId);
                task.setLocation(locationInput.getText().toString());

                listener.saveTask(task);
                // The toast wording follows the button label, so only a save from "Create Task"
                // reports creation; afterwards the form switches to Update with Delete visible.
                if (saveButton.getText().toString().contains("Create"))
                    Toast.makeText(getActivity(), "Task Created", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), "Task Updated", Toast.LENGTH_LONG).show();
                saveButton.setText("Update Task");
                deleteButton.setVisibility(View.VISIBLE);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showDeleteConfirmation("Are you sure to delete the task ?");
            }
        });

        // Picking a task list switches between the matrix and priority inputs immediately and sets
        // selectedTaskList, which save reads.
        taskListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onNothingSelected(AdapterView<?> adapter) {
            }

            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                selectedTaskList = (TaskList) adapter.getItemAtPosition(i);

                if (selectedTaskList.isRiskMatrixNeedToShown()) {
                    priorityLayout.setVisibility(View.GONE);
                    riskMatrixLayout.setVisibility(View.VISIBLE);
                } else {
                    riskMatrixLayout.setVisibility(View.GONE);
                    priorityLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the matrix text opens the cell picker dialog.
        matrixText.setOnClickListener(v -> showMatrixDialog(v));

        // Vehicle
        vehicleAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_row, vehicles);
        vehicleSpinner.setAdapter(vehicleAdapter);
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onNothingSelected(AdapterView<?> adapter) {
            }

            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                selectedVehicle = (VehicleDetails) adapter.getItemAtPosition(i);
            }
        });

        // The vehicle to preselect is looked up by the existing task's vehicle id when it is
        // non-empty, otherwise by the value of the assessment's "vehicle_name" detail passed as
        // the unique id. A null or empty name leaves the placeholder selected.
        String vehicleName = "";
        if (assessmentEvent != null && assessmentEvent.getTask() != null &&
                assessmentEvent.getTask().getVehicleId() != null &&
                assessmentEvent.getTask().getVehicleId().length() > 0) {
            vehicleName = DatabaseManager.getInstance().getHelper().getVehicleNameByUniqueId(assessmentEvent.getTask().getVehicleId());
        } else {
            vehicleName = DatabaseManager.getInstance().getHelper().getVehicleNameByUniqueId(getVehicleNameFromDetails());
        }

        if (vehicleName != null && vehicleName.length() > 0) {

            vehicleSpinner.setSelection(findVehicleIndex(vehicleName));
        }


        return view;
    }

    /**
     * Clearing the listener drops the reference to the host activity once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Header taps and long presses in the matrix are ignored; only cell clicks count.
     */
    @Override
    public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
    }

    @Override
    public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
    }

    @Override
    public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    @Override
    public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    /**
     * Returns the first position whose vehicle name equals the given name, case-sensitive, or 0
     * for the placeholder when none matches.
     */
    public int findVehicleIndex(String vehicleName) {

        for (int i = 0; i < vehicles.size(); i++) {

            VehicleDetails vD = vehicles.get(i);
            if (vehicleName.equals(vD.getsVehicleName())) {
                Log.e("Pos", "" + i);
                return i;
            }
        }

        return 0;
    }

    /**
     * Scans the host assessment's details for the first one with id "vehicle_name" and returns its
     * value as a new String, or an empty string when that value is null or no such detail exists.
     */
    public String getVehicleNameFromDetails() {
        for (AssessmentDetail assessmentDetail : activity.getAssessment().getAllAssessmentDetails()) {

            if (assessmentDetail.getmDetailId().equals("vehicle_name")) {

                String vehicleDetail = "";
                if (assessmentDetail.getValue() != null) {
                    vehicleDetail = new String(assessmentDetail.getValue());
                    Log.e("vehicleDetail", vehicleDetail);
                }

                return vehicleDetail;
            }
        }
        return "";
    }

}
