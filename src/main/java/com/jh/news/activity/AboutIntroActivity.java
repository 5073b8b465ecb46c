/*
 * Opens a three-page introduction. Each page layout is inflated once in onCreate, and the
 * resulting view list goes to a pager adapter that adds and removes those same views as pages.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.jh.news.R;
import com.jh.news.adapter.NewsContentImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍: the about screen's introduction, three pages in a pager.
 */
public class AboutIntroActivity extends BaseActivity {
	/**
	 * The order of the array is the order of the pages.
	 */
	private static final int[] PAGES = { R.layout.activity_about_intro_0,
			R.layout.activity_about_intro_1, R.layout.activity_about_intro_2 };

	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AboutIntroActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_intro);
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int page : PAGES) {
			// Inflated without a parent, because the adapter attaches each view to the pager in
			// instantiateItem.
			views.add(inflater.inflate(page, null));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.activity_about_intro_viewpager);
		viewPager.setAdapter(new NewsContentImageAdapter(views, null));
	}
}
