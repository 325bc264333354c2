/*
 * Shows a list of PersonDetails incident records as rows of the employee_incident_row layout. Each
 * row shows the date, classification, type, location and severity in its own text view. Rows
 * alternate between a colour resource and white by position. getView reuses recycled rows through
 * a view holder kept in the row's tag, so child lookups happen only when a row is first inflated.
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

public class IncidentListAdapter extends BaseAdapter {
	private final Context context;
    private ArrayList<PersonDetails> items = new ArrayList<>();

    LayoutInflater inflater;

	public IncidentListAdapter(Context context, ArrayList<PersonDetails> aItems) {
		this.context = context;
		// The caller's list is kept by reference. Its size and contents are read on every getCount
		// and getView call.
		this.items = aItems;
		this.inflater= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncidentViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			convertView = this.inflater.inflate(R.layout.employee_incident_row, null);
			holder = new IncidentViewHolder();

            holder.rowLayout=(LinearLayout)convertView.findViewById(R.id.linearrestaurantrow2);
			holder.dateText=(TextView)convertView.findViewById(R.id.date_text);
            holder.classificationText=(TextView)convertView.findViewById(R.id.classification_text);
            holder.typeText=(TextView)convertView.findViewById(R.id.type_text);
            holder.locationText=(TextView)convertView.findViewById(R.id.location_text);
            holder.severityText=(TextView)convertView.findViewById(R.id.severity_text);
			convertView.setTag(holder);
		} else {
			// Recycled rows keep their holder, so only the texts and background are rebound below.
			holder = (IncidentViewHolder) convertView.getTag();
		}

		holder.dateText.setText(items.get(position).getIncidentDate());
        holder.classificationText.setText(items.get(position).getClassification());
        holder.typeText.setText(items.get(position).getIncidentType());
        holder.locationText.setText(items.get(position).getLocation());
        holder.severityText.setText(items.get(position).getIncidentSeverity());

        // Odd positions (1, 3, 5…) get the assessment_row colour and even positions white. Both
        // branches must set a colour, because a recycled row still carries the background of the
        // position it last showed.
        if (position % 2 != 0)
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.assessment_row));
        else
            holder.rowLayout.setBackgroundColor(Color.WHITE);
        return convertView;
	}

	/**
	 * Caches the row layout and the five text views found once per inflated row.
	 */
	static class IncidentViewHolder {
        LinearLayout rowLayout;
        TextView dateText;
        TextView classificationText;
        TextView typeText;
        TextView locationText;
        TextView severityText;
	}
}
