/*
 * Tests the screens reached from the results tab: a row's detail with share and delete, the detail
 * of the test just run, the averages detail, the bar graph, and the place pickers for Wi-Fi and
 * mobile rows. Each test starts from four rows written by ResultListFragmentTest.store and from
 * the results tab it opens. The helpers tap views inside adapter rows, build the activity the tab
 * started and idle the looper, read a detail screen's rows as title-to-value pairs, and read a
 * row's stored place back from the results table.
 */
package com.brametra.AST.activity;

import static com.brametra.AST.check.ResultListFragmentTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.check.CheckFragment;
import com.brametra.AST.check.ResultListFragment;
import com.brametra.AST.check.ResultListFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /**
     * This is the Main_Tab the fixture opens on the results tab, and every helper starts
     * activities from it.
     */
    Main_Tab tab;

    @Before
    public void fourStoredResultsOnTheResultsTab() throws Exception {
        // Listed newest first: 5G (failed), WIFI B, LTE, WIFI E; both WIFI rows on one access point.
        store("1699999000000", "WIFI", "20000000", "10000000", "8", "0", "0", "aa:bb:cc:dd:ee:ff", "KE");
        store("1700000000000", "LTE", "50000000", "20000000", "30", "0", "0", "null", "KA");
        store("1700000100000", "WIFI", "300000000", "100000000", "5", "0", "0", "aa:bb:cc:dd:ee:ff", "KB");
        // The failed row has -- for its figures, and the download average and the default graph
        // leave it out.
        store("1700000200000", "5G", "--", "--", "--", "6", "0", "null", "");
        tab = ResultListFragmentTest.openResultsTab();
    }

    private void tapInRow(int i, int id) {
        // Builds the row's view fresh from the adapter, so the click reaches the listener the
        // adapter sets on that row.
        ResultListFragment.timelineAdapter.getView(i, null, ResultListFragment.timelineList).findViewById(id).performClick();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // StartApp.nextStarted gives the intent the tab started for that screen. setup runs the
        // activity through resume, and idle then runs the work its start posted.
        T activity = Robolectric.buildActivity(screen, StartApp.nextStarted(tab, screen)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.gridView1);
        // The picker's options form a grid. position indexes them in adapter order, and the click
        // goes to the image in that cell.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView1).performClick();
    }

    /** Title to value of each row of a detail screen. */
    private static Map<String, String> shown(Activity screen) {
        // Rows are keyed by their title, so if two rows share a title the later row's value is the
        // one kept.
        ListView list = screen.findViewById(R.id.result_detail_list);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.result_detail_item_key)).getText().toString(),
                    ((TextView) row.findViewById(R.id.result_detail_item_key_value)).getText().toString());
        }
        return rows;
    }

    private static String sharedText(Activity from) {
        Intent share = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Reads the place column straight from the database for the row with this date, and returns
     * null when no row has that date, as after a delete.
     */
    private String place(String date) {
        SqlTableHelper table = new SqlTableHelper(tab, "brametraDB", "BRAMETRA").open();
        Cursor c = table.query(new String[]{"place"}, "date=?", new String[]{date}, null, null, null);
        String place = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        table.close();
        return place;
    }

    @Test
    public void aRowsDetailShowsItsFiguresSharesItsLinkAndDeletesIt() throws Exception {
        tapInRow(1, R.id.testlist_timeline_detail_layout);
        Result_Detailbox_Arrow detail = open(Result_Detailbox_Arrow.class);
        Map<String, String> rows = shown(detail);
        // 300000000 bit/s shows as 300 Mbps, and 300 / 8 gives 37.5 MB/s.
        assertEquals("300 Mbps ( 37.5 MB/s)", rows.get(tab.getString(R.string.result_detail_item5)));
        assertEquals("5.00 ms", rows.get(tab.getString(R.string.result_detail_item9)));
        assertEquals("12 m", rows.get(tab.getString(R.string.result_detail_item31)));
        detail.findViewById(R.id.result_detail_share).performClick();
        assertTrue(sharedText(detail).endsWith("/app/select/KB"));

        detail.findViewById(R.id.result_detail_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.delete_dialog_title), shadowOf(confirm).getTitle());
        // Confirming deletes the row and closes the detail, leaving three rows in the list.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertNull(place("1700000100000"));
        assertEquals(3, ResultListFragment.timelineAdapter.getCount());
    }

    @Test
    public void theResultScreenOfTabZeroOpensTheDetailOfTheTestJustRun() throws Exception {
        // This screen reads SpeedTester's static result buffer rather than a stored row.
        String[] values = SpeedTester.resultBuffer.resultValues;
        values[2] = "95000000";
        // fillResults leaves the last download speed in slot 38; the result's key is skeyId.
        values[38] = "95.3";
        SpeedTester.skeyId = "K9";
        // showResultScreen is called on the CheckFragment instance the tab holds, so the arrow
        // clicked below belongs to its result layout.
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CheckFragment) {
                ((CheckFragment) fragment).showResultScreen();
            }
        }
        tab.findViewById(R.id.result_detailbox_arrow).performClick();
        Result_Detailbox_Arrow detail = open(Result_Detailbox_Arrow.class);
        // 95000000 bit/s shows as 95.0 Mbps, and 95 / 8 = 11.875 shows rounded as 11.9 MB/s.
        assertEquals("95.0 Mbps ( 11.9 MB/s)", shown(detail).get(tab.getString(R.string.result_detail_item5)));
        // The detail of a test just run has no delete button.
        assertEquals(View.GONE, detail.findViewById(R.id.result_detail_delete).getVisibility());
        detail.findViewById(R.id.result_detail_share).performClick();
        assertTrue(sharedText(detail).endsWith("/app/select/K9"));
    }

    @Test
    public void theAveragesPanelOpensTheAverageDetail() throws Exception {
        tab.findViewById(R.id.list_avg_stat_layout).performClick();
        Map<String, String> rows = shown(open(Result_Detailbox_AvgArrow.class));
        // All four rows are counted, the failed 5G row among them.
        assertEquals("4" + tab.getString(R.string.list_avg_stat_num), rows.get(tab.getString(R.string.result_detail_avg_item2)));
        // Over the three rows with a download: (20 + 50 + 300) / 3.
        assertEquals("123 Mbps ( 15.4 MB/s)", rows.get(tab.getString(R.string.result_detail_avg_item4)));
        assertEquals("80.0 MB", rows.get(tab.getString(R.string.result_detail_avg_item3)));

        // Rows stored without a data total count ten seconds of their own down and up speeds.
        SqlTableHelper table = new SqlTableHelper(tab, "brametraDB", "BRAMETRA").open();
        table.database.execSQL("UPDATE BRAMETRA SET totalbyte = NULL");
        table.close();
        // loadSpeedHistory reloads the rows from the database, and the tab's list is refreshed
        // before the panel is opened again.
        SpeedTestActivity.loadSpeedHistory(tab);
        tab.findViewById(R.id.list_top_layout1).performClick();
        tab.findViewById(R.id.list_avg_stat_layout).performClick();
        rows = shown(open(Result_Detailbox_AvgArrow.class));
        // (30 + 70 + 400) Mbps * 10.
        assertEquals("5,000 MB", rows.get(tab.getString(R.string.result_detail_avg_item3)));
    }

    @Test
    public void theGraphDrawsOneBarPerResultOfTheListsChoice() throws Exception {
        tab.findViewById(R.id.list_avg_graph).performClick();
        Result_List_Graph graph = open(Result_List_Graph.class);
        // There are three bars for four rows, because the failed 5G row is not drawn.
        assertEquals(3, ((LinearLayout) graph.findViewById(R.id.linearChart)).getChildCount());
        graph.finish();

        store("1700000300000", "WIFI", "1240000000", "100000000", "5", "0", "0", "aa:bb:cc:dd:ee:ff", "KG");
        SpeedTestActivity.loadSpeedHistory(tab);
        // Choice 4 of the list's mode spinner keeps the three WIFI rows KE, KB and the new KG, and
        // the newest is drawn first.
        ResultListFragment.modeSpinner.setSelection(4);
        idle();
        tab.findViewById(R.id.list_avg_graph).performClick();
        graph = open(Result_List_Graph.class);
        LinearLayout chart = graph.findViewById(R.id.linearChart);
        assertEquals(3, chart.getChildCount());
        // 1240000000 bit/s is drawn as 1240.0, in Mbps with one decimal.
        assertEquals("1240.0", ((TextView) chart.getChildAt(0).findViewById(R.id.result_graph_downloadvalue)).getText().toString());
        graph.finish();

        // A listed result with no download figure is drawn as 0 and averaged as 0.
        store("1700000400000", "WIFI", "", "100000000", "5", "0", "0", "aa:bb:cc:dd:ee:ff", "KH");
        SpeedTestActivity.loadSpeedHistory(tab);
        tab.findViewById(R.id.list_avg_graph).performClick();
        graph = open(Result_List_Graph.class);
        chart = graph.findViewById(R.id.linearChart);
        assertEquals(4, chart.getChildCount());
        assertEquals("0.0", ((TextView) chart.getChildAt(0).findViewById(R.id.result_graph_downloadvalue)).getText().toString());
        // (0 + 1240 + 300 + 20) / 4 = 390 over the four WIFI rows, with the empty download counted
        // as 0.
        assertEquals("390", ((TextView) graph.findViewById(R.id.result_graph_avg)).getText().toString());
    }

    @Test
    public void aPlaceChosenFromARowIsStoredForItAndItsAccessPoint() throws Exception {
        // Row 1 is the WIFI result KB, and its add icon opens the Wi-Fi place picker.
        tapInRow(1, R.id.testlist_timeline_detail_add);
        Result_Locatebox_WifiAdd wifi = open(Result_Locatebox_WifiAdd.class);
        pick(wifi, 0);
        assertTrue(wifi.isFinishing());
        // The choice is stored for KB and for KE, which shares its access point, but not for the
        // LTE row.
        assertEquals("1", place("1700000100000"));
        assertEquals("1", place("1699999000000"));
        assertEquals("0", place("1700000000000"));
        ImageView icon = ResultListFragment.timelineAdapter.getView(1, null, ResultListFragment.timelineList).findViewById(R.id.testlist_timeline_detail_add);
        // The row's icon changes to the drawable of the chosen place.
        assertEquals(R.drawable.result_list_where_home, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tapInRow(2, R.id.testlist_timeline_detail_add);
        // The LTE row opens the mobile picker. Its position 2 stores 5, whereas Wi-Fi positions 0
        // and 1 store 1 and 2.
        pick(open(Result_Locatebox_MobileAdd.class), 2);
        assertEquals("5", place("1700000000000"));
    }

    @Test
    public void aPlaceChosenBeforeATestOnWifiIsKeptForItAndTagsTheAccessPointsRows() throws Exception {
        // On Wi-Fi, tab 0's start button opens the place picker before the test runs.
        StartApp.joinWifi(tab, "aa:bb:cc:dd:ee:ff");
        tab.findViewById(R.id.messageFrag_tab0).performClick();
        tab.findViewById(R.id.middle_Layout_check_push).performClick();
        pick(open(Result_Locatebox_WifiAdd.class), 1);
        // SpeedTester.place is what the test's stored row and report take.
        assertEquals("2", SpeedTester.place);
        assertTrue(CheckFragment.testRunning);
        // Both stored rows on the joined access point take the chosen place, and the LTE row keeps
        // 0.
        assertEquals("2", place("1699999000000"));
        assertEquals("2", place("1700000100000"));
        assertEquals("0", place("1700000000000"));
    }
}
