/*
 * Keeps the first-run progress as an integer level and a flag in the "loading" preferences. load
 * is the gate callers use: it compares the stored level with 3 and opens the setup screen when it
 * is lower. The setters commit at once, so a value written by one screen is there for the next
 * screen's check.
 */
package com.jh.news.adapter;

import android.app.Activity;
import android.content.Context;

import com.jh.news.activity.LoadingActivity;

/**
 * How far the first-run setup has come, and whether the provinces and cities with papers have
 * been fetched. Levels: 0 first run, 2 guide seen, 3 one paper chosen, 4 papers chosen, 5 steady.
 */
public class LoadingHelper {

	private static final String PREFERENCE = "loading";

	private static final String KEY_LEVEL = "level";

	private static final String KEY_HAS_CITYS_PAPER_INFO = "hasCitysPaperInfo";

	/**
	 * Below level 3 no paper has been chosen yet: the setup screen opens (request 6000) and the
	 * caller may not go on.
	 */
	public static boolean load(Activity activity) {
		// Level 2 (guide seen) opens setup and returns false; level 3 or more returns true.
		if (getUserPreferences(activity) < 3) {
			LoadingActivity.show(activity);
			return false;
		}
		return true;
	}

	public static int getUserPreferences(Context context) {
		// An unset level reads as 0, the first run.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(KEY_LEVEL, 0);
	}

	public static void setUserPreferences(Context context, int level) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putInt(KEY_LEVEL, level).commit();
	}

	public static boolean getHasCitysPaperInfo(Context context) {
		// Unset reads as false, so the provinces and cities are fetched until a true is stored.
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(KEY_HAS_CITYS_PAPER_INFO,
				false);
	}

	public static void setHasCitysPaperInfo(Context context, boolean has) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_HAS_CITYS_PAPER_INFO, has).commit();
	}
}
