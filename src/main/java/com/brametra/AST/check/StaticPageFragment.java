/*
 * Shows a web page in a WebView and swaps in an error panel with a retry button when loading
 * fails. The static loadError flag carries state between the WebView callbacks: it is cleared
 * before each load, set by onReceivedError, and read in onPageFinished to decide whether the
 * WebView or the error layout is visible. reloadPage repeats the load and keeps the retry button
 * unclickable until the next onPageFinished.
 */
package com.brametra.AST.check;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brametra.AST.R;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class StaticPageFragment extends Fragment {
    RelativeLayout errorLayout;
    CustomButton retryButton;

    /**
     * Static, so reloadPage and the callbacks share the WebView that onCreateView created most
     * recently.
     */
    public static WebView webView;

    public static View rootView;
    // 페이지 로드 중 오류 발생 여부
    public static boolean loadError;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Suppresses lint's API-level warnings for the settings calls below; only the file-URL setters
     * are wrapped in a version check.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.staticsfragment, container, false);
        {
            errorLayout = rootView.findViewById(R.id.web_fail);
            retryButton = rootView.findViewById(R.id.web_fail_btn);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadPage();
                }
            });
            webView = rootView.findViewById(R.id.web_statistics);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The title is matched as a substring, and stopping the load here does not set
                    // loadError.
                    if(title.contains("The page cannot be found")) {
                        view.stopLoading();
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Re-enables the button that reloadPage disabled, whether or not the load
                    // failed.
                    retryButton.setClickable(true);
                    if(loadError){
                        webView.setVisibility(View.INVISIBLE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }else {
                        webView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only records the failure; the panels are switched later, when onPageFinished
                    // reads the flag.
                    loadError = true;
                }
                });
            // Cleared before the first load so that a failure seen by an earlier view, through
            // this static field, does not carry over.
            loadError = false;
            webView.loadUrl("https://www.speedstats.example/04weather/mobile");

            // Together these settings start the page zoomed out to fit the screen width and allow
            // pinch zoom without on-screen zoom buttons.
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setVerticalScrollbarOverlay(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // These file-URL access setters exist only from API 16, hence the JELLY_BEAN
                // check.
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void reloadPage() {
        // Cleared before the null check, so the flag resets even when no WebView exists yet.
        loadError = false;
        // webView stays null until onCreateView has run at least once.
        if(webView == null) {
            return;
        }
        // Blocks repeated taps while the page loads; onPageFinished makes the button clickable
        // again.
        retryButton.setClickable(false);
        webView.loadUrl("https://www.speedstats.example/04weather/mobile");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
