/*
 * Handles a +1 button click by starting the share intent it is given for a result, with request
 * code 131. If starting fails, it sets activity.shareFailed instead.
 */
package com.norlano.lw.nexus4dots;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

class PlusShareCallback implements PlusOneButton.OnPlusOneClickListener{

	final MainActivity activity;
	
	
	PlusShareCallback(MainActivity activity) {
		this.activity = activity;
	}

	
	
	@Override
	public void onPlusOneClick(Intent shareIntent) {
		try {
			  activity.startActivityForResult(shareIntent, 131);
			} catch (Exception activityNotFoundException) {
			  // the share activity could not be started
				activity.shareFailed=true;
			}
		
	}

}
