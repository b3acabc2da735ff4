/*
 * Shows the user's current area and a location-based web page, both built from the coordinates
 * SpeedTestActivity last recorded. onCreate wires the buttons, turns the coordinates into a
 * readable address through reverseGeocode, builds webUrl and loads it. The WebViewClient then
 * shows either the content and the page or the fail layout, depending on the static errorOccurred
 * flag, and the reload button repeats the load. Back, the title and the start text all close the
 * screen with a slide-out animation; the start text first logs an event and calls
 * Main_Tab.performDelayedClick.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;

import app.speedtest.SpeedTestActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Main_Location_Speed extends Activity {

    /**
     * Set by onReceivedError and read in onPageFinished. Each load clears it first. Because it is
     * static, it keeps its value across instances.
     */
    public static boolean errorOccurred;
    WebView webView;

    CustomButton backButton;
    TextView titleText;
    TextView checkStartText;

    //location info
    String addressLine;
    /**
     * Address parts are filled by reverseGeocode with spaces turned into underscores; adminArea
     * through thoroughfare become empty strings when the geocoder gives no value.
     */
    String locality;
    String countryName;
    String adminArea;
    String subLocality;
    String thoroughfare;

    Main_Location_Speed activity;

    //content
    TextView addressText;
    TextView accuracyText;
    ImageView barImage;
    CustomButton reloadButton;

    /**
     * Built once in onCreate and reused by reloadPage.
     */
    String webUrl;

    // when client error occurred
    RelativeLayout failLayout;
    /**
     * onPageFinished swaps failLayout and contentLayout, so one is visible and the other
     * invisible.
     */
    RelativeLayout contentLayout;

    //reverseGeocoder
    public void reverseGeocode(double lat, double lng) {

        // Uses the activity field as its context, so this must run after onCreate has set it.
        Geocoder geocoder = new Geocoder(activity);

        try {
            // Asks for at most one result; an empty list makes it.next() throw
            // NoSuchElementException, which the catch below turns into the fallback message.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Address address = null;

            Iterator<Address> it = addresses.iterator();

            if (it != null) {
                address = (Address) it.next();
                int maxAddressLineIndex = address.getMaxAddressLineIndex();
                // A result with no address lines (index -1) sets none of the parts, so the address
                // below is built from empty strings.
                if (maxAddressLineIndex >= 0) {
                    int i;
                    for (i = 0; i <= maxAddressLineIndex; i++) {
                        addressLine += address.getAddressLine(i) + " ";
                    }
                    countryName = address.getCountryName();
                    adminArea = address.getAdminArea();
                    locality = address.getLocality();
                    subLocality = address.getSubLocality();
                    thoroughfare = address.getThoroughfare();

                    if (addressLine != null && addressLine.length() > 0) {
                        // Every part gets underscores in place of spaces, so a multi-word name
                        // like "New York" becomes "New_York", and the joins below add spaces only
                        // between parts.
                        addressLine = addressLine.replace(" ", "_");
                    }
                    if (countryName != null && countryName.length() > 0) {
                        countryName = countryName.replace(" ", "_");
                    }
                    if (adminArea != null && adminArea.length() > 0) {
                        adminArea = adminArea.replace(" ", "_");
                    }
                    if (locality != null && locality.length() > 0) {
                        locality = locality.replace(" ", "_");
                    }
                    if (subLocality != null && subLocality.length() > 0) {
                        subLocality = subLocality.replace(" ", "_");
                    }
                    if (thoroughfare != null && thoroughfare.length() > 0) {
                        thoroughfare = thoroughfare.replace(" ", "_");
                    }
                }
            }

            // The geocoder may leave any part null; setting them to empty strings lets the equals
            // checks below run without null checks.
            if (adminArea == null) adminArea = "";
            if (locality == null) locality = "";
            if (subLocality == null) subLocality = "";
            if (thoroughfare == null) thoroughfare = "";

            // to avoid duplicates
            StringBuilder addressSb = new StringBuilder(adminArea);

            // Each level is appended only if it is non-empty and differs from the level just above
            // it, with one space as the separator. Example: adminArea "Seoul", locality "Seoul",
            // subLocality "Jung-gu" and thoroughfare "" give "Seoul Jung-gu".
            if (!locality.equals(adminArea) && !locality.equals("")) {
                if (addressSb.length() > 0) {
                    addressSb.append(" ");
                }
                addressSb.append(locality);
            }
            if (!subLocality.equals(locality) && !subLocality.equals("")) {
                if (addressSb.length() > 0) {
                    addressSb.append(" ");
                }
                addressSb.append(subLocality);
            }
            if (!thoroughfare.equals(subLocality) && !thoroughfare.equals("")) {
                if (addressSb.length() > 0) {
                    addressSb.append(" ");
                }
                addressSb.append(thoroughfare);
            }

            addressText.setText(addressSb);

            String description = "";
            if (SpeedTestActivity.locationAccuracy != 0) {
                // Rounds the accuracy to whole metres, so 12.6 becomes "13"; an accuracy of
                // exactly 0 leaves the text empty.
                description = "오차반경 " + String.format("%.0f", SpeedTestActivity.locationAccuracy) + " m";
            }

            accuracyText.setText(description);

            // Returning here skips the fallback below, which is reached only through a caught
            // exception.
            return;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }

        // Fallback for a failed lookup, either an IOException from the geocoder or no result:
        // shows a fixed notice and hides the accuracy line and its bar.
        addressText.setText("현재 위치 정보가 정확하지 않습니다.");
        accuracyText.setVisibility(View.GONE);
        barImage.setVisibility(View.GONE);
    }

    public void reloadPage() {
        errorOccurred = false;
        if (webView != null) {
            // The button stays unclickable until onPageFinished enables it again, so repeated taps
            // cannot stack loads.
            reloadButton.setClickable(false);
            webView.loadUrl(webUrl);
        }
    }

    //Main_Location_Speed 뒤로가기
    public void onBackPressed() {
        MainActivity.trackEvent(activity, "Main_Location_Speed_Back");
        finish();
        // Slides out to the right, the reverse of the left slide used when the screen opens;
        // finish does the closing, and super.onBackPressed is not called.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        setContentView(R.layout.location_speed);

        activity = this;

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClient());

        // when webview load error occured
        failLayout = (RelativeLayout) findViewById(R.id.location_web_fail);

        // reload button
        reloadButton = (CustomButton) findViewById(R.id.location_web_fail_btn);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadPage();
            }
        });

        //back button click listener
        backButton = (CustomButton) findViewById(R.id.location_speed_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.trackEvent(activity, "Main_Location_Speed_Back");
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        //titletext click listener
        titleText = (TextView) findViewById(R.id.location_speed_title);

        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.trackEvent(activity, "Main_Location_Speed_Back");
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        //text click listener
        checkStartText = (TextView) findViewById(R.id.location_speed_checkstart);

        checkStartText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.trackEvent(activity, "Location_Speed_Checkstart");
                Main_Tab.performDelayedClick();
            // 기능수행하고 끝내기
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        //////content////////
        addressText = (TextView) findViewById(R.id.location_speed_text_addr);
        accuracyText = (TextView) findViewById(R.id.location_speed_text_acc);
        barImage = (ImageView) findViewById(R.id.location_speed_text_bar);

        contentLayout = (RelativeLayout) findViewById(R.id.location_speed_textlayout);


        // Both coordinates go through their text form, which is reused in webUrl below.
        String latitudeText = Double.toString(SpeedTestActivity.latitude);
        String longitudeText = Double.toString(SpeedTestActivity.longitude);

        // A zero in either coordinate counts as no fix. For example, latitude 37.5 with longitude
        // 0.0 gives "0.0", which skips the lookup and shows the fixed notice instead.
        if ((!latitudeText.equals("0") && !longitudeText.equals("0")) && (!latitudeText.equals("0.0") && !longitudeText.equals("0.0"))) {
            reverseGeocode(Double.valueOf(latitudeText), Double.valueOf(longitudeText));
        } else {
            String contentText  = "현재 위치 정보가 정확하지 않습니다.";
            addressText.setText(contentText);
            accuracyText.setVisibility(View.GONE);
            barImage.setVisibility(View.GONE);
        }

        // The path segments are, in order: latitude, longitude, then network type, operator name
        // and device model from MainActivity's static fields.
        webUrl = "https://map.speedcheck.example/app/myarea/" + latitudeText + "/" + longitudeText + "/" + MainActivity.networkType + "/" + MainActivity.operatorName + "/" + MainActivity.deviceModel;


        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Replaces the plain WebViewClient set earlier, so page loads stay inside this WebView and
        // report to the two callbacks below.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after a load ends, whether it failed or not, so this is where the reload
                // button becomes clickable again.
                reloadButton.setClickable(true);
                if (errorOccurred) { // failed
                    contentLayout.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    failLayout.setVisibility(View.VISIBLE);
                } else { // success
                    contentLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.INVISIBLE);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // onPageFinished still runs after an error and reads this flag. The flag stays set
                // until the next load clears it.
                errorOccurred = true;
            }

        });

        // First load; an error of an earlier instance is cleared before it.
        errorOccurred = false;
        webView.loadUrl(webUrl);

    }

}
