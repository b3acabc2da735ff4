/*
 * Shows an event page in a scroll view with no title bar. Its button opens EventWebActivity, and a
 * finger lifted on a part that no view handles closes this screen.
 */
package com.brametra.AST.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.brametra.AST.R;

public class EventActivity extends AppCompatActivity {

    /**
     * The View parameter lets this method serve as the button's click listener through the method
     * reference below.
     */
    private void openWebActivity(View view) {
        Intent eventWebIntent = new Intent(this, EventWebActivity.class);
        startActivity(eventWebIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event);

        final ScrollView scrollView = findViewById(R.id.eventScroll);

        // 레이아웃이 끝난 뒤에 스크롤 위치를 맞춘다
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the view has been laid out and jumps to the bottom; the delayed task
                // runs 250 ms later and scrolls back to the top.
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        },250);

        Button eventPopButton = findViewById(R.id.eventPopButton);
        eventPopButton.setOnClickListener(this::openWebActivity);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view in the window consumed, so a lift
        // on the button does not close the screen.
        if (event.getAction() == MotionEvent.ACTION_UP) finish();
        return super.onTouchEvent(event);
    }
}
