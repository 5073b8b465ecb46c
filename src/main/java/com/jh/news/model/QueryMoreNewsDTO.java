/*
 * Carries the parameters of a paged news query for one part id: a reference time, a fetch count
 * and the newold value, all set together by the constructor.
 */
package com.jh.news.model;

import java.util.Date;

public class QueryMoreNewsDTO {
	private String partId;
	private Date datetime;
	private int fetchCount;
	private int newold;
	
	/**
	 * listCount is stored as fetchCount unchecked, so a count of 0 or -5 is kept exactly as
	 * passed.
	 */
	public QueryMoreNewsDTO(String partId,Date time,int listCount,int newold) {
		this.partId = partId;
		this.datetime = time;
		this.fetchCount = listCount;
		this.newold = newold;
	}
	public String getPartId() {
		return partId;
	}
	public void setPartId(String partId) {
		this.partId = partId;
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
