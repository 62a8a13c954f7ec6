/*
 * TimerTask whose every run simply calls MainActivity.onTimerTick; when and how often it runs is
 * set by whoever schedules it.
 */
package com.norlano.lw.nexus4dots;

import java.util.TimerTask;

class RotateTimerTask extends TimerTask {

    final MainActivity activity;

    RotateTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onTimerTick();
    }
}
