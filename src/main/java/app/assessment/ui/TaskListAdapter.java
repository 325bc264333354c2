/*
 * Feeds an ExpandableListView with one group per TaskList and one child row per task in that list.
 * Group rows show the list name in bold and a task count. Child rows show the assignee, title, due
 * date and status, plus either a risk-matrix badge or a priority label, chosen by the group's
 * isRiskMatrixNeedToShown flag. Each group's status list maps a task's status id to text, and its
 * isEditTask flag decides whether an Edit link appears that opens UpdateTaskActivity with the task
 * and its list.
 */
package app.assessment.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.UpdateTaskActivity;
import com.pelnerel.trackitassessment.models.Status;
import com.pelnerel.trackitassessment.models.TaskList;
import com.pelnerel.trackitassessment.models.Tasks;

import java.io.Serializable;
import java.util.List;

public class TaskListAdapter extends BaseExpandableListAdapter {

  private final Context context;
  /**
   * Kept by reference; group and child positions index straight into this list and each list's
   * tasks.
   */
  private final List<TaskList> taskLists;

  public TaskListAdapter(Context context, List<TaskList> taskLists, androidx.fragment.app.FragmentManager fm) {
    this.context = context;
    this.taskLists = taskLists;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return taskLists.get(groupPosition).getTasks().get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Child ids are positions within the group, which is why hasStableIds reports false.
    return childPosition;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    final Tasks task = (Tasks) getChild(groupPosition, childPosition);
    final TaskList taskList = (TaskList) getGroup(groupPosition);

    // A view is inflated only when none is offered for reuse, so every widget below must be set on
    // every bind to clear a previous task's state.
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.tasklist_child, null);
    }

    TextView assignText = (TextView) convertView.findViewById(R.id.taskAssign);
    TextView titleText = (TextView) convertView.findViewById(R.id.taskTitle);
    TextView dateText = (TextView) convertView.findViewById(R.id.taskDate);
    TextView statusTaskText = (TextView) convertView.findViewById(R.id.taskStatus);
    TextView priorityText = (TextView) convertView.findViewById(R.id.taskPriority);
    TextView matrixText = (TextView) convertView.findViewById(R.id.matrixText);
    FrameLayout matrixLayout = (FrameLayout) convertView.findViewById(R.id.matrixLayout);
    if(taskList.isRiskMatrixNeedToShown())
    {
      matrixLayout.setVisibility(View.VISIBLE);
      priorityText.setVisibility(View.GONE);

      // A missing matrix id or a blank colour shows a black badge with a white "?". Otherwise the
      // task's colour string, such as "#FF0000", becomes the background; Color.parseColor throws
      // IllegalArgumentException for a string it cannot read.
      if(task.getRISKMATRIXID() == null || task.getRISKMATRIXCOLOR().trim().length() <= 0)
      {
        matrixText.setBackgroundColor(Color.parseColor("#000000"));
        matrixText.setTextColor(Color.parseColor("#FFFFFF"));
        matrixText.setText("?");
      }
      else
      {
        matrixText.setBackgroundColor(Color.parseColor(task.getRISKMATRIXCOLOR()));
        matrixText.setTextColor(Color.parseColor("#000000"));
        matrixText.setText(task.getRISKMATRIXVALUE());
      }
    }
    else
    {
      matrixLayout.setVisibility(View.GONE);
      priorityText.setVisibility(View.VISIBLE);

      // Priority 0, 1 and 2 map to Low, Medium and High with matching icons; any other value
      // leaves the label and icon as they were on the reused view.
      switch (Integer.valueOf(task.getPriority())) {
        case 0:
          priorityText.setText("Low");
          priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.low_priority, 0, 0, 0);
          break;

        case 1:
          priorityText.setText("Medium");
          priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.medium_priority, 0, 0, 0);
          break;

        case 2:
          priorityText.setText("High");
          priorityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.high_priority, 0, 0, 0);
          break;
      }
    }

    assignText.setText(task.getAssignToName());
    // A title of "anyType{}" in any case is blanked in the task object itself, so the empty title
    // is also what UpdateTaskActivity receives.
    if (task.getTaskTitle().equalsIgnoreCase("anyType{}")) {
      task.setTaskTitle("");
    }
    titleText.setText(task.getTaskTitle());
    dateText.setText(task.getDueDate());

    // Status ids are compared as strings, ignoring case, and the first match wins. With no match,
    // the status text is left empty.
    statusTaskText.setText("");
    for (Status taskStatus :
            taskLists.get(groupPosition).getTaskStatus()) {
      if(taskStatus.getStatusId().equalsIgnoreCase(String.valueOf(task.getStatusID())))
      {
        statusTaskText.setText(taskStatus.getStatus());
        break;
      }
    }

    TextView editTask = convertView.findViewById(R.id.tv_Edit);
    // Visibility is set in both branches because a reused row may come from a group with the other
    // setting.
    if (!taskLists.get(groupPosition).isEditTask()) {
      editTask.setVisibility(View.GONE);
    } else {
      editTask.setVisibility(View.VISIBLE);
    }

    editTask.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(context, UpdateTaskActivity.class);
        i.putExtra("task", task);
        // The cast needs TaskList to be Serializable at run time, or the tap throws
        // ClassCastException.
        i.putExtra("taskList", (Serializable) taskLists.get(groupPosition));
        context.startActivity(i);
      }
    });


    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Children are counted from the tasks list, not from getTaskCount.
    return taskLists.get(groupPosition).getTasks().size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return taskLists.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return taskLists.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    final TaskList taskList = (TaskList) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.tasklist_group, null);
    }
    TextView tv = (TextView) convertView.findViewById(R.id.expListHeader);
    TextView taskCnt = (TextView) convertView.findViewById(R.id.expTaskCount);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(taskList.getTaskList());
    // The header uses getTaskCount, so a count of 3 shows "3 tasks" whatever the number of child
    // rows.
    taskCnt.setText(taskList.getTaskCount() + " tasks");
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Child rows are not selectable, so tapping a row does nothing by itself; the Edit link is the
    // only action.
    return false;
  }
}
