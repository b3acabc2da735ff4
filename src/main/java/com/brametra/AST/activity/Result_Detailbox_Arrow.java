/*
 * Shows the stored details of one speed-test result. onCreate copies values from the launching
 * intent's extras into a new SpeedResultStore, turning speeds, ping and byte counts into display
 * text. ResultListAdapter then reads that store and builds a list of section headers and key/value
 * rows from it. The static testResult is the state shared by the adapter, the map click listener
 * and the share check, so it must be filled before the adapter is built. A location header opens
 * Result_Detailbox_Map, the share button sends a text link built from a stored key, and the delete
 * button removes the record from the local results table by its db_id. Which buttons show depends
 * on the classfrom extra, the error reason and the measured rates.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;
import com.brametra.AST.check.ResultListFragment;

import app.speedtest.SpeedTestActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;

/**
 * Must be started with an intent that carries extras. Every read in onCreate calls getExtras()
 * directly, so an intent with no extras fails at the first lookup.
 */
public class Result_Detailbox_Arrow extends Activity {

    Context context;
    ListView resultList;
    Intent intent;

    CustomButton backButton;
    CustomButton deleteButton;
    CustomButton shareButton;

    String downloadAvg;
    String uploadAvg;

    /**
     * Row id of the shown record in the results table. The -1 start is replaced in onCreate by
     * getInt("db_id"), which yields 0 when that extra is missing. The delete and map actions read
     * it only when clicked.
     */
    int dbId=-1;

    /**
     * Static, so the record built by the latest onCreate is the one every listener and adapter of
     * this class reads. Opening a second instance replaces it for the first one as well.
     */
    public static SpeedResultStore testResult;
    /**
     * Running offset from slotZero for the sequential writes in onCreate.
     */
    int data_index;
    TextView titleView;

    String pingAvg;
    String ping_max;
    String addressText;
    String class_from;

    String download_max;
    String upload_max;
    String blink_rate;

    String ping_min;
    String ping_loss;

    /**
     * Formats the date extra as an epoch-millisecond count in the device's default time zone. A
     * missing date is treated as 0 and so formats as the epoch in local time.
     */
    SimpleDateFormat date_format_result = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");



    /**
     * Network mode text from the mode extra, left empty when the extra is missing. The adapter
     * compares it against WIFI, Wibro, WIFI+LTE, 5G, LTE, 3G and 2G to decide which network rows
     * to add.
     */
    String networkmode="";





    /**
     * Opens Result_Detailbox_Map for this record. getView attaches it to the map section header
     * (type 12) and to type 4 rows, and it reads testResult and dbId at click time.
     */
    View.OnClickListener mapClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            Intent intent = new Intent(context, Result_Detailbox_Map.class);

            // onCreate writes the latitude extra at offset 13 from slotZero and longitude at 14,
            // followed by sido, gugun and dong at 15 to 17. Those offsets match the numbers in
            // these getters' names.
            intent.putExtra("latitude", testResult.getSlotThirteen());
            intent.putExtra("longitude", testResult.getSlotFourteen());
            intent.putExtra("sido", testResult.getSlotFifteen());
            intent.putExtra("gugun", testResult.getSlotSixteen());
            intent.putExtra("dong", testResult.getSlotSeventeen());
            // The raw download and upload averages are passed here, not the formatted Mbps text
            // stored in the record.
            intent.putExtra("dn_avg",downloadAvg);
            intent.putExtra("up_avg",uploadAvg);
            intent.putExtra("mode",testResult.getSlotOne());
            intent.putExtra("accuracy", testResult.getSlotTwentyOne());
            intent.putExtra("errorReason", testResult.getSlotTwentyFive());

            intent.putExtra("address_fullname", testResult.getSlotAt(testResult.slotThirtyOne));
            intent.putExtra("address_countryname", testResult.getSlotAt(testResult.slotThirtyTwo));
            intent.putExtra("address_adminarea", testResult.getSlotAt(testResult.slotThirtyThree));
            intent.putExtra("address_locality", testResult.getSlotAt(testResult.slotThirtyFour));
            intent.putExtra("address_sublocality", testResult.getSlotAt(testResult.slotThirtyFive));
            intent.putExtra("address_thoroughfare", testResult.getSlotAt(testResult.slotThirtySix));

            String adresscheck;
            // adresscheck is "0" only when admin area, locality and sub-locality are all empty,
            // the same test the adapter uses to fall back to the sido/gugun/dong address. Any one
            // non-empty part gives "1".
            if (testResult.resultValues[testResult.slotThirtyThree].equals("") && testResult.resultValues[testResult.slotThirtyFour].equals("") && testResult.resultValues[testResult.slotThirtyFive].equals("")) {
                adresscheck = "0";
            } else {
                adresscheck = "1";
            }

            intent.putExtra("adresscheck", adresscheck);

            // dbId is read when the click happens, so the map screen gets the value assigned near
            // the end of onCreate.
            intent.putExtra("db_id", dbId);

            startActivity(intent);

        }
    };


    /**
     * Back closes the screen with a slide-right transition. overridePendingTransition comes after
     * finish() so that it applies to this closing transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Slide-left entry animation, mirrored by the slide-right exit that every close path in
        // this class uses.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        setContentView(R.layout.result_detailbox_arrow);

        // Kept so the anonymous listeners and the adapter can build dialogs, intents and helpers
        // without naming the outer class.
        this.context = this;

        backButton = ( CustomButton ) findViewById(R.id.result_detail_back);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }

        });

        // Tapping the title closes the screen exactly like the back button does.
        titleView = ( TextView ) findViewById(R.id.locatebox_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        deleteButton = ( CustomButton ) findViewById(R.id.result_detail_delete);
        deleteButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The record is deleted only after the user confirms. Cancelling just records an
                // analytics event and leaves the screen open.
                new AlertDialog.Builder(context)

                        .setTitle(getResources().getString(R.string.delete_dialog_title))
                        .setMessage(getResources().getString(R.string.delete_dialog_msg))
                        .setPositiveButton(getResources().getString(R.string.check_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The full schema is passed along with the table name "BRAMETRA",
                                // and the helper is closed right after the single delete.
                                SqlTableHelper sqlHelper = new SqlTableHelper(context,
                                        "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)",
                                        "BRAMETRA");
                                sqlHelper.open();

                                // Removes the row whose id column equals dbId. With a missing
                                // db_id extra, that is id 0.
                                sqlHelper.deleteByLong("id", dbId);

                                sqlHelper.close();
                                // The static filter reset on the result list runs after the delete
                                // and before this screen closes.
                                ResultListFragment.resetFilters();


                                finish();
                                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.check_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                MainActivity.trackEvent(context, "DeleteAlert_Cancel");

                            }
                        })
                        .show();
            }

        });

        shareButton = ( CustomButton ) findViewById(R.id.result_detail_share);
        shareButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Sharing needs the key stored at slotThirtyEight from the skey_id extra. With an
                // empty key the tap does nothing, and onCreate also hides the button in that case.
                if(!testResult.resultValues[testResult.slotThirtyEight].equals("")){
                    // 공유
                    Intent intent = new Intent();
                    // ACTION_SEND with type text/plain lets any app that accepts plain text
                    // receive the message and link. startActivity is called directly, without a
                    // chooser.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "'나의 모바일 인터넷 속도측정 결과는? 스피디 앱으로 모바일 인터넷 속도를 확인하세요.'" +
                                    "\n" +
                                    "https://share.speedy.example/app/select/" + testResult.resultValues[testResult.slotThirtyEight]
                    );
                    intent.setType("text/plain");
                    startActivity(intent);
                }



            }

        });


        intent = getIntent();

        // classfrom decides the layout: "checkfragment" hides delete, while any other value or a
        // missing extra shows it.
        class_from = intent.getExtras().get("classfrom")==null?"":intent.getExtras().get("classfrom").toString();

        if(class_from.equals("checkfragment")){
            deleteButton.setVisibility(View.GONE);
            // With delete gone, share gets new params that pin it to the parent's right edge,
            // vertically centred, with a right margin of 10 pixels. These replace whatever rules
            // the layout gave it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin=10;

            shareButton.setLayoutParams(params);

        }else{
            deleteButton.setVisibility(View.VISIBLE);
        }




        // A new store is created on every onCreate and replaces the previous static record before
        // any value is written.
        testResult = new SpeedResultStore();

        // From here on, each value goes into the slot after the previous one, starting at
        // slotZero. The getters in the adapter and in mapClickListener read fixed slots, so
        // adding, removing or reordering a write shifts every later field.
        int column_date = testResult.slotZero;

        // Offsets in write order: 0 date, 1 mode, 2 download, 3 upload, 4 blink rate, 5 to 8 ping
        // average, max, min and loss, 9 consumed data, 10 network type, 11 signal, 12 area, 13 and
        // 14 latitude and longitude, 15 to 17 sido, gugun and dong, 18 to 20 local IP, server IP
        // and provider, 21 accuracy, 22 and 23 AP MAC and SSID, 24 mobile quality info, 25 error
        // reason, 26 total bytes.
        data_index = 0;


        // A missing date is taken as "0". A non-numeric date makes parseLong throw, and the slot
        // then shows "-".
        String date = intent.getExtras().get("date")==null?"0":intent.getExtras().get("date").toString();


        try{
            testResult.resultValues[column_date + data_index] = date_format_result.format(new Date(Long.parseLong(date)));
        }catch(NumberFormatException e){
            testResult.resultValues[column_date + data_index] = "-";
        }
        data_index++;

        // A missing mode extra keeps the current networkmode, which starts out empty.
        networkmode = intent.getExtras().get("mode")==null?networkmode:intent.getExtras().get("mode").toString();

        testResult.resultValues[column_date + data_index] =networkmode;
        data_index++;

        // dn_avg is divided by 1,000,000 for the Mbps figure and by 8,000,000 for the MB/s figure.
        // Each figure gets 2, 1 or 0 decimals depending on whether its quotient is below 10, below
        // 100 or larger. For example, 28000000 gives 28 and 3.5, so the text becomes "28.0 Mbps (
        // 3.50 MB/s)", with the %5 width padding the second number to five characters.
        downloadAvg = intent.getExtras().get("dn_avg")==null?"0":intent.getExtras().get("dn_avg").toString();

        if(ParseUtils.parseFloatOrZero(downloadAvg)/1000000<10){
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(downloadAvg)/1000000)+" Mbps (";
        }else if(ParseUtils.parseFloatOrZero(downloadAvg)/1000000<100){
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(downloadAvg)/1000000)+" Mbps (";
        }else{
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(downloadAvg)/1000000)+" Mbps (";
        }

        // The MB/s half is appended to the same slot, so data_index must not move until both
        // halves are written.
        if(ParseUtils.parseFloatOrZero(downloadAvg)/8000000<10){
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.2f",ParseUtils.parseFloatOrZero(downloadAvg)/8000000)+" MB/s)";
        }else if(ParseUtils.parseFloatOrZero(downloadAvg)/8000000<100){
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.1f",ParseUtils.parseFloatOrZero(downloadAvg)/8000000)+" MB/s)";
        }else{
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.0f",ParseUtils.parseFloatOrZero(downloadAvg)/8000000)+" MB/s)";
        }


        // Advanced only now, after both halves of the download text. The upload value follows the
        // same two-step pattern at offset 3.
        data_index++;
        uploadAvg =  intent.getExtras().get("up_avg")==null?"0":intent.getExtras().get("up_avg").toString();

        if(ParseUtils.parseFloatOrZero(uploadAvg)/1000000<10){
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(uploadAvg)/1000000)+" Mbps (";
        }else if(ParseUtils.parseFloatOrZero(uploadAvg)/1000000<100){
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(uploadAvg)/1000000)+" Mbps (";
        }else{
            testResult.resultValues[column_date + data_index] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(uploadAvg)/1000000)+" Mbps (";
        }


        if(ParseUtils.parseFloatOrZero(uploadAvg)/8000000<10){
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.2f",ParseUtils.parseFloatOrZero(uploadAvg)/8000000)+" MB/s)";
        }else if(ParseUtils.parseFloatOrZero(uploadAvg)/8000000<100){
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.1f",ParseUtils.parseFloatOrZero(uploadAvg)/8000000)+" MB/s)";
        }else{
            testResult.resultValues[column_date + data_index] += ParseUtils.formatFloat("%5.0f",ParseUtils.parseFloatOrZero(uploadAvg)/8000000)+" MB/s)";
        }


        data_index++;
        //최대속도
        download_max = intent.getExtras().get("downmax")==null?"0":intent.getExtras().get("downmax").toString();
        // Maximum speeds go to fixed slots whose indexes come from
        // SpeedTestActivity.testState.resultBuffer, not from testResult, and they do not advance
        // data_index. That static test state must exist when this screen opens. Only Mbps is
        // shown, using the same 10/100 decimal rule.
        if(ParseUtils.parseFloatOrZero(download_max)/1000000<10){
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentySeven] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(download_max)/1000000)+" Mbps ";
        }else if(ParseUtils.parseFloatOrZero(download_max)/1000000<100){
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentySeven] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(download_max)/1000000)+" Mbps ";
        }else{
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentySeven] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(download_max)/1000000)+" Mbps ";
        }

        //업로드 최대속도
        upload_max = intent.getExtras().get("upmax")==null?"0":intent.getExtras().get("upmax").toString();

        // Same rule for the upload maximum, e.g. 5500000 gives "5.50 Mbps " with a trailing space.
        if(ParseUtils.parseFloatOrZero(upload_max)/1000000<10){
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentyEight] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(upload_max)/1000000)+" Mbps ";
        }else if(ParseUtils.parseFloatOrZero(upload_max)/1000000<100){
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentyEight] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(upload_max)/1000000)+" Mbps ";
        }else{
            testResult.resultValues[SpeedTestActivity.testState.resultBuffer.slotTwentyEight] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(upload_max)/1000000)+" Mbps ";
        }



        //깜빡임 속도
        blink_rate = intent.getExtras().get("blink_rate")==null?"0":intent.getExtras().get("blink_rate").toString();


        // Blink rate is formatted without a unit. It is the first write that advances data_index
        // inside the index expression, and it lands at offset 4, right after upload.
        if(ParseUtils.parseFloatOrZero(blink_rate)<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(blink_rate));
        }else if(ParseUtils.parseFloatOrZero(blink_rate)<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(blink_rate));
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(blink_rate));
        }



        //핑
        pingAvg = intent.getExtras().get("ping_avg")==null?"0":intent.getExtras().get("ping_avg").toString();

        // Ping values use the same decimal rule on the raw number with " ms" appended. For
        // example, 150 gives "150 ms" and 42 gives "42.0 ms".
        if(ParseUtils.parseFloatOrZero(pingAvg)<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(pingAvg))+" ms";
        }else if(ParseUtils.parseFloatOrZero(pingAvg)<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(pingAvg))+" ms";
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(pingAvg))+" ms";
        }





        ping_max = intent.getExtras().get("ping_max")==null?"0":intent.getExtras().get("ping_max").toString();

        if(ParseUtils.parseFloatOrZero(ping_max)<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(ping_max))+" ms";
        }else if(ParseUtils.parseFloatOrZero(ping_max)<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(ping_max))+" ms";
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(ping_max))+" ms";
        }


        ping_min = intent.getExtras().get("ping_min")==null?"0":intent.getExtras().get("ping_min").toString();

        if(ParseUtils.parseFloatOrZero(ping_min)<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.2f",ParseUtils.parseFloatOrZero(ping_min))+" ms";
        }else if(ParseUtils.parseFloatOrZero(ping_min)<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.1f",ParseUtils.parseFloatOrZero(ping_min))+" ms";
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.0f",ParseUtils.parseFloatOrZero(ping_min))+" ms";
        }



        ping_loss = intent.getExtras().get("ping_loss")==null?"0":intent.getExtras().get("ping_loss").toString();

        // Loss is parsed as an integer. When that integer is zero, the raw extra text is kept as
        // is, so "0" shows "0 %". Otherwise the integer goes through the float patterns, so 3
        // shows "3.00 %".
        if(ParseUtils.parseIntOrZero(ping_loss)==0){
            testResult.resultValues[column_date + data_index++] = ping_loss+" %";
        }else if(ParseUtils.parseIntOrZero(ping_loss)<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.2f",ParseUtils.parseIntOrZero(ping_loss))+" %";
        }else if(ParseUtils.parseIntOrZero(ping_loss)<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.1f",ParseUtils.parseIntOrZero(ping_loss))+" %";
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%.0f",ParseUtils.parseIntOrZero(ping_loss))+" %";
        }


        // The remaining extras are copied as text. A missing one becomes an empty string, except
        // accuracy and errorReason, which default to "0".
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("consumed_data")==null?"":intent.getExtras().get("consumed_data").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("network_type")==null?"":intent.getExtras().get("network_type").toString();
        // The dBm unit is added only when the signal extra exists, so a missing value stays an
        // empty string rather than " dBm".
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("signal_strength")==null?"":intent.getExtras().get("signal_strength").toString()+" dBm";
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("area")==null?"":intent.getExtras().get("area").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("latitude")==null?"":intent.getExtras().get("latitude").toString();
        testResult.resultValues[column_date + data_index++] =intent.getExtras().get("longitude")==null?"":intent.getExtras().get("longitude").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("sido")==null?"":intent.getExtras().get("sido").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("gugun")==null?"":intent.getExtras().get("gugun").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("dong")==null?"":intent.getExtras().get("dong").toString();

        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("localip")==null?"":intent.getExtras().get("localip").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("serverip")==null?"":intent.getExtras().get("serverip").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("provider")==null?"":intent.getExtras().get("provider").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("accuracy")==null?"0":intent.getExtras().get("accuracy").toString();

        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("apmac")==null?"":intent.getExtras().get("apmac").toString();
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("ssid")==null?"":intent.getExtras().get("ssid").toString();

        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("mobile_quality_info")==null?"":intent.getExtras().get("mobile_quality_info").toString();
        // The error reason at offset 25 drives both the share rule below and the status row built
        // by the adapter's type 5.
        testResult.resultValues[column_date + data_index++] = intent.getExtras().get("errorReason")==null?"0":intent.getExtras().get("errorReason").toString();

        String total_byte = intent.getExtras().get("totalbyte")==null?"0":intent.getExtras().get("totalbyte").toString();

        // Total bytes are shown in MB (divided by 1,000,000) with the same decimal rule and a
        // width of five, e.g. 4500000 gives " 4.50 MB". This is the last sequential write, at
        // offset 26.
        if(ParseUtils.parseFloatOrZero(total_byte)/1000000<10){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%5.2f",ParseUtils.parseFloatOrZero(total_byte)/1000000)+" MB";
        }else if(ParseUtils.parseFloatOrZero(total_byte)/1000000<100){
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%5.1f",ParseUtils.parseFloatOrZero(total_byte)/1000000)+" MB";
        }else{
            testResult.resultValues[column_date + data_index++] = ParseUtils.formatFloat("%5.0f",ParseUtils.parseFloatOrZero(total_byte)/1000000)+" MB";
        }

        // From here on, every value goes to a named slot, so these writes do not depend on
        // data_index.
        testResult.resultValues[testResult.slotTwentyNine] = intent.getExtras().get("telecom")==null?"":intent.getExtras().get("telecom").toString();
        testResult.resultValues[testResult.slotThirty] = intent.getExtras().get("place")==null?"":intent.getExtras().get("place").toString();


        // The address parts feed both the adapter's address row and the adresscheck flag sent to
        // the map screen.
        testResult.resultValues[testResult.slotThirtyOne] = intent.getExtras().get("address_fullname")==null?"":intent.getExtras().get("address_fullname").toString();
        testResult.resultValues[testResult.slotThirtyTwo] = intent.getExtras().get("address_countryname")==null?"":intent.getExtras().get("address_countryname").toString();
        testResult.resultValues[testResult.slotThirtyThree] = intent.getExtras().get("address_adminarea")==null?"":intent.getExtras().get("address_adminarea").toString();
        testResult.resultValues[testResult.slotThirtyFour] = intent.getExtras().get("address_locality")==null?"":intent.getExtras().get("address_locality").toString();
        testResult.resultValues[testResult.slotThirtyFive] = intent.getExtras().get("address_sublocality")==null?"":intent.getExtras().get("address_sublocality").toString();
        testResult.resultValues[testResult.slotThirtySix] = intent.getExtras().get("address_thoroughfare")==null?"":intent.getExtras().get("address_thoroughfare").toString();


        // Share key. An empty value hides the share button below and disables its tap.
        testResult.resultValues[testResult.slotThirtyEight] = intent.getExtras().get("skey_id")==null?"":intent.getExtras().get("skey_id").toString();


        float databoxPingRate = 0.0f;

        // A rate counts as measured only when its raw text is a plain non-negative decimal such as
        // "12" or "12.5". Anything else, including an empty string, a sign or an exponent, gives
        // 0.
        databoxPingRate = pingAvg == null ? 0 : pingAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(pingAvg) : 0 ;

        float databoxDownloadRate = 0.0f;

        databoxDownloadRate = downloadAvg == null ? 0 : downloadAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(downloadAvg) : 0 ;

        float databoxUploadRate = 0.0f;

        databoxUploadRate = uploadAvg == null ? 0 : uploadAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(uploadAvg) : 0 ;

        Boolean ShareState = false;

        // results with error reason 6 or 5 are never shared; others need reason 0 or all rates measured
        if(!testResult.getSlotTwentyFive().equals("6") && !testResult.getSlotTwentyFive().equals("5") && (testResult.getSlotTwentyFive().equals("0") || ((databoxPingRate >0)&&(databoxDownloadRate >0)&&(databoxUploadRate >0)))){

            ShareState = true;
        }




        // Share is hidden when the shareable rule above fails, when there is no share key, or when
        // the screen was opened from checkfragment while SpeedTestActivity.networkWarning is set
        // or the error reason is "11". INVISIBLE keeps the button's space in the layout, unlike
        // the GONE used for delete.
        if(!ShareState || testResult.resultValues[testResult.slotThirtyEight].equals("") || (class_from.equals("checkfragment") && ((SpeedTestActivity.networkWarning)||testResult.getSlotTwentyFive().equals("11"))) ){

            shareButton.setVisibility(View.INVISIBLE);
        }else{

            shareButton.setVisibility(View.VISIBLE);
        }

        // Assigned after the listeners are attached. They read dbId only when clicked, so this
        // assignment is the value they see.
        dbId = intent.getExtras().getInt("db_id");

        resultList = (ListView) findViewById(R.id.result_detail_list);

        // Built last, because its constructor reads testResult, networkmode and the rate strings
        // filled in above.
        ResultListAdapter adapter = new ResultListAdapter(context);
        resultList.setAdapter(adapter);


    }


    /**
     * Holds the rows in parallel lists filled once in the constructor. getView switches on each
     * row's view type: 11 plain section header, 12 header that opens the map, 0 grey key with
     * white value, 1 to 3 coloured key and value, 4 key with a value that opens the map, 5
     * measurement status.
     */
    private class ResultListAdapter extends BaseAdapter {

        /**
         * The three lists grow together through addItem, so one position indexes the same row in
         * each.
         */
        private ArrayList<Integer> m_listViewType = new ArrayList<Integer>();
        private ArrayList<String> m_listTitle = new ArrayList<String>();
        private ArrayList<String> m_listValue = new ArrayList<String>();


        public ResultListAdapter(Context mContext) {

            super();

            m_listTitle.clear();
            m_listValue.clear();

            // Rows appear in the order they are added: status and results, then network details,
            // then device and location.
            addItem(11, "Section", getResources().getString(R.string.result_detail_item1));
            // The status row carries the raw error reason as its value. getView's type 5 turns
            // that reason into a coloured message.
            addItem(5, getResources().getString(R.string.result_detail_item2), testResult.getSlotTwentyFive());
            addItem(0, getResources().getString(R.string.result_detail_item3), testResult.getSlotZero() );
            addItem(0, getResources().getString(R.string.result_detail_item4), testResult.getSlotOne() );
            // Types 1, 2 and 3 give these three result rows their own key and value colours in
            // getView.
            addItem(1, getResources().getString(R.string.result_detail_item5), testResult.getSlotTwo() );
            addItem(2, getResources().getString(R.string.result_detail_item7),  testResult.getSlotThree() );
            addItem(3, getResources().getString(R.string.result_detail_item9),  testResult.getSlotFive() );
            addItem(0, getResources().getString(R.string.result_detail_item10),  testResult.getSlotSix() );
            addItem(0, getResources().getString(R.string.result_detail_item11),  testResult.getSlotSeven() );
            addItem(0, getResources().getString(R.string.result_detail_item12),  testResult.getSlotEight() );
            addItem(0, getResources().getString(R.string.result_detail_item30),  testResult.getSlotTwentySix() );

            addItem(11, "Section", getResources().getString(R.string.result_detail_item13));

            addItem(0, getResources().getString(R.string.result_detail_item14), testResult.getSlotAt(testResult.slotFortyFour) );

            // Wi-Fi-style modes add the slot twenty-three row when it is not empty. WIFI+LTE also
            // qualifies for the cellular block below, so it can get both rows.
            if(networkmode.equals("WIFI") || networkmode.equals("Wibro") || networkmode.equals("WIFI+LTE")){

                if(!testResult.getSlotTwentyThree().equals("")){
                    addItem(0, getResources().getString(R.string.result_detail_item29), testResult.getSlotTwentyThree() );
                }

            }

            if(networkmode.equals("5G") || networkmode.equals("LTE") || networkmode.equals("3G") || networkmode.equals("2G") || networkmode.equals("WIFI+LTE")){

                // This check reads the live SpeedTestActivity.cellInfoText, not the stored
                // record, even though the value shown comes from testResult.
                if(!SpeedTestActivity.cellInfoText.equals("")){
                    addItem(0, getResources().getString(R.string.result_detail_item15), testResult.getSlotTwentyTwo() );
                }

            }

            // The slot eighteen and slot nineteen rows are added only when non-empty, whatever the
            // mode.
            if(!testResult.getSlotEighteen().equals("")){
                addItem(0, getResources().getString(R.string.result_detail_item16), testResult.getSlotEighteen() );
            }

            if(!testResult.getSlotNineteen().equals("")){
                addItem(0, getResources().getString(R.string.result_detail_item17), testResult.getSlotNineteen() );
            }

            if(networkmode.equals("WIFI") || networkmode.equals("Wibro") || networkmode.equals("WIFI+LTE")){

                // For Wi-Fi-style modes only, the slot twelve row is added when non-empty.
                // onCreate writes the area extra at that offset.
                if(!testResult.getSlotAt(testResult.slotTwelve).equals("")){
                    addItem(0 ,getResources().getString(R.string.result_detail_item18), testResult.getSlotAt(testResult.slotTwelve) );
                }

            }



            // The device section describes the phone running this screen, taken from
            // android.os.Build, not values stored with the record.
            addItem(11, "Section", getResources().getString(R.string.result_detail_item19));
            addItem(0, getResources().getString(R.string.result_detail_item20), "" + android.os.Build.BRAND+" / "+android.os.Build.MODEL );
            addItem(0, getResources().getString(R.string.result_detail_item21), "Android / "+ android.os.Build.VERSION.RELEASE);

            String adminArea = testResult.resultValues[testResult.slotThirtyThree];
            String locality = testResult.resultValues[testResult.slotThirtyFour];
            String subLocality = testResult.resultValues[testResult.slotThirtyFive];

            // With no admin area, locality or sub-locality, the address falls back to the sido,
            // gugun and dong slots joined by spaces. If the sido slot holds "foreign_Locality",
            // only the header and the coordinates are added.
            if(adminArea.equals("") && locality.equals("") && subLocality.equals("")){

                // without usable coordinates the location section is left out
                if(testResult.getSlotThirteen().equals("") || testResult.getSlotFourteen().equals("") || testResult.getSlotThirteen().equals("0") || testResult.getSlotFourteen().equals("0") || testResult.getSlotThirteen().equals("0.0") || testResult.getSlotFourteen().equals("0.0")){
                    // Returning ends the constructor, so neither the location header nor the
                    // latitude and longitude rows are added. Coordinates that are empty, "0" or
                    // "0.0" count as missing, while other spellings of zero such as "0.00" pass.
                    return;
                }

                addItem(12, "Section", getResources().getString(R.string.result_detail_item22));
                if (!testResult.getSlotFifteen().equals("foreign_Locality")) {
                    addressText = testResult.getSlotFifteen()+" "+testResult.getSlotSixteen()+" "+testResult.getSlotSeventeen();
                    addItem(0, getResources().getString(R.string.result_detail_item23), addressText );
                    addItem(0, getResources().getString(R.string.result_detail_item31), "" + testResult.getSlotTwentyOne()+" m" );
                }

            } else {

                // Same coordinate check as in the fallback branch, with the same early return.
                if(testResult.getSlotThirteen().equals("") || testResult.getSlotFourteen().equals("") || testResult.getSlotThirteen().equals("0") || testResult.getSlotFourteen().equals("0") || testResult.getSlotThirteen().equals("0.0") || testResult.getSlotFourteen().equals("0.0")){
                    return;
                }

                addItem(12, "Section", getResources().getString(R.string.result_detail_item22));
                addressText = "";

                // Parts are joined with single spaces. A locality equal to the admin area is
                // skipped, and so is a sub-locality equal to the locality. For example, "A", "A",
                // "B" gives "A B". An empty admin area with locality "C" gives "C" with no leading
                // space, because the builder is still empty.
                StringBuilder addressTextBuilder = new StringBuilder(adminArea);

                if(!locality.equals(adminArea) && !locality.equals("")) {
                    addressTextBuilder.append(addressTextBuilder.length() > 0 ? " " : ""); // 공백을 추가하는 부분
                    addressTextBuilder.append(locality);
                }

                if(!subLocality.equals(locality) && !subLocality.equals("")) {
                    addressTextBuilder.append(addressTextBuilder.length() > 0 ? " " : ""); // 공백을 추가하는 부분
                    addressTextBuilder.append(subLocality);
                }


                addressText = addressTextBuilder.toString();
                addItem(0, getResources().getString(R.string.result_detail_item23), addressText );
                addItem(0, getResources().getString(R.string.result_detail_item31), "" + testResult.getSlotTwentyOne()+" m" );

            }


            // Reached only when the coordinate check passed, so these rows always follow a
            // location header.
            addItem(0, getResources().getString(R.string.result_detail_item24), testResult.getSlotThirteen() );
            addItem(0, getResources().getString(R.string.result_detail_item25), testResult.getSlotFourteen() );



        }

        /**
         * Appends to all three lists at once, keeping their positions aligned.
         */
        private void addItem(int Type, String title, String value) {


            m_listViewType.add(Type);
            m_listTitle.add(title);
            m_listValue.add(value);
        }

        /**
         * Every row starts with all optional parts hidden. Each getView case then reveals only the
         * views its type uses.
         */
        public void hideItemViews(View current_view)
        {
            ((TextView)current_view.findViewById(R.id.result_detail_item_title)).setVisibility(View.GONE);

            ((TextView)current_view.findViewById(R.id.result_detail_item_key)).setVisibility(View.GONE);
            ((TextView)current_view.findViewById(R.id.result_detail_item_key_value)).setVisibility(View.GONE);
            ((TextView)current_view.findViewById(R.id.result_detail_item_where_value)).setVisibility(View.GONE);

            ((ImageView)current_view.findViewById(R.id.result_detail_item_key_arrow)).setVisibility(View.GONE);
        }


        /**
         * The row count comes from the title list, which has the same length as the other two.
         */
        @Override
        public int getCount() {return m_listTitle.size();}

        /**
         * Rows are addressed by position only. No item object or stable id is exposed.
         */
        @Override
        public Object getItem(int position) {return null;}

        @Override
        public long getItemId(int position) { return 0;}


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is ignored, so each row is
            // built from the fresh layout with no leftover state.
            LayoutInflater mInflater = (LayoutInflater) Result_Detailbox_Arrow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.result_detailbox_arrow_item, null);

            hideItemViews(view);

            RelativeLayout BaseView = (RelativeLayout) view.findViewById(R.id.result_detail_item_Base);

            int viewType = m_listViewType.get(position);

            TextView txt_key;
            TextView txt_key_value;
            int color;

            switch(viewType)
            {
                case 11: // section title

                    TextView txt = ((TextView)view.findViewById(R.id.result_detail_item_title));
                    txt.setVisibility(View.VISIBLE);
                    txt.setText( m_listValue.get(position));

                    break;

                case 12: // section title that opens the map

                    TextView txt_map = ((TextView)view.findViewById(R.id.result_detail_item_title));
                    txt_map.setVisibility(View.VISIBLE);
                    txt_map.setText(m_listValue.get(position));

                    ImageView mapIcon = ((ImageView)view.findViewById(R.id.result_detail_item_key_arrow));
                    mapIcon.setVisibility(View.VISIBLE);

                    // The whole header row is clickable, not just the arrow icon.
                    view.setOnClickListener(mapClickListener);

                    break;

                case 4:

                    // Clearing the background resource removes the layout's background for value
                    // rows, while section headers keep it.
                    BaseView.setBackgroundResource(0);
                    txt_key = ((TextView)view.findViewById(R.id.result_detail_item_key));
                    txt_key.setVisibility(View.VISIBLE);
                    txt_key.setText( m_listTitle.get(position));

                    TextView wherevalue = (TextView)view.findViewById(R.id.result_detail_item_where_value);
                    wherevalue.setVisibility(View.VISIBLE);
                    wherevalue.setText(m_listValue.get(position));

                    ((ImageView)view.findViewById(R.id.result_detail_item_key_arrow)).setVisibility(View.VISIBLE);

                    view.setOnClickListener(mapClickListener);

                    break;

                case 0:

                    BaseView.setBackgroundResource(0);

                    txt_key = ((TextView)view.findViewById(R.id.result_detail_item_key));
                    txt_key.setVisibility(View.VISIBLE);
                    txt_key.setText( m_listTitle.get(position));
                    txt_key.setTextColor(0xffa8a9aa);

                    txt_key_value = ((TextView)view.findViewById(R.id.result_detail_item_key_value));
                    txt_key_value.setVisibility(View.VISIBLE);
                    txt_key_value.setText( m_listValue.get(position) );
                    txt_key_value.setTextColor(0xffffffff);

                    break;

                case 1:
                case 2:
                case 3:

                    if(viewType == 1) {
                        color = 0xffff9091;
                    } else if(viewType == 2) {
                        color = 0xff6adaf2;
                    } else {
                        color = 0xff13e7d5;
                    }

                    BaseView.setBackgroundResource(0);
                    txt_key = ((TextView)view.findViewById(R.id.result_detail_item_key));
                    txt_key.setVisibility(View.VISIBLE);
                    txt_key.setText( m_listTitle.get(position));
                    txt_key.setTextColor(color);

                    txt_key_value = ((TextView)view.findViewById(R.id.result_detail_item_key_value));
                    txt_key_value.setVisibility(View.VISIBLE);
                    txt_key_value.setText( m_listValue.get(position) );
                    txt_key_value.setTextColor(color);

                    break;

                case 5: // measurement status

                    BaseView.setBackgroundResource(0);

                    txt_key = ((TextView)view.findViewById(R.id.result_detail_item_key));
                    txt_key.setVisibility(View.VISIBLE);
                    txt_key.setText( m_listTitle.get(position));
                    txt_key.setTextColor(0xffa8a9aa);

                    txt_key_value = ((TextView)view.findViewById(R.id.result_detail_item_key_value));
                    txt_key_value.setVisibility(View.VISIBLE);

                    // The rates are re-parsed here with the same regex rule as in onCreate, from
                    // the same outer fields.
                    float databoxPingRate = 0.0f;
                    databoxPingRate = pingAvg == null ? 0 : pingAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(pingAvg) : 0 ;

                    float databoxDownloadRate = 0.0f;
                    databoxDownloadRate = downloadAvg == null ? 0 : downloadAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(downloadAvg) : 0 ;

                    float databoxUploadRate = 0.0f;
                    databoxUploadRate = uploadAvg == null ? 0 : uploadAvg.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(uploadAvg) : 0 ;

                    boolean completed = false;
                    String errorReason = m_listValue.get(position) == null ? "0" : m_listValue.get(position);


                    // A result counts as completed when its reason is not "6" and it is either
                    // "0", "5" or "11", or all three rates are positive. This differs from the
                    // share rule in onCreate, so a result with reason "5" shows as completed while
                    // its share button stays hidden.
                    if(!errorReason.equals("6") && (errorReason.equals("0") || errorReason.equals("5") || errorReason.equals("11") || ((databoxPingRate >0)&&(databoxDownloadRate >0)&&(databoxUploadRate >0)))){

                        completed = true;
                    }

                    if(completed){

                        // Opened from checkfragment with SpeedTestActivity.networkWarning set, a
                        // completed result shows a fixed red network-change message instead of the
                        // green success text.
                        if(class_from.equals("checkfragment") && SpeedTestActivity.networkWarning) {

                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText("측정 중, 네트워크 변경");

                        }else{
                            txt_key_value.setTextColor(Color.rgb(0, 205, 94));
                            txt_key_value.setText(getResources().getString(R.string.result_detail_item26));

                        }

                    }else{

                        // Incomplete results show a red message chosen by the reason. "6" and any
                        // reason without its own branch use string resources. "8", "9" and "10"
                        // use fixed messages about a network failure during ping, download and
                        // upload.
                        if( m_listValue.get(position).equals("6") ){
                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText(getResources().getString(R.string.result_detail_item28));

                        }else if( m_listValue.get(position).equals("8") ){

                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText("Ping 측정 중, 네트워크 장애 발생");

                        }else if( m_listValue.get(position).equals("9") ){

                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText("다운로드 측정 중, 네트워크 장애 발생");

                        }else if( m_listValue.get(position).equals("10") ){

                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText("업로드 측정 중, 네트워크 장애 발생");

                        }else{
                            txt_key_value.setTextColor(Color.rgb(255, 0, 0));
                            txt_key_value.setText(getResources().getString(R.string.result_detail_item27));

                        }

                    }

                    break;

                // Unknown types leave every optional view hidden, which gives a blank row.
                default:
                    break;

            }



            return view;
        }


    }
}
