/*
 * STAND-IN for the store's billing service, which cannot be had here. It answers unpaid:
 * billing is supported only while the network is up, every purchase request is refused and a
 * restore restores nothing. Nothing here records a purchase; only a test's own call to
 * PurchaseDatabase.insert does.
 */
package com.alrono.dictionary.thfree;

import android.content.Context;

import com.alrono.util.NetUtil;

public class BillingService {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void unbind() {
	}

	public boolean checkBillingSupported() {
		return NetUtil.isConnected(context);
	}

	public boolean requestPurchase(String sku, String payload) {
		return false;
	}

	public void restoreTransactions() {
		// nothing was bought, so there is nothing to restore
	}
}
