/*
 * Holds the app's fixed backend ids and source, and one shared application context. The eagerly
 * built singleton has no context until setContext is called, and every method that reads the
 * package, the version, the download folder or the assets fails before then.
 */
package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's identity at the backend and its context.
 */
public class AppSystem {

	/** The app's id at the backend. */
	private static final String APP_ID = "8c2f7d4e-5b1a-4f3e-9d6c-2a7b9e0f1c3d";
	/** The id of this app package at the backend. */
	private static final String APP_PACKAGE_ID = "3e9a1b7c-6d2f-4c8e-a5b0-7f1d2e3c4b5a";
	/** Where this copy of the app was published. */
	private static final String APP_SOURCE = "android";

	private static final AppSystem INSTANCE = new AppSystem();

	/**
	 * Null until setContext; every method that uses it depends on that call having happened first.
	 */
	private Context context;

	public static AppSystem getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppId() {
		return APP_ID;
	}

	public String getAppPackageId() {
		return APP_PACKAGE_ID;
	}

	/** The token the app starts with, before the backend hands one out. */
	public String getAccessToken() {
		return "";
	}

	public String getRefreshToken() {
		return "";
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getVersionCode() {
		try {
			// The version code is returned as text; a package the manager cannot find gives "0".
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public String getAppSource() {
		return APP_SOURCE;
	}

	/** True when a SIM card is ready to send messages. */
	public boolean isCanUseSim(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as no usable SIM.
		return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The folder downloaded packages go to. */
	public String getDownloadPath() {
		// The external files folder can be unavailable, in which case the getExternalFilesDir call
		// gives null, and internal storage is used instead. mkdirs leaves an existing folder as it
		// is.
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The text of the first tag element in assets/file, or null when there is none. */
	public String readXMLFromAssets(String file, String tag) {
		try {
			InputStream in = context.getAssets().open(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Walks the whole document and stops at the first matching start tag, so later
				// elements with the same tag are never read.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
						// nextText returns the element's text; an element with child elements
						// makes the parser throw, which is logged and gives null.
						return parser.nextText();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset gives null without logging.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
