// Stand-in for the TableView library that the project copied into its own package (the copy is not
// in the first commit and no registry serves the library), written for this project from its callers.
package com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of every holder the table shows: cells, column headers and row headers.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
