/*
 * Robolectric tests of UPnP router discovery during a check. Setup clears SpeedTester's static
 * results and joins an access point. It also starts an HTTP server on a free loopback port serving
 * a device description, plus a UDP socket whose daemon thread answers every search; ssdp.port aims
 * the search at that socket. modelFound polls until resultId holds the top-level model name.
 * stopRouter clears the port and closes both servers, which also ends the answering thread.
 */
package com.brametra.AST.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.check.CheckFragment;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;
import stubs.StartApp;

/**
 * The router answers the SSDP search from loopback (the search is aimed here by ssdp.address in the
 * pom and ssdp.port below) and serves its description over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterDiscoveryTest {
    /**
     * The top-level device's maker and model are the ones expected; the nested device carries
     * other values that must not be picked.
     */
    static final String DESCRIPTION = "<?xml version=\"1.0\"?><root><device><manufacturer>ExampleNet</manufacturer>"
            + "<modelName>GW-100</modelName><deviceList><device><manufacturer>Other</manufacturer>"
            + "<modelName>WAN</modelName></device></deviceList></device></root>";
    Main_Tab tab;
    DatagramSocket router;
    HttpServer http;
    /**
     * Counts searches received, so a test can show that a kept model skipped the network.
     */
    final AtomicInteger searches = new AtomicInteger();

    @Before
    public void wifiAndARouter() throws Exception {
        // These statics outlive a test in this JVM, so they are cleared before launch.
        SpeedTester.resultId = "";
        SpeedTester.resultUrl = "";
        tab = StartApp.launch(true);
        SpeedTestActivity.resetState();
        StartApp.joinWifi(tab, "aa:bb:cc:dd:ee:01");

        // Port 0 lets the system pick a free port, which is read back when the LOCATION header is
        // built.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/desc.xml", ex -> {
            byte[] body = DESCRIPTION.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        router = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            try {
                // receive throws once stopRouter closes the socket, which ends this loop through
                // the empty catch.
                while (true) {
                    DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
                    router.receive(search);
                    searches.incrementAndGet();
                    // A short datagram from elsewhere on the network comes first.
                    reply("NOTIFY\r\n", search);
                    // The full response follows the short NOTIFY, so discovery must skip the
                    // unusable datagram and still read this LOCATION.
                    reply("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n"
                            + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/desc.xml\r\n\r\n", search);
                }
            } catch (Exception closed) {
            }
        });
        // As a daemon, a thread still blocked in receive cannot keep the JVM alive.
        answers.setDaemon(true);
        answers.start();
        System.setProperty("ssdp.port", "" + router.getLocalPort());
    }

    /**
     * Ion's reactor can miss a wakeup that comes between its queue run and its select, and then
     * waits for the next socket event: an empty post each round gives it one.
     */
    private boolean modelFound() {
        Ion.getDefault(tab).getServer().post(() -> { });
        return "GW-100".equals(SpeedTester.resultId);
    }

    private void reply(String text, DatagramPacket to) throws Exception {
        // text.length() serves as the byte count because the replies are plain ASCII.
        router.send(new DatagramPacket(text.getBytes("UTF-8"), text.length(), to.getSocketAddress()));
    }

    @After
    public void stopRouter() {
        // Cleared so a later test does not aim its search at a closed port.
        System.clearProperty("ssdp.port");
        router.close();
        http.stop(0);
    }

    @Test
    public void aTestOnWifiLearnsTheRoutersModelAndMakerAndKeepsThemForThisAccessPoint() throws Exception {
        // A stored result for the same access point, with place 2; the check button then starts a
        // test that searches for the router.
        ContentValues row = new ContentValues();
        row.put("date", "1");
        row.put("apmac", "aa:bb:cc:dd:ee:01");
        row.put("place", "2");
        new SqlTableHelper(tab, "", "BRAMETRA").open().insert(row);
        tab.findViewById(R.id.middle_Layout_check_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.runUntil(3000, this::modelFound));
        // resultUrl receives the maker from the same top-level device.
        assertEquals("ExampleNet", SpeedTester.resultUrl);

        // On the same access point the kept model is used and nothing is searched.
        SpeedTester.resultId = "";
        CheckFragment.scanUpnpDevices();
        assertTrue(StartApp.runUntil(3000, this::modelFound));
        // Still one search, because the second scan used the model kept for this access point.
        assertEquals(1, searches.get());
    }

    @Test
    public void aSearchNobodyAnswersEndsWithinItsSecondSoTheNextSearchCanRun() throws Exception {
        // A socket that never answers receives the search, which proves it was sent; the
        // three-second timeout makes receive throw if it was not.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("ssdp.port", "" + silent.getLocalPort());
            CheckFragment.scanUpnpDevices();
            silent.setSoTimeout(3000);
            silent.receive(new DatagramPacket(new byte[1024], 1024));
            // searching must clear within 1.5 seconds, so an unanswered search does not block the
            // next one.
            assertTrue(StartApp.runUntil(1500, () -> !SsdpDiscoveryTask.searching));
        }
        // Pointed back at the router, a new search runs and finds the model.
        System.setProperty("ssdp.port", "" + router.getLocalPort());
        CheckFragment.scanUpnpDevices();
        assertTrue(StartApp.runUntil(3000, this::modelFound));
    }
}
