/*
 * Tests for the daily app update, driven through the real settings screen, alarm shadows and
 * notification manager with the inherited application, prefs and server fields. A time picked in
 * the settings arms an alarm aimed at AutoReciever. Firing it on a validated network leads to
 * AutoUpdateService, which downloads the newer apk from the fake S3 root and posts an offer whose
 * tap opens MainActivity with an install intent. Other tests cover the failure notice without a
 * network, a recreated main screen that must not reopen the installer, and a stored 12:15 AM being
 * armed at 00:15.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.preference.PreferenceFragment;

import com.pelnerel.trackitassessment.autoupdate.AutoReciever;
import com.pelnerel.trackitassessment.autoupdate.AutoUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * The daily update: the time set in the settings arms AutoReciever's alarm, which hands the update
 * to WorkManager once the network is up; its worker starts AutoUpdateService.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest extends ManagerJobTest {

    /**
     * Scans every scheduled alarm rather than peeking the next one, because the auto-clear alarm
     * is armed too and may come first; the last alarm whose saved intent targets AutoReciever
     * wins.
     */
    private ShadowAlarmManager.ScheduledAlarm updateAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // A one-slot array, since the lambda can only capture effectively final locals but must
        // hand the found alarm back.
        ShadowAlarmManager.ScheduledAlarm[] next = new ShadowAlarmManager.ScheduledAlarm[1];
        AppStarter.waitFor("the update alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (AutoReciever.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    next[0] = alarm;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * The daily alarm's broadcast, as the system sends it.
     */
    private void alarmFires() {
        // Sends the receiver's broadcast directly with the same component and action an alarm
        // would deliver, so no alarm has to be armed first.
        application.sendBroadcast(new Intent(application, AutoReciever.class)
                .setAction("com.pelnerel.trackitassessment.autoupdate.AutoReciever"));
    }

    @Test
    public void theUpdateTimeSetInTheSettingsDownloadsTheNewerApp() throws Exception {
        // Raises versionCode from 1 to 2; the apk is then placed under the folder named 2 so its
        // path matches that version.
        changeCompanyData("versionCode=\"1\"", "versionCode=\"2\"");
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        File apk = new File(server.getS3().getRoot(), application.getString(R.string.EventLoggBucket)
                + "/AppManagement/PelnerelAssessmentApp/2/PelnerelAssessment.apk");
        apk.getParentFile().mkdirs();
        // 5000 zero bytes; the downloaded file's length is checked against this count below to
        // show the whole file arrived.
        Files.write(apk.toPath(), new byte[5000]);
        // The device's network, validated as Android marks it
        ConnectivityManager network = application.getSystemService(ConnectivityManager.class);
        // The update waits for a network that is up, so the active network gets both INTERNET and
        // VALIDATED capabilities.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);

        // The update time picked in the settings: an hour from now
        PreferenceFragment screen = AppStarter.openSettings(main, "UpdateDataFragment");
        screen.findPreference("AutoUpdateKey").performClick(screen.getPreferenceScreen());
        // Runs the pending fragment transaction so the picker's dialog fragment can be found by
        // its tag on the next line.
        screen.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("preAssessmentTimePicker")).getDialog();
        Calendar at = Calendar.getInstance();
        // Near midnight the hour wraps, e.g. 23:40 becomes 00:40 tomorrow; only hour and minute
        // are compared below, so the date does not matter.
        at.add(Calendar.HOUR_OF_DAY, 1);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = updateAlarm();
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(at.get(Calendar.HOUR_OF_DAY), armed.get(Calendar.HOUR_OF_DAY));
        assertEquals(at.get(Calendar.MINUTE), armed.get(Calendar.MINUTE));

        shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // The alarm's path reaches WorkManager, whose worker starts the service; nextStarted picks
        // up that intent, and startCommand runs the service on it.
        Robolectric.buildService(AutoUpdateService.class, ManageAssessmentsTest.nextStarted(application, AutoUpdateService.class))
                .create().startCommand(0, 1);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        AppStarter.waitFor("the app update's notification", () -> shadowOf(notifications).getNotification(17027) != null);
        Notification offer = shadowOf(notifications).getNotification(17027);
        // Equal to the 5000 bytes written to the fake bucket, so the download into the app's
        // Download folder is complete.
        assertEquals(5000, new File(application.getExternalFilesDir("Download"), "PelnerelAssessment.apk").length());

        // Its tap opens the main screen, which asks Android to install the app
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(offer.contentIntent).getSavedIntent()).setup().get();
        Intent install = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theMainScreenOpenedToInstallTheUpdateDoesNotOpenTheInstallerAgainWhenRecreated() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        // An AppUpdate extra holding the apk's file Uri makes MainActivity ask for the install.
        Intent opens = new Intent(application, MainActivity.class)
                .putExtra("AppUpdate", Uri.fromFile(new File(application.getExternalFilesDir("Download"), "PelnerelAssessment.apk")));
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, opens).setup();
        assertEquals(Intent.ACTION_VIEW, shadowOf(opened.get()).getNextStartedActivity().getAction());
        // recreate rebuilds the activity with the same intent; null shows the new instance started
        // nothing.
        assertNull(shadowOf(opened.recreate().get()).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheAlarmOnlyTellsTheUpdateFailed() throws Exception {
        // A stored time in the picker's h:mm AM/PM form, so the receiver has a time to work with.
        prefs.edit().putString("AutoUpdateKey", "9:30 PM").apply();
        // No active network info stands for a device with no connection.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        alarmFires();
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        AppStarter.waitFor("the failure's notification", () -> shadowOf(notifications).getNotification(17025) != null);
        assertEquals("No internet connection, auto updates failed",
                shadowOf(shadowOf(notifications).getNotification(17025)).getContentText().toString());
        // No work with this tag was enqueued, so the failed attempt hands nothing to WorkManager.
        assertTrue(androidx.work.WorkManager.getInstance(application).getWorkInfosByTag("SyncDataWorkerClass").get().isEmpty());
    }

    @Test
    public void theNextAlarmOfTwelveFifteenAmIsAtQuarterPastMidnight() throws Exception {
        // As the settings' time picker stores 00:15
        prefs.edit().putString("AutoUpdateKey", "12:15 AM").apply();
        alarmFires();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(updateAlarm().triggerAtTime);
        // On a 12-hour clock 12:15 AM is hour 0, not 12, so the parse must map 12 AM to 0 for the
        // alarm to land at quarter past midnight.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
    }
}
