// Stand-in for the TableView library that the project copied into its own package (the copy is not
// in the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tableviewutil.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the column headers, row headers and cell rows of a TableView and makes their views.
 * Subclasses create and bind one holder kind per table part, and the corner view.
 *
 * @param <CH> column header item
 * @param <RH> row header item
 * @param <C>  cell item
 */
public abstract class AbstractTableAdapter<CH, RH, C> {

    protected Context m_jContext;

    /**
     * The lists handed to setAllItems are kept as they are, not copied.
     */
    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<RH> rowHeaderItems = new ArrayList<>();
    private List<List<C>> cellItems = new ArrayList<>();

    private TableView tableView;

    private final ColumnHeaderAdapter columnHeaderAdapter = new ColumnHeaderAdapter();

    public AbstractTableAdapter(Context p_jContext) {
        m_jContext = p_jContext;
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    /**
     * @param cellItemModel the item at cellItems.get(rowPosition).get(columnPosition)
     */
    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    /**
     * The view where the column header row and the row header column meet.
     */
    public abstract View onCreateCornerView();

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    /**
     * @param position the column of the cell
     */
    public abstract int getCellItemViewType(int position);

    /**
     * Called by TableView.setAdapter.
     */
    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public TableView getTableView() {
        return tableView;
    }

    /**
     * Makes and binds the column header holders; getItemCount is the number of columns.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getColumnHeaderRecyclerViewAdapter() {
        return columnHeaderAdapter;
    }

    /**
     * Replaces the table contents and rebuilds the attached TableView. A row of cellItems may be
     * shorter than the column header list; its missing cells are left empty. Null lists count as
     * empty.
     */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        this.columnHeaderItems = columnHeaderItems != null ? columnHeaderItems : new ArrayList<CH>();
        this.rowHeaderItems = rowHeaderItems != null ? rowHeaderItems : new ArrayList<RH>();
        this.cellItems = cellItems != null ? cellItems : new ArrayList<List<C>>();
        if (tableView != null) {
            tableView.buildTable();
        }
    }

    public RH getRowHeaderItem(int position) {
        return rowHeaderItems.get(position);
    }

    public int getRowHeaderItemCount() {
        return rowHeaderItems.size();
    }

    /**
     * Number of cells in one row; 0 for a row with no cell list.
     */
    public int getCellRowItemCount(int row) {
        if (row >= cellItems.size() || cellItems.get(row) == null) {
            return 0;
        }
        return cellItems.get(row).size();
    }

    public C getCellItem(int column, int row) {
        return cellItems.get(row).get(column);
    }

    /**
     * Routes the RecyclerView adapter calls for column headers to the table adapter's callbacks.
     */
    private class ColumnHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateColumnHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindColumnHeaderViewHolder((AbstractViewHolder) holder, columnHeaderItems.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            return getColumnHeaderItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return columnHeaderItems.size();
        }
    }
}
