/*
 * Supplies the rows of a spinner from a list of Category objects. The count and items come
 * straight from the list given to the constructor, and item ids are just positions. Each row is
 * one inflated layout whose text view shows the category name, and rows are recycled through a
 * view holder kept in the view's tag.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.EventLogger.model.Category;
import com.pelnerel.trackitassessment.R;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * The caller's list itself is stored, not a copy, so later changes to that list are what the
     * spinner shows.
     */
    private final ArrayList<Category> categories;

    public CategorySpinnerAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i,  View view,  ViewGroup viewGroup) {
        final CategoryViewHolder holder;
        // Only a fresh row is inflated and gets a holder in its tag; a recycled row reuses that
        // holder, skipping findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.logger_spinner_item, null);
            holder = new CategoryViewHolder();
            holder.text = (TextView) view.findViewById(R.id.spin_priority);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        // The position must be within the list, or ArrayList.get throws.
        holder.text.setText(categories.get(i).getName());
        return view;
    }

    static class CategoryViewHolder {
        TextView text;
    }
}
