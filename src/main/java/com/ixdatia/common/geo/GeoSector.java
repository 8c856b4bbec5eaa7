/*
 * Holds an angular sector as a start angle plus a sweep angle.
 */
package com.ixdatia.common.geo;

public class GeoSector {

	public float start_angle;

	public float sweep_angle;

	public GeoSector(float start_angle, float sweep_angle) {
		this.start_angle = start_angle;
		this.sweep_angle = sweep_angle;
	}

}
