/*
 * Writes a string, a double and two dates through one CustomValuesService on the Robolectric
 * application. It commits them, then reads them back through a second instance on the same
 * context, so only what was committed can reach it.
 */
package com.ixdatia.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CustomValuesServiceTest {

	@Test
	public void committedValuesSurviveANewService() {
		Context ctx = RuntimeEnvironment.getApplication();
		CustomValuesService values = new CustomValuesService(ctx);
		values.putString("device_id", "A_1");
		values.putDouble("lat", 50.4501);
		values.putDate("from", new Date(1700000000123L));
		// Putting a null date leaves the key absent afterwards: containsKey("till") is false after
		// the reload.
		values.putDate("till", null);
		// readable before the commit
		assertEquals("A_1", values.getString("device_id", null));
		values.commit();

		CustomValuesService reloaded = new CustomValuesService(ctx);
		assertEquals("A_1", reloaded.getString("device_id", null));
		// A delta of 0 demands that the double comes back exactly.
		assertEquals(50.4501, reloaded.getDouble("lat", 0), 0);
		assertEquals(new Date(1700000000123L), reloaded.getDate("from", null));
		assertNull(reloaded.getDate("till", null));
		assertTrue(reloaded.containsKey("lat"));
		assertFalse(reloaded.containsKey("till"));
	}
}
