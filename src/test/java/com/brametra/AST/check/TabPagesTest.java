/*
 * Robolectric tests of the statistics and settings tabs and of the screens the settings rows open.
 * A fresh app is launched before each test. showTab clicks a tab icon and drains the main looper.
 * open clicks a settings row, takes the intent the tab started, and builds that screen. pageLoad
 * drives page loads; the fail views turning visible show that true stands for a failed load.
 */
package com.brametra.AST.check;

import static com.brametra.AST.activity.ScreensTest.pageLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.activity.Settings_Set_Help;
import com.brametra.AST.activity.Settings_Set_Intro;
import com.brametra.AST.activity.Settings_Set_Noti;
import com.brametra.AST.activity.Settings_Set_Privacy;
import com.brametra.AST.activity.Settings_Set_Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {
    Main_Tab tab;

    @Before
    public void launch() throws Exception {
        tab = StartApp.launch(true);
    }

    private void showTab(int icon) {
        tab.findViewById(icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(View row, Class<T> screen) {
        row.performClick();
        // The started intent is looked up on the tab; setup takes the screen through create, start
        // and resume so its views and first page load exist.
        return Robolectric.buildActivity(screen, StartApp.nextStarted(tab, screen)).setup().get();
    }

    @Test
    public void theStatisticsTabShowsItsPageOrRetryAfterAFailureThatDoesNotOutliveTheScreen() throws Exception {
        showTab(R.id.messageFrag_tab3);
        WebView web = StaticPageFragment.webView;
        View fail = StaticPageFragment.rootView.findViewById(R.id.web_fail);
        assertEquals("https://www.speedstats.example/04weather/mobile", shadowOf(web).getLastLoadedUrl());
        // A failed load shows the fail view and makes the page INVISIBLE; the retry button
        // reloads, and a good load swaps them back.
        pageLoad(web, true);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        StaticPageFragment.rootView.findViewById(R.id.web_fail_btn).performClick();
        pageLoad(web, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, fail.getVisibility());

        // The screen is made anew (as on turning the phone) after a failed load.
        pageLoad(web, true);
        // Recreating replaces the static webView, and the new one must show after a good load, so
        // the old screen's failure must not carry over.
        tab.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web == StaticPageFragment.webView);
        pageLoad(StaticPageFragment.webView, false);
        assertEquals(View.VISIBLE, StaticPageFragment.webView.getVisibility());
    }

    @Test
    public void theSettingsTabStoresMobileDataUseAndShowsLocationAndVersion() {
        SharedPreferences prefs = tab.getSharedPreferences("USER_PREFERENCES", 0);
        showTab(R.id.messageFrag_tab4);
        assertEquals("ON", SettingsFragment.whereText.getText().toString());
        assertEquals(tab.getString(R.string.main_2, "3.0.4.0"), SettingsFragment.versionText.getText().toString());
        assertEquals(View.GONE, SettingsFragment.newBadge.getVisibility());
        assertTrue(SettingsFragment.dataCheckBox.isChecked());
        // Mobile data use is on by default, and one click stores false under 3GAllow.
        SettingsFragment.dataCheckBox.performClick();
        assertFalse(prefs.getBoolean("3GAllow", true));

        shadowOf(tab.getApplication()).denyPermissions(MainActivity.locationPermissions);
        prefs.edit().putString("speed_newver", "3.0.5.0").commit();
        // Switching to tab 0 and back rebuilds the settings page, which rereads the denied
        // permission, the stored newer version and the saved 3GAllow.
        showTab(R.id.messageFrag_tab0);
        showTab(R.id.messageFrag_tab4);
        assertEquals("OFF", SettingsFragment.whereText.getText().toString());
        assertEquals(View.VISIBLE, SettingsFragment.newBadge.getVisibility());
        assertFalse(SettingsFragment.dataCheckBox.isChecked());
    }

    @Test
    public void theVersionScreenComparesEachPartAsANumberAndUpdateWithoutAStoreDoesNotCrash() {
        SharedPreferences prefs = tab.getSharedPreferences("USER_PREFERENCES", 0);
        showTab(R.id.messageFrag_tab4);
        prefs.edit().putString("speed_newver", "3.0.3.10").commit();
        Settings_Set_Version version = open(SettingsFragment.versionLayout, Settings_Set_Version.class);
        assertEquals(View.GONE, version.findViewById(R.id.settings_version_button).getVisibility());
        assertEquals("3.0.4.0", ((TextView) version.findViewById(R.id.settings_version_text)).getText().toString());

        // 3.1.0 has fewer parts, but 1 > 0 in the second part makes it newer, so the button shows
        // along with the new version.
        prefs.edit().putString("speed_newver", "3.1.0").commit();
        version = open(SettingsFragment.versionLayout, Settings_Set_Version.class);
        assertEquals(View.VISIBLE, version.findViewById(R.id.settings_version_button).getVisibility());
        assertEquals("3.1.0", ((TextView) version.findViewById(R.id.settings_version_text)).getText().toString());
        // The device has no app store.
        shadowOf(tab.getApplication()).checkActivities(true);
        version.findViewById(R.id.settings_version_button).performClick();
        // With checkActivities on, Robolectric throws when no activity resolves an intent; the
        // screen must survive the click and not finish.
        assertFalse(version.isFinishing());
    }

    @Test
    public void theSettingsRowsOpenTheirPagesAndAFailedPrivacyPageOffersRetry() {
        // A newer version is stored before the tab is built, so the version screen later offers
        // the update.
        tab.getSharedPreferences("USER_PREFERENCES", 0).edit().putString("speed_newver", "3.0.5.0").commit();
        showTab(R.id.messageFrag_tab4);
        Settings_Set_Privacy privacy = open(SettingsFragment.privacyLayout, Settings_Set_Privacy.class);
        assertEquals("https://www.speedcheck.example/mobile/privacy.html", shadowOf(Settings_Set_Privacy.webView).getLastLoadedUrl());
        pageLoad(Settings_Set_Privacy.webView, true);
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.privacy_web_fail).getVisibility());
        privacy.findViewById(R.id.privacy_web_fail_btn).performClick();
        pageLoad(Settings_Set_Privacy.webView, false);
        assertEquals(View.VISIBLE, Settings_Set_Privacy.webView.getVisibility());
        // A failure does not stick to the next opening.
        pageLoad(Settings_Set_Privacy.webView, true);
        // Backing out and reopening builds a new privacy screen whose static webView replaces the
        // failed one; a good load must show it.
        privacy.onBackPressed();
        open(SettingsFragment.privacyLayout, Settings_Set_Privacy.class);
        pageLoad(Settings_Set_Privacy.webView, false);
        assertEquals(View.VISIBLE, Settings_Set_Privacy.webView.getVisibility());

        Settings_Set_Help help = open(SettingsFragment.helpLayout, Settings_Set_Help.class);
        // Help, notice and intro are checked only for non-empty body text.
        assertTrue(((TextView) help.findViewById(R.id.settings_help_body)).getText().length() > 0);
        Settings_Set_Noti notice = open(SettingsFragment.notiLayout, Settings_Set_Noti.class);
        assertTrue(((TextView) notice.findViewById(R.id.settings_noti_body3)).getText().length() > 0);

        Settings_Set_Version version = open(SettingsFragment.versionLayout, Settings_Set_Version.class);
        assertEquals("3.0.5.0", ((TextView) version.findViewById(R.id.settings_version_text)).getText().toString());
        version.findViewById(R.id.settings_version_button).performClick();
        Intent store = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brametra.AST", store.getDataString());

        Settings_Set_Intro intro = open(SettingsFragment.introLayout, Settings_Set_Intro.class);
        assertTrue(((TextView) intro.findViewById(R.id.settings_intro_body)).getText().length() > 0);
    }
}
