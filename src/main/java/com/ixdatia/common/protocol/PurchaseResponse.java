/*
 * Reads the at value, its title and its expiry date returned after a purchase; all three stay null
 * on a non-OK code.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.utils.UtcDate;

public class PurchaseResponse extends ServerResponse {
	public String at;
	public String at_title;
	public UtcDate at_exp_date;

	public PurchaseResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.at = getString("at");
		this.at_title = getString("at_title");
		this.at_exp_date = ServerProtocol.parseLongUtcDateString(getString("at_exp_date"));
	}
}
