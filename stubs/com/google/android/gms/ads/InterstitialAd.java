/*
 * Stand-in for the full-screen interstitial ad of Google Mobile Ads. No ad network is reached
 * and nothing is shown: a request loads at once, and show() closes the ad at once and tells the
 * listener through onAdClosed().
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private AdRequest loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Loads an ad for the request. */
	public void loadAd(AdRequest request) {
		loaded = request;
	}

	public boolean isLoaded() {
		return loaded != null;
	}

	public void show() {
		if (loaded == null) {
			return;
		}
		loaded = null;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
