/*
 * A dialog for scoring a roadeo cone course: each cone view carries a RoadeoModel tag with a
 * distinct id, the assessment item id it scores and a tap count, and this fragment listens for
 * taps on all of them. onCreateView tags the cones by their place in the layout and wires the seek
 * bar and the save and undo buttons. onClick matches a tap's item id against the category's items,
 * caps taps per item at the max event score divided by the scoring value, and reports each counted
 * tap to the host activity. Undo pops the newest entry of selectedViews, reverts that cone's count
 * and image, and asks the activity to undo its last score. Save stores a bitmap of the course and
 * reports one event per seek bar step. The host activity must be an AssessmentActivity that also
 * implements OnItemActionListener, since both casts are made unchecked.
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

public class RoadeoConeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the cone course; undoLastSelection searches its first two children and save captures
     * it as a bitmap.
     */
    private LinearLayout mainLayout;
    private TextView distanceText;
    private SeekBar distanceSeekBar;

    /**
     * Set by both onClick and the save handler; the save handler keeps the value from the last tap
     * when the seek bar's item id matches no item.
     */
    private AssessmentFormItem selectedItem;

    private View rootView;
    private RelativeLayout dialogLayout;

    private AssessmentFormCategory category;
    private AssessmentSession session;
    /**
     * Incremented before each assignment, so the first tagged cone gets id 2 and every later cone
     * a higher one.
     */
    private int idCounter = 1;
    /**
     * Copy of the category's items; stays empty with the no-argument constructor, in which case no
     * tap finds an item.
     */
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();
    // Cones selected so far, in selection order; used for undo
    private final ArrayList<View> selectedViews = new ArrayList<>();

    /**
     * Counts entries in selectedViews, not distinct cones: one cone tapped twice and another
     * tapped once, all cones_touched, give 3.
     */
    private int countItemOccurrences(String itemId){
        int totalEvent = 0;
        for (int i = 0; i < selectedViews.size(); i++) {
            View eachView = selectedViews.get(i);
            RoadeoModel eachModel = (RoadeoModel) eachView.getTag();
            if(eachModel.getItemId().equalsIgnoreCase(itemId)){
                Log.e("Count", ""+eachModel.getCount());
                totalEvent++;
            }
        }
        Log.e("totalEventOccur", ""+totalEvent);

        return totalEvent;
    }

    // Searches the first two children of the main layout for the most recently selected cone and reverts it
    public void undoLastSelection(){
        View lastSelectedView = null;
        // With nothing selected there is nothing to revert, and the method does nothing.
        if(selectedViews.size() > 0){
            lastSelectedView = selectedViews.get(selectedViews.size()-1);
        }
        if(lastSelectedView != null) {
            boolean isBreaking = false;
            // i only advances in the else branch at the end, so the loop covers children 0 and 1
            // and stops early once a match sets isBreaking.
            for (int i = 0; i < 2;) {
                if (mainLayout.getChildAt(i) instanceof RelativeLayout) {
                    ViewGroup rLayout = (ViewGroup) mainLayout.getChildAt(i);
                    for (int j = 0; j < rLayout.getChildCount(); ) {
                        if (rLayout.getChildAt(j) instanceof LinearLayout) {
                            ViewGroup lnrLayout = (ViewGroup) rLayout.getChildAt(j);
                            for (int k = 0; k < lnrLayout.getChildCount(); k++) {
                                View tv = lnrLayout.getChildAt(k);
                                if (tv instanceof TextView) {
                                    RoadeoModel eachModel = (RoadeoModel) tv.getTag();
                                    RoadeoModel lastSelectedModel = (RoadeoModel)lastSelectedView.getTag();
                                    // Ids are compared rather than view references; each cone got
                                    // a distinct id in onCreateView, so only the view of the last
                                    // tap matches.
                                    if (lastSelectedModel.getId() == (eachModel.getId())) {
                                        revertSelectedView(tv, eachModel);
                                        isBreaking = true;
                                        break;
                                    }
                                }else if(tv instanceof LinearLayout){
                                    // A LinearLayout nested one level deeper is a group of cones
                                    // and is scanned child by child.
                                    ViewGroup pivotRLayout = (ViewGroup)tv;
                                    for (int l = 0; l < pivotRLayout.getChildCount(); l++) {
                                        View tv1 = pivotRLayout.getChildAt(l);
                                        RoadeoModel eachModel = (RoadeoModel) tv1.getTag();
                                        RoadeoModel lastSelectedModel = (RoadeoModel)lastSelectedView.getTag();
                                        if (lastSelectedModel.getId() == (eachModel.getId())) {
                                            revertSelectedView(tv1, eachModel);
                                        }
                                    }
                                }
                                if (isBreaking) {
                                    break;
                                }
                            }
                        } else if (rLayout.getChildAt(j) instanceof TextView) {
                            View tv = rLayout.getChildAt(j);
                            RoadeoModel eachModel = (RoadeoModel) tv.getTag();
                            RoadeoModel lastSelectedModel = (RoadeoModel)lastSelectedView.getTag();
                            if (lastSelectedModel.getId() == (eachModel.getId())) {
                                revertSelectedView(tv, eachModel);
                            }
                        }
                        if (isBreaking) {
                            break;
                        } else {
                            j++;
                        }
                    }
                } else if (mainLayout.getChildAt(i) instanceof LinearLayout) {
                    ViewGroup lnrLayout = (ViewGroup) mainLayout.getChildAt(i);
                    for (int k = 0; k < lnrLayout.getChildCount(); ) {
                        View tv = lnrLayout.getChildAt(k);
                        if (tv instanceof TextView) {
                            RoadeoModel eachModel = (RoadeoModel) tv.getTag();
                            RoadeoModel lastSelectedModel = (RoadeoModel)lastSelectedView.getTag();
                            if (lastSelectedModel.getId() == (eachModel.getId())) {
                                revertSelectedView(tv, eachModel);
                                isBreaking = true;
                                break;
                            }
                        }
                        if (isBreaking) {
                            break;
                        } else {
                            k++;
                        }
                    }
                }
                if (isBreaking) {
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Pops the newest entry of selectedViews whatever v is, so callers must pass the view that
     * matches that entry.
     */
    void revertSelectedView(View v,RoadeoModel model){
        selectedViews.remove(selectedViews.size()-1);
        System.out.println("Last Selected view Count>> "+model.getCount());
        // Count 2 becomes 1 and the label shows "1"; count 1 becomes 0 and the label clears; count
        // 0 only clears the label.
        if(model.getCount() > 1){
            model.setCount(model.getCount()-1);
            ((TextView)v).setText(""+model.getCount());
        }else if(model.getCount() == 1){
            model.setCount(model.getCount()-1);
            ((TextView)v).setText("");
        }else{
            ((TextView)v).setText("");
        }
        // The plain cone image returns only once no taps remain, so a cone tapped twice stays
        // highlighted after one undo.
        if(model.getCount() == 0) {
            v.setBackgroundResource(R.drawable.cone);
        }
    }

    public RoadeoConeDialogFragment(){}

    /**
     * items is filled only here, so this constructor must be used for taps to score.
     */
    public RoadeoConeDialogFragment(AssessmentFormCategory category, AssessmentSession session) {
        this.category = category;
        this.items = new ArrayList<>(category.getAssessmentItems());
        this.session = session;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        // Back is caught on the root view, which takes focus just above so it receives key events.
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    // Hides rather than dismisses, so the fragment keeps its tagged cones, counts
                    // and selectedViews; returning true consumes the key.
                    getDialog().hide();
                    return true;

                }else{
                    return false;
                }

            }
        });

    }
    @Override
    public void onClick(View view) {
        RoadeoModel model = (RoadeoModel) view.getTag();
        selectedItem = null;

        // The undo button has an empty item id, and ids not in items also leave selectedItem null;
        // both fall to the undo branch below when something is selected.
        if (!model.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId().equalsIgnoreCase(model.getItemId())) {
                    selectedItem = items.get(i);
                    break;
                }
            }
        }
        if (selectedItem != null) {
            if (view instanceof TextView) {
                // parseInt sits outside the try, so a non-numeric max score throws from here; only
                // the division below has a fallback.
                int maxEventScore = Integer.parseInt(selectedItem.getMaxEventScore());
                int scoringValue = selectedItem.getScoringValue();
                int maxScore;
                // Integer division: a max score of 10 with a scoring value of 2 allows 5 taps; a
                // scoring value of 0 throws, is reported, and the cap falls back to 5.
                try {
                    maxScore = maxEventScore / scoringValue;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                    maxScore = 5;
                }

                // With a cap of 5 and five taps of this item already recorded, a sixth tap only
                // shows the toast.
                if (maxScore > countItemOccurrences(model.getItemId())) {
                    // Only the three touch item ids record a tap; any other matched id, such as
                    // rear_clearance, works as an undo instead.
                    if (model.getItemId().equalsIgnoreCase("cones_touched") ||
                            model.getItemId().equalsIgnoreCase("pivot_cone_touched") ||
                            model.getItemId().equalsIgnoreCase("rear_cone_touched")) {
                        int count = model.getCount() + 1;

                        if(model.getItemId().equalsIgnoreCase("cones_touched")){
                            Toast.makeText(getActivity(), R.string.coneTouched, Toast.LENGTH_SHORT).show();
                        }else  if(model.getItemId().equalsIgnoreCase("pivot_cone_touched")){
                            Toast.makeText(getActivity(), R.string.pivotConeTouched, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(), R.string.rearConeTouched, Toast.LENGTH_SHORT).show();
                        }
                        model.setCount(count);
                        view.setBackgroundResource(R.drawable.cone_selected);
                        ((TextView) view).setText("" + count);
                        // The same view is added once per tap, so the undo stack and the
                        // occurrence count both grow by one each time.
                        selectedViews.add(view);

                        // The option is resolved from the input style of the item of this tap.
                        AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity())
                                .onItemAction(selectedItem, AssessmentUtilities.getOptionValue(selectedOption, 1), true, null, false, 2, "");
                    } else {
                        // Reverts the view first, then the activity score, keeping both undo
                        // stacks in step.
                        undoLastSelection();
                        ((AssessmentActivity) getActivity()).undoLastScore();
                    }
                } else {
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (!selectedViews.isEmpty()) {
            undoLastSelection();
            ((AssessmentActivity) getActivity()).undoLastScore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is built in onCreateDialog.
        int theme = android.R.style.Theme_Material_Dialog;
        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // Screens under 700 px tall get a window at 70 percent of each side, others 80 percent: a
        // 1200 by 800 screen gives 960 by 640.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            dialog.getWindow()
                    .setLayout((int) (0.7 * getResources().getDisplayMetrics().widthPixels),
                            (int) (0.7 * getResources().getDisplayMetrics().heightPixels));
        } else {
            dialog.getWindow()
                    .setLayout((int) (0.8 * getResources().getDisplayMetrics().widthPixels),
                            (int) (0.8 * getResources().getDisplayMetrics().heightPixels));
        }
        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources()
                .getDisplayMetrics().widthPixels);
        // Replaces the empty RelativeLayout set just above with the course layout after the window
        // size is fixed.
        dialog.setContentView(R.layout.right_hand_reverse);
        // Neither back nor an outside touch closes the dialog; back is handled by the key listener
        // in onActivityCreated.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.right_hand_reverse, container, false);

        // The four cone containers are cast to LinearLayout, so the layout must declare them as
        // such.
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        ViewGroup lytLeft = (LinearLayout) rootView.findViewById(R.id.lytLeft);
        ViewGroup lytRight = (LinearLayout) rootView.findViewById(R.id.lytRight);
        ViewGroup lytBottom = (LinearLayout) rootView.findViewById(R.id.lytBottom);
        ViewGroup lyt_bottomEnd = (LinearLayout) rootView.findViewById(R.id.lyt_bottomEnd);

        distanceText = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceSeekBar = (SeekBar) rootView.findViewById(R.id.customSeekBar);

        final TextView save = (TextView) rootView.findViewById(R.id.tv_save);
        final TextView undo = (TextView) rootView.findViewById(R.id.tv_undo);
        TextView rearCone = (TextView)rootView.findViewById(R.id.rearCone);

        // Tag every cone with a unique id and the assessment item it scores
        for (int i = 0; i < lytLeft.getChildCount(); i++) {
            View tv = lytLeft.getChildAt(i);
            if (tv instanceof TextView) {
                idCounter = idCounter+1;
                RoadeoModel model = new RoadeoModel();
                model.setId(idCounter);
                model.setItemId("cones_touched");
                model.setCount(0);
                tv.setTag(model);
                tv.setOnClickListener(this);
            } else if (tv instanceof LinearLayout) {
                ViewGroup pivotRLayout = (ViewGroup) tv;
                for (int j = 0; j < pivotRLayout.getChildCount(); j++) {
                    idCounter = idCounter+1;
                    View tv1 = pivotRLayout.getChildAt(j);
                    RoadeoModel model = new RoadeoModel();
                    model.setId(idCounter);
                    // In each left-side group the last cone is the pivot cone; the others score as
                    // ordinary cones.
                    if (j == pivotRLayout.getChildCount() - 1) {
                        model.setItemId("pivot_cone_touched");
                    } else {
                        model.setItemId("cones_touched");
                    }
                    model.setCount(0);
                    tv1.setTag(model);
                    tv1.setOnClickListener(this);
                }
            }
        }
        for (int i = 0; i < lytRight.getChildCount(); i++) {
            View tv = lytRight.getChildAt(i);
            if (tv instanceof LinearLayout) {
                ViewGroup pivotRLayout = (ViewGroup) tv;
                for (int j = 0; j < pivotRLayout.getChildCount(); j++) {
                    idCounter = idCounter+1;
                    View tv1 = pivotRLayout.getChildAt(j);
                    RoadeoModel model = new RoadeoModel();
                    model.setId(idCounter);
                    model.setItemId("cones_touched");
                    model.setCount(0);
                    tv1.setTag(model);
                    tv1.setOnClickListener(this);
                }
            } else if (tv instanceof TextView) {
                idCounter = idCounter+1;
                RoadeoModel model = new RoadeoModel();
                model.setId(idCounter);
                model.setItemId("cones_touched");
                model.setCount(0);
                tv.setTag(model);
                tv.setOnClickListener(this);
            }
        }
        // Every bottom child is tagged whatever its type, since this loop has no instanceof check.
        for (int i = 0; i < lytBottom.getChildCount(); i++) {
            idCounter = idCounter+1;
            View tv = lytBottom.getChildAt(i);
            RoadeoModel model = new RoadeoModel();
            model.setItemId("cones_touched");
            model.setCount(0);
            model.setId(idCounter);
            tv.setTag(model);
            tv.setOnClickListener(this);
        }

        // The rear cone is tagged separately, by id, rather than by position.
        idCounter = idCounter+1;
        RoadeoModel model = new RoadeoModel();
        model.setId(idCounter);
        model.setItemId("rear_cone_touched");
        model.setCount(0);
        rearCone.setTag(model);
        rearCone.setOnClickListener(this);
        // Starts at index 2, so the first two children of the bottom end row get no tag or
        // listener; the rest score rear_clearance, which onClick treats as an undo.
        for(int i= 2; i < lyt_bottomEnd.getChildCount(); i++){
            idCounter = idCounter+1;
            View tv = lyt_bottomEnd.getChildAt(i);
            RoadeoModel model1 = new RoadeoModel();
            model1.setId(idCounter);
            model1.setItemId("rear_clearance");
            model1.setCount(0);
            tv.setTag(model1);
            tv.setOnClickListener(this);
        }

        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step stands for 12 inches: progress 3 shows 36 inches beyond the limit.
                distanceText.setText((progress * 12) + "\" beyond 36\" limit from rear cone");
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Save a snapshot of the cone layout
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                // Turning the cache off and back on just above discards any earlier capture, so
                // this bitmap shows the cones as they look now.
                Bitmap b = mainLayout.getDrawingCache();
                ConnectionDetector detector = new ConnectionDetector(getActivity());
                detector.saveBitmap(b, session);

                int progress = distanceSeekBar.getProgress();
                // The seek bar's tag supplies the item to score; its item id picks the item the
                // same way onClick does.
                RoadeoModel model = (RoadeoModel) distanceSeekBar.getTag();

                if (!model.getItemId().isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getItemId().equalsIgnoreCase(model.getItemId())) {
                            selectedItem = items.get(i);
                            break;
                        }
                    }
                }

                // The tag keeps the saved step count, and the activity selects the item before any
                // events are sent.
                model.setCount(progress);
                ((AssessmentActivity) getActivity()).selectItem(selectedItem);
                // One scoring event per seek bar step
                if (progress > 0) {
                    AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                    // Progress 3 sends three identical events for the item; progress 0 sends none.
                    for (int i = 0; i < progress; i++) {
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity())
                                .onItemAction(selectedItem, AssessmentUtilities.getOptionValue(selectedOption, 1), true, null, false, 2, "");
                    }
                }
                // Hidden rather than dismissed, as with the back key, so the cone state stays for
                // the next showing.
                getDialog().hide();
            }
        });
        // The undo button carries an empty item id, so onClick treats it as an undo
        RoadeoModel model2 = new RoadeoModel();
        // The empty id makes onClick find no item and take its undo branch; the count is never
        // changed for this tag.
        model2.setItemId("");
        model2.setCount(0);
        model2.setId(idCounter);
        undo.setTag(model2);
        undo.setOnClickListener(this);
        return rootView;
    }

}
