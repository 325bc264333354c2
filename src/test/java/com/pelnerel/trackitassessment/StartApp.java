package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (scripts/start.sh): starts the app from its launcher as a user with every
 * permission granted would, follows it to the main screen and each of its sections, and saves a
 * screenshot of every screen and dialog to target/screens/, printing the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        ActivityController<? extends Activity> controller = AppStarter.launch(AppStarter.host(AppStarter.ALL_PERMISSIONS));
        Activity activity = controller.get();
        while (activity != null) {
            ShadowLooper.idleMainLooper();
            save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                    dialog.dismiss();
                }
            }
            ShadowLooper.idleMainLooper();
            if (activity instanceof MainActivity) {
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
