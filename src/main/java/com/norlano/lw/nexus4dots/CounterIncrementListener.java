/*
 * Click handler that bumps the shared static MainActivity.clickCount, then lets the activity react
 * through onClickCountChanged.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class CounterIncrementListener implements View.OnClickListener {

	final MainActivity activity;

	CounterIncrementListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		MainActivity.clickCount++;
		activity.onClickCountChanged();

	}
}
