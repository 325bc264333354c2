/*
 * Shows TaskList entries as spinner rows, with each row's text taken from getTaskList and item IDs
 * equal to positions. Each row view is inflated once, and its TextView is cached in a
 * SpinnerViewHolder kept in the view's tag.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.TaskList;

import java.util.List;

public class TaskListSpinnerAdapter extends  BaseAdapter {

    LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, so getCount and getView read whatever it holds at the
     * time of the call.
     */
    private final List<TaskList> taskLists;

    /**
     * Initializes the adapter
     */
    public TaskListSpinnerAdapter(Context applicationContext, List<TaskList> taskLists) {
        this.taskLists = taskLists;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return taskLists.size();
    }

    @Override
    public Object getItem(int i) {
        return taskLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SpinnerViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; the spinner attaches the returned view.
            convertView = inflater.inflate(R.layout.spinner_row, null);
            viewHolder = new SpinnerViewHolder();
            viewHolder.priorityText = convertView.findViewById(R.id.spin_priority);
            convertView.setTag(viewHolder);
        } else {
            // The cast holds only for row views created by this method, which are the only ones
            // given a SpinnerViewHolder tag.
            viewHolder = (SpinnerViewHolder)convertView.getTag();
        }
        viewHolder.priorityText.setText(taskLists.get(i).getTaskList());
        return convertView;
    }

    static class SpinnerViewHolder {
        TextView  priorityText;
    }

}
