/*
 * Robolectric tests that drive the header screen of an assessment form, from opening it through
 * filling its rows to starting the assessment. openForm logs in, pushes the forms, clicks the
 * named card in the forms grid and replays the intent that click started into a
 * PreAssessmentActivity. input finds a row's widget by its position, and type, stroke and sign
 * feed values into rows, some through the pad, map or nearby-stop screens that the rows launch for
 * a result. Row positions are fixed by this form's layout, so the helpers only work on a header
 * built by openForm. The tests cover the saved details, signatures, location picking, the
 * operator's condition and the mandatory check.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Filling a form's header in PreAssessmentActivity, opened from the New assessment section.
 */
@RunWith(RobolectricTestRunner.class)
public class PreAssessmentTest extends ManagerJobTest {

    /**
     * Logged in, with the forms downloaded: the card of the named form, clicked.
     */
    static PreAssessmentActivity openForm(Application application, String name) throws Exception {
        // Logs in with fixed demo credentials through AppStarter, then hands the resulting main
        // screen to the other overload.
        return openForm(AppStarter.loggedIn(application, "P1001", "demo1001"), name);
    }

    /**
     * On this main screen, with the forms downloaded: the card of the named form, clicked.
     */
    static PreAssessmentActivity openForm(MainActivity main, String name) throws Exception {
        // The forms are pushed first so the grid can fill, and the wait polls until its adapter
        // exists and holds at least one card.
        FormsTest.formUpdatePush(main);
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        AppStarter.waitFor("the forms", () -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
        // There is no break, so every card whose name equals the one given is clicked, not only
        // the first.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AssessmentForm) grid.getAdapter().getItem(i)).getFormName().equals(name)) {
                // getView with a null convertView builds a new card view for position i, and
                // performClick on it runs the card's click handling, which starts the header
                // screen.
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        // The header is not launched for real: the intent the click queued is taken from the main
        // screen's shadow and built into a new activity that setup() takes through create, start
        // and resume.
        return Robolectric.buildActivity(PreAssessmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The input view of a header row (the holder of a row layout is its fourth child).
     */
    static View input(LinearLayout rows, int row) {
        // For example, input(rows, 5) takes the sixth row, its fourth child cast to FrameLayout,
        // and that frame's first child; a row with fewer than four children or a different fourth
        // child would throw.
        return ((FrameLayout) ((ViewGroup) rows.getChildAt(row)).getChildAt(3)).getChildAt(0);
    }

    static void type(EditText field, String text) throws Exception {
        field.setText(text);
        // The condition already holds, so this only gives the row's handling of the new text
        // whatever pass AppStarter.waitFor makes before it returns.
        AppStarter.waitFor("the row to take " + text, () -> true);
    }

    /**
     * A stroke drawn across a canvas view.
     */
    static void stroke(View canvas) {
        // All three events share the same down time, and the event times step by 10 ms: down at
        // (10,10), move to (60,40), up at (90,70), with metastate 0.
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 70, 0));
    }

    /**
     * A signature row: the ink pad it opens, a stroke drawn on it and saved, the result handed back.
     */
    static void sign(PreAssessmentActivity header, View row) throws Exception {
        // Clicking the row starts the pad for a result, and the test takes that queued intent
        // instead of letting a pad launch by itself.
        row.performClick();
        Intent signing = shadowOf(header).getNextStartedActivityForResult().intent;
        InkInputActivity pad = Robolectric.buildActivity(InkInputActivity.class, signing).setup().get();
        stroke(pad.findViewById(R.id.paintViewInkInput));
        // Save sets the pad's result intent, which receiveResult then delivers to the header as
        // RESULT_OK, matched by the same intent the header started.
        shadowOf(pad).clickMenuItem(R.id.itemSave);
        shadowOf(header).receiveResult(signing, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        AppStarter.waitFor("the signature", () -> true);
    }

    /**
     * The road test's header filled as an assessor would (it checks what the rows look up).
     */
    static void fillRoadTest(PreAssessmentActivity header) throws Exception {
        // The positions used here are 0 for the operator number, 1 for the name, 5 for the
        // vehicle, 6 for its type, 7 for the route, 10 for the date, 11 for the start time, 15 for
        // the weather and 20 for the signature.
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // The operator by number: the synced employees give the name, the server the condition
        type(input(rows, 0).findViewById(R.id.autoText), "P1002");
        // The name row is filled from the typed number and not typed by hand.
        assertEquals("Ben R Carter", ((TextView) input(rows, 1)).getText().toString());
        FrameLayout condition = input(rows, 0).findViewById(R.id.messageView);
        // The condition comes later than the name, so it is polled until the message view is
        // visible and holds at least one child.
        AppStarter.waitFor("the employment condition", () -> condition.getVisibility() == View.VISIBLE && condition.getChildCount() > 0);
        // The bus from the synced vehicles gives its type; the route is picked from its list
        type(input(rows, 5).findViewById(R.id.autoText), "Bus 101");
        assertEquals("Bus[North Depot]", ((TextView) input(rows, 6)).getText().toString());
        AutoCompleteTextView route = (AutoCompleteTextView) input(rows, 7);
        // The route list must offer at least one entry, because the first one is typed in as text.
        type(route, route.getAdapter().getItem(0).toString());
        // The date and the start time from their pickers, the weather not in the list typed as a
        // custom value
        input(rows, 10).performClick();
        AppStarter.waitFor("the date picker", () -> header.getSupportFragmentManager().findFragmentByTag("DatePicker") != null);
        ((DialogFragment) header.getSupportFragmentManager().findFragmentByTag("DatePicker")).getDialog().findViewById(R.id.btn_done).performClick();
        input(rows, 11).performClick();
        AppStarter.waitFor("the time picker", () -> header.getSupportFragmentManager().findFragmentByTag("AssessmentTimePicker") != null);
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) header.getSupportFragmentManager().findFragmentByTag("AssessmentTimePicker")).getDialog();
        // 14:05 on the picker comes back to the row as "2:05 PM", in 12-hour form.
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2:05 PM", ((TextView) input(rows, 11)).getText().toString());
        ((Spinner) input(rows, 15)).setSelection(4);
        // Checking the title as well as the latest dialog keeps some other alert dialog from being
        // taken for the custom value one.
        AppStarter.waitFor("the custom value dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Custom Value".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        android.app.AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) custom.findViewById(R.id.customdropbox)).setText("Hail");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The operator signs on the ink pad
        sign(header, input(rows, 20));
    }

    /**
     * Logged in, the road test filled and started: the new assessment's id.
     */
    static int startRoadTest(Application application) throws Exception {
        // It follows the same path as the first test, but only returns the id taken from the
        // started intent, which is -1 when that extra is missing.
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        fillRoadTest(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        return shadowOf(header).getNextStartedActivity().getIntExtra("assessmentId", -1);
    }

    @Test
    public void theFilledHeaderIsSavedAndTheAssessmentStarts() throws Exception {
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        fillRoadTest(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        Intent started = shadowOf(header).getNextStartedActivity();
        assertEquals(AssessmentActivity.class.getName(), started.getComponent().getClassName());
        // The id passed in the started intent is used to load the saved assessment back from the
        // database.
        Assessment assessment = DatabaseManager.getInstance().getAssessment(started.getIntExtra("assessmentId", -1));
        assertEquals("Bus Operator Road Test", assessment.getAssessmentForm().getFormName());
        List<String> values = new ArrayList<>();
        for (AssessmentDetail detail : assessment.getAssessmentDetails()) {
            // Values are stored as bytes, and a null value becomes "" so the list never holds
            // null.
            values.add(detail.getValue() == null ? "" : new String(detail.getValue()));
        }
        // Vehicles and routes are stored by their ids
        assertTrue(values.containsAll(Arrays.asList("P1002", "Ben R Carter", "V101", "10", "2:05 PM", "Hail", "B")));
        // Starting the assessment also finishes the header screen.
        assertTrue(header.isFinishing());
    }

    @Test
    public void aSignatureOpenedAgainIsOnItsPadAndSavedAsItWas() throws Exception {
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // The row is signed first, so the second click opens a pad for a row that already holds a
        // signature.
        sign(header, input(rows, 20));
        // The signed row's pad, saved without a stroke
        input(rows, 20).performClick();
        Intent signing = shadowOf(header).getNextStartedActivityForResult().intent;
        InkInputActivity pad = Robolectric.buildActivity(InkInputActivity.class, signing).setup().get();
        shadowOf(pad).clickMenuItem(R.id.itemSave);
        // The pad is saved with no new stroke, so a non-empty "signature" array means the earlier
        // signature was loaded onto the pad and returned as it was.
        assertTrue(shadowOf(pad).getResultIntent().getByteArrayExtra("signature").length > 0);
    }

    /**
     * A GPS fix of the device's location manager, which the map and the nearby search start from.
     */
    static Location fix(Application application, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation on the shadow LocationManager records the fix for the GPS provider and
        // reports it to that manager's listeners.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return fix;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each call builds one event whose down time and event time are both the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theStartLocationIsTheMarkerDraggedOnTheMap() throws Exception {
        // The fix is set before the header opens, so the map can find the device's location when
        // it starts.
        Location fix = fix(application, 45.5, -73.6);
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // Row 12 is the start location row, and its click starts MapActivity for a result.
        input(rows, 12).performClick();
        Intent picking = shadowOf(header).getNextStartedActivityForResult().intent;
        MapActivity picker = Robolectric.buildActivity(MapActivity.class, picking).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.location_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        // The map asks for the device's location every second and puts the marker there
        AppStarter.waitFor("the marker at the fix", () -> map[0] != null && map[0].getCameraPosition().zoom == 12);
        // A zoom of 12 and a target latitude equal to the fix show that the camera moved to the
        // device's location.
        assertEquals(fix.getLatitude(), map[0].getCameraPosition().target.latitude, 0);

        View view = fragment.getView();
        // The drag runs from the map's centre by 100 px right and 50 px down, and since screen y
        // grows southward the marker ends south-east of the fix.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f + 100, view.getHeight() / 2f + 50);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f + 100, view.getHeight() / 2f + 50);
        picker.findViewById(R.id.save).performClick();
        shadowOf(header).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStarter.waitFor("the location", () -> true);
        // Without an address the row shows the dragged marker's coordinates: south-east of the fix
        String[] place = ((TextView) input(rows, 12)).getText().toString().split(",");
        // The row text is "latitude,longitude", so splitting on the comma puts the latitude at
        // index 0 and the longitude at index 1.
        assertTrue(Double.parseDouble(place[0]) < fix.getLatitude() && Double.parseDouble(place[1]) > fix.getLongitude());
    }

    @Test
    public void withoutAFixTheMapShowsAndReturnsTheRowsStoredLocation() throws Exception {
        // A map row's stored location, as the assessment screens pass it; the device has no fix
        com.pelnerel.trackitassessment.models.Location stored = new com.pelnerel.trackitassessment.models.Location();
        // The stored location is given as strings through setters named as they stand.
        stored.setLatitute("45.5");
        stored.setLongitute("-73.6");
        stored.setAddress("Stored stop");
        MapActivity picker = Robolectric.buildActivity(MapActivity.class,
                new Intent(application, MapActivity.class).putExtra("location", stored)).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.location_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        // With no fix, the camera centres on the stored coordinates, again at zoom 12.
        AppStarter.waitFor("the marker at the stored location", () -> map[0] != null && map[0].getCameraPosition().zoom == 12);
        assertEquals(45.5, map[0].getCameraPosition().target.latitude, 0);
        picker.findViewById(R.id.save).performClick();
        // Saving without moving the marker returns the stored strings unchanged, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("45.5", shadowOf(picker).getResultIntent().getStringExtra("latitude"));
        assertEquals("-73.6", shadowOf(picker).getResultIntent().getStringExtra("longitude"));
    }

    @Test
    public void theFirstStopIsABusStopFoundNearTheDevice() throws Exception {
        // The fix is set before the header opens, so the nearby search has a place to start from.
        fix(application, 43.6452, -79.3806);
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // Row 13 is the first stop row, and its click starts FindNearByActivity for a result.
        input(rows, 13).performClick();
        Intent finding = shadowOf(header).getNextStartedActivityForResult().intent;
        FindNearByActivity finder = Robolectric.buildActivity(FindNearByActivity.class, finding).setup().get();
        View view = finder.getSupportFragmentManager().findFragmentById(R.id.location_map).getView();
        TextView stop = finder.findViewById(R.id.selectedBusStand);
        // The stops within 500 m of the fix come as bus markers around it, the map at zoom 15
        // (256 * 2^15 / 360 pixels a degree): the nearest is 0.0016 degrees east, 0.0003 north
        float scale = 256 * 32768 / 360f;
        // At zoom 15 the scale is 8388608 / 360, about 23301.7 px a degree, so the tap lands about
        // 37.3 px right of centre (0.0016°) and 7.0 px above it (0.0003°). The tap is repeated on
        // each poll because the markers exist only after the search returns, and the poll ends
        // once a stop is selected.
        AppStarter.waitFor("the stops nearby", () -> {
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + 0.0016f * scale, view.getHeight() / 2f - 0.0003f * scale);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f + 0.0016f * scale, view.getHeight() / 2f - 0.0003f * scale);
            return stop.getText().length() > 0;
        });
        assertEquals("Front St W at Bay St", stop.getText().toString());
        finder.findViewById(R.id.save).performClick();
        shadowOf(header).receiveResult(finding, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        AppStarter.waitFor("the stop", () -> true);
        // The name of the chosen stop is what the row shows once the result comes back.
        assertEquals("Front St W at Bay St", ((TextView) input(rows, 13)).getText().toString());
    }

    @Test
    public void theOperatorsConditionShowsOnEachNewHeader() throws Exception {
        Intent form = openForm(application, "Bus Operator Road Test").getIntent();
        // Two headers are built in turn from the same intent, so the second shows that the
        // condition still appears after an earlier header has come and gone.
        for (int i = 0; i < 2; i++) {
            ActivityController<PreAssessmentActivity> header = Robolectric.buildActivity(PreAssessmentActivity.class, form).setup();
            LinearLayout rows = header.get().findViewById(R.id.preAssessmentDetailsContainer);
            type(input(rows, 0).findViewById(R.id.autoText), "P1002");
            FrameLayout condition = input(rows, 0).findViewById(R.id.messageView);
            AppStarter.waitFor("the employment condition", () -> condition.getChildCount() > 0);
            // Each header is taken all the way to destroy before the next one is built.
            header.pause().stop().destroy();
        }
    }

    @Test
    public void anOperatorWithoutAConditionInForceShowsNone() throws Exception {
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        type(input(rows, 0).findViewById(R.id.autoText), "P1006");
        View checking = header.findViewById(R.id.progressBar);
        // The progress bar going to GONE marks the end of the check, after which the message view
        // stays hidden for this operator.
        AppStarter.waitFor("the condition check", () -> checking.getVisibility() == View.GONE);
        assertEquals(View.GONE, input(rows, 0).findViewById(R.id.messageView).getVisibility());
    }

    @Test
    public void aVehicleTypeTypedUpToACommaStaysAsTyped() throws Exception {
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // The vehicle type row is typed into directly, and a trailing comma stays in its text
        // unchanged.
        type((EditText) input(rows, 6), "Bus,");
        assertEquals("Bus,", ((TextView) input(rows, 6)).getText().toString());
    }

    @Test
    public void anEmptyMandatoryFieldKeepsTheAssessmentFromStarting() throws Exception {
        PreAssessmentActivity header = openForm(application, "Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        // The form builds 21 rows, so index 20, the signature row, is the last one.
        assertEquals(21, rows.getChildCount());

        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        // With every row empty, the toast names the operator number, no activity is started and
        // the header stays open.
        assertEquals("Operator number is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(header).getNextStartedActivity());
        assertTrue(!header.isFinishing());
    }
}
