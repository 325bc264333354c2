package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.places.PlacesServer;

/**
 * The start command (scripts/start.sh): starts the app from its launcher as a user with every
 * permission granted would, follows it to the main screen and each of its sections, and saves a
 * screenshot of every screen and dialog to target/screens/, printing the texts on it. With the
 * system property manager.url the login check goes to that Manager web service (the stand-in that
 * the start command runs), with places.url the bus stop search goes to the Places stand-in that it
 * runs beside it, with eventlog.url the event log to the event-log stand-in, and with
 * login=COMPANY/USER/PASSWORD the first run logs in with them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Application application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        if (System.getProperty("manager.url") != null) {
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString("loginCheckDomain", System.getProperty("manager.url"))
                    .putString("baseAppsDomain", System.getProperty("manager.url"))
                    .putString("scannerAppUrl", System.getProperty("manager.url") + "BaseApps/BarcodeScanner.apk").apply();
        }
        if (System.getProperty("places.url") != null) {
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString("mapsApiDomain", System.getProperty("places.url")).apply();
            AppStarter.trust(PlacesServer.certificate(PlacesServer.KEY_STORE));
        }
        if (System.getProperty("s3.url") != null) {
            // The S3 stand-in, whose port also answers the submission's connection probe
            PreferenceManager.getDefaultSharedPreferences(application).edit().putString("awsS3Endpoint", System.getProperty("s3.url"))
                    .putString("internetProbe", System.getProperty("s3.url").replaceFirst("^http://", "")).apply();
        }
        if (System.getProperty("eventlog.url") != null) {
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString("eventLogDomain", System.getProperty("eventlog.url")).apply();
        }
        String[] login = System.getProperty("login", "").split("/");
        ActivityController<? extends Activity> controller = AppStarter.launch(application);
        Activity activity = controller.get();
        while (activity != null) {
            ShadowLooper.idleMainLooper();
            String name = activity.getClass().getSimpleName();
            save(name, activity.getWindow().getDecorView());
            if (activity instanceof MainActivity && login.length == 3 && AppStarter.shown((MainActivity) activity, "changelog") != null) {
                MainActivity main = (MainActivity) activity;
                saveDialogs(activity, false);
                AppStarter.firstLogin(main, login[0], login[1], login[2]);
                ShadowLooper.idleMainLooper();
                saveDialogs(activity, false);
                AppStarter.waitFor("the division dialog", () -> AppStarter.shown(main, "RouteSyncTask") != null);
                saveDialogs(activity, false);
                AppStarter.chooseFirstDivision((DialogFragment) AppStarter.shown(main, "RouteSyncTask"));
                AppStarter.waitFor("the main screen to restart", main::isFinishing);
                login = new String[0];
            } else {
                saveDialogs(activity, true);
            }
            ShadowLooper.idleMainLooper();
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.sectionTabs);
                for (int i = 1; i < tabs.getTabCount(); i++) {
                    tabs.selectTab(tabs.getTabAt(i));
                    ShadowLooper.idleMainLooper();
                    save("MainActivity-" + tabs.getTabAt(i).getText(), activity.getWindow().getDecorView());
                }
            }
            ActivityController<? extends Activity> next = AppStarter.next(activity);
            activity = next == null ? null : next.get();
        }
    }

    /**
     * Saves each dialog of the activity that is showing, and closes it when asked to.
     */
    private void saveDialogs(Activity activity, boolean dismiss) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)) {
                save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        }
    }

    private void save(String name, View root) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replaceAll("[^\\w-]", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + file + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
