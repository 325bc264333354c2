/*
 * Shows a grid of tappable cone views for a roadeo-style course and turns the taps into score
 * deductions for matching items of an assessment category. onCreateView tags every cone view with
 * a RoadeoModel that holds a unique id, an item id and a touch count, and sends its clicks to
 * onClick. Each accepted tap raises that model's count, pushes the view onto selectedViews and
 * reports the item to the hosting activity. Undo pops the newest entry and reverses both the view
 * and the activity's last score. Saving snapshots the layout, posts the slider's distance
 * deductions and hides the dialog. The host must be an AssessmentActivity that also implements
 * AssessmentItemsFragment.OnItemActionListener, since the code casts it to both.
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

public class ConeCountDialogFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout dialogLayout;
    private LinearLayout mainLayout;
    private TextView distanceText;
    private SeekBar distanceSeekBar;
    private View rootView;
    /**
     * Source of unique RoadeoModel ids. It is incremented before each use in onCreateView, so the
     * first tagged view gets id 2.
     */
    private int idCounter = 1;
    /**
     * Form items that taps are matched against by item id, ignoring case. The list is empty when
     * the no-argument constructor is used, and then every tap falls into the undo branch of
     * onClick.
     */
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();
    /**
     * Item matched by the latest tap or save; onClick and the save listener both write it.
     */
    private AssessmentFormItem selectedItem;
    private AssessmentFormCategory category;
    /**
     * Stack of tapped views in tap order. A view is added once per accepted tap, so the number of
     * entries for an item id equals the deductions made, and undo always works on the last entry.
     */
    private final ArrayList<View> selectedViews = new ArrayList<>();
    /**
     * Passed to saveBitmap when the layout snapshot is stored.
     */
    private AssessmentSession session;

    public ConeCountDialogFragment() {

    }

    /**
     * Copies the category's item list into a new ArrayList, so this fragment's list is separate
     * from the category's own list object.
     */
    public ConeCountDialogFragment(AssessmentFormCategory category, AssessmentSession session) {
        super();
        this.category = category;
        items = new ArrayList<>(category.getAssessmentItems());
        this.session = session;
    }


    /**
     * Counts the selectedViews entries whose tag item id equals the given id, ignoring case. Every
     * accepted tap adds one entry, so the result is the number of taps on any cone of that item,
     * not on one cone.
     */
    private int countEvents(String item) {
        int occur = 0;
        RoadeoModel roadeoModel;
        for (int k = 0; k < selectedViews.size(); k++) {
            roadeoModel = (RoadeoModel) selectedViews.get(k).getTag();
            if (roadeoModel.getItemId().equalsIgnoreCase(item)) {
                Log.e("Count", "" + roadeoModel.getCount());
                occur = occur + 1;
            }
        }
        Log.e("totalEventOccur", "" + occur);
        return occur;

    }

    public void undoLastSelection() {
        View doneView = null;
        RoadeoModel roadeoModel;
        TextView textView;
        ViewGroup mainChld;
        ViewGroup child;
        boolean found;
        // An empty stack leaves doneView null, and the method then does nothing.
        if (selectedViews.size() > 0) {
            doneView = selectedViews.get(selectedViews.size() - 1);
        }

        if (doneView != null) {
            found = false;
            // Only the first two children of mainLayout are searched. Matching compares
            // RoadeoModel ids, which onCreateView gives out one per view.
            for (int i = 0; i < 2; i++) {

                if (mainLayout.getChildAt(i) instanceof RelativeLayout) {
                    mainChld = (ViewGroup) mainLayout.getChildAt(i);

                    for (int j = 0; j < mainChld.getChildCount(); j++) {
                        if (mainChld.getChildAt(j) instanceof LinearLayout) {
                            child = (ViewGroup) mainChld.getChildAt(j);
                            for (int k = 0; k < child.getChildCount(); k++) {

                                if (child.getChildAt(k) instanceof TextView) {
                                    textView = (TextView) child.getChildAt(k);
                                    roadeoModel = (RoadeoModel) textView.getTag();
                                    if (((RoadeoModel) doneView.getTag()).getId() == roadeoModel.getId()) {
                                        decrementViewCount(textView, roadeoModel);
                                        found = true;
                                        break;
                                    }
                                } else if (child.getChildAt(k) instanceof LinearLayout) {
                                    ViewGroup mainChld1 = (ViewGroup) child.getChildAt(k);
                                    for (int k1 = 0; k1 < mainChld1.getChildCount(); k1++) {
                                        View textView1 = mainChld1.getChildAt(k1);
                                        roadeoModel = (RoadeoModel) textView1.getTag();
                                        if (((RoadeoModel) doneView.getTag()).getId() == roadeoModel.getId()) {
                                            decrementViewCount(textView1, roadeoModel);
                                        }
                                    }
                                }

                                if (found) {
                                    break;
                                }
                            }

                        } else if (mainChld.getChildAt(j) instanceof TextView) {
                            textView = (TextView) mainChld.getChildAt(j);
                            roadeoModel = (RoadeoModel) textView.getTag();
                            if (((RoadeoModel) doneView.getTag()).getId() == roadeoModel.getId()) {
                                decrementViewCount(textView, roadeoModel);
                            }
                        }
                        if (found) {
                            break;
                        }
                    }

                } else if (mainLayout.getChildAt(i) instanceof LinearLayout) {

                    mainChld = (ViewGroup) mainLayout.getChildAt(i);

                    for (int j = 0; j < mainChld.getChildCount(); j++) {

                        if (mainChld.getChildAt(j) instanceof TextView) {
                            textView = (TextView) mainChld.getChildAt(j);
                            roadeoModel = (RoadeoModel) textView.getTag();
                            if (((RoadeoModel) doneView.getTag()).getId() == roadeoModel.getId()) {
                                decrementViewCount(textView, roadeoModel);
                                found = true;
                                break;
                            }
                        }
                    }


                }
                if (found) {
                    break;
                }
            }
        }
    }

    /**
     * Pops the newest selectedViews entry, then lowers the given view's count by one and redraws
     * it. Callers pass the view whose id matched that entry, so the stack and the count change
     * together. For a count of 3 the view then shows "2"; for a count of 1 it drops to 0, its text
     * is cleared and the plain cone drawable returns.
     */
    void decrementViewCount(View textView, RoadeoModel roadeoModel) {
        selectedViews.remove(selectedViews.size() - 1);
        System.out.println("Last Selected view Count>> " + roadeoModel.getCount());

        // Counts of zero or below are left unchanged and only have their text blanked.
        if (roadeoModel.getCount() > 1) {
            roadeoModel.setCount(roadeoModel.getCount() - 1);
            ((TextView) textView).setText(roadeoModel.getCount() + "");
        } else if (roadeoModel.getCount() == 1) {
            roadeoModel.setCount(roadeoModel.getCount() - 1);
            ((TextView) textView).setText("");

        } else {
            ((TextView) textView).setText("");
        }
        // Only a count at zero gets the unselected cone background back; a view still at 2 keeps
        // the selected drawable.
        if (roadeoModel.getCount() == 0) {
            textView.setBackgroundResource(R.drawable.cone);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The root view takes focus so that it receives key events. The back key hides the dialog
        // rather than dismissing it, so the fragment and its tagged counts survive and can be
        // shown again. The listener gets both the down and the up event of the key, and each one
        // hides the dialog and is consumed by returning true.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    // handle back button

                    getDialog().hide();
                    return true;

                }
                return false;
            }
        });
    }

    /**
     * Handles taps on every tagged cone view and on the undo button.
     */
    @Override
    public void onClick(View v) {

        RoadeoModel roadeoModel = (RoadeoModel) v.getTag();

        // The tag's item id picks the form item. An empty id, as on the undo button, or an id that
        // is not in items leaves selectedItem null.
        selectedItem = null;
        if (!roadeoModel.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId().equalsIgnoreCase(roadeoModel.getItemId())) {
                    selectedItem = items.get(i);
                    break;
                }
            }
        }

        if (selectedItem != null) {

            int maxTouches, maxEventScore;

            // Only TextView taps are scored; a matched view of any other type does nothing.
            if (v instanceof TextView) {

                maxEventScore = Integer.parseInt(selectedItem.getMaxEventScore());

                int scoringValue = selectedItem.getScoringValue();
                try {
                    // Integer division gives the number of touches allowed for the item: a max
                    // score of 20 with a scoring value of 5 allows 4, and 12 with 5 allows 2. A
                    // scoring value of 0 throws ArithmeticException, which is reported, and the
                    // limit becomes 5.
                    maxTouches = maxEventScore / scoringValue;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                    maxTouches = 5;
                }

                // All cones of one item id share the limit. With a limit of 4, the fifth
                // course-cone tap anywhere on the course shows the toast instead of scoring.
                if (maxTouches > countEvents(roadeoModel.getItemId())) {

                    // Only the three cone item ids are counted; any other matched id makes the tap
                    // undo the last selection instead.
                    if (roadeoModel.getItemId().equalsIgnoreCase("course_cones_touched") || roadeoModel.getItemId().equalsIgnoreCase("marker_cones_touched") || roadeoModel.getItemId().equalsIgnoreCase("rear_cone_touched")) {

                        int count = roadeoModel.getCount() + 1;

                        if (roadeoModel.getItemId().equalsIgnoreCase("course_cones_touched")) {
                            Toast.makeText(getActivity(), R.string.courseConeTouched, Toast.LENGTH_SHORT).show();
                        } else if (roadeoModel.getItemId().equalsIgnoreCase("marker_cones_touched")) {
                            Toast.makeText(getActivity(), R.string.laneMarkerConeTouched, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.rearConeTouched, Toast.LENGTH_SHORT).show();
                        }

                        roadeoModel.setCount(count);
                        v.setBackgroundResource(R.drawable.cone_selected);
                        ((TextView) v).setText("" + count);

                        // Recording the view is what lets countEvents enforce the limit and lets
                        // undo find and reverse this tap.
                        selectedViews.add(v);

                        // The option is looked up from the item of this tap.
                        AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, AssessmentUtilities.getOptionValue(inputOption, 1), true, null, false, 2,"");
                    } else {

                        // Reverses the view side with undoLastSelection and then the activity's
                        // most recent item score, so both stay in step.
                        undoLastSelection();
                        ((AssessmentActivity) getActivity()).undoLastItemScore();
                    }
                } else {
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // A null item with taps recorded undoes the newest tap. With nothing recorded the tap
            // is ignored, so the activity's score is never undone without a matching view.
            if (!selectedViews.isEmpty()) {
                undoLastSelection();
                ((AssessmentActivity) getActivity()).undoLastItemScore();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the platform Material dialog theme to the dialog this fragment builds.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
    }

    /**
     * Builds a dialog with no title bar, sized to a share of the screen. Back-press cancelling and
     * outside-touch cancelling are both turned off, so the back key listener and the save button
     * are what hide it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogLayout = new RelativeLayout(getActivity());
        Dialog alert = new Dialog(getActivity());

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(dialogLayout);
        int width, height;
        // Screens shorter than 700 pixels get 70% of each dimension and others get 80%. A 1280 by
        // 800 screen gives a 1024 by 640 window, while 1024 by 600 gives 716 by 420.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        }
        alert.getWindow().setLayout(width, height);
        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);
        // This content view replaces the placeholder RelativeLayout set above; DialogFragment
        // later installs the view returned by onCreateView as the dialog's content.
        alert.setContentView(R.layout.right_hand_reverse);
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }


    /**
     * Inflates the course layout and walks its groups in a fixed order. Every cone view gets a new
     * RoadeoModel with a zero count, and this fragment becomes its click listener. The walk order
     * decides the ids that undo later compares.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.right_hand_reverse, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        LinearLayout leftLayout = (LinearLayout) rootView.findViewById(R.id.lytLeft);
        LinearLayout rightLayout = (LinearLayout) rootView.findViewById(R.id.lytRight);
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.lytBottom);
        LinearLayout bottomLayoutEnd = (LinearLayout) rootView.findViewById(R.id.lyt_bottomEnd);
        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceSeekBar = (SeekBar) rootView.findViewById(R.id.customSeekBar);
        TextView tv_save = (TextView) rootView.findViewById(R.id.tv_save);
        TextView tv_undo = (TextView) rootView.findViewById(R.id.tv_undo);
        TextView tv_rear_cone = (TextView) rootView.findViewById(R.id.rearCone);


        // A direct TextView child of the left column is a course cone. A nested LinearLayout is a
        // row whose last child is a course cone and whose other children are lane marker cones.
        // For a column of one TextView followed by a row of three views, ids 2, 3, 4 and 5 are
        // given out, and only 3 and 4 are marker cones.
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            View v = leftLayout.getChildAt(i);

            if (v instanceof TextView) {
                idCounter = idCounter + 1;

                RoadeoModel roadeoModel = new RoadeoModel();
                roadeoModel.setId(idCounter);
                roadeoModel.setItemId("course_cones_touched");
                roadeoModel.setCount(0);
                v.setTag(roadeoModel);
                v.setOnClickListener(this);
            } else if (v instanceof LinearLayout) {
                ViewGroup viewGroup = (ViewGroup) v;

                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    idCounter = idCounter + 1;
                    View childView = viewGroup.getChildAt(j);
                    RoadeoModel roadeoModel = new RoadeoModel();
                    roadeoModel.setId(idCounter);
                    if (j == (viewGroup.getChildCount() - 1)) {
                        roadeoModel.setItemId("course_cones_touched");
                    } else {
                        roadeoModel.setItemId("marker_cones_touched");
                    }
                    roadeoModel.setCount(0);
                    childView.setTag(roadeoModel);
                    childView.setOnClickListener(this);
                }
            }
        }

        // The right column follows the same rule as the left one.
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View v = rightLayout.getChildAt(i);

            if (v instanceof LinearLayout) {
                ViewGroup viewGroup = (ViewGroup) v;

                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    idCounter = idCounter + 1;
                    View childView = viewGroup.getChildAt(j);
                    RoadeoModel roadeoModel = new RoadeoModel();
                    roadeoModel.setId(idCounter);
                    if (j == (viewGroup.getChildCount() - 1)) {
                        roadeoModel.setItemId("course_cones_touched");
                    } else {
                        roadeoModel.setItemId("marker_cones_touched");
                    }
                    roadeoModel.setCount(0);
                    childView.setTag(roadeoModel);
                    childView.setOnClickListener(this);
                }
            } else if (v instanceof TextView) {
                idCounter = idCounter + 1;

                RoadeoModel roadeoModel = new RoadeoModel();
                roadeoModel.setId(idCounter);
                roadeoModel.setItemId("course_cones_touched");
                roadeoModel.setCount(0);
                v.setTag(roadeoModel);
                v.setOnClickListener(this);
            }

        }

        // Every child of the bottom row is tagged as a course cone, whatever its view type.
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            idCounter = idCounter + 1;
            View v = bottomLayout.getChildAt(i);
            RoadeoModel roadeoModel = new RoadeoModel();
            roadeoModel.setItemId("course_cones_touched");
            roadeoModel.setCount(0);
            roadeoModel.setId(idCounter);
            v.setTag(roadeoModel);
            v.setOnClickListener(this);
        }
        // The single rear cone gets its own item id, so its taps are limited separately from the
        // course and marker cones.
        idCounter = idCounter + 1;
        RoadeoModel roadeoModel = new RoadeoModel();
        roadeoModel.setId(idCounter);
        roadeoModel.setItemId("rear_cone_touched");
        roadeoModel.setCount(0);
        tv_rear_cone.setTag(roadeoModel);
        tv_rear_cone.setOnClickListener(this);

        // Children from index 2 onward in the end row become rear_clearance views, and the first
        // two are not tagged here. Tapping a tagged one reaches an undo path in onClick, because
        // that id is either missing from items or not one of the three cone ids.
        for (int k = 2; k < bottomLayoutEnd.getChildCount(); k++) {
            idCounter = idCounter + 1;
            View view = bottomLayoutEnd.getChildAt(k);
            RoadeoModel roadeoModel1 = new RoadeoModel();
            roadeoModel1.setId(idCounter);
            roadeoModel1.setItemId("rear_clearance");
            roadeoModel1.setCount(0);
            view.setTag(roadeoModel1);
            view.setOnClickListener(this);

        }

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider step stands for 12 inches past the limit, so progress 3 reads 36"
                // beyond 36" limit from rear cone.
                distanceText.setText(progress * 12 + "\" beyond 36\"" + " limit from rear cone");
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
            public void onClick(View view) {

                // let app capture the part of it's window that is desired to save
                mainLayout.setDrawingCacheEnabled(false);
                // Turning the drawing cache off and back on drops the old cache, so
                // getDrawingCache builds a fresh bitmap of mainLayout with the current cone
                // states.
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = mainLayout.getDrawingCache();

                // The snapshot is handed to ConnectionDetector.saveBitmap together with the
                // session.
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                connectionDetector.saveBitmap(bitmap,session);
                int selectedProgress = distanceSeekBar.getProgress();
                // The slider's own tag supplies the item id, which is matched against items the
                // same way onClick does. If no item matches, selectedItem keeps its earlier value.
                RoadeoModel roadeoModel = (RoadeoModel) distanceSeekBar.getTag();
                if (!roadeoModel.getItemId().isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getItemId().equalsIgnoreCase(roadeoModel.getItemId())) {
                            selectedItem = items.get(i);
                            break;
                        }
                    }
                }
                // The item's score is cleared before the loop posts one deduction per slider step,
                // so each save posts the full count for the current slider position: progress 3
                // gives three onItemAction calls.
                roadeoModel.setCount(selectedProgress);
                ((AssessmentActivity) getActivity()).clearItemScore(selectedItem);
                if (selectedProgress > 0) {
                    AssessmentFormItemInputOption option = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                    for (int k = 0; k < selectedProgress; k++) {
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, AssessmentUtilities.getOptionValue(option, 1), true, null, false, 2,"");
                    }
                }

                // Hiding keeps the fragment and its cone counts for the next time the dialog is
                // shown.
                getDialog().hide();
            }
        });

        // The undo button gets an empty item id, so onClick finds no item for it and takes the
        // undo path. Its id reuses the last counter value without advancing it.
        roadeoModel = new RoadeoModel();
        roadeoModel.setItemId("");
        roadeoModel.setCount(0);
        roadeoModel.setId(idCounter);
        tv_undo.setTag(roadeoModel);
        tv_undo.setOnClickListener(this);

        return rootView;
    }

}
