/*
 * A loading dialog showing a single message line; every constructor funnels into the four-argument
 * one, defaulting to the loading string and to not cancelable.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jh.news.R;

public class ProgressDialog extends Dialog {
	private TextView mMessage;
	private Context mContext;
	public ProgressDialog(Context context) {
		this(context, context.getString(R.string.loading), false);
	}
	
	public ProgressDialog(Context context, String message) {
		this(context, message, false);
	}
	
	public ProgressDialog(Context context, boolean cancable) {
		this(context, context.getString(R.string.loading), cancable);
	}
	
	public ProgressDialog(Context context, String message, boolean cancalble) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.process_dialog);
		mContext = context;
		// init must run before setMessage, since it looks up the message view that setMessage
		// writes to.
		init(context);
		setMessage(message);
		setCancelable(cancalble);
		
	}
	
	private void init(Context context) {
		mContext = context;
		// Users cannot dismiss it by touching outside; the cancelable flag decides only whether
		// the back key cancels it.
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) findViewById(R.id.progress_dialog_message);
	}
	
	public void setProgressStyle(int styleSpinner){
	}


	public void setMessage(String string) {
		mMessage.setText(string);
	}

}
