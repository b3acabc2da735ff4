/*
 * Runs SqlTableHelper under Robolectric against the brametraDB file and its BRAMETRA table. Each
 * helper is opened before use and closed at the end. The tests cover the return values of insert,
 * update, query and delete, and the refusal of a column outside the current schema. They also
 * cover a CJHV save through ResultDatabase and the upgrade of a version-7 file to the tables of a
 * fresh install. SplashActivity.versionName is a static shared with the app code that, as the test
 * comments show, selects the layout, so every test that changes it restores it in a finally block.
 */
package kr.co.brametra.speedtestlibrary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.speedtest.ResultDatabase;
import app.speedtest.SpeedTester;
import app.speedtest.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SqlTableHelperTest {

    /**
     * Builds one row with fixed down and skey_id values, so only date, apmac and place vary. Those
     * three are all the tests filter or update on. Every value is a string, matching the TEXT
     * columns of the schema.
     */
    private static ContentValues row(String date, String apmac, String place) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("down", "95.5");
        values.put("apmac", apmac);
        values.put("place", place);
        values.put("skey_id", "7");
        return values;
    }

    @Test
    public void insertQueryUpdateDeleteOnTheRealSchema() {
        // open() returns the helper itself, so the call is chained. In a fresh database the three
        // inserts get ids 1, 2 and 3, and the deletes below rely on that.
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "BRAMETRA").open();
        assertTrue(table.insert(row("20240101120000", "aa:bb", "--")) > 0);
        assertTrue(table.insert(row("20240102120000", "aa:bb", "--")) > 0);
        assertTrue(table.insert(row("20240103120000", "cc:dd", "--")) > 0);

        // update reports whether any row matched. No row holds 19990101000000, so the second call
        // gives false.
        assertTrue(table.update(placeValues("3"), "date", "20240101120000"));
        assertFalse(table.update(placeValues("3"), "date", "19990101000000"));
        // The dates are yyyyMMddHHmmss text, so DESC order is newest first. Of the two aa:bb rows,
        // 20240102120000 comes first and still has place "--", then the updated 20240101120000
        // with "3".
        Cursor cursor = table.query(new String[]{"date", "place"}, "apmac=?", new String[]{"aa:bb"}, null, null, "date DESC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("--", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("3", cursor.getString(1));
        cursor.close();

        // The cc:dd row is id 3. Deleting id 1 next leaves only id 2, and deleting id 1 again
        // finds nothing, so it gives false.
        assertTrue(table.deleteByString("apmac", "cc:dd"));
        assertTrue(table.deleteByLong("id", 1));
        assertFalse(table.deleteByLong("id", 1));
        // deleteAll is true only when some row went, so the second call, on the now-empty table,
        // is false.
        assertTrue(table.deleteAll());
        assertFalse(table.deleteAll());
        table.close();
    }

    @Test
    public void aColumnOutsideTheSchemaIsRefused() {
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "BRAMETRA").open();
        ContentValues values = row("20240101120000", "aa:bb", "--");
        // wifi_bandwidth exists only in the CJHV schema.
        values.put("wifi_bandwidth", "80");
        // The whole row is refused: insert answers -1 rather than throwing, and nothing is stored.
        assertEquals(-1, table.insert(values));
        table.close();
    }

    @Test
    public void eachHelperKeepsItsOwnTable() {
        SqlTableHelper results = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "BRAMETRA").open();
        // A second helper on the same file but on TESTFAIL. Opening it must not stop the first
        // helper's insert from succeeding.
        SqlTableHelper fails = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "TESTFAIL").open();
        assertTrue(results.insert(row("20240101120000", "aa:bb", "--")) > 0);
        fails.close();
        results.close();
    }

    @Test
    public void theCjhvBuildSavesItsResultRow() {
        // The old value is saved so the finally block can put it back; otherwise later tests in
        // this JVM would run as CJHV.
        String versionName = SplashActivity.versionName;
        SplashActivity.versionName = "CJHV";
        try {
            new ResultDatabase(RuntimeEnvironment.getApplication()).saveResult();
            // The test takes a positive dbId on SpeedTester.resultBuffer as proof that the CJHV
            // row was inserted.
            assertTrue(SpeedTester.resultBuffer.dbId > 0);
        } finally {
            SplashActivity.versionName = versionName;
        }
    }

    @Test
    public void aVersion7DatabaseUpgradesToTheTablesOfAFreshInstall() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds a version-7 file by hand, holding only that version's BRAMETRA table, before any
        // helper opens it. The first open, inside tables(), therefore runs the upgrade.
        SQLiteDatabase old = app.openOrCreateDatabase("brametraDB", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, "
                + "ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, "
                + "sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT)");
        old.setVersion(7);
        old.close();
        // The column sets of the three tables as they stand after the upgrade.
        List<Set<String>> upgraded = tables(app);

        // A fresh install of a roaming build, whose onCreate also makes SENDFAILKT.
        app.deleteDatabase("brametraDB");
        String versionName = SplashActivity.versionName;
        SplashActivity.versionName = "KTroaming";
        try {
            // tables() opens the deleted file anew, so it is created under KTroaming. All three
            // column sets, in order, must equal those after the upgrade.
            assertEquals(tables(app), upgraded);
        } finally {
            SplashActivity.versionName = versionName;
        }
    }

    /** The column names of BRAMETRA, SENDFAIL and SENDFAILKT. */
    private static List<Set<String>> tables(Context app) {
        SqlTableHelper helper = new SqlTableHelper(app, "brametraDB", "BRAMETRA").open();
        List<Set<String>> tables = new ArrayList<>();
        for (String table : new String[]{"BRAMETRA", "SENDFAIL", "SENDFAILKT"}) {
            // A TreeSet makes the comparison ignore the order of the columns.
            Set<String> columns = new TreeSet<>();
            // Column 1 of each table_info row is the column name.
            Cursor cursor = helper.database.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
            cursor.close();
            tables.add(columns);
        }
        helper.close();
        return tables;
    }

    /**
     * Holds only place, so an update changes that column and leaves the rest of each matched row
     * as it was.
     */
    private static ContentValues placeValues(String place) {
        ContentValues values = new ContentValues();
        values.put("place", place);
        return values;
    }
}
