/*
 * One shared instance owns a news folder under the cache directory. getFile only builds a URL's
 * path, callers write and read the file, and getFileCacheSize and clear go over whatever the
 * folder holds.
 */
package com.jh.news.view.imageloader;

import android.content.Context;

import com.jh.util.BaseEncrypt;

import java.io.File;

/**
 * Files kept per URL (images, article pages) in the app's cache directory, one file per URL
 * named by the URL's MD5.
 */
public class FileCache {

	private static FileCache mInstance;

	private File cacheDir;

	private FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "news");
		cacheDir.mkdirs();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context, so the singleton does not hold an activity alive.
			mInstance = new FileCache(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * The URL's file; it may not exist yet.
	 */
	public File getFile(String url) {
		// Created again on each call in case the cache directory was removed after construction.
		cacheDir.mkdirs();
		return new File(cacheDir, BaseEncrypt.encryptMD5(url));
	}

	/**
	 * Bytes of all cached files.
	 */
	public long getFileCacheSize() {
		long size = 0;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only the folder's top-level entries are counted.
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * Deletes all cached files.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
