/*
 * Tracks touches on SpeedTestActivity.adLayout through the static swiping flag. A press sets it
 * true, and a horizontal move farther than touchSlop from the anchor x sets it false and moves the
 * anchor. attach must run after adLayout exists.
 */
package app.speedtest;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

//터치 시작 위치와 가로 이동 거리로 터치 상태를 기록하는 클래스
public class TouchHandler {
    private View.OnTouchListener touchListener;
    public static boolean swiping = false;
    public static int touchSlop = 0;
    float startX;

    public TouchHandler(Context context) {
        this.touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    TouchHandler.this.startX = motionEvent.getX();
                    TouchHandler.swiping = true;
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // For example, with touchSlop 10 and start 100, moving to 85 gives 15, which
                    // is over 10, so swiping turns false and startX becomes 85. With touchSlop 0,
                    // any horizontal move does this.
                    if (TouchHandler.this.startX - motionEvent.getX() < (float) (-TouchHandler.touchSlop) ||
                            TouchHandler.this.startX - motionEvent.getX() > (float) TouchHandler.touchSlop) {
                        TouchHandler.this.startX = motionEvent.getX();
                        TouchHandler.swiping = false;
                    }

                    return true;
                } else {
                    return motionEvent.getAction() == MotionEvent.ACTION_UP;
                }
            }
        };
    }

    public void attach() {
        SpeedTestActivity.adLayout.setOnTouchListener(this.touchListener);
    }
}
