/*
 * Holds a mutable latitude/longitude rectangle. toString prints its four bounds and both spans to
 * six decimals.
 */
package com.ixdatia.gui.controls.camera;

public class BoundingBoxObsolete
{
	public double min_lat;
	public double min_lng;
	public double max_lat;
	public double max_lng;
	
	@Override
	public String toString()
	{
		return String.format( "[%.6f, %.6f, %.6f, %.6f] dlat:%.6f, dlng:%.6f",
			min_lat, min_lng, max_lat, max_lng, max_lat - min_lat, max_lng - min_lng );
	}
}
