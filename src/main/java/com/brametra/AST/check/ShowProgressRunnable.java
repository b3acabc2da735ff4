/*
 * Runs on the main thread. It replaces any showing progress dialog with a new indeterminate,
 * cancelable one that ignores outside touches, and disables the three start buttons until onReset
 * or setSpeedChart enables them. It then schedules DelayedRetryRunnable for 3000 ms later.
 */
package com.brametra.AST.check;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {

    final StartCheckRunnable startCheck;

    ShowProgressRunnable(StartCheckRunnable startCheck) {
        this.startCheck = startCheck;
    }

    public void run() {
        if (CheckFragment.progressDialog != null && CheckFragment.progressDialog.isShowing()) {
            CheckFragment.progressDialog.dismiss();
        }
        CheckFragment.progressDialog = ProgressDialog.show(CheckFragment.context, "",
                "측정결과 처리 중\n잠시만 기다려 주세요!", true, true);
        CheckFragment.progressDialog.setCanceledOnTouchOutside(false);
        CheckFragment.middleStartButton.setEnabled(false);
        CheckFragment.bottomStartButton.setEnabled(false);
        CheckFragment.resultStartButton.setEnabled(false);
        CheckFragment.mainHandler.postDelayed(new DelayedRetryRunnable(this), 3000L);
    }
}
