/*
 * Setter-only payload for posting a comment: the app and package, who comments with which header
 * icon, and the text. CommentAppPackageDTO wraps it.
 */
package com.jh.common.bean;

/**
 * A comment the user posts on an app.
 */
public class CommentAppPackage {

	private String AppId;
	private String AppPackageId;
	private String Commenter;
	private String Description;
	private String HeaderIcon;
	private String UserId;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setCommenter(String commenter) {
		Commenter = commenter;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setHeaderIcon(String headerIcon) {
		HeaderIcon = headerIcon;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
