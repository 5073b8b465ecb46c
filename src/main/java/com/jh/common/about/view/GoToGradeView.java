/*
 * A row that opens the app's market page for the current package name, and shows a toast when no
 * app can handle that link.
 */
package com.jh.common.about.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.jh.app.util.BaseToast;

/**
 * An about-screen row that opens this app's page in the app market, to rate it.
 */
public class GoToGradeView extends CommonView {

	public GoToGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		inflateRow();
	}

	/**
	 * The listener is a public field and is never attached here; the host must pass it to
	 * setOnClickListener.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The package name comes from the row's context, so the link points at whichever app
			// hosts the row.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getContexts().getPackageName()));
			// NEW_TASK lets the link start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContexts().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				BaseToast.getInstance(getContexts(), "没有找到应用市场").show();
			}
		}
	};
}
