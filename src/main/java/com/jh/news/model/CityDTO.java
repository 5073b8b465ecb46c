/*
 * Holds one city row as plain strings and looks up the default city through the shared
 * ProvinceDBHelper.
 */
package com.jh.news.model;

import com.jh.news.db.ProvinceDBHelper;

/**
 * A city of the area data: its row id, its GB/T 2260 code, its name and its province's row id.
 * Stored as JSON in the user's preferences and in intent extras.
 */
public class CityDTO {
	private static final String DEFAULT_CITY_CODE = "110100";

	private String id;
	private String code;
	private String name;
	private String provinceId;

	public CityDTO(String id, String code, String name, String provinceId) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.provinceId = provinceId;
	}

	/**
	 * 北京, the city the app starts from.
	 */
	public static CityDTO getDefaultCityDTO() {
		// Returns null if the area data has no city with this code. The lookup opens the database,
		// so the first call may build it from the area file.
		return ProvinceDBHelper.getInstance().getCityDTOByCityCode(DEFAULT_CITY_CODE);
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getProvinceId() {
		return provinceId;
	}
}
