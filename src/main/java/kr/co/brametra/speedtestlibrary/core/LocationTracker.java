/*
 * Tracks the device position through LocationManager and publishes each fix into static fields of
 * SpeedTestActivity and SpeedTester. startLocationUpdates chooses a coarse low-power provider and
 * a fine high-power provider and registers one of two inner listeners; both ignore the Location
 * they receive and call updateLocation, which re-reads the last known fix of a provider.
 * updateLocation then hands the fix to a LocationRecorder or to testController. The listeners, the
 * two provider names and the flags noProvider, fallbackActive, locationFound and stopped are
 * shared fields, so stopLocationUpdates is only meaningful after startLocationUpdates has set
 * them.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import app.speedtest.LocationRecorder;
import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import app.speedtest.SplashActivity;

public class LocationTracker implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Create LocationTracker instance
     */
    public LocationTracker(Context context) {
        lastLocation = null;
        locationFound = false;
        noProvider = false;
        stopped = false;
        this.context = context;
        // Used as the minimum time between updates, together with a 20 metre minimum distance, in
        // every requestLocationUpdates call in this class.
        updateIntervalMs = 8000L;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Same as the first constructor but also keeps a recorder; with the first constructor
     * locationRecorder stays null and updateLocation uses SpeedTestActivity.locationRecorder
     * instead.
     */
    public LocationTracker(Context context, LocationRecorder recorder) {
        lastLocation = null;
        locationFound = false;
        noProvider = false;
        stopped = false;
        this.context = context;
        this.locationRecorder = recorder;
        updateIntervalMs = 8000L;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Start receiving location updates
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Clearing the flags lets a stopped tracker be started again; stopped must be false or
        // stopLocationUpdates would return without removing the new listeners.
        locationFound = false;
        noProvider = false;
        stopped = false;
        Criteria lowPowerCriteria = new Criteria();
        lowPowerCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        lowPowerCriteria.setCostAllowed(false);
        lowPowerCriteria.setPowerRequirement(Criteria.POWER_LOW);
        lowPowerCriteria.setAltitudeRequired(false);
        // With enabledOnly true, getBestProvider considers only enabled providers and may return
        // null.
        lowPowerProvider = locationManager.getBestProvider(lowPowerCriteria, true);
        Criteria accurateCriteria = new Criteria();
        accurateCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        accurateCriteria.setCostAllowed(false);
        accurateCriteria.setPowerRequirement(Criteria.POWER_HIGH);
        accurateCriteria.setAltitudeRequired(false);
        accurateProvider = locationManager.getBestProvider(accurateCriteria, true);
        if (lowPowerProvider != null) {
            // When the providers differ, the first fix comes from lowPowerProvider through the
            // one-shot listener, which then switches to accurateProvider; stopLocationUpdates reads
            // fallbackActive later.
            if (fallbackActive = !lowPowerProvider.equals(accurateProvider)) {
                accurateListener = new ProviderLocationListener();
                oneShotListener = new OneShotLocationListener();
                locationManager.requestLocationUpdates(lowPowerProvider, updateIntervalMs, 20F, oneShotListener);
            } else {
                accurateListener = new ProviderLocationListener();
                locationManager.requestLocationUpdates(accurateProvider, updateIntervalMs, 20F, accurateListener);
            }
        } else {
            // With no low-power provider nothing is registered, and stopLocationUpdates sees
            // noProvider and returns at once.
            noProvider = true;
        }
    }

    /**
     * Remove registered listeners
     */
    @SuppressLint("MissingPermission")
    public void stopLocationUpdates() {
        // The guard makes repeated stops harmless: the first call sets stopped and later calls
        // return until startLocationUpdates clears it.
        if (noProvider || stopped)
            return;
        stopped = true;
        // The one-shot listener is still registered only while it has not delivered a fix; after
        // that it has removed itself and set locationFound.
        if (fallbackActive && !locationFound)
            locationManager.removeUpdates(oneShotListener);
        locationManager.removeUpdates(accurateListener);
    }

    /**
     * On API 18 and later the Location's own mock flag decides; on older versions the secure
     * setting mock_location is read, any exception leaves the default "0", and any other value
     * counts as mock.
     */
    public static boolean isMockLocation(Location location, Context context) {
        String mockLocation = "0";
        if (Build.VERSION.SDK_INT >= 18) {
            return location.isFromMockProvider();
        } else {
            try {
                mockLocation = Settings.Secure.getString(context.getContentResolver(), "mock_location");
            } catch (Exception exception) {
            }
            return !mockLocation.equals("0");
        }
    }

    @SuppressLint("MissingPermission")
    public void updateLocation(String provider) {
        // A null provider keeps the previous lastLocation, which is then published again.
        if (provider != null)
            lastLocation = locationManager.getLastKnownLocation(provider);
        // getLastKnownLocation may return null, and then nothing is published.
        if (lastLocation != null) {
            boolean mockLocation = isMockLocation(lastLocation, context);
            // Logs only when SplashActivity.mode is "test".
            if (app.speedtest.SplashActivity.mode.equals("test"))
                Log.e("getLocationInfo", "isMock????" + mockLocation + " prov:" + lastLocation.getProvider());
            // The fix is copied to SpeedTestActivity: latitude, longitude, provider,
            // accuracy, altitude, bearing, speed and the mock flag.
            SpeedTestActivity.latitude = lastLocation.getLatitude();
            SpeedTestActivity.longitude = lastLocation.getLongitude();
            SpeedTestActivity.locationProvider = provider;
            SpeedTestActivity.locationAccuracy = lastLocation.getAccuracy();
            SpeedTestActivity.altitude = lastLocation.getAltitude();
            SpeedTestActivity.bearing = lastLocation.getBearing();
            SpeedTestActivity.locationSpeed = lastLocation.getSpeed();
            SpeedTestActivity.mockLocation = mockLocation;
            // Bundle.getInt yields 0 when the satellites key is missing.
            if (lastLocation.getExtras() != null)
                SpeedTester.satelliteCount = lastLocation.getExtras().getInt("satellites");
            // A recorder is used only once testDone is set, and the constructor's recorder wins
            // over SpeedTestActivity.locationRecorder. Otherwise only the library flavor with a listed
            // version name sends the coordinates to testController.
            if ((locationRecorder != null || SpeedTestActivity.locationRecorder != null) && SpeedTestActivity.testDone) {
                LocationRecorder recorder = locationRecorder;
                if (locationRecorder == null)
                    recorder = SpeedTestActivity.locationRecorder;
                recorder.recordLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), "", provider, lastLocation.getAccuracy(), mockLocation);
            } else if (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("3.0.0.0") || SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming") || SplashActivity.versionName.equals("SKroaming") || SplashActivity.versionName.equals("CJHV") || SplashActivity.versionName.equals("HHI") || SplashActivity.versionName.equals("KT5GTEST")))
                SpeedTestActivity.testController.notifyCoordinates(SpeedTestActivity.latitude, SpeedTestActivity.longitude);
        }
    }

    /**
     * The tracker's own LocationListener callbacks do nothing; startLocationUpdates registers the
     * inner listeners instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(1000L);
        com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
        throw null;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Ignores the delivered Location and re-reads the last known fix of accurateProvider.
     */
    public class ProviderLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
            updateLocation(accurateProvider);
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
    }

    @SuppressLint("MissingPermission")
    public class OneShotLocationListener implements LocationListener {

        public void onLocationChanged(Location location) {
            updateLocation(lowPowerProvider);
            locationManager.removeUpdates(this);
            // Set after removing itself so stopLocationUpdates no longer tries to remove this
            // listener; from here on only accurateListener is registered.
            locationFound = true;
            locationManager.requestLocationUpdates(accurateProvider, updateIntervalMs, 20F, accurateListener);
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

    }

    public long updateIntervalMs;
    public LocationManager locationManager;
    public ProviderLocationListener accurateListener;
    public OneShotLocationListener oneShotListener;
    public Location lastLocation;
    /**
     * Set when startLocationUpdates finds no low-power provider; makes stopLocationUpdates a
     * no-op.
     */
    public boolean noProvider;
    public boolean locationFound;
    /**
     * True when the two providers differ and the one-shot step is used; assigned inside the if
     * condition of startLocationUpdates.
     */
    public boolean fallbackActive;
    public LocationRequest locationRequest;
    public com.google.android.gms.common.api.GoogleApiClient apiClient;
    public boolean stopped;
    public Context context;
    public LocationRecorder locationRecorder;
    /**
     * Provider names chosen by startLocationUpdates before any listener is registered; the inner
     * listeners read them on every callback.
     */
    public String lowPowerProvider;
    public String accurateProvider;
}
