/*
 * Draws a party marker as a filled, outlined circle with an optional status bitmap at its upper
 * right, beneath the label from POIUIElement. Geometry and colours are recomputed in
 * onPOIDataChanged after each layout change; setColor only stores the colour for that step.
 */
package com.ixdatia.gui.controls.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;

public class PartyUIElement extends POIUIElement
{	
	private Bitmap status_bmp;
	
	private float stroke_width;
	private int color;
	
	public int fill_color;
	public int border_color;
	
	private float poi_center_x;
	private float poi_center_y;	
    private float poi_radius; 
    
    private float status_bmp_x;
	private float status_bmp_y;
	
	public PartyUIElement(float font_size, float stroke_width)
	{  
		super(font_size);
    	this.stroke_width = stroke_width;
	}
	
	
	public void setColor(int color)
	{
		this.color = color;
	}
		
	
	public void setStatusBmp(Bitmap status_bmp)
	{
		if (this.status_bmp != status_bmp)
		{
			this.status_bmp = status_bmp;
			this.calcStatusBmp();
		}
	}
	

	@Override
	protected void onPOIDataChanged(CanvasHelper canvas)
	{
		this.poi_center_x = this.width / 2f;
		this.poi_center_y = this.height / 2f;	
		// Radius shrinks with distance, e.g. marker 100 at distance 2000 gives 50 * 8000 / 10000 =
		// 40.
		this.poi_radius = (float)this.marker_size / 2f * (10000f - this.distance_to_poi) / 10000f;
		
		this.calcStatusBmp();
				
		// Actual parties use their own colour with POIActualFillAlpha and a white or black border
		// for contrast; the rest get fixed colours.
		if (this.is_actual)
        {
			this.fill_color = Utils.colorSetAlpha(this.color, AppColors.POIActualFillAlpha);			
			boolean isDark = Utils.isColorDark(this.color);
			this.border_color = isDark ? Color.WHITE : Color.BLACK;			
        }
        else
        {
        	this.fill_color = AppColors.POINotActualFillColor;
        	this.border_color = AppColors.POINotActualBorderColor;		
        }
	}
		

	/**
	 * Places the bitmap half a radius right of and above the centre, lifted by its own height; it
	 * uses the last centre and radius, so it reruns after each layout.
	 */
	private void calcStatusBmp()
	{
		if (this.status_bmp != null)
		{
			this.status_bmp_x = poi_center_x + poi_radius * 0.5f;
			this.status_bmp_y = poi_center_y - poi_radius * 0.5f - status_bmp.getHeight();
		}
	}
	
	
	
	@Override	
	public void draw(CanvasHelper ch)	
	{		
		// Fill first, then the outline on top, then the status bitmap, and the label last so it
		// overlays the marker.
		ch.setStrokeWidth(stroke_width); 
				        
        ch.setFill(true);
        ch.setColor(this.fill_color);		           
        ch.drawCircle(poi_center_x, poi_center_y, poi_radius);
        
        ch.setFill(false);
        ch.setColor(this.border_color);
        ch.drawCircle(poi_center_x, poi_center_y, poi_radius);           
         
        if (status_bmp != null)
        {
        	ch.drawBitmap(status_bmp, status_bmp_x, status_bmp_y, 0f, 1f);
        }
		
		super.draw(ch);		
	}
}
