/*
 * Parses an elevation lookup reply straight from JSON, not through ServerResponse. It takes the
 * elevation of the first entry in results and throws when no usable value is found.
 */
package com.ixdatia.common.protocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ElevationResponse {
	private static final double MIN_ELEVATION = -100.0;
	private static final double MAX_ELEVATION = 9000.0;

	private boolean is_ok;
	private double elevation;

	public boolean isOK() { return this.is_ok; }
	public double getElevation() { return this.elevation; }

	public ElevationResponse(String json_str) throws Throwable {
		JSONObject json = new JSONObject(json_str);
		if(json.has("status") && 
				StringUtils.equals(json.getString("status"), "OK") &&
				json.has("results"))
		{
			JSONArray array = json.getJSONArray("results");
			int len = array.length();
			if(len > 0) {
				JSONObject loc_json = array.getJSONObject(0);
				if(loc_json.has("elevation")) {
					this.elevation = loc_json.getDouble("elevation");
					// A value outside -100 to 9000 is replaced by 0.0 but still counts as OK; for
					// example, 9500.0 becomes 0.0.
					if(this.elevation < MIN_ELEVATION || this.elevation > MAX_ELEVATION)
						this.elevation = 0.0;
					this.is_ok = true;
				}
			}
		}
		// is_ok is still false here when status is missing or not OK, when results is empty, or
		// when the first result has no elevation.
		if(!this.is_ok)
			throw new Exception("Could not obtain elevation from the response:\n" + json_str);
	}
}
