package com.pelnerel.trackitassessment;

import static com.pelnerel.trackitassessment.PreAssessmentTest.input;
import static com.pelnerel.trackitassessment.PreAssessmentTest.type;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelnerel.trackitassessment.utilities.swiftly.SwiftlyDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Swiftly button of a form's header (form 1001 offers Swiftly; company DEMO has it on): the
 * bus's last position from the stand-in Swiftly API fills the operator, route, block, direction
 * and location.
 */
@RunWith(RobolectricTestRunner.class)
public class SwiftlyTest extends ManagerJobTest {

    @Test
    public void theSwiftlyButtonFillsTheHeaderFromTheBusLastPosition() throws Exception {
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Bus Operator Road Test");
        // The login stored the Swiftly settings that the server hands out
        assertEquals(server.getBaseUrl() + "swiftly", prefs.getString("KEY_SWIFTLY_BASE_URL", ""));
        LinearLayout rows = header.findViewById(R.id.preAssessmentDetailsContainer);

        openSwiftlyDialog(header);
        assertEquals("Bus[North Depot]", ((TextView) input(rows, 6)).getText().toString());
        swiftlyDialog(header).getView().findViewById(R.id.posButton).performClick();

        // Its last position: the operator by secondary id EMP-0103, Route 10, block, direction, place
        EditText operator = input(rows, 0).findViewById(R.id.autoText);
        TextView location = (TextView) input(rows, 12);
        TextView direction = (TextView) input(rows, 9);
        // (the fill writes them in turn: the direction is the last)
        AppStarter.waitFor("the Swiftly values", () -> direction.getText().length() > 0
                && operator.getText().toString().equals("P1003"));
        assertEquals("Carla J Diaz", ((TextView) input(rows, 1)).getText().toString());
        assertEquals("Route 10,Downtown Loop", ((TextView) input(rows, 7)).getText().toString());
        assertEquals("1042", ((TextView) input(rows, 8)).getText().toString());
        assertEquals("Outbound", direction.getText().toString());
        assertEquals("43.6532 , -79.3832", location.getText().toString());
    }

    /**
     * The header restored with the Swiftly dialog open (a rotation): what opened the dialog is
     * lost, so it closes.
     */
    @Test
    public void theSwiftlyDialogRestoredByTheSystemCloses() throws Exception {
        PreAssessmentActivity header = PreAssessmentTest.openForm(application, "Bus Operator Road Test");
        openSwiftlyDialog(header);
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(header, saved);
        PreAssessmentActivity restored = Robolectric.buildActivity(PreAssessmentActivity.class, header.getIntent()).setup(saved).get();
        AppStarter.waitFor("the dialog to close", () -> restored.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SwiftlyDialogFragment));
    }

    /**
     * The bus typed in its header row that carries the Swiftly button, and the button tapped.
     */
    private static void openSwiftlyDialog(PreAssessmentActivity header) throws Exception {
        View vehicle = input(header.findViewById(R.id.preAssessmentDetailsContainer), 5);
        type(vehicle.findViewById(R.id.autoText), "Bus 101");
        vehicle.findViewById(R.id.swiftlyButton).performClick();
        AppStarter.waitFor("the Swiftly dialog", () -> swiftlyDialog(header) != null);
    }

    private static SwiftlyDialogFragment swiftlyDialog(PreAssessmentActivity header) {
        for (Fragment fragment : header.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwiftlyDialogFragment && fragment.getView() != null) {
                return (SwiftlyDialogFragment) fragment;
            }
        }
        return null;
    }
}
