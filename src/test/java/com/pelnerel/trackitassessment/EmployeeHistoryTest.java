/*
 * Robolectric tests of the Employee history section: a driver's number typed in, the history
 * downloaded and stored, then reviewed in EmployeeHistoryActivity. They also cover the section's
 * menu actions: refresh, remove and remove all. section selects the section's tab and finds its
 * fragment. download types a number and waits for the success dialog, review selects a stored row
 * and starts the review screen, and message reads a showing dialog's text. texts joins a row's
 * fields so a whole list row can be compared as one string.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Employee history section: a driver's history downloaded from the stand-in Manager web
 * service (data/DEMO/history.xml), stored, and reviewed in EmployeeHistoryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeeHistoryTest extends ManagerJobTest {

    @Test
    public void aDriverHistoryIsDownloadedAndReviewedWithPictureAndReport() throws Exception {
        prefs.edit().putBoolean("loadicons", true).apply();
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        Fragment history = section(main);
        ((TextView) history.getView().findViewById(R.id.number)).setText("P1003");
        assertEquals("Carla J Diaz", ((TextView) history.getView().findViewById(R.id.name)).getText().toString());

        // The driver's picture
        ImageView picture = history.getView().findViewById(R.id.user_image);
        picture.performClick();
        // The downloaded picture, not the placeholder that the typed id shows until it comes
        AppStarter.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
        // The downloaded picture's bitmap is 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The picture opened in a dialog; closing it leaves the section ready for the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnIvClose).performClick();

        download(history, "P1003");
        // Position 0 is the first stored driver, P1003.
        EmployeeHistoryActivity screen = review(main, history, 0);
        ListAdapter trainings = ((ListView) screen.findViewById(R.id.list_trainings)).getAdapter();
        assertEquals(2, trainings.getCount());
        // Course name and date are joined by one space; the date is shown without leading zeros.
        assertEquals("Defensive Driving Refresher 2/12/2026", texts(trainings.getView(0, null, null), R.id.courseName, R.id.courseDate));
        ListView assessments = screen.findViewById(R.id.list_assessments);
        assertEquals(2, assessments.getAdapter().getCount());
        View report = assessments.getAdapter().getView(0, null, assessments);
        // Form name, date and marked-event count (3) of the first assessment row.
        assertEquals("Bus Operator Road Test 4/8/2026 3", texts(report, R.id.assessment_form_name_text, R.id.date_text, R.id.marked_Events_text));
        // The second assessment's row hides its report link.
        assertEquals(View.GONE, assessments.getAdapter().getView(1, null, assessments).findViewById(R.id.download_link).getVisibility());
        assertEquals("7/14/2026 Preventable Mirror strike King St and Bay St Minor", texts(
                ((ListView) screen.findViewById(R.id.list_incidents)).getAdapter().getView(0, null, null),
                R.id.date_text, R.id.classification_text, R.id.type_text, R.id.location_text, R.id.severity_text));
        assertEquals("Not to drive articulated buses 6/1/2026 6/30/2027", texts(
                ((ListView) screen.findViewById(R.id.list_condition)).getAdapter().getView(0, null, null),
                R.id.condition, R.id.conditionDatefrom, R.id.conditionDateto));
        assertEquals("11/2/2026 Absent 11/3/2026 Sick leave, called in", texts(
                ((ListView) screen.findViewById(R.id.list_attendence)).getAdapter().getView(0, null, null),
                R.id.attendance, R.id.attendance_status, R.id.attendace_date, R.id.attendace_note));

        // The assessment's report opens in a browser tab
        report.findViewById(R.id.download_link).performClick();
        AppStarter.waitFor("the report", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The report link is the server's base URL followed by the report's path, opened as an
        // ACTION_VIEW intent.
        assertEquals(server.getBaseUrl() + "DEMO/Website/Reports/1001-P1003-20260408.pdf", tab.getDataString());
    }

    @Test
    public void anotherDriverWithoutSomeRecordsLeavesTheFirstDriverHistoryAsItWas() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        Fragment history = section(main);
        download(history, "P1003");
        // P1006 has a training and an attendance record, no assessment, incident or condition
        download(history, "P1006");
        ListView list = history.getView().findViewById(R.id.historyList);
        // Stored rows read "name, number"; the second download is the second row.
        assertEquals("Frank O Osei, P1006", list.getAdapter().getItem(1));

        EmployeeHistoryActivity screen = review(main, history, 1);
        // With no assessments, the assessments heading is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.text_assessments).getVisibility());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_trainings)).getAdapter().getCount());
        screen = review(main, history, 0);
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_assessments)).getAdapter().getCount());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_incidents)).getAdapter().getCount());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_condition)).getAdapter().getCount());

        // The menu: the first driver's history refreshed, the second's deleted, then all
        AppStarter.waitFor("the section's menu", () -> inMenu(main, R.id.refreshItem)
                && inMenu(main, R.id.removeItem) && inMenu(main, R.id.removeAllRecords));
        // Selects the row at 0, P1003, which the refresh acts on.
        shadowOf(list).performItemClick(0);
        shadowOf(main).clickMenuItem(R.id.refreshItem);
        AppStarter.waitFor("the refresh", () -> "Record has been updated successfully!".equals(message(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().dismiss();
        // (stored anew, it comes last)
        assertEquals("Carla J Diaz, P1003", list.getAdapter().getItem(1));
        // The refreshed P1003, now at position 1, still has its two assessments.
        assertEquals(2, review(main, history, 1).<ListView>findViewById(R.id.list_assessments).getAdapter().getCount());
        // After the refresh, position 0 is P1006, so the removal deletes P1006 and leaves one row.
        shadowOf(list).performItemClick(0);
        shadowOf(main).clickMenuItem(R.id.removeItem);
        assertEquals("Record has been deleted successfully!", message(ShadowDialog.getLatestDialog()));
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.removeAllRecords);
        assertEquals("All records are deleted successfully!", message(ShadowDialog.getLatestDialog()));
        // Once every record is deleted, the empty-list layout is shown.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.nolist_layout).getVisibility());

        // Another section's menu leaves them out
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Tab index 3 is the Tasks section.
        tabs.selectTab(tabs.getTabAt(3));
        AppStarter.waitFor("the Tasks section's menu", () -> !inMenu(main, R.id.refreshItem)
                && !inMenu(main, R.id.removeItem) && !inMenu(main, R.id.removeAllRecords));
    }

    /** Whether the main screen's menu shows the item. */
    private static boolean inMenu(MainActivity main, int id) {
        // The main screen's toolbar menu holds all three items; this reads visibility, not
        // presence.
        return main.<Toolbar>findViewById(androidx.appcompat.R.id.action_bar).getMenu().findItem(id).isVisible();
    }

    private static Fragment section(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Tab index 2 holds the history section, found by the "AssessmentHistory" tag.
        tabs.selectTab(tabs.getTabAt(2));
        return AppStarter.shown(main, "AssessmentHistory");
    }

    /** The driver's number typed in and the history asked for, until the app says it has it. */
    private static void download(Fragment history, String number) throws Exception {
        ((TextView) history.getView().findViewById(R.id.number)).setText(number);
        history.getView().findViewById(R.id.requestInformation).performClick();
        // The wait ends on any dialog message, and the assert then requires the success text, so a
        // failure message fails at once instead of waiting out the timeout.
        AppStarter.waitFor("the download", () -> message(ShadowDialog.getLatestDialog()) != null);
        assertEquals("History has been downloaded successfully!", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The stored driver at this position of the list, reviewed. */
    private static EmployeeHistoryActivity review(MainActivity main, Fragment history, int position) throws Exception {
        // Selects the stored row first; review then opens the history of that selection.
        shadowOf((ListView) history.getView().findViewById(R.id.historyList)).performItemClick(position);
        history.getView().findViewById(R.id.review).performClick();
        AppStarter.waitFor("the history screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The review screen starts asynchronously, so the test waits for its intent before taking
        // the activity.
        return (EmployeeHistoryActivity) AppStarter.next(main).get();
    }

    private static String texts(View row, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // A space goes before every value but the first, so texts(row, a, b) gives "a b".
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Null when there is no dialog, no message view, a hidden dialog or empty text, so waits
        // keep polling until a shown dialog has a message.
        return text == null || !dialog.isShowing() || text.length() == 0 ? null : text.getText().toString();
    }
}
