/*
 * Provides a base map fragment on top of SupportMapFragment that forwards the platform menu
 * callbacks to ActionBarSherlock ones, keeps camera and map-type state, and offers camera helpers.
 * onAttach requires a SherlockFragmentActivity and stores it as an AppActivity. onActivityCreated
 * requires the activity to be a SherlockMapFragmentListener and fetches the GoogleMap. Subclasses
 * call restoreMapState(Bundle), which takes state from the saved bundle first, then from the
 * app-wide custom values, and otherwise falls back to a hybrid map centred on the current
 * location. State is written to the bundle in onSaveInstanceState and to the committed custom
 * values in onDestroyView, under keys ending in getMapStateSuffix().
 */
package com.ixdatia.gui.fragments.base;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Watson;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.services.CustomValues;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.CustomValuesBundle;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class SherlockMapFragment extends SupportMapFragment
	implements Watson.OnCreateOptionsMenuListener, Watson.OnPrepareOptionsMenuListener, Watson.OnOptionsItemSelectedListener {
	
	private static final String TAG = "SherlockMapFragment";

	/**
	 * Key prefixes for the saved state; each is joined with the subclass suffix, so fragments with
	 * different suffixes keep separate entries in the same store.
	 */
	public static final String MAP_LAT = "map_latitude";
	public static final String MAP_LNG = "map_longitude";
	public static final String MAP_ZOOM = "map_zoom";
	public static final String MAP_TILT = "map_tilt";
	public static final String MAP_BEARING = "map_bearing";
	public static final String MAP_TYPE = "map_type";
	
	/**
	 * Zoom used for the first-time camera and as the minimum zoom when getPositionCameraUpdate is
	 * asked to zoom.
	 */
	public static final float DEFAULT_ZOOM_LEVEL = 16;
	
	protected AppActivity activity;

	protected GoogleMap map;
	
	private SherlockMapFragmentListener listener;
	
	/**
	 * Set only when no saved state exists, and cleared only once a first-time camera update is
	 * actually applied, so later calls to updateMapForFirstTimeIfNeeded retry until a location is
	 * known.
	 */
	private boolean need_update_map_for_first_time = false;
	
	public interface SherlockMapFragmentListener{
		void onMapRotationTiltReset();
	}
	
	public AppActivity getAppActivity(){
		return activity;
	}

	@Override
    public void onAttach(Activity activity) {
    	
    	// The activity must also be an AppActivity, because the cast that follows throws
    	// otherwise.
    	if (!(activity instanceof SherlockFragmentActivity))
    		throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SherlockFragmentActivity.");
    	
    	// Kept so onCreateOptionsMenu can reach the Sherlock menu inflater; cleared again in
    	// onDetach.
    	this.activity = (AppActivity) activity;
    	super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
    	Log.d(TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);
        
        // The activity must implement the listener, because resetMapRotationTilt notifies it.
        if (!(getActivity() instanceof SherlockMapFragmentListener))
        	throw new IllegalStateException(getActivity().getClass().getSimpleName() + " activity should implement SherlockMapFragmentListener");
        
        listener = (SherlockMapFragmentListener) getActivity();

		// Every helper below checks for a null map and then does nothing or returns null.
		map = getMap();
    }

	/**
	 * Returned value is appended to every state key; it must differ between fragments whose state
	 * should not overwrite each other.
	 */
	protected abstract String getMapStateSuffix();

	protected void restoreMapState(Bundle savedInstanceState){
		
		Log.d(TAG, "restoreMapState()");

		// A non-null bundle wins. Otherwise the MAP_TYPE key decides whether stored state exists,
		// because saveMapState always writes it together with the camera keys.
		if(savedInstanceState != null){
			restoreMapState(new CustomValuesBundle(savedInstanceState), getMapStateSuffix());
		} else {
			CustomValues custom_values = App.instance().getCustomValues();
			if(custom_values.containsKey(MAP_TYPE + getMapStateSuffix()))
				restoreMapState(custom_values, getMapStateSuffix());
			else {
				// No stored state: hybrid view, then a one-shot move to the current location. If
				// the location is unknown, the flag stays set.
				setMapType(GoogleMap.MAP_TYPE_HYBRID);
				need_update_map_for_first_time = true;
				updateMapForFirstTimeIfNeeded();
			}
		}
	}

	/**
	 * Subclasses can call this again later; once a move succeeds the flag is cleared and further
	 * calls do nothing.
	 */
	protected void updateMapForFirstTimeIfNeeded(){
		
		if(need_update_map_for_first_time){
			CameraUpdate cameraUpdate = getFirstTimeCameraUpdate();
			if(cameraUpdate != null){
				need_update_map_for_first_time = false;
				map.moveCamera(cameraUpdate);
			}
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
    	Log.d(TAG, "onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    	if(outState != null){
    		// The wrapper writes the camera state into outState under the same keys
    		// restoreMapState(Bundle) reads.
    		saveMapState(new CustomValuesBundle(outState), getMapStateSuffix());
    	}
    }

    @Override
    public void onDestroyView() {

		Log.d(TAG, "onDestroyView()");

		// Saved and committed here so that a later start with a null bundle finds this state in
		// the custom values.
		CustomValuesService custom_values = App.instance().getCustomValues();
		saveMapState(custom_values, getMapStateSuffix());
		custom_values.commit();

    	super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
    	
    	activity = null;
    	super.onDetach();
    }
    
    /**
     * The platform menu callbacks are final and wrap their arguments for the Sherlock overloads,
     * which are the ones subclasses override.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	onCreateOptionsMenu(new MenuWrapper(menu), ((SherlockFragmentActivity) activity).getSupportMenuInflater());
    }
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater){
		
		Log.d(TAG, "onCreateOptionsMenu()");
	}

    @Override
    public final void onPrepareOptionsMenu(Menu menu){
    	
    	onPrepareOptionsMenu(new MenuWrapper(menu));
    }
	
	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu){
		
		Log.d(TAG, "onPrepareOptionsMenu()");
	}

    @Override
    public final boolean onOptionsItemSelected(MenuItem item){
    	
    	return onOptionsItemSelected(new MenuItemWrapper(item));
    }
	
	/**
	 * Handles the map-type and camera menu ids and returns true for them; any other id returns
	 * false.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
		
		Log.d(TAG, "onOptionsItemSelected()");

		boolean result = true;

		switch(item.getItemId()){
			case R.id.menu_map_type_normal:
				setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case R.id.menu_map_type_satellite:
				setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case R.id.menu_map_type_terrain:
				setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
			case R.id.menu_map_type_hybrid:
				setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case R.id.menu_map_reset_rotation_tilt:
				resetMapRotationTilt();
				break;
			case R.id.menu_map_my_location:
				// Centres on the current location with animation and zoom, keeping the current
				// bearing and tilt.
				centerByPosition(false/* rotation */, true/* animated */, true/* zoom */);
				break;
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
	/**
	 * Writes target latitude and longitude, zoom, tilt, bearing and map type; nothing is written
	 * if the map or the store is null.
	 */
	public void saveMapState(CustomValues custom_values, String suffix){

		if(map != null && custom_values != null){
			
			Log.d(TAG, "saveMapState(), suffix:" + suffix);

			CameraPosition pos = map.getCameraPosition();
			LatLng map_target = pos.target;
			float map_zoom = pos.zoom;
			float map_tilt = pos.tilt;
			float map_bearing = pos.bearing;
			int map_type = map.getMapType();	
			
			custom_values.putDouble(MAP_LAT + suffix, map_target.latitude);
			custom_values.putDouble(MAP_LNG + suffix, map_target.longitude);
			custom_values.putFloat(MAP_ZOOM + suffix, map_zoom);
			custom_values.putFloat(MAP_TILT + suffix, map_tilt);
			custom_values.putFloat(MAP_BEARING + suffix, map_bearing);
			custom_values.putInt(MAP_TYPE + suffix, map_type);
		}
	}

	public void restoreMapState(CustomValues custom_values, String suffix){

		if(map != null && custom_values != null){
			
			Log.d(TAG, "restoreMapState(), suffix:" + suffix);

			// Each key is optional. The camera moves only if both latitude and longitude exist,
			// and a missing zoom, tilt or bearing is left at the builder's default.
			if(custom_values.containsKey(MAP_TYPE + suffix))
				map.setMapType(custom_values.getInt(MAP_TYPE + suffix));
			
			CameraPosition.Builder pos_builder = new CameraPosition.Builder();
			if(custom_values.containsKey(MAP_LAT + suffix) && custom_values.containsKey(MAP_LNG + suffix)){
				double lat = custom_values.getDouble(MAP_LAT + suffix);
				double lng = custom_values.getDouble(MAP_LNG + suffix);
				pos_builder.target(new LatLng(lat, lng));
				
				if(custom_values.containsKey(MAP_ZOOM + suffix))
					pos_builder.zoom(custom_values.getFloat(MAP_ZOOM + suffix));
				if(custom_values.containsKey(MAP_TILT + suffix))
					pos_builder.tilt(custom_values.getFloat(MAP_TILT + suffix));
				if(custom_values.containsKey(MAP_BEARING + suffix))
					pos_builder.bearing(custom_values.getFloat(MAP_BEARING + suffix));
				
				map.moveCamera(CameraUpdateFactory.newCameraPosition(pos_builder.build()));
			}
		}
	}

	public void centerByPosition(boolean rotation, boolean animated, boolean zoom){

		if(map != null){
			
			Log.d(TAG, "centerByPosition()");

			// Does nothing if no position is known. Heading comes from the smoothed heading only
			// when rotation is requested; otherwise the bearing is left unchanged downstream, and
			// tilt is never changed.
			GeoPoint pos = App.instance().getOrientation().getPosition();
			if(pos != null){
				float heading = 0;
				if(rotation) heading = App.instance().getSmoothHeading().getHeading();
				centerByPosition(pos.getLatitude(), pos.getLongitude(), rotation, heading, false/* tilt */, 0/* tilt_angle */, animated, zoom);
			}
		}
	}

	public void centerByPosition(double latitude, double longitude, boolean rotation, float heading, boolean tilt, float tilt_angle, boolean animated, boolean zoom){

		if(map != null){
			
			Log.d(TAG, "centerByPosition(), ll:" + latitude + ", " + longitude);

			CameraUpdate cameraUpdate = null;
			CameraPosition curPos = map.getCameraPosition();
			// The comparison is exact. A call with the current target's coordinates does nothing
			// at all, so its rotation, tilt and zoom requests are dropped too.
			if(latitude != curPos.target.latitude || longitude != curPos.target.longitude){
				cameraUpdate = getPositionCameraUpdate(latitude, longitude, rotation, heading, tilt, tilt_angle, zoom);
				if(animated)
					map.animateCamera(cameraUpdate);
				else
					map.moveCamera(cameraUpdate);
			}
		}
	}

	/**
	 * Expects one of the GoogleMap.MAP_TYPE_* constants.
	 */
	public void setMapType(int mapType){

		if(map != null){
			
			Log.d(TAG, "setMapType()");

			map.setMapType(mapType);
		}
	}

	public void resetMapRotationTilt(){

		if(map != null){
			
			Log.d(TAG, "resetMapRotationTilt()");

			// Keeps the target and zoom, sets bearing and tilt to zero, and animates the change
			// before notifying the activity.
			CameraPosition.Builder pos_builder = new CameraPosition.Builder(map.getCameraPosition());
			pos_builder.bearing(0);
			pos_builder.tilt(0);
			map.animateCamera(CameraUpdateFactory.newCameraPosition(pos_builder.build()));
			
			if(listener != null)
				listener.onMapRotationTiltReset();
		}
	}

	/**
	 * Converts a screen pixel to a GeoPoint through the map projection; returns null if the map is
	 * null or the projection gives no result.
	 */
	public GeoPoint getPointFromScreen(int x, int y){

		GeoPoint result = null;

		if(map != null){
			
			Log.d(TAG, "getPointFromScreen(), x:" + x + ", y:" + y);

			Projection proj = map.getProjection();
			Point screenPoint = new Point(x, y);
			LatLng ll = proj.fromScreenLocation(screenPoint);
			if(ll == null) Log.d(TAG, "fromScreenLocation() is null");
			else
				result = new GeoPoint(ll.latitude,  ll.longitude);
		}
		
		return result;
	}

	public CameraUpdate getFirstTimeCameraUpdate(){

		CameraUpdate result = null;

		if(map != null){

			Log.d(TAG, "getFirstTimeCameraUpdate()");

			CameraPosition.Builder posBuilder = new CameraPosition.Builder();
			GeoPoint location = null;
			// Any failure while reading the position is logged and treated as an unknown location,
			// so the method returns null.
			try {
				location = App.instance().getOrientation().getPosition(false);
			} catch (Throwable ex){
				ex.printStackTrace();
				AppExceptionHandler.logError(ex, "getCameraUpdate()");
			}
			if(location == null) Log.d(TAG, "location is unknown");
			else {
				posBuilder.target(location.toLatLng());
				posBuilder.zoom(DEFAULT_ZOOM_LEVEL);
				// First-time view: current location at zoom 16, tilted 45 degrees and facing
				// north.
				posBuilder.tilt(45);
				posBuilder.bearing(0);
				result = CameraUpdateFactory.newCameraPosition(posBuilder.build());	    
			}
		}
		
		return result;
	}
	
	public CameraUpdate getPositionCameraUpdate(double latitude, double longitude, boolean rotation, float heading, boolean tilt, float tilt_angle, boolean zoom){

		CameraUpdate result = null;

		if(map != null){

			Log.d(TAG, "getPositionCameraUpdate()");

			CameraPosition curPos = map.getCameraPosition();
			// Starts from the current camera, so any aspect not requested is kept as it is.
			CameraPosition.Builder posBuilder = new CameraPosition.Builder(curPos);
			posBuilder.target(new LatLng(latitude, longitude));
	
			if(rotation)
				posBuilder.bearing(heading);
			if(tilt)
				posBuilder.tilt(tilt_angle);
			// Zoom only increases. Current 18 stays 18; current 12 becomes 16; current 12 with a
			// maximum zoom of 15 becomes 15.
			if(zoom){
				if(curPos.zoom > DEFAULT_ZOOM_LEVEL)
					posBuilder.zoom(curPos.zoom);
				else {
					if(map.getMaxZoomLevel() < DEFAULT_ZOOM_LEVEL)
						posBuilder.zoom(map.getMaxZoomLevel());
					else
						posBuilder.zoom(DEFAULT_ZOOM_LEVEL);
				}
			}
			
			result = CameraUpdateFactory.newCameraPosition(posBuilder.build());	    
		}
		
		return result;
	}
	
	/**
	 * Changes only the bearing of the current camera; returns null when there is no map.
	 */
	public CameraUpdate getHeadingCameraUpdate(float heading){

		CameraUpdate result = null;

		if(map != null){

			Log.d(TAG, "getHeadingCameraUpdate()");

			CameraPosition curPos = map.getCameraPosition();
			CameraPosition.Builder posBuilder = new CameraPosition.Builder(curPos);
			posBuilder.bearing(heading);
			result = CameraUpdateFactory.newCameraPosition(posBuilder.build());
		}
		
		return result;
	}
	
	/**
	 * Changes only the zoom of the current camera; returns null when there is no map.
	 */
	public CameraUpdate getZoomCameraUpdate(float zoom){

		CameraUpdate result = null;

		if(map != null){

			Log.d(TAG, "getZoomCameraUpdate()");

			CameraPosition cur_pos = map.getCameraPosition();
			CameraPosition.Builder pos_builder = new CameraPosition.Builder(cur_pos);
			pos_builder.zoom(zoom);
			result = CameraUpdateFactory.newCameraPosition(pos_builder.build());
		}
		
		return result;
	}

	public void zoomToBounds(LatLngBounds zoom_bounds){
		
		if(map != null && zoom_bounds != null){
			
			Log.d(TAG, "zoomToBounds()");
			
	    	// Bearing and tilt are read before fitting the bounds, because the bounds update
	    	// produces a north-up, untilted camera.
	    	CameraPosition pos = map.getCameraPosition();
	    	float bearing = pos.bearing;
	    	float tilt = pos.tilt;
	    	// Gap in pixels kept between the bounds and each edge of the map view.
	    	int padding = 20; // px
	        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(zoom_bounds, padding);
	        map.moveCamera(cu);
	        
	        pos = map.getCameraPosition();
			// Reapplies the old bearing and tilt around the fitted target, with zoom false so the
			// zoom that fits the bounds is kept.
			cu = getPositionCameraUpdate(pos.target.latitude, pos.target.longitude, true, bearing, true, tilt, false);
			map.moveCamera(cu);
		}
	}
}
