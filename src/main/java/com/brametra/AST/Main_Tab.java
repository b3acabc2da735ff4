/*
 * Runs the app's main screen: a four-page swipe pager with a custom tab bar above it, plus top-bar
 * controls (location, guide, event, delete, share) whose visibility depends on the selected page.
 * onCreate fills static fields with this activity and its views, so other screens can call static
 * helpers such as enableTabs, disableTabs, showEventBadge and performDelayedClick; those helpers
 * need onCreate to have run first. Tab selection flows through the static currentTab: a tab tap or
 * a swipe updates it, then refreshTabs restyles every tab, shows the controls for the selected
 * page, logs a tracking event and moves the pager. The activity also handles a two-press back exit
 * and opens an event page at most once a day.
 */
package com.brametra.AST;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brametra.AST.activity.CustomViewPager;
import com.brametra.AST.activity.EventActivity;
import com.brametra.AST.activity.Main_Guide;
import com.brametra.AST.activity.Main_Location_Speed;
import com.brametra.AST.activity.Settings_Set_Version;
import com.brametra.AST.check.CheckFragment;
import com.brametra.AST.check.ResultListFragment;
import com.brametra.AST.check.SettingsFragment;
import com.brametra.AST.check.StaticPageFragment;
import com.brametra.AST.util.PermissionChecker;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import app.speedtest.SplashActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.co.brametra.speedtestlibrary.core.CustomButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_Tab extends AppCompatActivity {

    /**
     * Set to the running activity in onCreate; static helpers and listeners use it as their
     * Context, so it refers to the most recently created instance.
     */
    public static Main_Tab mainTab;

    SharedPreferences pref;

    public static CustomViewPager pager;
    public static TabPagerAdapter mAdapter;
    /**
     * Tab index held before the last change; both pageChangeListener and mMessageClickListener
     * copy currentTab here before overwriting it.
     */
    public static int prevPosition;

    public static CustomButton deleteButton;
    public static CustomButton shareButton;
    public static TextView locationText;
    public static TextView guideText;
    public static TextView eventText;
    public static SpeedTestActivity speedTest;
    public static ImageView new_ver_badge;

    public static LocationManager locationManager;

    /**
     * Indexed by pager position, so they must stay as long as tabCount (4); TabPagerAdapter.setPrimaryItem
     * writes slot [position] with no bounds check.
     */
    ViewGroup mContainer[] = new ViewGroup[4];
    Object mObject[] = new Object[4];

    public static ImageView[] messageFrag_tab = new ImageView[4];
    public static TextView[] messageFrag_tab_text = new TextView[4];
    public static RelativeLayout[] messageFrag_tab_back = new RelativeLayout[4];
    /**
     * Unselected icon for each tab slot, in the same order as messageFrag_tab; refreshTabs applies
     * iconID[i] to every tab that is not the current one.
     */
    static int[] iconID = new int[]{R.drawable.mainpager_topmenu_01_dft, R.drawable.mainpager_topmenu_02_dft, R.drawable.mainpager_topmenu_04_dft, R.drawable.mainpager_topmenu_05_dft};
    /**
     * Compared with the incoming code in onActivityResult; only a RESULT_OK reply carrying this
     * code triggers the delayed start tap.
     */
    int requestCode = 1;
    /**
     * Selected tab index, 0 to 3. It is static, so it outlives the activity instance;
     * onBackPressed resets it to 0 before exiting.
     */
    public static int currentTab = 0;
    /**
     * True for two seconds after the first back press; mHandler clears it when message 0 arrives.
     */
    static boolean isTwice = false;
    public static boolean isShare = false;
    /**
     * Set in onCreate and never cleared in this class, so it only signals that onCreate has run at
     * least once.
     */
    public static boolean isReady = false;

    /**
     * Static initializers run in text order, so messageFrag_tab already exists here and this value
     * is 4; it sets the adapter's page count.
     */
    public static int tabCount = messageFrag_tab.length;

    public Main_Tab() {
        // Never used to send messages; would set up the pager like onCreate does
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdapter = new TabPagerAdapter(getSupportFragmentManager());
                pager = (CustomViewPager) findViewById(R.id.pager);
                pager.setAdapter(mAdapter);
                pager.setOnPageChangeListener(pageChangeListener);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so it applies to the
        // inflated layout.
        setTheme(R.style.Theme_LEMP);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_pager);

        mainTab = this;
        isReady = true;
        // This object is created here to register network receivers against this activity;
        // onBackPressed later calls restartApp on it.
        speedTest = new SpeedTestActivity();
        speedTest.registerNetworkReceivers(mainTab);

        new_ver_badge = (ImageView) findViewById(R.id.mainpager_topmenu_new);
        // Must be assigned here, since the delayed checkEventDay reads it half a second after
        // onCreate.
        pref = getSharedPreferences("USER_PREFERENCES", Activity.MODE_PRIVATE);
        try {
            // compared part by part as numbers
            if (Settings_Set_Version.compareVersions("3.0.4.0", pref.getString("speed_newver", "3.0.4.0")) >= 0) {
                new_ver_badge.setVisibility(View.GONE);
            } else {
                new_ver_badge.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            new_ver_badge.setVisibility(View.GONE);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.mainpager_top_baricon);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.mainpager_top_barbg);
        getSupportActionBar().setBackgroundDrawable(bd);

        // The action bar is styled and then hidden; the visible top bar is built from the views
        // looked up below.
        getSupportActionBar().hide();
        // Kept static; the location tap handler below uses it for the GPS provider check on
        // versions before Android 6.0.
        locationManager = (LocationManager) mainTab.getSystemService(Context.LOCATION_SERVICE);

        deleteButton = (CustomButton) findViewById(R.id.testlist_timeline_delete);
        locationText = (TextView) findViewById(R.id.mainpager_top_where_text);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(mainTab, "Main_Location_Speed");
                Map<String, String> params = new HashMap<String, String>();
                JSONObject customParam = new JSONObject();

                try {
                    // On Android 6.0 and later the test is whether any location permission is
                    // missing; on older versions it is whether the GPS provider is on. Each
                    // success path starts the location tracker before opening Main_Location_Speed
                    // and tags the event "on".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(new PermissionChecker(mainTab).hasMissingPermission(MainActivity.locationPermissions))) {
                        SplashActivity.initLocationTracker(mainTab);
                        Intent intent = new Intent(Main_Tab.this, Main_Location_Speed.class);
                        customParam.put("locationServiceStatus", "on");
                        params.put("locationServiceStatus", "on");
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        SplashActivity.initLocationTracker(mainTab);
                        Intent intent = new Intent(Main_Tab.this, Main_Location_Speed.class);
                        customParam.put("locationServiceStatus", "on");
                        params.put("locationServiceStatus", "on");
                        startActivity(intent);
                    } else {
                        // Permission missing or GPS off: tag the event "off" and show an
                        // information dialog whose OK button only closes it.
                        customParam.put("locationServiceStatus", "off");
                        params.put("locationServiceStatus", "off");
                        new AlertDialog.Builder(mainTab)
                                .setTitle(mainTab.getString(R.string.location_speed_popup_title))
                                .setMessage(mainTab.getString(R.string.location_speed_popup_text))
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                    }
                } catch(JSONException e) {
                }

                // Both tracking calls run on every tap; if a put throws JSONException the catch
                // does nothing and whatever was gathered so far is still sent.
                MainActivity.trackEventWithJson(mainTab, "Tab_Main_Around", customParam);
                MainActivity.trackEventWithParams(mainTab, "Tab_Main_Around", params);
            }
        });

        eventText = (TextView) findViewById(R.id.mainmenu_event);
        eventText.setOnClickListener(this::onEventClick);

        guideText = (TextView) findViewById(R.id.mainpager_top_guide);
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(mainTab, "Tab_Config_Guide");
                Intent intent = new Intent(Main_Tab.this, Main_Guide.class);
                startActivity(intent);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(mainTab, "ResultListView_DeleteAll");
                // Asks for confirmation first. OK logs an event, shows the result list's empty
                // view and removes the timeline list's adapter; Cancel only logs an event.
                new AlertDialog.Builder(mainTab)
                        .setTitle(R.string.reset_title).setMessage(R.string.reset_msg)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        MainActivity.trackEvent(mainTab, "DeleteAllAlert_OK");
                                        ResultListFragment.showEmpty();
                                        ResultListFragment.timelineList.setAdapter(null);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        MainActivity.trackEvent(mainTab, "DeleteAllAlert_Cancel");
                                    }
                                }).show();
            }
        });

        shareButton = (CustomButton) findViewById(R.id.mainmenu_share);
        // Starts hidden; refreshTabs shows it on tab 0 when isShare is set and
        // SpeedTestActivity.networkWarning is false.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.trackEvent(mainTab, "TestResultPopup_Share");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Sends plain text to any app that accepts ACTION_SEND: a fixed message followed
                // by a link that ends with SpeedTester.skeyId.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "'\ub098\uc758 \ubaa8\ubc14\uc77c \uc778\ud130\ub137 \uc18d\ub3c4\uce21\uc815 \uacb0\uacfc\ub294? \uc2a4\ud53c\ub4dc\ubbf8\ud130 \uc571\uc73c\ub85c \ubaa8\ubc14\uc77c \uc778\ud130\ub137 \uc18d\ub3c4\ub97c \ud655\uc778\ud558\uc138\uc694.'\nhttps://share.speedmeter.example/app/select/"
                                + SpeedTester.skeyId);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });

        // The pager needs its adapter and listener before refreshTabs runs, because refreshTabs
        // ends with pager.setCurrentItem.
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        // Slots 2 and 3 take the views whose ids end in tab3 and tab4; the slot number is what
        // currentTab, iconID and the pager position use.
        messageFrag_tab[0] = (ImageView) findViewById(R.id.messageFrag_tab0);
        messageFrag_tab[1] = (ImageView) findViewById(R.id.messageFrag_tab1);
        messageFrag_tab[2] = (ImageView) findViewById(R.id.messageFrag_tab3);
        messageFrag_tab[3] = (ImageView) findViewById(R.id.messageFrag_tab4);

        messageFrag_tab_back[0] = (RelativeLayout) findViewById(R.id.messageFrag_tab0_back);
        messageFrag_tab_back[1] = (RelativeLayout) findViewById(R.id.messageFrag_tab1_back);
        messageFrag_tab_back[2] = (RelativeLayout) findViewById(R.id.messageFrag_tab3_back);
        messageFrag_tab_back[3] = (RelativeLayout) findViewById(R.id.messageFrag_tab4_back);

        messageFrag_tab_text[0] = (TextView) findViewById(R.id.messageFrag_tab0_text);
        messageFrag_tab_text[1] = (TextView) findViewById(R.id.messageFrag_tab1_text);
        messageFrag_tab_text[2] = (TextView) findViewById(R.id.messageFrag_tab3_text);
        messageFrag_tab_text[3] = (TextView) findViewById(R.id.messageFrag_tab4_text);

        // Draws the tab bar for the current value of currentTab and moves the pager there; because
        // currentTab is static, a recreated activity opens on the last selected tab.
        refreshTabs();

        // Delayed by half a second so that the event page, if due, opens after the main screen has
        // been set up.
        new Handler().postDelayed(() -> scheduleEventCheck(), 500);
    }

    /**
     * Only message 0 is handled; onBackPressed sends it two seconds after a first press, which
     * closes the double-press window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                isTwice = false;
            }
        }
    };

    /**
     * Supplies the four pages by position; FragmentPagerAdapter asks getItem for a fragment only
     * the first time that page is needed.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mContainer[position] = container;
            mObject[position] = object;
        }

        @Override
        public Fragment getItem(int pos) {

            // Position numbers match the tab slots and the branches in refreshTabs; getCount
            // limits positions to 0 to 3, so the null return is not reached through the pager.
            if (pos == 0) {
                return new CheckFragment();
            } else if (pos == 1) {
                return new ResultListFragment();
            } else if (pos == 2) {
                return new StaticPageFragment();
            } else if (pos == 3) {
                return new SettingsFragment();
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Taps CheckFragment's start button after half a second unless a test is already running;
     * onActivityResult uses the same delay and check. CheckFragment.middleStartButton must already
     * be set.
     */
    public static void performDelayedClick() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CheckFragment.testRunning) {
                    CheckFragment.middleStartButton.performClick();
                }
            }
        }, 500);
    }

    /**
     * Shows the event text only in the year fixed below, read in a fixed time zone; in any other
     * year the view keeps whatever visibility it already had.
     */
    public static void showEventBadge() {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

        if (cal.get(Calendar.YEAR) != 2020) {
            return;
        }

        eventText.setVisibility(View.VISIBLE);
    }

    private void onEventClick(View view) {
        openEventActivity();
    }

    private void scheduleEventCheck() {
        checkEventDay();
    }

    // Opens the event page at most once per day during 2020
    private void checkEventDay() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        if (cal.get(Calendar.YEAR) != 2020) {
            return;
        }

        // Only the day of the year is stored. The default 0 never matches a real day (1 to 366),
        // so the first check always opens the event page.
        int date = cal.get(Calendar.DAY_OF_YEAR);
        int lastCheckedDate = pref.getInt("last_event_day", 0);

        // Example: stored day 45 and today is 45, so nothing happens; today is 46, so 46 is saved
        // and then the page opens. Saving first means a later onCreate on the same day skips it.
        if (date != lastCheckedDate) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("last_event_day", date);
            editor.apply();

            openEventActivity();
        }
    }

    private void openEventActivity() {
        startActivity(new Intent(this, EventActivity.class));
    }


    /**
     * Makes all four tabs' views clickable again, re-allows swiping and sets
     * MainActivity.adShowing, which lets later visits to tabs 1 to 3 show the interstitial;
     * disableTabs leaves adShowing unchanged.
     */
    public static void enableTabs() {
        for (int i = 0; i < messageFrag_tab.length; i++) {
            messageFrag_tab_back[i].setClickable(true);
            messageFrag_tab[i].setClickable(true);
            messageFrag_tab_text[i].setClickable(true);
        }
        CustomViewPager.enableSwipe();
        MainActivity.adShowing = true;
    }

    /**
     * Blocks tab taps and swiping, so the selected page cannot change by touch until enableTabs
     * runs; every slot's views must already be filled by onCreate.
     */
    public static void disableTabs() {
        for (int i = 0; i < messageFrag_tab.length; i++) {
            messageFrag_tab_back[i].setClickable(false);
            messageFrag_tab[i].setClickable(false);
            messageFrag_tab_text[i].setClickable(false);
        }
        CustomViewPager.disableSwipe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same half-second delayed start tap as performDelayedClick, reached when a result comes
        // back with RESULT_OK and the code held in requestCode.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!CheckFragment.testRunning) {
                        CheckFragment.middleStartButton.performClick();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Second press within two seconds: reset the tab, stop location updates if a tracker
        // exists, call restartApp, then finish through the superclass. A first press shows a toast
        // and opens the two-second window.
        if (isTwice) {
            currentTab = 0;
            if(SpeedTestActivity.locationTracker != null) {
                SpeedTestActivity.locationTracker.stopLocationUpdates();
            }
            speedTest.restartApp(mainTab);
            super.onBackPressed();
        } else {
            Toast.makeText(mainTab, "'\ub4a4\ub85c'\ubc84\ud2bc\uc744 \ud55c\ubc88 \ub354 \ub204\ub974\uba74 \uc885\ub8cc\ub429\ub2c8\ub2e4."
                    , Toast.LENGTH_SHORT).show();
            // Message 0 reaches mHandler after 2000 ms and clears isTwice, so a press after that
            // counts as a first press again.
            mHandler.sendEmptyMessageDelayed(0, 2000);
            isTwice = true;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {

            // Swipes and setCurrentItem both land here when the page changes; refreshTabs then
            // calls setCurrentItem with the same index, which reports no new change, so the calls
            // stop.
            prevPosition = currentTab;
            currentTab = position;
            refreshTabs();
        }
    };

    View.OnClickListener mMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab has three views (icon, background, text) that all select the same index;
            // the ids ending in tab3 map to index 2 and those ending in tab4 to index 3.
            switch (v.getId()) {
                case R.id.messageFrag_tab0:
                case R.id.messageFrag_tab0_back:
                case R.id.messageFrag_tab0_text:
                    prevPosition = currentTab;
                    currentTab = 0;
                    break;
                case R.id.messageFrag_tab3:
                case R.id.messageFrag_tab3_back:
                case R.id.messageFrag_tab3_text:
                    prevPosition = currentTab;
                    currentTab = 2;
                    break;
                case R.id.messageFrag_tab4:
                case R.id.messageFrag_tab4_back:
                case R.id.messageFrag_tab4_text:
                    prevPosition = currentTab;
                    currentTab = 3;
                    break;
                case R.id.messageFrag_tab1:
                case R.id.messageFrag_tab1_back:
                case R.id.messageFrag_tab1_text:
                    prevPosition = currentTab;
                    currentTab = 1;
                    break;
            }
            // refreshTabs moves the pager, and when the page actually changes pageChangeListener
            // runs refreshTabs once more with the same currentTab.
            refreshTabs();

        }
    };

    public void refreshTabs() {

        for (int i = 0; i < messageFrag_tab.length; i++) {
            // Current tab: focus background and text label shown in place of the icon, and the
            // label's click listener is removed.
            if (i == currentTab) {
                messageFrag_tab_back[i]
                        .setBackgroundResource(R.drawable.mainpager_topmenu_focus);
                messageFrag_tab_text[i].setVisibility(View.VISIBLE);
                messageFrag_tab[i].setVisibility(View.INVISIBLE);

                messageFrag_tab_text[i].setOnClickListener(null);
                if (i == 0) {
                    guideText.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);

                    // The location text shows unless a test has started and is still running;
                    // while one runs, both the location and event text are hidden.
                    if (!CheckFragment.hasStarted
                            || !CheckFragment.testRunning) {
                        locationText.setVisibility(View.VISIBLE);
                        showEventBadge();
                    } else {
                        eventText.setVisibility(View.GONE);
                        locationText.setVisibility(View.GONE);
                    }
                    if (CheckFragment.viewCreated) {
                        CheckFragment.refreshNetworkView(mainTab);
                    }
                    MainActivity.trackEvent(mainTab, "Tab_Main");

                    // If sharing is not offered and no test is running, the event text may show
                    // instead, subject to the year check in showEventBadge.
                    if (isShare && !SpeedTestActivity.networkWarning) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else if (!CheckFragment.hasStarted || !CheckFragment.testRunning) {
                        showEventBadge();
                    }
                } else if (i == 1) {
                    deleteButton.setVisibility(View.VISIBLE);
                    locationText.setVisibility(View.GONE);
                    guideText.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    eventText.setVisibility(View.GONE);
                    MainActivity.trackEvent(mainTab, "Tab_Result");

                    // Whenever refreshTabs runs with tabs 1, 2 or 3 selected, the interstitial
                    // shows if adShowing is true and an ad is loaded, so it can repeat on each
                    // switch.
                    if (MainActivity.adShowing
                            && MainActivity.interstitialAd.isLoaded()) {
                        MainActivity.interstitialAd.show();
                    }
                } else if (i == 2) {
                    deleteButton.setVisibility(View.GONE);
                    locationText.setVisibility(View.GONE);
                    guideText.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    eventText.setVisibility(View.GONE);
                    MainActivity.trackEvent(mainTab, "Tab_Stats");

                    if (MainActivity.adShowing
                            && MainActivity.interstitialAd.isLoaded()) {
                        MainActivity.interstitialAd.show();
                    }
                } else if (i == 3) {
                    guideText.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    locationText.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    eventText.setVisibility(View.GONE);
                    // updateGpsStatus runs only after SettingsFragment has set its ready flag;
                    // refreshes before that skip it.
                    if (SettingsFragment.ready) {
                        SettingsFragment.updateGpsStatus(mainTab);
                    }
                    MainActivity.trackEvent(mainTab, "Tab_Config");

                    if (MainActivity.adShowing
                            && MainActivity.interstitialAd.isLoaded()) {
                        MainActivity.interstitialAd.show();
                    }
                } else {
                    // Only reached if currentTab holds an index outside 0 to 3; it hides every
                    // top-bar control.
                    guideText.setVisibility(View.GONE);
                    locationText.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    eventText.setVisibility(View.GONE);
                }
            } else {
                // Other tabs: plain background, the iconID image shown instead of the label, and
                // all three views wired to mMessageClickListener.
                messageFrag_tab_back[i]
                        .setBackgroundResource(R.drawable.mainpager_topmenu_bg);
                messageFrag_tab_text[i].setVisibility(View.GONE);
                messageFrag_tab[i].setVisibility(View.VISIBLE);
                messageFrag_tab[i].setImageResource(iconID[i]);

                messageFrag_tab_back[i].setOnClickListener(mMessageClickListener);
                messageFrag_tab[i].setOnClickListener(mMessageClickListener);
                messageFrag_tab_text[i].setOnClickListener(mMessageClickListener);

            }
        }
        // Runs after the loop, so every tab is already styled by the time onPageSelected may run
        // refreshTabs again.
        pager.setCurrentItem(currentTab);
    }
}
