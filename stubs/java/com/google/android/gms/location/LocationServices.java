// Stand-in for Google Play services' com.google.android.gms.location.LocationServices, because the
// Play services library fronts the Play services app, which these machines lack. The last location
// comes from Android's LocationManager: the GPS provider's last known fix, else the network
// provider's.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @SuppressLint("MissingPermission")
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager =
                    (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Any cached GPS fix wins, however old; with neither provider holding a fix this
            // returns null.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        }
    };
}
