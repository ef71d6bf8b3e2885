/*
 * Stand-in for the Play Store in-app billing helper (the billing service is not rebuilt here).
 * It is a store on this machine: setup succeeds; inventory queries answer at once with the
 * products it sells among the IDs asked and the purchases the user owns; consuming removes an
 * owned purchase; the purchase flow answers unpaid unless a test's own call set sPays. What the
 * store sells (sProducts) and what the user owns (sOwned) start empty; only tests fill them.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/** The products the store sells, by ID. */
	public static final Map<String, SkuDetails> sProducts = new HashMap<String, SkuDetails>();
	/** The purchases the user owns, by ID. */
	public static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	/** Whether the store takes payment; false answers every purchase as unpaid. */
	public static boolean sPays = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is ignored here, whereas the real helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Answers at once on the caller's thread. The real helper answers only after binding to the
	 * billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Answers at once on the caller's thread, whereas the real helper queries on a background
	 * thread and posts the result back.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				if (sProducts.containsKey(sku)) {
					details.put(sku, sProducts.get(sku));
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(details, new HashMap<String, Purchase>(sOwned)));
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!sPays || !sProducts.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid: " + sku), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		sOwned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (sOwned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not owned: " + purchase.getSku()));
		}
	}

	/** No store screen is opened here, so no activity result is the store's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
