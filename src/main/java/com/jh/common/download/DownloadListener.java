/*
 * DownloadService posts these on the main thread: the total once, a running total after each
 * buffer, then one of success or failed, and nothing at all after a stop.
 */
package com.jh.common.download;

/**
 * Hears a download on the main thread: its size, its progress, then success or failure.
 */
public interface DownloadListener {

	/**
	 * Gets HttpURLConnection's content length, which is -1 when the server sends none or the
	 * length does not fit an int.
	 */
	void setDownAllSize(float downLoadAllSize);

	/**
	 * A running total of bytes written so far, not the size of the last chunk.
	 */
	void setDownloadedSize(float downloadedSize);

	void success(String srcUrl, String saveLocation);

	/**
	 * e is an IOException carrying the status for any non-200 reply, or any other exception from
	 * connecting, reading or writing.
	 */
	void failed(String srcUrl, Exception e);
}
