/*
 * Shows a grid of place icons for a Wi-Fi test result and, on a tap, records the chosen place and
 * closes. onCreate reads the result's date, an origin tag and the optional keys and BSSID from the
 * launching intent. It then fills placelist with one empty item per entry of placeNames and hands
 * the list to PlaceIconAdapter. Each cell's click handler maps its position to a place name and
 * code, then updates the shared timeline adapter and, for the latest test only, the icon in
 * CheckFragment. classFrom decides whether the place is set for a test about to start or saved
 * onto an existing record.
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

public class Result_Locatebox_WifiAdd extends Activity {

	/**
	 * Set to this instance in onCreate; the inner handlers use it as the Context for tracking,
	 * resources and the calls that store the place.
	 */
	Result_Locatebox_WifiAdd ownerActivity;
	Activity activity = this;

	/**
	 * Filled from intent extras in onCreate; date is also compared with SpeedTester.timestampMs to
	 * tell whether this result is the latest test.
	 */
	String date, skey, skeyId, bssid, classFrom;
	Intent intent;

	CustomButton buttonBack;

	GridView gridView;

	/**
	 * Only its length is used, and it fixes the grid at nine cells; the labels shown come from
	 * string resources chosen by position.
	 */
	String[] placeNames = { "home", "office", "gong", "street",
			"car", "bus", "mountain", "sea", "etc" };

	/**
	 * Carries no data; each instance only stands for one grid cell.
	 */
	public class PlaceItem implements Serializable {

	}

	ArrayList<PlaceItem> placelist = new ArrayList<PlaceItem>();

	/**
	 * Serves one cell per entry of the outer placelist; the constructor argument is not stored, so
	 * getCount reads the outer field.
	 */
	public class PlaceIconAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public PlaceIconAdapter(ArrayList<PlaceItem> placelist) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return placelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than an item, as getItemId does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; its icon, label and click listener are all set
			// again below, so nothing from its old position carries over.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.result_locatebox_add_list, parent, false);

			}

			CustomButton ivImage = (CustomButton)convertView.findViewById(R.id.imageView1);
			TextView tvText = (TextView)convertView.findViewById(R.id.textView1);

			// Positions 0 to 8 pick the matching icon and label; any other position would leave a
			// recycled view's old content in place.
			if (position == 0){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_home);
				tvText.setText(getString(R.string.locatebox_add_home));
			}else if (position == 1){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_office);
				tvText.setText(getString(R.string.locatebox_add_office));
			}else if (position == 2){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_gong);
				tvText.setText(getString(R.string.locatebox_add_gong));
			}else if (position == 3){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_str);
				tvText.setText(getString(R.string.locatebox_add_str));
			}else if (position == 4){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_car);
				tvText.setText(getString(R.string.locatebox_add_car));
			}else if (position == 5){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_bus);
				tvText.setText(getString(R.string.locatebox_add_bus));
			}else if (position == 6){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_moun);
				tvText.setText(getString(R.string.locatebox_add_moun));
			}else if (position == 7){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_sea);
				tvText.setText(getString(R.string.locatebox_add_sea));
			}else if (position == 8){
				ivImage.setBackgroundResource(R.drawable.locatebox_add_etc);
				tvText.setText(getString(R.string.locatebox_add_etc));
			}

			// A new listener is attached each time the cell is bound and replaces the previous
			// one, so it always captures the current position.
			ivImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.trackEvent(ownerActivity, "TestStartPopup_Placeicon_Wifi_Select");

					// Both stay "0" only for a position outside 0 to 8.
					String placeName = "0";
					String placeCode = "0";

					if(position == 0){
						// The CheckFragment icon changes only when this result is the most recent
						// test, meaning its date equals SpeedTester.timestampMs.
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_home));
						placeName = "home";
						placeCode = "1";
					}else if(position == 1){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_office));
						placeName = "office";
						placeCode = "2";
					}else if(position == 2){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_gong));
						placeName = "gong";
						placeCode = "3";
					}else if(position == 3){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_str));
						// The names sent here are short forms ("str", "moun") and need not match
						// placeNames. The code is always position + 1, so position 3 gives "4".
						placeName = "str";
						placeCode = "4";
					}else if(position == 4){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_car));
						placeName = "car";
						placeCode = "5";
					}else if(position == 5){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_bus));
						placeName = "bus";
						placeCode = "6";
					}else if(position == 6){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_moun));
						placeName = "moun";
						placeCode = "7";
					}else if(position == 7){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_sea));
						placeName = "sea";
						placeCode = "8";
					}else if(position == 8){
						if(SpeedTester.timestampMs.equals(date))
							CheckFragment.placeIcon.setImageDrawable(ownerActivity.getResources().getDrawable(R.drawable.result_list_where_etc));
						placeName = "etc";
						placeCode = "9";
					}

					// "startselectplace" means the picker opened before a test: the place is
					// stored for the coming test, rows with the same BSSID are relabelled, and
					// test preparation resumes. Any other origin saves the place onto the record
					// for date with its keys, then relabels rows by BSSID and by date and
					// refreshes the list.
					if(classFrom.equals("startselectplace")){
						SpeedTestActivity.setPlace(ownerActivity, placeName, placeCode);
						ResultListFragment.timelineAdapter.updatePlaceByBssid(bssid, placeName, placeCode);
						CheckFragment.beginTestPreparation();
					}else{
						SpeedTestActivity.saveRecord(ownerActivity, placeName, date, placeCode, skey, skeyId);
						ResultListFragment.timelineAdapter.updatePlaceByBssid(bssid, placeName, placeCode);
						ResultListFragment.timelineAdapter.updatePlaceByDate(date, placeCode);
						ResultListFragment.timelineAdapter.notifyDataSetChanged();
					}

					// Closes the picker after either path.
					finish();
				}
			});

			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		MainActivity.trackEvent(ownerActivity, "TestStartPopup_Placeicon_Wifi_Back");
		// Backing out of a pre-test pick still resumes test preparation, even though no place was
		// chosen.
		if(classFrom.equals("startselectplace")){
			CheckFragment.beginTestPreparation();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_locatebox_wifiadd);

		ownerActivity = this;

		intent = getIntent();
		// date and classfrom are read with no null check, so the launching intent must carry both;
		// the other three extras fall back to an empty string.
		date = intent.getExtras().get("date").toString();
		classFrom = intent.getExtras().get("classfrom").toString();
		if(intent.getExtras().get("skey") != null){
			skey = intent.getExtras().get("skey").toString();
		}else{
			skey = "";
		}
		if(intent.getExtras().get("skey_id") != null){
			skeyId = intent.getExtras().get("skey_id").toString();
		}else{
			skeyId = "";
		}
		if(intent.getExtras().get("bssid") != null){
			bssid = intent.getExtras().get("bssid").toString();
		}else{
			bssid = "";
		}

		// One item per place name gives the adapter its nine cells.
		for (int i = 0; i < placeNames.length; i++) {
			PlaceItem pi = new PlaceItem();
			placelist.add(pi);
		}

		buttonBack = (CustomButton) findViewById(R.id.locatebox_back);
		buttonBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only when the finger lifts and returns true for every event, so the touch
				// is consumed and the button gets no click handling of its own.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MainActivity.trackEvent(ownerActivity, "TestStartPopup_Placeicon_Wifi_Back");
					if(classFrom.equals("startselectplace")){
						CheckFragment.beginTestPreparation();
					}
					finish();
				}
				return true;
			}
		});

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new PlaceIconAdapter(placelist));
	}

}
