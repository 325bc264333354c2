package app.tableview.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Holds one curriculum cell: its status text and the paid and completed icons.
 */
public class CellViewHolder extends AbstractViewHolder {
    public final TextView textView;

    /**
     * The root view; the adapter tags it with the cell's value, which the click listener reads
     * back from itemView.
     */
    public final View cellView;

    private final ImageView paidIcon;
    private final ImageView completedIcon;

    public CellViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.cellTextView);
        cellView = itemView;
        paidIcon = itemView.findViewById(R.id.paidIcon);
        completedIcon = itemView.findViewById(R.id.completedIcon);
    }

    public void showPaidIcon() {
        paidIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Also marks the cell activated, so a state-list background can show completed cells.
     */
    public void showCompletedIcon() {
        completedIcon.setVisibility(View.VISIBLE);
        cellView.setActivated(true);
    }

    public void hideIcons() {
        paidIcon.setVisibility(View.GONE);
        completedIcon.setVisibility(View.GONE);
    }

    /**
     * Clears the completed mark that showCompletedIcon set.
     */
    public void showDefaultState() {
        cellView.setActivated(false);
    }
}
