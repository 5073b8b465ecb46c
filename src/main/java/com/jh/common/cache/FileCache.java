/*
 * Maps a URL to a cache file named by its MD5, inside a folder per kind under the context's cache
 * directory. The same URL always gives the same path. It needs AppSystem's context, which
 * JHApplication.onCreate sets.
 */
package com.jh.common.cache;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;

import java.io.File;

/**
 * Where the common screens keep downloaded files: one stable file per URL in a folder of the
 * app's cache directory.
 */
public class FileCache {

	/** The kinds of cached files, each in its own folder. */
	public enum FileEnum {
		TEMP
	}

	/** The file for url in the folder of kind; the folder exists, the file may not yet. */
	public String getLocalFileAbsoluteName(String url, FileEnum kind) {
		// Each kind's folder is its lower-cased name, so TEMP maps to "temp".
		File dir = new File(AppSystem.getInstance().getContext().getCacheDir(), kind.name().toLowerCase());
		// mkdirs leaves an existing folder as it is, so every call can run it.
		dir.mkdirs();
		return new File(dir, Md5Util.getMD5Str(url)).getAbsolutePath();
	}
}
