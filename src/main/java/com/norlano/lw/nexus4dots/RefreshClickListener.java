/*
 * Click handler that calls MainActivity.refresh for any click on the view it is attached to.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final MainActivity activity;

    RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refresh();
    }

}
