/*
 * A Serializable holder with setters for all four fields but getters only for AppId and Content.
 * MessagePacket reads AppId from its first message to name the packet's app.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * One pushed message: its type, app, id and content.
 */
public class JHMessage implements Serializable {

	private String Type;
	private String AppId;
	private String Id;
	private String Content;

	public void setType(String type) {
		Type = type;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
}
