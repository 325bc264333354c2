package app.tableview.holder;

import android.view.View;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Holds the text view of one row header, which shows the person's row number.
 */
public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView textView;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.rowHeaderTextView);
    }
}
