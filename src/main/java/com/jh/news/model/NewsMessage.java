/*
 * A value object for one message. The database helper builds it with a row id, while a freshly
 * received JHMessage gets id 0 and the current time.
 */
package com.jh.news.model;

import com.jh.common.messagecenter.JHMessage;

/**
 * A pushed message as the message centre keeps it: its row id, its text and when it arrived
 * (ms).
 */
public class NewsMessage {
	private long id;
	private String content;
	private long time;

	/**
	 * A message received now; its id is given when it is read back from the database.
	 */
	public NewsMessage(JHMessage message) {
		// The arrival time is stamped here, so messages sort by when they were received.
		this(0, message.getContent(), System.currentTimeMillis());
	}

	public NewsMessage(long id, String content, long time) {
		this.id = id;
		this.content = content;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
