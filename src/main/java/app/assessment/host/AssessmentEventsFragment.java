/*
 * Drives a three-level drill-down panel: level 0 is the starting view, level 1 shows one form
 * item's title, description and events, and level 2 shows one event's attachments. setAssessment
 * and onCreateView both lead into loadSessions, which builds the adapters and returns to level 0.
 * Sidebar taps call showEvent, and the public showAttachments opens level 2; both end in
 * navigateToLevel, which swaps the ViewAnimator child and updates the heading and back control.
 * markedMode, read by every step, picks the colour scheme, the heading text and the flag handed to
 * each adapter. Landscape uses an in-layout back button and heading, while portrait hides the
 * navigation bar and uses the action bar's up arrow.
 */
package app.assessment.host;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import app.assessment.ui.AssessmentEventAdapter;
import app.assessment.ui.AttachmentAdapter;
import app.assessment.ui.EventListAdapter2;

public class AssessmentEventsFragment extends Fragment {
    /**
     * Set in onCreate; it is cast to PostAssessmentActivity wherever the overview fragment is
     * needed, which happens only in landscape code paths.
     */
    AppCompatActivity activity;

    private ListView eventsList;
    private ListView sidebarEventsList = null;
    private ListView sidebarAttachmentsList = null;
    private AssessmentEventAdapter sessionAdapter = null;
    private EventListAdapter2 eventListAdapter = null;
    private AttachmentAdapter attachmentsAdapter = null;
    private ViewAnimator viewAnimator = null;
    private ImageButton backButton = null;
    private TextView coreSkillTitle = null;
    private TextView coreSkillDescription = null;
    private TextView detailHeading = null;
    private ViewGroup navigationBar = null;
    private TextView showMoreButton = null;
    private Assessment assessment;
    /**
     * Starts true; most adapter calls pass its negation, so false selects the edit headings and
     * the orange and red styling.
     */
    private boolean markedMode = true;
    /**
     * Flipped by the description click listener and reset to false in showEvent and onCreateView,
     * so a newly shown item starts collapsed.
     */
    private boolean descriptionExpanded;
    /**
     * Assigned in showEvent from the overview fragment's selectTab result, in landscape only; the
     * back button reads it to decide whether to clear that fragment's pending items.
     */
    private boolean hasCircuitOverview = false;
    /**
     * Set only in onCreateView when an assessment was already present; after that, setAssessment
     * no longer reloads.
     */
    private boolean hasAssessmentData = false;
    /**
     * Set at the end of onCreateView, once the views exist, so setAssessment calls loadSessions
     * only when it has views to fill.
     */
    private boolean viewCreated = false;
    private AnimationSet moveRightAnimation = null;
    private AnimationSet moveLeftAnimation = null;
    /**
     * Kept equal to the ViewAnimator's child index (0, 1 or 2); it starts at 0 and changes only in
     * navigateToLevel and loadSessions.
     */
    private int currentLevel;
    // 1 unless the device is in portrait orientation, then 0
    private int layoutMode = 1;

    /**
     * loadSessions fills this with each session id as a string and hands it to
     * SessionEventsAdapter. It is cleared before each fill.
     */
    ArrayList<String> sessionIds = new ArrayList<>();

    /**
     * Example: 150 characters whose first space at or after index 124 is at index 130 become the
     * first 130 characters plus "..."; 150 characters with no such space stay whole because 150 is
     * under 188; 200 characters with no such space are cut to 124. Text under 124 characters is
     * returned unchanged.
     */
    private String ellipsizeText(String plainText) {

        // Cut long text at the first space from maxLength on, or at maxLength itself
        // when there is no such space and the text is much longer

        final int maxLength = 124;
        String ellipsizedText = plainText;
        if (plainText.length() >= maxLength) {
            int cutAt = plainText.indexOf(' ', maxLength);
            if (cutAt != -1) {
                ellipsizedText = plainText.substring(0, cutAt);
            }
            else {
                if (plainText.length() >= 188) {
                    ellipsizedText = plainText.substring(0, maxLength);
                }
            }
        }
        // The suffix is added only when text was cut; a cut ending in '.' gets two more dots, so
        // it still ends with exactly three.
        if (!ellipsizedText.equals(plainText)) {
            ellipsizedText += (ellipsizedText.charAt(ellipsizedText.length() - 1) == '.' ? ".." : "...");
        }
        return ellipsizedText;
    }

    private void updateHeading() {
        // detailHeading is looked up only in landscape, so in portrait this method always returns
        // here.
        if (detailHeading == null) {
            return; // may get invoked before view is created
        }
        // Level 0 falls to the default branch; in the unmarked mode, levels 0 and 1 share one
        // string.
        switch(currentLevel) {
            default:
                detailHeading.setText(markedMode ?
                    R.string.marked_assessment_items :
                    R.string.select_items_to_edit);
                break;
            case 1:
                detailHeading.setText(markedMode ?
                        R.string.assessment_item_events :
                        R.string.select_items_to_edit);
                break;
            case 2:
                detailHeading.setText(markedMode ?
                    "Event Attachments" :
                    "Edit Event Attachments");
                break;
        }
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Opens level 1 for a sidebar row: position indexes sessionAdapter, and the caller has already
     * skipped header rows. That adapter supplies the events for eventListAdapter and the form item
     * for the title and description.
     */
    public void showEvent(int position) {

        List<AssessmentEvent> events = sessionAdapter.getEventsAt(position);

        descriptionExpanded = false;
        AssessmentFormItem formItem = sessionAdapter.getFormItem(position);

        Utilities.set(Utilities.ViewProperty.TV_TEXT, coreSkillTitle, formItem.getItemName());

        // A form item without a default description is treated as blank, which hides both the
        // description and its toggle.
        String description = (formItem.getDefaultDescription() == null)
                ? ""
                : formItem.getDefaultDescription().getDescription();

        if (description.trim().isEmpty()) {
            Utilities.set(Utilities.ViewProperty.VISIBILITY, showMoreButton, View.GONE);
            Utilities.set(Utilities.ViewProperty.VISIBILITY, coreSkillDescription, View.GONE);
        }
        else {
            Utilities.set(Utilities.ViewProperty.VISIBILITY, coreSkillDescription, View.VISIBLE);
            final String ellipsizedText = ellipsizeText(description);
            final String fullText = description;
            Utilities.set(Utilities.ViewProperty.TV_TEXT, coreSkillDescription, ellipsizedText);

            if (!ellipsizedText.equals(fullText)) {
                Utilities.set(Utilities.ViewProperty.VISIBILITY, showMoreButton, View.VISIBLE);

                // The listener captures this item's two texts and is attached to both the arrow
                // and the description, so a tap on either swaps the text and the arrow icon.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        descriptionExpanded = !descriptionExpanded;
                        if (descriptionExpanded) {
                            Utilities.set(Utilities.ViewProperty.TV_TEXT, coreSkillDescription, fullText);
                            Utilities.set(Utilities.ViewProperty.BACKGROUND_RESOURCE,showMoreButton, R.drawable.ic_arrow_drop_up);
                        } else {
                            Utilities.set(Utilities.ViewProperty.TV_TEXT, coreSkillDescription, ellipsizedText);
                            Utilities.set(Utilities.ViewProperty.BACKGROUND_RESOURCE, showMoreButton, R.drawable.ic_arrow_drop_down);
                        }
                    }
                };

                if (showMoreButton != null) {showMoreButton.setOnClickListener(onClickListener); }
                if (coreSkillDescription != null) { coreSkillDescription.setOnClickListener(onClickListener); }
            }
            else {
                Utilities.set(Utilities.ViewProperty.VISIBILITY, showMoreButton, View.GONE);
                // Listeners are removed when no toggle is needed; otherwise a tap would bring back
                // a previous item's captured text.
                if (showMoreButton != null) {showMoreButton.setOnClickListener(null); }
                if (coreSkillDescription != null) { coreSkillDescription.setOnClickListener(null); }
            }
        }
        eventListAdapter.setEvents(events, !markedMode);
        navigateToLevel(1);

        // In landscape, the assignment records whether the overview fragment could select its
        // CircuitOverview tab; if it could, the first event's form item is shown on its map. In
        // portrait, && short-circuits and hasCircuitOverview keeps its earlier value.
        if ((layoutMode == 1) &&
                (hasCircuitOverview = ((PostAssessmentActivity) activity).getOverviewFragment().selectTab("CircuitOverview"))) {
            ((PostAssessmentActivity) activity).getOverviewFragment().showMapItem(events.get(0).getAssessmentFormItem());
        }
    }

    /**
     * Needs eventsList and viewAnimator from onCreateView and a non-null assessment. Each call
     * replaces both adapters rather than updating them.
     */
    public void loadSessions() {
        sessionAdapter = new AssessmentEventAdapter(activity);
        sessionAdapter.setAssessment(assessment);

        // The list is cleared first, so repeated loads do not duplicate ids; each session id is
        // stored as its decimal string.
        sessionIds.clear();
        for (AssessmentSession session : assessment.getAssessmentSessions()) {
            sessionIds.add(""+ session.getId());
        }

        eventListAdapter = new EventListAdapter2(activity, this, sessionIds);
        eventsList.setAdapter(eventListAdapter);

        // Jumps straight to child 0 without navigateToLevel, so no transition or back-button
        // change runs here.
        currentLevel = 0;
        viewAnimator.setDisplayedChild(0);
        if (sidebarEventsList != null) {
            sidebarEventsList.setAdapter(sessionAdapter);
            sidebarEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Header rows and negative positions are ignored; any other row opens level 1
                    // for that position.
                    if (i >= 0 && !sessionAdapter.isHeaderPosition(i)) {
                        showEvent(i);
                    }
                }
            });
        }
        sessionAdapter.notifyDataSetChanged();
    }

    /**
     * Works only after loadSessions has created sessionAdapter.
     */
    public void markEvent(AssessmentEvent event) {
        sessionAdapter.onEventUpdated(event);
    }

    /**
     * Both callers of loadSessions call this afterwards, and showAttachments sets the flag on its
     * own adapter, so every adapter receives the current mode.
     */
    public void setMarkedMode(boolean markedMode) {
        this.markedMode = markedMode;
        if (markedMode) {
            Utilities.set(Utilities.ViewProperty.BACKGROUND_RESOURCE, navigationBar, R.drawable.pine_stripe_green_pattern);
            Utilities.set(Utilities.ViewProperty.IMAGE_RESOURCE, backButton, R.drawable.green_back_button);
            Utilities.set(Utilities.ViewProperty.BACKGROUND_COLOR, backButton, R.color.vaa_green_light_3);
        }
        else {
            Utilities.set(Utilities.ViewProperty.BACKGROUND_RESOURCE, navigationBar, R.drawable.pine_stripe_orange_pattern);
            Utilities.set(Utilities.ViewProperty.IMAGE_RESOURCE, backButton, R.drawable.red_back_button);
            Utilities.set(Utilities.ViewProperty.BACKGROUND_COLOR, backButton, R.color.vaa_red_light_1);
        }
        updateHeading();

        // Each adapter stays null until loadSessions or showAttachments creates it, hence the
        // checks.
        if (eventListAdapter != null) {
            eventListAdapter.applyIgnoreFilter(!markedMode);
        }
        if (attachmentsAdapter != null) {
            attachmentsAdapter.setShowAll(!markedMode, true);
        }
        if (sessionAdapter != null) {
            sessionAdapter.setShowCounts(!markedMode);
        }
        Utilities.fixBackgroundRepeat(navigationBar);
    }

    /**
     * If the view already exists but had no assessment at creation, load now; otherwise
     * onCreateView does the loading. hasAssessmentData is set only in onCreateView, so in that
     * case every later call reloads the session ids.
     */
    public void setAssessment(Assessment incoming) {
        assessment = incoming;
        if (viewCreated && !hasAssessmentData) {
            loadSessions();
        }
        // Runs on every call, so adapters just rebuilt by loadSessions get the current mode.
        setMarkedMode(markedMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires an AppCompatActivity host; its support action bar supplies the
        // portrait up arrow in navigateToLevel.
        activity = (AppCompatActivity) getActivity();

        moveRightAnimation = (AnimationSet) AnimationUtils
                .loadAnimation(activity, R.anim.anim_translate_navigation_title_move_right);
        moveLeftAnimation = (AnimationSet) AnimationUtils
                .loadAnimation(activity, R.anim.anim_translate_navigation_title_move_left);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_assessment_events,
                container, false);

        descriptionExpanded = false;

        layoutMode = getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT
                ? 1 : 0;

        viewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator);

        eventsList = (ListView) view.findViewById(R.id.eventsList);
        // The header row is inflated separately and added to the events list, so the description
        // and show-more arrow scroll with the events; the title comes from the main layout.
        View headerView = inflater.inflate(R.layout.row_header_post_assessment_core_skill, null);

        if (eventsList != null) {
            eventsList.addHeaderView(headerView);
        }

        coreSkillDescription = (TextView) headerView.findViewById(R.id.coreSkillDescription);
        showMoreButton = (TextView) headerView.findViewById(R.id.showMoreTextButton);
        coreSkillTitle = (TextView) view.findViewById(R.id.coreSkillTitle);

        navigationBar = (ViewGroup) view.findViewById(R.id.markedEventsNavigationBar);
        // In portrait, detailHeading and backButton stay null, and navigateToLevel uses the action
        // bar instead.
        if (layoutMode == 1) {
            detailHeading = (TextView) view.findViewById(R.id.detailHeading);
            backButton = (ImageButton) view.findViewById(R.id.backButton);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes up one level and does nothing at level 0; pending overview items
                        // are cleared only if showEvent selected the circuit overview tab.
                        if (currentLevel > 0) {
                            navigateToLevel(currentLevel - 1);
                            if (hasCircuitOverview) {
                                ((PostAssessmentActivity) activity).getOverviewFragment().clearPendingItems();
                            }
                        }
                    }
                });
            }
        }
        else {
            // Portrait
            navigationBar.setVisibility(View.GONE);
        }

        sidebarEventsList = (ListView) view.findViewById(R.id.sidebarEventsList);
        View emptyView = view.findViewById(R.id.markedEventsEmptyViewPost);
        if (emptyView != null) {
            sidebarEventsList.setEmptyView(emptyView);
        }

        sidebarAttachmentsList = (ListView) view.findViewById(R.id.sidebarEventAttachmentsList);

        // Handles the case where setAssessment ran before the view existed; hasAssessmentData then
        // stops later setAssessment calls from reloading.
        if (assessment != null) {
            hasAssessmentData = true;
            loadSessions();
            setMarkedMode(markedMode);
        }

        viewCreated = true;

        Utilities.fixBackgroundRepeat(navigationBar);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item, enabled by navigateToLevel in portrait above level 0, goes up one level;
        // it is consumed even at level 0.
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (currentLevel > 0) {
                    navigateToLevel (currentLevel - 1);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An event with no attachments leaves the level unchanged. The adapter is made once and
     * reused, and its show-all flag is set from markedMode before it receives the event.
     */
    public void showAttachments(AssessmentEvent event) {

        if (event.getEventAttachments().isEmpty()) {
            return;
        }
        if (attachmentsAdapter == null) {
            attachmentsAdapter = new AttachmentAdapter(activity, sidebarAttachmentsList, 4, 0, false);
        }

        if (sidebarAttachmentsList != null) {
            sidebarAttachmentsList.setAdapter(attachmentsAdapter);
        }

        attachmentsAdapter.setShowAll(!markedMode,false);
        attachmentsAdapter.setEvent(event);
        navigateToLevel(2);
    }

    /**
     * Does nothing for the current level. Example: going from 2 to 1 runs showPrevious with the
     * right-side animations, 0 to 1 runs showNext with the left-side ones, and 2 to 0 jumps with
     * setDisplayedChild(0).
     */
    public void navigateToLevel(int level) {

        if (level == currentLevel) {
            return;
        }

        // Level 0 hides the back button with zero alpha and a -60dp left margin; any other level
        // shows it. The heading slides in the matching direction, and this runs on every change,
        // so going from 1 to 2 replays the rightward slide.
        if (layoutMode == 1) {
            // handle back button alpha and title text animation
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            if (level == 0) {
                backButton.setAlpha(0);
                detailHeading.startAnimation(moveLeftAnimation);
                params.leftMargin = (int) Utilities.toDIP(activity, -60);
                backButton.setLayoutParams(params);
            }
            else {
                backButton.setAlpha(1);
                detailHeading.startAnimation(moveRightAnimation);
                params.leftMargin = 0;
                backButton.setLayoutParams(params);
            }
        }
        else {
            // handle back button in portrait mode
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(level != 0);
        }

        if (currentLevel == level + 1) {
            viewAnimator.setOutAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_leave_from_right));
            viewAnimator.setInAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_enter_from_right));
            viewAnimator.showPrevious();
        }
        else if (currentLevel == level - 1) {
            viewAnimator.setOutAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_leave_from_left));
            viewAnimator.setInAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_enter_from_left));
            viewAnimator.showNext();
        }
        else if (currentLevel != level) {
            viewAnimator.setOutAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_leave_from_right));
            viewAnimator.setInAnimation(AnimationUtils
                    .loadAnimation(activity, R.anim.animation_enter_from_right));
            viewAnimator.setDisplayedChild(level);
        }
        // Stored before updateHeading, which reads it.
        currentLevel = level;
        updateHeading();
    }
}
