/*
 * Encrypts a string with triple DES and returns one Base64 line, or null on any failure.
 */
package com.cyvolio.crystalandroid.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * 3DES 加密，结果为 Base64 字符串
 */
public class DES3Utils {
	private static final String ALGORITHM = "DESede";
	private static final byte[] KEY = "cyv0lio#crystal$pwd!2016".getBytes();

	public static String encryptMode(String src) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
			// The UTF-8 bytes are padded to whole 8-byte blocks, e.g. 5 bytes encrypt to 8 and 8
			// bytes to 16.
			return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Every error is caught, a null src included, so callers must handle a null result.
			return null;
		}
	}
}
