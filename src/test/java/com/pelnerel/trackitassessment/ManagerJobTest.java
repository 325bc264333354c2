package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.manager.ManagerServer;

/**
 * Jobs against the stand-in Manager web service: its server on a copy of its data, the app's host
 * with every permission granted, and the app's login check pointed at the server.
 */
public abstract class ManagerJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ManagerServer server;
    Application application;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = AppStarter.startManager(folder.newFolder("data"));
        application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        pointAtServer();
        AppStarter.trust(server.getPlacesCertificate());
    }

    private void pointAtServer() {
        prefs.edit().putString("loginCheckDomain", server.getBaseUrl()).putString("mapsApiDomain", server.getPlacesUrl())
                .putString("awsS3Endpoint", server.getS3().getUrl()).putString("internetProbe", "127.0.0.1:" + server.getPort())
                .putString("eventLogDomain", server.getEventLogUrl()).apply();
    }

    /**
     * Restarts the server on its port, with the data files as they are now (its other stand-ins
     * then on the ports beside it).
     */
    void restartServer() throws IOException {
        int port = server.getPort();
        server.stop();
        server = ManagerServer.start(port, new File(folder.getRoot(), "data"));
        pointAtServer();
    }

    /**
     * Restarts the server on its port after changing its company data file.
     */
    void changeCompanyData(String from, String to) throws Exception {
        File companies = new File(folder.getRoot(), "data/companies.xml");
        String text = new String(Files.readAllBytes(companies.toPath()), "UTF-8");
        assertTrue(text.contains(from));
        Files.write(companies.toPath(), text.replace(from, to).getBytes("UTF-8"));
        restartServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        AppStarter.endProcess();
    }
}
