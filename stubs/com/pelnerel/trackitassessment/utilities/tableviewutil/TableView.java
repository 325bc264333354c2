// Stand-in for the TableView library that the project copied into its own package (the copy is not
// in the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tableviewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.AbstractTableAdapter;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A table with a corner view, a column header row, a row header column and a grid of cells.
 * The column header row stays on top while the body scrolls vertically, and the row header column
 * stays on the left while the cells scroll horizontally; the header row follows the cells'
 * horizontal scroll.
 * <p>
 * Every item sits in a container this view sizes: a column is as wide as its widest cell or
 * header, a row is as tall as its tallest cell or its row header, the row header column is as wide
 * as the corner and the header row is as tall as the corner. A cell whose own width is
 * MATCH_PARENT is left out of its column's width and fills the rest of its row instead.
 */
public class TableView extends LinearLayout {

    private AbstractTableAdapter<?, ?, ?> adapter;

    /**
     * Read on every tap, so it may be set before or after the adapter.
     */
    private ITableViewListener tableViewListener;

    private final SizedCell cornerCell;
    private final SizedLine columnHeaderRow;
    private final SizedLine rowHeaderColumn;
    private final LinearLayout cellGrid;

    private final List<SizedCell> columnHeaderCells = new ArrayList<>();
    private final List<SizedCell> rowHeaderCells = new ArrayList<>();
    private final List<SizedLine> cellRows = new ArrayList<>();
    private final List<List<SizedCell>> cellRowCells = new ArrayList<>();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Top: the corner, then the header row in its own horizontal scroller.
        LinearLayout headerBar = new LinearLayout(context);
        headerBar.setOrientation(HORIZONTAL);
        cornerCell = new SizedCell(context);
        headerBar.addView(cornerCell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        SyncedScrollView columnHeaderScroll = new SyncedScrollView(context);
        columnHeaderScroll.setHorizontalScrollBarEnabled(false);
        columnHeaderRow = new SizedLine(context, HORIZONTAL);
        columnHeaderScroll.addView(columnHeaderRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        headerBar.addView(columnHeaderScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(headerBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Body: row headers beside the cell grid, both in one vertical scroller.
        ScrollView bodyScroll = new ScrollView(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        rowHeaderColumn = new SizedLine(context, VERTICAL);
        body.addView(rowHeaderColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        SyncedScrollView cellScroll = new SyncedScrollView(context);
        cellScroll.setFillViewport(true);
        cellGrid = new LinearLayout(context);
        cellGrid.setOrientation(VERTICAL);
        cellScroll.addView(cellGrid, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        body.addView(cellScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bodyScroll.addView(body, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bodyScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        columnHeaderScroll.partner = cellScroll;
        cellScroll.partner = columnHeaderScroll;
    }

    /**
     * Attaches the adapter and builds the table from the items it already holds; later
     * setAllItems calls rebuild it.
     */
    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setTableView(this);
        }
        buildTable();
    }

    public AbstractTableAdapter<?, ?, ?> getAdapter() {
        return adapter;
    }

    public void setTableViewListener(ITableViewListener tableViewListener) {
        this.tableViewListener = tableViewListener;
    }

    /**
     * Drops every view and creates and binds a holder for each item of the adapter. The adapter
     * calls this from setAllItems.
     */
    public void buildTable() {
        cornerCell.removeAllViews();
        columnHeaderRow.removeAllViews();
        rowHeaderColumn.removeAllViews();
        cellGrid.removeAllViews();
        columnHeaderCells.clear();
        rowHeaderCells.clear();
        cellRows.clear();
        cellRowCells.clear();
        if (adapter == null) {
            return;
        }
        Context context = getContext();

        View corner = adapter.onCreateCornerView();
        if (corner != null) {
            // Without layout params the corner view fills the corner.
            cornerCell.addView(corner);
        }

        RecyclerView.Adapter<RecyclerView.ViewHolder> headerAdapter = adapter.getColumnHeaderRecyclerViewAdapter();
        for (int x = 0; x < headerAdapter.getItemCount(); x++) {
            SizedCell cell = new SizedCell(context);
            final RecyclerView.ViewHolder holder = headerAdapter.createViewHolder(cell, headerAdapter.getItemViewType(x));
            // Added before binding, so the holder can change its layout params when bound.
            addItem(cell, holder.itemView);
            columnHeaderRow.addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            columnHeaderCells.add(cell);
            headerAdapter.bindViewHolder(holder, x);

            final int column = x;
            holder.itemView.setOnClickListener(v -> {
                if (tableViewListener != null) {
                    tableViewListener.onColumnHeaderClicked(holder, column);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (tableViewListener == null) {
                    return false;
                }
                tableViewListener.onColumnHeaderLongPressed(holder, column);
                return true;
            });
        }

        for (int y = 0; y < adapter.getRowHeaderItemCount(); y++) {
            SizedCell headerCell = new SizedCell(context);
            final RecyclerView.ViewHolder rowHolder = adapter.onCreateRowHeaderViewHolder(headerCell, adapter.getRowHeaderItemViewType(y));
            addItem(headerCell, rowHolder.itemView);
            rowHeaderColumn.addView(headerCell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rowHeaderCells.add(headerCell);
            adapter.onBindRowHeaderViewHolder((AbstractViewHolder) rowHolder, adapter.getRowHeaderItem(y), y);

            final int row = y;
            rowHolder.itemView.setOnClickListener(v -> {
                if (tableViewListener != null) {
                    tableViewListener.onRowHeaderClicked(rowHolder, row);
                }
            });
            rowHolder.itemView.setOnLongClickListener(v -> {
                if (tableViewListener == null) {
                    return false;
                }
                tableViewListener.onRowHeaderLongPressed(rowHolder, row);
                return true;
            });

            SizedLine cellRow = new SizedLine(context, HORIZONTAL);
            cellGrid.addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            cellRows.add(cellRow);
            List<SizedCell> cells = new ArrayList<>();
            cellRowCells.add(cells);
            for (int x = 0; x < adapter.getCellRowItemCount(y); x++) {
                SizedCell cell = new SizedCell(context);
                final RecyclerView.ViewHolder cellHolder = adapter.onCreateCellViewHolder(cell, adapter.getCellItemViewType(x));
                addItem(cell, cellHolder.itemView);
                cellRow.addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                cells.add(cell);
                adapter.onBindCellViewHolder((AbstractViewHolder) cellHolder, adapter.getCellItem(x, y), x, y);

                final int column = x;
                cellHolder.itemView.setOnClickListener(v -> {
                    if (tableViewListener != null) {
                        tableViewListener.onCellClicked(cellHolder, column, row);
                    }
                });
            }
        }
    }

    /**
     * An item view without layout params wraps its content, as it would in a RecyclerView.
     */
    private static void addItem(SizedCell cell, View itemView) {
        if (itemView.getLayoutParams() == null) {
            cell.addView(itemView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            cell.addView(itemView);
        }
    }

    /**
     * Measures three times: with natural sizes, then with column widths and the row header width
     * fixed, then with row heights and the header row height fixed as well (heights can change
     * once widths are fixed, for example when text wraps).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        cornerCell.setFixedSize(0, 0);
        columnHeaderRow.setFixedSize(0, 0);
        rowHeaderColumn.setFixedSize(0, 0);
        for (SizedCell cell : columnHeaderCells) {
            cell.setFixedSize(0, 0);
        }
        for (int y = 0; y < cellRows.size(); y++) {
            rowHeaderCells.get(y).setFixedSize(0, 0);
            cellRows.get(y).setFixedSize(0, 0);
            for (SizedCell cell : cellRowCells.get(y)) {
                cell.setFixedSize(0, 0);
                cell.getLayoutParams().width = cell.fillsRow() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            }
        }
        forceRelayout(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int rowHeaderWidth = Math.max(cornerCell.getMeasuredWidth(), rowHeaderColumn.getMeasuredWidth());
        cornerCell.setFixedSize(rowHeaderWidth, 0);
        rowHeaderColumn.setFixedSize(rowHeaderWidth, 0);
        int columnCount = columnHeaderCells.size();
        for (List<SizedCell> cells : cellRowCells) {
            columnCount = Math.max(columnCount, cells.size());
        }
        for (int x = 0; x < columnCount; x++) {
            int width = x < columnHeaderCells.size() ? columnHeaderCells.get(x).getMeasuredWidth() : 0;
            for (List<SizedCell> cells : cellRowCells) {
                if (x < cells.size() && !cells.get(x).fillsRow()) {
                    width = Math.max(width, cells.get(x).getMeasuredWidth());
                }
            }
            if (x < columnHeaderCells.size()) {
                columnHeaderCells.get(x).setFixedSize(width, 0);
            }
            for (List<SizedCell> cells : cellRowCells) {
                if (x < cells.size() && !cells.get(x).fillsRow()) {
                    cells.get(x).setFixedSize(width, 0);
                }
            }
        }
        forceRelayout(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int headerHeight = Math.max(cornerCell.getMeasuredHeight(), columnHeaderRow.getMeasuredHeight());
        cornerCell.setFixedSize(rowHeaderWidth, headerHeight);
        columnHeaderRow.setFixedSize(0, headerHeight);
        for (int y = 0; y < cellRows.size(); y++) {
            int height = Math.max(rowHeaderCells.get(y).getMeasuredHeight(), cellRows.get(y).getMeasuredHeight());
            rowHeaderCells.get(y).setFixedSize(0, height);
            cellRows.get(y).setFixedSize(0, height);
        }
        forceRelayout(this);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Marks every view below for measuring again, so the fixed sizes set between passes apply
     * even where the measure specs did not change. Unlike requestLayout, this schedules nothing.
     */
    private static void forceRelayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceRelayout(group.getChildAt(i));
            }
        }
    }

    /**
     * A fixed size above 0 replaces the measure spec of that side with an exact one.
     */
    private static int fixedSpec(int fixedSize, int measureSpec) {
        return fixedSize > 0 ? MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY) : measureSpec;
    }

    /**
     * Holds one item view: a cell, a header or the corner.
     */
    private static class SizedCell extends FrameLayout {
        private int fixedWidth;
        private int fixedHeight;

        SizedCell(Context context) {
            super(context);
        }

        void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
        }

        /**
         * True when the item asks for the full width of its row.
         */
        boolean fillsRow() {
            if (getChildCount() == 0) {
                return false;
            }
            ViewGroup.LayoutParams params = getChildAt(0).getLayoutParams();
            return params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(fixedSpec(fixedWidth, widthMeasureSpec), fixedSpec(fixedHeight, heightMeasureSpec));
        }
    }

    /**
     * The header row, the row header column and each row of cells.
     */
    private static class SizedLine extends LinearLayout {
        private int fixedWidth;
        private int fixedHeight;

        SizedLine(Context context, int orientation) {
            super(context);
            setOrientation(orientation);
        }

        void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(fixedSpec(fixedWidth, widthMeasureSpec), fixedSpec(fixedHeight, heightMeasureSpec));
        }
    }

    /**
     * Scrolls its partner to the same horizontal offset, so the header row follows the cells and
     * the cells follow a drag on the header row.
     */
    private static class SyncedScrollView extends HorizontalScrollView {
        private SyncedScrollView partner;

        /**
         * Set while following the partner, so a follower that cannot scroll as far (its content is
         * narrower) does not pull the partner back.
         */
        private boolean following;

        SyncedScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (partner != null && !following) {
                partner.following = true;
                partner.scrollTo(l, 0);
                partner.following = false;
            }
        }
    }
}
