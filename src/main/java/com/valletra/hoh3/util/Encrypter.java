/*
 * The output is the 12-byte IV followed by the cipher text, which ends with a 16-byte GCM tag.
 * encrypt builds that layout and decrypt reads it back from the same offsets.
 */
package com.valletra.hoh3.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM keyed with the SHA-256 of the key string. The random IV goes before the cipher text, and
 * decrypting with another key or damaged data throws.
 */
public class Encrypter {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call, so the same data and key give different output each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(data);
		// copyOf puts the IV first and pads the array to the full size. Example: 10 bytes of data
		// give 26 bytes from doFinal and 38 in all.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is read from the first 12 bytes; input shorter than that gives a negative length
		// and throws.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// SHA-256 gives 32 bytes, so the cipher uses a 256-bit AES key.
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
	}
}
