/*
 * Carries the parameters of a paged comment query for one news item: its id, a reference time, how
 * many entries to fetch and the newold value. The constructor sets all four at once, and the
 * setters can change any of them later. No field is checked, so null ids, null times and zero or
 * negative counts are kept as given.
 */
package com.jh.news.model;

import java.util.Date;

public class QueryMoreNewsCommentDTO{
	private String newsId;
	private Date datetime;
	private int fetchCount;
	private int newold;
	
	/**
	 * listCount becomes fetchCount, and newold is stored without a range check.
	 */
	public QueryMoreNewsCommentDTO(String newsId,Date time,int listCount,int newold) {
		this.newsId = newsId;
		this.datetime = time;
		this.fetchCount = listCount;
		this.newold = newold;
	}

	
	
	public String getNewsId() {
		return newsId;
	}



	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}



	public Date getDatetime() {
		return datetime;
	}
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}
	public int getFetchCount() {
		return fetchCount;
	}
	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}
	public int getNewold() {
		return newold;
	}
	public void setNewold(int newold) {
		this.newold = newold;
	}
	
	
}
