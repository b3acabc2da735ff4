/*
 * A ViewPager whose swiping can be switched off from anywhere through the static disableSwipe and
 * enableSwipe. While swiping is off, both touch hooks return false, so the pager neither takes
 * touches from its children nor pages by dragging.
 */
package com.brametra.AST.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomViewPager extends ViewPager {

    /**
     * Static, so one flag governs every instance; constructing any new pager turns swiping back on
     * for all of them.
     */
    public static boolean swipeEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipeEnabled = true;
    }

    public static void disableSwipe() {
        swipeEnabled = false;
    }

    public static void enableSwipe() {
        swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 터치 처리 중 예외가 나도 앱이 죽지 않게 한다
        try {
            if (this.swipeEnabled) {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
        }

        // Reached when swiping is off or when the pager's own handling threw; in both cases the
        // event counts as not consumed.
        return false;
    }
}
