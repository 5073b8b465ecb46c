package com.jh.common.bean;

/**
 * Body of GetSearchAppsByHostType: the host type, the page and the typed text.
 */
public class SearchApplicatioDTO {

	private int HostType;
	private int PageNumber;
	private int PageSize;
	private String AppPackageName;

	public void setHostType(int hostType) {
		HostType = hostType;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}
}
