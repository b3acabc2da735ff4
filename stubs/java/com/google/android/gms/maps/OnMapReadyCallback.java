// Stand-in for the Google Maps API's com.google.android.gms.maps.OnMapReadyCallback, because the
// Google Maps API of Play services fronts the Play services app, which these machines lack.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
