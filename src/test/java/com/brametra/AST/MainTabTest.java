/*
 * Exercises Main_Tab, the four-tab main screen, by starting it through StartApp.launch. The tests
 * cover the permission flow, switching tabs by tap and by swipe, the area average speed on the
 * idle prompt, the share link after a finished test, and exit by a double back press. Main_Tab,
 * MainActivity, CheckFragment and SpeedTester keep their state in static fields; the tests read
 * those fields directly, and @Before resets the flags that tests change. Waits on asynchronous
 * work go through StartApp.runUntil, whose result the tests assert true or false.
 */
package com.brametra.AST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brametra.AST.check.CheckFragment;
import com.brametra.AST.check.ResultListFragment;
import com.brametra.AST.check.SettingsFragment;
import com.brametra.AST.check.StaticPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.speedtest.SpeedTester;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;

import stubs.StartApp;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Before
    public void freshlyStartedApp() {
        // The app keeps its state in statics, which outlive a test in this JVM.
        Main_Tab.isTwice = false;
        Main_Tab.isShare = false;
    }

    @Test
    public void startGoesThroughThePermissionScreenToFourTabs() throws Exception {
        Main_Tab tab = StartApp.launch(true);
        // The start screen hands over to Main_Tab and finishes itself.
        assertTrue(StartApp.main.isFinishing());
        // The tab order is fixed as check, results, static page, settings, and the swipe and tap
        // tests depend on these indexes.
        assertEquals(4, Main_Tab.pager.getAdapter().getCount());
        assertTrue(Main_Tab.mAdapter.getItem(0) instanceof CheckFragment);
        assertTrue(Main_Tab.mAdapter.getItem(1) instanceof ResultListFragment);
        assertTrue(Main_Tab.mAdapter.getItem(2) instanceof StaticPageFragment);
        assertTrue(Main_Tab.mAdapter.getItem(3) instanceof SettingsFragment);
        // The start button on tab 0 is visible as soon as the app starts.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.middle_Layout_check_push).getVisibility());
        // The phone's link has a DNS server and a gateway.
        assertEquals("0", MainActivity.testState);
    }

    @Test
    public void theIdlePromptShowsTheAverageSpeedMeasuredAroundHere() throws Exception {
        // These are the area averages the stub server answers with. The list is cleared first
        // because it is static and shared with other tests.
        StubServer.downloadMbps.clear();
        StubServer.downloadMbps.add(10.0);
        StubServer.downloadMbps.add(20.0);
        // runUntil below waits for this to change from -1 to 0, which marks the area answer as
        // handled.
        MainActivity.resultCode = -1;
        // The phone's last known position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.1595);
        here.setLongitude(126.8526);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Main_Tab tab = StartApp.launch(true);
        assertTrue(StartApp.runUntil(10000, () -> MainActivity.resultCode == 0));
        // The request path carries the simulated latitude and longitude, which shows the position
        // reached the app.
        assertTrue(new ArrayList<>(StubServer.posts).stream().anyMatch(post -> post.get("path").startsWith("/app/myarea/35.1595/126.8526/")));
        // Leaving tab 0 and returning to it redraws the prompt now that the answer has arrived.
        tab.findViewById(R.id.messageFrag_tab1).performClick();
        tab.findViewById(R.id.messageFrag_tab0).performClick();
        // 15.00 is the mean of the stub's 10.0 and 20.0 Mbps, shown with two decimals.
        assertEquals("다운로드 : 15.00 Mbps", ((TextView) tab.findViewById(R.id.middle_Layout_bottext2)).getText().toString());
    }

    @Test
    public void refusingThePhonePermissionEndsTheProgram() throws Exception {
        // launch(false) refuses the phone permission, so no Main_Tab is returned and the start
        // screen finishes.
        assertNull(StartApp.launch(false));
        assertTrue(StartApp.main.isFinishing());
    }

    @Test
    public void tapsAndSwipesSwitchTabsAndTheTopBarFollows() throws Exception {
        Main_Tab tab = StartApp.launch(true);
        assertEquals(View.VISIBLE, Main_Tab.locationText.getVisibility());
        assertEquals(View.GONE, Main_Tab.deleteButton.getVisibility());

        // A swipe to the left moves to the results tab.
        swipe(Main_Tab.pager, 280, 40);
        assertEquals(1, Main_Tab.currentTab);
        assertEquals(1, Main_Tab.pager.getCurrentItem());
        assertEquals(View.VISIBLE, Main_Tab.deleteButton.getVisibility());
        assertEquals(View.GONE, Main_Tab.locationText.getVisibility());

        // The settings tab's label moves the pager to page 3, and the top bar shows the guide
        // text.
        tab.findViewById(R.id.messageFrag_tab4_text).performClick();
        assertEquals(3, Main_Tab.pager.getCurrentItem());
        assertEquals(View.VISIBLE, Main_Tab.guideText.getVisibility());
        assertEquals(View.GONE, Main_Tab.deleteButton.getVisibility());

        tab.findViewById(R.id.messageFrag_tab0).performClick();
        assertEquals(0, Main_Tab.pager.getCurrentItem());
        assertEquals(View.GONE, Main_Tab.guideText.getVisibility());
        assertEquals(View.VISIBLE, Main_Tab.locationText.getVisibility());
        assertEquals(View.GONE, Main_Tab.shareButton.getVisibility());
    }

    /**
     * Sends a down event at mid-height, then ten moves spaced evenly 10 ms apart, then an up at
     * 110 ms. It then idles the main looper for a second so the pager's settling and its
     * page-change callbacks finish. From 280 to 40 the moves land at 256, 232, and so on down to
     * 40.
     */
    private static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void afterEachTestTheTopBarSharesItsResultsLink() throws Exception {
        Main_Tab tab = StartApp.launch(true);
        // On Wi-Fi whose access point has a place, start goes straight to the test.
        StartApp.joinWifi(tab, "aa:bb:cc:dd:ee:ff");
        ContentValues row = new ContentValues();
        row.put("date", "1");
        row.put("apmac", "aa:bb:cc:dd:ee:ff");
        row.put("place", "2");
        new SqlTableHelper(tab, "", "BRAMETRA").open().insert(row);
        View result = tab.findViewById(R.id.result_layout);
        // The second test starts from the result screen of the first.
        for (View start : new View[]{CheckFragment.middleStartButton, CheckFragment.resultStartButton}) {
            ShadowToast.reset();
            start.performClick();
            // Each start ends in the contract refusal toast instead of a test, so the test is run
            // by hand below.
            assertTrue(StartApp.runUntil(10000, () -> "계약 기간 초과로 앱을 실행 할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast())));
            // Goes on where a passed contract check would.
            SpeedTester.stopRequested = false;
            CheckFragment.testManager.runTest();
            assertTrue(StartApp.runUntil(60000, () -> result.getVisibility() == View.VISIBLE));
            // Message 10 comes three seconds after the end; the result screen stays as it ended.
            assertTrue(StartApp.runUntil(10000, () -> SpeedTester.completed));
            // No progress dialog shows for six seconds after completion, so the late message does
            // not reopen it.
            assertFalse(StartApp.runUntil(6000, () -> CheckFragment.progressDialog != null && CheckFragment.progressDialog.isShowing()));
            assertTrue(CheckFragment.resultStartButton.isEnabled());

            tab.findViewById(R.id.messageFrag_tab1).performClick();
            tab.findViewById(R.id.messageFrag_tab0).performClick();
            // After a finished test, returning to tab 0 shows the share button.
            assertEquals(View.VISIBLE, Main_Tab.shareButton.getVisibility());
            Main_Tab.shareButton.performClick();
            Intent share = shadowOf(tab).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared link ends with the finished test's key, SpeedTester.skeyId.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app/select/" + SpeedTester.skeyId));
        }
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsEnds() throws Exception {
        Main_Tab tab = StartApp.launch(true);
        // The first press only warns. The second comes with no clock advance in between, so it
        // falls inside the two-second window and finishes the tab.
        tab.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
        tab.onBackPressed();
        assertTrue(tab.isFinishing());
    }
}
