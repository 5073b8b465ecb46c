/*
 * Shows a full-screen splash dialog as soon as it is built and keeps it until destroy() is called,
 * for at least SLEEP_TIME. A pooled task sleeps, then posts MESSAGE_FINISH_LOADING every
 * SLEEP_TIME_INTERNAL while bIsLoading holds. The handler dismisses only once the flag is false.
 */
package com.jh.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.jh.news.NewsApplication;
import com.jh.news.R;

import java.util.concurrent.RejectedExecutionException;

public class WelcomeActivity extends Dialog{
	
	public static final int MESSAGE_FINISH_LOADING = 0;
	public static final int SLEEP_TIME = 1000 ;
	public static final int SLEEP_TIME_INTERNAL = 200 ;
	private boolean bIsLoading = true;
	
	public WelcomeActivity(Context context) {
		super(context, R.style.welcome);
		setContentView(R.layout.welcome);
		show();
		// mHandler is already set here, since field initializers run before the constructor body.
		loadWelcomePage( mHandler );
	}
	
	/**
	 * Built without a Looper argument, so it binds to the constructing thread's looper, which must
	 * exist.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch( msg.what){
			case MESSAGE_FINISH_LOADING:
				if( !bIsLoading){
					try{
						dismiss();
					}catch ( Exception e ){
						e.printStackTrace();
					}
				}
				break;
			}
        };
	};
	
	public void destroy(){
		// Clearing the flag lets the next message dismiss the dialog and ends the background loop.
		bIsLoading = false;
	};
	
	/**
	 * 加载启动页
	 * 
	 * @param handler
	 */
	private void loadWelcomePage(final Handler handler) {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep( SLEEP_TIME );
				Message msg = new Message();
				msg.what = MESSAGE_FINISH_LOADING;
				handler.sendMessage(msg);
				while( bIsLoading ){
					try {
						Thread.sleep( SLEEP_TIME_INTERNAL );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Posts only when no finish message is pending, so the loop never piles them
					// up.
					if(!handler.hasMessages(MESSAGE_FINISH_LOADING)){
						Message msg1 = new Message();
						msg1.what = MESSAGE_FINISH_LOADING;
						handler.sendMessage(msg1);
					}
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps key presses from Dialog's own handling.
		return false;
	}
}
