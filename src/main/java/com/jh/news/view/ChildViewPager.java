/*
 * Lets an inner ViewPager keep horizontal drags while it has a page to turn to in that direction,
 * and hands the drag to this pager once the inner one is at its first or last page.
 */
package com.jh.news.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the main screen's papers. A page holds a pager of its own (the hot spots), which
 * gets the horizontal drags while it can still turn that way.
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {
			ViewPager inner = (ViewPager) v;
			PagerAdapter adapter = inner.getAdapter();
			if (adapter != null) {
				// dx > 0 is a drag to the right, towards the previous page.
				int item = inner.getCurrentItem();
				// For example, an inner pager of 4 pages at item 3 gets a drag with dx < 0; 3 < 3
				// is false, so this pager turns instead.
				return dx > 0 ? item > 0 : item < adapter.getCount() - 1;
			}
		}
		// Any view other than an inner pager with an adapter gets ViewPager's own check.
		return super.canScroll(v, checkV, dx, x, y);
	}
}
