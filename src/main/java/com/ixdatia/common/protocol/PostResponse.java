/*
 * Parses the reply to a post: a list of parties from pois, plus the oc and ig flags. Unlike its
 * neighbours it does not return early on a non-OK code. It skips parsing, so parties is null and
 * both flags are false, but it still logs completion. parties is empty when pois is absent.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostResponse extends ServerResponse {
	public List<PartyInfo> parties;
	public boolean overlays_changed = false;
	public boolean in_group = false;

	public PostResponse(String json_str) throws Throwable {
		super(json_str);		
		if(AppCode.isOK(code)) {
			// Save parties info
			this.parties = new ArrayList<PartyInfo>();
			if(json.has("pois")) {
				JSONArray array = json.getJSONArray("pois");
				int len = array.length();
				for(int i=0; i < len; i++) {
					JSONObject party_json = array.getJSONObject(i);
					PartyInfo party_info = new PartyInfo();
					// Every party field is optional; a missing key leaves PartyInfo's own default
					// in place, so entries may be only partly filled.
					if(party_json.has("id")) party_info.id = party_json.getString("id");
		        	if(party_json.has("s")) party_info.status = party_json.getInt("s");
					if(party_json.has("n")) party_info.nickname = party_json.getString("n");
					if(party_json.has("c")) party_info.color = Utils.colorToInt(party_json.getString("c"));
					if(party_json.has("us")) party_info.user_status = party_json.getInt("us");
					if(party_json.has("lat")) party_info.latitude = party_json.getDouble("lat");
					if(party_json.has("lng")) party_info.longitude = party_json.getDouble("lng");
		        	if(party_json.has("alt")) party_info.altitude = party_json.getDouble("alt");
					if(party_json.has("sp")) party_info.speed = party_json.getDouble("sp");
					if(party_json.has("be")) party_info.bearing = party_json.getInt("be");
					
					this.parties.add(party_info);
				}
	    	}
			
			// Any non-zero number counts as true, and an absent key keeps the false initialiser;
			// for example, oc of 2 sets overlays_changed.
			if(json.has("oc")) this.overlays_changed = (json.getInt("oc") != 0);
			if(json.has("ig")) this.in_group = (json.getInt("ig") != 0);
    		
			Log.i("ServerResponse", "Overlays changed: " + this.overlays_changed);
		}
		Log.i("ServerProtocol", "Post() completed");
	}
}
