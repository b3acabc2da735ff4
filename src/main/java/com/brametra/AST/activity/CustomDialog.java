/*
 * Shows one of four agreement texts in a dimmed dialog window with no title bar. onCreate builds
 * the window and inflates the layout, and setLayout binds the two close buttons and both title
 * views. The integer extra "concept" then picks the title and the asset file whose text
 * AssetReader loads into the content view. Both buttons only finish the activity, so nothing is
 * returned to the caller.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brametra.AST.R;

public class CustomDialog extends Activity {

    Context context;

    private TextView topTextOne;
    private TextView topTextTwo;

    private Button okButton;
    private ImageButton leftButton;

    private int concept;
    private String contentText;

    /**
     * Must run after setContentView, since every findViewById here looks in the inflated
     * custom_dialog layout; it fills topTextOne and topTextTwo, which onCreate writes to
     * afterwards.
     */
    private void setLayout() {
        //left button click listener
        Log.d("devlog", "CustomDialog setLayout concept = " + concept);
        leftButton = (ImageButton) findViewById(R.id.bt_left);

        leftButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 창을 닫는다.
                finish();
            }
        });

        //ok button click listener
        okButton = (Button) findViewById(R.id.bt_ok);

        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // 창을 닫는다.
                finish();
            }
        });

        topTextTwo = (TextView) findViewById(R.id.toptie_02);
        topTextOne = (TextView) findViewById(R.id.toptie_01);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // 액티비티의 타이틀바를 숨긴다.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;

        // 뒷배경 흐리게
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND darkens whatever is behind this window; a dimAmount of 0.8 sits between
        // 0 (no dimming) and 1 (fully dark).
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.custom_dialog);
        setLayout();

        // A missing extra defaults to 0, so a caller that passes nothing gets the first case
        // (agree_userprocess.txt); values other than 0 to 3 match no branch and leave contentText
        // null.
        concept = getIntent().getIntExtra("concept", 0);
        Log.d("devlog", "CustomDialog onCreate concept = " + concept);

        TextView tv_content = (TextView) findViewById(R.id.tos_txts);

        // Each case sets the same title on both header views and reads its own asset file, e.g.
        // concept 2 loads agree_location.txt.
        if (concept == 0) {
            topTextTwo.setText("개인정보처리 방침");
            topTextOne.setText("개인정보처리 방침");
            contentText = AssetReader.readAsset(context, "agree_userprocess.txt");
        } else if (concept == 1) {
            topTextTwo.setText("서비스 이용 약관");
            topTextOne.setText("서비스 이용 약관");
            contentText = AssetReader.readAsset(context, "agree_service.txt");
        } else if (concept == 2) {
            topTextTwo.setText("위치정보 이용약관 동의");
            topTextOne.setText("위치정보 이용약관 동의");
            contentText = AssetReader.readAsset(context, "agree_location.txt");
        } else if (concept == 3) {
            topTextTwo.setText("개인정보 수집 및 이용 동의");
            topTextOne.setText("개인정보 수집 및 이용 동의");
            contentText = AssetReader.readAsset(context, "agree_usedata.txt");
        }

        tv_content.setText(contentText);
    }
}
