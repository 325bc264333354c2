/*
 * Shows a risk matrix full screen in landscape for picking a cell, built from rows, columns and a
 * map of cells keyed by row and column id. A factory method stores the data, the preselected cell,
 * one screen to notify and the listeners in plain fields. onStart sizes the window and posts a
 * grid build two seconds later. GridBuildTask arranges the cells into one list per row on a worker
 * thread, then on the main thread picks the adapter constructor from whichever target field is set
 * and loads the table. onStop drops a build that has not started yet, and onDestroy cancels one
 * still pending or running.
 */
package app.assessment.matrix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.assessment.confirmation.EventConfirmationDialog;
import app.assessment.host.CreateTaskFragment;

import com.pelnerel.trackitassessment.EventLogger.AddEventFragment;
import com.pelnerel.trackitassessment.EventLogger.EventLogAdapter;
import com.pelnerel.trackitassessment.EventLogger.EventLoggerFragment;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RiskMatrixDialog extends DialogFragment {

    private TableView tableView;

    private RiskMatrixAdapter matrixAdapter;

    private List<MatrixRowData> rows;
    private  List<MatrixColumnData> columns;

    /**
     * Cells are keyed as row id, a hyphen, then column id; buildCellGrid looks them up in the
     * order of the row and column lists.
     */
    private HashMap<String, MatrixCellData> cellsByKey;

    /**
     * Each factory sets only one of these five fields, and onPostExecute picks the adapter
     * constructor from the first one that is not null.
     */
    private CreateTaskFragment cellListenerSource;
    private EventConfirmationDialog tickListenerSource;
    private EventLoggerFragment eventTrackerSource;
    private AddEventFragment eventCellLoggerSource;
    private EventLogAdapter eventTrackerAltSource;

    private ITableViewListener tableViewListener;
    private View.OnClickListener saveListener, cancelListener;

    /**
     * Written by the worker thread in doInBackground and read on the main thread in onPostExecute,
     * which AsyncTask runs only after the background step has finished.
     */
    private List<List<MatrixCellData>> cellGrid;

    /**
     * Passed to the adapter so that the matching cell shows a tick; it may be null.
     */
    private MatrixCellData selectedCell;

    /**
     * Created in onCreate on the main thread, so posted builds start on that thread, as
     * AsyncTask.execute requires.
     */
    private Handler handler;

    /**
     * True only for newInstanceWithCellListener. In that case the activity stays in landscape
     * after the dialog closes.
     */
    private boolean keepOrientation;
    private GridBuildTask gridBuildTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system without what newInstance set, the dialog closes.
        if (rows == null) dismiss();
        // The style must be set in onCreate, before onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

        // initialize handler for loading data
        handler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must be called before any content is set on the window; that holds here
        // because the view is attached later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_risk_matrix, container, false);

        //initialize views
        tableView = view.findViewById(R.id.tableView);
        ProgressBar progress = view.findViewById(R.id.progressCircular);
        Button cancel = view.findViewById(R.id.cancelButton);
        Button save = view.findViewById(R.id.saveButton);
        FrameLayout frame = view.findViewById(R.id.frameContainer);

        //set listeners
        cancel.setOnClickListener(cancelListener);
        // Both listeners come from the factory, and a null listener leaves its button with no
        // action.
        save.setOnClickListener(saveListener);

        return view;
    }

    @Override
    public void dismiss() {
        // Unless keepOrientation is set, the activity goes back to an unspecified orientation
        // before the dialog is removed.
        if(!keepOrientation)
            setLandscape(false);
        super.dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back or an outside tap closes the dialog without calling dismiss() above.
        if(!keepOrientation)
            setLandscape(false);
        super.onCancel(dialog);
    }

    @Override
    public void onStop() {
        // The build posted in onStart is posted again on the next onStart.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private void setLandscape(boolean landscape) {
        if (landscape) {
            // Allows either landscape direction, following the sensor.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // Returns to UNSPECIFIED, which lets the system choose, rather than to any orientation
            // the activity requested before.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onDestroy() {
        // Only a pending or running task is cancelled. cancel(true) may interrupt the worker, and
        // a cancelled task runs onCancelled instead of onPostExecute, so no adapter gets attached.
        if (gridBuildTask != null &&
                (gridBuildTask.getStatus() == AsyncTask.Status.PENDING
                        || gridBuildTask.getStatus() == AsyncTask.Status.RUNNING)) {
            gridBuildTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog() returns null when the fragment is not shown as a dialog, and then the sizing
        // and landscape steps are skipped.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            // A transparent window background leaves only the inflated layout visible, without the
            // theme's dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setLandscape(true);
        }
        // Each onStart posts a new build, so returning after onStop rebuilds the grid and replaces
        // the adapter. onStop removes the post if it has not run yet.
        handler.postDelayed(()-> startGridBuild(), 2000);
    }

    /**
     * Builds the adapter that reports the selected cell to cellListenerSource; the other four init
     * methods differ only in the target they pass.
     */
    private void initAdapterWithCellListener() {

        // set views
        tableView.setTableViewListener(tableViewListener);
        // Skips creating the adapter if the view or the activity is gone by the time the task
        // finishes.
        if (tableView != null && getActivity() != null) {
            // create adapter instance
            matrixAdapter = new RiskMatrixAdapter(getActivity(), selectedCell, cellListenerSource);

            tableView.setAdapter(matrixAdapter);

            // setAllItems takes columns, rows and the cell grid in that order, and the grid holds
            // one list per row.
            if (matrixAdapter != null)
                matrixAdapter.setAllItems(columns, rows, cellGrid);
        }
    }

    /**
     * Used when eventCellLoggerSource is the target that is set.
     */
    private void initAdapterWithCellLogger() {

        // set views
        tableView.setTableViewListener(tableViewListener);
        if (tableView != null && getActivity() != null) {
            // create adapter instance
            matrixAdapter = new RiskMatrixAdapter(getActivity(), selectedCell, eventCellLoggerSource);

            tableView.setAdapter(matrixAdapter);

            if (matrixAdapter != null)
                matrixAdapter.setAllItems(columns, rows, cellGrid);
        }
    }

    /**
     * The fallback, used when none of the other four targets is set.
     */
    private void initAdapterWithTickListener(){
        // set views
        tableView.setTableViewListener(tableViewListener);
        if (tableView != null && getActivity() != null) {
            // create adapter instance
            matrixAdapter = new RiskMatrixAdapter(getActivity(), selectedCell, tickListenerSource);

            tableView.setAdapter(matrixAdapter);

            if (matrixAdapter != null)
                matrixAdapter.setAllItems(columns, rows, cellGrid);
        }
    }

    /**
     * Used when eventTrackerSource is the target that is set.
     */
    private void initAdapterWithEventTracker() {

        // set views
        tableView.setTableViewListener(tableViewListener);
        if (tableView != null && getActivity() != null) {
            // create adapter instance
            matrixAdapter = new RiskMatrixAdapter(getActivity(), selectedCell, eventTrackerSource);

            tableView.setAdapter(matrixAdapter);

            if (matrixAdapter != null)
                matrixAdapter.setAllItems(columns, rows, cellGrid);
        }
    }

    /**
     * Used when eventTrackerAltSource is the target that is set.
     */
    private void initAdapterWithEventTrackerAlt() {

        // set views
        tableView.setTableViewListener(tableViewListener);
        if (tableView != null && getActivity() != null) {
            // create adapter instance
            matrixAdapter = new RiskMatrixAdapter(getActivity(), selectedCell, eventTrackerAltSource);

            tableView.setAdapter(matrixAdapter);

            if (matrixAdapter != null)
                matrixAdapter.setAllItems(columns, rows, cellGrid);
        }
    }

    /**
     * Example: a row with id R1 and a column with id C2 form the key R1-C2. A missing key adds
     * nothing, so that row's list is shorter than the column list and its later cells move one
     * column left. An empty row list gives an empty grid, and an empty column list gives one empty
     * list per row.
     */
    private List<List<MatrixCellData>> buildCellGrid() {
        List<List<MatrixCellData>> grid = new ArrayList<>();

        for (int r = 0; r < rows.size(); r++) {
            List<MatrixCellData> rowCells = new ArrayList<>();
            MatrixRowData row = rows.get(r);

            for (int c = 0; c < columns.size(); c++) {
                MatrixColumnData column = columns.get(c);
                String key = row.getId() + "-" + column.getId();
                MatrixCellData cell = cellsByKey.get(key);
                if (cell != null) {
                    rowCells.add(cell);
                }
            }

            grid.add(rowCells);
        }

        return grid;
    }

    /**
     * Moves buildCellGrid off the main thread and attaches the adapter back on the main thread
     * once the grid is ready.
     */
    private class GridBuildTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // runs on a worker thread
            cellGrid = buildCellGrid();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Checked in this order, but because each factory sets a single target, only one
            // branch applies; with none set, the tick listener branch runs.
            if(cellListenerSource != null) {
                initAdapterWithCellListener();
            }else if(eventTrackerSource != null){
                initAdapterWithEventTracker();
            }else if(eventTrackerAltSource != null){
                initAdapterWithEventTrackerAlt();
            }else if(eventCellLoggerSource != null){
                initAdapterWithCellLogger();
            }else {
                initAdapterWithTickListener();
            }
        }
    }

    private void startGridBuild(){
        // A new instance is needed for every run, because an AsyncTask can be executed only once.
        gridBuildTask = new GridBuildTask();
        gridBuildTask.execute();
    }

    /**
     * The data lives in fields rather than in an arguments Bundle, so none of it survives when the
     * system recreates the fragment.
     */
    public static RiskMatrixDialog newInstanceWithCellListener(
            List<MatrixRowData> rows,
            List<MatrixColumnData> columns,
            HashMap<String, MatrixCellData> cellsByKey,
            MatrixCellData selectedCell,
            CreateTaskFragment cellListenerSource,
            ITableViewListener tableViewListener,
            View.OnClickListener saveListener,
            View.OnClickListener cancelListener
    ) {
        RiskMatrixDialog dialog = new RiskMatrixDialog();
        dialog.rows = rows;
        dialog.columns = columns;
        dialog.cellsByKey = cellsByKey;
        dialog.selectedCell = selectedCell;
        dialog.cellListenerSource = cellListenerSource;
        dialog.tableViewListener = tableViewListener;
        dialog.saveListener = saveListener;
        dialog.cancelListener = cancelListener;
        dialog.keepOrientation = true;
        return dialog;
    }

    /**
     * Same as newInstanceWithCellListener, except that the selection goes to eventCellLoggerSource
     * and the orientation is reset on close.
     */
    public static RiskMatrixDialog newInstanceWithCellLogger(
            List<MatrixRowData> rows,
            List<MatrixColumnData> columns,
            HashMap<String, MatrixCellData> cellsByKey,
            MatrixCellData selectedCell,
            AddEventFragment cellListenerSource,
            ITableViewListener tableViewListener,
            View.OnClickListener saveListener,
            View.OnClickListener cancelListener
    ) {
        RiskMatrixDialog dialog = new RiskMatrixDialog();
        dialog.rows = rows;
        dialog.columns = columns;
        dialog.cellsByKey = cellsByKey;
        dialog.selectedCell = selectedCell;
        dialog.eventCellLoggerSource = cellListenerSource;
        dialog.tableViewListener = tableViewListener;
        dialog.saveListener = saveListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    /**
     * Same pattern, with eventTrackerSource as the target and the orientation reset on close.
     */
    public static RiskMatrixDialog newInstanceWithEventTracker(
            List<MatrixRowData> rows,
            List<MatrixColumnData> columns,
            HashMap<String, MatrixCellData> cellsByKey,
            MatrixCellData selectedCell,
            EventLoggerFragment eventTrackerSource,
            ITableViewListener tableViewListener,
            View.OnClickListener saveListener,
            View.OnClickListener cancelListener
    ) {
        RiskMatrixDialog dialog = new RiskMatrixDialog();
        dialog.rows = rows;
        dialog.columns = columns;
        dialog.cellsByKey = cellsByKey;
        dialog.selectedCell = selectedCell;
        dialog.eventTrackerSource = eventTrackerSource;
        dialog.tableViewListener = tableViewListener;
        dialog.saveListener = saveListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    /**
     * Same pattern, with eventTrackerAltSource as the target and the orientation reset on close.
     */
    public static RiskMatrixDialog newInstanceWithEventTrackerAlt(
            List<MatrixRowData> rows,
            List<MatrixColumnData> columns,
            HashMap<String, MatrixCellData> cellsByKey,
            MatrixCellData selectedCell,
            EventLogAdapter eventTrackerSource,
            ITableViewListener tableViewListener,
            View.OnClickListener saveListener,
            View.OnClickListener cancelListener
    ) {
        RiskMatrixDialog dialog = new RiskMatrixDialog();
        dialog.rows = rows;
        dialog.columns = columns;
        dialog.cellsByKey = cellsByKey;
        dialog.selectedCell = selectedCell;
        dialog.eventTrackerAltSource = eventTrackerSource;
        dialog.tableViewListener = tableViewListener;
        dialog.saveListener = saveListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

    /**
     * Same pattern, with tickListenerSource as the target, which is also the fallback adapter
     * branch.
     */
    public static RiskMatrixDialog newInstanceWithTickListener(
            List<MatrixRowData> rows,
            List<MatrixColumnData> columns,
            HashMap<String, MatrixCellData> cellsByKey,
            MatrixCellData selectedCell,
            EventConfirmationDialog tickListenerSource,
            ITableViewListener tableViewListener,
            View.OnClickListener saveListener,
            View.OnClickListener cancelListener
    ) {
        RiskMatrixDialog dialog = new RiskMatrixDialog();
        dialog.rows = rows;
        dialog.columns = columns;
        dialog.cellsByKey = cellsByKey;
        dialog.selectedCell = selectedCell;
        dialog.tickListenerSource = tickListenerSource;
        dialog.tableViewListener = tableViewListener;
        dialog.saveListener = saveListener;
        dialog.cancelListener = cancelListener;
        return dialog;
    }

}
