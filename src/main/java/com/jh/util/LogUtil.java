/*
 * println writes at info level under the tag JH, and error writes at error level under the
 * caller's tag.
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	private static final LogUtil INSTANCE = new LogUtil();

	public static void println(String message) {
		// String.valueOf turns a null message into the text null.
		Log.i("JH", String.valueOf(message));
	}

	/**
	 * The context is ignored, and every call returns the same instance.
	 */
	public static LogUtil getInstance(Context context) {
		return INSTANCE;
	}

	public void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
