package com.jh.common.upload;

/**
 * An upload that could not be queued.
 */
public class UploadException extends Exception {
}
