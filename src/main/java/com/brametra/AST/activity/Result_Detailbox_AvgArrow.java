/*
 * Summarises every stored speed-test result into average, highest and lowest download, upload,
 * ping and loss figures, plus a total data amount, and shows them as a list. computeAverages reads
 * the result list and the mode string that ResultListFragment holds in static fields. It
 * accumulates totals in this activity's fields and writes formatted text into the slots of the
 * single resultRow. onCreate wires the header, runs computeAverages, and only then builds
 * AvgAdapter, because the adapter's constructor copies those slot strings into its own row lists.
 * getView inflates one row per position and shows only the views that row's type code uses.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

import com.brametra.AST.R;

import java.text.NumberFormat;
import java.util.ArrayList;

import kr.co.brametra.speedtestlibrary.core.CustomButton;
import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

public class Result_Detailbox_AvgArrow extends Activity {

    Context context;
    Resources resources;
    CustomButton backButton;
    CustomButton deleteButton;
    CustomButton shareButton;
    TextView titleView;
    TextView avgTextView;
    ListView resultList;

    /**
     * Output holder only: computeAverages fills its slots with formatted text and AvgAdapter reads
     * the same slots back, so the two must agree on which slot holds which figure.
     */
    SpeedResultStore resultRow = new SpeedResultStore();
    /**
     * Download, upload and data readings are divided by this before display, and the resulting
     * text is labelled Mbps or MB; ping and loss readings are shown unscaled.
     */
    float megaDivisor = 1000000.0f;
    /**
     * Running sums; a reading adds to a sum only when its slot is neither null nor "--".
     */
    float sumDown, sumUp, sumPing, sumLoss;
    float totalData;
    /**
     * Each metric keeps its own count because a result can carry one reading and lack another, and
     * each average divides only by the count of readings actually summed.
     */
    int downCount, upCount, pingCount, lossCount;
    /**
     * Extremes of the accepted readings; they stay 0 for any metric with no accepted reading, and
     * that 0 is then formatted like a real value.
     */
    float maxDown, minDown, maxUp, minUp, maxPing, minPing, maxLoss, minLoss;

    /**
     * Every accumulator is reset at the start, so a second call recomputes from scratch instead of
     * adding onto earlier totals.
     */
    public void computeAverages() {
        resultRow.resetValues();

        sumDown=0;
        sumUp=0;
        sumPing=0;
        sumLoss=0;
        totalData=0;

        downCount=0;
        upCount=0;
        pingCount=0;
        lossCount=0;

        minDown=0;
        maxDown=0;
        minUp=0;
        maxUp=0;
        minPing=0;
        maxPing=0;
        minLoss=0;
        maxLoss=0;

        // Walks the static list that the results screen's adapter holds; if it is empty, every
        // count stays 0 and the placeholder and zero branches below produce the text.
        for (SpeedResultStore result : com.brametra.AST.check.ResultListFragment.timelineAdapter.items) {
            // "--" marks a missing reading, so such a result adds nothing to the download sum,
            // count or extremes.
            if (result.resultValues[result.slotTwo] != null && !result.resultValues[result.slotTwo].equals("--")) {
                sumDown += ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]);
                // The first accepted reading seeds both max and min; without this, min would keep
                // its starting 0 and never rise. For readings 40 then 60: both become 40, then max
                // moves to 60 and min stays 40.
                if (downCount == 0) {
                    maxDown = ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]);
                    minDown = ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]);
                } else {
                    maxDown = maxDown > ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]) ? maxDown : ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]);
                    minDown = minDown < ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]) ? minDown : ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]);
                }
                downCount++;
            }

            // Upload uses slotThree with the same seeding and comparison as download.
            if (result.resultValues[result.slotThree] != null && !result.resultValues[result.slotThree].equals("--")) {
                sumUp += ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]);
                if (upCount == 0) {
                    maxUp = ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]);
                    minUp = ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]);
                } else {
                    maxUp = maxUp > ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]) ? maxUp : ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]);
                    minUp = minUp < ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]) ? minUp : ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree]);
                }
                upCount++;
            }

            // Ping readings from slotFive are summed raw; they are never divided by megaDivisor
            // and are later shown in ms.
            if (result.resultValues[result.slotFive] != null && !result.resultValues[result.slotFive].equals("--")) {
                sumPing += ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]);
                if (pingCount == 0) {
                    maxPing = ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]);
                    minPing = ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]);
                } else {
                    maxPing = maxPing > ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]) ? maxPing : ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]);
                    minPing = minPing < ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]) ? minPing : ParseUtils.parseFloatOrZero(result.resultValues[result.slotFive]);
                }
                pingCount++;
            }

            // Loss readings from slotEight follow the same pattern and are later shown as a
            // percentage.
            if (result.resultValues[result.slotEight] != null && !result.resultValues[result.slotEight].equals("--")) {
                sumLoss += ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]);
                if (lossCount == 0) {
                    maxLoss = ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]);
                    minLoss = ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]);
                } else {
                    maxLoss = maxLoss > ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]) ? maxLoss : ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]);
                    minLoss = minLoss < ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]) ? minLoss : ParseUtils.parseFloatOrZero(result.resultValues[result.slotEight]);
                }
                lossCount++;
            }

            // 누적합산데이터가 없을 경우, 하나의 테스트값으로 계산
            if (result.resultValues[result.slotTwentySix] != null && !result.resultValues[result.slotTwentySix].equals("--")) {
                // A present slotTwentySix value is scaled and added; for example, 25,000,000 adds
                // 25.
                totalData += (ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwentySix]) / megaDivisor);
            } else {
                // Fallback: download plus upload, times 10, then scaled. For a download of
                // 100,000,000 and an upload of 50,000,000 this adds 150,000,000 × 10 / 1,000,000 =
                // 1500. The fallback reads both slots through parseFloatOrZero even when they hold
                // "--".
                totalData += (((ParseUtils.parseFloatOrZero(result.resultValues[result.slotTwo]) + ParseUtils.parseFloatOrZero(result.resultValues[result.slotThree])) * 10) / megaDivisor);
            }
        }
        // Mode "0" is stored as "All"; any other mode string is stored unchanged at index 1.
        if (com.brametra.AST.check.ResultListFragment.modeValue.equals("0"))
            resultRow.resultValues[1] = "All";
        else
            resultRow.resultValues[1] = com.brametra.AST.check.ResultListFragment.modeValue;
        // Average Mbps is sumDown / (megaDivisor × downCount), and its size picks the decimals:
        // below 10 two, below 100 one, otherwise none. For two readings of 50,000,000 and
        // 150,000,000: 200,000,000 / 2,000,000 = 100, so "%.0f" is chosen.
        if (downCount > 0) {
            if (sumDown / (megaDivisor * downCount) < 10) {
                resultRow.resultValues[resultRow.slotTwo] = ParseUtils.formatFloat("%.2f", sumDown / (megaDivisor * downCount)) + " Mbps (";
            } else if (sumDown / (megaDivisor * downCount) < 100) {
                resultRow.resultValues[resultRow.slotTwo] = ParseUtils.formatFloat("%.1f", sumDown / (megaDivisor * downCount)) + " Mbps (";
            } else {
                resultRow.resultValues[resultRow.slotTwo] = ParseUtils.formatFloat("%.0f", sumDown / (megaDivisor * downCount)) + " Mbps (";
            }

            // The bracketed figure divides by a further 8 and is range-checked on its own, so it
            // can take a different number of decimals from the Mbps figure. With the 100 Mbps
            // example it is 12.5, which picks "%5.1f".
            if (sumDown / (megaDivisor * downCount * 8) < 10) {
                resultRow.resultValues[resultRow.slotTwo] += ParseUtils.formatFloat("%5.2f", sumDown / (megaDivisor * downCount * 8)) + " MB/s)";
            } else if (sumDown / (megaDivisor * downCount * 8) < 100) {
                resultRow.resultValues[resultRow.slotTwo] += ParseUtils.formatFloat("%5.1f", sumDown / (megaDivisor * downCount * 8)) + " MB/s)";
            } else {
                resultRow.resultValues[resultRow.slotTwo] += ParseUtils.formatFloat("%5.0f", sumDown / (megaDivisor * downCount * 8)) + " MB/s)";
            }
        } else {
            // This is the placeholder when no result had a download value. Its text matches the
            // two-decimal format of a real small average.
            resultRow.resultValues[resultRow.slotTwo] = "0.00 Mbps (0.00 MB/s)";
        }
        // Upload average uses the same two-part text and thresholds, divided by upCount.
        if (upCount > 0) {
            if (sumUp / (megaDivisor * upCount) < 10) {
                resultRow.resultValues[resultRow.slotThree] = ParseUtils.formatFloat("%.2f", sumUp / (megaDivisor * upCount)) + " Mbps (";
            } else if (sumUp / (megaDivisor * upCount) < 100) {
                resultRow.resultValues[resultRow.slotThree] = ParseUtils.formatFloat("%.1f", sumUp / (megaDivisor * upCount)) + " Mbps (";
            } else {
                resultRow.resultValues[resultRow.slotThree] = ParseUtils.formatFloat("%.0f", sumUp / (megaDivisor * upCount)) + " Mbps (";
            }

            if (sumUp / (megaDivisor * upCount * 8) < 10) {
                resultRow.resultValues[resultRow.slotThree] += ParseUtils.formatFloat("%5.2f", sumUp / (megaDivisor * upCount * 8)) + " MB/s)";
            } else if (sumUp / (megaDivisor * upCount * 8) < 100) {
                resultRow.resultValues[resultRow.slotThree] += ParseUtils.formatFloat("%5.1f", sumUp / (megaDivisor * upCount * 8)) + " MB/s)";
            } else {
                resultRow.resultValues[resultRow.slotThree] += ParseUtils.formatFloat("%5.0f", sumUp / (megaDivisor * upCount * 8)) + " MB/s)";
            }
        } else {
            resultRow.resultValues[resultRow.slotThree] = "0.00 Mbps (0.00 MB/s)";
        }
        // Ping average is sumPing / pingCount, with the same decimal thresholds and no scaling; a
        // count of 0 falls to the fixed "0.00 ms".
        if (pingCount > 0) {
            if (sumPing / pingCount < 10) {
                resultRow.resultValues[resultRow.slotFive] = ParseUtils.formatFloat("%.2f", sumPing / pingCount) + " ms";
            } else if (sumPing / pingCount < 100) {
                resultRow.resultValues[resultRow.slotFive] = ParseUtils.formatFloat("%.1f", sumPing / pingCount) + " ms";
            } else {
                resultRow.resultValues[resultRow.slotFive] = ParseUtils.formatFloat("%.0f", sumPing / pingCount) + " ms";
            }
        } else {
            resultRow.resultValues[resultRow.slotFive] = "0.00 ms";
        }
        // Highest and lowest ping are formatted even when pingCount is 0, in which case both are 0
        // and take the two-decimal branch.
        if (maxPing < 10) {
            resultRow.resultValues[resultRow.slotSix] = ParseUtils.formatFloat("%.2f", maxPing) + " ms";
        } else if (maxPing < 100) {
            resultRow.resultValues[resultRow.slotSix] = ParseUtils.formatFloat("%.1f", maxPing) + " ms";
        } else {
            resultRow.resultValues[resultRow.slotSix] = ParseUtils.formatFloat("%.0f", maxPing) + " ms";
        }
        if (minPing < 10) {
            resultRow.resultValues[resultRow.slotSeven] = ParseUtils.formatFloat("%.2f", minPing) + " ms";
        } else if (minPing < 100) {
            resultRow.resultValues[resultRow.slotSeven] = ParseUtils.formatFloat("%.1f", minPing) + " ms";
        } else {
            resultRow.resultValues[resultRow.slotSeven] = ParseUtils.formatFloat("%.0f", minPing) + " ms";
        }

        // The zero-sum test runs before any division. When lossCount is 0, sumLoss is also 0, so
        // this branch is taken and nothing is divided by zero. The same text appears when every
        // accepted loss reading was 0.
        if (sumLoss == 0.0f) {
            resultRow.resultValues[resultRow.slotEight] = "0.00 %";
        } else if (sumLoss / lossCount < 10) {
            resultRow.resultValues[resultRow.slotEight] = ParseUtils.formatFloat("%.2f", sumLoss / lossCount) + " %";
        } else if (sumLoss / lossCount < 100) {
            resultRow.resultValues[resultRow.slotEight] = ParseUtils.formatFloat("%.1f", sumLoss / lossCount) + " %";
        } else {
            resultRow.resultValues[resultRow.slotEight] = ParseUtils.formatFloat("%.0f", sumLoss / lossCount) + " %";
        }

        // Extremes are single readings, so they are divided by megaDivisor alone and not by a
        // count. Slot use here: slotTwentyEight holds the highest upload, slotTwelve the lowest
        // upload, slotTen the lowest download and slotTwentySeven the highest download. The
        // adapter reads these exact slots.
        if (maxUp / megaDivisor < 10) {
            resultRow.resultValues[resultRow.slotTwentyEight] = ParseUtils.formatFloat("%.2f", maxUp / megaDivisor) + " Mbps (";
        } else if (maxUp / megaDivisor < 100) {
            resultRow.resultValues[resultRow.slotTwentyEight] = ParseUtils.formatFloat("%.1f", maxUp / megaDivisor) + " Mbps (";
        } else {
            resultRow.resultValues[resultRow.slotTwentyEight] = ParseUtils.formatFloat("%.0f", maxUp / megaDivisor) + " Mbps (";
        }

        if (maxUp / (megaDivisor * 8) < 10) {
            resultRow.resultValues[resultRow.slotTwentyEight] += ParseUtils.formatFloat("%5.2f", maxUp / (megaDivisor * 8)) + " MB/s)";
        } else if (maxUp / (megaDivisor * 8) < 100) {
            resultRow.resultValues[resultRow.slotTwentyEight] += ParseUtils.formatFloat("%5.1f", maxUp / (megaDivisor * 8)) + " MB/s)";
        } else {
            resultRow.resultValues[resultRow.slotTwentyEight] += ParseUtils.formatFloat("%5.0f", maxUp / (megaDivisor * 8)) + " MB/s)";
        }

        if (minUp / megaDivisor < 10) {
            resultRow.resultValues[resultRow.slotTwelve] = ParseUtils.formatFloat("%.2f", minUp / megaDivisor) + " Mbps (";
        } else if (minUp / megaDivisor < 100) {
            resultRow.resultValues[resultRow.slotTwelve] = ParseUtils.formatFloat("%.1f", minUp / megaDivisor) + " Mbps (";
        } else {
            resultRow.resultValues[resultRow.slotTwelve] = ParseUtils.formatFloat("%.0f", minUp / megaDivisor) + " Mbps (";
        }

        if (minUp / (megaDivisor * 8) < 10) {
            resultRow.resultValues[resultRow.slotTwelve] += ParseUtils.formatFloat("%5.2f", minUp / (megaDivisor * 8)) + " MB/s)";
        } else if (minUp / (megaDivisor * 8) < 100) {
            resultRow.resultValues[resultRow.slotTwelve] += ParseUtils.formatFloat("%5.1f", minUp / (megaDivisor * 8)) + " MB/s)";
        } else {
            resultRow.resultValues[resultRow.slotTwelve] += ParseUtils.formatFloat("%5.0f", minUp / (megaDivisor * 8)) + " MB/s)";
        }

        if (minDown / megaDivisor < 10) {
            resultRow.resultValues[resultRow.slotTen] = ParseUtils.formatFloat("%.2f", minDown / megaDivisor) + " Mbps (";
        } else if (minDown / megaDivisor < 100) {
            resultRow.resultValues[resultRow.slotTen] = ParseUtils.formatFloat("%.1f", minDown / megaDivisor) + " Mbps (";
        } else {
            resultRow.resultValues[resultRow.slotTen] = ParseUtils.formatFloat("%.0f", minDown / megaDivisor) + " Mbps (";
        }

        if (minDown / (megaDivisor * 8) < 10) {
            resultRow.resultValues[resultRow.slotTen] += ParseUtils.formatFloat("%5.2f", minDown / (megaDivisor * 8)) + " MB/s)";
        } else if (minDown / (megaDivisor * 8) < 100) {
            resultRow.resultValues[resultRow.slotTen] += ParseUtils.formatFloat("%5.1f", minDown / (megaDivisor * 8)) + " MB/s)";
        } else {
            resultRow.resultValues[resultRow.slotTen] += ParseUtils.formatFloat("%5.0f", minDown / (megaDivisor * 8)) + " MB/s)";
        }

        if (maxDown / megaDivisor < 10) {
            resultRow.resultValues[resultRow.slotTwentySeven] = ParseUtils.formatFloat("%.2f", maxDown / megaDivisor) + " Mbps (";
        } else if (maxDown / megaDivisor < 100) {
            resultRow.resultValues[resultRow.slotTwentySeven] = ParseUtils.formatFloat("%.1f", maxDown / megaDivisor) + " Mbps (";
        } else {
            resultRow.resultValues[resultRow.slotTwentySeven] = ParseUtils.formatFloat("%.0f", maxDown / megaDivisor) + " Mbps (";
        }

        if (maxDown / (megaDivisor * 8) < 10) {
            resultRow.resultValues[resultRow.slotTwentySeven] += ParseUtils.formatFloat("%5.2f", maxDown / (megaDivisor * 8)) + " MB/s)";
        } else if (maxDown / (megaDivisor * 8) < 100) {
            resultRow.resultValues[resultRow.slotTwentySeven] += ParseUtils.formatFloat("%5.1f", maxDown / (megaDivisor * 8)) + " MB/s)";
        } else {
            resultRow.resultValues[resultRow.slotTwentySeven] += ParseUtils.formatFloat("%5.0f", maxDown / (megaDivisor * 8)) + " MB/s)";
        }

        // Highest and lowest loss take the same zero shortcut and thresholds as the average,
        // written to slotThirteen and slotFourteen.
        if (maxLoss == 0.0f) {
            resultRow.resultValues[resultRow.slotThirteen] = "0.00 %";
        } else if (maxLoss < 10) {
            resultRow.resultValues[resultRow.slotThirteen] = ParseUtils.formatFloat("%.2f", maxLoss) + " %";
        } else if (maxLoss < 100) {
            resultRow.resultValues[resultRow.slotThirteen] = ParseUtils.formatFloat("%.1f", maxLoss) + " %";
        } else {
            resultRow.resultValues[resultRow.slotThirteen] = ParseUtils.formatFloat("%.0f", maxLoss) + " %";
        }

        if (minLoss == 0.0f) {
            resultRow.resultValues[resultRow.slotFourteen] = "0.00 %";
        } else if (minLoss < 10) {
            resultRow.resultValues[resultRow.slotFourteen] = ParseUtils.formatFloat("%.2f", minLoss) + " %";
        } else if (minLoss < 100) {
            resultRow.resultValues[resultRow.slotFourteen] = ParseUtils.formatFloat("%.1f", minLoss) + " %";
        } else {
            resultRow.resultValues[resultRow.slotFourteen] = ParseUtils.formatFloat("%.0f", minLoss) + " %";
        }

        // Below 100 the total keeps one or two decimals. From 100 up it is rounded with "%.0f",
        // turned back into an Integer and regrouped by the default-locale NumberFormat. For
        // example, 1500 becomes "1,500 MB" where commas group thousands.
        if (totalData < 10) {
            resultRow.resultValues[resultRow.slotTwentySix] = ParseUtils.formatFloat("%.2f", totalData) + " MB";
        } else if (totalData < 100) {
            resultRow.resultValues[resultRow.slotTwentySix] = ParseUtils.formatFloat("%.1f", totalData) + " MB";
        } else {
            resultRow.resultValues[resultRow.slotTwentySix] = NumberFormat.getInstance().format(Integer.valueOf(ParseUtils.formatFloat("%.0f", totalData))) + " MB";
        }

    }


    /**
     * System back, the back button and the title all close the screen with the right-slide pair,
     * the reverse of the left-slide used on entry.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation runs before the layout is set, so it applies to this activity's
        // appearance.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        setContentView(R.layout.result_detailbox_arrow);


        // Both are stored before the adapter is built, because the adapter's constructor reads
        // resources.getString.
        context = this;
        resources = getResources();

        backButton = (CustomButton) findViewById(R.id.result_detail_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });
        // Delete and share are hidden and get no click handlers here, since this screen shows only
        // computed figures.
        deleteButton = (CustomButton) findViewById(R.id.result_detail_delete);
        deleteButton.setVisibility(View.GONE);
        shareButton = (CustomButton) findViewById(R.id.result_detail_share);
        shareButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.locatebox_title);
        titleView.setText(R.string.result_detail_avgtitle);
        // Tapping the title closes the screen the same way as the back button.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        avgTextView = (TextView) findViewById(R.id.result_detail_avgtext);
        avgTextView.setVisibility(View.VISIBLE);


        // The list is looked up before computeAverages, but it only receives its adapter after the
        // figures exist.
        resultList = (ListView) findViewById(R.id.result_detail_list);

        // Must run before AvgAdapter is created; otherwise the adapter would copy slot text that
        // computeAverages has not yet written.
        computeAverages();

        AvgAdapter avgAdapter = new AvgAdapter(context);
        resultList.setAdapter(avgAdapter);
    }

    /**
     * Holds three parallel lists in which index i of types, labels and values together describe
     * list row i; the type code decides which views getView shows and how they are coloured.
     */
    private class AvgAdapter extends BaseAdapter
    {
        private ArrayList<Integer> types   = new ArrayList<Integer>();
        private ArrayList<String>  labels  = new ArrayList<String>();
        private ArrayList<String>  values  = new ArrayList<String>();


        /**
         * Builds a fixed row order: a section title, a result count, the data total, then groups
         * for download, upload and ping-with-loss. Each group opens with a coloured row of type 1,
         * 2 or 3, followed by plain type 0 rows.
         */
        public AvgAdapter(Context context) {
            labels.clear();
            values.clear();

            // The section title gets a suffix taken from the mode string; "0" shows ALL, the
            // listed modes show their own name, and any other value falls to " - etc.".
            if (com.brametra.AST.check.ResultListFragment.modeValue.equals("0")) {
                addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - ALL");
            } else {
                if (com.brametra.AST.check.ResultListFragment.modeValue.equals("LTE")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - LTE");
                } else if (com.brametra.AST.check.ResultListFragment.modeValue.equals("5G")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - 5G");
                } else if (com.brametra.AST.check.ResultListFragment.modeValue.equals("LTE+WIFI")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - LTE+WIFI");
                } else if (com.brametra.AST.check.ResultListFragment.modeValue.equals("WIFI")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - WIFI");
                } else if (com.brametra.AST.check.ResultListFragment.modeValue.equals("3G")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - 3G");
                } else if (com.brametra.AST.check.ResultListFragment.modeValue.equals("ETH")) {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - ETH");
                } else {
                    addRow(11, "Section", getString(R.string.result_detail_avg_item1)+" - etc.");
                }
            }

            // The count is the full list size, including results whose readings were "--", so it
            // can exceed the download, upload or ping count used for the averages.
            addRow(6, getString(R.string.result_detail_avg_item2),com.brametra.AST.check.ResultListFragment.timelineAdapter.items.size() + resources.getString(R.string.list_avg_stat_num));
            // Row order follows the slots: total data, then average, highest and lowest download
            // (slotTwo, slotTwentySeven, slotTen), then the same three for upload, then ping
            // average, highest and lowest, then loss average, highest and lowest.
            addRow(0, getString(R.string.result_detail_avg_item3),resultRow.resultValues[resultRow.slotTwentySix]);
            addRow(1, getString(R.string.result_detail_avg_item4),resultRow.resultValues[resultRow.slotTwo]);
            addRow(0, getString(R.string.result_detail_avg_item5),resultRow.resultValues[resultRow.slotTwentySeven]);
            addRow(0, getString(R.string.result_detail_avg_item6),resultRow.resultValues[resultRow.slotTen]);
            addRow(2, getString(R.string.result_detail_avg_item7),resultRow.resultValues[resultRow.slotThree]);
            addRow(0, getString(R.string.result_detail_avg_item8),resultRow.resultValues[resultRow.slotTwentyEight]);
            addRow(0, getString(R.string.result_detail_avg_item9),resultRow.resultValues[resultRow.slotTwelve]);
            addRow(3, getString(R.string.result_detail_avg_item10),resultRow.resultValues[resultRow.slotFive]);
            addRow(0, getString(R.string.result_detail_avg_item11),resultRow.resultValues[resultRow.slotSix]);
            addRow(0, getString(R.string.result_detail_avg_item12),resultRow.resultValues[resultRow.slotSeven]);
            addRow(0, getString(R.string.result_detail_avg_item13),resultRow.resultValues[resultRow.slotEight]);
            addRow(0, getString(R.string.result_detail_avg_item14),resultRow.resultValues[resultRow.slotThirteen]);
            addRow(0, getString(R.string.result_detail_avg_item15),resultRow.resultValues[resultRow.slotFourteen]);

        }

        /**
         * Appends to all three lists together so they keep the same length; getView reads all
         * three at the same position, and getCount uses the length of labels.
         */
        private void addRow(int type, String label, String value) {
            types.add(type);
            labels.add(label);
            values.add(value);
        }


        /**
         * Every optional view starts hidden; getView then re-shows only the views the row's type
         * needs, so a type code with no branch yields a row with nothing visible.
         */
        public void  hideUnusedViews(View v) {
            TextView textView_title = (TextView) v.findViewById(R.id.result_detail_item_title);
            textView_title.setVisibility(View.GONE);
            TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
            textView_key.setVisibility(View.GONE);
            TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
            textView_keyvalue.setVisibility(View.GONE);
            TextView textView_where = (TextView) v.findViewById(R.id.result_detail_item_where_value);
            textView_where.setVisibility(View.GONE);
            ImageView imageView_arrow = (ImageView)v.findViewById(R.id.result_detail_item_key_arrow);
            imageView_arrow.setVisibility(View.GONE);
        }

        /**
         * The row count comes from labels, which addRow grows in step with types and values.
         */
        @Override
        public int getCount() {return labels.size();}

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row and ignores convertView, so no visibility or colour
            // set for one row can carry over to another.
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.result_detailbox_arrow_item, null);


            hideUnusedViews(v);

            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.result_detail_item_Base);
            int type = types.get(position);


            // Title rows (types 11 and 12) show the value text in the title view and ignore the
            // label; type 12 also shows the arrow.
            if (type == 11) {
                TextView textView = (TextView) v.findViewById(R.id.result_detail_item_title);
                textView.setVisibility(View.VISIBLE);
                textView.setText(values.get(position));
            }
            if (type == 12) {
                TextView textView = (TextView) v.findViewById(R.id.result_detail_item_title);
                textView.setVisibility(View.VISIBLE);
                textView.setText(values.get(position));
                ImageView imageView = (ImageView)v.findViewById(R.id.result_detail_item_key_arrow);
                imageView.setVisibility(View.VISIBLE);
            }
            // Type 0 is a plain detail row: the background is cleared and the key and value get
            // two different fixed colour ints.
            if (type == 0) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(-5723734);
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                textView_keyvalue.setText(values.get(position));
                textView_keyvalue.setTextColor(-1);

            } else  if (type == 1) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(-28527);
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                textView_keyvalue.setText(values.get(position));
                textView_keyvalue.setTextColor(-28527);

            } else  if (type == 2) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(-9774350);
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                textView_keyvalue.setText(values.get(position));
                textView_keyvalue.setTextColor(-9774350);

            } else  if (type == 3) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(-15472683);
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                textView_keyvalue.setText(values.get(position));
                textView_keyvalue.setTextColor(-15472683);

            } else if (type == 4) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                TextView textView_where_value = (TextView) v.findViewById(R.id.result_detail_item_where_value);
                textView_where_value.setVisibility(View.VISIBLE);
                textView_where_value.setText(values.get(position));
                ImageView imageView_arrow = (ImageView)v.findViewById(R.id.result_detail_item_key_arrow);
                imageView_arrow.setVisibility(View.VISIBLE);
            } else if (type == 5) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(-5723734);
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                String text;
                int color;

                if(values.get(position) == null || values.get(position).equals("0")) {
                    text = getResources().getString(R.string.result_detail_item26);
                    color = Color.rgb(0, 205, 94);
                }
                else {
                    if(values.get(position).equals("6")) {
                        text = getResources().getString(R.string.result_detail_item28);
                    }
                    else {
                        text = getResources().getString(R.string.result_detail_item27);
                    }
                    color = Color.rgb(255, 0, 0);
                }
                textView_keyvalue.setTextColor(color);
                textView_keyvalue.setText(text);
            } else if (type == 6) {
                relativeLayout.setBackgroundResource(0);
                TextView textView_key = (TextView) v.findViewById(R.id.result_detail_item_key);
                textView_key.setVisibility(View.VISIBLE);
                textView_key.setText(labels.get(position));
                textView_key.setTextColor(Color.rgb(0, 205, 94));
                TextView textView_keyvalue = (TextView) v.findViewById(R.id.result_detail_item_key_value);
                textView_keyvalue.setVisibility(View.VISIBLE);
                textView_keyvalue.setText(values.get(position));
                textView_keyvalue.setTextColor(Color.rgb(0, 205, 94));
            }

            // The returned row is never cached, so the next call builds it again from the three
            // lists.
            return v;
        }

    }

}
