/*
 * An AppException flagged as a warning, whose message comes from the E_NO_MAGNETIC_SENSOR string
 * resource.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.hunting.R;

public class NoMagneticSensorException extends AppException {

	private static final long serialVersionUID = -5029356500279112903L;

	public NoMagneticSensorException() {
		super(R.string.E_NO_MAGNETIC_SENSOR);
		is_warning = true;
	}
}
