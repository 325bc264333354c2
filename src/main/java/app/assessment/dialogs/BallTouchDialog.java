/*
 * Shows two rows of ball targets lettered A to E by position, where each tap records a touch
 * against the matching assessment item; the dialog also lets the assessor undo taps and save a
 * snapshot. onCreateView tags every target and the undo button with a RoadeoModel and sends their
 * clicks to onClick. onClick looks up the item, applies a per-letter touch cap through
 * countTouches, updates the target's count and background, and reports the event to the hosting
 * activity. touchedViews is the ordered history of accepted touches; undoLastTouch pops its last
 * entry and rolls back that target's display, and onClick then asks the activity to undo its last
 * event. The host activity must be both an AssessmentItemsFragment.OnItemActionListener and an
 * AssessmentActivity, since onClick casts it to each.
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

/**
 * Must be built with the two-argument constructor so items and session are set; with the
 * no-argument one, items stays empty, no click finds an item, and taps do nothing.
 */
public class BallTouchDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Item of the most recent target tap, kept across clicks. Undo, whose empty id matches
     * nothing, reuses it for the score check, and a tap whose id matches no item also leaves the
     * earlier one in place.
     */
    private AssessmentFormItem selectedItem;

    private View rootView;
    private RelativeLayout dialogLayout;
    private RelativeLayout mainLayout;
    /**
     * Copy of the category's items, searched by item id ignoring case.
     */
    private ArrayList<AssessmentFormItem> items = new ArrayList<>();

    private AssessmentFormCategory category;
    private AssessmentSession session;
    /**
     * Ordered history of accepted touches with one entry per tap, so a target tapped three times
     * appears three times; countTouches reads it and undoLastTouch removes from its end.
     */
    private final ArrayList<View> touchedViews = new ArrayList<>();
    /**
     * Running id source for RoadeoModel tags; onCreateView advances it so every target and the
     * undo button get distinct ids, which undoLastTouch relies on to find a view.
     */
    private int idCounter = 1;

    /**
     * Counts history entries whose tag has this item id, ignoring case; top and bottom targets
     * with the same letter share that id, so both rows count toward one cap.
     */
    private int countTouches(String id) {
        int totalEventOccur = 0;

        for (int i = 0; i < touchedViews.size(); i++) {
            RoadeoModel model = (RoadeoModel) touchedViews.get(i).getTag();
            if (model.getItemId().equalsIgnoreCase(id)) {
                Log.e("Count", "" + model.getCount());
                totalEventOccur++;
            }
        }
        Log.e("totalEventOccur", "" + totalEventOccur);
        return totalEventOccur;

    }

    /**
     * Rolls back the newest touch: among the first four children of mainLayout that are rows, it
     * finds the target whose tag id matches the last history entry, removes that entry and steps
     * its count down. It does nothing when the history is empty or no row child matches, which
     * onClick detects by comparing the history size.
     */
    public void undoLastTouch() {
        View lastSelected = null;
        boolean removedSuccessfully = false;

        if (touchedViews.size() > 0) {
            lastSelected = touchedViews.get(touchedViews.size() - 1);
        }
        if (lastSelected != null) {
            // Only the first four children of mainLayout are searched; getChildAt past the end
            // returns null and fails the instanceof test.
            for (int i = 0; i < 4; i++) {
                if (mainLayout.getChildAt(i) instanceof LinearLayout) {

                    LinearLayout row = (LinearLayout) mainLayout.getChildAt(i);

                    for (int j = 0; j < row.getChildCount(); j++) {
                        if (row.getChildAt(j) instanceof TextView) {
                            TextView textView = (TextView) row.getChildAt(j);
                            RoadeoModel model1 = (RoadeoModel) textView.getTag();
                            RoadeoModel model2 = (RoadeoModel) lastSelected.getTag();

                            // Ids are distinct per target, so this picks out the tapped view
                            // itself rather than another target with the same letter.
                            if (model2.getId() == model1.getId()) {
                                touchedViews.remove(touchedViews.size() - 1);
                                System.out.println("Last Selected view Count>> " + model1.getCount());
                                // Example: a count of 3 becomes 2 and shows 2; a count of 1
                                // becomes 0, its text is cleared and then replaced by the letter
                                // below.
                                if (model1.getCount() > 1) {
                                    model1.setCount(model1.getCount() - 1);
                                    textView.setText("" + model1.getCount());
                                } else {
                                    if (model1.getCount() == 1) {
                                        model1.setCount(model1.getCount() - 1);
                                        textView.setText("");
                                    } else {
                                        textView.setText("");
                                    }
                                }
                                // At zero the target returns to its untouched look, with its
                                // letter and the plain ball background.
                                if (model1.getCount() == 0) {
                                    if (model1.getItemId().equalsIgnoreCase("A Ball Touched")) {
                                        textView.setText("A");
                                        textView.setBackgroundResource(R.drawable.ball);

                                    } else if (model1.getItemId().equalsIgnoreCase("B Ball Touched")) {
                                        textView.setText("B");
                                        textView.setBackgroundResource(R.drawable.ball);

                                    } else if (model1.getItemId().equalsIgnoreCase("C Ball Touched")) {
                                        textView.setText("C");
                                        textView.setBackgroundResource(R.drawable.ball);

                                    } else if (model1.getItemId().equalsIgnoreCase("D Ball Touched")) {
                                        textView.setText("D");
                                        textView.setBackgroundResource(R.drawable.ball);

                                    } else if (model1.getItemId().equalsIgnoreCase("E Ball Touched")) {
                                        textView.setText("E");
                                        textView.setBackgroundResource(R.drawable.ball);
                                    }
                                }

                                removedSuccessfully = true;
                                break;
                            }

                        }

                    }
                }
                // Stops the outer row scan once an entry has been removed, so one undo never
                // removes two.
                if (removedSuccessfully) {
                    break;
                }
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and focused to receive key events for the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back hides the dialog instead of dismissing it, so the fragment keeps its counts
                // and history for the next showing; returning true consumes the key so the default
                // back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().hide();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every clickable view gets a RoadeoModel tag in onCreateView; the undo button's tag has
        // an empty item id.
        RoadeoModel model = (RoadeoModel) view.getTag();

        // Only target taps change selectedItem, so an undo before any tap finds selectedItem null
        // and does nothing.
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
                // The cap is the maximum event score divided by the scoring value, using integer
                // division: 10 and 2 give 5 touches, and 10 and 3 give 3. A zero scoring value
                // throws ArithmeticException, which is reported and leaves the default of 5.
                int maxTouches = 5;
                int maxeventScore = Integer.parseInt(selectedItem.getMaxEventScore());
                int eventScore = selectedItem.getScoringValue();

                try {
                    maxTouches = maxeventScore / eventScore;
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // Undo, marked by the empty id, skips the cap so earlier touches can always be
                // reverted.
                if (model.getItemId().isEmpty() || maxTouches > countTouches(model.getItemId())) {
                    if (model.getItemId().equalsIgnoreCase("A Ball Touched")
                            || model.getItemId().equalsIgnoreCase("B Ball Touched")
                            || model.getItemId().equalsIgnoreCase("C Ball Touched")
                            || model.getItemId().equalsIgnoreCase("D Ball Touched")
                            || model.getItemId().equalsIgnoreCase("E Ball Touched")) {

                        TextView textView = (TextView) view;
                        // The count lives in the view's tag, so it is kept per target, while the
                        // cap counts touches from both rows.
                        int count = model.getCount() + 1;

                        if (model.getItemId().equalsIgnoreCase("A Ball Touched")) {
                            Toast.makeText(getActivity(), R.string.A_ballTouched, Toast.LENGTH_SHORT).show();
                        } else if (model.getItemId().equalsIgnoreCase("B Ball Touched")) {
                            Toast.makeText(getActivity(), R.string.B_ballTouched, Toast.LENGTH_SHORT).show();

                        } else if (model.getItemId().equalsIgnoreCase("C Ball Touched")) {
                            Toast.makeText(getActivity(), R.string.C_ballTouched, Toast.LENGTH_SHORT).show();

                        } else if (model.getItemId().equalsIgnoreCase("D Ball Touched")) {
                            Toast.makeText(getActivity(), R.string.D_ballTouched, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), R.string.E_ballTouched, Toast.LENGTH_SHORT).show();

                        }
                        model.setCount(count);
                        view.setBackgroundResource(R.drawable.ball_touched);
                        textView.setText("" + count);
                        // Each accepted tap appends the view, even if it is already present;
                        // countTouches and undoLastTouch depend on one entry per tap.
                        touchedViews.add(view);

                        // The option is looked up from the item of this touch.
                        AssessmentFormItemInputOption selectedOption = AssessmentUtilities.findInputOption(selectedItem.getInputStyle(), 0);
                        ((AssessmentItemsFragment.OnItemActionListener) getActivity()).onItemAction(selectedItem,
                                AssessmentUtilities.getOptionValue(selectedOption, 1), true, null, false, 2, "");
                    } else {
                        // The undo button carries an empty item id and lands here
                        int touchesBefore = touchedViews.size();
                        // undoLastTouch returns nothing, so comparing the size before and after
                        // shows whether a touch was really removed; only then is the activity's
                        // last event undone, which keeps both histories in step.
                        undoLastTouch();
                        if (touchedViews.size() < touchesBefore) {
                            ((AssessmentActivity) getActivity()).undoLastEvent();
                        }

                    }
                } else {
                    // Reached when this letter's touches already reach the cap: with a cap of 5
                    // and five touches recorded, 5 > 5 fails.
                    Toast.makeText(getActivity(), "Max score already deducted", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * The framework needs this to recreate the fragment; it leaves category and session null and
     * items empty.
     */
    public BallTouchDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty RelativeLayout is only a first content view; the layout resource set below
        // replaces it.
        dialogLayout = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        int width;
        int height;
        // Screens under 700 pixels tall get 70% of each dimension and others get 80%: a 1280 by
        // 600 display gives an 896 by 420 window.
        if (getResources().getDisplayMetrics().heightPixels < 700) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7d);
        } else {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8d);
        }
        dialog.getWindow().setLayout(width, height);
        System.out.println("TAb Heightttttt " + getResources().getDisplayMetrics().heightPixels + "---" + getResources().getDisplayMetrics().widthPixels);
        dialog.setContentView(R.layout.rear_dual_clearance);
        // Neither cancel path is allowed, so the dialog closes only through the back-key handler
        // or the save button, and both of these hide it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must hold mainLayout, the rows lytTop and lytBottom, and tv_save and tv_undo.
        rootView = inflater.inflate(R.layout.rear_dual_clearance, container, false);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        LinearLayout lytTop = (LinearLayout) rootView.findViewById(R.id.lytTop);
        LinearLayout lytBottom = (LinearLayout) rootView.findViewById(R.id.lytBottom);
        TextView tvSave = (TextView) rootView.findViewById(R.id.tv_save);
        TextView tvUndo = (TextView) rootView.findViewById(R.id.tv_undo);

        // Child i of each row gets letter A to E by position. On first creation, idCounter += i
        // gives ids 1, 2, 4, 7 and 11 for five top targets, then 12, 13, 15, 18 and 22 for the
        // bottom row after the increment, and 23 for undo; all of them differ.
        for (int i = 0; i < lytTop.getChildCount(); i++) {
            idCounter += i;
            View view = lytTop.getChildAt(i);
            RoadeoModel model = new RoadeoModel();
            model.setCount(0);
            model.setId(idCounter);
            switch (i) {
                case 0:
                    model.setItemId("A Ball Touched");
                    break;
                case 1:
                    model.setItemId("B Ball Touched");
                    break;
                case 2:
                    model.setItemId("C Ball Touched");
                    break;
                case 3:
                    model.setItemId("D Ball Touched");
                    break;
                case 4:
                    model.setItemId("E Ball Touched");
                    break;
            }
            view.setTag(model);
            view.setOnClickListener(this);

        }
        // Steps past the last top id so that the first bottom id is new.
        idCounter++;

        for (int i = 0; i < lytBottom.getChildCount(); i++) {
            idCounter += i;
            View view = lytBottom.getChildAt(i);
            RoadeoModel model = new RoadeoModel();
            model.setId(idCounter);
            model.setCount(0);
            switch (i) {
                case 0:
                    model.setItemId("A Ball Touched");
                    break;
                case 1:
                    model.setItemId("B Ball Touched");
                    break;
                case 2:
                    model.setItemId("C Ball Touched");
                    break;
                case 3:
                    model.setItemId("D Ball Touched");
                    break;
                case 4:
                    model.setItemId("E Ball Touched");
                    break;
            }
            view.setTag(model);
            view.setOnClickListener(this);
        }
        idCounter++;

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the cache off discards any earlier bitmap, so turning it back on and
                // reading it captures the current counts and colours.
                mainLayout.setDrawingCacheEnabled(false);
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap b = mainLayout.getDrawingCache();
                // The snapshot goes with the session to saveBitmap, and then the dialog is hidden,
                // not dismissed.
                ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                connectionDetector.saveBitmap(b, session);
                getDialog().hide();
            }
        });

        // The undo button's tag has an empty item id, which sends its clicks to the undo branch of
        // onClick, and an id past all target ids, so it matches none of them.
        RoadeoModel model = new RoadeoModel();
        model.setItemId("");
        model.setCount(0);
        model.setId(idCounter);
        tvUndo.setTag(model);

        tvUndo.setOnClickListener(this);
        return rootView;
    }

    /**
     * Copies the category's items into a new list, so later changes to the category's list do not
     * affect lookups here; the session is used only when saving.
     */
    public BallTouchDialog(AssessmentFormCategory category, AssessmentSession session) {
        this.category = category;
        items = new ArrayList<>(this.category.getAssessmentItems());
        this.session = session;
    }
}
