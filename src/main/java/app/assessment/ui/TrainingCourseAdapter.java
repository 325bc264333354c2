/*
 * Lists PersonDetails entries as training rows, each showing a course name and course date. Rows
 * are striped: odd positions use the assessment_row color and even positions use white. A
 * TrainingViewHolder caches the row's layout and both text views in the view's tag, so recycled
 * views skip the lookups. Item IDs are positions.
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

/**
 * Adapter for course training Adapter class
 */
public class TrainingCourseAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private final Context context;
    /**
     * The constructor always overwrites this initial empty list with the caller's list, kept by
     * reference.
     */
    private ArrayList<PersonDetails> details = new ArrayList<>();


    public TrainingCourseAdapter (Context context, ArrayList<PersonDetails> details) {
        this.context = context;
        this.details = details;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TrainingViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.employee_training_row, null);
            viewHolder = new TrainingViewHolder();
            // The stripe color is applied to this inner layout, not to the whole row view.
            viewHolder.rowLayout = convertView.findViewById(R.id.linearrestaurantrow2);
            viewHolder.courseNameText = convertView.findViewById(R.id.courseName);
            viewHolder.courseDateText = convertView.findViewById(R.id.courseDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrainingViewHolder)convertView.getTag();
        }
        viewHolder.courseNameText.setText(details.get(i).getCourseName());
        viewHolder.courseDateText.setText(details.get(i).getCourseDate());
        // Both branches set a color because a recycled view keeps its earlier background; for
        // example, position 2 may get the view last used for position 1 and must be reset to
        // white.
        if (i % 2 != 0)
            viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.assessment_row));
        else
            viewHolder.rowLayout.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    /**
     * Holds the views that getView fills in for each row, found once when a row view is first
     * inflated.
     */
    static class TrainingViewHolder {
        TextView  courseNameText;
        TextView courseDateText;
        LinearLayout rowLayout;

    }
}
