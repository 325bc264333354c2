package app.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

import app.tableview.model.ColumnItem;

/**
 * Holds the title view of one column header, which shows the form name.
 */
public class ColumnHeaderViewHolder extends AbstractViewHolder {
    public final TextView textView;

    /**
     * @param tableView the table the header belongs to
     */
    public ColumnHeaderViewHolder(View itemView, TableView tableView) {
        super(itemView);
        textView = itemView.findViewById(R.id.columnHeaderTextView);
    }

    public void bind(ColumnItem item) {
        textView.setText(item.getFormName());
    }
}
