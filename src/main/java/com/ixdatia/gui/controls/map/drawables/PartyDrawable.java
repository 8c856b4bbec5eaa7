/*
 * Draws a party marker: a filled, outlined circle sized to the overlay bitmap, the overlay drawn
 * with the bearing, an optional status bitmap at the overlay's top-right corner, and a label
 * below. onCalculate measures the label at the map's primary font size. It then sizes the drawable
 * so the overlay stays centred, with equal margins above and below and, for the status icon, on
 * both sides. setData and setBearing call setNeedCalculate only when a bitmap, the text or the
 * bearing changes; colours alone take effect at the next draw. The overlay bitmap must be set
 * before calculation, which reads its size unconditionally.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.ScreenMetricsService;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.PoiDrawable;

import org.apache.commons.lang.StringUtils;

public class PartyDrawable extends PoiDrawable {

	private static final String TAG = "PartyDrawable";
	/**
	 * Share of the status bitmap's width that overlaps the overlay's right edge.
	 */
	private static final float STATUS_BMP_OVERLAP_RATIO = 0.43f;
	private Bitmap overlay_bmp;
	private Bitmap status_bmp;
	private String text;
	
	private int fill_color;
	private int border_color;
	private float bearing;
	
	private float radius;
	private float center_x;
	private float center_y;
	private float overlay_bmp_x;
	private float overlay_bmp_y;
	private float status_bmp_x;
	private float status_bmp_y;
	private float text_x;
	private float text_y;
	private float font_size;
	
	public PartyDrawable() {
		// Font size is fixed at construction from the app's screen metrics, so App.instance() must
		// already be available.
		ScreenMetricsService screen_metrics = App.instance().getScreenMetrics();
		this.font_size = screen_metrics.MapFontPrimarySize;
	}
	
	public void setData(int fill_color, int border_color, Bitmap overlay_bmp, Bitmap status_bmp, String text) {
		this.fill_color = fill_color;
		this.border_color = border_color;
		if (this.overlay_bmp != overlay_bmp || this.status_bmp != status_bmp || 
				!StringUtils.equals(this.text, text)) {
			this.overlay_bmp = overlay_bmp;
			this.status_bmp = status_bmp;
			this.text = text;
			setNeedCalculate();
		}
	}
	
	public void setBearing(float bearing) {
		if (this.bearing != bearing) {
			this.bearing = bearing;
			setNeedCalculate();
		}
	}
	
	public float getBearing() {
		return this.bearing;
	}	
	
	@Override
	public void onCalculate(CanvasHelper ch) {
		Log.d(TAG, "onCalculate()");
		
		// The font size is applied before measuring so the width and line height match what onDraw
		// draws.
		ch.setFontSize(font_size);
		float text_width = ch.getTextWidth(text);
        float text_height = ch.getTextLineHeight();
        
        float status_bmp_add_width = 0;
        float status_bmp_add_height = 0;
        final float status_icon_size_ratio = 0.57f;
        
        if (status_bmp != null) {
        	status_bmp_add_width = status_icon_size_ratio * (float)status_bmp.getWidth();
            status_bmp_add_height = status_icon_size_ratio * (float)status_bmp.getHeight();
        }

        // With a 40x40 overlay, a 20x20 status icon, a 60 px text width and a 14 px line, the
        // status icon adds 11.4 each way. Width is max(62.8, 60) = 62.8 and height is 40 + 2 *
        // max(14, 11.4) = 68.
        final float width = Math.max(
        		(float)overlay_bmp.getWidth() + 2.0f * status_bmp_add_width, 
        		text_width);
        final float height = (float)overlay_bmp.getHeight() + 
        		2.0f * Math.max(text_height, status_bmp_add_height);
        
        Log.d(TAG, "Size:" + width + "x" + height);
        
		center_x = width / 2.0f;
		center_y = height / 2.0f;
		// Integer division: an odd overlay width such as 41 gives radius 20.
		radius = overlay_bmp.getWidth()/2;
		
		overlay_bmp_x = center_x - overlay_bmp.getWidth() / 2;
		overlay_bmp_y = center_y - overlay_bmp.getHeight() / 2;
	
		if (status_bmp != null) {
			// Continuing the example, centre (31.4, 34) puts the status icon at x 51.4 - 8.6 =
			// 42.8 and y 34 - 20 - 11.4 = 2.6.
			status_bmp_x = center_x + overlay_bmp.getWidth() / 2 -
					((float)status_bmp.getWidth() * STATUS_BMP_OVERLAP_RATIO);
			status_bmp_y = center_y - overlay_bmp.getHeight() / 2 - 
					((float)status_bmp.getHeight() * status_icon_size_ratio);
		}
		
		text_x = center_x - text_width / 2.0f;
		// The label starts at the overlay's bottom edge, inside the lower margin reserved from the
		// line height; in the example text_x is 1.4 and text_y 54.
		text_y = center_y + overlay_bmp.getHeight() / 2;
		
		setDimensions(width, height);
	}

	@Override
	public void onDraw(CanvasHelper ch) {
		Log.d(TAG, "onDraw()");
		
		// draw background circle
		ch.setColor(fill_color);	
		ch.setFill(true);
		ch.drawCircle(center_x, center_y, radius);
		ch.setColor(border_color);
		ch.setFill(false);
		ch.setStrokeWidth(2.0f);
		ch.drawCircle(center_x, center_y, radius);
		
		// Only the overlay gets the bearing; the status icon is drawn with rotation 0.
		if (overlay_bmp != null)
			ch.drawBitmap(overlay_bmp, overlay_bmp_x, overlay_bmp_y, bearing, 1);
		
		if (status_bmp != null)
			ch.drawBitmap(status_bmp, status_bmp_x, status_bmp_y, 0, 1);
	
 		// draw text
		ch.setFontSize(font_size);
		ch.drawContrastText(text, text_x, text_y, Color.WHITE, Color.BLACK);
	}
}
