// Stand-in for the Google Maps API's com.google.android.gms.maps.CameraUpdateFactory, because the
// Google Maps API of Play services fronts the Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        // Needs no map initialization, unlike the Maps API.
        return new CameraUpdate(cameraPosition);
    }
}
