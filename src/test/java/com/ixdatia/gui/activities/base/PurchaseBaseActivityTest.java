package com.ixdatia.gui.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixdatia.billing.StoreBilling;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.exceptions.AppException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBaseActivityTest {

	/**
	 * Records the signed data and counts the calls, so the test can tell whether finalization ran
	 * and how often.
	 */
	public static class PurchaseScreen extends PurchaseBaseActivity {
		String signed_data;
		int finalized = 0;

		@Override
		public AppActivityTypes getActivityType() {
			return AppActivityTypes.MYACCOUNT;
		}

		@Override
		public String getActivityTitle() {
			return "";
		}

		@Override
		protected void finalizeMarketPurchase(String signed_data, String signature, String order_id) {
			this.signed_data = signed_data;
			finalized++;
		}
	}

	@After
	public void resetStore() {
		StoreBilling.setPaid(false);
	}

	@Test
	public void purchaseIsFinalizedOnlyWhenTheStoreGrantsIt() throws Exception {
		PurchaseScreen screen = new PurchaseScreen();
		try {
			screen.requestMarketPurchase("premium", "user@example.org");
			// Reached only if the unpaid request returns normally instead of throwing
			// AppException.
			fail("an unpaid purchase must not go through");
		} catch (AppException expected) {
		}
		assertNull(screen.signed_data);
		assertEquals(0, screen.finalized);

		StoreBilling.setPaid(true);
		screen.requestMarketPurchase("premium", "user@example.org");
		// Exactly one call: the earlier refused request left no finalization behind.
		assertEquals(1, screen.finalized);
	}
}
