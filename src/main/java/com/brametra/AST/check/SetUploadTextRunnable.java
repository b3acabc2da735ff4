package com.brametra.AST.check;

class SetUploadTextRunnable implements Runnable {

    final UploadResultRunnable uploadResult;

    SetUploadTextRunnable(UploadResultRunnable uploadResult) {
        this.uploadResult = uploadResult;
    }

    public void run() {
        // Shows lastDate, set from the type 3 result, in the ping text.
        CheckFragment.pingText.setText(uploadResult.callback.fragment.lastDate);
    }
}
