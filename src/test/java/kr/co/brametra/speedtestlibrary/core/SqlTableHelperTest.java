package kr.co.brametra.speedtestlibrary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlTableHelperTest {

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
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "BRAMETRA").open();
        assertTrue(table.insert(row("20240101120000", "aa:bb", "--")) > 0);
        assertTrue(table.insert(row("20240102120000", "aa:bb", "--")) > 0);
        assertTrue(table.insert(row("20240103120000", "cc:dd", "--")) > 0);

        assertTrue(table.update(placeValues("3"), "date", "20240101120000"));
        assertFalse(table.update(placeValues("3"), "date", "19990101000000"));
        Cursor cursor = table.query(new String[]{"date", "place"}, "apmac=?", new String[]{"aa:bb"}, null, null, "date DESC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("--", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("3", cursor.getString(1));
        cursor.close();

        assertTrue(table.deleteByString("apmac", "'cc:dd'"));
        assertTrue(table.deleteByLong("id", 1));
        assertFalse(table.deleteByLong("id", 1));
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
        assertEquals(-1, table.insert(values));
        table.close();
    }

    private static ContentValues placeValues(String place) {
        ContentValues values = new ContentValues();
        values.put("place", place);
        return values;
    }
}
