/*
 * Drives the push path end to end under Robolectric. A registration or receive broadcast goes to
 * GCMIntentService, which starts GCMSend, and GCMSend's form post reaches the stub server, where
 * it is read back from StubServer.posts. The other tests check that GCMSend stops when it is
 * restarted without an intent, and that HttpsSocketFactory checks the host name against the stub
 * server's certificate. deliver is the step both pushes share: it counts the posts before the
 * send, so that only the new posts to the given path are checked.
 */
package com.brametra.AST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Service;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brametra.AST.net.HttpsSocketFactory;

import org.apache.http.params.BasicHttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import stubs.StartApp;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GcmJobTest {

    @Test
    public void theRegistrationIdAndThenAPushedSessionKeyArePostedToTheServer() throws Exception {
        // The operator set here is what the certify post reports as telecom_id, so it has to be
        // set before the pushes are delivered.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("45005");
        shadowOf(tm).setSimCountryIso("kr");
        StartApp.launch(true);

        Map<String, String> gcm = deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"), "/mobiletest/gcm.asp");
        assertEquals("reg-7", gcm.get("deviceid"));

        // The receive push comes after registration, and its certify post still carries reg-7, so
        // the registration id from the first delivery is kept between pushes.
        Map<String, String> certify = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("skey", "s-42"), "/mobiletest/certify.asp");
        assertEquals("reg-7", certify.get("deviceid"));
        assertEquals("s-42", certify.get("sesskey"));
        assertEquals("45005", certify.get("telecom_id"));
        assertEquals(Build.MODEL, certify.get("model"));
    }

    @Test
    public void theSenderRestartedWithoutItsIntentStopsAndIsNotRestartedAgain() {
        GCMSend sender = Robolectric.buildService(GCMSend.class).create().get();
        // The system passes a null intent with START_FLAG_RETRY when it restarts a service. With
        // nothing to send, the sender must answer START_NOT_STICKY and stop itself.
        assertEquals(Service.START_NOT_STICKY, sender.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        assertTrue(shadowOf(sender).isStoppedBySelf());
    }

    @Test
    public void theHttpsSocketFactoryConnectsToTheNameTheCertificateIsForAndRefusesAnother() throws Exception {
        StubServer.start();
        HttpsSocketFactory factory = new HttpsSocketFactory();
        factory.connectSocket(null, "www.app-server.example", 443, null, 0, new BasicHttpParams()).close();
        // localhost reaches the same server, whose certificate does not name it.
        try {
            factory.connectSocket(null, "localhost", 443, null, 0, new BasicHttpParams()).close();
            // Reached only if the name check let localhost through.
            fail();
        } catch (SSLException expected) {
        }
    }

    /** Hands a GCM broadcast to the push service, runs the GCMSend it starts and returns the one form posted to path. */
    private static Map<String, String> deliver(Intent push, String path) throws Exception {
        Robolectric.buildService(GCMIntentService.class, push).create().get().onHandleIntent(push);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Counting from here skips posts already made by the launch or by an earlier delivery.
        int before = StubServer.posts.size();
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as a normal start
        // would.
        GCMSend sender = Robolectric.buildService(GCMSend.class, send).create().startCommand(0, 1).get();
        // The service stops itself when the post's answer reaches it on the main thread.
        assertTrue(StartApp.runUntil(5000, () -> shadowOf(sender).isStoppedBySelf()));
        List<Map<String, String>> sent = new ArrayList<>();
        for (Map<String, String> post : StubServer.posts.subList(before, StubServer.posts.size())) {
            if (path.equals(post.get("path"))) {
                sent.add(post);
            }
        }
        // Exactly one post to the path is required, so a duplicate send and a missing send both
        // fail here.
        assertEquals(1, sent.size());
        return sent.get(0);
    }
}
