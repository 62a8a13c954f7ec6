package com.norlano.lw.nexus4dots;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class TwitterClickListener implements View.OnClickListener {

	final PreferenceFollow followPreference;

	TwitterClickListener(PreferenceFollow followPreference) {
		this.followPreference = followPreference;

	}

	@Override
	public void onClick(View v) {

		try {
            // get the Twitter app if possible
            followPreference.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=Example_Developer")));
        } catch (Exception e) {
            // no Twitter app, revert to browser
            Uri uri = Uri.parse("https://twitter.com/Example_Developer");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
             followPreference.context.startActivity(i);
        }
      
	}
	
}
