/*
 * Reads a login reply: token, eff_at, the at expiry date, track_id read as a UUID, and the custom
 * id from cid. Here eff_at comes from the eff_at key, whereas LoadResponse reads it from at.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.utils.UtcDate;

import java.util.UUID;

public class LoginResponse extends ServerResponse {
	public String token;
	public String eff_at;
	public UtcDate at_exp_date;
	public UUID track_id;
	public String custom_id;

	public LoginResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.token = getString("token");
		this.eff_at = getString("eff_at");
		this.at_exp_date = ServerProtocol.parseLongUtcDateString(getString("at_exp_date"));
		this.track_id = getUUID("track_id");
		this.custom_id = getString("cid");
	}
}
