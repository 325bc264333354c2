/*
 * Shows a cone course as a dialog where taps on cone views record cone-touch deductions, one
 * control undoes the most recent tap, and a save control stores a snapshot plus a distance
 * reading. onCreateView tags each tappable view with a RoadeoModel carrying a sequential id, an
 * item id and a count of zero, and routes its clicks to onClick. onClick matches the tag's item id
 * against the category's items and checks the per-item limit with countOccurrences. It then raises
 * the tapped cone's count, reports the event to the hosting activity and pushes the view onto
 * selectedViews. undoLastSelection pops that stack: it finds the view with the same model id in
 * the mainLayout tree and reverses its count. The save handler captures mainLayout as a bitmap,
 * replaces the seek-bar item's events with one per progress step and hides the dialog.
 */
package app.assessment.dialogs;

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
import android.widget.SeekBar;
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

/**
 * The hosting activity must be an AssessmentActivity that also implements
 * AssessmentItemsFragment.OnItemActionListener, because the tap, undo and save paths cast
 * getActivity() to both types.
 */
public class ConeTouchDialogFragment extends DialogFragment implements
        android.view.View.OnClickListener {
    /**
     * mainLayout is the root that undoLastSelection searches and that save captures as a bitmap,
     * so a cone can only be reverted if it sits inside it in one of the nestings that method
     * walks.
     */
    private LinearLayout mainLayout, innerLayout;
    private View rootView;
    private RelativeLayout dialogLayout;
    private AssessmentFormCategory category;
    /**
     * Form item resolved from the tag of the last tapped view or of the seek bar on save; it is
     * shared between onClick and the save handler.
     */
    private AssessmentFormItem selectedItem;
    /**
     * Passed to saveBitmap together with the captured course image.
     */
    private AssessmentSession session;
    private android.widget.SeekBar distanceSeekBar;
    private android.widget.TextView distanceText;
    /**
     * Source of the ids stored in each RoadeoModel; it is raised before each use, so the first
     * tagged cone gets 2, and undo finds the view to revert by matching these ids.
     */
    private int idCounter = 1;
    /**
     * New list holding the category's items, searched by item id on every tap and on save; it
     * stays empty when the no-argument constructor is used, so then no tap matches an item.
     */
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();
    /**
     * Stack of tapped cone views in tap order; a view tapped three times appears three times,
     * which is what countOccurrences counts and what undo pops.
     */
    private final ArrayList<View> selectedViews = new ArrayList<>();

    /**
     * Counts stack entries whose tag item id equals itemId ignoring case, which gives the taps
     * recorded for that item across all its cones rather than the count on one cone; two taps on
     * one cone and one on another of the same item give 3.
     */
    private int countOccurrences(final String itemId) {
        int totalEventOccur = 0;
        for (int i = 0; i < selectedViews.size(); i++) {
            View v = selectedViews.get(i);
            RoadeoModel roadeoModel = (RoadeoModel) v.getTag();
            if (roadeoModel.getItemId().equalsIgnoreCase(itemId)) {
                totalEventOccur += 1;
                Log.e("Count", roadeoModel.getCount() + "");
            }
        }
        Log.e("totalEventOccur", totalEventOccur + "");
        return totalEventOccur;
    }

    /**
     * Reverts the most recent tap by reading the model of the top stack view and walking
     * mainLayout's children for a view whose tag has the same id. On the first match it pops the
     * stack, lowers that model's count by one and refreshes the view's text and background. The
     * stack is popped only when a matching view is found, and an empty stack does nothing.
     */
    public void undoLastSelection() {
        View lastSelectedView = null;
        if (selectedViews.size() > 0) {
            lastSelectedView = selectedViews
                    .get(selectedViews.size() - 1);
        }
        if (lastSelectedView != null) {
            RoadeoModel lastSelectedModel = (RoadeoModel) lastSelectedView
                    .getTag();
            // Set on the first match so each enclosing loop breaks in turn and exactly one tap is
            // reverted.
            boolean isBreak = false;

            // Only LinearLayout children of mainLayout are searched; each may hold LinearLayout
            // rows of cone TextViews or a RelativeLayout, and each shape has its own branch below.
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                if (mainLayout.getChildAt(i) instanceof android.widget.LinearLayout) {
                    android.widget.LinearLayout tempLayout = (android.widget.LinearLayout) mainLayout
                            .getChildAt(i);
                    for (int j = 0; j < tempLayout.getChildCount(); j++) {
                        if (tempLayout.getChildAt(j) instanceof android.widget.LinearLayout) {
                            android.widget.LinearLayout iLayout = (android.widget.LinearLayout) tempLayout
                                    .getChildAt(j);
                            for (int k = 0; k < iLayout.getChildCount(); k++) {
                                View v = iLayout.getChildAt(k);
                                if (v instanceof android.widget.TextView) {
                                    RoadeoModel roadeoModel = (RoadeoModel) v
                                            .getTag();
                                    if (lastSelectedModel.getId() == roadeoModel
                                            .getId()) {
                                        selectedViews
                                                .remove(selectedViews.size() - 1);
                                        System.out.println("Last Selected view Count>> "
                                                + roadeoModel.getCount());
                                        // Above one the remaining count is shown; at exactly one
                                        // the count drops to zero and the label is cleared; a
                                        // count already at zero only clears the label. Example:
                                        // count 3 becomes 2 and the cone shows "2".
                                        if (roadeoModel.getCount() > 1) {
                                            roadeoModel
                                                    .setCount(roadeoModel
                                                            .getCount() - 1);
                                            ((android.widget.TextView) v)
                                                    .setText(roadeoModel
                                                            .getCount() + "");
                                        } else if (roadeoModel.getCount() == 1) {
                                            roadeoModel
                                                    .setCount(roadeoModel
                                                            .getCount() - 1);
                                            ((android.widget.TextView) v)
                                                    .setText("");
                                        } else {
                                            ((android.widget.TextView) v)
                                                    .setText("");
                                        }
                                        // Once a cone has no taps left it returns to the plain
                                        // cone drawable, reversing the cone_selected background
                                        // set in onClick.
                                        if (roadeoModel.getCount() == 0) {
                                            v.setBackgroundResource(R.drawable.cone);
                                        }
                                        isBreak = true;
                                        break;
                                    }
                                }
                                if (isBreak) {
                                    break;
                                }
                            }
                        } else if (tempLayout.getChildAt(j) instanceof android.widget.RelativeLayout) {
                            android.widget.RelativeLayout relativeLayout = (android.widget.RelativeLayout) tempLayout
                                    .getChildAt(j);
                            for (int k = 0; k < relativeLayout.getChildCount(); k++) {
                                View view = relativeLayout.getChildAt(k);
                                if (relativeLayout.getChildAt(k) instanceof android.widget.LinearLayout) {
                                    android.widget.LinearLayout innerLayout = (android.widget.LinearLayout) view;
                                    for (int l = 0; l < innerLayout.getChildCount(); l++) {
                                        View v = innerLayout.getChildAt(l);
                                        if (v instanceof android.widget.TextView) {
                                            RoadeoModel roadeoModel = (RoadeoModel) v
                                                    .getTag();
                                            if (lastSelectedModel.getId() == roadeoModel
                                                    .getId()) {
                                                selectedViews
                                                        .remove(selectedViews.size() - 1);
                                                System.out.println("Last Selected view Count>> "
                                                        + roadeoModel.getCount());
                                                if (roadeoModel.getCount() > 1) {
                                                    roadeoModel
                                                            .setCount(roadeoModel
                                                                    .getCount() - 1);
                                                    ((android.widget.TextView) v)
                                                            .setText(roadeoModel
                                                                    .getCount() + "");
                                                } else if (roadeoModel
                                                        .getCount() == 1) {
                                                    roadeoModel
                                                            .setCount(roadeoModel
                                                                    .getCount() - 1);
                                                    ((android.widget.TextView) v)
                                                            .setText("");
                                                } else {
                                                    ((android.widget.TextView) v)
                                                            .setText("");
                                                }
                                                if (roadeoModel.getCount() == 0) {
                                                    v.setBackgroundResource(R.drawable.cone);
                                                }
                                                isBreak = true;
                                                break;
                                            }
                                        } else if (innerLayout.getChildAt(l) instanceof android.widget.LinearLayout) {
                                            android.widget.LinearLayout innerRow = (android.widget.LinearLayout) innerLayout
                                                    .getChildAt(l);
                                            for (int m = 0; m < innerRow
                                                    .getChildCount(); m++) {
                                                View view1 = innerRow
                                                        .getChildAt(m);
                                                RoadeoModel roadeoModel = (RoadeoModel) view1
                                                        .getTag();
                                                if (lastSelectedModel.getId() == roadeoModel
                                                        .getId()) {
                                                    selectedViews
                                                            .remove(selectedViews
                                                                    .size() - 1);
                                                    System.out.println("Last Selected view Count>> "
                                                            + roadeoModel.getCount());
                                                    if (roadeoModel.getCount() > 1) {
                                                        roadeoModel
                                                                .setCount(roadeoModel
                                                                        .getCount() - 1);
                                                        ((android.widget.TextView) view1)
                                                                .setText(roadeoModel
                                                                        .getCount() + "");
                                                    } else if (roadeoModel
                                                            .getCount() == 1) {
                                                        roadeoModel
                                                                .setCount(roadeoModel
                                                                        .getCount() - 1);
                                                        ((android.widget.TextView) view1)
                                                                .setText("");
                                                    } else {
                                                        ((android.widget.TextView) view1)
                                                                .setText("");
                                                    }
                                                    if (roadeoModel.getCount() == 0) {
                                                        view1.setBackgroundResource(R.drawable.cone);
                                                    }
                                                    isBreak = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else if (relativeLayout.getChildAt(k) instanceof android.widget.TextView) {
                                    View v = relativeLayout.getChildAt(k);
                                    RoadeoModel roadeoModel = (RoadeoModel) v
                                            .getTag();
                                    if (lastSelectedModel.getId() == roadeoModel
                                            .getId()) {
                                        selectedViews
                                                .remove(selectedViews.size() - 1);
                                        if (roadeoModel.getCount() > 1) {
                                            roadeoModel
                                                    .setCount(roadeoModel
                                                            .getCount() - 1);
                                            ((android.widget.TextView) v)
                                                    .setText(roadeoModel
                                                            .getCount() + "");
                                        } else if (roadeoModel.getCount() == 1) {
                                            roadeoModel
                                                    .setCount(roadeoModel
                                                            .getCount() - 1);
                                            ((android.widget.TextView) v)
                                                    .setText("");
                                        } else {
                                            ((android.widget.TextView) v)
                                                    .setText("");
                                        }
                                        if (roadeoModel.getCount() == 0) {
                                            v.setBackgroundResource(R.drawable.cone);
                                        }
                                        isBreak = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Carries the match outward so no further rows or children are scanned.
                        if (isBreak) {
                            break;
                        }
                    }
                }
                if (isBreak) {
                    break;
                }
            }
        }
    }

    /**
     * No-argument constructor leaves category and session null and items empty; the framework
     * needs it to recreate the fragment.
     */
    public ConeTouchDialogFragment() {

    }

    /**
     * category must be non-null, since its item list is read here to build the lookup list used by
     * every tap and by save.
     */
    public ConeTouchDialogFragment(final AssessmentFormCategory category,
                                   final AssessmentSession session) {
        this.category = category;
        this.items = new ArrayList<>(this.category.getAssessmentItems());
        this.session = session;
    }

    /**
     * Makes the root view focusable and focused so it receives key events, then handles Back by
     * hiding the dialog; returning true consumes Back, while other keys return false and pass on.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // hide() leaves the dialog and fragment in place, so cone counts and the tap
                    // stack persist while it is hidden.
                    getDialog().hide();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Handles taps on cones and on the undo label. The tag's item id picks the form item; a
     * TextView with a matched item is scored, while a view whose item id is empty or matches no
     * item reverts the last tap if there is one.
     */
    @Override
    public void onClick(final View v) {
        RoadeoModel roadeoModel = (RoadeoModel) v.getTag();
        // Cleared first so a lookup that finds nothing leaves null and sends the tap to the undo
        // branch at the end.
        selectedItem = null;
        if (!roadeoModel.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId()
                        .equalsIgnoreCase(roadeoModel.getItemId())) {
                    selectedItem = items.get(i);
                    break;
                }
            }
        }
        if (selectedItem != null) {
            if (v instanceof android.widget.TextView) {
                // The limit is the number of taps allowed for this item, maxEventScore divided by
                // scoringValue, so "10" and 2 allow 5 taps; if the division throws, for example on
                // a zero scoring value, the limit falls back to 5.
                final int maxEventScore = Integer.parseInt(selectedItem
                        .getMaxEventScore());
                final int scoringValue = selectedItem.getScoringValue();
                int maxEventLimit;
                try {
                    maxEventLimit = maxEventScore / scoringValue;
                } catch (final Exception e) {
                    FirebasePostException.postException(e);
                    maxEventLimit = 5;
                }
                // Compares with the taps already on the stack for the same item id, so with a
                // limit of 5 the sixth tap on any cones_touched view shows the max-score toast
                // instead of being recorded.
                if (maxEventLimit > countOccurrences(roadeoModel.getItemId())) {
                    // Item ids other than the three cone-touch kinds, such as rear_clearance on
                    // the bottom row, add no tap; they revert the last tap and the activity's last
                    // event instead.
                    if (!roadeoModel
                            .getItemId()
                            .equalsIgnoreCase(
                                    "cones_touched")
                            && !roadeoModel
                            .getItemId()
                            .equalsIgnoreCase(
                                    "pivot_cone_touched")
                            && !roadeoModel
                            .getItemId()
                            .equalsIgnoreCase(
                                    "rear_cone_touched")) {
                        // Both the view state and the activity's event list are reverted together
                        // so they stay in step.
                        undoLastSelection();
                        ((AssessmentActivity) getActivity()).undoLastEvent();
                    } else {
                        // Only the tapped cone's own count is raised, while the limit above
                        // applies across all cones of the item.
                        int count = roadeoModel.getCount();
                        count = count + 1;
                        if (roadeoModel.getItemId().equalsIgnoreCase(
                                "cones_touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.coneTouched,
                                    Toast.LENGTH_SHORT).show();
                        } else if (roadeoModel.getItemId().equalsIgnoreCase(
                                "pivot_cone_touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.pivotConeTouched,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.rearConeTouched,
                                    Toast.LENGTH_SHORT).show();
                        }
                        roadeoModel.setCount(count);
                        // The cone is marked selected, labelled with its new count and pushed on
                        // the stack, which later drives both the limit check and undo.
                        v.setBackgroundResource(R.drawable.cone_selected);
                        ((android.widget.TextView) v)
                                .setText(count + "");
                        selectedViews.add(v);
                        // The input option is resolved from the input style of the item of this
                        // tap.
                        AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(
                                selectedItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem,
                                AssessmentUtilities.getOptionValue(inputOption, 1), true, null,
                                false, 2, "");
                    }
                } else {
                    Toast.makeText(getActivity(), "Max score already deducted",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Has no effect when no tap has been recorded yet.
            if (!selectedViews.isEmpty()) {
                undoLastSelection();
                ((AssessmentActivity) getActivity()).undoLastEvent();
            }
        }

    }

    /**
     * Builds a titleless dialog sized to 90% of the screen's width and height, or 70% when the
     * screen is under 700 pixels tall. A 1280x800 screen gives 1152x720, and a 1024x600 screen
     * gives 716x420.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.70);
        }
        dialog.getWindow().setLayout(width, height);
        System.out.println("TAb Heightttttt "
                + getResources().getDisplayMetrics().heightPixels + "---"
                + getResources().getDisplayMetrics().widthPixels);
        // This content replaces the blank RelativeLayout set above, while the window size set
        // before it stays.
        dialog.setContentView(R.layout.left_hand_reverse);
        // Back and outside taps cannot cancel the dialog; in this code it is hidden by the Back
        // handler or after save.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Inflates the course layout and tags each tappable view with a fresh RoadeoModel so its
     * clicks resolve to an item, then wires the seek bar and the save and undo labels. Ids follow
     * the order of tagging: top row, left side, right side, rear cone, then bottom markers.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.left_hand_reverse, container, false);
        mainLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.mainLayout);
        innerLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.innerMainLayout);
        final android.widget.LinearLayout topLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.lytTop);
        final android.widget.LinearLayout leftLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.lytLeft);
        final android.widget.LinearLayout rightLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.lytRight);
        final android.widget.LinearLayout bottomLayout = (android.widget.LinearLayout) rootView
                .findViewById(R.id.lyt_bottomEnd);
        distanceText = (android.widget.TextView) rootView
                .findViewById(R.id.tv_distance);
        distanceSeekBar = (android.widget.SeekBar) rootView
                .findViewById(R.id.customSeekBar);
        final android.widget.TextView saveTV = (android.widget.TextView) rootView
                .findViewById(R.id.tv_save);
        final android.widget.TextView undoTV = (android.widget.TextView) rootView
                .findViewById(R.id.tv_undo);
        final android.widget.TextView rearCone = (android.widget.TextView) rootView
                .findViewById(R.id.rearCone);
        // Every child of the top row is tagged as a cones_touched cone without a type check, while
        // onClick records a tap only when the view is a TextView.
        for (int i = 0; i < topLayout.getChildCount(); i++) {
            idCounter++;
            View view = topLayout.getChildAt(i);
            final RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setItemId("cones_touched");
            roadeoModel.setCount(0);
            roadeoModel.setId(idCounter);
            view.setTag(roadeoModel);
            view.setOnClickListener(this);
        }
        // The left side mixes single cones and rows of cones; the pivot cone of each row gets its
        // own item id, so its taps count toward a separate limit.
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            View view = leftLayout.getChildAt(i);
            if (view instanceof android.widget.TextView) {
                idCounter++;
                final RoadeoModel roadeoModel = new RoadeoModel();
                roadeoModel.setId(idCounter);
                roadeoModel.setItemId("cones_touched");
                roadeoModel.setCount(0);
                view.setTag(roadeoModel);
                view.setOnClickListener(this);
            } else if (view instanceof android.widget.LinearLayout) {
                final android.widget.LinearLayout innerLayout = (android.widget.LinearLayout) view;
                for (int j = 0; j < innerLayout.getChildCount(); j++) {
                    idCounter++;
                    View tv = innerLayout.getChildAt(j);
                    final RoadeoModel roadeoModel = new RoadeoModel();
                    roadeoModel.setId(idCounter);
                    // The first cone of each inner row is the pivot cone
                    if (j == 0) {
                        roadeoModel.setItemId("pivot_cone_touched");
                    } else {
                        roadeoModel.setItemId("cones_touched");
                    }
                    roadeoModel.setCount(0);
                    tv.setTag(roadeoModel);
                    tv.setOnClickListener(this);
                }
            }
        }
        // The right side holds rows and single cones, all tagged as ordinary cones_touched.
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View view = rightLayout.getChildAt(i);
            if (view instanceof android.widget.LinearLayout) {
                final android.widget.LinearLayout secondLayout = (android.widget.LinearLayout) view;
                for (int j = 0; j < secondLayout.getChildCount(); j++) {
                    idCounter++;
                    View tv = secondLayout.getChildAt(j);
                    final RoadeoModel roadeoModel = new RoadeoModel();
                    roadeoModel.setId(idCounter);
                    roadeoModel.setItemId("cones_touched");
                    roadeoModel.setCount(0);
                    tv.setTag(roadeoModel);
                    tv.setOnClickListener(this);
                }
            } else if (view instanceof android.widget.TextView) {
                idCounter++;
                final RoadeoModel roadeoModel = new RoadeoModel();
                roadeoModel.setId(idCounter);
                roadeoModel.setItemId("cones_touched");
                roadeoModel.setCount(0);
                view.setTag(roadeoModel);
                view.setOnClickListener(this);
            }
        }

        // The rear cone is tagged on its own with rear_cone_touched, giving it a separate item and
        // limit.
        idCounter++;
        final RoadeoModel roadeoModel = new RoadeoModel();
        roadeoModel.setId(idCounter);
        roadeoModel.setItemId("rear_cone_touched");
        roadeoModel.setCount(0);
        rearCone.setTag(roadeoModel);
        rearCone.setOnClickListener(this);

        // The first two children of the bottom row are not clearance markers
        for (int i = 2; i < bottomLayout.getChildCount(); i++) {
            // Bottom markers carry rear_clearance; when that item exists in the category, onClick
            // treats a tap on them as an undo rather than a new tap.
            idCounter++;
            final View view = bottomLayout.getChildAt(i);
            final RoadeoModel roadeoModel1 = new RoadeoModel();
            roadeoModel1.setId(idCounter);
            roadeoModel1.setItemId("rear_clearance");
            roadeoModel1.setCount(0);
            view.setTag(roadeoModel1);
            view.setOnClickListener(this);
        }

        distanceSeekBar
                .setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress,
                                                  final boolean fromUser) {
                        // Each progress step stands for 12 inches past the 36-inch limit, so
                        // progress 3 shows 36".
                        distanceText.setText((progress * 12)
                                + "\" beyond 36\" limit from rear cone");
                    }
                });

        saveTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Turning the drawing cache off and on drops any earlier capture, so the bitmap
                // reflects the current cone marks.
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = mainLayout.getDrawingCache();
                // When no bitmap is produced only a toast is shown, and the distance is still
                // recorded below.
                if (bitmap != null) {
                    final ConnectionDetector detector = new ConnectionDetector(getActivity());
                    detector.saveBitmap(bitmap, session);
                } else {
                    Toast.makeText(getActivity(), "Bitmap Null",
                            Toast.LENGTH_SHORT).show();
                }
                final int progress = distanceSeekBar.getProgress();
                // The item for the distance comes from the seek bar's tag, and its model count is
                // set to the progress.
                final RoadeoModel roadeoModel = (RoadeoModel) distanceSeekBar
                        .getTag();
                if (!roadeoModel.getItemId().isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getItemId()
                                .equalsIgnoreCase(roadeoModel.getItemId())) {
                            selectedItem = items.get(i);
                            break;
                        }
                    }
                }
                roadeoModel.setCount(progress);
                ((AssessmentActivity) getActivity()).clearItemEvents(selectedItem);
                if (progress > 0) {
                    AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(
                            selectedItem.getInputStyle(), 0);
                    // One identical item action is reported per progress step, so progress 2 sends
                    // two and progress 0 only clears.
                    for (int i = 0; i < progress; i++) {
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem,
                                AssessmentUtilities.getOptionValue(inputOption, 1), true, null,
                                false, 2, "");
                    }
                }
                // The dialog is hidden rather than dismissed, as in the Back handler.
                getDialog().hide();
            }
        });
        // The undo label gets an empty item id, which makes onClick skip the item lookup and take
        // the undo path; it is never pushed on the tap stack.
        final RoadeoModel roadeoModel1 = new RoadeoModel();
        roadeoModel1.setItemId("");
        roadeoModel1.setCount(0);
        roadeoModel1.setId(idCounter);
        undoTV.setTag(roadeoModel1);
        undoTV.setOnClickListener(this);
        return rootView;
    }
}
