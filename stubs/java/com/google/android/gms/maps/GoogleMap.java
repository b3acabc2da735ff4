// Stand-in for the Google Maps API's com.google.android.gms.maps.GoogleMap, because the Google Maps
// API of Play services fronts the Play services app, which these machines lack. No map is drawn:
// the stand-in records what the app sets (markers, camera position, info window adapter, marker
// click listener); getMarkers, getInfoWindowAdapter and getOnMarkerClickListener are not part of
// the Maps API and exist only so that tests can read that back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    /** The position set by the last moveCamera, or null before any. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The adapter and listener are only stored and nothing here calls them, whereas the Maps API
     * calls them when markers are tapped.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Returns the live list, so callers see markers added later and can change it.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}
