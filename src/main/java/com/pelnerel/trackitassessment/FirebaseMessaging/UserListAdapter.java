/*
 * Backs a list view of chat users, showing each row as "name (id)" and filtering by name. The
 * constructor inserts a blank entry at index 0 of the caller's list, and both allUserList and
 * filteredData initially point to that same list. ItemFilter builds a new list of matches from
 * allUserList, and publishResults swaps it in as filteredData and refreshes the view. getCount,
 * getItem and getView all read filteredData, so the rows shown always follow the latest filter
 * result.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelnerel.trackitassessment.FirebaseMessaging.Models.ChatUserModel;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements Filterable {
    /**
     * Source for filtering. It is the caller's list object, so it includes the blank entry added
     * by the constructor.
     */
    private ArrayList<ChatUserModel> allUserList = new ArrayList<>();

    /**
     * Rows currently shown. It starts as the same object as allUserList and is replaced on each
     * filter publish.
     */
    private ArrayList<ChatUserModel> filteredData = null;
    private final ItemFilter mFilter = new ItemFilter();
    private final String UserRoleForMessaging;

    private final LayoutInflater layoutInflater;

    public UserListAdapter(Context context, ArrayList<ChatUserModel> userList) {
        this.allUserList = userList;
        this.filteredData = userList;
        ChatUserModel chatUserModel = new ChatUserModel();
        // Because the list is shared, this blank entry appears in allUserList, in filteredData and
        // in the caller's list.
        allUserList.add(0, chatUserModel);
        layoutInflater = LayoutInflater.from(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once at construction and not refreshed afterwards.
        UserRoleForMessaging = pref.getString("USER_MESSAGING_ROLE", "");


    }

    private void initializeViews(int position, ViewHolder viewHolder) {
        try {
            ChatUserModel chatUserModel = getItem(position);

            // Clears any compound drawables so a recycled row shows text only.
            viewHolder.user_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            // For example, name "Ann" and id "7" give "Ann (7)". On any exception the row keeps
            // its previous text.
            viewHolder.user_name.setText(chatUserModel.getUser_Name() + " (" + chatUserModel.getUser_ID() + ")");
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    public int getCount() {
        return filteredData.isEmpty() ? 0 : filteredData.size();
    }


    public ChatUserModel getItem(int position) {
        return filteredData.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so the same user gets a different id after the filter changes.
        return position;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows are inflated without a parent and cache their TextView in a ViewHolder tag,
            // so recycled rows skip findViewById.
            convertView = layoutInflater.inflate(R.layout.listing_user_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }


    protected class ViewHolder {
        private final TextView user_name;

        public ViewHolder(View view) {
            user_name = (TextView) view.findViewById(R.id.user_name);

        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null) {
                // Matching is a case-insensitive substring test, so "an" matches "Ann" and "Dan",
                // and an empty constraint matches every name.
                String filterString = constraint.toString().toLowerCase();

                ArrayList<ChatUserModel> list = allUserList;

                int count = list.size();
                ArrayList<ChatUserModel> nlist = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    if (list.get(i).getUser_Name().toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }

                }

                results.values = nlist;
                results.count = nlist.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown rows with whatever list
            // performFiltering produced.
            filteredData = (ArrayList<ChatUserModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
