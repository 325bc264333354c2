/*
 * Builds and manages a set of selectable option views for one assessment event inside a container.
 * bindEvent stores the event and clears the container. For each input option it adds a view from
 * createOptionView, plus dividers. createOptionView inflates a layout chosen by the input style
 * type, tags the view with its option position, and wires a click or checked-change listener that
 * calls selectOption. selectOption records the choice on the event, copies a numeric option value
 * into the event score, and updates the legend switcher and every option's highlight. It shows the
 * score checkbox and legend only for a negative score when negative checking is enabled.
 */
package app.assessment.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @category: Assessment
 *
 */
public class AssessmentOptionsView
{
    private final Activity activity;
    private final ViewGroup container;
    private AssessmentEvent event;
    private final CheckBox scoreCheckBox;
    private ViewGroup legendLayout;
    /**
     * Position of the highlighted option. bindEvent sets it, selectOption changes it when another
     * option is picked, and createOptionView sets it when an option's value matches the event
     * score.
     */
    private Integer selectedOptionId=null;
    /**
     * Lazily filled copy of the bound event's input options, indexed by option position. bindEvent
     * resets it to null so the next getOption rebuilds it from the new event.
     */
    private List<AssessmentFormItemInputOption> options=null;
    private boolean negativeCheckEnabled=false;
    private TextSwitcher switcher;
    private LayoutInflater inflater;
    /**
     * Maps option position to its view. The keys are the same Integer objects stored as view tags,
     * so a listener's getTag value can be looked up here directly.
     */
    private HashMap<Integer, View> optionViews;
    /**
     * Only incremented, never reset, so every option view created over the object's life gets a
     * distinct id, including views rebuilt by later bindEvent calls.
     */
    private int nextViewId = 111;

    /**
     * Only stores collaborators. event, switcher and the option state are set by bindEvent, which
     * must run before any option is created or selected.
     */
    public AssessmentOptionsView (Activity activity, ViewGroup container, LinearLayout legendLayout,
                                  CheckBox scoreCheckBox, Boolean negativeCheckEnabled)
    {
        this.activity = activity;
        this.container = container;
        this.legendLayout=legendLayout;
        this.scoreCheckBox=scoreCheckBox;
        this.negativeCheckEnabled = negativeCheckEnabled;
    }

    /**
     * Uses the addView(view, width, height) overload, so the divider is appended with a width of 1
     * pixel and a height of MATCH_PARENT. FIT_XY stretches the drawable to that box.
     */
    private void addDivider ()
    {
        ImageView divider = new ImageView(this.activity);
        divider.setImageDrawable(this.activity.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        this.container.addView(divider, 1, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void selectOption (Integer key)
    {
        // TWO_CHOICE events keep their own selected option. bindEvent reads it back through
        // getSelectedOption instead of using imageId.
        if (!this.event.getEventType().equalsIgnoreCase("TWO_CHOICE"))
        {
            this.event.setSelectedOption(key);
        }
        // Picking the already selected option, or a position with no view, leaves the views alone.
        // Because selectedOptionId is updated before setChecked runs below, the checked-change
        // listener that setChecked fires re-enters here and stops at this test.
        if (!this.selectedOptionId.equals(key) && this.optionViews.containsKey(key))
        {
            // Walks every view so the chosen one is turned on and all others off, leaving at most
            // one highlighted option.
            for (Integer viewKey : this.optionViews.keySet())
            {
                if (key.equals(viewKey))
                {
                    this.selectedOptionId = viewKey;
                    // The view key is the option's list position, so it indexes the cached option
                    // list directly.
                    AssessmentFormItemInputOption optionModel = getOption(viewKey);

                    try
                    {
                        // If the option value is not numeric, the score keeps its previous value,
                        // but the legend, highlight and checkbox still follow the new selection.
                        Integer optionScore = parseOptionValue(optionModel);
                        if (optionScore != null)
                        {
                            this.event.setScore(optionScore);
                        }
                        if(switcher != null){
                            if(optionModel.getOptionLegend() != null){
                                switcher.setText("");      // set text as blank before animation in order to disappear previous text
                                switcher.setText(optionModel.getOptionLegend());
                            }else {
                                // An option without a legend blanks the switcher, so the previous
                                // option's legend does not linger.
                                switcher.setText("");
                            }
                        }
                        // The event type string decides the update style. MULTI_CHOICE views are
                        // RadioButtons and get checked; all others get a background and indicator
                        // change.
                        if (this.event.getEventType().equalsIgnoreCase("MULTI_CHOICE"))
                        {
                            updateRadioSelection(viewKey, true);
                        }
                        else
                        {
                            updateSingleSelection(viewKey, true);
                        }

                        // Example: with negative checking on, a value of "-2" shows and checks the
                        // checkbox and shows the legend. A value of "3" or a non-numeric value
                        // hides both, leaving the checkbox's checked state as it was.
                        if(this.negativeCheckEnabled && optionScore != null && optionScore < 0) {
                            scoreCheckBox.setVisibility(View.VISIBLE);
                            scoreCheckBox.setChecked(true);
                            legendLayout.setVisibility(View.VISIBLE);
                        } else {
                            scoreCheckBox.setVisibility(View.GONE);
                            legendLayout.setVisibility(View.GONE);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        FirebasePostException.postException(e);
                    }
                }
                else
                {
                    // Every non-matching view is switched off in the same pass.
                    if (this.event.getEventType().equalsIgnoreCase("MULTI_CHOICE"))
                    {
                        updateRadioSelection(viewKey, false);
                    }
                    else
                    {
                        updateSingleSelection(viewKey, false);
                    }
                }
            }
        }
    }

    /**
     * Returns the option value as a number, or null when it is not numeric.
     */
    private Integer parseOptionValue(AssessmentFormItemInputOption option)
    {
        try
        {
            // Integer.parseInt throws NumberFormatException for null, empty, padded or decimal
            // text such as "1.5". All of these are reported and turned into null.
            return Integer.parseInt(option.getOptionValue());
        }
        catch (NumberFormatException e)
        {
            FirebasePostException.postException(e);
            return null;
        }
    }

    /**
     * Selected shows the striped background and the indicator. Deselected makes the background
     * transparent and the indicator INVISIBLE, which keeps its layout space so the row does not
     * shift. A position with no view is ignored.
     */
    private void updateSingleSelection(Integer viewKey, boolean selected)
    {
        View optionView = this.optionViews.get(viewKey);
        if (optionView != null)
        {
            optionView.setBackgroundResource(selected ? R.drawable.pine_stripe_green_white_pattern : android.R.color.transparent);
            Utilities.set(Utilities.ViewProperty.VISIBILITY, optionView.findViewById(R.id.selectionIndicator), selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Casts to RadioButton, so it is only meant for MULTI_CHOICE views. setChecked fires the
     * view's checked-change listener, which calls selectOption only when the button becomes
     * checked.
     */
    private void updateRadioSelection(Integer viewKey, boolean selected)
    {
        View optionView = this.optionViews.get(viewKey);
        if (optionView != null)
        {
            RadioButton radioButton=(RadioButton) optionView;
            radioButton.setChecked(selected);
            if(selected)
            {
                optionView.setBackgroundResource(R.drawable.pine_stripe_green_white_pattern);
                System.out.println("RadioBtn State >"+viewKey+">"+ radioButton.isChecked() );
            }
            else
            {
                optionView.setBackgroundResource(android.R.color.transparent);
            }

        }
    }

    /**
     * Reads the live list size from the bound event on each call, not the cached copy. bindEvent
     * calls it on every loop pass.
     */
    public int getOptionCount()
    {
        return this.event.getAssessmentFormItem().getInputStyle().getInputOptions().size();
    }

    /**
     * The first call copies the event's options into a list so positions stay fixed until
     * bindEvent clears it. Positions outside 0 to count−1 throw IndexOutOfBoundsException.
     */
    public AssessmentFormItemInputOption getOption(int optionPosition)
    {
        if (this.options == null)
        {
            this.options = new ArrayList<AssessmentFormItemInputOption>(this.event.getAssessmentFormItem().getInputStyle().getInputOptions());
        }

        return this.options.get(optionPosition);
    }

    /**
     * Reuses the view already stored for this position, if any; a fresh bindEvent empties that
     * map. The view is then tagged, given a new id, wired to selectOption, filled from the option
     * model, and stored.
     */
    public View createOptionView (int optionPosition,Integer selectedId)
    {
        if (this.inflater == null)
        {
            this.inflater = LayoutInflater.from(this.activity);
        }

        if (optionViews == null)
        {
            optionViews = new HashMap<Integer, View>();
        }

        Integer optionKey = Integer.valueOf(optionPosition);
        AssessmentFormItemInputOption option = getOption(optionPosition);
        // Sentinel kept when the option value is not numeric, so the score comparison below fails
        // for any score other than Integer.MAX_VALUE.
        int optionValue = Integer.MAX_VALUE;
        View optionView = optionViews.get(optionKey);
        if (optionView == null)
        {
            switch (this.event.getAssessmentFormItem().getInputStyle().getStyleType())
            {
                case MULTI_CHOICE:
                    optionView = inflater.inflate(R.layout.event_type_new_option, null, false);
                    break;
                // Case label order does not affect matching. IMAGE still goes to its own branch
                // even though default is written before it.
                default:
                    optionView = inflater.inflate(R.layout.event_type_single_select, null, false);
                    break;
                case IMAGE:
                    optionView = inflater.inflate(R.layout.image_view, null, false);
                    final ImageView iv_editImage=(ImageView)optionView.findViewById(R.id.iv_editImage);
                    if(null!= option.getOptionIcon()) {
                        // a previously edited image takes precedence over the option's own icon
                        if(null!= AssessmentActivity.editedImageBytes)
                        {
                            iv_editImage.setImageBitmap(BitmapFactory.decodeByteArray(AssessmentActivity.editedImageBytes, 0, AssessmentActivity.editedImageBytes.length));
                        }
                        else {
                            iv_editImage.setImageBitmap(BitmapFactory.decodeByteArray(option.getOptionIcon(), 0, option.getOptionIcon().length));
                            // Stores the option's icon in the activity's static field only when no
                            // edited image exists.
                            AssessmentActivity.originalImageBytes=option.getOptionIcon();
                        }
                    }
                    break;
            }
        }

        // The position tag is what the listeners read back to call selectOption, and it is also
        // this view's key in optionViews.
        optionView.setTag(optionKey);
        // A new id is assigned on every call, even when an existing view is reused.
        optionView.setId(this.nextViewId++);

        // RadioButtons report changes through checked-change events, including checks made by a
        // RadioGroup. Other views use plain clicks.
        if (!(optionView instanceof RadioButton))
        {
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer selectedKey = (Integer) v.getTag();
                    if (selectedKey != null) {
                        System.out.println(AssessmentActivity.optionList.size()+"selectedKey>>>>>" + selectedKey);
                        selectOption(selectedKey);
                    }
                }
            });
        }
        else
        {
            ((CompoundButton) optionView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the transition to checked selects. Unchecks caused by the group or by
                    // updateRadioSelection(view, false) are ignored.
                    if (isChecked) {
                        Integer selectedKey = (Integer) buttonView.getTag();
                        if (selectedKey != null) {
                            System.out.println(AssessmentActivity.optionList.size()+"selectedKey>>>>>" + selectedKey);
                            selectOption(selectedKey);
                        }
                    }
                }
            });
        }

        try
        {
            // Parsed separately from parseOptionValue. A failure here is reported and leaves the
            // sentinel in place.
            optionValue = Integer.parseInt(option.getOptionValue());
        }
        catch (NumberFormatException e)
        {
            FirebasePostException.postException(e);
        }

        switch (this.event.getAssessmentFormItem().getInputStyle().getStyleType())
        {
            case MULTI_CHOICE:
                if ((option.getOptionName()!=null) && (!option.getOptionName().trim().isEmpty()))
                {
                    if (optionView instanceof RadioButton)
                    {
                        ((RadioButton) optionView).setText(option.getOptionName());
                    }
                }
                // Preselects the radio whose position equals selectedId. On a first build the view
                // is not yet in optionViews, because it is stored at the end, so the selectOption
                // call this setChecked triggers changes no option views.
                if(optionPosition == selectedId){
                    ((RadioButton) optionView).setChecked(true);
                }
                break;

            case ONE_CHOICE:
            case TWO_CHOICE:
            case MULTI_SELECT:
                // Example: an option valued "2" while the event score is 2 is highlighted and
                // becomes selectedOptionId. Every non-matching option only hides its indicator.
                if (optionValue == this.event.getScore())
                {
                    this.selectedOptionId = optionKey;
                    optionView.setBackgroundResource(R.drawable.pine_stripe_green_white_pattern);
                    Utilities.set(Utilities.ViewProperty.VISIBILITY, optionView.findViewById(R.id.selectionIndicator), View.VISIBLE);
                }
                else
                {
                    Utilities.set(Utilities.ViewProperty.VISIBILITY, optionView.findViewById(R.id.selectionIndicator), View.INVISIBLE);
                }

                // The icon is decoded from the option's bytes and centred. Options without an icon
                // hide the view with GONE, so it takes no space.
                ImageView icon = (ImageView) optionView.findViewById(R.id.optionIcon);
                if (option.getOptionIcon() != null)
                {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(BitmapFactory.decodeByteArray(option.getOptionIcon(), 0, option.getOptionIcon().length));
                    icon.setScaleType(ImageView.ScaleType.CENTER);
                }
                else
                    icon.setVisibility(View.GONE);

                TextView text = (TextView) optionView.findViewById(R.id.optionDescription);
                // A null or blank name leaves the layout's own text in place.
                if (((option.getOptionName()!=null) && (!option.getOptionName().trim().isEmpty())))
                {
                    text.setText(option.getOptionName());
                }
                break;

            default:
                //unsupported input parameter
                break;
        }

        // Stored last, so later calls for this position in the same binding reuse this view.
        this.optionViews.put(optionKey, optionView);
        return optionView;
    }

    /**
     * Order matters: the event, switcher and selected id are set and the cached views and options
     * dropped before any option view is built. imageId serves both as the initial selection for
     * non-TWO_CHOICE events and as the radio to preselect.
     */
    public void bindEvent (AssessmentEvent event,TextSwitcher switcher, Integer imageId)
    {
        this.event = event;

        this.switcher = switcher;
        this.optionViews = null;
        if (event.getEventType().equalsIgnoreCase("TWO_CHOICE"))
        {
            this.selectedOptionId = event.getSelectedOption();
        }
        else
        {
            this.selectedOptionId = imageId;
        }


        this.options = null;

        // Without a container no views are built, but the event and selection state are still
        // replaced.
        if (this.container != null)
        {
            // Example: three options in a LinearLayout give 1 leading divider plus 3 option views
            // and 3 dividers, 7 children. In a RadioGroup they give only the leading divider and 3
            // options, 4 children.
            this.container.removeAllViews();
            addDivider();

            for (int i = 0; i < getOptionCount(); ++i)
            {
                this.container.addView(createOptionView(i,imageId));
                if (!(this.container instanceof RadioGroup))
                {
                    addDivider();
                }
            }
            System.out.println(container.getChildCount());
        }
    }
}
