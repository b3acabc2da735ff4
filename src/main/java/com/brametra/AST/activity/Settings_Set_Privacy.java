/*
 * Shows a privacy page in a WebView and swaps in a failure panel with a retry button when loading
 * fails. onCreate wires the clients and starts the first load. onReceivedError sets the static
 * loadFailed flag, and onPageFinished reads it to choose between the page and the panel. loadPage
 * resets the flag and reloads, and the retry button stays unclickable from each load's start until
 * its page finishes. The back key, the back button and the title close the screen with a
 * slide-out.
 */
package com.brametra.AST.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Settings_Set_Privacy extends Activity {

	CustomButton backButton, retryButton;
	TextView titleText;
	/**
	 * These are static, so they are shared by every instance. loadFailed is reset at each load,
	 * set by onReceivedError and read in onPageFinished. webView is let go at onDestroy.
	 */
	public static WebView webView;
	public static boolean loadFailed;
	RelativeLayout failLayout;

	/**
	 * Does nothing when webView is null, which is the state after onDestroy has released this
	 * screen's view.
	 */
	public void loadPage(){
		loadFailed = false;
		if(webView != null){
			// Turned back on in onPageFinished, so retries cannot be started while a load is
			// running.
			retryButton.setClickable(false);
			webView.loadUrl("https://www.speedcheck.example/mobile/privacy.html");
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Only this screen's own page is let go, in case a newer screen already holds the field.
		if(webView == findViewById(R.id.settings_privacy_web)){
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.settings_set_privacy);

		backButton = (CustomButton) findViewById(R.id.settings_privacy_title_back);
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		titleText = (TextView) findViewById(R.id.settings_privacy_title);
		titleText.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		failLayout = (RelativeLayout) findViewById(R.id.privacy_web_fail);
		retryButton = (CustomButton) findViewById(R.id.privacy_web_fail_btn);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});

		webView = (WebView) findViewById(R.id.settings_privacy_web);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A page whose title carries this text is stopped mid-load; the flag is not set
				// here, so the panel shows only if onReceivedError also fired.
				if(title.contains("The page cannot be found")){
					view.stopLoading();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for good and failed loads alike, so retry is re-enabled either way.
				retryButton.setClickable(true);
				if(loadFailed){
					// INVISIBLE rather than GONE keeps each view's space in the layout while the
					// other is shown.
					view.setVisibility(View.INVISIBLE);
					failLayout.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.VISIBLE);
					failLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only flags the failure; switching the views waits for onPageFinished.
				loadFailed = true;
		    }
		});
		// Reset before the first load so a failure flag left by an earlier instance of the shared
		// static does not show the panel.
		loadFailed = false;
		webView.loadUrl("https://www.speedcheck.example/mobile/privacy.html");
		// Page scaling: the page is fitted to the screen width, with pinch zoom allowed and the
		// on-screen zoom buttons hidden.
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDisplayZoomControls(false);
		// The two file-URL access setters exist only from Jelly Bean on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
	}
}
