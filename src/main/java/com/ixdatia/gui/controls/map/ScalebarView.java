/*
 * Shows a map scale bar sized to the current map view. Layout records the view's left and right
 * edges at mid-height and its width. refresh turns those two screen points into coordinates
 * through the map projection, measures the ground distance between them, and passes 60% of the
 * pixel span and of that distance to a ScalebarDrawable. The drawable picks the displayed distance
 * and its own width, and onDraw shifts the canvas so the bar sits centred. setMap must be called
 * for any scale to appear; with no map the drawable is updated with zeros.
 */
package com.ixdatia.gui.controls.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.gui.controls.map.drawables.ScalebarDrawable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class ScalebarView extends View {

	private static final String TAG = "ScalebarView";
	/**
	 * Share of the view width the bar may use. It is applied to both the pixel span and the
	 * distance, so their ratio is unchanged.
	 */
	private static final float MAX_WIDTH_IN_VIEW = 0.6f;
	
	private GoogleMap map;
	private ScalebarDrawable drawable;
	private Point p1 = new Point();
	private Point p2 = new Point();
	private int span_pixels;
	private float canvas_dx;
	/**
	 * Reused output buffer for computeDistanceAndBearingDeg; index 0 is read as the distance
	 * handed on as metres.
	 */
	private double[] tmp_results = new double[1];
	/**
	 * Last zoom, tilt and latitude a scale was computed for; refresh compares against them to skip
	 * repeated work.
	 */
	private float zoom_level;
	private float tilt_level;
	private double latitude;
	
	public ScalebarView(Context context) {
		super(context);
		init();
	}

	public ScalebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();		
	}

	public ScalebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setMap(GoogleMap map) {
		this.map = map;
	}
	
	private void init() {
		drawable = new ScalebarDrawable();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec size whatever its mode; height is fixed to the bar plus
		// one text line.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) drawable.getScalebarHeight());
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, String.format("onLayout(%b, %d, %d, %d, %d)", changed, left, top, right, bottom));
		super.onLayout(changed, left, top, right, bottom);
		
		// Both probe points lie on the horizontal centre line at the view's outer edges, ready for
		// refresh to project.
		p1.x = left;
		p2.x = right;
		p1.y = p2.y = (top + bottom) / 2;
		span_pixels = right - left;
		// The new span asks for a new scale at the next refresh.
		zoom_level = Float.NaN;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw()");
		
		canvas.translate(canvas_dx, 0);
		drawable.draw(canvas);
	}
	
	public void refresh(float zoom_level, float tilt_level) {
		Log.d(TAG, "refresh(), zoom_level:" + zoom_level + ", tilt_level:" + tilt_level);
		
		// Recomputes only when zoom, tilt or the latitude changed since the last scale, so repeated
		// camera callbacks with the same values do no work.
		double latitude = map != null ? map.getCameraPosition().target.latitude : 0;
		// zoom_level is NaN after each layout, and NaN never compares equal, so this test passes
		// on the first refresh after layout.
		if (this.zoom_level != zoom_level || this.tilt_level != tilt_level || this.latitude != latitude) {
			if (map != null) {
				Projection proj = map.getProjection();
				
				LatLng ll1 = proj.fromScreenLocation(p1);
				LatLng ll2 = proj.fromScreenLocation(p2);
				// The cached zoom, tilt and latitude are left untouched here, so the next refresh
				// retries the projection.
				if (ll1 == null || ll2 == null) {
					Log.d(TAG, "fromScreenLocation() is null");
					drawable.update(0, 0);
				}
				else {
					this.zoom_level = zoom_level;
					this.tilt_level = tilt_level;
					this.latitude = latitude;
					GeoPoint.computeDistanceAndBearingDeg(ll1.latitude, ll1.longitude, 
							ll2.latitude, ll2.longitude, tmp_results);
					// With a 500 px span and 1000 m between the edges, the drawable receives 300
					// px and 600 m, keeping 0.5 px per metre.
					drawable.update(MAX_WIDTH_IN_VIEW * span_pixels, (float) (MAX_WIDTH_IN_VIEW * tmp_results[0]));
					
					drawable.calculate();
					// Centres the drawable: a 500 px view and a 250 px bar give an offset of 125
					// px, which onDraw applies.
					canvas_dx = (float) (getWidth() - drawable.getWidth()) / 2.0f;
				}
			}
			else {
				Log.d(TAG, "map is null");
				drawable.update(0, 0);
			}
			Log.d(TAG, "invalidating...");
			invalidate();
		}
	}
}
