// Stand-in for the Google Maps API's com.google.android.gms.maps.model.LatLng, because the Google
// Maps API of Play services fronts the Play services app, which these machines lack.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Unlike Maps, latitude isn't clamped and longitude isn't wrapped.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
