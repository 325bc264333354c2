/*
 * Backs a list of users in which each row shows the first name, the last name if present and the
 * PId in brackets, plus a delete icon. addUser skips users whose PId is already listed; otherwise
 * it inserts the new user and re-sorts the list by last name. Tapping a row's delete icon removes
 * that user. After adding or deleting, the optional count TextView is set to the current number of
 * users.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.UserDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserAdapter extends BaseAdapter {
    private final Context context;
    private List<UserDetails> users = new ArrayList<>();
    private final TextView countView;
    private final LayoutInflater inflater;

    /**
     * Duplicates are detected by case-insensitive PId comparison, so an existing "ab12" blocks a
     * new "AB12". The count view is refreshed even when nothing was added.
     */
    public void addUser(UserDetails newUser) {
        boolean contains = false;
        for (UserDetails currentUser : users) {
            if (currentUser.getmPId().equalsIgnoreCase(newUser.getmPId())) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            users.add(0, newUser);
            notifyDataSetChanged();
            // Sorting by last name decides the final order, so inserting at the front does not fix
            // where the new user ends up.
            Collections.sort(users, new LastNameComparator());
        }
        if (countView != null) {
            countView.setText(String.valueOf(users.size()));
        }
    }


    /**
     * Keeps the caller's list by reference; addUser and the delete icon change that same list.
     */
    public UserAdapter(Context context, List<UserDetails> users, TextView countView) {
        this.context = context;
        this.users = users;
        this.countView = countView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enroll_list_item, null);
            holder = new UserViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_UserNameID);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_deleteUser);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        // A missing last name is left out of the label, leaving the first name followed by the
        // bracketed PId.
        if (users.get(position).getmLastname() != null) {
            holder.nameView.setText(users.get(position).getmFirstname() + " " + users.get(position).getmLastname() + " " + "[" + users.get(position).getmPId() + "]");
        } else {
            holder.nameView.setText(users.get(position).getmFirstname() + " " + "[" + users.get(position).getmPId() + "]");
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the user at the position this row had when it was bound. The count view
                // is then updated, or a short toast is shown when no count view was supplied.
                users.remove(position);
                notifyDataSetChanged();
                if (countView != null) {
                    countView.setText(String.valueOf(users.size()));
                } else {
                    Toast.makeText(context, "Count view Null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    class UserViewHolder {
        TextView nameView;
        ImageView deleteButton;
    }

    public class LastNameComparator implements Comparator<UserDetails> {

        @Override
        public int compare(UserDetails lhs, UserDetails rhs) {
            String lhsName = lhs.getmLastname();
            String rhsName = rhs.getmLastname();
            if (lhsName == null || rhsName == null) {
                return lhsName == null ? (rhsName == null ? 0 : -1) : 1;
            }
            return lhsName.compareTo(rhsName);
        }
    }

}
