/*
 * Runs 3000 ms after the progress dialog appears. If testEnded is still false, it ends the test
 * through the fragment, storing result code 11 when no code was set.
 */
package com.brametra.AST.check;

class DelayedRetryRunnable implements Runnable {

    final ShowProgressRunnable showProgress;

    DelayedRetryRunnable(ShowProgressRunnable showProgress) {
        this.showProgress = showProgress;
    }


    public void run() {
        if (!CheckFragment.testEnded) {
            CheckFragment cf = showProgress.startCheck.callback.fragment;
            // Falls back to result code 11 when none was set
            if (cf.testResult == 0) {
                cf.testResult = 11;
            }
            cf.onTestEnded();
        }
    }
}
