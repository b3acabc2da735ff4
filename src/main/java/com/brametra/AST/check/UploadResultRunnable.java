package com.brametra.AST.check;

/**
 * Off-thread step that posts the type 3 result to the main thread.
 */
class UploadResultRunnable implements Runnable {

    final CheckCallback callback;

    UploadResultRunnable(CheckCallback callback) {
        this.callback = callback;
    }

    public void run() {
        CheckFragment.mainHandler.post(new SetUploadTextRunnable(this));
    }
}
