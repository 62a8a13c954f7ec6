/*
 * Dialog-style screen asking the user to rate the app, with three choices wired to listeners that
 * receive this activity. rateApp opens the store listing under request 95, and returning from it
 * closes this screen. A RESULT_OK for request 131 sets the "plusone" flag in the app's shared
 * preferences.
 */
package com.norlano.lw.nexus4dots;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

public class OneActivity extends Activity {

	String storeUrl = "https://play.google.com/store/apps/details?id=" + Settings.prefsName;

	SharedPreferences prefs;

	/**
	 * A failed launch is swallowed, so the dialog simply stays open.
	 */
	final void rateApp() {
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("market://details?id=" + Settings.prefsName));
			startActivityForResult(rateIntent,95);
		} catch(Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 131 && resultCode == RESULT_OK) {
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("plusone", true);
			e.commit();
		}
		if(requestCode == 95) try {
			finish();
		} catch(Exception e) {}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while this dialog is shown.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme only takes effect if applied before setContentView, and requestWindowFeature
		// must also come before it.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getBoolean("dialogTheme")) setTheme(R.style.DialogTheme);
		} catch(Exception e) {
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_dialog);
		// prefs is assigned only here, and onActivityResult relies on it being set.
		prefs = getSharedPreferences(Settings.prefsName, MODE_PRIVATE);

		((LinearLayout) findViewById(R.id.rate)).setOnClickListener(new OneActivityNoMoreClick(this));
		findViewById(R.id.linearLayoutMaybe).setOnClickListener(new OneActivityCloseClick(this));
		findViewById(R.id.linearLayoutNever).setOnClickListener(new OneActivityNoMoreExitClick(this));
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
