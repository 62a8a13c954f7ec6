/*
 * Closes the OneActivity it was built with by calling finish on any click.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class OneActivityCloseClick implements View.OnClickListener  {
	final OneActivity activity;
	
	OneActivityCloseClick(OneActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View p1) {
                activity.finish();
         }
}
