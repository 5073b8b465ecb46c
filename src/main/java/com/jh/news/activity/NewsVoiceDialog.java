/*
 * Shows the news_voice_dialog layout as a modal dialog with two buttons whose captions and click
 * handlers callers set; unlike NewsDialog, it has no message text. Touching outside never closes
 * it, and the constructor flag decides whether the back key can.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

public class NewsVoiceDialog extends Dialog {

	private Context mContext;
	private TextView mMessage;
	private Button mLeftButton;
	private Button mRightButton;

	public NewsVoiceDialog(Context context, boolean cancalble) {
		// setContentView must run before init so findViewById can find both buttons.
		super(context, R.style.process_dialog);
		setContentView(R.layout.news_voice_dialog);
		mContext = context.getApplicationContext();
		init(context);
		setCancelable(cancalble);
	}

	private void init(Context context) {
		setCanceledOnTouchOutside(false);
		mLeftButton = (Button) findViewById(R.id.news_dialog_conform);
		mRightButton = (Button) findViewById(R.id.news_dialog_cancel);
	}

	public void setProgressStyle(int styleSpinner) {
	}


	
	/**
	 * No handler is attached by this class, so a button does nothing until the caller sets a
	 * listener.
	 */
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
