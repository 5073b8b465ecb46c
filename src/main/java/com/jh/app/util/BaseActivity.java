/*
 * Base class for the app's screens. It holds one ProgressDialog, created on the first showLoading
 * and reused for every later message. It also sends toasts through the shared BaseToast and runs
 * each task with a new BaseExcutor.
 */
package com.jh.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Root of every screen: a loading dialog, toasts and tasks. Subclasses set their content and
 * then call init().
 */
public abstract class BaseActivity extends Activity {

	private ProgressDialog loading;

	public abstract void init();

	public void showToast(String message) {
		BaseToast.getInstance(this, message).show();
	}

	public void excuteTask(BaseTask task) {
		new BaseExcutor(task).execute(null);
	}

	public void showLoading() {
		showLoading("加载中...");
	}

	/**
	 * Package-private so that BaseActivityTask can pass its own message. Nothing is shown once the
	 * activity is finishing, since its window is going away.
	 */
	void showLoading(String message) {
		if (isFinishing()) {
			return;
		}
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		loading.setMessage(message);
		loading.show();
	}

	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
