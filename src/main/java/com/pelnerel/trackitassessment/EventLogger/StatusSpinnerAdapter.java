/*
 * Supplies spinner rows from a list of Status objects, in the same way as the category spinner.
 * Count and items come from the constructor's list and ids are positions. Each row shows the
 * status name in one inflated layout, recycled through a holder stored in the view's tag.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.EventLogger.model.Status;
import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

public class StatusSpinnerAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * The caller's list is stored directly, so changes made to it show in the spinner.
     */
    private final ArrayList<Status> statuses;

    public StatusSpinnerAdapter(Context context, ArrayList<Status> statuses) {
        this.statuses = statuses;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i,  View view,  ViewGroup viewGroup) {
        final StatusViewHolder holder;
        // A fresh row is inflated once and given a holder; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.logger_spinner_item, null);
            holder = new StatusViewHolder();
            holder.text = (TextView) view.findViewById(R.id.spin_priority);
            view.setTag(holder);
        } else {
            holder = (StatusViewHolder) view.getTag();
        }

        // The position must be within the list, or ArrayList.get throws.
        holder.text.setText(statuses.get(i).getName());
        return view;
    }

    static class StatusViewHolder {
        TextView text;
    }
}
