/*
 * Stand-in for the billing helper's SkuDetails (the billing service is not rebuilt here): the
 * title and price of a product the store sells.
 */
package com.android.vending.billing.util;

public class SkuDetails {
	private final String mTitle;
	private final String mPrice;

	/**
	 * The real SkuDetails parses store JSON instead.
	 */
	public SkuDetails(String title, String price) {
		mTitle = title;
		mPrice = price;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}
