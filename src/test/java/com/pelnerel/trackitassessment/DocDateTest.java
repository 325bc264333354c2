/*
 * Robolectric tests of the documents screen opened from MainActivity's menu. They cover browsing
 * nested folders and going back, downloading a document and opening it through the app's file
 * provider, the message when no viewer exists, recreation, update and offline fetches. Static
 * helpers read the names shown in the two RecyclerViews from their attached child views, skipping
 * the document list's header row. Each step waits with AppStarter.waitFor, because the lists fill
 * asynchronously. Two tests call DocDateRepository directly and read back what it stored through
 * DatabaseManager's helper.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.docdate.DocDateActivity;
import com.pelnerel.trackitassessment.docdate.DocDateRepository;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.GenericFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The documents screen of the main menu against the stand-in Manager web service (its document
 * categories and documents) and the S3 stand-in (the documents' files).
 */
@RunWith(RobolectricTestRunner.class)
public class DocDateTest extends ManagerJobTest {

    static DocDateActivity openDocuments(MainActivity main) throws Exception {
        // The menu click starts DocDateActivity; the screen counts as open only once its two top
        // folders are shown.
        shadowOf(main).clickMenuItem(R.id.itemDocDate);
        DocDateActivity documents = (DocDateActivity) AppStarter.next(main).get();
        AppStarter.waitFor("the categories", () -> folders(documents).size() == 2);
        return documents;
    }

    static RecyclerView list(DocDateActivity documents, int id) {
        return documents.findViewById(id);
    }

    /** The names shown in the folder list. */
    static List<String> folders(DocDateActivity documents) {
        RecyclerView list = list(documents, R.id.categoryList);
        List<String> names = new ArrayList<>();
        // Only child views currently attached are read, so names come from rows that have been
        // laid out. A missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.docFolderText)).getText().toString());
        }
        return names;
    }

    /** The names shown in the document list (its header row left out). */
    static List<String> documents(DocDateActivity documents) {
        RecyclerView list = list(documents, R.id.docList);
        List<String> names = new ArrayList<>();
        // Index 0 is the header row, so reading starts at 1. A list that is not visible gives an
        // empty result, which lets waits tell "not shown" from "shown".
        for (int i = 1; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.docName)).getText().toString());
        }
        return names;
    }

    static void openFolder(DocDateActivity documents, String name) {
        RecyclerView list = list(documents, R.id.categoryList);
        // A folder name that is not shown gives index -1; getChildAt then returns null and the
        // click throws.
        list.getChildAt(folders(documents).indexOf(name)).performClick();
    }

    @Test
    public void foldersWithinFoldersShowTheirDocumentsAndGoBack() throws Exception {
        DocDateActivity documents = openDocuments(AppStarter.loggedIn(application, "P1001", "demo1001"));
        assertEquals(List.of("Policies", "Training"), folders(documents));
        // A folder: itself on top with its sub-folder, the documents of all below it
        openFolder(documents, "Policies");
        // Policies lists three documents, which include those of folders nested below it.
        AppStarter.waitFor("the Policies folder", () -> folders(documents).equals(List.of("Policies", "Safety"))
                && documents(documents).size() == 3);
        openFolder(documents, "Safety");
        AppStarter.waitFor("the Safety folder", () -> folders(documents).equals(List.of("Safety", "Winter operations"))
                && documents(documents).equals(List.of("Incident reporting", "Snow and ice driving")));
        openFolder(documents, "Winter operations");
        AppStarter.waitFor("the Winter operations documents", () -> documents(documents).equals(List.of("Snow and ice driving")));
        // The opened folder's back arrow: the top folders again
        list(documents, R.id.categoryList).getChildAt(0).findViewById(R.id.folderIcon).performClick();
        AppStarter.waitFor("the top folders", () -> folders(documents).equals(List.of("Policies", "Training")));
    }

    @Test
    public void backInAnOpenedFolderShowsTheTopFoldersAgain() throws Exception {
        DocDateActivity documents = openDocuments(AppStarter.loggedIn(application, "P1001", "demo1001"));
        openFolder(documents, "Policies");
        AppStarter.waitFor("the Policies folder", () -> folders(documents).equals(List.of("Policies", "Safety")));
        documents.onBackPressed();
        AppStarter.waitFor("the top folders", () -> folders(documents).equals(List.of("Policies", "Training")));
        // Back inside a folder returns to the top folders without finishing the screen.
        assertFalse(documents.isFinishing());
    }

    @Test
    public void aDocumentInANestedFolderIsDownloadedAndOpened() throws Exception {
        DocDateActivity documents = openDocuments(AppStarter.loggedIn(application, "P1001", "demo1001"));
        openFolder(documents, "Policies");
        AppStarter.waitFor("the documents", () -> documents(documents).contains("Snow and ice driving"));
        // Adding 1 skips the header row to reach the child view of that document.
        int row = documents(documents).indexOf("Snow and ice driving") + 1;
        list(documents, R.id.docList).getChildAt(row).findViewById(R.id.btn_viewAttachment).performClick();
        // peek polls without consuming; getNextStartedActivity then takes the intent off the
        // queue.
        AppStarter.waitFor("the viewer", () -> shadowOf(documents).peekNextStartedActivity() != null);
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.pelnerel.trackitassessment.provider", view.getData().getAuthority());
        // The viewer finds the downloaded file through the app's file provider: the S3 stand-in's file
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.pelnerel.trackitassessment.provider";
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(GenericFileProvider.class).create(provider);
        File stored = new File(folder.getRoot(), "data/s3/event-logg-bucket/DEMO/DocumentComplianceFolder/snow-and-ice.txt");
        File downloaded = new File(documents.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "snow-and-ice.txt");
        // A query with a null projection on a FileProvider Uri returns the display name and size
        // columns, read here from the first row.
        try (Cursor found = application.getContentResolver().query(view.getData(), null, null, null, null)) {
            found.moveToFirst();
            assertEquals(downloaded.getName(), found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(downloaded.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The downloaded copy in the app's external Downloads folder must match the stored S3 file
        // byte for byte as text.
        assertEquals(Files.readString(stored.toPath()), Files.readString(downloaded.toPath()));
    }

    @Test
    public void aDocumentWithNoViewerInstalledOnlyTellsSo() throws Exception {
        DocDateActivity documents = openDocuments(AppStarter.loggedIn(application, "P1001", "demo1001"));
        openFolder(documents, "Policies");
        AppStarter.waitFor("the documents", () -> documents(documents).contains("Snow and ice driving"));
        // No app on the device opens the file
        shadowOf(application).checkActivities(true);
        int row = documents(documents).indexOf("Snow and ice driving") + 1;
        list(documents, R.id.docList).getChildAt(row).findViewById(R.id.btn_viewAttachment).performClick();
        // The test passes only when that failure ends in this toast.
        AppStarter.waitFor("the message", () -> "No app found to open this file".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecreatedScreenShowsItsListsOnce() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        shadowOf(main).clickMenuItem(R.id.itemDocDate);
        // The controller is kept so the same screen can be recreated below.
        ActivityController<? extends Activity> screen = AppStarter.next(main);
        AppStarter.waitFor("the categories", () -> folders((DocDateActivity) screen.get()).size() == 2);
        // As on a rotation
        screen.recreate();
        DocDateActivity documents = (DocDateActivity) screen.get();
        AppStarter.waitFor("the categories again", () -> folders(documents).size() == 2);
        // One child in each container shows that the recreated screen did not add a second
        // fragment on top of the restored one.
        assertEquals(1, ((ViewGroup) documents.findViewById(R.id.fragmentCards)).getChildCount());
        assertEquals(1, ((ViewGroup) documents.findViewById(R.id.fragmentDocs)).getChildCount());
    }

    @Test
    public void updateBringsTheServersNewFolders() throws Exception {
        DocDateActivity documents = openDocuments(AppStarter.loggedIn(application, "P1001", "demo1001"));
        File data = new File(folder.getRoot(), "data/DEMO/documents.xml");
        // A new top-level category is appended inside the Documents root of the data file.
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("</Documents>",
                "<Category id=\"30\" name=\"Notices\"/></Documents>"));
        restartServer();
        EventLoggerTest.clickMenuItem(documents, R.menu.docdate_menu, R.id.itemUpdate);
        // The new folder must appear after the existing two.
        AppStarter.waitFor("the new folder", () -> folders(documents).equals(List.of("Policies", "Training", "Notices")));
    }

    @Test
    public void theNestedAnswerIsStoredAsATreeOfFolders() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        // Called on the test thread, so the folders are stored before the assertions read them.
        new DocDateRepository().fetchDocCards(application);
        // "Parent" is the key for top-level folders; each entry is name:hasChild as stored, "Yes"
        // or "No".
        assertEquals("Policies:Yes, Training:No", cards("Parent"));
        assertEquals("Safety:Yes", cards("10"));
        assertEquals("Winter operations:No", cards("11"));
        // With nothing stored under "12", joining an empty stream gives "".
        assertEquals("", cards("12"));
    }

    @Test
    public void offlineTheFetchOnItsBackgroundThreadFindsNothingAndSaysSo() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        // A null active network leaves the device with no connection.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // As the screen fetches: on a thread of its own, without a Looper
        DocDateRepository repository = new DocDateRepository();
        // supplyAsync runs on a ForkJoinPool thread that has no Looper. The sum of both result
        // sizes is 0 only when both fetches come back empty; get blocks until they finish.
        int found = CompletableFuture.supplyAsync(() -> repository.fetchDocCards(application).size()
                + repository.fetchDocs(application).size()).get();
        assertEquals(0, found);
        // The toast is still expected, even though the fetches ran away from the main thread.
        AppStarter.waitFor("the message", () -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stored folders under this parent, each with whether it has sub-folders. */
    private static String cards(String parent) {
        // Each stored card under the parent becomes name:hasChild, joined with ", ".
        return DatabaseManager.getInstance().getHelper().getDocCards(parent).stream()
                .map(card -> card.getCardName() + ":" + card.getHasChild()).collect(Collectors.joining(", "));
    }
}
