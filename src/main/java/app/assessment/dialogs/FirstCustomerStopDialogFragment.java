/*
 * Shows a first-customer-stop diagram in a fixed-size dialog, where each tap on a cone or the curb
 * records one deduction and notifies the host activity. onCreateView tags every tappable view with
 * a RoadeoModel that holds a unique id, a tap count and the form item id it scores, and sends its
 * clicks to onClick. onClick finds the tapped view's form item, applies a per-item tap limit taken
 * from the item's scoring fields, updates the view's count and drawable, and pushes the view onto
 * selectedViews. The undo button pops that history through undoLastSelection, which walks the
 * layout to find the matching view, and then asks the activity to cancel its last graphic event.
 * Save renders the diagram to a bitmap for the session and hides the dialog.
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
public class FirstCustomerStopDialogFragment extends DialogFragment implements OnClickListener {


    /**
     * Leaves items empty and session null, so a fragment built this way never finds a form item in
     * onClick and ignores every tap.
     */
    public FirstCustomerStopDialogFragment() {
        // Empty constructor is required for DialogFragment
    }

    private View rootView;
    private RelativeLayout dialogLayout;
    private RelativeLayout contentLayout;
    /**
     * Kept between taps. The undo button's empty id skips the lookup, so an undo reuses the item
     * of the last matched tap. The field stays null until some tagged view matches an item.
     */
    private AssessmentFormItem currentItem;
    private AssessmentFormCategory category;
    /**
     * Next RoadeoModel id to hand out in onCreateView. Ids start at 1 and each tagged view gets
     * its own, which undoViewIfMatch relies on to recognise the view.
     */
    private int nextId = 1;
    private ArrayList<AssessmentFormItem> items = new ArrayList<AssessmentFormItem>();
    /**
     * Tap history, newest last, with one entry per accepted tap, so a view tapped three times
     * appears three times. countItemEvents reads it for limits, and undo pops its tail.
     */
    private final ArrayList<View> selectedViews = new ArrayList<View>();
    private AssessmentSession session;
    /**
     * Set to 1 by undoViewIfMatch on a match and reset by undoLastSelection. The nested loops
     * there test it to stop walking once one tap has been reverted.
     */
    private int undoApplied = 0;
    /**
     * Counts history entries whose tag item id equals itemID, ignoring case, so it counts taps
     * rather than distinct views: three taps on one entrance cone and two on another give 5. An
     * empty history gives 0.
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
     * Set by undoLastSelection to the newest history entry, or null when the history is empty.
     * onClick reads it right after an undo to decide whether to cancel an event in the activity.
     */
    private View lastSelectedView = null;
    /**
     * Reverts one tap when selectedView carries the same RoadeoModel id as lastView. It drops the
     * newest history entry, lowers the count by one, shows the new count or clears the text, and
     * restores the idle drawable once the count reaches zero. Both views must carry RoadeoModel
     * tags, because their ids are read directly.
     */
    private void undoViewIfMatch(View lastView,View selectedView)
    {

        RoadeoModel lastViewModel = (RoadeoModel)lastView.getTag();

        RoadeoModel selectedViewModel = (RoadeoModel)selectedView.getTag();

        if(lastViewModel.getId()==selectedViewModel.getId())
        {
            selectedViews.remove(selectedViews.size()-1);

            System.out.println("Last Selected view Count>> "+selectedViewModel.getCount());

            // Worked case: a cone at count 3 goes to 2 and shows "2". At count 1 it goes to 0 and
            // its text is cleared. A count already at 0 stays at 0.
            if(selectedViewModel.getCount() > 1)
            {
                selectedViewModel.setCount(selectedViewModel.getCount()-1);
                ((TextView)selectedView).setText(""+selectedViewModel.getCount());
            }
            else if(selectedViewModel.getCount() == 1)
            {
                selectedViewModel.setCount(selectedViewModel.getCount()-1);
                ((TextView)selectedView).setText("");
            }
            else
            {
                ((TextView)selectedView).setText("");
            }

            // Only at zero does the view lose its selected look. Cone item ids get the cone
            // drawable, and any other id, which in this layout is the curb, gets the curb
            // drawable.
            if(selectedViewModel.getCount() == 0)
            {
                if(selectedViewModel.getItemId().equalsIgnoreCase("entrance_cones_touched") ||selectedViewModel.getItemId().equalsIgnoreCase("exit_cones_touched"))
                {
                    selectedView.setBackgroundResource(R.drawable.cone);
                }
                else
                {
                    selectedView.setBackgroundResource(R.drawable.curb);
                }

            }
            undoApplied = 1;
        }
    }

    /**
     * Takes the newest history entry and searches contentLayout for it in two places: TextViews
     * inside LinearLayouts nested in LinearLayout children, and TextViews that are direct
     * children. Each candidate goes to undoViewIfMatch, and the undoApplied checks after every
     * level stop the search after the first revert. With an empty history nothing changes and
     * lastSelectedView stays null.
     */
    public void undoLastSelection()
    {
        // Both are reset first, so a value left from an earlier undo cannot end this search early
        // or be read by onClick.
        lastSelectedView = null;
        undoApplied = 0;
        if(selectedViews.size()>0)
        {
            lastSelectedView = selectedViews.get(selectedViews.size()-1);
        }

        if(lastSelectedView != null)
        {
            for(int ii=0;ii<contentLayout.getChildCount();ii++)
            {
                if(contentLayout.getChildAt(ii) instanceof LinearLayout)
                {
                    ViewGroup linearLayout = (ViewGroup) contentLayout.getChildAt(ii);

                    for(int i=0;i<linearLayout.getChildCount();i++){

                        if(linearLayout.getChildAt(i) instanceof LinearLayout)
                        {

                            ViewGroup linearLayout2 = (ViewGroup) linearLayout.getChildAt(i);

                            for(int j=0;j<linearLayout2.getChildCount();j++){
                                if(linearLayout2.getChildAt(j) instanceof TextView){

                                    View selectedView = linearLayout2.getChildAt(j);

                                    undoViewIfMatch(lastSelectedView,selectedView);
                                    if(undoApplied > 0)
                                    {
                                        break;
                                    }
                                }
                            }
                        }

                        if(undoApplied > 0)
                        {
                            break;
                        }
                    }
                }
                else if(contentLayout.getChildAt(ii) instanceof TextView)
                {
                    View selectedView = contentLayout.getChildAt(ii);

                    undoViewIfMatch(lastSelectedView,selectedView);
                }

                if(undoApplied > 0)
                {
                  break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // The view must be focusable in touch mode and hold focus to receive key events. The back
        // key then hides the dialog, and the event is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().hide();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener carries a RoadeoModel tag set in onCreateView. An
        // empty item id marks undo and skips the item lookup, so currentItem keeps the previous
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
        // Nothing happens until some tap has matched a form item, so an undo pressed before any
        // cone tap is ignored.
        if(currentItem!=null){
            if(v instanceof TextView){

                // The allowed tap count per item is the max event score divided by the scoring
                // value, rounded down: 10 and 2 allow 5 taps, while 9 and 2 allow 4. A zero
                // scoring value makes the division throw; the exception is reported and the limit
                // falls back to 5.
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

                    // The three scored ids differ only in toast text and look. Cones show their
                    // count on a selected-cone drawable, while the curb switches to a touched-curb
                    // drawable without text.
                    if (mod.getItemId().equalsIgnoreCase("entrance_cones_touched")
                            || mod.getItemId().equalsIgnoreCase("exit_cones_touched")
                            || mod.getItemId().equalsIgnoreCase("touched_curb")) {
                        int touchCount = mod.getCount() + 1;
                        if (mod.getItemId().equalsIgnoreCase("entrance_cones_touched")) {
                            Toast.makeText(getActivity(), "Entrance cone touched", Toast.LENGTH_SHORT).show();
                        } else if(mod.getItemId().equalsIgnoreCase("exit_cones_touched")) {
                            Toast.makeText(getActivity(), "Exit cone touched", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            Toast.makeText(getActivity(), "Curb touched", Toast.LENGTH_SHORT).show();
                        }
                        mod.setCount(touchCount);

                        if (mod.getItemId().equalsIgnoreCase("touched_curb")) {
                            v.setBackgroundResource(R.drawable.curb_touched);
                        }
                        else{
                            v.setBackgroundResource(R.drawable.cone_selected);
                            ((TextView) v).setText(touchCount + "");
                        }

                        // Recorded after the count change, so countItemEvents sees this tap on the
                        // next click and undo can pop it.
                        selectedViews.add(v);

                        // The option is resolved from the current item's input style on every tap.
                        AssessmentFormItemInputOption opt = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);

                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(currentItem, AssessmentUtilities.getOptionValue(opt, 1), true, null, false, 2, "");


                    } else {
                        // Any other tagged view (the undo button) reverts the last selection
                        undoLastSelection();
                        // cancelLastGraphicEvent runs whenever the history was non-empty when undo
                        // was pressed, and it receives the view that was the newest entry.
                        if (lastSelectedView != null) {
                            ((AssessmentActivity) getActivity()).cancelLastGraphicEvent(lastSelectedView);
                        }
                    }
                }
                else
                {
                    // Reached once the item's taps in the history have hit the limit. The tap is
                    // not recorded and the view's count is left alone.
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog the platform Material dialog theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
    }
    /**
     * The form items are copied into a new list, so onClick looks items up in this fragment's own
     * list. session is kept for the save handler.
     */
    public FirstCustomerStopDialogFragment(AssessmentFormCategory currentCategory, AssessmentSession session)
    {
        category = currentCategory;
        items = new ArrayList<AssessmentFormItem>(this.category.getAssessmentItems());
        this.session = session;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no title and cannot be cancelled by back or by an outside touch. It
        // leaves the screen only through save or the back-key handler, and both of these hide it.
        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int h_xlarge = 0;
        int w_xlarge = 0;

        // Screens under 700 px tall use 70% of each dimension and others use 80%, truncated to
        // whole pixels: 1024×600 gives 716×420, and 1920×1200 gives 1536×960.
        if(getResources().getDisplayMetrics().heightPixels < 700)
        {
            w_xlarge = (int)((double)getResources().getDisplayMetrics().widthPixels*0.7);
            h_xlarge = (int)((double)getResources().getDisplayMetrics().heightPixels*0.7);
        }
        else
        {
            w_xlarge = (int)((double)getResources().getDisplayMetrics().widthPixels*0.80);
            h_xlarge = (int)((double)getResources().getDisplayMetrics().heightPixels*0.80);
        }

        dialog.getWindow().setLayout(w_xlarge,
                h_xlarge);

        System.out.println("TAb Heightttttt "+getResources().getDisplayMetrics().heightPixels+"---"+getResources().getDisplayMetrics().widthPixels);
        // This layout replaces the empty RelativeLayout set above as the dialog content.
        dialog.setContentView(R.layout.first_customer_stop);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every child of lytLeft and lytRight must be a LinearLayout row, because each one is
        // cast. Every view inside those rows becomes a tappable cone.
        rootView = inflater.inflate(R.layout.first_customer_stop, container, false);

        contentLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);

        LinearLayout firstViewGroup = (LinearLayout)rootView.findViewById(R.id.lytLeft);

        LinearLayout seconViewGroup = (LinearLayout)rootView.findViewById(R.id.lytRight);

        TextView curveRectangle = (TextView) rootView.findViewById(R.id.view_curb);

        TextView tv_save = (TextView) rootView.findViewById(R.id.tv_save);

        TextView tv_Undo = (TextView) rootView.findViewById(R.id.tv_undo);

        for(int i=0;i<firstViewGroup.getChildCount();i++){
            LinearLayout linearLayout = (LinearLayout) firstViewGroup.getChildAt(i);
            {

                for(int j=0;j<linearLayout.getChildCount();j++){
                    View child = linearLayout.getChildAt(j);
                    // Left-side cones score the entrance item. Each starts at count 0 and takes
                    // the next unique id, so six left cones get ids 1 to 6.
                    RoadeoModel mod = new RoadeoModel();
                    mod.setCount(0);
                    mod.setId(nextId);
                    mod.setItemId("entrance_cones_touched");
                    child.setTag(mod);
                    child.setOnClickListener(this);
                    nextId++;
                }

            }

        }

        //For right side cones
        for(int k = 0;k<seconViewGroup.getChildCount();k++)
        {
            LinearLayout LlLayout = (LinearLayout) seconViewGroup.getChildAt(k);
            {
                for(int m =0;m<LlLayout.getChildCount();m++)
                {
                    View child = LlLayout.getChildAt(m);
                    // Right-side cones score the exit item and continue the id sequence after the
                    // left side.
                    RoadeoModel mod = new RoadeoModel();
                    mod.setCount(0);
                    mod.setId(nextId);
                    mod.setItemId("exit_cones_touched");
                    child.setTag(mod);
                    child.setOnClickListener(this);
                    nextId++;
                }
            }
        }

        tv_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cache off and on drops the old cached bitmap, so getDrawingCache
                // renders the marks as they are now.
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
        mod.setItemId("");
        mod.setCount(0);
        // The undo button takes the id after the last exit cone, so it never matches a cone in
        // undoViewIfMatch.
        mod.setId(nextId);

        tv_Undo.setTag(mod);
        tv_Undo.setOnClickListener(this);
        nextId++;

        RoadeoModel mod2 = new RoadeoModel();
        mod2.setItemId("touched_curb");
        mod2.setCount(0);
        // The curb takes the id after undo, which keeps ids unique across all tagged views. nextId
        // is not advanced again after it.
        mod2.setId(nextId);

        curveRectangle.setTag(mod2);
        curveRectangle.setOnClickListener(this);

        return rootView;
    }
}
