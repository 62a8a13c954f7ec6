/*
 * Click handler that calls MainActivity.start, ignoring which view was clicked.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class StartClickListener implements View.OnClickListener {

	final MainActivity activity;

	StartClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.start();
	}
}
