/*
 * Receives speed-test events as a ResultListener and turns them into changes on CheckFragment's
 * static views and flags and on the fragment's result fields. View work goes to
 * CheckFragment.mainHandler, either directly or through short-lived threads that post runnables;
 * onReset and setSpeedChart instead touch views on the calling thread. A stop starts a chain that
 * shows a progress dialog and ends the test after a delay, while onFinished ends it at once when
 * testEnded is still false.
 */
package com.brametra.AST.check;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;

import app.speedtest.result.ResultListener;
import app.speedtest.result.ResultSample;

class CheckCallback implements ResultListener {

    final CheckFragment fragment;

    CheckCallback(CheckFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clears testEnded, then starts the StartCheckRunnable chain on a new thread. That chain posts
     * the progress dialog and, 3000 ms later, ends the test through DelayedRetryRunnable unless
     * testEnded is true by then.
     */
    public void onStopped() {
        CheckFragment.testEnded = false;
        new Thread(new StartCheckRunnable(this)).start();
    }

    public void onStarted(int phase) { }

    public void onNetworkChanged(int phase) { }

    public void onCoordinates(double latitude, double longitude) {
        // Reads the coordinates stored on testManager, not the arguments, and reports only before
        // hasStarted is set and while neither coordinate is zero.
        if (!CheckFragment.hasStarted) {
            String lat = Double.toString(CheckFragment.testManager.latitude);
            String lng = Double.toString(CheckFragment.testManager.longitude);
            if (!lat.equals("0") && !lng.equals("0") && !lat.equals("0.0")
                    && !lng.equals("0.0")) {
                MainActivity.reportResults("checkfragment");
            }
        }
    }

    /**
     * Runs on the main thread through mainHandler. Stages 1 and 3 set the download-end and
     * ping-end titles and also set stopWithDelay; stage 2 sets the upload-end title without
     * touching stopWithDelay; other stages do nothing.
     */
    public void onProgress(final int stage) {
        CheckFragment.mainHandler.post(new Runnable() {
            public void run() {
                switch (stage) {
                    case 1:
                        CheckFragment.stopWithDelay = true;
                        CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_downend));
                        break;
                    case 2:
                        CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_upend));
                        break;
                    case 3:
                        CheckFragment.stopWithDelay = true;
                        CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_pingend));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Copies the test manager's result code into testResult before onTestEnded so the fragment has
     * it; nothing happens when testEnded is already true.
     */
    public void onFinished() {
        if (!CheckFragment.testEnded) {
            fragment.testResult = CheckFragment.testManager.testState.resultCode;
            fragment.onTestEnded();
        }
    }

    /**
     * Puts the screen back to its start state: dismisses any showing dialog, clears stopWithDelay,
     * re-enables the three start buttons and lights the ping background. Views are touched
     * directly, so the caller must be on the main thread.
     */
    public void onReset() {
        if (CheckFragment.progressDialog != null && CheckFragment.progressDialog.isShowing()) {
            CheckFragment.progressDialog.dismiss();
        }
        CheckFragment.stopWithDelay = false;
        CheckFragment.startText.setText(CheckFragment.resources.getString(R.string.main_pager_stop));
        CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_ping));
        CheckFragment.middleStartButton.setEnabled(true);
        CheckFragment.bottomStartButton.setEnabled(true);
        CheckFragment.resultStartButton.setEnabled(true);
        CheckFragment.pingBg.setImageDrawable(CheckFragment.context.getResources().getDrawable(R.drawable.check_top_ping_on));
    }

    public void onSample(ResultSample result) {
        if (result.phase != 3) {
            // Average speed in bps, scaled to Mbps.
            float mbps = (float) result.avgSpeed / 1000000.0F;

            fragment.lastSpeedText = "";
            // Decimals shrink as the value grows: 123.4 Mbps gives "123", 45.3 gives "45.3", and
            // 3.456 gives "3.46".
            if (mbps >= 100.0D) {
                fragment.lastSpeedText = String.format("%.0f", mbps);
            } else if (mbps >= 10.0D) {
                fragment.lastSpeedText = String.format("%.1f", mbps);
            } else {
                fragment.lastSpeedText = String.format("%.2f", mbps);
            }
            // lastSpeedText is read later on the main thread, so a newer sample may overwrite it
            // before it is shown.
            new Thread(new SpeedResultRunnable(this, result)).start();
        } else {
            // Phase 3 uses the average RTT in ms as given, without scaling, with the same
            // precision steps, stored in lastPingText.
            float avgRttMs = (float) result.avgSpeed;

            fragment.lastPingText = "";
            if (avgRttMs >= 100.0D) {
                fragment.lastPingText = String.format("%.0f", avgRttMs);
            } else if (avgRttMs >= 10.0D) {
                fragment.lastPingText = String.format("%.1f", avgRttMs);
            } else {
                fragment.lastPingText = String.format("%.2f", avgRttMs);
            }
            // PingResultRunnable receives only this callback, not the sample.
            new Thread(new PingResultRunnable(this)).start();
        }
    }

    public void onStatus(int errorId) {
        // Stores the status id so a later DelayedRetryRunnable finds a nonzero code and keeps it
        // instead of 11; only the log call is posted to the main thread.
        fragment.testResult = errorId;
        CheckFragment.mainHandler.post(new Runnable() {
            public void run() {
                CheckFragment.logEvent("test error");
            }
        });
    }

    /**
     * Repeats onReset's steps except the ping icon. Progress 0 switches the title and icon to
     * download, 1 switches them to upload, and any other value leaves them as they are.
     */
    public void setSpeedChart(int progress) {
        if (CheckFragment.progressDialog != null && CheckFragment.progressDialog.isShowing()) {
            CheckFragment.progressDialog.dismiss();
        }
        CheckFragment.stopWithDelay = false;
        CheckFragment.startText.setText(CheckFragment.resources.getString(R.string.main_pager_stop));
        CheckFragment.middleStartButton.setEnabled(true);
        CheckFragment.bottomStartButton.setEnabled(true);
        CheckFragment.resultStartButton.setEnabled(true);
        switch (progress) {
            case 0:
                CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_down));
                CheckFragment.downBg.setImageDrawable(CheckFragment.context.getResources().getDrawable(R.drawable.check_top_down_on));
                break;
            case 1:
                CheckFragment.middleTitle.setText(CheckFragment.resources.getString(R.string.check_title_up));
                CheckFragment.upBg.setImageDrawable(CheckFragment.context.getResources().getDrawable(R.drawable.check_top_up_on));
                break;
            default:
                break;
        }
    }
}
