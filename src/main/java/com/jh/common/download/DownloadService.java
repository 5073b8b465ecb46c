/*
 * Each request becomes a DownloadTask that is recorded in a shared list and queued on a pool of
 * five threads. isTaskFull and stopDownload look at the list, not the pool, so a task still
 * waiting for a thread counts toward the limit. A task removes itself from the list on every exit.
 * Stopping is cooperative: a volatile flag is checked before connecting, between buffers and after
 * the loop. Every callback posted to the main thread checks the flag again before it runs.
 */
package com.jh.common.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP into the given paths, at most five at a time (more wait their
 * turn), telling the listener on the main thread. A failed or stopped download leaves no file.
 */
public class DownloadService {

	/**
	 * Used both as the pool size and as the bound in isTaskFull, so changing it changes both.
	 */
	private static final int MAX_TASKS = 5;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever worker posts
	 * them.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static DownloadService instance;

	/**
	 * A fixed pool queues extra tasks without limit, so executeDownloadTask never blocks or
	 * refuses.
	 */
	private final ExecutorService workers = Executors.newFixedThreadPool(MAX_TASKS);
	/**
	 * Copy-on-write lets stopDownload remove entries while it iterates, and lets workers remove
	 * themselves at the same time, without ConcurrentModificationException.
	 */
	private final List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	/** Downloads url into savePath; listener may be null. */
	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		DownloadTask task = new DownloadTask(url, savePath, listener);
		// The task is added before it is queued, so isTaskFull counts it even before a thread
		// picks it up.
		tasks.add(task);
		workers.execute(task);
	}

	/** As executeDownloadTask, but refuses instead of waiting when five downloads are under way. */
	public void executeAdvanceDownloadTask(String url, String savePath, DownloadListener listener)
			throws DownloadException {
		// Counts every task still in the list; with five tracked, a sixth call throws and nothing
		// is queued.
		if (isTaskFull()) {
			throw new DownloadException("系统最多支持" + MAX_TASKS + "个下载任务，请稍后再试...");
		}
		executeDownloadTask(url, savePath, listener);
	}

	/** Stops the downloads of url; their listeners hear nothing more. */
	public void stopDownload(String url) {
		// Stops every task with that url, not only the first; the loop walks a snapshot, so
		// removing inside it is allowed.
		for (DownloadTask task : tasks) {
			if (task.url.equals(url)) {
				// The worker still removes itself in its finally block; removing an entry that is
				// already gone does nothing.
				task.stopped = true;
				tasks.remove(task);
			}
		}
	}

	public boolean isTaskFull() {
		return tasks.size() >= MAX_TASKS;
	}

	private class DownloadTask implements Runnable {

		private final String url;
		private final String savePath;
		private final DownloadListener listener;
		/**
		 * Volatile because the stopDownload caller writes it while the worker thread and the main
		 * thread read it.
		 */
		private volatile boolean stopped;

		DownloadTask(String url, String savePath, DownloadListener listener) {
			this.url = url;
			this.savePath = savePath;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Created outside the try so that both the catch and the stop path can delete it.
			File file = new File(savePath);
			HttpURLConnection connection = null;
			try {
				// A task stopped while it was still queued returns here without connecting; the
				// finally block still removes it from the list.
				if (stopped) {
					return;
				}
				connection = (HttpURLConnection) new URL(url).openConnection();
				// 20 s to connect and 30 s between reads; either timeout throws and goes through
				// the catch.
				connection.setConnectTimeout(20 * 1000);
				connection.setReadTimeout(30 * 1000);
				int code = connection.getResponseCode();
				// A non-200 status becomes an exception, so it takes the same delete-and-report
				// path as a network error.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + url);
				}
				// The value is final so the anonymous callback can capture it; an unknown length
				// arrives as -1.
				final float size = connection.getContentLength();
				tell(new Runnable() {
					@Override
					public void run() {
						listener.setDownAllSize(size);
					}
				});
				// getParentFile is null for a bare file name, and then no directories are made; if
				// mkdirs fails, FileOutputStream throws into the catch.
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					// The flag is read after each read and before the write, so at most one more
					// buffer of up to 8192 bytes is read after a stop and it is never written.
					for (int n; (n = in.read(buffer)) != -1;) {
						if (stopped) {
							break;
						}
						out.write(buffer, 0, n);
						done += n;
						// Each chunk gets its own final copy, so each callback reports the total
						// at its own moment; if every read fills the buffer, a 20000-byte body
						// reports 8192, 16384, 20000.
						final float downloaded = done;
						tell(new Runnable() {
							@Override
							public void run() {
								listener.setDownloadedSize(downloaded);
							}
						});
					}
				} finally {
					// Both streams are closed before the stopped check, so the file handle is
					// released before delete below.
					out.close();
					in.close();
				}
				// A stop during the last read lets the loop end normally, so the flag is checked
				// again here; the partial file is deleted and no callback is sent.
				if (stopped) {
					file.delete();
					return;
				}
				tell(new Runnable() {
					@Override
					public void run() {
						listener.success(url, savePath);
					}
				});
			} catch (final Exception e) {
				// Removes whatever was written, so a failure leaves no file at savePath, including
				// one that existed there before.
				file.delete();
				tell(new Runnable() {
					@Override
					public void run() {
						listener.failed(url, e);
					}
				});
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				// Runs on every exit, including the early return at the top, so the slot is freed
				// for isTaskFull.
				tasks.remove(this);
			}
		}

		/** Runs the callback on the main thread, unless there is no listener or the task stopped. */
		private void tell(final Runnable callback) {
			// A null listener makes every report a no-op, which is why the callbacks above call
			// listener without a check.
			if (listener == null) {
				return;
			}
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					// A stop can come after a callback was posted but before it runs; checking
					// here keeps a stopped task's listener silent.
					if (!stopped) {
						callback.run();
					}
				}
			});
		}
	}
}
