/*
 * Turns a list of stored speed-test records into the rows of a result timeline. applyFilter keeps
 * the records that match the network and place filters and collects those that count as valid. It
 * writes their average down, up and ping figures into static views of ResultListFragment and sorts
 * the kept list by the chosen key. getView then draws each kept record as a row and opens a place
 * editor or a detail screen on tap. items holds the same record objects the caller passed in, so
 * the place updates and the default mode written by applyFilter change those records in place.
 */
package com.brametra.AST.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;
import com.brametra.AST.check.ResultListFragment;

import app.speedtest.SpeedTestActivity;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

/**
 * A BaseAdapter whose row count comes from items; the list view calls getCount and getView, and
 * both read items after the latest applyFilter.
 */
public class ResultListAdapter extends BaseAdapter {

    /**
     * Rows shown by the list, in display order once applyFilter has sorted them; getView and both
     * click handlers look records up here by position.
     */
    public ArrayList<SpeedResultStore> items = new ArrayList<SpeedResultStore>();
    /**
     * Records of items that passed the validity rule, in filter order from before sorting; the
     * averages shown by applyFilter are computed over exactly these records.
     */
    public ArrayList<SpeedResultStore> validItems = new ArrayList<SpeedResultStore>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Caches the child views of one inflated row in its tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView modeIcon;
        TextView dateText;
        TextView downText;
        TextView upText;
        TextView pingText;
        CustomButton whereButton;
        LinearLayout detailLayout;
    }

    public ResultListAdapter(Context c, ArrayList<SpeedResultStore> records, String networkFilterValue, String placeFilterValue, String sortFilterValue, String placeTypeFilterValue) {
        inflater = LayoutInflater.from(c);
        context = c;

        // Must be set before applyFilter runs, because applyFilter calls res.getString for the
        // average-count label.
        res = c.getResources();

        // Filtering runs during construction, so building the adapter already fills items and
        // validItems and may update the fragment's summary views.
        applyFilter(records, networkFilterValue, placeFilterValue, sortFilterValue, placeTypeFilterValue);
    }

    /**
     * Sets the place slot of each kept item whose date slot equals date. Only the in-memory
     * records change and nothing is saved, unlike updatePlaceByBssid. Records filtered out of
     * items are not reached.
     */
    public void updatePlaceByDate(String date, String place) {

        for (int i=0; i<items.size(); i++) {
            // Null date slots are skipped because equals is called on the slot value, not on the
            // argument.
            if (items.get(i).resultValues[items.get(i).slotZero] != null) {
                if (items.get(i).resultValues[items.get(i).slotZero].equals(date)) {
                    items.get(i).resultValues[items.get(i).slotThirty] = place;
                }
            }
        }

        // Runs after the loop so the fragment's place spinner reflects the new place values; it
        // runs even when no item matched.
        ResultListFragment.rebuildPlaceSpinner();
    }

    /**
     * For every item whose BSSID slot equals bssid, sets the place and saves it to the record of
     * that item's date. Each match is saved separately, so several records sharing one BSSID cause
     * several saves.
     */
    public void updatePlaceByBssid(String bssid, String placeName, String place) {

        for (int i=0; i<items.size(); i++) {
            // The null check guards the equals call on the stored BSSID slot.
            if (items.get(i).resultValues[items.get(i).slotTwentyTwo] != null) {
                if (items.get(i).resultValues[items.get(i).slotTwentyTwo].equals(bssid)) {
                    items.get(i).resultValues[items.get(i).slotThirty] = place;

                    SpeedTestActivity.saveRecord(context, placeName, items.get(i).resultValues[items.get(i).slotZero], place, items.get(i).resultValues[items.get(i).slotThirtySeven], items.get(i).resultValues[items.get(i).slotThirtyEight]);
                }
            }
        }

    }

    /**
     * Rebuilds items and validItems from records. A filter value of "0" disables that filter, and
     * "unknown" as place filter selects records with no place. placeTypeFilterValue is a second
     * accepted place value. sortFilterValue "0" to "7" picks the sort key and direction. The
     * summary views are updated only when SpeedTestActivity.historyRecords is not empty.
     */
    public void applyFilter(ArrayList<SpeedResultStore> records, String networkFilterValue, String placeFilterValue, String sortFilterValue, String placeTypeFilterValue) {

        // Both lists are cleared first so repeated calls replace the previous result instead of
        // appending to it.
        items.clear();
        validItems.clear();

        // With both filters off, every record is kept, including invalid ones and ones without a
        // network slot; their default mode is written later, in the summary loop.
        if (networkFilterValue.equals("0") && placeFilterValue.equals("0")) {
            items.addAll(records);

        }

        else if (networkFilterValue.equals("0")) {
            // Place filter only. Validity is not checked in this branch, so invalid records can be
            // kept and are left out of the averages later.
            for (int i=0; i<records.size(); i++) {
                // Writes the default mode "0" into the caller's record, so the mode checks below
                // never call equals on null. Mode "0" then counts as valid.
                if (records.get(i).resultValues[records.get(i).slotTwentyFive] == null) {
                    records.get(i).resultValues[records.get(i).slotTwentyFive] = "0";
                }

                // A record with no place slot matches only the "unknown" filter.
                if (records.get(i).resultValues[records.get(i).slotThirty]==null) {
                    if (placeFilterValue.equals("unknown")) {
                        items.add(records.get(i));
                    }
                } else if (placeFilterValue.equals("unknown")) {
                    // A stored place of "0" is also treated as unknown. For example, filter
                    // "unknown" keeps a record whose place is "0" but drops one whose place is
                    // "home".
                    if (records.get(i).resultValues[records.get(i).slotThirty].equals("0")) {
                        items.add(records.get(i));
                    }
                } else {
                    // Otherwise a record is kept when its place equals either filter value. For
                    // example, placeFilterValue "home" with placeTypeFilterValue "1" keeps records
                    // whose place is "home" or "1".
                    if (records.get(i).resultValues[records.get(i).slotThirty].equals(placeFilterValue)) {
                        items.add(records.get(i));
                    } else if (records.get(i).resultValues[records.get(i).slotThirty].equals(placeTypeFilterValue)) {
                        items.add(records.get(i));
                    }
                }
            }
        }

        else if (placeFilterValue.equals("0")) {
            // Network filter only. Only records that pass the validity rule and whose network slot
            // equals the filter are kept.
            for (int i=0; i<records.size(); i++) {
                if (records.get(i).resultValues[records.get(i).slotTwentyFive] == null) {
                    records.get(i).resultValues[records.get(i).slotTwentyFive] = "0";
                }

                // Records without a network slot are skipped, since the network match below calls
                // equals on that slot.
                if (records.get(i).resultValues[records.get(i).slotOne]==null) {
                    continue;
                }

                String mode = records.get(i).resultValues[records.get(i).slotTwentyFive];
                float ping = 0;
                float down = 0;
                float up = 0;

                // Ping accepts a comma or a dot as decimal mark, and the comma is swapped for a
                // dot before parsing. Text that fails the pattern, such as "--", leaves ping at 0.
                if (records.get(i).resultValues[records.get(i).slotFive] != null && records.get(i).resultValues[records.get(i).slotFive].matches("\\d+([.,]\\d+)?")) {
                    String userInput = records.get(i).resultValues[records.get(i).slotFive];
                    if (userInput.contains(",")) {
                        userInput = userInput.replace(",", ".");
                    }
                    ping = Float.parseFloat(userInput);
                }
                // Down and up accept only digits with an optional dot fraction, so "12,5" leaves
                // the value at 0.
                if (records.get(i).resultValues[records.get(i).slotTwo] != null && records.get(i).resultValues[records.get(i).slotTwo].matches("\\d+(\\.\\d+)?")) {
                    down = Float.parseFloat(records.get(i).resultValues[records.get(i).slotTwo]);
                }
                if (records.get(i).resultValues[records.get(i).slotThree] != null && records.get(i).resultValues[records.get(i).slotThree].matches("\\d+(\\.\\d+)?")) {
                    up = Float.parseFloat(records.get(i).resultValues[records.get(i).slotThree]);
                }

                // Validity rule: mode "6" is never valid, and modes "0", "5" and "11" are valid
                // whatever their numbers. Any other mode is valid only when ping, down and up are
                // all above zero. For example, mode "3" with ping "12,5", down "50000000" and up
                // "--" gives up 0, so the record is dropped.
                boolean isValid = false;
                if (mode.equals("6")) {
                    isValid = false;
                } else if (mode.equals("0") || mode.equals("5") || mode.equals("11")) {
                    isValid = true;
                } else if (ping > 0 && down > 0 && up > 0) {
                    isValid = true;
                }

                if (isValid) {
                    // The network match is an exact string comparison with the filter value, such
                    // as "WIFI" or "LTE".
                    if (records.get(i).resultValues[records.get(i).slotOne].equals(networkFilterValue)) {
                        items.add(records.get(i));
                    }
                }
            }
        }

        else {
            // Both filters set. Records must pass the validity rule, match the network exactly and
            // also match the place rule.
            for (int i=0; i<records.size(); i++) {
                if (records.get(i).resultValues[records.get(i).slotTwentyFive] == null) {
                    records.get(i).resultValues[records.get(i).slotTwentyFive] = "0";
                }

                // A record with no place slot passes only under the "unknown" place filter, after
                // the validity and network checks.
                if (records.get(i).resultValues[records.get(i).slotThirty]==null) {

                    // A record with neither a place nor a network slot is skipped without being
                    // added.
                    if (records.get(i).resultValues[records.get(i).slotOne]!=null) {
                        String mode = records.get(i).resultValues[records.get(i).slotTwentyFive];
                        float ping = 0;
                        float down = 0;
                        float up = 0;

                        if (records.get(i).resultValues[records.get(i).slotFive] != null && records.get(i).resultValues[records.get(i).slotFive].matches("\\d+([.,]\\d+)?")) {
                            String userInput = records.get(i).resultValues[records.get(i).slotFive];
                            if (userInput.contains(",")) {
                                userInput = userInput.replace(",", ".");
                            }
                            ping = Float.parseFloat(userInput);
                        }
                        if (records.get(i).resultValues[records.get(i).slotTwo] != null && records.get(i).resultValues[records.get(i).slotTwo].matches("\\d+(\\.\\d+)?")) {
                            down = Float.parseFloat(records.get(i).resultValues[records.get(i).slotTwo]);
                        }
                        if (records.get(i).resultValues[records.get(i).slotThree] != null && records.get(i).resultValues[records.get(i).slotThree].matches("\\d+(\\.\\d+)?")) {
                            up = Float.parseFloat(records.get(i).resultValues[records.get(i).slotThree]);
                        }

                        boolean isValid = false;
                        if (mode.equals("6")) {
                            isValid = false;
                        } else if (mode.equals("0") || mode.equals("5") || mode.equals("11")) {
                            isValid = true;
                        } else if (ping > 0 && down > 0 && up > 0) {
                            isValid = true;
                        }

                        if (isValid) {
                            if (records.get(i).resultValues[records.get(i).slotOne].equals(networkFilterValue)) {
                                if (placeFilterValue.equals("unknown")) {
                                    items.add(records.get(i));
                                }
                            }
                        }
                    }
                } else {

                    // Records that have a place but no network slot are skipped before the network
                    // equals call.
                    if (records.get(i).resultValues[records.get(i).slotOne]==null) {
                        continue;
                    }

                    String mode = records.get(i).resultValues[records.get(i).slotTwentyFive];
                    float ping = 0;
                    float down = 0;
                    float up = 0;

                    if (records.get(i).resultValues[records.get(i).slotFive] != null && records.get(i).resultValues[records.get(i).slotFive].matches("\\d+([.,]\\d+)?")) {
                        String userInput = records.get(i).resultValues[records.get(i).slotFive];
                        if (userInput.contains(",")) {
                            userInput = userInput.replace(",", ".");
                        }
                        ping = Float.parseFloat(userInput);
                    }
                    if (records.get(i).resultValues[records.get(i).slotTwo] != null && records.get(i).resultValues[records.get(i).slotTwo].matches("\\d+(\\.\\d+)?")) {
                        down = Float.parseFloat(records.get(i).resultValues[records.get(i).slotTwo]);
                    }
                    if (records.get(i).resultValues[records.get(i).slotThree] != null && records.get(i).resultValues[records.get(i).slotThree].matches("\\d+(\\.\\d+)?")) {
                        up = Float.parseFloat(records.get(i).resultValues[records.get(i).slotThree]);
                    }

                    boolean isValid = false;
                    if (mode.equals("6")) {
                        isValid = false;
                    } else if (mode.equals("0") || mode.equals("5") || mode.equals("11")) {
                        isValid = true;
                    } else if (ping > 0 && down > 0 && up > 0) {
                        isValid = true;
                    }

                    if (isValid) {
                        if (records.get(i).resultValues[records.get(i).slotOne].equals(networkFilterValue)) {
                            // Same place rule as the place-only branch: under "unknown" only a
                            // stored "0" matches, otherwise either filter value matches.
                            if (placeFilterValue.equals("unknown")) {
                                if (records.get(i).resultValues[records.get(i).slotThirty].equals("0")) {
                                    items.add(records.get(i));
                                }
                            } else if (records.get(i).resultValues[records.get(i).slotThirty].equals(placeFilterValue)) {
                                items.add(records.get(i));
                            } else if (records.get(i).resultValues[records.get(i).slotThirty].equals(placeTypeFilterValue)) {
                                items.add(records.get(i));
                            }
                        }
                    }

                }
            }
        }

        // Running totals over the valid kept records; they feed the averages shown in the
        // fragment's summary.
        int validCount = 0;
        float validDown = 0;
        float validUp = 0;
        float validPing = 0;

        // Walks items after filtering but before sorting, so validItems keeps the filter order.
        for (SpeedResultStore item : items) {
            // Records kept by the no-filter branch have not had their mode defaulted yet, so it is
            // done here.
            if (item.resultValues[item.slotTwentyFive] == null) {
                item.resultValues[item.slotTwentyFive] = "0";
            }

            String mode = item.resultValues[item.slotTwentyFive];
            float ping = 0;
            float down = 0;
            float up = 0;

            if (item.resultValues[item.slotFive] != null && item.resultValues[item.slotFive].matches("\\d+([.,]\\d+)?")) {
                String userInput = item.resultValues[item.slotFive];
                if (userInput.contains(",")) {
                    userInput = userInput.replace(",", ".");
                }
                ping = Float.parseFloat(userInput);
            }
            if (item.resultValues[item.slotTwo] != null && item.resultValues[item.slotTwo].matches("\\d+(\\.\\d+)?")) {
                down = Float.parseFloat(item.resultValues[item.slotTwo]);
            }
            if (item.resultValues[item.slotThree] != null && item.resultValues[item.slotThree].matches("\\d+(\\.\\d+)?")) {
                up = Float.parseFloat(item.resultValues[item.slotThree]);
            }

            boolean isValid = false;
            if (mode.equals("6")) {
                isValid = false;
            } else if (mode.equals("0") || mode.equals("5") || mode.equals("11")) {
                isValid = true;
            } else if (ping > 0 && down > 0 && up > 0) {
                isValid = true;
            }

            // Modes "0", "5" and "11" count as valid even with unparseable values, so they add 0
            // to the sums while still raising validCount. For example, valid downs of 60000000 and
            // "--" average to 30000000.
            if (isValid) {
                validItems.add(item);
                validCount++;
                validDown += down;
                validUp += up;
                validPing += ping;
            }
        }


        // The fragment's views are touched only when the global history has records. Otherwise
        // they keep what they showed before, and items is not sorted either.
        if (SpeedTestActivity.historyRecords.size() > 0) {
            if (items.size() > 0) {
                ResultListFragment.emptyText.setVisibility(View.GONE);
                ResultListFragment.timelineList.setVisibility(View.VISIBLE);
                ResultListFragment.avgLayout.setVisibility(View.VISIBLE);

                // With at least one valid record, the averages are shown; dividing by validCount
                // here cannot hit zero.
                if (validCount > 0) {
                    ResultListFragment.avgStatNum.setText(validCount + res.getString(R.string.list_avg_stat_num));

                    // Down and up are divided by a million for display, while ping is averaged
                    // unscaled. For example, downs of 40000000 and 60000000 sum to 1e8, and 1e8
                    // divided by 2 and then by 1e6 gives 50.
                    float down_result = validDown / validCount / 1000000;
                    float up_result = validUp / validCount / 1000000;
                    float ping_result = validPing / validCount;

                    // The decimal places shrink as the value grows: below 10 shows two, below 100
                    // shows one, and anything else shows none. For example, 50 becomes "50.0" and
                    // 123.4 becomes "123".
                    if (down_result < 10) {
                        ResultListFragment.avgDownText.setText(ParseUtils.formatFloat("%.2f", down_result));
                    } else if (down_result < 100) {
                        ResultListFragment.avgDownText.setText(ParseUtils.formatFloat("%.1f", down_result));
                    } else {
                        ResultListFragment.avgDownText.setText(ParseUtils.formatFloat("%.0f", down_result));
                    }

                    if (up_result < 10) {
                        ResultListFragment.avgUpText.setText(ParseUtils.formatFloat("%.2f", up_result));
                    } else if (up_result < 100) {
                        ResultListFragment.avgUpText.setText(ParseUtils.formatFloat("%.1f", up_result));
                    } else {
                        ResultListFragment.avgUpText.setText(ParseUtils.formatFloat("%.0f", up_result));
                    }

                    if (ping_result < 10) {
                        ResultListFragment.avgPingText.setText(ParseUtils.formatFloat("%.2f", ping_result));
                    } else if (ping_result < 100) {
                        ResultListFragment.avgPingText.setText(ParseUtils.formatFloat("%.1f", ping_result));
                    } else {
                        ResultListFragment.avgPingText.setText(ParseUtils.formatFloat("%.0f", ping_result));
                    }
                } else {
                    // Items exist but none is valid, so the count reads 0 and each average shows
                    // the "000" placeholder.
                    ResultListFragment.avgStatNum.setText(validCount + res.getString(R.string.list_avg_stat_num));

                    ResultListFragment.avgDownText.setText("000");
                    ResultListFragment.avgUpText.setText("000");
                    ResultListFragment.avgPingText.setText("000");
                }

                // Values "0" to "2" sort ascending and then reverse, so the newest, fastest-down
                // or fastest-up record comes first. Value "3" sorts ping ascending, so the lowest
                // ping comes first.
                if (sortFilterValue.equals("0")) {
                    Collections.sort(items, byDate);
                    Collections.reverse(items);
                } else if (sortFilterValue.equals("1")) {
                    Collections.sort(items, byDown);
                    Collections.reverse(items);
                } else if (sortFilterValue.equals("2")) {
                    Collections.sort(items, byUp);
                    Collections.reverse(items);
                } else if (sortFilterValue.equals("3")) {
                    Collections.sort(items, byPing);
                }

                // Values "4" to "7" give the opposite direction of "0" to "3". The two chains test
                // disjoint values, so at most one sort runs, and any other value keeps the filter
                // order.
                if (sortFilterValue.equals("4")) {
                    Collections.sort(items, byDate);
                } else if (sortFilterValue.equals("5")) {
                    Collections.sort(items, byDown);
                } else if (sortFilterValue.equals("6")) {
                    Collections.sort(items, byUp);
                } else if (sortFilterValue.equals("7")) {
                    Collections.sort(items, byPing);
                    Collections.reverse(items);
                }
            } else {
                // History exists but the filters kept nothing. The list is hidden, the failure
                // text is shown, and the summary reads a count of 0 with "000" placeholders.
                ResultListFragment.emptyText.setVisibility(View.VISIBLE);
                ResultListFragment.emptyText.setText(R.string.testlist_timeline_listfail);
                ResultListFragment.timelineList.setVisibility(View.GONE);
                ResultListFragment.avgLayout.setVisibility(View.VISIBLE);

                ResultListFragment.avgStatNum.setText(items.size()+res.getString(R.string.list_avg_stat_num));

                ResultListFragment.avgDownText.setText("000");
                ResultListFragment.avgUpText.setText("000");
                ResultListFragment.avgPingText.setText("000");
            }
        }
    }
    /**
     * Resources of the constructor's context, used only by applyFilter for the count label.
     */
    Resources res;

    @Override
    public int getCount() {
        // The row count follows items, so invalid records kept by the place-only or no-filter
        // branches still get rows.
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    /**
     * Orders records by the date slot text with a Collator in the default locale. getView parses
     * that slot as epoch milliseconds, so equal-length digit strings compare in numeric order.
     */
    private static final Comparator<SpeedResultStore> byDate = new Comparator<SpeedResultStore>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SpeedResultStore source, SpeedResultStore target) {
            return collator.compare(source.getSlotZero(), target.getSlotZero());
        }
    };

    private static final Comparator<SpeedResultStore> byDown = new Comparator<SpeedResultStore>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SpeedResultStore source, SpeedResultStore target) {
            // A missing down value becomes empty text, so it pads to zeros in the padding step
            // below.
            String source_length = source.getSlotTwo() == null ? "" : source.getSlotTwo();
            String target_length = target.getSlotTwo() == null ? "" : target.getSlotTwo();

            // Pads the shorter string with leading zeros so that digit strings of different length
            // compare by magnitude. For example, source "9" against target "10" gives diff -1, so
            // the source becomes "09" and sorts below "10". A missing value is read as empty
            // text, so it pads to all zeros and sorts as the smallest.
            int diff = source_length.length() - target_length.length();

            // pad the shorter value with leading zeros so the strings compare numerically
            String source_number="", target_number="";
            if (diff > 0) {
                for (int i=0; i<=diff; i++) {
                    target_number += "0";
                }
            } else if (diff < 0) {
                for (int i=diff; i<0; i++) {
                    source_number += "0";
                }
            }

            // Compares the zero-padded strings as text, so the length padding decides the order of
            // digit strings whose lengths differ.
            return collator.compare(source_number+source_length, target_number+target_length);
        }
    };

    private static final Comparator<SpeedResultStore> byUp = new Comparator<SpeedResultStore>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SpeedResultStore source, SpeedResultStore target) {
            // Same padding comparison as byDown, applied to the up slot instead of the down slot.
            String source_length = source.getSlotThree() == null ? "" : source.getSlotThree();
            String target_length = target.getSlotThree() == null ? "" : target.getSlotThree();

            int diff = source_length.length() - target_length.length();

            String source_number="", target_number="";
            if (diff > 0) {
                for (int i=0; i<=diff; i++) {
                    target_number += "0";
                }
            } else if (diff < 0) {
                for (int i=diff; i<0; i++) {
                    source_number += "0";
                }
            }

            return collator.compare(source_number+source_length, target_number+target_length);
        }
    };

    private static final Comparator<SpeedResultStore> byPing = new Comparator<SpeedResultStore>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(SpeedResultStore source, SpeedResultStore target) {
            // Same padding comparison, applied to the ping slot. That slot may hold a comma or dot
            // fraction, which is compared as text along with the digits.
            String source_length = source.getSlotFive() == null ? "" : source.getSlotFive();
            String target_length = target.getSlotFive() == null ? "" : target.getSlotFive();

            int diff = source_length.length() - target_length.length();

            String source_number="", target_number="";
            if (diff > 0) {
                for (int i=0; i<=diff; i++) {
                    target_number += "0";
                }
            } else if (diff < 0) {
                for (int i=diff; i<0; i++) {
                    source_number += "0";
                }
            }

            return collator.compare(source_number+source_length, target_number+target_length);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the list offers no view to reuse; its holder is then
        // stored as the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.result_list_item, null);

            holder = new ViewHolder();

            holder.modeIcon = (ImageView) convertView.findViewById(R.id.testlist_timeline_detail_mode_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.testlist_timeline_detail_date);
            holder.downText = (TextView) convertView.findViewById(R.id.testlist_timeline_detail_down1);
            holder.upText = (TextView) convertView.findViewById(R.id.testlist_timeline_detail_up1);
            holder.pingText = (TextView) convertView.findViewById(R.id.testlist_timeline_detail_ping1);
            holder.whereButton = (CustomButton) convertView.findViewById(R.id.testlist_timeline_detail_add);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.testlist_timeline_detail_layout);
            // The detail layout is made visible on fresh and recycled rows alike.
            holder.detailLayout.setVisibility(convertView.VISIBLE);
            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder in the tag, set when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();

            holder.detailLayout.setVisibility(convertView.VISIBLE);
        }

        // The mode icon is set only when the network slot is present; otherwise the row's icon
        // background is left as it was.
        if (items.get(position).getSlotOne() != null) {
            float mMode_ping, mMode_down, mMode_up;

            String down_stringMode = items.get(position).resultValues[items.get(position).slotTwo];
            String up_stringMode = items.get(position).resultValues[items.get(position).slotThree];
            String ping_stringMode = items.get(position).resultValues[items.get(position).slotFive];

            String mMode;
            // A missing mode is treated as "0" here without being written back to the record.
            if (items.get(position).getSlotTwentyFive() == null) {
                mMode = "0";
            } else {
                mMode = items.get(position).getSlotTwentyFive();
            }

            if (ping_stringMode != null && ping_stringMode.matches("\\d+([.,]\\d+)?")) {
                String userInput = ping_stringMode;
                if (userInput.contains(",")) {
                    userInput = userInput.replace(",", ".");
                }
                mMode_ping = Float.parseFloat(userInput);
            } else {
                mMode_ping = 0;
            }
            if (down_stringMode != null && down_stringMode.matches("\\d+(\\.\\d+)?")) {
                mMode_down = Float.parseFloat(down_stringMode);
            } else {
                mMode_down = 0;
            }
            if (up_stringMode != null && up_stringMode.matches("\\d+(\\.\\d+)?")) {
                mMode_up = Float.parseFloat(up_stringMode);
            } else {
                mMode_up = 0;
            }

            // Same validity rule as applyFilter. It decides between the normal icon and the
            // variant icon whose name ends in 1.
            boolean normaltest = false;
            if (mMode.equals("6")) {
                normaltest = false;
            } else if (mMode.equals("0") || mMode.equals("5") || mMode.equals("11")) {
                normaltest = true;
            } else if (mMode_ping > 0 && mMode_down > 0 && mMode_up > 0) {
                normaltest = true;
            } else {
                normaltest = false;
            }

            // The icon pair is chosen by the exact network string. "2G" and "3G" share the 3G
            // icons, and any other string uses the etc icons.
            switch (items.get(position).getSlotOne()) {

                case "ETH":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_eth));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_eth1));
                    }
                    break;

                case "WIFI":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_wifi));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_wifi1));
                    }
                    break;

                case "LTE+WIFI":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_ltewifi));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_ltewifi1));
                    }
                    break;

                case "2G":
                case "3G":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_3g));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_3g1));
                    }
                    break;

                case "LTE":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_lte));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_lte1));
                    }
                    break;

                case "5G":

                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_5g));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_5g1));
                    }
                    break;

                default:
                    if (normaltest == true) {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_etc));
                    } else {
                        holder.modeIcon.setBackground(context.getResources().getDrawable(R.drawable.list_top_mode_etc1));
                    }
                    break;
            }
        }


        // Date
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd\nHH:mm:ss");

        // The date slot is read as epoch milliseconds and shown as date over time in the device's
        // default time zone. Non-numeric text shows "-", and a null slot leaves the text as it
        // was.
        if (items.get(position).getSlotZero() != null) {
            try {
                holder.dateText.setText(mSimpleDateFormat.format(new Date(Long.parseLong(items.get(position).getSlotZero()))));
            } catch (NumberFormatException e) {
                holder.dateText.setText("-");
            }
        }

        // Null or "--" shows "-". Otherwise the value is divided by a million and banded like the
        // averages. For example, if parseIntOrZero returns 85300000, the value is 85.3, which
        // falls below 100 and shows as "85.3".
        if (items.get(position).resultValues[items.get(position).slotTwo] != null && !items.get(position).resultValues[items.get(position).slotTwo].equals("--")) {

            if (ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotTwo])/1E06F < 10) {
                holder.downText.setText(ParseUtils.formatFloat("%.2f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotTwo])/1000000));
            } else if (ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotTwo])/1E06F < 100) {
                holder.downText.setText(ParseUtils.formatFloat("%.1f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotTwo])/1000000));
            } else {
                holder.downText.setText(ParseUtils.formatFloat("%.0f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotTwo])/1000000));
            }
        } else {
            holder.downText.setText("-");
        }

        // Up speed uses the same null, "--" and banding rules as down speed.
        if (items.get(position).resultValues[items.get(position).slotThree] != null && !items.get(position).resultValues[items.get(position).slotThree].equals("--")) {
            if (ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotThree])/1E06F < 10) {
                holder.upText.setText(ParseUtils.formatFloat("%.2f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotThree])/1000000));
            } else if (ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotThree])/1E06F < 100) {
                holder.upText.setText(ParseUtils.formatFloat("%.1f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotThree])/1000000));
            } else {
                holder.upText.setText(ParseUtils.formatFloat("%.0f", (float) ParseUtils.parseIntOrZero(items.get(position).resultValues[items.get(position).slotThree])/1000000));
            }
        } else {
            holder.upText.setText("-");
        }

        // Ping is parsed with parseFloatOrZero and shown unscaled, with the same decimal banding
        // as the speeds.
        if (items.get(position).resultValues[items.get(position).slotFive] != null && !items.get(position).resultValues[items.get(position).slotFive].equals("--")) {
            if (ParseUtils.parseFloatOrZero(items.get(position).resultValues[items.get(position).slotFive]) < 10) {
                holder.pingText.setText(ParseUtils.formatFloat("%.2f", ParseUtils.parseFloatOrZero(items.get(position).resultValues[items.get(position).slotFive])));
            } else if (ParseUtils.parseFloatOrZero(items.get(position).resultValues[items.get(position).slotFive]) < 100) {
                holder.pingText.setText(ParseUtils.formatFloat("%.1f", ParseUtils.parseFloatOrZero(items.get(position).resultValues[items.get(position).slotFive])));
            } else {
                holder.pingText.setText(ParseUtils.formatFloat("%.0f", ParseUtils.parseFloatOrZero(items.get(position).resultValues[items.get(position).slotFive])));
            }
        } else {
            holder.pingText.setText("-");
        }

        // The column matching the fragment's current sort key is tinted, and the others are set
        // back to white. Both directions of a key share a colour, such as "1" and "5" for down.
        if (ResultListFragment.sortValue.equals("1") || ResultListFragment.sortValue.equals("5")) {
            holder.downText.setTextColor(Color.rgb(255, 52, 36));
        } else {
            holder.downText.setTextColor(Color.rgb(255, 255, 255));
        }
        if (ResultListFragment.sortValue.equals("2") || ResultListFragment.sortValue.equals("6")) {
            holder.upText.setTextColor(Color.rgb(0, 185, 253));
        } else {
            holder.upText.setTextColor(Color.rgb(255, 255, 255));
        }
        if (ResultListFragment.sortValue.equals("3") || ResultListFragment.sortValue.equals("7")) {
            holder.pingText.setTextColor(Color.rgb(69, 239, 2));
        } else {
            holder.pingText.setTextColor(Color.rgb(255, 255, 255));
        }
        if (ResultListFragment.sortValue.equals("0") || ResultListFragment.sortValue.equals("4")) {
            holder.dateText.setTextColor(Color.rgb(254, 56, 247));
        } else {
            holder.dateText.setTextColor(Color.rgb(255, 255, 255));
        }

        // A missing or "0" place shows the add icon. Any other place picks an icon by name or
        // numeric code.
        if (items.get(position).getSlotThirty() != null) {
            String address = items.get(position).getSlotThirty();
            if (!address.equals("0")) {
                // Each place accepts a word or a code, such as "home" or "1". Codes "10" and "11"
                // map to indoor and outdoor, and any unmatched value, "9" included, falls to the
                // etc icon.
                if (address.equals("home") || address.equals("1")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_home));
                } else if (address.equals("office") || address.equals("2")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_office));
                } else if (address.equals("gong") || address.equals("3")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_gong));
                } else if (address.equals("str") || address.equals("4")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_str));
                } else if (address.equals("car") || address.equals("5")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_car));
                } else if (address.equals("bus") || address.equals("6")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_bus));
                } else if (address.equals("moun") || address.equals("7")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_moun));
                } else if (address.equals("sea") || address.equals("8")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_sea));
                } else if (address.equals("indoor") || address.equals("10")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_indoor));
                } else if (address.equals("outdoor") || address.equals("11")) {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_ooutdoor));
                } else {
                    holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_list_where_etc));
                }

            } else {
                // The add icon's scale is set back to 1.0 on both add paths.
                holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_bottom_where_add));
                holder.whereButton.setScaleX((float) 1.0);
                holder.whereButton.setScaleY((float) 1.0);
            }
        } else {
            holder.whereButton.setImageDrawable(context.getResources().getDrawable(R.drawable.result_bottom_where_add));
            holder.whereButton.setScaleX((float) 1.0);
            holder.whereButton.setScaleY((float) 1.0);
        }

        // A new listener is set on each getView call, replacing the one left on a recycled row.
        // The record is looked up by position at click time, so it reflects items as it is then.
        holder.whereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.trackEvent(context, "ResultListView_Placeicon");

                Intent i;
                // Only an exact "WIFI" network opens the Wi-Fi place screen; every other network,
                // null included, opens the mobile one.
                if ("WIFI".equals(items.get(position).getSlotOne())) {
                    i = new Intent(context, Result_Locatebox_WifiAdd.class);
                } else {
                    i = new Intent(context, Result_Locatebox_MobileAdd.class);
                }
                i.putExtra("date", items.get(position).getSlotZero());
                i.putExtra("classfrom", "listfragment");

                // These extras carry slots thirty-seven, forty-six and twenty-two of the tapped
                // record.
                i.putExtra("skey", items.get(position).resultValues[items.get(position).slotThirtySeven]);
                i.putExtra("skey_id", items.get(position).resultValues[items.get(position).slotFortySix]);
                i.putExtra("bssid", items.get(position).resultValues[items.get(position).slotTwentyTwo]);
                context.startActivity(i);
            }
        });

        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped record is read from items when the click happens, not when the row
                // was drawn.
                final SpeedResultStore speedResultStore_intent = items.get(position);
                // the detail extras are stored in consecutive slots starting at the date slot
                int index = speedResultStore_intent.slotZero;
                Intent intent = new Intent(context, Result_Detailbox_Arrow.class);

                // This run covers 27 slots, from slotZero through slotZero plus 26. Reordering
                // slots in the store changes which value each extra receives.
                intent.putExtra("date", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("mode", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("dn_avg", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("up_avg", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("blink_rate", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("ping_avg", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("ping_max", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("ping_min", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("ping_loss", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("consumed_data", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("network_type", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("signal_strength", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("area", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("latitude", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("longitude",speedResultStore_intent.resultValues[index++]);
                intent.putExtra("sido", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("gugun", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("dong", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("localip", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("serverip", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("provider", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("accuracy", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("apmac", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("ssid", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("mobile_quality_info", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("errorReason", speedResultStore_intent.resultValues[index++]);
                intent.putExtra("totalbyte", speedResultStore_intent.resultValues[index++]);
                // The remaining extras are read through the named slot fields rather than the
                // running index.
                intent.putExtra("downmax", speedResultStore_intent.resultValues[speedResultStore_intent.slotTwentySeven]);
                intent.putExtra("upmax", speedResultStore_intent.resultValues[speedResultStore_intent.slotTwentyEight]);
                intent.putExtra("telecom", speedResultStore_intent.resultValues[speedResultStore_intent.slotTwentyNine]);
                intent.putExtra("place", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirty]);
                intent.putExtra("address_fullname", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtyOne]);
                intent.putExtra("address_countryname", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtyTwo]);
                intent.putExtra("address_adminarea", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtyThree]);
                intent.putExtra("address_locality", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtyFour]);
                intent.putExtra("address_sublocality", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtyFive]);
                intent.putExtra("address_thoroughfare", speedResultStore_intent.resultValues[speedResultStore_intent.slotThirtySix]);
                intent.putExtra("skey_id", speedResultStore_intent.resultValues[speedResultStore_intent.slotFortySix]);

                // The record's database id goes along with the slot values.
                intent.putExtra("db_id", speedResultStore_intent.dbId);

                intent.putExtra("classfrom", "listfragment");

                context.startActivity(intent);
            }
        });

        // Returns the filled row, whether it was freshly inflated or reused.
        return convertView;
    }
}
