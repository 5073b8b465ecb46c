/*
 * Carries one focus news item's photo path, id and title, and turns the photo path into a full
 * image URL.
 */
package com.jh.news.model;

import com.google.gson.annotations.SerializedName;

/**
 * 今日焦点新闻
 * 
 */
public class HotSpotNewsDTO {

	private String HotSpotPhoto;
	@SerializedName("NewsId")
	private String newsId;
	private String NewsTitle;

	public String getNewsImageUrl() {
		if (HotSpotPhoto != null && !HotSpotPhoto.startsWith("http")) {
			return "http://news.host.example" + HotSpotPhoto;
		} else if (HotSpotPhoto != null && HotSpotPhoto.startsWith("http")) {
			return HotSpotPhoto;
		} else {
			return null;
		}
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		NewsTitle = newsTitle;
	}

	public String getHotSpotPhoto() {
		return HotSpotPhoto;
	}

	public void setHotSpotPhoto(String hotSpotPhoto) {
		HotSpotPhoto = hotSpotPhoto;
	}

}
