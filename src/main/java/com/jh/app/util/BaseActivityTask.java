/*
 * BaseExcutor calls these hooks on a task that is tied to one BaseActivity and its shared loading
 * dialog.
 */
package com.jh.app.util;

/**
 * A task of a screen: its message shows while it runs; success dismisses it, fail(message)
 * dismisses it and shows the message.
 */
public abstract class BaseActivityTask extends BaseTask {

	private final BaseActivity activity;
	private final String loadingMessage;

	public BaseActivityTask(BaseActivity activity, String loadingMessage) {
		this.activity = activity;
		this.loadingMessage = loadingMessage;
	}

	@Override
	public void prepareTask(Void... params) {
		// A null message shows no dialog; success and fail still call hideLoading, which then does
		// nothing.
		if (loadingMessage != null) {
			activity.showLoading(loadingMessage);
		}
	}

	@Override
	public void success() {
		activity.hideLoading();
	}

	@Override
	public void fail(String result) {
		activity.hideLoading();
		// A null message only hides the dialog, with no toast.
		if (result != null) {
			activity.showToast(result);
		}
	}
}
