// Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment):
// written from the app's calls only; no Play services on the build machine.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment with a plain, empty view standing for the map; getMap() gives its GoogleMap, which
 * reports its camera when the view gets a new size.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		// the real map reports its camera once it is laid out (the visible region is known then)
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				if ((r - l != or - ol) || (b - t != ob - ot)) getMap().notifyCameraChange();
			}
		});
		return view;
	}

	/**
	 * Never null here; the real getMap() gives null until the fragment's view exists.
	 */
	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap(this);
		return map;
	}
}
