/*
 * Hashes a text's UTF-8 bytes with MD5 and spells the 16-byte digest out as hex. Both checked
 * exceptions are rethrown unchecked, since the MD5 algorithm and UTF-8 are both required on every
 * Java platform.
 */
package com.velviria.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * desc:MD5摘要<br/>
 */
public class EncryptMD5 {

	/**
	 * @return the MD5 digest of the text as 32 lower-case hex digits
	 */
	public static String setMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff" and byte 10
				// as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
