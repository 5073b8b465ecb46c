/*
 * Holds one province row and offers static lookups through the shared ProvinceDBHelper: the
 * default province, the fixed list of button provinces, and a province's cities.
 */
package com.jh.news.model;

import android.content.Context;

import com.jh.news.db.ProvinceDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the area data: its row id, its GB/T 2260 code and its name. Stored as JSON in
 * the user's preferences and in intent extras.
 */
public class ProvinceDTO {
	/**
	 * The provinces of the city-choice buttons, in button order.
	 */
	private static final String[] DEFAULT_PROVINCE_CODES = { "110000", "120000", "310000",
			"500000", "440000", "450000", "140000", "320000", "330000", "370000" };

	/**
	 * The code getDefaultProvinceDTO looks up; it is also the first entry of
	 * DEFAULT_PROVINCE_CODES.
	 */
	private static final String DEFAULT_PROVINCE_CODE = "110000";

	private String id;
	private String code;
	private String name;

	public ProvinceDTO(String id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	/**
	 * 北京, the province of the default city.
	 */
	public static ProvinceDTO getDefaultProvinceDTO() {
		return ProvinceDBHelper.getInstance().getProvinceDTOByProvinceCode(DEFAULT_PROVINCE_CODE);
	}

	/**
	 * The ten provinces of the city-choice buttons, in button order.
	 */
	public static List<ProvinceDTO> getDefaultProvinceDTOs() {
		ProvinceDBHelper db = ProvinceDBHelper.getInstance();
		List<ProvinceDTO> provinces = new ArrayList<ProvinceDTO>();
		for (String code : DEFAULT_PROVINCE_CODES) {
			// Runs one query per code. A code missing from the area data adds null, so the list
			// always has ten entries in array order.
			provinces.add(db.getProvinceDTOByProvinceCode(code));
		}
		return provinces;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * all = false keeps the cities marked as having papers.
	 */
	public List<CityDTO> getCityDTOs(Context context, boolean all) {
		// Goes through the shared helper, which matches cities on this province's row id.
		return ProvinceDBHelper.getInstance().getCityDTOs(this, all);
	}
}
