/*
 * Parses a customization reply into a CustomizeInfo built from the custom key, splash image URL
 * and RSS URL, plus the at value, its title and its expiry date. All four fields stay null when
 * the code is not OK.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.model.CustomizeInfo;
import com.ixdatia.common.utils.UtcDate;

public class CustomizeResponse extends ServerResponse {
	private static final String TAG = "CustomizeResponse";
	
	public CustomizeInfo customize;
	public String eff_at;
	public String at_title;
	public UtcDate at_exp_date;

	public CustomizeResponse(String json_str) throws Throwable {
		super(json_str);
		
		// The raw reply is logged before the code check, so failed replies also show up in the
		// debug log.
		Log.d(TAG, json_str);
		
		if(!AppCode.isOK(code))
			return;
		
		this.customize = new CustomizeInfo(
				getString("custom_key"),
				getString("splash_image_url"),
				getString("rss_url"));
		
		this.eff_at = getString("at");
		this.at_title = getString("at_title");
		this.at_exp_date = ServerProtocol.parseLongUtcDateString(getString("at_exp_date"));
	}
}
