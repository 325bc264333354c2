/*
 * Drives the settings screens opened from the main screen against the base class's local Manager
 * server and shared preferences. Typed web-service and user credentials pass and then fail the
 * login check. The connection test succeeds, then fails once the server stops. Proxy credentials
 * are withheld from a host's own challenge. A scanned configuration is decrypted with a passcode.
 * Service calls work through the authenticating proxy setup. runTest is the shared step: it opens
 * a test preference's dialog, waits for the outcome text and closes the dialog again, so the same
 * test can be run twice in a row.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnerel.trackitassessment.models.Routes;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;


/**
 * The server settings, from MainActivity's menu, against the stand-in Manager web service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ManagerJobTest {

    /**
     * Launches the app, builds the activity that follows the launcher, and opens the named
     * preference fragment on it.
     */
    private PreferenceFragment openSettings(String screen) throws Exception {
        return AppStarter.openSettings((MainActivity) AppStarter.next(AppStarter.launch(application).get()).get(), screen);
    }

    /**
     * EditTextPreference.setText persists the value to shared preferences, which is where the
     * tests that follow read it.
     */
    private static void type(PreferenceFragment screen, String key, String value) {
        ((EditTextPreference) screen.findPreference(key)).setText(value);
    }

    /**
     * Opens the dialog of a test preference, waits for its result text and closes it.
     */
    private static String runTest(PreferenceFragment screen, String key, String doneText) throws Exception {
        // The wait ends on either the expected text or "Failed", so a failing run returns its text
        // at once instead of timing out. The caller's assertEquals then reports it.
        DialogPreference test = (DialogPreference) screen.findPreference(key);
        test.performClick(screen.getPreferenceScreen());
        TextView result = test.getDialog().findViewById(R.id.textViewResult);
        AppStarter.waitFor(key, () -> result.getText().toString().contains(doneText)
                || result.getText().toString().contains("Failed"));
        ((AlertDialog) test.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to go away lets a later runTest on the same preference open a
        // fresh dialog and read a fresh result.
        AppStarter.waitFor("the dialog to close", () -> test.getDialog() == null);
        return result.getText().toString();
    }

    @Test
    public void webServiceSettingsLogInAndTestTheConnection() throws Exception {
        PreferenceFragment screen = openSettings("VigilManagerPreferencesFragment");
        type(screen, "vigilManagerWebSiteURL", server.getBaseUrl() + "DEMO/Website/");
        type(screen, "vigilManagerWebServiceURL", server.getBaseUrl() + "DEMO/Website/WebServices/ManagerService.asmx");
        type(screen, "vigilManagerWebServiceUsername", "demo-ws");
        type(screen, "vigilManagerWebServicePassword", "demo-ws-pass");
        type(screen, "ProxyUsername", "P1001");
        type(screen, "ProxyPassword", "demo1001");

        assertEquals("You are logged in successfully!", runTest(screen, "validationTest", "logged in"));
        // A successful login stores the flag as the string "true" and the user's display name.
        assertEquals("true", prefs.getString("vigilManagerLogin", ""));
        assertEquals("Alice Morgan", prefs.getString("user_logged_in", ""));

        // Only the proxy password changes, so the other typed values still reach the service and
        // the login is rejected.
        type(screen, "ProxyPassword", "wrong");
        assertEquals("Credentials are not valid. Please try again!", runTest(screen, "validationTest", "not valid"));

        PreferenceFragment connection = openSettings("ConnectionPreferencesFragment");
        assertEquals("Connection Successful", runTest(connection, "connectionTest", "Successful"));
        // With the server stopped, the next run ends on "Failed" even though "Successful" is
        // passed as the done text.
        server.stop();
        assertEquals("Connection Failed", runTest(connection, "connectionTest", "Successful"));
    }

    @Test
    public void connectionTestOffersTheProxyCredentialsToTheProxyOnly() throws Exception {
        // The server handler runs on the HTTP server's threads while the test thread reads the
        // list, hence a concurrent list.
        List<String> authorizations = new CopyOnWriteArrayList<>();
        // Port 0 takes any free local port, and backlog 0 uses the system default.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            // String.valueOf records a missing header as "null", so a request without credentials
            // shows up as the string "null".
            authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            // Every request is refused with 401, an NTLM challenge and no body (-1).
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        host.start();
        try {
            // apply updates the in-memory preferences at once, so the settings screen opened next
            // sees the proxy and URL.
            prefs.edit().putBoolean("connectionProxyRequiresAuth", true).putString("connectionProxyUsername", "proxy-user")
                    .putString("connectionProxyPassword", "proxy-pass").putString("connectionProxyDomain", "DEMO")
                    .putString("vigilManagerWebServiceURL", "http://127.0.0.1:" + host.getAddress().getPort() + "/").apply();
            assertEquals("Connection Failed", runTest(openSettings("ConnectionPreferencesFragment"), "connectionTest", "Successful"));
            // The host itself asked: its challenge is not answered with the proxy's credentials
            assertEquals(Arrays.asList("null"), authorizations);
        } finally {
            // Stops the server without waiting for open exchanges.
            host.stop(0);
        }
    }

    @Test
    public void scannedConfigurationIsDecryptedWithThePasscode() throws Exception {
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        // Registers a package under the scanner's name in the shadow package manager before the
        // settings open.
        shadowOf(application.getPackageManager()).installPackage(scanner);
        PreferenceFragment screen = openSettings("VigilManagerPreferencesFragment");
        screen.findPreference("autoConfigVigilManager").performClick(screen.getPreferenceScreen());
        // Clicking the auto-config preference starts an activity, and its intent builds
        // AutoConfigVigilManagerActivity.
        Intent autoConfig = shadowOf(screen.getActivity()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AutoConfigVigilManagerActivity.class, autoConfig).setup().get();

        // The scanner app reads the code and hands back its text
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen asked for a scan with a result.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        String site = server.getBaseUrl() + "DEMO/Website/";
        String service = site + "WebServices/ManagerService.asmx";
        Cipher cipher = Cipher.getInstance("DES");
        // The key is the UTF-8 bytes of the passcode's lowercase MD5 hex. DESKeySpec uses the
        // first 8 of those 32 bytes. Plain "DES" selects the provider's default mode and padding
        // for both sides.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md5Hex("4711"))));
        // The scanned text is "1|" followed by Base64 of the encrypted
        // "site|service|user|password".
        String text = "1|" + Base64.getEncoder().encodeToString(cipher.doFinal(
                (site + "|" + service + "|demo-ws|demo-ws-pass").getBytes(StandardCharsets.UTF_8)));
        // Hands the text back as the scanner's SCAN_RESULT extra, as if the scan succeeded.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));

        // A wrong passcode only shows a toast and leaves the activity open, so a second attempt
        // can follow.
        enterPasscode("0000");
        assertEquals("Incorrect Passcode", ShadowToast.getTextOfLatestToast());
        enterPasscode("4711");
        assertTrue(activity.isFinishing());
        assertEquals(site, prefs.getString("vigilManagerWebSiteURL", ""));
        assertEquals(service, prefs.getString("vigilManagerWebServiceURL", ""));
        assertEquals("demo-ws", prefs.getString("vigilManagerWebServiceUsername", ""));
        assertEquals("demo-ws-pass", prefs.getString("vigilManagerWebServicePassword", ""));
    }

    private static void enterPasscode(String passcode) throws Exception {
        // Takes whichever alert dialog was shown last, so each call acts on the current passcode
        // prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(passcode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.waitFor("the passcode's check", () -> true);
    }

    /**
     * Formats each digest byte as two lowercase hex digits. b & 0xff widens the byte without its
     * sign, so -1 gives 255 and prints as "ff". The 16-byte digest becomes 32 ASCII bytes.
     */
    private static byte[] md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void serviceCallsGoThroughTheAuthenticatingProxyTransport() throws Exception {
        // The helper's proxy setting is static and applies to the service call that follows.
        VigilManagerWebServicesHelper.configureProxy(true, "P1001", "demo1001", "", "DEMO");

        ArrayList<Routes> routes = VigilManagerWebServicesHelper.getRouteDetails(
                server.getBaseUrl() + "DEMO/Website/WebServices/ManagerService.asmx", "demo-ws", "demo-ws-pass");
        // Three routes come back from the server's data through that proxy setup.
        assertEquals(3, routes.size());
    }
}
