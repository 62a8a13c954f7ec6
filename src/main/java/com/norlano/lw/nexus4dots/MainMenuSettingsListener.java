/*
 * Click handler that starts the Settings activity from MainActivity with an explicit intent, in
 * the same steps as OpenSettingsListener.
 */
package com.norlano.lw.nexus4dots;

import android.content.Intent;
import android.view.View;

class MainMenuSettingsListener implements View.OnClickListener {

    final MainActivity activity;

    MainMenuSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Settings.class);
        activity.startActivity(intent);
    }

}
