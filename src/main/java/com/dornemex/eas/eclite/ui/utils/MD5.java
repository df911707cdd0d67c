/*
 * Hashes text to an MD5 hex string.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String toMD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking with 0xff maps bytes to 0–255 and %02x pads to two digits, so byte -1
				// becomes "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected in practice.
			throw new IllegalStateException(e);
		}
	}
}
