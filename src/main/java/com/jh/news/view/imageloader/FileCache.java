package com.jh.news.view.imageloader;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
			mInstance = new FileCache(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * The URL's file; it may not exist yet.
	 */
	public File getFile(String url) {
		cacheDir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					url.getBytes(StandardCharsets.UTF_8));
			return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bytes of all cached files.
	 */
	public long getFileCacheSize() {
		long size = 0;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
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
