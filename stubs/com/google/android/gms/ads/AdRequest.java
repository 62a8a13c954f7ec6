// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads). It serves no
// ads; a request carries nothing and fetches nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
