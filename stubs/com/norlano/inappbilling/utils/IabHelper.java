// Stand-in for the Play in-app billing helper (IabHelper), which talks to the Play Store's billing
// service. That service is not part of this build, so this helper reaches no store: setup succeeds,
// the inventory holds no purchase and no listing, and a purchase flow ends unpaid. Only a test's
// own call to allowNextPurchase() lets the next purchase flow succeed. Results are reported on the
// main thread, as the real helper does.
package com.norlano.inappbilling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class IabHelper {

	static final int RESULT_OK = 0;
	static final int RESULT_UNPAID = 1;

	private static volatile boolean sAllowNextPurchase = false;

	final Handler mMainHandler = new Handler(Looper.getMainLooper());
	volatile boolean mSetupDone = false;
	volatile boolean mDisposed = false;
	boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** No store is reached, so neither the context nor the key is used. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Called only by tests: the next purchase flow succeeds, carrying the payload it is given. */
	public static void allowNextPurchase() {
		sAllowNextPurchase = true;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void checkReady(String operation) {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot " + operation);
		}
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up, so it cannot " + operation);
		}
	}

	void report(final Runnable call, IabResult result) {
		if (mDebugLog) {
			Log.d("IabHelper", result.toString());
		}
		mMainHandler.post(call);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot set up");
		}
		final IabResult result = new IabResult(RESULT_OK, "Setup successful");
		report(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(result);
			}
		}, result);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkReady("query the inventory");
		final IabResult result = new IabResult(RESULT_OK, "Inventory refresh successful");
		final Inventory inventory = new Inventory();
		report(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		}, result);
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkReady("launch a purchase flow");
		final IabResult result;
		final Purchase purchase;
		if (sAllowNextPurchase) {
			sAllowNextPurchase = false;
			result = new IabResult(RESULT_OK, "Purchase successful");
			purchase = new Purchase(sku, extraData, UUID.randomUUID().toString());
		} else {
			result = new IabResult(RESULT_UNPAID, "Purchase of " + sku + " not paid");
			purchase = null;
		}
		report(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		}, result);
	}

	/** No store activity is ever started, so no result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
	}

}
