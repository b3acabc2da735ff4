/*
 * Shows the installed version beside the latest known one and offers a store link when a newer
 * version is known. onCreate reads the latest version from the "speed_newver" preference and
 * compares it with the installed string using compareVersions. The update button shows only when
 * the stored version is higher. A missing preference defaults to the installed version, which
 * hides the button, and a non-numeric value lands in the catch and does the same.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Settings_Set_Version extends Activity {

	CustomButton backButton;
	TextView titleText, currentVersionText, latestVersionText;
	Button updateButton;
	/**
	 * Static, so once set here it stays reachable from other classes after onCreate.
	 */
	public static SharedPreferences preferences;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.settings_set_version);

		backButton = (CustomButton) findViewById(R.id.settings_version_title_back);
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		titleText = (TextView) findViewById(R.id.settings_version_title);
		titleText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		updateButton = (Button) findViewById(R.id.settings_version_button);
		updateButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				// Opens this app's store page through the "market" scheme, built from the package
				// name at runtime.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// No app on the device handles the "market" scheme, so the tap does nothing.
				}
			}
		});

		latestVersionText = (TextView)findViewById(R.id.settings_version_text);
		currentVersionText = (TextView)findViewById(R.id.current_version_text);
		currentVersionText.setText("3.0.4.0");

		preferences = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);
		try {
			String version = preferences.getString("speed_newver", "3.0.4.0");

			// Worked case: a stored "3.0.5" gives parts 3, 0, 5 against 3, 0, 4, 0; the third part
			// decides because 5 > 4, so the result is positive and the button shows.
			if(compareVersions(version, "3.0.4.0") > 0){
				updateButton.setVisibility(View.VISIBLE);
				latestVersionText.setText(version);
			}else{
				updateButton.setVisibility(View.GONE);
				latestVersionText.setText("3.0.4.0");
			}
		} catch (NumberFormatException e2) {
			latestVersionText.setText("3.0.4.0");
			updateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares two dotted versions part by part as numbers, a missing part counting as 0, so
	 * "3.1" is above "3.0.4.0" and "3.0.3.10" below it. Throws NumberFormatException on a part
	 * that is not a number.
	 */
	public static int compareVersions(String version, String other) {
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		int compared = 0;
		// The loop ends at the first part that differs, so later parts never matter: "3.1.0" beats
		// "3.0.9" on the second part alone.
		for (int p = 0; compared == 0 && p < Math.max(parts.length, otherParts.length); p++) {
			// An empty part, as from "3..0", or a part like "4a" makes parseInt throw, and the
			// catch in onCreate handles it.
			compared = Integer.compare(p < parts.length ? Integer.parseInt(parts[p]) : 0, p < otherParts.length ? Integer.parseInt(otherParts[p]) : 0);
		}
		return compared;
	}

}
