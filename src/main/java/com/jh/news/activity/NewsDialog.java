/*
 * Builds a modal two-button message dialog from the news_dialog layout. The four-argument
 * constructor does all the setup, and the shorter constructors pass an empty message and/or a
 * non-cancelable default to it. Callers then set the button captions and click listeners. This
 * class wires no click handling of its own to either button.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

public class NewsDialog extends Dialog {

	private Context mContext;
	private TextView mMessage;
	private Button mLeftButton;
	private Button mRightButton;

	public NewsDialog(Context context) {
		this(context, "", false);
	}

	public NewsDialog(Context context, String message) {
		this(context, message, false);
	}

	public NewsDialog(Context context, boolean cancable) {
		this(context, "", cancable);
	}

	/**
	 * setContentView must run before init so findViewById can locate the message view and buttons,
	 * and setMessage relies on mMessage having been set by init.
	 */
	public NewsDialog(Context context, String message, boolean cancalble) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.news_dialog);
		mContext = context.getApplicationContext();
		init(context);
		setMessage(message);
		setCancelable(cancalble);
	}

	/**
	 * Touching outside the dialog never closes it, whatever flag is passed; the cancelable flag
	 * only decides whether the back key can close it.
	 */
	private void init(Context context) {
		setCanceledOnTouchOutside(false);
		mMessage = (TextView) findViewById(R.id.news_dialog_message);
		
		mLeftButton = (Button) findViewById(R.id.news_dialog_conform);
		mRightButton = (Button) findViewById(R.id.news_dialog_cancel);
	}

	public void setProgressStyle(int styleSpinner) {
	}

	/**
	 * A null message leaves the current text unchanged, while an empty string clears it.
	 */
	public void setMessage(String string) {
		if (string != null) {
			mMessage.setText(string);
		}
	}
	
	public void setLeftButtonOnClickListener(View.OnClickListener listener){
		mLeftButton.setOnClickListener(listener);
	}
	public void setRightButtonOnClickListener(View.OnClickListener listener){
		mRightButton.setOnClickListener(listener);
	}
	public void setLeftMsg(String msg){
		mLeftButton.setText(msg);
	}
	public void setRightMsg(String msg){
		mRightButton.setText(msg);
	}
	
	
	
}
