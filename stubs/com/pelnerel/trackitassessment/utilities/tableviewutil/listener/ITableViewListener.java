// Stand-in for the TableView library that the project copied into its own package (the copy is not
// in the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tableviewutil.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives taps on the parts of a TableView. Positions are indexes into the lists handed to the
 * adapter's setAllItems.
 */
public interface ITableViewListener {

    void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row);

    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column);

    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column);

    void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row);

    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row);
}
