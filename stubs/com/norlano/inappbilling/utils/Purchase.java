// Stand-in for the Play in-app billing helper's Purchase (one bought item).
// The Play billing service is not part of this build; see IabHelper.
package com.norlano.inappbilling.utils;

public class Purchase {

	final String mSku;
	final String mDeveloperPayload;
	final String mToken;

	public Purchase(String sku, String developerPayload, String token) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

}
