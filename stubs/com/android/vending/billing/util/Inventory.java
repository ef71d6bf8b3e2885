/*
 * Stand-in for the billing helper's Inventory (the billing service is not rebuilt here): the
 * details of the products asked for and the purchases the user owns.
 */
package com.android.vending.billing.util;

import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap;
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
		mSkuMap = skuMap;
		mPurchaseMap = purchaseMap;
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
