// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi,
// because the Play services library fronts the Play services app, which these machines lack.
// LocationServices.FusedLocationApi implements it over Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * The only method declared here, unlike the library's interface, which also has the location
     * update requests.
     */
    Location getLastLocation(GoogleApiClient client);
}
