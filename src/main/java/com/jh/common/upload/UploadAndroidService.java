/*
 * Drains the task queue that UpLoadService shares, using one worker thread. A start command spawns
 * a worker only when none is alive. The worker runs tasks until poll finds the queue empty, then
 * stops the service. Starts are not sticky, and binding is not offered.
 */
package com.jh.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;

/**
 * Runs the queued uploads of UpLoadService one after another on a worker thread, and stops
 * when the queue is empty.
 */
public class UploadAndroidService extends Service {

	private Thread worker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					BlockingQueue<Runnable> queue = UpLoadService.getInstance().getTaskQueue();
					for (Runnable task; (task = queue.poll()) != null;) {
						task.run();
					}
					stopSelf();
				}
			});
			worker.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
