/*
 * Runs a scoring screen as a dialog fragment with two rows of barrel views, an undo control and a
 * yes/no radio pair. onCreateView tags each of them with a RoadeoModel holding an id, an item id
 * and a touch count. Taps go to onClick, which matches the tag's item id to one of the category's
 * items and checks that item's touch limit. It then updates the view, pushes it onto the shared
 * selectedViews history and reports the item to the host activity. Undo pops that history through
 * undoLastEvent and asks the activity to cancel the matching graphic event. The host activity must
 * implement AssessmentItemsFragment.OnItemActionListener and be an AssessmentActivity, because
 * both casts are made.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

/*
 * This dialog records the barrel touched events (A-E, top and bottom rows)
 * and the insufficient speed answer. Each click reports the event and updates the UI.
 * The SAVE button stores a snapshot of the layout and hides the dialog.
 */

public class DiminishingClearanceDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Both radios carry the same Insufficient Speed model; only noRadio gets a listener, and
     * yesRadio is checked by undo to clear a no answer.
     */
    private RadioButton yesRadio, noRadio;
    private AssessmentFormCategory category;
    /**
     * Last item matched by a tap. It is kept between taps, so an undo tap, whose empty item id
     * skips the lookup, works on the item from the previous tap and does nothing while this is
     * still null.
     */
    private AssessmentFormItem selectedItem;
    private AssessmentSession session;
    /**
     * Stays empty when the no-argument constructor is used, so no tap can then find a
     * selectedItem.
     */
    private ArrayList<AssessmentFormItem> items = new ArrayList<AssessmentFormItem>();
    private RelativeLayout mainLayout, dialogLayout;
    /**
     * History of tapped views, newest last. A barrel view appears once per touch, so its
     * occurrences count touches, and undo always works from the end.
     */
    private final ArrayList<View> selectedViews = new ArrayList<View>();
    /**
     * Source of model ids. It only grows, so every tagged view in this instance gets a distinct
     * id, which undoLastEvent needs to tell a top-row barrel from the bottom-row barrel of the
     * same letter.
     */
    private int nextId = 1;

    /**
     * The framework recreates fragments through this constructor; on that path category and
     * session stay null.
     */
    public DiminishingClearanceDialog() {

    }

    /**
     * Keeps its own list of the category's items; the session is used only when SAVE passes the
     * snapshot on.
     */
    public DiminishingClearanceDialog(AssessmentFormCategory cat,
                                      AssessmentSession session) {
        this.category = cat;
        this.items = new ArrayList<AssessmentFormItem>(category
                .getAssessmentItems());
        this.session = session;
    }

    //count how many selected views belong to the given item
    private int countOccurrences(String itemId) {
        int totalEventOccur = 0;
        // Matching ignores case and spans both rows, since top and bottom barrels of one letter
        // share an item id; two top-row A touches and one bottom-row A touch give 3 for A Barrel
        // Touched.
        for (int index = 0; index < selectedViews.size(); index++) {
            View selectedView = selectedViews.get(index);
            if (((RoadeoModel) selectedView.getTag()).getItemId()
                    .equalsIgnoreCase(itemId)) {
                RoadeoModel model = (RoadeoModel) selectedView.getTag();
                Log.e("Count", model.getCount() + "");
                totalEventOccur++;
            }
        }
        Log.e("totalEventOccur", totalEventOccur + "");
        return totalEventOccur;
    }

    //undo the last event happen earlier
    public void undoLastEvent() {
        // The history is popped only once the last view is located or is an Insufficient Speed
        // entry; if no scanned view has a matching id the history is left unchanged.
        View lastSelectedView = null;
        boolean found = false;
        if (selectedViews.size() > 0) {
            lastSelectedView = selectedViews.get(selectedViews.size() - 1);
        }
        if (lastSelectedView != null) {
            if (!((RoadeoModel) lastSelectedView.getTag()).getItemId()
                    .equalsIgnoreCase("Insufficient Speed")) {
                // Scans only children 2 to 5 of mainLayout that are LinearLayouts, expecting the
                // barrel rows there, and matches by model id rather than item id, so only the
                // exact barrel touched last is rolled back.
                for (int j = 2; j < 6; j++) {
                    if (mainLayout.getChildAt(j) instanceof LinearLayout) {
                        ViewGroup spanLayout = (ViewGroup) mainLayout
                                .getChildAt(j);
                        for (int k = 0; k < spanLayout.getChildCount(); k++) {
                            final View view = spanLayout.getChildAt(k);
                            if (view instanceof TextView) {
                                final TextView spanView = (TextView) view;
                                RoadeoModel model = (RoadeoModel) spanView
                                        .getTag();
                                if (((RoadeoModel) lastSelectedView.getTag())
                                        .getId() == model.getId()) {
                                    selectedViews
                                            .remove(selectedViews.size() - 1);
                                    System.out
                                            .println("Last Selected view Count>> "
                                                    + model.getCount());
                                    // Count steps down by one, so 3 becomes 2 and the view shows
                                    // "2"; a count reaching 0, or one already at 0, is handled by
                                    // the restore step below.
                                    if (model.getCount() > 1) {
                                        int currCount = model.getCount();
                                        currCount--;
                                        model.setCount(currCount);
                                        spanView.setText(model.getCount() + "");

                                    } else if (model.getCount() == 1) {
                                        int currCount = model.getCount();
                                        currCount--;
                                        model.setCount(currCount);
                                        spanView.setText("");
                                    } else {
                                        spanView.setText("");
                                    }
                                    // At zero the barrel's letter and untouched background come
                                    // back, replacing the count and touched background set by the
                                    // tap branch in onClick.
                                    if (model.getCount() == 0) {
                                        if (model.getItemId().equalsIgnoreCase(
                                                "A Barrel Touched")) {
                                            spanView.setText("A");
                                            view.setBackgroundResource(R.drawable.ball);
                                        } else if (model.getItemId()
                                                .equalsIgnoreCase(
                                                        "B Barrel Touched")) {
                                            spanView.setText("B");
                                            view.setBackgroundResource(R.drawable.ball);
                                        } else if (model.getItemId()
                                                .equalsIgnoreCase(
                                                        "C Barrel Touched")) {
                                            spanView.setText("C");
                                            view.setBackgroundResource(R.drawable.ball);
                                        } else if (model.getItemId()
                                                .equalsIgnoreCase(
                                                        "D Barrel Touched")) {
                                            spanView.setText("D");
                                            view.setBackgroundResource(R.drawable.ball);

                                        } else if (model.getItemId()
                                                .equalsIgnoreCase(
                                                        "E Barrel Touched")) {
                                            spanView.setText("E");
                                            view.setBackgroundResource(R.drawable.ball);

                                        }

                                    }
                                    // found also ends the outer loop, so each call rolls back at
                                    // most one view.
                                    found = true;
                                    break;
                                }
                            }


                        }
                        if (found) {
                            break;
                        }
                    }
                }
            } else {
                // An Insufficient Speed entry has no view count to roll back, so it is just
                // popped.
                if (selectedViews.size() > 0) {
                    selectedViews.remove(selectedViews.size() - 1);
                }
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view takes focus so its key listener receives Back. Any Back key event hides
        // the dialog instead of dismissing it, so the fragment, its counts and its history stay in
        // place for the next show, and returning true consumes the key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    getDialog().hide();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An empty item id marks the undo control, so the lookup is skipped and selectedItem keeps
        // the item of the previous tap.
        RoadeoModel model = (RoadeoModel) v.getTag();
        if (!model.getItemId().isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getItemId()
                        .equalsIgnoreCase(model.getItemId())) {
                    selectedItem = items.get(i);
                    break;
                }
            }
        }
        if (selectedItem != null) {
            // The barrel views and undo are the views wired to this listener; the radios use their
            // own change listener.
            if (v instanceof TextView) {
                // The touch limit is the item's maximum event score divided by its scoring value
                // using integer division: 10 at 2 per touch allows 5 touches, and 6 at 4 allows 1.
                // A scoring value of 0 throws, which is reported and leaves the default of 5.
                int barrelCount = 5;
                int maxEventScore = Integer.parseInt(selectedItem.getMaxEventScore());
                int maxEventScoring = selectedItem.getScoringValue();
                try {
                    barrelCount = maxEventScore / maxEventScoring;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // Undo, marked by the empty id, skips the limit so earlier touches can always be
                // reverted.
                if (model.getItemId().isEmpty() || barrelCount > countOccurrences(model.getItemId())) {
                    if (model.getItemId().equalsIgnoreCase(
                            "A Barrel Touched") || model.getItemId()
                            .equalsIgnoreCase("B Barrel Touched") || model
                            .getItemId().equalsIgnoreCase(
                                    "C Barrel Touched") || model
                            .getItemId().equalsIgnoreCase(
                                    "D Barrel Touched") || model
                            .getItemId().equalsIgnoreCase(
                                    "E Barrel Touched")) {
                        // A barrel tap raises the tapped view's own count, shows a letter-specific
                        // toast, swaps in the touched background and shows the new count; the
                        // limit above covers both rows of a letter together.
                        int count = model.getCount();
                        count++;
                        if (model.getItemId().equalsIgnoreCase(
                                "A Barrel Touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.A_barrelTouched, Toast.LENGTH_SHORT).show();
                        } else if (model.getItemId().equalsIgnoreCase(
                                "B Barrel Touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.B_barrelTouched, Toast.LENGTH_SHORT).show();
                        } else if (model.getItemId().equalsIgnoreCase(
                                "C Barrel Touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.C_barrelTouched, Toast.LENGTH_SHORT).show();
                        } else if (model.getItemId().equalsIgnoreCase(
                                "D Barrel Touched")) {
                            Toast.makeText(getActivity(),
                                    R.string.D_barrelTouched, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.E_barrelTouched, Toast.LENGTH_SHORT).show();

                        }

                        model.setCount(count);
                        v.setBackgroundResource(R.drawable.ball_touched);
                        ((TextView) v).setText(count + "");
                        // Pushed after the count is raised, so countOccurrences on the next tap
                        // includes this touch.
                        selectedViews.add(v);
                        // The option is looked up from the item of this event.
                        AssessmentFormItemInputOption option = AssessmentUtilities
                                .findInputOption(
                                        selectedItem.getInputStyle(),
                                        0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem, AssessmentUtilities.getOptionValue(option, 1), true, null, false, 2, "");

                    } else {
                        // Reached for undo. The last history entry is read before undoLastEvent
                        // pops it, so the activity is told which view's event to cancel.
                        View lastSelectedView = null;
                        if (selectedViews.size() > 0) {
                            lastSelectedView = selectedViews.get(selectedViews.size() - 1);
                        }

                        if (lastSelectedView != null) {
                            if (!((RoadeoModel) lastSelectedView.getTag()).getItemId().equalsIgnoreCase("Insufficient Speed")) {
                                undoLastEvent();
                                ((AssessmentActivity) getActivity()).cancelLastGraphicEvent(lastSelectedView);

                            } else {
                                // An Insufficient Speed entry is undone by checking yes. The
                                // history pop and event cancel then come from noRadio's unchecked
                                // callback, which fires only if checking yes unchecks no.
                                yesRadio.setChecked(true);
                            }
                        }
                    }
                } else {
                    // Shown once the item's touches across both rows have reached the limit;
                    // nothing is recorded or reported.
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();

                }


            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int width;
        int height;
        // dialogLayout is only a first content view; the layout resource set below replaces it.
        dialogLayout = new RelativeLayout(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // The window is 70% of the screen on displays under 700 pixels tall and 80% otherwise; a
        // 1024 by 600 screen gives a 716 by 420 window.
        if (getResources().getDisplayMetrics().heightPixels < 700) {

            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        }

        dialog.getWindow().setLayout(width, height);
        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);
        dialog.setContentView(R.layout.diminishing_clearance);
        dialog.setCancelable(false);
        // Touches outside the window do not close it; Back is handled by the key listener and SAVE
        // hides the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container but not attached; DialogFragment places the returned view
        // in the dialog.
        rootView = inflater.inflate(R.layout.diminishing_clearance, container,
                false);
        mainLayout = (RelativeLayout) rootView
                .findViewById(R.id.mainLayout_diminish);
        LinearLayout lytTop = (LinearLayout) rootView
                .findViewById(R.id.lytTop);
        LinearLayout lbytBottom = (LinearLayout) rootView
                .findViewById(R.id.lytBottom);
        TextView save = (TextView) rootView.findViewById(R.id.tv_save);
        yesRadio = (RadioButton) rootView
                .findViewById(R.id.radioYes);
        noRadio = (RadioButton) rootView.findViewById(R.id.radioNo1);
        TextView undo = (TextView) rootView.findViewById(R.id.tv_undo);

        RoadeoModel model;
        View view = null;


        // Each top-row child gets a fresh model with count 0 and an item id by position, A to E.
        // On the first call with five children the ids come out 1, 2, 4, 7 and 11, because nextId
        // grows by the loop index.
        for (int i = 0; i < lytTop.getChildCount(); i++) {
            nextId += i;

            view = lytTop.getChildAt(i);
            model = new RoadeoModel();
            model.setCount(0);
            model.setId(nextId);
            switch (i) {
                case 0:
                    model.setItemId("A Barrel Touched");
                    break;
                case 1:
                    model.setItemId("B Barrel Touched");
                    break;
                case 2:
                    model.setItemId("C Barrel Touched");
                    break;
                case 3:
                    model.setItemId("D Barrel Touched");
                    break;
                case 4:
                    model.setItemId("E Barrel Touched");
                    break;
                default:
                    break;
            }
            view.setTag(model);
            view.setOnClickListener(this);
        }

        // The extra step keeps the next row's first id from repeating the last one: with the top
        // row ending at 11, the bottom row takes 12, 13, 15, 18 and 22.
        nextId = nextId + 1;

        // The bottom row reuses the top row's item ids, so both rows of a letter share one item
        // and one touch limit.
        for (int j = 0; j < lbytBottom.getChildCount(); j++) {
            nextId += j;
            view = lbytBottom.getChildAt(j);
            model = new RoadeoModel();
            model.setId(nextId);
            model.setCount(0);
            switch (j) {
                case 0:
                    model.setItemId("A Barrel Touched");
                    break;
                case 1:
                    model.setItemId("B Barrel Touched");
                    break;
                case 2:
                    model.setItemId("C Barrel Touched");
                    break;
                case 3:
                    model.setItemId("D Barrel Touched");
                    break;
                case 4:
                    model.setItemId("E Barrel Touched");
                    break;
                default:
                    break;
            }
            view.setTag(model);
            view.setOnClickListener(this);

        }
        nextId = nextId + 1;

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Turning the cache off drops any earlier bitmap, so turning it on again makes
                // getDrawingCache capture the current counts and backgrounds.
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap map = mainLayout.getDrawingCache();
                ConnectionDetector detector = new ConnectionDetector(
                        getActivity());
                // The snapshot goes out with the constructor's session, and the dialog is then
                // hidden, not dismissed, as with Back.
                detector.saveBitmap(map, session);
                getDialog().hide();

            }
        });
        // onClick recognises undo by this model's empty item id; with five children per row it
        // gets id 23 and the Insufficient Speed model 24.
        model = new RoadeoModel();
        model.setItemId("");
        model.setCount(0);
        model.setId(nextId);
        undo.setTag(model);
        undo.setOnClickListener(this);
        nextId = nextId + 1;
        model = new RoadeoModel();
        model.setItemId("Insufficient Speed");
        model.setCount(0);
        model.setId(nextId);
        // Both radios share one model, so either resolves to the Insufficient Speed item.
        noRadio.setTag(model);
        yesRadio.setTag(model);
        noRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking no records an Insufficient Speed event like a barrel touch: it is
                // pushed onto the history and reported with the same call and arguments.
                if (isChecked) {
                    RoadeoModel model = (RoadeoModel) buttonView.getTag();
                    if (!model.getItemId().isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getItemId()
                                    .equalsIgnoreCase(model.getItemId())) {
                                selectedItem = items.get(i);
                                break;
                            }
                        }
                    }
                    selectedViews.add(buttonView);
                    final AssessmentFormItemInputOption option = AssessmentUtilities
                            .findInputOption(selectedItem
                                    .getInputStyle(), 0);
                    ((AssessmentItemsFragment.OnItemActionListener) getActivity())
                            .onItemAction(selectedItem, AssessmentUtilities.getOptionValue(option, 1), true, null, false, 2, "");
                } else {
                    //if the no button is unchecked, its own latest entry is removed from the history
                    int entryIndex = selectedViews.lastIndexOf(buttonView);
                    // lastIndexOf finds the entry even when barrel touches were recorded after it;
                    // the activity is told to cancel the event whether or not an entry was found.
                    if (entryIndex >= 0) {
                        selectedViews.remove(entryIndex);
                    }
                    ((AssessmentActivity) getActivity()).cancelLastGraphicEvent(buttonView);
                }

            }
        });
        return rootView;
    }

}
