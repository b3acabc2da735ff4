/*
 * Opens a web form in a WebView with JavaScript on, filling one form field with the app
 * information string from AppInfoUtil. Lifting a finger on an area that no view handles finishes
 * the activity.
 */
package com.brametra.AST.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.brametra.AST.R;
import com.brametra.AST.util.AppInfoUtil;

public class EventWebActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event_web);
        WebView eventWebView = findViewById(R.id.eventWebView);
        eventWebView.setVerticalScrollbarOverlay(true);
        eventWebView.getSettings().setJavaScriptEnabled(true);
        // 앱 정보를 양식의 항목 값으로 넘긴다
        final String 이벤트아이디값 = AppInfoUtil.getAppInfo(getApplicationContext());
        // The app info string is appended as the value of the form's entry query parameter, so its
        // text goes straight into the URL.
        eventWebView.loadUrl("https://docs.google.com/forms/d/e/1FAIpQLSeGnxzVqITiAD9HPdSSeyZD5Y_lfnxM44jlyjcOeJEM3W0ItA/viewform?entry.1209449395="+이벤트아이디값);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) finish();
        return super.onTouchEvent(event);
    }
}
