/*
 * Click handler that calls MainActivity.openReview; the clicked view is not consulted.
 */
package com.norlano.lw.nexus4dots;

import android.view.View;

class ReviewClickListener implements View.OnClickListener {

    final MainActivity activity;

    ReviewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openReview();
    }
}
