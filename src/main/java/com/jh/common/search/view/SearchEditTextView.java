/*
 * Inflates its layout into itself and wires three controls. The keyboard's search action and the
 * search button both call search, which trims the text and passes it to the callback. The delete
 * button only clears the text and tells the callback nothing. Until setSearchEditActivity is
 * called the callback is null and searches are dropped without notice.
 */
package com.jh.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.test.R;

/**
 * A search box (layout common_search_layout): the search button or the keyboard's search key
 * hands the typed text to the callback; the delete button clears it.
 */
public class SearchEditTextView extends LinearLayout {

	private EditText searchText;
	/**
	 * Null until setSearchEditActivity is called; search checks it before use.
	 */
	private treatResultCallBack callBack;

	/** Gets the text to search for. */
	public interface treatResultCallBack {
		void treatResult(String content);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_search_layout, this, true);
		searchText = (EditText) findViewById(R.id.common_search_auto_text_content);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false for any other action leaves
				// it to the EditText's usual handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.common_search_result).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		findViewById(R.id.common_search_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
	}

	/**
	 * The screen the box belongs to and the callback for its searches; the middle argument is
	 * not used.
	 */
	public void setSearchEditActivity(Activity activity, Object unused, treatResultCallBack callBack) {
		// The activity is not kept either; only the callback is stored, and a later call replaces
		// it.
		this.callBack = callBack;
	}

	private void search() {
		if (callBack != null) {
			// Trimmed, so "  tea " arrives as "tea" and blank input arrives as an empty string.
			callBack.treatResult(searchText.getText().toString().trim());
		}
	}
}
