/*
 * Keeps one tag view's distance readout and one direction view's arrow in step with the device's
 * position and heading relative to a single POI. Between onResume and onPause it listens to the
 * shared orientation and smooth-heading services. Position events go through update, which
 * recomputes the distance, the bearing and a display state. Heading events only redraw the arrow.
 * The latest heading, bearing, distance and state are kept in fields, so either kind of event can
 * redraw using the other's most recent values.
 */
package com.ixdatia.gui.activities.helpers;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OnSmoothHeadingChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.geo.SmoothHeadingService;
import com.ixdatia.common.model.POI;
import com.ixdatia.gui.controls.direction.DirectionView;
import com.ixdatia.gui.controls.tag.TagItemView;

public class DirectionHelper { 	

	protected final static String TAG = "DirectionHelper";
	private POI poi;
	private double distance;
	private float heading;
	private float bearing;  	
	/**
	 * One of the DirectionView STATE_ constants, chosen in update from the kind of fix and the
	 * distance.
	 */
	private int direction_state; 	 	
	private TagItemView tag_item_view;
	private DirectionView direction_view;	
	/**
	 * Output buffer for computeDistanceAndBearingDeg, reused on every position update: index 0
	 * holds the distance and index 1 the bearing before it is passed through Math.toDegrees.
	 */
	private double[] tmp_results = new double[2];
	
    public DirectionHelper (TagItemView tag_item_view, DirectionView direction_view, POI poi) {
    	this.tag_item_view = tag_item_view;
    	this.direction_view = direction_view;
        this.poi = poi;		               
	}    	 
    
    public void onResume() {
    	OrientationService orientation = App.instance().getOrientation();      
		orientation.addChangedListener(on_orientation_changed);
		SmoothHeadingService smooth_heading = App.instance().getSmoothHeading();      
		smooth_heading.addChangedListener(on_smooth_heading_changed); 
		smooth_heading.setEnabled(true);
		// Pushes the current heading and position straight away, so the views are filled without
		// waiting for the first event.
		updateDirection(smooth_heading.getHeading());
		update(orientation.getPosition());
	}	
	
    public void onPause() {
    	OrientationService orientation = App.instance().getOrientation();      
		orientation.removeChangedListener(on_orientation_changed);
		SmoothHeadingService smooth_heading = App.instance().getSmoothHeading();      
		smooth_heading.removeChangedListener(on_smooth_heading_changed);  
		// Disabling smooth heading here pairs with the enable in onResume, and the listener
		// removals mirror its registrations.
		smooth_heading.setEnabled(false);
	}	
		
	private OnOrientationChangedListener on_orientation_changed = new OnOrientationChangedListener () {
		public void onOrientationChanged(OrientationService orientation, int event) {			
			// Only these four events change the display; any other event is ignored.
			if (event == POSITION_CHANGED) {
				Log.d(TAG, "onOrientationChanged(), POSITION_CHANGED");
				update(orientation.getPosition());
			} else 
			if (event == LOCATION_SERVICE_NOT_AVAILABLE ||
			    event == POSITION_NOT_AVAILABLE ||
			    event == POSITION_BAD_ACCURACY) {		
				Log.d(TAG, "onOrientationChanged(), no position");
				update(null);
			}  								
		}			
	};	 
	
	private OnSmoothHeadingChangedListener on_smooth_heading_changed = new OnSmoothHeadingChangedListener () {
		public void onSmoothHeadingChanged(final SmoothHeadingService smooth_heading) {					
			Log.d(TAG, "onSmoothHeadingChanged(): " + smooth_heading.getHeading());				
			updateDirection(smooth_heading.getHeading());				
		}
	};	
		
	private void update(GeoPoint pos) {   
			
		Log.d(TAG, "update(), pos:" + pos);		
		if (pos != null) {
			
			GeoPoint.computeDistanceAndBearingDeg(pos.getLatitude(), pos.getLongitude(), poi.getLatitude(), poi.getLongitude(), tmp_results);
			
			distance = tmp_results[0];    
 	        bearing = (float)Math.toDegrees(tmp_results[1]);	        
	        				        			
			// direction_state: 2 = at target, 1 = position usable, 0 = no position
			if (pos.isPositionAccurate()) {														
				// An accurate fix closer than 20 counts as arrival, so the current location is shown
				// instead of an arrow.
				if (distance < 20) {
					direction_state = DirectionView.STATE_CUR_LOCATION; 
				} else {
					direction_state = DirectionView.STATE_ARROW; 
				}
			} else
			if (pos.isPositionApproximate() && pos.getAccuracy() < distance/5) {		
				direction_state = DirectionView.STATE_ARROW;
			} else {
				// -1 tells the tag view that the distance is unknown.
				distance = -1; 
				direction_state = DirectionView.STATE_UNKNOWN;
			}							
		} else { 
			distance = -1;
			direction_state = DirectionView.STATE_UNKNOWN;
		}		

		Log.d(TAG, "distance:" + distance + ", direction_state:" + direction_state);
			
		updateDistance();	
		updateDirection();
	} 
				
	private void updateDistance() {   																								
		tag_item_view.setDistance(distance);			     
	}	 
		
	private void updateDirection(float heading) {        																				
		this.heading = heading; 	
		updateDirection();
	}		
	
	private void updateDirection() {        																											
		// The second angle is the bearing relative to where the device points: a bearing of 90
		// with a heading of 30 gives 60.
		direction_view.setValues(direction_state, -heading, bearing-heading);				
	}
}
