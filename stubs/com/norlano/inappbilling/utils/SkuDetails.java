// Stand-in for the Play in-app billing helper's SkuDetails (the store's listing of an item).
// The Play billing service is not part of this build; see IabHelper.
package com.norlano.inappbilling.utils;

public class SkuDetails {

	final String mPrice;

	public SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}

}
