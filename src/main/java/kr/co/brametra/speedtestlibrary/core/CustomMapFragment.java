package kr.co.brametra.speedtestlibrary.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Custom map fragment, add a DragFrameLayout to the view hierarchy in order to know when
 * the map is being dragged or touched
 */
public class CustomMapFragment extends com.google.android.gms.maps.SupportMapFragment {

	private View mapView;
	private DragFrameLayout dragLayout;

	@Override
	public View getView() {
		return mapView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The returned view is the DragFrameLayout wrapper, while getView returns the inner view made
		// by super.onCreateView.
		mapView = super.onCreateView(inflater, parent, savedInstanceState);
		dragLayout = new DragFrameLayout(getActivity());
		dragLayout.addView(mapView);
		return dragLayout;
	}
}
