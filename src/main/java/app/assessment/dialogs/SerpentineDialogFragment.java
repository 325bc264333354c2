/*
 * Shows a serpentine diagram in a fixed-size dialog, where each tap on a cone records one
 * deduction and notifies the host activity. onCreateView tags each view in the two cone groups
 * with a RoadeoModel that holds a tap count and the form item id it scores. The seventh cone of
 * one group scores a separate pivot item. onClick finds the form item, applies a per-item tap
 * limit, updates the cone's count and drawable, and pushes the view onto selectedViews. The undo
 * button reverts the newest entry through undoLastSelection and, when an entry was actually
 * removed, asks the activity to cancel its last event. Save renders the diagram to a bitmap for
 * the session and hides the dialog.
 */
package app.assessment.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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

/**
 * The host activity must implement AssessmentItemsFragment.OnItemActionListener and be an
 * AssessmentActivity, because onClick casts getActivity() to both.
 */
public class SerpentineDialogFragment extends DialogFragment implements OnClickListener {

    /**
     * Leaves items empty and session null, so taps on a fragment built this way never match a form
     * item and are ignored.
     */
    public SerpentineDialogFragment() {
        // Empty constructor is required for DialogFragment
    }
    View rootView;
    RelativeLayout dialogLayout;
    RelativeLayout contentLayout;
    /**
     * Not reset between taps. Undo skips the lookup and so reuses the item of the last cone tap.
     * The field stays null until some tap matches an item.
     */
    AssessmentFormItem currentItem;
    AssessmentFormCategory category;
    /**
     * Running value for RoadeoModel ids in onCreateView. In this class the ids are only assigned;
     * undo matches views by their Android view ids instead.
     */
    int nextId = 1;
    ArrayList<AssessmentFormItem> items = new ArrayList<AssessmentFormItem>();
    /**
     * Tap history, newest last, with one entry per accepted tap. countItemEvents counts it for
     * limits, and undo removes its tail.
     */
    ArrayList<View> selectedViews = new ArrayList<View>();
    AssessmentSession session;

    /**
     * Counts history entries with a matching item id, ignoring case, so repeated taps each count.
     * For example, four taps on ordinary cones and one on the pivot cone give 4 for cones_touched
     * and 1 for pivot_cone_touched.
     */
    private int countItemEvents(String itemID)
    {
        int totalEventOccur = 0;

        for(int count = 0; count < selectedViews.size(); count++)
        {
            RoadeoModel model = (RoadeoModel) selectedViews.get(count).getTag();


            if(model.getItemId().equalsIgnoreCase(itemID))
            {
                Log.e("Count",model.getCount()+"");
                totalEventOccur++;
            }
        }

        Log.e("totalEventOccur",totalEventOccur+"");

        return totalEventOccur;
    }

    /**
     * Looks for the newest history entry among the first two children of contentLayout, each
     * expected to be a LinearLayout. It checks their direct TextViews and the views inside nested
     * LinearLayout or RelativeLayout groups. A view matches when its Android view id equals that
     * of the newest entry. The match loses one from its count, shows the new count or clears at
     * zero, and gets the plain cone drawable back at zero. An empty history changes nothing.
     */
    public void undoLastSelection()
    {
        View lastSelectedView = null;
        if(selectedViews.size()>0)
        {
            lastSelectedView = selectedViews.get(selectedViews.size()-1);
        }

        if(lastSelectedView != null)
        {
            int undoPerformed = 0;

            // Only children 0 and 1 are searched. getChildAt returns null past the end, which
            // fails the instanceof test and is skipped.
            for(int ii=0;ii<2;ii++)
            {
                if (contentLayout.getChildAt(ii) instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) contentLayout.getChildAt(ii);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {

                        if (linearLayout.getChildAt(i) instanceof TextView) {

                            View selectedView = linearLayout.getChildAt(i);

                            // lastViewModel is the candidate's own tag, and it is the one changed
                            // once the ids match.
                            RoadeoModel lastViewModel = (RoadeoModel) selectedView.getTag();

                            if (lastSelectedView.getId() == selectedView.getId()) {
                                selectedViews.remove(selectedViews.size() - 1);

                                System.out.println("Last Selected view Count>> " + lastViewModel.getCount());

                                // Worked case: count 2 becomes 1 and shows "1". Count 1 becomes 0
                                // and the text clears. A count of 0 stays 0 with empty text.
                                if (lastViewModel.getCount() > 1) {
                                    lastViewModel.setCount(lastViewModel.getCount() - 1);
                                    ((TextView) selectedView).setText("" + lastViewModel.getCount());
                                } else if (lastViewModel.getCount() == 1) {
                                    lastViewModel.setCount(lastViewModel.getCount() - 1);
                                    ((TextView) selectedView).setText("");
                                } else {
                                    ((TextView) selectedView).setText("");
                                }

                                if (lastViewModel.getCount() == 0) {
                                    selectedView.setBackgroundResource(R.drawable.cone);
                                }
                                undoPerformed = 1;
                                // This leaves the row loop, and the undoPerformed check below then
                                // ends the outer loop.
                                break;
                            }
                        } else if(linearLayout.getChildAt(i) instanceof LinearLayout || linearLayout.getChildAt(i) instanceof RelativeLayout)
                        {
                            ViewGroup internalLayout = (ViewGroup)linearLayout.getChildAt(i);

                            for (int j = 0; j < internalLayout.getChildCount(); j++) {

                                View selectedView = internalLayout.getChildAt(j);

                                RoadeoModel lastViewModel = (RoadeoModel) selectedView.getTag();

                                if (lastSelectedView.getId() == selectedView.getId()) {
                                    selectedViews.remove(selectedViews.size() - 1);

                                    System.out.println("Last Selected view Count>> " + lastViewModel.getCount());

                                    if (lastViewModel.getCount() > 1) {
                                        lastViewModel.setCount(lastViewModel.getCount() - 1);
                                        ((TextView) selectedView).setText("" + lastViewModel.getCount());
                                    } else if (lastViewModel.getCount() == 1) {
                                        lastViewModel.setCount(lastViewModel.getCount() - 1);
                                        ((TextView) selectedView).setText("");
                                    } else {
                                        ((TextView) selectedView).setText("");
                                    }

                                    if (lastViewModel.getCount() == 0) {
                                        selectedView.setBackgroundResource(R.drawable.cone);
                                    }
                                    undoPerformed = 1;
                                    // This break leaves only the loop over the nested group. The
                                    // scan of the row's remaining children continues before
                                    // undoPerformed ends the outer loop.
                                    break;
                                }
                            }
                        }
                    }
                }

                if(undoPerformed > 0)
                {
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // Focus in touch mode lets this view receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )  {
            // Swallow the back key so the dialog stays open
            if( keyCode == KeyEvent.KEYCODE_BACK )  {
                return true;
            }
            return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An empty item id marks undo and skips the lookup, so currentItem keeps the previous cone
        // tap's item.
        RoadeoModel mod = (RoadeoModel)v.getTag();

        if(!mod.getItemId().isEmpty()){
            for(int i=0;i<this.items.size();i++){
                if(this.items.get(i).getItemId().equalsIgnoreCase(mod.getItemId())){
                    currentItem=this.items.get(i);
                    break;
                }
            }
        }
        // Taps before any cone has matched a form item do nothing, and that includes an early
        // undo.
        if(currentItem!=null){
            if(v instanceof TextView) {

                // Allowed taps per item are the max event score divided by the scoring value,
                // rounded down: 6 and 2 allow 3, and 7 and 2 also allow 3. A zero scoring value
                // throws in the division; the exception is reported and the limit falls back to 5.
                int maxEventScore = Integer.parseInt(currentItem.getMaxEventScore());
                int scoringValue = currentItem.getScoringValue();
                int maxEventCounts = 0;

                try
                {
                    maxEventCounts = maxEventScore/scoringValue;
                }
                catch(Exception ex)
                {
                    FirebasePostException.postException(ex);
                    maxEventCounts = 5;
                }

                // Undo, marked by the empty id, skips the limit so earlier taps can always be
                // reverted.
                if(mod.getItemId().isEmpty() || maxEventCounts > countItemEvents(mod.getItemId()))
                {
                    if (mod.getItemId().equalsIgnoreCase("cones_touched")
                            || mod.getItemId().equalsIgnoreCase("pivot_cone_touched")) {
                        // Each accepted tap raises the cone's count by one, shows the count on a
                        // selected-cone drawable, and records the view.
                        int touchCount = mod.getCount() + 1;
                        if (mod.getItemId().equalsIgnoreCase("cones_touched")) {
                            Toast.makeText(getActivity(), "Cone touched", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Pivot cone touched", Toast.LENGTH_SHORT).show();
                        }
                        mod.setCount(touchCount);
                        v.setBackgroundResource(R.drawable.cone_selected);
                        ((TextView) v).setText(touchCount + "");
                        // Added before notifying the activity, so the next countItemEvents call
                        // includes this tap.
                        selectedViews.add(v);

                        // The option is resolved from the item of this tap.
                        AssessmentFormItemInputOption opt = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);

                        (((AssessmentItemsFragment.OnItemActionListener) getActivity())).onItemAction(currentItem, AssessmentUtilities.getOptionValue(opt, 1),
                                true, null, false, 2, "");


                    } else {
                        // Any other tagged view (the undo button) reverts the last selection
                        int historySize = selectedViews.size();
                        undoLastSelection();

                        // cancelLastEvent runs only when undoLastSelection actually shrank the
                        // history. An empty history, or a newest entry not found in the searched
                        // part of the layout, leaves the activity alone.
                        if (selectedViews.size() < historySize) {
                            ((AssessmentActivity) getActivity()).cancelLastEvent();
                        }
                    }
                }
                else
                {
                    // The tap is refused once the item's taps in the history have reached the
                    // limit, and nothing is recorded.
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * The form items are copied into this fragment's own list for onClick lookups. session is kept
     * for the save handler.
     */
    public SerpentineDialogFragment(AssessmentFormCategory currentCategory,AssessmentSession session)
    {
        category = currentCategory;
        items = new ArrayList<AssessmentFormItem>(this.category.getAssessmentItems());
        this.session = session;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no title and cannot be cancelled by back or by outside touches. Since the
        // view's key listener also swallows back, only the save handler hides it.
        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);

        int w = 0;
        int h = 0;

       // Under 700 px tall, 70% of each screen dimension is used, otherwise 80%, truncated:
       // 800×480 gives 560×336, and 1280×800 gives 1024×640.
       if(getResources().getDisplayMetrics().heightPixels < 700)
       {
           w = (int)((double)getResources().getDisplayMetrics().widthPixels*0.7);
           h = (int)((double)getResources().getDisplayMetrics().heightPixels*0.7);
       }
       else
       {
           w = (int)((double)getResources().getDisplayMetrics().widthPixels*0.80);
           h = (int)((double)getResources().getDisplayMetrics().heightPixels*0.80);
       }

        dialog.getWindow().setLayout(w,
                h);

        System.out.println("TAb Heightttttt "+getResources().getDisplayMetrics().heightPixels+"---"+getResources().getDisplayMetrics().widthPixels);
        // This layout replaces the empty RelativeLayout set as content above.
        dialog.setContentView(R.layout.serpentine);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.serpentine, container, false);

        contentLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);

        LinearLayout upperlinearViewGroup = (LinearLayout)rootView.findViewById(R.id.cone_layout_below);

        LinearLayout lowerviewGroup = (LinearLayout)rootView.findViewById(R.id.cone_layout_top);

        TextView tv_save = (TextView) rootView.findViewById(R.id.tv_save);

        TextView tv_Undo = (TextView) rootView.findViewById(R.id.tv_undo);

        // Children of cone_layout_top are either LinearLayout or cast to RelativeLayout, so any
        // other type there would fail the cast. Every view inside each group becomes an ordinary
        // cone.
        for(int i=0;i<lowerviewGroup.getChildCount();i++)
        {
            if(lowerviewGroup.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) lowerviewGroup.getChildAt(i);
                {

                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        // nextId grows by the child index, not by one: a four-child group starting
                        // at 1 gives ids 1, 2, 4 and 7.
                        nextId = nextId + j;
                        View child = linearLayout.getChildAt(j);
                        RoadeoModel mod = new RoadeoModel();
                        mod.setItemId("cones_touched");
                        mod.setCount(0);
                        mod.setId(nextId);
                        child.setTag(mod);
                        child.setOnClickListener(this);
                    }

                }
            }
            else
            {
                RelativeLayout relativeLayout = (RelativeLayout) lowerviewGroup.getChildAt(i);
                {

                    for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                        nextId = nextId + j;
                        View child = relativeLayout.getChildAt(j);
                        RoadeoModel mod = new RoadeoModel();
                        mod.setItemId("cones_touched");
                        mod.setCount(0);
                        mod.setId(nextId);
                        child.setTag(mod);
                        child.setOnClickListener(this);
                    }

                }
            }
        }

        // Children of cone_layout_below are tagged directly, with the same index-based id growth
        // after a one-step bump.
        nextId++;
        for(int i=0;i<upperlinearViewGroup.getChildCount();i++)
        {
            nextId = nextId+i;
            View child = upperlinearViewGroup.getChildAt(i);
            RoadeoModel mod = new RoadeoModel();
            mod.setId(nextId);
            // The seventh child, index 6, is the pivot cone. All the others score ordinary cone
            // touches.
            if(i == 6)
            {
                mod.setItemId("pivot_cone_touched");
            }
            else
            {
                mod.setItemId("cones_touched");
            }

            mod.setCount(0);
            child.setTag(mod);
            child.setOnClickListener(this);
        }

        nextId++;

        tv_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the cache discards the previous cached bitmap, so the snapshot shows
                // the current marks.
                contentLayout.setDrawingCacheEnabled(false);
                contentLayout.setDrawingCacheEnabled(true);
                Bitmap b = contentLayout.getDrawingCache();
                ConnectionDetector dtr = new ConnectionDetector(getActivity());
                dtr.saveBitmap(b, session);
                // The dialog is hidden rather than dismissed, so the dialog object and the tap
                // history remain.
                getDialog().hide();
            }
        });

        // An empty item id marks the undo button
        RoadeoModel mod = new RoadeoModel();
        // The undo button takes the current nextId. Its empty item id is what onClick tests for.
        mod.setItemId("");
        mod.setCount(0);
        mod.setId(nextId);

        tv_Undo.setTag(mod);
        tv_Undo.setOnClickListener(this);

        return rootView;
    }
}
