/*
 * Feeds a table view with four kinds of views: cells, column headers, row headers and a corner,
 * each inflated from its own layout and then filled from a model item. Cell binding writes the
 * status text, tags the cell view with its CellValue for later click handling, and picks which
 * status icons to show. Every view-type method returns 0, so each region uses a single holder
 * type.
 */
package app.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.AbstractTableAdapter;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

import app.tableview.holder.CellViewHolder;
import app.tableview.holder.ColumnHeaderViewHolder;
import app.tableview.holder.RowHeaderViewHolder;
import app.tableview.model.CellValue;
import app.tableview.model.ColumnItem;
import app.tableview.model.RowItem;

public class AssessmentTableAdapter extends AbstractTableAdapter<ColumnItem, RowItem, CellValue> {


    public AssessmentTableAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        // Here you can inflate your fancy XML layout.
        View v = LayoutInflater.from(m_jContext).inflate(R.layout.table_view_cell_layout, parent, false);
        return new CellViewHolder(v);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object jValue, int nXPosition, int nYPosition) {

        // Set this object as a tag so that selection handler can reach the cell item.

        final CellValue item = (CellValue) jValue;
        final CellViewHolder viewHolder = (CellViewHolder) holder;
        viewHolder.textView.setText(String.valueOf(item.getStatusText()));
        viewHolder.cellView.setTag(item);
        // Status 1 with a positive fee shows both icons and takes precedence over the Unknown
        // Status check; status 1 with Unknown Status and no fee shows only the completed icon.
        if(item.getStatus()==1 && item.getFee()>0){
            viewHolder.showPaidIcon();
            viewHolder.showCompletedIcon();
        }else if(item.getStatus()==1 && item.getStatusText().equals("Unknown Status")){
            viewHolder.showCompletedIcon();
        }else {
            // Every other case hides the icons and restores the default look, so a reused holder
            // that showed both icons for an earlier item drops them here.
            viewHolder.hideIcons();
            viewHolder.showDefaultState();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Here you can inflate your fancy XML layout.
        View v = LayoutInflater.from(m_jContext).inflate(R.layout.table_view_column_header_layout, parent, false);
        // Column header holders also receive the table view, unlike cell and row header holders.
        return new ColumnHeaderViewHolder(v, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object jValue, int nXPosition) {

        final ColumnItem item = (ColumnItem) jValue;
        final ColumnHeaderViewHolder vHolder = (ColumnHeaderViewHolder) holder;
        vHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        // Here you can inflate your fancy XML layout.
        View v = LayoutInflater.from(m_jContext).inflate(R.layout.table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(v);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object jValue, int nYPosition) {

        final RowItem item = (RowItem) jValue;
        final RowHeaderViewHolder viewHolder = (RowHeaderViewHolder) holder;
        // Row headers show only the row number, converted to text.
        viewHolder.textView.setText(String.valueOf(item.getRowNumber()));
    }

    /**
     * Inflated with no parent, so no parent layout parameters are built for the corner's root
     * view.
     */
    @Override
    public View onCreateCornerView() {
        // Here you can inflate your fancy XML layout.
        return LayoutInflater.from(m_jContext).inflate(R.layout.table_view_corner_layout, null);
    }

    @Override
    public int getColumnHeaderItemViewType(int nPosition) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int jPosition) {
        return 0;
    }

    @Override
    public int getCellItemViewType(int nPosition) {
        return 0;
    }
}
