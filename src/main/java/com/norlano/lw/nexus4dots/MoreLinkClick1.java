/*
 * On click, opens the store page for links[1] through MoreActivity.openStorePage, so the array
 * needs at least two entries.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class MoreLinkClick1 implements View.OnClickListener {
	final MoreActivity activity;
	final String[] links;
	
	MoreLinkClick1(MoreActivity activity, String[] links) {
		this.activity = activity;
		this.links = links;
	}
	
	@Override
	public void onClick(View view) {
		activity.openStorePage(links[1]);
    }
}
