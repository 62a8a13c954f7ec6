package com.norlano.lw.nexus4dots;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.f_2;

/**
 * Both callbacks build a new request and hand it to interstitialAd, then set adRequested, so
 * either path queues the next ad.
 */
public class InterstitialAdListener extends com.google.android.gms.ads.a_2{

	final MainActivity activity;
	
	
	public InterstitialAdListener(MainActivity activity) {
		super();
		this.activity=activity;
	}


	@Override
	public void a() {
		// Request the next interstitial
        d_2 adRequest = new f_2()
  			        .a();
        activity.interstitialAd.a(adRequest);    // Prepare the Interstitial Ad
        activity.adRequested=true;
	}

	
	
	@Override
	public void b() {
		  // Request the next interstitial
        d_2 adRequest = new f_2()
		        .a();
        activity.interstitialAd.a(adRequest);    // Prepare the Interstitial Ad
        activity.adRequested=true;
	}

}
