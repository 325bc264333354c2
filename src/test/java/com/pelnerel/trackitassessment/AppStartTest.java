/*
 * Starts the app through AppStarter as a launcher would and checks where the start leads for
 * different sets of granted permissions. Each test grants permissions with AppStarter.host,
 * launches the manifest's launcher activity and follows the activities it starts with
 * AppStarter.next. The @After hook clears the app's process-wide singletons, since all tests run
 * in one Robolectric sandbox and the next start must make them anew.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.assessment.confirmation.LocationAccessDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void endProcess() throws Exception {
        AppStarter.endProcess();
    }

    @Test
    public void launcherOpensMainScreenWithItsSections() throws Exception {
        // With every permission granted the splash screen finishes at once and hands over to
        // MainActivity.
        Application application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        Activity splash = AppStarter.launch(application).get();
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(splash.isFinishing());

        Activity main = AppStarter.next(splash).get();
        assertTrue(main instanceof MainActivity);
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Five section tabs; the fragment tagged NewAssessment exists from the start, and
        // selecting the tab at index 1 adds the one tagged ManageAssessments.
        assertEquals(5, tabs.getTabCount());
        assertNotNull(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("NewAssessment"));

        tabs.selectTab(tabs.getTabAt(1));
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag("ManageAssessments").isAdded());
    }

    @Test
    public void deniedCameraAndMicrophoneStillLeadToTheMainScreen() throws Exception {
        // Only the two location permissions granted: the splash screen then asks for the camera
        // and the microphone together, in that order.
        Application application = AppStarter.host(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = AppStarter.launch(application).get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        String[] media = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(media, request.requestedPermissions);

        // Both refused: the splash screen still finishes and MainActivity follows, so neither
        // permission is needed to go on.
        splash.onRequestPermissionsResult(request.requestCode, media,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertTrue(AppStarter.next(splash).get() instanceof MainActivity);
    }

    @Test
    public void withoutLocationTheLauncherExplainsWhyItIsNeeded() throws Exception {
        // With no permission granted the splash screen shows LocationAccessDialog and does not
        // finish.
        Application application = AppStarter.host();
        Activity splash = AppStarter.launch(application).get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocationAccessDialog);
        assertTrue(dialog.isShowing());
        assertTrue(!splash.isFinishing());

        // Its button asks for the location permissions
        dialog.findViewById(R.id.btn_TurnOn).performClick();
        // The dialog's button asks for fine and then coarse location and closes the dialog.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertTrue(!dialog.isShowing());
    }
}
