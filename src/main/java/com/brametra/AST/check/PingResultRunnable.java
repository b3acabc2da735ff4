/*
 * Worker-side half of a thread hop: it posts a SetPingTextRunnable that carries this object, and
 * through it the callback, to the main handler.
 */
package com.brametra.AST.check;

/**
 * Off-thread step that posts the type 3 result to the main thread.
 */
class PingResultRunnable implements Runnable {

    final CheckCallback callback;

    PingResultRunnable(CheckCallback callback) {
        this.callback = callback;
    }

    public void run() {
        CheckFragment.mainHandler.post(new SetPingTextRunnable(this));
    }
}
