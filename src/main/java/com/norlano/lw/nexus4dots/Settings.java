/*
 * Runs the wallpaper's settings screen: it binds the preference XML to the shared preferences file
 * named prefsName, shows a banner ad, and uses IabManager to decide which premium entries appear
 * locked or unlocked. Purchase state is re-read from billing in onCreate, in refreshUnlockState
 * and in enforceSceneModeLock. refreshUnlockState runs from onResume, onIabPurchaseOk and
 * onIabPreferencesUpdated, and enforceSceneModeLock runs whenever the scene mode preference
 * changes. Clicks on preference rows are routed by key in onPreferenceTreeClick to purchases,
 * mail, share, store pages or a hidden promo-code dialog. The static counters launchCount and
 * iconRotation persist across instances in the same process and decide when OneActivity is shown
 * and which featured row is listed.
 */
package com.norlano.lw.nexus4dots;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlano.inappbilling.IabManager;
import com.norlano.inappbilling.IabManagerInterface;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, IabManagerInterface {

	/**
	 * The package name doubles as the preferences file name through prefsName, so Settings,
	 * OneActivityNoMoreClick and OneActivityNoMoreExitClick all use the same file.
	 */
	public static String appPackageName = "com.norlano.lw.nexus4dots";
	public static String prefsName = appPackageName;

	/**
	 * One flag per locked/unlocked pair. onCreate sets every flag to true, so in
	 * refreshUnlockState the choice between the locked row and the real screen rests on
	 * individualPurchase.
	 */
	boolean[] unlockedFlags;
	/**
	 * Real mode screens: index 0 is full color, 1 is spotlight and 2 is random.
	 * enforceSceneModeLock re-enables only the entry at mode minus one.
	 */
	PreferenceScreen[] unlockScreens;

	IabManager billing;
	SharedPreferences prefs;

	/**
	 * Order matters: skus[0] is the item every purchase row launches, and the loops that stop at
	 * skus.length-1 leave the last entry out of the ad-hiding check.
	 */
	public static final String[] skus = new String[] { "unlock_all", "full_color_mode", "spotlight_mode", "random_mode", "remove_ads"};

	/**
	 * Passed together with skus to the IabManager constructor; this array is used nowhere else.
	 */
	public static final String[] publicKeys = new String[] {
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNHhMUXBQmS4M6HLGtcYTRpuKZjtf+XuzlUy47S0TFlv9dNu13SJk0LEIIK2qoekis6+L+/aSX4hIucEUs/GL/Dw==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNdfNZOOc4EvhA9+ZVwhcSl9hqpZD4mo6H6s8u2KfApvGWmXQkHf1yULb/g0GaT02G8fnY8QdO2D/VBsf52ZJTSQ==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNokatEmWqlPdS00M3r/A2trg7lA3lu1s1NDL9wuQgu+i+cfp2RAQN8npyZKJXgDIrgl8QXSLaDIccup2LB8gk2A==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNL/edbD/M+BoQddw6NIH2ryaMVLFDfrsgBDQNGdLjo/spPBDl/FwAxrHUhozFrxhHc6lYAc9FqdsSamnrkIH72A==",
			"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNMzIWjzdXYKUPq9tV0xk/Vd7U7fUrRWiHPYDLJg3+NQH6lwnrk+Iri1ZJ4ve3khREW2ysj3ouDU9NCOkZzNUW3w==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPN5Q9OSdHr27FrD3lHPAx3FtkUv6ZGnNaW8ZnOO00bMx4zA6X/mExC/izY1j0hxbir+a2QgaedIM4+SVqUhK6qYQ==",
		"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNnExC40r549QmyR4/Zej4aggtNvxswqxtEbmbbYI6RcHfg9HvvtsfBenofWrnGOf6bNZuAiBpeY39XTbkIY59Ug==",

	};

	/**
	 * Placeholder rows shown in place of unlockScreens while nothing is owned, in the same index
	 * order as unlockScreens.
	 */
	Preference[] lockedPrefs;

	private AdView adView;

	/**
	 * Being static, it counts resumes across Settings instances in the process. onResume shows
	 * OneActivity when the count is 2 modulo 5.
	 */
	static int launchCount = 0;

	/**
	 * Builds a send intent for the support address. If a resolving activity looks like a Gmail
	 * client (package ending in .gm, or activity name containing gmail), the intent is pinned to
	 * that package, and the last match in the query list wins.
	 */
	private void sendSupportEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {
			"support@wallpaper.example"
		});
		i.putExtra(Intent.EXTRA_SUBJECT, "Spark Live Wallpaper support");
		i.putExtra(Intent.EXTRA_TEXT, "");
		try {     
			// Try gmail first
			PackageManager pm = getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
			ResolveInfo gmailInfo = null;
			for (ResolveInfo info : list) {
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) { 
					gmailInfo = info;
				}
			}
			if (gmailInfo != null) {
				i.setPackage(gmailInfo.activityInfo.packageName);
			}
			startActivity(Intent.createChooser(i, "Send support email"));
		} catch (Exception ex) {
			// Any failure above, such as no activity for the pinned package, retries with a fresh
			// unpinned intent. A second failure is swallowed, so the settings screen stays open.
			try {
				Intent j = new Intent(Intent.ACTION_SEND);
				j.setType("plain/text");
				j.putExtra(Intent.EXTRA_EMAIL, new String[] {
					"support@wallpaper.example"
				});
				j.putExtra(Intent.EXTRA_SUBJECT, "Spark Live Wallpaper support");
				j.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(j, "Send support email"));
			} 
			catch (Exception e1) { }
		}
	}

	/**
	 * Offers a chooser for sharing a plain-text message that ends with the app's store address;
	 * failures such as having no share target are ignored.
	 */
	private void shareApp() {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Spark Live Wallpaper");
			String shareText = "Spark app, turn around your device to get sparkles! https://market.android.com/details?id=" + appPackageName;
			i.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(i, this.getResources().getString(R.string.msg_share_choose)));
		} catch(Exception e) { }
	}

	/**
	 * Joins the ad id prefix with both string parts taken from index iV onward. onCreate passes 0,
	 * which keeps both parts whole.
	 */
	public final static String getBannerAdUnitId(int iV) {
		return "ca-app-pub-" + "0000000000000000/0000".substring(iV) + "000000".substring(iV);
	}

	/**
	 * Uses the same scheme as getBannerAdUnitId, with the second pair of string parts.
	 */
	public final static String getInterstitialAdUnitId(int iV) {
		return "ca-app-pub-" + "0000000000000000/1111".substring(iV) + "111111".substring(iV);
	}

	/**
	 * Builds and shows the promo-code dialog over act. The OK button hands the inflated view and
	 * billing to LicenseCodeDialogListener, and the view is returned so the caller can keep it in
	 * promoView.
	 */
	public View showPromocodeDialog(Activity act, IabManager billing) {
		System.out.println("entra");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);

		alertDialogBuilder.setTitle(act.getResources().getString(R.string.promocode_title))
		.setCancelable(true)
		.setIcon(R.drawable.ic_launcher);


		LayoutInflater inflater = (LayoutInflater)act.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pref_promocode, (ViewGroup)act.findViewById(R.id.layout_root_promocode));

		alertDialogBuilder.setPositiveButton(act.getResources().getString(android.R.string.ok),new LicenseCodeDialogListener(this,dialogView,billing))
		.setNegativeButton(act.getResources().getString(android.R.string.cancel),new SettingsDismissListener(this)).setView(dialogView);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		return dialogView;
	}

	View promoView;
	/**
	 * Counts taps on the followusgle row since the last resume or the last dialog; five taps open
	 * the promo-code dialog.
	 */
	int followTapCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the XML preferences read and write the
		// prefsName file.
		getPreferenceManager().setSharedPreferencesName(prefsName); 

		setContentView(R.layout.pref_main);
		addPreferencesFromResource(R.xml.preference_settings); 
		// Registered on the preference manager's handle to the prefsName file. onDestroy
		// unregisters through prefs, which opens the same file name.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Create the AdView and load a request.
		this.adView = new AdView(this);
		this.adView.setAdUnitId(getBannerAdUnitId(0));
		this.adView.setAdSize(AdSize.BANNER);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		mainLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// The three slots match the three locked/unlocked preference pairs looked up below.
		unlockedFlags = new boolean [3];
		lockedPrefs = new Preference [3];
		unlockScreens = new PreferenceScreen [3];
		for  (int i = 0; i < unlockedFlags.length; i++) { unlockedFlags[i] = true; }
		lockedPrefs[0] = findPreference("pref_screen_full_color_locked"); 
		lockedPrefs[1] = findPreference("pref_screen_spotlight_mode_locked");
		lockedPrefs[2] = findPreference("pref_screen_random_mode_locked");
		unlockScreens[0] = (PreferenceScreen) findPreference("pref_screen_full_color");
		unlockScreens[1] = (PreferenceScreen) findPreference("pref_screen_spotlight_mode");
		unlockScreens[2] = (PreferenceScreen) findPreference("pref_screen_random_mode");

		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

		// A missing speed key marks a first run: the default speed and the installed marker are
		// written once and then skipped on later creates.
		String speed = prefs.getString("pref_key_speed", "-1" /* -1 if not found */);
		if (speed.equals("-1")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_key_speed", "0");
			editor.putInt("pref_isinstalled", 1);
			editor.commit();
		}


		// Created before enforceSceneModeLock below, which queries it.
		billing = new IabManager(this,prefs,skus,publicKeys,getPackageName());
		boolean purchased = false;
		// Checks skus[0] through skus[3]; the last sku is not counted when deciding whether to
		// show the banner.
		for (int i = 0; i < skus.length-1; i++) {
			boolean val = billing.getPurchaseState(skus[i]);
			if (val) { purchased = true; }
		}
		LinearLayout mainLayout2 = (LinearLayout)findViewById(R.id.mainLayout);
		mainLayout2.setVisibility(View.GONE);
		if (!purchased) {
			mainLayout2.setVisibility(View.VISIBLE);}
		// Lets refreshUnlockState tell a purchase made while this screen is alive apart from one
		// already owned at start.
		purchaseSeen = purchased;

		// Only the unlock_all buy row gets its item info here, read from the string stored under
		// that sku's name.
		for (int i = 0; i < 1; i++) {
			BuyPreference pref = (BuyPreference)findPreference("key_unlock_"+skus[i]);
			pref.setItemInfo(prefs.getString(skus[i],""));
		}

		// Applies the scene mode lock to the value already saved, because the change listener only
		// fires on later edits.
		enforceSceneModeLock(getPreferenceManager().getSharedPreferences(),"pref_key_scene_mode");

		pendingUnlock = false;
		Bundle b = getIntent().getExtras();
		// A true "startUnlock" extra defers scrolling to the locked entries to onResume.
		if ((b != null) && (b.containsKey("startUnlock"))) {
			if (b.getBoolean("startUnlock")) {
				pendingUnlock = true;
			}
		}

		// These are the featured-app rows that onResume shows one at a time.
		iconPrefs = new IconPreference[3];
		iconPrefs[0] = (IconPreference) this.findPreference("key_fire");
		iconPrefs[1] = (IconPreference)  this.findPreference("key_depth");
		iconPrefs[2] = (IconPreference)  this.findPreference("key_solarclock");
	}

	/**
	 * Tries the store app's market scheme first. If starting that throws, the same listing opens
	 * as a web page, and a failure of that fallback is not caught.
	 */
	void openStoreListing(String packageName) {
		try { 
			Uri marketUri = Uri.parse("market://details?id="+packageName); 
			startActivity(new Intent(Intent.ACTION_VIEW,marketUri)); 
		} 
		catch (Exception e) { 
			// no Market app, open the Web browser
			Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
			startActivity(new Intent(Intent.ACTION_VIEW,webUri));
		}
	}

	/**
	 * The stored value must be a decimal integer string, or Integer.valueOf throws. Mode 4, which
	 * is also the default when the key is absent, is always allowed. Any other mode above 0 needs
	 * some sku owned; without one it is reset to 4 and the unlock_all purchase is launched.
	 * Afterwards all three mode screens are disabled, and for a mode above 0 unlockScreens[mode-1]
	 * is enabled again, so mode 2 enables the spotlight screen.
	 */
	void enforceSceneModeLock(SharedPreferences prefs, String key) {
		int i = Integer.valueOf(prefs.getString(key, "4"));
		if (!(i == 4)) {
			if (billing == null) {
			}
			boolean b = false;
			for  (int i1 = 0; i1 < skus.length; i1++) {
				if (billing.getPurchaseState(skus[i1])) { b = true; }
			}
			if ((i > 0) && (!b)) {
				// The listener is detached while the reset value is written so the write does not
				// re-enter onSharedPreferenceChanged. The ListPreference is also set so the shown
				// choice matches the stored one.
				prefs.unregisterOnSharedPreferenceChangeListener(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(key,"4");
				editor.commit();
				ListPreference lp = (ListPreference)findPreference("pref_key_scene_mode");
				lp.setValue("4");
				prefs.registerOnSharedPreferenceChangeListener(this);
				billing.purchaseItem(skus[0]);
			}
			for (int i1 = 0;  i1 < unlockScreens.length; i1++) {
				Preference pr = unlockScreens[i1]; pr.setEnabled(false); }
			if (i > 0) {
				unlockScreens[i-1].setEnabled(true); }
		}
	}

	/**
	 * Dispatches on the clicked row's key; the keys are distinct, so each click matches at most
	 * one branch. Returning false lets the default handling, such as opening nested screens, still
	 * run.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		// The three locked rows and the unlock_all row all launch the same skus[0] purchase.
		if (key.equals("pref_screen_full_color_locked")) {
			billing.purchaseItem(skus[0]); }
		if (key.equals("pref_screen_spotlight_mode_locked")) {
			billing.purchaseItem(skus[0]); }
		if (key.equals("pref_screen_random_mode_locked")) {
			billing.purchaseItem(skus[0]); }
		if (preference.getKey().equalsIgnoreCase("key_unlock_unlock_all")) {
			billing.purchaseItem(skus[0]); }
		if (preference.getKey().equalsIgnoreCase("key_support")) {
			sendSupportEmail(); }
		if (preference.getKey().equalsIgnoreCase("key_share")) {
			shareApp(); }
		if (preference.getKey().equalsIgnoreCase("pref_key_morelws")) {
			Uri webpage = Uri.parse("http://www.wallpapers.example/apps");
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(intent);
		}
		if (preference.getKey().equalsIgnoreCase("visitus")) {
			Uri webpage = Uri.parse("http://www.wallpapers.example/apps");
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(intent);
		}

		if (preference.getKey().equalsIgnoreCase("key_fire")) {
			openStoreListing("com.norlano.lw.newyears.lite");
		}

		if (preference.getKey().equalsIgnoreCase("key_depth")) {
			openStoreListing("com.norlano.lw.depthbeam");
		}

		if (preference.getKey().equalsIgnoreCase("key_solarclock")) {
			openStoreListing("com.norlano.utility.solarclock.gle");
		}

		if (preference.getKey().equalsIgnoreCase("key_weather")) {
			openStoreListing("com.norlano.lw.clockdown.gle");
		}

		// Hidden entry: every fifth tap on this row opens the promo-code dialog and resets the
		// count, and onResume also resets it.
		if (preference.getKey().equalsIgnoreCase("followusgle")) {
			followTapCount++;
			if(followTapCount==5) {
				promoView = showPromocodeDialog(this,billing);
				followTapCount = 0;
			}
		}
		return false;
	}

	/**
	 * Stays false until a purchase is observed; the first time refreshUnlockState sees one while
	 * this is false, it opens OneActivity.
	 */
	boolean purchaseSeen = false;
	/**
	 * Set from a true startUnlock extra in onCreate and consumed once in onResume.
	 */
	boolean pendingUnlock = false;
	/**
	 * Re-reads every sku from billing. It then rebuilds the config category so each of the three
	 * modes shows either its locked row or its real screen, and once anything is owned it hides
	 * the ads, the featured apps and the unlock category. Exceptions are swallowed: inside the
	 * inner try blocks only that step is skipped, and elsewhere the rest of the method is skipped.
	 */
	void refreshUnlockState() {
		try {
			boolean refreshCats = true;
			if (skus.length == 1) { refreshCats = false; }
			boolean purch = false;
			boolean individualPurchase = false;

			for  (int i = 0; i < skus.length; i++) {
				boolean b = billing.getPurchaseState(skus[i]);
				if (b) { purch = true; individualPurchase = true; }
			}
			if (!purchaseSeen) {
				if (purch) { //purchased just now
					purchaseSeen = true;
					try {
						startActivity(new Intent(this, OneActivity.class));
						// Setting launchCount to 3 moves it past the value 2 that onResume checks,
						// so OneActivity is not prompted again until the count reaches 7.
						launchCount = 3;
					}
					catch (Exception ex) { }
				}
			}
			if (purch) {
				updateUnlockPreferences(skus[0],0);
				onItemUnlocked(skus[0]);
			}
			if (refreshCats) {
				PreferenceCategory pc = (PreferenceCategory)findPreference("pref_cat_config");
				// Every row is removed first so that the adds below never leave a pair duplicated
				// across repeated refreshes.
				for (int j = 0; j < 3; j++) {
					try {
						pc.removePreference(lockedPrefs[j]);
						pc.removePreference(unlockScreens[j]);
					}
					catch (Exception ex) { }
				}	
				for  (int j = 0; j < 3; j++) {
					try {
						// Example: with nothing owned, the locked row is added for all three
						// slots; with any sku owned, the real screen is added instead.
						if ((unlockedFlags[j]) && (!individualPurchase)) {
							pc.addPreference(lockedPrefs[j]);
						}
						else {
							pc.addPreference(unlockScreens[j]);
						}
					}
					catch (Exception ex) { }
				}
				PreferenceCategory unlockOptions = (PreferenceCategory)findPreference("pref_cat_unlock");
				LinearLayout mainLayout2 = (LinearLayout)findViewById(R.id.mainLayout);
				if (!purch) {
					mainLayout2.setVisibility(View.VISIBLE); }
				else {
					// Passing skus[4] with index 4 takes the same removal path as index 0 in
					// updateUnlockPreferences.
					updateUnlockPreferences(skus[skus.length-1],skus.length-1);
					mainLayout2.setVisibility(View.GONE);
					try {
						PreferenceCategory auxCat = (PreferenceCategory) this.findPreference("pref_cat_featuredlws");
						auxCat.removePreference(this.findPreference("key_depth"));
						auxCat.removePreference(this.findPreference("key_weather"));
						getPreferenceScreen().removePreference(auxCat);
					}
					catch (Exception exx) { }
				}
				if ((individualPurchase) || (purch)) {
					try {
					getPreferenceScreen().removePreference(unlockOptions);
					}
					catch (Exception exc) { }
				}
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Removes the buy row key_unlock_ plus the sku. For indices 0 and 4 the row is removed from
	 * the unlock category; for other indices it is removed from the premium screen, and skipped if
	 * the row or screen is missing. The lookup at the top runs outside the try block.
	 */
	void updateUnlockPreferences(String sku, int index) {
		PreferenceCategory pc = (PreferenceCategory)findPreference("pref_cat_unlock");
		PreferenceScreen pc2 = (PreferenceScreen) findPreference("pref_screen_premium");

		Preference pr = pc.findPreference("key_unlock_"+sku);
		try {
		if (index == 0 || index == 4) {
			pc.removePreference(pr); }
		else {
			if ((pr != null) && (pc2 != null)) {
				pc2.removePreference(pr); 
			}
		}
		}
		catch (Exception f) { }
	}

	/**
	 * Static counter that selects which featured row onResume lists; it advances once per resume
	 * unless OneActivity was just launched.
	 */
	static int iconRotation = 0;

	/**
	 * The order is: unlock state first, then ad visibility, the OneActivity prompt, the deferred
	 * scroll, and finally the featured row rotation.
	 */
	@Override
	public void onResume() {
		super.onResume();  
		followTapCount = 0;
		refreshUnlockState();
		// Recreates billing if it has been cleared, as onDestroy does.
		if (billing == null) {
			billing = new IabManager(this,prefs,skus,publicKeys,getPackageName());
		}
		boolean purchasedSomething = false;
		// As in onCreate, the last sku is left out of this check.
		for (int i = 0; i < skus.length-1; i++) {
			boolean val = billing.getPurchaseState(skus[i]);
			if (val) { purchasedSomething = true; }
		}
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		if (!purchasedSomething) {
			mainLayout.setVisibility(View.VISIBLE);
			adView.resume();
		}
		else {
			mainLayout.setVisibility(View.GONE);
		}

		boolean rotateIcon = true;
		WallpaperManager wpm = WallpaperManager.getInstance(this);
		WallpaperInfo wp = wpm.getWallpaperInfo();
		// Counts and prompts only while this app's wallpaper is the active one.
		if ((wp != null) && (wp.getPackageName().equals(getPackageName())))
		{
			// Prompts only when the preview has been launched and the nosomore flag set by the
			// OneActivity buttons is still false; counts 2, 7 and 12 qualify.
			if (((launchCount % 5) == 2) && (prefs.getBoolean("pref_previewislaunched", false)) && (prefs.getBoolean("nosomore", false) == false)) {
				startActivity(new Intent(this,OneActivity.class));
				rotateIcon = false;
			}
			launchCount++;
		}

		// Cleared before posting so the scroll is scheduled once per "startUnlock" extra.
		if (pendingUnlock) {
			pendingUnlock = false;
			scrollToUnlockDelayed();
		}

		try {
		// Removes all three rows and then adds one, so a single featured row is listed.
		PreferenceCategory moreplugins = (PreferenceCategory)findPreference("pref_cat_morelws");
		for (int i = 0; i < iconPrefs.length; i++) {
			try {
				moreplugins.removePreference(iconPrefs[i]);
			}
			catch (Exception exc) {

			}
		}

		// Example: an iconRotation of 4 gives index 1, which is the key_depth row.
		int iconToShow = iconRotation % 3;
		if (iconToShow == 0) {
			moreplugins.addPreference(iconPrefs[iconToShow]);
		}
		else if (iconToShow == 1) {
			moreplugins.addPreference(iconPrefs[iconToShow]);
		}
		else {
			moreplugins.addPreference(iconPrefs[iconToShow]);
		}
		} catch (Exception ex) { }

		// Skipped when OneActivity was launched, so the same row is shown when the user returns.
		if (rotateIcon) { iconRotation++; }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the banner; onResume resumes it only while the ad layout is visible.
		adView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
		// Pairs with the registration in onCreate; billing is then disposed and cleared.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (billing != null) {
			billing.dispose();
		}
		billing = null;
	}

	/**
	 * Gives IabManager first look at each result, and only results it does not handle reach the
	 * superclass.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Only scene mode edits are acted on, and the changed file is passed through to
	 * enforceSceneModeLock.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("pref_key_scene_mode")) {
			enforceSceneModeLock(prefs,key);
		}
	}

	/**
	 * Posts SettingsScrollRunnable to the calling thread's looper after 100 ms; since it is called
	 * from onResume, it runs on the UI thread.
	 */
	void scrollToUnlockDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new SettingsScrollRunnable(this), 100L);
	}

	/**
	 * Called by refreshUnlockState with skus[0] whenever any sku is owned.
	 */
	void onItemUnlocked(String sku) {
	}

	/**
	 * Called when IabManager has updated its stored item data: refreshes the unlock_all buy row
	 * text from prefs, then rebuilds the unlock state.
	 */
	@Override
	public void onIabPreferencesUpdated() {
		for (int i = 0; i < 1; i++) {
			try {
				Preference p = findPreference("key_unlock_"+skus[i]);
				if (p != null) {
					BuyPreference pref = (BuyPreference)p;
					pref.setItemInfo(prefs.getString(skus[i],""));
				}
			}
			catch (Exception e0) { }
		}
		refreshUnlockState();
	}

	/**
	 * Shows a centered long toast either way; only success refreshes the buy rows and the unlock
	 * state.
	 */
	@Override
	public void onIabPromocodeVerified(boolean success) {
		if (success) {
			Toast toast = Toast.makeText(this,this.getResources().getString(R.string.promocode_verification_ok),Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			onIabPreferencesUpdated();
		}
		else {
			Toast toast = Toast.makeText(this,this.getResources().getString(R.string.promocode_verification_negative),Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onIabPurchaseNotLaunched() {
		showPurchaseError();
	}

	/**
	 * Shown when IabManager could not start the purchase flow; the OK button is handled by
	 * SettingsCancelListener.
	 */
	void showPurchaseError() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Purchase error")
		.setCancelable(true);
		alertDialogBuilder.setMessage("An error occurred when trying to launch purchase interface, please check your net connection and try later.");
		alertDialogBuilder.setPositiveButton("OK",new SettingsCancelListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * A completed purchase shows at once, because the unlock state is rebuilt here.
	 */
	@Override
	public void onIabPurchaseOk(String item) {
		refreshUnlockState();
	}

	/**
	 * Filled in onCreate with the key_fire, key_depth and key_solarclock rows. onResume reads
	 * iconPrefs.length, so this must be set before the first resume.
	 */
	IconPreference[] iconPrefs;
}
