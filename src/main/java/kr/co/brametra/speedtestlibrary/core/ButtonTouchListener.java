/*
 * Touch listener that gives press feedback by changing the button's alpha without handling the
 * touch itself.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Dims the button while it is held down. Returns false so the button still gets its click.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    private final ImageButton button;

    public ButtonTouchListener(ImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Dims on ACTION_DOWN and restores on ACTION_UP or ACTION_CANCEL. Cancel covers cases
        // where the gesture is taken away, so the button does not stay dimmed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            button.setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            button.setAlpha(1.0f);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
