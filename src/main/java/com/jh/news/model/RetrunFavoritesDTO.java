/*
 * Holds a favorites reply: a success flag, an error text, a total count, a today count and a list
 * of news entries. The list starts as an empty ArrayList, so getNewsInfoDTOs gives a usable list
 * until setNewsInfoDTOs replaces it, possibly with null.
 */
package com.jh.news.model;

import java.util.ArrayList;
import java.util.List;

public class RetrunFavoritesDTO {
	private boolean Result;
	private String Error;
	private int TotalCount;
	private int TodayCount;
	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}
	public boolean isResult() {
		return Result;
	}
	public void setResult(boolean result) {
		Result = result;
	}
	public String getError() {
		return Error;
	}
	public void setError(String error) {
		Error = error;
	}
	private List<ReturnNewsDTO> NewsInfoDTOs = new ArrayList<ReturnNewsDTO>();
	public void setNewsInfoDTOs(List<ReturnNewsDTO> newsInfoDTOs) {
		NewsInfoDTOs = newsInfoDTOs;
	}
	public int getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	public int getTodayCount() {
		return TodayCount;
	}
	public void setTodayCount(int todayCount) {
		TodayCount = todayCount;
	}
	
	
}
