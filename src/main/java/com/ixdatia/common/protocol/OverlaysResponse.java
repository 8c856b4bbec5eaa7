/*
 * Parses an overlay reply into three lists, areas with polygon outlines, tags and records, each
 * from its own array. All three lists are created before any parsing, so a missing array leaves
 * its list empty, while a non-OK code leaves all three null. Tags and records are marked as server
 * entries that are not new, and nearly every field is read with org.json's throwing getters. One
 * malformed entry therefore throws out of the constructor, and no partly filled reply is returned.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.AreaInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverlaysResponse extends ServerResponse {
	private static final String TAG = "OverlaysResponse";
	
	public List<AreaInfo> areas;
	public List<TagInfo> tags;
	public List<RecordInfo> records;

	public OverlaysResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		// Save areas, tags and records
		this.areas = new ArrayList<AreaInfo>();
		this.tags = new ArrayList<TagInfo>();
		this.records = new ArrayList<RecordInfo>();
		
		if(json.has("areas")) {
			JSONArray array = json.getJSONArray("areas");
			int len = array.length();
			for(int i=0; i < len; i++) {
				JSONObject area_json = array.getJSONObject(i);
				
				// Each area requires name, comments, coords, color and visibility; a missing key
				// throws JSONException.
				String name = area_json.getString("name");
				String comments = area_json.getString("comments");
				String coords = area_json.getString("coords");
				// coords is a string of space-separated numbers taken in pairs, each pair becoming
				// one GeoPoint; for example, four numbers yield two points.
				String[] coord_values = coords.split(" ");
				int coords_count = coord_values.length;
				
				// Get coordinates from the coords string
				ArrayList<GeoPoint> coords_list = new ArrayList<GeoPoint>();
				GeoPoint pos;
				// j advances by 2, so an odd count of numbers makes coord_values[j+1] run past the
				// end; for example, three values throw ArrayIndexOutOfBoundsException at j=2.
				for(int j=0; j < coords_count; j+=2) {
					pos = new GeoPoint(Double.parseDouble(coord_values[j]), Double.parseDouble(coord_values[j+1]));
					coords_list.add(pos);
				}
				String color_str = area_json.getString("color");
				int color = Utils.colorToInt(color_str);
				int visibility = area_json.getInt("visibility");
				
				// Add area to the list
				areas.add(new AreaInfo(coords_list, name, comments, color, visibility));
			}
    	}
		
		if(json.has("tags")) {
			JSONArray array = json.getJSONArray("tags");
			int len = array.length();
			for(int i=0; i < len; i++) {
				JSONObject tag_json = array.getJSONObject(i);
				TagInfo tagInfo = new TagInfo();
				
				// Each tag is marked as coming from the server and not new before any field is
				// read.
				tagInfo.setServer(true);
				tagInfo.setIsNew(false);
				tagInfo.setUser(tag_json.getString("user"));
				// UUID.fromString throws IllegalArgumentException when id is not in UUID form,
				// which fails the whole reply.
				tagInfo.id = UUID.fromString(tag_json.getString("id"));
				tagInfo.name = tag_json.getString("name");
				// The tag time is parsed with minute precision, yyyyMMddHHmm, unlike record times,
				// which include seconds.
				tagInfo.time = TimeHelper.stringToDate(tag_json.getString("time"), "yyyyMMddHHmm");
				tagInfo.icon = tag_json.getString("icon");
				
				// Three fixed picture slots, indexes 0 to 2, are always filled from pic1url,
				// pic2url and pic3url, so all three keys must be present.
				tagInfo.setPictureUrl(0, tag_json.getString("pic1url"));
				tagInfo.setPictureUrl(1, tag_json.getString("pic2url"));
				tagInfo.setPictureUrl(2, tag_json.getString("pic3url"));
				
				tagInfo.comments = tag_json.getString("comments");
				tagInfo.location = tag_json.getString("location");
				
				tagInfo.latitude = tag_json.getDouble("latitude");
				tagInfo.longitude = tag_json.getDouble("longitude");
				tagInfo.ground_height = tag_json.getDouble("gh");
				tagInfo.direction = tag_json.getInt("dir");
				
				tagInfo.visibility = tag_json.getInt("vis");
				tagInfo.visibility_group = tag_json.getString("visg");
				// The expiry goes through stringToUtcDate and its pattern includes seconds, unlike
				// time above.
				tagInfo.expire_date = TimeHelper.stringToUtcDate(tag_json.getString("exp"), "yyyyMMddHHmmss"); 
				tags.add(tagInfo);
			}
    	}
		
		if(json.has("records")) {
			JSONArray array = json.getJSONArray("records");
			int len = array.length();
			for(int i=0; i<len; i++) {
				JSONObject record_json = array.getJSONObject(i);
				RecordInfo record_info;
				
				record_info = new RecordInfo();
				// Records are flagged like tags: from the server and not new.
				record_info.setServer(true);
				record_info.setIsNew(false);
				record_info.setUser(record_json.getString("user"));
				record_info.id = UUID.fromString(record_json.getString("id"));
				// The record time pattern includes seconds, yyyyMMddHHmmss, one field longer than
				// the tag time pattern.
				record_info.time = TimeHelper.stringToDate(record_json.getString("time"), "yyyyMMddHHmmss");
				record_info.type = record_json.getString("t");
				record_info.type_color = record_json.getInt("tc");
				record_info.animal = record_json.getString("a");
				record_info.animal_icon = record_json.getString("ai");
				record_info.sex = record_json.getString("s");
				record_info.quantity = record_json.getDouble("q");
				record_info.weight = record_json.getDouble("w");
				record_info.slaughter_weight = record_json.getDouble("sw");
				
				record_info.visibility = record_json.getInt("vis");
				record_info.visibility_group = record_json.getString("visg");
				
				record_info.setPictureUrl(0, record_json.getString("pic1url"));
				record_info.setPictureUrl(1, record_json.getString("pic2url"));
				record_info.setPictureUrl(2, record_json.getString("pic3url"));
				
				record_info.comments = record_json.getString("comments");
				record_info.location = record_json.getString("location");
				record_info.latitude = record_json.getDouble("latitude");
				record_info.longitude = record_json.getDouble("longitude");
				record_info.altitude = record_json.getDouble("altitude");
				
				record_info.hunting_area = record_json.getString("ha");
				record_info.weapon = record_json.getString("we");
				record_info.ammo = record_json.getString("am");
				record_info.ammo_quantity = record_json.getDouble("aq");
				record_info.distance = record_json.getDouble("di");
				// te is the only optional record key: isNull is true when te is missing or JSON
				// null, and temperature is then null. Every other key must be present.
				record_info.temperature = (!record_json.isNull("te") ? record_json.getDouble("te") : null);
				record_info.condition = record_json.getString("co");
				record_info.wind = record_json.getString("wi");
				record_info.humidity = record_json.getString("hu");

				records.add(record_info);
			}
    	}
		
	}
}
