/*
 * FrameLayout that shows each touch event reaching it to an optional DragListener before normal
 * dispatch; the listener only observes, since the super result is returned whatever the listener
 * does.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DragFrameLayout extends FrameLayout {

    public DragFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragListener != null)
            dragListener.onDrag(event);
        return super.dispatchTouchEvent(event);
    }
    
    public interface DragListener {
        
        void onDrag(MotionEvent e);
    }
    
    public void setOnDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    private DragListener dragListener;
}
