/*
 * Runs the speed-test screen: an idle view with network status and a nearby average speed, a
 * running view with live gauge and charts, and a result view filled in once a test ends. Nearly
 * all state is static, so the views, testManager, eventBus and the running flags are shared with
 * other classes and rebound on each onCreateView. A start click goes through onClickListener,
 * which may first show a mobile-data notice or a place-selection screen. After that,
 * beginTestPreparation shows a progress dialog and, after a delay, calls onReadyToTest, which
 * reads cell data and calls testManager.startTest. bindViews registers resultCallback and the
 * three graph views on eventBus, and onTestEnded schedules showResultScreen, which reads
 * testManager.testState.resultBuffer. In these transitions mainLayout, checkLayout and
 * resultLayout are switched so that one of them is visible at a time.
 */
package com.brametra.AST.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brametra.AST.MainActivity;
import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.activity.Main_Location_Speed;
import com.brametra.AST.activity.Main_Location_SpeedInfo;
import com.brametra.AST.activity.Result_Detailbox_Arrow;
import com.brametra.AST.activity.Result_Locatebox_MobileAdd;
import com.brametra.AST.activity.Result_Locatebox_WifiAdd;
import com.brametra.AST.event.chartView_down;
import com.brametra.AST.event.chartView_up;
import com.brametra.AST.event.gaugeView_new;
import com.brametra.AST.util.NumberFormatter;
import com.brametra.AST.util.PermissionChecker;
import com.brametra.AST.util.SsdpDiscoveryTask;
import com.brametra.AST.util.UPnPDevice;

import app.speedtest.ListenerDispatcher;
import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import app.speedtest.SplashActivity;
import app.speedtest.result.ResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and flags sit in static fields, so other classes reach them as CheckFragment members, and
 * each onCreateView rebinds them to the newest inflated layout.
 */
public class CheckFragment extends Fragment {

    /**
     * Mode badge on the running-test layout. onReadyToTest picks it from networkName: WIFI or ETH
     * get one image, 5G, LTE, LTE+WIFI or Wibro a second, and any other name a third.
     */
    static ImageView modeIcon;
    /**
     * Result-layout mode image. showResultScreen picks a normal or a failure variant from
     * networkName, or a network-change image when networkWarning is set.
     */
    ImageView resultModeIcon;
    /**
     * Result-layout badge. showResultScreen sets it with the same three-way networkName mapping
     * that onReadyToTest uses for modeIcon.
     */
    ImageView pushModeIcon;
    /**
     * refreshNetworkView shows at most one of the three push animations: this one for an LTE
     * mobile connection, threeGPushAnimation for other mobile types or no active network, and
     * wifiPushAnimation for any other active network.
     */
    public static ImageView pushAnimation;
    public static ImageView threeGPushAnimation;
    public static ImageView wifiPushAnimation;
    /**
     * Shown together with mobileSpeedInfoText only when a nearby average download speed is
     * available. A click opens the speed info screen.
     */
    public static ImageView speedInfoIcon;

    /**
     * The check_top_* texts (pingText, downText, upText) use the digital font and start at "0.00".
     * The result_* texts are filled by showResultScreen. mobileSpeedText is the idle-screen status
     * line set by refreshNetworkView.
     */
    public static TextView pingText, downText, upText, middleTitle, pingSpeedText, downSpeedText, upSpeedText, whereText, speedText, radiusText, officeNameText, phoneNameText, dateText, mobileSpeedText, mobileSpeedInfoText, titleText, startText, locateNoText, companyText, mobileAverageText, statusText;
    /**
     * Backgrounds of the live ping/down/up readouts. resetResultViews switches them back to their
     * "off" drawables.
     */
    public static ImageView pingBg, downBg, upBg;
    /**
     * All three start buttons share onClickListener. Every enable or disable in this class changes
     * all three together, so no second click can start overlapping work while a dialog or a test
     * is pending.
     */
    public static CustomButton bottomStartButton, middleStartButton, resultStartButton;
    public static RelativeLayout mainLayout, checkLayout, resultLayout, detailBox3Layout, detailBox4Layout, detailBox6Layout, arrowLayout;
    /**
     * One shared dialog. Every place that shows or ends a test dismisses a still-showing instance
     * first, so dialogs never stack and none outlives the view.
     */
    public static ProgressDialog progressDialog;
    /**
     * Opened as "USER_PREFERENCES". The "3GAllow" key decides whether mobile data may be used, and
     * a missing key reads as true.
     */
    public static SharedPreferences prefs;

    /**
     * Built in onCreateView from testManager.instance before bindViews runs, because bindViews
     * adds listeners to it.
     */
    public static ListenerDispatcher eventBus;
    public static SpeedTestActivity testManager;
    /**
     * Set true by beginTestPreparation and cleared by showResultScreen or by the OK of a
     * failed-start dialog. While it is true, a start-button click asks to stop the test instead.
     */
    public static boolean testRunning;
    /**
     * Set by onTestEnded and cleared by prepareNewTest before the next run.
     */
    public static boolean testEnded;
    public static Resources resources;
    public static Context context;
    /**
     * Set once the user commits to a test. When it is true and no test is running, the next start
     * click goes through prepareNewTest before the network checks.
     */
    public static boolean testStarted;
    /**
     * When true, the stop dialog's OK defers testManager.onTestStop by 2000 ms instead of calling
     * it at once.
     */
    public static boolean stopWithDelay = false;

    /**
     * Bound to the main looper, so runnables posted from any thread reach the views on the UI
     * thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Slot indices into graphViews. The casts elsewhere expect the gauge at 0, the download chart
     * at 1 and the upload chart at 2.
     */
    public static int GAUGE_VIEW_INDEX = 0;
    public static int DOWN_GRAPH_INDEX = 1;
    public static int UP_GRAPH_INDEX = 2;
    public static int GRAPH_COUNT = 3;
    /**
     * Filled in bindViews. Each entry is also cast to ResultListener there, so each must implement
     * it.
     */
    public static View[] graphViews = new View[GRAPH_COUNT];

    public static ImageView placeIcon, shareButton;
    /**
     * These only get images in showResultScreen when the network changed during a test.
     * resetResultViews clears them.
     */
    private ImageView downChangeIcon, upChangeIcon, pingChangeIcon;
    /**
     * False until the first onReadyToTest finishes, whether or not startTest succeeded. It picks
     * which start event name is tracked.
     */
    public static boolean hasStarted = false;
    public static boolean viewCreated = false;
    /**
     * Shared by several click branches. Each branch that breaks out of the switch sets it first,
     * and the common tail after the switch adds the bssid and starts it.
     */
    Intent pendingIntent;

    String lastPingText = "", lastSpeedText = "";


    /**
     * Outcome code read by showResultScreen: 6 marks a failure, while 0, 5 and 11 skip the value
     * check. resetResultViews sets it back to 0.
     */
    int testResult = 0;

    public static void logEvent(String msg) {
    }

    /**
     * Request code for the location screen. onActivityResult matches it before it restarts a test.
     */
    int locateRequestCode = 1;

    /**
     * One listener for every clickable view in the layout. It dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // The three start buttons share one flow with three states: fresh start, stop
                // while running, or restart after an earlier test.
                case R.id.middle_Layout_check_push:
                case R.id.check_bottom_check_push:
                case R.id.result_middle_check_push:
                    // Fresh start. All buttons are disabled first, and each branch below either
                    // starts a test, opens a screen, or re-enables them through a dialog button.
                    if (!testRunning && !testStarted) {
                        middleStartButton.setEnabled(false);
                        bottomStartButton.setEnabled(false);
                        resultStartButton.setEnabled(false);
                        // The network state is refreshed before lteMode and testState.networkName
                        // are read below.
                        testManager.updateNetworkState();
                        testManager.waitMillis(3000);
                        // In LTE mode the user must confirm data use. The dialog cannot be
                        // cancelled, so one of its two buttons must be pressed: OK commits and
                        // opens the mobile place screen, Cancel restores buttons and tabs.
                        if (SpeedTestActivity.lteMode) {
                            // If mobile data is not allowed, the notice's OK enables the buttons
                            // again.
                            if (!checkMobileDataAllowed()) {
                                return;
                            }
                            new AlertDialog.Builder(context).setTitle(context.getString(R.string.start_noti_title)).setMessage(context.getString(R.string.start_noti_body)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Main_Tab.disableTabs();
                                    MainActivity.trackEvent(context, "DataAlert_OK");
                                    testStarted = true;
                                    MainActivity.trackEvent(context, "TestStartPopup_Placeicon_Mobile");
                                    // The empty date and skey extras, together with classfrom
                                    // "startselectplace", tell the place screen it was opened at
                                    // test start. The result screen instead sends "checkfragment"
                                    // with real values.
                                    pendingIntent = new Intent(context, Result_Locatebox_MobileAdd.class);
                                    pendingIntent.putExtra("date", "");
                                    pendingIntent.putExtra("classfrom", "startselectplace");
                                    pendingIntent.putExtra("skey", "");
                                    pendingIntent.putExtra("skey_id", "");

                                    pendingIntent.putExtra("bssid", testManager.testState.bssid);
                                    startActivity(pendingIntent);
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    middleStartButton.setEnabled(true);
                                    bottomStartButton.setEnabled(true);
                                    resultStartButton.setEnabled(true);
                                    MainActivity.trackEvent(context, "DataAlert_Cancel");
                                    Main_Tab.enableTabs();
                                }
                            }).show();
                            return;
                        } else if (!testManager.testState.networkName.equals("WIFI")) {
                            Main_Tab.disableTabs();
                            testStarted = true;
                            beginTestPreparation();
                            return;
                        } else {
                            Main_Tab.disableTabs();
                            testStarted = true;
                            // For Wi-Fi, applyPlace returning anything other than "0" means a
                            // place is already known for this bssid, so preparation starts at
                            // once. "0", which setPlaceIcon also shows as the add-place icon,
                            // leads to the place screen.
                            if (!testManager.applyPlace(context, testManager.testState.bssid).equals("0")) {
                                beginTestPreparation();
                                return;
                            }
                            MainActivity.trackEvent(context, "TestStartPopup_Placeicon_Wifi");
                            // No return here. Control leaves the if chain, gets its extras at the
                            // shared lines after it, and the break sends it to the common tail
                            // that adds the bssid and starts the screen.
                            pendingIntent = new Intent(context, Result_Locatebox_WifiAdd.class);
                        }

                    } else if (testRunning) {

                        // Stop request. The buttons stay disabled until the dialog is answered,
                        // and Cancel re-enables them.
                        middleStartButton.setEnabled(false);
                        bottomStartButton.setEnabled(false);
                        resultStartButton.setEnabled(false);

                        MainActivity.trackEvent(context, "StopTest_User");

                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.main_pager_stop)).setCancelable(false).setMessage(context.getString(R.string.check_stop_message)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MainActivity.trackEvent(context, "StopAlert_OK");
                                if (!stopWithDelay) {
                                    testManager.onTestStop();
                                } else {
                                    // new Handler() takes the looper of the thread running this
                                    // click callback, which is the main thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            testManager.onTestStop();
                                        }
                                    }, 2000);
                                }
                                logEvent("test stop");
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MainActivity.trackEvent(context, "StopAlert_Cancel");
                                middleStartButton.setEnabled(true);
                                bottomStartButton.setEnabled(true);
                                resultStartButton.setEnabled(true);
                            }
                        }).show();
                        return;
                    } else if (testStarted) {

                        // Always true here, because the else-if above already handles testRunning
                        // being true.
                        if (testRunning == false) {
                            middleStartButton.setEnabled(false);
                            bottomStartButton.setEnabled(false);
                            resultStartButton.setEnabled(false);

                            // Old state and views are cleared before the network is re-read, so
                            // the new run starts from zero values and empty charts.
                            prepareNewTest();
                            testManager.updateNetworkState();
                            testManager.waitMillis(3000);
                            if (SpeedTestActivity.lteMode) {
                                if (!checkMobileDataAllowed()) {
                                    return;
                                }

                                // Same data-use notice as the fresh-start path. Here OK does not
                                // set testStarted, because this branch is only reached when it is
                                // already true.
                                new AlertDialog.Builder(context).setTitle(context.getString(R.string.start_noti_title)).setMessage(context.getString(R.string.start_noti_body)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Main_Tab.disableTabs();
                                        MainActivity.trackEvent(context, "DataAlert_OK");
                                        MainActivity.trackEvent(context, "TestStartPopup_Placeicon_Mobile");
                                        pendingIntent = new Intent(context, Result_Locatebox_MobileAdd.class);
                                        pendingIntent.putExtra("date", "");
                                        pendingIntent.putExtra("classfrom", "startselectplace");
                                        pendingIntent.putExtra("skey", "");
                                        pendingIntent.putExtra("skey_id", "");

                                        pendingIntent.putExtra("bssid", testManager.testState.bssid);
                                        startActivity(pendingIntent);
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        middleStartButton.setEnabled(true);
                                        bottomStartButton.setEnabled(true);
                                        resultStartButton.setEnabled(true);
                                        MainActivity.trackEvent(context, "DataAlert_Cancel");
                                        Main_Tab.enableTabs();
                                    }
                                }).show();
                                return;

                            } else if (!testManager.testState.networkName.equals("WIFI")) {
                                // Re-assigning testStarted is harmless, since it is already true
                                // on this path.
                                Main_Tab.disableTabs();
                                testStarted = true;
                                beginTestPreparation();
                                return;
                            } else {
                                Main_Tab.disableTabs();
                                // testStarted is not set here, because it is already true in this
                                // branch.
                                if (!testManager.applyPlace(context, testManager.testState.bssid).equals("0")) {
                                    beginTestPreparation();
                                    return;
                                }
                                MainActivity.trackEvent(context, "TestStartPopup_Placeicon_Wifi");
                                pendingIntent = new Intent(context, Result_Locatebox_WifiAdd.class);
                            }


                        }

                    }
                    // Reached only by the Wi-Fi path where applyPlace returned "0". Every other
                    // start path returns earlier, so pendingIntent is always the Wi-Fi place
                    // screen here.
                    pendingIntent.putExtra("date", "");
                    pendingIntent.putExtra("classfrom", "startselectplace");
                    pendingIntent.putExtra("skey", "");
                    pendingIntent.putExtra("skey_id", "");

                    // Breaks to the tail after the switch, which adds the bssid and starts
                    // pendingIntent.
                    break;
                case R.id.middle_Layout_boticon:
                    MainActivity.trackEvent(context, "Main_Location_SpeedInfo");
                    // Opens the nearby speed info screen directly, without the shared tail.
                    pendingIntent = new Intent(context, Main_Location_SpeedInfo.class);
                    startActivity(pendingIntent);
                    return;
                case R.id.middle_Layout_bottext:
                case R.id.middle_Layout_bottext2:
                case R.id.result_detailbox_4_layout:
                    MainActivity.trackEvent(context, "Main_Location_Speed");
                    Intent locationIntent = new Intent(context, Main_Location_Speed.class);
                    // Started for a result. onActivityResult restarts a test after this screen
                    // returns OK with locateRequestCode.
                    startActivityForResult(locationIntent, locateRequestCode);
                    return;
                case R.id.result_detailbox_placeicon:

                    MainActivity.trackEvent(context, "TestResultPopup_Placeicon");

                    // The result screen picks the Wi-Fi or the mobile place screen from the tested
                    // network name. It passes the stored result date and skey values, so the place
                    // is attached to this stored result.
                    if (testManager.testState.networkName.equals("WIFI")) {
                        pendingIntent = new Intent(context, Result_Locatebox_WifiAdd.class);
                    } else {
                        pendingIntent = new Intent(context, Result_Locatebox_MobileAdd.class);
                    }

                    // slotZero holds the test timestamp that showResultScreen also parses for the
                    // date line.
                    pendingIntent.putExtra("date", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotZero]);
                    pendingIntent.putExtra("classfrom", "checkfragment");
                    pendingIntent.putExtra("skey", testManager.testState.skey);
                    pendingIntent.putExtra("skey_id", testManager.testState.skeyId);
                    break;
                case R.id.result_detailbox_arrow:
                    // Each extra key is paired with its result slot by position, so the key order
                    // must follow the slot layout. db_id carries the dbId value itself, not a
                    // slot entry.
                    Intent detailIntent = new Intent(context, Result_Detailbox_Arrow.class);
                    detailIntent.putExtra("date", testManager.testState.resultBuffer.resultValues[0]);
                    detailIntent.putExtra("mode", testManager.testState.resultBuffer.resultValues[1]);
                    detailIntent.putExtra("dn_avg", testManager.testState.resultBuffer.resultValues[2]);
                    detailIntent.putExtra("up_avg", testManager.testState.resultBuffer.resultValues[3]);
                    detailIntent.putExtra("blink_rate", testManager.testState.resultBuffer.resultValues[4]);
                    detailIntent.putExtra("ping_avg", testManager.testState.resultBuffer.resultValues[5]);
                    detailIntent.putExtra("ping_max", testManager.testState.resultBuffer.resultValues[6]);
                    detailIntent.putExtra("ping_min", testManager.testState.resultBuffer.resultValues[7]);
                    detailIntent.putExtra("ping_loss", testManager.testState.resultBuffer.resultValues[8]);
                    detailIntent.putExtra("consumed_data", testManager.testState.resultBuffer.resultValues[9]);
                    detailIntent.putExtra("network_type", testManager.testState.resultBuffer.resultValues[10]);
                    detailIntent.putExtra("signal_strength", testManager.testState.resultBuffer.resultValues[11]);
                    detailIntent.putExtra("area", testManager.testState.resultBuffer.resultValues[12]);
                    detailIntent.putExtra("latitude", testManager.testState.resultBuffer.resultValues[13]);
                    detailIntent.putExtra("longitude", testManager.testState.resultBuffer.resultValues[14]);
                    detailIntent.putExtra("sido", testManager.testState.resultBuffer.resultValues[15]);
                    detailIntent.putExtra("gugun", testManager.testState.resultBuffer.resultValues[16]);
                    detailIntent.putExtra("dong", testManager.testState.resultBuffer.resultValues[17]);
                    detailIntent.putExtra("localip", testManager.testState.resultBuffer.resultValues[18]);
                    detailIntent.putExtra("serverip", testManager.testState.resultBuffer.resultValues[19]);
                    detailIntent.putExtra("provider", testManager.testState.resultBuffer.resultValues[20]);
                    detailIntent.putExtra("accuracy", testManager.testState.resultBuffer.resultValues[21]);
                    detailIntent.putExtra("apmac", testManager.testState.resultBuffer.resultValues[22]);
                    detailIntent.putExtra("ssid", testManager.testState.resultBuffer.resultValues[23]);
                    detailIntent.putExtra("mobile_quality_info", testManager.testState.resultBuffer.resultValues[24]);
                    detailIntent.putExtra("errorReason", testManager.testState.resultBuffer.resultValues[25]);
                    detailIntent.putExtra("totalbyte", testManager.testState.resultBuffer.resultValues[26]);
                    // Slots 27 to 36 are read through the buffer's named slot fields. Slots 0 to
                    // 26 use literal indices.
                    detailIntent.putExtra("downmax", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotTwentySeven]);

                    detailIntent.putExtra("upmax", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotTwentyEight]);
                    detailIntent.putExtra("telecom", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotTwentyNine]);
                    detailIntent.putExtra("place", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirty]);
                    detailIntent.putExtra("address_fullname", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtyOne]);
                    detailIntent.putExtra("address_countryname", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtyTwo]);
                    detailIntent.putExtra("address_adminarea", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtyThree]);
                    detailIntent.putExtra("address_locality", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtyFour]);
                    detailIntent.putExtra("address_sublocality", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtyFive]);
                    detailIntent.putExtra("address_thoroughfare", testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThirtySix]);
                    detailIntent.putExtra("skey_id", testManager.testState.skeyId);
                    detailIntent.putExtra("db_id", testManager.testState.resultBuffer.dbId);
                    detailIntent.putExtra("classfrom", "checkfragment");
                    context.startActivity(detailIntent);
                    return;
                case R.id.result_top_middle_share:
                    MainActivity.trackEvent(context, "TestResultPopup_Share");

                    // Plain-text share. The message ends with the result's skeyId appended to a
                    // fixed share address, so the shared link points at this one result.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "'나의 모바일 인터넷 속도측정 결과는? 스피드미터 앱으로 모바일 인터넷 속도를 확인하세요.'\nhttps://share.speedmeter.example/app/select/" + testManager.testState.skeyId);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    return;

                default:
                    // Views without a case are ignored.
                    return;
            }
            // Common tail for the branches that break: the Wi-Fi start path and the result place
            // icon. Both get the current bssid.
            pendingIntent.putExtra("bssid", testManager.testState.bssid);
            startActivity(pendingIntent);
        }
    };

    /**
     * Puts the running-test views back to their zero state: charts and gauge cleared, readouts
     * "0.00", backgrounds off, change icons removed and the share button hidden.
     */
    public void resetResultViews() {
        // Clears the outcome of the previous run, so showResultScreen does not judge a new test by
        // an old code.
        testResult = 0;

        ((chartView_down) graphViews[DOWN_GRAPH_INDEX]).resetChart();
        ((chartView_down) graphViews[DOWN_GRAPH_INDEX]).refresh();
        ((chartView_up) graphViews[UP_GRAPH_INDEX]).reset();
        ((chartView_up) graphViews[UP_GRAPH_INDEX]).invalidateChart();
        ((gaugeView_new) graphViews[GAUGE_VIEW_INDEX]).resetDisplay();
        middleTitle.setText(resources.getString(R.string.check_title_check));
        pingBg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_top_ping_off));
        downBg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_top_down_off));
        upBg.setImageDrawable(context.getResources().getDrawable(R.drawable.check_top_up_off));

        pingText.setText("0.00");
        downText.setText("0.00");
        upText.setText("0.00");

        placeIcon.setImageResource(R.drawable.result_bottom_where_add);
        downChangeIcon.setImageDrawable(null);
        upChangeIcon.setImageDrawable(null);
        pingChangeIcon.setImageDrawable(null);

        Main_Tab.shareButton.setVisibility(View.GONE);
        Main_Tab.eventText.setVisibility(View.GONE);

        // With isShare false, Main_Tab does not treat the current result as shareable until
        // showResultScreen sets it again.
        Main_Tab.isShare = false;
    }

    /**
     * Maps a network name to its small change icon. Names outside the five listed, such as "2G" or
     * "LTE+WIFI", get the generic icon, and a null name throws NullPointerException at the first
     * equals.
     */
    private int getModeIcon(String modeStr) {

        if (modeStr.equals("5G")) {
            return R.drawable.change_5g;
        } else if (modeStr.equals("LTE")) {
            return R.drawable.change_lte;
        } else if (modeStr.equals("3G")) {
            return R.drawable.change_3g;
        } else if (modeStr.equals("WIFI")) {
            return R.drawable.change_wifi;
        } else if (modeStr.equals("ETH")) {
            return R.drawable.change_eth;
        } else {
            return R.drawable.change_etc;
        }
    }

    /**
     * Rebuilds the idle-screen status. It clears all animations, re-enables the start buttons,
     * then picks one push animation and one status message from airplane mode, the active network
     * type, the "3GAllow" preference, MainActivity.testState and the nearby-speed lookup result.
     */
    public static void refreshNetworkView(Context context) {

        int currentAPIVersion = Build.VERSION.SDK_INT;

        SpeedTestActivity.isAirplaneMode(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three animations are cleared first, because only one is restarted below and a stale
        // one would keep running under it.
        pushAnimation.clearAnimation();
        wifiPushAnimation.clearAnimation();
        threeGPushAnimation.clearAnimation();
        speedInfoIcon.setVisibility(View.GONE);
        mobileSpeedInfoText.setVisibility(View.GONE);
        middleStartButton.setEnabled(true);
        bottomStartButton.setEnabled(true);
        resultStartButton.setEnabled(true);
        // The status text is clickable only while a nearby average is shown. A disabled view
        // delivers no clicks, and the branches below enable it only in that case.
        mobileSpeedText.setEnabled(false);

        if (!testManager.testState.airplaneMode) {
            // A null active network means no connection. The 3G-style animation is shown with the
            // "no network" message.
            if (cm.getActiveNetworkInfo() == null) {
                mobileSpeedText.setText(resources.getString(R.string.main_pager_start5));
                mobileSpeedText.setTextColor(Color.WHITE);
                pushAnimation.setVisibility(View.GONE);
                wifiPushAnimation.setVisibility(View.GONE);
                threeGPushAnimation.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_push);
                threeGPushAnimation.startAnimation(ani);
            } else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                // The telephony network type only chooses the animation after the message logic.
                // LTE gets pushAnimation and any other value gets threeGPushAnimation.
                int subnet = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                // Mobile data turned off in the preferences shows its notice instead of any
                // nearby-speed information.
                if (!prefs.getBoolean("3GAllow", true)) {
                    mobileSpeedText.setText(resources.getString(R.string.main_pager_start4));
                    mobileSpeedText.setTextColor(Color.WHITE);
                } else {
                    // MainActivity.testState "0" means the checks before the test passed. Only
                    // then is location access or the nearby speed considered.
                    if (MainActivity.testState.equals("0")) {
                        mobileSpeedText.setTextColor(Color.WHITE);
                        // From Android M on, runtime location permission decides the message.
                        // Older versions check that the GPS provider is enabled instead.
                        if (currentAPIVersion >= Build.VERSION_CODES.M) {

                            PermissionChecker permissionChecker = new PermissionChecker(context);
                            boolean locationPermissionAllowed = !permissionChecker.hasMissingPermission(MainActivity.locationPermissions);
                            if (!locationPermissionAllowed) {
                                mobileSpeedText.setText(resources.getString(R.string.main_pager_start10));
                            } else {
                                // A nearby average is shown only for a successful lookup (code 0
                                // and "success") whose download speed is neither "--" nor "0.00".
                                // For example, downloadSpeed "45.20" shows the label and "다운로드 :
                                // 45.20 Mbps".
                                if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && !MainActivity.downloadSpeed.equals("--") && !MainActivity.downloadSpeed.equals("0.00")) {
                                    // 2G and 3G share the 3G label, 5G has its own, and every
                                    // other type is labelled LTE.
                                    if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                                        mobileSpeedText.setText("내 주변 '3G' 평균속도");
                                    } else if (MainActivity.networkType.equals("5G")) {
                                        mobileSpeedText.setText("내 주변 '5G' 평균속도");
                                    } else {
                                        mobileSpeedText.setText("내 주변 '" + "LTE" + "' 평균속도");
                                    }

                                    mobileSpeedText.setEnabled(true);
                                    speedInfoIcon.setVisibility(View.VISIBLE);
                                    mobileSpeedInfoText.setVisibility(View.VISIBLE);
                                    mobileSpeedInfoText.setText("다운로드 : " + MainActivity.downloadSpeed + " Mbps");
                                } else {
                                    // A successful lookup with exactly "0.00" gets its own
                                    // message. Failed lookups or "--" get the generic one.
                                    if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && MainActivity.downloadSpeed.equals("0.00")) {
                                        mobileSpeedText.setText(resources.getString(R.string.main_pager_start9));
                                    } else {
                                        mobileSpeedText.setText(resources.getString(R.string.main_pager_start3));
                                    }

                                }
                            }

                        } else {
                            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!gpsEnabled) {
                                mobileSpeedText.setText(resources.getString(R.string.main_pager_start10));
                            } else {
                                if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && !MainActivity.downloadSpeed.equals("--") && !MainActivity.downloadSpeed.equals("0.00")) {
                                    if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                                        mobileSpeedText.setText("내 주변 '3G' 평균속도");
                                    } else if (MainActivity.networkType.equals("5G")) {
                                        mobileSpeedText.setText("내 주변 '5G' 평균속도");
                                    } else {
                                        mobileSpeedText.setText("내 주변 '" + "LTE" + "' 평균속도");
                                    }

                                    mobileSpeedText.setEnabled(true);
                                    speedInfoIcon.setVisibility(View.VISIBLE);
                                    mobileSpeedInfoText.setVisibility(View.VISIBLE);
                                    mobileSpeedInfoText.setText("다운로드 : " + MainActivity.downloadSpeed + " Mbps");
                                } else {
                                    if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && MainActivity.downloadSpeed.equals("0.00")) {
                                        mobileSpeedText.setText(resources.getString(R.string.main_pager_start9));
                                    } else {
                                        mobileSpeedText.setText(resources.getString(R.string.main_pager_start3));
                                    }

                                }
                            }

                        }
                    } else if (MainActivity.testState.equals("1")) {
                        // MainActivity.testState "1" shows a DNS failure message, and any value
                        // other than "0" or "1" shows a gateway ping failure.
                        mobileSpeedText.setTextColor(Color.WHITE);
                        mobileSpeedText.setText("DNS 서버가 응답하지 않습니다.");
                    } else {
                        mobileSpeedText.setTextColor(Color.WHITE);
                        mobileSpeedText.setText("게이트웨이 서버 PING이\n실패했습니다.");
                    }
                }
                wifiPushAnimation.setVisibility(View.GONE);
                if (subnet == TelephonyManager.NETWORK_TYPE_LTE) {
                    threeGPushAnimation.setVisibility(View.GONE);
                    pushAnimation.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_push);
                    pushAnimation.startAnimation(ani);
                } else {
                    pushAnimation.setVisibility(View.GONE);
                    threeGPushAnimation.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_push);
                    threeGPushAnimation.startAnimation(ani);
                }
            } else {
                // Any active network that is not mobile, such as Wi-Fi or Ethernet, gets the Wi-Fi
                // animation. The message logic is the same as for mobile but skips the "3GAllow"
                // check.
                pushAnimation.setVisibility(View.GONE);
                threeGPushAnimation.setVisibility(View.GONE);
                wifiPushAnimation.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(context, R.anim.ani_push);
                wifiPushAnimation.startAnimation(ani);
                if (MainActivity.testState.equals("0")) {
                    mobileSpeedText.setTextColor(Color.WHITE);
                    if (currentAPIVersion >= Build.VERSION_CODES.M) {

                        PermissionChecker permissionChecker = new PermissionChecker(context);
                        boolean locationPermissionAllowed = !permissionChecker.hasMissingPermission(MainActivity.locationPermissions);
                        if (!locationPermissionAllowed) {
                            mobileSpeedText.setText(resources.getString(R.string.main_pager_start10));
                        } else {
                            if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && !MainActivity.downloadSpeed.equals("--") && !MainActivity.downloadSpeed.equals("0.00")) {
                                if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                                    mobileSpeedText.setText("내 주변 '3G' 평균속도");
                                } else if (MainActivity.networkType.equals("5G")) {
                                    mobileSpeedText.setText("내 주변 '5G' 평균속도");
                                } else {
                                    mobileSpeedText.setText("내 주변 '" + "LTE" + "' 평균속도");
                                }

                                mobileSpeedText.setEnabled(true);
                                speedInfoIcon.setVisibility(View.VISIBLE);
                                mobileSpeedInfoText.setVisibility(View.VISIBLE);
                                mobileSpeedInfoText.setText("다운로드 : " + MainActivity.downloadSpeed + " Mbps");
                            } else {
                                if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && MainActivity.downloadSpeed.equals("0.00")) {
                                    mobileSpeedText.setText(resources.getString(R.string.main_pager_start9));
                                } else {
                                    mobileSpeedText.setText(resources.getString(R.string.main_pager_start3));
                                }

                            }
                        }

                    } else {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if (!gpsEnabled) {
                            mobileSpeedText.setText(resources.getString(R.string.main_pager_start10));
                        } else {
                            if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && !MainActivity.downloadSpeed.equals("--") && !MainActivity.downloadSpeed.equals("0.00")) {
                                if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                                    mobileSpeedText.setText("내 주변 '3G' 평균속도");
                                } else if (MainActivity.networkType.equals("5G")) {
                                    mobileSpeedText.setText("내 주변 '5G' 평균속도");
                                } else {
                                    mobileSpeedText.setText("내 주변 '" + "LTE" + "' 평균속도");
                                }

                                mobileSpeedText.setEnabled(true);
                                speedInfoIcon.setVisibility(View.VISIBLE);
                                mobileSpeedInfoText.setVisibility(View.VISIBLE);
                                mobileSpeedInfoText.setText("다운로드 : " + MainActivity.downloadSpeed + " Mbps");
                            } else {
                                if (MainActivity.resultCode == 0 && MainActivity.resultMessage.equals("success") && MainActivity.downloadSpeed.equals("0.00")) {
                                    mobileSpeedText.setText(resources.getString(R.string.main_pager_start9));
                                } else {
                                    mobileSpeedText.setText(resources.getString(R.string.main_pager_start3));
                                }

                            }
                        }

                    }
                } else if (MainActivity.testState.equals("1")) {
                    mobileSpeedText.setTextColor(Color.WHITE);
                    mobileSpeedText.setText("DNS 서버가 응답하지 않습니다.");
                } else {
                    mobileSpeedText.setTextColor(Color.WHITE);
                    mobileSpeedText.setText("게이트웨이 서버 PING이\n실패했습니다.");
                }
            }
        } else {
            // In airplane mode only the fixed notice is shown. The animations stay cleared and
            // invisible.
            mobileSpeedText.setTextColor(Color.WHITE);
            mobileSpeedText.setText("비행기 탑승 모드에서는\n지원이 되지 않습니다.");
        }
    }

    /**
     * Runs an SSDP search and feeds the first non-empty manufacturer and model name of each found
     * device to SpeedTester. With several devices, the values of the last one in HashSet iteration
     * order, which is unspecified, are the ones left.
     */
    public static void scanUpnpDevices() {

        // context must be the hosting Activity. onCreateView sets it from getActivity().
        SsdpDiscoveryTask.search((Activity) context, new SsdpDiscoveryTask.SearchListener() {
            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFound(UPnPDevice device) {

            }

            @Override
            public void onDevicesFound(HashSet<UPnPDevice> deviceList) {
                for (UPnPDevice each : deviceList) {

                    String manufacturer = each.getManufacturer();
                    String modelName = each.getModelName();
                    if (!TextUtils.isEmpty(manufacturer)) {
                        SpeedTester.setResultUrl(manufacturer);
                    }
                    if (!TextUtils.isEmpty(modelName)) {
                        SpeedTester.setResultId(modelName);
                    }

                }
            }
        });
    }

    /**
     * Switches to the running layout, keeps the screen on, shows a progress dialog and calls
     * onReadyToTest after a delay. Wi-Fi waits 4000 ms and also starts a UPnP scan in that time,
     * while other networks wait 2000 ms.
     */
    public static void beginTestPreparation() {

        // Set before the delay, so a start click during the wait already goes to the stop path.
        testRunning = true;

        mainLayout.setVisibility(View.INVISIBLE);
        checkLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);
        Main_Tab.locationText.setVisibility(View.INVISIBLE);
        Main_Tab.eventText.setVisibility(View.GONE);

        startText.setText("측정대기");
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A dialog left over from an earlier run is dismissed before the new one is assigned, so
        // the old window is not lost.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Indeterminate and cancelable with back, but not by touching outside. onReadyToTest or
        // onTestEnded dismisses it.
        progressDialog = ProgressDialog.show(context, "", "측정 준비 중\n잠시만 기다려 주세요.", true, true);
        progressDialog.setCanceledOnTouchOutside(false);

        long delay = 2000;
        if (testManager.testState.networkName.equals("WIFI")) {
            delay = 4000;

            scanUpnpDevices();
        }

        // Posted on mainHandler, so onReadyToTest runs on the UI thread even though it touches
        // views and dialogs.
        mainHandler.postDelayed(new Runnable() {
            public void run() {

                onReadyToTest();

            }

        }, delay);
    }

    /**
     * Collects cell details when location access allows it, resets the gauge and charts, and calls
     * testManager.startTest. On success it tracks the start, saves the latest version, updates the
     * version badge, mode icon and GPS flag. On failure it restores buttons and tabs and shows an
     * airplane-mode or no-network dialog.
     */
    public static void onReadyToTest() {

        int currentAPIVersion = Build.VERSION.SDK_INT;

        // Below Android M no runtime permission exists, so scanning stays allowed. From M on it
        // needs every permission in MainActivity.locationPermissions.
        boolean scanAllowed = true;

        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            PermissionChecker permissionChecker = new PermissionChecker(context);
            boolean locationPermissionAllowed = !permissionChecker.hasMissingPermission(MainActivity.locationPermissions);
            scanAllowed = scanAllowed && locationPermissionAllowed;
        }
        // The same flag is published to SpeedTestActivity whether or not cell data is read
        // afterwards.
        SpeedTestActivity.inScanMode = scanAllowed;
        if (scanAllowed) {
            if (currentAPIVersion >= Build.VERSION_CODES.N) {
                boolean isLte = false;
                // -1 and 0 are passed to applyConfig when no registered cell is found, the list is
                // null or a call throws.
                int earfcn = -1;
                int lteBandwidth = 0;

                try {
                    TelephonyManager tm = (TelephonyManager) CheckFragment.context.getSystemService(Context.TELEPHONY_SERVICE);

                    List<CellInfo> info = tm.getAllCellInfo();
                    if (info != null) {
                        for (final CellInfo cellInfo : info) {
                            // Only cells the device is registered on count. The first registered
                            // LTE cell wins and ends the loop, and a registered WCDMA cell sets
                            // the channel but lets the loop keep looking for LTE.
                            if (cellInfo.isRegistered()) {
                                if (cellInfo instanceof CellInfoLte) {
                                    CellIdentityLte config = ((CellInfoLte) cellInfo).getCellIdentity();
                                    earfcn = config.getEarfcn();
                                    isLte = true;
                                    if (currentAPIVersion >= Build.VERSION_CODES.P) {
                                        try {
                                            int bandwidth = config.getBandwidth();
                                            // an unavailable bandwidth is passed on unscaled
                                            lteBandwidth = bandwidth;
                                            if (bandwidth < Integer.MAX_VALUE) {
                                                // getBandwidth reports kHz, so 20000 becomes 20.
                                                lteBandwidth = bandwidth / 1000;
                                            }
                                        } catch (NoSuchMethodError | NullPointerException | SecurityException ignored) {
                                        }
                                    }
                                    break;
                                } else if (cellInfo instanceof CellInfoWcdma) {
                                    CellIdentityWcdma config = ((CellInfoWcdma) cellInfo).getCellIdentity();
                                    // A WCDMA cell sets the UARFCN into the same earfcn variable
                                    // and leaves isLte false. A later registered LTE cell
                                    // overwrites it.
                                    earfcn = config.getUarfcn();
                                }
                            }
                        }
                    }
                } catch (NoSuchMethodError | NullPointerException | SecurityException ignored) {
                }

                SpeedTester.applyConfig(earfcn, isLte, lteBandwidth);
            }
        }

        ((chartView_down) graphViews[DOWN_GRAPH_INDEX]).resetChart();
        ((chartView_up) graphViews[UP_GRAPH_INDEX]).reset();
        ((gaugeView_new) graphViews[GAUGE_VIEW_INDEX]).resetDisplay();

        // startTest returning false means no test began. The else branch tells airplane mode apart
        // from a missing network.
        if (testManager.startTest(context)) {
            if (!hasStarted) {
                // The first start sends the location status and network mode both as JSON and as a
                // string map under "StartView_StartTest". Later starts send only
                // "TestView_StartTest".
                Map<String, String> eventValueMap = new HashMap<String, String>();
                JSONObject eventObject = new JSONObject();
                try {
                    if (scanAllowed) {
                        eventObject.put("locationServiceStatus", "on");
                        eventValueMap.put("locationServiceStatus", "on");
                    } else {
                        eventObject.put("locationServiceStatus", "off");
                        eventValueMap.put("locationServiceStatus", "off");
                    }
                    eventValueMap.put("networkMode", testManager.testState.networkName);
                    eventObject.put("networkMode", testManager.testState.networkName);


                } catch (JSONException ignored) {
                }
                MainActivity.trackEventWithJson(context, "StartView_StartTest", eventObject);
                MainActivity.trackEventWithParams(context, "StartView_StartTest", eventValueMap);
            } else {
                MainActivity.trackEvent(context, "TestView_StartTest");
            }

            // commit writes synchronously, so the saved version is in place before the badge check
            // that follows.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("speed_newver", testManager.testState.latestVersion);
            editor.commit();
            int newintver = Integer.valueOf(testManager.testState.latestVersion.replace(".", ""));
            int oldintver = Integer.valueOf("3.0.4.0".replace(".", ""));
            if (oldintver >= newintver) {
                Main_Tab.new_ver_badge.setVisibility(View.GONE);
            } else {
                Main_Tab.new_ver_badge.setVisibility(View.VISIBLE);
            }
            // Keeps the running layout visible once the test has really started.
            checkLayout.setVisibility(View.VISIBLE);


            if (testManager.testState.networkName.equals("WIFI") || testManager.testState.networkName.equals("ETH")) {
                modeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s2);

            } else if (testManager.testState.networkName.equals("5G") || testManager.testState.networkName.equals("LTE") || testManager.testState.networkName.equals("LTE+WIFI") || testManager.testState.networkName.equals("Wibro")) {
                modeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s3);

            } else {
                modeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s1);

            }
            // Main_Tab.locationManager must already be set. GPS is preferred when enabled,
            // otherwise the network provider is used.
            LocationManager locationManager = Main_Tab.locationManager;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                SpeedTestActivity.setGpsFlag(context, LocationManager.GPS_PROVIDER);
            } else {
                SpeedTestActivity.setGpsFlag(context, LocationManager.NETWORK_PROVIDER);
            }
        } else {

            // Airplane mode and other failures each restore tabs and buttons before their dialog,
            // so the UI is usable even while the dialog is up. OK resets the texts, clears
            // testRunning and drops the keep-screen-on flag set in beginTestPreparation.
            if (testManager.testState.airplaneMode) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Main_Tab.enableTabs();
                middleStartButton.setEnabled(true);
                bottomStartButton.setEnabled(true);
                resultStartButton.setEnabled(true);

                new AlertDialog.Builder(context).setMessage("비행기 탑승 모드에서는 지원이 되지 않습니다.").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        middleTitle.setText(resources.getString(R.string.check_title_check));
                        startText.setText(resources.getString(R.string.main_pager_start2));
                        logEvent("test stop");
                        testRunning = false;
                        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }
                }).show();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Main_Tab.enableTabs();
                middleStartButton.setEnabled(true);
                bottomStartButton.setEnabled(true);
                resultStartButton.setEnabled(true);

                new AlertDialog.Builder(context).setMessage("네트워크가 연결되지 않았습니다.\nWifi 또는 데이터를 연결해 주십시오.").setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        middleTitle.setText(resources.getString(R.string.check_title_check));
                        startText.setText(resources.getString(R.string.main_pager_start2));
                        logEvent("test stop");
                        testRunning = false;
                        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }
                }).show();
            }
        }
        // Set whether or not startTest succeeded, so any later attempt is tracked as
        // "TestView_StartTest".
        hasStarted = true;

    }

    /**
     * Returns false and shows a notice when mobile data use is turned off; its OK enables the start
     * buttons again. A missing preference counts as allowed.
     */
    public boolean checkMobileDataAllowed() {

        if (!prefs.getBoolean("3GAllow", true)) {
            new AlertDialog.Builder(context).setMessage(context.getString(R.string.start_noti_body_fail)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    middleStartButton.setEnabled(true);
                    bottomStartButton.setEnabled(true);
                    resultStartButton.setEnabled(true);
                }
            }).show();
            return false;
        }
        return true;

    }

    public void setPlaceIcon(String str) {

        placeIcon.setImageResource(R.drawable.result_bottom_where_add);
        // A null place shows the add-place icon, the same as "0".
        if (str == null) {
            placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_bottom_where_add));
            return;
        }

        // Each place has a numeric code and a word code that map to the same icon. For example,
        // "2" and "office" both give the office icon, while "9" or any unlisted value falls to the
        // generic icon.
        switch (str) {
            case "0":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_bottom_where_add));
                break;
            case "1":
            case "home":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_home));
                break;

            case "2":
            case "office":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_office));
                break;

            case "3":
            case "gong":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_gong));
                break;

            case "4":
            case "str":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_str));
                break;

            case "5":
            case "car":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_car));
                break;

            case "6":
            case "bus":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_bus));
                break;

            case "7":
            case "moun":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_moun));
                break;

            case "8":
            case "sea":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_sea));
                break;

            case "10":
            case "indoor":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_indoor));
                break;

            case "11":
            case "outdoor":
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_ooutdoor));
                break;

            default:
                placeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_etc));
        }
    }

    /**
     * Clears everything from the previous test in order: the end flag, the test manager's state,
     * the on-screen values, then restarts location tracking for the new run.
     */
    public void prepareNewTest() {

        // The previous test has ended; clearing testEnded lets onFinished end this one.
        testEnded = false;
        // The manager's state is reset before resetResultViews, so views and state both start from
        // zero.
        testManager.resetState();
        resetResultViews();
        SplashActivity.initLocationTracker(context);

    }

    /**
     * Finds and wires every view of the layout, sets the idle layout visible, and registers
     * resultCallback and the three graph views on eventBus. It needs context and eventBus already
     * set, as onCreateView does before calling it.
     */
    public void bindViews(View view) {

        middleStartButton = (CustomButton) view.findViewById(R.id.middle_Layout_check_push);
        middleStartButton.setOnClickListener(onClickListener);
        checkLayout = (RelativeLayout) view.findViewById(R.id.check_layout);

        bottomStartButton = (CustomButton) view.findViewById(R.id.check_bottom_check_push);
        bottomStartButton.setOnClickListener(onClickListener);
        resultStartButton = (CustomButton) view.findViewById(R.id.result_middle_check_push);
        resultStartButton.setOnClickListener(onClickListener);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        resultLayout = (RelativeLayout) view.findViewById(R.id.result_layout);

        // Initial layout state: only the idle layout is visible until a test starts.
        mainLayout.setVisibility(View.VISIBLE);
        checkLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);

        middleTitle = (TextView) view.findViewById(R.id.check_middle_title);

        // createFromAsset throws a RuntimeException if the font asset is missing from the app
        // assets.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/dsdigit.ttf");
        pingText = (TextView) view.findViewById(R.id.check_top_ping_text);
        pingText.setTypeface(font);
        downText = (TextView) view.findViewById(R.id.check_top_down_text);
        downText.setTypeface(font);
        upText = (TextView) view.findViewById(R.id.check_top_up_text);
        upText.setTypeface(font);

        pingBg = (ImageView) view.findViewById(R.id.check_top_ping_bg);
        downBg = (ImageView) view.findViewById(R.id.check_top_down_bg);
        upBg = (ImageView) view.findViewById(R.id.check_top_up_bg);

        startText = (TextView) view.findViewById(R.id.check_bottom_starttext);

        statusText = (TextView) view.findViewById(R.id.result_top_title_status);
        dateText = (TextView) view.findViewById(R.id.result_top_title_date);

        downSpeedText = (TextView) view.findViewById(R.id.result_top_middle_downtext);
        resultModeIcon = (ImageView) view.findViewById(R.id.result_top_middle_mode);

        upSpeedText = (TextView) view.findViewById(R.id.result_middle_up_text);
        pingSpeedText = (TextView) view.findViewById(R.id.result_middle_ping_text);

        phoneNameText = (TextView) view.findViewById(R.id.result_detailbox_top_phonename);
        officeNameText = (TextView) view.findViewById(R.id.result_detailbox_top_officename);
        whereText = (TextView) view.findViewById(R.id.result_detailbox_3_where);
        speedText = (TextView) view.findViewById(R.id.result_detailbox_4_speed);
        radiusText = (TextView) view.findViewById(R.id.result_detailbox_4_radius);
        companyText = (TextView) view.findViewById(R.id.result_top_bottom_company);
        locateNoText = (TextView) view.findViewById(R.id.result_locatebox_no);

        detailBox3Layout = (RelativeLayout) view.findViewById(R.id.result_detailbox_3_layout);
        detailBox4Layout = (RelativeLayout) view.findViewById(R.id.result_detailbox_4_layout);
        detailBox4Layout.setOnClickListener(onClickListener);
        detailBox6Layout = (RelativeLayout) view.findViewById(R.id.result_detailbox_6_layout);
        arrowLayout = (RelativeLayout) view.findViewById(R.id.result_detailbox_arrow);
        arrowLayout.setOnClickListener(onClickListener);

        placeIcon = (ImageView) view.findViewById(R.id.result_detailbox_placeicon);
        placeIcon.setImageResource(R.drawable.result_bottom_where_add);
        placeIcon.setOnClickListener(onClickListener);

        shareButton = (ImageView) view.findViewById(R.id.result_top_middle_share);
        shareButton.setOnClickListener(onClickListener);
        // The share image starts invisible. The shown result logic toggles Main_Tab.shareButton,
        // not this view.
        shareButton.setVisibility(View.INVISIBLE);

        // resultCallback is a field initialised at construction, so it exists by the time this
        // runs.
        eventBus.addListener(resultCallback);

        graphViews[GAUGE_VIEW_INDEX] = view.findViewById(R.id.gaugeView);
        graphViews[DOWN_GRAPH_INDEX] = view.findViewById(R.id.check_bottom_graph_l);
        graphViews[UP_GRAPH_INDEX] = view.findViewById(R.id.check_bottom_graph_r);

        // Each graph view becomes its own listener, so the gauge and charts receive updates
        // without this fragment forwarding them.
        for (int i = 0; i < GRAPH_COUNT; ++i) {
            eventBus.addListener((ResultListener) graphViews[i]);
        }

        mobileSpeedText = (TextView) view.findViewById(R.id.middle_Layout_bottext);
        mobileSpeedText.setTextColor(Color.WHITE);

        modeIcon = (ImageView) view.findViewById(R.id.check_bottom_push_mode);
        pushModeIcon = (ImageView) view.findViewById(R.id.result_middle_push_mode);
        pushAnimation = (ImageView) view.findViewById(R.id.push_ani);
        threeGPushAnimation = (ImageView) view.findViewById(R.id.push_ani_3g);
        wifiPushAnimation = (ImageView) view.findViewById(R.id.push_ani_wifi);
        speedInfoIcon = (ImageView) view.findViewById(R.id.middle_Layout_boticon);
        speedInfoIcon.setOnClickListener(onClickListener);
        mobileSpeedInfoText = (TextView) view.findViewById(R.id.middle_Layout_bottext2);
        mobileSpeedInfoText.setTextColor(Color.WHITE);
        mobileSpeedInfoText.setOnClickListener(onClickListener);
        // mobileSpeedText and the info text open the location speed screen, but only while
        // refreshNetworkView has the text enabled.
        mobileSpeedText.setOnClickListener(onClickListener);
        mobileAverageText = (TextView) view.findViewById(R.id.result_detailbox_4_text);
        titleText = (TextView) view.findViewById(R.id.middle_Layout_title);
        // The title is formatted from a string resource with the version string as its argument.
        titleText.setText(getString(R.string.main_2, "3.0.4.0"));

        downChangeIcon = (ImageView) view.findViewById(R.id.result_top_down_change);
        upChangeIcon = (ImageView) view.findViewById(R.id.result_middle_up_change);
        pingChangeIcon = (ImageView) view.findViewById(R.id.result_middle_ping_change);
    }

    /**
     * Built once per fragment instance with this fragment as its argument. bindViews registers it
     * on eventBus.
     */
    public ResultListener resultCallback = new CheckCallback(this);

    /**
     * Marks the test as ended, reports results if a location fix exists, and after 2000 ms
     * dismisses the progress dialog, re-enables tabs and shows the result layout.
     */
    public void onTestEnded() {

        testEnded = true;

        // Coordinates are turned into text with Double.toString, and the check below compares
        // those strings.
        String latText = Double.toString(testManager.latitude);
        String lngText = Double.toString(testManager.longitude);

        // Results are reported only when both coordinates are nonzero. Double.toString renders
        // zero as "0.0", which the comparisons cover.
        if (!latText.equals("0") && !lngText.equals("0") && !latText.equals("0.0") && !lngText.equals("0.0")) {

            MainActivity.reportResults("testEndEvent");
        }

        // The 2000 ms delay runs on mainHandler, so the result screen is built on the UI thread.
        mainHandler.postDelayed(new Runnable() {
            public void run() {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Main_Tab.enableTabs();
                showResultScreen();
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the location screen's OK with locateRequestCode restarts a test. Cancelled results
        // and other requests are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == locateRequestCode) {
            // 500 ms after returning, a simulated click on the middle start button runs the normal
            // start flow, unless airplane mode is on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!testManager.testState.airplaneMode) {
                        middleStartButton.performClick();
                    }
                }
            }, 500);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup order matters: testManager must exist before SpeedTester and eventBus, which take
        // its instance, and context must be set before prefs, bindViews and refreshNetworkView use
        // it.
        View v = inflater.inflate(R.layout.check_new, container, false);
        testManager = new SpeedTestActivity();
        new SpeedTester(testManager.instance);
        eventBus = new ListenerDispatcher(testManager.instance);
        resources = getResources();
        // The hosting Activity is stored statically. Other code casts it back to Activity for its
        // window and for the UPnP search.
        context = getActivity();
        viewCreated = true;

        // permitAll drops StrictMode checks for the calling thread, so disk and network calls made
        // on the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        prefs = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        bindViews(v);
        // The views exist only after bindViews, so the status refresh must come after it.
        refreshNetworkView(context);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The shared progress dialog is dismissed before the view goes away, so its window does
        // not outlive the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the result layout from testManager.testState and its resultBuffer: date, device,
     * carrier, speeds, pass or fail styling, network-change icons and location details. It also
     * releases the keep-screen-on flag and marks the test as no longer running.
     */
    public void showResultScreen() {

        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cleared here so the next start-button click follows the restart path instead of the stop
        // path.
        testRunning = false;

        Main_Tab.locationText.setVisibility(View.VISIBLE);

        // Result list filters are reset, so the list shows the new result.
        ResultListFragment.resetFilters();

        // The place stored for this test sets the place icon. A null place gives the add-place
        // icon.
        setPlaceIcon(testManager.testState.place);

        startText.setText(resources.getString(R.string.main_pager_start2));

        if (testManager.testState.networkName.equals("WIFI") || testManager.testState.networkName.equals("ETH")) {
            pushModeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s2);

        } else if (testManager.testState.networkName.equals("5G") || testManager.testState.networkName.equals("LTE") || testManager.testState.networkName.equals("LTE+WIFI") || testManager.testState.networkName.equals("Wibro")) {
            pushModeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s3);

        } else {
            pushModeIcon.setBackgroundResource(R.drawable.mainpager_midle_mode_s1);

        }
        // Only the result layout stays visible.
        mainLayout.setVisibility(View.INVISIBLE);

        checkLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        middleStartButton.setEnabled(true);
        bottomStartButton.setEnabled(true);
        resultStartButton.setEnabled(true);

        // Formatted in the default locale and time zone.
        SimpleDateFormat sdfRaw = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        String dateStr;
        long ts;
        // slotZero should hold epoch milliseconds. A null or non-numeric value falls back to the
        // current time, so the date line is never empty.
        try {
            String dateBuff = testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotZero];
            if (dateBuff != null) {
                ts = Long.parseLong(dateBuff);
            } else {
                ts = System.currentTimeMillis();
            }
        } catch (NumberFormatException nfe) {
            ts = System.currentTimeMillis();
        }
        dateStr = sdfRaw.format(new Date(ts));

        dateText.setText(dateStr);

        officeNameText.setText(android.os.Build.BRAND);
        phoneNameText.setText(android.os.Build.MODEL);

        // For cellular names, the SIM operator code picks one of three fixed carrier labels, and
        // unknown codes show nothing. Wi-Fi, LTE+WIFI and Wibro show the stored company name, and
        // anything else shows nothing.
        if (testManager.testState.networkName.equals("2G") || testManager.testState.networkName.equals("3G") || testManager.testState.networkName.equals("LTE") || testManager.testState.networkName.equals("5G")) {
            switch (testManager.testState.simOperatorCode) {
                case "45005": {
                    companyText.setText("SKT");
                    break;
                }
                case "45008": {
                    companyText.setText("KT");
                    break;
                }
                case "45006": {
                    companyText.setText("LG U+");
                    break;
                }
                default: {
                    companyText.setText("");
                }
            }

        } else if (testManager.testState.networkName.equals("WIFI") || testManager.testState.networkName.equals("LTE+WIFI") || testManager.testState.networkName.equals("Wibro")) {
            companyText.setText(testManager.testState.companyName);
        } else {
            companyText.setText("");
        }

        // Missing or non-numeric slots read as 0 through parseFloatOrZero.
        float downFloat = ParseUtils.parseFloatOrZero(testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotTwo]);
        float upFloat = ParseUtils.parseFloatOrZero(testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotThree]);
        float pingFloat = ParseUtils.parseFloatOrZero(testManager.testState.resultBuffer.resultValues[testManager.testState.resultBuffer.slotFive]);

        // Download and upload are divided by one million for display. For example, a stored
        // 52340000 becomes 52.34, while ping is shown unscaled.
        downFloat /= 1000000.0f;
        upFloat /= 1000000.0f;

        // Code 6 is always a failure. Codes 0, 5 and 11 count as normal without looking at the
        // values. Any other code is normal only if download, upload and ping are all above zero,
        // so code 3 with ping 0 fails.
        boolean isNormalTest = true;
        if (testResult == 6) {
            isNormalTest = false;
        } else if (testResult != 5 && testResult != 0 && testResult != 11) {
            if (!(downFloat > 0 && upFloat > 0 && pingFloat > 0)) {
                isNormalTest = false;
            }
        }

        if (isNormalTest) {

            // Codes 5 and 11, or a network change during the test, hide sharing and show the event
            // badge even for a normal test.
            if (testResult == 5 || testResult == 11 || SpeedTestActivity.networkWarning) {
                Main_Tab.shareButton.setVisibility(View.GONE);
                Main_Tab.showEventBadge();
                Main_Tab.isShare = false;
            } else {
                Main_Tab.shareButton.setVisibility(View.VISIBLE);
                Main_Tab.eventText.setVisibility(View.GONE);
                Main_Tab.isShare = true;
            }

            // A network change keeps the red "측정결과" status. The mode icon is set to the change
            // image further down instead of here.
            if (SpeedTestActivity.networkWarning) {
                statusText.setText("측정결과");
                statusText.setTextColor(Color.rgb(240, 0, 0));
            } else {
                statusText.setText(resources.getString(R.string.check_result_success));
                // Success styling: cyan status text and the normal mode icon for the tested
                // network.
                statusText.setTextColor(Color.rgb(0, 255, 255));
                switch (testManager.testState.networkName) {
                    case "LTE+WIFI":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_ltewifi);
                        break;
                    case "5G":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_5g);
                        break;
                    case "LTE":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_lte);
                        break;
                    case "WIFI":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_wifi);
                        break;
                    case "ETH":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_eth);
                        break;
                    case "2G":
                    case "3G":
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_3g);
                        break;
                    default:
                        resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_etc);
                }
            }


        } else {

            // Failed tests never allow sharing. They use red status text and the "1" variants of
            // the mode icons.
            Main_Tab.shareButton.setVisibility(View.GONE);
            Main_Tab.showEventBadge();
            Main_Tab.isShare = false;

            statusText.setTextColor(Color.rgb(240, 0, 0));
            // Code 6 shows the failure string. Other failing codes show the plain result title.
            if (testResult == 6) {
                statusText.setText(resources.getString(R.string.check_result_fail));
            } else {
                statusText.setText("측정결과");
            }
            switch (testManager.testState.networkName) {
                case "LTE+WIFI":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_ltewifi1);
                    break;
                case "5G":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_5g1);
                    break;
                case "LTE":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_lte1);
                    break;
                case "WIFI":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_wifi1);
                    break;
                case "ETH":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_eth1);
                    break;
                case "2G":
                case "3G":
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_3g1);
                    break;
                default:
                    resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_etc1);
            }

        }

        // Runs after the pass/fail block, so a network change overrides the mode icon and carrier
        // text set there. A notice says the result is not saved, and each phase shows the icon of
        // the network it ran on.
        if (SpeedTestActivity.networkWarning) {
            resultModeIcon.setBackgroundResource(R.drawable.list_top_mode_change);
            companyText.setText("측정 중 네트워크 변경");
            new AlertDialog.Builder(context).setTitle("네트워크 알림").setMessage("측정 중 네트워크 변경이 감지되어 결과를 저장하지 않습니다.").setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {

            }).show();

            // Ping and download icons always show their own phase's network.
            pingChangeIcon.setImageResource(getModeIcon(testManager.testState.pingNetwork));
            downChangeIcon.setImageResource(getModeIcon(testManager.testState.downNetwork));
            // When all three phases ran on one network that differs from the final networkName,
            // the upload icon shows networkName instead. For example, ping, down and up all "LTE"
            // with networkName "WIFI" show the Wi-Fi icon for upload.
            if (testManager.testState.pingNetwork.equals(testManager.testState.downNetwork) && testManager.testState.downNetwork.equals(testManager.testState.upNetwork) && !testManager.testState.upNetwork.equals(testManager.testState.networkName)) {
                upChangeIcon.setImageResource(getModeIcon(testManager.testState.networkName));
            } else {
                upChangeIcon.setImageResource(getModeIcon(testManager.testState.upNetwork));
            }
        }

        // Both spellings of NumberFormatter name the same imported class.
        String displayDownSpeed = com.brametra.AST.util.NumberFormatter.format2(downFloat);
        String displayUpSpeed = com.brametra.AST.util.NumberFormatter.format2(upFloat);
        String displayPingSpeed = NumberFormatter.format2(pingFloat);

        downSpeedText.setText(displayDownSpeed);
        upSpeedText.setText(displayUpSpeed);
        pingSpeedText.setText(displayPingSpeed);

        // Slots 33 to 36 hold administrative area, locality, sublocality and thoroughfare, used
        // below for the location line.
        String adminArea = testManager.testState.resultBuffer.getSlotAt(testManager.testState.resultBuffer.slotThirtyThree);
        String locality = testManager.testState.resultBuffer.getSlotAt(testManager.testState.resultBuffer.slotThirtyFour);
        String subLocality = testManager.testState.resultBuffer.getSlotAt(testManager.testState.resultBuffer.slotThirtyFive);
        String thoroughfare = testManager.testState.resultBuffer.getSlotAt(testManager.testState.resultBuffer.slotThirtySix);

        // An address part is usable when it is neither "" nor "--". One usable part is enough.
        boolean addressAvailable = (!adminArea.equals("") && !adminArea.equals("--")) || (!locality.equals("") && !locality.equals("--")) || (!subLocality.equals("") && !subLocality.equals("--")) || (!thoroughfare.equals("") && !thoroughfare.equals("--"));

        // Full address details appear only when at least one address part is usable and slot 21 is
        // neither empty nor "--". An address with no usable accuracy falls through to the last
        // branch.
        if (addressAvailable && !testManager.testState.resultBuffer.getSlotTwentyOne().equals("") && !testManager.testState.resultBuffer.getSlotTwentyOne().equals("--")) {
            locateNoText.setVisibility(View.GONE);
            detailBox3Layout.setVisibility(View.VISIBLE);
            detailBox4Layout.setVisibility(View.VISIBLE);
            detailBox6Layout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (!adminArea.equals("--")) {
                sb.append(adminArea);
            }
            // A part is skipped when it is "--" or equals the part before it. For example, area
            // "A", locality "A", sublocality "B" and thoroughfare "--" give "A B". Parts are
            // joined by single spaces.
            if (!locality.equals("--") && !locality.equals(adminArea)) {
                sb.append(sb.length() > 0 ? (" " + locality) : locality);
            }
            if (!subLocality.equals("--") && !subLocality.equals(locality)) {
                sb.append(sb.length() > 0 ? (" " + subLocality) : subLocality);
            }
            if (!thoroughfare.equals("--") && !thoroughfare.equals(subLocality)) {
                sb.append(sb.length() > 0 ? (" " + thoroughfare) : thoroughfare);
            }
            whereText.setText(sb.toString());
            // Slot 21 must parse as a float. Anything other than "", "--" or a number throws here.
            // The fraction is truncated, so "35.8" shows as "35 m".
            int radius = (int) Float.parseFloat(testManager.testState.resultBuffer.getSlotTwentyOne());
            // The radius comes from slot 21 and is shown in whole metres.
            radiusText.setText(radius + " m");
            // The box shows MainActivity's nearby average download speed, not the speed just
            // measured.
            speedText.setText(MainActivity.downloadSpeed + " Mbps");
            // Same 3G/5G/LTE label choice as on the idle screen, followed by a colon for the
            // value.
            if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                mobileAverageText.setText("내 주변 '3G' 평균속도 : ");
            } else if (MainActivity.networkType.equals("5G")) {
                mobileAverageText.setText("내 주변 '5G' 평균속도 : ");
            } else {
                mobileAverageText.setText("내 주변 '" + "LTE" + "' 평균속도 : ");
            }
        } else if (!addressAvailable || (!testManager.testState.resultBuffer.getSlotTwentyOne().equals("") && !testManager.testState.resultBuffer.getSlotTwentyOne().equals("--"))) {
            // Because the first branch failed, a usable slot 21 here means no address part is
            // usable. So this branch runs exactly when all four address parts are empty or "--".
            locateNoText.setVisibility(View.VISIBLE);
            // With no address the three detail boxes are hidden and only the no-location text
            // remains.
            detailBox3Layout.setVisibility(View.GONE);
            detailBox4Layout.setVisibility(View.GONE);
            detailBox6Layout.setVisibility(View.GONE);
        } else {
            // address known but no accuracy radius
            locateNoText.setVisibility(View.GONE);
            detailBox3Layout.setVisibility(View.VISIBLE);
            detailBox4Layout.setVisibility(View.VISIBLE);
            detailBox6Layout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (!adminArea.equals("--")) {
                sb.append(adminArea);
            }
            // Unlike the first branch, repeated parts are not removed here. For example, "A", "A",
            // "B", "--" gives "A A B".
            if (!locality.equals("--")) {
                sb.append(sb.length() > 0 ? (" " + locality) : locality);
            }
            if (!subLocality.equals("--")) {
                sb.append(sb.length() > 0 ? (" " + subLocality) : subLocality);
            }
            if (!thoroughfare.equals("--")) {
                sb.append(sb.length() > 0 ? (" " + thoroughfare) : thoroughfare);
            }
            whereText.setText(sb);
            // "-" stands in for the radius, because slot 21 is empty or "--" on this path.
            radiusText.setText("-");
            speedText.setText(MainActivity.downloadSpeed + " Mbps");
            if (MainActivity.networkType.equals("2G") || MainActivity.networkType.equals("3G")) {
                mobileAverageText.setText("내 주변 '3G' 평균속도 : ");
            } else if (MainActivity.networkType.equals("5G")) {
                mobileAverageText.setText("내 주변 '5G' 평균속도 : ");
            } else {
                mobileAverageText.setText("내 주변 '" + "LTE" + "' 평균속도 : ");
            }
        }
    }

}
