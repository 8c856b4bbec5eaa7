/*
 * Base for camera-view POI markers: setPOIData turns a POI's name, distance, elevation and actual
 * flag into a label and a layout, and draw paints that label under the marker a subclass adds.
 * Layout is recomputed only when the inputs move enough. After that, onPOIDataChanged lets a
 * subclass place its marker from width, height, marker_size and distance_to_poi. The label is a
 * TextUIElement made on first need, and it measures text with the CanvasHelper passed at that
 * point.
 */
package com.ixdatia.gui.controls.camera;

import android.graphics.Color;
import android.util.FloatMath;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.TrigMath;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.AppColors;
import com.ixdatia.gui.controls.CanvasHelper;

import org.apache.commons.lang.StringUtils;

public abstract class POIUIElement implements IUIElement
{
	public static final int POI_MAX_TEXT_DISPLAY_LENGTH = 20;
	
	protected float height;
	protected float width;
	
    protected boolean is_actual;   
    
	protected float distance_to_poi;    
    protected float elevation_of_poi;  

    protected int marker_size = 0;
    
    protected String poi_text = null;
    protected TextUIElement text;
	protected float font_size;
    protected float text_x;
    protected float text_y;
    
	public POIUIElement(float font_size)
	{   
    	this.font_size = font_size;	
	}	


	/**
	 * Returns true only when it rebuilt the label and layout, which happens if distance or
	 * elevation moved by more than 1 or is_actual flipped; a new name or show_distance_to_poi
	 * alone keeps the old label.
	 */
	public boolean setPOIData(CanvasHelper canvas, String name, boolean is_actual, float distance, float elevation, boolean show_distance_to_poi)
	{
		boolean changed = false;
		
		if (	
				Math.abs(distance_to_poi - distance) > 1f 
				|| 
				Math.abs(elevation_of_poi - elevation) > 1f
				|| 
				this.is_actual != is_actual
		)
		{
			this.is_actual = is_actual;

			this.distance_to_poi = distance;
			this.elevation_of_poi = elevation;
				
	        this.poi_text = null;  
	        
			// The text-length limit of 20 also serves as the distance threshold here: at or under
			// it, or with distances hidden, only the abbreviated name is shown.
			if (distance_to_poi <= POI_MAX_TEXT_DISPLAY_LENGTH || !show_distance_to_poi)
			{			
				if (StringUtils.isNotBlank(name))
				{
					this.poi_text = StringUtils.abbreviate(name, POI_MAX_TEXT_DISPLAY_LENGTH); 
				}
			} 
			else 
			{				
				// Straight-line distance from ground distance and height difference, e.g. 300 and
				// 400 give 500.
				float tilt_dist = FloatMath.sqrt(distance_to_poi * distance_to_poi + elevation_of_poi * elevation_of_poi);		            
	            if (StringUtils.isNotBlank(name))
				{
		            this.poi_text = StringUtils.abbreviate(name, POI_MAX_TEXT_DISPLAY_LENGTH) + " (" + DistanceConverter.formatDist(tilt_dist) + ")";
				}
	            else
		        {
		            this.poi_text = DistanceConverter.formatDist(tilt_dist);
		        }  			
			}	
			
			if (this.poi_text != null)
			{
		        if (this.text == null)
	            {
		        	this.text = new TextUIElement(font_size, Color.WHITE, AppColors.POITextBgColor, Color.WHITE, 3f, canvas, true);
	            }
				this.text.setText(this.poi_text, 250f);
			}								 
		         
	         // The inner min(...,32)*4 caps the size at 128 DIPs and the outer max floors it at
	         // 40, so the marker is always 40 to 128 DIPs before conversion to pixels.
	         float dips = Math.max(Math.min(2 * TrigMath.atan2(10, distance_to_poi) / 70f, 32f) * 4f, 40f);
			this.marker_size = App.instance().getScreenMetrics().convertFromDIPs(dips);				
			
			this.width = Math.max(marker_size, this.text !=null ? this.text.getWidth() : 0);
			// Label height counts 2.1 times, e.g. marker 60 and a 100x30 label give width 100 and
			// height 123, with the label at (0, 93), centred at the bottom.
			this.height = marker_size + (this.text != null ?	this.text.getHeight() : 0) * 2.1f;
			
			if (this.text != null)
			{
				text_x = (width - this.text.getWidth()) / 2f;
				text_y = height - this.text.getHeight();			
			}
			
			// Runs after width, height and marker_size are final, so subclasses lay out against
			// the new values.
			onPOIDataChanged(canvas);
				
			changed = true;
		}
		return changed;
	}
	
	protected void onPOIDataChanged(CanvasHelper canvas)
	{}
	
	
	@Override	
	public void draw(CanvasHelper canvas)	
	{
		if (poi_text != null && text != null)
		{
			canvas.drawElement(text, text_x, text_y, 0, 1);
		}
	}

	@Override
	public float getWidth()
	{
		return width;
	}

	@Override
	public float getHeight()
	{
		return height;
	}

}
