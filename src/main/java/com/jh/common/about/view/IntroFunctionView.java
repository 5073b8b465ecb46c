package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jh.common.test.R;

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
		LayoutInflater.from(getContexts()).inflate(R.layout.common_about_layout_child_items, this, true);
	}
}
