/*
 * Stand-in for the billing helper's Purchase (the billing service is not rebuilt here): the ID
 * of a product the user bought.
 */
package com.android.vending.billing.util;

public class Purchase {
	private final String mSku;

	/**
	 * The real Purchase parses store JSON instead.
	 */
	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
