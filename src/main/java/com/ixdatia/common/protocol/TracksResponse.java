/*
 * Turns a "list" of tracks into TrackNearInfo objects, each with an id, nickname, color and a list
 * of GeoPoint built from its "points". As in the other responses, tracks is null on a failure code
 * and an empty list when a success reply arrives without "list".
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.TrackNearInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TracksResponse extends ServerResponse {

	public List<TrackNearInfo> tracks; 

	public TracksResponse(String json_str) throws Throwable {
		super(json_str);
		
		if (AppCode.isOK(this.code)) {
			
			this.tracks = new ArrayList<TrackNearInfo>();
			
			if(this.json.has("list")) {
				JSONArray json_array = this.json.getJSONArray("list");
				for (int i = 0, len = json_array.length(); i < len; i++) {
					JSONObject json = json_array.getJSONObject(i);
					
					TrackNearInfo track = new TrackNearInfo();

					// The id goes through the tolerant reader and is null if missing, while "n",
					// "color" and "points" use strict getters and throw if absent.
					track.id = getUUID(json, "id");
					track.nickname = json.getString("n");
					track.color = Utils.colorToInt(json.getString("color"));
					
					JSONArray json_array_points = json.getJSONArray("points");					
					List<GeoPoint> points = new ArrayList<GeoPoint>();
					for (int j = 0, lenj = json_array_points.length(); j < lenj; j++) {
						JSONObject json_point = json_array_points.getJSONObject(j);
						
						GeoPoint point = new GeoPoint();
						// Missing point fields become 0 rather than failing. Time is read as a
						// long and converted by TimeHelper.netTicksToJavaMillis, so an absent time
						// passes 0 into that conversion.
						point.setLatitude(getDouble(json_point, "lat"));
						point.setLongitude(getDouble(json_point, "lng"));
						point.setAltitude(getDouble(json_point, "alt"));
						point.setAccuracy((float)getDouble(json_point, "acc"));
						point.setTime(TimeHelper.netTicksToJavaMillis(getLong(json_point, "time")));	

						points.add(point);
					}
					track.setPoints(points);					
					this.tracks.add(track);
				}
			} 
		}
	}

}
