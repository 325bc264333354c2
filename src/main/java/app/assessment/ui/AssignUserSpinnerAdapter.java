/*
 * Shows a list of AssignUserData entries as spinner rows, putting each entry's text into the
 * spinner_row layout. A row view is inflated once, and its TextView is cached in an
 * AssignUserViewHolder stored as the view's tag, so recycled views skip the lookup. Item IDs are
 * simply positions.
 */
package app.assessment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.tasklist.AssignUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for assign user spinner
 */
public class AssignUserSpinnerAdapter extends BaseAdapter {

        LayoutInflater inflater;
        /**
         * The constructor replaces this empty list with the caller's list, keeping the reference
         * rather than a copy; it must not be null, since getCount calls size on it.
         */
        private List<AssignUserData> users = new ArrayList<>();

        /**
         * Initializes the adapter
         */
        public AssignUserSpinnerAdapter(Context applicationContext, List<AssignUserData> users) {
            this.users = users;
            inflater = LayoutInflater.from(applicationContext);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AssignUserViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent; the spinner attaches the returned view itself.
                convertView = inflater.inflate(R.layout.spinner_row, null);
                viewHolder = new AssignUserViewHolder();
                viewHolder.nameText = convertView.findViewById(R.id.spin_priority);
                convertView.setTag(viewHolder);
            } else {
                // Only views made by this method carry an AssignUserViewHolder tag, so this cast
                // relies on the spinner passing back its own rows.
                viewHolder = (AssignUserViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(users.get(i).getText());
            return convertView;
        }

        static class AssignUserViewHolder {
            TextView nameText;
        }

}
