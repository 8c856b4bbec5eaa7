/*
 * Collects group names from the list array and skips entries without a g key. groups is empty when
 * list is absent and null when the code is not OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsResponse extends ServerResponse {
	public List<String> groups;

	public GroupsResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		// Save groups
		this.groups = new ArrayList<String>();
		if(json.has("list")) {
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			for(int i=0; i < len; i++) {
				JSONObject group_json = array.getJSONObject(i);
				if(group_json.has("g"))
					groups.add(group_json.getString("g"));
			}
    	}
	}
}
