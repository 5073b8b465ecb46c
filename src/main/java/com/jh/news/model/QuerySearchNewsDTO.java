/*
 * The fields are set once in the constructor, which stores its key parameter as keyword; there are
 * no getters or setters.
 */
package com.jh.news.model;

/**
 * Request of SearchNewsInfos: one page of the news matching the keyword, pages counted from 1.
 */
public class QuerySearchNewsDTO {
	private String keyword;
	private int PageSize;
	private int PageIndex;

	public QuerySearchNewsDTO(String key, int pageSize, int pageIndex) {
		this.keyword = key;
		this.PageSize = pageSize;
		this.PageIndex = pageIndex;
	}
}
