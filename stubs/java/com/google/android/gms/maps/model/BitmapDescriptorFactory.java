// Stand-in for the Google Maps API's com.google.android.gms.maps.model.BitmapDescriptorFactory,
// because the Google Maps API of Play services fronts the Play services app, which these machines
// lack.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The resource id is ignored and never read.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
