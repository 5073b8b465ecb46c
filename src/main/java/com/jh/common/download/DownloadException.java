/*
 * Thrown by DownloadService.executeAdvanceDownloadTask when the task list is full; it carries only
 * the user-facing message.
 */
package com.jh.common.download;

import com.jh.exception.JHException;

/**
 * A download that could not be started.
 */
public class DownloadException extends JHException {

	public DownloadException(String message) {
		super(message);
	}
}
