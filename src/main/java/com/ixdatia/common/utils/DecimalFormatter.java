/*
 * Formats and parses coordinates with six-decimal formats created on first use and then reused,
 * one locale-independent and one for the device locale.
 */
package com.ixdatia.common.utils;

import com.ixdatia.common.model.POI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class DecimalFormatter {

	private DecimalFormat dec_fmt_6d;
	private DecimalFormat dec_fmt_6d_inv;
	
	public DecimalFormat getFormat6d(boolean invariant) {
		// The invariant pattern drops trailing zeros and uses a dot (12.5 gives "12.5"); the
		// locale pattern always shows six digits (12.5 gives "12.500000", with the locale's own
		// separator).
		if (invariant) {
			if (dec_fmt_6d_inv == null)
				dec_fmt_6d_inv = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.ENGLISH));
			return dec_fmt_6d_inv;
		}
		else {
			if (dec_fmt_6d == null)
				dec_fmt_6d = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.getDefault()));
			return dec_fmt_6d;
		}
	}
	
	public String formatCoordinate(double x, boolean invariant) {
		return getFormat6d(invariant).format(x);
	}
	
	public double parseCoordinate(String x, boolean invariant) throws ParseException {
		return getFormat6d(invariant).parse(x).doubleValue();
	}
	
	public String formatPosition(double latitude, double longitude, boolean invariant) {
	    return String.format(invariant ?  "%s,%s" : "%s; %s", formatCoordinate(latitude, invariant), formatCoordinate(longitude, invariant));
	}
	
	public String formatPosition(POI poi, boolean invariant) {
		// A null POI or one at exactly 0,0 yields an empty string.
		return (poi != null && (poi.getLatitude() != 0 || poi.getLongitude() != 0)) ? formatPosition(poi.getLatitude(), poi.getLongitude(), invariant) : "";
	}
	
}
