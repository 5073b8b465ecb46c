/*
 * Supplies a plain ListView as the pullable content for PullToRefreshBase and reports whether that
 * list sits at its top or bottom edge, which the base class checks before it lets a pull start. An
 * optional image can be wired to jump the list back to row 0.
 */
package com.jh.news.view.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top, with an optional back-to-top button.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Giving the list the standard android.R.id.list id lets code that looks the list up by
		// that id find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// With no adapter, an empty adapter or no child laid out yet, there is nothing to scroll,
		// so a pull is allowed at once.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// Ready only when row 0 is the first visible row and its top is not above the top padding.
		// For example, with padding 0 a child at top 0 passes, while a child at top -5 is partly
		// scrolled off and fails.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// This mirrors the pull-down check: the adapter's last row must be visible and its bottom
		// must end inside the bottom padding.
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	/**
	 * A tap on the view scrolls the list back to its first row.
	 */
	public void setBackToTopView(ImageView backToTop) {
		backToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRefreshableView().setSelection(0);
			}
		});
	}
}
