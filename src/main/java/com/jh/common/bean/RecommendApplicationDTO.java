/*
 * Paging request for recommended apps. The int fields default to 0, and SearchApplicatioDTO
 * extends it with search text.
 */
package com.jh.common.bean;

/**
 * Body of GetRecommendAppsByHostType: the host type and the page of apps.
 */
public class RecommendApplicationDTO {

	private int HostType;
	private int PageNumber;
	private int PageSize;

	public void setHostType(int hostType) {
		HostType = hostType;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
