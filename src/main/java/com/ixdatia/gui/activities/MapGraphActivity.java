/*
 * Hosts a MapGraphFragment for a track graph screen. It inflates the layout and locates the
 * fragment when the activity is not finishing. showGraph is the static entry point: it puts the
 * track UUID into extras under TRACK_ID_KEY and asks AppGui to open this activity type.
 */
package com.ixdatia.gui.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseMapActivity;
import com.ixdatia.gui.fragments.MapGraphFragment;
import com.ixdatia.hunting.R;

import java.util.UUID;

public class MapGraphActivity extends BaseMapActivity implements MapGraphFragment.MapGraphFragmentListener {

	public static final String TAG = "MapGraphActivity";	
	/**
	 * Key for the track UUID in the launch extras; any reader of the id must use the same key.
	 */
	public static final String TRACK_ID_KEY = "com.ixdatia.TrackId";
	
	private MapGraphFragment map_fragment;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.MAP_GRAPH;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.track_graph);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		Log.d(TAG, "super.onCreate() end");		
		
		// As in the main map screen, a finishing activity skips layout and leaves map_fragment
		// null.
		if(!isFinishing()) {
			setContentView(R.layout.activity_mapgraph);

			map_fragment = (MapGraphFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		}
	}

	/**
	 * No control on this screen reflects map rotation or tilt, so the reset needs no response.
	 */
	@Override
	public void onMapRotationTiltReset() {
	}

	// --------------------------------------------------------------------------------------------
	// --- Static Utils
	// --------------------------------------------------------------------------------------------
	public static void showGraph(UUID track_id) {
	    Bundle extras = new Bundle();
	    // A UUID is Serializable, so it travels in the Bundle as is.
	    extras.putSerializable(TRACK_ID_KEY, track_id);
	    	    
		AppGui.instance().showActivity(AppActivityTypes.MAP_GRAPH, extras);
	}
}
