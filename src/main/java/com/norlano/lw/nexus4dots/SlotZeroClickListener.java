/*
 * Click handler for the first slot, which opens the app page for the package at slotApps[0].
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class SlotZeroClickListener implements View.OnClickListener {

    final MainActivity activity;

    SlotZeroClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The slot is read at click time, so the handler follows the app IconRotatorTask last
        // placed there.
        activity.openAppPage(activity.appPackages[activity.slotApps[0]]);
    }
}
