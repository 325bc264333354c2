package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import com.pelnerel.trackitassessment.services.LocationUpdateService;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import app.assessment.confirmation.EventConfirmationDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The assessment screen, on a road test begun from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest extends ManagerJobTest {

    /**
     * The road test's header filled and started: its assessment screen.
     */
    static AssessmentActivity begin(android.app.Application application) throws Exception {
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Bus Operator Road Test");
        PreAssessmentTest.fillRoadTestHeader(header);
        shadowOf(header).clickMenuItem(R.id.itemStartAssessment);
        // The location service binds with its own binder (its track is the sessions' job)
        Intent service = new Intent(application, LocationUpdateService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(application, LocationUpdateService.class),
                Robolectric.buildService(LocationUpdateService.class).get().onBind(service));
        return (AssessmentActivity) AppStarter.next(header).get();
    }

    /**
     * The pager turned to the page at this position: the items list of its first category.
     */
    static ListView turnTo(AssessmentActivity screen, int page) throws Exception {
        ((ViewPager) screen.findViewById(R.id.viewPagerAssessmentPages)).setCurrentItem(page);
        ListView items = screen.findViewById(R.id.listViewAssessmentItems);
        AppStarter.waitFor("the page's items", () -> items.getAdapter().getCount() > 0);
        return items;
    }

    /**
     * The row of the item whose name starts so, as the list draws it.
     */
    static View row(ListView items, String name) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (((TextView) row.findViewById(R.id.textViewItemName)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /**
     * The confirmation dialog that a tap on an item opened.
     */
    static EventConfirmationDialog confirmation(AssessmentActivity screen) throws Exception {
        AppStarter.waitFor("the confirmation dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") != null);
        return (EventConfirmationDialog) screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog");
    }

    static List<AssessmentEvent> events(AssessmentActivity screen) {
        AssessmentSession session = AssessmentActivity.currentAssessment.getAssessmentSessions().iterator().next();
        return DatabaseManager.getInstance().getAllEventsInSession(session);
    }

    @Test
    public void anItemTappedAndConfirmedIsStoredWithItsSessionAndTime() throws Exception {
        AssessmentActivity screen = begin(application);
        ListView items = turnTo(screen, 1);
        assertEquals("Exterior walk-around", ((TextView) screen.findViewById(R.id.textViewCategoryName)).getText().toString());

        Date before = new Date();
        row(items, "Tyres").findViewById(R.id.buttonPositive).performClick();
        confirmation(screen).getView().findViewById(R.id.acceptButton).performClick();
        AppStarter.waitFor("the dialog to close", () -> screen.getSupportFragmentManager().findFragmentByTag("EventConfirmationDialog") == null);

        List<AssessmentEvent> events = events(screen);
        assertEquals(1, events.size());
        assertEquals("E1101", events.get(0).getAssessmentFormItem().getItemId());
        assertEquals(1, events.get(0).getScore());
        assertTrue(!events.get(0).getTime().before(new Date(before.getTime() / 1000 * 1000)));
        assertEquals("1", ((Button) row(items, "Tyres").findViewById(R.id.buttonPositive)).getText().toString());
    }
}
