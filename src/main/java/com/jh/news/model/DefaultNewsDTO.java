/*
 * Holds a news title and id that start with fixed defaults and are mapped by Gson to the NewsTitle
 * and NewsId keys.
 */
package com.jh.news.model;

import com.google.gson.annotations.SerializedName;

/**  
 * 默认新闻DTO
 */
public class DefaultNewsDTO {
	@SerializedName("NewsTitle")
	private String NewsTitle = "title";
	
	@SerializedName("NewsId")
	private String newsId = "FB81141E-BFAB-4DF7-BF96-DE1091C689BF";
	
	public String getNewsId() {
		// Null becomes an empty string, so callers never get null from either getter.
		return newsId == null ? "" : newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	
	public String getNewsTitle() {
		return NewsTitle == null ? "" : NewsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}
}
