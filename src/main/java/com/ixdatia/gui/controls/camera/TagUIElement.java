/*
 * Draws a tag marker by scaling its icon bitmap into a marker_size square centred in the element,
 * tinted for server tags, with the inherited label drawn over it.
 */
package com.ixdatia.gui.controls.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;

public class TagUIElement extends POIUIElement
{
	private Bitmap tag_bitmap;
	private boolean is_server;
	
	private Rect src;
	private RectF dst;
	
	
	public TagUIElement(float font_size, Bitmap tag_bitmap, boolean is_server)
	{
		super(font_size);
		
		this.tag_bitmap = tag_bitmap;
		this.is_server = is_server;
		
		this.src = new Rect();
		this.dst = new RectF();
	}

	
	@Override
	protected void onPOIDataChanged(CanvasHelper ch)
	{
		src.set(0, 0, tag_bitmap.getWidth(), tag_bitmap.getHeight());                
				
		// Example: width 100, height 123 and marker 60 give the square from (20, 31.5) to (80,
		// 91.5).
		dst.set(
				(width - marker_size) / 2f, (height - marker_size) / 2f, 
				(width + marker_size) / 2f, (height + marker_size) / 2f
		);
	}	
		
	
	@Override	
	public void draw(CanvasHelper ch)	
	{		
		if (this.is_server)
		{
			ch.setColorFilter(AppColors.POIPublicColorFilter);
		}
		ch.drawBitmap(tag_bitmap, src, dst);
		if (this.is_server)
		{
			// Clears the filter so the label and later drawing are not tinted.
			ch.setColorFilter(null);
		}
		
		super.draw(ch);		
	}
}
