package com.ixdatia.common.geo;

/**
 * Single source of the current heading, so consumers need not know which service supplies it.
 */
public interface HeadingProvider {

	/** returns current heading */
	public float getHeading();

}
