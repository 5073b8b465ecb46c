/*
 * Reports true only for Environment.MEDIA_MOUNTED, so a read-only mount or a missing card gives
 * false.
 */
package com.jh.persistence.file;

import android.os.Environment;

/**
 * The state of the external storage.
 */
public class ExternalStorageState {

	/** True when the external storage is mounted for writing. */
	public static boolean canWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
