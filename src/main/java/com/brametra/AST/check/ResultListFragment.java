/*
 * Shows the saved speed-test history as a filterable, sortable list, with a network-mode spinner,
 * a place spinner, four sort headers and an averages panel. Filter and sort state and most views
 * live in static fields, so the static methods updateList, showEmpty, rebuildPlaceSpinner and
 * resetFilters work on whichever view onCreateView last bound. onCreateView sets context, calls
 * bindViews and then updateList. updateList reloads history, rebuilds the place spinner and
 * creates a fresh ResultListAdapter. Every spinner or header change calls applyFilter on that
 * adapter with modeValue, placeValue, sortValue and placeType. The place spinner reads three
 * parallel lists that must stay index-aligned.
 */
package com.brametra.AST.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.speedtest.SpeedTestActivity;

import com.brametra.AST.R;
import com.brametra.AST.activity.ResultListAdapter;
import com.brametra.AST.activity.Result_Detailbox_AvgArrow;
import com.brametra.AST.activity.Result_List_Graph;

import java.util.ArrayList;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

public class ResultListFragment extends Fragment {

	/**
	 * Sort header flags: after any header click at most one is true. A true flag means that
	 * header's first sort code (date 0, down 1, up 2, ping 3) is active. A false flag on the
	 * clicked header means its second code (4 to 7) is active.
	 */
	public static boolean dateSelected = true;
	public static boolean downSelected = false;
	public static boolean upSelected = false;
	public static boolean pingSelected = false;
	/**
	 * The four filter arguments handed to ResultListAdapter; "0" means no mode or place filter and
	 * date sort code 0.
	 */
	public static String modeValue = "0";
	public static String placeValue = "0";
	public static String sortValue = "0";
	public static String placeType = "0";

	/**
	 * Parallel lists for the place spinner: index i in each list describes the same entry. After a
	 * rebuild, index 0 is always the "0" all-places entry.
	 */
	public static ArrayList<String> placeNames = new ArrayList<String>();
	public static ArrayList<String> placeTypes = new ArrayList<String>();
	public static ArrayList<Integer> placeIcons = new ArrayList<Integer>();
	/**
	 * Set when a record has a null, "0" or unrecognised place; it makes rebuildPlaceSpinner append
	 * a trailing "unknown" entry.
	 */
	public static boolean hasUnknownPlace = false;
	/**
	 * Static so the static methods can build adapters; assigned in onCreateView and again in
	 * onActivityCreated.
	 */
	public static Context context;

	public static TextView emptyText;	
	public static ListView timelineList;

	public static TextView avgStatNum;
	public static TextView avgDownText;
	public static TextView avgUpText;
	public static TextView avgPingText;
	public TextView avgDownLabel;
	public TextView avgUpLabel;
	public TextView avgPingLabel;
	public CustomButton graphButton;
	public LinearLayout avgStatLayout;

	public static RelativeLayout dateLayout;
	public RelativeLayout downLayout;
	public RelativeLayout upLayout;
	public RelativeLayout pingLayout;
	RelativeLayout dateIconLayout;
	RelativeLayout downIconLayout;
	RelativeLayout upIconLayout;
	RelativeLayout pingIconLayout;
	public static RelativeLayout avgLayout;

	public static Spinner modeSpinner;
	/**
	 * Position i of modeNames, modeIcons and the mode spinner all match. Position 0, "ALL", maps
	 * to modeValue "0" rather than its name.
	 */
	String[] modeNames = { "ALL", "5G", "LTE", "3G", "WIFI" };
	int[] modeIcons = { R.drawable.list_top_mode_all,
			R.drawable.list_top_mode_5g, R.drawable.list_top_mode_lte,
			R.drawable.list_top_mode_3g, R.drawable.list_top_mode_wifi, };

	public static Spinner placeSpinner;
	public static ResultListAdapter timelineAdapter;

	/**
	 * Remembered spinner positions, reapplied after adapters are rebuilt.
	 */
	public static int modeIndex = 0;
	public static int placeIndex = 0;

	/**
	 * Needs bindViews to have run and context to be set, since it touches the static views
	 * directly. The adapter is recreated on every call with the current filter values, so filters
	 * survive a reload.
	 */
	public static void updateList() {

		SpeedTestActivity.loadSpeedHistory(context);		
		rebuildPlaceSpinner();

		timelineAdapter = new ResultListAdapter(context,
				SpeedTestActivity.historyRecords, modeValue, placeValue,
				sortValue, placeType);

		timelineAdapter.notifyDataSetChanged();

		timelineList.setAdapter(timelineAdapter);	
		timelineList.setFastScrollEnabled(true);

		// Visibility follows the total history size, not the filtered count. A filter that matches
		// nothing still shows the list area rather than the empty text.
		if (SpeedTestActivity.historyRecords.size() > 0) {	
			emptyText.setVisibility(View.GONE);
			timelineList.setVisibility(View.VISIBLE);
			avgLayout.setVisibility(View.VISIBLE);
		} else {

			emptyText.setText(R.string.testlist_timeline_listno);			
			emptyText.setVisibility(View.VISIBLE);			
			timelineList.setVisibility(View.GONE);
			avgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears stored history and then resets filters. resetFilters calls updateList again, which
	 * reloads the now-empty history.
	 */
	public static void showEmpty() {
		SpeedTestActivity.clearHistory(context);
		emptyText.setText(R.string.testlist_timeline_listno);
		avgLayout.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		timelineList.setVisibility(View.GONE);		
		resetFilters();
	}

	// Accepts a place either as its numeric code or its name; anything else marks an unknown place.
	public static void addPlaceFilter(String tempPlace) {
		if (tempPlace.equals("1") || tempPlace.equals("home")) {
			placeNames.add(tempPlace);
			placeTypes.add("home");
			placeIcons.add(R.drawable.result_list_where_home);
		} else if (tempPlace.equals("2") || tempPlace.equals("office")) {
			placeNames.add(tempPlace);
			placeTypes.add("office");
			placeIcons.add(R.drawable.result_list_where_office);
		} else if (tempPlace.equals("3") || tempPlace.equals("gong")) {
			placeNames.add(tempPlace);
			placeTypes.add("gong");
			placeIcons.add(R.drawable.result_list_where_gong);
		} else if (tempPlace.equals("4") || tempPlace.equals("str")) {
			placeNames.add(tempPlace);
			placeTypes.add("str");
			placeIcons.add(R.drawable.result_list_where_str);
		} else if (tempPlace.equals("5") || tempPlace.equals("car")) {
			placeNames.add(tempPlace);			
			placeTypes.add("car");
			placeIcons.add(R.drawable.result_list_where_car);
		} else if (tempPlace.equals("6") || tempPlace.equals("bus")) {
			placeNames.add(tempPlace);			
			placeTypes.add("bus");
			placeIcons.add(R.drawable.result_list_where_bus);
		} else if (tempPlace.equals("7") || tempPlace.equals("moun")) {
			placeNames.add(tempPlace);
			placeTypes.add("moun");
			placeIcons.add(R.drawable.result_list_where_moun);
		} else if (tempPlace.equals("8") || tempPlace.equals("sea")) {
			placeNames.add(tempPlace);			
			placeTypes.add("sea");
			placeIcons.add(R.drawable.result_list_where_sea);
		} else if (tempPlace.equals("9") || tempPlace.equals("etc")) {
			placeNames.add(tempPlace);
			placeTypes.add("etc");
			placeIcons.add(R.drawable.result_list_where_etc);
		} else if (tempPlace.equals("10") || tempPlace.equals("indoor")) {
			placeNames.add(tempPlace);
			placeTypes.add("indoor");
			placeIcons.add(R.drawable.result_list_where_indoor);
		} else if (tempPlace.equals("11") || tempPlace.equals("outdoor")) {
			placeNames.add(tempPlace);
			placeTypes.add("outdoor");
			placeIcons.add(R.drawable.result_list_where_ooutdoor);
		} else {
			hasUnknownPlace = true;
		}
	}

	/**
	 * Rebuilds the three place lists from historyRecords, taking each record's place from
	 * resultValues[slotThirty]. It then installs a new spinner adapter and restores placeIndex.
	 * Empty history leaves only the all-places entry.
	 */
	public static void rebuildPlaceSpinner() {
		placeNames.clear();
		placeTypes.clear();
		placeIcons.clear();
		hasUnknownPlace = false;

		if (SpeedTestActivity.historyRecords.size() > 0) {

			placeNames.add("0");
			placeTypes.add("0");
			placeIcons.add(R.drawable.list_top_item_all);

			for (SpeedResultStore resultItem : SpeedTestActivity.historyRecords) {

				if (resultItem.resultValues[resultItem.slotThirty] != null) {
					// While only the all-places entry exists, no duplicate check is needed. Once
					// another entry is present, the record's place is compared against every
					// stored name.
					if (placeNames.size() != 1) {
						boolean alreadyAdded = false;
						// A place of "0" is treated as unknown and never becomes its own entry.
						if (resultItem.resultValues[resultItem.slotThirty]
								.equals("0")) {							
							hasUnknownPlace = true;
							alreadyAdded = true;
						} else {
							for (String name : placeNames) {
								if (name.equals(resultItem.resultValues[resultItem.slotThirty])) {									
									alreadyAdded = true;
								}
							}
						}
						// Skips places already listed, so each distinct name appears once.
						if (alreadyAdded) {
							continue;
						}
						addPlaceFilter(resultItem.resultValues[resultItem.slotThirty]);

					} else {
						if (!resultItem.resultValues[resultItem.slotThirty]
								.equals("0")) {
							addPlaceFilter(resultItem.resultValues[resultItem.slotThirty]);
						} else {							
							hasUnknownPlace = true;
						}
					}					
				} else {					
					hasUnknownPlace = true;
				}
			}
			// Appended after the loop, so "unknown" is always the last entry when present.
			if (hasUnknownPlace) {
				placeNames.add("unknown");
				placeTypes.add("unknown");
				placeIcons.add(R.drawable.list_top_item_place2);
			}
		} else {

			placeNames.add("0");
			placeTypes.add("0");
			placeIcons.add(R.drawable.list_top_item_all);
		}
		// Keeps the old selection only if it still exists. For example, placeIndex 3 with only two
		// entries falls back to 0. placeValue and placeType are not changed here.
		if (placeIndex >= placeNames.size()) {
			placeIndex = 0;
		}

		PlaceSpinnerAdapter placeAdapter = new PlaceSpinnerAdapter(context,
				R.layout.list_top_item_place_spinner, placeNames);
		placeSpinner.setAdapter(placeAdapter);
		placeSpinner.setSelected(true);
		placeSpinner.setSelection(placeIndex);
	}

	/**
	 * Order matters here. updateList runs first so the spinners hold the rebuilt adapters before
	 * positions are set. dateSelected is set to false so that the final performClick flips it to
	 * true, which sets sortValue "0" and restores the date header's highlight and panel colours.
	 */
	public static void resetFilters() {
		modeValue = "0";
		placeValue = "0";
		sortValue = "0";
		placeType = "0";
		dateSelected = false;
		downSelected = false;
		upSelected = false;
		pingSelected = false;
		modeIndex = 0;
		placeIndex = 0;
		updateList();
		modeSpinner.setSelection(modeIndex);
		placeSpinner.setSelection(placeIndex);
		dateLayout.performClick();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		context = getActivity();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.listfragment, container, false);	
		context = getActivity();

		bindViews(rootView);		

		updateList();

		return rootView;
	}

	/**
	 * Finds the views and wires all listeners. The four icon layouts are looked up last, but the
	 * click handlers only read them when clicked, so they are bound by then.
	 */
	public void bindViews(View v) {

		timelineList = (ListView) v.findViewById(R.id.list_timeline_list);

		avgStatNum = (TextView) v.findViewById(R.id.list_avg_stat_num);
		avgStatNum.setTextColor(Color.rgb(255, 151, 255));
		avgDownText = (TextView) v.findViewById(R.id.list_avg_stat_down);
		avgUpText = (TextView) v.findViewById(R.id.list_avg_stat_up);
		avgPingText = (TextView) v.findViewById(R.id.list_avg_stat_ping);
		avgDownLabel = (TextView) v.findViewById(R.id.list_avg_stat_down1);
		avgUpLabel = (TextView) v.findViewById(R.id.list_avg_stat_up1);
		avgPingLabel = (TextView) v.findViewById(R.id.list_avg_stat_ping1);

		modeSpinner = (Spinner) v.findViewById(R.id.list_top_item_spinner1);
		ModeSpinnerAdapter modeAdapter = new ModeSpinnerAdapter(context,
				R.layout.list_top_item_mode_spinner, modeNames);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				modeIndex = position;

				// For example, position 2 gives modeValue "LTE".
				if (position == 0) {
					modeValue = "0";
				} else {
					modeValue = modeNames[position];
				}

				// Filters the existing adapter in place instead of recreating it; timelineAdapter
				// must already exist from updateList.
				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		modeSpinner.setSelected(true);
		modeSpinner.setSelection(modeIndex);

		placeSpinner = (Spinner) v.findViewById(R.id.list_top_item_spinner2);
		placeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				placeIndex = position;

				if (position == 0) {
					placeValue = "0";
				} else {
					// Name and type come from the same index of the parallel lists. For example,
					// an entry added from "2" gives placeValue "2" and placeType "office".
					placeValue = placeNames.get(position);
					placeType = placeTypes.get(position);
				}

				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});		

		emptyText = (TextView) v.findViewById(R.id.testlist_timeline_listno);

		avgLayout = (RelativeLayout) v.findViewById(R.id.list_avg_layout);
		avgStatLayout = (LinearLayout) v.findViewById(R.id.list_avg_stat_layout);

		// Each sort header toggles between two sort orders and resets the other headers.
		dateLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout1);
		// Repeated clicks alternate between sort codes 4 and 0. Starting from the default
		// dateSelected true, the first click gives "4" and the second gives "0". The other three
		// headers are cleared, and the averages count is highlighted.
		dateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateSelected) {
					dateSelected = false;
					sortValue = "4";
					dateIconLayout.setBackgroundResource(R.drawable.list_top_item_back_date);

				} else {
					dateSelected = true;
					sortValue = "0";
					dateIconLayout.setBackgroundResource(R.drawable.list_top_item_back_date1);
				}
				downSelected = false;
				upSelected = false;
				pingSelected = false;
				downIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				upIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				pingIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();

				avgStatNum.setTextColor(Color.rgb(255, 151, 255));
				avgDownText.setTextColor(Color.rgb(255, 255, 255));
				avgDownLabel.setTextColor(Color.rgb(255, 255, 255));
				avgUpText.setTextColor(Color.rgb(255, 255, 255));	
				avgUpLabel.setTextColor(Color.rgb(255, 255, 255));	
				avgPingText.setTextColor(Color.rgb(255, 255, 255));
				avgPingLabel.setTextColor(Color.rgb(255, 255, 255));	

			}
		});
		downLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout2);
		// Alternates between sort codes 1 and 5, clears the other headers, and highlights the
		// download average.
		downLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (downSelected) {
					downSelected = false;
					sortValue = "5";
					downIconLayout.setBackgroundResource(R.drawable.list_top_item_back_down);
				} else {
					downSelected = true;
					sortValue = "1";
					downIconLayout.setBackgroundResource(R.drawable.list_top_item_back_down1);
				}
				dateSelected = false;
				upSelected = false;
				pingSelected = false;
				dateIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				upIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				pingIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();

				avgStatNum.setTextColor(Color.rgb(255, 255, 255));
				avgDownText.setTextColor(Color.rgb(250, 213, 210));
				avgDownLabel.setTextColor(Color.rgb(250, 213, 210));
				avgUpText.setTextColor(Color.rgb(255, 255, 255));
				avgUpLabel.setTextColor(Color.rgb(255, 255, 255));
				avgPingText.setTextColor(Color.rgb(255, 255, 255));
				avgPingLabel.setTextColor(Color.rgb(255, 255, 255));


			}
		});
		upLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout3);
		// Alternates between sort codes 2 and 6, clears the other headers, and highlights the
		// upload average.
		upLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (upSelected) {
					upSelected = false;
					sortValue = "6";
					upIconLayout.setBackgroundResource(R.drawable.list_top_item_back_up);
				} else {
					upSelected = true;
					sortValue = "2";
					upIconLayout.setBackgroundResource(R.drawable.list_top_item_back_up1);
				}
				downSelected = false;
				dateSelected = false;
				pingSelected = false;
				dateIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				downIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				pingIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();

				avgStatNum.setTextColor(Color.rgb(255, 255, 255));
				avgDownText.setTextColor(Color.rgb(255, 255, 255));
				avgDownLabel.setTextColor(Color.rgb(255, 255, 255));
				avgUpText.setTextColor(Color.rgb(149, 227, 255));
				avgUpLabel.setTextColor(Color.rgb(149, 227, 255));
				avgPingText.setTextColor(Color.rgb(255, 255, 255));
				avgPingLabel.setTextColor(Color.rgb(255, 255, 255));


			}
		});

		pingLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout4);
		// Alternates between sort codes 3 and 7, clears the other headers, and highlights the ping
		// average.
		pingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pingSelected) {
					pingSelected = false;
					sortValue = "7";
					pingIconLayout.setBackgroundResource(R.drawable.list_top_item_back_ping1);
				} else {
					pingSelected = true;
					sortValue = "3";
					pingIconLayout.setBackgroundResource(R.drawable.list_top_item_back_ping);
				}
				downSelected = false;
				dateSelected = false;
				upSelected = false;
				dateIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				downIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				upIconLayout.setBackgroundResource(R.drawable.list_top_item_back1);
				timelineAdapter.applyFilter(SpeedTestActivity.historyRecords, modeValue, placeValue,
						sortValue, placeType);
				timelineAdapter.notifyDataSetChanged();	

				avgStatNum.setTextColor(Color.rgb(255, 255, 255));
				avgDownText.setTextColor(Color.rgb(255, 255, 255));
				avgDownLabel.setTextColor(Color.rgb(255, 255, 255));
				avgUpText.setTextColor(Color.rgb(255, 255, 255));
				avgUpLabel.setTextColor(Color.rgb(255, 255, 255));
				avgPingText.setTextColor(Color.rgb(184, 252, 157));
				avgPingLabel.setTextColor(Color.rgb(184, 252, 157));

			}
		});

		graphButton = (CustomButton) v.findViewById(R.id.list_avg_graph);
		// Opens the graph screen; it takes no filter values.
		graphButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						Result_List_Graph.class);
				context.startActivity(intent);

			}
		});

		// Tapping the averages panel opens the average-detail screen.
		avgStatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						Result_Detailbox_AvgArrow.class);
				context.startActivity(intent);
			}
		});

		dateIconLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout_date);
		downIconLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout_down);
		upIconLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout_up);
		pingIconLayout = (RelativeLayout) v.findViewById(R.id.list_top_layout_ping);
	}

	/**
	 * Static so the static rebuildPlaceSpinner can create it. The list passed in sets the item
	 * count, while the icon for each position is read from the static placeIcons, so both must be
	 * the aligned lists. The closed and dropdown views are identical.
	 */
	public static class PlaceSpinnerAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;

		public PlaceSpinnerAdapter(Context context, int textViewResourceId,
				ArrayList<String> object) {
			super(context, textViewResourceId, object);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getPlaceView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getPlaceView(position, convertView, parent);
		}

		public View getPlaceView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call and convertView is not reused.
			View v = inflater.inflate(R.layout.list_top_item_place_spinner, parent,
					false);

			ImageView imgPlace = (ImageView) v
					.findViewById(R.id.list_top_item_place_item);

			// context here is the fragment's static field, so it must be set before the spinner
			// draws.
			imgPlace.setImageDrawable(context.getResources().getDrawable(
					placeIcons.get(position)));			
			return v;
		}
	}

	/**
	 * An inner class because getModeView uses the fragment's getActivity() for its inflater, so it
	 * only works while the fragment is attached.
	 */
	public class ModeSpinnerAdapter extends ArrayAdapter<String> {

		public ModeSpinnerAdapter(Context context, int textViewResourceId,
				String[] values) {
			super(context, textViewResourceId, values);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getModeView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getModeView(position, convertView, parent);
		}

		public View getModeView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getActivity()
					.getLayoutInflater();
			View v = inflater.inflate(R.layout.list_top_item_mode_spinner,
					parent, false);		

			ImageView imgMode = (ImageView) v
					.findViewById(R.id.list_top_item_mode_spinner);
			// The position indexes modeIcons, which has five entries matching modeNames.
			imgMode.setImageResource(modeIcons[position]);		

			return v;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
