/*
 * Supplies spinner rows for a list of Priority objects: each row is inflated once from
 * spinner_row, keeps its text view in a holder stored as the view's tag, and shows that priority's
 * text. Item ids are simply positions.
 */
package app.assessment.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.tasklist.Priority;

import java.util.ArrayList;
import java.util.List;

public class PrioritySpinnerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list by reference, so the
     * caller's later changes to it are what the adapter reads.
     */
    private List<Priority> priorities = new ArrayList<Priority>();

    public PrioritySpinnerAdapter(Activity activity, List<Priority> priorities ) {


        this.priorities = priorities ;

        inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        return priorities.size();
    }

    @Override
    public Object getItem(int i) {
        return priorities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        SpinnerRowHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.spinner_row, null);
            holder = new SpinnerRowHolder();
            holder.priorityText = (TextView) view.findViewById(R.id.spin_priority);
            view.setTag(holder);
        }
        else {
            // A recycled view already carries its holder, so findViewById runs only when a row is
            // first inflated.
            holder = (SpinnerRowHolder)view.getTag() ;
        }

        Priority raw = priorities.get(i);
        holder.priorityText.setText(raw.getPriority_text());

        return view;
    }

    /* View row holder */
    static class SpinnerRowHolder {
        TextView priorityText ;
    }

}
