/*
 * Click handler that delegates to MainActivity.performMainAction, ignoring which view was clicked.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class MainActionListener implements View.OnClickListener {

	final MainActivity activity;
	
	MainActionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.performMainAction();

	}
}
