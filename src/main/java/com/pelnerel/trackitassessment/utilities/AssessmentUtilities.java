/*
 * Static helpers for the assessment model, shared across screens. The comment and
 * quality-description helpers normalise blank text to null and persist the assessment through the
 * given DAO. The status and date-time helpers use the DatabaseManager singleton's helper instead.
 * Other helpers derive display values from an assessment, its sessions and events: title, start
 * date, event counts, speed, stopwatch text and the input option that matches a score. SanityCheck
 * closes sessions that have no finish date. Database failures are reported through
 * FirebasePostException rather than thrown, so callers learn of them only through a boolean result
 * where one exists.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.CommentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachmentPolicy;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputOption;
import com.pelnerel.trackitassessment.models.AssessmentFormItemInputStyle;
import com.pelnerel.trackitassessment.models.AssessmentSensorData;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.models.AssessmentUnmarkedItem;
import com.pelnerel.trackitassessment.sensors.LocationSensorData;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssessmentUtilities
{
    private static final String TAG = "AssessmentUtilities";
    public static final int ASSESSMENT_ATTACHMENT_TYPE_COUNT = 4;



    public AssessmentUtilities()
    {
    }


    /**
     * Any existing comment is sent under the "comment" extra, which commitCommentChanges reads
     * back from the result Intent. When a fragment is given, the request goes through it, so the
     * result reaches the fragment rather than the parent activity.
     */
    public static void openCommentActivity(Assessment assessment, Activity parent, int intentRequestCode, Fragment fragment)
    {
        Intent i = new Intent(parent, CommentActivity.class);
        if (assessment.getComments() != null)
        {
            i.putExtra("comment", assessment.getComments());
        }

        if (fragment != null)
        {
            fragment.startActivityForResult(i, intentRequestCode);
        } else
        {
            parent.startActivityForResult(i, intentRequestCode);
        }
    }

    /**
     * createOrUpdate inserts the assessment if it has no row yet and updates it otherwise. A
     * database failure is reported and swallowed, so the caller cannot tell whether the comment
     * was saved.
     */
    public static void commitCommentChanges(Intent data, Assessment mAssessment, Dao<Assessment, Integer> mAssessmentDao)
    {
        String comments = data.getStringExtra("comment");
        // Whitespace-only text such as "   " trims to empty and is stored as null, the same as a
        // missing extra.
        if (comments == null || comments.trim().isEmpty())
        {
            mAssessment.setComments(null);
        } else
        {
            mAssessment.setComments(comments);
        }

        try
        {
            mAssessmentDao.createOrUpdate(mAssessment);
        }
        catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Follows the same rule as commitCommentChanges: a null or blank description is stored as null
     * before createOrUpdate.
     */
    public static void commitQualityChanges(String qualityDescription, Assessment mAssessment, Dao<Assessment, Integer> mAssessmentDao)
    {
        if (qualityDescription == null || qualityDescription.trim().isEmpty())
        {
            mAssessment.setmQualityDescription(null);
        } else
        {
            mAssessment.setmQualityDescription(qualityDescription);
        }

        try
        {
            mAssessmentDao.createOrUpdate(mAssessment);
        } catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Returns the first policy whose type is the same enum constant, or null when none matches or
     * the list is empty. A null list throws NullPointerException in the for-each.
     */
    public static AssessmentEventAttachmentPolicy findAttachmentPolicy(ArrayList<AssessmentEventAttachmentPolicy> policyList, AssessmentEventAttachment.AttachmentType type)
    {
        for (AssessmentEventAttachmentPolicy policy : policyList)
        {
            if (policy.getAttachmentType() == type)
            {
                return policy;
            }
        }

        return null;
    }

    /**
     * The date-only form is a two-digit day and an abbreviated month name. The time form adds the
     * year and a 12-hour clock with seconds and AM/PM. Locale.US keeps month names and AM/PM in
     * English whatever the device locale is. A null start date gives an empty string.
     */
    public static String getAssessmentDate(Assessment assessment, boolean showTime)
    {
        SimpleDateFormat assessmentDateFormatterDateOnly = new SimpleDateFormat("dd-MMM", Locale.US);
        SimpleDateFormat assessmentDateFormatterDateTime = new SimpleDateFormat("dd-MMM-yyyy, h:mm:ss a", Locale.US);
        Date assessmentDate = assessment.getStartDate();

        if (assessmentDate != null)
        {
            if (showTime)
            {
                return assessmentDateFormatterDateTime.format(assessmentDate);
            } else
            {
                return assessmentDateFormatterDateOnly.format(assessmentDate);
            }
        } else
        {
            return "";
        }
    }

    /**
     * Resolves the localised "untitled" text from resources and delegates to the String overload.
     */
    public static String getAssessmentTitle(Context context, Assessment assessment)
    {
        return getAssessmentTitle(context.getResources().getString(R.string.untitled), assessment);
    }

    /**
     * A null assessment or form gives "". A form without a title detail uses the "DriverName"
     * detail, matched ignoring case. Otherwise the value stored for the form's title detail is
     * used. A missing or whitespace-only value falls back to the untitled text in both branches.
     */
    public static String getAssessmentTitle(String untitled, Assessment assessment)
    {
        String driverName = "";

        if (assessment == null || assessment.getAssessmentForm() == null)
        {
            return "";
        }
        if (assessment.getAssessmentForm().getAssessmentFormDetailTitle() == null)
        {
            // Without a title detail on the form, the driver name detail is used as title
            AssessmentDetail detail = getAssessmentDetail(assessment, "DriverName");
            if (detail != null)
            {
                if (detail.getValue() != null)
                {
                    // new String(byte[]) decodes with the platform default charset.
                    driverName = new String(detail.getValue());
                }
            }

            if (!driverName.trim().isEmpty()) return driverName;
            else return untitled;
        } else
        {
            byte[] tempDriverName = assessment.getAssessmentDetailValue(assessment.getAssessmentForm().getAssessmentFormDetailTitle());
            if (tempDriverName != null)
            {
                driverName = new String(tempDriverName);
            }
        }

        if (!driverName.trim().isEmpty()) return driverName;
        else return untitled;
    }

    /**
     * The search depends on the downloaded flag. Downloaded assessments compare each detail's own
     * id against all details. Others search only assessment-level details and compare the id of
     * the linked form detail. Both compare ignoring case, return the first match, or null if none
     * matches; each id compared must be non-null.
     */
    public static AssessmentDetail getAssessmentDetail(Assessment assessment, String mDetailId)
    {
        boolean downloaded = assessment.getDownloaded();

        if (downloaded)
        {
            for (AssessmentDetail detail : assessment.getAssessmentDetails())
            {
                if (detail.getmDetailId().equalsIgnoreCase(mDetailId))
                {
                    return detail;
                }
            }
        } else
        {
            for (AssessmentDetail detail : assessment.getAssessmentDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT))
            {
                if (detail.getFormDetail().getDetailId().equalsIgnoreCase(mDetailId))
                {
                    return detail;
                }
            }
        }

        return null;
    }

    /**
     * Collects events session by session, in each collection's iteration order. The returned list
     * is new, so changing it leaves the sessions' collections untouched, though the events
     * themselves are shared.
     */
    public static ArrayList<AssessmentEvent> getAllEventsForAssessment(Assessment assessment)
    {
        ArrayList<AssessmentEvent> events = new ArrayList<>();

        for (AssessmentSession session : assessment.getAssessmentSessions())
        {
            for (AssessmentEvent event : session.getAssessmentEvents())
            {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Counts events across all sessions whose form item equals the given item, skipping ignored
     * ones. Each event needs a non-null form item, since equals is called on it.
     */
    public static int getMarkedEventsForItem(Assessment assessment, AssessmentFormItem item)
    {
        int events = 0;

        for (AssessmentEvent event : getAllEventsForAssessment(assessment))
        {
            if (event.getAssessmentFormItem().equals(item))
            {
                if (!event.isIgnored())
                {
                    events++;
                }
            }
        }

        return events;
    }

    /**
     * Counts ignored events too.
     */
    public static int countAllEvents(Assessment assessment)
    {
        return countAllEvents(assessment, true);
    }

    /**
     * Sums the per-session counts, so an assessment with no sessions gives 0.
     */
    public static int countAllEvents(Assessment assessment, boolean includeIgnored)
    {
        int events = 0;

        for (AssessmentSession session : assessment.getAssessmentSessions())
        {
            events += countAllEvents(session, includeIgnored);
        }

        return events;
    }

    public static int countAllEvents(AssessmentSession session, boolean includeIgnored)
    {
        int events = 0;
        for (AssessmentEvent event : session.getAssessmentEvents())
        {
            // A session with 5 events, 2 of them ignored, counts 5 when includeIgnored is true and
            // 3 when it is false.
            if (!includeIgnored && event.isIgnored()) continue;
            events++;
        }
        return events;
    }

    /**
     * The status is set on the in-memory object before the update. After a failed update the
     * object still carries the new status, even though false is returned.
     */
    public static boolean updateAssessmentStatus(Assessment assessment, Assessment.AssessmentStatus status)
    {
        try
        {
            // ORMLite update only changes an existing row and never inserts, unlike the
            // createOrUpdate used by the comment helpers.
            Dao<Assessment, Integer> assessmentDao = DatabaseManager.getInstance().getHelper().getGenericDao(Assessment.class);
            assessment.setAssessmentStatus(status);
            assessmentDao.update(assessment);
            return true;
        } catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return false;
    }

    /**
     * Follows the same pattern as updateAssessmentStatus: the value is set in memory first, then
     * update() is called; false means the database write failed.
     */
    public static boolean updateAssessmentDateTime(Assessment assessment, Long dateTime)
    {
        try
        {
            Dao<Assessment, Integer> assessmentDao = DatabaseManager.getInstance().getHelper().getGenericDao(Assessment.class);
            assessment.setmDateTime(dateTime);
            assessmentDao.update(assessment);
            return true;
        } catch (SQLException e)
        {
            FirebasePostException.postException(e);
        }

        return false;
    }

    /**
     * Returns -1 when there is no sensor data. Records that hold no location data are skipped.
     */
    public static float getEventSpeed(AssessmentEvent event)
    {
        double speed = -1;

        // Iterates over a copy of the event's sensor data collection; the first qualifying record
        // decides the result.
        ArrayList<AssessmentSensorData> list = new ArrayList<>(event.getAssessmentSensorData());
        for (AssessmentSensorData sensorData : list)
        {
            // A LOCATION-typed record has its speed multiplied by 3.6, so a stored 10 gives 36. A
            // record of another type that still holds LocationSensorData has its speed returned
            // unscaled.
            if (sensorData.getSensorType() == AssessmentSensorData.SensorType.LOCATION)
            {
                speed = ((LocationSensorData) sensorData.getSensorDataRecord()).getSpeed() * 3.6;
                return (float) speed;
            }
            else if (sensorData.getSensorDataRecord() instanceof LocationSensorData)
            {
                speed = ((LocationSensorData) sensorData.getSensorDataRecord()).getSpeed();
                return (float) speed;
            }
        }

        return (float) speed;
    }

    /**
     * Returns the option whose integer value equals the event's score. A non-numeric option value
     * met before a match ends the search with null. For example, with options "1", "x", "2" and
     * score 2, the search stops at "x" and returns null.
     */
    public static AssessmentFormItemInputOption getSelectedInputOption(AssessmentEvent event)
    {
        try
        {
            for (AssessmentFormItemInputOption option : event.getAssessmentFormItem().getInputStyle().getInputOptions())
            {
                int optionValue = Integer.parseInt(option.getOptionValue());
                if (optionValue == event.getScore())
                {
                    return option;
                }
            }
        } catch (NumberFormatException ex)
        {
            return null;
        }

        return null;
    }

    /**
     * Returns the first LOCATION-typed record, cast to LocationSensorData, or null for a null or
     * empty collection or when there is no location record.
     */
    private static LocationSensorData getLocationDataForEvent(AssessmentEvent event)
    {
        Collection<AssessmentSensorData> dataCollection = event.getAssessmentSensorData();
        if (dataCollection != null && !dataCollection.isEmpty())
        {
            for (AssessmentSensorData data : dataCollection)
            {
                if (data.getSensorType() == AssessmentSensorData.SensorType.LOCATION)
                {
                    return (LocationSensorData) data.getSensorDataRecord();
                }
            }
        }

        return null;
    }

    /**
     * Falls back to "" both when there is no default description and when its text is null.
     */
    public static String getFormItemDescription(AssessmentFormItem item)
    {
        return (item.getDefaultDescription() == null ? "" : (item.getDefaultDescription().getDescription() == null ? "" : item.getDefaultDescription().getDescription()));
    }

    /**
     * With no style default, the middle option by iteration order is picked at index size/2. Five
     * options give index 2, the third; four options also give index 2, the upper middle. No
     * options gives null.
     */
    public static AssessmentFormItemInputOption getDefaultOption(AssessmentFormItem item)
    {
        AssessmentFormItemInputOption option = item.getInputStyle().getDefaultOption();
        if (option == null)
        {
            if (item.getInputStyle().getInputOptions() == null || item.getInputStyle().getInputOptions().isEmpty()) return null;
            return (AssessmentFormItemInputOption) item.getInputStyle().getInputOptions().toArray()[item.getInputStyle().getInputOptions().size() / 2];
        }
        else
        {
            return option;
        }
    }

    /**
     * A null option or an unparseable value gives defaultValue. For example, "abc" with default 0
     * returns 0, and the parse failure is reported.
     */
    public static int getOptionValue(AssessmentFormItemInputOption option, int defaultValue)
    {
        if (option != null)
        {
            try
            {
                return Integer.parseInt(option.getOptionValue());
            } catch (Exception e)
            {
                FirebasePostException.postException(e);
            }

        }

        return defaultValue;
    }


    /**
     * The first pair is (events with score >= 0, how many of those are ignored); the second is the
     * same for negative scores. Ignored events stay in the totals. Scores 2 (ignored), 0 and -1
     * give ((2,1),(1,0)).
     */
    public static Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> getEventCountPairOfPairTotalIgnored(List<AssessmentEvent> events)
    {
        int positives = 0, positivesIgnored = 0, negatives = 0, negativesIgnored = 0;
        for (AssessmentEvent event : events)
        {
            if (event.getScore() >= 0)
            {
                positives++;
                if (event.isIgnored())
                {
                    positivesIgnored++;
                }
            } else
            {
                negatives++;
                if (event.isIgnored())
                {
                    negativesIgnored++;
                }
            }
        }

        return (new Pair<>(new Pair<>(positives, positivesIgnored), new Pair<>(negatives, negativesIgnored)));
    }

    /**
     * Zero counts as positive, and ignored events are included.
     */
    public static int getPositiveEventCount(List<AssessmentEvent> events)
    {
        int positives = 0;
        for (AssessmentEvent event : events)
        {
            if (event.getScore() >= 0)
            {
                positives++;
            }
        }

        return positives;
    }

    /**
     * Gets the input option of a style that fits the given score.
     * A zero score returns the first option. A positive score returns the first option with a higher
     * value than the first option, a negative score the first option with a lower value; if there is
     * none, the first option is returned.
     *
     * @param style The input style
     * @param score The score
     * @return The most appropriate input option
     */
    public static AssessmentFormItemInputOption findInputOption(AssessmentFormItemInputStyle style, int score)
    {
        // With option values 0, 1, 2 in order, score 3 returns the option valued 1, the first
        // above 0. Score -1 finds nothing below 0 and returns the option valued 0. A null style or
        // option collection is caught by the outer handler and gives null.
        AssessmentFormItemInputOption returnOption = null;
        try
        {
            for (AssessmentFormItemInputOption option : style.getInputOptions())
            {
                if (returnOption == null) returnOption = option;

                // Returns during the first iteration, so a zero score never compares values. An
                // empty option collection gives null.
                if (score == 0) return returnOption;
                try
                {
                    if (score > 0)
                    {
                        if (Integer.parseInt(option.getOptionValue()) > Integer.parseInt(returnOption.getOptionValue()))
                        {
                            return option;
                        }
                    } else
                    {
                        if (Integer.parseInt(option.getOptionValue()) < Integer.parseInt(returnOption.getOptionValue()))
                        {
                            return option;
                        }
                    }
                } catch (NumberFormatException e)
                {
                    // An unparseable value only skips this comparison. If the first option's own
                    // value is unparseable, every comparison fails and the first option is
                    // returned.
                    FirebasePostException.postException(e);
                }

            }
        } catch (Exception e)
        {
            FirebasePostException.postException(e);
        }

        return returnOption;
    }


    /**
     * Sanity check a specified assessment for unclosed assessment sessions
     *
     * @param assessment The assessment to check
     */
    public static void SanityCheck(Assessment assessment, DatabaseHelper mDatabaseHelper)
    {
        // Each session without a finish date is closed and saved on its own, so a failed update is
        // reported and the loop moves on to the next session.
        for (AssessmentSession session : assessment.getAssessmentSessions())
        {
            if (session.getSessionFinishDate() == null)
            {
                //The session was never closed, so close it using the appropriate values
                if (session.getAssessmentEvents().size() > 0)
                {
                    //If there were events on this session, make the end date of the session the date of the last event
                    Date lastEventDate = null;
                    // Keeps the latest event time rather than the time of the event iterated last.
                    // Times t1, t3, t2 with t3 the latest give t3, whatever the collection's
                    // order.
                    for (AssessmentEvent event : session.getAssessmentEvents())
                    {
                        if (lastEventDate == null)
                        {
                            lastEventDate = event.getTime();
                            continue;
                        }

                        if (event.getTime().after(lastEventDate)) lastEventDate = event.getTime();
                    }

                    session.setSessionFinishDate(lastEventDate);
                } else
                {
                    //If there weren't any events, just set the end date as the session start date.
                    session.setSessionFinishDate(session.getSessionStartDate());
                }

                try
                {
                    // Uses the helper passed in, not the DatabaseManager singleton that the status
                    // helpers use.
                    Dao<AssessmentSession, Integer> assessmentSessionDao = mDatabaseHelper.getGenericDao(AssessmentSession.class);
                    assessmentSessionDao.update(session);
                } catch (SQLException e)
                {
                    FirebasePostException.postException(e);
                }

            }
        }
    }

    /**
     * Gets a string representation of a stopwatch's elapsed time
     *
     * @param timer         The timer to use
     * @param showLastStamp Show the last value if set to true, otherwise show current value
     * @return The string representation on the timer
     */
    public static String getStopwatchOutputString(StopwatchTimer timer, boolean showLastStamp)
    {
        // Choosing between the temporary stop point and the live elapsed time lets a view show a
        // frozen lap value. Hours are unpadded, minutes and seconds padded to two digits, and
        // milliseconds to three, giving the shape 1:05:09.042.
        long stopPoint = showLastStamp ? timer.getTemporaryStopPoint() : timer.getElapsedMilliseconds();
        return MessageFormat.format("{0}:{1}:{2}.{3}",
                timer.getHoursComponent(stopPoint),
                String.format("%02d", timer.getMinutesComponent(stopPoint, true)),
                String.format("%02d", timer.getSecondsComponent(stopPoint)),
                String.format("%03d", timer.getMillisecondsComponent(stopPoint)));
    }

    /**
     * Checks whether an item has been explicitly marked as unassessed, or if it's item is always assessed
     *
     * @param item                   The item to check for
     * @param nAE                    Whether N/A is always assessed or not
     * @param mUnassessedItemAdapter The list of unassessed items
     * @return True if the item is assessed.
     */
    public static boolean isItemAssessed(AssessmentFormItem item, boolean nAE, ArrayList<AssessmentUnmarkedItem> mUnassessedItemAdapter)
    {
        // An item listed as unmarked is never assessed. Otherwise it is assessed when assessed by
        // default or when nAE is true. An unlisted item that is not assessed by default, with nAE
        // false, gives false.
        return getUnmarkedItem(item, mUnassessedItemAdapter) == null && (item.isAssessedByDefault() || nAE);
    }

    /**
     * Returns the first entry whose form item equals the given item, or null; each entry needs a
     * non-null form item.
     */
    public static AssessmentUnmarkedItem getUnmarkedItem(AssessmentFormItem assessmentFormItem, ArrayList<AssessmentUnmarkedItem> mUnassessedItemAdapter)
    {
        for (AssessmentUnmarkedItem unmarkedItem : mUnassessedItemAdapter)
        {
            if (unmarkedItem.getAssessmentFormItem().equals(assessmentFormItem))
            {
                return unmarkedItem;
            }
        }

        return null;
    }

    /**
     * Searches only assessment-level form details, matching "stopwatch" ignoring case; null if
     * none matches.
     */
    public static AssessmentFormDetail getStopwatchSessionDetail(AssessmentForm assessmentForm)
    {
        for (AssessmentFormDetail formDetail : assessmentForm.getAssessmentFormDetails(AssessmentFormDetail.DetailLevel.ASSESSMENT))
        {
            if (formDetail.getDetailId().equalsIgnoreCase("stopwatch"))
            {
                return formDetail;
            }
        }

        return null;
    }

    /**
     * Sums attachment counts over all events; each event's attachment collection must be non-null.
     */
    public static int countAllAttachmentsInEventsList(List<AssessmentEvent> evts)
    {
        int all = 0;

        for (AssessmentEvent event : evts)
        {
            all += event.getEventAttachments().size();
        }

        return all;
    }
}
