/*
 * Delegates to BaseEncrypt, so every caller derives file names from the same digest.
 */
package com.jh.common.app.util;

import com.jh.util.BaseEncrypt;

/**
 * MD5 of texts, as names for downloaded files.
 */
public class Md5Util {

	/** Lower-case hex MD5 of the text. */
	public static String getMD5Str(String text) {
		return BaseEncrypt.encryptMD5(text);
	}
}
