/*
 * Formats a time as a day label in the default time zone and encodes a bitmap as JPEG bytes.
 */
package com.jh.news.view.imageloader;

import android.graphics.Bitmap;

import com.jh.news.NewsApplication;
import com.jh.news.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Day labels of list rows, and a bitmap's bytes for upload.
 */
public class Utils {

	/**
	 * The today text for a time of today, else its day, e.g. 2024-03-07.
	 */
	public static String getStringTime(long ms) {
		// A new format is made on each call because SimpleDateFormat is not thread-safe. Both
		// dates use the same pattern, so comparing the strings compares calendar days.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String day = format.format(new Date(ms));
		if (day.equals(format.format(new Date()))) {
			return NewsApplication.getInstance().getString(R.string.today);
		}
		return day;
	}

	/**
	 * The bitmap as a JPEG of full quality.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG drops the alpha channel; quality 100 loses the least detail but gives the largest
		// output.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
