/*
 * Forwards any click on the view it is attached to into PreferenceDirectShare.onFirstButtonClick,
 * whichever view was clicked.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class DirectShareFirstClick implements View.OnClickListener {
	final PreferenceDirectShare directShare;
	
	DirectShareFirstClick(PreferenceDirectShare directShare) {
		this.directShare = directShare;
	}
	
	@Override
	public void onClick(View v) {
		directShare.onFirstButtonClick();
	}
	
}
