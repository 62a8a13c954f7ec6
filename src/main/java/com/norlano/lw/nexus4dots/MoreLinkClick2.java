/*
 * On click, opens the store page for links[2] through MoreActivity.openStorePage, so the array
 * needs at least three entries.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class MoreLinkClick2 implements View.OnClickListener {
	final MoreActivity activity;
	final String[] links;
	
	MoreLinkClick2(MoreActivity activity, String[] links) {
		this.activity = activity;
		this.links = links;
	}
	
	@Override
	public void onClick(View view) {
        activity.openStorePage(links[2]);
    }
}
