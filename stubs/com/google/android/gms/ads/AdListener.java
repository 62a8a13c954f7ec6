/*
 * Stand-in for the ad listener of Google Mobile Ads (no real ads here): onAdClosed() is called
 * when an ad closes, onAdFailedToLoad(errorCode) when one fails to load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public abstract void onAdClosed();

	public abstract void onAdFailedToLoad(int errorCode);
}
