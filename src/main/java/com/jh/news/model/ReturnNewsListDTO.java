/*
 * Holds a server reply listing news items, such as the news list or the user's favourites, with
 * its status and total count. Error starts as the app's network-error string, so it stays set
 * unless a reply overwrites it; constructing this needs the NewsApplication instance.
 */
package com.jh.news.model;

import com.jh.news.NewsApplication;
import com.jh.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表，
 * 获得News列表、获取我的收藏
 */
public class ReturnNewsListDTO{

	private boolean Result;// 查询结果
	private String Error = NewsApplication.getInstance().getString(R.string.network_error);// 错误信息，默认为网络错误
	private int NewsCount;// 新闻总数
	private List<ReturnNewsDTO> NewsInfoDTOs = new ArrayList<ReturnNewsDTO>();

	/**
	 * Returns the same list as getNewsInfoDTOs.
	 */
	public List<ReturnNewsDTO> getPartList() {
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

	public int getNewsCount() {
		return NewsCount;
	}

	public void setNewsCount(int newsCount) {
		NewsCount = newsCount;
	}

	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}

	public void setNewsInfoDTOs(List<ReturnNewsDTO> newsInfoDTOs) {
		NewsInfoDTOs = newsInfoDTOs;
	}
}
