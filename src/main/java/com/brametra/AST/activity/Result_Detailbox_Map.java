/*
 * Shows a Google map centred on one stored speed-test result passed in through intent extras, with
 * a marker for every record in SpeedTestActivity.validRecords. onCreate reads the extras, fills
 * the address and accuracy labels, and requests the map asynchronously only if Google Play
 * services are available. onMapReady installs the marker-click listener and MapInfoAdapter, moves
 * the camera, and adds the markers. Each marker carries its data as "&"-joined strings: the
 * snippet holds address and accuracy, and the title holds mode, detail, download, upload and error
 * reason. The click listener and the adapter split these strings back apart, so the field order
 * built in addResultMarker must stay in step with the indices they read. The marker whose dbId
 * equals the db_id extra opens its info window at once.
 */
package com.brametra.AST.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brametra.AST.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.speedtest.SpeedTestActivity;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

public class Result_Detailbox_Map extends AppCompatActivity implements OnMapReadyCallback {
    CustomButton backButton;
    TextView backTitleView, addressText,accuracyView;
    String accuracyText,adminArea,locality,subLocality,thoroughfare;
    String sido,gugun,dong;
    String errorReason;
    String downAvg, upAvg;
    Intent intent;
    /**
     * Holds -1 only until onCreate overwrites it with the db_id extra.
     */
    int dbId = -1;
    int accuracy;
    /**
     * Self-reference passed to SpeedTestActivity.loadSpeedHistory from inside onMapReady.
     */
    Result_Detailbox_Map activity;
    GoogleMap googleMap;
    /**
     * Raw speed values are divided by this before display, e.g. 52,345,678 becomes 52.345678,
     * which is formatted as "52.3".
     */
    float unitDivisor = 1000000;
    double latitude,longitude;

    private class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflated once per adapter and refilled for every marker, so each call to getInfoWindow
         * overwrites the previous contents.
         */
        private View infoView = getLayoutInflater().inflate(R.layout.result_locatebox_map_info, null);
        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here leaves the map to use the complete view from getInfoWindow.
            return null;
        }
        @Override
        public View getInfoWindow(Marker marker) {
            // Title fields are indexed as 0 mode, 1 detail, 2 download, 3 upload, 4 error reason,
            // in the order addResultMarker appends them.
            String[] result = marker.getTitle().split("&");
            TextView testDown1 = (TextView) infoView.findViewById(R.id.result_locatebox_map_down1);
            TextView testUp1 = (TextView) infoView.findViewById(R.id.result_locatebox_map_up1);
            ImageView networkType = (ImageView) infoView.findViewById(R.id.result_locatebox_map_mode);
            // This overwrites the activity-level errorReason read in onCreate. A reason of "6" is
            // never valid; "0", "5" and "11" are always valid; any other reason is valid only when
            // neither speed is "-". For example, reason "3" with upload "-" selects the "1" icon
            // variant.
            errorReason = result[4];
            // Normal icon for a usable result, the "1" variant otherwise
            boolean valid = !errorReason.equals("6")
                    && (errorReason.equals("0") || errorReason.equals("5") || errorReason.equals("11")
                    || (!result[2].equals("-") && !result[3].equals("-")));

            // "3G" and "2G" share one icon, and any unlisted mode label falls to the etc icon.
            switch(result[0]){
                case "5G":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_5g);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_5g1);
                    break;
                case "LTE+WIFI":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_ltewifi);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_ltewifi1);
                    break;
                case "LTE":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_lte);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_lte1);
                    break;
                case "3G":
                case "2G":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_3g);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_3g1);
                    break;
                case "WIFI":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_wifi);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_wifi1);
                    break;
                case "ETH":
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_eth);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_eth1);
                    break;
                default:
                    if(valid) networkType.setImageResource(R.drawable.result_locatebox_map_etc);
                    else networkType.setImageResource(R.drawable.result_locatebox_map_etc1);
                    break;
            }

            testDown1.setText(result[2]);
            testUp1.setText(result[3]);

            return infoView;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Fields are address then accuracy, either of which may be empty; accuracy "0" or
                // empty clears the accuracy text.
                // Returning false keeps the map's default click behaviour.
                if(marker.getSnippet() != null){
                    // The -1 limit keeps a trailing empty field, so "Seoul&" still yields two
                    // entries and result[1] exists even when accuracy is blank; the accuracy is
                    // shown as stored, without the rounding onCreate applies.
                    String[] result = marker.getSnippet().split("&", -1);
                    addressText.setText(result[0]);
                    if(!result[1].equals("0") && !result[1].equals("")){
                        accuracyText = "오차반경 " + result[1] +" m";
                    }else{
                        accuracyText = "";
                    }
                }else{
                    addressText.setText("");
                    accuracyText = "";
                }
                accuracyView.setText(accuracyText);
                return false;
            }
        });
        //info box
        googleMap.setInfoWindowAdapter(new MapInfoAdapter());

        // latitude and longitude are 0.0 when their extras were "--" or empty, so the camera then
        // centres on 0,0.
        LatLng latLng = new LatLng(latitude, longitude);

        // googleMap must already be assigned before moveCamera and addResultMarker run, since both
        // use it; that is why they are called only from here.
        moveCamera(latLng);
        SpeedTestActivity.loadSpeedHistory(activity);
        for (SpeedResultStore vr : SpeedTestActivity.validRecords) {
            addResultMarker(vr);
        }
    }

    private void addResultMarker(SpeedResultStore vr){
        Marker marker;
        MarkerOptions markerOptions = new MarkerOptions();
        // Slots thirteen and fourteen are the latitude and longitude; Double.parseDouble throws if
        // either is null or not numeric.
        markerOptions.position(new LatLng(Double.parseDouble(vr.getSlotThirteen()), Double.parseDouble(vr.getSlotFourteen())));

        // Null slots become "" so the equals comparisons below cannot throw.
        String sido = vr.getSlotAt(vr.slotFifteen) == null ? "" : vr.getSlotAt(vr.slotFifteen);
        String gugun = vr.getSlotAt(vr.slotSixteen) == null ? "" : vr.getSlotAt(vr.slotSixteen);
        String dong = vr.getSlotAt(vr.slotSeventeen) == null ? "" : vr.getSlotAt(vr.slotSeventeen);
        String ri = vr.getSlotAt(vr.slotAddressThoroughfare) == null ? "" : vr.getSlotAt(vr.slotAddressThoroughfare);

        String adminArea = vr.getSlotAt(vr.slotAddressAdminArea) == null ? "" : vr.getSlotAt(vr.slotAddressAdminArea);
        String locality = vr.getSlotAt(vr.slotAddressLocality) == null ? "" : vr.getSlotAt(vr.slotAddressLocality);
        String subLocality = vr.getSlotAt(vr.slotAddressSubLocality) == null ? "" : vr.getSlotAt(vr.slotAddressSubLocality);

        // Each level is appended only when it is non-empty and differs from the level above it,
        // e.g. sido "Seoul", gugun "Seoul", dong "Jung" gives "Seoul Jung".
        StringBuilder sb = new StringBuilder(sido);
        if (!gugun.equals(sido) && !gugun.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(gugun);
        }
        if (!dong.equals(gugun) && !dong.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(dong);
        }
        if (!ri.equals(dong) && !ri.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(ri);
        }
        // The adminArea, locality and subLocality chain is used only when all four administrative
        // parts were empty; onCreate applies the opposite preference.
        if(sb.length()== 0){
            sb = new StringBuilder(adminArea);
            if (!locality.equals(adminArea) && !locality.equals("")) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(locality);
            }
            if (!subLocality.equals(locality) && !subLocality.equals("")) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(subLocality);
            }
        }

        // Address and accuracy, read back when the marker is clicked
        sb.append("&").append(vr.getSlotTwentyOne());
        markerOptions.snippet(sb.toString());

        String down = vr.getSlotTwo();
        String up = vr.getSlotThree();
        // Formats with two decimals below 10, one below 100, and none otherwise, e.g. 5,432,100
        // gives "5.43" and 250,000,000 gives "250".
        down = ParseUtils.parseFloatOrZero(down) / unitDivisor < 10 ? ParseUtils.formatFloat("%.2f", ParseUtils.parseFloatOrZero(down) / unitDivisor) :
                ParseUtils.parseFloatOrZero(down) / unitDivisor < 100 ? ParseUtils.formatFloat("%.1f", ParseUtils.parseFloatOrZero(down) / unitDivisor) :
                        ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(down) / unitDivisor);
        up = ParseUtils.parseFloatOrZero(up) / unitDivisor < 10 ? ParseUtils.formatFloat("%.2f", ParseUtils.parseFloatOrZero(up) / unitDivisor) :
                ParseUtils.parseFloatOrZero(up) / unitDivisor < 100 ? ParseUtils.formatFloat("%.1f", ParseUtils.parseFloatOrZero(up) / unitDivisor) :
                        ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(up) / unitDivisor);

        // A missing error reason becomes "0", which the info window treats as a valid result.
        String errorReason = vr.getSlotTwentyFive() == null ? "0" : vr.getSlotTwentyFive();

        // Network mode, speeds and error reason, read by the info window
        StringBuilder sb2 = new StringBuilder();
        // This field order is what getInfoWindow indexes, and "&" must not occur inside the fields
        // or the indices shift.
        sb2.append(vr.getSlotOne()).append("&").append(vr.getSlotAt(vr.slotNetworkDetail)).append("&")
                .append(down).append("&").append(up).append("&").append(errorReason);

        markerOptions.title(sb2.toString());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.result_locatebox_map_mark));

        marker = googleMap.addMarker(markerOptions);

        // Extra handling only for the record whose dbId equals the db_id extra.
        if(vr.dbId == dbId) {
            // Opening the window here makes the selected result's speeds visible without a tap.
            marker.showInfoWindow();
        }

    }

    /**
     * Jumps immediately, without animation, to a fixed street-level zoom of 17.
     */
    public void moveCamera(LatLng latLng){
        float zoom = 17;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(zoom);

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());
        googleMap.moveCamera(update);
    }

    @Override
    public void onBackPressed(){
        finish();
        // Uses the same slide-right transition as the back button and back title.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_LEMP);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.result_locatebox_map);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        activity = this;

        intent = getIntent();
        // getExtras() must be non-null; Bundle.getInt returns 0 when db_id is missing.
        dbId = intent.getExtras().getInt("db_id");
        // Either coordinate may arrive as any type and is read through toString; "--" or empty
        // maps to 0.0 below.
        String latVal = intent.getExtras().get("latitude") == null ? "" : intent.getExtras().get("latitude").toString();
        String lngVal = intent.getExtras().get("longitude") == null ? "" : intent.getExtras().get("longitude").toString();
        if(!latVal.equals("--") && !latVal.equals("")) latitude = Double.parseDouble(latVal);
        else latitude = 0.0;
        if(!lngVal.equals("--") && !lngVal.equals("")) longitude = Double.parseDouble(lngVal);
        else longitude = 0.0;

        // These extras, and the others read with get(...).toString() below, must be present or a
        // NullPointerException is thrown.
        sido = intent.getExtras().get("sido").toString();
        gugun = intent.getExtras().get("gugun").toString();
        dong = intent.getExtras().get("dong").toString();

        errorReason = intent.getExtras().get("errorReason").toString();

        adminArea = intent.getExtras().get("address_adminarea").toString();
        locality = intent.getExtras().get("address_locality").toString();
        subLocality = intent.getExtras().get("address_sublocality").toString();
        thoroughfare = intent.getExtras().get("address_thoroughfare").toString();

        downAvg = intent.getExtras().get("dn_avg").toString();
        // Uses the same three-tier formatting as the marker speeds.
        downAvg = ParseUtils.parseFloatOrZero(downAvg) / unitDivisor < 10 ? ParseUtils.formatFloat("%.2f", ParseUtils.parseFloatOrZero(downAvg) / unitDivisor) :
                ParseUtils.parseFloatOrZero(downAvg) / unitDivisor < 100 ? ParseUtils.formatFloat("%.1f", ParseUtils.parseFloatOrZero(downAvg) / unitDivisor) :
                        ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(downAvg) / unitDivisor);

        upAvg = intent.getExtras().get("up_avg").toString();
        upAvg = ParseUtils.parseFloatOrZero(upAvg) / unitDivisor < 10 ? ParseUtils.formatFloat("%.2f", ParseUtils.parseFloatOrZero(upAvg) / unitDivisor) :
                ParseUtils.parseFloatOrZero(upAvg) / unitDivisor < 100 ? ParseUtils.formatFloat("%.1f", ParseUtils.parseFloatOrZero(upAvg) / unitDivisor) :
                        ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(upAvg) / unitDivisor);

        intent.getExtras().get("mode").toString();
        String accuVal = intent.getExtras().get("accuracy").toString();
        // Rounded to whole metres, e.g. "12.6" gives 13; 0 (or a value that does not parse, which
        // formatFloat writes as "-") hides the accuracy text.
        accuracy = !accuVal.equals("") ? ParseUtils.parseIntOrZero(ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(accuVal))) : 0;
        if(accuracy != 0) accuracyText = "오차반경 " + accuracy +" m";
        else accuracyText = "";

        backButton = (CustomButton) findViewById(R.id.result_map_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });
        backTitleView = (TextView) findViewById(R.id.result_map_back_title);
        backTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        addressText = (TextView) findViewById(R.id.result_map_text_addr);
        // Prefers the adminArea, locality, subLocality, thoroughfare chain. It falls back to sido,
        // gugun, dong only when that chain is empty, and leaves the label untouched when both
        // chains are empty.
        StringBuilder sb = new StringBuilder(adminArea);
        if (!locality.equals(adminArea) && !locality.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(locality);
        }
        if (!subLocality.equals(locality) && !subLocality.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(subLocality);
        }
        if (!thoroughfare.equals(subLocality) && !thoroughfare.equals("")) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(thoroughfare);
        }
        if(sb.length() > 0) {
            addressText.setText(sb.toString());
        }else {
            sb = new StringBuilder(sido);
            if (!gugun.equals(sido) && !gugun.equals("")) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(gugun);
            }
            if (!dong.equals(gugun) && !dong.equals("")) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(dong);
            }

            if(sb.length() > 0) addressText.setText(sb.toString());
        }

        accuracyView = (TextView) findViewById(R.id.result_map_text_acc);
        accuracyView.setText(accuracyText);

        // Any nonzero status shows Play services' own error dialog instead of loading the map, so
        // onMapReady never runs and no markers appear.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext());
        if(status != 0)// 0 means Google Play services are available
        {
            GoogleApiAvailability.getInstance().getErrorDialog(this, status, 10).show();
        } else {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if(mapFragment != null)
            {
                // The map arrives later through onMapReady on this activity; if the fragment is
                // not found, no map is set up.
                mapFragment.getMapAsync ( this ) ;
            }
        }
    }
}
