/*
 * Keeps one Toast for the whole app and shows it from any thread by posting to the main looper. A
 * new text therefore replaces the toast on screen instead of queuing behind it.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One reusable toast; show() may be called from any thread.
 */
public class BaseToast {

	private static BaseToast instance;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Context context;
	private String text;
	private Toast toast;

	public static synchronized BaseToast getInstance(Context context, String text) {
		if (instance == null) {
			instance = new BaseToast();
		}
		// The application context is kept when there is one, so the shared instance does not hold
		// on to an activity.
		instance.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		instance.text = text;
		return instance;
	}

	public static BaseToast getInstance(Context context, int resId) {
		return getInstance(context, context.getString(resId));
	}

	public void show() {
		// Copied before posting, because another getInstance call may change the fields before the
		// runnable runs.
		final Context c = context;
		final String t = text;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// The Toast is built once, with the first context posted; later calls only change
				// its text and show it again.
				if (toast == null) {
					toast = Toast.makeText(c, t, Toast.LENGTH_SHORT);
				} else {
					toast.setText(t);
				}
				toast.show();
			}
		});
	}
}
