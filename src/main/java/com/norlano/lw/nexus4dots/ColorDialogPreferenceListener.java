/*
 * Binds a ColorSelectionCallback to one ColorDialogPreference, kept in a final field; the class
 * declares no methods of its own.
 */
package com.norlano.lw.nexus4dots;

class ColorDialogPreferenceListener implements ColorSelectionCallback {
	
	final ColorDialogPreference preference;
	
	ColorDialogPreferenceListener(ColorDialogPreference preference) {
		this.preference = preference;
	}
	
}
