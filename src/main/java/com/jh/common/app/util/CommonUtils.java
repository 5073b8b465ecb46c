/*
 * Static helpers with no shared state: they format sizes and counts for display, launch an
 * installed package, build a download's save path and mask a bitmap. Only getSaveFilePath reads
 * AppSystem.
 */
package com.jh.common.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jh.common.app.application.AppSystem;

import java.io.File;

/**
 * Helpers of the app centre: sizes and counts as text, starting an installed app, where a
 * downloaded package goes, and icons with round corners.
 */
public class CommonUtils {

	/** A size in bytes as text, e.g. "200.00KB"; "未知" for null. */
	public static String getFileSize(Long size) {
		if (size == null) {
			return "未知";
		}
		// The limits are powers of two: 1023 stays "1023B", 1024 becomes "1.00KB", and 1536000
		// gives 1536000 / 1048576 = 1.46, so "1.46MB".
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024.0);
		}
		return String.format("%.2fMB", size / 1024.0 / 1024.0);
	}

	/** A download count as text, e.g. "1520次下载", or "1.5万次下载" from ten thousand on. */
	public static String getDownlaodSize(long count) {
		if (count < 10000) {
			return count + "次下载";
		}
		// Rounded to one decimal: 10000 gives "1.0万次下载", and 15200 gives 1.52, shown as "1.5万次下载".
		return String.format("%.1f万次下载", count / 10000.0);
	}

	/** Starts the installed app; throws when the package has no launcher activity. */
	public static void startApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new ActivityNotFoundException(packageName);
		}
		// Without NEW_TASK, starting an activity from a context that is not an activity, such as
		// the application, throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The file in the download folder for the package at url, named after the url's last part;
	 * isApk makes sure the name ends in ".apk".
	 */
	public static String getSaveFilePath(String url, boolean isApk) {
		// Takes everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
		// url is kept. A url ending in "/game" with isApk gives "game.apk".
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (isApk && !name.endsWith(".apk")) {
			name = name + ".apk";
		}
		return new File(AppSystem.getInstance().getDownloadPath(), name).getAbsolutePath();
	}

	/** A copy of the bitmap with corners rounded by pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source pixels only
		// where the mask is opaque, so the corners of the ARGB_8888 output stay transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
