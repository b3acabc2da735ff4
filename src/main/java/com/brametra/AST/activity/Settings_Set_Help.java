/*
 * Shows a static help screen from a layout, sliding in on open. The back key, the back button and
 * the title text all close it the same way: they finish the activity and play the slide-out
 * animation.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Settings_Set_Help extends Activity {

	CustomButton backButton;
	TextView titleText;

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the reverse slide applies to the closing transition instead of
		// the default one.
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed right after super.onCreate so the slide-in replaces the default opening
		// animation.
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.settings_set_help);

		backButton = (CustomButton) findViewById(R.id.settings_help_title_back);
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		titleText = (TextView) findViewById(R.id.settings_help_title);
		titleText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});
	}

}
