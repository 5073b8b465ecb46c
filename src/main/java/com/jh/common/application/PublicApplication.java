/*
 * Installs a process-wide crash handler so that throwing ExitException from makeExitException ends
 * the app. The root activity is first brought to the front with the activities above it cleared,
 * then the handler finishes it and exits the process. Any other uncaught exception goes to the
 * handler that was installed before.
 */
package com.jh.common.application;

import android.app.Activity;
import android.content.Intent;

import com.jh.common.app.application.JHApplication;
import com.jh.exception.JHException;

public class PublicApplication extends JHApplication{

	private Activity activity;
	/**
	 * The CrashHandler is built before it is installed, so its defaultHandler captures the
	 * previous handler rather than itself.
	 */
	public void onCreate(){
		CrashHandler crashHandler = new CrashHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		super.onCreate();
	}
	public void setRootActivity(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * setRootActivity 方法，需要在退出时候调用此方法
	 */
	public void makeExitException(){
		if(this.activity != null){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, activity.getClass());
			activity.startActivity(intent);
		}
		throw new ExitException();
	}
	
	class ExitException extends JHException{
		Exception exception;
	}
	
	
	class CrashHandler implements Thread.UncaughtExceptionHandler{
		// 其他异常交给安装前的默认处理器（崩溃并报告）
		private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if(ex instanceof ExitException){
				if(activity != null)
					activity.finish();
				System.exit(0);
			} else if(defaultHandler != null){
				defaultHandler.uncaughtException(thread, ex);
			}
		}
		
	}
	
}
