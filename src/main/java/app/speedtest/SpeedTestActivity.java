/*
 * Runs a network speed test from an Android activity or from an embedding caller, keeping its
 * state in static fields shared with SpeedTester and several helper objects. Before a test it
 * records the active transport, operator, Wi-Fi, cell, battery and temperature readings, asks
 * serverSelector for a server, and puts three phases in testOrder. runTest starts the first phase,
 * and messageHandler chains the remaining phases as phase messages arrive. runTests then works on
 * a background thread: it compares the network with its start state, fills and saves the results,
 * and posts message 10 to close the run. Setup must run initServices, then loadPreferences, then
 * resetState or the other start steps, because later steps read objects and values that earlier
 * ones set.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Timer;

import kr.co.brametra.speedtestlibrary.core.LocationTracker;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;

import app.speedtest.result.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SpeedTestActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Number of entries of views that initViews registers as result listeners. Each of the first
     * viewCount views is cast to ResultListener on registration, so each must implement it.
     */
    public static int viewCount = 3;
    public static View[] views = new View[3];
    public static Button startButton;
    /**
     * Divisor chosen by unitReceiver: 1E06 when Mbps is selected and 8E06 otherwise. A raw value
     * of 80,000,000 therefore shows as 80 or as 10.
     */
    public static float unitDivisor = 1E06F;

    /**
     * Active transport type from ConnectivityManager, -1 when none has been read. resetState puts
     * it back to -1, and updateNetworkState and updateNetworkInfo overwrite it.
     */
    public static int currentNetworkType = -1;
    /**
     * Result of the last updateNetworkState call made by initViews or startFromExternal.
     * updateNetworkState reads this field to decide on scanSubnet, so during the very first call
     * it still holds false and no subnet scan starts.
     */
    public static boolean networkOk;
    public static boolean lteMode;
    public static boolean digitDisplay;
    public static boolean useMbps;
    /**
     * Set by runTest; cleared by initViews, startFromExternal and resetState. onBackPressed uses
     * it to choose between the start button's click handler and restartApp.
     */
    public static boolean testRunning;
    /**
     * Shared SpeedTester instance created by initServices. resetState writes its serverAddress, so
     * initServices must run before resetState.
     */
    public static SpeedTester testState;

    public static ServerSelector serverSelector;
    public static LocationRecorder locationRecorder;
    public static TouchHandler touchHandler;
    public static ResultDatabase resultDatabase;
    public static StageController stageController;
    public static ListenerDispatcher testController;
    public static String networkOperator = "";
    /**
     * When isNetworkChanged reports a change at the end of a run, runTests sets this to true and
     * warningCode to 12. With the warning set, resultDatabase.saveResult is skipped. resetState
     * clears both fields.
     */
    public static boolean networkWarning;
    public static int warningCode;
    public static int testCount;
    /**
     * Phases still to run, counted down from testCount. The next phase is always
     * testOrder[remainingTests - 1], so testOrder is read from its last slot back to its first.
     */
    public static int remainingTests;
    /**
     * Phase numbers in run order, read from the last slot backwards; orderTests rebuilds the array
     * on every call.
     */
    public static int[] testOrder = new int[3];
    RelativeLayout gpsWarningLayout;
    /**
     * True from runTest until message 10 arrives. While it is true, NetworkChangeReceiver leaves
     * startMode and SpeedTester.currentNetwork untouched.
     */
    public static boolean testDone = false;
    public static boolean mobileFlag;
    public Button button;
    public static LinearLayout adLayout;
    public static RelativeLayout overlayLayout;
    /**
     * Reset to 0 by initViews and startFromExternal. clickListener hides overlayLayout only while
     * this is 0.
     */
    public static int hideCount;

    /**
     * Passed to locationRecorder.recordLocation by runTest, and reset to 0.0 by resetState.
     */
    public static double latitude = 0.0, longitude = 0.0;
    public static SplashActivity splash;
    /**
     * Set first in onCreate. registerNetworkReceivers and isAirplaneMode receive it as their
     * Context.
     */
    public static SpeedTestActivity instance;

    public static int viewIndex = 2;

    //로케이션 매니저
    public LocationManager locationManager;
    /**
     * Parsed as an integer in onPause and onResume to decide whether the one-second refresh loop
     * runs.
     */
    public String versionCode;

    /**
     * Created in onCreate or onResume when the homebutton preference is set, and stopped in
     * onPause and onDestroy.
     */
    public static LocationTracker locationTracker;
    /**
     * inScanMode gates both cell collection in updateCellInfo and Wi-Fi result collection in
     * WifiScanReceiver; startFromExternal sets it from its debug flag. Message 10 clears
     * finishing.
     */
    public static boolean mockLocation = false, finishing, inScanMode = false;
    /**
     * Passed together with locationAccuracy and the coordinates to recordLocation in runTest;
     * resetState empties both.
     */
    public static String locationProvider; //리포트키 넘기기
    public static float locationAccuracy; //리포트벨류 넘기기

    public static String lightText; //조도센서 정보 텍스트
    /**
     * Grows by the text of each cell that updateCellInfo sees. Only resetState empties it, so
     * repeated reads append rather than replace.
     */
    public static String cellInfoText = ""; //셀인포
    public static String wifiScanText = "";
    /**
     * Wi-Fi scan results, deduplicated by BSSID through addScanResult. startTest and resetState
     * clear the list; updateWifiChannels and toJson read it.
     */
    public static ArrayList<ScanResultItem> scanResults = new ArrayList<>(); //와이파이 검색

    /**
     * clickTotal counts the clicks that clickListener forwards to startButton. updateWifiChannels
     * writes bssidChannel, bssidFrequency and channelMatchCount. resetState returns the channel
     * fields to these starting values.
     */
    public static int clickTotal,  //실행횟수
            bestWifiSignal = 0,
            channelMatchCount = 0,
            cellCount,
            bssidChannel = 0,
            bssidFrequency = 0,
            minWifiSignal = 0,
            currentChannelIndex = -1,
            bestChannelIndex = -1,
            currentChannelValue = 0,
            bestChannelValue = 0;

    /**
     * messageHandler reads this to decide whether a phase message ends the run at once. orderTests
     * reads it to replace the first phase to run; the values 1, 2 and 3 each choose a different
     * first phase.
     */
    public static int connStatus = 0;
    public static int lightCount;

    /**
     * Filled by updateMobileQuality or, while still empty, by updateServiceState; cleared by
     * resetState. Because the emptiness test sees any earlier value, the fallback only fills it
     * when nothing has been stored since the last reset.
     */
    public static String cellQualityText = "";
    public static String simState = "";

    public static SensorManager sensorManager;
    public static boolean macCheck;

    public static TelephonyManager telephonyManager;
    public static ConnectivityManager connectivityManager;
    public static WifiManager wifiManager;

    /**
     * Label of the transport chosen by the last successful updateNetworkState. The value
     * "LTE+WIFI" sends that method into its combined branch whatever the active type is.
     * NetworkChangeReceiver clears it between runs.
     */
    public static String startMode = "";
    public static int scanCount;

    public static double altitude;
    public static float bearing, locationSpeed;
    public static boolean finished = false;
    /**
     * Counts light sensor events in onSensorChanged; resetState sets it back to 0.
     */
    public static int sensorChecks = 0;

    /**
     * Scan results on the same channel as the connected access point, rebuilt on each
     * updateWifiChannels call.
     */
    public static ArrayList<ScanResultItem> sameChannelResults = new ArrayList<>();
    /**
     * historyRecords holds every stored result row, newest first. validRecords holds only the rows
     * whose TELECOM slot is set and not "0". loadSpeedHistory and applyPlace rebuild both lists,
     * and clearHistory empties them.
     */
    public static ArrayList<SpeedResultStore> historyRecords = new ArrayList<>();
    public static ArrayList<SpeedResultStore> validRecords = new ArrayList<>();

    /**
     * Network operator code, refreshed on each connectivity broadcast by NetworkChangeReceiver.
     */
    public static String networkOperatorName;
    public static SharedPreferences prefs;
    /**
     * Mirror of the "homebutton" preference. onPause writes true; onCreate or onResume read it,
     * restart location updates, and write false.
     */
    public static boolean homeButtonPending = false;

    public static boolean versionUpdate = true;

    /**
     * Failure code cached by getNrState and isNrRestricted. Once it is below -2, both methods
     * return early without any reflection: getNrState returns the code and isNrRestricted returns
     * true. No method here sets it back, so the cache lasts for the life of the process.
     */
    private static int serviceStateCode = 0;

    /**
     * Files that readTemperature tries in order; the first one that reads and parses gives the
     * temperature.
     */
    private static String[] thermalPaths = {
            "sys/class/thermal/thermal_zone0/temp"
    };

    /**
     * Runs refreshRunnable, which posts itself again every second while the loop is active.
     */
    public static Handler uiHandler = new Handler();

    /**
     * Registered by registerNetworkReceivers and onResume; unregistered by onPause and onDestroy.
     */
    public WifiScanReceiver wifiReceiver = new WifiScanReceiver();

    /**
     * autoStart is set by onCreate when the activity comes back after onPause. The next click
     * through clickListener then waits 1000 ms instead of 200 ms and clears the flag. resetFlag is
     * cleared by initServices and resetState.
     */
    public static boolean autoStart = false, resetFlag = false;

    // Messages 1, 2 and 3 end a test phase; 10 is sent once the result thread of runTests() is done
    @SuppressLint("HandlerLeak")
    public static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 3 outside state 6 either end the run at once through runTests, when
            // connStatus and modeSetting call for it, or pause and then start the next phase.
            // Message 2 always falls through to runTests. When remainingTests reaches 0, the
            // delayed runnable starts nothing, so a run finishes only where a message reaches
            // runTests.
            switch (msg.what) {
                case 1:
                    SpeedTester.lastMessage = msg.what;

                    // State 6 is what startTestIfReady sets. In that state message 1 only clears
                    // completed and then reaches runTests, so runTests still computes and saves
                    // results for the stopped run.
                    if (SpeedTester.state != 6) {
                        // connStatus 0 and 4 never end the run early here; any other value ends it
                        // after this message unless modeSetting is "1".
                        if (connStatus != 0 && connStatus != 4 && !SpeedTester.modeSetting.equals("1")) {
                            runTests();
                            return;
                        }
                        testController.notifyProgress(msg.what);
                        // After 2000 ms the count drops and the next phase starts. Example:
                        // remainingTests 3 becomes 2 and phase testOrder[1] starts; from 1 it
                        // becomes 0 and nothing starts.
                        messageHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (--remainingTests > 0) {
                                            stageController.onStageChanged(testOrder[remainingTests - 1]);
                                            testState.runPhase(testOrder[remainingTests - 1]);
                                        }
                                    }
                                }
                                , 2000);
                        return;
                    }

                    // Clearing completed makes runTests fill and save results instead of skipping
                    // that step.
                    SpeedTester.completed = false;
                    break;

                case 2:
                    SpeedTester.lastMessage = msg.what;

                    // Only the library flavor receives a progress notification for message 2.
                    if (SplashActivity.flavor.equals("library")) {
                        testController.notifyProgress(msg.what);
                    }

                    // Like message 1 in state 6, this clears completed so that the runTests
                    // reached after the switch computes and saves results.
                    if (SpeedTester.state == 6) {
                        SpeedTester.completed = false;
                    }
                    break;

                case 3:
                    SpeedTester.lastMessage = msg.what;

                    if (SpeedTester.state != 6) {
                        // Unlike message 1, any non-zero connStatus ends the run here, unless
                        // modeSetting is "0".
                        if (connStatus != 0 && !SpeedTester.modeSetting.equals("0")) {
                            runTests();
                            return;
                        }
                        if (SplashActivity.flavor.equals("library")) {
                            testController.notifyProgress(msg.what);
                        }
                        // The pause before the next phase is SpeedTester.phaseDelayMs, which
                        // loadPreferences sets to 3000 for the library flavor.
                        messageHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (--remainingTests > 0) {
                                            if (SplashActivity.flavor.equals("library")) {
                                                stageController.onStageChanged(testOrder[remainingTests - 1]);
                                            }
                                            testState.runPhase(testOrder[remainingTests - 1]);
                                        }
                                    }
                                }
                                , SpeedTester.phaseDelayMs);
                        return;
                    }

                    // In state 6 only the library flavor notifies and goes on to runTests; other
                    // flavors drop the message.
                    if (!SplashActivity.flavor.equals("library")) {
                        return;
                    }
                    testController.notifyProgress(msg.what);
                    break;

                case 10:
                    // Message 10 comes from the end of runTests. Clearing testDone lets
                    // NetworkChangeReceiver reset startMode again.
                    testDone = false;

                    // If results were just computed (completed is false), the run is marked
                    // completed, flagged for restart and stopped, and location updates end. The
                    // return skips runTests. Otherwise only the library flavor goes through the
                    // same stop steps, without the restart flag.
                    if (!SpeedTester.completed) {
                        SpeedTester.restartRequested = true;
                        finishing = false;
                        SpeedTester.stopRequested = true;
                        finished = false;
                        testController.stopLocationUpdates();
                        SpeedTester.completed = true;
                        return;
                    }

                    if (SplashActivity.flavor.equals("library")) {
                        finishing = false;
                        SpeedTester.stopRequested = true;
                        finished = false;
                        testController.stopLocationUpdates();
                    }
                    return;

                default:
                    return;
            }
            // Reached only when message 1, 2 or 3 breaks out of the switch.
            runTests();
        }
    };

    /**
     * Attached by initViews to a button it creates; it only forwards clicks to startButton.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The normal delay is 200 ms. The first click after autoStart was set waits 1000 ms
            // and clears the flag, so later clicks go back to 200 ms.
            long delay = 200;
            if (autoStart) {
                autoStart = false;
                delay = 1000;
            }

            // new Handler() binds to the looper of the calling thread, which for a click is the UI
            // thread, so the forwarded click also runs there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (hideCount == 0) {
                        overlayLayout.setVisibility(View.GONE);
                    }

                    clickTotal++;
                    startButton.performClick();
                }
            }, delay);
        }
    };

    /**
     * Receives the custom broadcast that initReceiver registers. A missing pref_Mbps extra counts
     * as true and selects the 1E06 divisor.
     */
    public BroadcastReceiver unitReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean mbps = intent.getBooleanExtra("pref_Mbps", true);

            if (mbps) unitDivisor = 1e6f;
            else unitDivisor = 8e6f;

            useMbps = mbps;
        }
    };

    public NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run posts itself again before checking, giving a one-second loop until onPause
            // removes the callback.
            uiHandler.postDelayed(SpeedTestActivity.this.refreshRunnable, 1000);
            checkGps();
        }
    };

    public static void loadSpeedHistory(Context context) {

        // The helper receives the table's CREATE statement and its name. The same statement is
        // repeated in every method here that opens this table, so a schema change has to be made
        // in each copy.
        SqlTableHelper sql = new SqlTableHelper(context, "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)", "BRAMETRA");

        sql.open();

        Cursor c;
        // One versionName selects a longer column list with extra fields; every other value uses
        // the list that applyPlace also uses. Both lists end with id, and rows come back newest
        // first by date.
        if (SplashActivity.versionName.equals("CJHV")) {
            c = sql.query(new String[]{"date", "mode", "down", "up", "blink", "ping",
                            "max", "min", "loss", "consume", "type", "signal",
                            "area", "latitude", "longitude", "sido", "gugun", "dong",
                            "localip", "serverip", "provider", "accuracy", "apmac", "ssid",
                            "mobile_quality_info", "errorreason", "totalbyte",
                            "downmax", "upmax", "telecom", "place",
                            "address_fullname", "address_countryname", "address_adminarea", "address_locality",
                            "address_sublocality", "address_thoroughfare",
                            "skey", "skey_id",
                            "sm_id", "user_number", "task_number", "so_code", "service_name", "service_code",
                            "current_channel", "current_channel_value", "current_channel_state", "best_channel", "best_channel_value",
                            "wififrequency", "downmin", "upmin", "wifi_bandwidth", "frequency_values",
                            "id"}
                    , null, null, null, null, "date DESC");
        } else {
            c = sql.query(new String[]{"date", "mode", "down", "up", "blink", "ping",
                            "max", "min", "loss", "consume", "type", "signal",
                            "area", "latitude", "longitude", "sido", "gugun", "dong",
                            "localip", "serverip", "provider", "accuracy", "apmac", "ssid",
                            "mobile_quality_info", "errorreason", "totalbyte",
                            "downmax", "upmax", "telecom", "place",
                            "address_fullname", "address_countryname", "address_adminarea", "address_locality",
                            "address_sublocality", "address_thoroughfare",
                            "skey", "metered_start", "metered_end", "start_mode",
                            "down_mode", "up_mode",
                            "mode_graph_ping", "mode_graph_down", "mode_graph_up", "skey_id", "id"}
                    , null, null, null, null, "date DESC");
        }

        historyRecords.clear();
        validRecords.clear();

        if (c.moveToFirst()) {
            do {

                SpeedResultStore itemSpeedHistory = new SpeedResultStore();
                int j;

                // Columns are copied by position: slot j of resultValues gets column j of the
                // query. slotCount must therefore match the number of columns listed before id,
                // and SpeedResultStore's slot constants must follow the order of the chosen list.
                for (j = 0; j < itemSpeedHistory.slotCount; j++) {

                    itemSpeedHistory.resultValues[j] = c.getString(j);

                }

                // After the loop j equals slotCount, which is the index of the id column.
                itemSpeedHistory.dbId = c.getInt(j);

                historyRecords.add(itemSpeedHistory);

                // Logs the error reason only for the test flavor, or for the library flavor with
                // one of two versionNames.
                if (SplashActivity.flavor.equals("test") ||
                        SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming"))) {

                    Log.d("speedlog", "setDBList geterrorreason = " + itemSpeedHistory.getSlotTwentyFive());
                }

                String[] values = itemSpeedHistory.resultValues;
                int telecom = itemSpeedHistory.TELECOM;
                // A TELECOM slot that is null or "0" keeps the row out of validRecords, but the
                // row stays in historyRecords.
                if (values[telecom] != null && !values[telecom].equals("0")) {
                    validRecords.add(itemSpeedHistory);
                }

                int place = itemSpeedHistory.PLACE;
                // Every row with a non-null place goes through savePlaceLog, which writes a
                // numeric code for a known place name; rows that already hold a code are not
                // written. The call runs while the cursor is still open.
                if (values[place] != null) {
                    savePlaceLog(context, values[itemSpeedHistory.TIMESTAMP], values[place]);
                }
            } while (c.moveToNext());
        }

        c.close();
        sql.close();
    }

    /**
     * The setting is read with a default of 0, so a missing setting counts as off. The result is
     * also copied to SpeedTester.airplaneMode, where resetState and loadPreferences set it back to
     * false.
     */
    public static boolean isAirplaneMode(Context context) {
        boolean isAirplane = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1;

        if (isAirplane) {
            SpeedTester.airplaneMode = true;
        } else {
            SpeedTester.airplaneMode = false;
        }

        return isAirplane;
    }

    public static void orderTests() {
        // Rebuilds testOrder from the fixed order 2, 3, 1 on every call, so repeated calls give
        // the same result and remainingTests always ends at 3. The SpeedTester assignments next to
        // each slot are repeated on every call as well.
        testCount = 0;

        SpeedTester.maxPhases = 2;
        testOrder[0] = 2;
        testCount++;

        SpeedTester.phaseState = 3;
        testOrder[1] = 3;
        testCount++;

        SpeedTester.connectionLevel = 1;
        testOrder[2] = 1;
        testCount++;

        // reverse the order so that remainingTests can count down through testOrder
        int[] temp = new int[3];
        int slotsLeft = testCount;

        // Trace: i=1 is found at j=2 and goes to temp[2]=3, i=2 at j=0 goes to temp[1]=1, and i=3
        // at j=1 goes to temp[0]=2, giving testOrder {2, 1, 3}. As remainingTests counts down, the
        // phases run 3, then 1, then 2.
        for (int i = 1; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                if (testOrder[j] == i) {
                    temp[(slotsLeft - 1)] = (j + 1);
                    slotsLeft--;
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            testOrder[i] = temp[i];
        }

        // connStatus 1, 2 or 3 sets the first phase to run to 3, 1 or 2. With connStatus 2,
        // testOrder becomes {2, 1, 1}, so phase 1 runs first and again before phase 2. Other
        // values keep {2, 1, 3}.
        if (connStatus == 1) {
            testOrder[2] = 3;
        } else if (connStatus == 2) {
            testOrder[2] = 1;
        } else if (connStatus == 3) {
            testOrder[2] = 2;
        }

        remainingTests = testCount;
    }

    /**
     * Only the place argument is used. It becomes SpeedTester.place, and nothing is written to the
     * table.
     */
    public static void setPlace(Context context, String updateTimestamp, String updatePlace) {

        SpeedTester.place = updatePlace;

    }

    // Looks up the band and frequencies of a channel number; true selects the LTE table, false the UMTS table
    public static void lookupBand(int channel, boolean isLte) {
        // Neighbouring channel numbers are 0.1 MHz apart in the LTE table and 0.2 MHz apart in the
        // UMTS table.
        double channelStepMhz = 0.0;
        String bandsJson = "";
        if (isLte) {
            channelStepMhz = 0.1;
            // Each LTE entry gives the band number and name, the downlink channel range
            // NDL_Min..NDL_Max with its base frequency FDL_Low in MHz, and, for paired bands, the
            // first uplink channel NUL_Min with its base FUL_Low. Entries without NUL_Min have no
            // uplink fields.
            bandsJson =

                    "[\n"
                            + "  {\n"
                            + "    \"band\": 1,\n"
                            + "    \"name\": \"2100\",\n"
                            + "    \"FDL_Low\": 2110,\n"
                            + "    \"NDL_Min\": 0,\n"
                            + "    \"NDL_Max\": 599,\n"
                            + "    \"FUL_Low\": 1920,\n"
                            + "    \"NUL_Min\": 18000\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 2,\n"
                            + "    \"name\": \"1900 PCS\",\n"
                            + "    \"FDL_Low\": 1930,\n"
                            + "    \"NDL_Min\": 600,\n"
                            + "    \"NDL_Max\": 1199,\n"
                            + "    \"FUL_Low\": 1850,\n"
                            + "    \"NUL_Min\": 18600\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 3,\n"
                            + "    \"name\": \"1800+\",\n"
                            + "    \"FDL_Low\": 1805,\n"
                            + "    \"NDL_Min\": 1200,\n"
                            + "    \"NDL_Max\": 1949,\n"
                            + "    \"FUL_Low\": 1710,\n"
                            + "    \"NUL_Min\": 19200\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 4,\n"
                            + "    \"name\": \"AWS-1\",\n"
                            + "    \"FDL_Low\": 2110,\n"
                            + "    \"NDL_Min\": 1950,\n"
                            + "    \"NDL_Max\": 2399,\n"
                            + "    \"FUL_Low\": 1710,\n"
                            + "    \"NUL_Min\": 19950\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 5,\n"
                            + "    \"name\": \"850\",\n"
                            + "    \"FDL_Low\": 869,\n"
                            + "    \"NDL_Min\": 2400,\n"
                            + "    \"NDL_Max\": 2649,\n"
                            + "    \"FUL_Low\": 824,\n"
                            + "    \"NUL_Min\": 20400\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 6,\n"
                            + "    \"name\": \"UMTS only\",\n"
                            + "    \"FDL_Low\": 875,\n"
                            + "    \"NDL_Min\": 2650,\n"
                            + "    \"NDL_Max\": 2749,\n"
                            + "    \"FUL_Low\": 830,\n"
                            + "    \"NUL_Min\": 20650\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 7,\n"
                            + "    \"name\": \"2600\",\n"
                            + "    \"FDL_Low\": 2620,\n"
                            + "    \"NDL_Min\": 2750,\n"
                            + "    \"NDL_Max\": 3449,\n"
                            + "    \"FUL_Low\": 2500,\n"
                            + "    \"NUL_Min\": 20750\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 8,\n"
                            + "    \"name\": \"900 GSM\",\n"
                            + "    \"FDL_Low\": 925,\n"
                            + "    \"NDL_Min\": 3450,\n"
                            + "    \"NDL_Max\": 3799,\n"
                            + "    \"FUL_Low\": 880,\n"
                            + "    \"NUL_Min\": 21450\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 9,\n"
                            + "    \"name\": \"1800\",\n"
                            + "    \"FDL_Low\": 1844.9,\n"
                            + "    \"NDL_Min\": 3800,\n"
                            + "    \"NDL_Max\": 4149,\n"
                            + "    \"FUL_Low\": 1749.9,\n"
                            + "    \"NUL_Min\": 21800\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 10,\n"
                            + "    \"name\": \"AWS-1+\",\n"
                            + "    \"FDL_Low\": 2110,\n"
                            + "    \"NDL_Min\": 4150,\n"
                            + "    \"NDL_Max\": 4749,\n"
                            + "    \"FUL_Low\": 1710,\n"
                            + "    \"NUL_Min\": 22150\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 11,\n"
                            + "    \"name\": \"1500 Lower\",\n"
                            + "    \"FDL_Low\": 1475.9,\n"
                            + "    \"NDL_Min\": 4750,\n"
                            + "    \"NDL_Max\": 4949,\n"
                            + "    \"FUL_Low\": 1427.9,\n"
                            + "    \"NUL_Min\": 22750\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 12,\n"
                            + "    \"name\": \"700 a\",\n"
                            + "    \"FDL_Low\": 729,\n"
                            + "    \"NDL_Min\": 5010,\n"
                            + "    \"NDL_Max\": 5179,\n"
                            + "    \"FUL_Low\": 699,\n"
                            + "    \"NUL_Min\": 23010\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 13,\n"
                            + "    \"name\": \"700 c\",\n"
                            + "    \"FDL_Low\": 746,\n"
                            + "    \"NDL_Min\": 5180,\n"
                            + "    \"NDL_Max\": 5279,\n"
                            + "    \"FUL_Low\": 777,\n"
                            + "    \"NUL_Min\": 23180\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 14,\n"
                            + "    \"name\": \"700 PS\",\n"
                            + "    \"FDL_Low\": 758,\n"
                            + "    \"NDL_Min\": 5280,\n"
                            + "    \"NDL_Max\": 5379,\n"
                            + "    \"FUL_Low\": 788,\n"
                            + "    \"NUL_Min\": 23280\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 17,\n"
                            + "    \"name\": \"700 b\",\n"
                            + "    \"FDL_Low\": 734,\n"
                            + "    \"NDL_Min\": 5730,\n"
                            + "    \"NDL_Max\": 5849,\n"
                            + "    \"FUL_Low\": 704,\n"
                            + "    \"NUL_Min\": 23730\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 18,\n"
                            + "    \"name\": \"800 Lower\",\n"
                            + "    \"FDL_Low\": 860,\n"
                            + "    \"NDL_Min\": 5850,\n"
                            + "    \"NDL_Max\": 5999,\n"
                            + "    \"FUL_Low\": 815,\n"
                            + "    \"NUL_Min\": 23850\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 19,\n"
                            + "    \"name\": \"800 Upper\",\n"
                            + "    \"FDL_Low\": 875,\n"
                            + "    \"NDL_Min\": 6000,\n"
                            + "    \"NDL_Max\": 6149,\n"
                            + "    \"FUL_Low\": 830,\n"
                            + "    \"NUL_Min\": 24000\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 20,\n"
                            + "    \"name\": \"800 DD\",\n"
                            + "    \"FDL_Low\": 791,\n"
                            + "    \"NDL_Min\": 6150,\n"
                            + "    \"NDL_Max\": 6449,\n"
                            + "    \"FUL_Low\": 832,\n"
                            + "    \"NUL_Min\": 24150\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 21,\n"
                            + "    \"name\": \"1500 Upper\",\n"
                            + "    \"FDL_Low\": 1495.9,\n"
                            + "    \"NDL_Min\": 6450,\n"
                            + "    \"NDL_Max\": 6599,\n"
                            + "    \"FUL_Low\": 1447.9,\n"
                            + "    \"NUL_Min\": 24450\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 22,\n"
                            + "    \"name\": \"3500\",\n"
                            + "    \"FDL_Low\": 3510,\n"
                            + "    \"NDL_Min\": 6600,\n"
                            + "    \"NDL_Max\": 7399,\n"
                            + "    \"FUL_Low\": 3410,\n"
                            + "    \"NUL_Min\": 24600\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 23,\n"
                            + "    \"name\": \"2000 S-band\",\n"
                            + "    \"FDL_Low\": 2180,\n"
                            + "    \"NDL_Min\": 7500,\n"
                            + "    \"NDL_Max\": 7699,\n"
                            + "    \"FUL_Low\": 2000,\n"
                            + "    \"NUL_Min\": 25500\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 24,\n"
                            + "    \"name\": \"1600 L-band\",\n"
                            + "    \"FDL_Low\": 1525,\n"
                            + "    \"NDL_Min\": 7700,\n"
                            + "    \"NDL_Max\": 8039,\n"
                            + "    \"FUL_Low\": 1626.5,\n"
                            + "    \"NUL_Min\": 25700\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 25,\n"
                            + "    \"name\": \"1900+\",\n"
                            + "    \"FDL_Low\": 1930,\n"
                            + "    \"NDL_Min\": 8040,\n"
                            + "    \"NDL_Max\": 8689,\n"
                            + "    \"FUL_Low\": 1850,\n"
                            + "    \"NUL_Min\": 26040\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 26,\n"
                            + "    \"name\": \"850+\",\n"
                            + "    \"FDL_Low\": 859,\n"
                            + "    \"NDL_Min\": 8690,\n"
                            + "    \"NDL_Max\": 9039,\n"
                            + "    \"FUL_Low\": 814,\n"
                            + "    \"NUL_Min\": 26690\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 27,\n"
                            + "    \"name\": \"800 SMR\",\n"
                            + "    \"FDL_Low\": 852,\n"
                            + "    \"NDL_Min\": 9040,\n"
                            + "    \"NDL_Max\": 9209,\n"
                            + "    \"FUL_Low\": 807,\n"
                            + "    \"NUL_Min\": 27040\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 28,\n"
                            + "    \"name\": \"700 APT\",\n"
                            + "    \"FDL_Low\": 758,\n"
                            + "    \"NDL_Min\": 9210,\n"
                            + "    \"NDL_Max\": 9659,\n"
                            + "    \"FUL_Low\": 703,\n"
                            + "    \"NUL_Min\": 27210\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 29,\n"
                            + "    \"name\": \"700 d\",\n"
                            + "    \"FDL_Low\": 717,\n"
                            + "    \"NDL_Min\": 9660,\n"
                            + "    \"NDL_Max\": 9769\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 30,\n"
                            + "    \"name\": \"2300 WCS\",\n"
                            + "    \"FDL_Low\": 2350,\n"
                            + "    \"NDL_Min\": 9770,\n"
                            + "    \"NDL_Max\": 9869,\n"
                            + "    \"FUL_Low\": 2305,\n"
                            + "    \"NUL_Min\": 27660\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 31,\n"
                            + "    \"name\": \"450\",\n"
                            + "    \"FDL_Low\": 462.5,\n"
                            + "    \"NDL_Min\": 9870,\n"
                            + "    \"NDL_Max\": 9919,\n"
                            + "    \"FUL_Low\": 452.5,\n"
                            + "    \"NUL_Min\": 27760\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 32,\n"
                            + "    \"name\": \"1500 L-band\",\n"
                            + "    \"FDL_Low\": 1452,\n"
                            + "    \"NDL_Min\": 9920,\n"
                            + "    \"NDL_Max\": 10359\n"
                            + "  },\n"

                            + "  {\n"
                            + "    \"band\": 33,\n"
                            + "    \"name\": \"TD 1900\",\n"
                            + "    \"FDL_Low\": 1900,\n"
                            + "    \"NDL_Min\": 36000,\n"
                            + "    \"NDL_Max\": 36199\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 34,\n"
                            + "    \"name\": \"TD 2000\",\n"
                            + "    \"FDL_Low\": 2010,\n"
                            + "    \"NDL_Min\": 36200,\n"
                            + "    \"NDL_Max\": 36349\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 35,\n"
                            + "    \"name\": \"TD PCS Lower\",\n"
                            + "    \"FDL_Low\": 1850,\n"
                            + "    \"NDL_Min\": 36350,\n"
                            + "    \"NDL_Max\": 36949\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 36,\n"
                            + "    \"name\": \"TD PCS Upper\",\n"
                            + "    \"FDL_Low\": 1930,\n"
                            + "    \"NDL_Min\": 36950,\n"
                            + "    \"NDL_Max\": 37549\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 37,\n"
                            + "    \"name\": \"TD PCS Center gap\",\n"
                            + "    \"FDL_Low\": 1910,\n"
                            + "    \"NDL_Min\": 37550,\n"
                            + "    \"NDL_Max\": 37749\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 38,\n"
                            + "    \"name\": \"TD 2600\",\n"
                            + "    \"FDL_Low\": 2570,\n"
                            + "    \"NDL_Min\": 37750,\n"
                            + "    \"NDL_Max\": 38249\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 39,\n"
                            + "    \"name\": \"TD 1900+\",\n"
                            + "    \"FDL_Low\": 1880,\n"
                            + "    \"NDL_Min\": 38250,\n"
                            + "    \"NDL_Max\": 38649\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 40,\n"
                            + "    \"name\": \"TD 2300\",\n"
                            + "    \"FDL_Low\": 2300,\n"
                            + "    \"NDL_Min\": 38650,\n"
                            + "    \"NDL_Max\": 39649\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 41,\n"
                            + "    \"name\": \"TD 2600+\",\n"
                            + "    \"FDL_Low\": 2496,\n"
                            + "    \"NDL_Min\": 39650,\n"
                            + "    \"NDL_Max\": 41589\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 42,\n"
                            + "    \"name\": \"TD 3500\",\n"
                            + "    \"FDL_Low\": 3400,\n"
                            + "    \"NDL_Min\": 41590,\n"
                            + "    \"NDL_Max\": 43589\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 43,\n"
                            + "    \"name\": \"TD 3700\",\n"
                            + "    \"FDL_Low\": 3600,\n"
                            + "    \"NDL_Min\": 43590,\n"
                            + "    \"NDL_Max\": 45589\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 44,\n"
                            + "    \"name\": \"TD 700\",\n"
                            + "    \"FDL_Low\": 703,\n"
                            + "    \"NDL_Min\": 45590,\n"
                            + "    \"NDL_Max\": 46589\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 45,\n"
                            + "    \"name\": \"TD 1500\",\n"
                            + "    \"FDL_Low\": 1447,\n"
                            + "    \"NDL_Min\": 46590,\n"
                            + "    \"NDL_Max\": 46789\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 46,\n"
                            + "    \"name\": \"TD Unlicensed\",\n"
                            + "    \"FDL_Low\": 5150,\n"
                            + "    \"NDL_Min\": 46790,\n"
                            + "    \"NDL_Max\": 54539\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 47,\n"
                            + "    \"name\": \"TD V2X\",\n"
                            + "    \"FDL_Low\": 5855,\n"
                            + "    \"NDL_Min\": 54540,\n"
                            + "    \"NDL_Max\": 55239\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 48,\n"
                            + "    \"name\": \"TD 3600\",\n"
                            + "    \"FDL_Low\": 3550,\n"
                            + "    \"NDL_Min\": 55240,\n"
                            + "    \"NDL_Max\": 56739\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 49,\n"
                            + "    \"name\": \"TD 3600r\",\n"
                            + "    \"FDL_Low\": 3550,\n"
                            + "    \"NDL_Min\": 56740,\n"
                            + "    \"NDL_Max\": 58239\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 50,\n"
                            + "    \"name\": \"TD 1500+\",\n"
                            + "    \"FDL_Low\": 1432,\n"
                            + "    \"NDL_Min\": 58240,\n"
                            + "    \"NDL_Max\": 59089\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 51,\n"
                            + "    \"name\": \"TD 1500-\",\n"
                            + "    \"FDL_Low\": 1427,\n"
                            + "    \"NDL_Min\": 59090,\n"
                            + "    \"NDL_Max\": 59139\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 52,\n"
                            + "    \"name\": \"TD 3300\",\n"
                            + "    \"FDL_Low\": 3300,\n"
                            + "    \"NDL_Min\": 59140,\n"
                            + "    \"NDL_Max\": 60139\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 53,\n"
                            + "    \"name\": \"TD 2500\",\n"
                            + "    \"FDL_Low\": 2483.35,\n"
                            + "    \"NDL_Min\": 60140,\n"
                            + "    \"NDL_Max\": 60254\n"
                            + "  },\n"

                            + "  {\n"
                            + "    \"band\": 65,\n"
                            + "    \"name\": \"2100+\",\n"
                            + "    \"FDL_Low\": 2110,\n"
                            + "    \"NDL_Min\": 65536,\n"
                            + "    \"NDL_Max\": 66435,\n"
                            + "    \"FUL_Low\": 1920,\n"
                            + "    \"NUL_Min\": 131072\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 66,\n"
                            + "    \"name\": \"AWS-3\",\n"
                            + "    \"FDL_Low\": 2110,\n"
                            + "    \"NDL_Min\": 66436,\n"
                            + "    \"NDL_Max\": 67335,\n"
                            + "    \"FUL_Low\": 1710,\n"
                            + "    \"NUL_Min\": 131972\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 67,\n"
                            + "    \"name\": \"700 EU\",\n"
                            + "    \"FDL_Low\": 738,\n"
                            + "    \"NDL_Min\": 67336,\n"
                            + "    \"NDL_Max\": 67535\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 68,\n"
                            + "    \"name\": \"700 ME\",\n"
                            + "    \"FDL_Low\": 753,\n"
                            + "    \"NDL_Min\": 67536,\n"
                            + "    \"NDL_Max\": 67835,\n"
                            + "    \"FUL_Low\": 698,\n"
                            + "    \"NUL_Min\": 132672\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 69,\n"
                            + "    \"name\": \"DL 2500\",\n"
                            + "    \"FDL_Low\": 2570,\n"
                            + "    \"NDL_Min\": 67836,\n"
                            + "    \"NDL_Max\": 68335\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 70,\n"
                            + "    \"name\": \"AWS-4\",\n"
                            + "    \"FDL_Low\": 1995,\n"
                            + "    \"NDL_Min\": 68336,\n"
                            + "    \"NDL_Max\": 68585,\n"
                            + "    \"FUL_Low\": 1695,\n"
                            + "    \"NUL_Min\": 132972\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 71,\n"
                            + "    \"name\": \"600\",\n"
                            + "    \"FDL_Low\": 617,\n"
                            + "    \"NDL_Min\": 68586,\n"
                            + "    \"NDL_Max\": 68935,\n"
                            + "    \"FUL_Low\": 663,\n"
                            + "    \"NUL_Min\": 133122\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 72,\n"
                            + "    \"name\": \"450 PMR/PAMR\",\n"
                            + "    \"FDL_Low\": 461,\n"
                            + "    \"NDL_Min\": 68936,\n"
                            + "    \"NDL_Max\": 68985,\n"
                            + "    \"FUL_Low\": 451,\n"
                            + "    \"NUL_Min\": 133472\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 73,\n"
                            + "    \"name\": \"450 APAC\",\n"
                            + "    \"FDL_Low\": 460,\n"
                            + "    \"NDL_Min\": 68986,\n"
                            + "    \"NDL_Max\": 69035,\n"
                            + "    \"FUL_Low\": 450,\n"
                            + "    \"NUL_Min\": 133522\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 74,\n"
                            + "    \"name\": \"L-band\",\n"
                            + "    \"FDL_Low\": 1475,\n"
                            + "    \"NDL_Min\": 69036,\n"
                            + "    \"NDL_Max\": 69465,\n"
                            + "    \"FUL_Low\": 1427,\n"
                            + "    \"NUL_Min\": 133572\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 75,\n"
                            + "    \"name\": \"DL 1500+\",\n"
                            + "    \"FDL_Low\": 1432,\n"
                            + "    \"NDL_Min\": 69466,\n"
                            + "    \"NDL_Max\": 70315\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 76,\n"
                            + "    \"name\": \"DL 1500-\",\n"
                            + "    \"FDL_Low\": 1427,\n"
                            + "    \"NDL_Min\": 70316,\n"
                            + "    \"NDL_Max\": 70365\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 85,\n"
                            + "    \"name\": \"700 a+\",\n"
                            + "    \"FDL_Low\": 728,\n"
                            + "    \"NDL_Min\": 70366,\n"
                            + "    \"NDL_Max\": 70545,\n"
                            + "    \"FUL_Low\": 698,\n"
                            + "    \"NUL_Min\": 134002\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 252,\n"
                            + "    \"name\": \"Unlicensed NII-1\",\n"
                            + "    \"FDL_Low\": 5150,\n"
                            + "    \"NDL_Min\": 255144,\n"
                            + "    \"NDL_Max\": 256143\n"
                            + "  },\n"
                            + "  {\n"
                            + "    \"band\": 255,\n"
                            + "    \"name\": \"Unlicensed NII-3\",\n"
                            + "    \"FDL_Low\": 5725,\n"
                            + "    \"NDL_Min\": 260894,\n"
                            + "    \"NDL_Max\": 262143\n"
                            + "  }\n"
                            + "]\n";


        } else {
            // UMTS entries use the same keys, but their channel ranges do not follow band order.
            // Band 6's range 4387..4413 lies inside band 5's range 4357..4458, so the earlier
            // entry, band 5, matches those channels.
            channelStepMhz = 0.2;
            bandsJson = "[\n"
                    + "  {\n"
                    + "    \"band\": 1,\n"
                    + "    \"name\": \"2100\",\n"
                    + "    \"FDL_Low\": 2112.4,\n"
                    + "    \"NDL_Min\": 10562,\n"
                    + "    \"NDL_Max\": 10838,\n"
                    + "    \"FUL_Low\": 1922.4,\n"
                    + "    \"NUL_Min\": 9612\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 2,\n"
                    + "    \"name\": \"1900 PCS\",\n"
                    + "    \"FDL_Low\": 1932.4,\n"
                    + "    \"NDL_Min\": 9662,\n"
                    + "    \"NDL_Max\": 9938,\n"
                    + "    \"FUL_Low\": 1852.4,\n"
                    + "    \"NUL_Min\": 9262\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 3,\n"
                    + "    \"name\": \"1800 DCS\",\n"
                    + "    \"FDL_Low\": 1807.4,\n"
                    + "    \"NDL_Min\": 1162,\n"
                    + "    \"NDL_Max\": 1513,\n"
                    + "    \"FUL_Low\": 1712.4,\n"
                    + "    \"NUL_Min\": 937\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 4,\n"
                    + "    \"name\": \"AWS-1\",\n"
                    + "    \"FDL_Low\": 2112.4,\n"
                    + "    \"NDL_Min\": 1537,\n"
                    + "    \"NDL_Max\": 1738,\n"
                    + "    \"FUL_Low\": 1712.4,\n"
                    + "    \"NUL_Min\": 1312\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 5,\n"
                    + "    \"name\": \"850\",\n"
                    + "    \"FDL_Low\": 871.4,\n"
                    + "    \"NDL_Min\": 4357,\n"
                    + "    \"NDL_Max\": 4458,\n"
                    + "    \"FUL_Low\": 826.4,\n"
                    + "    \"NUL_Min\": 4132\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 6,\n"
                    + "    \"name\": \"850 Japan\",\n"
                    + "    \"FDL_Low\": 877.4,\n"
                    + "    \"NDL_Min\": 4387,\n"
                    + "    \"NDL_Max\": 4413,\n"
                    + "    \"FUL_Low\": 832.4,\n"
                    + "    \"NUL_Min\": 4162\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 7,\n"
                    + "    \"name\": \"2600\",\n"
                    + "    \"FDL_Low\": 2622.4,\n"
                    + "    \"NDL_Min\": 2237,\n"
                    + "    \"NDL_Max\": 2563,\n"
                    + "    \"FUL_Low\": 2502.4,\n"
                    + "    \"NUL_Min\": 2012\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 8,\n"
                    + "    \"name\": \"900 GSM\",\n"
                    + "    \"FDL_Low\": 927.4,\n"
                    + "    \"NDL_Min\": 2937,\n"
                    + "    \"NDL_Max\": 3088,\n"
                    + "    \"FUL_Low\": 882.4,\n"
                    + "    \"NUL_Min\": 2712\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 9,\n"
                    + "    \"name\": \"1800 Japan\",\n"
                    + "    \"FDL_Low\": 1847.4,\n"
                    + "    \"NDL_Min\": 9237,\n"
                    + "    \"NDL_Max\": 9387,\n"
                    + "    \"FUL_Low\": 1752.4,\n"
                    + "    \"NUL_Min\": 8762\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 10,\n"
                    + "    \"name\": \"AWS-1+\",\n"
                    + "    \"FDL_Low\": 2112.4,\n"
                    + "    \"NDL_Min\": 3112,\n"
                    + "    \"NDL_Max\": 3388,\n"
                    + "    \"FUL_Low\": 1712.4,\n"
                    + "    \"NUL_Min\": 2887\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 11,\n"
                    + "    \"name\": \"1500 Lower\",\n"
                    + "    \"FDL_Low\": 1478.4,\n"
                    + "    \"NDL_Min\": 3712,\n"
                    + "    \"NDL_Max\": 3787,\n"
                    + "    \"FUL_Low\": 1430.4,\n"
                    + "    \"NUL_Min\": 3487\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 12,\n"
                    + "    \"name\": \"700 a\",\n"
                    + "    \"FDL_Low\": 731.4,\n"
                    + "    \"NDL_Min\": 3842,\n"
                    + "    \"NDL_Max\": 3903,\n"
                    + "    \"FUL_Low\": 701.4,\n"
                    + "    \"NUL_Min\": 3617\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 13,\n"
                    + "    \"name\": \"700 c\",\n"
                    + "    \"FDL_Low\": 748.4,\n"
                    + "    \"NDL_Min\": 4017,\n"
                    + "    \"NDL_Max\": 4043,\n"
                    + "    \"FUL_Low\": 779.4,\n"
                    + "    \"NUL_Min\": 3792\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 14,\n"
                    + "    \"name\": \"700 PS\",\n"
                    + "    \"FDL_Low\": 760.4,\n"
                    + "    \"NDL_Min\": 4117,\n"
                    + "    \"NDL_Max\": 4143,\n"
                    + "    \"FUL_Low\": 790.4,\n"
                    + "    \"NUL_Min\": 3892\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 19,\n"
                    + "    \"name\": \"800 Japan\",\n"
                    + "    \"FDL_Low\": 877.4,\n"
                    + "    \"NDL_Min\": 712,\n"
                    + "    \"NDL_Max\": 763,\n"
                    + "    \"FUL_Low\": 832.4,\n"
                    + "    \"NUL_Min\": 312\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 20,\n"
                    + "    \"name\": \"800 DD\",\n"
                    + "    \"FDL_Low\": 793.4,\n"
                    + "    \"NDL_Min\": 4512,\n"
                    + "    \"NDL_Max\": 4638,\n"
                    + "    \"FUL_Low\": 834.4,\n"
                    + "    \"NUL_Min\": 4287\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 21,\n"
                    + "    \"name\": \"1500 Upper\",\n"
                    + "    \"FDL_Low\": 1498.4,\n"
                    + "    \"NDL_Min\": 862,\n"
                    + "    \"NDL_Max\": 912,\n"
                    + "    \"FUL_Low\": 1450.4,\n"
                    + "    \"NUL_Min\": 462\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 22,\n"
                    + "    \"name\": \"3500\",\n"
                    + "    \"FDL_Low\": 3512.4,\n"
                    + "    \"NDL_Min\": 4662,\n"
                    + "    \"NDL_Max\": 5038,\n"
                    + "    \"FUL_Low\": 3412.4,\n"
                    + "    \"NUL_Min\": 4437\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 25,\n"
                    + "    \"name\": \"1900+\",\n"
                    + "    \"FDL_Low\": 1932.4,\n"
                    + "    \"NDL_Min\": 5112,\n"
                    + "    \"NDL_Max\": 5413,\n"
                    + "    \"FUL_Low\": 1852.4,\n"
                    + "    \"NUL_Min\": 4887\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 26,\n"
                    + "    \"name\": \"850+\",\n"
                    + "    \"FDL_Low\": 861.4,\n"
                    + "    \"NDL_Min\": 5762,\n"
                    + "    \"NDL_Max\": 5913,\n"
                    + "    \"FUL_Low\": 816.4,\n"
                    + "    \"NUL_Min\": 5537\n"
                    + "  },\n"
                    + "  {\n"
                    + "    \"band\": 32,\n"
                    + "    \"name\": \"1500 L-band\",\n"
                    + "    \"FDL_Low\": 1454.4,\n"
                    + "    \"NDL_Min\": 6617,\n"
                    + "    \"NDL_Max\": 6813\n"
                    + "  }\n"
                    + "]\n";
        }


        // Defaults kept when no entry matches: band 0, uplink channel -1, and both frequencies 0.
        double fDownlink = 0;

        int band = 0;
        int channelUp = -1;

        double fUplink = 0;

        try {
            // The JSON text is parsed again on each call, and the first entry whose downlink range
            // contains the channel is used.
            JSONArray kBandsAsJsonObj = new JSONArray(bandsJson);
            for (int i = 0; i < kBandsAsJsonObj.length(); ++i) {
                JSONObject b = kBandsAsJsonObj.getJSONObject(i);

                int NDL_Min = b.getInt("NDL_Min");
                int NDL_Max = b.getInt("NDL_Max");
                if (channel < NDL_Min || channel > NDL_Max)
                    continue;
                // LTE example: channel 1300 falls in band 3 (1200..1949). The offset 100 gives
                // downlink 1805 + 100 × 0.1 = 1815.0 MHz, uplink channel 100 + 19200 = 19300, and
                // uplink 1710 + 10 = 1720.0 MHz. UMTS channel 10700 in band 1 gives 2112.4 + 138 ×
                // 0.2 = 2140.0 MHz downlink, with uplink channel 9750 at 1950.0 MHz.
                int adjustedChannel = channel - NDL_Min;
                band = b.getInt("band");
                fDownlink = b.getDouble("FDL_Low");
                fDownlink += adjustedChannel * channelStepMhz;
                // JSONObject.get throws JSONException for a missing key. For an entry without
                // NUL_Min, the catch therefore ends the search with band and downlink already set,
                // leaving the uplink channel at -1 and the uplink frequency at 0.
                if (b.get("NUL_Min") != null) {
                    channelUp = adjustedChannel + b.getInt("NUL_Min");
                    fUplink = b.getDouble("FUL_Low");
                    fUplink += adjustedChannel * channelStepMhz;
                }
                break;
            }
        } catch (JSONException e) {
        }


        // Results go straight into SpeedTester's static fields. A miss here leaves the same values
        // that resetState sets.
        SpeedTester.band = band;
        SpeedTester.uplinkChannel = channelUp;
        SpeedTester.dlFreqMhz = (float) fDownlink;
        SpeedTester.ulFreqMhz = (float) fUplink;

    }


    public static void savePlaceLog(Context context, String updateTimestamp, String updatePlace) {

        // Maps the eleven place names to codes: home 1, office 2, gong 3, str 4, car 5, bus 6,
        // moun 7, sea 8, etc 9, indoor 10, outdoor 11. Any other value, including a code already
        // stored, writes nothing. The caller must pass a non-null place, which loadSpeedHistory
        // checks first.
        boolean isUpdate = true;

        if (updatePlace.equals("home")) {
            updatePlace = "1";
        } else if (updatePlace.equals("office")) {
            updatePlace = "2";
        } else if (updatePlace.equals("gong")) {
            updatePlace = "3";
        } else if (updatePlace.equals("str")) {
            updatePlace = "4";
        } else if (updatePlace.equals("car")) {
            updatePlace = "5";
        } else if (updatePlace.equals("bus")) {
            updatePlace = "6";
        } else if (updatePlace.equals("moun")) {
            updatePlace = "7";
        } else if (updatePlace.equals("sea")) {
            updatePlace = "8";
        } else if (updatePlace.equals("etc")) {
            updatePlace = "9";
        } else if (updatePlace.equals("indoor")) {
            updatePlace = "10";
        } else if (updatePlace.equals("outdoor")) {
            updatePlace = "11";
        } else {
            isUpdate = false;
        }

        if (isUpdate) {
            // savePlace receives the row's date text and the new code; only the place column is
            // changed.
            savePlace(context, updateTimestamp, updatePlace);
        }
    }

    public static void waitMillis(long millis) {
        // The long is cast to int before sleeping, so only values up to Integer.MAX_VALUE keep
        // their value.
        ParseUtils.sleepMillis((int) millis);
    }

    public static void resetState() {
        // Returns the shared run state to its starting values before a test. Because it writes
        // testState.serverAddress, initServices must have created testState first.
        currentNetworkType = -1;
        networkWarning = false;
        warningCode = 0;

        SpeedTester.stopRequested = false;
        SpeedTester.aborted = false;
        SpeedTester.completed = false;
        TouchHandler.swiping = false;
        SpeedTester.foreignSim = false;
        SpeedTester.paused = false;

        SpeedTester.maxRtt = 0.0;
        // minRtt starts at minRttSentinel, which loadPreferences sets for the library flavor, so
        // resetState must run after loadPreferences for that value to apply.
        SpeedTester.minRtt = SpeedTester.minRttSentinel;
        SpeedTester.pingSent = 0;
        SpeedTester.pingReceived = 0;
        SpeedTester.packetLoss = 0;
        SpeedTester.timeoutCount = 0;
        SpeedTester.downloadTimeouts = 0;
        SpeedTester.uploadTimeouts = 0;
        SpeedTester.jitter = 0.0F;

        // Sets eight slots in each of the four per-run arrays to -1.0; each array must hold at
        // least eight entries.
        for (int i = 0; i < 8; ++i) {
            SpeedTester.downSpeeds[i] = -1.0;
            SpeedTester.upSpeeds[i] = -1.0;
            SpeedTester.downStdDevs[i] = -1.0;
            SpeedTester.upStdDevs[i] = -1.0;
        }
        SpeedTester.downSpeedCount = 0;
        SpeedTester.upSpeedCount = 0;
        SpeedTester.pingSendDone = false;
        SpeedTester.downloadBytes = 0L;
        SpeedTester.uploadBytes = 0L;
        SpeedTester.downSampleCount = 0;
        SpeedTester.uploadSampleCount = 0;
        SpeedTester.speedSum = 0.0;
        SpeedTester.speedSquareSum = 0.0;
        SpeedTester.upSpeedSum = 0.0;
        SpeedTester.upSpeedSquareSum = 0.0;
        SpeedTester.speedReset = false;
        SpeedTester.downSpeedLog = "";
        SpeedTester.downSeries = "";
        SpeedTester.downTickCount = 0;

        SpeedTester.dnsAddress = null;
        SpeedTester.externalAddress = null;
        SpeedTester.natAddress = null;

        SpeedTester.sampleCount = 0;
        SpeedTester.pingLost = 0;
        SpeedTester.retryCount = 0;

        SpeedTester.minDownload = 0.0;
        SpeedTester.maxDownload = 0.0;
        SpeedTester.minUpload = 0.0;
        SpeedTester.maxUpload = 0.0;
        SpeedTester.minAvg = 0.0;
        SpeedTester.lowestSpeed = 0.0;
        SpeedTester.highestSpeed = 0.0;
        SpeedTester.medianSpeed = 0.0;
        SpeedTester.averageSpeed = 0.0;

        SpeedTester.sumRtt = 0.0;
        SpeedTester.firstCall = true;
        SpeedTester.lowLatency = false;
        SpeedTester.sessionState = 0;
        // This three-octet form with a trailing dot matches what formatIp produces for the local
        // address.
        SpeedTester.localAddress = "0.0.0.";
        SpeedTester.waitingForSignal = false;
        SpeedTester.stopMessage = "측정이 중지 되었습니다.";
        SpeedTester.lastStatus = 0;
        SpeedTester.pingRetry = 0;
        SpeedTester.pingStage = 0;
        SpeedTester.dlSpeedTemp = 0.0F;
        SpeedTester.ulSpeedTemp = 0.0F;
        SpeedTester.startTime = 0L;
        SpeedTester.endTime = 0L;

        //wifi
        SpeedTester.ssid = "";
        SpeedTester.bssid = "";
        SpeedTester.channelBssid1 = "";
        SpeedTester.channelBssid2 = "";
        SpeedTester.channelBssid3 = "";
        SpeedTester.countA = 0;
        SpeedTester.countB = 0;
        SpeedTester.countC = 0;
        SpeedTester.countD = 0;
        SpeedTester.countE = 0;

        SpeedTester.resultBuffer.resetValues();

        SpeedTester.pingRounds = 50;

        //LTE
        SpeedTester.lteAsu = -1;
        SpeedTester.txPower = "";
        SpeedTester.sinr = "-99999";
        SpeedTester.rssi = -1;
        SpeedTester.uplinkChannel = -1;
        SpeedTester.dlFreqMhz = 0.0F;
        SpeedTester.ulFreqMhz = 0.0F;
        SpeedTester.band = 0;
        SpeedTester.cellId = -1;
        SpeedTester.enbId = -1;
        SpeedTester.sectorId = -1;
        SpeedTester.cellIdHex = "";
        SpeedTester.tac = -1;
        SpeedTester.rssnr = -99999;
        SpeedTester.cqi = -1;
        SpeedTester.lteDbm = 0;
        SpeedTester.rsrq = 1;
        SpeedTester.timingAdvance = -1;
        SpeedTester.pci = -1;
        SpeedTester.pciText = "";
        SpeedTester.cellRsrpIndex = 0;
        SpeedTester.rssiText = "";
        SpeedTester.secondaryFreq = "";
        SpeedTester.secondaryPci = "";
        SpeedTester.caText = "";
        SpeedTester.etc10 = "";
        SpeedTester.etc11 = "";
        SpeedTester.etc12 = "";

        //WCDMA
        SpeedTester.cidLow = -1;
        SpeedTester.cid = -1;
        SpeedTester.cidHigh = -1;
        SpeedTester.lac = -1;
        SpeedTester.psc = -1;
        SpeedTester.wcdmaDbm = 0;

        SpeedTester.pingNetworkTypes.clear();
        SpeedTester.downloadNetworkTypes.clear();
        SpeedTester.uploadNetworkTypes.clear();

        SpeedTester.rttMinF = -1.0F;
        SpeedTester.rttMaxF = -1.0F;
        SpeedTester.rttAvgF = -1.0F;

        // -999.0 is the same value readTemperature returns when no thermal file can be read.
        // batteryLevel stays -1 until updateBattery finds both a level and a scale.
        SpeedTester.batteryTemp = -999.0F;
        SpeedTester.batteryLevel = -1.0F;
        SpeedTester.tempReading = -999.0F;
        cellQualityText = "";

        SpeedTester.restartRequested = false;
        TouchHandler.swiping = false;
        SpeedTester.completed = false;
        SpeedTester.stopRequested = false;
        SpeedTester.foreignSim = false;
        SpeedTester.paused = false;
        SpeedTester.airplaneMode = false;

        SpeedTester.connectTimeout = 10000;

        testRunning = false;
        SpeedTester.minDownloadTests = 1;
        SpeedTester.minUploadTests = 1;

        SpeedTester.downloadTag = "";
        SpeedTester.uploadTag = "";
        SpeedTester.downloadThreshold = 0.0;
        SpeedTester.uploadThreshold = 0.0;
        SpeedTester.pingThreshold = 0.0;
        SpeedTester.downloadTarget = 0.0;
        SpeedTester.uploadTarget = 0.0;
        SpeedTester.pingTarget = 0.0;

        resetFlag = false;
        cellCount = 0;
        altitude = 0.0;
        bearing = 0.0F;
        locationSpeed = 0.0F;
        lightCount = 0;
        sensorChecks = 0;
        lightText = "";
        wifiScanText = "";
        cellInfoText = "";
        scanCount = 0;
        scanResults.clear();

        // State 0 is the value messageHandler compares against 6; startTestIfReady sets 6 and
        // updateNetworkState sets 2 when no network is found.
        SpeedTester.state = 0;
        SpeedTester.probeDone = false;
        SpeedTester.retrying = false;
        SpeedTester.firstAttempt = true;
        SpeedTester.downloadMode = 0;
        SpeedTester.uploadMode = 0;
        SpeedTester.lastMessage = 0;

        channelMatchCount = 0;
        bssidChannel = 0;
        bssidFrequency = 0;
        minWifiSignal = 0;
        currentChannelIndex = -1;
        bestChannelIndex = -1;
        currentChannelValue = 0;
        bestChannelValue = 0;

        SpeedTester.selectedServer = null;
        SpeedTester.serverName = "";
        SpeedTester.serverDistance = 0.0;
        testState.serverAddress = null;
        SpeedTester.serverHost = "";
        SpeedTester.serverCount = 1;
        SpeedTester.addressLine = "";
        SpeedTester.countryName = "";
        SpeedTester.adminArea = "";
        SpeedTester.locality = "";
        SpeedTester.subLocality = "";
        SpeedTester.thoroughfare = "";

        latitude = 0.0;
        longitude = 0.0;
        locationProvider = "";
        locationAccuracy = 0.0F;

        SpeedTester.postalCode = "";
        // Place code "0" is also what applyPlace returns when no place is known.
        SpeedTester.place = "0";
        SpeedTester.locationEnabled = true;
        SpeedTester.locationRetries = 2;
        SpeedTester.locationFirst = true;
        finished = false;

        SpeedTester.serviceCode = "";
        SpeedTester.smId = "";
        SpeedTester.userNumber = "";
        SpeedTester.taskNumber = "";
        SpeedTester.soCode = "";
        SpeedTester.serviceName = "";
        SpeedTester.modeSetting = "";
        SpeedTester.mccCountry = "";
        SpeedTester.repeatCount = "1";
        SpeedTester.failCount = 0;
        SpeedTester.networkOperatorCode = "";
        SpeedTester.simOperatorCode = "";
        SpeedTester.companyName = "";
        SpeedTester.companyUid = "";
        SpeedTester.deviceSerial = "";
        SpeedTester.errorCode = "0";
        SpeedTester.networkName = "";
        SpeedTester.mobileType1 = "";
        SpeedTester.mobileType2 = "";
        SpeedTester.mobileType3 = "";
        SpeedTester.networkTypeLabel = "";
        SpeedTester.startInfo = "";
        SpeedTester.endInfo = "";
        SpeedTester.uploadGraph = "";
        SpeedTester.downloadGraph = "";
        SpeedTester.pingGraph = "";
        SpeedTester.skeyId = "-1";
        SpeedTester.skey = "";
        SpeedTester.activeNetTypeA = -1;
        SpeedTester.activeNetTypeB = -1;
        SpeedTester.radioTypeA = 0;
        SpeedTester.radioTypeB = 0;
        SpeedTester.meteredA = 0;
        SpeedTester.meteredB = 0;
        SpeedTester.detailedState = "";

        SpeedTester.probeEnabled = false;
        SpeedTester.jitterSum = 0L;
        SpeedTester.probeResult = -1;
        SpeedTester.rttMean = 0L;
        SpeedTester.rttSquareMean = 0L;
        SpeedTester.counterType = DatagramMode.DATAGRAM_ONLY;
    }

    @SuppressLint("MissingPermission")
    public static void updateNetworkInfo() {

        // Takes the end-of-run snapshot. The B fields written here pair with the A fields that
        // updateNetworkState writes at the start. networkTypeLabel comes from getNetworkName, and
        // isNetworkChanged compares it with the recorded mobile types.
        SpeedTester.networkTypeLabel = getNetworkName();
        if (connectivityManager.getActiveNetworkInfo() != null) {
            int radioType;
            currentNetworkType = connectivityManager.getActiveNetworkInfo().getType();
            SpeedTester.activeNetTypeB = currentNetworkType;

            radioType = telephonyManager.getNetworkType();
            SpeedTester.radioTypeB = radioType;
            SpeedTester.meteredB = connectivityManager.isActiveNetworkMetered() ? 1 : 0;

            // Wi-Fi records signal, link speed, SSID and BSSID; mobile and WiMAX both pass the
            // radio type to setNetworkSubtype; any other transport records nothing more.
            if (currentNetworkType != ConnectivityManager.TYPE_MOBILE &&
                    currentNetworkType != ConnectivityManager.TYPE_WIMAX) {

                if (currentNetworkType == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wiFiInfo = wifiManager.getConnectionInfo();

                    testState.addSignalSample(wiFiInfo.getRssi());
                    testState.setWifiSpeed(wiFiInfo.getLinkSpeed());

                    //wifi
                    SpeedTester.ssid = wiFiInfo.getSSID();
                    SpeedTester.bssid = wiFiInfo.getBSSID();
                }

            } else {

                testState.setNetworkSubtype(radioType);

            }
        }
    }

    public static void clearHistory(Context context) {
        SqlTableHelper sql = new SqlTableHelper(context, "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)", "BRAMETRA");
        sql.open();
        // deleteAll empties the table, and the two lists are cleared as well so they match the
        // empty table.
        sql.deleteAll();
        sql.close();

        // The toast is skipped for the library flavor and for one versionName.
        if (!SplashActivity.flavor.equals("library") && !SplashActivity.versionName.equals("3.0.0.0")) {
            Toast.makeText(context, "측정 이력이 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
        }

        historyRecords.clear();
        validRecords.clear();
    }

    public static void savePlace(Context context, String where, String place) {

        ContentValues values = new ContentValues();
        values.put("place", place);

        SqlTableHelper sql = new SqlTableHelper(context, "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)", "BRAMETRA");
        sql.open();

        // Only the place column changes. The date text in where and the column name "date" are
        // passed to the helper's update.
        sql.update(values, "date", where);

        sql.close();
    }


    public static void saveRecord(Context context, String sKey, String where, String place, String gcmId, String opt) {
        // Only place and where are used. sKey, gcmId and opt have no effect, so this behaves like
        // savePlace.
        ContentValues values = new ContentValues();
        values.put("place", place);

        SqlTableHelper sql = new SqlTableHelper(context, "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)", "BRAMETRA");
        sql.open();
        sql.update(values, "date", where);

        sql.close();
    }

    public static void runTests() {
        // Ends a run. Called from messageHandler on the UI thread, it disables the start button
        // there for every flavor except library, and does the rest of the work on a new thread.
        if (!SplashActivity.flavor.equals("library")) {
            startButton.setEnabled(false);
        }


        new Thread(new Runnable() {

            public void run() {
                long now = System.currentTimeMillis();

                // Order on the worker thread: same-channel counts and 5G rates, the external IP,
                // the listener notice, the end-of-run network snapshot, and finally the change
                // check that can block saving.
                updateWifiChannels();

                testState.compute5gRates();

                serverSelector.fetchExternalIp();

                testController.notifyFinished();

                updateNetworkInfo();
                // A difference between the start network and the end network sets warning 12,
                // which keeps saveResult from running.
                if (isNetworkChanged()) {
                    networkWarning = true;
                    warningCode = 12;
                }
                // When completed is already true, results are neither computed nor saved. For one
                // library versionName, the distance step is also skipped.
                if (!SpeedTester.completed) {
                    if (SplashActivity.flavor.equals("library")) {
                        if (!SplashActivity.versionName.equals("woongjin")) {
                            locationRecorder.computeDistance();
                        }
                    } else {
                        locationRecorder.computeDistance();
                    }

                    locationRecorder.fillAddressFields();
                    testState.fillResults();
                    resultDatabase.loadTestFails();
                    if (!networkWarning) {
                        resultDatabase.saveResult();
                    }
                }
                // Elapsed milliseconds. Example: 1200 ms elapsed posts message 10 after 1800 more;
                // 3500 ms sends it at once. Integer division counts 2999 ms as 2 s, so message 10
                // then waits 1 ms more.
                now = System.currentTimeMillis() - now;

                // report completion no sooner than 3 seconds after the start
                if (now / 1000 >= 3)
                    messageHandler.sendMessage(Message.obtain(messageHandler, 10));
                else
                    messageHandler.postDelayed(
                            new Runnable() {
                                public void run() {
                                    messageHandler.sendMessage(Message.obtain(messageHandler, 10));
                                }
                            }, 3000 - now);

            }
        }).start();

    }

    public int channelFromFreq(int freq) {
        // Converts an access point's centre frequency in MHz to a channel number: 2437 gives (2437
        // - 2412) / 5 + 1 = 6, 2484 gives 15 by integer division, 5180 gives 36, and 5825 gives
        // 165. Frequencies outside both ranges give -1, never 0.
        if (freq >= 2412 && freq <= 2484) {
            return (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= 5825) {
            return (freq - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }

    //collect wifi info
    public static String getBssid() {
        // Returns "" when there is no connection info.
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getBSSID();
        }
        return "";
    }

    public static String getFirmwareVersion() {
        // Reads a vendor build property through getSystemProperty and falls back to
        // Build.VERSION.INCREMENTAL when that is null or empty; the result is never null.
        String version = getSystemProperty("ro.vendor.lge.swversion");
        if (TextUtils.isEmpty(version)) {
            version = Build.VERSION.INCREMENTAL;
        }
        return version == null ? "" : version;
    }

    public static int currentNetworkId() {
        // Uses the radio type even when the active transport is Wi-Fi; getNetworkTypeCode checks
        // the transport first.
        return toGeneration(telephonyManager.getNetworkType());
    }


    @SuppressLint("MissingPermission")
    public static Integer getNetworkTypeCode() {
        // Returns 0 when there is no active network. Mobile goes through toGeneration, whose
        // default is 9, the same code as an unlisted transport, so 9 can come from either.
        Integer result = 0;
        if (connectivityManager.getActiveNetworkInfo() != null) {
            switch (connectivityManager.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = toGeneration(telephonyManager.getNetworkType());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = 1;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    result = 3;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    result = 8;
                    break;
                default:
                    result = 9;
            }

        }

        return result;
    }


    @SuppressLint("MissingPermission")
    public static String getNetworkName() {
        String result;
        // Unlike updateNetworkState, which uses "NOT", a missing manager or network gives
        // "Offline" here. Mobile labels come from toGenerationName.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            switch (connectivityManager.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = toGenerationName(telephonyManager.getNetworkType());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = "WIFI";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    result = "Wibro";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    result = "ETH";
                    break;
                default:
                    result = "etc.";
            }

        } else {
            result = "Offline";
        }
        return result;
    }

    private void updateCellInfo() {
        // Reads the cell list only when inScanMode is on and a TelephonyManager exists. Otherwise
        // every field goes to SpeedTester with the defaults below, which are the same ones
        // resetState sets.
        String strPci = ""; //PCI Text

        //LTE
        String cellIdHex = "";
        int asu = -1;
        int tac = -1; //TAC
        int pci = -1; // PCI
        int pRsrp = 0; // RSRP
        int pRsrq = 1; // RSRQ
        int cqi = -1; // CQI
        int pRssnr = -99999; // SINR
        int id = -1;//Cell ID
        int enb = -1;//eNB
        int sector = -1;//Sector
        int ta = -1;

        //WCDMA
        int cid = -1;
        int lac = -1;
        int psc = -1; //Psc
        int cidLow = -1;
        int cidHi = -1;
        int wcdmaDbm = 0;

        if (inScanMode && telephonyManager != null) {
            try {
                // A method missing on the platform or a null inside the list ends the loop without
                // an error, keeping whatever was read so far.
                List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();

                if (cellInfo != null) {

                    // cellCount is the size of the whole list, counting registered and
                    // unregistered cells.
                    cellCount = cellInfo.size();

                    for (CellInfo info : cellInfo) {
                        cellInfoText = cellInfoText + "[cellInfo] = " + info.toString();

                        // The PCI of every LTE cell, registered or not, goes into psc. A later
                        // registered WCDMA cell overwrites it with its own PSC.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && info instanceof CellInfoLte) {
                            psc = ((CellInfoLte) info).getCellIdentity().getPci();
                        }

                        // Only registered cells fill the remaining fields. When more than one is
                        // registered, the last one in the list wins.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !info.isRegistered()) {
                            continue;
                        }

                        if (info instanceof CellInfoLte) {
                            CellInfoLte cellLte = (CellInfoLte) info;
                            CellIdentityLte cellIdentityLte = cellLte.getCellIdentity();
                            CellSignalStrengthLte cellSignal = cellLte.getCellSignalStrength();

                            tac = cellIdentityLte.getTac();
                            pci = cellIdentityLte.getPci();
                            pRsrp = cellSignal.getDbm();
                            ta = cellSignal.getTimingAdvance();

                            // rsrq, rssnr and cqi are read from the text form of the signal strength
                            StringTokenizer tokenizer = new StringTokenizer(cellSignal.toString());
                            while (tokenizer.hasMoreTokens()) {
                                String token = tokenizer.nextToken();
                                // Each token is split at its first "=", and tokens with nothing
                                // after it are skipped. Example: "rsrq=-10 rssnr=12 cqi=9" sets
                                // -10, 12 and 9; keys such as rsrp= are ignored here.
                                int valueStart = token.indexOf("=") + 1;
                                if (valueStart > 0 && valueStart < token.length()) {
                                    String value = token.substring(valueStart);
                                    if (token.indexOf("rsrq=") != -1) {
                                        pRsrq = Integer.parseInt(value);
                                    } else if (token.indexOf("rssnr=") != -1) {
                                        pRssnr = Integer.parseInt(value);
                                    } else if (token.indexOf("cqi=") != -1) {
                                        cqi = Integer.parseInt(value);
                                    }
                                }
                            }

                            id = cellIdentityLte.getCi();
                            // Integer.MAX_VALUE is the cell identity's unavailable value; in that
                            // case no hex text, eNB or sector is derived.
                            if (id != Integer.MAX_VALUE) {
                                cellIdHex = String.format("%08x", id);
                                // Worked example: CI 107187 (hex "0001a2b3") gives eNB 107187 /
                                // 256 = 418 and sector 107187 % 256 = 179, the low byte 0xb3.
                                enb = id / 256;
                                sector = id % 256;
                            }
                            if (pci != Integer.MAX_VALUE) {
                                // PCI 302 gives the text "100-2": the quotient and the remainder
                                // of division by 3.
                                strPci = String.format("%d-%d", pci / 3, pci % 3);
                            }

                            asu = cellSignal.getAsuLevel();
                        } else if (info instanceof CellInfoWcdma) {
                            CellInfoWcdma cellWCDMA = (CellInfoWcdma) info;
                            CellIdentityWcdma cellIdentityWcdma = cellWCDMA.getCellIdentity();
                            CellSignalStrengthWcdma cellStrengthWCDMA = cellWCDMA.getCellSignalStrength();

                            cid = cellIdentityWcdma.getCid();
                            lac = cellIdentityWcdma.getLac();
                            psc = cellIdentityWcdma.getPsc();
                            // Example: CID 1223629 (0x0012ABCD) splits into cidLow 43981 (0xABCD)
                            // and cidHi 18 (0x12).
                            cidLow = cid & 0xffff;
                            cidHi = cid >> 16 & 0xffff;
                            wcdmaDbm = cellStrengthWCDMA.getDbm();
                            asu = cellStrengthWCDMA.getAsuLevel();
                        }
                    }
                }
            } catch (NoSuchMethodError | NullPointerException e) {
            }
        }

        //LTE
        SpeedTester.lteAsu = asu;
        SpeedTester.tac = tac; //TAC
        SpeedTester.pci = pci; //pci
        SpeedTester.lteDbm = pRsrp;//rsrp
        SpeedTester.rsrq = pRsrq; //Rsrq
        SpeedTester.cqi = cqi;  //cqi
        SpeedTester.rssnr = pRssnr; // SINR
        // sinr is replaced only when rssnr was read. Otherwise the value that updateMobileQuality
        // stored, which startTest runs first, stays.
        if (pRssnr != -99999)
            SpeedTester.sinr = String.valueOf(pRssnr);

        SpeedTester.cellId = id; //CellID
        SpeedTester.enbId = enb; //Enb
        SpeedTester.sectorId = sector; //Sector
        SpeedTester.timingAdvance = ta; //TA
        SpeedTester.pciText = strPci; //PCI Text
        SpeedTester.cellIdHex = cellIdHex;

        //UMTS
        SpeedTester.cid = cid;
        SpeedTester.lac = lac;
        SpeedTester.psc = psc;
        SpeedTester.cidLow = cidLow;
        SpeedTester.cidHigh = cidHi;
        SpeedTester.wcdmaDbm = wcdmaDbm;
    }


    //2G, 3G, 4G
    private static Integer toGeneration(int networkType) {
        // Groups radio type codes into the generation codes 7, 2, 4 and 10, with 9 for anything
        // else. The groups match the labels 2G, 3G, LTE and 5G that toGenerationName gives for the
        // same cases.
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return 7;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return 2;
            case 13:
            case 19:
                // LTE with a connected NR cell counts as 5G
                if (getNrState() == 3)
                    return 10;
                return 4;
            case 20:
                return 10;
            default:
                return 9;
        }
    }

    private static String toGenerationName(int networkType) {
        // Each LTE-case call goes through getNrState, which uses reflection unless a failure code
        // is cached.
        switch (networkType) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return "3G";
            case 13:
            case 19:
                if (getNrState() == 3)
                    return "5G";
                return "LTE";
            case 20:
                return "5G";
            default:
                return "Unknown";
        }
    }

    public static int getNrState() {

        // Returns 3, 2, 1 or -1 for a state parsed from the service state text; the platform's own
        // NR status when parsing finds nothing; 0 or -6 when neither step gives a value; and codes
        // from -3 to -11 for failures. Only 3 changes what toGeneration and toGenerationName
        // return.
        int MIN_API = 28;

        int apiLevel = Build.VERSION.SDK_INT;

        // a lookup failure is remembered and returned without trying again
        if (serviceStateCode < -2) {
            return serviceStateCode;
        }
        // Below API 28 the code -11 is cached at once, so later calls return without checking
        // again.
        if (apiLevel < MIN_API) {
            serviceStateCode = -11;
            return serviceStateCode;
        }
        int nrState = -6;
        Object ss = null;
        try {
            Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method getServiceState = telephonyManagerClass.getDeclaredMethod("getServiceState");
            ss = getServiceState.invoke(telephonyManager);
            // 0 means the service state was obtained but no NR state has been read yet. If invoke
            // throws InvocationTargetException, the value stays at -6.
            nrState = 0;
        } catch (ClassNotFoundException e) {
            nrState = -3;
        } catch (NoSuchMethodException e) {
            nrState = -4;
        } catch (IllegalAccessException e) {
            nrState = -5;
        } catch (InvocationTargetException e) {
        }

        if (ss != null) {
            // From API 29 the state is taken from the text form: first the part from
            // DataSpecificRegistrationInfo up to the next "]", then the value after "nrState=" up
            // to the next "}". Example: "...nrState=CONNECTED}..." gives 3.
            if (apiLevel >= Build.VERSION_CODES.Q) {
                //안드로이드 q사용자에게 보내줄 5G정보
                try {
                    Class<?> serviceStateClass = Class.forName(ss.getClass().getName());
                    Method toString = serviceStateClass.getDeclaredMethod("toString");
                    toString.setAccessible(true);
                    String content = (String) toString.invoke(ss);
                    int idxDrsri = content.indexOf("DataSpecificRegistrationInfo");
                    if (idxDrsri > -1) {
                        int idxDrsriLast = content.indexOf("]", idxDrsri);
                        String ctDrsri;
                        if (idxDrsriLast > idxDrsri) {
                            ctDrsri = content.substring(idxDrsri, idxDrsriLast);
                        } else {
                            ctDrsri = content.substring(idxDrsri);
                        }

                        int idxNrState = ctDrsri.indexOf("nrState=");
                        if (idxNrState > -1) {
                            int idxNrStateLast = ctDrsri.indexOf("}", idxNrState);
                            String ctNrState;
                            if (idxNrStateLast > idxNrState) {
                                ctNrState = ctDrsri.substring(idxNrState + "nrState=".length(), idxNrStateLast);

                            } else {
                                ctNrState = ctDrsri.substring(idxNrState + "nrState=".length());
                            }

                            // NOT_RESTRICTED must be tested before RESTRICTED, because the longer
                            // word contains the shorter one.
                            if (ctNrState.contains("CONNECTED")) {
                                nrState = 3;
                            } else if (ctNrState.contains("NOT_RESTRICTED")) {
                                nrState = 2;
                            } else if (ctNrState.contains("RESTRICTED")) {
                                nrState = 1;
                            } else if (ctNrState.contains("NONE")) {
                                nrState = -1;
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    nrState = -7;
                } catch (NoSuchMethodException e) {
                    nrState = -8;
                } catch (IllegalAccessException e) {
                    nrState = -9;
                } catch (InvocationTargetException e) {
                    nrState = -10;
                }
            }
            // The hidden getNrStatus method is tried when parsing gave 0 or a failure code. The -1
            // from a parsed NONE is kept.
            if (nrState == 0 || nrState < -1) {
                try {
                    Class<?> serviceStateClass = Class.forName(ss.getClass().getName());
                    Method getNrStatus = serviceStateClass.getDeclaredMethod("getNrStatus");
                    getNrStatus.setAccessible(true);
                    Integer nrStatus = (Integer) getNrStatus.invoke(ss);
                    if (nrStatus != null) {
                        nrState = nrStatus;
                    }
                } catch (ClassNotFoundException e) {
                    nrState = -7;
                } catch (NoSuchMethodException e) {
                    nrState = -8;
                } catch (IllegalAccessException e) {
                    nrState = -9;
                } catch (InvocationTargetException e) {
                    nrState = -10;
                }
            }
        }

        // Codes below -2 are failures and are cached in serviceStateCode. After one failed
        // reflection step, this method returns that code on every later call.
        if (nrState < -2) {
            serviceStateCode = nrState;
        }
        return nrState;
    }

    private static String getSystemProperty(String key) {
        // Calls the hidden SystemProperties.get(String) through reflection. Any reflection failure
        // returns null, which getFirmwareVersion handles.
        String value = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
        return value;
    }


    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 is used, ignoring case. Each byte is written as two
            // upper-case hex digits and a colon, and the last colon is removed, so bytes 0x00,
            // 0x1A, 0xAB give "00:1A:AB".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                // 02:00:00:00:00:00 is returned when no address is found; saveMac treats the same
                // text from WifiInfo as having no address.
                if (mac == null) return "02:00:00:00:00:00";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        }

        return "02:00:00:00:00:00";
    }

    /**
     * One Wi-Fi scan entry as stored in scanResults. It is an inner class because its constructor
     * calls the instance method channelFromFreq, so it needs an enclosing SpeedTestActivity.
     */
    public class ScanResultItem implements Serializable {
        public String bssid;
        public String ssid;
        public int level;
        public int frequency;
        public int channel;
        public String capabilities;

        // constructor
        public ScanResultItem(ScanResult result) {
            bssid = result.BSSID != null ? result.BSSID : "<none>";
            ssid = result.SSID != null ? result.SSID : "<none>";
            level = result.level;
            frequency = result.frequency;
            channel = channelFromFreq(frequency);
            capabilities = result.capabilities != null ? result.capabilities : "<none>";
        }
    }

    boolean addScanResult(ScanResult result) {
        // Duplicates are found by comparing BSSIDs with the stored items. A result whose BSSID is
        // null never equals a stored value, so each such result is added.
        for (ScanResultItem s : scanResults) {
            if (s.bssid.equals(result.BSSID))
                return false;
        }
        scanResults.add(new ScanResultItem(result));
        return true;
    }

    public class WifiScanReceiver extends BroadcastReceiver {
        WifiScanReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are ignored after a stop request, without a WifiManager, outside inScanMode,
            // or when the list is null. Otherwise each BSSID not yet stored is added to the shared
            // list.
            if (intent.getAction() == null || !intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
                    SpeedTester.stopRequested)
                return;

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null)
                return;

            if (!inScanMode)
                return;

            List<ScanResult> wifiScanResults = wifi.getScanResults();
            if (wifiScanResults == null)
                return;

            for (ScanResult result : wifiScanResults)
                addScanResult(result);
        }
    }

    public static String toJson(ArrayList<ScanResultItem> scanResults) {
        // Output shape:
        // {"size":1,"data":[{"ssid":"lab","bssid":"aa:bb:cc:dd:ee:ff","freq":2437,"ch":6,"level":-55,"cap":"[ESS]"}]}.
        // Only the SSID goes through JSONObject.quote; BSSID and capabilities are written between
        // quotes as they are.
        StringBuffer sb = new StringBuffer("{\"size\":");
        sb.append(scanResults.size());
        sb.append(",\"data\":[");
        for (ScanResultItem s : scanResults) {
            // A comma goes before every item after the first, because the buffer holds a "}" only
            // once an item has been written.
            if (sb.lastIndexOf("}") != -1)
                sb.append(",");
            sb.append("{\"ssid\":");
            sb.append(JSONObject.quote(s.ssid));
            sb.append(",\"bssid\":\"");
            sb.append(s.bssid);
            sb.append("\",\"freq\":");
            sb.append(s.frequency);
            sb.append(",\"ch\":");
            sb.append(s.channel);
            sb.append(",\"level\":");
            sb.append(s.level);
            sb.append(",\"cap\":\"");
            sb.append(s.capabilities);
            sb.append("\"}");
        }
        sb.append("]}");
        return sb.toString();
    }

    public static void setGpsFlag(Context context, String locationMethod) {

        // Only the exact text "gps" gives "1"; any other method gives "0".
        if (locationMethod.equals("gps")) {
            SpeedTester.gpsFlag = "1";
        } else {
            SpeedTester.gpsFlag = "0";
        }

    }

    public void updateBattery(Context context) {

        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing to later ones.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra("level", -1);
            int scale = batteryIntent.getIntExtra("scale", -1);
            if (level != -1 && scale != -1) {
                // Level as a percentage of scale: level 45 with scale 50 gives 90.0.
                SpeedTester.batteryLevel = level * 100f / scale;
            }

            int rawTemp = batteryIntent.getIntExtra("temperature", -9990);
            if (rawTemp != -9990) {
                // The extra is in tenths of a degree, so 312 becomes 31.2. The default -9990
                // detects a missing extra and leaves batteryTemp unchanged.
                SpeedTester.batteryTemp = rawTemp / 10.f;
            }
        }
    }

    private String formatIp(int addr) {
        // The int holds the IPv4 address lowest byte first. Only three octets are kept, followed
        // by a dot: 0x1700A8C0 gives "192.168.0." and the fourth byte is dropped.
        return (addr & 0xFF) + "." +
                (addr >> 8 & 0xFF) + "." +
                (addr >> 16 & 0xFF) + ".";
    }

    private boolean isNrRestricted() {
        // Returns false only when the service state text contains "isDcNrRestricted = false". A
        // cached failure, an API level below 28, a reflection failure, or text without that phrase
        // all give true. It shares serviceStateCode with getNrState but stores only -11 itself.
        int MIN_API = 28;

        int apiLevel = Build.VERSION.SDK_INT;

        if (serviceStateCode < -2) {
            return true;
        }
        if (apiLevel < MIN_API) {
            serviceStateCode = -11;
            return true;
        }
        Object ss = null;
        try {
            Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method getServiceState = telephonyManagerClass.getDeclaredMethod("getServiceState");
            ss = getServiceState.invoke(telephonyManager);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }

        if (ss != null) {
            try {
                Class<?> serviceStateClass = Class.forName(ss.getClass().getName());
                Method toString = serviceStateClass.getDeclaredMethod("toString");
                toString.setAccessible(true);
                String content = (String) toString.invoke(ss);
                int idxNotRestricted = content.indexOf("isDcNrRestricted = false");
                if (idxNotRestricted > -1) {
                    return false;
                }

            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }

        return true;
    }

    public static boolean isNetworkChanged() {

        // An empty recorded type counts as a match. Example: mobileType1 "LTE", the others empty,
        // and an end label "5G" give true. When all three are empty the result is false, unless
        // the label is WIFI and a stored channel BSSID differs.
        boolean matches1 = false;
        boolean matches2 = false;
        boolean matches3 = false;

        if (TextUtils.isEmpty(SpeedTester.mobileType1) || SpeedTester.mobileType1.equals(SpeedTester.networkTypeLabel)) {
            matches1 = true;
        }
        if (TextUtils.isEmpty(SpeedTester.mobileType2) || SpeedTester.mobileType2.equals(SpeedTester.networkTypeLabel)) {
            matches2 = true;
        }
        if (TextUtils.isEmpty(SpeedTester.mobileType3) || SpeedTester.mobileType3.equals(SpeedTester.networkTypeLabel)) {
            matches3 = true;
        }


        if (matches1 && matches2 && matches3) {

            // On Wi-Fi, the recorded channelBssid values are checked against the current BSSID in
            // the same way, empty ones again counting as a match.
            if (SpeedTester.networkTypeLabel.equals("WIFI")) {

                matches1 = false;
                matches2 = false;
                matches3 = false;

                if (TextUtils.isEmpty(SpeedTester.channelBssid1) || SpeedTester.channelBssid1.equals(SpeedTester.bssid)) {
                    matches1 = true;
                }
                if (TextUtils.isEmpty(SpeedTester.channelBssid2) || SpeedTester.channelBssid2.equals(SpeedTester.bssid)) {
                    matches2 = true;
                }
                if (TextUtils.isEmpty(SpeedTester.channelBssid3) || SpeedTester.channelBssid3.equals(SpeedTester.bssid)) {
                    matches3 = true;
                }

                if (matches1 && matches2 && matches3) {
                    return false;
                } else {
                    return true;
                }

            } else {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * For Wi-Fi tests only, finds the connected BSSID in the scan list and counts the results on
     * its channel, the connected access point included. bssidFrequency receives its frequency, and
     * bssidChannel its channel.
     */
    public static void updateWifiChannels() {
        // If no scan entry matches the connected BSSID, bssidChannel stays 0. Since
        // channelFromFreq never returns 0, the count then stays 0 and the list stays empty.
        if (SpeedTester.currentNetwork.equals("WIFI") ||
                SpeedTester.currentNetwork.equals("LTE+WIFI")) {
            channelMatchCount = 0;
            bssidChannel = 0;
            bssidFrequency = 0;
            sameChannelResults.clear();
            for (ScanResultItem s : scanResults) {
                if (SpeedTester.bssid != null && s.bssid != null && SpeedTester.bssid.equals(s.bssid)) {
                    bssidChannel = s.channel;
                    bssidFrequency = s.frequency;
                }
            }
            for (ScanResultItem s : scanResults) {
                if (bssidChannel == s.channel) {
                    channelMatchCount++;
                    sameChannelResults.add(s);
                }
            }
        }
    }

    private static String readStream(InputStream stream) {
        // Lines are joined with no separator between them.
        StringBuilder result = new StringBuilder();
        Scanner scanner = new Scanner(stream);
        while (scanner.hasNextLine())
            result.append(scanner.nextLine());
        return result.toString();
    }

    private static float readSensorFile(String path) throws Exception {
        try {
            // Runs cat on the path instead of opening the file. When standard output is empty, one
            // line of the error stream is read and dropped, and the empty text then fails to
            // parse.
            Process process = new ProcessBuilder("/system/bin/cat", path).start();
            String result = readStream(process.getInputStream());
            if (TextUtils.isEmpty(result))
                new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
            process.destroy();

            int temp = Integer.parseInt(result);
            // Values between -1000 and 1000 are taken as whole degrees, and larger ones as
            // thousandths: "45000" gives 45.0 and "38" gives 38.0.
            return temp < 1000 && temp > -1000 ? (float) temp : temp / 1000.f;
        } catch (Exception e) {
            // Every failure, including a parse error, is rethrown as a checked Exception so that
            // readTemperature moves on to the next path.
            throw new Exception(e);
        }
    }

    public float readTemperature() {
        // The first path that parses wins. -999 means none could be read, the same value
        // resetState puts in tempReading.
        for (String path : thermalPaths) {
            try {
                return readSensorFile(path);
            } catch (Exception e) {
            }
        }

        return -999;
    }

    private void updateMobileQuality() {
        // Starts from "" and "-99999" and writes these to SpeedTester even when the vendor method
        // is missing, so a failed call replaces earlier values with the defaults.
        String txPower = "";
        String sinr = "-99999";
        String rssi = "";
        String sFreq = "";
        String sPci = "";
        String ca = "";
        String etc10 = "";
        String etc11 = "";
        String etc12 = "";

        try {
            if (telephonyManager != null) {
                // getMobileQualityInformation is looked up with getDeclaredMethod on the manager's
                // runtime class. On a device without it, the exception is caught and the defaults
                // remain.
                Method method = telephonyManager.getClass().getDeclaredMethod("getMobileQualityInformation");
                HashMap hashMap = (HashMap) method.invoke(telephonyManager);

                if (hashMap != null && !hashMap.isEmpty()) {
                    // The whole map text, with each whitespace character replaced by "_", is kept
                    // in cellQualityText.
                    cellQualityText = hashMap.toString().replaceAll("\\s", "_");

                    // The entries go to SpeedTester: tx_power to txPower, sinr to sinr, rssi to
                    // rssiText, s_freq to secondaryFreq, s_pci to secondaryPci and ca to caText.
                    // String.valueOf turns a missing key into the text "null".
                    txPower = String.valueOf(hashMap.get("tx_power"));
                    sinr = String.valueOf(hashMap.get("sinr"));
                    rssi = String.valueOf(hashMap.get("rssi"));
                    sFreq = String.valueOf(hashMap.get("s_freq"));
                    sPci = String.valueOf(hashMap.get("s_pci"));
                    ca = String.valueOf(hashMap.get("ca"));
                    String etcText = String.valueOf(hashMap.get("etc"));
                    // etc holds comma-separated values. Only when it has at least 13 parts are
                    // parts 10, 11 and 12 kept.
                    String[] eleArray = etcText.split(",");
                    if (eleArray.length > 12) {
                        etc10 = String.valueOf(eleArray[10]);
                        etc11 = String.valueOf(eleArray[11]);
                        etc12 = String.valueOf(eleArray[12]);
                    }
                }
            }
        } catch (Exception e) {
        }

        SpeedTester.txPower = txPower;
        SpeedTester.sinr = sinr;
        // A 3G label keeps the previous rssiText.
        if (!SpeedTester.networkTypeLabel.equals("3G")) {
            SpeedTester.rssiText = rssi;
        }

        SpeedTester.secondaryFreq = sFreq;
        SpeedTester.secondaryPci = sPci;
        SpeedTester.caText = ca;

        SpeedTester.etc10 = etc10;
        SpeedTester.etc11 = etc11;
        SpeedTester.etc12 = etc12;

        // The fallback fills cellQualityText only when nothing has been stored since resetState.
        if (TextUtils.isEmpty(cellQualityText)) {
            updateServiceState();
        }
    }

    private void updateServiceState() {
        // Stores the service state text with each whitespace character replaced by "_", so "a b =
        // 1" becomes "a_b_=_1". A reflection failure leaves cellQualityText unchanged.
        try {
            Object ss = null;
            if (telephonyManager != null) {
                Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
                Method getServiceState = telephonyManagerClass.getDeclaredMethod("getServiceState");
                ss = getServiceState.invoke(telephonyManager);
            }

            if (ss != null) {
                String content;
                Class<?> serviceStateClass = Class.forName(ss.getClass().getName());
                Method toString = serviceStateClass.getDeclaredMethod("toString");
                content = (String) toString.invoke(ss);
                if (!TextUtils.isEmpty(content)) {
                    cellQualityText = content.replaceAll("\\s", "_");
                }
            }

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }

    }

    public void onTestStop() {
        // Finishing goes through startTestIfReady: the first call after finished was cleared sets
        // state 6 and calls finishTest.
        startTestIfReady();
    }

    public void restartApp(Context context) {
        // Below SDK 8 the package is restarted through ActivityManager. Otherwise the app's own
        // process is killed, which also ends every thread and all static state.
        if (Integer.parseInt(Build.VERSION.SDK) < 8)
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(getPackageName());
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void initReceiver(Context context) {
        // With digitDisplay off, views[viewIndex] is shown and adLayout is hidden.
        if (!digitDisplay) {
            views[viewIndex].setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        }

        // unitReceiver listens for a custom action; onDestroy unregisters it.
        context.registerReceiver(unitReceiver, new IntentFilter("com.brametra.AST.SET"));
    }

    public void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Called by onCreate after loadPreferences, so the stored MAC and unit settings are
        // already loaded.
        testRunning = false;
        hideCount = 0;

        touchHandler.attach();

        // Listeners are cleared first, so a second call does not register the views twice.
        testController.clearListeners();
        for (int i = 0; i < viewCount; ++i)
            testController.addListener((ResultListener) views[i]);

        // A MAC that loadPreferences read from the "mac" preference skips saveMac, so
        // loadPreferences must run before this method.
        if (SpeedTester.macAddress.length() < 1) {
            saveMac();
        }

        // networkOk is still false until this returns, so this call never starts scanSubnet.
        networkOk = updateNetworkState();

        // The button is not added to a layout in this method; its listener forwards clicks to
        // startButton after a delay.
        button = new Button(this);
        button.setOnClickListener(clickListener);
        // orderTests sets remainingTests, which runTest needs to be at least 1.
        orderTests();

    }

    public void checkGps() {

        boolean lteEnabled;

        // The GPS warning shows only when the active transport is mobile, the radio type is LTE,
        // and the GPS provider is off; every other case hides it. refreshRunnable calls this every
        // second.
        int activeNetWorkType = connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().getType() : -1;
        int startNetworkType = telephonyManager.getNetworkType();

        if (activeNetWorkType == ConnectivityManager.TYPE_MOBILE &&
                startNetworkType == TelephonyManager.NETWORK_TYPE_LTE) {
            lteEnabled = true;
        } else {
            lteEnabled = false;
        }

        if (lteEnabled && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsWarningLayout.setVisibility(View.VISIBLE);
        } else {
            gpsWarningLayout.setVisibility(View.GONE);
        }
    }

    public void startTestIfReady() {
        // Runs once per run: finished blocks repeat calls until message 10 or resetState clears
        // it.
        if (finished)
            return;

        finished = true;

        // State 6 sends later phase messages into their stop branches in messageHandler.
        SpeedTester.state = 6;
        testState.finishTest(true);

        // Listeners are not notified when a stop was requested.
        if (!SpeedTester.stopRequested)
            testController.notifyFinished();

    }

    public boolean startTest(Context context) {

        // Default 2 s pause before the first phase; the probe branch can drop it to 0.
        long delay = 2000;

        orderTests();
        testState.makeTimestamp();

        // Thanks to the short-circuit &&, server selection is only attempted when the network
        // check passes.
        if (updateNetworkState() &&
                serverSelector.selectServer(context)) {

            // With probeEnabled, a restricted or unknown NR state sets probeResult 4 and keeps the
            // 2 s delay. Otherwise probeResult comes from runDownloadProbe, called here on the
            // caller's thread, and the test starts with no delay.
            if (SpeedTester.probeEnabled) {
                if (isNrRestricted()) {
                    SpeedTester.probeResult = 4;
                } else {
                    SpeedTester.probeResult = SpeedTester.runDownloadProbe();
                    delay = 0;
                }
            }

            // updateMobileQuality runs before updateCellInfo, so an rssnr parsed from the cell
            // list can replace the sinr it stored.
            updateMobileQuality();
            updateCellInfo();
            updateBattery(context);
            SpeedTester.tempReading = readTemperature();

            // The scan started in updateNetworkState reports later. Clearing the list here keeps
            // only results that arrive from now on, and only while inScanMode is on.
            scanCount = 0;
            scanResults.clear();

            // runTest is posted through a Handler on the calling thread's looper, so startTest
            // must be called from a thread that has one.
            new Handler().postDelayed(this::runTest, delay);

            return true;
        }

        // A failed network or server check marks the run as stopped and returns false without
        // starting anything.
        SpeedTester.stopRequested = true;
        return false;
    }

    public void initServices(Context context) {
        // A null context skips everything except clearing resetFlag, leaving the helpers and
        // managers from any earlier call in place.
        if (context != null) {
            testState = new SpeedTester(context);
            serverSelector = new ServerSelector(context);
            locationRecorder = new LocationRecorder(context);
            touchHandler = new TouchHandler(context);
            resultDatabase = new ResultDatabase(context);
            stageController = new StageController(context);
            testController = new ListenerDispatcher(context);

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            //Location 로케이션 매니저 시스템서비스
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            //센서 센서 매니저 서비스
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }

            //PrefereceManager 프리페어런스
            prefs = context.getSharedPreferences("USER_PREFERENCES", 0);
        }
        resetFlag = false;
    }

    public void checkVersion() {
        // The versionup flag makes the update notice appear once. When the versions differ and the
        // flag is true, the notice is shown (except for one versionName) and the flag is stored as
        // false; once the versions match, the flag is set back to true.
        versionUpdate = prefs.getBoolean("versionup", true);
        if (!SpeedTester.currentVersion.equals(SpeedTester.latestVersion) && versionUpdate) {
            versionUpdate = false;
            if (!SplashActivity.versionName.equals("CJHV"))
                ParseUtils.showToast(this, "넷미터 속도측정 최신버젼이 나왔습니다. \n업그레이드 해주세요");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("versionup", versionUpdate);
            editor.commit();

        }
        // For the library flavor, a missing speed_newver preference makes latestVersion equal to
        // currentVersion, so this branch runs and re-arms the notice.
        if (SpeedTester.currentVersion.equals(SpeedTester.latestVersion)) {
            versionUpdate = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("versionup", versionUpdate);
            editor.commit();
        }
    }


    @SuppressLint("MissingPermission")
    public boolean updateNetworkState() {
        // Returns false without other changes if the TelephonyManager cannot be obtained.
        if (telephonyManager == null) {
            try {
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            } catch (IllegalStateException lse) {
                return false;
            }
        }
        int startNetworkType = -1;
        if (telephonyManager != null) {
            // The operator codes and network country are stored before any transport check, so
            // they are recorded even when the method later returns false.
            networkOperator = telephonyManager.getNetworkOperator();
            SpeedTester.mccCountry = telephonyManager.getNetworkCountryIso();
            SpeedTester.networkOperatorCode = telephonyManager.getNetworkOperator();
            SpeedTester.simOperatorCode = telephonyManager.getSimOperator();


            startNetworkType = telephonyManager.getNetworkType();
            String sid = "";
            // The text "null" from getNetworkOperator is treated like a missing
            // value.
            if (networkOperator != null && !networkOperator.equals("null")) {
                String countryIso = telephonyManager.getSimCountryIso();
                // A SIM whose country is "kr" uses the network operator only when it is one of the
                // six listed codes; otherwise sid stays "". Example: "45005" gives sid "45005" and
                // "45001" gives "". Any other SIM country sets foreignSim and uses the SIM
                // operator.
                if (countryIso.equals("kr")) {
                    if (networkOperator.equals("45002") || networkOperator.equals("45003") ||
                            networkOperator.equals("45004") || networkOperator.equals("45005") ||
                            networkOperator.equals("45006") || networkOperator.equals("45008")) {
                        sid = telephonyManager.getNetworkOperator();
                    }
                } else {
                    SpeedTester.foreignSim = true;
                    sid = telephonyManager.getSimOperator();
                }
            } else {
                // Without a usable network operator, the SIM operator is used when it is present
                // and not the text "null".
                if (telephonyManager.getSimOperator() != null && !telephonyManager.getSimOperator().equals("null")) {
                    sid = telephonyManager.getSimOperator();
                }
            }
            // setOperatorCode receives "" when none of the rules above applies.
            testState.setOperatorCode(sid);
        }
        if (connectivityManager == null) connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        String typeName;
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            // These A fields form the start snapshot that updateNetworkInfo's B fields are
            // compared with after the run.
            currentNetworkType = connectivityManager.getActiveNetworkInfo().getType();
            SpeedTester.detailedState = connectivityManager.getActiveNetworkInfo().getDetailedState().toString();

            SpeedTester.activeNetTypeA = currentNetworkType;
            SpeedTester.radioTypeA = startNetworkType;
            SpeedTester.meteredA = connectivityManager.isActiveNetworkMetered() ? 1 : 0;

            // A start mode of LTE+WIFI, kept from an earlier call, takes precedence over the
            // actual transport type. It reads the Wi-Fi data and also sets lteMode.
            if (startMode.equals("LTE+WIFI")) {
                wifiManager.startScan();
                SpeedTester.currentNetwork = "LTE+WIFI";
                typeName = SpeedTester.currentNetwork;
                lteMode = true;
                WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
                testState.addSignalSample(wiFiInfo.getRssi());
                testState.setLteWifiSpeed(wiFiInfo.getLinkSpeed());
                SpeedTester.localAddress = formatIp(wiFiInfo.getIpAddress());
                SpeedTester.ssid = wiFiInfo.getSSID();
                SpeedTester.bssid = wiFiInfo.getBSSID();
                // scanSubnet receives the three-octet prefix from formatIp, and only runs when the
                // previous call left networkOk true.
                if (networkOk) testState.scanSubnet(SpeedTester.localAddress);
            } else if (currentNetworkType == ConnectivityManager.TYPE_MOBILE) {
                typeName = toGenerationName(startNetworkType);
                SpeedTester.currentNetwork = typeName;
                testState.setNetworkSubtype(startNetworkType);
                lteMode = true;
            } else if (currentNetworkType == ConnectivityManager.TYPE_WIFI) {
                wifiManager.startScan();
                SpeedTester.currentNetwork = "WIFI";
                typeName = SpeedTester.currentNetwork;
                lteMode = false;
                WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
                testState.addSignalSample(wiFiInfo.getRssi());
                testState.setWifiSpeed(wiFiInfo.getLinkSpeed());
                SpeedTester.localAddress = formatIp(wiFiInfo.getIpAddress());
                SpeedTester.ssid = wiFiInfo.getSSID();
                SpeedTester.bssid = wiFiInfo.getBSSID();
                if (networkOk) testState.scanSubnet(SpeedTester.localAddress);
            } else if (currentNetworkType == ConnectivityManager.TYPE_WIMAX) {
                // WiMAX and Ethernet also start a Wi-Fi scan; WiMAX additionally passes the radio
                // type to setNetworkSubtype.
                wifiManager.startScan();
                lteMode = true;
                testState.setNetworkSubtype(startNetworkType);
                typeName = "Wibro";
            } else if (currentNetworkType == ConnectivityManager.TYPE_ETHERNET) {
                wifiManager.startScan();
                typeName = "ETH";
            } else {
                typeName = "etc.";
            }
            SpeedTester.networkName = typeName;
            SpeedTester.networkTypeLabel = typeName;
        } else {
            typeName = "NOT";
        }

        // With no active network, the first error code is kept (14 only replaces "0"), the state
        // becomes 2, and the method returns false with startMode unchanged.
        if (typeName.equals("NOT")) {
            SpeedTester.stopMessage = "올바른 네트워크를 찾을 수 없습니다.";
            SpeedTester.timestampText = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.KOREA).format(new Date(System.currentTimeMillis()));
            if (SpeedTester.errorCode.equals("0"))
                SpeedTester.errorCode = "14";
            SpeedTester.state = 2;
            return false;
        }

        // startMode keeps this label for the next call. For the library flavor, two versionNames
        // accept only WIFI, but the label is stored before that check.
        startMode = typeName;
        if (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("woongjin") || SplashActivity.versionName.equals("CJHV")) && !typeName.equals("WIFI"))
            return false;
        return true;
    }

    public String applyPlace(Context context, String s_bssid) {
        // Reloads history with the shorter column list whatever the versionName, then writes place
        // codes for rows whose WIFI_KEY slot equals s_bssid.
        SqlTableHelper sql = new SqlTableHelper(context, "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)", "BRAMETRA");
        sql.open();
        Cursor c = sql.query(new String[]{"date", "mode", "down", "up", "blink", "ping",
                        "max", "min", "loss", "consume", "type", "signal",
                        "area", "latitude", "longitude", "sido", "gugun", "dong",
                        "localip", "serverip", "provider", "accuracy", "apmac", "ssid",
                        "mobile_quality_info", "errorreason", "totalbyte",
                        "downmax", "upmax", "telecom", "place",
                        "address_fullname", "address_countryname", "address_adminarea", "address_locality",
                        "address_sublocality", "address_thoroughfare",
                        "skey", "metered_start", "metered_end", "start_mode",
                        "down_mode", "up_mode",
                        "mode_graph_ping", "mode_graph_down", "mode_graph_up", "skey_id", "id"}
                , null, null, null, null, "date DESC");

        historyRecords.clear();
        validRecords.clear();
        if (c.moveToFirst()) {
            do {
                SpeedResultStore item = new SpeedResultStore();
                int j;

                // Same positional slot mapping and column order as the non-CJHV list of
                // loadSpeedHistory.
                for (j = 0; j < item.slotCount; j++) {
                    item.resultValues[j] = c.getString(j);
                }

                item.dbId = c.getInt(j);

                historyRecords.add(item);

                String[] values = item.resultValues;
                int telecom = item.TELECOM;
                if (values[telecom] != null && !values[telecom].equals("0")) {
                    validRecords.add(item);
                }
            } while (c.moveToNext());
        }
        c.close();
        sql.close();

        for (SpeedResultStore item : historyRecords) {

            if (item.getSlotAt(item.WIFI_KEY) != null && item.getSlotAt(item.WIFI_KEY).equals(s_bssid)
                    && item.getSlotAt(item.PLACE) != null) {
                // SpeedTester.place takes the stored value before mapping, so a row that already
                // holds a code leaves that code in place and is skipped. Rows come newest first,
                // so the returned place is that of the oldest matching row.
                SpeedTester.place = item.getSlotAt(item.PLACE);

                if (SpeedTester.place.equals("home")) {
                    SpeedTester.place = "1";
                } else if (SpeedTester.place.equals("office")) {
                    SpeedTester.place = "2";
                } else if (SpeedTester.place.equals("gong")) {
                    SpeedTester.place = "3";
                } else if (SpeedTester.place.equals("str")) {
                    SpeedTester.place = "4";
                } else if (SpeedTester.place.equals("car")) {
                    SpeedTester.place = "5";
                } else if (SpeedTester.place.equals("bus")) {
                    SpeedTester.place = "6";
                } else if (SpeedTester.place.equals("moun")) {
                    SpeedTester.place = "7";
                } else if (SpeedTester.place.equals("sea")) {
                    SpeedTester.place = "8";
                } else if (SpeedTester.place.equals("etc")) {
                    SpeedTester.place = "9";
                } else if (SpeedTester.place.equals("indoor")) {
                    SpeedTester.place = "10";
                } else if (SpeedTester.place.equals("outdoor")) {
                    SpeedTester.place = "11";
                } else {
                    continue;
                }

                // saveRecord uses only the place code and its second argument, the row's
                // timestamp; the other arguments are passed but not used.
                saveRecord(context,
                        item.getSlotAt(item.PLACE),
                        item.getSlotAt(item.TIMESTAMP),
                        SpeedTester.place,
                        item.getSlotAt(item.START_MODE),
                        item.getSlotAt(item.DOWN_MODE));
            }
        }

        // With no matching row, the place from before the call is returned, or "0" if it was null.
        if (SpeedTester.place == null)
            SpeedTester.place = "0";

        return SpeedTester.place;
    }

    /**
     * Restores the display and unit choices and the saved MAC. Only the library flavor sets
     * endpoints, timeouts, ports and RTT defaults here. Must run before resetState, which copies
     * minRttSentinel into minRtt.
     */
    public void loadPreferences() {
        int point = prefs.getInt("patch_info_code", 0);
        // pref_digit and pref_Mbps default to true, which selects the Mbps divisor until
        // unitReceiver changes it.
        digitDisplay = prefs.getBoolean("pref_digit", true);
        useMbps = prefs.getBoolean("pref_Mbps", true);

        SpeedTester.macAddress = prefs.getString("mac", "");

        if (SplashActivity.flavor.equals("library")) {
            SpeedTester.currentVersion = SplashActivity.version;
            SpeedTester.selectServerUrl = "https://www.speedcheck.example/save/select_server_mobile_chk_domain_ss.asp?model=android";

            SpeedTester.connectTimeoutMs = 3000; //Timeout
            SpeedTester.socketTimeoutMs = 2000; //Readtimeout
            SpeedTester.phaseDelayMs = 3000;
            // One versionName uses ports 18030 and 18000; all others use 8030 and 8000.
            SpeedTester.serverPort = SplashActivity.versionName.equals("HHI") ? 18030 : 8030;//Port
            SpeedTester.connectTimeout = 10000;

            SpeedTester.uploadPort = SplashActivity.versionName.equals("HHI") ? 18000 : 8000;

            SpeedTester.pingRounds = 50;
            SpeedTester.minRttSentinel = 10000;
            SpeedTester.minRtt = 10000;
            SpeedTester.maxRttMs = 2000;

            SpeedTester.reportUrl = "https://www.speedcheck.example/save/report_brametra_mobile_data.asp";
            SpeedTester.reportFailUrl = "https://www.speedcheck.example/save/report_mobile_kt_fail.asp";

            TouchHandler.touchSlop = 70;
            // latestVersion falls back to currentVersion when speed_newver is absent, so
            // checkVersion treats the app as current.
            SpeedTester.latestVersion = prefs.getString("speed_newver", SpeedTester.currentVersion);
        }

        // The run flags are cleared here as well as in resetState, so startFromExternal, which
        // never calls resetState, also starts with them cleared.
        SpeedTester.restartRequested = false;
        SpeedTester.waitingForSignal = false;
        TouchHandler.swiping = false;

        SpeedTester.completed = false;
        SpeedTester.stopRequested = false;
        SpeedTester.foreignSim = false;

        SpeedTester.paused = false;
        SpeedTester.restartRequested = false;
        SpeedTester.airplaneMode = false;

        SpeedTester.firstCall = true;
    }

    public void registerNetworkReceivers(Context context) {
        // onResume registers the same two receivers again, and onPause unregisters them.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        Timer noButtonTimer = new Timer();
        // During a run that has not been asked to stop, the press goes to the start button's click
        // handler; otherwise restartApp ends the process.
        if (testRunning && !SpeedTester.stopRequested) {
            startButton.performClick();
        } else {
            restartApp(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getResources();

        // instance must be set before registerNetworkReceivers and isAirplaneMode, which use it as
        // their Context.
        SpeedTestActivity.instance = this;

        // initServices creates prefs, which the following lines read.
        initServices(this);

        registerNetworkReceivers(instance);

        homeButtonPending = prefs.getBoolean("homebutton", false);
        boolean runJavaTest = prefs.getBoolean("C_JAVA", false);

        // onPause sets homebutton, so it is true when the activity is created again after leaving.
        // Location updates then restart, and autoStart lengthens the next click delay. Clearing
        // the flag here means the onResume that follows finds false and does not start a second
        // tracker.
        if (homeButtonPending) {
            locationTracker = new LocationTracker(this, locationRecorder);
            locationTracker.startLocationUpdates();

            boolean report_gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            autoStart = true;


            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("homebutton", false);
            editor.apply();

        }

        if (!isAirplaneMode(SpeedTestActivity.instance)) {

            // Order matters: loadPreferences restores the MAC that initViews checks and the
            // minRttSentinel that resetState copies, and checkVersion reads the version fields
            // loadPreferences sets.
            loadPreferences();

            initViews();

            initReceiver(instance);

            checkVersion();

            resetState();

        } else {
            // In airplane mode nothing beyond the services is set up, and the run is marked as
            // stopped.
            SpeedTester.stopRequested = true;

            Toast.makeText(this, "비행기모드에서는 지원이 되지 않습니다. ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationTracker != null) {
            locationTracker.stopLocationUpdates();
        }
        // An IllegalArgumentException from any unregister call, as when onPause has already
        // removed a receiver, skips the remaining calls and clears all three receiver fields.
        try {
            unregisterReceiver(unitReceiver);
            unregisterReceiver(networkReceiver);
            unregisterReceiver(wifiReceiver);

        } catch (IllegalArgumentException e) {
            unitReceiver = null;
            networkReceiver = null;
            wifiReceiver = null;
        }

        // Finishes any run in progress through startTestIfReady.
        onTestStop();
    }

    @Override
    protected void onPause() {

        // The homebutton flag tells the next onCreate or onResume to restart location updates;
        // commit writes it synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("homebutton", true);
        editor.commit();

        if (locationTracker != null) {
            locationTracker.stopLocationUpdates();
        }
        // The splash screen's location tracker is stopped as well.
        LocationTracker splashTracker = SplashActivity.locationTracker;
        if (splashTracker != null) {
            splashTracker.stopLocationUpdates();
        }

        unregisterReceiver(networkReceiver);
        unregisterReceiver(wifiReceiver);

        super.onPause();

        // versionCode is parsed as an integer. The refresh loop runs only for values below the
        // same cutoff that onResume uses to post it.
        if (Integer.parseInt(versionCode) < 20140831) {
            uiHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    protected void onResume() {

        // Registers again the two receivers that onPause removed.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        super.onResume();

        prefs = getSharedPreferences("USER_PREFERENCES", 0);
        homeButtonPending = prefs.getBoolean("homebutton", false);

        // True here means a pause happened without onCreate running again, so location updates
        // restart in this method.
        if (homeButtonPending) {
            locationTracker = new LocationTracker(SpeedTestActivity.this, locationRecorder);
            locationTracker.startLocationUpdates();

            boolean report_gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("homebutton", false);
            editor.commit();

        }
        if (Integer.parseInt(versionCode) < 20140831) {

            uiHandler.post(refreshRunnable);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int accuracy = event.accuracy;
        // Only light readings are used: sensorChecks counts them, and lightText keeps the latest
        // lux value as text.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            sensorChecks++;
            String lightString = "체크 횟수 : " + sensorChecks;
            lightString += "\n현재 조도 : " + event.values[0] + " lux";
            lightText = String.valueOf(event.values[0]);
        }
    }

    public boolean startFromExternal(Context context, String externalReportKey, String externalReportValue, String flavor, String version,
                                     String externalStartMode, boolean externalDebugMode) {
        // Entry point for running without the activity's views. The external report values are
        // stored for SpeedTester, and the debug flag sets inScanMode, which gates cell and Wi-Fi
        // scan collection.
        SpeedTester.externalReportKey = externalReportKey;
        SpeedTester.externalReportValue = externalReportValue;
        SpeedTester.externalFlavor = flavor;
        SpeedTester.externalStartMode = externalStartMode;

        inScanMode = externalDebugMode;
        // SplashActivity.version is set before loadPreferences, which copies it into
        // currentVersion for the library flavor.
        SplashActivity.version = version;

        initServices(context);

        if (!isAirplaneMode(context)) {

            loadPreferences();

            testRunning = false;
            hideCount = 0;

            orderTests();

            // saveMac always runs here, unlike initViews, which calls it only when no MAC was
            // stored.
            saveMac();

            // Returns true even when the network check fails, so the caller must read networkOk
            // for that result.
            networkOk = updateNetworkState();
            return true;

        } else {
            SpeedTester.stopRequested = true;

            // The toast is skipped for two versionNames.
            if (!SplashActivity.versionName.equals("woongjin") && !SplashActivity.versionName.equals("3.0.0.0"))
                Toast.makeText(context, "비행기모드에서는 지원이 되지 않습니다. ", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    public void runTest() {
        // testDone stays true until message 10, which keeps NetworkChangeReceiver from clearing
        // startMode during the run.
        testRunning = true;
        testDone = true;
        locationRecorder.recordLocation(latitude, longitude, "", locationProvider, locationAccuracy, mockLocation);

        // Starts the phase in the last used slot of testOrder. remainingTests must be at least 1,
        // which orderTests ensures; messageHandler starts the later phases.
        stageController.onStageChanged(testOrder[remainingTests - 1]);
        testState.runPhase(testOrder[remainingTests - 1]);
    }

    public void saveMac() {
        WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
        // Connection info that is missing, has an empty MAC, or has the placeholder
        // 02:00:00:00:00:00 falls back to reading wlan0 through getMacAddress. Otherwise the
        // reported MAC and BSSID are taken.
        if (wiFiInfo == null || wiFiInfo.getMacAddress().length() < 1 || wiFiInfo.getMacAddress().equals("02:00:00:00:00:00")) {
            SpeedTester.macAddress = getMacAddress();
        } else {
            if (wiFiInfo != null) {
                SpeedTester.macAddress = wiFiInfo.getMacAddress();
                SpeedTester.bssid = wiFiInfo.getBSSID();
            }
        }

        // The MAC is stored under "mac", where loadPreferences reads it back on the next start.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mac", SpeedTester.macAddress);
        editor.commit();

    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are handled, and only while a WifiManager exists.
            if (intent.getAction() == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || wifiManager == null)
                return;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // "networkType" is the connectivity broadcast's extra key for the network type; -1
            // marks its absence.
            int networkType = intent.getIntExtra("networkType", -1);

            // Logs the broadcast details only in test mode.
            if (SplashActivity.mode.equals("test")) {
                Log.d("speedlog", "NetworkChangeReceiver  networkInfo.getType() = " + networkType + " startmode = " + startMode + " Test_NetworkType = " + currentNetworkType + " tm.getNetworkType() = " + telephonyManager.getNetworkType() + " getBSSID = " + wifiInfo.getBSSID() + " getSSID = " + wifiInfo.getSSID());
            }
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            networkOperatorName = telephonyManager.getNetworkOperator();

            // Between runs, a broadcast that names a network type clears startMode and
            // currentNetwork. The next updateNetworkState then chooses its branch from the live
            // transport instead of a stored LTE+WIFI mode.
            if (!testDone && networkType != -1) {
                if ((networkType == 5 || networkType == 11) && wifiInfo.getBSSID() != null)
                    telephonyManager.getNetworkType();

                startMode = "";
                SpeedTester.currentNetwork = "";
            }
        }
    }
}
