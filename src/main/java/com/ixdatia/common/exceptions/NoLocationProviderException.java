/*
 * An AppException flagged as a warning, whose message comes from the E_NO_LOCATION_PROVIDER string
 * resource.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.hunting.R;

public class NoLocationProviderException extends AppException {

	private static final long serialVersionUID = 6344987191287000691L;

	public NoLocationProviderException() {
		super(R.string.E_NO_LOCATION_PROVIDER);
		is_warning = true;
	}
}
