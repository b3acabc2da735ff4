/*
 * Carries one sample from a worker thread to the main thread, where SetSpeedTextRunnable writes
 * lastSpeedText into the download or upload view.
 */
package com.brametra.AST.check;

import app.speedtest.result.ResultSample;

class SpeedResultRunnable implements Runnable {

    final CheckCallback callback;

    final ResultSample sample;

    SpeedResultRunnable(CheckCallback cb, ResultSample sample) {
        callback = cb;
        this.sample = sample;
    }

    public void run() {
        CheckFragment.mainHandler.post(new SetSpeedTextRunnable(this));
    }
}
