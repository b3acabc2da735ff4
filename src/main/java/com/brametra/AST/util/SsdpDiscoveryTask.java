/*
 * Finds the network's Internet gateway device with SSDP on a background thread and reports results
 * to a SearchListener. search starts a fresh task, and doInBackground takes one of two paths. If
 * the connected access point's BSSID matches the one cached in the "ROUTER_INFO" preferences, it
 * rebuilds the device from the cache. Otherwise it multicasts an M-SEARCH and waits up to a second
 * for the first 200 reply. A reply starts fetchDescription, which loads the device description
 * with Ion, caches model, manufacturer and BSSID, and, once pendingRequests reaches zero, delivers
 * the device set and cancels the task.
 */
package com.brametra.AST.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;

public class SsdpDiscoveryTask extends AsyncTask {
    /**
     * Volatile because the background thread and the fetch callback both write it while the
     * receive loop reads it; clearing it ends that loop at its next check.
     */
    static volatile boolean searching;
    private static int ssdpPort = 1900;
    /**
     * Latest task started by search, which fetchDescription's callback cancels; each search call
     * replaces it.
     */
    private static SsdpDiscoveryTask instance;
    private String searchMessage;
    private String multicastAddress;
    private int port;

    private SearchListener listener;
    private Activity activity;
    private Context context;

    private HashSet<UPnPDevice> devices = new HashSet<>();
    /**
     * Description fetches started but not yet finished: incremented in doInBackground, decremented
     * in the callback on both success and failure.
     */
    private int pendingRequests = 0;

    private SsdpDiscoveryTask(Activity activity, SearchListener listener) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.listener = listener;
        this.pendingRequests = 0;
        // Asks only for InternetGatewayDevice:1 responders; MX: 1 lets them delay replies up to
        // one second, matching the receive window below.
        searchMessage =
                "M-SEARCH * HTTP/1.1\r\n" +
                        "HOST: 239.255.255.250:1900\r\n" +
                        "MAN: \"ssdp:discover\"\r\n" +
                        "MX: 1\r\n" +
                        "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n" +
                        "\r\n";
        // The system property ssdp.address can override the target group, though the HOST header
        // above stays fixed.
        multicastAddress = System.getProperty("ssdp.address", "239.255.255.250");
        port = ssdpPort;
    }


    /**
     * Executes the SSDP search task instance
     *
     * @param activity, Activity to Run UI Updates
     * @param listener, listener to update user once search completes or error occurs
     * @return true if the task starts
     */
    public static boolean search(Activity activity, SearchListener listener) {
        instance = new SsdpDiscoveryTask(activity, listener);
        // Runs on the thread-pool executor so the search is not queued behind other AsyncTasks on
        // the serial executor.
        instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * fetch the descriptive XML file for the given location
     */
    private void fetchDescription(final String location, final UPnPDevice upnpDevice) {
        Ion.with(context).load("GET", location).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String response) {
                // The device is updated from the description XML before the listener sees it or
                // the set stores it.
                if (e == null && !TextUtils.isEmpty(response)) {
                    upnpDevice.update(response);
                    listener.onDeviceFound(upnpDevice);
                    devices.add(upnpDevice);
                    pendingRequests--;

                    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (manager != null) {
                        WifiInfo info = manager.getConnectionInfo();
                        if (info != null && !TextUtils.isEmpty(upnpDevice.getModelName())) {
                            // Cached only when a model name was parsed, so a later search on the
                            // same access point, matched by BSSID, can skip the network.
                            SharedPreferences preferences = context.getSharedPreferences("ROUTER_INFO", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("model", upnpDevice.getModelName());
                            editor.putString("mfr", upnpDevice.getManufacturer());
                            editor.putString("mac", info.getBSSID());
                            editor.apply();
                        }
                    }
                } else {
                    pendingRequests--;
                    if (e != null) {
                        e.printStackTrace();
                    }
                }

                // Reached after every finished fetch; only when the last pending one completes is
                // the whole set sent on the UI thread.
                if (pendingRequests <= 0) {

                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            listener.onDevicesFound(devices);
                        }
                    });

                    // Ends the task and clears searching; if the task was already cancelled,
                    // searching is left unchanged.
                    if (!instance.isCancelled()) {
                        instance.cancel(true);
                        searching = false;
                    }
                }
            }
        });
    }

    @Override protected Object doInBackground(Object[] objects) {
        // Set before sending so the receive loop's condition holds.
        searching = true;

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                listener.onSearchStarted();
            }
        });

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            SharedPreferences preferences = context.getSharedPreferences("ROUTER_INFO", Context.MODE_PRIVATE);
            String mac = preferences.getString("mac", null);
            String model = preferences.getString("model", null);
            // mac and model default to null so the cache check below fails when nothing was
            // stored.
            String mfr = preferences.getString("mfr", "");

            WifiInfo info = wm.getConnectionInfo();
            String currMac = null;
            if (info != null) {
                currMac = info.getBSSID();
            }

            // Cached model of the router on the same access point
            if (currMac != null && mac != null && currMac.equals(mac) && !TextUtils.isEmpty(model)) {
                // Cached path: no packets sent and onDeviceFound is not called, only
                // onDevicesFound.
                UPnPDevice upnpDevice = new UPnPDevice("Local", "");
                upnpDevice.update(model, mfr);
                devices.add(upnpDevice);
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        listener.onDevicesFound(devices);
                    }
                });
            }
            // Fetch model by sending packet
            else {
                // Wi-Fi drops multicast traffic for the app unless this lock is held.
                WifiManager.MulticastLock lock = wm.createMulticastLock("The Lock");
                lock.acquire();
                DatagramSocket socket = null;
                try {
                    final InetAddress group = InetAddress.getByName(multicastAddress);
                    socket = new DatagramSocket(port);
                    socket.setReuseAddress(true);

                    // Send packet to multicast
                    DatagramPacket packet = new DatagramPacket(searchMessage.getBytes(),
                            searchMessage.length(), group, Integer.getInteger("ssdp.port", port));
                    socket.send(packet);

                    // listen for up to a second for the first gateway response
                    long t = System.currentTimeMillis();
                    while (System.currentTimeMillis() - t < 1000 && searching) {
                        byte[] data = new byte[1024];
                        packet = new DatagramPacket(data, data.length);
                        // Timeout is the time left in the one-second window, at least 1 ms because
                        // 0 would block forever: after 700 ms it is 300 ms. Expiry throws
                        // SocketTimeoutException, an IOException, so a silent network reaches
                        // onError.
                        socket.setSoTimeout((int) Math.max(1, 1000 - (System.currentTimeMillis() - t)));
                        socket.receive(packet);
                        String responsePacket = new String(packet.getData(), 0, packet
                                .getLength());
                        // Only replies whose first 12 characters match "HTTP/1.1 200"
                        // case-insensitively count; shorter or other packets loop again.
                        String statusLine = responsePacket.substring(0, Math.min(12, responsePacket.length()));
                        statusLine = statusLine.toUpperCase();
                        if (statusLine.equals("HTTP/1.1 200")) {
                            // parse and register UPnP devices
                            UPnPDevice serviceInfo = new UPnPDevice(packet.getAddress()
                                    .getHostAddress(), responsePacket);
                            pendingRequests++;
                            fetchDescription(serviceInfo.getLocation(), serviceInfo);
                            // Stops at the first gateway, so at most one description fetch starts.
                            break;
                        }
                    }
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }

                lock.release();
            }
        }

        // Cleared when background work ends, even while a description fetch may still be pending.
        searching = false;
        return null;
    }

    // a listener for objects to respond to SSDP responses
    public interface SearchListener {
        /**
         * Called on the UI thread as the background work begins.
         */
        void onSearchStarted();

        /**
         * Called on the UI thread with every device gathered.
         */
        void onDevicesFound(HashSet<UPnPDevice> upnpDevices);

        /**
         * Called from the description fetch callback, once per parsed device.
         */
        void onDeviceFound(UPnPDevice upnpDevice);

        /**
         * Called on the UI thread with the IOException from socket work, including a receive
         * timeout.
         */
        void onError(Exception e);
    }
}
