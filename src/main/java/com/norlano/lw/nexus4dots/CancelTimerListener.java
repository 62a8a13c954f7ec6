/*
 * Click handler that only cancels the dialog held in MainActivity.dialog.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class CancelTimerListener implements View.OnClickListener {

    final MainActivity activity;

    CancelTimerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.cancel();
    }

}
