/*
 * Setter-only paging request for comments. PageNumber and PageSize are sent as set and default to
 * 0 when their setters are not called.
 */
package com.jh.common.bean;

/**
 * Body of GetAppPackageComment: the app package and the page of comments.
 */
public class GetAppPackeageDTO {

	private String AppPackageId;
	private int PageNumber;
	private int PageSize;

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
