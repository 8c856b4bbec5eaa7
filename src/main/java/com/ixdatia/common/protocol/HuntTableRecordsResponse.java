/*
 * Parses hunting-table records together with the season and formatted_address. Each array entry
 * maps short keys onto a HuntTableRecord, with from and till dates parsed by
 * ServerProtocol.parseDateString, and is logged at info level. records is empty when the records
 * array is absent and null when the code is not OK.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.HuntTableRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuntTableRecordsResponse extends ServerResponse {
	public ArrayList<HuntTableRecord> records;
	public String season;
	public String formatted_address;

	public HuntTableRecordsResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.season = getString("season");
		this.formatted_address = getString("formatted_address");
		
		// Save hunting table records
		this.records = new ArrayList<HuntTableRecord>();
		if(json.has("records")) {
			JSONArray array = json.getJSONArray("records");
			int len = array.length();
			for(int i=0; i < len; i++) {
				// Every key is read with org.json's throwing getters, so one entry missing any of
				// c, a, ak, fd, td, an, n or s throws and fails the whole reply.
				JSONObject record_json = array.getJSONObject(i);
				HuntTableRecord record = new HuntTableRecord();
				record.Category = record_json.getString("c");
				record.Animal = record_json.getString("a");
				record.AnimalKey = record_json.getString("ak");
				record.FromDate = ServerProtocol.parseDateString(record_json.getString("fd"));
				record.TillDate = ServerProtocol.parseDateString(record_json.getString("td"));
				record.AreaName = record_json.getString("an");
				record.Notes = record_json.getString("n");
				record.Status = record_json.getInt("s");
				records.add(record);
				Log.i("ServerResponse", record.toString());
			}
    	}
	}
}
