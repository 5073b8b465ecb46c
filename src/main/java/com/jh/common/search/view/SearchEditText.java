/*
 * getInstance makes a new wrapper on each call, holding only the activity. startSoundSearch builds
 * a free-form recognition intent, checks that some app can handle it and starts it for a result;
 * this class never sees the result.
 */
package com.jh.common.search.view;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.jh.app.util.BaseToast;
import com.jh.news.activity.SearchEditTextActivity;

/**
 * Spoken input: starts the speech recognizer for the activity, whose onActivityResult gets the
 * candidates under request code SearchEditTextActivity.SEARCH_RESULT.
 */
public class SearchEditText {

	private final Activity activity;

	private SearchEditText(Activity activity) {
		this.activity = activity;
	}

	public static SearchEditText getInstance(Activity activity) {
		// Returns a new object on every call; nothing is shared between calls.
		return new SearchEditText(activity);
	}

	/** Starts the recognizer; without one, says so. */
	public void startSoundSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜索的内容");
		// A null result means no installed app handles the intent; checking first avoids an
		// ActivityNotFoundException from startActivityForResult.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			BaseToast.getInstance(activity, "没有找到语音识别程序").show();
			return;
		}
		activity.startActivityForResult(intent, SearchEditTextActivity.SEARCH_RESULT);
	}
}
