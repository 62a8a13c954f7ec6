package com.norlano.lw.nexus4dots;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference row that shares the app: its text opens the share chooser, and its two buttons share
 * straight to the Facebook and Twitter apps, or through the chooser when that app is absent.
 */
public class PreferenceDirectShare extends Preference {

	public PreferenceDirectShare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(android.R.id.title).setOnClickListener(new DirectShareClickListener(this));
		view.findViewById(R.id.buttonShareFacebook).setOnClickListener(new DirectShareFirstClick(this));
		view.findViewById(R.id.buttonShareTwitter).setOnClickListener(new DirectShareSecondClick(this));
	}

	private Intent shareIntent() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Spark Live Wallpaper");
		i.putExtra(Intent.EXTRA_TEXT, "Spark app, turn around your device to get sparkles! https://market.android.com/details?id=" + Settings.appPackageName);
		return i;
	}

	void share() {
		getContext().startActivity(Intent.createChooser(shareIntent(), getContext().getResources().getString(R.string.msg_share_choose)));
	}

	/**
	 * getPackageInfo throws when the app is absent, and the catch then shares through the chooser.
	 */
	private void shareWith(String packageName) {
		try {
			getContext().getPackageManager().getPackageInfo(packageName, 0);
			Intent i = shareIntent();
			i.setPackage(packageName);
			getContext().startActivity(i);
		} catch (Exception e) {
			share();
		}
	}

	void onFirstButtonClick() {
		shareWith("com.facebook.katana");
	}

	void onSecondButtonClick() {
		shareWith("com.twitter.android");
	}
}
