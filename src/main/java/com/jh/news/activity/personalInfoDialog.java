/*
 * Dialog in the process_dialog style with the personal_info_dialog layout. Every constructor
 * chains to the four-argument one, which applies the cancelable flag after init has made touches
 * outside close it.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.jh.news.R;

/**
 * dialog for showing personal info
 * 
 */
public class personalInfoDialog extends Dialog {
	private Context mContext;

	public personalInfoDialog(Activity context) {
		this(context, "", false);
	}

	public personalInfoDialog(Activity context, String message) {
		this(context, message, false);
	}

	public personalInfoDialog(Activity context, boolean cancable) {
		this(context, "", cancable);
	}

	public personalInfoDialog(Activity context, String message, boolean cancalble) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.personal_info_dialog);
		
		// Stores the application context rather than the activity.
		mContext = context.getApplicationContext();

		init(context);
		setCancelable(cancalble);
	}

	private void init(Activity context) {
		setCanceledOnTouchOutside(true);
	}

	public void setProgressStyle(int styleSpinner) {
	}
}
