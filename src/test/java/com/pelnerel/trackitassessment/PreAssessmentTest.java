package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelnerel.trackitassessment.models.AssessmentForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.manager.ManagerServer;

/**
 * Filling a form's header in PreAssessmentActivity, opened from the New assessment section.
 */
@RunWith(RobolectricTestRunner.class)
public class PreAssessmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ManagerServer server;
    private Application application;

    @Before
    public void startServer() throws Exception {
        server = AppStarter.startManager(folder.newFolder("data"));
        application = AppStarter.host(AppStarter.ALL_PERMISSIONS);
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("loginCheckDomain", server.getBaseUrl()).apply();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        AppStarter.endProcess();
    }

    /**
     * Logged in, with the forms downloaded: the card of the named form, clicked.
     */
    private PreAssessmentActivity openForm(String name) throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        FormsTest.formUpdatePush(main);
        AdapterView<?> grid = main.findViewById(R.id.formsGrid);
        AppStarter.waitFor("the forms", () -> grid.getAdapter() != null && !grid.getAdapter().isEmpty());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AssessmentForm) grid.getAdapter().getItem(i)).getFormName().equals(name)) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return Robolectric.buildActivity(PreAssessmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anEmptyMandatoryFieldKeepsTheAssessmentFromStarting() throws Exception {
        PreAssessmentActivity header = openForm("Bus Operator Road Test");
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);
        assertEquals(21, rows.getChildCount());

        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        assertEquals("Operator number is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(header).getNextStartedActivity());
        assertTrue(!header.isFinishing());
    }
}
