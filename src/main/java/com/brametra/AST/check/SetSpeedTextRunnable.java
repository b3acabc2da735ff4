package com.brametra.AST.check;

class SetSpeedTextRunnable implements Runnable {

    final SpeedResultRunnable speedResult;

    SetSpeedTextRunnable(SpeedResultRunnable speedResult) {
        this.speedResult = speedResult;
    }

    public void run() {
        // Type 1 fills the download text, type 2 the upload text, other types change nothing; the
        // text comes from lastSpeedText as it is when this runs.
        switch (speedResult.sample.phase) {
            case 1:
                CheckFragment.downText.setText(speedResult.callback.fragment.lastSpeedText);
                break;
            case 2:
                CheckFragment.upText.setText(speedResult.callback.fragment.lastSpeedText);
                break;
            default:
                break;
        }
    }
}
