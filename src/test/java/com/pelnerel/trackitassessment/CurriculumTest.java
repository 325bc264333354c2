/*
 * Robolectric tests that drive the Curriculum section from the main screen into a curriculum's
 * table, with expected dates worked out from today. Before each test, the curricula data file
 * under the inherited temporary folder has its last-done records rewritten relative to
 * LocalDate.now(), and the server is restarted. Each test then logs in and goes through open,
 * which taps the first curriculum and waits on loaded. Cells are read through the table adapter,
 * and cellView finds the view whose tag is that same cell object. Because done and due both count
 * from the day the test runs, the expectations move with the clock.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.pelnerel.trackitassessment.curriculum.CurriculumActivity;
import com.pelnerel.trackitassessment.utilities.tableviewutil.TableView;
import com.pelnerel.trackitassessment.utilities.tableviewutil.adapter.AbstractTableAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import app.tableview.model.CellValue;
import app.tableview.model.RowItem;

/**
 * The Curriculum section: the curricula from the stand-in Manager web service
 * (data/DEMO/curricula.xml), a curriculum's person-by-form table of due dates with its filters,
 * and a cell opening the form's header for that person.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumTest extends ManagerJobTest {

    /**
     * Curriculum 1 (OPS: P1001, P1002, P1003, P1006; form 1001 every 365 days, 2001 every 180):
     * the forms last done so that one falls due in each bucket, one later and the rest never.
     */
    @Before
    public void lastDone() throws Exception {
        // The data file is the copy under the temporary folder root, so the rewrite touches only
        // this test's data.
        File file = new File(folder.getRoot(), "data/DEMO/curricula.xml");
        // Every self-closing Done element is stripped, with the whitespace before it, so only the
        // records built below remain. The interval change matches the exact attribute text, so it
        // depends on that attribute order in the file.
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replaceAll("\\s*<Done [^>]*/>", "")
                .replace("id=\"2001\" every=\"90\"", "id=\"2001\" every=\"180\"");
        // Worked due offsets: form 1001 every 365 days done 370, 360, 345 and 320 days ago gives
        // -5, 5, 20 and 45. Form 2001 every 180 days done 105 and 10 days ago gives 75 and 170. By
        // the tests, these are P1002 overdue, P1003 in 10, P1006 in 30, P1001 in 60, P1002 in 90,
        // and P1006 beyond 90.
        String done = done("102", "1001", 370) + done("103", "1001", 360) + done("106", "1001", 345)
                + done("101", "1001", 320) + done("102", "2001", 105) + done("106", "2001", 10);
        // The records go in just before the closing root tag so they stay inside the Curricula
        // element.
        Files.write(file.toPath(), xml.replace("</Curricula>", done + "</Curricula>").getBytes(StandardCharsets.UTF_8));
        // Restarted after the write, as every test here that edits a data file does before logging
        // in.
        restartServer();
    }

    @Test
    public void aCellOfTheCurriculumTableOpensTheFormForItsPerson() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        FormsTest.formUpdatePush(main);
        CurriculumActivity table = open(main);
        assertEquals("Operator Annual Compliance", ((TextView) table.findViewById(R.id.complianceText)).getText().toString());
        // Only P1002's form 2001, due in 75 days, falls in the 61 to 90 day period; P1006's at 170
        // days is later. The count of 1 shows that each bucket counts its own period, not
        // everything up to 90 days.
        assertEquals("1", ((TextView) table.findViewById(R.id.dueIn90Count)).getText().toString());
        AbstractTableAdapter<?, ?, ?> adapter = adapter(table);
        assertEquals(4, adapter.getRowHeaderItemCount());
        assertEquals("P1003", ((RowItem) adapter.getRowHeaderItem(2)).getRowNumber());
        // Column comes first in cell: column 0 is form 1001, and row 2 is P1003, done 360 days ago
        // every 365, so due(5).
        assertEquals(due(5), cell(adapter, 0, 2).getStatusText());
        // P1003 has no form 2001 record at all, so the unfiltered table shows this text instead of
        // a date.
        assertEquals("Unknown Status", cell(adapter, 1, 2).getStatusText());

        // A column header's long press gives its form's full title
        ((View) tableView(table).findViewById(R.id.columnHeaderTextView).getParent()).performLongClick();
        // findViewById returns the first column header, which is form 1001's; the long press on
        // its parent opens a dialog whose title is the full form name.
        assertEquals("Bus Operator Road Test", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Dismissed so that later calls to getLatestDialog are not fooled by a dialog that is
        // still showing.
        ShadowDialog.getLatestDialog().dismiss();

        // P1003's road test (form 1001): the header opens for the driver, and the cell is marked
        cellView(table, cell(adapter, 0, 2)).performClick();
        // peek leaves the intent queued, so AppStarter.next can still start the activity from it.
        Intent header = shadowOf(table).peekNextStartedActivity();
        assertEquals("Carla Diaz", header.getStringExtra("KEY_DRIVER_NAME"));
        PreAssessmentActivity form = (PreAssessmentActivity) AppStarter.next(table).get();
        assertEquals("Bus Operator Road Test", form.getTitle().toString());
        LinearLayout rows = form.findViewById(R.id.preAssessmentDetailsContainer);
        assertEquals("P1003", ((TextView) PreAssessmentTest.input(rows, 0).findViewById(R.id.autoText)).getText().toString());
        // The status is read from the same CellValue object as before the click, so the click
        // changes the adapter's item in place.
        assertEquals(1, cell(adapter, 0, 2).getStatus());
    }

    @Test
    public void eachFilterShowsThePeopleWithAFormDueInItsPeriod() throws Exception {
        CurriculumActivity table = open(AppStarter.loggedIn(application, "P1001", "demo1001"));
        // Parallel arrays indexed by bucket: person, column, and due offset expected under each
        // filter. For example, i = 4 is P1002's form 2001 (column 1) at 75 days.
        String[] people = {"P1002", "P1003", "P1006", "P1001", "P1002"};
        int[] forms = {0, 0, 0, 0, 1};
        int[] days = {-5, 5, 20, 45, 75};
        int[] buckets = {R.id.overDueRelativeClick, R.id.due10RelativeClick, R.id.due30RelativeClick,
                R.id.due60RelativeClick, R.id.due90RelativeClick};
        for (int i = 0; i < buckets.length; i++) {
            table.findViewById(buckets[i]).performClick();
            AbstractTableAdapter<?, ?, ?> adapter = loaded(table);
            assertEquals(1, adapter.getRowHeaderItemCount());
            assertEquals(people[i], ((RowItem) adapter.getRowHeaderItem(0)).getRowNumber());
            assertEquals(due(days[i]), cell(adapter, forms[i], 0).getStatusText());
            // 1 - forms[i] picks the other form's column, which a filter leaves blank even when
            // that form is due elsewhere. For example, at i = 4, P1002's overdue form 1001 shows
            // "".
            assertEquals("", cell(adapter, 1 - forms[i], 0).getStatusText());
        }
        table.findViewById(R.id.allTextView).performClick();
        // The all filter brings back the four people of the unfiltered table.
        assertEquals(4, loaded(table).getRowHeaderItemCount());
    }

    @Test
    public void aFilterWithNothingDueLeavesTheShownOneWhenTheTableComesBack() throws Exception {
        // P1001's road test done 10 days ago: nothing falls due in 31 to 60 days
        File file = new File(folder.getRoot(), "data/DEMO/curricula.xml");
        // The replaced text matches because both strings come from done with the same
        // LocalDate.now(). Done 10 days ago every 365, form 1001 falls due in 355 days, so P1001
        // leaves the 60-day period.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(done("101", "1001", 320), done("101", "1001", 10)));
        restartServer();
        CurriculumActivity table = open(AppStarter.loggedIn(application, "P1001", "demo1001"));
        assertEquals("0", ((TextView) table.findViewById(R.id.dueIn60Count)).getText().toString());
        table.findViewById(R.id.overDueRelativeClick).performClick();
        assertEquals(1, loaded(table).getRowHeaderItemCount());
        // A filter with a count of 0; the assertions below require the overdue rows to stay shown.
        table.findViewById(R.id.due60RelativeClick).performClick();
        // The table is left and shown again: still the overdue filter's row
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(table);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(table);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(table);
        // loaded waits for any reload that the restart starts before the adapter is read.
        AbstractTableAdapter<?, ?, ?> adapter = loaded(table);
        assertEquals(1, adapter.getRowHeaderItemCount());
        // P1002's form 1001, due 5 days ago, is the only overdue entry.
        assertEquals("P1002", ((RowItem) adapter.getRowHeaderItem(0)).getRowNumber());
    }

    /** The Curriculum section's first curriculum, opened by a tap on its row. */
    private static CurriculumActivity open(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Tab index 4 is the Curriculum section, whose fragment is then found under the
        // "Curriculum" tag.
        tabs.selectTab(tabs.getTabAt(4));
        RecyclerView list = AppStarter.shown(main, "Curriculum").getView().findViewById(R.id.curriculumRecyclerView);
        // The curricula arrive asynchronously, so the list is polled until it has at least one
        // item.
        AppStarter.waitFor("the curricula", () -> list.getAdapter().getItemCount() > 0);
        // A holder for position 0 is created and bound directly from the adapter rather than taken
        // from the laid-out list; its click starts CurriculumActivity.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        CurriculumActivity table = (CurriculumActivity) AppStarter.next(main).get();
        loaded(table);
        return table;
    }

    /** The table's adapter once its load has ended. */
    private static AbstractTableAdapter<?, ?, ?> loaded(CurriculumActivity table) throws Exception {
        // This relies on the table's load showing a dialog, the latest one, and waits until it is
        // no longer showing.
        AppStarter.waitFor("the table", () -> !ShadowDialog.getLatestDialog().isShowing());
        return adapter(table);
    }

    private static AbstractTableAdapter<?, ?, ?> adapter(CurriculumActivity table) {
        return tableView(table).getAdapter();
    }

    private static TableView tableView(CurriculumActivity table) {
        // The TableView is the first child of the table's frame layout.
        return (TableView) ((ViewGroup) table.findViewById(R.id.tableFrameLayout)).getChildAt(0);
    }

    private static CellValue cell(AbstractTableAdapter<?, ?, ?> adapter, int column, int row) {
        return (CellValue) adapter.getCellItem(column, row);
    }

    /** The view of the table that shows this cell. */
    private static View cellView(View view, CellValue cell) {
        // Identity comparison: a view matches only when its tag is this exact CellValue object,
        // not an equal one.
        if (view.getTag() == cell) {
            return view;
        }
        // Depth-first search over child views; a view that is not a ViewGroup ends the loop at
        // once. A null result means no view in the tree carries the cell.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cellView(((ViewGroup) view).getChildAt(i), cell);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View cellView(CurriculumActivity table, CellValue cell) {
        return cellView(tableView(table), cell);
    }

    private static String done(String pid, String form, int daysAgo) {
        // LocalDate.toString writes the ISO year-month-day form into the date attribute. For
        // example, done("102", "1001", 370) puts a date 370 days before today.
        return "<Done pid=\"" + pid + "\" form=\"" + form + "\" date=\"" + LocalDate.now().minusDays(daysAgo) + "\"/>";
    }

    /** The due date as the server sends it, this many days from today. */
    private static String due(int days) {
        // Two-digit day, English three-letter month and four-digit year joined by hyphens;
        // Locale.ENGLISH keeps the month name the same on any default locale.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH));
    }
}
