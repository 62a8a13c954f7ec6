/*
 * Click handler for MoreActivity that opens the store page for the first entry of the items array
 * it holds.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class MoreItemClickListener implements View.OnClickListener {

    final MoreActivity activity;
    final String[] items;

    MoreItemClickListener(MoreActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        // Only items[0] is read, so the array must have at least one entry.
        activity.openStorePage(items[0]);
    }

}
