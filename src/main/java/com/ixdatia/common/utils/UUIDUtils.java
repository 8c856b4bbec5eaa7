package com.ixdatia.common.utils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Time-ordered UUIDs: 48 bits of epoch milliseconds, version 7, a 12-bit sequence that keeps ids
 * of one millisecond in order, then random bits.
 */
public class UUIDUtils {

	private static final SecureRandom random = new SecureRandom();

	private static long last_ms;
	private static int sequence;

	public static synchronized UUID generateSequential() {
		long ms = System.currentTimeMillis();
		if (ms <= last_ms) {
			// Same (or an earlier) millisecond: continue after the last id.
			ms = last_ms;
			sequence++;
			// More than 4096 ids in one millisecond borrow the next millisecond, so ids stay in
			// order even ahead of the clock.
			if (sequence > 0xFFF) {
				ms++;
				sequence = 0;
			}
		} else {
			sequence = 0;
		}
		last_ms = ms;

		// Example: ms = 1, sequence = 3 gives 0x17003; 0x7000 puts version 7 in bits 12 to 15
		// above the 12-bit sequence.
		long msb = (ms << 16) | 0x7000L | sequence;
		// The top two bits become binary 10, the standard UUID variant; the other 62 bits are
		// random.
		long lsb = (random.nextLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
		return new UUID(msb, lsb);
	}
}
