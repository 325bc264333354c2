/*
 * Robolectric tests that drive the event logger: its tabbed lists, the add-event dialog, row
 * editing, comments, the map location picker, file attachments, search and date-range filters.
 * Most tests seed data/DEMO/events.json under the inherited temporary folder with event() objects,
 * log in through AppStarter, open the logger with openLogger, and then reach views through the
 * static finders fragment, list, field, cell, riskMatrix and rangePicker. After a save, stored()
 * reads the JSON file back so the test can check what reached the event store. Tests that change
 * the JVM's default time zone restore it in a finally block, because that default is shared by
 * every test run in the same process.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.annotation.SuppressLint;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnerel.trackitassessment.EventLogger.AddEventFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelnerel.trackitassessment.EventLogger.EventLoggerFragment;
import com.pelnerel.trackitassessment.EventLogger.EventLoggerMapActivity;
import com.pelnerel.trackitassessment.EventLogger.EventsLoggerActivity;
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;

import app.assessment.matrix.RiskMatrixDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The event logger against the stand-in event-log API: its tabs and their events by date range.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest extends ManagerJobTest {

    /** The server's stored events of company DEMO. */
    private File events() {
        // The path is relative to the inherited folder's root, so each test gets its own copy. A
        // test seeds events by writing the file before logging in, and later reads it back through
        // stored(). The refusal test relies on the file not existing at all.
        return new File(folder.getRoot(), "data/DEMO/events.json");
    }

    /**
     * Builds one event in the stored layout with category "1", status "1", creator P1001, null
     * modification fields, an empty comments array, and a description inside eventFields. Tests
     * that expect an event in the first tab's list give it tab T1.
     */
    private static JSONObject event(String id, String tabId, String description, ZonedDateTime created) throws Exception {
        // The instant is written in ISO form with a trailing Z, whatever zone the test has set.
        // For example, 10:30 in Toronto in January is written as 15:30:00Z, and 00:30 in Auckland
        // falls on the previous UTC day.
        String on = created.withZoneSameInstant(ZoneId.of("UTC")).toInstant().toString();
        return new JSONObject().put("id", id).put("tabId", tabId).put("category", "1").put("status", "1")
                .put("createdBy", "P1001").put("createdOn", on).put("modifiedBy", JSONObject.NULL).put("modifiedOn", JSONObject.NULL)
                .put("eventFields", new JSONObject().put("description", description).put("comments", ""))
                .put("comments", new JSONArray());
    }

    /**
     * Opening the logger from the main menu starts a new activity, which Robolectric only records.
     * AppStarter.next builds that activity, and the wait ends once at least one tab exists and the
     * first tab's page fragment has been added.
     */
    static EventsLoggerActivity openLogger(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.itemEventLogger);
        EventsLoggerActivity logger = (EventsLoggerActivity) AppStarter.next(main).get();
        TabLayout tabs = logger.findViewById(R.id.tablayout);
        AppStarter.waitFor("the logger's tabs", () -> tabs.getTabCount() > 0 && fragment(logger, 0) != null);
        return logger;
    }

    static EventLoggerFragment fragment(EventsLoggerActivity logger, int tab) {
        // This is the tag FragmentPagerAdapter gives each page it adds ("android:switcher:" +
        // pager id + ":" + position). A tab whose page hasn't been created yet therefore gives
        // null.
        return (EventLoggerFragment) logger.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    static RecyclerView list(EventsLoggerActivity logger, int tab) {
        // Throws a NullPointerException if the tab's page or its view doesn't exist yet, so
        // callers wait first (openLogger does this for tab 0).
        return fragment(logger, tab).getView().findViewById(R.id.recView);
    }

    /** A menu's entry, as the menu resource has it (the logger and documents tell entries by their titles). */
    @SuppressLint("RestrictedApi")
    static void clickMenuItem(Activity activity, int menuResource, int id) {
        // A fresh MenuBuilder is inflated from the resource, so the item carries the resource's id
        // and title without the activity's own menu being shown.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getMenuInflater().inflate(menuResource, menu);
        // Calls the activity's handler directly, as a tap on that entry would; the boolean it
        // returns is ignored.
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** The menu's Add Event: the current tab's add form. */
    static DialogFragment openAddForm(EventsLoggerActivity logger) throws InterruptedException {
        // The add form is shown under an empty tag. The wait also checks its type, so any other
        // fragment under that tag isn't taken for it.
        clickMenuItem(logger, R.menu.event_logger_menu, R.id.add_event_menu);
        AppStarter.waitFor("the add form", () -> logger.getSupportFragmentManager().findFragmentByTag("") instanceof AddEventFragment);
        return (DialogFragment) logger.getSupportFragmentManager().findFragmentByTag("");
    }

    static RiskMatrixDialog riskMatrix(EventsLoggerActivity logger) {
        // Returns the first RiskMatrixDialog that already has a view, because the dialog can be in
        // the fragment manager before its view is created. Returns null when there is none.
        for (Fragment fragment : logger.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RiskMatrixDialog && fragment.getView() != null) {
                return (RiskMatrixDialog) fragment;
            }
        }
        return null;
    }

    /** The matrix cell with this id. */
    static View cell(View view, String id) {
        // A depth-first search of the view tree that returns the first view, in pre-order, whose
        // tag is a MatrixCellData with this id.
        if (view.getTag() instanceof MatrixCellData && ((MatrixCellData) view.getTag()).getId().equals(id)) {
            return view;
        }
        // The instanceof test in the loop condition stops at leaf views, which have no children to
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the form whose tag is the field with this name. */
    static View field(ViewGroup form, String name) {
        // Only the form's direct children are searched, so a field nested deeper in the layout
        // isn't found.
        for (int i = 0; i < form.getChildCount(); i++) {
            Object tag = form.getChildAt(i).getTag();
            if (tag instanceof TabField && ((TabField) tag).getName().equals(name)) {
                return form.getChildAt(i);
            }
        }
        // Fails with the field's name rather than letting a later cast or click throw a
        // NullPointerException.
        throw new AssertionError("no field " + name);
    }

    /** The stored event with this description, or null. */
    JSONObject stored(String description) {
        // Reads the whole file on each call, so it can be polled inside a wait condition. When the
        // file is missing it falls back to an empty array and returns null.
        try {
            JSONArray stored = events().isFile() ? new JSONArray(Files.readString(events().toPath())) : new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                // optString gives an empty string for an event with no description instead of
                // throwing. If several events share a description, the first one in the file wins.
                if (stored.getJSONObject(i).getJSONObject("eventFields").optString("description").equals(description)) {
                    return stored.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            // Read and parse errors are rethrown unchecked, so callers, including wait lambdas,
            // need no checked-exception handling.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEventAddedInItsFormIsStoredAndListed() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        DialogFragment add = openAddForm(logger);
        // The form's inputs are direct children of this layout, each tagged with its TabField,
        // which is what field() looks up.
        ViewGroup form = add.getDialog().findViewById(R.id.addEventLayout);
        ((TextView) field(form, "description")).setText("Door jammed at stop");
        ((TextView) field(form, "passengers")).setText("3");
        ((Spinner) field(form, "weather")).setSelection(2);
        ((TextView) field(form, "comments")).setText("Driver reported it");
        ((Spinner) field(form, "Category")).setSelection(1);
        ((Spinner) field(form, "Status")).setSelection(2);
        // The risk matrix (from the login's task data): likely and severe
        field(form, "riskmatrix").performClick();
        // Both conditions must hold before the click: the dialog must have a view, and the grid
        // must hold a cell with id 9.
        AppStarter.waitFor("the risk matrix", () -> riskMatrix(logger) != null && cell(riskMatrix(logger).getView(), "9") != null);
        View matrix = riskMatrix(logger).getView();
        cell(matrix, "9").performClick();
        matrix.findViewById(R.id.saveButton).performClick();
        // After saving the matrix, the field shows C3, the label of cell 9.
        assertEquals("C3", ((TextView) field(form, "riskmatrix")).getText().toString());
        // The form's last child is clicked to submit the event.
        form.getChildAt(form.getChildCount() - 1).performClick();

        // Submitting closes the form, so a dialog that is gone or hidden marks the end of the
        // save.
        AppStarter.waitFor("the event stored", () -> add.getDialog() == null || !add.getDialog().isShowing());
        JSONObject event = stored("Door jammed at stop");
        JSONObject fields = event.getJSONObject("eventFields");
        assertEquals("3", fields.getString("passengers"));
        assertEquals("Rain", fields.getString("weather"));
        // The number is INC-, then today's date as yyMMdd in the US locale, then -1. The suffix is
        // 1 here because the store held no events before this one.
        assertEquals("INC-" + new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + "-1", fields.getString("document_number"));
        // The stored matrix value is pipe-separated. It starts with the label shown in the field
        // and holds the picked cell's id third.
        assertEquals("C3|#F44336|9|#000000|newevent", fields.getString("riskmatrix"));
        assertEquals("1", event.getString("category"));
        assertEquals("2", event.getString("status"));
        assertEquals("P1001", event.getString("createdBy"));
        // The comment typed into the form is the second entry of the comments array; the first
        // entry isn't checked here.
        JSONObject comment = event.getJSONArray("comments").getJSONObject(1);
        assertEquals("Driver reported it", comment.getString("message"));
        assertEquals("Alice Morgan(P1001)", comment.getString("commentBy"));
        // The tab's list shows it
        RecyclerView list = list(logger, 0);
        // The tab's list fills asynchronously after the save, so the count is polled.
        AppStarter.waitFor("the event listed", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anEventEditedInItsRowAndCommentedOnIsStored() throws Exception {
        // The event is created now, so it falls inside the tab's default range and appears without
        // any filter change.
        Files.writeString(events().toPath(), new JSONArray().put(event("E1", "T1", "Door jammed", ZonedDateTime.now())).toString());
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        RecyclerView list = list(logger, 0);
        // Both the adapter count and a laid-out child are needed, because the row's buttons are
        // read from the child view.
        AppStarter.waitFor("the event listed", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.action_edit).performClick();
        // Edit mode shows the update button. The row is fetched again from the list after this
        // wait instead of reusing the earlier child.
        AppStarter.waitFor("the row in edit mode", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.action_update).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(0);
        ((TextView) field(row.findViewById(R.id.fieldsContainer), "description")).setText("Door fixed");
        row.findViewById(R.id.action_update).performClick();
        AppStarter.waitFor("the update stored", () -> stored("Door fixed") != null);
        // The update records the logged-in user as the one who modified the event.
        assertEquals("P1001", stored("Door fixed").getString("modifiedBy"));

        // A comment from the row's comments
        AppStarter.waitFor("the row out of edit mode", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.action_edit).getVisibility() == View.VISIBLE);
        // Tapping the row's comments text opens a plain Dialog, which ShadowDialog reports as the
        // latest one.
        list.getChildAt(0).findViewById(R.id.tv_comments).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        ((TextView) comments.findViewById(R.id.et_comment)).setText("Mechanic called");
        comments.findViewById(R.id.btn_Save).performClick();
        // The seeded event had an empty comments array, so a length of one means exactly the new
        // comment was stored.
        AppStarter.waitFor("the comment stored", () -> stored("Door fixed").optJSONArray("comments").length() == 1);
        JSONObject comment = stored("Door fixed").getJSONArray("comments").getJSONObject(0);
        assertEquals("Mechanic called", comment.getString("message"));
        assertEquals("Alice Morgan(P1001)", comment.getString("commentBy"));
    }

    @Test
    public void aCommentsTimeIsShownInTheDevicesZone() throws Exception {
        // The JVM default zone is shared, so it is saved here and restored in finally even if an
        // assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            JSONObject listed = event("E1", "T1", "Door jammed", ZonedDateTime.now());
            listed.getJSONArray("comments").put(new JSONObject().put("message", "Mechanic called").put("commentBy", "Alice Morgan(P1001)")
                    .put("commentOn", "2026-01-15T15:30:00.250Z").put("activityMade", "comment"));
            Files.writeString(events().toPath(), new JSONArray().put(listed).toString());
            MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
            EventsLoggerActivity logger = openLogger(main);
            RecyclerView list = list(logger, 0);
            AppStarter.waitFor("the event listed", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
            list.getChildAt(0).findViewById(R.id.tv_comments).performClick();
            RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.rv_comments);
            AppStarter.waitFor("the comment", () -> comments.getChildCount() == 1);
            // 15:30 UTC is 10:30 in Toronto in January
            assertEquals("15-Jan-2026 10:30:00", ((TextView) comments.getChildAt(0).findViewById(R.id.commentDate)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theLocationPickedUnderTheMapPinFillsTheField() throws Exception {
        // Sets the device's location to 45.5, -73.6 through PreAssessmentTest.fix; the picker's
        // map is expected to open centred there.
        android.location.Location fix = PreAssessmentTest.fix(application, 45.5, -73.6);
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        DialogFragment add = openAddForm(logger);
        ViewGroup form = add.getDialog().findViewById(R.id.addEventLayout);
        field(form, "location").performClick();
        // Robolectric only records the started intent, so the picker activity is built by hand
        // from that intent.
        Intent picking = shadowOf(logger).getNextStartedActivityForResult().intent;
        EventLoggerMapActivity picker = Robolectric.buildActivity(EventLoggerMapActivity.class, picking).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_view_map);
        // A one-element array lets the callback lambda store the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        // The wait compares the camera target's latitude with the fix, so the drag starts from the
        // device's position.
        AppStarter.waitFor("the map at the device's fix", () -> map[0] != null && map[0].getCameraPosition().target.latitude == fix.getLatitude());
        // The device's geocoder knows the address there
        Field geocoder = EventLoggerMapActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Harbour Rd, Montreal");
        shadowOf((Geocoder) geocoder.get(picker)).setFromLocation(List.of(address));

        // The map dragged under the fixed pin: the place north-west of the fix
        View view = fragment.getView();
        // The finger moves 100 px right and 50 px down from the centre. Dragging the map that way
        // brings a point west and north of the fix under the centred pin.
        PreAssessmentTest.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        PreAssessmentTest.touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f + 100, view.getHeight() / 2f + 50);
        PreAssessmentTest.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f + 100, view.getHeight() / 2f + 50);
        TextView shown = picker.findViewById(R.id.addressTextView);
        AppStarter.waitFor("the pin's address", () -> shown.getText().length() > 0);
        picker.findViewById(R.id.save).performClick();
        JSONObject picked = new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("Location"));
        // North means a larger latitude. At a negative longitude, west means a value further below
        // zero, so smaller.
        assertTrue(picked.getDouble("lat") > fix.getLatitude() && picked.getDouble("lng") < fix.getLongitude());
        // The picker's result is handed back to the logger by hand, as the system would deliver
        // it.
        shadowOf(logger).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStarter.waitFor("the location", () -> true);
        assertEquals("12 Harbour Rd, Montreal", ((TextView) field(form, "location")).getText().toString());
    }

    @Test
    public void aFileAttachedGoesToS3WithTheEvent() throws Exception {
        // A four-byte file in the app's files directory stands for the photo the user picks.
        File photo = new File(application.getFilesDir(), "door.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        DialogFragment add = openAddForm(logger);
        ViewGroup form = add.getDialog().findViewById(R.id.addEventLayout);
        ((TextView) field(form, "description")).setText("Broken window");
        field(form, "photo").performClick();
        // Clicks the second entry of the chooser that the photo field opens; what follows is a
        // picker started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The device's file picker answers with the photo
        Intent choosing = shadowOf(logger).getNextStartedActivityForResult().intent;
        // The picker's answer carries the photo as a file URI.
        shadowOf(logger).receiveResult(choosing, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is expected under bucket, company and EventLogger folders, keyed by the
        // file's name.
        File stored = new File(folder.getRoot(), "data/s3/event-logg-bucket/DEMO/EventLogger/door.jpg");
        // The upload is done once the object exists and the field's TabField value no longer holds
        // a path with "/", only the bare name.
        AppStarter.waitFor("the upload", () -> stored.isFile() && !((TabField) field(form, "photo").getTag()).getValue().contains("/"));
        assertEquals("door.jpg", ((TextView) field(form, "photo")).getText().toString());
        ((Spinner) field(form, "Category")).setSelection(1);
        ((Spinner) field(form, "Status")).setSelection(1);
        form.getChildAt(form.getChildCount() - 1).performClick();
        AppStarter.waitFor("the event stored", () -> stored("Broken window") != null);
        // The event stores the file by name only, not by its local path.
        assertEquals("door.jpg", stored("Broken window").getJSONObject("eventFields").getString("photo"));
        // The list shows it with its file
        RecyclerView list = list(logger, 0);
        AppStarter.waitFor("the event listed", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fileLyt).getVisibility());
    }

    @Test
    public void anEventTheApiRefusesKeepsItsFormOpen() throws Exception {
        // Ben Carter may add to Incidents but not to Defects: its row form is hidden, and the
        // API answers responseType 1 to an event added from the menu
        MainActivity main = AppStarter.loggedIn(application, "P1002", "demo1002");
        EventsLoggerActivity logger = openLogger(main);
        ((TabLayout) logger.findViewById(R.id.tablayout)).getTabAt(1).select();
        AppStarter.waitFor("the Defects tab", () -> fragment(logger, 1) != null && fragment(logger, 1).getView() != null);
        // GONE hides the row form at the top of the Defects tab for this user.
        assertEquals(View.GONE, fragment(logger, 1).getView().findViewById(R.id.layout_createLog).getVisibility());
        DialogFragment add = openAddForm(logger);
        ViewGroup form = add.getDialog().findViewById(R.id.addEventLayout);
        ((TextView) field(form, "defect")).setText("Mirror cracked");
        ((Spinner) field(form, "Category")).setSelection(1);
        ((Spinner) field(form, "Status")).setSelection(1);
        form.getChildAt(form.getChildCount() - 1).performClick();
        // A refusal changes nothing the test can poll, so it waits three seconds of wall-clock
        // time for the answer to arrive.
        long answered = System.currentTimeMillis() + 3000;
        AppStarter.waitFor("the API's answer", () -> System.currentTimeMillis() > answered);
        assertTrue(add.getDialog().isShowing());
        // Nothing was seeded, so a missing file shows that no event was written.
        assertFalse(events().exists());
    }

    @Test
    public void anExpiredTokenLogsInAgainAndRefreshBringsTheTabs() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        // Overwrites the saved logger token, so the next request is made with a token the API
        // rejects.
        prefs.edit().putString("LoggerAuthToken", "bearer expired").commit();
        shadowOf(main).clickMenuItem(R.id.itemEventLogger);
        EventsLoggerActivity refused = (EventsLoggerActivity) AppStarter.next(main).get();
        // The wait ends once a fresh login has replaced the stored token.
        AppStarter.waitFor("a new token", () -> !prefs.getString("LoggerAuthToken", "").equals("bearer expired"));
        // The logger opened with the rejected token shows no tabs, even after the new token
        // arrives.
        assertEquals(0, ((TabLayout) refused.findViewById(R.id.tablayout)).getTabCount());
        // Refresh starts a new logger activity, which AppStarter.next then builds from the refused
        // one.
        clickMenuItem(refused, R.menu.event_logger_menu, R.id.refresh_menu);
        EventsLoggerActivity logger = (EventsLoggerActivity) AppStarter.next(refused).get();
        TabLayout tabs = logger.findViewById(R.id.tablayout);
        AppStarter.waitFor("the tabs", () -> tabs.getTabCount() == 2);
    }

    @Test
    public void loggedOutTheLoggerShowsTheLoginHint() throws Exception {
        // The app is launched without logging in, and the next activity it starts is the main
        // screen.
        MainActivity main = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        shadowOf(main).clickMenuItem(R.id.itemEventLogger);
        EventsLoggerActivity logger = (EventsLoggerActivity) AppStarter.next(main).get();
        assertEquals(main.getString(R.string.notLoggedInHint), ((TextView) logger.findViewById(R.id.showMessage)).getText().toString());
    }

    @Test
    public void theTabsShowTheirEventsOfTheDayPageByPage() throws Exception {
        // A zone far from UTC: the day's range is sent in UTC
        TimeZone zone = TimeZone.getDefault();
        // Auckland is many hours ahead of UTC, so the local day's start falls on the previous UTC
        // date.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            // Local midnight of today in Auckland; the events below are placed relative to it.
            ZonedDateTime today = ZonedDateTime.now(ZoneId.of("Pacific/Auckland")).toLocalDate().atStartOfDay(ZoneId.of("Pacific/Auckland"));
            JSONArray stored = new JSONArray();
            // Eleven events 30 to 40 minutes after local midnight. Each is stored at a UTC time on
            // the previous calendar date.
            for (int i = 0; i < 11; i++) {
                stored.put(event("E" + i, "T1", "Today " + i, today.plusMinutes(30 + i)));
            }
            // Thirty minutes before local midnight is yesterday in Auckland, so this event is left
            // out of today's list.
            stored.put(event("Y", "T1", "Yesterday", today.minusMinutes(30)));
            stored.put(event("M", "T1", "This month", today.minusDays(20)));
            // Tab T2 is the Defects tab; this event keeps the Incidents counts below unchanged.
            stored.put(event("D", "T2", "Defect", today.minusDays(40)));
            Files.writeString(events().toPath(), stored.toString());

            MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
            EventsLoggerActivity logger = openLogger(main);
            TabLayout tabs = logger.findViewById(R.id.tablayout);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Incidents", tabs.getTabAt(0).getText().toString());
            assertEquals("Defects", tabs.getTabAt(1).getText().toString());

            // Today's 11 events: a page of 10 and the loading row, then the last one
            RecyclerView list = list(logger, 0);
            // The first page holds ten events plus the loading row, giving 11 items.
            AppStarter.waitFor("today's first page", () -> list.getAdapter().getItemCount() == 11);
            list.scrollBy(0, 10000);
            // After the second page the count is still 11, but position 10 now has view type 0,
            // the eleventh event in place of the loading row.
            AppStarter.waitFor("today's second page", () -> list.getAdapter().getItemCount() == 11
                    && list.getAdapter().getItemViewType(10) == 0);
            // (the count ends the paging: no third page is asked for)
            list.scrollBy(0, 10000);
            AppStarter.waitFor("no further page", () -> true);
            // A further scroll asks for nothing more, since the count shows all of today's events
            // are loaded.
            assertEquals(11, list.getAdapter().getItemCount());

            // The month: yesterday's (before the day's start in this zone) and one of 20 days ago besides
            fragment(logger, 0).getView().findViewById(R.id.filterMonth).performClick();
            // && binds tighter than ||, so this reads (at least 11 items and a loading row at
            // position 10) or all 13 items already.
            AppStarter.waitFor("the month's first page", () -> list.getAdapter().getItemCount() >= 11
                    && list.getAdapter().getItemViewType(10) == 1 || list.getAdapter().getItemCount() == 13);
            list.scrollBy(0, 10000);
            // 13 is today's eleven events plus the yesterday event and the one from 20 days back.
            AppStarter.waitFor("the month's events", () -> list.getAdapter().getItemCount() == 13);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aListedEventsFileOpensAgainFromS3() throws Exception {
        // The object is written into the bucket path before login, so the listed event's file
        // exists for download.
        File stored = new File(folder.getRoot(), "data/s3/event-logg-bucket/DEMO/EventLogger/seat.png");
        stored.getParentFile().mkdirs();
        // An 8×8 PNG, so the list can decode it as a real bitmap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", stored);
        JSONObject listed = event("E1", "T1", "Seat torn", ZonedDateTime.now());
        // The photo field holds the file's bare name, as an upload stores it.
        listed.getJSONObject("eventFields").put("photo", "seat.png");
        Files.writeString(events().toPath(), new JSONArray().put(listed).toString());
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        RecyclerView list = list(logger, 0);
        AppStarter.waitFor("the event listed", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        ViewGroup file = list.getChildAt(0).findViewById(R.id.fileLyt);
        // The picture from its presigned URL (not the icon shown when that fails)
        ImageView picture = (ImageView) file.getChildAt(0);
        // The test requires a bitmap that wasn't inflated from a resource, which rules out the
        // icon shown on failure.
        AppStarter.waitFor("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
        // Its name: downloaded into the device's Downloads, its notification opening it
        file.getChildAt(1).performClick();
        // The expected file in the public Downloads directory.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "seat.png");
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts notification 1. The wait also needs its content intent, which is
        // attached once the file is saved.
        AppStarter.waitFor("the download", () -> shadowOf(notifications).getNotification(1) != null
                && shadowOf(notifications).getNotification(1).contentIntent != null);
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opening intent points at a content URI under the app's provider authority, not at a
        // file path.
        assertEquals("com.pelnerel.trackitassessment.provider", open.getData().getAuthority());
        // The same byte count shows the whole object was copied.
        assertEquals(stored.length(), downloaded.length());
    }

    @Test
    public void theSearchShowsTheEventsWithTheText() throws Exception {
        Files.writeString(events().toPath(), new JSONArray().put(event("E1", "T1", "Door jammed", ZonedDateTime.now()))
                .put(event("E2", "T1", "Mirror cracked", ZonedDateTime.now())).toString());
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        RecyclerView list = list(logger, 0);
        AppStarter.waitFor("the events", () -> list.getAdapter().getItemCount() == 2);
        // onCreatePanelMenu fills a fresh menu through the activity's own menu code, which sets up
        // the search action view and its listener.
        MenuBuilder menu = new MenuBuilder(logger);
        logger.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The lower-case query matches "Mirror cracked", so the match ignores case.
        search.setQuery("mirror", false);
        AppStarter.waitFor("the event found", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Mirror cracked", ((TextView) field(list.getChildAt(0).findViewById(R.id.fieldsContainer), "description")).getText().toString());
        // Clearing the query brings both events back.
        search.setQuery("", false);
        AppStarter.waitFor("all events", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theCustomRangeShowsTheEventsOfItsDays() throws Exception {
        // West of UTC: the picker's days are UTC midnights
        TimeZone zone = TimeZone.getDefault();
        // Toronto is behind UTC, so the picker's UTC-midnight days and the device's local days
        // differ.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            // Local midnight of today in Toronto; the four events are placed 1 to 23 hours after a
            // local midnight.
            ZonedDateTime today = ZonedDateTime.now(ZoneId.of("America/Toronto")).toLocalDate().atStartOfDay(ZoneId.of("America/Toronto"));
            Files.writeString(events().toPath(), new JSONArray().put(event("A", "T1", "Forty days back", today.minusDays(40).plusHours(1)))
                    .put(event("B", "T1", "Thirty-nine days back", today.minusDays(39).plusHours(23)))
                    .put(event("C", "T1", "Thirty-eight days back", today.minusDays(38).plusHours(1)))
                    .put(event("D", "T1", "Today", today.plusHours(1))).toString());
            MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
            EventsLoggerActivity logger = openLogger(main);
            RecyclerView list = list(logger, 0);
            AppStarter.waitFor("today's event", () -> list.getAdapter().getItemCount() == 1);
            fragment(logger, 0).getView().findViewById(R.id.filterCustom).performClick();
            AppStarter.waitFor("the range picker", () -> rangePicker(logger) != null && rangePicker(logger).getView() != null);
            MaterialDatePicker<?> picker = rangePicker(logger);
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            // The picker works with UTC midnights, so today's local date is turned into its
            // UTC-midnight milliseconds. Whole days of 86,400,000 ms are then subtracted, which is
            // exact in UTC.
            long utcDay = today.toLocalDate().atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
            ((DateSelector<?>) selector.get(picker)).select(utcDay - 40 * 86_400_000L);
            ((DateSelector<?>) selector.get(picker)).select(utcDay - 39 * 86_400_000L);
            picker.getView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            // Events A and B fall inside the range. C (38 days back) and D (today) don't. B, at
            // 23:00 local time, is already the next day in UTC, so the range is applied to local
            // days.
            AppStarter.waitFor("the range's events", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
            // B, the later of the two events, is listed first.
            assertEquals("Thirty-nine days back", ((TextView) field(list.getChildAt(0).findViewById(R.id.fieldsContainer), "description")).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPlaceFoundBySearchIsPickedOnTheMap() throws Exception {
        // The device's location is set near the place found later, so the map opens nearby.
        PreAssessmentTest.fix(application, 43.65, -79.38);
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        EventsLoggerActivity logger = openLogger(main);
        DialogFragment add = openAddForm(logger);
        field(add.getDialog().findViewById(R.id.addEventLayout), "location").performClick();
        Intent picking = shadowOf(logger).getNextStartedActivityForResult().intent;
        EventLoggerMapActivity picker = Robolectric.buildActivity(EventLoggerMapActivity.class, picking).setup().get();
        // The search entry starts the Places autocomplete screen for a result, which is built by
        // hand from the recorded intent.
        shadowOf(picker).clickMenuItem(R.id.search_menu);
        Intent searching = shadowOf(picker).getNextStartedActivityForResult().intent;
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, searching).setup().get();
        // The autocomplete screen's content root holds the query box first and the result list
        // second.
        ViewGroup screen = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("king st");
        ListView places = (ListView) screen.getChildAt(1);
        AppStarter.waitFor("the places found", () -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        // The single result is the address line the search returned.
        assertEquals("King St W at Bay St, Toronto, Ontario", places.getAdapter().getItem(0));
        shadowOf(picker).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        picker.findViewById(R.id.save).performClick();
        JSONObject picked = new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("Location"));
        // The saved location is the chosen place's position, not the device's location, within
        // 1e-6 degrees.
        assertEquals(43.6487, picked.getDouble("lat"), 1e-6);
        assertEquals(-79.3805, picked.getDouble("lng"), 1e-6);
    }

    /**
     * Returns the first MaterialDatePicker in the fragment manager, or null if none has been
     * added. Callers also wait for its view before reaching into it.
     */
    static MaterialDatePicker<?> rangePicker(EventsLoggerActivity logger) {
        for (Fragment fragment : logger.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker) {
                return (MaterialDatePicker<?>) fragment;
            }
        }
        return null;
    }
}
