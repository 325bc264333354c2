/*
 * Robolectric tests that drive the settings screens reached from MainActivity's menu. Each test
 * starts the app through AppStarter, opens a PreferenceFragment by its class name, and works its
 * preferences or dialogs. It then checks the effect elsewhere: on other screens, in the SQLite
 * tables, in shared preferences, in toasts or in the intents an activity started. The application,
 * prefs, server and folder come from ManagerJobTest. After a button is pressed, the main looper is
 * idled so that posted work runs before anything is read. Background work is awaited with
 * AppStarter.waitFor, which polls a condition.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vehicle.division.VehicleDialogFragment;

/**
 * The settings screens from MainActivity's menu: their headers, values taking effect, the database
 * diagnostics, the apps downloaded from the Manager stand-in, the vehicle data and the Bluetooth
 * permission.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends ManagerJobTest {

    /**
     * Launches the app and takes the activity the launcher goes on to, cast to MainActivity. If
     * the launcher leads anywhere else, the cast throws ClassCastException.
     */
    private MainActivity start() throws Exception {
        return (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
    }

    @Test
    public void theHeadersOpenEachScreenThatIsAllowedAndNoOther() throws Exception {
        MainActivity main = start();
        // Opening Settings from the menu only records a started activity, so AppStarter.next is
        // what actually builds PreferencesActivity from it.
        shadowOf(main).clickMenuItem(R.id.itemSettings);
        PreferencesActivity settings = (PreferencesActivity) AppStarter.next(main).get();
        List<String> headers = new ArrayList<>();
        // Every header the adapter offers is clicked in turn, and its fragment class name is
        // recorded in the same order for the comparison after the loop.
        for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) settings.getListAdapter().getItem(i);
            headers.add(header.fragment);
            settings.onHeaderClick(header, i);
            // Fragment transactions are committed asynchronously, so without this the fragment
            // manager could still list the previous header's fragment.
            settings.getFragmentManager().executePendingTransactions();
            // Index 0 must be the header's own fragment, so a header that opens the wrong screen
            // fails here.
            assertEquals(header.fragment, settings.getFragmentManager().getFragments().get(0).getClass().getName());
        }
        // The private fragmentClassNames array is read by reflection, because it is the list
        // isValidFragment checks against.
        Field allowed = PreferencesActivity.class.getDeclaredField("fragmentClassNames");
        allowed.setAccessible(true);
        // Equality of lists also checks order, so the headers must appear in exactly the array's
        // order, with none missing or added.
        assertEquals(Arrays.asList((String[]) allowed.get(settings)), headers);
        // TimePickerFragment is a nested class of the activity but is not in the allowed list, so
        // asking whether it is valid must throw rather than return false.
        assertThrows(RuntimeException.class, () -> settings.isValidFragment(PreferencesActivity.TimePickerFragment.class.getName()));
    }

    /**
     * The qualifiers give every activity in this test an 800 by 1280 dp screen for resource
     * selection.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void widgetUnitsAndCommentLengthSetInTheSettingsTakeEffectOnTheAssessmentScreen() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        PreferenceFragment widgets = AppStarter.openSettings(main, "WidgetPreferencesFragment");
        // The click flips showStopwatch from its stored value, and the assertion below expects the
        // stopwatch hidden as a result.
        widgets.findPreference("showStopwatch").performClick(widgets.getPreferenceScreen());
        ((ListPreference) widgets.findPreference("units")).setValue("imperial");
        PreferenceFragment forms = AppStarter.openSettings(main, "AssessmentFormsPreferencesFragment");
        ((EditTextPreference) forms.findPreference("commentLengthLimit")).setText("10");

        // The form is opened from the main screen's form list and begun, so the assessment screen
        // reads the settings just changed.
        AssessmentActivity screen = AssessmentTest.begin(application, PreAssessmentTest.openForm(main, "Bus Operator Road Test"));
        assertEquals(View.GONE, screen.findViewById(R.id.stopwatchWidget).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sessionTimerWidget).getVisibility());
        // The units preference set to imperial shows speed as mph.
        assertEquals("mph", ((TextView) screen.findViewById(R.id.textViewUnits)).getText().toString());

        ListView items = AssessmentTest.turnTo(screen, 4);
        AssessmentTest.tapped(screen, items, "Wheelchair ramp").findViewById(R.id.addCommentButton).performClick();
        // Robolectric does not launch activities that are started for result, so CommentActivity
        // is built by hand from the intent the comment button sent.
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("Straps checked");
        // With the limit at 10, "Straps checked" has 14 characters, 14 minus 10 is 4, and so the
        // counter reports 4 characters too many.
        assertEquals("(4 characters too many)", ((TextView) comment.findViewById(R.id.charCountTextView)).getText().toString());
    }

    /**
     * The app's process ended and started again: its application, then the launcher.
     */
    private MainActivity restart() throws Exception {
        AppStarter.endProcess();
        // Calling onCreate by hand reruns the application's start-up against whatever is now on
        // disk and in preferences, as a fresh process would.
        application.onCreate();
        return start();
    }

    private static SQLiteDatabase database() {
        // The database is looked up on every call rather than held, so after a restart the tests
        // read through whichever helper the singleton then has.
        return DatabaseManager.getInstance().getHelper().getWritableDatabase();
    }

    /**
     * This button of the dialog shown last, pressed.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Button click handlers may post further work, such as a follow-up dialog or a toast.
        // Idling runs it before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The diagnostics entry run with its dialog's OK (and, for delete, the answer to keeping the
     * attachments): the text of the toast that tells how it ended.
     */
    private static String diagnose(PreferenceFragment screen, String key) throws Exception {
        DialogPreference preference = (DialogPreference) screen.findPreference(key);
        preference.performClick(screen.getPreferenceScreen());
        // The count is taken before OK is pressed, so the wait below only ends on a toast shown
        // after it and not on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (key.equals("delete_database")) {
            // The second question is posted to the main looper; idling shows it, so that answer
            // finds it as the latest dialog.
            shadowOf(Looper.getMainLooper()).idle();
            answer(DialogInterface.BUTTON_NEGATIVE);
        }
        // The operation runs in the background; the key only names the wait.
        AppStarter.waitFor(key, () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theDatabaseIsBackedUpRestoredDefragmentedAndDeleted() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        // The vehicle count after login is the reference that restore and defragment must give
        // back.
        long vehicles = DatabaseUtils.queryNumEntries(database(), "VehicleDetails");
        // A non-empty table makes the emptying below, and the restore, observable.
        assertTrue(vehicles > 0);
        PreferenceFragment diagnostics = AppStarter.openSettings(main, "DiagnosticPreferencesFragment");
        // The backup is expected under the app's main storage path, so its absolute path must
        // match the toast text exactly.
        File backup = new File(CommonFunctions.StoragePath.MAIN_PATH, "PelnerelAssessment/VigilAssessmentDB.sqlite");
        assertEquals("Database backup saved to " + backup.getAbsolutePath(), diagnose(diagnostics, "backup_database"));
        assertTrue(backup.length() > 0);

        // Changed after the backup, then restored from it: the app ends its process and comes back
        // on the restored file
        database().delete("VehicleDetails", null, null);
        assertEquals("Database restored", diagnose(diagnostics, "restore_database"));
        // Restoring ends the app's own process, which Robolectric records rather than carrying
        // out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The old MainActivity belongs to the ended process, so later steps use the one from the
        // restart.
        main = restart();
        // The table emptied after the backup has its original count again, so the restored file is
        // the one in use.
        assertEquals(vehicles, DatabaseUtils.queryNumEntries(database(), "VehicleDetails"));

        // The diagnostics screen is opened again from the new MainActivity; the previous fragment
        // belongs to the ended process.
        diagnostics = AppStarter.openSettings(main, "DiagnosticPreferencesFragment");
        assertEquals("Database defragmentation completed successfully", diagnose(diagnostics, "defragment_database"));
        assertEquals(vehicles, DatabaseUtils.queryNumEntries(database(), "VehicleDetails"));

        // Deleted: the next start has empty tables and no login
        assertEquals("Database deleted successfully", diagnose(diagnostics, "delete_database"));
        restart();
        // Both VehicleDetails and Routes are empty after the restart, so the whole database was
        // deleted and not one table.
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "VehicleDetails"));
        assertEquals(0, DatabaseUtils.queryNumEntries(database(), "Routes"));
        // The stored manager login is gone too; an empty default means the key is absent or was
        // cleared.
        assertEquals("", prefs.getString("vigilManagerLogin", ""));
    }

    /**
     * The install screen that the app offered for the downloaded file: the file's bytes.
     */
    private static byte[] offeredForInstall(Activity activity, String fileName) throws Exception {
        // peek leaves the intent in place while waiting, so the following getNextStartedActivity
        // can still consume it.
        AppStarter.waitFor("the installer", () -> Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // application/vnd.android.package-archive is the MIME type of an Android package, the type
        // the system installer handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI under the app's file provider authority, not a plain file
        // path.
        assertEquals("com.pelnerel.trackitassessment.provider", install.getData().getAuthority());
        // The returned bytes are those of the file saved in the app's external Downloads
        // directory, for comparison with the served file.
        return Files.readAllBytes(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).toPath());
    }

    @Test
    public void theScreenSharingAppAndTheScannerAreDownloadedAndOfferedForInstall() throws Exception {
        // Both download addresses point at the test server: the screen sharing app under the base
        // domain, and the scanner at its full URL.
        prefs.edit().putString("baseAppsDomain", server.getBaseUrl())
                .putString("scannerAppUrl", server.getBaseUrl() + "BaseApps/BarcodeScanner.apk").apply();
        // The files the test server serves for the two apps, read back to compare against what was
        // downloaded.
        File apps = new File(folder.getRoot(), "data/BaseApps");
        // Installs start out not allowed, so the first download path has to go through the system
        // setting below.
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(false);
        // The app keeps its storage folder for the life of its process: this process's storage is
        // that folder, where the file provider looks
        ShadowEnvironment.setExternalStorageDirectory(new File(CommonFunctions.StoragePath.MAIN_PATH).getParentFile().toPath());
        MainActivity main = start();
        PreferenceFragment diagnostics = AppStarter.openSettings(main, "DiagnosticPreferencesFragment");
        diagnostics.findPreference("screenMeet").performClick(diagnostics.getPreferenceScreen());
        // The first positive answer accepts the screen sharing entry's dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        // Installs from the app are not allowed yet: it sends the user to the system's setting
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity settings = diagnostics.getActivity();
        Intent allow = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        // Install permission is granted before the result arrives, so the app finds installs
        // allowed when it handles the result and goes on to download.
        shadowOf(settings).receiveResult(allow, Activity.RESULT_OK, null);
        // The served name ScreenmeetApp.apk and the saved name ScreenMeet.apk differ; only the
        // bytes must match.
        assertArrayEquals(Files.readAllBytes(new File(apps, "ScreenmeetApp.apk").toPath()), offeredForInstall(settings, "ScreenMeet.apk"));

        PreferenceFragment manager = AppStarter.openSettings(main, "VigilManagerPreferencesFragment");
        manager.findPreference("scan_code").performClick(manager.getPreferenceScreen());
        // The scanner entry needs only one confirmation, since installs were already allowed
        // above.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(Files.readAllBytes(new File(apps, "BarcodeScanner.apk").toPath()),
                offeredForInstall(manager.getActivity(), "BarCodeScanner.apk"));
    }

    private static List<String> vehicles() {
        List<String> names = new ArrayList<>();
        // Sorting by name makes the list independent of insert order, so the tests compare against
        // fixed sorted lists.
        try (Cursor cursor = database().rawQuery("SELECT VEHICLE_NAME_FIELD_NAME FROM VehicleDetails ORDER BY 1", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void theVehiclesOfADivisionAddedInTheSettingsAreFetchedAndStored() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        // These three vehicles come from the login's first division.
        assertEquals(List.of("Bus 101", "Bus 102", "Van 150"), vehicles());
        PreferenceFragment updates = AppStarter.openSettings(main, "UpdateDataFragment");
        updates.findPreference("vehicleDataKey").performClick(updates.getPreferenceScreen());
        // The dialog is added to the settings fragment manager once the division list has been
        // asked for.
        AppStarter.waitFor("the vehicle dialog", () -> !updates.getFragmentManager().getFragments().isEmpty());
        VehicleDialogFragment dialog = null;
        // The manager also holds the preference fragment, so the dialog is picked out by type; if
        // several matched, the last one would be kept.
        for (android.app.Fragment fragment : updates.getFragmentManager().getFragments()) {
            if (fragment instanceof VehicleDialogFragment) {
                dialog = (VehicleDialogFragment) fragment;
            }
        }
        Spinner spinner = dialog.getView().findViewById(R.id.spinnerData);
        SpinnerAdapter adapter = spinner.getAdapter();
        // Two divisions are expected from the server before any can be picked.
        AppStarter.waitFor("the divisions", () -> adapter.getCount() == 2);
        // The drop-down view for position 1, the second division, is built from the adapter, and
        // its label is clicked to tick it.
        adapter.getDropDownView(1, null, spinner).findViewById(R.id.locationText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.buttonSelection).performClick();
        VehicleDialogFragment shown = dialog;
        // The dialog is removed only after the selection is handled, so not being added is what
        // the wait uses as done.
        AppStarter.waitFor("the vehicles", () -> !shown.isAdded());

        // Keys are joined with a bare comma, while names are joined with a space on each side of
        // the comma.
        assertEquals("D1,D2", prefs.getString("DIVISION_KEYS", ""));
        assertEquals("North Depot , South Depot", prefs.getString("DIVISION_NAMES", ""));
        // Bus 201 and Truck 260 are added alongside the first division's vehicles, and nothing is
        // dropped.
        assertEquals(List.of("Bus 101", "Bus 102", "Bus 201", "Truck 260", "Van 150"), vehicles());
    }

    @Test
    public void theVehiclesOfADivisionRemovedInTheSettingsAreDeleted() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        PreferenceFragment updates = AppStarter.openSettings(main, "UpdateDataFragment");
        updates.findPreference("vehicleDataKey").performClick(updates.getPreferenceScreen());
        // More than one fragment means the dialog has joined the preference fragment.
        AppStarter.waitFor("the vehicle dialog", () -> updates.getFragmentManager().getFragments().size() > 1);
        // The dialog is taken as the second fragment, relying on the preference fragment being
        // first.
        VehicleDialogFragment dialog = (VehicleDialogFragment) updates.getFragmentManager().getFragments().get(1);
        Spinner spinner = dialog.getView().findViewById(R.id.spinnerData);
        AppStarter.waitFor("the divisions", () -> spinner.getAdapter().getCount() == 2);
        // South Depot added, North Depot removed
        spinner.getAdapter().getDropDownView(1, null, spinner).findViewById(R.id.locationText).performClick();
        spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.locationText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.buttonSelection).performClick();
        AppStarter.waitFor("the vehicles", () -> !dialog.isAdded());

        // Only the second division's key remains after the first is unticked.
        assertEquals("D2", prefs.getString("DIVISION_KEYS", ""));
        // The first division's vehicles are deleted, and only the vehicles of the second division
        // remain.
        assertEquals(List.of("Bus 201", "Truck 260"), vehicles());
    }

    @Test
    public void theSensorScreenAsksForTheBluetoothPermissionsOnceAndReturnsToTheSettings() throws Exception {
        MainActivity main = start();
        PreferenceFragment sensors = AppStarter.openSettings(main, "SensorPreferencesFragment");
        // Opening the sensor screen immediately starts PermissionActivity for result, with request
        // code 112.
        ShadowActivity.IntentForResult asked = shadowOf(sensors.getActivity()).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(112, asked.requestCode);

        // The activity started for result is not launched by Robolectric, so it is built from the
        // same intent here.
        PermissionActivity permission = (PermissionActivity) Robolectric.buildActivity(PermissionActivity.class, asked.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // The two runtime permissions requested are the Bluetooth scan and connect permissions, in
        // that order.
        assertArrayEquals(bluetooth, request.requestedPermissions);
        shadowOf(application).grantPermissions(bluetooth);
        // The grant results of 0 equal PackageManager.PERMISSION_GRANTED for both permissions.
        permission.onRequestPermissionsResult(request.requestCode, bluetooth, new int[]{0, 0});
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        // Handing the permission screen's result back to the settings activity must not close the
        // settings.
        shadowOf(sensors.getActivity()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(permission).getResultIntent());
        assertFalse(sensors.getActivity().isFinishing());

        // Every activity started so far is drained, so the check below only sees what the second
        // visit starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far, left behind
        }
        PreferenceFragment again = AppStarter.openSettings(main, "SensorPreferencesFragment");
        // Once granted, the sensor screen starts nothing, so the permission is asked for only
        // once.
        assertNull(shadowOf(again.getActivity()).getNextStartedActivity());
    }

    @Test
    public void belowAndroid12ThePermissionScreenHasNothingToAskAndCloses() throws Exception {
        PreferenceFragment sensors = AppStarter.openSettings(start(), "SensorPreferencesFragment");
        Intent asked = shadowOf(sensors.getActivity()).getNextStartedActivityForResult().intent;
        // SDK_INT is a static field shared by everything in this run, so its value is kept for
        // restoring.
        int sdk = Build.VERSION.SDK_INT;
        // API level 30 is below Android 12 (API 31), where BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // were introduced.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // With nothing to request, the permission screen finishes during setup.
            assertTrue(Robolectric.buildActivity(PermissionActivity.class, asked).setup().get().isFinishing());
        } finally {
            // Restored in finally so that code running after this test sees the configured level
            // even when the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
