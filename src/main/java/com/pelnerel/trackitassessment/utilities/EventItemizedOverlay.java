/*
 * Draws assessment events on a map as markers, one per (GeoPoint, AssessmentEvent) pair, filtered
 * by one of four display states. setItems stores the full list and builds the unignored subset.
 * refresh switches state and, for the two core-skill states, builds subsets limited to one form
 * item. size and createItem read the list for the current state, and populate rebuilds the overlay
 * items from them. Each marker shows whether its event is ignored, scored non-negative or scored
 * negative. ignoreStateChanged copies an event's ignored flag and rebuilds the lists.
 */
package com.pelnerel.trackitassessment.utilities;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;

import java.util.ArrayList;

public class EventItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    /**
     * The values are ordered so that a test of >= STATE_CORE_SKILL_ALL picks out exactly the two
     * core-skill states.
     */
    public static final int STATE_ALL = 0;
    public static final int STATE_ALL_EXCLUDE_IGNORED = 1;
    public static final int STATE_CORE_SKILL_ALL = 2;
    public static final int STATE_CORE_SKILL_EXCLUDE_IGNORED = 3;

    static final String TAG = "EventItemizedOverlay";

    Drawable mNegativeMarker;
    Drawable mPositiveMarker;
    Drawable mIgnoredMarker;

    /**
     * Until setItems runs, this state makes size read mUnignoredIndexes, which is still null.
     */
    int mCurrentDisplayStatus = STATE_ALL_EXCLUDE_IGNORED;
    /**
     * Holds the caller's list itself; getOverlayData hands back that same list, and the derived
     * lists share its pair objects.
     */
    ArrayList<Pair<GeoPoint, AssessmentEvent>> mOverlays = null;
    ArrayList<Pair<GeoPoint, AssessmentEvent>> mCoreSkillIndexes;
    AssessmentFormItem mCurrentCoreSkill = null;
    ArrayList<Pair<GeoPoint, AssessmentEvent>> mUnignoredIndexes;
    ArrayList<Pair<GeoPoint, AssessmentEvent>> mCoreSkillUnignoredIndexes;

    /**
     * boundCenterBottom places each marker's bottom centre on its point on the map.
     */
    public EventItemizedOverlay(Drawable negativeMarker, Drawable positiveMarker, Drawable ignoredMarker) {
        // The default marker; createItem sets each item's own marker, the negative one included.
        super(negativeMarker);

        mNegativeMarker = boundCenterBottom(negativeMarker);
        mPositiveMarker = boundCenterBottom(positiveMarker);
        mIgnoredMarker = boundCenterBottom(ignoredMarker);
    }

    /******************************************
     * Private Methods
     *****************************************/

    private Pair<GeoPoint, AssessmentEvent> findPair(AssessmentEvent event) {
        Pair<GeoPoint, AssessmentEvent> foundPair = null;
        if(mOverlays != null) {
            for (Pair<GeoPoint, AssessmentEvent> pair : mOverlays) {
                if (pair.second.equals(event)) {
                    foundPair = pair;
                    break;
                }
            }
        }
        return foundPair;
    }

    /**
     * Rebuilds both core-skill lists from scratch in master-list order. It needs mOverlays set and
     * a non-null form item on every event, since equals is called on that form item.
     */
    private void initCoreSkillIndexes() {
        mCoreSkillIndexes = new ArrayList<>();
        mCoreSkillUnignoredIndexes = new ArrayList<>();
        for(int iii = 0; iii < mOverlays.size(); iii++) {
            Pair<GeoPoint, AssessmentEvent> pair = mOverlays.get(iii);
            if(pair.second.getAssessmentFormItem().equals(mCurrentCoreSkill)) {
                mCoreSkillIndexes.add(pair);
                if(!pair.second.isIgnored()) {
                    mCoreSkillUnignoredIndexes.add(pair);
                }
            }
        }
    }

    /**
     * Keeps the master-list order, so indexes into this list follow the original order of events.
     */
    private void sortIgnoredItems() {
        mUnignoredIndexes = new ArrayList<>();
        for(int iii = 0; iii < mOverlays.size(); iii++) {
            Pair<GeoPoint, AssessmentEvent> pair = mOverlays.get(iii);
            if(!pair.second.isIgnored()) {
                mUnignoredIndexes.add(pair);
            }
        }
    }

    /******************************************
     * Protected Methods
     *****************************************/

    @Override
    protected OverlayItem createItem(int i) {

        Pair<GeoPoint, AssessmentEvent> pair = null;

        switch (mCurrentDisplayStatus) {
            case STATE_ALL:
                pair = mOverlays.get(i);
                break;
            case STATE_ALL_EXCLUDE_IGNORED:
                pair = mUnignoredIndexes.get(i);
                break;
            case STATE_CORE_SKILL_ALL:
                pair = mCoreSkillIndexes.get(i);
                break;
            case STATE_CORE_SKILL_EXCLUDE_IGNORED:
                pair = mCoreSkillUnignoredIndexes.get(i);
                break;
        }

        // An unknown display state gives no pair: log and return null (nothing will be displayed).
        if(pair == null) {
            Log.e(TAG, "createItem() OverlayItems have gone out of sync.");
            Log.e(TAG, toStringDebug());
        }
        else {
            // Create the overlay item based on the geopoint and event.
            OverlayItem overlayItem = new OverlayItem(pair.first, pair.second.getAssessmentFormItem().getItemName(), null);

            // set the marker based on ignored/ positive/ negative (default)
            if (pair.second.isIgnored()) {
                overlayItem.setMarker(mIgnoredMarker);
            } else if (pair.second.getScore() >= 0) {
                overlayItem.setMarker(mPositiveMarker);
            } else {
                overlayItem.setMarker(mNegativeMarker);
            }

            return overlayItem;
        }

        return null;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The superclass draws the default rendering. On the non-shadow pass each item is then
        // drawn again with its own marker, using the focused state for the focused item. pt is
        // passed back into toPixels so the loop reuses one Point object.
        super.draw(canvas, mapView, shadow);

        if (!shadow) {
            Projection projection = mapView.getProjection();
            Point pt = null;
            for (int iii = 0; iii < size(); iii++) {
                OverlayItem item = getItem(iii);
                pt = projection.toPixels(item.getPoint(), pt);

                Drawable marker = boundCenterBottom(item.getMarker(getFocus() == item ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0));
                drawAt(canvas, marker, pt.x, pt.y, shadow);
            }
        }
    }

    @Override
    protected boolean onTap(int index) {
        Log.i(TAG, "onTap() MapView item tapped at index: " + index);
        OverlayItem item = getItem(index);
        setFocus(item);
        return true;
    }

    /******************************************
     * Public Methods
     *****************************************/

    public GeoPoint getLocationForEvent(AssessmentEvent event) {
        Pair<GeoPoint, AssessmentEvent> pair = findPair(event);
        return pair == null ? null : pair.first;
    }

    public ArrayList<Pair<GeoPoint, AssessmentEvent>> getOverlayData() {
        return mOverlays;
    }

    /**
     * The stored event takes the ignored flag from the event argument. The lists are rebuilt and
     * repopulated; the core-skill lists only while a core-skill state is shown.
     */
    public void ignoreStateChanged(AssessmentEvent event, boolean ignored) {
        Pair<GeoPoint, AssessmentEvent> pair = findPair(event);
        if (pair != null) {
            if (pair.second.isIgnored() != event.isIgnored()) {
                pair.second.setIgnored(event.isIgnored());
            }
            sortIgnoredItems();
            if (mCurrentDisplayStatus >= STATE_CORE_SKILL_ALL) {
                initCoreSkillIndexes();
            }
            // The lists were just rebuilt, so an old focus index could point at a different item;
            // it is cleared before populate.
            setLastFocusedIndex(-1);
            populate();
        }
    }

    public void refresh(int displayStatus, AssessmentFormItem coreSkill) {
        // Core skill states need data, a changed state and a skill; the other states always refresh.
        if (mOverlays != null && displayStatus != mCurrentDisplayStatus && displayStatus >= STATE_CORE_SKILL_ALL
                && coreSkill != null || displayStatus < STATE_CORE_SKILL_ALL) {
            // && binds tighter than ||. For example, refresh(3, skill) from state 2 with items
            // loaded proceeds. refresh(2, anotherSkill) while already in state 2 does nothing.
            // refresh(0, null) or refresh(1, null) always proceeds.
            mCurrentDisplayStatus = displayStatus;
            if (displayStatus >= STATE_CORE_SKILL_ALL) {
                mCurrentCoreSkill = coreSkill;
                initCoreSkillIndexes();
            }
            setLastFocusedIndex(-1);
            populate();
        }
    }

    public void setItems(ArrayList<Pair<GeoPoint, AssessmentEvent>> overlays) {
        mOverlays = overlays;
        // The unignored list must exist before refresh, because populate calls size and
        // createItem, which read it in the default state.
        sortIgnoredItems();
        refresh(STATE_ALL_EXCLUDE_IGNORED, null);
    }

    @Override
    public int size() {
        int size;
        switch (mCurrentDisplayStatus) {
            case STATE_ALL_EXCLUDE_IGNORED:
                size = mUnignoredIndexes.size();
                break;
            case STATE_CORE_SKILL_ALL:
                size = mCoreSkillIndexes.size();
                break;
            case STATE_CORE_SKILL_EXCLUDE_IGNORED:
                size = mCoreSkillUnignoredIndexes.size();
                break;
            default:
                size = mOverlays == null ? 0 : mOverlays.size();
                break;
        }
        return size;
    }

    /**
     * Lists the state followed by each event's id, ignored flag and item name, one per line;
     * createItem logs it when a pair cannot be found.
     */
    public String toStringDebug() {
        StringBuilder builder = new StringBuilder();
        builder.append("Currently showing: " + mCurrentDisplayStatus + "\n");
        if (mOverlays == null) {
            builder.append("mOverlays list is null.\n");
        } else {
            for (Pair<GeoPoint, AssessmentEvent> pair : mOverlays) {
                builder.append(pair.second.getmId() + " - "
                        + pair.second.isIgnored() + " - "
                        + pair.second.getAssessmentFormItem().getItemName());
                builder.append('\n');
            }
        }
        return builder.append("========================").toString();
    }
}
