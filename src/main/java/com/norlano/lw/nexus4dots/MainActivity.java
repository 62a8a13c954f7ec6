package com.norlano.lw.nexus4dots;

import java.util.Timer;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.norlano.lw.nexus4dots.lw.Nexus4DotsWS;

public class MainActivity extends Activity {

	/**
	 * Static, so every instance shares one count. Every third count shows the interstitial.
	 */
	static int clickCount = 0;

	static String[] alternatingApps = { "com.norlano.lw.newyears.lite", "com.norlano.lw.depthbeam" };

	static int alternatingIndex = 0;

	// MoreActivity's entries without its repeated ninth, so no two slots show one app; parallel by index.
	String[] appPackages = {"com.norlano.lw.clockdown.gle", "com.norlano.lw.christmascountdown.gle", "com.norlano.lw.halloweenfly.gle", "com.norlano.lw.valentines.gle", "com.norlano.livewallpaper.halloweenworldii", "com.norlano.lw.flowers", "com.norlano.livewallpaper.halloweenworlds", "com.norlano.lw.santami.hd.gle"};
	int[] appIcons = { R.drawable.lw_icon_weather, R.drawable.lw_icon_christmas, R.drawable.lw_icon_bewitched, R.drawable.lw_icon_hearts, R.drawable.lw_icon_hwworld, R.drawable.lw_icon_flowers, R.drawable.lw_icon_hwlights, R.drawable.lw_icon_santami };
	String[] appNames = {"3D Weather LW", "Christmas 3D LW", "Halloween Planet LW", "Hearts 3D LW", "Halloween World LW", "Flowers LW", "Halloween Lights LW", "Christmas Santa HD LW" };

	// Per featured slot: the index of the app it shows and the seconds until it changes.
	int[] slotApps = { 0, 1, 2 };
	float[] slotTimers = { 2.0f, 3.0f, 4.0f };
	final Object slotLock = new Object();
	ImageView[] slotIcons;
	TextView[] slotNames;

	Timer timer;

	Dialog dialog;

	InterstitialAd interstitialAd;
	boolean adRequested;

	boolean shareFailed;

	String storeUrl = "https://play.google.com/store/apps/details?id=" + Settings.prefsName;

	/**
	 * Opens this wallpaper's live preview; where that can't be started, the live wallpaper list.
	 */
	void start() {
		try {
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, Nexus4DotsWS.class));
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
	}

	/**
	 * Tries the market: scheme first and falls back to the web store page if starting that throws.
	 */
	void openAppPage(String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	void openReview() {
		openAppPage(getPackageName());
	}

	void performMainAction() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_main);
		dialog.findViewById(R.id.buttonDialogSet).setOnClickListener(new DismissCounterListener(this));
		dialog.findViewById(R.id.buttonDialogCancel).setOnClickListener(new CancelTimerListener(this));
		dialog.show();
	}

	void onClickCountChanged() {
		if ((clickCount % 3) == 0 && interstitialAd.isLoaded()) {
			// Cleared so onResume asks for the next ad if the closed one never reports back.
			adRequested = false;
			interstitialAd.show();
		}
		start();
	}

	/**
	 * Called on the timer's thread; the slots change on the UI thread.
	 */
	void onTimerTick() {
		runOnUiThread(new IconRotatorTask(this));
	}

	/**
	 * Every slot changes at the next tick, and the featured block scrolls into view.
	 */
	void refresh() {
		synchronized (slotLock) {
			for (int i = 0; i < slotTimers.length; i++) {
				slotTimers[i] = 0.0f;
			}
		}
		findViewById(R.id.scrollView1).post(new ScrollToFeaturedRunnable(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		findViewById(R.id.buttonMainSet).setOnClickListener(new MainActionListener(this));
		findViewById(R.id.buttonMainPreview).setOnClickListener(new StartClickListener(this));
		findViewById(R.id.imageViewMainPreview).setOnClickListener(new CounterIncrementListener(this));
		findViewById(R.id.buttonMainSettings).setOnClickListener(new OpenSettingsListener(this));
		findViewById(R.id.imageViewMainSettings).setOnClickListener(new MainMenuSettingsListener(this));
		findViewById(R.id.buttonMainRate).setOnClickListener(new ReviewClickListener(this));
		findViewById(R.id.buttonMainRefresh).setOnClickListener(new RefreshClickListener(this));
		findViewById(R.id.imageViewMainPromo).setOnClickListener(new AlternatingActionListener(this));
		findViewById(R.id.buttonMainPromo).setOnClickListener(new AlternatingLaunchListener(this));
		// The promo fades between the images of alternatingApps, as Settings shows them (key_fire, key_depth).
		CrossFadeDrawable promo = new CrossFadeDrawable(new Drawable[] { getResources().getDrawable(R.drawable.icon_fire), getResources().getDrawable(R.drawable.icon_depth) });
		((ImageView) findViewById(R.id.imageViewMainPromo)).setImageDrawable(promo);
		promo.startTransition(1000, 3000);

		slotIcons = new ImageView[] { (ImageView) findViewById(R.id.imageViewSlot0), (ImageView) findViewById(R.id.imageViewSlot1), (ImageView) findViewById(R.id.imageViewSlot2) };
		slotNames = new TextView[] { (TextView) findViewById(R.id.textViewSlot0), (TextView) findViewById(R.id.textViewSlot1), (TextView) findViewById(R.id.textViewSlot2) };
		for (int i = 0; i < slotApps.length; i++) {
			slotIcons[i].setImageResource(appIcons[slotApps[i]]);
			slotNames[i].setText(appNames[slotApps[i]]);
		}
		findViewById(R.id.linearLayoutSlot0).setOnClickListener(new SlotZeroClickListener(this));
		findViewById(R.id.linearLayoutSlot1).setOnClickListener(new SlotOneClickListener(this));
		findViewById(R.id.linearLayoutSlot2).setOnClickListener(new SlotTwoClickListener(this));

		((PlusOneButton) findViewById(R.id.plusOneButtonMain)).initialize(storeUrl, new PlusShareCallback(this));

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Settings.getInterstitialAdUnitId(0));
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		adRequested = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!adRequested) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
			adRequested = true;
		}
		// A Timer can't be restarted once cancelled, so each resume makes a new one.
		timer = new Timer();
		timer.schedule(new RotateTimerTask(this), 100L, 100L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A +1 that went through (request code 131, see PlusShareCallback) is saved as OneActivity does.
		if (requestCode == 131 && resultCode == RESULT_OK) {
			SharedPreferences.Editor e = getSharedPreferences(Settings.prefsName, MODE_PRIVATE).edit();
			e.putBoolean("plusone", true);
			e.commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
