package com.ixdatia.common.geo;

/**
 * Compass directions as a bit mask: N=1, NE=2, E=4, SE=8, S=16, SW=32, W=64, NW=128 (255 is all of
 * them). Bit i stands for the heading i * 45 degrees.
 */
public class GeoDirection {

	private static final String[] CODES = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

	private static final float SECTOR_ANGLE = 45f;

	public static int union(int mask, int flag) {
		return mask | flag;
	}

	public static int subtract(int mask, int flag) {
		return mask & ~flag;
	}

	/** True when every bit of flag is set in mask. */
	public static boolean contains(int mask, int flag) {
		// A flag of 0 is contained in every mask; with several bits, all of them must be set.
		return (mask & flag) == flag;
	}

	/** Codes of the set directions, clockwise from north, for example "N, SE". */
	public static String format(int mask) {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < CODES.length; i++) {
			// Example: mask 9 (N and SE) gives "N, SE"; mask 0 gives "".
			if ((mask & (1 << i)) != 0) {
				if (res.length() > 0)
					res.append(", ");
				res.append(CODES[i]);
			}
		}
		return res.toString();
	}

	/** Compass code of a heading in degrees, for example 100 gives "E". */
	public static String getCode(int degrees) {
		// The double modulo maps negatives into 0..359, for example -90 gives 270.
		int norm = ((degrees % 360) + 360) % 360;
		// Adding half a sector rounds to the nearest code: 270 gives 6.5, index 6, "W"; 350 gives
		// index 8, wrapped to 0, "N".
		int idx = (int) ((norm + SECTOR_ANGLE / 2) / SECTOR_ANGLE) % CODES.length;
		return CODES[idx];
	}

	/**
	 * One 45-degree sector per set direction, centred on its heading (degrees clockwise from
	 * north, so N starts at -22.5); null when no direction is set.
	 */
	public static GeoSector[] getSectors(int mask) {
		// Bits above NW are ignored both in the count and in the loop below.
		int count = Integer.bitCount(mask & 255);
		if (count == 0)
			return null;
		GeoSector[] res = new GeoSector[count];
		int n = 0;
		for (int i = 0; i < CODES.length; i++) {
			// Example: mask 5 (N and E) gives sectors starting at -22.5 and 67.5, each 45 degrees
			// wide.
			if ((mask & (1 << i)) != 0)
				res[n++] = new GeoSector(i * SECTOR_ANGLE - SECTOR_ANGLE / 2, SECTOR_ANGLE);
		}
		return res;
	}
}
