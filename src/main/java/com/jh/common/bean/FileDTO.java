/*
 * Setter-only upload chunk, sent inside FileUploadDTO.
 */
package com.jh.common.bean;

/**
 * One piece of an uploaded file: where it starts, the file's size, its Base64 data and name.
 */
public class FileDTO {

	/**
	 * StartPosition is the chunk's offset and FileSize is the whole file's length. For example,
	 * the second 4096-byte chunk of a 10000-byte file has StartPosition 4096 and FileSize 10000.
	 */
	private long StartPosition;
	private long FileSize;
	private boolean IsClient;
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(long startPosition) {
		StartPosition = startPosition;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		IsClient = isClient;
	}

	public void setFileDataFromPhone(String fileDataFromPhone) {
		FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		UploadFileName = uploadFileName;
	}
}
