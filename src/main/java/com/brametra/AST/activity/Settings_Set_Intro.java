/*
 * Shows the about screen, sliding in on open. The back key, the back button and the title text all
 * close it with the same slide-out animation. Tapping the company text only logs a tracking event
 * through MainActivity and does not open anything itself.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Settings_Set_Intro extends Activity {

	Context context;
	CustomButton backButton;
	TextView titleText, companyText;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.settings_set_intro);
		// Kept so the click handler below can pass this activity to trackEvent.
		context = this;

		backButton = (CustomButton) findViewById(R.id.settings_intro_title_back);
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		titleText = (TextView) findViewById(R.id.settings_intro_title);
		titleText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		companyText = (TextView) findViewById(R.id.settings_intro_company_body3);
		// The tap records an event named for showing the homepage, but the screen stays as it is
		// and no other screen or page is opened here.
		companyText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				MainActivity.trackEvent(context, "AboutView_ShowHomepage");
			}
		});
	}

}
