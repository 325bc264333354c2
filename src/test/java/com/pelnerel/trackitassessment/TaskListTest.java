/*
 * Checks the Tasks section against the Manager server's task-list XML. After logging in and
 * opening the Tasks tab, the adapter's groups and rows must show the lists' names, titles, status
 * and risk or priority. A task is edited in UpdateTaskActivity, and the test checks both the XML
 * the server rewrote and the list fetched afresh. A second test turns the screen right after
 * sending an update and expects the recreated screen to close. taskLists is the shared step that
 * opens the tab and waits for the fetch.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The Tasks section: the user's task lists from the stand-in Manager web service
 * (data/DEMO/tasklists.xml), a task's status changed in UpdateTaskActivity and stored by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest extends ManagerJobTest {

    @Test
    public void aTaskStatusChangedIsStoredAndShown() throws Exception {
        // Logs in as the given user and returns the main screen once it is shown.
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        ExpandableListView lists = taskLists(main);
        ExpandableListAdapter adapter = lists.getExpandableListAdapter();
        // One group per task list in the server's data.
        assertEquals(2, adapter.getGroupCount());
        // Passing a null convertView makes the adapter inflate a new row, so the check reads the
        // adapter's output, not what the list happens to display.
        assertEquals("Safety Observations", ((TextView) adapter.getGroupView(0, false, null, lists).findViewById(R.id.expListHeader)).getText().toString());
        View task = adapter.getChildView(0, 0, false, null, lists);
        assertEquals("Cracked mirror on Bus 101", ((TextView) task.findViewById(R.id.taskTitle)).getText().toString());
        assertEquals("Open", ((TextView) task.findViewById(R.id.taskStatus)).getText().toString());
        // A list with the risk matrix shows the task's matrix level, in upper case.
        assertEquals("MEDIUM", ((TextView) task.findViewById(R.id.matrixText)).getText().toString());
        // A list without the risk matrix shows the priority
        assertEquals("Medium", ((TextView) adapter.getChildView(1, 0, false, null, lists).findViewById(R.id.taskPriority)).getText().toString());

        task.findViewById(R.id.tv_Edit).performClick();
        // Tapping Edit starts UpdateTaskActivity, and AppStarter.next builds that started
        // activity.
        UpdateTaskActivity update = (UpdateTaskActivity) AppStarter.next(main).get();
        assertEquals("Carla Diaz", ((TextView) update.findViewById(R.id.tv_updateAssignTo)).getText().toString());
        ((Spinner) update.findViewById(R.id.spinner_updateStatus)).setSelection(2);
        ((EditText) update.findViewById(R.id.et_updateComment)).setText("Mirror replaced");
        shadowOf(update).clickMenuItem(R.id.itemUpdateTask);
        // The screen finishes only after the update is sent.
        AppStarter.waitFor("the update", update::isFinishing);
        assertEquals("Task Updated", ShadowToast.getTextOfLatestToast());

        // Stored by the server, and the list fetched again shows it
        String stored = new String(Files.readAllBytes(new File(folder.getRoot(), "data/DEMO/tasklists.xml").toPath()));
        // (?s) lets . cross line ends. Task 501 must carry status "3", from spinner position 2,
        // followed by the comment from user 101. The file's text is printed if the match fails.
        assertTrue(stored, stored.matches("(?s).*<Task [^>]*id=\"501\"[^>]*status=\"3\".*<Comment by=\"101\" text=\"Mirror replaced\"/>.*"));
        // A refetch installs a new adapter, so a different instance means the lists were fetched
        // again.
        AppStarter.waitFor("the task lists again", () -> lists.getExpandableListAdapter() != adapter);
        View updated = lists.getExpandableListAdapter().getChildView(0, 0, false, null, lists);
        // Status 3 is shown as "Closed".
        assertEquals("Closed", ((TextView) updated.findViewById(R.id.taskStatus)).getText().toString());
    }

    @Test
    public void aTaskUpdateSentBeforeTheScreenTurnsClosesTheTurnedScreen() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        ExpandableListView lists = taskLists(main);
        // Opens the first task of the first list for editing.
        lists.getExpandableListAdapter().getChildView(0, 0, false, null, lists).findViewById(R.id.tv_Edit).performClick();
        ActivityController<? extends Activity> update = AppStarter.next(main);
        ((EditText) update.get().findViewById(R.id.et_updateComment)).setText("Mirror replaced");
        shadowOf(update.get()).clickMenuItem(R.id.itemUpdateTask);
        // Copies the configuration so the activity's own object is left unchanged.
        Configuration turned = new Configuration(update.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is recreated, and update.get() now returns the new instance, which the wait
        // checks.
        update.configurationChange(turned);
        AppStarter.waitFor("the update", () -> update.get().isFinishing());
    }

    /**
     * The main screen's Tasks section: its lists, once fetched.
     */
    private static ExpandableListView taskLists(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Tab index 3 is the Tasks section.
        tabs.selectTab(tabs.getTabAt(3));
        ExpandableListView lists = AppStarter.shown(main, "TaskList").getView().findViewById(R.id.expandTasklist);
        // The adapter stays null until the fetch completes.
        AppStarter.waitFor("the task lists", () -> lists.getExpandableListAdapter() != null);
        return lists;
    }
}
