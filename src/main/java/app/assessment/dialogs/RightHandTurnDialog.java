/*
 * Presents a right-hand-turn course diagram in a dialog where each tap on a cone view records one
 * deduction for the matching form item and sends it to the host activity. onCreateView tags every
 * tappable view with a RoadeoModel holding a unique id, a touch count and a form item id; onClick
 * reads that tag to find the form item and to check the per-item limit. Each accepted touch is
 * pushed onto touchedViews, and undo pops the newest entry, restoring its view's count and
 * drawable. The save button captures the diagram as a bitmap, replaces the seek-bar item's score
 * with one deduction per seek-bar step, and hides the dialog. The host activity must implement
 * AssessmentItemsFragment.OnItemActionListener and be an AssessmentActivity, because both casts
 * are made on every scoring path.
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

import androidx.annotation.Nullable;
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

public class RightHandTurnDialog extends DialogFragment implements View.OnClickListener  {

    private AssessmentFormCategory category;
    private RelativeLayout mainLayout,dialogLayout;
    private View rootView;
    private AssessmentSession session;
    /**
     * nextId hands out the tag ids in onCreateView and is never reset; reverted is a flag that
     * revertTouch sets to 1 so undoLast can stop searching once the last touch has been undone.
     */
    private int nextId = 1,reverted=0;
    /**
     * Holds a copy of the category's items; it stays empty when the no-argument constructor is
     * used.
     */
    private ArrayList<AssessmentFormItem> formItems = new ArrayList<AssessmentFormItem>();
    /**
     * Last form item matched by a click or by save; it keeps its value between clicks, so an undo
     * tap with an empty item id reuses it.
     */
    private AssessmentFormItem selectedItem;
    /**
     * Touches in the order they were made, used as an undo stack; one cone appears once per tap,
     * so tapping it three times adds three entries.
     */
    private final ArrayList<View> touchedViews = new ArrayList<>();
    private SeekBar seekBar;
    private TextView distanceText;


    /**
     * Counts touches for an item by its entries in touchedViews, not by tag counts, ignoring case.
     * For example, two taps on one cone and one tap on another give 3 for cones_touched.
     */
    private int countEvents(String item_id){
        int totalEventOccur=0;
        for( int i=0;i<touchedViews.size();i++){
            View view = touchedViews.get(i);
            RoadeoModel viewTag = (RoadeoModel) view.getTag();
            if( viewTag.getItemId().equalsIgnoreCase(item_id)){
                Log.e("Count",viewTag.getCount()+"");
                totalEventOccur++;
            }

        }
        Log.e("totalEventOccur",totalEventOccur+"");
        return totalEventOccur;
    }


    /**
     * Undoes one tap if selectedView is the view of the newest touch, matched by tag id; the ids
     * are unique, so only the exact view matches. The newest stack entry is removed before the
     * count changes.
     */
    private void revertTouch(View lastTouchedView,View selectedView){
        RoadeoModel touchedViewTags = (RoadeoModel) selectedView.getTag();
        RoadeoModel lastTouchedViewTags = (RoadeoModel) lastTouchedView.getTag();
        if( lastTouchedViewTags.getId()==touchedViewTags.getId()){
            touchedViews.remove(touchedViews.size()-1);
            System.out.println("Last Selected view Count>> "+touchedViewTags.getCount());
            // A count above 1 is lowered and shown, 1 drops to 0 with blank text, and 0 only
            // clears the text, so the count never becomes negative.
            if( touchedViewTags.getCount()>1)
            {
                touchedViewTags.setCount(touchedViewTags.getCount()-1);
                ((TextView)selectedView).setText(touchedViewTags.getCount()+"");
            }
            else if( touchedViewTags.getCount()==1){
                touchedViewTags.setCount(touchedViewTags.getCount()-1);
                ((TextView)selectedView).setText("");
            }
            else
            {
                ((TextView)selectedView).setText("");
            }
            // Only a cone whose count is back to 0 gets its plain cone drawable again; a cone
            // still holding touches keeps the selected look.
            if( touchedViewTags.getCount()==0)
            {
                if( touchedViewTags.getItemId().equalsIgnoreCase("cones_touched")|| touchedViewTags.getItemId().equalsIgnoreCase("pivot_cone_touched"))
                {
                    selectedView.setBackgroundResource(R.drawable.cone);
                }
            }
            reverted =1;
        }
    }

    /**
     * Searches mainLayout's direct TextView children and the TextViews inside its LinearLayout
     * children for the view of the newest touch. The inner break only leaves the inner loop, so
     * the reverted check after it is needed to leave the outer loop too. If no TextView matches,
     * nothing is removed from the stack.
     */
    public void undoLast(){
        reverted=0;
        View lastTouchedView = null;
        if( touchedViews.size()>0) {
            lastTouchedView = touchedViews.get(touchedViews.size() - 1);
        }
        if( lastTouchedView!=null) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                if (mainLayout.getChildAt(i) instanceof LinearLayout) {
                    ViewGroup linearLayout = (ViewGroup) mainLayout.getChildAt(i);
                    for( int j = 0;j<linearLayout.getChildCount();j++)
                    {
                        if( linearLayout.getChildAt(j) instanceof TextView)
                        {
                            TextView textView = (TextView) linearLayout.getChildAt(j);
                            revertTouch(lastTouchedView,textView);
                            if( reverted >0){
                                break;
                            }
                        }
                    }
                }
                else if (mainLayout.getChildAt(i) instanceof TextView) {
                    TextView textView = (TextView) mainLayout.getChildAt(i);
                    revertTouch(lastTouchedView,textView);
                }
                if( reverted >0){
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back hides the dialog instead of closing the fragment, so touchedViews, tag counts and
        // cone drawables are still there when it is shown again.
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getDialog().hide();
                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; an instance
     * made this way has no category or session and an empty item list.
     */
    public RightHandTurnDialog(){

    }

    @Override
    public void onClick(View v) {
        RoadeoModel viewTag = (RoadeoModel) v.getTag();
        // An empty item id marks the undo view, which keeps the previous selectedItem. If nothing
        // has been selected yet, the click does nothing.
        if ( !viewTag.getItemId().isEmpty()) {
            for (int j = 0; j < formItems.size(); j++) {
                if( formItems.get(j).getItemId().equalsIgnoreCase(viewTag.getItemId())){
                    selectedItem = formItems.get(j);
                    break;
                }
            }
        }
        if( selectedItem!=null ) {
            if (v instanceof TextView) {
                int maxScore = Integer.parseInt(selectedItem.getMaxEventScore());
                int scoreValue = selectedItem.getScoringValue();
                int maxOccurance = 5;
                try{
                    // The limit is the number of deductions that fit in the item's maximum score:
                    // for example, a maximum of "10" with a scoring value of 2 allows 5 touches. A
                    // scoring value of 0 throws ArithmeticException, which is reported, and the
                    // default of 5 is kept.
                    maxOccurance = maxScore / scoreValue;
                }catch (Exception e)
                {
                    FirebasePostException.postException(e);
                }
                // countEvents counts entries in touchedViews, so repeated touches on one cone each
                // count. Undo, marked by the empty item id, skips the limit so earlier touches can
                // always be reverted.
                if (viewTag.getItemId().isEmpty() || maxOccurance > countEvents(viewTag.getItemId())) {
                    if (viewTag.getItemId().equalsIgnoreCase("cones_touched") || viewTag.getItemId().equalsIgnoreCase("pivot_cone_touched")) {
                        int clicked = viewTag.getCount();
                        clicked += 1;
                        if( viewTag.getItemId().equalsIgnoreCase("cones_touched")){
                            Toast.makeText(getActivity(), "Cone touched", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(getActivity(), "Pivot cone touched", Toast.LENGTH_SHORT).show();
                        }
                        viewTag.setCount(clicked);
                        v.setBackgroundResource(R.drawable.cone_selected);
                        ((TextView) v).setText(clicked + "");
                        touchedViews.add(v);
                        // The option is looked up from the item of this touch.
                        AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                        // Each tap sends one deduction to the activity for the item just touched;
                        // the count shown on the cone and the entry in touchedViews are updated
                        // first.
                        int selectedOptionValue = AssessmentUtilities.getOptionValue(selectedOption, 1);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, selectedOptionValue, true, null, false,2,"");
                    }
                    else{
                        // Any other tagged view (e.g. the undo button) reverts the last touch
                        if (!touchedViews.isEmpty()) {
                            // undoLast only reverts the diagram, and undoLastScore reverts the
                            // score in the activity; both are needed so the view and the score
                            // stay in step. Views tagged excessive_rear_tire_clearance also reach
                            // this branch.
                            undoLast();
                            ((AssessmentActivity) getActivity()).undoLastScore();
                        }
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * The fragment keeps its own list of the category's items, and onClick and save look items up
     * in it by item id.
     */
    public RightHandTurnDialog(AssessmentFormCategory category, AssessmentSession session){
        this.category = category;
        formItems = new ArrayList<AssessmentFormItem>(this.category.getAssessmentItems());
        this.session = session;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog=new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int dialogHeight;
        int dialogWidth;
        // Screens under 700 pixels high get a window at 70% of each dimension, taller ones 80%;
        // for example, a height of 600 gives a window 420 pixels high.
        if (getResources().getDisplayMetrics().heightPixels < 700) {  //General Phone
            dialogWidth =   (int) (0.7 * getResources().getDisplayMetrics().widthPixels);
            dialogHeight =  (int) (0.7 * getResources().getDisplayMetrics().heightPixels);
        }else{ //Tablets
            dialogWidth =   (int) (0.8 * getResources().getDisplayMetrics().widthPixels);
            dialogHeight =  (int) (0.8 * getResources().getDisplayMetrics().heightPixels);
        }

        dialog.getWindow().setLayout(dialogWidth,dialogHeight);
        System.out.println("TAb Heightttttt "+ getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);
        // Replaces the blank RelativeLayout set above as the dialog's content.
        dialog.setContentView(R.layout.right_hand_turn);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.right_hand_turn,container,false);
        mainLayout=rootView.findViewById(R.id.mainLayout);
        ViewGroup lyt_bottomLeft = rootView.findViewById(R.id.lyt_bottomLeft);
        ViewGroup lyt_bottomMiddle = rootView.findViewById(R.id.lyt_bottomMiddle);
        ViewGroup lyt_bottomRight = rootView.findViewById(R.id.lyt_bottomRight);
        ViewGroup lyt_bottom = rootView.findViewById(R.id.lyt_bottomEnd);
        TextView tv_save = rootView.findViewById(R.id.tv_save);
        View firstCone = rootView.findViewById(R.id.firstCone);
        distanceText = rootView.findViewById(R.id.tv_distance);
        seekBar = rootView.findViewById(R.id.customSeekBar);
        TextView tv_undo = rootView.findViewById(R.id.tv_undo);
        distanceText.setText("6\" Beyond Pivot Cone");

        // The first cone takes id 1; the groups below continue from nextId and skip one value
        // between groups, so no two tags share an id.
        RoadeoModel model1 = new RoadeoModel();
        model1.setItemId("cones_touched");
        model1.setCount(0);
        model1.setId(nextId);
        firstCone.setTag(model1);
        firstCone.setOnClickListener(this);

        for( int i=0;i<lyt_bottomLeft.getChildCount();i++) {
            nextId +=1;
            View innerChildView = lyt_bottomLeft.getChildAt(i);
            RoadeoModel viewTags = new RoadeoModel();
            viewTags.setCount(0);
            viewTags.setId(nextId);
            viewTags.setItemId("cones_touched");
            innerChildView.setTag(viewTags);
            innerChildView.setOnClickListener(this);
        }
        nextId +=1;
        // In the middle group the first child is tagged as the pivot cone and the rest as plain
        // cones, so the first child counts against the pivot item's own limit.
        for( int i=0;i<lyt_bottomMiddle.getChildCount();i++) {
            nextId +=1;
            View innerChildView = lyt_bottomMiddle.getChildAt(i);
            RoadeoModel viewTags = new RoadeoModel();
            viewTags.setId(nextId);
            viewTags.setCount(0);
            if(i==0){
                viewTags.setItemId("pivot_cone_touched");
            }else{
                viewTags.setItemId("cones_touched");
            }
            innerChildView.setTag(viewTags);
            innerChildView.setOnClickListener(this);

        }
        nextId +=1;
        for( int i=0;i<lyt_bottomRight.getChildCount();i++) {
            nextId +=1;
            View innerChildView = lyt_bottomRight.getChildAt(i);
            RoadeoModel viewTags = new RoadeoModel();
            viewTags.setCount(0);
            viewTags.setId(nextId);
            viewTags.setItemId("cones_touched");
            innerChildView.setTag(viewTags);
            innerChildView.setOnClickListener(this);

        }
        nextId +=1;
        // The first two children of the bottom group are left untagged and get no listener; the
        // rest are tagged for the rear tire clearance item.
        for( int i=2;i<lyt_bottom.getChildCount();i++) {
            nextId +=1;
            RoadeoModel viewTags = new RoadeoModel();
            View innerChildView = lyt_bottom.getChildAt(i);
            viewTags.setCount(0);
            viewTags.setId(nextId);
            viewTags.setItemId("excessive_rear_tire_clearance");
            innerChildView.setTag(viewTags);
            innerChildView.setOnClickListener(this);
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the drawing cache off and on again throws away any earlier capture, so
                // the bitmap shows the cones as they are now.
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap=mainLayout.getDrawingCache();
                ConnectionDetector connectionDetector=new ConnectionDetector(getActivity());
                connectionDetector.saveBitmap(bitmap,session);
                int progressValue = seekBar.getProgress();
                // The seek bar's tag must hold a RoadeoModel whose item id picks the form item to
                // score; an empty id leaves selectedItem as it was.
                RoadeoModel seekbarModel = (RoadeoModel) seekBar.getTag();
                if ( !seekbarModel.getItemId().isEmpty()) {
                    for (int j = 0; j < formItems.size(); j++) {
                        if( formItems.get(j).getItemId().equalsIgnoreCase(seekbarModel.getItemId())){
                            selectedItem = formItems.get(j);
                            break;
                        }
                    }
                }
                seekbarModel.setCount(progressValue);
                ((AssessmentActivity) getActivity()).resetItemScore(selectedItem);
                if(progressValue>0){
                    AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                    for (int i = 0; i < progressValue;i++) {
                        int selectedOptionValue = AssessmentUtilities.getOptionValue(selectedOption, 1);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, selectedOptionValue, true, null, false,2,"");
                    }
                }
                getDialog().hide();
            }
        });
        // The undo view gets the next free id and an empty item id, which onClick treats as an
        // undo tap.
        nextId +=1;
        RoadeoModel viewTags = new RoadeoModel();
        viewTags.setItemId("");
        viewTags.setCount(0);
        viewTags.setId(nextId);
        tv_undo.setTag(viewTags);
        tv_undo.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Each seek-bar step stands for 6 inches, so progress 2 shows 12 inches beyond the
               // limit.
               distanceText.setText(progress*6 + "\""+" beyond 6\" limit from Pivot cone");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }
}
