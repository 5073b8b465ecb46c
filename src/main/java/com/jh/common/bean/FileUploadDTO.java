/*
 * Wraps one FileDTO chunk as the upload request's body.
 */
package com.jh.common.bean;

/**
 * Body of UploadFile.
 */
public class FileUploadDTO {

	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		FileDTO = fileDTO;
	}
}
