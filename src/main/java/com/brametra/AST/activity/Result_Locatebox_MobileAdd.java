/*
 * Shows a four-cell grid of mobile test places (indoor, outdoor, car, bus) and applies the one
 * picked. onCreate reads the date, the caller tag and the optional key extras from the launching
 * intent. Each cell's click listener maps its position to a place name and numeric id. When the
 * caller tag is "startselectplace" it sets the place for a test about to start; otherwise it saves
 * the place to the record for that date and refreshes ResultListFragment's timeline. Both back
 * paths also start test preparation in the start flow, so that flow goes on whether or not a place
 * is picked.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;
import com.brametra.AST.check.CheckFragment;
import com.brametra.AST.check.ResultListFragment;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;

import java.io.Serializable;
import java.util.ArrayList;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

public class Result_Locatebox_MobileAdd extends Activity{
    Result_Locatebox_MobileAdd activity;
    Activity hostActivity = this;
    GridView gv;
    CustomButton bt;

    /**
     * Its length sets how many PlaceItem entries onCreate creates, and so the grid's cell count;
     * getView and the click listener handle only positions 0 to 3.
     */
    String[] placeKeys = { "indoor", "outdoor", "car", "bus" };

    ArrayList<PlaceItem> items = new ArrayList<PlaceItem>();

    Intent intent;
    String skey;
    String skeyId;
    String fromClass;
    String date;

    public class PlaceAdapter extends BaseAdapter {

        LayoutInflater inflater;
        /**
         * getCount reads the activity's items list directly; the list passed in is not stored.
         */
        public PlaceAdapter(ArrayList<PlaceItem> items) {
            inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, but the click listener is set again on every call, so it always
            // uses the current position.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.result_locatebox_add_list, parent, false);
            }

            CustomButton bt = (CustomButton)v.findViewById(R.id.imageView1);
            TextView tv = (TextView)v.findViewById(R.id.textView1);

            if(position==0){
                bt.setBackgroundResource(R.drawable.locatebox_add_indoor);
                tv.setText(getString(R.string.locatebox_add_indoor));
            }
            else if(position==1){
                bt.setBackgroundResource(R.drawable.locatebox_add_outdoor);
                tv.setText(getString(R.string.locatebox_add_outdoor));
            }else if(position==2){
                bt.setBackgroundResource(R.drawable.locatebox_add_car);
                tv.setText(getString(R.string.locatebox_add_car));
            }
            else if(position==3){
                bt.setBackgroundResource(R.drawable.locatebox_add_bus);
                tv.setText(getString(R.string.locatebox_add_bus));
            }

            bt.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    MainActivity.trackEvent(activity,"TestStartPopup_Placeicon_Mobile_Select");

                    String placeNm = "0";
                    String placeId = "0";

                    // These numeric ids match the ones Result_List_Graph.addBar maps to the same
                    // icons: indoor 10, outdoor 11, car 5, bus 6.
                    if(position == 0){
                        placeNm= "indoor";
                        placeId= "10";
                        // The check screen's icon is changed only when this screen was opened for
                        // the test that SpeedTester.timestampMs identifies, not for an older
                        // record.
                        if(SpeedTester.timestampMs.equals(date))
                            CheckFragment.placeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.result_list_where_indoor));
                    }
                    else if(position == 1){
                        placeNm= "outdoor";
                        placeId= "11";
                        if(SpeedTester.timestampMs.equals(date))
                            CheckFragment.placeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.result_list_where_ooutdoor));
                    }
                    else if(position == 2){
                        placeNm= "car";
                        placeId= "5";
                        if(SpeedTester.timestampMs.equals(date))
                            CheckFragment.placeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.result_list_where_car));
                    }
                    else if(position == 3){
                        placeNm= "bus";
                        placeId= "6";
                        if(SpeedTester.timestampMs.equals(date))
                            CheckFragment.placeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.result_list_where_bus));
                    }


                    // For "startselectplace" a test is waiting to start, so the place is set and
                    // preparation begins; any other caller edits the saved record for date and
                    // then updates the matching timeline entry.
                    if(fromClass.equals("startselectplace")){
                        SpeedTestActivity.setPlace(activity, placeNm, placeId);
                        CheckFragment.beginTestPreparation();
                    }else{
                        SpeedTestActivity.saveRecord(activity, placeNm, date, placeId, skey, skeyId);

                        ResultListFragment.timelineAdapter.updatePlaceByDate(date, placeId);
                        ResultListFragment.timelineAdapter.notifyDataSetChanged();
                    }
                    finish();
                }
            });

            return v;
        }
    }

    public class PlaceItem implements Serializable{
    }

    @Override
    public void onBackPressed() {
        MainActivity.trackEvent(activity,"TestStartPopup_Placeicon_Mobile_Back");

        // In the start flow, test preparation runs even when the user leaves without choosing a
        // place.
        if(fromClass.equals("startselectplace")){
            CheckFragment.beginTestPreparation();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_locatebox_mobileadd);

        activity = this;

        intent = getIntent();
        // date and classfrom must be in the extras, since toString is called on them directly;
        // skey and skey_id fall back to "" when absent.
        date = intent.getExtras().get("date").toString();
        fromClass    = intent.getExtras().get("classfrom").toString();
        if(intent.getExtras().get("skey")!=null){
            skey    = intent.getExtras().get("skey").toString();
        }
        else{
            skey = "";
        }

        if(intent.getExtras().get("skey_id")!=null){
            skeyId    = intent.getExtras().get("skey_id").toString();
        }
        else{
            skeyId = "";
        }

        // PlaceItem holds no data; the list only gives the adapter its count.
        for(int i = 0; i < placeKeys.length; i++) {
            PlaceItem item = new PlaceItem();
            items.add(item);
        }

        bt = (CustomButton)findViewById(R.id.locatebox_back);

        // Returning true consumes every touch event, so the button's normal click handling does
        // not run and the back action fires only on ACTION_UP.
        bt.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    MainActivity.trackEvent(activity,"TestStartPopup_Placeicon_Mobile_Back");

                    if(fromClass.equals("startselectplace")){
                        CheckFragment.beginTestPreparation();
                    }
                    finish();
                }
                return true;
            }
        });

        gv = (GridView)findViewById(R.id.gridView1);
        gv.setAdapter(new PlaceAdapter(items));
    }
}
