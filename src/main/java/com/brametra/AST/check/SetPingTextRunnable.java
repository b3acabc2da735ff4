/*
 * Main-thread half of the ping result hop: it follows the PingResultRunnable it was built with to
 * the callback's fragment and copies that fragment's text into the shared ping view, which is why
 * it must run on the main thread.
 */
package com.brametra.AST.check;

class SetPingTextRunnable implements Runnable {

    final PingResultRunnable pingResult;

    SetPingTextRunnable(PingResultRunnable pingResult) {
        this.pingResult = pingResult;
    }

    public void run() {
        // Shows lastPingText, set from the type 3 result, in the ping text.
        CheckFragment.pingText.setText(pingResult.callback.fragment.lastPingText);
    }
}
