/*
 * Draws points of interest over the camera preview, with a radar. The overlay list holds party
 * markers rebuilt from server poller results and tag markers within 10 km of the current position.
 * Position events recompute each marker's distance and sort the list farthest first, so nearer
 * markers are drawn on top. Orientation events re-project markers to screen positions. Screen
 * geometry is computed lazily on the first draw. Tag data is reloaded only when the current 10 km
 * box leaves the area already loaded. Methods that touch the overlay list are synchronized on the
 * view.
 */
package com.ixdatia.gui.controls.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.BoundingBox;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TagsLayerInfo;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.common.utils.TrigMath;
import com.ixdatia.gui.activities.CameraActivity;
import com.ixdatia.gui.controls.CanvasHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AugmentedView extends View
implements ServerPollerService.OnServerPollerResultsListener, OnOrientationChangedListener, ServerOverlaysService.OnServerOverlaysListener
{
	// Half side (meters) of the area around the current position
	// in which overlays are shown and loaded
	private static final double OVERLAYS_AREA_HALF_SIDE_M = 10000d;
	
	private static final String TAG = "AugmentedView";
	
	
	private CameraActivity camera_activity;
    /**
     * Set once by init. Later calls only hand the new canvas to the existing helper.
     */
    private boolean inited;
    private int width;
    private int height;
    /**
     * Pixel scale for angleToPixels, derived from view width and camera angle in init.
     */
    private int depth;
    private CanvasHelper ch;
    /**
     * Reused by getCurrentBoundingBox, so each call overwrites the box returned by the previous
     * one.
     */
    private BoundingBoxObsolete bounding_box = new BoundingBoxObsolete();
	private RadarUIElement radar = new RadarUIElement();
    /**
     * Drawn in list order. After calculateOnPositionChange sorts it, the farthest marker comes
     * first.
     */
    private List<POICameraOverlay> pois = new ArrayList<POICameraOverlay>();
    
    /**
     * Half the horizontal view angle widened by 20%, in radians. Markers whose relative azimuth or
     * inclination exceeds it are not drawn.
     */
    public float visible_angle;
    public float screen_rotation_rad;
    public float screen_rotation_deg;    
    /**
     * Screen center expressed in this view's coordinates, computed in init.
     */
    public float screen_center_x;
    public float screen_center_y;
    
    /**
     * Recomputed on each party rebuild and copied into every overlay on orientation updates.
     */
    public boolean show_distance_to_poi;
    /**
     * While false, no marker positions are computed or drawn, and tag loading only resets.
     */
    private boolean is_position_approximate;
    
    
    /**
     * The context must be a CameraActivity; any other context fails at the cast.
     */
    public AugmentedView( Context context )
    {
    	super( context );
    	
    	this.camera_activity = (CameraActivity)context;
    }
    
    /**
     * Called from onDraw on every frame. Only the first call measures the screen and camera.
     */
    public void init( Canvas canvas )
    {
    	if ( inited )
    	{
    		ch.setCanvas( canvas );
    	}
    	else
    	{
	        int[] loc = new int[2];
	        getLocationOnScreen( loc );
	        
	        screen_rotation_deg = App.instance().getScreenRotation().getRotationAngle();
	        screen_rotation_rad = screen_rotation_deg / 180f * (float)Math.PI;
	        
	        Log.d( TAG, "Screen rotation (deg): " + screen_rotation_deg );
	        Log.d( TAG, "Screen rotation (rad): " + screen_rotation_rad );
	        
	        WindowManager win_mgr = camera_activity.getWindowManager();        
	        Display display = win_mgr.getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics( metrics );
	        
	        // Screen center minus the view's on-screen origin. For example, a 1080 px wide display
	        // with the view at x 0 gives 540.
	        screen_center_x = metrics.widthPixels / 2 - loc[0];
	        screen_center_y = metrics.heightPixels / 2 - loc[1];
	        
	        ch = new CanvasHelper();
	        ch.setCanvas( canvas );
	        width = canvas.getWidth();
	        height = canvas.getHeight();	        
	        ch.setWidth( width );
	        ch.setHeight( height );
	
	        // Example: a 60 degree camera angle is 1.047 rad, so visible_angle is 0.5236 × 1.2 ≈
	        // 0.628 rad.
	        double view_angle = ( camera_activity.getHorizontalViewAngle() / 180d ) * Math.PI;
	        visible_angle = (float)( ( view_angle / 2 ) * 1.2 );
	        
	        // Example: width 1200 and a 60 degree angle give 1200 / 1.5 = 800 and tan(0.698) ≈
	        // 0.839, so depth ≈ 953.
	        depth = (int)(
	            width
	            / 1.5
	            / Math.tan( view_angle / 1.5 )
	        );
	        
	        // The radar radius is 60 dp converted to pixels for this display, for instance 120 px
	        // at density 2.
	        float radar_radius_pix = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60f, metrics );
	        radar.init( pois, camera_activity.getHorizontalViewAngle(), radar_radius_pix );
	        
	        inited = true;
    	}	    
    }    
    
    /**
     * Converts an angle off the view axis to a pixel offset. With depth 953, 0.1 rad gives about
     * 95 px.
     */
    public float angleToPixels( float a )
    {
        return depth * TrigMath.sin( a );
    }
    
    /**
     * Party markers are rebuilt before distances are recomputed and sorted, so new parties get
     * positions in the same pass.
     */
    public void onServerPollerResults( ServerPollerService server_poller, ResultsEvent evt )
    {
    	updatePartyCameraOverlays( server_poller );    		
    		
		if ( server_poller.overlaysChanged() )
		{
			loadOverlays( true );
		}
       
		calculateOnPositionChange();
        camera_activity.updateUI();
    }
    
    /**
     * On a position event, distances are recomputed before projection, because the projection
     * reads each marker's distance and elevation. Tag loading is checked afterwards against the
     * new position.
     */
    public void onOrientationChanged( OrientationService orientation, int event )
    {
    	// Position update
    	if ( event == POSITION_CHANGED )
    	{
            calculateOnPositionChange();
            calculateOnOrientationChange();
            radar.calculateOnOrientationChange();
            
            updatePOICameraOverlays( false );
            
            loadOverlays( false );
            
	        postInvalidate();
    	}
    	// Orientation-only update
    	else if ( event == ORIENTATION_CHANGED )
    	{
            calculateOnOrientationChange();
            radar.calculateOnOrientationChange();
            
	        postInvalidate();
    	}
    }
    
    /**
     * Fresh tag markers have no distance yet, so distances are recomputed and the list re-sorted
     * right after insertion.
     */
    public void onServerOverlaysLoaded()
    {
    	updateTagCameraOverlays();
        calculateOnPositionChange();
    }
   
    /**
     * Party markers are rebuilt under the poller's lock when forced or when the poller is not
     * actual. Tag markers are rebuilt only when forced.
     */
    public void updatePOICameraOverlays( boolean force_update )
    {
    	ServerPollerService server_poller = App.instance().getPoller();
    	synchronized ( server_poller.syncRoot() )
    	{
    		if ( force_update ||
    			 !server_poller.isActual() )
    		{
    			updatePartyCameraOverlays( server_poller );
    		}    		
    	}
    	
    	if ( force_update )
    	{
    		updateTagCameraOverlays();
    	}
    	
        calculateOnPositionChange();
    }
    
    /**
     * Removes party markers in place, stepping the index back after each removal so the next
     * element is not skipped. It then appends one marker per current party.
     */
    private synchronized void updatePartyCameraOverlays( ServerPollerService server_poller )
    {
    	AccountService account = App.instance().getAccount();
    	SettingsService settings = App.instance().getSettings();
    	
    	// Distances are shown unless the account is effectively basic, with demo mode overriding
    	// that.
    	show_distance_to_poi =
        	!account.isEffectiveBasic() ||
        	( settings.isDemoMode() );
    	
    	boolean poller_actual = server_poller.isActual();
    	
    	for ( int i = 0; i < pois.size(); i++ )
    	{
    		POICameraOverlay poi = pois.get( i );
    		if ( poi instanceof PartyCameraOverlay )
    		{
    			pois.remove( i );
    			i--;
    		}
    	}
    	
    	for ( PartyInfo party : server_poller.currentParties() )
    	{
    		PartyCameraOverlay party_overlay = new PartyCameraOverlay( this.camera_activity, party, poller_actual );
    		pois.add( party_overlay );
    	}
    }    
    
    /**
     * Tag markers are inserted at the front in the order found, ahead of party markers until the
     * next sort. Errors are logged and swallowed, which can leave the list partly rebuilt.
     */
    private synchronized void updateTagCameraOverlays()
    {
    	TagsService tags_service = App.instance().getTags();
    	LayersService layers = App.instance().getLayers();
    	
    	try
    	{
	    	for ( int i = 0; i < pois.size(); i++ )
	    	{
	    		POICameraOverlay poi = pois.get( i );
	    		if ( poi instanceof TagCameraOverlay )
	    		{
	    			pois.remove( i );
	    			i--;
	    		}
	    	}
	    	
	    	TagsLayerInfo tags_layer = layers.getTagsLayerInfo();
	    	// With the tag layer hidden, tag markers stay removed.
	    	if ( tags_layer.is_visible )
	    	{
		    	int i = 0;		    	
		    	for ( TagInfo tag : tags_service.getActualTags() )
		    	{
		    		if ( isTagWithin( tag, OVERLAYS_AREA_HALF_SIDE_M ) )
		    		{			    	
			    		TagCameraOverlay tag_overlay = new TagCameraOverlay( camera_activity, tag );
			    		pois.add( i, tag_overlay );
			    		i++;
		    		}
		    	}
	    	}
    	}
    	catch ( Throwable e )
    	{
    		AppExceptionHandler.logError( e, "updateTagCameraOverlays()" );
    	}    	
    }
    
    /**
     * Scratch output for the distance calculation; only element 0, the distance, is read.
     */
    private double[] tmp_results = new double[ 1 ];
    
    /**
     * Returns false when there is no position fix.
     */
    private boolean isTagWithin( TagInfo tag, double distance )
    {
    	boolean res = false;
    	
    	GeoPoint pos = App.instance().getOrientation().getPosition();
    	if ( pos != null )
    	{
	    	GeoPoint.computeDistanceAndBearingDeg(
	    		pos.getLatitude(),
	    		pos.getLongitude(),
	    		tag.latitude,
	    		tag.longitude,
	    		tmp_results );
    		res = ( tmp_results[ 0 ] <= distance );
    	}
    	
    	return res;
    }    

    /**
     * Sorts by descending distance. For example, 50, 300 and 120 m become 300, 120, 50.
     */
    private Comparator<POICameraOverlay> poi_draw_order_comparator = new Comparator<POICameraOverlay>()
    {
		public int compare( POICameraOverlay poi1, POICameraOverlay poi2 )
		{
			return Float.compare( poi2.getDistance(), poi1.getDistance() );
		}
    };
    
    /**
     * Distances and order are updated only while the flag is set. The radar always receives the
     * current flag.
     */
    private synchronized void calculateOnPositionChange()
    {
    	is_position_approximate =
    		App.instance().getOrientation().isCurrentPositionApproximate();
    	
    	if ( is_position_approximate )
    	{
	        for ( POICameraOverlay poi : pois )
	        {	        	
	            poi.calculateOnPositionChange( radar );
	        }

	        Collections.sort( pois, poi_draw_order_comparator );
    	}
    	
    	radar.setPositionApproximate( is_position_approximate );
    }

    /**
     * Skipped until init has created the canvas helper on the first draw.
     */
    private synchronized void calculateOnOrientationChange()
    {
    	if ( ch != null && is_position_approximate )
    	{
	        for ( POICameraOverlay poi : pois )
	        {
	            poi.calculateOnOrientationChange( this, ch );
	        }
    	}
    }
    
    /**
     * The radar is drawn after the markers, so it stays above them.
     */
    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        init( canvas );        
        if ( is_position_approximate )
        {
	        for ( POICameraOverlay poi : pois )
	        {
	        	poi.drawPOI( ch );
	        }
        }
        ch.drawElement( radar, 20f, 20f, 0f, 1f );
    }
    
    /**
     * With the flag clear, a reload only resets the loaded overlays. With it set, a reload after a
     * poller change loads tags without a box. A position change loads only when no box is loaded
     * or the 10 km box is not contained in it. Each load requests a 12 km half-side box, so small
     * moves stay inside the loaded area.
     */
    public void loadOverlays( boolean reload_after_change )
    {
    	ServerOverlaysService server_overlays = App.instance().getServerOverlays();
        if ( !is_position_approximate )
        {
        	if ( reload_after_change )
        	{
        		server_overlays.resetOverlays();
        	}
        }
        else
        {
        	// On poller change: force load
        	if ( reload_after_change )
        	{
                server_overlays.load(
                	ServerOverlaysService.LOAD_FLAG_TAGS,
                	null );
        	}
    		// On position change:
    		// load only if the current area is not covered by the loaded one
    		else
    		{
    			BoundingBox cur_bb = server_overlays.getBoundingBox();
                if ( cur_bb == null ||
                	!cur_bb.contains( getCurrentBoundingBox() ) )
                {
                	server_overlays.load(
                		ServerOverlaysService.LOAD_FLAG_TAGS,
                		new BoundingBox( createBufferedBoundingBox() ) );
                }
    		}
        }
    }
    
    /**
     * Returns the shared field, overwritten on each call.
     */
    public BoundingBoxObsolete getCurrentBoundingBox()
    {
    	return getBoundingBox( bounding_box, OVERLAYS_AREA_HALF_SIDE_M );
    }
    
    public BoundingBoxObsolete createBufferedBoundingBox()
    {    	
    	return createBoundingBox( OVERLAYS_AREA_HALF_SIDE_M * 1.2d );
    }
    
    private BoundingBoxObsolete createBoundingBox( double half_side )
    {
    	BoundingBoxObsolete bb = new BoundingBoxObsolete();
    	return getBoundingBox( bb, half_side );
    }
    
    /**
     * Needs a current position; a null position fails on the first span call. The box extends the
     * converted span on each side of the position.
     */
    private BoundingBoxObsolete getBoundingBox( BoundingBoxObsolete bb, double half_side )
    {
    	GeoPoint pos = App.instance().getOrientation().getPosition();
    	
    	double lat_span = pos.metersToLatitudeSpan( half_side );
    	double lng_span = pos.metersToLongitudeSpan( half_side );
    	
    	bb.min_lat = pos.getLatitude() - lat_span;
    	bb.min_lng = pos.getLongitude() - lng_span;
    	bb.max_lat = pos.getLatitude() + lat_span;
    	bb.max_lng = pos.getLongitude() + lng_span;
    	
    	return bb;
    }    
}
