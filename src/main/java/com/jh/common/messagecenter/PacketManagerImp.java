/*
 * A lazy singleton that keeps the application context; the context given on the first call is the
 * one used from then on. getAppStatus asks PackageManager for the package and fills an AppStatus,
 * and isNewest reads only its newest flag.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed packages: whether one is there and whether it has a given version.
 */
public class PacketManagerImp {

	private static PacketManagerImp instance;

	private final Context context;

	private PacketManagerImp(Context context) {
		// Keeps the application context, so an activity passed to getInstance is not held past the
		// call.
		this.context = context.getApplicationContext();
	}

	public static synchronized PacketManagerImp getInstance(Context context) {
		if (instance == null) {
			instance = new PacketManagerImp(context);
		}
		return instance;
	}

	/** True when the package is installed with at least that version code. */
	public boolean isNewest(String packageName, int versionCode) {
		return getAppStatus(packageName, versionCode).isNewest();
	}

	public AppStatus getAppStatus(String packageName, int versionCode) {
		AppStatus status = new AppStatus();
		try {
			// Flags 0 fetch only the basic info, which is enough for versionCode.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			status.exist = true;
			// The comparison is at-least: with 12 asked for, installed 12 is newest and installed
			// 11 is not.
			status.newest = info.versionCode >= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		// A missing package leaves both flags false, so isNewest is false for an app that is not
		// installed.
		return status;
	}

	/** Whether a package is installed, and whether it is at least the version asked about. */
	public static class AppStatus {

		/**
		 * Set only by getAppStatus, which as the outer class can write them directly.
		 */
		private boolean exist;
		private boolean newest;

		public boolean isExist() {
			return exist;
		}

		public boolean isNewest() {
			return newest;
		}
	}
}
