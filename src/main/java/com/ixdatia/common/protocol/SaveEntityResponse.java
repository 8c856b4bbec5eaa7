/*
 * Reads the server sync date of a saved entity from ssd; it stays null on a non-OK code or when
 * ssd is absent.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.utils.UtcDate;

public class SaveEntityResponse extends ServerResponse {
	public UtcDate server_sync_date;

	public SaveEntityResponse(String json_str) throws Throwable {
		super(json_str);	
		if(!AppCode.isOK(code))
			return;
		// Get server sync date of the saved entity
		if(json.has("ssd")) {
			this.server_sync_date = ServerProtocol.parseLongUtcDateString(json.getString("ssd"));
		}
	}
}
