// Stand-in for the Google Maps API's com.google.android.gms.maps.model.Marker, because the Google
// Maps API of Play services fronts the Play services app, which these machines lack. A marker made
// by the stand-in GoogleMap from MarkerOptions; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        // Only sets a flag that nothing clears, whereas in Maps hiding the window or showing
        // another resets it.
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
