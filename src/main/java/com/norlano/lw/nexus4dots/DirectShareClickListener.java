/*
 * Click handler that forwards every click to share() on the PreferenceDirectShare it was built
 * with; the clicked view is ignored.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class DirectShareClickListener implements View.OnClickListener {

    final PreferenceDirectShare preference;

    DirectShareClickListener(PreferenceDirectShare preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.share();
    }
}
