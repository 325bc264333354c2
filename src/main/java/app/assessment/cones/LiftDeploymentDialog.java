/*
 * Scores a lift deployment exercise on a cone-and-curb diagram shown as a dialog. Taps on the two
 * end cones or the curb raise a count kept in each view's RoadeoModel tag, add the view to
 * selectedViews, and report a deduction for the matching form item to the hosting activity. The
 * undo view pops the newest entry from selectedViews, reverses its count and drawable, and asks
 * the activity to cancel the matching graphic event. Save snapshots the diagram as a bitmap,
 * reports the seek bar's increment or bulls-eye result and hides the dialog. The host activity
 * must implement AssessmentItemsFragment.OnItemActionListener and be an AssessmentActivity,
 * because both casts are made on every scoring path.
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

public class LiftDeploymentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Source of the RoadeoModel ids that undoTouch matches against: left cone 1, right cone 2,
     * undo 3, curb 4.
     */
    private int nextId = 1;
    /**
     * Set to 1 by undoTouch once a view has been reverted, which stops the child scan in
     * undoLastTouch.
     */
    private int undone = 0;
    private AssessmentFormItem currentItem;
    private AssessmentSession session;
    private RelativeLayout gridLayout,dialogLayout;
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();
    /**
     * Tapped cone and curb views in tap order; undo removes from the end, and countItemEvents
     * counts entries per item id.
     */
    private final ArrayList<View> selectedViews=new ArrayList<>();
    private SeekBar incrementSeekBar ;
    /**
     * Newest selected view found by the last undo, or null when nothing was left to undo; it is
     * passed on to cancelLastGraphicEvent.
     */
    private View lastView = null;
    /**
     * Items whose score is refreshed on save through updateBonusItems.
     */
    String[] bonusItemIds={"no_of_increments","bulls_eye_bonus"};
    private AssessmentFormCategory category;
    private View rootView;

    /**
     * Fragments are re-created by the framework through the no-argument constructor; in that case
     * category and session stay null and items stays empty.
     */
    public LiftDeploymentDialog() {
    }

    public LiftDeploymentDialog(AssessmentFormCategory category, AssessmentSession assessmentSession) {
        super();
        this.category=category;
        // Copies the category's items into a new list, so lookups in this dialog use the list as
        // it stood when the dialog was made.
        this.items =new ArrayList<>(this.category.getAssessmentItems());
        this.session=assessmentSession;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogLayout=new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int width;
        int height;
        // Screens shorter than 700 pixels get a window 70% of each display dimension; otherwise
        // 80%, e.g. 1080x1920 gives 864x1536.
        if(getResources().getDisplayMetrics().heightPixels<700)
        {
             width = (int)(getResources().getDisplayMetrics().widthPixels*0.70);
             height = (int)(getResources().getDisplayMetrics().heightPixels*0.7);
        }
        else
        {
            width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
            height = (int)(getResources().getDisplayMetrics().heightPixels*0.8);
        }
        dialog.getWindow().setLayout(width, height);
        dialog.setContentView(R.layout.lift_deployment);
        // Back and outside taps cannot dismiss the dialog, so the only ways out are save and the
        // key listener set in onActivityCreated.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.lift_deployment, container, false);
        gridLayout=(RelativeLayout)rootView.findViewById(R.id.mainLayout);
        LinearLayout lytLeft = (LinearLayout) rootView.findViewById(R.id.lytLeft);
        LinearLayout lytRight = (LinearLayout) rootView.findViewById(R.id.lytRight);
        View curb_View=(TextView) rootView.findViewById(R.id.view_curb);
        View save_text=(TextView) rootView.findViewById(R.id.tv_save);
        View undo_text=(TextView) rootView.findViewById(R.id.tv_undo);
        incrementSeekBar=(SeekBar)rootView.findViewById(R.id.seekBar1);

        // Each cone's first child carries the tag that drives scoring; both cones share one item
        // id, so the limit in onClick counts taps on both together.
        View leftConeView = lytLeft.getChildAt(0);
        RoadeoModel tag1 = new RoadeoModel();
        tag1.setCount(0);
        tag1.setId(nextId);
        tag1.setItemId("end_cones_touched");
        leftConeView.setTag(tag1);
        leftConeView.setOnClickListener(this);
        nextId ++;

        View rightConeView = lytRight.getChildAt(0);
        RoadeoModel tag2 = new RoadeoModel();
        tag2.setCount(0);
        tag2.setId(nextId);
        tag2.setItemId("end_cones_touched");
        rightConeView.setTag(tag2);
        rightConeView.setOnClickListener(this);
        nextId ++;

        // The empty item id marks this tag as undo in onClick.
        RoadeoModel undoTag = new RoadeoModel();
        undoTag.setItemId("");
        undoTag.setCount(0);
        undoTag.setId(nextId);

        undo_text.setTag(undoTag);
        undo_text.setOnClickListener(this);
        nextId ++;

        RoadeoModel model = new RoadeoModel();
        model.setItemId("touched_curb");
        model.setCount(0);
        model.setId(nextId);
        curb_View.setTag(model);
        curb_View.setOnClickListener(this);

        // The seek bar's tag only carries the item id and the saved progress; nextId is not
        // advanced, so it gets the same id as the curb.
        RoadeoModel tag3 = new RoadeoModel();
        tag3.setItemId("no_of_increments");
        tag3.setCount(0);
        tag3.setId(nextId);
        incrementSeekBar.setTag(tag3);

        save_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the drawing cache off and then on discards any earlier cached image, so
                // the bitmap reflects the current cone state.
                gridLayout.setDrawingCacheEnabled(false);
                gridLayout.setDrawingCacheEnabled(true);
                Bitmap cone_bitmap = gridLayout.getDrawingCache();
                ConnectionDetector connectionDetector=new ConnectionDetector(getActivity());
                connectionDetector.saveBitmap(cone_bitmap,session);
                String itemId;
                int progress=incrementSeekBar.getProgress();
                RoadeoModel model1= (RoadeoModel) incrementSeekBar.getTag();
                // Progress 1 means bulls eye and scores bulls_eye_bonus; any other value scores
                // no_of_increments.
                if(progress==1)
                    itemId="bulls_eye_bonus";
                else
                    itemId=model1.getItemId();
                if (!itemId.isEmpty()) {
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).getItemId().equalsIgnoreCase(itemId)) {
                            currentItem = items.get(j);
                            break;
                        }
                    }
                }
                // The progress is stored on the tag before updateBonusItems so the activity can
                // read the new count when refreshing the bonus items.
                model1.setCount(progress);
                updateBonusItems();
                    // The report repeats progress minus one times: progress 3 reports twice,
                    // progress 2 once, progress 0 not at all; bulls eye always reports exactly
                    // once.
                    if(progress!=1) {
                        for (int i = 0; i < progress-1; i++) {
                            // The option is looked up from whichever item is current at that
                            // moment.
                            AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);
                            ((AssessmentItemsFragment.OnItemActionListener)getActivity()).onItemAction(currentItem, AssessmentUtilities.getOptionValue(inputOption, 1), true, null, false, 2, "");
                        }
                    } else {
                        AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener)getActivity()).onItemAction(currentItem, AssessmentUtilities.getOptionValue(inputOption, 1), true, null, false, 2, "");
                    }

                getDialog().hide();
            }
        });
        // Only shows a toast naming the chosen position when the drag ends; the value is read on
        // save.
        incrementSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress=seekBar.getProgress();
                switch (progress){
                    case 1:
                        Toast.makeText(getActivity(),"Bulls Eye",Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(getActivity(),"Increment 1",Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getActivity(),"Increment 2",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view needs focus in touch mode to receive key events, which is how the back key
        // reaches the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back hides the dialog instead of dismissing it, so the fragment keeps its counts
                // and selectedViews.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getDialog().hide();
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void onClick(View v) {
        RoadeoModel model = (RoadeoModel)v.getTag();

        // An undo tap keeps the current item unchanged, so undo does nothing until some scoring
        // tap has set currentItem.
        if (!model.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId().equalsIgnoreCase(model.getItemId())) {
                    currentItem = items.get(i);
                    break;
                }
            }
        }
        if (currentItem != null && v instanceof TextView) {
            // The number of allowed taps is the item's maximum score divided by points per event,
            // e.g. 10 and 2 allow 5 taps; a failed division, such as by zero, is logged and the
            // default of 5 is kept.
            int maxScoredPoints = Integer.parseInt(currentItem.getMaxEventScore());
            int pointsPerEvent = currentItem.getScoringValue();
            int eventCount=5;
            try {
                 eventCount = maxScoredPoints / pointsPerEvent;
            }catch (Exception e){
                FirebasePostException.postException(e);
            }
            // The limit counts taps of this item in selectedViews, not the per-view count. Undo,
            // marked by the empty item id, skips the limit so earlier taps can always be reverted.
            if(model.getItemId().isEmpty() || eventCount>countItemEvents(model.getItemId()))
            {
                if(model.getItemId().equalsIgnoreCase("end_cones_touched")
                        || model.getItemId().equalsIgnoreCase("touched_curb")) {

                    int count = model.getCount() + 1;
                    if(model.getItemId().equalsIgnoreCase("end_cones_touched"))
                    Toast.makeText(getActivity(),R.string.endConeTouched ,Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(),R.string.curbTouched ,Toast.LENGTH_SHORT).show();
                    model.setCount(count);

                    // Cones show their tap count as text on the selected drawable; the curb only
                    // switches drawable.
                    if(!model.getItemId().equalsIgnoreCase("touched_curb")) {
                        v.setBackgroundResource(R.drawable.cone_selected);
                        ((TextView)v).setText(""+count);}
                    else
                        v.setBackgroundResource(R.drawable.curb_touched);

                    // Recorded before reporting so the limit check and undo see this tap.
                    selectedViews.add(v);

                    AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);
                    ((AssessmentItemsFragment.OnItemActionListener)getActivity()).onItemAction(currentItem, AssessmentUtilities.getOptionValue(inputOption, 1), true,null,false,2,"");
                } else{
                    // The activity is told to cancel an event only when undoLastTouch found a view
                    // to revert.
                    undoLastTouch();
                    if(lastView!=null)
                        ((AssessmentActivity)getActivity()).cancelLastGraphicEvent(lastView);
                }
            }else {

                Toast.makeText(getActivity(),"Max score already deducted" , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Searches the diagram for the view whose tag id matches the newest selected view and reverts
     * it through undoTouch; direct TextView children of gridLayout and TextView children of its
     * LinearLayouts are both checked.
     */
    public void undoLastTouch() {
        lastView=null;
        undone=0;
        if( selectedViews.size() > 0 )
            lastView=selectedViews.get( selectedViews.size() - 1 );
        if(lastView!=null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                if (gridLayout.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout parentContainer = (LinearLayout) gridLayout.getChildAt(i);
                    for (int j = 0; j < parentContainer.getChildCount(); j++) {
                        if (parentContainer.getChildAt(j) instanceof TextView) {
                            View buttonView = parentContainer.getChildAt(j);
                            undoTouch(lastView,buttonView);
                        }
                        // Stops the inner and outer scans after the first match so only one tap is
                        // reverted per undo.
                        if(undone>0)
                            break;
                    }
                }else if(gridLayout.getChildAt(i) instanceof TextView){
                    View buttonView=gridLayout.getChildAt(i);
                    undoTouch(lastView,buttonView);
                }
                if(undone>0)
                    break;
            }
        }
    }

    /**
     * Reverts one tap when buttonView's tag id equals v's: the newest entry in selectedViews is
     * removed and the count is lowered, e.g. a cone at 2 drops to 1 and shows "1", while one at 1
     * drops to 0 and is cleared.
     */
    private void undoTouch(View v, View buttonView) {
        RoadeoModel model= (RoadeoModel) buttonView.getTag();
        if(((RoadeoModel) v.getTag()).getId()==model.getId()) {
            selectedViews.remove(selectedViews.size()-1);
            System.out.println("Last Selected view Count>> "+model.getCount());
            if(model.getCount()>1) {
                model.setCount(model.getCount() - 1);
                if(!model.getItemId().equalsIgnoreCase("touched_curb"))
                    ((TextView) buttonView).setText(""+model.getCount());
            }
            else if(model.getCount()==1)
            {
                model.setCount(model.getCount() - 1);
                ((TextView) buttonView).setText("");
            }
            else
                ((TextView) buttonView).setText("");
            // A count of zero restores the untouched drawable: the cone drawable for end cones,
            // the curb drawable for anything else.
            if(model.getCount()==0)
            {
                if(model.getItemId().equalsIgnoreCase("end_cones_touched"))
                    buttonView.setBackgroundResource(R.drawable.cone);
                else
                    buttonView.setBackgroundResource(R.drawable.curb);
            }
            undone =1;
        }
    }

    /**
     * Counts the entries in selectedViews for an item id, so each tap counts once whatever the
     * per-view count holds.
     */
    private int countItemEvents(String itemId) {
        //Loop through selected Views in the cone overlay
        int totalEventOccur=0;
        for (int s = 0; s < selectedViews.size(); s++) {
            View v = selectedViews.get(s);
            RoadeoModel model = (RoadeoModel)v.getTag();
            if(model.getItemId().equalsIgnoreCase(itemId)) {
                Log.e("Count", ""+model.getCount());
                totalEventOccur++;
            }
        }
        Log.e("totalEventOccur",totalEventOccur+"");
        return totalEventOccur;
    }
    /**
     * For each bonus id, finds the first item with that id, ignoring case, and passes it, or null
     * if none matches, to the activity's updateScoreItem.
     */
    void updateBonusItems() {
        for(int i=0; i<bonusItemIds.length;i++) {
            String itemId = bonusItemIds[i];
            AssessmentFormItem item = null;
            for(int j=0; j<items.size();j++) {
                if (items.get(j).getItemId().equalsIgnoreCase(itemId)) {
                    item = items.get(j);
                    break;
                }
            }
            ((AssessmentActivity)getActivity()).updateScoreItem(item);
        }
    }
}
