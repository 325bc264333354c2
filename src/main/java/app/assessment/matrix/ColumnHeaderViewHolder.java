/*
 * Holds the title view of one column header, looked up once at creation; the adapter writes the
 * column name and display order into it on each bind.
 */
package app.assessment.matrix;

import android.view.View;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

public class ColumnHeaderViewHolder extends AbstractViewHolder {
    public final TextView titleText;

     public ColumnHeaderViewHolder(final View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleTextView);
    }
}
