/*
 * Inflates its layout into itself and keeps the inner App360ShowView. checkShowView sets the
 * offer's visibility and tick together from whether the store is installed. checkDownLoadApp hands
 * off to the inner view, which acts only when the offer is visible and ticked, so checkShowView
 * decides whether it can do anything.
 */
package com.jh.common.otherapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jh.common.test.R;

/**
 * A guide page (layout app360guidelayout) carrying the app-store offer at its bottom.
 */
public class App360GuideView extends FrameLayout {

	private App360ShowView showView;

	public App360GuideView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.app360guidelayout, this, true);
		showView = (App360ShowView) findViewById(R.id.app360guideview);
	}

	public void setBackGround(int resId) {
		setBackgroundResource(resId);
	}

	/** Shows the offer, ticked, when the store is not installed; hides it otherwise. */
	public void checkShowView() {
		boolean show = showView.showView();
		// Shown means ticked and hidden means unticked, so a hidden offer can never open the
		// market.
		showView.setVisibility(show ? VISIBLE : GONE);
		showView.changeCheckBoxStatus(show);
	}

	public void checkDownLoadApp() {
		showView.checkDownLoad();
	}
}
