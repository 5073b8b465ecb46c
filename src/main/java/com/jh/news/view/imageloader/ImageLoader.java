/*
 * load checks MemoryCache on the calling thread. On a miss, a pool of three threads reads the
 * FileCache file, downloading it first if absent, then decodes it, stores it in memory and posts
 * it to the main thread. mViewUrls records the latest URL per view, and the posted bitmap is
 * applied only while it still matches. delete and clearCache drop entries from both caches.
 */
package com.jh.news.view.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from their URLs in ImageViews: the placeholder at once, then the picture from
 * the MemoryCache, the FileCache or over HTTP, read off the UI thread. A recycled view shows
 * only the picture of the URL it was last given.
 */
public class ImageLoader {

	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Shared by all loaders, so at most three pictures are read or downloaded at once and further
	 * requests queue.
	 */
	private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

	/**
	 * The URL each view was last given.
	 */
	private static final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Shows the placeholder (0 for none), then the URL's picture; a null or empty URL leaves the
	 * placeholder.
	 */
	public static void load(Context context, final ImageView imageView, final String url,
			int placeholderRes) {
		// Set before any lookup, so a reused view stops showing its previous picture at once.
		imageView.setImageResource(placeholderRes);
		if (TextUtils.isEmpty(url)) {
			// Forgets the view's old URL, so a load for it that is still running will not replace
			// the placeholder.
			mViewUrls.remove(imageView);
			return;
		}
		// Must be recorded before the task is queued, because the main-thread check compares
		// against this entry.
		mViewUrls.put(imageView, url);
		final MemoryCache memoryCache = MemoryCache.getInstance(context);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final File file = FileCache.getInstance(context).getFile(url);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = readBitmap(url, file);
				if (loaded == null) {
					// On failure the placeholder stays and nothing is cached, so the next load
					// tries again.
					return;
				}
				memoryCache.put(url, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// For example, a row view is given URL a, then URL b, before a finishes.
						// When a's bitmap arrives the map holds b, so it is dropped.
						if (url.equals(mViewUrls.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the URL's picture from both caches.
	 */
	public static void delete(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		MemoryCache.getInstance(context).delete(url);
		// Deletes the file if it exists, so the next load downloads it again.
		FileCache.getInstance(context).getFile(url).delete();
	}

	/**
	 * Empties the memory and the file cache.
	 */
	public void clearCache() {
		MemoryCache.getInstance(context).clear();
		FileCache.getInstance(context).clear();
	}

	/**
	 * The cached file's picture, downloading it first when absent; null when it cannot be had.
	 */
	private static Bitmap readBitmap(String url, File file) {
		if (!file.exists()) {
			File part = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				// Any other status gives null and writes no file.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// Written aside and renamed, so a file in the cache is always complete.
				part = File.createTempFile("image", ".part", file.getParentFile());
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				// After a successful rename the part file no longer exists, so the delete in
				// finally only removes a leftover from a failed copy or rename.
				part.renameTo(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (part != null) {
					part.delete();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// Also reached when the file was already cached. decodeFile returns null for a file that
		// is not a readable image, which load treats as failure.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
