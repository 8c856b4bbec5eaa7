/*
 * Reads the count and size of entities pending on the server into a ModifiedEntityInfo; info stays
 * null when the code is not OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.ModifiedEntityInfo;

public class GetEntityInfoResponse extends ServerResponse {
	public ModifiedEntityInfo info;

	public GetEntityInfoResponse(String json_str) throws Throwable {
		super(json_str);	
		if(!AppCode.isOK(code))
			return;
		
		// Get pending entity info
		this.info = new ModifiedEntityInfo();
		// These use json.getInt directly, which throws JSONException when either key is absent.
		this.info.pending_count = json.getInt("pending_count");
		this.info.pending_size = json.getInt("pending_size");
	}
}
