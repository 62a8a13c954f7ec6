/*
 * Runnable that selects row 5 of the Settings list view, which scrolls that row into view.
 */
package com.norlano.lw.nexus4dots;

class SettingsScrollRunnable implements Runnable{

	final Settings settings;
	
	
	SettingsScrollRunnable(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public void run() {
		settings.getListView().setSelection(5);
		
	}

}
