/*
 * Hands the application object to AppSystem as its context as soon as the process starts.
 */
package com.jh.common.app.application;

import android.app.Application;

/**
 * Base of the app's Application: makes it the context of AppSystem.
 */
public class JHApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
	}
}
