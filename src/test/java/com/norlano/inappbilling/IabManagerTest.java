/*
 * Runs IabManager under Robolectric against a Host activity that records every callback as a
 * string, so the order of callbacks can be read from a single list. AsyncTask work runs inline and
 * the main looper is idled after each step, so each billing flow has finished before anything is
 * asserted. The tests check that a purchase is stored only after a paid purchase whose payload
 * this manager made, and is readable only on the device whose ANDROID_ID was set when it was
 * stored. They also check that a disposed manager reports "not launched" and how promo codes are
 * answered.
 */
package com.norlano.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.widget.EditText;

import com.norlano.inappbilling.utils.IabHelper;
import com.norlano.inappbilling.utils.IabResult;
import com.norlano.inappbilling.utils.Purchase;
import com.norlano.lw.nexus4dots.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabManagerTest {

	/** Receives IabManager's callbacks as Settings does. */
	public static class Host extends Activity implements IabManagerInterface {
		/**
		 * The only state of Host; last() reads its tail and promoCodesAreRefusedAndBlankIgnored
		 * reads a slice of it.
		 */
		final List<String> calls = new ArrayList<String>();
		public void onIabPreferencesUpdated() { calls.add("updated"); }
		public void onIabPromocodeVerified(boolean ok) { calls.add("promo " + ok); }
		public void onIabPurchaseNotLaunched() { calls.add("not launched"); }
		public void onIabPurchaseOk(String item) { calls.add("ok " + item); }
	}

	Host host;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Running AsyncTask jobs on the calling thread makes background billing steps finish
		// within the call or the next idle(), rather than on a pool thread the test cannot wait
		// on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host = Robolectric.buildActivity(Host.class).setup().get();
		prefs = host.getSharedPreferences("billing", 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * ANDROID_ID is written before the manager is built because the stored purchase keys and
	 * values depend on the id seen at construction, which is what separates device-a from device-b
	 * below; idle() then delivers the setup callback, which is why the first test expects
	 * "updated".
	 */
	IabManager manager(String androidId) {
		Secure.putString(host.getContentResolver(), Secure.ANDROID_ID, androidId);
		IabManager m = new IabManager(host, prefs, Settings.skus, Settings.publicKeys, host.getPackageName());
		idle();
		return m;
	}

	String last() {
		return host.calls.get(host.calls.size() - 1);
	}

	@Test
	public void purchaseIsStoredOnlyWhenPaidAndOnlyForThisDevice() {
		IabManager a = manager("device-a");
		assertEquals("updated", last());
		a.purchaseItem("unlock_all");
		idle();
		assertFalse(a.getPurchaseState("unlock_all"));
		// Without allowNextPurchase the launch does not complete, so nothing is stored, and the
		// manager does not claim a result for request 1001.
		assertFalse(a.handleActivityResult(1001, Activity.RESULT_OK, new Intent()));
		// a purchase whose payload was not made here is not stored
		a.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"),
				new Purchase("unlock_all", IabManager.getDeviceId36("x") + "0", "token"));
		assertFalse(a.getPurchaseState("unlock_all"));

		// Lets the following purchaseItem succeed, which is the path that reports "ok unlock_all"
		// and stores the item; remove_ads stays false because only the bought SKU is written.
		IabHelper.allowNextPurchase();
		a.purchaseItem("unlock_all");
		idle();
		assertEquals("ok unlock_all", last());
		assertTrue(a.getPurchaseState("unlock_all"));
		assertFalse(a.getPurchaseState("remove_ads"));

		IabManager b = manager("device-b");
		assertFalse(b.getPurchaseState("unlock_all"));
		// device a's stored value does not decode on device b
		prefs.edit().putString(b.mAESObfuscator.obfuscate(b.mDeviceId + "unlock_all", b.mObfuscateKey),
				prefs.getString(a.mAESObfuscator.obfuscate(a.mDeviceId + "unlock_all", a.mObfuscateKey), "")).commit();
		// Even under b's own key the value copied from a reads false, while a new manager for
		// device-a still reads true, so the stored entry persists in the shared prefs and only
		// decodes with the matching device id.
		assertFalse(b.getPurchaseState("unlock_all"));
		assertTrue(manager("device-a").getPurchaseState("unlock_all"));
	}

	@Test
	public void purchaseAfterDisposeIsNotLaunched() {
		IabManager m = manager("device-a");
		m.dispose();
		m.purchaseItem("unlock_all");
		idle();
		// After dispose, purchaseItem reports through the not-launched callback instead of
		// throwing.
		assertEquals("not launched", last());
	}

	@Test
	public void promoCodesAreRefusedAndBlankIgnored() {
		IabManager m = manager("device-a");
		// Callbacks made during setup are skipped by recording the list size first.
		int before = host.calls.size();
		// Each code gets a fresh dialog; its text is typed into the licensecode field and the
		// newest dialog's positive button is clicked.
		for (String code : new String[] { "  ", "ab12c", "ABCDEFGHIJKLMNOPQRSTUVWXYZ" }) {
			((EditText) IabManager.showPromoCodeDialog(host, m).findViewById(R.id.licensecode)).setText(code);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		// Three codes give only two callbacks because the whitespace-only code produces none; both
		// other codes are refused, and neither unlocks anything.
		assertEquals(List.of("promo false", "promo false"), host.calls.subList(before, host.calls.size()));
		assertFalse(m.getPurchaseState("unlock_all"));
	}
}
