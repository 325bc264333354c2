/*
 * Supplies the list rows for a category's form items, inflating a fresh row for each position and
 * wiring a positive button on every row and a negative button on two-choice rows, with their
 * clicks forwarded to the hosting context. The context must be an AssessmentActivity that also
 * implements the item-action, items-ready and note-changed listener interfaces of
 * AssessmentItemsFragment, because every handler casts it. loadItems replaces the item list and
 * sets answerEnabled before asking for a redraw. getView then uses restrictToMaster, answerEnabled
 * and showDescription to style each row. Click handlers read answerEnabled only when tapped, so a
 * later change applies without rebinding. Previous answers are looked up per session through
 * DatabaseManager and coloured by the sign of the stored option value.
 */
package app.assessment.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.fragments.AssessmentItemsFragment;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.CustomAnimations;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;

import java.util.ArrayList;

/**
 * Adapter whose rows each read one AssessmentFormItem from items and report answers through
 * listener casts of context.
 */
public class AssessmentItemAdapter extends BaseAdapter {

    /**
     * Cast to AssessmentActivity and to several AssessmentItemsFragment listener interfaces
     * throughout, so it must be an activity implementing all of them.
     */
    private Context context;
    AssessmentFormCategory category;
    /**
     * Controls whether two-choice rows and non-multi-select rows look up the previous answer; the
     * non-scoring multi-select path in bindPositiveButtons shows it whatever this flag is.
     */
    boolean showPreviousAnswers;
    private LayoutInflater inflater;
    private Animator animator;
    /**
     * Starts true; while false, getView hides every description.
     */
    private boolean showDescription = true;
    /**
     * Set by each loadItems call; getView uses it with answerEnabled to dim non-master rows.
     */
    private boolean restrictToMaster = false;
    /**
     * Starts false until loadItems runs. Non-master click handlers check it when tapped, not when
     * bound.
     */
    private boolean answerEnabled = false;
    /**
     * Read only by the default-style click handler, where it can divert a tap to an orientation
     * lock instead of an answer.
     */
    private boolean strictMode;

    public AssessmentItemAdapter(Context context, boolean showPreviousAnswers, AssessmentFormCategory category, boolean strictMode) {
        this.context = context;
        this.showPreviousAnswers = showPreviousAnswers;
        this.category = category;
        // Created once here; loadItems clears and refills this same list instead of replacing it.
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.strictMode = strictMode;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockOrientation(boolean lock) {
        if (lock) {
            // Orientation values other than portrait and landscape match no case, so the requested
            // orientation stays unchanged.
            switch (context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    ((AssessmentActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    ((AssessmentActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } else {
            ((AssessmentActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Backing list for getCount, getItem and getItemId; a list position indexes straight into it.
     */
    private ArrayList<AssessmentFormItem> items;

    /**
     * Only TWO_CHOICE rows show the negative frame. The styles listed after it hide the frame, and
     * ONE_CHOICE hides it too. Runs after bindPositiveButtons in getView and shares the same
     * previous-answer TextView.
     */
    private void bindNegativeButtons(int position, View itemView, final AssessmentFormItem item, TextView previousAnswer) {
        final Button buttonNegative = (Button) itemView.findViewById(R.id.buttonNegative);
        FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.negativeButtonFrame);

        switch (item.getInputStyle().getStyleType()) {
            case ONE_CHOICE:
                frameLayout.setVisibility(View.GONE);
                break;
            case TWO_CHOICE:
                frameLayout.setVisibility(View.VISIBLE);
                // Takes the first element in the iteration order of the option collection as the
                // negative option, so a two-choice item needs at least one option or this throws.
                AssessmentFormItemInputOption negativeOption = (AssessmentFormItemInputOption) item.getInputStyle().getInputOptions().toArray()[0];

                // The form's scoring flag is a string compared case-insensitively with "true".
                // When scoring, the label is the literal word Score; otherwise the activity
                // computes it from the option value.
                if (AssessmentActivity.currentAssessment.getAssessmentForm().getScoring().equalsIgnoreCase("true")) {
                    buttonNegative.setText("Score");
                } else {
                    buttonNegative.setText(String.valueOf(((AssessmentActivity) context).getOptionButtonValue(getItem(position), AssessmentUtilities.getOptionValue(negativeOption, -1))));
                }

                final ObjectAnimator animation = CustomAnimations.getPulseAnimation(itemView);
                final int negativeOptionScore = AssessmentUtilities.getOptionValue(negativeOption, 1);
                // For two-choice rows the positive binder also calls showPreviousAnswer under the
                // same flag, so the lookup runs twice for these rows.
                if (showPreviousAnswers) {
                    showPreviousAnswer(previousAnswer, item);
                }

                final int finalNegativeOptionScore = negativeOptionScore;
                // Master questions always report the negative score. Other questions report only
                // while answerEnabled is true at tap time. The report carries the pulse animation,
                // a count of 1 and the label Negative.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item from the tapped view's tag, which must be set on both the
                        // button and the frame. Both views share this listener, and the tags are
                        // set below.
                        if (((AssessmentFormItem) v.getTag()).isMasterQuestion()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalNegativeOptionScore, false, animation, false, 1,"Negative");
                        } else {
                            if (answerEnabled) {
                                ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalNegativeOptionScore, false, animation, false, 1,"Negative");
                            }
                        }
                    }
                };

                final int finalNegativeOptionScore1 = negativeOptionScore;
                // Mirrors the click handler. Returning true consumes the long press after a
                // report. Returning false, for a non-master item while answers are disabled,
                // leaves it unconsumed.
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (((AssessmentFormItem) v.getTag()).isMasterQuestion()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalNegativeOptionScore1, false, animation, false, 1,"Negative");

                            return true;
                        } else {
                            if (answerEnabled) {
                                ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalNegativeOptionScore1, false, animation, false, 1,"Negative");
                                return true;
                            }
                            return false;
                        }
                    }
                };
                buttonNegative.setTag(item);
                frameLayout.setTag(item);

                buttonNegative.setOnClickListener(listener);
                frameLayout.setOnClickListener(listener);

                buttonNegative.setOnLongClickListener(longClickListener);
                frameLayout.setOnLongClickListener(longClickListener);

                // Only the button is disabled for non-user input sources. The frame keeps its
                // listeners, so taps on the frame still reach the handlers.
                buttonNegative.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);

                // When the option carries icon bytes, they are decoded on every bind and drawn
                // above the button text.
                if (negativeOption != null && negativeOption.getOptionIcon() != null) {
                    final Bitmap b = BitmapFactory.decodeByteArray(negativeOption.getOptionIcon(), 0, negativeOption.getOptionIcon().length);
                    buttonNegative.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), b), null, null);
                }
                break;
            // Every style except TWO_CHOICE hides the negative frame here or in the ONE_CHOICE
            // case.
            case INTEGER:
            case MULTI_CHOICE:
            case MULTI_SELECT:
            case IMAGE:
            case ENROll_TYPE:
                frameLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Makes the positive frame visible first, then chooses the label, icon and listeners by input
     * style. ONE_CHOICE and any unlisted style fall through to the default case.
     */
    private void bindPositiveButtons(int position, View itemView, final AssessmentFormItem item, TextView previousAnswer) {
        // A pulse animation built on the whole row view is created on every bind and handed to the
        // activity with each report.
        final ObjectAnimator animation = CustomAnimations.getPulseAnimation(itemView);
        final Button buttonPositive = (Button) itemView.findViewById(R.id.buttonPositive);
        final FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.positiveButtonFrame);
        frameLayout.setVisibility(View.VISIBLE);
        switch (item.getInputStyle().getStyleType()) {
            case INTEGER:
            case MULTI_CHOICE:
            case MULTI_SELECT: {
                // The default option is used only to compute the score sent on click; the icon is
                // always the option-select drawable.
                final AssessmentFormItemInputOption positiveOption = AssessmentUtilities.getDefaultOption(item);
                buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.option_select_item_icon), null, null);

                // In multi-select forms the label comes from the activity's item button value. The
                // non-scoring branch shows the previous answer even when showPreviousAnswers is
                // false. Other forms get a blank label, and the previous answer follows the flag.
                if (AssessmentActivity.currentAssessment.getAssessmentForm().getMultiSelect() == 1) {
                    if (AssessmentActivity.currentAssessment.getAssessmentForm().getScoring().equalsIgnoreCase("true")) {
                        buttonPositive.setText(String.valueOf(((AssessmentActivity) context).getItemButtonValue(item)));
                    } else {
                        buttonPositive.setText(((AssessmentActivity) context).getItemButtonValue(item) + "");
                        showPreviousAnswer(previousAnswer, item);
                    }
                } else {
                    buttonPositive.setText("");
                    if (showPreviousAnswers) {
                        showPreviousAnswer(previousAnswer, item);
                    } else {
                        previousAnswer.setVisibility(View.GONE);
                        previousAnswer.setText("");
                    }
                }


                // The score is computed once at bind time with argument 0 and captured by the
                // listener.
                final int finalPositiveOption = AssessmentUtilities.getOptionValue(positiveOption, 0);
                // These styles get only a click handler, with no long-press handler. Master
                // questions always report, and others report only while answers are enabled.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssessmentFormItem question = (AssessmentFormItem) v.getTag();
                        if (question.isMasterQuestion()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalPositiveOption, false, animation, false, 1,"Positive");
                        } else {
                            if (question.isMasterQuestion() == false) {
                                if (isAnswerEnabled()) {
                                    ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalPositiveOption, false, animation, false, 1,"Positive");
                                }
                            }
                        }
                    }
                };
                buttonPositive.setOnClickListener(listener);
                frameLayout.setOnClickListener(listener);

                frameLayout.setTag(item);
                buttonPositive.setTag(item);

                buttonPositive.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);
                break;
            }
            // Treats the second option in iteration order as positive, so a two-choice item needs
            // at least two options.
            case TWO_CHOICE:
                final AssessmentFormItemInputOption positiveOption = (AssessmentFormItemInputOption) item.getInputStyle().getInputOptions().toArray()[1];
                if (showPreviousAnswers) {
                    showPreviousAnswer(previousAnswer, item);
                }

                // A long press reports with the flag true, a count of 2 and an empty label, where
                // a plain tap sends false, 1 and Positive. It returns true even when nothing was
                // reported, so the press is always consumed.
                View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AssessmentFormItem question = (AssessmentFormItem) v.getTag();
                        if (question.isMasterQuestion()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, AssessmentUtilities.getOptionValue(positiveOption, 1), true, animation, false, 2, "");
                        } else {
                            if (question.isMasterQuestion() == false) {
                                if (isAnswerEnabled()) {
                                    ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, AssessmentUtilities.getOptionValue(positiveOption, 1), true, animation, false, 2,"");
                                }
                            }
                        }


                        return true;
                    }
                };
                buttonPositive.setOnLongClickListener(onLongClickListener);
                frameLayout.setOnLongClickListener(onLongClickListener);

                buttonPositive.setTag(item);
                frameLayout.setTag(item);
                // Uses the option's own icon bytes when present and otherwise the green plus
                // resource.
                if (positiveOption != null && positiveOption.getOptionIcon() != null) {
                    final Bitmap b = BitmapFactory.decodeByteArray(positiveOption.getOptionIcon(), 0, positiveOption.getOptionIcon().length);
                    buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), b), null, null);
                } else {
                    buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeResource(context.getResources(), R.drawable.plus_green_button_icon)), null, null);
                }

                buttonPositive.setText(String.valueOf(((AssessmentActivity) context).getOptionButtonValue(item, AssessmentUtilities.getOptionValue(positiveOption, 1))));

                // Captures the positive score once per bind for the plain-tap handler.
                final int finalPositiveOption1 = AssessmentUtilities.getOptionValue(positiveOption, 1);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssessmentFormItem question = (AssessmentFormItem) v.getTag();
                        if (question.isMasterQuestion()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalPositiveOption1, false, animation, false, 1,"Positive");
                        } else {
                            if (question.isMasterQuestion() == false) {
                                if (isAnswerEnabled()) {
                                    ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, finalPositiveOption1, false, animation, false, 1,"Positive");
                                }
                            }
                        }
                    }
                };

                buttonPositive.setOnClickListener(onClickListener);
                frameLayout.setOnClickListener(onClickListener);

                buttonPositive.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);
                ((AssessmentItemsFragment.OnItemsReadyListener) context).onItemsReady();
                break;
            // Uses the generic image icon only when the first option has icon bytes. The tap
            // reports score 0 and is gated only by answerEnabled, with no master bypass, and no
            // tag is set.
            case IMAGE:
                final AssessmentFormItemInputOption option = AssessmentUtilities.findInputOption(item.getInputStyle(), 0);
                if (option != null && option.getOptionIcon() != null) {
                    Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_image_icon);
                    buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), b), null, null);
                }

                // Multi-select forms label the button with the activity's value for the option,
                // and others leave it blank.
                if (AssessmentActivity.currentAssessment.getAssessmentForm().getMultiSelect() == 1) {
                    buttonPositive.setText(String.valueOf(((AssessmentActivity) context).getOptionButtonValue(item, AssessmentUtilities.getOptionValue(option, 1))));
                } else {
                    buttonPositive.setText("");
                }

                View.OnClickListener imageListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswerEnabled()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, 0, false, animation, false, 1,"Positive");
                        }
                    }
                };
                buttonPositive.setOnClickListener(imageListener);
                frameLayout.setOnClickListener(imageListener);

                buttonPositive.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);
                break;
            // Always shows the enroll-list icon with a blank label. A tap reports score 0 while
            // answers are enabled, with no master bypass.
            case ENROll_TYPE:
                AssessmentUtilities.getDefaultOption(item);
                buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_enroll_list), null, null);
                buttonPositive.setText("");

                View.OnClickListener enrollListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswerEnabled()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, 0, false, animation, false, 1,"Positive");
                        }
                    }
                };
                buttonPositive.setOnClickListener(enrollListener);
                frameLayout.setOnClickListener(enrollListener);

                buttonPositive.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);
                break;
            // Covers ONE_CHOICE and any style not named above. Its listeners check only
            // answerEnabled, so master questions get no bypass here.
            default: {
                final AssessmentFormItemInputOption defaultInputOption = AssessmentUtilities.findInputOption(item.getInputStyle(), 0);

                // Same report shape as the two-choice long press: flag true, a count of 2 and an
                // empty label, always consuming the press.
                View.OnLongClickListener defaultLongClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (isAnswerEnabled()) {
                            ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, AssessmentUtilities.getOptionValue(defaultInputOption, 1), true, animation, false, 2, "");
                        }
                        return true;
                    }
                };
                buttonPositive.setOnLongClickListener(defaultLongClickListener);
                frameLayout.setOnLongClickListener(defaultLongClickListener);

                // Decodes the first option's icon bytes when present. Otherwise the button keeps
                // the icon it was inflated with.
                if (defaultInputOption != null && defaultInputOption.getOptionIcon() != null) {
                    final Bitmap b = BitmapFactory.decodeByteArray(defaultInputOption.getOptionIcon(), 0, defaultInputOption.getOptionIcon().length);
                    buttonPositive.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), b), null, null);
                }

                buttonPositive.setText(String.valueOf(((AssessmentActivity) context).getOptionButtonValue(item, AssessmentUtilities.getOptionValue(defaultInputOption, 1))));

                final int defaultOptionValue = AssessmentUtilities.getOptionValue(defaultInputOption, 1);
                // Outside strict mode every enabled tap reports the option score. In strict mode
                // only the seven listed item ids report it. Any other item locks the orientation
                // and signals items-ready instead of reporting an answer.
                View.OnClickListener defaultClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAnswerEnabled()) {
                            if (!strictMode) {
                                ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, defaultOptionValue, false, animation, false, 1, "");
                            } else if (!item.getItemId().equalsIgnoreCase("not_completing_test")
                                    && !item.getItemId().equalsIgnoreCase("shifted_into_reverse")
                                    && !item.getItemId().equalsIgnoreCase("front_tire_measurement")
                                    && !item.getItemId().equalsIgnoreCase("rear_tire_measurement")
                                    && !item.getItemId().equalsIgnoreCase("Not Completing Test as Designed")
                                    && !item.getItemId().equalsIgnoreCase("front_tire_curb_distance")
                                    && !item.getItemId().equalsIgnoreCase("rear_tire_curb_distance")) {
                                // in strict mode, items other than the listed ones lock the screen to landscape
                                lockOrientation(true);
                                ((AssessmentItemsFragment.OnItemsReadyListener) context).onItemsReady();
                            } else {
                                ((AssessmentItemsFragment.OnItemActionListener) context).onItemAction(item, defaultOptionValue, false, animation, false, 1, "");
                            }
                        }
                    }
                };
                buttonPositive.setOnClickListener(defaultClickListener);
                frameLayout.setOnClickListener(defaultClickListener);

                buttonPositive.setEnabled(item.getInputSource() == AssessmentFormItem.InputSource.USER);
                break;
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    @Override
    public AssessmentFormItem getItem(int i) {
        return items.get(i);
    }

    public Animator getAnimator() {
        return animator;
    }

    public boolean isAnswerEnabled() {
        return answerEnabled;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The list's row id is the form item's own id, not its position.
     */
    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    /**
     * Ignores the recycled view and inflates a new row on every call with no parent, so labels,
     * listeners, tags and animations are rebuilt each time a row is drawn.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View itemView;
        final AssessmentFormItem item = getItem(position);
        itemView = inflater.inflate(R.layout.assessment_item_list_item, null);
        // Starts with a white background. Mandatory items then get the rounded-corner drawable
        // and, failing that, non-mandatory items get the blue one.
        itemView.setBackgroundColor(Color.WHITE);
        ((TextView) itemView.findViewById(R.id.textViewItemName)).setText(item.getItemName());
        TextView description = (TextView) itemView.findViewById(R.id.textViewItemDescription);
        TextView previousAnswer = (TextView) itemView.findViewById(R.id.textViewAnswer);
        // The mandatory check runs first, so an item matching both checks gets the mandatory
        // background. Each check builds a new ValueReadingForValidation.
        if(new  ValueReadingForValidation().checkMandatoryitem(item.getId())){
            itemView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner));
        }else if(new ValueReadingForValidation().checkNonMandatoryItem(item.getId())){
            itemView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_blue));
        }


        // A description made only of whitespace counts as empty and is hidden.
        if (showDescription) {
            String d = AssessmentUtilities.getFormItemDescription(item);
            if (d.trim().isEmpty()) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(d);
            }
        } else {
            description.setVisibility(View.GONE);
        }

        // Rows are dimmed only while restricting to the master question and answers are disabled.
        // Then the master row stays fully opaque and enabled, and every other row drops to 20%
        // alpha and is disabled. setEnabled on the row does not reach its child buttons, whose
        // handlers do their own answerEnabled check.
        if (restrictToMaster && !isAnswerEnabled()) {
            if (item.isMasterQuestion()) {
                itemView.setAlpha(1.0f);
                itemView.setEnabled(true);
            } else {
                itemView.setAlpha(0.20f);
                itemView.setEnabled(false);
            }
        } else {
            itemView.setAlpha(1.0f);
            itemView.setEnabled(true);
        }

        // Hidden by default; either binder may make it visible again through showPreviousAnswer.
        previousAnswer.setVisibility(View.GONE);
        // Positive before negative: both can write the same previous-answer view, so the negative
        // binder's result is the one left showing.
        bindPositiveButtons(position, itemView, item, previousAnswer);
        bindNegativeButtons(position, itemView, item, previousAnswer);

        return itemView;
    }

    /**
     * Replaces the stored category without refreshing the list.
     */
    public void setCategory(AssessmentFormCategory category) {
        this.category = category;
    }

    /**
     * Copies the given items into the existing list and records the restriction flag. It then
     * decides answerEnabled before notifyDataSetChanged, so redrawn rows see the new state.
     */
    public void loadItems(ArrayList<AssessmentFormItem> items, boolean restrictToMaster) {
        this.restrictToMaster = restrictToMaster;
        this.items.clear();
        this.items.addAll(items);
        if (restrictToMaster) {
            AssessmentFormItem masterItem = null;
            // The first master question in list order is the one used, and later master items are
            // ignored.
            for (AssessmentFormItem item : this.items) {
                if (item.isMasterQuestion()) {
                    masterItem = item;
                    break;
                }
            }
            if (masterItem != null) {
                try {
                    // The latest session is the last element of a copy of the session collection.
                    // An empty collection makes get(-1) throw, which the catch below turns into
                    // disabled answers.
                    ArrayList<AssessmentSession> sessions = new ArrayList<>(AssessmentActivity.currentAssessment.getAssessmentSessions());
                    AssessmentSession session = sessions.get(sessions.size() - 1);
                    AssessmentEvent previousValueReadingEvent = DatabaseManager.getInstance().getHelper().getPreviousAttemptedEvent(session.getId(), masterItem.getId());
                    if (previousValueReadingEvent != null) {
                        String previousGivenAnswerName = "";
                        // Maps the stored score to an option id by comparing each option value
                        // string with the score as a string. For example, score 2 matches the
                        // option whose value is "2", and that option's id is kept.
                        ArrayList<AssessmentFormItemInputOption> options = new ArrayList<AssessmentFormItemInputOption>(previousValueReadingEvent.getAssessmentFormItem().getInputStyle().getInputOptions());
                        for (AssessmentFormItemInputOption option : options) {
                            if (option.getOptionValue().equals(String.valueOf(previousValueReadingEvent.getScore()))) {
                                previousGivenAnswerName = option.getOptionId();
                                break;
                            }
                        }
                        // Answers are enabled only when the matched option id equals the master
                        // item's positive option id written as a string. Any other previous answer
                        // keeps non-master items locked.
                        setAnswerEnabled(previousGivenAnswerName.equals(String.valueOf(previousValueReadingEvent.getAssessmentFormItem().getPositiveOptionId())));
                    } else {
                        setAnswerEnabled(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setAnswerEnabled(false);
                }
            } else {
                setAnswerEnabled(false);
            }
        } else {
            // Without the master restriction every item can be answered at once.
            setAnswerEnabled(true);
        }
        notifyDataSetChanged();
        // Progress is shown as total minus the page count over total. For example, 10 total and 4
        // for this page give "6/10". The text is set through a newly constructed
        // AssessmentActivity object.
        if (new ValueReadingForValidation().getCountAll() != 0) {
            AssessmentActivity assessmentActivity = new AssessmentActivity();
            assessmentActivity.setProgressText(new ValueReadingForValidation().getCountAll() - new ValueReadingForValidation().getCountforPage() + "/" + new ValueReadingForValidation().getCountAll());
        }

    }

    /**
     * Does not redraw. Click handlers see the new value at once, but row dimming changes only on
     * the next getView.
     */
    public void setAnswerEnabled(boolean enabled) {
        this.answerEnabled = enabled;
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    /**
     * Shows the view, then looks for a stored event for the item. With more than one session it
     * checks every session in order. Each session with an event overwrites the text and colour and
     * fires a note change, so the last such session is what stays visible. With an empty session
     * collection the single-session branch calls get(0) outside any try and throws.
     */
    public void showPreviousAnswer(TextView previousAnswerTextView, AssessmentFormItem item) {
        boolean answerAvailable = false;
        previousAnswerTextView.setVisibility(View.VISIBLE);

        if (AssessmentActivity.currentAssessment.getAssessmentSessions().size() > 1) {
            for (int i = 0; i < AssessmentActivity.currentAssessment.getAssessmentSessions().size(); i++) {
                // Recopies the session collection on each pass so it can be indexed by position.
                ArrayList<AssessmentSession> sessions = new ArrayList<>(AssessmentActivity.currentAssessment.getAssessmentSessions());
                AssessmentSession session = sessions.get(i);
                AssessmentEvent previousValueReadingEvent = null;

                try {
                    // A database failure is printed and treated like having no previous answer in
                    // this session.
                    previousValueReadingEvent = DatabaseManager.getInstance().getHelper().getPreviousAttemptedEvent(session.getId(), item.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    previousValueReadingEvent = null;
                }

                if (previousValueReadingEvent != null) {
                    previousAnswerTextView.setVisibility(View.VISIBLE);
                    answerAvailable = true;
                    String previousGivenAnswerName = "";
                    String previousGivenAnswerValue = "";
                    ArrayList<AssessmentFormItemInputOption> items = new ArrayList<>(previousValueReadingEvent.getAssessmentFormItem().getInputStyle().getInputOptions());

                    // Finds the option whose value string equals the stored score. Its display
                    // name becomes the label, and its value decides the colour.
                    for (AssessmentFormItemInputOption option : items) {
                        if (option.getOptionValue().equals(String.valueOf(previousValueReadingEvent.getScore()))) {
                            previousGivenAnswerName = option.getOptionName();
                            previousGivenAnswerValue = option.getOptionValue();
                            break;
                        }
                    }

                    // Colour comes from the parsed option value: below zero is red and reported as
                    // negative, while zero and above are green and reported as positive. For
                    // example, "-1" gives red. A value that is not an integer makes parseInt throw
                    // NumberFormatException.
                    if (!previousGivenAnswerValue.isEmpty()) {
                        String answerSign;
                        if (Integer.parseInt(previousGivenAnswerValue) < 0) {
                            previousAnswerTextView.setTextColor(context.getResources().getColor(R.color.android_red_dark));
                            answerSign = "negative";
                        } else {
                            previousAnswerTextView.setTextColor(context.getResources().getColor(R.color.android_green_dark));
                            answerSign = "positive";
                        }

                        ((AssessmentItemsFragment.OnNoteChangedListener) context).onNoteChanged(answerSign);
                    }

                    // Set even when no option matched the score, in which case only the prefix
                    // appears.
                    previousAnswerTextView.setText("Answer :" + previousGivenAnswerName);

                }
            }
        } else {
            // Single-session path: only the first session's event is consulted, with the same
            // matching and colouring as the loop above.
            ArrayList<AssessmentSession> sessions = new ArrayList<AssessmentSession>(AssessmentActivity.currentAssessment.getAssessmentSessions());
            AssessmentSession session = sessions.get(0);
            AssessmentEvent previousValueReadingEvent = null;

            try {
                previousValueReadingEvent = DatabaseManager.getInstance().getHelper().getPreviousAttemptedEvent(session.getId(), item.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
                previousValueReadingEvent = null;
            }

            if (previousValueReadingEvent != null) {
                previousAnswerTextView.setVisibility(View.VISIBLE);
                answerAvailable = true;
                String previousGivenAnswerName = "";
                String previousGivenAnswerValue = "";
                ArrayList<AssessmentFormItemInputOption> items = new ArrayList<>(previousValueReadingEvent.getAssessmentFormItem().getInputStyle().getInputOptions());

                for (AssessmentFormItemInputOption option : items) {
                    if (option.getOptionValue().equals(String.valueOf(previousValueReadingEvent.getScore()))) {
                        previousGivenAnswerName = option.getOptionName();
                        previousGivenAnswerValue = option.getOptionValue();
                        break;
                    }
                }

                if (!previousGivenAnswerValue.isEmpty()) {
                    String answerSign;
                    // Values below zero colour the text red and send negative to the note
                    // listener; zero or above gives green and positive.
                    if (Integer.parseInt(previousGivenAnswerValue) < 0) { // its negative
                        previousAnswerTextView.setTextColor(context.getResources().getColor(R.color.android_red_dark));
                        answerSign = "negative";
                    } else {
                        previousAnswerTextView.setTextColor(context.getResources().getColor(R.color.android_green_dark));
                        answerSign = "positive";
                    }

                    ((AssessmentItemsFragment.OnNoteChangedListener) context).onNoteChanged(answerSign);
                }

                previousAnswerTextView.setText("Answer :" + previousGivenAnswerName);
            }

        }

        // With no event found in any checked session, the view is hidden and cleared, undoing the
        // setVisibility call made at entry.
        if (!answerAvailable) {
            previousAnswerTextView.setVisibility(View.GONE);
            previousAnswerTextView.setText("");
        }


    }

}
