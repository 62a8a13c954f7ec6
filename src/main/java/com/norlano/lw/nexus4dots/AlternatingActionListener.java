/*
 * Click handler that opens the app page for one of the two packages in
 * MainActivity.alternatingApps, switching packages on each click.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class AlternatingActionListener implements View.OnClickListener {

    final MainActivity activity;

    AlternatingActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An even alternatingIndex picks entry 0 and an odd one picks entry 1, so index 3 opens
        // alternatingApps[1].
        String packageToLaunch = MainActivity.alternatingApps[MainActivity.alternatingIndex
                % 2];
        activity.openAppPage(packageToLaunch);
        MainActivity.alternatingIndex++;
    }

}
