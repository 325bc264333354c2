/*
 * Shows a cone-course diagram in a dialog where the user taps cones to record touches against the
 * items of one assessment category. onCreateView walks the layout groups and tags each cone view
 * with a RoadeoModel that holds an id, an item id and a touch count, and routes every tap to
 * onClick. A tap matches the model's item id to a form item, raises the cone's count, marks the
 * cone, pushes the view onto allViews and reports a score to the hosting activity. Undo pops
 * allViews through undoLastSelection and asks the activity to undo its last score. Save snapshots
 * the diagram, records one score per distance step and hides the dialog. The host must be an
 * AssessmentActivity that also implements AssessmentItemsFragment.OnItemActionListener, because
 * both casts are made on getActivity().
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
import android.widget.SeekBar;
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

/**
 * One click listener serves every cone view and the undo button; which action a click takes
 * depends on the RoadeoModel stored in the clicked view's tag.
 */
public class ConeScoringDialogFragment extends DialogFragment implements View.OnClickListener {
    private LinearLayout mainLayout;
    private LinearLayout innerLayout;
    private RelativeLayout dialogLayout;
    private SeekBar distanceSeekBar;
    private TextView distanceText;
    private View rootView;
    /**
     * Pre-incremented before each cone is tagged, so the first cone gets id 2 and every later cone
     * gets the next number; undoLastSelection matches cones by these ids.
     */
    private int coneIdCounter = 1;
    /**
     * The form item that the last click or save resolved to, or null when the tapped model's item
     * id matched no item of the category.
     */
    private AssessmentFormItem currentItem;

    private AssessmentFormCategory category;
    private AssessmentSession session;
    /**
     * Lookup table for onClick and save; a cone's item id is compared case-insensitively with each
     * item's id.
     */
    private ArrayList<AssessmentFormItem> formItems = new ArrayList<>();
    /**
     * Undo stack of tapped cone views in tap order; a cone tapped three times appears three times,
     * and its size per item id caps further touches.
     */
    private final ArrayList<View> allViews = new ArrayList<>();

    /**
     * Leaves category and session null and formItems empty, so onClick never finds a current item
     * and a tap can only take the undo path.
     */
    public ConeScoringDialogFragment() {

    }



    /**
     * Copies the category's items into a new list, so later changes to that list's membership do
     * not reach formItems, though the item objects are shared.
     */
    public ConeScoringDialogFragment(AssessmentFormCategory category, AssessmentSession session) {
        this.category = category;
        formItems = new ArrayList<>(this.category.getAssessmentItems());
        this.session = session;
    }

    /**
     * Receives an item id from onClick and counts stack entries, not distinct cones, with that id;
     * two taps on one course cone plus one on another give 3 for "course_cones_touched".
     */
    private int countSelectedCones(String categoryName) {

        int totalEventOccur = 0;
        for (int i = 0; i < allViews.size(); ++i) {
            View coneView = allViews.get(i);
            RoadeoModel model = (RoadeoModel) coneView.getTag();

            if (model.getItemId().equalsIgnoreCase(categoryName)) {
                Log.e("Count", model.getCount() + "");
                totalEventOccur++;
            }

        }
        Log.e("totalEventOccur", totalEventOccur + "");

        return totalEventOccur;
    }

    // Finds the most recently selected cone in the layout and takes one touch off its count.
    public void undoLastSelection() {
        boolean isFound = false;
        View selectedView = null;

        // On an empty stack selectedView stays null and the method does nothing.
        if (allViews.size() > 0) {
            selectedView = allViews.get((allViews.size() - 1));
        }

        // This if has no braces, so the whole nested search below is its body.
        if (selectedView != null)

            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                if (mainLayout.getChildAt(i) instanceof LinearLayout) {
                    ViewGroup childLayout = (ViewGroup) mainLayout.getChildAt(i);

                    for (int j = 0; j < childLayout.getChildCount(); j++) {

                        if (childLayout.getChildAt(j) instanceof LinearLayout) {
                            ViewGroup innerLayout = (ViewGroup) childLayout.getChildAt(j);
                            for (int k = 0; k < innerLayout.getChildCount(); k++) {
                                if (innerLayout.getChildAt(k) instanceof TextView) {
                                    View coneView = innerLayout.getChildAt(k);

                                    RoadeoModel model = (RoadeoModel) coneView.getTag();
                                    RoadeoModel selectedViewModel = (RoadeoModel) selectedView.getTag();


                                    // Cones are matched by the id given in onCreateView rather
                                    // than by view reference, so the search finds the cone whose
                                    // model matches the top of the stack.
                                    if (selectedViewModel.getId() == model.getId()) {
                                        // The stack entry is popped only once its cone is found in
                                        // the layout; a view that is not found stays on the stack.
                                        allViews.remove(allViews.size() - 1);

                                        System.out.println("Last Selected view Count>> " + model.getCount());

                                        // Count 3 becomes 2 and the cone shows "2"; count 1
                                        // becomes 0 and the text is cleared; a count already at 0
                                        // is not decremented, only blanked.
                                        if (model.getCount() > 1) {
                                            model.setCount(model.getCount() - 1);
                                            ((TextView) innerLayout.getChildAt(k)).setText(model.getCount() + "");


                                        } else if (model.getCount() == 1) {
                                            model.setCount(model.getCount() - 1);
                                            ((TextView) innerLayout.getChildAt(k)).setText("");
                                        } else {
                                            ((TextView) innerLayout.getChildAt(k)).setText("");
                                        }
                                        // The plain cone drawable returns only at zero, so a cone
                                        // still holding touches keeps its selected background.
                                        if (model.getCount() == 0)
                                            coneView.setBackgroundResource(R.drawable.cone);

                                        isFound = true;
                                        break;
                                    }
                                }


                                // Stops scanning this row's cones once a match has been handled.
                                if (isFound)
                                    break;

                            }

                        } else if (childLayout.getChildAt(j) instanceof RelativeLayout) {
                            // A RelativeLayout row may mix cone TextViews with LinearLayouts of
                            // cones, which may nest one further LinearLayout level.
                            ViewGroup innerLayout = (ViewGroup) childLayout.getChildAt(j);

                            for (int k = 0; k < innerLayout.getChildCount(); k++) {
                                View middleLayout = innerLayout.getChildAt(k);
                                if (innerLayout.getChildAt(k) instanceof LinearLayout) {
                                    ViewGroup middleViewGroup = (ViewGroup) middleLayout;

                                    for (int l = 0; l < middleViewGroup.getChildCount(); l++) {
                                        if (middleViewGroup.getChildAt(l) instanceof TextView) {
                                            View coneView = middleViewGroup.getChildAt(l);

                                            RoadeoModel model = (RoadeoModel) coneView.getTag();
                                            RoadeoModel selectedViewModel = (RoadeoModel) selectedView.getTag();


                                            if (selectedViewModel.getId() == model.getId()) {
                                                allViews.remove(allViews.size() - 1);

                                                System.out.println("Last Selected view Count>> " + model.getCount());

                                                if (model.getCount() > 1) {
                                                    model.setCount(model.getCount() - 1);
                                                    ((TextView) middleViewGroup.getChildAt(l)).setText(model.getCount() + "");


                                                } else if (model.getCount() == 1) {
                                                    model.setCount(model.getCount() - 1);
                                                    ((TextView) middleViewGroup.getChildAt(l)).setText("");
                                                } else {
                                                    ((TextView) middleViewGroup.getChildAt(l)).setText("");
                                                }
                                                if (model.getCount() == 0)
                                                    coneView.setBackgroundResource(R.drawable.cone);

                                                isFound = true;
                                                break;
                                            }
                                        } else if (middleViewGroup.getChildAt(l) instanceof LinearLayout) {
                                            // At this depth every child is read as a tagged cone
                                            // without a type check.
                                            ViewGroup lastLayout = (ViewGroup) middleViewGroup.getChildAt(l);

                                            for (int m = 0; m < lastLayout.getChildCount(); m++) {
                                                View coneView = lastLayout.getChildAt(m);

                                                RoadeoModel model = (RoadeoModel) coneView.getTag();
                                                RoadeoModel selectedViewModel = (RoadeoModel) selectedView.getTag();


                                                if (selectedViewModel.getId() == model.getId()) {
                                                    allViews.remove(allViews.size() - 1);

                                                    System.out.println("Last Selected view Count>> " + model.getCount());

                                                    if (model.getCount() > 1) {
                                                        model.setCount(model.getCount() - 1);
                                                        ((TextView) lastLayout.getChildAt(m)).setText(model.getCount() + "");


                                                    } else if (model.getCount() == 1) {
                                                        model.setCount(model.getCount() - 1);
                                                        ((TextView) lastLayout.getChildAt(m)).setText("");
                                                    } else {
                                                        ((TextView) lastLayout.getChildAt(m)).setText("");
                                                    }
                                                    if (model.getCount() == 0)
                                                        coneView.setBackgroundResource(R.drawable.cone);

                                                    isFound = true;
                                                    break;
                                                }
                                            }


                                        }


                                    }
                                } else if (innerLayout.getChildAt(k) instanceof TextView) {
                                    // Handles a cone TextView that sits directly in the
                                    // RelativeLayout; unlike the other branches it does not print
                                    // the count.
                                    View coneView = innerLayout.getChildAt(k);

                                    RoadeoModel model = (RoadeoModel) coneView.getTag();
                                    RoadeoModel selectedViewModel = (RoadeoModel) selectedView.getTag();


                                    if (selectedViewModel.getId() == model.getId()) {
                                        allViews.remove(allViews.size() - 1);


                                        if (model.getCount() > 1) {
                                            model.setCount(model.getCount() - 1);
                                            ((TextView) innerLayout.getChildAt(k)).setText(model.getCount() + "");


                                        } else if (model.getCount() == 1) {
                                            model.setCount(model.getCount() - 1);
                                            ((TextView) innerLayout.getChildAt(k)).setText("");
                                        } else {
                                            ((TextView) innerLayout.getChildAt(k)).setText("");
                                        }
                                        if (model.getCount() == 0)
                                            coneView.setBackgroundResource(R.drawable.cone);

                                        isFound = true;
                                        break;
                                    }
                                }


                            }
                        }


                        // isFound is tested at each loop level so that one matched cone ends the
                        // whole search.
                        if (isFound)
                            break;

                    }

                    if (isFound)
                        break;
                }
            }


    }

    @Override
    public void onActivityCreated(Bundle state) {
        // getView() is non-null here because onCreateView returned rootView.
        super.onActivityCreated(state);
        // Back key hides the dialog instead of dismissing it
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Dialog dialog = getDialog();
                    // Hiding keeps the dialog, its cone views, their counts and the undo stack
                    // alive, where dismissing would tear them down.
                    dialog.hide();
                    // Returning true consumes the back key so the default handling does not also
                    // run.
                    return true;
                }
                return false;
            }
        }

        );
    }

    @Override
    public void onClick(View view) {
        // Every view wired to this listener carries a RoadeoModel tag set in onCreateView.
        RoadeoModel model = (RoadeoModel) view.getTag();
        // Cleared on each click so an item resolved by an earlier tap or save is never reused.
        currentItem = null;
        // The undo button's model has an empty item id, so it skips the lookup and leaves
        // currentItem null.
        if (!model.getItemId().isEmpty()) {
            for (int index = 0; index < formItems.size(); ++index) {
                if ((formItems.get(index)).getItemId().equalsIgnoreCase(model.getItemId())) {
                    currentItem = formItems.get(index);
                    break;
                }
            }
        }
        if (currentItem!=null){
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // The item's maximum score arrives as a string and is parsed here.
                int maxScore = Integer.parseInt(currentItem.getMaxEventScore());
                int scoringValue = currentItem.getScoringValue();
                // Kept as the limit when the division below throws, for example when the scoring
                // value is 0.
                int maxTouches = 5;
                try {
                    // Integer division: max score 10 with scoring value 2 allows 5 touches; max
                    // score 9 with scoring value 2 allows 4.
                    maxTouches = maxScore / scoringValue;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // The limit is per item id across all cones sharing it; with 5 allowed and 5
                // course-cone taps already stacked, a sixth shows the "Max score already deducted"
                // toast.
                if (maxTouches > countSelectedCones(model.getItemId())) {
                    // Only the four touch item ids record a touch; any other matched id, such as
                    // the bottom cones' "rear_clearance", falls to the undo branch.
                    if (model.getItemId().equalsIgnoreCase("cones_touched") ||
                            model.getItemId().equalsIgnoreCase("course_cones_touched") ||
                            model.getItemId().equalsIgnoreCase("marker_cones_touched")
                            || model.getItemId().equalsIgnoreCase("rear_cone_touched")) {
                        // A count of 0 becomes 1 on the first tap, 2 on the second, and so on.
                        int count = (model.getCount()) + 1;
                        if (model.getItemId().equalsIgnoreCase("cones_touched"))
                            Toast.makeText(getActivity(), R.string.coneTouched, Toast.LENGTH_SHORT).show();
                        else if (model.getItemId().equalsIgnoreCase("marker_cones_touched"))
                            Toast.makeText(getActivity(), R.string.laneMarkerConeTouched, Toast.LENGTH_SHORT).show();
                        else if (model.getItemId().equalsIgnoreCase("course_cones_touched"))
                            Toast.makeText(getActivity(), R.string.courseConeTouched, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getActivity(), R.string.rearConeTouched, Toast.LENGTH_SHORT).show();

                        // The model, the cone's background and its text are updated together so
                        // the diagram matches the stored count.
                        model.setCount(count);
                        view.setBackgroundResource(R.drawable.cone_selected);
                        text.setText(count + "");
                        // Pushing after the model update keeps the stack in step with the counts
                        // that undoLastSelection decrements.
                        allViews.add(view);
                        // The option is looked up from the item of this tap.
                        AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(currentItem,
                                AssessmentUtilities.getOptionValue(inputOption, 1),
                                true, null,
                                false, 2, "");
                    } else {
                        // Any item other than a cone touch removes the last selection
                        undoLastSelection();
                        ((AssessmentActivity) getActivity()).undoLastScore();
                    }

                } else
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();

            }
        }else if (!allViews.isEmpty()) {
            // A click whose item id found no form item undoes the newest touch only while the
            // stack holds one; on an empty stack nothing happens.
            undoLastSelection();
            ((AssessmentActivity) getActivity()).undoLastScore();
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This layout is replaced by the layout resource set a few lines below.
        dialogLayout = new RelativeLayout(getActivity());
        int width;
        int height;
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);

        // Displays shorter than 700 pixels get 70% of each dimension, others 90%; a 1024x600
        // screen gives 716x420, while a 1280x800 screen gives 1152x720.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.70);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

        }
        // The size goes on the dialog window itself, which is why it is set after the content view
        // is attached.
        dialog.getWindow().setLayout(width, height);

        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);

        // Sets the same layout that onCreateView inflates for the fragment's own views.
        dialog.setContentView(R.layout.left_hand_reverse);
        // With cancelling and outside-touch dismissal both off, the dialog closes only through the
        // save button or the back-key handler, which hide it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // All cone views that get tags below come from this inflated layout, and mainLayout is
        // also the view that save captures as a bitmap.
        rootView = inflater.inflate(R.layout.left_hand_reverse, container, false);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        innerLayout = (LinearLayout) rootView.findViewById(R.id.innerMainLayout);
        LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.lytTop);
        LinearLayout leftLayout = (LinearLayout) rootView.findViewById(R.id.lytLeft);
        LinearLayout rightLayout = (LinearLayout) rootView.findViewById(R.id.lytRight);
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.lyt_bottomEnd);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceSeekBar = (SeekBar) rootView.findViewById(R.id.customSeekBar);
        TextView tv_save = (TextView) rootView.findViewById(R.id.tv_save);
        TextView tv_undo = (TextView) rootView.findViewById(R.id.tv_undo);
        TextView rearCone = (TextView) rootView.findViewById(R.id.rearCone);


        // Every child of the top row becomes a course cone whatever its type; with three children
        // they get ids 2, 3 and 4.
        for (int index = 0; index < topLayout.getChildCount(); ++index) {

            ++coneIdCounter;
            View view = topLayout.getChildAt(index);

            RoadeoModel model = new RoadeoModel();
            model.setItemId("course_cones_touched");
            model.setCount(0);
            model.setId(coneIdCounter);

            view.setTag(model);
            view.setOnClickListener(this);

        }

        // In the left column a single TextView is a course cone, while in a nested group the first
        // cone is a course cone and the rest are lane-marker cones.
        for (int index = 0; index < leftLayout.getChildCount(); ++index) {
            if (leftLayout.getChildAt(index) instanceof TextView) {
                ++coneIdCounter;
                View view = leftLayout.getChildAt(index);

                RoadeoModel model = new RoadeoModel();
                model.setId(coneIdCounter);
                model.setItemId("course_cones_touched");
                model.setCount(0);

                view.setTag(model);
                view.setOnClickListener(this);
            } else if (leftLayout.getChildAt(index) instanceof LinearLayout) {
                ViewGroup multiCones = (ViewGroup) leftLayout.getChildAt(index);

                for (int j = 0; j < multiCones.getChildCount(); ++j) {
                    ++coneIdCounter;
                    View view = multiCones.getChildAt(j);

                    RoadeoModel model = new RoadeoModel();
                    model.setId(coneIdCounter);
                    if (j == 0) {
                        model.setItemId("course_cones_touched");
                    } else {
                        model.setItemId("marker_cones_touched");
                    }

                    model.setCount(0);

                    view.setTag(model);
                    view.setOnClickListener(this);
                }
            }
        }

        // The right column uses the same rule as the left, with the group case tested first.
        for (int index = 0; index < rightLayout.getChildCount(); ++index) {
            if (rightLayout.getChildAt(index) instanceof LinearLayout) {
                ViewGroup multiCones = (ViewGroup) rightLayout.getChildAt(index);

                for (int j = 0; j < multiCones.getChildCount(); ++j) {
                    ++coneIdCounter;
                    View view = multiCones.getChildAt(j);

                    RoadeoModel model = new RoadeoModel();
                    model.setId(coneIdCounter);


                    if (j == 0) {
                        model.setItemId("course_cones_touched");

                    } else {
                        model.setItemId("marker_cones_touched");
                    }
                    model.setCount(0);

                    view.setTag(model);
                    view.setOnClickListener(this);
                }
            } else if (rightLayout.getChildAt(index) instanceof TextView) {
                ++coneIdCounter;
                View view = rightLayout.getChildAt(index);

                RoadeoModel model = new RoadeoModel();
                model.setId(coneIdCounter);
                model.setItemId("course_cones_touched");
                model.setCount(0);

                view.setTag(model);
                view.setOnClickListener(this);
            }
        }


        // The rear cone gets the next id and its own item id, so touches on it are limited and
        // scored separately.
        ++coneIdCounter;

        RoadeoModel model = new RoadeoModel();
        model.setId(coneIdCounter);
        model.setItemId("rear_cone_touched");
        model.setCount(0);

        rearCone.setTag(model);
        rearCone.setOnClickListener(this);

        // Starts at index 2, so the first two children of the bottom row are not tagged or
        // clickable here.
        for (int i = 2; i < bottomLayout.getChildCount(); ++i) {
            ++coneIdCounter;

            View view = bottomLayout.getChildAt(i);

            RoadeoModel bottomModel = new RoadeoModel();
            bottomModel.setId(coneIdCounter);
            bottomModel.setItemId("rear_clearance");
            bottomModel.setCount(0);

            view.setTag(bottomModel);
            view.setOnClickListener(this);
        }

        // Only the label follows the bar while it moves; the score is taken from its progress when
        // save is tapped.
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step stands for 12 inches, so progress 3 shows 36 inches beyond the limit.
                distanceText.setText((progress * 12) + "\" beyond 36\" limit from rear cone");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cache off first discards any earlier capture, so getDrawingCache
                // builds a fresh bitmap showing the current cone colours.
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap b = mainLayout.getDrawingCache();
                if (b != null) {
                    ConnectionDetector conDetector = new ConnectionDetector(getActivity());
                    conDetector.saveBitmap(b, session);
                } else {

                    Toast.makeText(getActivity(), "Bitmap Null", Toast.LENGTH_SHORT).show();
                }

                // The number of steps becomes the number of score entries recorded below.
                int count = distanceSeekBar.getProgress();
                // The seek bar's tag supplies the item id that selects the distance item.
                RoadeoModel model = (RoadeoModel) distanceSeekBar.getTag();


                // When no item id matches, currentItem keeps whatever an earlier tap resolved.
                if (!model.getItemId().isEmpty()) {
                    for (int index = 0; index < formItems.size(); ++index) {
                        if ((formItems.get(index)).getItemId().equalsIgnoreCase(model.getItemId())) {
                            currentItem = formItems.get(index);
                            break;
                        }
                    }
                }
                // Stores the step count on the seek bar's model alongside the scoring below.
                model.setCount(count);

                ((AssessmentActivity) getActivity()).resetItemScores(currentItem);

                // One score entry per step of the distance bar
                if (count > 0) {
                    // Resetting the item's scores first means saving again replaces, rather than
                    // adds to, earlier distance entries; progress 2 then records exactly two
                    // entries.
                    AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);
                    for (int i = 0; i < count; ++i) {
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(currentItem,
                                AssessmentUtilities.getOptionValue(inputOption, 1),
                                true, null,
                                false, 2, "");
                    }
                }

                // Hides rather than dismisses, so reopening shows the same cone counts and
                // distance.
                getDialog().hide();
            }
        });

        // The undo button's model has an empty item id, which routes its clicks to the undo path
        // in onClick; its id repeats the last cone's because the counter is not incremented.
        RoadeoModel undoModel = new RoadeoModel();
        undoModel.setItemId("");
        undoModel.setCount(0);
        undoModel.setId(coneIdCounter);

        tv_undo.setTag(undoModel);
        // The undo button shares the cone click handler instead of a listener of its own.
        tv_undo.setOnClickListener(this);

        return rootView;
    }
}
