/*
 * Inherits the host type and paging from RecommendApplicationDTO and adds the package-name text as
 * one more field.
 */
package com.jh.common.bean;

/**
 * Body of GetSearchAppsByHostType: the host type, the page and the typed text.
 */
public class SearchApplicatioDTO extends RecommendApplicationDTO {

	private String AppPackageName;

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}
}
