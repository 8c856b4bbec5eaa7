/*
 * Shows a stored tag as a camera POI. On the first ensureUIElement it looks up the tag's icon by
 * name and builds a TagUIElement around its bitmap; each call feeds name, distance and elevation
 * into setPOIData, always with is_actual true. On the radar a tag is a small black dot ringed in
 * white.
 */
package com.ixdatia.gui.controls.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.TagIconsService;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.controls.CanvasHelper;

public class TagCameraOverlay extends POICameraOverlay
{
	private TagInfo tag;
	
	private TagUIElement tag_ui_element;
	
	
	
	public TagCameraOverlay(Context context, TagInfo tag) 
	{
		super(context, (float)tag.latitude, (float)tag.longitude, (float)tag.altitude, (float)tag.ground_height);
		this.tag = tag;	
	}
	
	

	@Override
	public boolean ensureUIElement(CanvasHelper canvas)
	{
		boolean changed = true;
		boolean create = false;
		
		if (this.tag_ui_element == null) 
		{    
			float font_size = App.instance().getScreenMetrics().CameraFontPrimarySize; 
			
			TagIconsService ti = App.instance().getTagIcons();
			int iconid = ti.getIconIDByName(this.tag.icon);
			// The drawable is cast to BitmapDrawable because TagUIElement draws a Bitmap.
			BitmapDrawable icon = (BitmapDrawable) ti.getIconDrawable(iconid);
			
			this.tag_ui_element = new TagUIElement(font_size, icon.getBitmap(), tag.isServer());
        	this.ui_element = tag_ui_element;

        	create = true;
		} 
		
		changed = tag_ui_element.setPOIData(canvas, this.tag.name, true, this.distance, this.elevation, show_distance_to_poi);
		
		// True when the element was just made or its layout changed.
		return changed || create;
	}
	

	@Override
	public void drawOnRadar(CanvasHelper canvas)
	{
		if (in_radar)
		{
			canvas.setFill(true);
            canvas.setColor(Color.BLACK);		           
            canvas.drawCircle(radar_x, radar_y, 2f);
            
            canvas.setFill(false);
            canvas.setColor(Color.WHITE);
            canvas.drawCircle(radar_x, radar_y, 2f);
		}
	}
}
