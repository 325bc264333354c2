/*
 * Shows a left-hand-turn cone diagram in a dialog. Each tap on a cone records one cone-touch
 * deduction, and an undo button reverts the latest tap. onCreateView tags every cone with a
 * RoadeoModel naming the form item it scores. onClick looks that item up in the category's items,
 * checks the per-item tap limit against selectedViews, updates the cone's count and look, and
 * reports the deduction to the hosting activity, which must be both an
 * AssessmentItemsFragment.OnItemActionListener and an AssessmentActivity for the casts made on
 * taps. Save captures the diagram as a bitmap for the session, and both Save and Back only hide
 * the dialog, so the fragment and its marks stay in place.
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

import androidx.annotation.NonNull;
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

public class LeftHandTurnDialog extends DialogFragment implements View.OnClickListener{

    private View rootView;

    /**
     * Form item of the most recent cone tap, kept between clicks. The undo button finds no item of
     * its own and reuses this one, so an undo before any cone tap does nothing because this is
     * still null.
     */
    private AssessmentFormItem currentItem;
    private AssessmentFormCategory category;
    private AssessmentSession session;
    /**
     * Searched by item id in onClick. It stays empty when the no-argument constructor is used, and
     * then no tap finds an item.
     */
    private ArrayList<AssessmentFormItem> itemList = new ArrayList<>();
    /**
     * Running source of RoadeoModel ids. onCreateView adds the loop index for each cone, so the
     * top row's ids go 1, 2, 4, 7, 11 for indices 0 to 4.
     */
    private int idCounter=1;
    /**
     * Root diagram container: undoLastSelection searches its children for the tapped cone, and
     * Save snapshots it.
     */
    private RelativeLayout mainLayout;
    /**
     * Blank placeholder set as the dialog's first content in onCreateDialog.
     */
    private RelativeLayout dialog_layout;


    /**
     * Stack of tapped cone views in tap order, one entry per tap, so a cone tapped twice appears
     * twice. countSelected counts its entries and undo pops its top.
     */
    private final ArrayList<View> selectedViews = new ArrayList<>();

    /**
     * Used when the framework recreates the fragment; category, session and itemList are then left
     * unset.
     */
    public LeftHandTurnDialog(){

    }

    public LeftHandTurnDialog(AssessmentFormCategory category, AssessmentSession session){

        this.category = category;
        // Takes a fresh ArrayList of the category's items for the id lookups in onClick.
        itemList = new ArrayList<>(category.getAssessmentItems());
        this.session = session;
    }

    //Count how many selected views carry the given item id
    private int countSelected(String event)
    {
        int totalEventOccur=0;
        // Counts taps, not cones, matching ids while ignoring case. Two taps on one cones_touched
        // cone and one on another give 3 for cones_touched.
        for (int j = 0; j < selectedViews.size(); j++) {
            RoadeoModel mRoadeoModel = (RoadeoModel) selectedViews.get(j).getTag();
            if (mRoadeoModel.getItemId().equalsIgnoreCase(event)) {
                Log.e("Count",mRoadeoModel.getCount()+"");
                totalEventOccur++;
            }
        }
        Log.e("totalEventOccur",totalEventOccur+"");
        return totalEventOccur;
    }
    /**
     * Reverts the newest tap. It takes the last view in selectedViews, finds the view with the
     * same view id among the cone rows, pops the stack, lowers that cone's count, and restores the
     * plain cone image once the count reaches 0. With nothing selected, or when no view matches,
     * the stack is left unchanged, which onClick checks before undoing the activity's entry.
     */
    public void undoLastSelection() {
        View mView = null;

        if (selectedViews.size() > 0) {
            mView = selectedViews.get((selectedViews.size() - 1));
        }

        if (mView != null) {
            View mSelectedView=null;
            boolean isFinish=false;
            // Only the first three children of mainLayout are searched. getChildAt gives null past
            // the last child, so the instanceof check skips missing indices.
            for (int i = 0; i < 3; i++) {
                   if (mainLayout.getChildAt(i) instanceof LinearLayout) {

                       ViewGroup mLinearLayout = (ViewGroup) mainLayout.getChildAt(i);
                       for (int j = 0; j < mLinearLayout.getChildCount(); j++) {
                           if (mLinearLayout.getChildAt(j) instanceof TextView) {         //TextView
                               mSelectedView = mLinearLayout.getChildAt(j);
                               RoadeoModel mRoadeoModel = (RoadeoModel) mLinearLayout.getChildAt(j).getTag();

                               // Compares Android view ids from the layout, not the ids stored in
                               // RoadeoModel.
                               if (mView.getId() == mSelectedView.getId()) {
                                   selectedViews.remove(selectedViews.size() - 1);
                                   System.out.println("Last Selected view Count>> "+ mRoadeoModel.getCount());
                                   // A count of 3 becomes 2 and shows 2, and a count of 1 becomes
                                   // 0 and shows blank text. A count already at 0 is left as is
                                   // and only its text is cleared.
                                   if (mRoadeoModel.getCount() > 1) {
                                       mRoadeoModel.setCount(mRoadeoModel.getCount() - 1);
                                       ((TextView) mSelectedView).setText(mRoadeoModel.getCount() + "");
                                   } else if(mRoadeoModel.getCount() == 1){
                                       mRoadeoModel.setCount(mRoadeoModel.getCount() - 1);
                                       ((TextView) mSelectedView).setText("");
                                   } else {
                                       ((TextView) mSelectedView).setText("");
                                   }
                                   // Only a cone with no taps left goes back to the unselected
                                   // image; a cone still at 1 or more keeps the selected look.
                                   if (mRoadeoModel.getCount() == 0)
                                       mSelectedView.setBackgroundResource(R.drawable.cone);
                                   // Ends the row scan, and isFinish then ends the scan over
                                   // mainLayout's children.
                                   isFinish = true;
                                   break;
                               }

                           } else if (mLinearLayout.getChildAt(j) instanceof LinearLayout  || mLinearLayout.getChildAt(j) instanceof RelativeLayout){
                                ViewGroup mLinearLayoutIn = (ViewGroup) mLinearLayout.getChildAt(j);
                               for (int k = 0; k < mLinearLayoutIn.getChildCount(); k++) {
                                   mSelectedView = mLinearLayoutIn.getChildAt(k);
                                   RoadeoModel mRoadeoModel = (RoadeoModel) mLinearLayoutIn.getChildAt(k).getTag();
                                if (mView.getId() == mSelectedView.getId()) {
                                    selectedViews.remove(selectedViews.size() - 1);
                                       System.out.println("Last Selected view Count>> "+ mRoadeoModel.getCount());
                                    if (mRoadeoModel.getCount() > 1) {
                                        mRoadeoModel.setCount(mRoadeoModel.getCount() - 1);
                                        ((TextView) mSelectedView).setText(mRoadeoModel.getCount() + "");
                                    }
                                    else if(mRoadeoModel.getCount() == 1){
                                        mRoadeoModel.setCount(mRoadeoModel.getCount() - 1);
                                        ((TextView) mSelectedView).setText("");
                                    }
                                    else {
                                        ((TextView) mSelectedView).setText("");
                                    }

                                    if (mRoadeoModel.getCount() == 0)
                                        mSelectedView.setBackgroundResource(R.drawable.cone);
                                    isFinish = true;
                                    // Leaves only this inner loop. The loop over the row's
                                    // children carries on, and the outer scan ends when isFinish
                                    // is checked.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isFinish)
                    break;
            }
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view takes focus so that its key listener receives the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back hides the dialog without dismissing it and consumes the key; all other keys
                // pass through.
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
    public void onClick(View view) {
        RoadeoModel mRoadeoModel= (RoadeoModel) view.getTag();

        // The undo button's empty id skips the lookup, leaving currentItem from the previous cone
        // tap.
        if (!(mRoadeoModel.getItemId().isEmpty())){
            for (int j=0;j<itemList.size();j++){
                if (itemList.get(j).getItemId().equalsIgnoreCase(mRoadeoModel.getItemId())){
                    currentItem=itemList.get(j);
                    break;

                }
            }

        }
        // Needs an item from this or an earlier tap. Cones and undo are TextViews, and any other
        // clicked view is ignored.
        if (currentItem!=null && view instanceof TextView) {

            int maxEventScore = Integer.parseInt(currentItem.getMaxEventScore());
            int scoringValue = currentItem.getScoringValue();
            int factor;
            try {
                // Taps allowed per item id, e.g. max "10" with scoring value 2 gives 5. Integer
                // division: max 1 with value 2 gives 0, and then every cone tap shows the max-score
                // toast.
                factor = maxEventScore / scoringValue;
            }
            catch (Exception e){
                // Division by zero, as with a scoring value of 0, is reported, and a limit of 5
                // taps is used instead.
                FirebasePostException.postException(e);
                factor = 5;
            }

            // Undo, marked by the empty id, skips the limit so earlier taps can always be reverted.
            if (mRoadeoModel.getItemId().isEmpty() || factor > countSelected(mRoadeoModel.getItemId())) {

                // The undo button's empty id matches none of these, so undo reaches the else
                // branch.
                boolean isTouch=(mRoadeoModel.getItemId().equalsIgnoreCase("cones_touched")
                        || mRoadeoModel.getItemId().equalsIgnoreCase("pivot_cone_touched")
                        || mRoadeoModel.getItemId().equalsIgnoreCase("entrance_cone_touched"))?true:false;
                if (isTouch) {
                    // Each tap adds one to this cone's own count, which is shown on the cone.
                    int mCount = (mRoadeoModel.getCount() + 1);
                    if (mRoadeoModel.getItemId().equalsIgnoreCase("cones_touched"))
                        Toast.makeText(getActivity(), R.string.coneTouched,Toast.LENGTH_SHORT).show();
                   else if (mRoadeoModel.getItemId().equalsIgnoreCase("pivot_cone_touched"))
                        Toast.makeText(getActivity(), R.string.pivotConeTouched, Toast.LENGTH_SHORT).show();
                   else
                        Toast.makeText(getActivity(), R.string.entranceConeTouched, Toast.LENGTH_SHORT).show();
                    mRoadeoModel.setCount(mCount);
                    view.setBackgroundResource(R.drawable.cone_selected);
                    ((TextView) view).setText(mCount + "");

                    // Records the tap both for the limit check and for undo.
                    selectedViews.add(view);

                    // Found from the item of this tap.
                    AssessmentFormItemInputOption inputOption = AssessmentUtilities.findInputOption(currentItem.getInputStyle(), 0);

                    ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(currentItem, AssessmentUtilities.getOptionValue(inputOption, 1), true, null, false, 2, "");
                } else {
                    // undoLastEntry runs only when undoLastSelection actually popped a view. An
                    // undo with nothing marked leaves the activity's entries alone.
                    int sizeBefore = selectedViews.size();
                    undoLastSelection();
                    if (selectedViews.size() < sizeBefore)
                        ((AssessmentActivity) getActivity()).undoLastEntry();
                }
            }
            else {
                // Reached once the taps already stored for this item id equal the limit.
                Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
            }
        }



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the platform Material dialog theme to the fragment's dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog_layout = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());

        // Title removal has to be requested before any content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialog_layout);

        int dialog_width=0, dialog_height=0;


        // Screens under 700 pixels tall get a window at 70% of width and height, others 80%. For
        // example, 1024 by 600 gives 716 by 420.
        if (getResources().getDisplayMetrics().heightPixels<700) {
            dialog_width = (int) (getResources().getDisplayMetrics().widthPixels*0.7);
            dialog_height = (int) (getResources().getDisplayMetrics().heightPixels*0.7);
        }

     else{
            dialog_width = (int) (getResources().getDisplayMetrics().widthPixels*0.8);
            dialog_height = (int) (getResources().getDisplayMetrics().heightPixels*0.8);
        }

        // adjusting the size of the dialog box
        dialog.getWindow().setLayout(dialog_width, dialog_height);
        System.out.println("Tab Heightttttt "+getResources().getDisplayMetrics().heightPixels +"---"+getResources().getDisplayMetrics().widthPixels);
        // Replaces the placeholder with the diagram layout. DialogFragment later installs the view
        // returned by onCreateView as the content.
        dialog.setContentView(R.layout.left_hand_turn);
        // Neither Back nor an outside touch cancels the dialog; Back is handled by the key
        // listener instead.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

      rootView= inflater.inflate(R.layout.left_hand_turn, container, false);
      mainLayout=(RelativeLayout)  rootView.findViewById(R.id.mainLayout);

      LinearLayout coneLayoutBelow11 =(LinearLayout) rootView.findViewById(R.id.cone_layout_below11);
        LinearLayout coneLayoutTop =(LinearLayout) rootView.findViewById(R.id.cone_layout_top);
        LinearLayout coneLayoutMiddle =(LinearLayout) rootView.findViewById(R.id.cone_layout_middle);
         TextView mSave=  rootView.findViewById(R.id.tv_save);
         TextView mUndo=  rootView.findViewById(R.id.tv_undo);

        RoadeoModel mRoadeoModel;
        //Add Top Listener
          for(int i=0;i<coneLayoutTop.getChildCount();i++) {

            // idCounter grows by the loop index and carries on across rows without being reset.
            idCounter+=i;
              View childView=coneLayoutTop.getChildAt(i);
               mRoadeoModel=new RoadeoModel();

              // The top row's fifth cone (index 4) scores as an entrance cone, and the rest count
              // as cone touches.
              if (i==4){
                  mRoadeoModel.setItemId("entrance_cone_touched");
              }
              else {
                  mRoadeoModel.setItemId("cones_touched");
              }
              mRoadeoModel.setCount(0);
              mRoadeoModel.setId(idCounter);
              childView.setTag(mRoadeoModel);
            // Every cone shares this fragment's onClick.
            childView.setOnClickListener(this);

           }

        //Add Middle Listener
        for(int i=0;i<coneLayoutMiddle.getChildCount();i++) {
            // Middle row: every cone here scores as an entrance cone.
            idCounter+=i;
            View childView=coneLayoutMiddle.getChildAt(i);
            mRoadeoModel=new RoadeoModel();
           //Set Entrance Cone Listener
            mRoadeoModel.setItemId("entrance_cone_touched");

            mRoadeoModel.setCount(0);
            mRoadeoModel.setId(idCounter);
            childView.setTag(mRoadeoModel);
            childView.setOnClickListener(this);

        }


        //Add below listener
        for(int i=0;i<coneLayoutBelow11.getChildCount();i++) {
            // Bottom row: every cone here counts as a cone touch.
            idCounter+=i;
            View childView=coneLayoutBelow11.getChildAt(i);
            mRoadeoModel=new RoadeoModel();
            mRoadeoModel.setId(idCounter);
            mRoadeoModel.setItemId("cones_touched");

            mRoadeoModel.setCount(0);
            childView.setTag(mRoadeoModel);
            childView.setOnClickListener(this);

        }

        //Add Listener On  Save
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Turning the cache off discards any earlier capture, so re-enabling builds one from
            // the current marks.
            mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap b = mainLayout.getDrawingCache();
                // Saves the snapshot under the session passed to the constructor.
                new ConnectionDetector(getActivity()).saveBitmap(b,session);
                // Hides rather than dismisses, like Back.
                getDialog().hide();
            }
        });

        // The undo button gets a tag too, since onClick reads the tag of every clicked view.
        idCounter+=1;
        mRoadeoModel=new RoadeoModel();
        //Empty item id marks the undo button
        mRoadeoModel.setItemId("");
        mRoadeoModel.setCount(0);
        mRoadeoModel.setId(idCounter);
        mUndo.setTag(mRoadeoModel);
        //Set Listener On Undo
        mUndo.setOnClickListener(this);


        return rootView;
    }
}
