/*
 * Reads the account token from a registration reply; account_token stays null when the code is not
 * OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

public class RegisterResponse extends ServerResponse {
	public String account_token;

	public RegisterResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.account_token = getString("token");
	}
}
