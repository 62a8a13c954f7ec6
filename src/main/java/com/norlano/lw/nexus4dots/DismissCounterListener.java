/*
 * Click handler that increments MainActivity.clickCount, notifies the activity through
 * onClickCountChanged, and only then cancels MainActivity.dialog.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class DismissCounterListener implements View.OnClickListener {

    final MainActivity activity;

    DismissCounterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.clickCount++;
        activity.onClickCountChanged();
        activity.dialog.cancel();
    }

}
