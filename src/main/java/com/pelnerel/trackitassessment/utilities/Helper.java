package com.pelnerel.trackitassessment.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class Helper {
    /**
     * Sets the list's height to all item heights plus dividers so every row is visible without
     * scrolling. For example, 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
     */
    public static void getListViewSize(ListView listView) {

        Adapter myListAdapter = listView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //sum the measured height of every list item
        int totalHeight = 0;
        for (int position = 0; position < myListAdapter.getCount(); position++) {
            // Passing a null convertView inflates a fresh view for every row.
            View listItem = myListAdapter.getView(position, null, listView);
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The list's width bounds each item once the list has been laid out; before that it is
            // 0, and each item reports its natural size.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED), 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        listView.setLayoutParams(params);


    }
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Uses the list's current width as an upper bound; before the list has been laid out it
        // is 0, so rows are then measured at their natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as convertView, so an adapter that recycles views
            // creates only one.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
