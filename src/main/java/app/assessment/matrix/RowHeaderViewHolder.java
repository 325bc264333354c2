/*
 * Holds the title view of one row header; it looks up the same view id as the column header holder
 * because both inflate the same layout.
 */
package app.assessment.matrix;

import android.view.View;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView titleText;

    public RowHeaderViewHolder(final View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.titleTextView);
    }
}
