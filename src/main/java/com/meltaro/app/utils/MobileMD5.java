/*
 * Hashes the string's bytes in the given charset to 32 lowercase hex characters.
 */
package com.meltaro.app.utils;

import java.security.MessageDigest;

public class MobileMD5 {

	/** 返回小写十六进制的MD5 */
	public static String encrypt(String str, String charset) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(charset))) {
				// The mask keeps negative bytes positive, so -1 becomes ff, and %02x pads 10 to
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
