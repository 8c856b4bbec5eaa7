/*
 * An AppException flagged as a warning, whose message comes from the E_LOCATION_PROVIDER_DISABLED
 * string resource.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.hunting.R;

public class LocationProviderDisabledException extends AppException {

	private static final long serialVersionUID = -8560274692261363896L;

	public LocationProviderDisabledException() {
		super(R.string.E_LOCATION_PROVIDER_DISABLED);
		is_warning = true;
	}
}
