/*
 * Base for markers placed at a geographic point in the camera view. A position update computes
 * distance, bearing, elevation and radar coordinates from the current fix. An orientation update
 * then projects the point onto the screen using the device angles and the view's geometry. It
 * flags the marker visible only when the point lies inside the view angle. The position step must
 * run first: projection does nothing until position_calculated is set. Subclasses supply the UI
 * element and radar drawing.
 */
package com.ixdatia.gui.controls.camera;

import android.content.Context;
import android.util.FloatMath;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.utils.MathUtils;
import com.ixdatia.common.utils.TrigMath;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.items.PartyBitmaps;

public abstract class POICameraOverlay
{
    public static final String TAG = "POICameraOverlay";

    private float ui_element_x;
    private float ui_element_y;
    private float ui_element_angle_deg;
    private float ui_element_half_width;
    private float ui_element_half_height;
    
    private boolean in_camera_sight;
    /**
     * Element 0 receives the distance and element 1 the bearing.
     */
    private double[] tmp_results = new double[ 2 ];
    
    protected IUIElement ui_element;
    
    protected float latitude;
    protected float longitude;
    protected float altitude;
    protected float ground_height;
    
    protected float distance;
    protected float azimuth;
    protected float elevation;
    
    protected boolean in_radar;
    protected int radar_x;
    protected int radar_y;
    
    /**
     * Stays false until a position fix has been processed.
     */
    protected boolean position_calculated = false;
    protected boolean show_distance_to_poi = false;


    protected POICameraOverlay( Context context, float latitude, float longitude, float altitude, float ground_height )
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.ground_height = ground_height;
        
        PartyBitmaps.init();
    }

    public void calculateOnPositionChange( RadarUIElement radar )
    {
    	OrientationService orientation = App.instance().getOrientation();
    	GeoPoint pos = orientation.getPosition();
    	
    	if ( pos != null )
    	{
	        GeoPoint.computeDistanceAndBearingDeg(
	        	pos.getLatitude(),
	        	pos.getLongitude(),
	        	latitude,
	        	longitude,
	        	tmp_results );
	        distance = (float)tmp_results[ 0 ];
	        azimuth = (float)tmp_results[ 1 ];
	        
	        // Without a viewer altitude the marker altitude is zeroed. A marker without altitude
	        // takes the viewer's. Example: viewer 200, marker 0, ground_height 2 gives elevation
	        // 2.
	        float poi_altitude = altitude;
	        if ( pos.getAltitude() == 0f )
	        {
	        	poi_altitude = 0f;
	        }
	        else if ( altitude == 0f )
	        {
        		poi_altitude = (float)pos.getAltitude();
	        }
	        
	        // Under 20 m the elevation is forced to 0. The projection step also skips such
	        // markers, so they are never drawn.
	        if ( distance < 20 )
	        {
	            elevation = 0f;
	        }
	        else
	        {
	            elevation = poi_altitude - (float)pos.getAltitude() + ground_height;
	        }
	        
	        // Markers beyond the radar range are left off it.
	        float radar_radius = RadarUIElement.getRadarRadius();            
	        if ( distance > radar_radius )
	        {
	            in_radar = false;
	        }
	        else
	        {
	            float radar_radius_pix = radar.getRadarRadiusPix();
	            // Example: range 1000 m, radius 120 px, distance 500 m at azimuth 0 gives radar_x
	            // 60 and radar_y 0.
	            radar_x = (int)( distance * TrigMath.cos( azimuth ) / radar_radius * radar_radius_pix );
	            radar_y = (int)( distance * TrigMath.sin( azimuth ) / radar_radius * radar_radius_pix );
	            in_radar = true;
	        }
	        
	        position_calculated = true;
    	}
    }

    /**
     * Each early return below leaves in_camera_sight false, so drawPOI skips the marker. A true
     * result from ensureUIElement re-caches the element's half size used for centering.
     */
    public void calculateOnOrientationChange( AugmentedView aug_view, CanvasHelper canvas )
    {
        if ( position_calculated )
        {
        	show_distance_to_poi = aug_view.show_distance_to_poi;
        	
        	if ( ensureUIElement( canvas ) )
        	{
	            ui_element_half_width = ui_element.getWidth() / 2f;
	            ui_element_half_height = ui_element.getHeight() / 2f;
        	}
            
            float[] orient_radians = App.instance().getOrientation().getOrientRadians();
            int[] orient_degrees = App.instance().getOrientation().getOrientDegrees();
            
            in_camera_sight = false;         
            if ( distance < 20f ) return;

            // On orientation change: update orientation-related variables            
            float rel_azimuth = MathUtils.norm_MPI_PI( azimuth - orient_radians[ 0 ] );             
            if ( Math.abs( rel_azimuth ) > aug_view.visible_angle ) return;

            float proj_dist = distance * TrigMath.cos( rel_azimuth );
            // Inclination of the point as seen from the device, corrected by the second
            // orientation angle.
            float rel_inclination = TrigMath.atan2( elevation, proj_dist ) + orient_radians[ 1 ];
            if ( Math.abs( rel_inclination ) > aug_view.visible_angle ) return;

            in_camera_sight = true;            

            float rel_incl_dist = proj_dist * TrigMath.tan( rel_inclination );
            float rel_azimuth_dist = proj_dist * TrigMath.tan( rel_azimuth );
            
            // The offset from the view axis at the marker's distance, in polar form. Example:
            // rel_azimuth 0.1 rad with zero inclination gives center_angle 0 and an off-axis angle
            // of 0.1 rad.
            float center_dist = FloatMath.sqrt( rel_incl_dist * rel_incl_dist + rel_azimuth_dist * rel_azimuth_dist );
            float center_angle = TrigMath.atan2( rel_incl_dist, rel_azimuth_dist );            
            // Adds the third orientation angle and the screen rotation, so the offset turns with
            // the device.
            float rel_pitch = orient_radians[ 2 ] + center_angle + aug_view.screen_rotation_rad;
            // Continuing the example with depth 953 and no roll, the marker lands about 95 px
            // right of center.
            float center_dist_pix = aug_view.angleToPixels( TrigMath.atan2( center_dist, proj_dist ) );
            float center_x = center_dist_pix * TrigMath.cos( rel_pitch );
            float center_y = center_dist_pix * TrigMath.sin( rel_pitch );
            // The element is centered by subtracting its half size. Screen y is flipped because
            // canvas y grows downward.
            ui_element_x = aug_view.screen_center_x + center_x - ui_element_half_width;
            ui_element_y = aug_view.screen_center_y - center_y - ui_element_half_height;
            // Counter-rotates the element by the same roll and screen rotation.
            ui_element_angle_deg = -orient_degrees[ 2 ] - aug_view.screen_rotation_deg;
        }
    }
    
    public void drawPOI( CanvasHelper canvas )
    {
        if ( in_camera_sight )
        {
            canvas.drawElement( ui_element, ui_element_x, ui_element_y, ui_element_angle_deg, 1f );
        }
    }
    
    public float getDistance()
    {
    	return distance;
    }
    
    public abstract void drawOnRadar( CanvasHelper canvas );
    
    /**
     * Returning true makes the next orientation update re-read the element's width and height.
     */
    public abstract boolean ensureUIElement( CanvasHelper canvas );
}
