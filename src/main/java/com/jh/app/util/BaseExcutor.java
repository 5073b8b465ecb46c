/*
 * Runs each task in three steps. prepareTask runs on the calling thread, doTask runs on a shared
 * worker pool, and exactly one result callback is posted to the main thread.
 */
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a BaseTask: prepareTask on the caller, doTask on a worker, then success(), fail(message)
 * or, for a cancelled task, cancel() on the main thread.
 */
public class BaseExcutor {

	/**
	 * A cached pool shared by all tasks: it adds threads as needed and reuses idle ones.
	 */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final BaseTask task;

	public BaseExcutor(BaseTask task) {
		this.task = task;
	}

	/**
	 * prepareTask runs synchronously before doTask is queued, so a loading dialog is already up
	 * when the work starts.
	 */
	public void execute(Void... params) {
		task.prepareTask(params);
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Runnable done;
				try {
					task.doTask();
					done = new Runnable() {
						@Override
						public void run() {
							// Cancellation is checked on the main thread after doTask returns, so
							// a cancelled task gets cancel() in place of success(); a task that
							// throws gets fail() even when cancelled.
							if (task.isCancel()) {
								task.cancel();
							} else {
								task.success();
							}
						}
					};
				} catch (final RuntimeException e) {
					// A JHException carries a message meant for the user. Any other runtime
					// exception has its stack trace printed and is reported with toString(), which
					// is its class name plus its message.
					if (!(e instanceof JHException)) {
						e.printStackTrace();
					}
					done = new Runnable() {
						@Override
						public void run() {
							task.fail(e instanceof JHException ? e.getMessage() : e.toString());
						}
					};
				}
				MAIN.post(done);
			}
		});
	}
}
