/*
 * Stores the user's settings in the "user_setting" preferences. The picture mode is spread over
 * three separate keys, each holding its mode number or 0, so callers find the active mode by
 * checking which one is non-zero. The visit time and a one-week period decide the come-back
 * notification. Every write commits at once, so a value is readable as soon as its setter returns.
 */
package com.jh.news.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: the picture mode of articles (1 always, 3 never, 2 only on Wi-Fi; each
 * mode has its own key, 0 when unset), whether a subscription was sent, reading aloud, and the
 * last visit.
 */
public class UserSettingHelper {

	private static final String PREFERENCE = "user_setting";

	private static final String KEY_LOAD_IMAGE_ALWAYS = "loadImageAlways";

	private static final String KEY_LOAD_IMAGE_NO_ALWAYS = "loadImageNoAlways";

	private static final String KEY_LOAD_IMAGE_ONLY_WIFI = "loadImageOnlyWifi";

	private static final String KEY_SUBSCRIBE = "subscribe";

	private static final String KEY_AUTO_SPEECH = "autoSpeech";

	private static final String KEY_INTO_APP_TIME = "intoAppTime";

	/**
	 * A week in ms, the period of the come-back notification.
	 */
	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, and its success flag is ignored.
	 */
	private static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 1 when articles always load their pictures, else 0.
	 */
	public static int getLoadImageType_always(Context context) {
		// The three picture keys are independent, so setting one mode does not clear the others;
		// the setters must write 0 to the old keys.
		return get(context).getInt(KEY_LOAD_IMAGE_ALWAYS, 0);
	}

	public static void setLoadPicWhenReadNews_always(Context context, int type) {
		putInt(context, KEY_LOAD_IMAGE_ALWAYS, type);
	}

	/**
	 * 3 when articles never load their pictures, else 0.
	 */
	public static int getLoadImageType_noAlways(Context context) {
		return get(context).getInt(KEY_LOAD_IMAGE_NO_ALWAYS, 0);
	}

	public static void setLoadPicWhenReadNews_NoAlways(Context context, int type) {
		putInt(context, KEY_LOAD_IMAGE_NO_ALWAYS, type);
	}

	/**
	 * 2 when articles load their pictures only on Wi-Fi, else 0.
	 */
	public static int getLoadImageType_onlywifi(Context context) {
		return get(context).getInt(KEY_LOAD_IMAGE_ONLY_WIFI, 0);
	}

	public static void setLoadPicWhenReadNews_onlyWifi(Context context, int type) {
		putInt(context, KEY_LOAD_IMAGE_ONLY_WIFI, type);
	}

	/**
	 * Whether the subscription of a paper has been sent once.
	 */
	public static boolean isSubscribe(Context context) {
		// Unset reads as false, so a fresh install counts as not yet subscribed.
		return get(context).getBoolean(KEY_SUBSCRIBE, false);
	}

	public static void setSubscribe(Context context, boolean subscribe) {
		putBoolean(context, KEY_SUBSCRIBE, subscribe);
	}

	/**
	 * Whether an article is read aloud when it opens.
	 */
	public static boolean isAutoSpeech(Context context) {
		// Off by default; NewsContentActivity reads it before the automatic reading.
		return get(context).getBoolean(KEY_AUTO_SPEECH, false);
	}

	public static void setAutoSpeech(Context context, boolean autoSpeech) {
		putBoolean(context, KEY_AUTO_SPEECH, autoSpeech);
	}

	/**
	 * Records now as the time the user last left the main screen.
	 */
	public static void setCurrentIntoAppTime(Context context) {
		get(context).edit().putLong(KEY_INTO_APP_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * True when a week or more has passed since the recorded visit; false when none was
	 * recorded.
	 */
	public static boolean shouldSendNotification(Context context) {
		// 0 means no visit was recorded, and such a user is never notified.
		long time = get(context).getLong(KEY_INTO_APP_TIME, 0);
		// A visit recorded 8 days ago gives about 691,200,000 ms, at least WEEK, so this returns
		// true; one recorded 6 days ago returns false.
		return time != 0 && System.currentTimeMillis() - time >= WEEK;
	}
}
