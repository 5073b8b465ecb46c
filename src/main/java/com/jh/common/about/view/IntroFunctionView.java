/*
 * A row that only inflates the common row layout; it defines no click behaviour of its own.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The function-introduction row of the about screen.
 */
public class IntroFunctionView extends CommonView {

	public IntroFunctionView(Context context) {
		super(context);
		initView();
	}

	public IntroFunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		inflateRow();
	}
}
