/*
 * Wraps a billing service and a local purchase database for one activity. restoreDatabase asks
 * billing to restore past transactions, but only when online. It also asks only until
 * setPurchaseCheck stores a flag in the activity's private preferences. hasBought answers from the
 * local database alone. The checking flag is raised by restoreDatabase and lowered by
 * setPurchaseCheck or cancelCheck. close releases both the database and the billing binding.
 */
package com.alrono.dictionary.thfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alrono.util.NetUtil;

public class InAppPurchase {

	private Activity activity;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private boolean checking;
	/**
	 * Key of the preference recording that past purchases were already restored.
	 */
	private static final String PURCHASE_CHECK = "purchase_check";
	/**
	 * Ids passed to showDialog; the owning activity's dialog creation must handle them.
	 */
	public static final int DIALOG_CANNOT_CONNECT_ID = 1;
	public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	public InAppPurchase(Activity activity) {
		this.activity = activity;
		mBillingService = new BillingService();
		mBillingService.setContext(activity);
		mPurchaseDatabase = new PurchaseDatabase(activity);
	}

	public void close() {
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}

	public void restoreDatabase() {
		if (NetUtil.isConnected(activity)) {
			// Raised whenever online, even when the stored flag skips the restore request.
			checking = true; // set checking flag
			boolean initialized = activity
					.getPreferences(Context.MODE_PRIVATE).getBoolean(
							PURCHASE_CHECK, false);
			if (!initialized) {
				mBillingService.restoreTransactions();
			}
		}
	}

	public void purchase(String sku, String payloadContents) {
		// A false result from requestPurchase shows the billing-not-supported dialog.
		if (!mBillingService.requestPurchase(sku, payloadContents))
			activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	}

	public boolean checkBillingSupported() {
		return mBillingService.checkBillingSupported();
	}
	
	public void setPurchaseCheck() {
		// mark purchases as checked
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PURCHASE_CHECK, true);
		// commit writes synchronously, so the flag is stored before checking is cleared.
		edit.commit();
		checking = false;
	}

	public boolean hasBought(String sku) {
		return mPurchaseDatabase.contains(sku);
	}

	public boolean isChecking() {
		return checking;
	}

	public void cancelCheck() {
		checking = false;
	}

}
