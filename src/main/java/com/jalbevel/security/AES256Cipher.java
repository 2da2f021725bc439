package com.jalbevel.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) with a key made from the given key string by SHA-256. The output
 * is the random IV followed by the cipher text, in URL-safe Base64 without padding or line
 * breaks, so it can stand in a form body or a URL as it is.
 */
public class AES256Cipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_SIZE = 16;

	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public static String encode(String text, String key) throws Exception {

		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		byte[] result = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
		return Base64.encodeToString(result, BASE64_FLAGS);
	}

	public static String decode(String text, String key) throws Exception {

		byte[] data = Base64.decode(text, BASE64_FLAGS);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new IvParameterSpec(data, 0, IV_SIZE));
		return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), "UTF-8");
	}

	private static SecretKeySpec makeKey(String key) throws Exception {

		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(keyBytes, "AES");
	}
}
