/*
 * Decodes a picture file, scales it to the asked size and writes it as a PNG in the cache
 * directory; when decoding or writing fails it gives back the input path.
 */
package com.jh.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaled copies of pictures, for icons.
 */
public class CommonImageFactory {

	/**
	 * The path of a copy of the picture at path scaled to width x height, in the app's cache
	 * directory; the original path when it can't be read as a picture.
	 */
	public static String compressPic(int width, int height, String path, Context context) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		// The file name joins the source name and the size, so a.jpg at 48 by 48 becomes
		// a.jpg_48x48; each size gets its own file, and a repeat call overwrites it.
		File scaled = new File(context.getCacheDir(), new File(path).getName() + "_" + width + "x" + height);
		try {
			FileOutputStream out = new FileOutputStream(scaled);
			try {
				Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return path;
		}
		return scaled.getAbsolutePath();
	}
}
