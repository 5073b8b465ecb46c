/*
 * The fields are set once in the constructor and have no getters or setters in this class.
 */
package com.jh.news.model;

import java.util.Date;

/**
 * Request of QueryUserComments: a user's comments older than datetime, fetchCount at most.
 */
public class QueryMyMoreCommentsDTO {
	private String userId;
	private Date datetime;
	private int fetchCount;
	private int newold;

	public QueryMyMoreCommentsDTO(String userId, Date datetime, int fetchCount, int newold) {
		this.userId = userId;
		this.datetime = datetime;
		this.fetchCount = fetchCount;
		this.newold = newold;
	}
}
