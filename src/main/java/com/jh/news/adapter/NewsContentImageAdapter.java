/*
 * Pager adapter over a fixed list of prebuilt views. Each position adds and removes the same view
 * instance, and the view itself serves as the page's key, so the list must not change while the
 * pager uses it.
 */
package com.jh.news.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of images: page i is the given view i; for an article's images it shows image URL i,
 * which the screen loads into it.
 */
public class NewsContentImageAdapter extends PagerAdapter {

	private List<? extends View> views;

	public NewsContentImageAdapter(List<? extends View> views, List<String> paths) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
