/*
 * Holds lists of home provinces and cities. Both stay null until they are set.
 */
package com.jh.news.model;

import java.util.List;

public class ReturnHomeProvinceDTO {
	private List<HomeProvince> Provinces;
	private List<HomeCity> Citys;

	public List<HomeProvince> getProvinces() {
		return Provinces;
	}

	public void setProvinces(List<HomeProvince> provinces) {
		Provinces = provinces;
	}

	public List<HomeCity> getCitys() {
		return Citys;
	}

	public void setCitys(List<HomeCity> citys) {
		Citys = citys;
	}

}
