package com.norlano.inappbilling;

/**
 * Callbacks IabManager makes on the Activity it was built with.
 */
public interface IabManagerInterface {

	/** Stored prices or purchase states were updated. */
	void onIabPreferencesUpdated();

	/** A promo or licence code check ended. */
	void onIabPromocodeVerified(boolean success);

	/** The purchase flow could not be launched. */
	void onIabPurchaseNotLaunched();

	/** The purchase of item finished and was stored. */
	void onIabPurchaseOk(String item);

}
