/*
 * Checks that AppCode.get decodes numeric codes to the very constants, not equal copies, and that
 * isOK holds for code 0 but not for 109.
 */
package com.ixdatia.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppCodeTest {

	@Test
	public void decodedCodeIsTheConstantThatCallersCompareWith() {
		// NotificationHelper and the poller compare server codes with ==
		assertSame(AppCode.E_USER_NOT_FOUND, AppCode.get(101));
		assertSame(AppCode.E_NO_SERVER_RESPONSE, AppCode.get(2007));
		assertTrue(AppCode.get(0).isOK());
		assertFalse(AppCode.get(109).isOK());
	}
}
