/*
 * Carries only a province code, read through getProvinceCode; nothing in this class sets the
 * field.
 */
package com.jh.news.model;

/**
 * A province that has papers, as QueryDemonstratePapers lists it.
 */
public class HomeProvince {
	private String ProvinceCode;

	public String getProvinceCode() {
		return ProvinceCode;
	}
}
