/*
 * Click handler that opens the app page for one of the two packages in
 * MainActivity.alternatingApps, switching packages on each click.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class AlternatingLaunchListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    AlternatingLaunchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The static alternatingIndex is shared with AlternatingActionListener, so clicks on
        // either listener move the same alternation.
        String packageToLaunch = MainActivity.alternatingApps[MainActivity.alternatingIndex
                % 2];
        activity.openAppPage(packageToLaunch);
        MainActivity.alternatingIndex++;
    }

}
