/*
 * Reads the share "uri" only on a success code; otherwise uri stays null.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

public class ShareResponse extends ServerResponse {

	public String uri;

	public ShareResponse(String json_str) throws Throwable {
		super(json_str);
		
		if (AppCode.isOK(this.code)) {
			this.uri = getString("uri");
		}
	}

}
