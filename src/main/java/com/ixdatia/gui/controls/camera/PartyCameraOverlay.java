/*
 * Shows a party member as a camera POI. Each ensureUIElement call creates the PartyUIElement once,
 * then pushes the party's colour, status bitmap and position data into it, and reports whether
 * anything needs redrawing. drawOnRadar plots the same party as a small dot in the element's
 * current fill and border colours.
 */
package com.ixdatia.gui.controls.camera;

import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.gui.controls.CanvasHelper;
import com.ixdatia.gui.controls.map.items.PartyBitmaps;

public class PartyCameraOverlay extends POICameraOverlay
{
	public static final String TAG = "PartyCameraOverlay";
	
	private PartyInfo party;    
	
	private boolean is_actual;  
	private boolean poller_actual;  
	
	private PartyUIElement party_ui_element;
	
	public PartyCameraOverlay(Context context, PartyInfo party, boolean poller_actual) 
	{
		// Where the tag overlay passes the tag's ground height, a party passes 0.
		super(context, (float)party.latitude, (float)party.longitude, (float)party.altitude, 0f);
		this.party = party;
		this.poller_actual = poller_actual;
				
		PartyBitmaps.init();
	}	
	

	@Override
	public boolean ensureUIElement(CanvasHelper canvas)
	{
		boolean create = false;
		boolean changed = false;
		
		if (this.party_ui_element == null) 
		{    
			float font_size = App.instance().getScreenMetrics().CameraFontPrimarySize; 
			float stroke_width = App.instance().getScreenMetrics().convertFromDIPs(4f);
			
			this.party_ui_element = new PartyUIElement(font_size, stroke_width);
			
        	this.ui_element = party_ui_element;

        	create = true;
		} 
		
		// Counts as actual only when both the party and the poller flag say so.
		this.is_actual = this.party.isActual() && poller_actual;
		
		// Colour and bitmap are set before setPOIData so that its onPOIDataChanged call picks them
		// up; a colour change alone is applied only at the next change setPOIData detects.
		this.party_ui_element.setColor(this.party.color);
		this.party_ui_element.setStatusBmp(PartyBitmaps.getForUserStatus(this.party.user_status));
		
		changed = this.party_ui_element.setPOIData(canvas, this.party.nickname, this.is_actual, this.distance, this.elevation, show_distance_to_poi);
		
		return changed || create;
	}
	
	
	@Override
	public void drawOnRadar(CanvasHelper canvas)
	{
		// Needs the UI element because the dot colours are computed and stored there.
		if (in_radar && party_ui_element != null)
		{
			canvas.setFill(true);
            canvas.setColor(this.party_ui_element.fill_color);		           
            canvas.drawCircle(radar_x, radar_y, 3f);
            
            canvas.setFill(false);
            canvas.setColor(this.party_ui_element.border_color);
            canvas.drawCircle(radar_x, radar_y, 3f);
		}
	}
}
