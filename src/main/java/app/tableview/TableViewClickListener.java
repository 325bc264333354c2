/*
 * Handles taps on the table. A tap on a cell with a fee or an Unknown Status label checks form
 * permission, loads the assessment form, records the curriculum form as done in the database,
 * updates the cell's icons and opens the pre-assessment screen for that row. Enroll-sheet forms
 * take this path only when the course list loaded at construction is non-empty. Column header long
 * presses open a menu dialog, header clicks only update a reused toast's text, and row header long
 * presses do nothing. The table's context is cast to Activity, so it must be one.
 */
package app.tableview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.PreAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import java.util.ArrayList;

import app.tableview.dialog.ColumnHeaderMenuDialog;
import app.tableview.holder.CellViewHolder;
import app.tableview.holder.ColumnHeaderViewHolder;
import app.tableview.model.CellValue;
import app.tableview.model.RowItem;

public class TableViewClickListener implements ITableViewListener {
    private final Context context;
    private final TableView tableView;
    private final DatabaseHelper databaseHelper;
    private ArrayList<Courses> courses;
    private Toast toast;

    /**
     * Courses are loaded once, with an empty-string argument, and never reloaded, so the
     * enroll-sheet check sees this snapshot.
     */
    public TableViewClickListener(TableView tableView) {
        courses = new ArrayList<>();
        this.context = tableView.getContext();
        this.tableView = tableView;
        databaseHelper = DatabaseManager.getInstance().getHelper();
        courses.clear();
        courses = databaseHelper.getCourses("");
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {
        CellViewHolder viewHolder=(CellViewHolder) cellView;
        // Reads back the CellValue the adapter stored as a tag at bind time; the row header item
        // supplies the assessed id and driver name passed on later.
        CellValue item = (CellValue) cellView.itemView.getTag();
        RowItem rowItem=(RowItem)tableView.getAdapter().getRowHeaderItem(rowPosition);

        // Other cells ignore the tap. Example: fee 0 with text Completed does nothing; fee 25
        // proceeds whatever the text says.
        if (item.getFee()>0 || item.getStatusText().equals("Unknown Status")) {
            if(databaseHelper.checkFormPermission(item.getFormId(), (Activity) context)) {
                AssessmentForm assessmentForm = null;
                assessmentForm = DatabaseManager.getInstance().getAssessmentForm(item.getFormId());
                if (assessmentForm != null) {
                    Activity activity = (Activity) context;
                    if (assessmentForm.isEnrollsheet()) {
                        // An empty course list shows an alert instead of updating the status.
                        if (courses.size() > 0) {
                            // The database update comes first; the cell turns completed and the
                            // form opens only when it reports success, so a failed update leaves
                            // the cell unchanged.
                            boolean isUpdated = databaseHelper.updateCurriculamFormStatus(item.getCurriculumId(), item.getCurriculumCode(), item.getFormId());
                            if (isUpdated) {
                                item.setStatus(1);
                                viewHolder.showCompletedIcon();
                                // Unknown Status cells get only the completed icon.
                                if (!item.getStatusText().equals("Unknown Status")) {
                                    viewHolder.showPaidIcon();
                                }
                                openPreAssessment(assessmentForm, activity,rowItem);
                            }
                        } else {
                            Validate.showAlertBox(activity,"No Courses available..","Enrollsheet");

                        }
                    } else {
                        // Forms that are not enroll sheets skip the course check but otherwise
                        // follow the same steps.
                        boolean isUpdated = databaseHelper.updateCurriculamFormStatus(item.getCurriculumId(), item.getCurriculumCode(), item.getFormId());
                        if (isUpdated) {
                            item.setStatus(1);
                            viewHolder.showCompletedIcon();
                            if (!item.getStatusText().equals("Unknown Status")) {
                                viewHolder.showPaidIcon();
                            }
                            openPreAssessment(assessmentForm, activity,rowItem);
                        }
                    }
                }
            }
        }

    }

    /**
     * Resets the static lock flag on PreAssessmentActivity before launching it, passing mode 0,
     * the form id, the row's assessed id and its driver name as extras.
     */
    private void openPreAssessment(AssessmentForm assessmentForm, Activity activity,RowItem rowItem) {
        //open form
        PreAssessmentActivity.lockedFlag=false;
        Intent intent = new Intent(activity, PreAssessmentActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("formId", assessmentForm.getId());
        intent.putExtra("KEY_ASSESSED_ID",rowItem.getAssessedId());
        intent.putExtra("KEY_DRIVER_NAME",rowItem.driverName);
        activity.startActivity(intent);
        // Called right after startActivity so the custom transition replaces the default one for
        // this launch.
        activity.overridePendingTransition(R.anim.forward_enter_from_right, R.anim.forward_leave_to_back);
    }



    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
        showToast("Column header  " + columnPosition + " has been clicked.");
    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {
        // Only column header holders open the menu dialog; any other holder is ignored.
        if (columnHeaderView != null && columnHeaderView instanceof ColumnHeaderViewHolder) {
            final ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) columnHeaderView;
            // Show column header menu dialog
            new ColumnHeaderMenuDialog(columnHeaderViewHolder, tableView).show();
        }
    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
        showToast("Row header " + rowPosition + " has been clicked.");
    }

    /**
     * Long presses on row headers are deliberately ignored.
     */
    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {
    }

    // Only updates the toast text; the toast is not shown.
    private void showToast(String message) {
        // The toast is created on first use and reused for every later message.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        toast.setText(message);
    }
}
