package app.assessment.ui;

import android.content.Context;

import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row per form item, whose value is that item's event list. Items whose events are all ignored
 * are kept at the end of itemOrder, after the first activeCount items.
 */
public abstract class AssessmentItemAdapter2 extends EmptyStateAdapter {

    /**
     * Constructor
     *
     * @param context The activity context (not null)
     */
    public AssessmentItemAdapter2(Context context) {
        this.context = context;
        // Integer.MAX_VALUE means there are no all-ignored items, so getCount uses the full map
        // size.
        activeCount = Integer.MAX_VALUE;
        eventsByItem = new HashMap<>(1);
        itemOrder = new ArrayList<>(1);
    }

    /**
     * Groups the events by their form item
     *
     * @param events The list of events to load (not null)
     */
    private void loadEvents(ArrayList<AssessmentEvent> events) {
        eventsByItem = new HashMap<>();
        itemOrder = new ArrayList<>();
        for(AssessmentEvent event : events) {
            // The map is keyed by form item, so grouping depends on AssessmentFormItem's equals
            // and hashCode. itemOrder keeps the order of first appearance.
            if(eventsByItem.containsKey(event.getAssessmentFormItem())) {
                eventsByItem.get(event.getAssessmentFormItem()).add(event);
            }
            else {
                ArrayList<AssessmentEvent> eventList = new ArrayList<>();
                eventList.add(event);
                eventsByItem.put(event.getAssessmentFormItem(),eventList);
                itemOrder.add(event.getAssessmentFormItem());
            }
        }
        reorderItems();
    }

    /**
     * Returns the list itself if ignored events are shown, else a new list with ignored elements removed
     *
     * @param toReturn The list to filter
     * @return The filtered list
     */
    private List<AssessmentEvent> filterIgnored(List<AssessmentEvent> toReturn) {
        // When ignored events are shown, the map's own list is returned, not a copy.
        if(!showIgnored) {
            List<AssessmentEvent> unignoredEvents = new ArrayList<>();
            for(AssessmentEvent event : toReturn) {
                if(!event.isIgnored()) {
                    unignoredEvents.add(event);
                }
            }
            toReturn = unignoredEvents;
        }
        return toReturn;
    }

    /**
     * Reorders the items so all items with only ignored scores are at the end
     */
    private void reorderItems() {
        List<AssessmentFormItem> completedItems = new ArrayList<>();
        for(List<AssessmentEvent> events : eventsByItem.values()) {
            boolean allIgnored = true;
            for(AssessmentEvent event : events) {
                if(!event.isIgnored()) {
                    allIgnored = false;
                    break;
                }
            }
            if(allIgnored) {
                // All-ignored items are collected from the HashMap's values, so their order at the
                // end follows map iteration, not event order. For A, B, C with only B all ignored,
                // the order becomes A, C, B and activeCount is 2.
                completedItems.add(events.get(0).getAssessmentFormItem());
            }
        }
        if(!completedItems.isEmpty()) {
            itemOrder.removeAll(completedItems);
            activeCount = itemOrder.size();
            itemOrder.addAll(completedItems);
        }
        else {
            activeCount = Integer.MAX_VALUE;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return The form item at the specified row
     */
    public AssessmentFormItem getFormItem(int row) {
        return itemOrder.get(row);
    }

    public List<AssessmentEvent> getEventsAt(int row) {
        return filterIgnored((List<AssessmentEvent>)getItem(row));
    }

    @Override
    public int getCount() {
        if(isHidden()) {
            return 0;
        }
        else {
            // While ignored items are hidden, only the first activeCount rows are shown.
            // Integer.MAX_VALUE falls through to the full size.
            if (showIgnored || activeCount >= eventsByItem.size()) {
                return eventsByItem.size();
            } else {
                return activeCount;
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return eventsByItem.get(itemOrder.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i + 201L;
    }

    /**
     * Sets the current assessment
     *
     * @param assessmentInput The new assessment (not null)
     * @param showIgnoredEvents If ignored events should be shown
     */
    public void setAssessment(Assessment assessmentInput, boolean showIgnoredEvents) {
        loadEvents(AssessmentUtilities.getAllEventsForAssessment(assessmentInput));
        // Set to the opposite value first so setShowIgnored always sees a change and applies the
        // requested value.
        showIgnored = !showIgnoredEvents;
        setShowIgnored(showIgnoredEvents);
    }

    /**
     * Sets if the adapter should show ignored items
     *
     * @param showIgnoredInput If ignored items should be shown
     */
    public void setShowIgnored(boolean showIgnoredInput) {
        if(showIgnored != showIgnoredInput) {
            // Ignored states may have changed since the last load, so the order is rebuilt before
            // ignored items are hidden.
            if(!showIgnoredInput) {
                reorderItems();
            }
            showIgnored = showIgnoredInput;
        }
        if (!isHidden()) {
            notifyDataSetChanged();
        }
    }

    private boolean showIgnored;
    private Context context;
    private HashMap<AssessmentFormItem,List<AssessmentEvent>> eventsByItem;
    private ArrayList<AssessmentFormItem> itemOrder;
    private int activeCount;
}
