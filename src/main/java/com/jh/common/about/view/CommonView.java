package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A row of the about and settings screens: a subclass inflates its row layout into itself in
 * initView(), called by its constructors, and shows the title given with setTitles().
 */
public abstract class CommonView extends RelativeLayout {

	private String titles;

	public CommonView(Context context) {
		super(context);
	}

	public CommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void initView();

	public Context getContexts() {
		return getContext();
	}

	/** The row's icon; 0 keeps the icon of the layout. */
	public int getDrawIds() {
		return 0;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}
}
