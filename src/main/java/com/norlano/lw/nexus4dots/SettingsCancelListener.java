/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever the button id.
 */
package com.norlano.lw.nexus4dots;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnClickListener{

	final Settings settings;
	
	
	SettingsCancelListener(Settings settings) {
		this.settings = settings;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
