/*
 * Reads a create-group reply; created is true for any non-zero created value and stays false when
 * the code is not OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

public class CreateGroupResponse extends ServerResponse {
	public boolean created;

	public CreateGroupResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.created = (getInt("created") != 0);
	}
}
