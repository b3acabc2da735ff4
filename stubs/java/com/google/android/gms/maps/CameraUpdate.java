// Stand-in for the Google Maps API's com.google.android.gms.maps.CameraUpdate, because the Google
// Maps API of Play services fronts the Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /**
     * Holds only a position, whereas real updates can also zoom or scroll.
     */
    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
