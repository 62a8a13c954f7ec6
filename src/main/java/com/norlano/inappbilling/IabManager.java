/*
 * Manages unlocks for a list of in-app SKUs. It rebuilds the billing public key from seven key
 * parts and derives per-device ids from ANDROID_ID and fixed slices of those parts. It keeps each
 * SKU's unlocked state as encoded key/value pairs in SharedPreferences, and getPurchaseState reads
 * that state back with a fallback to a "_gen" entry. Unlocks come from a completed purchase with a
 * matching developer payload, the startup inventory query, a server check, or a code typed into
 * the promo dialog. Callbacks reach the activity by casting it to IabManagerInterface. Only the
 * constructor that takes a package id creates mHelper, which purchaseItem and handleActivityResult
 * need.
 */
package com.norlano.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlano.inappbilling.utils.AESObfuscator;
import com.norlano.inappbilling.utils.IabHelper;
import com.norlano.inappbilling.utils.IabResult;
import com.norlano.inappbilling.utils.Inventory;
import com.norlano.inappbilling.utils.Purchase;
import com.norlano.inappbilling.utils.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IabManager {

	private static final String TAG = "IabManager";
	private static final boolean DEBUG = false;

	private static final String VERSION = "MD5";

	/**
	 * Passed to launchPurchaseFlow; the purchase result comes back to the helper through
	 * handleActivityResult.
	 */
	private static final int REQUEST_CODE = 1001;

	/**
	 * Stays null with the Context-only constructor; the promo task's onPostExecute checks for null
	 * before calling back.
	 */
	Activity mActivity;
	Context mContext;
	SharedPreferences mPrefs;
	/**
	 * Order matters: index 0 is treated as the premium SKU in the promo flow, and
	 * generateLicenseCode indexes into this array.
	 */
	String[] mSkuArray;
	String mPackageid;

	IabHelper mHelper;

	/**
	 * Forces the id to exactly 36 chars. Longer ids are cut; shorter ones are padded with the tail
	 * of the digit string, starting at the id's length. For example, a 30-char id gets "123456"
	 * appended.
	 */
	static String getDeviceId36(String deviceid) {

		return (deviceid.length() >= 36) ? deviceid.substring(0, 36)
				: deviceid
						+ ("012345678901234567890123456789123456"
								.substring(deviceid.length()));
	}

	/**
	 * Replaced from keys[0..6] in every constructor. Fixed slices of parts 1, 2, 4 and 5 (offsets
	 * up to 100) are also used, so those parts must be long enough or the constructor throws
	 * StringIndexOutOfBoundsException.
	 */
	private String BASE64_PUBLIC_KEY0 = "";
	String BASE64_PUBLIC_KEY1 = "";
	private String BASE64_PUBLIC_KEY2 = "";
	private String BASE64_PUBLIC_KEY3 = "";
	private String BASE64_PUBLIC_KEY4 = "";
	private String BASE64_PUBLIC_KEY5 = "";
	private String BASE64_PUBLIC_KEY6 = "";
	/**
	 * Repeating XOR pattern used by decodeBytes; each constructor sets element 2 before anything
	 * is decoded.
	 */
	private byte[] mXorCodes = new byte[] {0, 0, 0};
	private final String mObfuscateKeyDecodedPublicKey;

	/**
	 * XORs each byte in place with the pattern entry at i % 3 and returns the same array; running
	 * it twice restores the input.
	 */
	private byte[] decodeBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ mXorCodes[i % mXorCodes.length]);
		}
		return bytes;
	}

	/**
	 * Appends the decoded parts in order 0 to 6. If a part throws, the catch keeps what was
	 * appended so far. Only the package-id constructor uses the result; the other two discard it.
	 */
	private String getUnobfuscatePublicKey() {
		String Re = "";
		AESObfuscator obf = getObfuscatorPKey();
		try {
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY0,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY1,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY2,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY3,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY4,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY5,
					mObfuscateKeyDecodedPublicKey);
			Re += obf.unobfuscate(BASE64_PUBLIC_KEY6,
					mObfuscateKeyDecodedPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Re;
	}

	/**
	 * Prefix of every purchase preference key and the deviceid sent to the server; lookups
	 * recompute keys from it, so it must stay stable across runs.
	 */
	String mDeviceId;
	final String mObfuscateKey;
	AESObfuscator mAESObfuscator;

	private byte[] SALT;

	/**
	 * Hex-encodes the digest of the string's default-charset bytes as two lowercase digits per
	 * byte; for example, byte 0x0A becomes "0a". The result is 32 chars, or null if the digest
	 * cannot be created.
	 */
	static String md5(String string) {
		String result = null;
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance(VERSION);
			digest.reset();
			digest.update(string.getBytes());
			byte[] md5 = digest.digest();
			final int al = md5.length;
			final StringBuilder hex = new StringBuilder(al * 2);
			for (int i = 0; i < al; i++) {
				hex.append(Character
						.forDigit((md5[i] & 0xf0) >> 4, 16));
				hex.append(Character.forDigit(md5[i] & 0x0f,
						16));
			}
			result = hex.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Shows a cancelable dialog holding the promo-code layout and returns that layout. OK passes
	 * the trimmed, upper-cased text to manager.checkLicenseCode; blank input, or Cancel, just
	 * closes the dialog.
	 */
	public static View showPromoCodeDialog(final Activity activity,
			final IabManager manager) {
		System.out.println("entra");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getResources().getString(R.string.promocode_title))
				.setCancelable(true)
				.setIcon(R.drawable.ic_launcher);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.pref_promocode,(ViewGroup) activity.findViewById(R.id.layout_root_promocode));

		builder.setPositiveButton(activity.getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText editTxt = (EditText) layout.findViewById(R.id.licensecode);
						if (!editTxt.getText().toString().trim().equals("")) {
							manager.checkLicenseCode(editTxt.getText().toString().trim().toUpperCase());
						} // if
						dialog.cancel();
					} // method
				}) // click
				.setNegativeButton(activity.getResources().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.setView(layout).create();

		alert.show();

		return layout;

	}

	/**
	 * Checks a typed code off the UI thread. Codes longer than 20 chars are matched locally by
	 * verifyLicenseCode. Shorter codes must pass checkCRC and then go to the server, possibly once
	 * per SKU. A non-cancelable progress dialog stays up until the result is delivered.
	 */
	private static class ServletComunicationTaskPromoCode extends AsyncTask<String, Void, Integer> {

		final IabManager manager;
		private ProgressDialog mDialog;
		private final int MAX_TIME = 30;
		private Context mContext;

		public ServletComunicationTaskPromoCode(final IabManager manager, Context context) {
			this.manager = manager;
			mContext = context;
		}

		/**
		 * Takes the char at index 2 as the check char and removes it. Each remaining char is
		 * mapped to its index in a lookup string, then weighted and raised to a power, and the sum
		 * is reduced modulo that string's length. The code passes only if the sum equals the check
		 * char's index. Any exception, including a code shorter than 3 chars, yields false.
		 */
		boolean checkCRC(String licensecode) {
			int Re = -1;
			int[] weights = new int[] {};
			int[] exponents = new int[] {};

			String crc;
			try {
				// For example, "AB7CDE" gives check char "7" and remainder "ABCDE".
				crc = licensecode.substring(2, 3);
				licensecode = licensecode.substring(0, 2)
						+ licensecode.substring(3, licensecode.length());

				int[] chars = new int[licensecode.length()];
				int result = 0;

				Re = "".indexOf(crc);

				for (int i = 0; i < chars.length; i++) {
					chars[i] = "".indexOf(licensecode
							.substring(i, i + 1));
					result += weights[i]
							* Math.pow(chars[i], exponents[i]);
				}
				result %= "".length();
				return (result == Re);
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected Integer doInBackground(String... strings) {
			final int RE_FALIED = -1;
			final int RE_OK = 0;
			int Re = RE_FALIED;
			String promoCode = strings[0];
			try {
				if (promoCode.length() > 20) { // es un premium code puesto
												// a mano
					if (manager.verifyLicenseCode(promoCode, manager.mPackageid)) {
						Re = RE_OK;
					}
					// The 3-second sleep runs whether or not the code matched, so both outcomes
					// take equally long.
					Thread.sleep(3000);
				} else {
					if (checkCRC(promoCode)) {

						// Raw ANDROID_ID, sent as deviceidC. Its first 5 chars are part of the
						// expected reply hash, so a shorter id throws inside the call's try and
						// counts as no reply.
						String deviceid = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);

						boolean remove_del = false;
						boolean firstRequest = true;
						int skusLeft = 0;
						int currentsku = 0;

						// Each pass sends one request. With several SKUs (and index 0 not
						// "unlock_all"), the first pass asks with an empty account to learn how
						// many SKUs the code grants; otherwise it asks for mSkuArray[0] directly.
						// Later passes walk mSkuArray from index 0.
						while (true) {
							String accountname;
							String token;

							if (firstRequest) {
								if (manager.mSkuArray.length != 1 && !manager.mSkuArray[0].equals("unlock_all")) {
									// first request without SKU, the reply tells how many SKUs may be enabled
									token = "";
									accountname = "";
								} else { // Premium
									accountname = manager.mSkuArray[0];
									token = getToken(accountname);
								}
							} else {
								accountname = manager.mSkuArray[currentsku];
								token = getToken(accountname);
								// Reaching the last SKU sets remove_del, so this request is the
								// final pass.
								currentsku++;
								if (currentsku >= manager.mSkuArray.length) {
									remove_del = true;
								}
							}

							// The timestamp is sent in the URL and also hashed into the expected
							// reply, which ties a reply to this request.
							long currenttimestamp = Calendar.getInstance().getTimeInMillis();

							final String url = "http://www.vendor.example/android/oauth2callback/v2/verifypromocode.php"
									+ "?promocode="
									+ promoCode
									+ "" + accountname
									+ "&deviceid="
									+ manager.mDeviceId
									+ "&deviceidC="
									+ deviceid
									+ "&token=" + token
									+ "&package="
									+ manager.mPackageid
									+ "&timestamp=" + currenttimestamp;

							try {
								// The server's "result" string is compared with locally computed
								// MD5 values. Network or JSON failures are swallowed below and
								// change nothing on this pass.
								String value = Common.callServer(url).getString("result");

								if (accountname.equals("")) {

									// The count reply matches the hash ending in "-count" for some
									// count from 2 to the SKU count. For example, with 3 SKUs, a
									// reply equal to the hash ending "-2" sets skusLeft to 2. If
									// nothing matches, skusLeft stays 0 and later passes run
									// through every SKU.
									for (int count = 2; count < manager.mSkuArray.length + 1; count++) {
										if (md5(
												deviceid.substring(0, 5)
														+ "" + currenttimestamp
														+ accountname
														+ manager.mPackageid.substring(7, manager.mPackageid
																.length()) + String.valueOf(-count)).equals(value)) {
											skusLeft = count;
											break;
										}
									}

								} else if (md5(
										deviceid.substring(0, 5)
												+ "" + currenttimestamp
												+ accountname
												+ manager.mPackageid.substring(7, manager.mPackageid
														.length()) + "0")
										.equals(value)) {
									// A reply ending in "0" grants this SKU. The loop stops after
									// the first request (the single or premium case) or once the
									// granted count is used up.
									Re = RE_OK;
									enablePurchaseForSKU(accountname);
									skusLeft--;

									if (firstRequest || skusLeft <= 0) {
										remove_del = true;
									}

								} else if (firstRequest && manager.mSkuArray.length == 1) {
									// A single-SKU code that the server rejects ends the loop
									// immediately.
									remove_del = true;
								}

							} // Common.callServer
							catch (Exception e) {
							}

							if (remove_del) {
								break;
							}
							firstRequest = false;

						} // foreach accounts

					}
				}
			} // checkPromoCode
			catch (InterruptedException e) {
			}
			return Re;
		}

		/**
		 * Writes both the main entry and the "_gen" entry with the encoded value sku+"_1", which
		 * getPurchaseState and getPurchaseVerifyState both accept.
		 */
		void enablePurchaseForSKU(String sku) {
			SharedPreferences.Editor ed = manager.mPrefs.edit();
			ed.putString(manager.mAESObfuscator.obfuscate(manager.mDeviceId + sku, manager.mObfuscateKey), manager.mAESObfuscator.obfuscate(sku + "_1", manager.mObfuscateKey));
			ed.putString(manager.mAESObfuscator.obfuscate(manager.mDeviceId + sku + "_gen", manager.mObfuscateKey), manager.mAESObfuscator.obfuscate(sku + "_1", manager.mObfuscateKey));
			ed.commit();
		}

		/**
		 * Returns the billing token saved for this SKU, URL-encoded, or an empty string when none
		 * is stored.
		 */
		String getToken(String accountname) {
			String token = "";
			try {
				token = URLEncoder.encode(manager.mPrefs.getString("token_" + accountname, ""), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			return token;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (mDialog != null) {
					mDialog.cancel();
				}
			} catch (Exception e) { }
			if (manager.mActivity != null) {
				((IabManagerInterface) manager.mActivity).onIabPromocodeVerified(result== 0);	
			}
		
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(mContext);
			mDialog.setTitle(mContext.getResources().getString(R.string.promocode_verifiying));
			mDialog.setMessage(mContext.getResources().getString(R.string.promocode_wait));
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.show();
		}
	}

	/**
	 * Returns at once; the outcome arrives later through onIabPromocodeVerified.
	 */
	public void checkLicenseCode(String promoCode) {

		new ServletComunicationTaskPromoCode(this, mContext).execute(promoCode);

	}

	/**
	 * Builds an MD5 from slices of key parts 3, 2 and 5, the given id and mSkuArray[i]. Passing
	 * ANDROID_ID here reproduces the mDeviceId part of verifyLicenseCode's input, but with no
	 * package id between.
	 */
	public String generateLicenseCode(String deviceId, int i) {
		String device = deviceId + BASE64_PUBLIC_KEY2.substring(80, 90)
				+ BASE64_PUBLIC_KEY5.substring(80, 90);

		return md5(BASE64_PUBLIC_KEY3.substring(0, 10) + device
				+ BASE64_PUBLIC_KEY2.substring(0, 10)
				+ BASE64_PUBLIC_KEY5.substring(0, 10) + mSkuArray[i]);

	}

	/**
	 * With deviceId set to ANDROID_ID and touch set to the package id, this yields the same string
	 * verifyLicenseCode compares against for SKU i.
	 */
	public String generateLicenseCode(String deviceId, int i, String touch) {
		String licensecode = deviceId + BASE64_PUBLIC_KEY2.substring(80, 90)
				+ BASE64_PUBLIC_KEY5.substring(80, 90) + touch;
		return md5(BASE64_PUBLIC_KEY3.substring(0, 10) + licensecode
				+ BASE64_PUBLIC_KEY2.substring(0, 10)
				+ BASE64_PUBLIC_KEY5.substring(0, 10) + mSkuArray[i]);
	}

	/**
	 * Fills fields from the arguments and derives the ids, but creates no IabHelper, so purchase
	 * calls need the package-id constructor.
	 */
	public IabManager(Activity activity, Context context, SharedPreferences prefs,
			String[] itemArray, String[] keys, boolean TrialMode) {

		mActivity = activity;
		mContext = context;
		mPackageid = mContext.getPackageName();
		mPrefs = prefs;
		mSkuArray = itemArray;
		// Must run before any decodeBytes call, since decoding reads this pattern.
		mXorCodes[2] = (byte) 0x4C;
		mObfuscateKeyDecodedPublicKey = new String(decodeBytes(new byte[] {}));

		BASE64_PUBLIC_KEY0 = keys[0];
		BASE64_PUBLIC_KEY1 = keys[1];
		BASE64_PUBLIC_KEY2 = keys[2];
		BASE64_PUBLIC_KEY3 = keys[3];
		BASE64_PUBLIC_KEY4 = keys[4];
		BASE64_PUBLIC_KEY5 = keys[5];
		BASE64_PUBLIC_KEY6 = keys[6];

		SALT = BASE64_PUBLIC_KEY4.substring(80, 100).getBytes();
		mDeviceId = Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID)
				+ BASE64_PUBLIC_KEY2.substring(80, 90)
				+ BASE64_PUBLIC_KEY5.substring(80, 90);
		mObfuscateKey = Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID)
				+ BASE64_PUBLIC_KEY5.substring(80, 85);
		mAESObfuscator = new AESObfuscator(SALT, mContext.getPackageName(),
				mDeviceId);
		getUnobfuscatePublicKey();

	}

	/**
	 * Same as the first constructor but leaves mActivity null, so the promo task skips its
	 * activity callback.
	 */
	public IabManager(Context context, SharedPreferences prefs,
			String[] itemArray, String[] keys, boolean TrialMode) {

		mContext = context;
		mPackageid = mContext.getPackageName();
		mPrefs = prefs;
		mSkuArray = itemArray;
		mXorCodes[2] = (byte) 0x4C;
		mObfuscateKeyDecodedPublicKey = new String(decodeBytes(new byte[] {}));

		BASE64_PUBLIC_KEY0 = keys[0];
		BASE64_PUBLIC_KEY1 = keys[1];
		BASE64_PUBLIC_KEY2 = keys[2];
		BASE64_PUBLIC_KEY3 = keys[3];
		BASE64_PUBLIC_KEY4 = keys[4];
		BASE64_PUBLIC_KEY5 = keys[5];
		BASE64_PUBLIC_KEY6 = keys[6];

		SALT = BASE64_PUBLIC_KEY4.substring(80, 100).getBytes();
		mDeviceId = Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID)
				+ BASE64_PUBLIC_KEY2.substring(80, 90)
				+ BASE64_PUBLIC_KEY5.substring(80, 90);
		mObfuscateKey = Secure.getString(mContext.getContentResolver(),
				Secure.ANDROID_ID)
				+ BASE64_PUBLIC_KEY5.substring(80, 85);
		mAESObfuscator = new AESObfuscator(SALT, mContext.getPackageName(),
				mDeviceId);
		getUnobfuscatePublicKey();

	}

	/**
	 * Uses the activity as context and takes the package id explicitly; that id goes into promo
	 * URLs and license hashes. It is the only constructor that builds mHelper, and on successful
	 * setup it queries inventory and SKU details for every SKU.
	 */
	public IabManager(Activity activity, SharedPreferences prefs,
			String[] itemArray, String[] keys, String packageid) {

		mActivity = activity;
		mContext = activity;
		mPrefs = prefs;
		mSkuArray = itemArray;
		mPackageid = packageid;
		mXorCodes[2] = (byte) 0x4C;
		mObfuscateKeyDecodedPublicKey = new String(decodeBytes(new byte[] {}));

		BASE64_PUBLIC_KEY0 = keys[0];
		BASE64_PUBLIC_KEY1 = keys[1];
		BASE64_PUBLIC_KEY2 = keys[2];
		BASE64_PUBLIC_KEY3 = keys[3];
		BASE64_PUBLIC_KEY4 = keys[4];
		BASE64_PUBLIC_KEY5 = keys[5];
		BASE64_PUBLIC_KEY6 = keys[6];

		SALT = BASE64_PUBLIC_KEY4.substring(80, 100).getBytes();
		mDeviceId = Secure.getString(mContext.getContentResolver(),Secure.ANDROID_ID)
					+ BASE64_PUBLIC_KEY2.substring(80, 90)
					+ BASE64_PUBLIC_KEY5.substring(80, 90);
		mObfuscateKey = Secure.getString(mContext.getContentResolver(),Secure.ANDROID_ID)
				+ BASE64_PUBLIC_KEY5.substring(80, 85);

		mAESObfuscator = new AESObfuscator(SALT, mContext.getPackageName(),mDeviceId);
		
		String key = getUnobfuscatePublicKey();

		mHelper = new IabHelper(mContext, key);
		mHelper.enableDebugLogging(DEBUG);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					List<String> moreSkus = new ArrayList<String>();
					for (int i = 0; i < mSkuArray.length; i++) {
						moreSkus.add(mSkuArray[i]);
					}
					// If queryInventoryAsync throws, there is no inventory update for this run.
					try {
						mHelper.queryInventoryAsync(true, moreSkus,
								mGotInventoryListener);
					} catch (Exception e) { }
				}
			}
		});

	}

	/**
	 * Created by a field initializer, which runs before the constructor body, so it is non-null
	 * when setup finishes. For each SKU: an owned purchase with a matching payload is stored
	 * locally; an owned purchase with a bad payload, or no purchase, triggers a server check when
	 * the SKU is not unlocked yet. It then caches the SKU's price and finally notifies the
	 * activity.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (!result.isFailure()) {

				for (int i = 0; i < mSkuArray.length; i++) {

					SkuDetails skudetails = inventory
							.getSkuDetails(mSkuArray[i]);

					if (inventory.hasPurchase(mSkuArray[i])) {

						Purchase purchase = inventory.getPurchase(mSkuArray[i]);
						String token = "";
						try {
							token = purchase.getToken();
						} catch (Exception e) {
						}

						if (!verifyDeveloperPayload(purchase)) {
							if (!getPurchaseState(mSkuArray[i])) {
								verifyOnNorlanoServer(mSkuArray[i], token);
							}

						} else {
							// Writes only when no entry exists, leaving stored entries unchanged.
							if (mPrefs.getString(mAESObfuscator.obfuscate(mDeviceId+ mSkuArray[i], mObfuscateKey),"").equals("")) {
							SharedPreferences.Editor ed = mPrefs.edit();
							ed.putString(
									mAESObfuscator.obfuscate(mDeviceId + mSkuArray[i], mObfuscateKey),
									mAESObfuscator.obfuscate(mSkuArray[i]+ "_1", mObfuscateKey));
							ed.putString("token_" + mSkuArray[i], token);
							ed.commit();
							}
						}
					} else {
						// clean purchase
						if (!getPurchaseState(mSkuArray[i])) {
							// A null token makes verifyOnNorlanoServer fall back to the token
							// saved under "token_" + sku.
							verifyOnNorlanoServer(mSkuArray[i], null);
						}
					}

					if (skudetails != null) {
						String p = skudetails.getPrice();
						if (p != null) {
							// The price is stored under a key equal to the SKU and rewritten only
							// when it changed.
							if (!p.equals(mPrefs.getString(mSkuArray[i], ""))) {
								SharedPreferences.Editor ed = mPrefs.edit();
								ed.putString(mSkuArray[i], p);
								ed.commit();
							}
						}
					}

				}
				((IabManagerInterface) mActivity).onIabPreferencesUpdated();

			} // result
		}
	};

	/**
	 * A count of 5 means every launch attempt threw.
	 */
	void buyCallIsDid(int tries) {
		if (tries >= 5) {
			((IabManagerInterface) mActivity).onIabPurchaseNotLaunched();
		}
	}

	/**
	 * Launches the purchase flow with up to 5 attempts, 1 second apart, and returns how many
	 * attempts failed. The payload is the 36-char id plus a 32-char MD5 (68 chars), the layout
	 * verifyDeveloperPayload splits at index 36.
	 */
	private static class ServletComunicationTask extends AsyncTask<String, Void, Integer> {

		final IabManager aqMgr;

		public ServletComunicationTask(IabManager aqMgs) {
			this.aqMgr = aqMgs;
		}

		@Override
		protected Integer doInBackground(String... sKus) {
			String deviceid32 = getDeviceId36(aqMgr.mDeviceId);
			String payload = deviceid32+ md5(deviceid32+ aqMgr.BASE64_PUBLIC_KEY1.substring(80,100) + sKus[0]);

			boolean r = true;
			int runlaunchPurchaseCount = 0;
			while (r && (runlaunchPurchaseCount < 5)) {

				try {
					try {
						aqMgr.mHelper.launchPurchaseFlow(aqMgr.mActivity,sKus[0], REQUEST_CODE,aqMgr.mPurchaseFinishedListener,payload);

						r = false;

					} catch (Exception e) {
						runlaunchPurchaseCount++;
						Thread.sleep(1000);
					}

				} catch (Exception e) {
				}

			}

			return runlaunchPurchaseCount;
		}

		@Override
		protected void onPostExecute(Integer runlaunchPurchaseCount) {
			aqMgr.buyCallIsDid(runlaunchPurchaseCount);
		}
	}

	/**
	 * Its fields are set by verifyOnNorlanoServer before execute. It returns 0 when the server
	 * reply matches the expected hash and 1 on a mismatch or any error.
	 */
	static class ServletComunicationTaskNORLANOVerification extends
			AsyncTask<String, Void, Integer> {

		final IabManager aqMgr;
		String token;
		String sku;
		String deviceid;
		String packageid;

		public ServletComunicationTaskNORLANOVerification(IabManager aqMgs) {
			this.aqMgr = aqMgs;
		}

		@Override
		protected Integer doInBackground(String... sKus) {
			int re = 0;

			String query = "" + this.sku + "&deviceid=" + this.deviceid
					+ "&token=" + this.token + "&package=" + this.packageid;

			try {
				String value = Common.callServer(query).getString("result");

				// The expected reply is the MD5 of the first 5 chars of the device id, the first
				// 10 chars of the token, and "0". The caller starts this task only with tokens
				// longer than 9 chars.
				if (!md5(
						deviceid.substring(0, 5) + token.substring(0, 10) + "0")
						.equals(value)) {
					re = 1;
				}

			} catch (Exception e) {
				re = 1;
			}

			return re;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Records the result, then increments the per-SKU attempt counter on success or
			// failure alike.
			aqMgr.purchaseNORLANOVerificationResult(result, sku);

			
			try {
				int timesIverifyed = aqMgr.mPrefs.getInt("verifyOnNorlanoServerRequestForSKU_"+sku, 0);
				
				SharedPreferences.Editor ed = aqMgr.mPrefs.edit();
				ed.putInt("verifyOnNorlanoServerRequestForSKU_"+sku, timesIverifyed + 1);
				ed.commit();
				
			} catch (Exception e) {
			}
			
		}

	}

	/**
	 * Result 0 writes only the main entry, not "_gen". Other results write nothing but still
	 * notify; if the cast or callback throws, the exception is swallowed.
	 */
	public void purchaseNORLANOVerificationResult(int result, String sku) {

		SharedPreferences.Editor ed = mPrefs.edit();
		if (result == 0) {
			ed.putString(mAESObfuscator.obfuscate(mDeviceId+sku, mObfuscateKey), mAESObfuscator.obfuscate(sku+"_1", mObfuscateKey));
		}

		ed.commit();
		
		try {
			((IabManagerInterface) mActivity).onIabPreferencesUpdated();
		} catch (Exception e) {}	
		
	}

	/**
	 * A request runs while the stored counter is 3 or less. The counter rises in onPostExecute, so
	 * a SKU gets at most four server requests across runs. A URL-encoded token shorter than 10
	 * chars fails at once without a request, and the counter does not change.
	 */
	public void verifyOnNorlanoServer(String sku, String token_) {

		
		final int TIME_TO_VERIFY = 3; // tries
		int timesIverifyed = mPrefs.getInt("verifyOnNorlanoServerRequestForSKU_"+sku, 0);
		
		if (timesIverifyed <= TIME_TO_VERIFY) {

			String skus[] = new String[] { sku };
			ServletComunicationTaskNORLANOVerification connection = new ServletComunicationTaskNORLANOVerification(this);

			connection.sku = sku;
			connection.deviceid = mDeviceId;
			connection.packageid = mPackageid;
			try {
				connection.token = URLEncoder.encode(
						(token_ == null) ? mPrefs.getString(
								"token_" + sku, "") : token_, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				connection.token = "";
			} // catch
			if (connection.token.length() > 9) { // 10 digits token minimun
													// size
				connection.execute(skus);
			} else {
				this.purchaseNORLANOVerificationResult(1, sku);
			}

		}
	}

	AESObfuscator getObfuscatorPKey() {

		String key = new String(decodeBytes(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
		key = key.substring(0, 20);

		return new AESObfuscator(key.getBytes(),
				new String(decodeBytes(new byte[] {})),
				new String(decodeBytes(new byte[] {})));

	}

	/**
	 * True when the main entry decodes to exactly sku+"_1"; for example, "pro" needs "pro_1". An
	 * absent entry, a different value or a decode error falls back to the "_gen" entry.
	 */
	public boolean getPurchaseState(String sku) {
		boolean re = true;
		String store = mPrefs.getString(mAESObfuscator.obfuscate(mDeviceId + sku, mObfuscateKey),"");

		if (!store.equals("")) {

			try {
				String store1 = mAESObfuscator.unobfuscate(store, mObfuscateKey);
				if (store1.indexOf(sku) == 0) {
					if (store1.substring(sku.length()).equals("_1")) {
						return true;
					}
				}
			} catch (Exception e) {
			}

			re = getPurchaseVerifyState(sku);
		} else {
			
			
			re = getPurchaseVerifyState(sku);
		}

		return re;
	}

	/**
	 * Same check on the "_gen" entry, which only enablePurchaseForSKU and verifyLicenseCode write;
	 * false when it is absent or does not match.
	 */
	public boolean getPurchaseVerifyState(String sku) {
		boolean re = false;
		String store = mPrefs.getString(mAESObfuscator.obfuscate(mDeviceId + sku + "_gen", mObfuscateKey),"");

		if (!store.equals("")) {
			try {
				String store1 = mAESObfuscator.unobfuscate(store, mObfuscateKey);
				if (store1.indexOf(sku) == 0) {
					if (store1.substring(sku.length()).equals("_1")) {
						return true;
					}
				}
			} catch (Exception e) {
			}

		}

		return re;
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {

		// The first check splits the payload at index 36 (id, then hash). If that fails, the
		// second check takes the last 32 chars as the hash and everything before them as the id. A
		// 68-char payload from purchaseItem passes the first check.
		boolean verify = true;
		String payload = p.getDeveloperPayload();

		String deviceid32 = payload.substring(0, 36);

		String generatedPayload;
		String generatedPayload32;

		generatedPayload = md5(deviceid32
				+ BASE64_PUBLIC_KEY1.substring(80, 100) + p.getSku());
		generatedPayload32 = payload.substring(36);

		if (!generatedPayload.equals(generatedPayload32)) {
			try {
				generatedPayload32 = payload.substring(0, payload.length() - 32);

				generatedPayload = md5(generatedPayload32
						+ BASE64_PUBLIC_KEY1.substring(80, 100) + p.getSku());
				generatedPayload32 = payload.substring(payload.length() - 32);

				if (!generatedPayload.equals(generatedPayload32)) {
					verify = false;
				}

			} catch (Exception e) {
				verify = false;
			}

		}

		return verify;

	} // verifyDeveloperPayload

	/**
	 * Compares the code with each SKU's expected MD5. Every matching SKU gets both the main and
	 * "_gen" entries, and the method returns true if any SKU matched.
	 */
	public boolean verifyLicenseCode(String licensecode, String packageid) {

		boolean valid = false;
		for (int i = 0; i < mSkuArray.length; i++) {
			String sku = mSkuArray[i];

			String code = md5(BASE64_PUBLIC_KEY3.substring(0, 10) + mDeviceId
					+ packageid + BASE64_PUBLIC_KEY2.substring(0, 10)
					+ BASE64_PUBLIC_KEY5.substring(0, 10) + sku);

			if (code.equals(licensecode)) {

				SharedPreferences.Editor ed = mPrefs.edit();
				ed.putString(mAESObfuscator.obfuscate(mDeviceId + sku, mObfuscateKey),
						mAESObfuscator.obfuscate(sku + "_1", mObfuscateKey));
				ed.putString(
						mAESObfuscator.obfuscate(mDeviceId + sku + "_gen",mObfuscateKey),
						mAESObfuscator.obfuscate(sku + "_1", mObfuscateKey));

				ed.commit();

				valid = true;

			} // if
		} // foreach

		return valid;

	} // verifyLicenseCode

	/**
	 * Needs mHelper from the package-id constructor; returns the helper's answer on whether it
	 * handled the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		return mHelper.handleActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Saves the payload under "payload"; the task rebuilds the same value before launching the
	 * flow.
	 */
	public void purchaseItem(String item) {

		try {
			String deviceid32 = getDeviceId36(mDeviceId);

			String payload = deviceid32
					+ md5(deviceid32 + BASE64_PUBLIC_KEY1.substring(80, 100)
							+ item);

			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString("payload", payload);
			ed.commit();

		} catch (Exception e) {

		}

		String[] sKus = new String[] { item };
		ServletComunicationTask connection = new ServletComunicationTask(this);
		connection.execute(sKus);

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failed purchases are ignored. A payload mismatch stores only the token, leaving the SKU
		// to the server check on a later inventory query. A match stores the unlock and the token
		// and notifies onIabPurchaseOk.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (!result.isFailure()) {

				if (!verifyDeveloperPayload(purchase)) {
					try {

						String token = purchase.getToken();

						SharedPreferences.Editor ed = mPrefs.edit();
						ed.putString("token_" + purchase.getSku(), token);
						ed.commit();
					} catch (Exception e) {
					}

				} else {

					String sku = purchase.getSku();

					if (sku.equals(mSkuArray[0])) {
					}

					String dev32 = "";
					try {
						dev32 = purchase.getToken();
					} catch (Exception e) {
					}

					SharedPreferences.Editor ed = mPrefs.edit();
					ed.putString(
							mAESObfuscator.obfuscate(mDeviceId + sku, mObfuscateKey),
							mAESObfuscator.obfuscate(sku + "_1", mObfuscateKey));
					ed.putString("token_" + sku, dev32);
					ed.commit();
					((IabManagerInterface) mActivity).onIabPurchaseOk(sku);
				} // else
			} // if
		} // method
	}; // listener

	/**
	 * Releases the helper if present and clears the field; mHelper is not recreated afterwards.
	 */
	public void dispose() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

}
