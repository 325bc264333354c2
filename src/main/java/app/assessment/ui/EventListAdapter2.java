/*
 * Drives a list of assessment events in which each row shows the event's option or time, its
 * speed, an optional comment, its session number, an attachment count, and buttons to ignore or
 * restore the event and to edit its comment. setEvents copies the events and, through
 * applyIgnoreFilter, builds the visible list, which holds either every event or only the events
 * not ignored; getCount, getItem and getView all read that visible list. Clicking the ignore
 * button flips the event's ignored flag, saves it through an ORMLite DAO and redraws. Clicking a
 * row passes the event to the PostAssessmentActivity host, records the row as selected and asks
 * the events fragment to show its attachments.
 */
package app.assessment.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.assessment.host.AssessmentEventsFragment;
import app.assessment.confirmation.EditCommentDialog;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class EventListAdapter2 extends BaseAdapter
{
    private AppCompatActivity activity = null;
    private AssessmentEventsFragment eventListener = null;
    /**
     * Session ids in display order; an event's session label is its 1-based index in this list.
     */
    private ArrayList<String> sessionIds = null;

    /**
     * The events actually shown. This is either the same list object as allEvents or a filtered
     * copy, and it stays null until setEvents runs, in which case the list shows nothing.
     */
    private ArrayList<AssessmentEvent> visibleEvents = null;
    private ArrayList<AssessmentEvent> allEvents = null;

    /**
     * Formats event times as day, abbreviated month and 12-hour time with an AM/PM marker. It is
     * fixed to the US locale, so the month and marker text do not follow the device language.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM h:mmaa", Locale.US);
    private final Dao<AssessmentEvent, Integer> eventDao;
    /**
     * Position of the highlighted row in visibleEvents, or -1 for none.
     */
    private int selectedRow;
    /**
     * This field and commentsEnabled hold values for the row most recently bound in getView.
     * updateIgnoreButton reads both, so they must be set before it is called.
     */
    private ImageButton editCommentButton;
    private boolean commentsEnabled;

    public EventListAdapter2(AppCompatActivity activity, AssessmentEventsFragment eventListener, ArrayList<String> sessionIds)
    {
        this.activity = activity;
        this.eventListener = eventListener;
        this.eventDao = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEvent.class);
        this.selectedRow = -1;
        this.sessionIds = sessionIds;
    }

    // Return the event at the given index.
    private AssessmentEvent getEvent(int index)
    {
        // Goes through getItem, so it reads visibleEvents and yields null when no events were set.
        return (AssessmentEvent) this.getItem(index);
    }

    // Return the string for speed reported by the event.
    private String buildSpeedText(AssessmentEvent event)
    {
        float speed = AssessmentUtilities.getEventSpeed(event);
        String unit = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("units", activity.getString(R.string.units));

        // Kilometres per hour is the fallback. Only when the saved "units" preference equals the
        // second entry of prefUnitsValues is mph shown. The speed number is printed unchanged;
        // only the unit label differs.
        if (unit.equals(activity.getResources()
                .getStringArray(R.array.prefUnitsValues)[1]))
        {
            return "Speed: " + speed + " mph";
        }
        else
        {
            return "Speed: " + speed + " kph";
        }
    }

    private void showEditDialog(AssessmentEvent event, View v)
    {
        // Uses the Material dialog theme on Lollipop and later and Holo light before that.
        int theme = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                ? android.R.style.Theme_Material_Dialog
                : android.R.style.Theme_Holo_Light_Dialog;

        new EditCommentDialog(activity, event, eventDao, this, theme).show();
    }

    // Called when the ignore button of a row in the events list has been clicked.
    private void onIgnoreClicked(View view)
    {
        // The tag is the row position set in getView; a view without an Integer tag is left alone.
        if (view.getTag() != null && view.getTag() instanceof Integer)
        {
            int position = (Integer) view.getTag();
            AssessmentEvent event = getEvent(position);

            // Toggle the ignored status.
            boolean ignored = event.isIgnored();
            event.setIgnored(!ignored);

            // Update the Ignore button to match the new state.
            updateIgnoreButton(event, (ImageButton) view);

            // A failed save is only reported through FirebasePostException; the toggled flag stays
            // in memory and on screen.
            try
            {
                // Saving event in DB
                eventDao.update(event);
            }
            catch (SQLException e)
            {
                FirebasePostException.postException(e);
            }

            // The activity hears about the change only when it is a PostAssessmentActivity. The
            // visible list is not refiltered here, so an event just ignored stays listed, in gray,
            // until setEvents or a changed applyIgnoreFilter call rebuilds the list.
            if (activity instanceof PostAssessmentActivity)
            {
                ((PostAssessmentActivity) activity).onEventIgnoredChanged(event);
            }

            // Update the events list.
            notifyDataSetChanged();
        }
    }

    // Called when a row in the events list has been clicked; selects its event.
    private void onRowClicked(AssessmentEvent event, View v)
    {
        // The event is read from the row's keyed tag, while the position comes from the plain tag;
        // getView sets both.
        AssessmentEvent currentEvent = (AssessmentEvent) v.getTag(R.string.itemTagKey);

        PostAssessmentActivity postAssessmentActivity = (PostAssessmentActivity) activity;

        postAssessmentActivity.onEventClicked(currentEvent);

        Object position = v.getTag();

        if (position instanceof Integer)
        {
            // Flash the background of an ignored row.
            if (event.isIgnored())
            {
                // Ignored rows animate their background from light red to light gray over one
                // second, ending on the same gray that getView gives ignored rows.
                ObjectAnimator anim = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), activity.getResources().getColor(R.color.vaa_red_light_1),
                        activity.getResources().getColor(R.color.android_gray_light));

                anim.setDuration(1000);
                anim.start();
            }

            // Update the current selected row
            selectRow(event, (Integer) position);
        }
    }

    /**
     * Shows the event's attachments through the events fragment when the host is a
     * PostAssessmentActivity, then stores the position and redraws so getView paints the
     * highlight. An ignored row keeps its gray, because getView checks the ignored flag first.
     */
    private void selectRow(AssessmentEvent event, int position)
    {
        if (activity instanceof PostAssessmentActivity)
        {
            eventListener.showAttachments(event);
        }

        this.selectedRow = position;
        notifyDataSetChanged();
    }

    /**
     * Chooses between two layouts. With a selected option that has a name, the main line shows
     * that name and the second line shows the time plus the speed. Otherwise the main line shows
     * the time and the second line only the speed. Ignored events fade the main line to 40%
     * opacity and wrap its text in the _DATE__ignored__ template.
     */
    private void bindEventText(TextView eventInfo, TextView moreEventInfo, TextView eventSessionInfo, TextView commentInfo, AssessmentEvent event)
    {
        AssessmentFormItemInputOption option = AssessmentUtilities.getSelectedInputOption(event);

        String speed = buildSpeedText(event);

        if (option != null && option.getOptionName() != null && !option.getOptionName().isEmpty())
        {
            if (event.isIgnored())
            {
                eventInfo.setAlpha(0.4f);
                eventInfo.setText(MessageFormat.format(activity.getString(R.string._DATE__ignored__), option.getOptionName()));
            }
            else
            {
                eventInfo.setAlpha(1.0f);
                eventInfo.setText(option.getOptionName());
            }

            moreEventInfo.setVisibility(View.VISIBLE);
            moreEventInfo.setText(timeFormat.format(event.getTime()) + ", " + speed);

            // A comment is shown only when the input value is non-null, non-empty and not "0" in
            // any case. INVISIBLE rather than GONE keeps its layout space.
            if (event.getInputValue() != null && !event.getInputValue().isEmpty() && !event.getInputValue().equalsIgnoreCase("0"))
            {
                commentInfo.setVisibility(View.VISIBLE);
                commentInfo.setText("Comment: " + event.getInputValue());
            }
            else
            {
                commentInfo.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (event.isIgnored())
            {
                eventInfo.setAlpha(0.4f);
                eventInfo.setText(MessageFormat.format(activity.getString(R.string._DATE__ignored__), timeFormat.format(event.getTime())));
            }
            else
            {
                eventInfo.setAlpha(1.0f);
                eventInfo.setText((timeFormat.format(event.getTime())));
            }

            moreEventInfo.setVisibility(View.VISIBLE);
            moreEventInfo.setText(speed);

            // When the input value is null, commentInfo is hidden.
            if (event.getInputValue() != null)
            {
                if (!event.getInputValue().isEmpty() && !event.getInputValue().equalsIgnoreCase("0"))
                {
                    commentInfo.setVisibility(View.VISIBLE);
                    commentInfo.setText("Comment: " + event.getInputValue());
                }
                else
                {
                    commentInfo.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                commentInfo.setVisibility(View.INVISIBLE);
            }
        }

        // Finds the event's session id among sessionIds by case-insensitive string comparison and
        // labels it by 1-based index. For example, ids ["12","40"] and a session id of 40 give
        // "Session 2". With no match, the view's text is left as it was.
        String specificSessionInfo = "";
        for (int i = 0; i < sessionIds.size(); i++)
        {
            if (sessionIds.get(i).equalsIgnoreCase(String.valueOf(event.getAssessmentSession().getId())))
            {
                int sessionNo = i + 1;
                specificSessionInfo = "Session " + sessionNo;
                eventSessionInfo.setText(specificSessionInfo);
                break;
            }
        }
    }

    /**
     * Ignored events get the restore icon on light gray and lose the edit-comment button. Active
     * events get the delete icon on white, and the edit-comment button appears only when comments
     * are enabled. The button styled is editCommentButton, which belongs to the row bound last.
     */
    private void updateIgnoreButton(AssessmentEvent event, ImageButton button)
    {
        // Set the correct image and background color based on ignored status.
        if (event.isIgnored())
        {
            button.setImageDrawable(activity.getResources().getDrawable(R.drawable.restore));
            button.setBackgroundColor(activity.getResources().getColor(R.color.android_gray_light));
            editCommentButton.setVisibility(View.GONE);
        }
        else
        {
            button.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_delete));
            button.setBackgroundColor(Color.WHITE);

            if (commentsEnabled)
            {
                editCommentButton.setVisibility(View.VISIBLE);
            }
            else
            {
                editCommentButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns the number of events that should be displayed, based on whether ignored events should be shown.
    @Override
    public int getCount()
    {
        return this.visibleEvents == null ? 0 : this.visibleEvents.size();
    }

    @Override
    public Object getItem(int location)
    {
        return (this.visibleEvents != null) ? this.visibleEvents.get(location) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the event's database id, so an id stays with its event when filtering shifts
        // positions.
        return getEvent(position).getmId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        // Recycled rows are reused as they are, but every child view is looked up again on each
        // bind because no holder is cached.
        if (row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(activity);

            row = inflater.inflate(R.layout.row_coreskill_events_ignore, null, false);
        }

        AssessmentEvent currentEvent = getEvent(position);

        // Comments are allowed when the form item's textbox setting is the text "true", ignoring
        // case. The result is kept in a field for updateIgnoreButton.
        commentsEnabled = currentEvent.getAssessmentFormItem().getTextbox().equalsIgnoreCase("true");

        ImageView eventIcon = (ImageView) row.findViewById(R.id.eventIcon);
        AssessmentFormItemInputOption option = AssessmentUtilities.getSelectedInputOption(currentEvent);

        if (option != null && option.getOptionIcon() != null)
        {
            eventIcon.setVisibility(View.VISIBLE);
            // The option icon is stored as encoded image bytes and is decoded to a bitmap on every
            // bind.
            eventIcon.setImageBitmap(BitmapFactory.decodeByteArray(option.getOptionIcon(), 0, option.getOptionIcon().length));
        }
        else
        {
            eventIcon.setVisibility(View.GONE);
        }

        TextView eventInfo = (TextView) row.findViewById(R.id.eventInfo);
        TextView eventSessionInfo = (TextView) row.findViewById(R.id.eventSession);
        TextView moreEventInfo = (TextView) row.findViewById(R.id.moreEventInfo);
        TextView commentInfo = (TextView) row.findViewById(R.id.commentInfo);

        bindEventText(eventInfo, moreEventInfo, eventSessionInfo, commentInfo, currentEvent);
        // Stores the event under a resource-id key, separate from the plain tag that later holds
        // the position; onRowClicked reads both.
        row.setTag(R.string.itemTagKey, currentEvent);

        TextView attachmentCount = (TextView) row.findViewById(R.id.attachmentCount);
        ImageView disclosureIcon = (ImageView) row.findViewById(R.id.disclosureIcon);

        int attachments = currentEvent.getUndeletedEventAttachments().size();

        if (attachments > 0)
        {
            disclosureIcon.setVisibility(View.VISIBLE);
            attachmentCount.setVisibility(View.VISIBLE);
            // Counts only undeleted attachments and pads the number with a space on each side.
            attachmentCount.setText(" " + attachments + " ");
        }
        else
        {
            disclosureIcon.setVisibility(View.GONE);
            attachmentCount.setVisibility(View.GONE);
        }

        // Bind the results to the ImageButton.
        ImageButton ignoreButton = (ImageButton) row.findViewById(R.id.ignoreEventButton);

        // Must be assigned before the updateIgnoreButton call below, which shows or hides this
        // button.
        editCommentButton = (ImageButton) row.findViewById(R.id.editEventComment);

        ignoreButton.setTag(position);

        updateIgnoreButton(currentEvent, ignoreButton);

        // When the row or image button is clicked, update the selected row and ignored status of the event.
        row.setTag(position);

        editCommentButton.setOnClickListener(v -> showEditDialog(currentEvent, v));

        // The ignore button is only available while ignoring is enabled.
        if (this.ignoreEnabled)
        {
            ignoreButton.setVisibility(View.VISIBLE);
            ignoreButton.setOnClickListener(this::onIgnoreClicked);
        }
        else
        {
            // With ignoring disabled, the edit-comment button is hidden as well, overriding what
            // updateIgnoreButton chose.
            ignoreButton.setVisibility(View.GONE);
            editCommentButton.setVisibility(View.GONE);
        }

        // If the row is ignored, it's gray.
        if (currentEvent.isIgnored())
        {
            // Gray for ignored takes precedence over the selection highlight, so a selected
            // ignored row stays gray.
            row.setBackgroundColor(activity.getResources().getColor(R.color.android_gray_light));
        }

        // If it's the selected row, it's highlighted.
        else if (this.selectedRow == position)
        {
            row.setBackgroundColor(activity.getResources().getColor(R.color.vaa_row_selection));
        }

        // Otherwise, it's white.
        else
        {
            row.setBackgroundColor(Color.WHITE);
        }

        // Select the row when it is clicked.
        row.setOnClickListener(v -> this.onRowClicked(currentEvent, v));

        return row;
    }

    // Stores the events so they can be presented in the list view.
    public void setEvents(Collection<AssessmentEvent> events, boolean ignoreChart)
    {
        // Copies the incoming collection, so later additions to or removals from the caller's
        // collection do not reach the adapter.
        this.allEvents = new ArrayList<>(events);
        // Set to the opposite of ignoreChart so that the check in applyIgnoreFilter always passes
        // and visibleEvents is rebuilt; afterwards ignoreEnabled equals ignoreChart. For example,
        // ignoreChart false lists only events not ignored and hides the ignore buttons.
        this.ignoreEnabled = !ignoreChart;

        this.applyIgnoreFilter(ignoreChart);
        // Positions may now point at different events, so any selection is dropped.
        this.selectedRow = -1;
    }

    /**
     * Holds the last ignoreChart value applied. True means every event is listed and the ignore
     * buttons are shown.
     */
    private boolean ignoreEnabled;

    // Updates whether ignored events are being shown, and refreshes the list view data.
    public void applyIgnoreFilter(boolean ignoreChart)
    {
        // Does nothing when the value is unchanged or when no events have been set yet.
        if (this.ignoreEnabled != ignoreChart && this.allEvents != null)
        {
            // True shares allEvents itself as the visible list. False builds a new list holding
            // only the events not ignored, in their original order.
            if (ignoreChart)
                this.visibleEvents = this.allEvents;
            else
            {
                this.visibleEvents = new ArrayList<>(this.allEvents.size());

                for (final AssessmentEvent event : this.allEvents)
                {
                    if (!event.isIgnored())
                        this.visibleEvents.add(event);
                }
            }

            this.ignoreEnabled = ignoreChart;
            this.notifyDataSetChanged();
        }
    }
}
