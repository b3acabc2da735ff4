/*
 * Tests the app's other screens: the location speed page with its web view and load failures, the
 * delayed start from that page, the permission explanation, the speed info and guide screens, the
 * result map with its markers, the event form, and screens that open with their bundled texts. A
 * Robolectric shadow replaces Geocoder so that every position resolves to one fixed address, and
 * @Before sets the operator name. Each screen is built from the intent the previous screen
 * started, found with StartApp.nextStarted. Helpers fake WebView page loads and write result rows
 * into the results table.
 */
package com.brametra.AST.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.Main_Tab;
import com.brametra.AST.R;
import com.brametra.AST.check.CheckFragment;
import com.brametra.AST.check.ResultListFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;
import stubs.StartApp;
import stubs.StubServer;

/**
 * The Config makes every Geocoder in these tests use the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.GeocoderWithAnAddress.class)
public class ScreensTest {
    /** Android's Geocoder, answering as a geocoding service would. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.KOREA);
            address.setAddressLine(0, "서울특별시 강남구 테헤란로 1");
            address.setAdminArea("서울특별시");
            address.setSubLocality("강남구");
            address.setThoroughfare("테헤란로");
            return Collections.singletonList(address);
        }
    }

    Main_Tab tab;

    @Before
    public void freshlyStartedApp() {
        Context app = RuntimeEnvironment.getApplication();
        // The operator name set here appears in the area page URL built by the location screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("KT");
    }

    /**
     * Clicks the view, then builds the screen from the intent that click started.
     */
    private <T extends android.app.Activity> T open(View from, Class<T> screen) {
        from.performClick();
        return Robolectric.buildActivity(screen, StartApp.nextStarted(tab, screen)).setup().get();
    }

    /** Opens the location speed screen from tab 0's top bar, at 37.5, 127.25 within 12.6 m. */
    private Main_Location_Speed openLocationSpeed() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.25);
        // An accuracy of 12.6 m is shown as 13 m.
        here.setAccuracy(12.6f);
        Main_Tab.locationText.performClick();
        shadowOf((LocationManager) tab.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return Robolectric.buildActivity(Main_Location_Speed.class, StartApp.nextStarted(tab, Main_Location_Speed.class)).setup().get();
    }

    /** What the WebView reports for a load of its page. */
    public static void pageLoad(WebView web, boolean fails) {
        // Calls the client the screen installed as a real load would: an optional host-lookup
        // error first, then page finished for the last loaded URL.
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (fails) {
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(web).getLastLoadedUrl());
        }
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theLocationScreenShowsTheAreaPageOfThePositionOrReloadAfterAFailureThatDoesNotStick() throws Exception {
        tab = StartApp.launch(true);
        Main_Location_Speed screen = openLocationSpeed();
        // The area URL carries the position, the network type, the operator name from @Before and
        // the device model.
        assertEquals("https://map.speedcheck.example/app/myarea/37.5/127.25/LTE/KT/" + Build.MODEL, shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("서울특별시 강남구 테헤란로", screen.addressText.getText().toString());
        assertEquals("오차반경 13 m", screen.accuracyText.getText().toString());
        pageLoad(screen.webView, true);
        assertEquals(View.VISIBLE, screen.failLayout.getVisibility());
        assertEquals(View.INVISIBLE, screen.contentLayout.getVisibility());
        // A reload followed by a successful load swaps the failure layout back for the content.
        screen.reloadButton.performClick();
        pageLoad(screen.webView, false);
        assertEquals(View.VISIBLE, screen.contentLayout.getVisibility());
        assertEquals(View.INVISIBLE, screen.failLayout.getVisibility());

        // The load fails just before the screen is left, and when the screen is opened again and
        // loads once, it shows its content.
        pageLoad(screen.webView, true);
        screen.onBackPressed();
        screen = openLocationSpeed();
        pageLoad(screen.webView, false);
        assertEquals(View.VISIBLE, screen.contentLayout.getVisibility());
    }

    @Test
    public void startTestClosesTheScreenAndStartsATestOnTabZeroHalfASecondLater() throws Exception {
        tab = StartApp.launch(true);
        Main_Location_Speed screen = openLocationSpeed();
        screen.checkStartText.performClick();
        assertTrue(screen.isFinishing());
        // At 490 ms the start prompt has not yet appeared. The next 10 ms reach 500 ms, when it
        // opens on tab 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(490));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(tab.getString(R.string.start_noti_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, Main_Tab.pager.getCurrentItem());
    }

    @Test
    public void withoutLocationPermissionTheTopTextExplainsInstead() throws Exception {
        tab = StartApp.launch(true);
        // Permission is denied after launch, so clicking the top text finds no permission and
        // shows the explanation dialog instead of opening the screen.
        shadowOf(tab.getApplication()).denyPermissions(MainActivity.locationPermissions);
        Main_Tab.locationText.performClick();
        assertEquals(tab.getString(R.string.location_speed_popup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(StartApp.nextStarted(tab, Main_Location_Speed.class));
    }

    @Test
    public void theCheckScreensAreaSpeedOpensTheLocationScreenAndItsIconTheSpeedInformation() throws Exception {
        // The operator's server has an average for the area.
        StubServer.downloadMbps.add(80.0);
        tab = StartApp.launch(true);
        assertTrue(StartApp.runUntil(5000, () -> !MainActivity.downloadSpeed.equals("--")));
        tab.refreshTabs();
        assertTrue(CheckFragment.mobileSpeedText.isEnabled());
        open(CheckFragment.mobileSpeedText, Main_Location_Speed.class);
        Main_Location_SpeedInfo info = open(CheckFragment.speedInfoIcon, Main_Location_SpeedInfo.class);
        assertTrue(info.infoText.getText().length() > 0);
        info.backButton.performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void theGuideFromTheSettingsTopBarPagesItsImagesAndGoesBack() throws Exception {
        tab = StartApp.launch(true);
        tab.findViewById(R.id.messageFrag_tab4).performClick();
        Main_Guide guide = open(Main_Tab.guideText, Main_Guide.class);
        // The guide has five pages, and the last one's background is guide_05.
        assertEquals(5, guide.guidePager.getAdapter().getCount());
        guide.guidePager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        boolean lastShown = false;
        for (int i = 0; i < guide.guidePager.getChildCount(); i++) {
            // The pager keeps more than one page as a child, so any child showing the last image
            // counts.
            lastShown |= shadowOf(guide.guidePager.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.guide_05;
        }
        assertTrue(lastShown);
        guide.backButton.performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Writes one LTE row at longitude 127.25 with 54321000 down, 5432100 up and an accuracy of
     * 12.6. Only the date, operator and latitude vary between calls.
     */
    private static void storeResult(String date, String telecom, String latitude) {
        ContentValues row = new ContentValues();
        String[] pairs = {"date", date, "mode", "LTE", "down", "54321000", "up", "5432100", "latitude", latitude,
                "longitude", "127.25", "accuracy", "12.6", "telecom", telecom, "address_adminarea", "서울특별시",
                "address_sublocality", "역삼동"};
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "", "BRAMETRA").open();
        table.insert(row);
        table.close();
    }

    /** Opens the detail of the list's row at position, then the map from its location row. */
    private Result_Detailbox_Map openMap(ListView list, int position) {
        Result_Detailbox_Arrow arrow = open(list.getAdapter().getView(position, null, list).findViewById(R.id.testlist_timeline_detail_layout), Result_Detailbox_Arrow.class);
        // Clicks every detail row that has a listener, and the location row among them starts the
        // map.
        for (int i = 0; i < arrow.resultList.getAdapter().getCount(); i++) {
            View row = arrow.resultList.getAdapter().getView(i, null, arrow.resultList);
            if (row.hasOnClickListeners()) {
                row.performClick();
            }
        }
        return Robolectric.buildActivity(Result_Detailbox_Map.class, StartApp.nextStarted(arrow, Result_Detailbox_Map.class)).setup().get();
    }

    @Test
    public void aResultsLocationRowOpensTheMapWithItsMarkerAndThoseOfTheValidResults() throws Exception {
        storeResult("1600000200000", "0", "37.7");
        storeResult("1600000100000", "SKT", "37.6");
        storeResult("1600000000000", "KT", "37.5");
        SqlTableHelper table = new SqlTableHelper(RuntimeEnvironment.getApplication(), "", "BRAMETRA").open();
        // The 37.6 row loses its accuracy and the 37.7 row gets 0.0, so both ways of showing no
        // accuracy are covered.
        table.database.execSQL("UPDATE BRAMETRA SET accuracy = '' WHERE date = '1600000100000'");
        table.database.execSQL("UPDATE BRAMETRA SET accuracy = '0.0' WHERE date = '1600000200000'");
        table.close();
        tab = StartApp.launch(true);
        tab.findViewById(R.id.messageFrag_tab1).performClick();
        ListView list = ResultListFragment.timelineList;
        // The oldest result is listed last.
        Result_Detailbox_Map map = openMap(list, 2);

        assertEquals("서울특별시 역삼동", map.addressText.getText().toString());
        assertEquals("오차반경 13 m", map.accuracyView.getText().toString());
        GoogleMap googleMap = map.googleMap;
        // The map opens centred on the chosen result at zoom 17.
        assertEquals(37.5, googleMap.getCameraPosition().target.latitude, 0);
        assertEquals(17, googleMap.getCameraPosition().zoom, 0);
        String latitudes = "";
        Marker selected = null;
        for (Marker marker : googleMap.getMarkers()) {
            latitudes += marker.getPosition().latitude + " ";
            selected = marker.isInfoWindowShown() ? marker : selected;
        }
        // The 37.6 row, which has no accuracy, is among the markers, but the 37.7 row is not.
        assertTrue(latitudes.contains("37.6") && !latitudes.contains("37.7"));
        // The opened result's own marker has its info window shown.
        assertEquals(37.5, selected.getPosition().latitude, 0);
        View info = googleMap.getInfoWindowAdapter().getInfoWindow(selected);
        // 54321000 bit/s shows as 54.3 and 5432100 bit/s as 5.43.
        assertEquals("54.3", ((TextView) info.findViewById(R.id.result_locatebox_map_down1)).getText().toString());
        assertEquals("5.43", ((TextView) info.findViewById(R.id.result_locatebox_map_up1)).getText().toString());

        // A result stored without an accuracy shows its address and no accuracy when its marker is tapped.
        for (Marker marker : googleMap.getMarkers()) {
            if (marker.getPosition().latitude == 37.6) {
                googleMap.getOnMarkerClickListener().onMarkerClick(marker);
            }
        }
        assertEquals("서울특별시 역삼동", map.addressText.getText().toString());
        assertEquals("", map.accuracyView.getText().toString());

        // A position stored with an accuracy of 0 opens the map with no accuracy shown.
        map = openMap(list, 0);
        // Row 0 is the newest result, at 37.7, and its map centres there.
        assertEquals(37.7, map.googleMap.getCameraPosition().target.latitude, 0);
        assertEquals("", map.accuracyView.getText().toString());
    }

    @Test
    public void theEventScreensButtonOpensTheFormPageWithTheAppInfo() {
        EventActivity event = Robolectric.buildActivity(EventActivity.class).setup().get();
        event.findViewById(R.id.eventPopButton).performClick();
        EventWebActivity form = Robolectric.buildActivity(EventWebActivity.class, StartApp.nextStarted(event, EventWebActivity.class)).setup().get();
        String url = shadowOf((WebView) form.findViewById(R.id.eventWebView)).getLastLoadedUrl();
        assertTrue(url.startsWith("https://docs.google.com/forms/"));
        // The form URL ends with the package name and the version as a prefilled entry.
        assertTrue(url.endsWith("viewform?entry.1209449395=com.brametra.AST+3.0.4.0"));
    }

    @Test
    public void theScreensNothingStartsAreDeclaredAndOpenWithTheirResources() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> screen : new Class<?>[]{CustomDialog.class, CustomDialogForRequirement.class, Result_Detailbox_Notice.class}) {
            // getActivityInfo throws NameNotFoundException for an activity missing from the
            // manifest, so an undeclared screen fails the test here.
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
        }
        String[] texts = {"agree_userprocess.txt", "agree_service.txt", "agree_location.txt", "agree_usedata.txt"};
        // concept 0 to 3 selects which asset text the dialog shows, in the order of texts.
        for (int concept = 0; concept < 4; concept++) {
            CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, new Intent(app, CustomDialog.class).putExtra("concept", concept)).setup().get();
            assertTrue(dialog.getWindow().isFloating());
            String text = new String(app.getAssets().open(texts[concept]).readAllBytes(), StandardCharsets.UTF_8);
            // An empty asset would let the equality below pass without checking anything.
            assertFalse(text.isEmpty());
            assertEquals(text, ((TextView) dialog.findViewById(R.id.tos_txts)).getText().toString());
            dialog.findViewById(R.id.bt_ok).performClick();
            assertTrue(dialog.isFinishing());
        }
        CustomDialogForRequirement requirement = Robolectric.buildActivity(CustomDialogForRequirement.class).setup().get();
        assertTrue(requirement.getWindow().isFloating());
        // The left button closes the requirement dialog.
        requirement.findViewById(R.id.bt_left).performClick();
        assertTrue(requirement.isFinishing());
        Result_Detailbox_Notice notice = Robolectric.buildActivity(Result_Detailbox_Notice.class).setup().get();
        notice.backButton.performClick();
        assertTrue(notice.isFinishing());
    }
}
