/*
 * Keeps an interstitial ad loaded: each time a shown ad closes or a load fails, it builds a new
 * AdRequest, asks activity.interstitialAd to load it, and sets activity.adRequested.
 */
package com.norlano.lw.nexus4dots;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAdListener extends AdListener{

	final MainActivity activity;
	
	
	public InterstitialAdListener(MainActivity activity) {
		super();
		this.activity=activity;
	}


	@Override
	public void onAdClosed() {
		// Request the next interstitial
        AdRequest adRequest = new AdRequest.Builder()
  			        .build();
        activity.interstitialAd.loadAd(adRequest);    // Prepare the Interstitial Ad
        activity.adRequested=true;
	}

	
	
	/**
	 * A failed load starts the next request at once, the same way closing an ad does.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
		  // Request the next interstitial
        AdRequest adRequest = new AdRequest.Builder()
		        .build();
        activity.interstitialAd.loadAd(adRequest);    // Prepare the Interstitial Ad
        activity.adRequested=true;
	}

}
