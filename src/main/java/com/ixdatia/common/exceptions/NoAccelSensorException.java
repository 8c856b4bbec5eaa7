/*
 * An AppException flagged as a warning, whose message comes from the E_NO_ACCEL_SENSOR string
 * resource.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.hunting.R;

public class NoAccelSensorException extends AppException {

	private static final long serialVersionUID = 9088353519278537837L;

	public NoAccelSensorException() {
		super(R.string.E_NO_ACCEL_SENSOR);
		is_warning = true;
	}
}
