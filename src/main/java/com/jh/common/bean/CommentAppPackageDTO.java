/*
 * Wraps one CommentAppPackage in its CommentDTO field to form the request body.
 */
package com.jh.common.bean;

/**
 * Body of CommentAppPackage.
 */
public class CommentAppPackageDTO {

	private CommentAppPackage CommentDTO;

	public void setCommentDTO(CommentAppPackage commentDTO) {
		CommentDTO = commentDTO;
	}
}
