package com.ixdatia.gui.activities.base;

import com.ixdatia.billing.StoreBilling;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.hunting.R;

/**
 * Base of the screens that buy an account type in the app store; the store's signed answer is
 * handed to finalizeMarketPurchase, which has it checked by the server.
 */
public abstract class PurchaseBaseActivity extends BaseActivity {

	protected abstract void finalizeMarketPurchase(String signed_data, String signature, String order_id);

	/**
	 * Throws when the store does not grant the purchase.
	 */
	protected void requestMarketPurchase(String product_id, String payload) throws AppException {
		// A null purchase means the store did not grant it. The product id goes into the error
		// text.
		StoreBilling.Purchase purchase = StoreBilling.purchase(product_id, payload);
		if (purchase == null) {
			throw new AppException(R.string.E_PURCHASE, "Purchase of " + product_id + " not granted by the store");
		}
		// The store's data and signature are passed on unchanged; they are not checked here.
		finalizeMarketPurchase(purchase.signed_data, purchase.signature, purchase.order_id);
	}

	/**
	 * Marks the bought product as consumed in the store, after the server accepted the purchase.
	 */
	protected void requestConsume(String product_id) {
		// Call only after the server accepted the purchase.
		StoreBilling.consume(product_id);
	}
}
