package kr.co.brametra.speedtestlibrary.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom map fragment, add a DragFrameLayout to the view hierarchy in order to know when
 * the map is being dragged or touched
 */
public class CustomMapFragment extends com.google.android.gms.maps.g_2 {

	private View mapView;
	private DragFrameLayout dragLayout;

	@Override
	public View L() {
		return mapView;
	}

	@Override
	public View g0(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The returned view is the DragFrameLayout wrapper, while L returns the inner view made by
		// super.g0.
		mapView = super.g0(inflater, parent, savedInstanceState);
		dragLayout = new DragFrameLayout(h());
		dragLayout.addView(mapView);
		return dragLayout;
	}
}
