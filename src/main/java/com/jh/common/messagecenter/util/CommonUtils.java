/*
 * Stateless static helpers. The two ActivityManager queries look at a snapshot of running services
 * and of the top task. readMsg and fileSave share one private file through Java serialization and
 * are synchronized on the class, so within this process a save and a read never overlap. readMsg
 * returns null both when no file exists and when the file cannot be read, so callers cannot tell
 * the two apart.
 */
package com.jh.common.messagecenter.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jh.common.messagecenter.RegeditMessageInfo;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the message centre: running services and activities, and the private file of the
 * registered apps.
 */
public class CommonUtils {

	private static final String APPS_FILE = "messagecenter_apps";

	/** True when a service of that class name is running. */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; matching is on the full class name, so
		// pass getName, not the simple name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the front task is an activity of that package. */
	public static boolean isActivityRunning(String packageName, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched, so true means the package is in front, not merely running.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getPackageName().equals(packageName);
	}

	/** The registered apps saved last, or null when none were saved. */
	@SuppressWarnings("unchecked")
	public static synchronized ArrayList<RegeditMessageInfo> readMsg(Context context) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(APPS_FILE));
			try {
				// The cast only checks that the object is an ArrayList; element types are not
				// checked here.
				return (ArrayList<RegeditMessageInfo>) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// A missing file is the normal first-run case and returns null, the same as a read
			// failure.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static synchronized void fileSave(List<RegeditMessageInfo> apps, Context context) {
		try {
			// MODE_PRIVATE without append overwrites, so each save replaces the whole list.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(APPS_FILE, Context.MODE_PRIVATE));
			try {
				// Copied into an ArrayList so the saved object has the type readMsg casts to,
				// whatever kind of List the caller passed.
				out.writeObject(new ArrayList<RegeditMessageInfo>(apps));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Errors are only logged; the caller is not told that the save failed.
			e.printStackTrace();
		}
	}
}
