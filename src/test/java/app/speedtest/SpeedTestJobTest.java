/*
 * Robolectric end-to-end tests of the speed test against a local stub server. Each test launches
 * the app and resets engine statics, then either presses the start control and answers the
 * dialogs, or calls engine methods directly. The stub records every POST in StubServer.posts as a
 * map with a "path" entry plus the form fields, which the posts helper counts to prove reports and
 * resends. StubServer's static reply switches are set back in launch because the tests change
 * them. The ping test attaches a dynamic proxy listener to capture samples, and the radio test
 * calls a private method by reflection.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.activity.Result_Locatebox_MobileAdd;
import com.brametra.AST.activity.Result_Locatebox_WifiAdd;
import com.brametra.AST.check.CheckFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.speedtest.result.ResultListener;
import app.speedtest.result.ResultSample;

import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;
import stubs.StartApp;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {
    Main_Tab tab;

    @Before
    public void launch() throws Exception {
        // Reports are answered and accepted by default, with replies that begin with "<br>"; the
        // failure tests change these switches.
        StubServer.reportsAnswered = true;
        StubServer.reportReply = StubServer.resendReply = "<br>ok";
        tab = StartApp.launch(true);
        // Engine state left by an earlier test in this JVM goes back to what the app's own reset gives.
        SpeedTestActivity.resetState();
    }

    /**
     * Draining the main looper after the click makes any dialog or started activity exist before
     * the caller asserts on it.
     */
    private void pressStart() {
        tab.findViewById(R.id.middle_Layout_check_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start on tab 0 over mobile data: data-use confirmation, place picker, then the selection. */
    private void startOnTabZero() throws Exception {
        // The first press over mobile data brings up the data-use confirmation, and accepting it
        // starts the place picker.
        pressStart();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.start_noti_title), shadowOf(confirm).getTitle());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        Intent picker = StartApp.nextStarted(tab, Result_Locatebox_MobileAdd.class);
        // The picker is built from the recorded intent and left with back, so no place is chosen.
        Robolectric.buildActivity(Result_Locatebox_MobileAdd.class, picker).setup().get().onBackPressed();
        // The condition is never true, so this just lets the app run for the full 3000 ms while
        // the start steps finish.
        StartApp.runUntil(3000, () -> false);
    }

    /** Goes on where a passed contract check would. */
    private void runBehindTheCheck() {
        // Clears the stop flag first, since runTest is driven directly rather than through the
        // normal start path.
        SpeedTester.stopRequested = false;
        CheckFragment.testManager.runTest();
    }

    /**
     * Counts recorded posts whose path contains pathPart and, when key is not null, that carry
     * that form field. The list is locked because the stub adds to it from its own threads.
     */
    private static int posts(String pathPart, String key) {
        int n = 0;
        synchronized (StubServer.posts) {
            for (Map<String, String> post : StubServer.posts) {
                if (post.get("path").contains(pathPart) && (key == null || post.containsKey(key))) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object view, String name) throws Exception {
        java.lang.reflect.Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void theContractCheckRefusesAndNothingIsMeasured() throws Exception {
        // The number of downloads served before the start; an unchanged count afterwards proves no
        // download phase ran.
        int downloads = StubServer.downloadMbps.size();
        startOnTabZero();
        assertTrue(posts("select_server", "phonename") > 0);
        assertEquals("계약 기간 초과로 앱을 실행 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(downloads, StubServer.downloadMbps.size());
        // The selected server stays at the loopback stub address.
        assertEquals("127.0.0.1", SpeedTester.currentServer);
    }

    @Test
    public void behindTheCheckPingDownloadAndUploadAreMeasuredShownStoredAndReported() throws Exception {
        int reports = posts("benchtool_sep", null);
        startOnTabZero();
        runBehindTheCheck();
        View result = tab.findViewById(R.id.result_layout);
        // Waits up to 60 s for the result panel to appear.
        assertTrue(StartApp.runUntil(60000, () -> result.getVisibility() == View.VISIBLE));

        String[] values = SpeedTester.resultBuffer.resultValues;
        // resultValues holds numbers as text: index 2 is download and index 3 is upload, both in
        // bps, as the Mbps text check below shows.
        int down = Integer.parseInt(values[2]);
        int up = Integer.parseInt(values[3]);
        // Paced by the stub to about 100 Mbps a connection: measured, not saturated.
        assertTrue(down > 1000000 && down < Integer.MAX_VALUE);
        assertTrue(up > 1000000 && up < Integer.MAX_VALUE);
        assertTrue(Float.parseFloat(values[5]) >= 0);
        assertTrue(SpeedTester.pingReceived > 0);
        assertTrue(StubServer.uploadBytes > 0);

        // The charts and the gauge were fed the samples: their peak labels and speed text are set.
        String maxDown = (String) field(CheckFragment.graphViews[CheckFragment.DOWN_GRAPH_INDEX], "maxLabel");
        String maxUp = (String) field(CheckFragment.graphViews[CheckFragment.UP_GRAPH_INDEX], "labelMax");
        assertTrue(Integer.parseInt(maxDown.replaceAll("\\D", "")) > 0);
        assertTrue(Integer.parseInt(maxUp.replaceAll("\\D", "")) > 0);
        assertNotNull(((String[]) field(CheckFragment.graphViews[CheckFragment.GAUGE_VIEW_INDEX], "speedTexts"))[0]);
        // The result text shows bps divided by 1e6, so 95,000,000 bps is formatted from 95.0.
        assertEquals(com.brametra.AST.util.NumberFormatter.format2(down / 1e6f), ((TextView) tab.findViewById(R.id.result_top_middle_downtext)).getText().toString());

        // Exactly one new report reached the stub for this run.
        assertEquals(reports + 1, posts("benchtool_sep", null));
        SpeedTestActivity.loadSpeedHistory(tab);
        // The history is reloaded from storage, which shows the result was saved as well as
        // reported.
        assertEquals(1, SpeedTestActivity.historyRecords.size());
        assertEquals(values[2], SpeedTestActivity.historyRecords.get(0).resultValues[2]);
    }

    @Test
    public void theStopConfirmationEndsARunningTest() throws Exception {
        startOnTabZero();
        runBehindTheCheck();
        // Lets the test run for 2 s, so the second press hits a test in progress and asks to stop
        // it.
        StartApp.runUntil(2000, () -> false);
        pressStart();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tab.getString(R.string.check_stop_message), shadowOf(stop).getMessage());
        press(stop, AlertDialog.BUTTON_POSITIVE);
        View result = tab.findViewById(R.id.result_layout);
        // After the stop is confirmed, the result panel must appear within 15 s, with the aborted
        // flag set and the running flag cleared.
        assertTrue(StartApp.runUntil(15000, () -> result.getVisibility() == View.VISIBLE));
        assertTrue(SpeedTester.aborted);
        assertFalse(CheckFragment.testRunning);
    }

    @Test
    public void aReportThatFailsIsKeptAndSentWithTheNextOne() throws Exception {
        // sendResult is called directly without a test run; only a timestamp is prepared first.
        SpeedTestActivity.testState.makeTimestamp();
        // With the stub not answering, the report is kept as a send failure, which loadSendFails
        // reads back into failedResults.
        StubServer.reportsAnswered = false;
        SpeedTestActivity.serverSelector.sendResult();
        SpeedTestActivity.resultDatabase.loadSendFails();
        assertEquals(1, SpeedTester.failedResults.size());

        StubServer.reportsAnswered = true;
        // Posts that carry a send_fail field are resends. The next report resends the one stored
        // record, and once that is accepted the store is empty.
        int resent = posts("benchtool_sep", "send_fail");
        SpeedTestActivity.serverSelector.sendResult();
        assertEquals(resent + 1, posts("benchtool_sep", "send_fail"));
        SpeedTestActivity.resultDatabase.loadSendFails();
        assertEquals(0, SpeedTester.failedResults.size());
    }

    @Test
    public void aShortReplyToAReportOrToAResendCountsAsAFailure() throws Exception {
        SpeedTestActivity.testState.makeTimestamp();
        // A reply without the "<br>" start counts as a failure, so two reports leave two stored
        // records.
        StubServer.reportReply = "ok";
        SpeedTestActivity.serverSelector.sendResult();
        SpeedTestActivity.serverSelector.sendResult();
        SpeedTestActivity.resultDatabase.loadSendFails();
        assertEquals(2, SpeedTester.failedResults.size());

        // The report is taken; each stored one is resent, answered short, and kept.
        StubServer.reportReply = "<br>ok";
        StubServer.resendReply = "ok";
        int resent = posts("benchtool_sep", "send_fail");
        SpeedTestActivity.serverSelector.sendResult();
        // One resend post per stored record gives resent + 2.
        assertEquals(resent + 2, posts("benchtool_sep", "send_fail"));
        SpeedTestActivity.resultDatabase.loadSendFails();
        assertEquals(2, SpeedTester.failedResults.size());
    }

    @Test
    public void pingJitterIsTheMeanDifferenceOfSuccessiveRoundTripsInBothPingModes() throws Exception {
        // Each ping sample once (the streamed ping repeats its last one at the end): sequence, RTT, jitter.
        List<double[]> pings = Collections.synchronizedList(new ArrayList<>());
        // The proxy implements every ResultListener method, acts only on onSample, and returns
        // null, which is allowed because all the methods are void.
        SpeedTester.listeners.add((ResultListener) Proxy.newProxyInstance(ResultListener.class.getClassLoader(),
                new Class<?>[]{ResultListener.class}, (proxy, method, args) -> {
                    ResultSample s = method.getName().equals("onSample") ? (ResultSample) args[0] : null;
                    // A sample whose sequence equals the last one kept is skipped, so the repeated
                    // final sample counts once.
                    if (s != null && (pings.isEmpty() || pings.get(pings.size() - 1)[0] != s.sequence)) {
                        pings.add(new double[]{s.sequence, s.tickSpeed, s.jitter});
                    }
                    return null;
                }));
        // Each ping mode runs separately, from freshly reset state and an empty sample list.
        for (TestMode mode : TestMode.values()) {
            SpeedTestActivity.resetState();
            pings.clear();
            SpeedTester.currentServer = "127.0.0.1";
            SpeedTester.pingMode = mode;
            // The phase is over when it posts message 3, once its socket is closed and its receiver
            // has ended; the app starts the next phase only then. An earlier mode's message 3 is dropped.
            Handler handler = SpeedTestActivity.messageHandler;
            handler.removeMessages(3);
            SpeedTestActivity.testState.startPhase(TestPhase.PING, 1);
            long end = System.currentTimeMillis() + 15000;
            // Polls every 50 ms for up to 15 s until the phase posts message 3.
            while (!handler.hasMessages(3) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // More than two pings are needed for at least two differences to check.
            assertTrue(mode + " pings: " + pings.size(), pings.size() > 2);
            double sum = 0;
            // Jitter after sample i is the running mean of absolute RTT differences; for example,
            // RTTs 10, 14, 11 give differences 4 and 3, so jitter is 4 and then 3.5.
            for (int i = 1; i < pings.size(); i++) {
                sum += Math.abs(pings.get(i)[1] - pings.get(i - 1)[1]);
                assertEquals(mode + " ping " + i, sum / i, pings.get(i)[2], 1e-5);
            }
        }
    }

    @Test
    public void onWifiThePlacePickerOpensUnlessTheAccessPointHasAPlace() throws Exception {
        // Joins Wi-Fi on an access point with this BSSID, which has no stored place yet.
        StartApp.joinWifi(tab, "aa:bb:cc:dd:ee:ff");

        pressStart();
        assertNotNull(StartApp.nextStarted(tab, Result_Locatebox_WifiAdd.class));

        // Clears the flags set by the first press so that the second press starts again from the
        // beginning.
        CheckFragment.testStarted = false;
        CheckFragment.testRunning = false;
        // Stores place "2" for this access point's MAC, which the next start looks up.
        ContentValues row = new ContentValues();
        row.put("date", "1");
        row.put("apmac", "aa:bb:cc:dd:ee:ff");
        row.put("place", "2");
        new SqlTableHelper(tab, "", "BRAMETRA").open().insert(row);
        pressStart();
        // With a stored place, the picker is skipped, the place is used and the test starts.
        assertNull(StartApp.nextStarted(tab, Result_Locatebox_WifiAdd.class));
        assertEquals("2", SpeedTester.place);
        assertTrue(CheckFragment.testRunning);
    }

    @Test
    public void radioReadingsGiveBandSectorAndGpsWarning() throws Exception {
        // UMTS channel 10700 is in band 1: 2112.4 MHz + 138 steps of 0.2 MHz.
        SpeedTestActivity.lookupBand(10700, false);
        assertEquals(1, SpeedTester.band);
        // 2112.4 + 27.6 = 2140.0 MHz.
        assertEquals(2140f, SpeedTester.dlFreqMhz, 0.01f);

        // What startTest reads behind the contract check: the sector is the low byte of the cell identity.
        shadowOf(SpeedTestActivity.telephonyManager).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(107187).build()).build()));
        SpeedTestActivity.inScanMode = true; // as a start sets it once location is allowed
        // updateCellInfo is private, so it is called through reflection on the running manager.
        Method updateCellInfo = SpeedTestActivity.class.getDeclaredMethod("updateCellInfo");
        updateCellInfo.setAccessible(true);
        updateCellInfo.invoke(CheckFragment.testManager);
        // 107187 = 418 × 256 + 179, so the eNB id is the cell identity without its low byte.
        assertEquals(418, SpeedTester.enbId);
        assertEquals(179, SpeedTester.sectorId);

        // With no active network the GPS warning stays hidden.
        shadowOf(SpeedTestActivity.connectivityManager).setActiveNetworkInfo(null);
        CheckFragment.testManager.gpsWarningLayout = new RelativeLayout(tab);
        CheckFragment.testManager.checkGps();
        assertEquals(View.GONE, CheckFragment.testManager.gpsWarningLayout.getVisibility());
    }

    @Test
    public void withMobileTestsSwitchedOffANoticeShowsInstead() throws Exception {
        // commit writes synchronously, so the switch is off before the click reads it.
        tab.getSharedPreferences("USER_PREFERENCES", 0).edit().putBoolean("3GAllow", false).commit();
        pressStart();
        // The failure notice replaces the data-use confirmation, and no place picker starts.
        assertEquals(tab.getString(R.string.start_noti_body_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(StartApp.nextStarted(tab, Result_Locatebox_MobileAdd.class));
    }
}
