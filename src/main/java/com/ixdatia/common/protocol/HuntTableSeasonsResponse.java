/*
 * Parses the seasons array into HuntTableSeason objects, each holding a name and from and till
 * dates parsed by ServerProtocol.parseDateString. seasons is empty when the array is absent and
 * null for a non-OK code.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.HuntTableSeason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuntTableSeasonsResponse extends ServerResponse {
	public List<HuntTableSeason> seasons;

	public HuntTableSeasonsResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		// Save seasons
		this.seasons = new ArrayList<HuntTableSeason>();
		if(json.has("seasons")) {
			JSONArray array = json.getJSONArray("seasons");
			int len = array.length();
			for(int i=0; i < len; i++) {
				// n, fd and td are all required, because org.json's getString throws on a missing
				// key and fails the whole reply.
				JSONObject season_json = array.getJSONObject(i);
				HuntTableSeason season = new HuntTableSeason();
				season.Name = season_json.getString("n");
				season.FromDate = ServerProtocol.parseDateString(season_json.getString("fd"));
				season.TillDate = ServerProtocol.parseDateString(season_json.getString("td"));
				seasons.add(season);
			}
    	}
	}
}
