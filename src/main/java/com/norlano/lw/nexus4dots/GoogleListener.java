/*
 * Opens a profile page when its view is clicked, using followPreference's context. It first aims
 * the link at one specific app package. If starting that throws, as when the package is not
 * installed, it opens the same link with any handler.
 */
package com.norlano.lw.nexus4dots;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GoogleListener implements View.OnClickListener {

	final PreferenceFollow followPreference;

	GoogleListener(PreferenceFollow followPreference) {
		this.followPreference = followPreference;
	}

	@Override
	public void onClick(View v) {

		try {
			// get the Google+ app if possible
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+ExampleDeveloper"));
			// setPackage limits the intent to that app; when the app is absent, startActivity
			// throws and the catch takes over.
			i.setPackage("com.google.android.apps.plus");
			followPreference.context.startActivity(i);
		} catch (Exception e) {
			// no Google+ app, revert to browser
			Uri uri = Uri.parse("https://plus.google.com/+ExampleDeveloper");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// This second start is outside any try, so a device with no handler for the link
			// throws from onClick.
			followPreference.context.startActivity(i);
		}

	}

}
