/*
 * Drives the Settings preference activity under Robolectric, with a WallpaperManager shadow whose
 * active wallpaper each test sets, and with AsyncTask work run inline so billing steps finish when
 * the looper is idled. Rows are found by preference key through the list adapter and clicked
 * through the ListView, and started intents are read from the application. The tests cover
 * defaults and the ad banner, the locked modes and the purchase that unlocks them, the promo
 * dialog after five taps, link targets and their web fallbacks, the rotating single-app entry, the
 * slider and colour-wheel dialogs, the rate prompt on resume, the delayed row selection for
 * startUnlock, and the purchase error dialog.
 */
package com.norlano.lw.nexus4dots;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.inappbilling.utils.IabHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowWallpapers.class)
public class SettingsTest {

	/** Robolectric's own WallpaperManager shadow needs a class SDK 35 lacks; this one answers the active wallpaper. */
	@Implements(WallpaperManager.class)
	public static class ShadowWallpapers {
		/**
		 * Static so a test can set it before the activity starts; null means no live wallpaper is
		 * active, which setUp restores.
		 */
		static WallpaperInfo active;

		@Implementation
		protected WallpaperInfo getWallpaperInfo() {
			return active;
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences(Settings.prefsName, 0);
	ActivityController<Settings> controller;
	Settings s;

	@Before
	public void setUp() {
		// These counters are static and would carry over from earlier tests, changing which icon
		// entry shows and when the rate prompt starts.
		Settings.launchCount = 0;
		Settings.iconRotation = 0;
		ShadowWallpapers.active = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void start(Intent intent) {
		controller = Robolectric.buildActivity(Settings.class, intent).setup();
		s = controller.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void resume() {
		controller.pause().resume();
		idle();
	}

	/**
	 * Gives the adapter position of the row with this key, or -1 when it is not in the list;
	 * locked and unlocked variants are told apart by which one is present.
	 */
	int row(String key) {
		ListAdapter a = s.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (key.equals(((Preference) a.getItem(i)).getKey())) return i;
		}
		return -1;
	}

	void click(String key) {
		// Idling first applies pending list changes so the row index is current; the key is the
		// assertion message, so a missing row is named in the failure.
		idle();
		int i = row(key);
		assertTrue(key, i >= 0);
		s.getListView().performItemClick(null, i, 0);
		idle();
	}

	/**
	 * Starts are read from the application, so intents started by preference rows and by the
	 * activity are found in one queue.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	Uri nextUri() {
		return next().getData();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void opensWithDefaultsAndBanner() {
		// A stored price under "unlock_all" becomes the summary of the unlock row.
		prefs.edit().putString("unlock_all", "1,99 €").commit();
		start(null);
		assertEquals("1,99 €", s.findPreference("key_unlock_unlock_all").getSummary());
		assertTrue(row("key_unlock_unlock_all") >= 0 && row("followusgle") > row("pref_key_scene_mode"));
		// Starting writes defaults: speed "0", the installed flag 1, and a brightness title of
		// 60%.
		assertEquals("0", prefs.getString("pref_key_speed", null));
		assertEquals(1, prefs.getInt("pref_isinstalled", 0));
		assertEquals("Brightness 60%", s.findPreference("pref_key_bgintensity").getTitle());
		View banner = s.findViewById(R.id.mainLayout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, ((android.view.ViewGroup) banner).getChildCount());
		// The banner keeps its own height; the list gets the rest of the window and shows rows.
		ListView list = s.getListView();
		// The banner keeps its own non-zero height and exactly one child, while the list is taller
		// and shows more than five rows.
		assertTrue(list.getHeight() > banner.getHeight() && banner.getHeight() > 0);
		assertTrue(list.getChildCount() > 5);
	}

	@Test
	public void buyingUnlocksAndModeLock() {
		start(null);
		// Clicking a locked screen starts a purchase, which leaves a payload behind, but the
		// locked row stays and the unlocked one does not appear.
		click("pref_screen_full_color_locked");
		assertNotNull(prefs.getString("payload", null));
		// Unpaid: nothing changes, and a paid mode is set back to "4" with a purchase started.
		assertTrue(row("pref_screen_full_color_locked") >= 0 && row("pref_screen_full_color") < 0);
		prefs.edit().remove("payload").commit();
		((ListPreference) s.findPreference("pref_key_scene_mode")).setValue("2");
		// The payload was removed first, so its return below proves that choosing the paid mode
		// "2" while unpaid started a new purchase; the value is forced back to "4" in both prefs
		// and the preference.
		assertEquals("4", prefs.getString("pref_key_scene_mode", null));
		assertEquals("4", ((ListPreference) s.findPreference("pref_key_scene_mode")).getValue());
		assertNotNull(prefs.getString("payload", null));
		idle();
		// The purchase was not allowed, so no activity is started.
		assertNull(next());

		IabHelper.allowNextPurchase();
		// After an allowed purchase, the unlock row opens OneActivity, every locked screen is
		// replaced by its open variant, the unlock category disappears and the banner is hidden.
		click("key_unlock_unlock_all");
		assertEquals(OneActivity.class.getName(), next().getComponent().getClassName());
		for (String k : new String[] { "pref_screen_full_color", "pref_screen_spotlight_mode", "pref_screen_random_mode" }) {
			assertTrue(k, row(k) >= 0 && row(k + "_locked") < 0);
		}
		assertEquals(-1, row("pref_cat_unlock"));
		assertEquals(View.GONE, s.findViewById(R.id.mainLayout).getVisibility());
		resume();
		assertNull(next());
		((ListPreference) s.findPreference("pref_key_scene_mode")).setValue("2");
		// Once paid, mode "2" is kept, and with it only the spotlight screen is enabled.
		assertEquals("2", prefs.getString("pref_key_scene_mode", null));
		assertFalse(s.findPreference("pref_screen_full_color").isEnabled());
		assertTrue(s.findPreference("pref_screen_spotlight_mode").isEnabled());
		assertFalse(s.findPreference("pref_screen_random_mode").isEnabled());
	}

	@Test
	public void fiveTapsOpenPromoDialog() {
		start(null);
		// Four taps on the follow row show nothing; the fifth opens the "Promo code" dialog.
		for (int i = 0; i < 4; i++) click("followusgle");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click("followusgle");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Promo code", shadowOf(d).getTitle());
	}

	@Test
	public void linksStartTheirIntents() {
		start(null);
		// Support wraps an ACTION_SEND in a chooser, share gives a chooser, the two site rows open
		// the same web page, key_fire opens a store link and key_morelwsapp opens MoreActivity.
		click("key_support");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click("key_share");
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
		click("pref_key_morelws");
		assertEquals("http://www.wallpapers.example/apps", nextUri().toString());
		click("visitus");
		assertEquals("http://www.wallpapers.example/apps", nextUri().toString());
		click("key_fire");
		assertEquals("market://details?id=com.norlano.lw.newyears.lite", nextUri().toString());
		click("key_morelwsapp");
		assertEquals(MoreActivity.class.getName(), next().getComponent().getClassName());
		// No store app: the market: start throws and the web page opens.
		String web = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.gle";
		// Only the https page resolves and checks are on, so key_weather's market: start throws
		// and the web page opens.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		shadowOf(app).checkActivities(true);
		click("key_weather");
		assertEquals(web, nextUri().toString());
	}

	@Test
	public void oneIconEntryRotatesOnResume() {
		start(null);
		String[] icons = { "key_fire", "key_depth", "key_solarclock" };
		for (int r = 0; r < 4; r++) {
			// Exactly one of the three entries is shown: icons[r % 3], so on the fourth pass, r =
			// 3, key_fire is back.
			for (int i = 0; i < 3; i++) assertEquals(icons[i], i == r % 3, row(icons[i]) >= 0);
			resume();
		}
	}

	@Test
	public void followButtonsOpenPages() {
		start(null);
		// getView builds the row, so its buttons can be clicked without the list laying it out.
		View row = s.findPreference("followusgle").getView(null, s.getListView());
		row.findViewById(R.id.imageViewGoogle).performClick();
		Intent g = next();
		assertEquals("https://plus.google.com/+ExampleDeveloper", g.getDataString());
		assertEquals("com.google.android.apps.plus", g.getPackage());
		row.findViewById(R.id.imageViewFacebook).performClick();
		assertEquals("https://www.facebook.com/exampledeveloper", nextUri().toString());
		row.findViewById(R.id.imageViewTwitter).performClick();
		assertEquals("twitter://user?screen_name=Example_Developer", nextUri().toString());
		// Once the social app's package is installed with this version code, the page opens
		// through that app's own link scheme instead of the web address.
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.versionCode = 3002850;
		shadowOf(app.getPackageManager()).installPackage(fb);
		row.findViewById(R.id.imageViewFacebook).performClick();
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/exampledeveloper", nextUri().toString());
	}

	@Test
	public void shareRowAndButtons() {
		start(null);
		View row = s.findPreference("key_share").getView(null, s.getListView());
		// With the apps absent, the title and both share buttons each give a chooser whose text
		// contains the app package; once an app is installed, its button sends ACTION_SEND
		// straight to that package.
		int[] ids = { android.R.id.title, R.id.buttonShareFacebook, R.id.buttonShareTwitter };
		for (int id : ids) {
			row.findViewById(id).performClick();
			Intent c = next();
			assertEquals(Intent.ACTION_CHOOSER, c.getAction());
			assertTrue(((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(Settings.appPackageName));
		}
		String[] apps = { "com.facebook.katana", "com.twitter.android" };
		for (int i = 0; i < 2; i++) {
			PackageInfo p = new PackageInfo();
			p.packageName = apps[i];
			shadowOf(app.getPackageManager()).installPackage(p);
			row.findViewById(ids[i + 1]).performClick();
			Intent direct = next();
			assertEquals(Intent.ACTION_SEND, direct.getAction());
			assertEquals(apps[i], direct.getPackage());
		}
	}

	@Test
	public void sliderMapsSavesAndCancels() {
		start(null);
		// The third unlock screen holds the random-mode slider at list position 1.
		PreferenceScreen random = s.unlockScreens[2];
		PreferenceSeekBar time = (PreferenceSeekBar) random.findPreference("pref_key_random_time");
		assertEquals("Colour change every 10 s", time.getTitle());
		random.onItemClick(null, null, 1, 0);
		AlertDialog d = (AlertDialog) time.getDialog();
		((SeekBar) d.findViewById(R.id.seek_bar)).setProgress(4);
		// Progress 4 is shown as 5 and, once OK is pressed, saved as 5, which the title then
		// reflects.
		assertEquals("5", ((TextView) d.findViewById(R.id.current_value)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(5, prefs.getInt("pref_key_random_time", 0));
		assertEquals("Colour change every 5 s", time.getTitle());
		random.onItemClick(null, null, 1, 0);
		d = (AlertDialog) time.getDialog();
		((SeekBar) d.findViewById(R.id.seek_bar)).setProgress(30);
		// Cancel leaves the saved 5 even though the slider was moved to 30.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(5, prefs.getInt("pref_key_random_time", 0));
	}

	@Test
	public void wheelTouchPicksColourAndOkSavesPosition() {
		start(null);
		ColorDialogPreference color = (ColorDialogPreference) s.unlockScreens[0].getPreference(0);
		s.unlockScreens[0].onItemClick(null, null, 0, 0);
		idle();
		AlertDialog d = (AlertDialog) color.getDialog();
		View wheel = shadowOf(d).getView();
		// The wheel's centre is half the root width across and 128 dip down, found with the same
		// dipToPixels the dialog uses; the touch lands 100 px below it.
		float cx = wheel.getRootView().getWidth() / 2f;
		float cy = ColorDialogPreference.dipToPixels(s, 128);
		// Straight below the centre is a quarter of the ring: halfway from yellow to green.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cx, cy + 100, 0));
		}
		// OK saves the ring position 0.25, not the colour.
		assertEquals(0xFF80FF00, color.selectedColor);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0.25f, prefs.getFloat("pref_key_full_color", 0), 0);
	}

	@Test
	public void countedResumeStartsRatePrompt() throws Exception {
		// The app's own wallpaper service is made the active wallpaper and the preview flag is
		// set; then the first counted resume starts nothing and the second opens OneActivity.
		ResolveInfo ri = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
		ShadowWallpapers.active = new WallpaperInfo(app, ri);
		prefs.edit().putBoolean("pref_previewislaunched", true).commit();
		start(null);
		resume();
		assertNull(next());
		resume();
		assertEquals(OneActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void startUnlockSelectsRowFiveAfter100ms() {
		// With the startUnlock extra, row 5 is selected only after 100 ms of looper time.
		start(new Intent(app, Settings.class).putExtra("startUnlock", true));
		ListView list = s.getListView();
		assertNotEquals(5, list.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(5, list.getSelectedItemPosition());
	}

	@Test
	public void purchaseNotLaunchedShowsError() {
		start(null);
		// Calling the callback directly shows the "Purchase error" dialog, and its OK button
		// dismisses it.
		s.onIabPurchaseNotLaunched();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase error", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());
	}
}
