package com.jh.common.otherapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jh.common.app.application.AppSystem;
import com.jh.common.test.R;

/**
 * The opt-in offer of the 360 app store on the start and login screens.
 */
public class App360ShowView extends LinearLayout {

	/** Package of the 360 app store. */
	private static final String APP_STORE_PACKAGE = "com.qihoo.appstore";

	/** The user's opt-in (layout app360showlayout). */
	private CheckBox checkBox;

	/**
	 * The two-argument constructor lets the view be declared in a layout, as app360guidelayout
	 * does.
	 */
	public App360ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.app360showlayout, this, true);
		checkBox = (CheckBox) findViewById(R.id.app360_checkbox);
	}

	/** True when the 360 app store is not installed, so the offer may be shown. */
	public static boolean check360AppStore() {
		try {
			// A successful lookup means installed, so there is no offer; the lookup's
			// NameNotFoundException is the not-installed answer.
			AppSystem.getInstance().getContext().getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/** Whether to offer the store: it is not installed yet. */
	public boolean showView() {
		return check360AppStore();
	}

	public void changeCheckBoxStatus(boolean checked) {
		checkBox.setChecked(checked);
	}

	/**
	 * When the offer shows and is ticked, opens the store's page in the app market to install it,
	 * once: the box is unticked afterwards.
	 */
	public void checkDownLoad() {
		// Does nothing unless the view is visible and ticked.
		if (getVisibility() != VISIBLE || !checkBox.isChecked()) {
			return;
		}
		// Unticked before the activity starts, so a second call does nothing even when the market
		// could not be opened.
		checkBox.setChecked(false);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_STORE_PACKAGE));
		// NEW_TASK lets startActivity work even when the view's context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
