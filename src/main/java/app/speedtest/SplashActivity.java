/*
 * Splash screen that, three seconds after creation, opens SpeedTestActivity and closes itself, and
 * holds static build settings other classes read. onCreate starts location updates and sets the
 * homebutton preference to false. It then posts a delayed click on a Button that is never placed
 * on screen, so the timed path runs through onClick. The finished flag lets that path open the
 * next screen at most once, and a back press stops it from doing so.
 */
package app.speedtest;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.brametra.speedtestlibrary.core.LocationTracker;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    public static LocationTracker locationTracker;
    public static String version;
    public static String mode = "";
    public static String flavor;
    public static String versionName;
    public static Boolean debugFlag;
    public static boolean localTestMode = false;
    SharedPreferences preferences;
    Button startButton;
    Handler delayHandler;
    boolean finished = false;
    int delayMillis = 3000;

    private void clickStartButton() {
        this.startButton.performClick();
    }

    public static void initLocationTracker(Context context) {
        SpeedTestActivity.testDone = false;
        locationTracker = new LocationTracker(context);
        locationTracker.startLocationUpdates();
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.finished = true;
        this.finish();
    }

    /**
     * Once finished is set, by a back press or an earlier click, this only closes the activity.
     * The next screen gets auto_start false.
     */
    public void onClick(View view) {
        if (!this.finished) {
            this.finished = true;
            Intent startIntent = new Intent(this, SpeedTestActivity.class);
            startIntent.putExtra("auto_start", false);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(startIntent);
        }

        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the static locationTracker on every create and starts its location updates
        // before the screen is set up.
        initLocationTracker(this);
        this.preferences = this.getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("homebutton", false);
        editor.apply();
        this.startButton = new Button(this);
        startButton.setOnClickListener(this);
        this.delayHandler = new Handler();
        // The posted click is not removed on finish, so it still reaches onClick after a back
        // press, where finished keeps it from opening SpeedTestActivity.
        this.delayHandler.postDelayed
                (
                        () ->
                                clickStartButton(),
                        this.delayMillis
                );

        NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//시스템의 알림 관리자를 받아옴
        if (noti != null) {//값이 있다면
            noti.cancel(2);//ID 2의 알림을 취소
        }
    }

    protected void onStart() {
        super.onStart();
    }

    static {
        // flavor "library" is what ListenerDispatcher and StageController compare against.
        versionName = version = "3.0.0.0";
        flavor = "library";
        debugFlag = Boolean.FALSE;
    }
}
