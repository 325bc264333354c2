package app.assessment.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The adapter for core skill assessment rows
 *
 * This uses ArrayLists of the groups and skills, which have to be rebuilt completely and in entire when a new assessment is loaded
 *
 */
public class AssessmentEventAdapter extends EmptyStateAdapter {

    /**
     * Constructor
     *
     * @param context The activity context (not null)
     */
    public AssessmentEventAdapter(Activity context) {
        activity = context;
    }

    @Override
    public int getCount() {
        // Counts are recomputed only when a recount is flagged. Pair is immutable, so a changed
        // count is stored by replacing the pair at the same index.
        if(needsRecount) {
            totalCount = 0;
            for(int i = 0; i < groups.size(); ++i) {
                final Pair<Integer, CategoryGroup> group = groups.get(i);
                final int rowCount = group.second.rowCount(showCounts);
                totalCount += rowCount;
                if(rowCount != group.first) {
                    groups.remove(group);
                    groups.add(i, new Pair<>(rowCount, group.second));
                }
            }
        }
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // Walks the running total of cached counts. With counts 3, 0, 4, position 3 passes the
        // first group (total 3) and the empty one (still 3), then stops in the third (total 7).
        // That gives offset 0, its header. Offset n > 0 is skillRows[n - 1]. The position must be
        // below getCount().
        int i = 0;
        int rowCount = 0;
        Pair<Integer, CategoryGroup> group;

        do {
            group = groups.get(i++);
            rowCount += group.first;
        } while(rowCount <= position && i < groups.size());

        rowCount -= group.first;

        final int groupPosition = position - rowCount;

        if(groupPosition == 0) {
            return group.second;
        }
        else {
            return group.second.skillRows.get(groupPosition - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and type 1 a skill row. With two view types, the list only hands back
        // a recycled view of the same kind. getView relies on this, because it picks the layout
        // only when inflating.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);

        if (convertView == null){
            if (inflater == null) {
                inflater = LayoutInflater.from(activity);
            }
            final int layoutId;

            if(item instanceof CoreSkillRow) {
                layoutId = R.layout.row_coreskill_assessed_description;
            }
            else {
                layoutId = R.layout.row_marked_event_category;
            }
            convertView = inflater.inflate(layoutId, parent, false);
        }

        if(item instanceof CategoryGroup) {
            bindCategoryView(convertView, (CategoryGroup)item);
        }
        else {
            bindSkillView(convertView, (CoreSkillRow)item);
        }
        return convertView;
    }

    /**
     * @param position The row's position
     * @return A list of events for the row at the given position
     */
    public ArrayList<AssessmentEvent> getEventsAt(int position) {
        final Object item = getItem(position);
        if(item instanceof CoreSkillRow) {
            return ((CoreSkillRow)item).events;
        }
        else {
            return null;
        }
    }

    /**
     * Get the core skill with events at the row at specified position
     *
     * @param position The row's position
     * @return The core skill at position, or null if the position is not a skill row
     */
    public AssessmentFormItem getFormItem(int position) {
        final Object item = getItem(position);
        if(item instanceof CoreSkillRow) {
            return ((CoreSkillRow)item).formItem;
        }
        else {
            return null;
        }
    }

    /**
     * @param position The row's position
     * @return If there is a header row at given position
     */
    public boolean isHeaderPosition(int position) {
        boolean isHeader = false;
        // A header sits at position 0 and wherever the running total equals the position, matching
        // getItem even with zero-count groups. With counts 3, 0, 4, headers are at 0 and 3.
        // Nothing is a header while the adapter is empty.
        if(!isEmpty()) {
            if(position == 0) {
                isHeader = true;
            }
            else {
                int actualPosition = 0;
                for(Pair<Integer, CategoryGroup> group : groups) {
                    actualPosition += group.first;
                    if(position == actualPosition) {
                        isHeader = true;
                        break;
                    }
                }
            }
        }
        return isHeader;
    }

    /**
     * Rebuilds the category groups
     */
    private void rebuildGroups() {
        final ArrayList<AssessmentEvent> events =
                AssessmentUtilities.getAllEventsForAssessment(assessment);
        // Groups follow the order in which their categories first appear in the events, and rows
        // the order of their form items. Each group's rows are then sorted so all-ignored rows
        // come last.
        ArrayList<CategoryGroup> groupsList = new ArrayList<>();
        for(AssessmentEvent event : events) {
            CategoryGroup matchedGroup =
                    findCategoryGroup(groupsList, event.getAssessmentFormItem().getAssessmentCategory());
            if(matchedGroup == null) {
                matchedGroup = new CategoryGroup(event.getAssessmentFormItem().getAssessmentCategory());
                groupsList.add(matchedGroup);
            }
            matchedGroup.addEvent(event);
        }
        for(CategoryGroup group : groupsList) {
            group.sortRows();
        }
        groups = new ArrayList<>();
        for(CategoryGroup group : groupsList) {
            groups.add(new Pair<>(group.rowCount(showCounts), group));
        }
    }

    /**
     * Called when a choice is marked or unmarked
     *
     * @param event The event to call the update for (not null)
     */
    public void onEventUpdated(AssessmentEvent event) {
        // Ignoring an event can change how many rows its group shows, so a recount is flagged. An
        // event whose category has no group only triggers the notification.
        needsRecount = true;
        final CategoryGroup group =
                findGroupInPairs(groups, event.getAssessmentFormItem().getAssessmentCategory());
        if(group != null) {
            group.updateEvent(event);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the current assessment
     *
     * @param assessmentInput The new assessment (not null)
     */
    public void setAssessment(Assessment assessmentInput) {
        assessment = assessmentInput;
        needsRecount = true;
        // A new assessment always starts with counts hidden.
        showCounts = false;
        rebuildGroups();
        // Called directly so totalCount matches the new groups. No change notification is sent
        // here.
        getCount();
    }

    /**
     * Sets that skill rows should also show full counts
     *
     * @param showCountsInput New show counts option
     */
    public void setShowCounts(boolean showCountsInput) {
        showCounts = showCountsInput;
        // Changes every group's row count, so a recount is flagged before notifying.
        needsRecount = true;
        notifyDataSetChanged();
    }



    private CategoryGroup findCategoryGroup(ArrayList<CategoryGroup> groupsList, AssessmentFormCategory category) {
        for(CategoryGroup group : groupsList) {
            if(group.category.equals(category)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns a corresponding CoreSkillRow from a list, or null if there isn't a matching one
     *
     * @param rowsList The list of rows to search through (not null)
     * @param formItem The CoreSkillRow to look for (not null)
     * @return The corresponding CoreSkillRow instance, or null if there isn't one
     */
    private CoreSkillRow findSkillRow(ArrayList<CoreSkillRow> rowsList, AssessmentFormItem formItem) {
        for(CoreSkillRow row : rowsList) {
            if(row.formItem.equals(formItem)) {
                return row;
            }
        }
        return null;
    }

    private CategoryGroup findGroupInPairs(ArrayList<Pair<Integer, CategoryGroup>> groupsList, AssessmentFormCategory category) {
        for(Pair<Integer, CategoryGroup> group : groupsList) {
            if(group.second.category.equals(category)) {
                return group.second;
            }
        }
        return null;
    }

    private void refreshCategory(AssessmentFormCategory category) {
        DatabaseManager manager = DatabaseManager.getInstance();
        Dao<AssessmentFormCategory, Integer> helper =
                manager.getHelper().getGenericDao(AssessmentFormCategory.class);
        try {
            helper.refresh(category);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void bindCategoryView(View view, CategoryGroup group){
        TextView titleText = view.findViewById(R.id.titleText);
        // A category with no name is reloaded from the database first. If the name is still null
        // or empty, the title is left blank.
        if(group.category.getCategoryName() == null) {
            refreshCategory(group.category);
        }
        final String title = group.category.getCategoryName();
        if(title == null || title.isEmpty()) {
            titleText.setText("");
        }
        else {
            titleText.setText(title);
        }
        // Complete groups get a grey header. With showCounts off a complete group has no rows, so
        // this grey header appears only while counts are shown.
        if(group.isComplete()) {
            titleText.setBackgroundColor(activity.getResources().getColor(R.color.android_gray_light_3));
        }
        else {
            titleText.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }
    }

    @SuppressWarnings("deprecation")
    private void bindSkillView(View view, CoreSkillRow row){
        TextView eventCountText = view.findViewById(R.id.eventCount);
        if(showCounts) {
            // Shows the non-ignored count, with the ignored count in parentheses when showCounts
            // is set. For 5 events with 2 ignored, this gives "3 (2)" or "3".
            eventCountText.setText(MessageFormat.format("{0} ({1})", row.events.size() - row.ignoredCount, row.ignoredCount));
        }
        else {
            eventCountText.setText(row.events.size() - row.ignoredCount + "");
        }
        TextView skillNameText = view.findViewById(R.id.coreSkillName);
        skillNameText.setText(row.formItem.getItemName());
        // Rows whose events are all ignored get the disabled stripe. Otherwise the background is
        // cleared, since a recycled view may still carry the stripe.
        if(row.allIgnored()) {
            view.setBackgroundResource(R.drawable.pine_stripe_disabled_pattern);
            Utilities.fixBackgroundRepeat(view);
        }
        else {
            view.setBackgroundDrawable(null);
        }
    }

    class CategoryGroup {

        CategoryGroup(AssessmentFormCategory categoryInput) {
            category = categoryInput;
            skillRows = new ArrayList<>();
            completedCount = 0;
        }

        /**
         * Adds the event to the matching CoreSkillRow within, or creates a new CoreSkillRow if there isn't a matching one
         *
         * @param event The event with a description to be added (not null)
         */
        void addEvent(AssessmentEvent event) {
            CoreSkillRow skillRowMatch =
                    findSkillRow(skillRows, event.getAssessmentFormItem());
            if(skillRowMatch == null) {
                skillRows.add(new CoreSkillRow(event));
            }
            else {
                skillRowMatch.addEvent(event);
            }
        }

        /**
         * Does sorting so all rows with all ignored elements are at the end, and
         * sets completedCount to the number of rows with all elements ignored
         */
        void sortRows() {
            // Moves all-ignored rows to the end and keeps the order within both parts. removeAll
            // matches rows by form item through equals.
            ArrayList<CoreSkillRow> allIgnoredSkills = new ArrayList<>();
            completedCount = 0;
            for(CoreSkillRow skillRow : skillRows) {
                if(skillRow.allIgnored()) {
                    ++completedCount;
                    allIgnoredSkills.add(skillRow);
                }
            }
            skillRows.removeAll(allIgnoredSkills);
            skillRows.addAll(skillRows.size(), allIgnoredSkills);
        }

        /**
         * Also true for a group with no skill rows (0 == 0).
         */
        boolean isComplete() {
            return completedCount == skillRows.size();
        }

        /**
         * With completed set, this counts every skill row plus the header. Otherwise a complete
         * group is hidden, header included, and any other group shows its header plus its active
         * rows. This relies on sortRows having put completed rows last. For 4 rows with 1 all
         * ignored, it gives 5 or 4.
         */
        public int rowCount(boolean completed) {
            if(completed) {
                return skillRows.size() + 1;
            }
            else if(isComplete()) {
                return 0;
            }
            else {
                return skillRows.size() + 1 - completedCount;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Groups are equal when their categories are equal.
            return obj instanceof CategoryGroup && ((CategoryGroup)obj).category.equals(category);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * @param event The event that has been checked/un-checked (not null)
         */
        void updateEvent(AssessmentEvent event) {
            final CoreSkillRow row = findSkillRow(skillRows, event.getAssessmentFormItem());
            if(row != null) {
                row.refreshEvent(event);
            }
            // Resorted after the refresh, since the event's ignored state may have changed.
            sortRows();
        }

        AssessmentFormCategory category;
        ArrayList<CoreSkillRow> skillRows;
        private int completedCount;
    }

    /**
     * Skill row subrow
     */
    class CoreSkillRow {

        CoreSkillRow(AssessmentEvent event) {
            formItem = event.getAssessmentFormItem();
            ignoredCount = 0;
            addEvent(event);
        }

        /**
         * @return true if all rows should be ignored
         */
        boolean allIgnored() {
            // A row with no events counts as all ignored.
            return events == null || events.size() == ignoredCount;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof CoreSkillRow && formItem.equals(((CoreSkillRow)obj).formItem);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        void refreshEvent(AssessmentEvent event) {
            DatabaseManager manager = DatabaseManager.getInstance();
            Dao<AssessmentEvent, Integer> helper =
                    manager.getHelper().getGenericDao(AssessmentEvent.class);
            ignoredCount = 0;
            // Reloads from the database each stored event equal to the given one, then counts every
            // ignored event in the row. A SQLException is reported through FirebasePostException
            // and that event is not counted.
            for(AssessmentEvent matchingEvent : events) {
                if(matchingEvent.equals(event)) {
                    try {
                        helper.refresh(matchingEvent);
                    } catch (SQLException e) {
                        FirebasePostException.postException(e);
                        continue;
                    }
                }
                if(matchingEvent.isIgnored()) {
                    ++ignoredCount;
                }
            }
        }

        void addEvent(AssessmentEvent event) {
            // The list is created with the first event. ignoredCount counts the events that were
            // ignored when they were added.
            if(events == null) {
                events = new ArrayList<>();
            }
            events.add(event);
            if(event.isIgnored()) {
                ++ignoredCount;
            }
        }

        /**
         * All Assessment events for this row
         */
        private ArrayList<AssessmentEvent> events;
        private final AssessmentFormItem formItem;
        int ignoredCount;
    }

    private LayoutInflater inflater = null;
    private Assessment assessment = null;
    private final Activity activity;
    /**
     * Each pair holds a group's cached row count and the group itself. Every group takes a header
     * row followed by its skill rows, in group order. getItem and isHeaderPosition read only these
     * cached counts. The field stays null until setAssessment is called.
     */
    private ArrayList<Pair<Integer, CategoryGroup>> groups = null;
    private int totalCount = 0;
    private boolean needsRecount = true;
    private boolean showCounts = false;

}
