/*
 * Shows a fixed message in a dimmed dialog window with no title bar. Unlike CustomDialog it reads
 * no extras and fills no text, so the layout alone supplies the content. The top-left image button
 * and the OK button both just finish the activity.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.brametra.AST.R;

public class CustomDialogForRequirement extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액티비티의 타이틀바를 숨긴다.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 뒷배경 흐리게
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // The title feature request above has to come before this call, because the window's
        // features are fixed once content is set.
        setContentView(R.layout.custom_dialog_for_requirement);

        //left button click listener
        ImageButton leftButton = (ImageButton) findViewById(R.id.bt_left);
        leftButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 창을 닫는다.
                finish();
            }
        });

        //ok button click listener
        Button okButton = findViewById(R.id.bt_ok);

        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 창을 닫는다.
                finish();
            }
        });
    }
}
