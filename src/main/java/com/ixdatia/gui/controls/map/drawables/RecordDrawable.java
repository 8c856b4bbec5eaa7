/*
 * Draws a record marker as a hexagon filled with the record's colour, with a white inner and a
 * black outer outline, and the record's icon scaled to a square of the configured size. setSize
 * must come before setIconAndFillColor, which looks up the icon resource by name, falls back to a
 * default, and scales it at once. onCalculate builds the hexagon paths from the size, or clears
 * everything when the size is zero. onDraw dims inactive records through alpha and a colour
 * filter, and draws server records' icons at full opacity with another filter. It resets the
 * helper's alpha and filter afterwards. Colour-only mode keeps just the filled hexagon.
 */
package com.ixdatia.gui.controls.map.drawables;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.TrigMath;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.drawables.base.PoiDrawable;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class RecordDrawable extends PoiDrawable {

	private static final String TAG = "RecordDrawable";
	
	private String icon;
	private Bitmap icon_bmp;
	private int fill_color;
	private Path outer_path;
	private Path inner_path;
	private float border_width;
	private boolean is_server = false;
	private boolean is_active = true;
	/**
	 * Side in pixels of the square marker and of the scaled icon; zero means an empty drawable.
	 */
	private int size;
	private boolean color_only_mode;
	
	public void setServer(boolean is_server) {
		this.is_server = is_server;
	}
	
	public boolean isServer() {
		return this.is_server;
	}
	
	public void setActive(boolean is_active) {
		this.is_active = is_active;
	}
	
	public boolean isActive() {
		return this.is_active;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setColorOnlyMode(boolean color_only_mode) {
		this.color_only_mode = color_only_mode;	
	}
	
	public void setIconAndFillColor(String icon, int fill_color) {
		Log.d(TAG, "setIcon(), icon:" + icon + ", fill_color:" + fill_color);
		
		// Skips the lookup and scaling when neither the icon name nor the colour changed.
		if (!StringUtils.equals(this.icon, icon) || this.fill_color != fill_color) {
			
			int icon_id = Utils.getDrawableResourceId(App.instance().getContext(), icon);
			// An id of 0 means no drawable resource matched the name, so the default journal icon
			// is used instead.
			if (icon_id != 0)
				createScaledBitmap(icon_id);
			else
				createScaledBitmap(R.drawable.journal_default);
			
			// A colour of 0 would make onDraw skip the hexagon, so it becomes white.
			fill_color = (fill_color == 0) ? Color.WHITE : fill_color;
			
			this.icon = icon;
			this.fill_color = fill_color;
			
			setNeedCalculate();
		}
	}
	
	private void createScaledBitmap(int icon_id) {
		Log.d(TAG, "setIcon(), icon_id:" + icon_id);
		
		BitmapDrawable drawable = (BitmapDrawable)App.instance().getDrawable(icon_id);		
		// Bitmap.createScaledBitmap rejects non-positive sizes, so this fails first with its own
		// message.
		if (size <= 0)			
			throw new RuntimeException("Size should be assigned first");
		// The final false turns off filtering while scaling.
		icon_bmp = Bitmap.createScaledBitmap(drawable.getBitmap(), size, 
				size, false);
	}	
	
	@Override
	public void onCalculate(CanvasHelper ch) {
		Log.d(TAG, "onCalculate()");
		
		// Clearing fill_color and icon_bmp makes onDraw skip the paths, which this branch does not
		// build, and the icon.
		if (size == 0) {
			fill_color = 0;
			icon_bmp = null;
			setDimensions(0, 0);
			Log.d(TAG, "null drawable");
		} else {		
			final float cx = (float)size / 2.0f;
			final float cy = (float)size / 2.0f;
			// For size 48: centre 24, outer radius about 23.41, inner about 22.24, border width
			// about 2.34; dividing by 2.05 keeps the outer edge inside the square.
			final float r_outer = (float)size / 2.05f;
			final float r_inner = r_outer * 0.95f;
			border_width = r_outer * 0.1f;
			
			outer_path = new Path();
			inner_path = new Path();
			
			// hexagon: six sectors of 60 degrees each
			float angle_rad = 0.0f;
			final float sector_rad = 1.0471976f;
			// Seven points for six sides: i = 6 lands back on angle 0 and closes each outline;
			// angle 0 puts the first vertex at (cx + r, cy).
			for (int i = 0; i <= 6; i++) {
				float x_outer = cx + r_outer * TrigMath.cos(angle_rad);
				float y_outer = cy + r_outer * TrigMath.sin(angle_rad);
				
				float x_inner = cx + r_inner * TrigMath.cos(angle_rad);
				float y_inner = cy + r_inner * TrigMath.sin(angle_rad);
				
				if (i == 0) {
					outer_path.moveTo(x_outer, y_outer);
					inner_path.moveTo(x_inner, y_inner);
				} else {
					outer_path.lineTo(x_outer, y_outer);
					inner_path.lineTo(x_inner, y_inner);
				}
				
				angle_rad += sector_rad;
			}
			setDimensions(size, size);
			Log.d(TAG, "w:" + getWidth() + ", h:" + getHeight());
		}
	}

	@Override
	public void onDraw(CanvasHelper ch) {		
		// Inactive records get half alpha and the inactive filter; active ones clear whatever
		// alpha and filter the helper holds.
		if(is_active) {
			ch.setAlpha(255); 
			ch.setColorFilter(null);
		}
		else { 
			ch.setAlpha(127); 
			ch.setColorFilter(AppColors.POIInactiveColorFilter);
		}
		if (fill_color != 0) {
			ch.setFill(true);
			ch.setColor(fill_color);		
			ch.setStrokeWidth(1.0f);
			ch.drawPath(outer_path);
			if (!color_only_mode) {		
				// White stroke on the inner path at a tenth of the outer radius, then a 1 px black
				// line on the outer path.
				ch.setFill(false);
				ch.setColor(Color.WHITE);		
				ch.setStrokeWidth(border_width);
				ch.drawPath(inner_path);
				ch.setColor(Color.BLACK);
				ch.setStrokeWidth(1.0f);
				ch.drawPath(outer_path);
			}
		}
		// Server records override the alpha and filter just before the icon, so the icon draws
		// fully opaque with the public filter while the hexagon keeps the earlier settings.
		if (is_server) { 
			ch.setAlpha(255); 
			ch.setColorFilter((AppColors.POIPublicColorFilter));
		}
		
		if(!color_only_mode && icon_bmp != null)
			ch.drawBitmap(icon_bmp, 0.0f, 0.0f, 0.0f, 1);

		// Resets alpha and filter so later drawing through the same helper starts opaque and
		// unfiltered.
		ch.setAlpha(255); 
		ch.setColorFilter(null);
	}

	@Override
	public int getIntrinsicWidth() {
		// Reports the configured size once it is positive, otherwise what the base class reports.
		return (size > 0) ? size : super.getIntrinsicWidth();	
	}

	@Override
	public int getIntrinsicHeight() {
		return (size > 0) ? size : super.getIntrinsicHeight();	
	}
	
}
