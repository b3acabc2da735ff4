/*
 * Run on the new thread from onStopped, it only posts ShowProgressRunnable to the main handler.
 */
package com.brametra.AST.check;

class StartCheckRunnable implements Runnable {

    final CheckCallback callback;

    StartCheckRunnable(CheckCallback callback) {
        this.callback = callback;
    }

    public void run() {
        CheckFragment.mainHandler.post(new ShowProgressRunnable(this));
    }
}
