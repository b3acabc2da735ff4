/*
 * Robolectric tests of the results tab. Rows are written straight into the BRAMETRA table through
 * store, then openResultsTab resets the fragment's static filter and sort state, launches the app
 * and switches to the tab. The assertions read the fragment's static adapter, list, spinners and
 * average panel. Each test stores its rows before opening the tab, since the list is built when
 * the tab is shown.
 */
package com.brametra.AST.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.activity.Result_Locatebox_MobileAdd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ResultListFragmentTest {

    /** Stores a result row in BRAMETRA: date, mode, down, up, ping, errorreason, place, apmac, skey_id. */
    public static void store(String... values) {
        // Values fill these columns by position, so seven values leave apmac and skey_id unset,
        // and a tenth value would run past the array.
        String[] columns = {"date", "mode", "down", "up", "ping", "errorreason", "place", "apmac", "skey_id"};
        ContentValues row = new ContentValues();
        for (int i = 0; i < values.length; i++) {
            row.put(columns[i], values[i]);
        }
        // Every row gets the same figures for these columns, so only the given values tell rows
        // apart.
        row.put("totalbyte", "20000000");
        row.put("latitude", "37.5");
        row.put("longitude", "127.0");
        row.put("accuracy", "12");
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "brametraDB", "BRAMETRA").open();
        table.insert(row);
        table.close();
    }

    /** Resets the app's statics that outlive a test in this JVM, then opens the results tab. */
    public static Main_Tab openResultsTab() throws Exception {
        // These statics keep the previous test's tab, running flags, filters and sort choice, so
        // they are reset before launch and the fragment starts date-sorted and unfiltered.
        Main_Tab.currentTab = 0;
        CheckFragment.testRunning = CheckFragment.testStarted = false;
        ResultListFragment.modeValue = ResultListFragment.placeValue = ResultListFragment.sortValue = ResultListFragment.placeType = "0";
        ResultListFragment.modeIndex = ResultListFragment.placeIndex = 0;
        ResultListFragment.dateSelected = true;
        ResultListFragment.downSelected = ResultListFragment.upSelected = ResultListFragment.pingSelected = false;
        Main_Tab tab = StartApp.launch(true);
        // Clicking the tab icon and then draining the main looper lets the fragment build its list
        // before the caller asserts.
        tab.findViewById(R.id.messageFrag_tab1).performClick();
        idle();
        return tab;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The download figure of each listed row, top first, as the row views show it. */
    private static List<String> rows() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ResultListFragment.timelineAdapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row view each time, so the text
            // is what a newly shown row would display.
            View row = ResultListFragment.timelineAdapter.getView(i, null, ResultListFragment.timelineList);
            shown.add(((TextView) row.findViewById(R.id.testlist_timeline_detail_down1)).getText().toString());
        }
        return shown;
    }

    private static String text(int id) {
        return ((TextView) Main_Tab.mainTab.findViewById(id)).getText().toString();
    }

    private static void tap(int id) {
        Main_Tab.mainTab.findViewById(id).performClick();
    }

    @Test
    public void withNoStoredResultTheEmptyStateShows() throws Exception {
        openResultsTab();
        assertEquals(View.VISIBLE, ResultListFragment.emptyText.getVisibility());
        assertEquals(View.GONE, ResultListFragment.timelineList.getVisibility());
    }

    @Test
    public void newestFirstThenSpinnersFilterHeadersSortAndThePanelAveragesTheValidRows() throws Exception {
        store("1700000000000", "LTE", "50000000", "20000000", "30", "0", "1");
        store("1700000100000", "WIFI", "300000000", "100000000", "5", "0", "0");
        store("1700000300000", "LTE", "8000000", "4000000", "12", "0", "0");
        store("1700000200000", "5G", "--", "--", "--", "6", "0");
        openResultsTab();
        assertEquals(View.GONE, ResultListFragment.emptyText.getVisibility());
        // Newest first gives 1700000300000 (8.00), 1700000200000 (the failed row, a dash),
        // 1700000100000 (300) and 1700000000000 (50.0).
        assertEquals(List.of("8.00", "-", "300", "50.0"), rows());
        // Three valid rows; the failed 5G one is listed but not averaged.
        assertEquals("3" + Main_Tab.mainTab.getString(R.string.list_avg_stat_num), text(R.id.list_avg_stat_num));
        // Down is (50+300+8)/3 = 119.3, shown as 119; up is (20+100+4)/3 = 41.3; ping is
        // (30+5+12)/3 = 15.7.
        assertEquals("119", text(R.id.list_avg_stat_down));
        assertEquals("41.3", text(R.id.list_avg_stat_up));
        assertEquals("15.7", text(R.id.list_avg_stat_ping));

        // Download and upload sort descending with the failed row last; upload keeps the same
        // order because 100 > 20 > 4.
        tap(R.id.list_top_layout2);
        assertEquals(List.of("300", "50.0", "8.00", "-"), rows());
        tap(R.id.list_top_layout3);
        assertEquals(List.of("300", "50.0", "8.00", "-"), rows());
        // Ping sorts ascending with the failed row first, then 5, 12 and 30 ms.
        tap(R.id.list_top_layout4);
        assertEquals(List.of("-", "300", "8.00", "50.0"), rows());
        // After another sort, the date header returns to newest first; a second tap while date is
        // already selected flips it to oldest first.
        tap(R.id.list_top_layout1);
        assertEquals(List.of("8.00", "-", "300", "50.0"), rows());
        tap(R.id.list_top_layout1);
        assertEquals(List.of("50.0", "300", "-", "8.00"), rows());

        // Mode index 2 keeps only the LTE rows, still oldest first, and the panel re-averages
        // them: (50+8)/2 = 29.0.
        ResultListFragment.modeSpinner.setSelection(2);
        idle();
        assertEquals(List.of("50.0", "8.00"), rows());
        assertEquals("29.0", text(R.id.list_avg_stat_down));
        // Places: all, home (code 1), unknown.
        assertEquals(List.of("0", "1", "unknown"), ResultListFragment.placeNames);
        ResultListFragment.placeSpinner.setSelection(1);
        idle();
        assertEquals(List.of("50.0"), rows());
        // All modes with place index 2 keeps the three rows stored with place 0, oldest first.
        ResultListFragment.modeSpinner.setSelection(0);
        ResultListFragment.placeSpinner.setSelection(2);
        idle();
        assertEquals(List.of("300", "-", "8.00"), rows());
    }

    @Test
    public void aRowWithNoNetworkTypeOrSpeedsSortsAsTheSmallestAndItsPlaceButtonOpensThePlaceScreen() throws Exception {
        store("1700000000000", "LTE", "50000000", "20000000", "30", "0", "1");
        store("1700000100000", null, null, null, null, "0", "0");
        Main_Tab tab = openResultsTab();
        // The row with nulls sorts as the smallest value: last in the descending download and
        // upload sorts, and first in the ascending ping sort, so it ends at position 0.
        tap(R.id.list_top_layout2);
        assertEquals(List.of("50.0", "-"), rows());
        tap(R.id.list_top_layout3);
        assertEquals(List.of("50.0", "-"), rows());
        tap(R.id.list_top_layout4);
        assertEquals(List.of("-", "50.0"), rows());
        // Row 0 is the null row, and its place button must start the place screen from the tab.
        ResultListFragment.timelineAdapter.getView(0, null, ResultListFragment.timelineList).findViewById(R.id.testlist_timeline_detail_add).performClick();
        assertNotNull(StartApp.nextStarted(tab, Result_Locatebox_MobileAdd.class));
    }

    @Test
    public void deleteAllAsksThenEmptiesTheTableAndShowsTheEmptyState() throws Exception {
        store("1700000000000", "LTE", "50000000", "20000000", "30", "0", "1");
        store("1700000100000", "WIFI", "300000000", "100000000", "5", "0", "0");
        Main_Tab tab = openResultsTab();
        Main_Tab.deleteButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.reset_title), shadowOf(dialog).getTitle());
        // The first dialog is dismissed with the negative button and both rows must remain; the
        // second dialog is confirmed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, ResultListFragment.timelineAdapter.getCount());

        Main_Tab.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, ResultListFragment.emptyText.getVisibility());
        assertEquals(View.GONE, ResultListFragment.timelineList.getVisibility());
        // The table itself is queried, so the stored rows are proven gone and not only hidden from
        // the list.
        SqlTableHelper table = new SqlTableHelper(tab, "brametraDB", "BRAMETRA").open();
        assertEquals(0, table.query(new String[]{"date"}, null, null, null, null, null).getCount());
        table.close();
    }
}
