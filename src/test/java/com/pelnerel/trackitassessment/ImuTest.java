/*
 * Tests the MetaWear IMU path under Robolectric. connectBoard uses the Bluetooth shadows and the
 * MetaWearBle picker until SensorConfiguration holds a connected board. sense feeds accelerometer
 * samples through that board's module. imuService starts ImuService and records each IMU_EVENT
 * type in events, in the order the broadcasts arrive. The tests check the IMU test graph pixel by
 * pixel, when braking events are raised and how samples are batched, the dialogs that store IMU
 * settings as strings, AppStatus letting the board go when the task is removed, and the manifest
 * route that relays an attached USB device.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mbientlab.metawear.MetaWearBoard;
import com.mbientlab.metawear.module.AccelerometerBmi160;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;
import com.pelnerel.trackitassessment.services.AppStatus;
import com.pelnerel.trackitassessment.services.ImuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MetaWear IMU board (the stand-in device of stubs/com/mbientlab): connected from the sensor
 * settings, its forces on the IMU test graph and as harsh-driving events, and the USB attach relay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ImuTest extends ManagerJobTest {

    /**
     * JUnit builds a new instance for each test, so the list starts empty in every test.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * The app's sensor settings, logged out.
     */
    private PreferenceFragment sensorSettings() throws Exception {
        // Launches the app and takes the MainActivity it moves to, with no login, then opens the
        // sensor settings.
        return AppStarter.openSettings((MainActivity) AppStarter.next(AppStarter.launch(application).get()).get(),
                "SensorPreferencesFragment");
    }

    /**
     * A board in range, the BLE sensor ticked in the sensor settings with Bluetooth on, and the
     * board that the scan finds tapped in MetaWearBle.
     */
    private PreferenceFragment connectBoard() throws Exception {
        // The adapter is enabled and a named device is added as an LE scan result with RSSI -60,
        // so the picker's scan finds it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("C4:BE:84:00:00:01");
        shadowOf(device).setName("MetaWear");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));

        PreferenceFragment screen = sensorSettings();
        screen.findPreference("BLE_Sensor").performClick(screen.getPreferenceScreen());
        // The BLE_Sensor click starts the picker, and next builds it from that intent.
        MetaWearBle ble = (MetaWearBle) AppStarter.next(screen.getActivity()).get();
        ListView devices = (ListView) ((ViewGroup) ble.findViewById(android.R.id.content)).getChildAt(0);
        // Each row of the picker shows the device name, a line break and the address.
        assertEquals("MetaWear\nC4:BE:84:00:00:01", devices.getAdapter().getItem(0));
        // The view argument is null because only the position matters to the click handler.
        devices.performItemClick(null, 0, 0);
        // The picker finishes once the board has connected, so this wait also waits for the
        // connection.
        AppStarter.waitFor("the board to connect", ble::isFinishing);
        return screen;
    }

    /**
     * The board's accelerometer feels this acceleration (in g), count times.
     */
    private static void sense(int count, float x, float y, float z) throws Exception {
        // Needs a board in SensorConfiguration; with none, getBoard returns null and this line
        // throws.
        AccelerometerBmi160 accelerometer = SensorConfiguration.getInstance().getBoard().getModule(AccelerometerBmi160.class);
        for (int i = 0; i < count; i++) {
            // Each call is one sample with this acceleration on all three axes.
            accelerometer.sense(x, y, z);
        }
        AppStarter.waitFor("the samples", () -> true);
    }

    /**
     * ImuService as the assessment screen (or a test) starts it, its IMU_EVENT types collected.
     */
    private ServiceController<ImuService> imuService(Intent start) {
        // Registered before the service is created so no event is missed, and never unregistered,
        // so events collects everything for the rest of the test.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type travels as a Serializable extra, and the ImuEventType values are
                // compared directly.
                events.add(intent.getSerializableExtra("type"));
            }
        }, new IntentFilter("com.vigilsystems.vigilassessment.IMU_EVENT"));
        // startCommand passes flags 0 and start id 1, as a first start.
        return Robolectric.buildService(ImuService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void theBleSensorSettingConnectsTheBoardThatTheScanFinds() throws Exception {
        PreferenceFragment screen = connectBoard();
        assertNotNull(SensorConfiguration.getInstance().getBoard());
        // Connecting the board also starts the AppStatus service.
        assertNotNull(ManageAssessmentsTest.nextStarted(application, AppStatus.class));
        // Back on the settings, the box stays ticked while the board is connected
        screen.onPause();
        screen.onResume();
        assertTrue(((CheckBoxPreference) screen.findPreference("BLE_Sensor")).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImuTestGraphDrawsTheBoardsForces() throws Exception {
        PreferenceFragment screen = connectBoard();
        screen.findPreference("bleSensorTest").performClick(screen.getPreferenceScreen());
        IMUTest test = (IMUTest) AppStarter.next(screen.getActivity()).get();
        View graph = ((ViewGroup) test.findViewById(R.id.layout)).getChildAt(0);
        AppStarter.waitFor("the graph's layout", () -> graph.getHeight() > 0);
        // The screen's first frame, then one after the samples
        Bitmap drawn = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(drawn));

        // 20 samples with lateral 0.1 g and longitudinal 0.2 g.
        sense(20, 0.1f, 0.2f, 0.3f);
        graph.draw(new Canvas(drawn));
        // One pixel a sample, 200 px a g under the midline: lateral (x) red, longitudinal (y) green
        int middle = graph.getHeight() / 2;
        // 0.1 g times 200 px is 20 px below the middle, with 1 px tolerance; column 10 falls
        // within the 20 samples drawn.
        assertEquals(middle + 20, rowOf(drawn, 10, Color.RED), 1);
        // 0.2 g times 200 px is 40 px below the middle.
        assertEquals(middle + 40, rowOf(drawn, 10, Color.GREEN), 1);
        // Column 30 is past the twentieth sample, so no red line has been drawn there.
        assertEquals(-1, rowOf(drawn, 30, Color.RED));
    }

    /**
     * The first row of this column whose pixel is near the colour (an antialiased line's half
     * tone), or -1.
     */
    private static int rowOf(Bitmap bitmap, int x, int color) {
        // Scans from the top, so the first row that is close enough wins.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int pixel = bitmap.getPixel(x, y);
            // Each channel must be within 150 of the colour, so for pure red a pixel matches when
            // its red is above 105 and its green and blue are below 150.
            if (Math.abs(Color.red(pixel) - Color.red(color)) < 150 && Math.abs(Color.green(pixel) - Color.green(color)) < 150
                    && Math.abs(Color.blue(pixel) - Color.blue(color)) < 150) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void theImuTestScreenOpensAndClosesWithoutABoard() throws Exception {
        PreferenceFragment screen = sensorSettings();
        screen.findPreference("bleSensorTest").performClick(screen.getPreferenceScreen());
        // Without a board, the BLE test only shows a toast and starts no screen.
        assertEquals("Please Enable and Connect BLE sensor", ShadowToast.getTextOfLatestToast());
        // The IMU test entry opens its screen even with no board connected.
        screen.findPreference("imuSensorTest").performClick(screen.getPreferenceScreen());
        ActivityController<? extends Activity> test = AppStarter.next(screen.getActivity());
        assertTrue(test.get() instanceof IMUTest);
        // The whole teardown must run without a board and without throwing.
        test.pause().stop().destroy();
    }

    @Test
    public void harshBrakingDuringAnAssessmentShowsOnTheInertialWidget() throws Exception {
        // Opens an assessment screen; the screen starts ImuService, but Robolectric only records
        // that start.
        AssessmentActivity screen = AssessmentTest.begin(application);
        // The board connected before the service that the screen starts is created
        connectBoard();
        // The service is built from the intent the screen started, so it gets the screen's extras.
        ImuService service = imuService(ManageAssessmentsTest.nextStarted(application, ImuService.class)).get();
        View widget = screen.findViewById(R.id.inertialSensorWidget);
        // The widget stays hidden until an event is raised.
        assertEquals(View.GONE, widget.getVisibility());

        // 10 samples are let go, then they come in batches of 29: the board decelerating at 0.6 g
        sense(39, 0f, -0.6f, 1f);
        assertEquals(View.VISIBLE, widget.getVisibility());
        // Waits until the widget's target view has been laid out.
        AppStarter.waitFor("the target's layout", () -> widget.findViewById(R.id.targetView).getWidth() > 0);
        assertTrue(events.contains(ImuService.ImuEventType.EXCESSIVE_BRAKING));
        // Called directly, since the controller is not kept to run the teardown.
        service.onDestroy();
    }

    @Test
    public void harshBrakingIsRaisedPastItsThresholdAndNotBelowIt() throws Exception {
        // Thresholds are stored as strings in g; both are set to 0.5 for a fixed reference.
        prefs.edit().putString("imuExcessiveBraking", "0.5").putString("imuJerkyBraking", "0.5").apply();
        // The board is set directly, without the Bluetooth flow, because the service only needs
        // SensorConfiguration to hold a board.
        SensorConfiguration.getInstance().setBoard(new MetaWearBoard(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:BE:84:00:00:02")));
        imuService(new Intent(application, ImuService.class));

        // Steady braking just under both thresholds raises nothing
        sense(39, 0f, -0.45f, 1f);
        // 0.45 g is below 0.5, so the 10 discarded samples and the first batch of 29 raise
        // nothing.
        assertEquals(new ArrayList<>(), events);
        // One more batch of 29 at 0.6 g, above the 0.5 g threshold.
        sense(29, 0f, -0.6f, 1f);
        // contains, because a jerky-braking event may also be raised here.
        assertTrue(events.contains(ImuService.ImuEventType.EXCESSIVE_BRAKING));
    }

    @Test
    public void aJerkAndTheHarshBrakingAfterItInOneBatchAreBothRaised() throws Exception {
        prefs.edit().putString("imuExcessiveBraking", "0.5").putString("imuJerkyBraking", "0.5").apply();
        SensorConfiguration.getInstance().setBoard(new MetaWearBoard(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:BE:84:00:00:02")));
        imuService(new Intent(application, ImuService.class));

        sense(39, 0f, -0.6f, 1f);
        // An exact ordered list: within the single batch, the jerk comes before the excessive
        // braking, and each is raised once.
        assertEquals(Arrays.asList(ImuService.ImuEventType.JERKY_BRAKING, ImuService.ImuEventType.EXCESSIVE_BRAKING), events);
    }

    /**
     * A dialog preference of the sensor settings opened, a seek bar moved, and OK.
     */
    private static void setInDialog(PreferenceFragment screen, String key, int bar, int progress) throws Exception {
        // The cast fails if the key is not a dialog preference; performClick opens its dialog.
        DialogPreference preference = (DialogPreference) screen.findPreference(key);
        preference.performClick(screen.getPreferenceScreen());
        ((SeekBar) preference.getDialog().findViewById(bar)).setProgress(progress);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getDialog returns null once the dialog has closed.
        AppStarter.waitFor("the dialog to close", () -> preference.getDialog() == null);
    }

    @Test
    public void theImuDialogsStoreThresholdsSmoothingAndSeconds() throws Exception {
        PreferenceFragment screen = sensorSettings();
        // Bar progress 60 is stored as "0.6" below, that is, hundredths of a g.
        setInDialog(screen, "imuEventThresholds", R.id.seekBarExcessiveBraking, 60);
        setInDialog(screen, "imuSmoothing", R.id.seekBarSmoothingFactor, 25);
        // In the seconds dialog, the jerky-braking bar at 3 is stored as "3".
        setInDialog(screen, "imuEventSeconds", R.id.seekBarJerkyBraking, 3);
        assertEquals("0.6", prefs.getString("imuExcessiveBraking", null));
        // Values whose bars were not moved are still written on OK: the jerky-braking threshold,
        // the excessive-braking seconds and the cornering angle.
        assertEquals("0.35", prefs.getString("imuJerkyBraking", null));
        assertEquals("2.0", prefs.getString("imuSmoothingFactor", null));
        assertEquals("3", prefs.getString("imuJerkyBrakingSecond", null));
        assertEquals("1", prefs.getString("imuExcessiveBrakingSecond", null));
        assertEquals("30", prefs.getString("corneringAngle", null));
    }

    @Test
    public void theSmoothingDialogKeepsAFactorOfOneWhenItsBarIsLeftAlone() throws Exception {
        prefs.edit().putString("imuSmoothingFactor", "1.0").apply();
        // The bar is already at 0, where 1.0 puts it
        setInDialog(sensorSettings(), "imuSmoothing", R.id.seekBarSmoothingFactor, 0);
        assertEquals("1.0", prefs.getString("imuSmoothingFactor", null));
    }

    @Test
    public void theThresholdsDialogKeepsAThresholdWhoseBarIsLeftAlone() throws Exception {
        // 0.53 is stored before the dialog opens, and only the jerky bar is moved.
        prefs.edit().putString("imuExcessiveBraking", "0.53").apply();
        setInDialog(sensorSettings(), "imuEventThresholds", R.id.seekBarJerkyBraking, 40);
        // OK must not rewrite the excessive-braking threshold from a bar that was left alone.
        assertEquals("0.53", prefs.getString("imuExcessiveBraking", null));
    }

    @Test
    public void theBoardIsLetGoWhenTheAppsTaskIsRemoved() throws Exception {
        connectBoard();
        Intent start = ManageAssessmentsTest.nextStarted(application, AppStatus.class);
        // AppStatus is built from the intent that connecting started, and it shows a foreground
        // notification.
        AppStatus status = Robolectric.buildService(AppStatus.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(status).getLastForegroundNotification());

        // Removing the task clears the board from SensorConfiguration and stops the foreground
        // state.
        status.onTaskRemoved(new Intent());
        assertNull(SensorConfiguration.getInstance().getBoard());
        assertTrue(shadowOf(status).isForegroundStopped());
    }

    @Test
    public void aBoardStreamingWhenTheAppsTaskIsRemovedStopsStreaming() throws Exception {
        connectBoard();
        Intent start = ManageAssessmentsTest.nextStarted(application, AppStatus.class);
        imuService(new Intent(application, ImuService.class));
        // Kept so samples can still be sent after SensorConfiguration lets go of the board.
        MetaWearBoard board = SensorConfiguration.getInstance().getBoard();

        // The task is removed while ImuService is running with the board.
        Robolectric.buildService(AppStatus.class, start).create().startCommand(0, 1).get().onTaskRemoved(new Intent());
        // The same 39 samples that raise events in the braking tests.
        for (int i = 0; i < 39; i++) {
            board.getModule(AccelerometerBmi160.class).sense(0f, -0.6f, 1f);
        }
        AppStarter.waitFor("the samples", () -> true);
        // No event arrives, so the board stopped streaming to the service.
        assertEquals(new ArrayList<>(), events);
    }

    @Test
    public void anAttachedUsbDeviceIsRelayedInTheApp() throws Exception {
        // Limited to this package, and resolved with GET_META_DATA so the activity's metaData is
        // filled in.
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(application.getPackageName());
        ResolveInfo relay = application.getPackageManager().resolveActivity(attached, PackageManager.GET_META_DATA);
        assertEquals(UsbConnectionActivity.class.getName(), relay.activityInfo.name);
        // The manifest's meta-data, under the action name, points at the device_filter XML
        // resource.
        assertEquals(R.xml.device_filter, relay.activityInfo.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        List<Intent> relayed = new ArrayList<>();
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("com.vigilsystems.vigilassessment.USB_CONNECTED"));
        // setClassName makes the intent explicit for the resolved activity, and it keeps the
        // attach action.
        UsbConnectionActivity activity = Robolectric.buildActivity(UsbConnectionActivity.class,
                attached.setClassName(application, relay.activityInfo.name)).setup().get();
        AppStarter.waitFor("the relay", () -> !relayed.isEmpty());
        // The activity finishes itself once it has relayed the attach.
        assertTrue(activity.isFinishing());
    }
}
