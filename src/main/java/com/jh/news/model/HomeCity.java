/*
 * Carries only a city code, read through getCityCode; nothing in this class sets the field.
 */
package com.jh.news.model;

/**
 * A city that has papers, as QueryDemonstratePapers lists it.
 */
public class HomeCity {
	private String CityCode;

	public String getCityCode() {
		return CityCode;
	}
}
