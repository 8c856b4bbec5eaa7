// Stand-in for the app store's billing service (no billing library on the build machine):
// it answers unpaid (purchase not granted); only a test's own setPaid(true) makes it answer paid.
package com.ixdatia.billing;

public final class StoreBilling {
	private static boolean paid = false;

	public static final class Purchase {
		public final String signed_data;
		public final String signature;
		public final String order_id;

		Purchase(String signed_data, String signature, String order_id) {
			this.signed_data = signed_data;
			this.signature = signature;
			this.order_id = order_id;
		}
	}

	private StoreBilling() {
	}

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Null: purchase not granted. */
	public static Purchase purchase(String product_id, String payload) {
		if (!paid) {
			return null;
		}
		return new Purchase("{\"productId\":\"" + product_id + "\",\"developerPayload\":\"" + payload + "\"}", "test-signature", "test-order");
	}

	public static void consume(String product_id) {
	}
}
