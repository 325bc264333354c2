/*
 * Binds a list of PersonDetails to attendance history rows showing the date, status, entry date
 * and note. Each row's views are looked up once and kept in a ViewHolder stored as the view's tag,
 * so a recycled row only needs new text set. Rows alternate between the assessment row colour and
 * white.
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

public class PersonAttendanceAdapter extends BaseAdapter {

    Context context;
    ArrayList<PersonDetails> persons;
    LayoutInflater inflater;

    public PersonAttendanceAdapter(Context ctx, ArrayList<PersonDetails> persons) {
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
        // The position doubles as the id, so ids change when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            // With a null parent, layout parameters on the row's root element are not applied.
            view = inflater.inflate(R.layout.attendance_history_row, null);
            holder = new ViewHolder();

            holder.dateView = (TextView) view.findViewById(R.id.attendance);
            holder.statusView = (TextView) view.findViewById(R.id.attendance_status);
            holder.entryDateView = (TextView) view.findViewById(R.id.attendace_date);
            holder.noteView = (TextView) view.findViewById(R.id.attendace_note);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.linearrestaurantrow2);

            view.setTag(holder);
        } else {
            // A recycled view must come from this adapter, because its tag is cast to this
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        holder.dateView.setText(persons.get(position).getAttendanceDate());
        holder.statusView.setText(persons.get(position).getAttendanceStatus());
        holder.entryDateView.setText(persons.get(position).getAttendanceEntryDate());
        holder.noteView.setText(persons.get(position).getAttendanceNote());
        // Odd positions get the assessment row colour, e.g. position 1 gives 1 % 2 = 1; even
        // positions such as 0 and 2 are white.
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
     * Caches the five views looked up from a row so they are found once per inflated row, not on
     * every bind.
     */
    static class ViewHolder {
        TextView dateView;
        TextView statusView;
        TextView entryDateView;
        TextView noteView;
        LinearLayout rowLayout;
    }

}
