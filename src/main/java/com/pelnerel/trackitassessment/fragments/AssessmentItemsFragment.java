/*
 * Shows the assessment items of one form category in a list backed by an AssessmentItemAdapter,
 * which is built in onCreate. Before building the adapter, onCreate checks the current
 * assessment's form id against a fixed set of ids to decide whether this is a special form, and
 * passes that flag to the adapter. onCreateView then attaches the adapter to the list view and
 * looks up the category header and the touch-blocking overlay. setCategory and the other view
 * setters therefore work only after both callbacks have run. Each setCategory call replaces the
 * adapter's items with a copy of the new category's items.
 */
package com.pelnerel.trackitassessment.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;

import java.util.ArrayList;
import java.util.List;

import app.assessment.ui.AssessmentItemAdapter;

/**
 * Fragment that displays the assessment items of the selected form category.
 */
public class AssessmentItemsFragment extends Fragment {
    /**
     * Set once in onCreate from the form id and passed by value to the adapter's constructor, so
     * changing it later does not reach the adapter.
     */
    boolean isSpecialForm = false;
    public interface OnItemsReadyListener {
        /**
         * Called by an AssessmentItemsFragment when this fragment is ready to provide
         * information about the items it has for a particular form category.
         */
        void onItemsReady();
    }

    public interface OnItemActionListener {
        /**
         * Called when the user interacts with the assessment item
         * adapter.
         */
        void onItemAction(AssessmentFormItem item, int questionGroup,
                          boolean isSpecialForm,
                          Animator animator, boolean isSelectionRecorded,
                          int recordedSelection, String notes);
    }

    public interface OnNoteChangedListener {
        /**
         * Called when an item's notes were changed by the user.
         */
        void onNoteChanged(String updatedNotes);
    }

    private TextView categoryNameView = null;
    private ListView itemsListView = null;
    private AssessmentFormCategory category = null;
    private AssessmentItemAdapter adapter = null;
    private ImageView disabledOverlay = null;
    /**
     * Form ids that count as special forms; filled in onCreate before the adapter is built.
     */
    private final List<String> knownFormIds = new ArrayList<>();
    public AssessmentItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Null-safe form of refreshAdapter for callers that may run before onCreate has created the
     * adapter.
     */
    public void refreshAdapterIfReady() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
    /**
     * Requires both onCreate and onCreateView to have run, because it uses the adapter and the
     * header view.
     */
    public void setCategory(AssessmentFormCategory category) {

        this.category = category;
        categoryNameView.setText(category.getCategoryName());
        // Any animation still running for the previous category is cancelled and cleared so it
        // does not keep running after the items are replaced.
        if (adapter.getAnimator() != null) {
            adapter.getAnimator().cancel();
            adapter.setAnimator(null);
        }
        adapter.setCategory(this.category);
        // A new ArrayList is built from the category's items, so structural changes to the list
        // handed over do not touch the category's own list; the master-question flag is passed
        // along with it.
        adapter.loadItems(
                new ArrayList<AssessmentFormItem>(this.category.getAssessmentItems()),
                this.category.hasMasterQuestion()

        );
    }


    public void setInteractionDisabled(boolean disableInteraction) {
        disabledOverlay.setVisibility(disableInteraction ? View.GONE : View.VISIBLE);
    }

    public void setAdapterEnabled(boolean enabled) {
        adapter.setShowDescription(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Form ids that are handled as special forms
        knownFormIds.add("APTA2015_serpentine");
        knownFormIds.add("APTA2015_offset");
        knownFormIds.add("APTA2015_rear_dual_clearance");
        knownFormIds.add("APTA2015_right_hand_turn");
        knownFormIds.add("APTA2015_first_customer_stop");
        knownFormIds.add("APTA2015_second_customer_stop");
        knownFormIds.add("APTA2015_diminishing_clearance");
        knownFormIds.add("APTA2015_left_hand_turn");
        knownFormIds.add("APTA2015_left_hand_reverse");
        knownFormIds.add("APTA2015_right_hand_reverse");

        knownFormIds.add("paratransit_serpentine");
        knownFormIds.add("paratransit_offset");
        knownFormIds.add("paratransit_right_hand_reverse");
        knownFormIds.add("paratransit_right_turn");
        knownFormIds.add("paratransit_left_hand_reverse");
        knownFormIds.add("paratransit_left_hand_turn");
        knownFormIds.add("paratransit_diminishing_clearance");
        knownFormIds.add("paratransit_right_tire_clearance");
        knownFormIds.add("paratransit_passenger_stop");
        knownFormIds.add("paratransit_lift_deployment");
        // Reads the static current assessment, which must already be set when this fragment is
        // created. For example, form id paratransit_offset sets isSpecialForm, while any id
        // outside the list leaves it false.
        if(knownFormIds.contains(AssessmentActivity.currentAssessment.getAssessmentForm().getFormId())){
            isSpecialForm = true;
        }
        // The category field is still null at this point; setCategory supplies the category later.
        // The save-selection setting comes from the current form.
        adapter = new AssessmentItemAdapter(getActivity(),
                AssessmentActivity.currentAssessment.getAssessmentForm().isSaveSelection(),
                category, isSpecialForm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.assessment_items_fragment, container, false);
        categoryNameView = fragmentView.findViewById(R.id.textViewCategoryName);
        itemsListView = fragmentView.findViewById(R.id.listViewAssessmentItems);
        itemsListView.setAdapter(adapter);
        disabledOverlay = fragmentView.findViewById(R.id.imageViewDisabled);
        // Returning true consumes every touch on the overlay, so touches that land on it never
        // reach the views behind it.
        disabledOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        return fragmentView;
    }
}
