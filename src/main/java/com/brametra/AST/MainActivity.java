/*
 * Launcher that gathers device facts into public statics before any other screen opens: a
 * screen-size class from the smaller display side, the operator and radio generation, and a
 * network verdict from the active link. It starts the test driver and sends the user to a
 * permission screen; everything after that happens in onActivityResult. On a positive result it
 * may refresh the location, starts a background lookup that fills resultCode, resultMessage and
 * downloadSpeed, and opens Main_Tab. The lookup runs on its own thread and writes to statics, so
 * readers may see the defaults until it ends.
 */
package com.brametra.AST;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.brametra.AST.activity.PermissionActivity;
import com.brametra.AST.util.PermissionChecker;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SplashActivity;

/**
 * Launcher. Reads the screen and phone, checks the network, sets the test driver going, asks for
 * the phone permission, then looks up the nearby average and opens Main_Tab. The statics are read
 * by the tabs and screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the permission screen; a result carrying any other code skips the lookup
     * and the tab, but the activity still finishes.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * One of "s", "m" or "l"; it keeps "l" until onCreate classifies the screen.
     */
    public static String screenSize = "l";
    public static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // "0" network usable, "1" no DNS server, "2" no gateway.
    public static String testState = "0";
    /**
     * -1 until a lookup answers, and set back to -1 whenever a lookup fails.
     */
    public static int resultCode = -1;
    public static String resultMessage = "";
    /**
     * "--" is the placeholder shown until a lookup answers, and it is restored on failure.
     */
    public static String downloadSpeed = "--";
    public static String networkType = "LTE";
    public static String operatorName = "";
    public static String deviceModel = Build.MODEL;
    public static boolean adShowing = false;
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.Theme_LEMP);
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The smaller side is used so that rotation does not change the class; for example,
        // 720x1280 gives 720, which is "m".
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        screenSize = width < 600 ? "s" : width < 1000 ? "m" : "l";

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Operator name and network type are later used as path segments by lookupAreaSpeed.
        operatorName = tm.getNetworkOperatorName();
        networkType = toNetworkType(tm.getDataNetworkType());
        testState = checkNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        interstitialAd = new InterstitialAd(this);

        // The driver gets the application context rather than this activity, which finishes
        // shortly after.
        new SpeedTestActivity().startFromExternal(getApplicationContext(), "", "", SplashActivity.flavor, SplashActivity.version, "", false);

        // The outcome comes back through onActivityResult under REQUEST_PERMISSIONS.
        PermissionActivity.startActivityForResult(this, REQUEST_PERMISSIONS, Manifest.permission.READ_PHONE_STATE, locationPermissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Only a RESULT_OK return continues; anything else goes straight to finish, so no tab
        // opens.
        if (requestCode == REQUEST_PERMISSIONS && result == RESULT_OK) {
            // With location allowed, the nearby average is looked up for the last known position.
            if (!new PermissionChecker(this).hasMissingPermission(locationPermissions)) {
                SplashActivity.initLocationTracker(getApplicationContext());
                SplashActivity.locationTracker.updateLocation(SplashActivity.locationTracker.lowPowerProvider);
            }
            // Network access must stay off the main thread, and Main_Tab opens without waiting, so
            // the tab may first show "--" and -1.
            new Thread(MainActivity::lookupAreaSpeed).start();
            startActivity(new Intent(this, Main_Tab.class));
        }
        // Runs on every path, so the launcher never stays in the back stack.
        finish();
    }

    /**
     * Maps TelephonyManager codes to generation labels, for example NETWORK_TYPE_HSPAP to "3G".
     * Any code not listed, including LTE itself and NETWORK_TYPE_UNKNOWN, falls through to "LTE".
     */
    static String toNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "LTE";
        }
    }

    /**
     * The network is usable when the active link has a DNS server and a default route.
     */
    static String checkNetwork(ConnectivityManager cm) {
        // The DNS check comes first, so a link that is missing or has an empty DNS list gives "1"
        // before routes are looked at.
        LinkProperties link = cm.getLinkProperties(cm.getActiveNetwork());
        if (link == null || link.getDnsServers().isEmpty()) {
            return "1";
        }
        // The first default route that has a gateway gives "0". A default route without a gateway
        // does not count, so such a link ends as "2".
        for (RouteInfo route : link.getRoutes()) {
            if (route.isDefaultRoute() && route.getGateway() != null) {
                return "0";
            }
        }
        return "2";
    }

    /**
     * Average download speed measured around this position, from the same "myarea" service that
     * Main_Location_Speed shows.
     */
    static void lookupAreaSpeed() {
        try {
            // Path segments are read from the statics as they stand at call time, in this order:
            // latitude, longitude, network type, operator, model.
            URL url = new URL("https://map.speedcheck.example/app/myarea/" + SpeedTestActivity.latitude + "/" + SpeedTestActivity.longitude
                    + "/" + networkType + "/" + operatorName + "/" + deviceModel);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // The five-second connect and read limits make a stalled service end in the catch
            // block rather than hold the thread open.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Accept", "application/json");
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // readLine drops line breaks, which leaves JSON intact because raw newlines can only
            // sit between tokens.
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line);
            }
            reader.close();
            JSONObject answer = new JSONObject(body.toString());
            // getInt and getString throw when a key is missing, and the catch then resets all
            // three fields, even ones this block had already set.
            resultCode = answer.getInt("resultCode");
            resultMessage = answer.getString("resultMessage");
            downloadSpeed = answer.getString("downloadSpeed");
        } catch (Exception e) {
            resultCode = -1;
            // String.valueOf turns a null message into the text "null", so resultMessage is never
            // null.
            resultMessage = String.valueOf(e.getMessage());
            downloadSpeed = "--";
        }
    }

    /**
     * This and the next three helpers only write to the log under the tag "event"; the context is
     * never used.
     */
    public static void trackEvent(Context context, String event) {
        Log.i("event", event);
    }

    public static void trackEventWithJson(Context context, String event, JSONObject params) {
        Log.i("event", event + " " + params);
    }

    public static void trackEventWithParams(Context context, String event, Map<String, String> params) {
        Log.i("event", event + " " + params);
    }

    public static void reportResults(String from) {
        Log.i("event", "results " + from);
    }
}
