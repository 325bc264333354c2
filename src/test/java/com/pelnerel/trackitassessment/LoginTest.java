/*
 * Tests of login against the Manager web service that ManagerJobTest's server serves. A test
 * either reaches the main screen fresh through firstLogin (splash, main screen, changelog and the
 * first-login dialog) or starts already logged in, and then logs in again through the menu with
 * loginAgain. changeCompanyData edits the server's data beforehand, so a test can change the app
 * version, the web-service password or the company's modules. Outcomes are read from the stored
 * prefs, the latest toast, the database and the dialogs or activities that follow.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * The login jobs, from the app's start, against the stand-in Manager web service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ManagerJobTest {

    /**
     * Splash, main screen, the changelog's OK and the first-login dialog, typed in.
     */
    private MainActivity firstLogin(String company, String user, String password) throws Exception {
        // launch gives the splash screen's controller, and next moves on to the activity it
        // started. The cast holds because that activity is the main screen.
        MainActivity main = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        AppStarter.firstLogin(main, company, user, password);
        return main;
    }

    @Test
    public void firstLoginConfiguresTheServiceSyncsAndRestartsLoggedIn() throws Exception {
        MainActivity main = firstLogin("DEMO", "P1001", "demo1001");

        // The division dialog, tagged RouteSyncTask, appears only after the login and the route
        // sync have finished, so the prefs can be checked once it is shown.
        AppStarter.waitFor("the division dialog", () -> AppStarter.shown(main, "RouteSyncTask") != null);
        assertEquals("true", prefs.getString("vigilManagerLogin", ""));
        // The website URL is the server's base URL followed by the company code and "/Website/".
        assertEquals(server.getBaseUrl() + "DEMO/Website/", prefs.getString("vigilManagerWebSiteURL", ""));
        assertEquals("DEMO", prefs.getString("Company", ""));
        assertEquals("101", prefs.getString("newLoggedPId", ""));
        assertTrue(prefs.getBoolean("KEY_LIVE_TRACKING_AVAILABLE", false));
        assertEquals("DEMO-STANDIN-ACCESS-KEY", prefs.getString("AWS_ACCESS", ""));
        // At least one route must have been synced into the local database.
        assertTrue(DatabaseManager.getInstance().getHelper().getDao(com.pelnerel.trackitassessment.models.Routes.class).countOf() > 0);

        // Choosing a division finishes MainActivity and starts it again, and DIVISION_KEYS must
        // then hold the choice.
        AppStarter.chooseFirstDivision((DialogFragment) AppStarter.shown(main, "RouteSyncTask"));
        AppStarter.waitFor("MainActivity to restart", main::isFinishing);
        Activity restarted = AppStarter.next(main).get();
        assertTrue(restarted instanceof MainActivity);
        assertTrue(prefs.getString("DIVISION_KEYS", "").length() > 0);
    }

    private MainActivity loggedIn() throws Exception {
        return AppStarter.loggedIn(application, "P1001", "demo1001");
    }

    /**
     * MainActivity's login entry, the login dialog typed in.
     */
    private static void loginAgain(MainActivity main, String user, String password) throws Exception {
        // The menu item opens a dialog fragment tagged "login", which appears asynchronously,
        // hence the wait. Clicking login does not wait for the answer; each caller waits for the
        // outcome it expects.
        shadowOf(main).clickMenuItem(R.id.itemLogin);
        AppStarter.waitFor("the login dialog", () -> AppStarter.shown(main, "login") != null);
        View login = AppStarter.shown(main, "login").getView();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginAgainChecksTheServiceSyncsAndOffersANewerVersion() throws Exception {
        MainActivity main = loggedIn();
        // The server now offers version 2. The login flag is cleared so that only a new successful
        // login can set it back to "true".
        changeCompanyData("versionCode=\"1\"", "versionCode=\"2\"");
        prefs.edit().putString("vigilManagerLogin", "").apply();

        loginAgain(main, "P1001", "demo1001");
        AppStarter.waitFor("the main screen again", main::isFinishing);
        Activity next = AppStarter.next(main).get();
        assertTrue(next instanceof MainActivity);
        // The restarted main screen receives the served version code, 2, as AppUpdateAvailable.
        assertEquals(2, next.getIntent().getIntExtra("AppUpdateAvailable", 0));
        assertTrue("true".equalsIgnoreCase(prefs.getString("vigilManagerLogin", "")));
        // The user's name, as the server gives it, is stored on login.
        assertEquals("Alice Morgan", prefs.getString("user_logged_in", ""));
    }

    @Test
    public void anotherUserWithEmptyFieldsLogsInWithoutThem() throws Exception {
        MainActivity main = loggedIn();

        // P1002 differs from the P1001 logged in before, so UserChanged is set, and this user's
        // record leaves some fields empty.
        loginAgain(main, "P1002", "demo1002");
        AppStarter.waitFor("the main screen again", main::isFinishing);
        assertEquals("102", prefs.getString("newLoggedPId", ""));
        // The "-" default tells an empty phone, stored as "", apart from one that was never
        // stored.
        assertEquals("", prefs.getString("userPhone", "-"));
        assertEquals("ben.carter@demo.example", prefs.getString("userEmail", ""));
        assertTrue(prefs.getBoolean("UserChanged", false));
    }

    @Test
    public void loginAgainRefusesAWrongPasswordAndAnUnreachableServer() throws Exception {
        MainActivity main = loggedIn();

        loginAgain(main, "P1001", "wrong");
        AppStarter.waitFor("the refusal", () -> "false".equalsIgnoreCase(prefs.getString("vigilManagerLogin", "")));
        assertEquals("Credentials are not valid. Please try again!", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next login cannot connect. The old toast is reset first, so
        // the wait sees only the new one.
        server.stop();
        ShadowToast.reset();
        loginAgain(main, "P1001", "demo1001");
        AppStarter.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the message is fixed; the text after it is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IOException: Failed to connect Acme Portal."));
    }

    @Test
    public void serviceCredentialsThatNoLongerHoldLeadToTheFirstLogin() throws Exception {
        MainActivity main = loggedIn();
        // The app's stored web-service password no longer matches the server's, so the login goes
        // back to the first-login dialog with this toast.
        changeCompanyData("password=\"demo-ws-pass\"", "password=\"changed-ws-pass\"");

        loginAgain(main, "P1001", "demo1001");
        AppStarter.waitFor("the first-login dialog", () -> AppStarter.shown(main, "firstLogin") != null);
        assertEquals("Invalid Web services details, Please re-login with Company Name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingModulePermissionsStopTheLogin() throws Exception {
        // Removing the company's modules attribute makes the permission fetch fail after the
        // credentials are accepted.
        changeCompanyData("name=\"Demo Transit Co.\" modules=\"ChatManagement,DeviceLiveTracking\"", "name=\"Demo Transit Co.\"");
        MainActivity main = firstLogin("DEMO", "P1001", "demo1001");

        AppStarter.waitFor("the message", () -> "Please contact acme support error while fetching permission.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", prefs.getString("vigilManagerLogin", ""));
        // Without permissions the login is stored as "false" and the division dialog never opens.
        assertEquals(null, AppStarter.shown(main, "RouteSyncTask"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        MainActivity main = firstLogin("DEMO", "P1001", "wrong");

        AppStarter.waitFor("the refusal", () -> "false".equals(prefs.getString("vigilManagerLogin", "")));
        assertEquals("Credentials are not valid. Please try again!", ShadowToast.getTextOfLatestToast());
        // A refused first login stores no web-service URL.
        assertTrue(prefs.getString("vigilManagerWebServiceURL", "").isEmpty());
    }

    @Test
    public void theFirstLoginDialogMadeAnewWithItsScreenChecksOnTheFirstTap() throws Exception {
        ActivityController<? extends Activity> screen = AppStarter.next(AppStarter.launch(application).get());
        MainActivity main = (MainActivity) screen.get();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("changelog")).getDialog().findViewById(R.id.dismiss_button).performClick();
        AppStarter.waitFor("the first-login dialog", () -> AppStarter.shown(main, "firstLogin") != null);

        // The screen turned: Android makes its fragments anew with their empty constructors
        AppStarter.sendFirstLogin((MainActivity) screen.recreate().get(), "DEMO", "P1001", "wrong");
        AppStarter.waitFor("the refusal", () -> "false".equals(prefs.getString("vigilManagerLogin", "")));
        assertEquals("Credentials are not valid. Please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCompanyIsReportedAsTheAppSaysIt() throws Exception {
        // The server knows no company NOSUCH, so the login is refused with this message.
        firstLogin("NOSUCH", "P1001", "demo1001");

        AppStarter.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to connect Acme Portal. Please ensure Company Name is correct!!", ShadowToast.getTextOfLatestToast());
    }
}
