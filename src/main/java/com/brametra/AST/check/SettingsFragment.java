/*
 * Builds the settings screen: onCreateView inflates the layout and stores its views, the context,
 * the location manager and the USER_PREFERENCES file in static fields. It then wires the click
 * handlers and finally calls updateGpsStatus to fill in the screen. The mobile-data check box
 * writes the 3GAllow flag back to preferences and logs an event on each click, while the five row
 * layouts share one listener that logs an event and opens a matching activity. Because every view
 * sits in a static field, the static updateGpsStatus can refresh the location text, new-version
 * badge, version label and check box without an instance, but only after onCreateView has assigned
 * them.
 */
package com.brametra.AST.check;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;
import com.brametra.AST.activity.Settings_Set_Help;
import com.brametra.AST.activity.Settings_Set_Intro;
import com.brametra.AST.activity.Settings_Set_Noti;
import com.brametra.AST.activity.Settings_Set_Privacy;
import com.brametra.AST.activity.Settings_Set_Version;
import com.brametra.AST.util.PermissionChecker;

public class SettingsFragment extends Fragment{

    //뷰
    public static RelativeLayout privacyLayout;
    public static RelativeLayout helpLayout;
    public static RelativeLayout notiLayout;
    public static RelativeLayout versionLayout;
    public static RelativeLayout introLayout;
    /**
     * Mirrors the 3GAllow preference: updateGpsStatus sets it from the stored value and each click
     * writes the new state back.
     */
    public static CheckBox dataCheckBox;
    public static TextView versionText;
    public static TextView whereText;
    public static ImageView newBadge;

    public static Context context;
    public static SharedPreferences preferences;
    public static LocationManager locationManager;

    /**
     * Becomes true once onCreateView has run; nothing in this class sets it back to false.
     */
    public static boolean ready;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settingsfragment, container, false);
        // Must be taken before the steps below, because the location manager, the preferences and
        // updateGpsStatus all use it.
        context = getActivity();
        ready = true;
        //뷰 설정
        dataCheckBox = view.findViewById(R.id.settings_set_data);
        dataCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // preferences is assigned later in onCreateView, but before any click can reach this
                // listener.
                SharedPreferences.Editor editor = preferences.edit();
                // isChecked already holds the toggled state when onClick fires, so the saved value
                // matches what the box shows.
                editor.putBoolean("3GAllow", dataCheckBox.isChecked());
                // commit writes synchronously, so the flag is stored before the analytics event is
                // sent.
                editor.commit();
                if (dataCheckBox.isChecked()){
                    MainActivity.trackEvent(context, "ConfigView_MobileTest_Enable");
                }else {
                    MainActivity.trackEvent(context, "ConfigView_MobileTest_Disable");
                }
            }
        });
        // On devices below Android 6.0, updateGpsStatus fetches this service again for itself
        // before using it.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        whereText = view.findViewById(R.id.settings_set_where);
        newBadge = view.findViewById(R.id.settings_set_body_new);
        versionText = view.findViewById(R.id.settings_set_body_version);
        privacyLayout = view.findViewById(R.id.settings_set_privacy_layout);
        // All five rows share settingsClickListener, which tells them apart only by view id.
        privacyLayout.setOnClickListener(settingsClickListener);
        helpLayout = view.findViewById(R.id.settings_set_help_layout);
        helpLayout.setOnClickListener(settingsClickListener);
        notiLayout = view.findViewById(R.id.settings_set_noti_layout);
        notiLayout.setOnClickListener(settingsClickListener);
        versionLayout = view.findViewById(R.id.settings_set_version_layout);
        versionLayout.setOnClickListener(settingsClickListener);
        introLayout = view.findViewById(R.id.settings_set_intro_layout);
        introLayout.setOnClickListener(settingsClickListener);

        preferences = context.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        // Runs last, after every static view and the preferences are assigned, because
        // updateGpsStatus writes to those views.
        updateGpsStatus(context);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Reads and writes the static views and preferences, so it must only run after onCreateView has assigned
     * them. Otherwise whereText, newBadge, versionText or dataCheckBox is null.
     */
    public static void  updateGpsStatus(Context context) {
        // From Android 6.0 the label shows whether the app holds MainActivity.locationPermissions;
        // on earlier versions it shows whether the GPS provider is enabled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionChecker permissionChecker = new PermissionChecker(context);
            // hasMissingPermission returning false means no listed permission is missing, which
            // yields ON.
            if (!permissionChecker.hasMissingPermission(MainActivity.locationPermissions)){
                whereText.setText("ON");
                whereText.setTextColor(Color.rgb(70,192,29));
            }
            else{
                whereText.setText("OFF");
                whereText.setTextColor(Color.rgb(209,210,210));
            }
        }
        else{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                // working
                whereText.setText("ON");
                whereText.setTextColor(Color.rgb(70,192,29));
            }
            else{
                // not working
                whereText.setText("OFF");
                whereText.setTextColor(Color.rgb(209,210,210));
            }
        }

        // This reassigns the static preferences field, so the check box lookup below reads
        // the same file.
        preferences = context.getSharedPreferences("USER_PREFERENCES",Context.MODE_PRIVATE);
        // 저장된 최신 버전이 현재 버전보다 높으면 새 버전 표시
        try {
            // compared part by part as numbers
            if (Settings_Set_Version.compareVersions("3.0.4.0", preferences.getString("speed_newver", "3.0.4.0")) >= 0) {
                newBadge.setVisibility(View.GONE);
            } else {
                newBadge.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            // A stored version that the numeric comparison cannot parse is treated like no update,
            // so the badge stays hidden.
            newBadge.setVisibility(View.GONE);
        }
        // main_2 is a format string filled with the hard-coded version, which also appears in the
        // comparison above, so both must change together.
        versionText.setText(context.getString(R.string.main_2, "3.0.4.0"));

        // A missing 3GAllow key defaults to true, so the box starts checked until the user clears
        // it.
        dataCheckBox.setChecked(preferences.getBoolean("3GAllow", true));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each branch logs its own event name before starting its activity. Any view id not listed
     * here falls through the switch and does nothing.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.settings_set_privacy_layout :
                    MainActivity.trackEvent(context, "ConfigView_ShowPrivacy");
                    intent = new Intent(context, Settings_Set_Privacy.class);
                    // The context here is the hosting activity from getActivity, so it can start
                    // activities directly.
                    context.startActivity(intent);
                    break;
                case R.id.settings_set_help_layout :
                    MainActivity.trackEvent(context, "ConfigView_ShowHelp");
                    intent = new Intent(context, Settings_Set_Help.class);
                    context.startActivity(intent);
                    break;
                case R.id.settings_set_noti_layout :
                    MainActivity.trackEvent(context, "AppInfoView_ShowInformationUse");
                    intent = new Intent(context, Settings_Set_Noti.class);
                    context.startActivity(intent);
                    break;
                case R.id.settings_set_version_layout :
                    MainActivity.trackEvent(context, "ConfigView_ShowAppInfo");
                    intent = new Intent(context, Settings_Set_Version.class);
                    context.startActivity(intent);
                    break;
                case R.id.settings_set_intro_layout :
                    MainActivity.trackEvent(context, "ConfigView_ShowIntro");
                    intent = new Intent(context, Settings_Set_Intro.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };

}
