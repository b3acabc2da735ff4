/*
 * Shows a notice screen whose three body texts come from string resources parsed as HTML, so tags
 * inside them render as formatting. The back key, the back button and the title text all close it
 * with the same slide-out animation.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Settings_Set_Noti extends Activity {

	CustomButton backButton;
	TextView titleText, bodyText1, bodyText2, bodyText3;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.settings_set_noti);

		backButton = (CustomButton) findViewById(R.id.settings_noti_title_back);
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		titleText = (TextView) findViewById(R.id.settings_noti_title);
		titleText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		// All three views must exist in settings_set_noti, and each gets its matching
		// settings_service_body string.
		bodyText1 = (TextView) findViewById(R.id.settings_noti_body1);
		bodyText2 = (TextView) findViewById(R.id.settings_noti_body2);
		bodyText3 = (TextView) findViewById(R.id.settings_noti_body3);
		// Html.fromHtml turns markup in the resource into styled text; the single-argument form is
		// used for all three.
		bodyText1.setText(Html.fromHtml(getString(R.string.settings_service_body1)));
		bodyText2.setText(Html.fromHtml(getString(R.string.settings_service_body2)));
		bodyText3.setText(Html.fromHtml(getString(R.string.settings_service_body3)));
	}
}
