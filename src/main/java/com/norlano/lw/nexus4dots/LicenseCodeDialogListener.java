/*
 * Dialog button handler that reads the license code typed into the licensecode EditText, passes it
 * to IabManager.checkLicenseCode, and closes the dialog.
 */
package com.norlano.lw.nexus4dots;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norlano.inappbilling.IabManager;

class LicenseCodeDialogListener implements DialogInterface.OnClickListener{

	final Settings settings;
	final View view;
	final IabManager iabManager;
	
	LicenseCodeDialogListener(Settings settings, View view, IabManager iabManager ) {
		this.settings = settings;
		this.view = view;
		this.iabManager = iabManager;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		EditText editText = (EditText) view.findViewById(R.id.licensecode);
		// Blank or whitespace-only input skips the check, but the dialog still closes; otherwise "
		// ab12 " is sent as "AB12".
		if(!editText.getText().toString().trim().equals("")){
			iabManager.checkLicenseCode(editText.getText().toString().trim().toUpperCase());
		}
		dialog.cancel();
	}

}
