/*
 * Builds OverlayName entries from the list array and keeps only entries whose t is 1. Name and
 * comments are each optional. list is empty when the array is absent and null on a non-OK code.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.OverlayName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverlayNamesResponse extends ServerResponse {
	public List<OverlayName> list;

	public OverlayNamesResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		// Save overlay names
		this.list = new ArrayList<OverlayName>();
		
		if(json.has("list")) {
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			for(int i=0; i < len; i++) {
				JSONObject overlay_json = array.getJSONObject(i);
				// Add overlays of type 1 only
				if(!overlay_json.has("t") || overlay_json.getInt("t") != 1)
					continue;
				
	        	// Only entries with t equal to 1 get this far; an entry with no t or with t of 2
	        	// never reaches list.
	        	OverlayName overlay_name = new OverlayName();
	        	if(overlay_json.has("n")) overlay_name.name = overlay_json.getString("n");
	        	if(overlay_json.has("c")) overlay_name.comments = overlay_json.getString("c");
	        	// The centre point is set only when both coordinates are present; with just clat,
	        	// center_pos keeps its default.
	        	if(overlay_json.has("clat") && overlay_json.has("clng"))
	        		overlay_name.center_pos = new GeoPoint(
	        				overlay_json.getDouble("clat"),
	        				overlay_json.getDouble("clng")); 
	        	
	        	this.list.add(overlay_name);
			}
    	}
	}
}
