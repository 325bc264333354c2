/*
 * Checks the app's SQLite schema in two ways: that starting the app creates the expected tables
 * and columns, and that the helper's upgrade from version 63 to 66 puts back what a version-63
 * database lacks. Before each test the app is hosted and the writable database is taken from the
 * shared DatabaseManager helper. After each test the process is ended so the next test starts
 * fresh. hasTable looks in sqlite_master and hasColumn reads a query's column names.
 */
package com.pelnerel.trackitassessment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {

    @After
    public void endProcess() throws Exception {
        AppStarter.endProcess();
    }

    /**
     * Set anew before every test and used by the helpers and by the direct onUpgrade call.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void startApp() {
        AppStarter.host();
        helper = DatabaseManager.getInstance().getHelper();
        db = helper.getWritableDatabase();
    }

    private boolean hasTable(String name) {
        // COLLATE NOCASE matches table names regardless of case, so mixed-case names such as
        // TABLE_EmployeeDetails are found either way.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE", new String[]{name})) {
            return c.moveToFirst();
        }
    }

    private boolean hasColumn(String table, String column) {
        // LIMIT 0 returns no rows, but the cursor still knows every column name, which is all
        // getColumnIndex needs. It returns -1 for a column that does not exist.
        try (Cursor c = db.rawQuery("SELECT * FROM `" + table + "` LIMIT 0", null)) {
            return c.getColumnIndex(column) >= 0;
        }
    }

    @Test
    public void startCreatesTheSchema() {
        for (String table : new String[]{"assessment", "assessmentform", "assessmentevent", "TABLE_EmployeeDetails",
                "TABLE_Assessments", "DocumentCard", "Document"}) {
            assertTrue(table, hasTable(table));
        }
        assertTrue(hasColumn("assessmentform", "isPdfForm"));
    }

    @Test
    public void upgradeFromVersion63ReachesTheCurrentSchema() {
        // These steps roll the schema back to version 63's shape. ALTER TABLE DROP COLUMN needs
        // SQLite 3.35 or later in the runtime.
        db.execSQL("ALTER TABLE assessmentform DROP COLUMN isPdfForm");
        db.execSQL("ALTER TABLE assessmentform DROP COLUMN isDVIForm");
        db.execSQL("ALTER TABLE assessment DROP COLUMN isDVIForm");
        db.execSQL("ALTER TABLE assessmentevent DROP COLUMN formCategoryId");
        db.execSQL("DROP TABLE DocumentCard");
        db.execSQL("DROP TABLE Document");
        // Confirms the rollback took effect, so the later assertTrue cannot pass on a table that
        // was never dropped.
        assertFalse(hasTable("Document"));

        // onUpgrade is called directly on the same database and connection source, running the
        // steps from 63 up to 66 without reopening the file.
        helper.onUpgrade(db, helper.getConnectionSource(), 63, 66);

        assertTrue(hasTable("DocumentCard"));
        assertTrue(hasTable("Document"));
        assertTrue(hasColumn("assessmentform", "isPdfForm"));
        assertTrue(hasColumn("assessmentform", "isDVIForm"));
        assertTrue(hasColumn("assessment", "isDVIForm"));
        assertTrue(hasColumn("assessmentevent", "formCategoryId"));
    }
}
