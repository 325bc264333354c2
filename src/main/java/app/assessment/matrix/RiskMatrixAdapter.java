/*
 * Fills a TableView with a risk matrix made of column headers, row headers and a grid of colored
 * cells, using one view type for each kind. Cells and column headers split the table width left
 * beside the row header by the same formula, so the headers line up with the cells. Each
 * constructor stores one screen to notify. When the preselected cell is bound, its holder and data
 * go to whichever of those targets is set, and the tick listener is the fallback.
 */
package app.assessment.matrix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.AbstractTableAdapter;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

public class RiskMatrixAdapter extends AbstractTableAdapter<MatrixColumnData, MatrixRowData, MatrixCellData> {

    private final Context context;

    /**
     * The cell to show ticked, matched by id against each bound cell; when it is null, no cell is
     * ticked and no target is notified.
     */
    private final MatrixCellData selectedCell;

    /**
     * Each constructor sets only one of these five targets and leaves the rest null, which decides
     * the branch taken in onBindCellViewHolder.
     */
    private CreateTaskFragment cellListener;
    private EventConfirmationDialog tickListener;
    private EventLoggerFragment eventTracker;
    private EventLogAdapter eventCellTracker;
    private AddEventFragment eventCellLogger;

    public RiskMatrixAdapter(final Context p_jContext , MatrixCellData selectedCell,  CreateTaskFragment cellListener) {
        super(p_jContext);
        this.context = p_jContext;
        this.selectedCell = selectedCell;
        this.cellListener = cellListener;
    }
    public RiskMatrixAdapter(final Context p_jContext , MatrixCellData selectedCell, EventConfirmationDialog tickListener) {
        super(p_jContext);
        this.context = p_jContext;
        this.selectedCell = selectedCell;
        this.tickListener = tickListener;
    }

    public RiskMatrixAdapter(final Context p_jContext , MatrixCellData selectedCell, EventLoggerFragment eventTracker) {
        super(p_jContext);
        this.context = p_jContext;
        this.selectedCell = selectedCell;
        this.eventTracker = eventTracker;
    }

    public RiskMatrixAdapter(final Context p_jContext , MatrixCellData selectedCell, EventLogAdapter eventTracker) {
        super(p_jContext);
        this.context = p_jContext;
        this.selectedCell = selectedCell;
        this.eventCellTracker = eventTracker;
    }

    public RiskMatrixAdapter(final Context p_jContext , MatrixCellData selectedCell, AddEventFragment eventTracker) {
        super(p_jContext);
        this.context = p_jContext;
        this.selectedCell = selectedCell;
        this.eventCellLogger = eventTracker;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(@NonNull  ViewGroup viewGroup, int viewType) {
        // Inflated without attaching because the RecyclerView adds the view itself; the cell width
        // is set later, on every bind.
        final View layout = LayoutInflater.from(m_jContext).
                inflate(R.layout.item_risk_cell, viewGroup, false);

        return new CellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder( @NonNull AbstractViewHolder holder, @NonNull Object p_jData, int p_nXPosition, int p_nYPosition) {
        // Get the model object
        final MatrixCellData rmCellData = (MatrixCellData) p_jData;

        // Get the holder to update cell data
        CellViewHolder cellViewHolder = (CellViewHolder) holder;

        // Stores the model on the view so that code holding only the view can read the cell back
        // with getTag.
        cellViewHolder.itemView.setTag(rmCellData);
        // An ELIMINATED cell spans the full row width and shows its value alone, with no order
        // prefix.
        if(rmCellData.getValue().equals("ELIMINATED")){
            ViewGroup.LayoutParams layoutParams =  cellViewHolder.itemView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cellViewHolder.itemView.requestLayout();
            cellViewHolder.cellText.setText(rmCellData.getValue());
        }else {

            int nWidth = ((TableView) getTableView()).getWidth();
            // Columns share the table width left beside the row header
            ViewGroup.LayoutParams layoutParams = cellViewHolder.itemView.getLayoutParams();
            // Example: a 1070 px table, with _70sdp resolving to 170 px, and 3 columns gives (1070
            // - 170) / 3 = 300 px per cell, and integer division drops any remainder. The width is
            // set again on every bind because a recycled holder may still carry the full width of
            // an ELIMINATED cell.
            layoutParams.width = nWidth - context.getResources().getDimensionPixelSize(R.dimen._70sdp);
            // The column header adapter must hold at least one item here, because its count is the
            // divisor.
            layoutParams.width = layoutParams.width / getColumnHeaderRecyclerViewAdapter().getItemCount();
            cellViewHolder.itemView.requestLayout();
            cellViewHolder.cellText.setText(rmCellData.getsOrder() + rmCellData.getpOrder() + "-" + rmCellData.getValue() );
        }

        // Color.parseColor throws IllegalArgumentException for a code it cannot parse, so every
        // cell needs a valid color string such as #RRGGBB.
        int color = Color.parseColor(rmCellData.getColorCode());
        cellViewHolder.cellText.setBackgroundColor(color);
        //check if this is selected

        if(selectedCell != null && selectedCell.getId().equals(rmCellData.getId())){
            // Each time the selected cell is bound, the current holder and cell go to the one
            // target that is set, so that target always refers to the view now on screen for that
            // cell.
            cellViewHolder.tickImage.setVisibility(View.VISIBLE);
            if(cellListener != null) {
                cellListener.setSelectedCellHolder(cellViewHolder);
                cellListener.setPendingCell(rmCellData);
            }else if(eventTracker != null){
                eventTracker.setSelectedHolder(cellViewHolder);
                eventTracker.setPendingMatrixCell(rmCellData);
            }else if(eventCellLogger != null){
                eventCellLogger.setSelectedHolder(cellViewHolder);
                eventCellLogger.setPendingMatrixCell(rmCellData);
            }else if(eventCellTracker != null){
                eventCellTracker.setSelectedHolder(cellViewHolder);
                eventCellTracker.setPendingMatrixCell(rmCellData);
            }else {
                // Reached when none of the other four targets is set, which is the case for an
                // adapter built with the tick listener constructor.
                tickListener.setSelectedCellHolder(cellViewHolder);
                tickListener.setPendingMatrixCell(rmCellData);
            }

        }else {
            // Cleared explicitly because holders are recycled; otherwise a holder that last showed
            // the selected cell would keep its tick on another cell.
            cellViewHolder.tickImage.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder( @NonNull ViewGroup viewGroup, int viewType) {

        final View layout = LayoutInflater.from(m_jContext).
                inflate(R.layout.item_risk_matrix_row_columan, viewGroup, false);

        // The width is fixed once, when the holder is created, using the same formula as the
        // cells. Recycled headers therefore keep it, and the table must already have its measured
        // width at this point.
        int nWidth = ((TableView) getTableView()).getWidth();
        // Columns share the table width left beside the row header
        int columnWidth = (nWidth - context.getResources().getDimensionPixelSize(R.dimen._70sdp))
                / getColumnHeaderRecyclerViewAdapter().getItemCount();
        // These RecyclerView.LayoutParams replace whatever the layout declared, and the height
        // wraps the two-line title.
        layout.setLayoutParams(new RecyclerView.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ColumnHeaderViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(@NonNull  AbstractViewHolder holder, @NonNull Object p_jData, int p_nXPosition) {
        // Get the holder to update cell item text
        final ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;

        // Get the model object
        final MatrixColumnData columnHeaderData = (MatrixColumnData) p_jData;

        // Two lines: the name, then the display order.
        columnHeaderViewHolder.titleText.setText(columnHeaderData.getName() + "\n" + columnHeaderData.getDisplayOrder());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder( @NonNull ViewGroup viewGroup, int viewType) {
        // Uses the same layout as the column headers, but here the width stays as the layout
        // declares it.
        final View layout = LayoutInflater.from(m_jContext).
                inflate(R.layout.item_risk_matrix_row_columan, viewGroup, false);

        return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @NonNull Object p_jData, int p_nYPosition) {
        // Get the holder to update cell item text
        final RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;

        // Get the model object
        final MatrixRowData rowHeaderData = (MatrixRowData) p_jData;

        // Example: a row named Severity with display order 3 reads Severity (3).
        rowHeaderViewHolder.titleText.setText(rowHeaderData.getName() + " (" + rowHeaderData.getDisplayOrder() + ")");

    }

    @Override
    public int getCellItemViewType(int position) {
        // There is only one layout per kind, so any holder of a kind can be reused for any
        // position.
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    /**
     * Inflated with a null parent, so the layout_ attributes on the root of this layout are not
     * applied.
     */
    @Nullable
    @Override
    public View onCreateCornerView() {
        // the area where the column header and the row header intersect
        return LayoutInflater.from(m_jContext).inflate(R.layout.item_risk_corner_view, null);
    }
}
