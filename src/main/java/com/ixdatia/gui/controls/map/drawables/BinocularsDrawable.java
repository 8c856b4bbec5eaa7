/*
 * Draws a binoculars marker from four layers: a translucent large circle, a filled watch wedge, a
 * white small circle outlined in the user colour, and the binoculars bitmap. The wedge and the
 * bitmap are drawn with the same bearing. onCalculate derives every radius and position from the
 * bitmap's size, so setBitmap must supply a bitmap before the first calculation. Colours and
 * bearing are read only in onDraw and do not call setNeedCalculate. setTracking switches between
 * two fixed sets of border, circle and wedge colours.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.PoiDrawable;

public class BinocularsDrawable extends PoiDrawable {

	private static final String TAG = "BinocularsDrawable";
	
	private Bitmap binoculars;
	private float small_radius;
	private float large_radius;
	private float center_x;
	private float center_y;
	private float bearing;
	private float bmp_x;
	private float bmp_y;
	private RectF watch_sector_oval = new RectF();
	private int sector_fill_color;
	private int border_color;
	private int circle_fill_color;
	private int user_color;
	
	public void setBitmap(Bitmap bmp) {
		// Reference comparison: only a different bitmap object calls setNeedCalculate, since the
		// geometry depends on its size.
		if (binoculars != bmp) {
			binoculars = bmp;
			setNeedCalculate();
		}
	}

	public void setUserColor(int color) {
		user_color = color;
	}
	
	public int getUserColor() {
		return user_color;
	}
	
	public void setTracking(boolean tracking) {
		if (tracking) {
			border_color = -10987270;
			circle_fill_color = 1090514943;
			sector_fill_color = -1286055686;
		} else {
			border_color = -6250336;
			sector_fill_color = -1064267632;
			circle_fill_color = 1083216016;
		}
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	
	@Override
	public void onCalculate(CanvasHelper ch) {
		// A 24 px wide bitmap gives small_radius 15, large_radius 37.5 and a 77 px square with
		// centre 38.5 and bmp_x 26.5; the extra 2 px leaves room for the outline.
		this.small_radius = (float) binoculars.getWidth() / 2.0f + 3f;
		this.large_radius = small_radius * 2.5f;
		float w = this.large_radius * 2.0f + 2;
		float h = this.large_radius * 2.0f + 2;
		this.center_x = w / 2.0f;
		this.center_y = h / 2.0f; 
		this.bmp_x = this.center_x - (float) binoculars.getWidth() / 2.0f;
		this.bmp_y = this.center_y - (float) binoculars.getHeight() / 2.0f;
		// Bounding square of the large circle, inside which the wedge arc is drawn.
		this.watch_sector_oval = new RectF(this.center_x - this.large_radius, this.center_y - this.large_radius, 
				this.center_x + this.large_radius, this.center_y + this.large_radius);
		setDimensions(w, h);
	}

	@Override
	public void onDraw(CanvasHelper ch) {
		Log.d(TAG, "onDraw()");
		// Order matters: each layer paints over the previous one, so the bitmap ends on top of the
		// white circle and the wedge.
		drawLargeBinocularsCircle(ch);
		drawWatchSector(ch);
		drawSmallBinocularsCircle(ch);
		drawBinocularsBmp(ch);
	}
	
	private void drawLargeBinocularsCircle(CanvasHelper ch) {
		//Draw translucent circle around
		ch.setFill(true);
		ch.setColor(circle_fill_color);
		ch.drawCircle(center_x, center_y, large_radius);
		ch.setFill(false);
		ch.setColor(border_color);
		ch.setStrokeWidth(1.0f);
		ch.drawCircle(center_x, center_y, large_radius);
	}
	
	private void drawWatchSector(CanvasHelper ch) {
		//Draw watch sector
		ch.setFill(false);
		ch.setColor(border_color);
		ch.drawCircle(center_x, center_y, large_radius);
		ch.setFill(true);
		ch.setColor(sector_fill_color);
		// The arc gets the same bearing as the bitmap, so the wedge and the binoculars are drawn
		// with matching rotation.
		ch.drawArc(watch_sector_oval, -134.0f, 90.0f, true, bearing, 1);
	}
	
	private void drawSmallBinocularsCircle(CanvasHelper ch) {
		//Draw small white circle for binoculars
		ch.setFill(true);
		ch.setColor(Color.WHITE);
		ch.drawCircle(center_x, center_y, small_radius);
		ch.setFill(false);
		ch.setColor(user_color);
		ch.setStrokeWidth(3.0f);
		ch.drawCircle(center_x, center_y, small_radius);
	}
	
	private void drawBinocularsBmp(CanvasHelper canvas) {
		//Draw binoculars
		canvas.drawBitmap(binoculars, bmp_x, bmp_y, bearing, 1);		
	}
}
