/*
 * Forwards any click on the view it is attached to into PreferenceDirectShare.onSecondButtonClick,
 * whichever view was clicked.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class DirectShareSecondClick implements View.OnClickListener {
	final PreferenceDirectShare directShare;
	
	DirectShareSecondClick(PreferenceDirectShare directShare) {
		this.directShare = directShare;
	}
	
	@Override
	public void onClick(View v) {
		directShare.onSecondButtonClick();
	}
}
