/*
 * Creates an empty file at a given path, making any missing parent folders first.
 */
package com.jh.persistence.file;

import java.io.File;
import java.io.IOException;

/**
 * Files on the external storage.
 */
public class FileUtil {

	/** The file at that path, created with its folders when missing. */
	public static File createSdcardFile(String path) {
		File file = new File(path);
		// A bare file name has no parent, so no folders are made.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// An existing file is left as it is. A failure is only printed and the File is still
			// returned, so a caller cannot assume the file exists.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
