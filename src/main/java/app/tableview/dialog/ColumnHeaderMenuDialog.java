package app.tableview.dialog;

import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;

import app.tableview.holder.ColumnHeaderViewHolder;

/**
 * Shown on a long press of a column header: gives the header's full title, which a narrow column
 * may cut short. The dialog takes the table's context, since the header views may be inflated
 * from the application context.
 */
public class ColumnHeaderMenuDialog {
    private final ColumnHeaderViewHolder columnHeaderViewHolder;
    private final TableView tableView;

    public ColumnHeaderMenuDialog(ColumnHeaderViewHolder columnHeaderViewHolder, TableView tableView) {
        this.columnHeaderViewHolder = columnHeaderViewHolder;
        this.tableView = tableView;
    }

    public void show() {
        new MaterialAlertDialogBuilder(tableView.getContext())
                .setTitle(columnHeaderViewHolder.textView.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
