/*
 * Holds the views of one risk matrix cell, looked up once when the holder is made, so each bind
 * can set the label, background and tick without searching the view tree again.
 */
package app.assessment.matrix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

public class CellViewHolder extends AbstractViewHolder {
    public final TextView cellText;

    public final ImageView tickImage;

    public CellViewHolder(final View itemView) {
        super(itemView);
        cellText = itemView.findViewById(R.id.cellTextView);
        tickImage = itemView.findViewById(R.id.imageTick);
    }
}
