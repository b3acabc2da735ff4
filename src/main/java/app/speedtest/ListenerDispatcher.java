package app.speedtest;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.speedtest.result.ResultListener;

/**
 * Forwards events to the static SpeedTester.listeners list, which every instance of this class
 * shares.
 */
public class ListenerDispatcher {
    Context context;

    public ListenerDispatcher(Context context) {
        this.context = context;
    }

    //테스트 시 사용되는 리스너를 추가하는 함수
    public void addListener(ResultListener listener) {
        //speedtester에 구현되어 있는 listener배열 변수에 리스너를 저장한다.
        SpeedTester.listeners.add(listener);
    }

    //등록된 리스너들에 진행 값을 전달하는 함수
    public void notifyProgress(int progress) {
        // The size is read once, so listeners added during delivery are not called this round.
        int n = SpeedTester.listeners.size();//등록된 리스너 수
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onProgress(progress);//각 리스너에 progress 값을 전달한다.
        }
    }

    public void clearListeners() {
        SpeedTester.listeners.clear();//speedtester에 구현되어 있는 listener의 배열을 날린다.
    }


    public void notifyStatus(int status) {
        int n = SpeedTester.listeners.size();//등록된 리스너 수
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onStatus(status);//각 리스너에 상태 값을 전달한다.
        }
    }

    public void notifyCoordinates(double latitude, double longitude) {
        int n = SpeedTester.listeners.size();//등록된 리스너 수
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onCoordinates(latitude,longitude);//각 리스너에 좌표를 전달한다.
        }
    }

    public void notifyFinished() {
        //mobileFlag 변수의 값을 true로 바꾼다.
        SpeedTestActivity.mobileFlag=true;

        int n = SpeedTester.listeners.size();//등록된 리스너 수
        // Paired with notifyStarted. Finish reaches listeners once per start, and repeated calls
        // are ignored until the next start.
        if(SpeedTester.startNotified == true) {//시작을 알린 경우에만 종료를 알린다.
            for (int i = 0; i < n; i++) {
                SpeedTester.listeners.get(i).onFinished();
            }
            SpeedTester.startNotified=false;
        }
    }

    public void notifyNetworkChanged() {
        int n = SpeedTester.listeners.size();//등록된 리스너 수
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onNetworkChanged(SpeedTester.currentSample.phase);
        }
        // Updated after listeners run, so during the callback lastPhase still holds the previous
        // value.
        SpeedTester.lastPhase = SpeedTester.currentSample.phase;//여기서 마지막 값을 저장한다.
    }


    public void notifyStarted() {

        // Outside the library flavor, context must be an AppCompatActivity or the cast throws.
        if(!SplashActivity.flavor.equals("library")) {
            ((AppCompatActivity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//화면이 꺼지지 않도록 유지
        }

        int n = SpeedTester.listeners.size();//등록된 리스너 수
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onStarted(SpeedTester.currentSample.phase);
        }
        SpeedTester.startNotified = true;
        SpeedTester.lastPhase = SpeedTester.currentSample.phase;
    }

    /**
     * Message 10 comes after the end that the listeners were already told of, so it only stops
     * the location updates and tells the listeners nothing.
     */
    public void stopLocationUpdates() {
        if (SpeedTestActivity.locationTracker != null)
            SpeedTestActivity.locationTracker.stopLocationUpdates();
        if (SplashActivity.locationTracker != null)
            SplashActivity.locationTracker.stopLocationUpdates();
    }

    public void notifyStopped() {
        stopLocationUpdates();
        int n = SpeedTester.listeners.size();
        for (int i = 0; i < n; i++) {
            SpeedTester.listeners.get(i).onStopped();
        }
    }
}
