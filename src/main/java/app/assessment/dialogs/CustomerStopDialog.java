/*
 * Records cone and curb touches on a drawn course inside a dialog and reports each one to the
 * hosting activity as a score deduction. onCreateView tags the cone, curb and undo views with a
 * RoadeoModel that holds an id, an item id and a touch count, and sends their clicks to onClick. A
 * cone or curb press raises that view's count, pushes the view onto selectedViews and calls
 * onItemAction on the activity, unless the item has already reached its cap of maxEventScore
 * divided by scoringValue presses. An undo press removes the latest entry through cancelLastTouch
 * and undoSelection, then tells the activity which view was undone. Save captures the course
 * layout as a bitmap for the session and hides the dialog.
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

public class CustomerStopDialog extends DialogFragment implements View.OnClickListener {

    /**
     * mainLayout is the container that cancelLastTouch walks and that the save button captures as
     * a bitmap.
     */
    private RelativeLayout dialogLayout, mainLayout;
    private View rootView;
    /**
     * Source of the RoadeoModel ids set in onCreateView, starting at 1 and rising by one for each
     * tagged view; undoSelection matches views by these ids, so they must stay distinct.
     */
    private int nextViewId = 1;
    /**
     * Set to 1 by undoSelection once it has reverted a view; cancelLastTouch clears it first and
     * checks it to end its search.
     */
    private int matchFound = 0;
    private ArrayList<AssessmentFormItem> assessmentItems = new ArrayList<>();
    private AssessmentFormCategory category;
    /**
     * Item matched by the latest press with a non-empty item id. It is not cleared between clicks,
     * so an undo press (empty id) runs while it holds the earlier item, and undo does nothing
     * until at least one cone or curb press has matched.
     */
    private AssessmentFormItem selectedItem;
    private AssessmentSession session;

    /**
     * Selected objects
     */
    private final ArrayList<View> selectedViews = new ArrayList<>();

    /**
     * Top of selectedViews as read by cancelLastTouch; onClick passes it to the activity
     * afterward.
     */
    private View lastSelectedView = null;

    /**
     * Leaves category and session null and assessmentItems empty; the fragment framework needs a
     * public no-argument constructor to recreate the dialog.
     */
    public CustomerStopDialog() {
    }

    public CustomerStopDialog(AssessmentFormCategory category, AssessmentSession session) {
        this.category = category;
        // Copies the category's items into this dialog's own list, which onClick searches by item
        // id; category must be non-null here.
        this.assessmentItems = new ArrayList<>(this.category.getAssessmentItems());
        this.session = session;
    }

    /**
     * Counts the entries in selectedViews whose tag has eventId, ignoring case. Each press adds
     * its view once more, so this is the number of presses recorded for the item across all of its
     * views: three presses on one entrance cone and one on another give 4.
     */
    private int countOccurrences(String eventId){
        int totalEventOccur = 0;
        for(int i = 0; i < selectedViews.size(); i++){
            RoadeoModel selectedViewItem = (RoadeoModel) selectedViews.get(i).getTag();
            if (selectedViewItem.getItemId().equalsIgnoreCase(eventId)) {
                totalEventOccur++;
                Log.e("Count", "" + selectedViewItem.getCount());
            }
        }
        Log.e("totalEventOccur", "" + totalEventOccur);
        return totalEventOccur;
    }

    /**
     * Reverts one press on v1 when its tag id equals that of last, the view at the top of
     * selectedViews. It pops that entry, lowers the count shown on v1 and, once the count is 0,
     * restores the untouched image. A view that doesn't match is left alone and matchFound keeps
     * its value.
     */
    private void undoSelection(View last, View v1) {
        RoadeoModel selectedViewItem = (RoadeoModel) v1.getTag();

        if (((RoadeoModel) last.getTag()).getId() == selectedViewItem.getId()) {
            // The top entry is removed by position, since last was read from that position.
            selectedViews.remove(selectedViews.size() - 1);
            System.out.println("Last Selected view Count>> " + selectedViewItem.getCount());
            // A count of 3 becomes 2 and shows "2"; a count of 1 becomes 0 and the text is cleared
            // so no zero is shown.
            if(selectedViewItem.getCount() > 1){
                selectedViewItem.setCount(selectedViewItem.getCount() - 1);
                ((TextView) v1).setText(""+selectedViewItem.getCount());
            }
            else if(selectedViewItem.getCount() == 1){
                selectedViewItem.setCount(selectedViewItem.getCount() - 1);
                ((TextView) v1).setText("");
            } else {
                ((TextView) v1).setText("");
            }
            // Only the two cone items get the cone image back; touched_curb, like any other id,
            // gets the curb image.
            if(selectedViewItem.getCount() == 0){
                if(selectedViewItem.getItemId().equalsIgnoreCase("entrance_cones_touched") ||
                        selectedViewItem.getItemId().equalsIgnoreCase("exit_cones_touched")){
                    v1.setBackgroundResource(R.drawable.cone);
                } else {
                    v1.setBackgroundResource(R.drawable.curb);
                }
            }
            matchFound = 1;
        }
    }

    /**
     * Undoes the most recent press by walking mainLayout for the view whose tag id matches the top
     * of selectedViews. It reaches TextViews nested two LinearLayout levels down and TextViews
     * that are direct children. If selectedViews is empty, lastSelectedView stays null and nothing
     * changes.
     */
    public void cancelLastTouch() {
        ViewGroup vg, vgNew;
        // Reset so that a view or flag left by an earlier call can't be reported or end this
        // search.
        lastSelectedView = null;
        matchFound = 0;
        if (selectedViews.size() > 0) {
            lastSelectedView = selectedViews.get(selectedViews.size() - 1);
        }
        if (lastSelectedView != null) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                if (mainLayout.getChildAt(i) instanceof LinearLayout) {
                    vg = (ViewGroup) mainLayout.getChildAt(i);
                    for (int j = 0; j < vg.getChildCount(); j++) {
                        if (vg.getChildAt(j) instanceof LinearLayout) {
                            vgNew = (ViewGroup) vg.getChildAt(j);
                            for (int k = 0; k < vgNew.getChildCount(); k++) {
                                if (vgNew.getChildAt(k) instanceof TextView) {
                                    View v1 = vgNew.getChildAt(k);
                                    undoSelection(lastSelectedView, v1);
                                    // Leaves the innermost loop after a match; the checks below
                                    // carry the exit out to the return.
                                    if(matchFound > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        if(matchFound > 0) {
                            break;
                        }
                    }
                } else if (mainLayout.getChildAt(i) instanceof TextView) {
                    View v1 = mainLayout.getChildAt(i);
                    undoSelection(lastSelectedView, v1);
                }
                if(matchFound > 0) {
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Back key hides the dialog instead of dismissing it.
        this.getView().setFocusableInTouchMode(true);
        // The key listener only gets key events while the view holds focus, so the view is made
        // focusable in touch mode and focused first.
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Returning true consumes back, and hide keeps the dialog and this
                        // fragment's selectedViews, so the touches are still there when it is
                        // shown again; other keys return false.
                        getDialog().hide();
                        return true;
                }
                return false;
            }
        });

    }


    @Override
    public void onClick(View v) {

        int mycount = 0;
        // The tag set in onCreateView decides the action: a cone or curb item id records a touch,
        // and the empty id of the undo view removes the last one.
        RoadeoModel vd = (RoadeoModel) v.getTag();
        if (!vd.getItemId().isEmpty()) {
            // Matches item ids ignoring case; with no match, selectedItem keeps its earlier value.
            for (int i = 0; i < assessmentItems.size(); i++) {
                if (assessmentItems.get(i).getItemId().equalsIgnoreCase(vd.getItemId())) {
                    selectedItem = assessmentItems.get(i);
                    break;
                }
            }
        }
        if(selectedItem != null) {
            if(v instanceof TextView){
                // The cap is how many deductions of scoringValue fit into maxEventScore by integer
                // division, so a maximum of "10" and a value of 3 allow 3 presses. A scoringValue
                // of 0 throws ArithmeticException, which is posted and replaced by 5.
                int maxEventScore = Integer.parseInt(selectedItem.getMaxEventScore());
                int scoringValue = selectedItem.getScoringValue();
                int maxTouches;
                try {
                    maxTouches = (maxEventScore / scoringValue);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                    maxTouches = 5;
                }

                // Presses stop once this item's entries in selectedViews reach maxTouches, so the
                // deduction never passes maxEventScore. Undo, marked by the empty id, is never
                // stopped.
                if (!vd.getItemId().isEmpty() && maxTouches <= countOccurrences(vd.getItemId())) {
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                } else {
                    // Only these three item ids record a touch; the undo id and any other id go to
                    // the undo branch.
                    if (vd.getItemId().equalsIgnoreCase("entrance_cones_touched") || vd.getItemId().equalsIgnoreCase("exit_cones_touched") || vd.getItemId().equalsIgnoreCase("touched_curb")) {
                        // The count lives in the view's tag, so it is kept per view, while the cap
                        // above applies per item.
                        mycount = vd.getCount() + 1;
                        if (vd.getItemId().equalsIgnoreCase("entrance_cones_touched")) {
                            Toast.makeText(getActivity(), R.string.entranceConeTouched, Toast.LENGTH_SHORT).show();
                        } else if (vd.getItemId().equalsIgnoreCase("exit_cones_touched")) {
                            Toast.makeText(getActivity(), R.string.exitConeTouched, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.curbTouched, Toast.LENGTH_SHORT).show();
                        }
                        vd.setCount(mycount);
                        // Cones show the running count as text over the selected image; the curb
                        // only swaps its image.
                        if(!vd.getItemId().equalsIgnoreCase("touched_curb")) {
                            v.setBackgroundResource(R.drawable.cone_selected);
                            ((TextView) v).setText("" + mycount);
                        } else {
                            v.setBackgroundResource(R.drawable.curb_touched);
                        }
                        // Added once per press, so a view pressed twice sits in selectedViews
                        // twice and is undone one step at a time.
                        selectedViews.add(v);
                    } else {
                        // cancelLastTouch sets lastSelectedView, which goes to the activity only
                        // when selectedViews was not empty; the return skips the item action
                        // below.
                        cancelLastTouch();
                        if (lastSelectedView != null)
                            ((AssessmentActivity)getActivity()).cancelLastGraphicEvent(lastSelectedView);
                        return;
                    }

                    // The input option is looked up from the item of this press.
                    AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                    ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, AssessmentUtilities.getOptionValue(inputOption, 1), true, null,false, 2, "");
                }
            }
        }

    }

    /**
     * Builds a dialog with no title bar, sized from the screen, that only the buttons and key
     * handling can close.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogLayout = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int width, height;

        // Screens under 700 pixels tall get 70% of each dimension and others get 80%, so a 1080 by
        // 600 screen gives 756 by 420.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        }

        dialog.getWindow().setLayout(width, height);
        dialog.setContentView(R.layout.first_customer_stop);
        // Neither back nor a touch outside cancels the dialog; back is handled by the key listener
        // set in onActivityCreated.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }


    /**
     * Inflates the course layout and tags each clickable view, because the shared onClick reads a
     * RoadeoModel tag from every view it is set on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.second_customer_stop, container, false);
        mainLayout =  rootView.findViewById(R.id.mainLayout);
        LinearLayout lytLeft = rootView.findViewById(R.id.lytLeft);
        LinearLayout lytRight = rootView.findViewById(R.id.lytRight);
        ViewGroup vg;
        TextView view_curb = rootView.findViewById(R.id.view_curb);
        TextView tv_save = rootView.findViewById(R.id.tv_save);
        TextView tv_undo = rootView.findViewById(R.id.tv_undo);

        // Each child of lytLeft is cast to ViewGroup, so it must be a group; every view inside
        // becomes an entrance cone with count 0 and the next id.
        for (int i = 0; i < lytLeft.getChildCount(); i++) {
            vg = (ViewGroup) lytLeft.getChildAt(i);
            for (int j = 0; j < vg.getChildCount(); j++) {
                View v = vg.getChildAt(j);
                RoadeoModel td = new RoadeoModel();
                td.setCount(0);
                td.setId(nextViewId);
                td.setItemId("entrance_cones_touched");
                v.setTag(td);

                v.setOnClickListener(this);
                nextViewId = nextViewId + 1;
            }
        }


        // Same as above for lytRight with the exit cone item id; the ids continue from where the
        // left side ended.
        for (int i = 0; i < lytRight.getChildCount(); i++) {
            vg = (ViewGroup) lytRight.getChildAt(i);
            for (int j = 0; j < vg.getChildCount(); j++) {
                View v = vg.getChildAt(j);
                RoadeoModel td = new RoadeoModel();
                td.setCount(0);
                td.setId(nextViewId);
                td.setItemId("exit_cones_touched");
                v.setTag(td);

                v.setOnClickListener(this);
                nextViewId = nextViewId + 1;
            }
        }

        //  Save button
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Save image code
                mainLayout.setDrawingCacheEnabled(false);
                // Turning the cache off and then on drops the old image, so getDrawingCache
                // renders the layout with the current marks.
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap b = mainLayout.getDrawingCache();
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                cd.saveBitmap(b, session);

                // Hidden rather than dismissed, as with back, so the dialog can be shown again
                // with its state.
                getDialog().hide();
            }
        });

        //  Last touches removal button
        RoadeoModel td = new RoadeoModel();
        // The empty item id marks the undo view: onClick skips the item lookup and the cap for it
        // and sends it to cancelLastTouch.
        td.setItemId("");
        td.setCount(0);
        td.setId(nextViewId);
        tv_undo.setTag(td);
        tv_undo.setOnClickListener(this);
        nextViewId = nextViewId + 1;

        //  Curb
        RoadeoModel td2 = new RoadeoModel();
        td2.setItemId("touched_curb");
        td2.setCount(0);
        td2.setId(nextViewId);
        // The curb takes the id after the undo view's; no more views are tagged after it.
        view_curb.setTag(td2);
        view_curb.setOnClickListener(this);
        return rootView;
    }

}
