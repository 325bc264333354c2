/*
 * Shows a dialog of cones laid along four sides of a layout, where each tap on a cone records a
 * touched-cone or touched-pivot-cone event for an assessment item. onCreateView tags every cone
 * with a RoadeoModel holding an item id, a per-cone tap count and a generated id, and sends cone
 * and undo taps to onClick. onClick finds the tapped item in the category's items and applies a
 * per-item tap limit derived from the item's scores. It then updates the cone's badge and reports
 * the event to the hosting activity. selectedViews keeps accepted taps in order so undo can
 * reverse the latest one through removeLastSelection, and Save snapshots the cone layout as a
 * bitmap for the session.
 */
package app.assessment.cones;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.fragments.AssessmentItemsFragment;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.RoadeoModel;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.ArrayList;

public class ConeScoreDialog extends DialogFragment implements View.OnClickListener {
    private AssessmentFormCategory category;
    /**
     * Grows by the child index for each cone in onCreateView, so ids stay distinct and increasing;
     * it is never reset, so a second onCreateView continues from the previous value.
     */
    private int idCounter = 1;// create unique id
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();
    /**
     * One entry per accepted tap in tap order, so a cone tapped twice appears twice;
     * countItemEvents counts these entries and undo pops from the end.
     */
    private final ArrayList<View> selectedViews = new ArrayList<View>();
    /**
     * Stays set between taps, so an undo tap, whose tag has no item id, reuses the item of the
     * last cone tap; it is null until the first cone tap.
     */
    private AssessmentFormItem selectedItem;
    private AssessmentSession session;
    private RelativeLayout gridLayout, dialogLayout;
    private View rootView;

    public ConeScoreDialog() {
    }

    public ConeScoreDialog(AssessmentFormCategory category, AssessmentSession session) {
        this.category = category;
        // The no-argument constructor leaves items empty and category and session null, in which
        // case no tap resolves an item.
        this.items = new ArrayList<>(category.getAssessmentItems());
        this.session = session;
    }

    /**
     * Counts how many selected views belong to the given item.
     */
    private int countItemEvents(String itemId) {
        // Counts taps, not cones: every cone sharing an item id adds to one total, so two taps on
        // one cones_touched cone and one on another give 3.
        int totalEventOccur = 0;
        for (int i = 0; i < selectedViews.size(); i++) {
            View view = selectedViews.get(i);
            RoadeoModel roadeoModel = (RoadeoModel) view.getTag();
            if (roadeoModel.getItemId().equalsIgnoreCase(itemId)) {
                Log.e("Count", "" + roadeoModel.getCount());
                totalEventOccur++;

            }
        }
        Log.e("totalEventOccur", "" + totalEventOccur);
        return totalEventOccur;
    }

    /**
     * Removes the last selected view and decrements its count.
     */

    public void removeLastSelection() {
        View lastView = null;
        // With no recorded tap the method does nothing.
        if (selectedViews.size() > 0) {
            lastView = selectedViews.get(selectedViews.size() - 1);
        }
        if (lastView != null) {

            // Set once the matching cone is updated, but checked only after each top-level row, so
            // it stops the outer loop.
            int isItemFound = 0;
            // getChildAt returns null past the end, which fails the instanceof test, so a grid
            // with fewer than four children is handled.
            for (int i = 0; i < 4; i++) {
                if (gridLayout.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout row = (LinearLayout) gridLayout.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        if (row.getChildAt(j) instanceof TextView) {
                            TextView textView = (TextView) row.getChildAt(j);
                            RoadeoModel roadeoModel = (RoadeoModel) textView.getTag();
                            // Matching uses the Android view id of the popped view, not the
                            // RoadeoModel id, and the first match in traversal order is the one
                            // updated.
                            if (lastView.getId() == textView.getId()) {
                                // The entry is popped only when a matching view is found; if none
                                // matches, selectedViews stays as it was.
                                selectedViews.remove(selectedViews.size() - 1);

                                System.out.println("Last Selected view Count>> " + roadeoModel.getCount());
                                // For example a count of 2 becomes 1 and the badge shows 1 with
                                // the selected background kept, while a count of 1 becomes 0 and
                                // the badge is cleared.
                                if (roadeoModel.getCount() > 1) {
                                    roadeoModel.setCount(roadeoModel.getCount() - 1);
                                    textView.setText("" + roadeoModel.getCount());

                                } else if (roadeoModel.getCount() == 1) {
                                    roadeoModel.setCount(roadeoModel.getCount() - 1);
                                    textView.setText("");
                                } else {
                                    textView.setText("");
                                }

                                // Only a cone with no taps left returns to the plain cone image.
                                if (roadeoModel.getCount() == 0) {
                                    textView.setBackgroundResource(R.drawable.cone);
                                }
                                isItemFound = 1;


                                break;
                            }

                        } else if (row.getChildAt(j) instanceof LinearLayout) {
                            // A row may hold one level of nested LinearLayout, whose children must
                            // be TextViews carrying RoadeoModel tags, as both casts assume.
                            LinearLayout innerRow = (LinearLayout) row.getChildAt(j);
                            for (int k = 0; k < innerRow.getChildCount(); k++) {
                                View textView = innerRow.getChildAt(k);
                                RoadeoModel roadeoModel = (RoadeoModel) textView.getTag();
                                if (lastView.getId() == textView.getId()) {
                                    selectedViews.remove(selectedViews.size() - 1);
                                    System.out.println("Last Selected view Count>> " + roadeoModel.getCount());
                                    if (roadeoModel.getCount() > 1) {
                                        roadeoModel.setCount(roadeoModel.getCount() - 1);
                                        ((TextView) textView).setText("" + roadeoModel.getCount());

                                    } else if (roadeoModel.getCount() == 1) {
                                        roadeoModel.setCount(roadeoModel.getCount() - 1);
                                        ((TextView) textView).setText("");
                                    } else {
                                        ((TextView) textView).setText("");
                                    }

                                    if (roadeoModel.getCount() == 0) {
                                        textView.setBackgroundResource(R.drawable.cone);
                                    }
                                    isItemFound = 1;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isItemFound > 0) {
                    break;
                }
            }

        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view needs focus for the key listener below to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // hide() rather than dismiss keeps the fragment and its tap state; the back
                    // key is consumed on both key-down and key-up.
                    getDialog().hide();
                    return true;
                }
                return false;
            }

        });
    }


    @Override
    public void onClick(View v) {
        RoadeoModel roadeoModel = (RoadeoModel) v.getTag();
        // The undo button's empty item id skips this lookup, leaving selectedItem as the last
        // tapped item.
        if (!roadeoModel.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId().equalsIgnoreCase(roadeoModel.getItemId())) {
                    this.selectedItem = items.get(i);
                    break;
                }
            }
        }
        // Nothing happens until a cone tap has resolved an item, so undo pressed before any cone
        // tap is ignored.
        if ((selectedItem != null) && (v instanceof TextView)) {
            int availableScoring = Integer.parseInt(selectedItem.getMaxEventScore());
            int eventScoring = selectedItem.getScoringValue();
            // The limit is the maximum score divided by the per-event score in integer division,
            // so 10 and 3 allow 3 taps; a zero per-event score throws ArithmeticException, which
            // is reported and replaced by a limit of 5.
            int maxEventOccurance = 0;
            try {
                maxEventOccurance = availableScoring / eventScoring;
            } catch (Exception e) {
                maxEventOccurance = 5;
                FirebasePostException.postException(e);
            }

            // Undo, marked by the empty id, skips the limit so earlier taps can always be reverted.
            if (roadeoModel.getItemId().isEmpty() || maxEventOccurance > countItemEvents(roadeoModel.getItemId())) {
                String itemId = roadeoModel.getItemId();
                switch (itemId) {
                    case "cones_touched":
                    case "pivot_cone_touched":
                        // The count is per cone and shown as its badge, while the limit covers
                        // every cone with the same item id.
                        int count = roadeoModel.getCount() + 1;
                        if (roadeoModel.getItemId().equalsIgnoreCase("pivot_cone_touched")) {
                            Toast.makeText(getActivity(), R.string.pivotConeTouched, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.coneTouched, Toast.LENGTH_SHORT).show();
                        }

                        roadeoModel.setCount(count);
                        v.setBackgroundResource(R.drawable.cone_selected);
                        TextView view = (TextView) v;
                        view.setText("" + count);
                        // Recorded so undo can reverse this tap and countItemEvents sees it.
                        selectedViews.add(v);
                        // The input option is looked up from the item of this tap.
                        AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                        // The hosting activity must implement OnItemActionListener, or this cast
                        // throws ClassCastException.
                        AssessmentItemsFragment.OnItemActionListener listener = (AssessmentItemsFragment.OnItemActionListener) getActivity();
                        listener.onItemAction(selectedItem, AssessmentUtilities.getOptionValue(selectedOption, 1), true, null, false, 2, "");
                        break;

                    // Reached by the undo button, whose empty id matches no case; with nothing
                    // recorded it does nothing and the activity is not told.
                    default:
                        if (!selectedViews.isEmpty()) {
                            removeLastSelection();// remove last selectd item once undo is pressed
                            // Undo requires the host to be an AssessmentActivity, a narrower type
                            // than the listener cast used for cone taps.
                            AssessmentActivity activity = (AssessmentActivity) getActivity();
                            activity.onItemUndone();
                        }
                        break;
                }
            } else {
                // Reached when a cone tap would exceed the limit; with a limit of 3 this is the
                // fourth tap on cones of one item id.
                Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogLayout = new RelativeLayout(getActivity());
        android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int width, height;
        // Screens under 700 pixels tall get 70% of each dimension, others 80%; for example
        // 1024x600 gives 716x420 and 1920x1200 gives 1536x960.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        }
        dialog.getWindow().setLayout(width, height);
        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);
        // This replaces the RelativeLayout set above; DialogFragment then places the view returned
        // by onCreateView into the dialog.
        dialog.setContentView(R.layout.offset_street);
        // With cancelling disabled, this class closes the dialog only by hiding it, through Save
        // or the back-key handler.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.offset_street, container, false);
        // gridLayout is the container that removeLastSelection scans and Save snapshots.
        gridLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        LinearLayout lytTop, lytLeft, lytRight, lytBottom;
        lytTop = (LinearLayout) rootView.findViewById(R.id.lytTop);
        lytLeft = (LinearLayout) rootView.findViewById(R.id.lytLeft);
        lytRight = (LinearLayout) rootView.findViewById(R.id.lytRight);
        lytBottom = (LinearLayout) rootView.findViewById(R.id.lytBottom);
        TextView tv_save, tv_undo;
        tv_save = (TextView) rootView.findViewById(R.id.tv_save);
        tv_undo = (TextView) rootView.findViewById(R.id.tv_undo);
        // Adding the index makes ids distinct but not consecutive: starting at 1, three top cones
        // get 1, 2 and 4, and the step below starts the next side at 5.
        for (int i = 0; i < lytTop.getChildCount(); i++) {
            idCounter = idCounter + i;
            View view = lytTop.getChildAt(i);
            RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setItemId("cones_touched");
            roadeoModel.setCount(0);
            roadeoModel.setId(idCounter);
            view.setTag(roadeoModel);
            view.setOnClickListener(this);
        }

        // increase id by 1 for next layout
        idCounter = idCounter + 1;
        for (int i = 0; i < lytLeft.getChildCount(); i++) {
            idCounter = idCounter + i;
            View view = lytLeft.getChildAt(i);
            RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setId(idCounter);
            // Each side layout holds one pivot cone here, the last child on the left and the first
            // on the right; all other cones count as cones_touched.
            if (i == (lytLeft.getChildCount() - 1)) {
                roadeoModel.setItemId("pivot_cone_touched");
            } else {
                roadeoModel.setItemId("cones_touched");
            }
            roadeoModel.setCount(0);
            view.setTag(roadeoModel);
            view.setOnClickListener(this);
        }
        idCounter = idCounter + 1;
        for (int i = 0; i < lytRight.getChildCount(); i++) {
            idCounter = idCounter + i;
            View view = lytRight.getChildAt(i);
            RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setId(idCounter);
            if (i == 0) {
                roadeoModel.setItemId("pivot_cone_touched");
            } else {
                roadeoModel.setItemId("cones_touched");
            }
            roadeoModel.setCount(0);
            view.setTag(roadeoModel);
            view.setOnClickListener(this);
        }
        idCounter = idCounter + 1;
        for (int i = 0; i < lytBottom.getChildCount(); i++) {
            idCounter = idCounter + i;
            View view = lytBottom.getChildAt(i);
            RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setId(idCounter);
            roadeoModel.setItemId("cones_touched");
            roadeoModel.setCount(0);
            view.setTag(roadeoModel);
            view.setOnClickListener(this);
        }
        //  increase id for undo button
        idCounter = idCounter + 1;
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cache off discards any earlier snapshot, so turning it back on makes
                // getDrawingCache render the current badges.
                gridLayout.setDrawingCacheEnabled(false);
                gridLayout.setDrawingCacheEnabled(true);
                Bitmap signatureBitmap = gridLayout.getDrawingCache();
                ConnectionDetector detector = new ConnectionDetector(getActivity());
                // The grid bitmap goes with the session to saveBitmap, then the dialog is hidden
                // rather than dismissed.
                detector.saveBitmap(signatureBitmap, session);
                getDialog().hide();
            }
        });
        // The empty item id marks undo: onClick skips the tap limit for it and routes it to the
        // default case.
        RoadeoModel roadeoUndo = new RoadeoModel();
        roadeoUndo.setItemId("");
        roadeoUndo.setCount(0);
        roadeoUndo.setId(idCounter);
        tv_undo.setTag(roadeoUndo);
        tv_undo.setOnClickListener(this);

        return rootView;
    }
}
