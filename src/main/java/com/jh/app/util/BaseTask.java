/*
 * Base for a unit of work with callbacks: subclasses must implement doTask, while prepareTask,
 * success, fail and cancel default to doing nothing, and a private flag records cancellation.
 */
package com.jh.app.util;

import android.content.Context;

import com.jh.exception.JHException;

/**
 *本类主要用于不同步骤(方法)执行时弹出进度框下的耗时操作,
 *需要在BaseExcutor类中有相应方法回调,详细说明见各方法注释
 */
public abstract class BaseTask {

	/**
	 * Set only through cancelTask and read through isCancel; nothing here clears it once it is
	 * set.
	 */
	private boolean canceled = false;

	/**
	 * 
	 * @param params
	 *            doInBackground 参数
	 * @see BaseExcutor#execute(Void...) ;
	 */
	public void prepareTask(Void... params) {
	};

	/**
	 * for BaseExcutor 所在线程
	 */
	public abstract void doTask() throws JHException;

	/**
	 * 成功结束时的回调
	 */
	public void success() {
	};

	/**
	 * 失败时的回调
	 */
	public void fail(String result) {
	};

	/**
	 * An empty hook; calling it does not set the cancel flag, only cancelTask does.
	 */
	public void cancel() {
	};

	/**
	 * 取消Task
	 */
	public void cancelTask() {
		setCancle(true);
	}

	private void setCancle(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCancel() {
		return canceled;
	}

	/** 表示dialog消失的时候,是否取消对应的任务 */
	public boolean isCancelAtDialogDismiss() {
		return false;
	}

	public Context getContext() {
		return null;
	}
}
