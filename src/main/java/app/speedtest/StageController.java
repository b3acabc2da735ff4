/*
 * Resets the test screen's session on stage changes, and in a nonzero stageMode also zeroes
 * SpeedTester's round and index counters. Both stageMode branches treat the screen alike. Stage 3
 * resets the session and calls notifyReset, but only in the library flavor. Other stages reset the
 * session and pick a speed chart in the library flavor.
 */
package app.speedtest;

import android.content.Context;

public class StageController {
    public StageController(Context context) {
    }

    public void onStageChanged(int stage) {
        if (SpeedTester.stageMode == 0) {
            boolean library = SplashActivity.flavor.equals("library");
            if (stage == 3) {
                if (!library) {
                    return;
                }

                SpeedTestActivity.testState.resetSession(stage);
                SpeedTestActivity.testState.notifyReset();
            } else {
                if (library) {
                    SpeedTestActivity.testState.resetSession(stage);
                    // The chart index is stage - 1, so for example stage 1 selects chart 0.
                    SpeedTestActivity.testState.setSpeedChart(stage - 1);
                }
            }
        } else {
            boolean library = SplashActivity.flavor.equals("library");
            if (stage == 3) {
                if (!library) {
                    return;
                }

                SpeedTestActivity.testState.resetSession(stage);
                SpeedTestActivity.testState.notifyReset();
            } else {
                if (library) {
                    SpeedTestActivity.testState.resetSession(stage);
                    SpeedTestActivity.testState.setSpeedChart(stage - 1);
                }

                // Runs for any flavor, but only with a nonzero stageMode and a stage other than 3.
                SpeedTester.downloadIndex = 0;
                SpeedTester.uploadIndex = 0;
                SpeedTester.phaseIndex = 0;
                SpeedTester.sessionCount = 0;
                SpeedTester.uploadSessionCount = 0;
                SpeedTester.pingRounds = 0;
                SpeedTester.totalRounds = 0;
            }
        }

    }
}
