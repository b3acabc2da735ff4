/*
 * Shows a fixed information text about location-based speed, taken from a string resource and
 * rendered as HTML. The back button and the title both close the screen.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Main_Location_SpeedInfo extends Activity {

    CustomButton backButton;
    TextView titleText;
    TextView infoText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액티비티의 타이틀바를 숨긴다.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;
        // requestWindowFeature must run before this call, since setting the content view fixes the
        // window's features.
        setContentView(R.layout.location_speed_info);

        //back button click listener
        backButton = (CustomButton) findViewById(R.id.speed_infobox_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.speed_infobox_title);
        titleText.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // text
        infoText = (TextView) findViewById(R.id.speed_infobox_text1);

        String contentText = getString(R.string.location_speed_info1);

        // Html.fromHtml folds plain newlines into spaces, so each newline is turned into <br />
        // first to keep the resource's line breaks.
        infoText.setText(Html.fromHtml(contentText.replace("\n", "<br />")));

    }
}
