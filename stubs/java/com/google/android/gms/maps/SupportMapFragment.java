// Stand-in for the Google Maps API's com.google.android.gms.maps.SupportMapFragment, because the
// Google Maps API of Play services fronts the Play services app, which these machines lack. An
// androidx Fragment whose view is a plain View where the map would be drawn; getMapAsync hands the
// fragment's stand-in GoogleMap to the callback at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Made on the first call and reused by every later call, whatever the fragment's state.
        if (map == null)
            map = new GoogleMap();
        callback.onMapReady(map);
    }
}
