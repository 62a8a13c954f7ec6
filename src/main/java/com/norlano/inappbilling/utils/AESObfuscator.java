package com.norlano.inappbilling.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encoding of the strings IabManager keeps in SharedPreferences. The AES key and the IV both
 * come from PBKDF2 over applicationId + deviceId with the salt, so a value stored on one device
 * for one application does not decode on another. The IV is fixed per instance: the same input
 * always gives the same output, because results are also used as preference keys.
 */
public class AESObfuscator {

	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 1000;
	/** Put before key + original, so that a wrong key or foreign data is refused. */
	private static final String HEADER = "com.norlano.inappbilling.AESObfuscator|";

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
			byte[] material = factory.generateSecret(new PBEKeySpec(
					(applicationId + deviceId).toCharArray(), salt, ITERATIONS, 256)).getEncoded();
			mKey = new SecretKeySpec(Arrays.copyOfRange(material, 0, 16), "AES");
			mIv = new IvParameterSpec(Arrays.copyOfRange(material, 16, 32));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES is not available", e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, mKey, mIv);
		return cipher;
	}

	public String obfuscate(String original, String key) {
		try {
			byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("AES is not available", e);
		}
	}

	/**
	 * Returns the original string given to obfuscate with the same key, or throws if obfuscated
	 * was not made by this obfuscator with that key.
	 */
	public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.DEFAULT));
		String text = new String(plain, StandardCharsets.UTF_8);
		if (!text.startsWith(HEADER + key)) {
			throw new GeneralSecurityException("Not obfuscated with this key");
		}
		return text.substring(HEADER.length() + key.length());
	}

}
