/*
 * Binds a list of PersonDetails to rows showing a condition name with its from and to dates. Each
 * row's views are looked up once and kept in a ViewHolder stored as the view's tag, so a recycled
 * row is only rebound with new text. Rows alternate between the assessment row colour and white.
 */
package app.assessment.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.PersonDetails;

import java.util.ArrayList;

public class ConditionAdapter extends BaseAdapter {

    Context context;
    ArrayList<PersonDetails> persons;
    LayoutInflater inflater;

    public ConditionAdapter(Context ctx, ArrayList<PersonDetails> persons) {
        context = ctx;
        this.persons = persons;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int i) {
        return persons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            // With a null parent, layout parameters on the row's root element are not applied.
            view = inflater.inflate(R.layout.condition_adapter_row, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.condition);
            holder.fromDateView = (TextView) view.findViewById(R.id.conditionDatefrom);
            holder.toDateView = (TextView) view.findViewById(R.id.conditionDateto);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.linearrestaurantrow2);

            view.setTag(holder);
        } else {
            // A recycled view must have come from this adapter, since its tag is cast to this
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText(persons.get(position).getConditonName());
        holder.fromDateView.setText(persons.get(position).getConditonFromDate());
        holder.toDateView.setText(persons.get(position).getConditonToDate());
        // Odd positions get the assessment row colour, e.g. position 3 gives 3 % 2 = 1; position
        // 0, 2 and so on are white.
        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.assessment_row));
        } else {
            // white color for even row
            holder.rowLayout.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    /**
     * Caches the four views looked up from a row so getView avoids repeated findViewById calls on
     * reuse.
     */
    static class ViewHolder {
        TextView nameView;
        TextView fromDateView;
        TextView toDateView;
        LinearLayout rowLayout;
    }

}
