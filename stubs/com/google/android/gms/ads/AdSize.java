// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads). It serves no ads;
// it only carries the size of the banner slot.
package com.google.android.gms.ads;

public final class AdSize {

	/** The standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
