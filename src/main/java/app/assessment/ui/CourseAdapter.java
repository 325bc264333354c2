/*
 * Adapts a list of Courses into rows for an Android adapter view, showing one course name per row.
 * Rows are inflated from the text_view_field layout and reuse a small holder object stored as the
 * view tag, so the name TextView is looked up only once per inflated row.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Courses;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
    private final Context context;
    private List<Courses> courses = new ArrayList<>();
    private final Spinner spinner;
    private final LayoutInflater inflater;

    /**
     * Keeps the caller's list by reference rather than copying it, so later edits to that list
     * appear here once the view is refreshed.
     */
    public CourseAdapter(Context context, List<Courses> courses, Spinner spinner) {
        this.context = context;
        this.courses = courses;
        this.spinner = spinner;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves to a different course whenever the list is
        // reordered or shortened.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        // A recycled row already carries its holder in the tag; only a freshly inflated row needs
        // the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_view_field, null);
            holder = new CourseViewHolder();
            holder.courseNameView = (TextView) convertView.findViewById(R.id.tv_courseName);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        holder.courseNameView.setText(courses.get(position).getCourseName());
        return convertView;
    }
    class CourseViewHolder {
        TextView courseNameView;
    }
}
