/*
 * Shows a notice screen without a title bar; its back button and its title text both simply finish
 * the activity and return to the previous screen.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Result_Detailbox_Notice extends Activity {
    CustomButton backButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_detailbox_notice);

        backButton = (CustomButton) findViewById(R.id.detailbox_back);
        // Only finishes the activity, with no result and no custom transition.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.detailbox_title);
        // The title is made clickable so it acts as a second back control.
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
