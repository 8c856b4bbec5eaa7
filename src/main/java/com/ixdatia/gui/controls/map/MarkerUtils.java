/*
 * Compares map markers by id, treating two nulls as equal and exactly one null as unequal.
 */
package com.ixdatia.gui.controls.map;

import com.google.android.gms.maps.model.Marker;

import org.apache.commons.lang.StringUtils;

public class MarkerUtils {
	
	public static boolean equals(Marker m1, Marker m2) {
		if (m1 == null && m2 == null)
			return true;
		if (m1 == null || m2 == null)
			return false;
		return StringUtils.equals(m1.getId(), m2.getId());
	}
}
