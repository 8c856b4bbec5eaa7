/*
 * Reads a load reply from short keys: the account token, login, email, first and last name,
 * nickname, the at value with its expiry date, and the custom id from cid. Every field stays null
 * when the code is not OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.utils.UtcDate;

public class LoadResponse extends ServerResponse {
	public String account_token;
	public String login;
	public String email;
	public String first_name;
	public String last_name;
	public String nickname;
	public String eff_at;
	public UtcDate at_exp_date;
	public String custom_id;

	public LoadResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.account_token = getString("token");
		this.login = getString("l");
		this.email = getString("e");
		this.first_name = getString("fn");
		this.last_name = getString("ln");
		this.nickname = getString("n");
		this.eff_at = getString("at");
		this.at_exp_date = ServerProtocol.parseLongUtcDateString(getString("at_exp_date"));
		this.custom_id = getString("cid");
	}
}
