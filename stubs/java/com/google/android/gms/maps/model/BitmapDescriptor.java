// Stand-in for the Google Maps API's com.google.android.gms.maps.model.BitmapDescriptor, because
// the Google Maps API of Play services fronts the Play services app, which these machines lack.
// Nothing is drawn, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
