/*
 * Attached to a text field, it cuts off anything typed or pasted past max characters and shows a
 * toast giving the limit.
 */
package com.jh.app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Caps the input at max characters.
 */
public class MaxnumTextWatcher implements TextWatcher {

	private final int max;
	private final Context context;

	public MaxnumTextWatcher(int max, Context context) {
		this.max = max;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With max 10 and a paste that makes 12 characters, characters 10 and 11 are deleted. The
		// deletion calls this method again, but the length now equals max, so it does not loop.
		if (s.length() > max) {
			s.delete(max, s.length());
			BaseToast.getInstance(context, "最多输入" + max + "个字").show();
		}
	}
}
