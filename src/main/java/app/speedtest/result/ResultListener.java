/*
 * Callback contract through which a running speed test reports to the screens: a start or phase
 * change, a tick sample for each measurement, status codes, and then either a finish or a stop.
 * setSpeedChart numbers its charts from 0, unlike the phase numbers used by the other calls.
 */
package app.speedtest.result;

/**
 * Receives the speed-test events that SpeedTester and ListenerDispatcher send to every registered
 * listener. Phase numbers are 1 download, 2 upload and 3 ping.
 */
public interface ResultListener {

    // One measurement tick of the current phase.
    void onSample(ResultSample sample);

    // The ping phase is about to start.
    void onReset();

    // A download (0) or upload (1) phase is about to start.
    void setSpeedChart(int chart);

    // The phase with this number has ended.
    void onProgress(int progress);

    // The current resultCode.
    void onStatus(int status);

    void onCoordinates(double latitude, double longitude);

    // The whole test has ended.
    void onFinished();

    // A later phase has started.
    void onNetworkChanged(int phase);

    // The first phase has started.
    void onStarted(int phase);

    // The test was stopped.
    void onStopped();
}
