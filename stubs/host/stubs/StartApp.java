// Host for the app on this machine: Robolectric stands in for the phone. It starts the stub
// server, launches the launcher MainActivity, grants and answers the permission screen, follows
// to Main_Tab, prints the texts that the screen shows and writes target/start.png.
// Run with: mvn test -Dtest=StartApp
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.activity.PermissionActivity;
import com.brametra.AST.check.CheckFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The launcher of the last launch. */
    public static MainActivity main;

    /** Launches MainActivity, answers the permission screen and returns the Main_Tab it opens. */
    public static Main_Tab launch(boolean grant) throws Exception {
        StubServer.start();
        // A freshly started app: UI statics left behind by an earlier launch in this JVM start over.
        Main_Tab.currentTab = 0;
        CheckFragment.testRunning = false;
        CheckFragment.testStarted = false;
        CheckFragment.testEnded = false;
        CheckFragment.progressDialog = null;
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        // The phone's network: a link with a DNS server and a default route.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("127.0.0.1"));
        link.addRoute(new RouteInfo(InetAddress.getByName("127.0.0.1")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.IntentForResult ask = shadowMain.getNextStartedActivityForResult();
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        permission.findViewById(R.id.button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadowPermission = shadowOf(permission);
        if (!permission.isFinishing()) {
            // The user refuses the phone permission and takes the dialog's exit.
            permission.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowMain.receiveResult(ask.intent, shadowPermission.getResultCode(), shadowPermission.getResultIntent());
        Intent next = nextStarted(main, Main_Tab.class);
        if (next == null) {
            return null;
        }
        Main_Tab tab = Robolectric.buildActivity(Main_Tab.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** The phone joins a Wi-Fi network through the access point bssid. */
    public static void joinWifi(Context context, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID(bssid);
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The next activity that was started for the given class, or null. */
    public static Intent nextStarted(Activity from, Class<?> screen) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Lets the app's own threads run for up to maxMillis of real time while the main looper and
     * the app's clock follow real time, until done says so.
     */
    public static boolean runUntil(long maxMillis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    public static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Main_Tab tab = launch(true);
        StringBuilder texts = new StringBuilder();
        printTexts(tab.getWindow().getDecorView(), texts);
        System.out.println("Main_Tab shows:\n" + texts);
        screenshot(tab, "target/start.png");
        System.out.println("Screen written to target/start.png");
    }
}
