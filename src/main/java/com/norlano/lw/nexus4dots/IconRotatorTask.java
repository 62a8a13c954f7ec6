/*
 * Periodic task that counts down one timer per slot. When a timer expires, the task puts a random
 * app that differs from every slot's current app into that slot and updates the slot's icon and
 * name views. All reads and writes of the slot arrays happen under activity.slotLock.
 */
package com.norlano.lw.nexus4dots;

class IconRotatorTask implements Runnable {
	
	
	final MainActivity activity;

	IconRotatorTask(MainActivity activity) {
		this.activity = activity;
	}


	@Override
	public void run() {
		synchronized (activity.slotLock) {
		for (int x = 0; x < activity.slotTimers.length; x++) {
			activity.slotTimers[x] -= 0.1f;
			if (activity.slotTimers[x] <= 0.0f) {
				// Each run subtracts 0.1, so a new timer in [2, 4) expires after roughly 20 to 40
				// runs.
				activity.slotTimers[x] = (float) (Math.random() * 2.0 + 2.0);
				int y = (int) (activity.appPackages.length * Math.random());
				// make sure we don't get the same app
				if (y == activity.slotApps[0] || y == activity.slotApps[1] || y == activity.slotApps[2]) {
					for (int z = 0; z < activity.appPackages.length; z++) {
						y = (y + 1) % activity.appPackages.length;
						if (!(y == activity.slotApps[0] || y == activity.slotApps[1] || y == activity.slotApps[2])) {
							break;
						}
					}
				}
				activity.slotApps[x] = y;
				// update the UI
				
				activity.slotIcons[x].setImageResource(activity.appIcons[activity.slotApps[x]]);
				
				activity.slotNames[x].setText(activity.appNames[activity.slotApps[x]]);

			}
		}
		}
	}

}
