/*
 * Robolectric tests of three small dialogs: the About dialog from MainActivity's menu, the
 * changelog shown on a first launch, and AlertDialogActivity's message. Each test hosts the
 * application with all permissions and reaches the dialog through AppStarter.
 * ShadowDialog.getLatestDialog or a fragment tag gives access to the dialog. The process is ended
 * after each test so launch state such as the changelog's does not carry over.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.exceptions.AlertDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The small dialogs: About from MainActivity's menu, the changelog of a first run, and the alert
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @After
    public void endProcess() throws Exception {
        AppStarter.endProcess();
    }

    /**
     * Reads a TextView in the dialog by id; it throws if the id is absent.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndTheDatabaseSize() throws Exception {
        Application application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        // launch gives the first activity; next takes the activity it started, which is
        // MainActivity.
        MainActivity main = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        shadowOf(main).clickMenuItem(R.id.itemAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0 (1)", text(about, R.id.textViewAppVersion));
        // The expected version is read from the database file itself, opened read-only and closed
        // by the try block.
        File database = application.getDatabasePath("VigilAssessment.sqlite");
        int version;
        try (SQLiteDatabase file = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            version = file.getVersion();
        }
        // Size in KB is bytes divided by 1024, shown with grouping and at most one decimal. For
        // example, 20480 bytes shows "20" and 21000 bytes gives 20.507... shown as "20.5".
        assertEquals("Database Version " + version + " (" + new DecimalFormat("#,##0.#").format(database.length() / 1024.0) + " KB)",
                text(about, R.id.textViewDbVersion));
        about.findViewById(R.id.buttonClose).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void theChangelogShowsItsSectionsOnceForAVersion() throws Exception {
        Application application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        MainActivity main = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        // The changelog is found as a DialogFragment under the "changelog" tag.
        DialogFragment changelog = (DialogFragment) AppStarter.shown(main, "changelog");
        ViewGroup content = changelog.getView().findViewById(R.id.content);
        List<String> lines = new ArrayList<>();
        // Only TextView children are collected, in layout order, so the version, heading and entry
        // lines are compared as a list.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                lines.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(List.of("1.0", "First release", "Assessment forms, scored sessions, event log, task lists and chat."), lines);
        changelog.getDialog().findViewById(R.id.dismiss_button).performClick();

        // A second launch on the same application; after the dismissal, no changelog fragment must
        // be shown for the same version.
        MainActivity again = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        assertNull(AppStarter.shown(again, "changelog"));
    }

    @Test
    public void theAlertScreenShowsItsMessageUntilOk() throws Exception {
        Application application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        // The message is passed in the "message_body" extra.
        Intent intent = new Intent(application, AlertDialogActivity.class).putExtra("message_body", "The form could not be read.");
        // setup takes the activity through create, start and resume, so its dialog is already
        // showing.
        Activity alert = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The form could not be read.", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so that work posted by the click runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }
}
