/*
 * Stand-in for the ad listener of Google Mobile Ads (no real ads here): a() is called when an
 * ad closes, b() when one fails to load.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

	public abstract void a();

	public abstract void b();
}
