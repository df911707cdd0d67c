/*
 * Decodes Base64 text with Android's decoder and its DEFAULT flags.
 */
package com.dornemex.eas.eclite.ui.utils;

public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
