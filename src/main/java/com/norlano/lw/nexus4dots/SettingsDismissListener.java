/*
 * Dialog button handler that closes its dialog with cancel(), so any cancel listener on that
 * dialog also runs.
 */
package com.norlano.lw.nexus4dots;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnClickListener{

	final Settings settings;
	
	
	SettingsDismissListener(Settings settings) {
		this.settings = settings;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
