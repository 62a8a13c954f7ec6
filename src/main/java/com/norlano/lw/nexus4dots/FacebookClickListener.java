/*
 * Opens a fixed Facebook page when clicked, preferring the installed Facebook app and otherwise a
 * browser. It reads the app's package info to choose between two app link formats and builds a
 * VIEW intent for whichever link it picks.
 */
package com.norlano.lw.nexus4dots;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

class FacebookClickListener implements View.OnClickListener {

	final PreferenceFollow followPreference;

	FacebookClickListener(PreferenceFollow followPreference) {
		this.followPreference = followPreference;
	}

	@Override
	public void onClick(View v) {
	        try {
	            // get the Facebook app if possible
	        	PackageInfo info = followPreference.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        	// newer app versions open the page through the web modal
	        	if(info.versionCode>=3002850){
			        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/exampledeveloper");
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        followPreference.context.startActivity(intent);
	        	}else{
		            Uri uri = Uri.parse("fb://page/exampledeveloper");
		            Intent i = new Intent(Intent.ACTION_VIEW, uri);
		            followPreference.context.startActivity(i);
	        	}
	        } catch (Exception e) {
	            // no Facebook app, revert to browser
	            Uri uri = Uri.parse("https://www.facebook.com/exampledeveloper");
	            Intent i = new Intent(Intent.ACTION_VIEW, uri);
	            followPreference.context.startActivity(i);
	        }
	}
	
}
