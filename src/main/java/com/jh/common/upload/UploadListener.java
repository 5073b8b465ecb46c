/*
 * Callbacks for one upload: the byte counts for progress, then the uploaded path or the exception.
 */
package com.jh.common.upload;

/**
 * Hears an upload on the main thread: progress after each piece, then the file's URL or the
 * failure.
 */
public interface UploadListener {

	void setUploadedSize(long uploadedSize);

	void setUpAllSize(long allSize);

	void success(String filePath, String uploadPath);

	void failed(String filePath, Exception e);
}
