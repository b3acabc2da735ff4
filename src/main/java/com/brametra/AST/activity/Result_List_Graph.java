/*
 * Shows the speed-test history as a bar chart, one bar per record that passes the mode and place
 * filters. initViews wires two spinners. Each selection is copied into ResultListFragment's static
 * modeIndex or placeIndex and reruns filterItems over SpeedTestActivity.historyRecords.
 * filterItems rebuilds graphItems and, once loaded is set, either shows the no-results text or
 * calls renderBars, which makes one addBar call per record. Bar heights scale against the static
 * graphHeight, which updateBarHeight takes once from the bar layout, and the first filterItems
 * call only sets loaded and draws nothing.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brametra.AST.R;
import com.brametra.AST.check.ResultListFragment;
import com.brametra.AST.util.NumberFormatter;

import app.speedtest.SpeedTestActivity;

import java.util.ArrayList;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

public class Result_List_Graph extends Activity {

    Context context;
    LinearLayout chartLayout;
    public Spinner modeSpinner;
    public Spinner placeSpinner;
    public CustomButton resultButton;
    LinearLayout barLayout;
    TextView avgText;
    TextView listNoText;
    /**
     * Static, so the first nonzero height it captures is kept for later instances of this screen
     * too; while it is 0 every bar gets height 0.
     */
    public static int graphHeight;

    RelativeLayout spinnerLayout1, spinnerLayout2, graphLayout;

    /**
     * Indexed by spinner position in step with modeNames, so both arrays need the same length and
     * order; position 0 is the unfiltered "ALL" entry.
     */
    int[] modeIcons = {R.drawable.list_top_mode_all, R.drawable.list_top_mode_5g, R.drawable.list_top_mode_lte, R.drawable.list_top_mode_3g, R.drawable.list_top_mode_wifi};
    String modeNames[] = {"ALL", "5G", "LTE", "3G", "WIFI"};
    /**
     * In these selection fields "0" means no filter on that axis.
     */
    String selectedMode = "0";
    String selectedPlace = "0";
    String selectedKey = "0";
    String selectedPlaceType = "0";

    ArrayList<SpeedResultStore> graphItems = new ArrayList<SpeedResultStore>();

    /**
     * Stays false until the first filterItems call, which sets it instead of drawing; every later
     * call updates the views.
     */
    boolean loaded = false;

    /**
     * Truncates toward zero: 15 dp at density 2.75 is 41.25, so 41 px. Uses the system display
     * metrics, not this activity's resources.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inflates one bar item, colors it by mode, picks a place icon, sizes the bar from value and
     * appends it to chartLayout; renderBars clears chartLayout first so bars from earlier renders
     * do not pile up.
     */
    public void addBar(String placeId, String mode, float value) {
        View view = getLayoutInflater().inflate(R.layout.bar_graph_layout, null);

        RelativeLayout relative = (RelativeLayout) view.findViewById(R.id.result_graph_baritem);

        ImageView imageView = (ImageView) view.findViewById(R.id.result_graph_xplaceicon);
        View p = view.findViewById(R.id.result_graph_ybar);
        TextView textView = (TextView) view.findViewById(R.id.result_graph_downloadvalue);

        // Default color for any mode not matched below, including the "" that renderBars passes
        // when a record has no mode.
        int red = 119;
        int green = 52;
        int blue = 212;

        if(mode.equals("LTE")){
            red = 189;
            green = 27;
            blue = 87;
        }
        else if(mode.equals("5G")){
            red = 175;
            green = 86;
            blue = 240;
        }
        else if(mode.equals("3G")){
            red = 1;
            green = 122;
            blue = 216;
        }
        else if(mode.equals("WIFI")){
            red = 44;
            green = 190;
            blue = 87;
        }else if(mode.equals("ETH")){
            red = 242;
            green = 171;
            blue = 61;
        }

        int color = Color.rgb(red, green, blue);

        android.content.res.Resources res = null;

        // placeId may arrive as a name or as its numeric code, e.g. "car" or "5", so each branch
        // accepts both; "0" gets the generic place icon and anything unmatched gets the etc icon.
        if(placeId.equals("0")){
            res = getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.list_top_item_place2));
        }
        else if(placeId.equals("home")||placeId.equals("1")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_home));
        }
        else if(placeId.equals("office")||placeId.equals("2")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_office));
        }
        else if(placeId.equals("gong")||placeId.equals("3")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_gong));
        }
        else if(placeId.equals("str")||placeId.equals("4")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_str));
        }
        else if(placeId.equals("car")||placeId.equals("5")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_car));
        }
        else if(placeId.equals("bus")||placeId.equals("6")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_bus));
        }
        else if(placeId.equals("moun")||placeId.equals("7")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_moun));
        }
        else if(placeId.equals("sea")||placeId.equals("8")){
            res = this.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_sea));
        }
        else if(placeId.equals("indoor")||placeId.equals("10")){
            // context is this activity, set in onCreate, so this lookup gives the same resources
            // as the getResources() calls in the other branches.
            res = this.context.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_indoor));
        }
        else if(placeId.equals("outdoor")||placeId.equals("11")){
            res = this.context.getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_ooutdoor));
        }
        else{
            res = getResources();
            imageView.setImageDrawable(res.getDrawable(R.drawable.result_list_where_etc));
        }
        // graphHeight*7/8 is integer math done first, then scaled by value/350. With graphHeight
        // 800 that part is 700, and a value of 175 gives 700*175/350 = 350 px. A value of 350
        // fills seven eighths of the layout, and larger values go past it.
        int height = (int) (graphHeight*7/8 * value / 350);

        // String.valueOf on a float always shows a decimal part, e.g. 100 shows as "100.0".
        textView.setText(String.valueOf(value));
        textView.setVisibility(View.VISIBLE);

        p.setBackgroundColor(color);
        // New LayoutParams drop any rules the bar had in the inflated layout, which is why the
        // ABOVE rule and the left margin are added again before the second setLayoutParams.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(10), height);
        p.setLayoutParams(params1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) p.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE,R.id.result_graph_xplaceicon);
        params.leftMargin = dpToPx(15);
        p.setLayoutParams(params);

        p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textView.setVisibility(View.VISIBLE);
            }
        });

        chartLayout.addView(view);
    }

    /**
     * Takes the bar area's current height only while graphHeight is still 0; if the layout has not
     * been measured yet, the height read is 0 and the next call tries again.
     */
    public void updateBarHeight() {
        int height = barLayout.getHeight();


        if(graphHeight == 0)
            graphHeight = height;
    }

    /**
     * Needs setContentView and context set first, since it looks up views and builds adapters from
     * context.
     */
    public void initViews() {

        spinnerLayout1 = (RelativeLayout)findViewById(R.id.result_graph_spinnerlayout1);
        spinnerLayout2 = (RelativeLayout)findViewById(R.id.result_graph_spinnerlayout2);
        modeSpinner = (Spinner) findViewById(R.id.result_graph_item_spinner1);
        // Application of the Array to the Spinner
        ModeSpinnerAdapter modeSpinnerAdapter = new ModeSpinnerAdapter(context, R.layout.list_top_item_mode_spinner, modeNames);
        modeSpinner.setAdapter(modeSpinnerAdapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                // Writes the shared index, then selects the same position on ResultListFragment's
                // spinner, so the list screen's mode filter follows this one.
                ResultListFragment.modeIndex = position;

                // Position 0 maps to "0" (no mode filter); any other position takes its name, e.g.
                // position 2 gives "LTE", which filterItems compares with each record's slotOne.
                if(position == 0){
                    selectedMode = "0";
                }
                else{
                    selectedMode = modeNames[position];
                }
                filterItems(SpeedTestActivity.historyRecords, selectedMode, selectedPlace, selectedKey, selectedPlaceType);
                ResultListFragment.modeSpinner.setSelection(ResultListFragment.modeIndex);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        placeSpinner = (Spinner) findViewById(R.id.result_graph_item_spinner2);
        placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                ResultListFragment.placeIndex = position;

                // Position 0 clears the place filter but leaves selectedPlaceType as it was;
                // filterItems reads placeType only when placeFilter is not "0".
                if(position == 0){
                    selectedPlace = "0";
                }
                else{
                    // placeNames and placeTypes are read at the same position, so the two lists
                    // must stay parallel; a record's slotThirty matches if it equals either value.
                    selectedPlace = ResultListFragment.placeNames.get(position);
                    selectedPlaceType = ResultListFragment.placeTypes.get(position);
                }
                filterItems(SpeedTestActivity.historyRecords, selectedMode, selectedPlace, selectedKey, selectedPlaceType);
                ResultListFragment.placeSpinner.setSelection(ResultListFragment.placeIndex);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        resultButton = (CustomButton) findViewById(R.id.result_list);
        resultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
            }
        });

        chartLayout = (LinearLayout) findViewById(R.id.linearChart);
        barLayout = (LinearLayout) findViewById(R.id.result_graph_barlayout);
        avgText = (TextView) findViewById(R.id.result_graph_avg);
        // Restores the mode and place positions last chosen, held in ResultListFragment's static
        // indexes.
        modeSpinner.setSelected(true);
        modeSpinner.setSelection(ResultListFragment.modeIndex);

        PlaceSpinnerAdapter placeSpinnerAdapter = new PlaceSpinnerAdapter(context, R.layout.list_top_item_place_spinner, ResultListFragment.placeNames);
        placeSpinner.setAdapter(placeSpinnerAdapter);
        placeSpinner.setSelected(true);
        placeSpinner.setSelection(ResultListFragment.placeIndex);
        // Draws both spinner containers at 70% size; scaling changes only how they are drawn, not
        // the space they take in the layout.
        spinnerLayout1.setScaleX(0.7f);
        spinnerLayout1.setScaleY(0.7f);
        spinnerLayout2.setScaleX(0.7f);
        spinnerLayout2.setScaleY(0.7f);
        listNoText = (TextView)findViewById(R.id.result_graph_listno);
        graphLayout = (RelativeLayout)findViewById(R.id.result_graph_layout);
    }

    /**
     * Rebuilds graphItems from records, keeping their order. A record must first pass a status
     * check on slotTwentyFive, then the mode filter against slotOne and the place filter against
     * slotThirty. In both filters "0" means unfiltered, and placeFilter "unknown" selects records
     * whose place is "0" or missing.
     */
    public void filterItems(ArrayList<SpeedResultStore> records, String modeFilter, String placeFilter, String key, String placeType) {
        graphItems.clear();

        for(SpeedResultStore item : records){
            boolean addItem = false;

            float ping;
            String pingText = item.resultValues[item.slotFive];

            float down;

            float up;

            // Writes "0" back into the record's own array, so a missing status becomes "0" in
            // historyRecords itself, and the status check below then always includes that record.
            if(item.resultValues[item.slotTwentyFive] == null){
                item.resultValues[item.slotTwentyFive] = "0";
            }

            // Ping accepts a comma as the decimal separator, e.g. "12,5" becomes 12.5. Download
            // and upload below accept only a dot. Anything that does not match the pattern counts
            // as 0.
            if(item.resultValues[item.slotFive] != null && item.resultValues[item.slotFive].matches("\\d+([.,]\\d+)?")) {
                if(pingText.contains(",")) {
                    pingText = pingText.replace(",", ".");
                }
                ping = Float.parseFloat(pingText);
            } else {
                ping = 0; // 기본값 설정
            }

            if(item.resultValues[item.slotTwo] != null && item.resultValues[item.slotTwo].matches("\\d+(\\.\\d+)?")) {
                down = Float.parseFloat(item.resultValues[item.slotTwo]);
            } else {
                down = 0; // 기본값 설정
            }

            if(item.resultValues[item.slotThree] != null && item.resultValues[item.slotThree].matches("\\d+(\\.\\d+)?")) {
                up = Float.parseFloat(item.resultValues[item.slotThree]);
            } else {
                up = 0; // 기본값 설정
            }

            // Status "6" always excludes; "0", "5" and "11" always include; any other status
            // includes the record only when ping, download and upload all parsed above 0. For
            // example, status "3" with upload "--" gives up = 0 and is dropped.
            if(item.resultValues[item.slotTwentyFive].equals("6")){
                addItem = false;
            }
            else if(item.resultValues[item.slotTwentyFive].equals("0") || item.resultValues[item.slotTwentyFive].equals("5")|| item.resultValues[item.slotTwentyFive].equals("11")){
                addItem = true;
            }
            else{
                if(ping > 0 && down > 0 && up > 0){
                    addItem = true;
                }
            }

            if(addItem==true){
                // With both filters "0", every record that passed the status check is kept.
                if((modeFilter.equals("0") && placeFilter.equals("0"))){
                    graphItems.add(item);
                }else{
                    if(modeFilter.equals("0")){ // Only placeFilter applied

                        // Reads as if (slotThirty != null) { if "unknown" ... else ... } else {
                        // ... }: the first else belongs to the inner if and the last one to the
                        // null check. A record with no place is kept only when placeFilter is
                        // "unknown".
                        if(item.resultValues[item.slotThirty] != null)
                        if(placeFilter.equals("unknown") ){
                            if(!item.resultValues[item.slotThirty].equals("0")){
                                continue;
                            }
                        }else{
                            if( item.resultValues[item.slotThirty].equals(placeFilter) || item.resultValues[item.slotThirty].equals(placeType)){
                            }
                            else{
                                continue;
                            }
                        }
                        else{
                            if(placeFilter.equals("unknown") == false){
                                continue;
                            }
                        }
                    }
                    else if(placeFilter.equals("0")){ // Only modeFilter applied

                        // modeFilter is a spinner name such as "WIFI" and must equal slotOne
                        // exactly; a null slotOne excludes the record.
                        if(item.resultValues[item.slotOne] != null && item.resultValues[item.slotOne].equals(modeFilter)){
                        }
                        else{
                            continue;
                        }
                    }
                    else { // Both mode and place filters applied

                        // With both filters set, a record needs both a mode match and a place
                        // match; "unknown" matches place "0" here.
                        if(item.resultValues[item.slotThirty] != null && item.resultValues[item.slotOne] != null){ // Check for null values first
                            boolean modeMatch = item.resultValues[item.slotOne].equals(modeFilter);

                            if(placeFilter.equals("unknown")) {
                                boolean placeMatch = item.resultValues[item.slotThirty].equals("0");
                                if(!modeMatch || !placeMatch){
                                    continue;
                                }
                            }
                            else{
                                boolean placeMatch = item.resultValues[item.slotThirty].equals(placeFilter) || item.resultValues[item.slotThirty].equals(placeType);

                                if(!modeMatch || !placeMatch){
                                    continue;
                                }
                            }
                        }
                        else if(item.resultValues[item.slotThirty] != null){
                            // A record with a place but no mode can never meet the mode filter, so
                            // it is dropped.
                            continue;
                        }
                        else if(item.resultValues[item.slotOne] != null && item.resultValues[item.slotOne].equals(modeFilter) && placeFilter.equals("unknown")){
                        }
                        else{
                            // Reached when the place is null and either the mode does not match or
                            // placeFilter is not "unknown".
                            continue;
                        }
                    }

                    graphItems.add(item);
                }
            }
        }

        // After the first call, an empty result hides the chart and shows listNoText; otherwise
        // the chart is shown and every bar is redrawn.
        if(loaded) {
            if (graphItems.size() > 0) {
                listNoText.setVisibility(View.GONE);
                graphLayout.setVisibility(View.VISIBLE);
                // Must run before renderBars, so that addBar scales against a measured
                // graphHeight.
                updateBarHeight();
                renderBars();
            } else {
                graphLayout.setVisibility(View.GONE);
                listNoText.setVisibility(View.VISIBLE);
            }
        }
        else{
            loaded = true;
        }
    }

    /**
     * Redraws every bar from graphItems and shows the average of the slotTwo values. Records whose
     * value is null or "--" are drawn as 0 and left out of the average; any other value that does
     * not parse counts as 0 in both. With nothing averaged the average shows as 0.
     */
    public void renderBars() {
        chartLayout.removeAllViews();
        float avgDown = 0;
        int count = 0;

        for(SpeedResultStore s : graphItems) {
            String down;
            if(s.getSlotTwo()!=null && !s.getSlotTwo().equals("--")) {
                // Divides the raw value by 1,000,000 before formatting. The bar is then sized from
                // this formatted number, read back without its thousands separators.
                down = NumberFormatter.format2(ParseUtils.parseFloatOrZero(s.getSlotTwo()) / 1000000f);
                // The average sums the raw slotTwo values and divides by 1,000,000 only once at
                // the end, e.g. "150000000" and "50000000" give 200000000/2/1000000 = 100 before
                // formatting.
                avgDown += ParseUtils.parseFloatOrZero(s.resultValues[s.slotTwo]);
                count++;
            }
            else {
                down = "0";
            }

            String mode = "";

            if(s.getSlotOne()!=null) {
                mode = s.getSlotOne();
            }

            // A record with no place is passed as "0", which addBar draws with the generic place
            // icon.
            String placeId = "0";

            if(s.getSlotThirty()!=null) {
                placeId = s.getSlotThirty();
            }
            addBar(placeId, mode, ParseUtils.parseFloatOrZero(down.replace(",", "")));
        }
        if (count > 0) {
            avgDown /= count;
        }
        avgDown /= 1000000f;
        String avg = NumberFormatter.format2(avgDown);
        avgText.setText(avg);
    }

    /**
     * Each row is inflated fresh, without reusing convertView, and shows only modeIcons[position];
     * the names passed to ArrayAdapter are not drawn by createView.
     */
    public class ModeSpinnerAdapter extends ArrayAdapter<String> {
        public ModeSpinnerAdapter(Context context, int textViewResourceId, String[] values) {
            super(context, textViewResourceId, values);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }

        public View createView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater=getLayoutInflater();
            View row=inflater.inflate(R.layout.list_top_item_mode_spinner, parent, false);
            ImageView icon=(ImageView)row.findViewById(R.id.list_top_item_mode_spinner);

            icon.setImageResource(modeIcons[position]);
            return row;
        }
    }

    /**
     * Works like the mode adapter but takes its icons from ResultListFragment.placeIcons at the
     * same position as placeNames, so those lists must be the same length.
     */
    public class PlaceSpinnerAdapter extends ArrayAdapter<String> {
        public PlaceSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
            super(context, textViewResourceId, values);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }

        public View createView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater=getLayoutInflater();
            View row=inflater.inflate(R.layout.list_top_item_place_spinner, parent, false);
            ImageView icon=(ImageView)row.findViewById(R.id.list_top_item_place_item);

            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(ResultListFragment.placeIcons.get(position));
            icon.setImageDrawable(drawable);
            return row;
        }
    }

    /**
     * Leaves with the same slide-out-to-the-right animation as the result button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
        setContentView(R.layout.result_list_graph);
        // Set before initViews because the spinner adapters and addBar's indoor and outdoor
        // branches read context.
        this.context = this;

        initViews();
    }
}
