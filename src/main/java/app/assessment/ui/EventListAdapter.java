package app.assessment.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the events offered for tasks on the create task screen. The first line is the item name,
 * the second the selected option and time, followed by the task title once a task is attached.
 */
public class EventListAdapter extends BaseAdapter {

    private final ArrayList<AssessmentEvent> events;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM h:mmaa", Locale.US);

    /**
     * The list is used as given, so tasks set on its events show after notifyDataSetChanged.
     */
    public EventListAdapter(ArrayList<AssessmentEvent> events) {
        // A null list is shown as empty.
        this.events = events != null ? events : new ArrayList<AssessmentEvent>();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public AssessmentEvent getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return events.get(position).getmId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AssessmentEvent event = getItem(position);
        TextView titleText = (TextView) row.findViewById(android.R.id.text1);
        TextView infoText = (TextView) row.findViewById(android.R.id.text2);

        titleText.setText(event.getAssessmentFormItem() != null ? event.getAssessmentFormItem().getItemName() : "");

        StringBuilder info = new StringBuilder();
        AssessmentFormItemInputOption option = AssessmentUtilities.getSelectedInputOption(event);
        if (option != null && option.getOptionName() != null && !option.getOptionName().isEmpty()) {
            info.append(option.getOptionName()).append(", ");
        }
        if (event.getTime() != null) {
            info.append(timeFormat.format(event.getTime()));
        }
        if (event.getTask() != null) {
            info.append("\nTask: ").append(event.getTask().getTitle());
        }
        infoText.setText(info.toString());
        return row;
    }
}
