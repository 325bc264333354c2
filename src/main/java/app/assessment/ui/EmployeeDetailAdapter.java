/*
 * Shows a list of strings as rows of the employee_detail layout, one string per row. getView
 * reuses recycled rows through a view holder stored in the row's tag, so findViewById runs only
 * when a row is first inflated.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

public class EmployeeDetailAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<String> items = new ArrayList<>();

    LayoutInflater inflater;

	public EmployeeDetailAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		// The caller's list is kept by reference, so changes to it appear once the adapter is told
		// the data changed.
		this.items = items;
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
		EmployeeViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			convertView = this.inflater.inflate(R.layout.employee_detail, null);
			holder = new EmployeeViewHolder();

				holder.nameText=(TextView)convertView.findViewById(R.id.employee_detail);
				holder.layout=(LinearLayout)convertView.findViewById(R.id.employee_layout);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so only the text needs rebinding.
			holder = (EmployeeViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position));

		return convertView;
	}

	static class EmployeeViewHolder {
		TextView nameText;
		LinearLayout layout;
	}
}
