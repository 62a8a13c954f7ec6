/*
 * Exercises MainActivity under Robolectric: the buttons that start the wallpaper preview, Settings
 * and store pages, the three rotating featured slots, the cross-fading promo image, the
 * interstitial ad shown on counted clicks, and the +1 button. The static clickCount and
 * alternatingIndex are reset before each test because they outlive activity instances, and the
 * controller is paused afterwards so the slot timer stops. Started intents are taken one at a time
 * from the activity's shadow, and onlyResolve makes unresolvable starts fail, which drives each
 * fallback path.
 */
package com.norlano.lw.nexus4dots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.lw.nexus4dots.lw.Nexus4DotsWS;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Prefix of the store links the activity builds; the expected package name is appended to it.
	 */
	static final String STORE = "market://details?id=";

	ActivityController<MainActivity> controller;
	MainActivity a;

	@Before
	public void setUp() {
		MainActivity.clickCount = 0;
		MainActivity.alternatingIndex = 0;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause(); // stops the slot timer
	}

	/**
	 * Returns and removes the oldest intent started since the last call, or null when nothing was
	 * started.
	 */
	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	/** From here on only this app's activities and this filter's targets can be started. */
	void onlyResolve(String action, String scheme) {
		// Registers a handler component in this package for the given action, with the data scheme
		// added only when one is given, then turns on activity checking so any other start throws
		// ActivityNotFoundException and the code under test must take its fallback.
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		ComponentName c = new ComponentName(a.getPackageName(), "Handler");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) f.addDataScheme(scheme);
		pm.addIntentFilterForActivity(c, f);
		shadowOf(a.getApplication()).checkActivities(true);
	}

	/**
	 * The preview intent must be ACTION_CHANGE_LIVE_WALLPAPER and name Nexus4DotsWS as its
	 * component extra.
	 */
	static void assertPreview(Intent i) {
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
		ComponentName c = i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(Nexus4DotsWS.class.getName(), c.getClassName());
	}

	@Test
	public void setWallpaperPreviewSettingsAndRate() {
		click(R.id.buttonMainSet);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.buttonDialogSet).performClick();
		// The dialog's Set button counts one click and closes the dialog before the preview
		// starts; the preview button does not count, so clickCount is still 1 afterwards.
		assertEquals(1, MainActivity.clickCount);
		assertFalse(d.isShowing());
		assertPreview(next());
		click(R.id.buttonMainPreview);
		assertPreview(next());
		assertEquals(1, MainActivity.clickCount);
		click(R.id.buttonMainSettings);
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
		click(R.id.imageViewMainSettings);
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
		click(R.id.buttonMainRate);
		assertEquals(STORE + "com.norlano.lw.nexus4dots", next().getDataString());

		// With only the chooser action resolvable, the direct preview start fails and the live
		// wallpaper chooser is opened instead.
		onlyResolve(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, null);
		click(R.id.buttonMainPreview);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, next().getAction());
	}

	@Test
	public void featuredSlotsRotateOpenAndRefresh() throws Exception {
		// The slots are copied before the refresh so that each one can be shown to have changed
		// afterwards.
		int[] before = a.slotApps.clone();
		click(R.id.buttonMainRefresh);
		// Refresh resets all three slot timers to zero.
		for (float t : a.slotTimers) assertEquals(0f, t, 0f);
		// the resumed activity's timer ticks every 100 ms
		for (int i = 0; i < 100 && a.slotTimers[2] <= 0f; i++) {
			// Real time has to pass for the timer to tick and the looper has to be idled to run
			// the ticks; the loop waits until slot 2's timer rises above zero, giving up after 100
			// rounds of 20 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 3; i++) {
			int app = a.slotApps[i];
			// Each slot must show a new app that differs from its neighbour, with label and icon
			// taken from appNames and appIcons at the same index.
			assertNotEquals(before[i], app);
			assertNotEquals(app, a.slotApps[(i + 1) % 3]);
			assertEquals(a.appNames[app], a.slotNames[i].getText().toString());
			assertEquals(a.appIcons[app], shadowOf(a.slotIcons[i].getDrawable()).getCreatedFromResId());
		}
		// the featured block is scrolled into view
		View sv = a.findViewById(R.id.scrollView1);
		// The featured block's top, relative to the scroll position, must lie inside the visible
		// height, and the view must have scrolled down to reach it.
		int y = a.findViewById(R.id.linearLayoutFeatured).getTop() - sv.getScrollY();
		assertTrue(sv.getScrollY() > 0 && y >= 0 && y < sv.getHeight());
		// linearLayoutSlot1 opens the app at slotApps[1], so the slot numbering here is
		// zero-based.
		click(R.id.linearLayoutSlot1);
		assertEquals(STORE + a.appPackages[a.slotApps[1]], next().getDataString());
		// however often they change, the three slots never show one app together
		for (int i = 0; i < 300; i++) {
			// Running IconRotatorTask directly does one rotation step without waiting for the
			// timer; a set of three names proves that the three labels are distinct after every
			// step.
			a.refresh();
			new IconRotatorTask(a).run();
			Set<String> names = new HashSet<>();
			for (TextView t : a.slotNames) names.add(t.getText().toString());
			assertEquals(3, names.size());
		}
	}

	@Test
	public void alternatingPromoFadesAndOpensTheTwoAppsInTurn() {
		CrossFadeDrawable promo = (CrossFadeDrawable) ((ImageView) a.findViewById(R.id.imageViewMainPromo)).getDrawable();
		assertEquals(R.drawable.icon_fire, shadowOf(promo.getDrawable(0)).getCreatedFromResId());
		assertEquals(R.drawable.icon_depth, shadowOf(promo.getDrawable(1)).getCreatedFromResId());
		// shown, it pauses on the first image, then fades to the second
		Canvas c = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		// Clock steps of 0, 3000, 500 and 600 ms: at first it is paused on image 0; at 3000 ms the
		// fade starts at alpha 0; 500 ms later alpha is 127; by 1100 ms it is paused again at 255
		// with image 1 current. Alpha is not checked at the first step.
		int[] steps = { 0, 3000, 500, 600 };
		FadeState[] states = { FadeState.PAUSED, FadeState.RUNNING, FadeState.RUNNING, FadeState.PAUSED };
		int[] alphas = { -1, 0, 127, 255 };
		for (int i = 0; i < steps.length; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(steps[i]));
			promo.draw(c);
			assertEquals(states[i], promo.state);
			if (i > 0) assertEquals(alphas[i], promo.alpha);
			assertEquals(i < 3 ? 0 : 1, promo.currentIndex);
		}

		// The image opens apps[0] and the next click, on the button, opens apps[1], because
		// alternatingIndex steps on each open and setUp resets it to 0.
		String[] apps = MainActivity.alternatingApps;
		assertNotEquals(apps[0], apps[1]);
		click(R.id.imageViewMainPromo);
		assertEquals(STORE + apps[0], next().getDataString());
		click(R.id.buttonMainPromo);
		assertEquals(STORE + apps[1], next().getDataString());
		// With only https resolvable, the store link fails and the web store page for apps[0]
		// opens.
		onlyResolve(Intent.ACTION_VIEW, "https");
		click(R.id.imageViewMainPromo);
		assertEquals("https://play.google.com/store/apps/details?id=" + apps[0], next().getDataString());
	}

	@Test
	public void everyThirdCountedClickShowsTheInterstitial() {
		// A one-element array, so the anonymous listener can count closes in a variable the test
		// can read.
		final int[] closes = {0};
		a.interstitialAd.setAdListener(new InterstitialAdListener(a) {
			@Override
			public void onAdClosed() {
				closes[0]++;
				super.onAdClosed();
			}
		});
		// Two preview-image clicks plus a cancelled Set dialog bring clickCount to 2 with no ad
		// shown; a cancel starts nothing.
		click(R.id.imageViewMainPreview);
		assertPreview(next());
		click(R.id.imageViewMainPreview);
		assertPreview(next());
		click(R.id.buttonMainSet);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogCancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, MainActivity.clickCount);
		assertNull(next());
		assertEquals(0, closes[0]);

		// This third counted click shows the interstitial; the preview starts only after the ad is
		// closed, and the close, through super, has loaded the next ad.
		click(R.id.buttonMainSet);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogSet).performClick();
		assertEquals(1, closes[0]);
		assertTrue(a.interstitialAd.isLoaded()); // the close asked for the next ad
		assertPreview(next());
	}

	@Test
	public void plusOneStartsForResult131OrMarksShareFailed() {
		// +1 starts the store web page for result with request code 131; an OK result for 131
		// stores plusone as true in the Settings prefs.
		click(R.id.plusOneButtonMain);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(131, r.requestCode);
		assertEquals("https://play.google.com/store/apps/details?id=com.norlano.lw.nexus4dots", r.intent.getDataString());
		assertFalse(a.shareFailed);
		shadowOf(a).callOnActivityResult(131, Activity.RESULT_OK, null);
		assertTrue(a.getSharedPreferences(Settings.prefsName, 0).getBoolean("plusone", false));

		// With activity checks on and no handler for the page, the start fails and the activity
		// records shareFailed instead of crashing.
		shadowOf(a.getApplication()).checkActivities(true);
		click(R.id.plusOneButtonMain);
		assertTrue(a.shareFailed);
	}
}
