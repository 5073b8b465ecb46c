/*
 * Plain holder for one app's detail, with a getter and a setter for every field. Counts, size and
 * time come as strings and must be parsed before any arithmetic. All fields stay null until they
 * are set.
 */
package com.jh.common.bean;

import java.util.List;

/**
 * An app's details as GetAppPackageDetail gives them.
 */
public class AppPackageDetail {

	private String AppPackageName;
	private String AppUpdateTime;
	private String AppUrl;
	/**
	 * CommentCount and PraiseCount are text. Compare them only after parsing, because as strings
	 * "9" sorts after "10".
	 */
	private String CommentCount;
	private String Description;
	private String Developer;
	private String Icon;
	/**
	 * PacketSize is a String, while CommonUtils.getFileSize takes a Long, so convert it before
	 * formatting.
	 */
	private String PacketSize;
	private String PraiseCount;
	private String Version;
	/**
	 * getImages returns the stored list itself, not a copy, so changes made through it alter this
	 * object.
	 */
	private List<String> Images;

	public String getAppPackageName() {
		return AppPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}

	public String getAppUpdateTime() {
		return AppUpdateTime;
	}

	public void setAppUpdateTime(String appUpdateTime) {
		AppUpdateTime = appUpdateTime;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDeveloper() {
		return Developer;
	}

	public void setDeveloper(String developer) {
		Developer = developer;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getPacketSize() {
		return PacketSize;
	}

	public void setPacketSize(String packetSize) {
		PacketSize = packetSize;
	}

	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public List<String> getImages() {
		return Images;
	}

	public void setImages(List<String> images) {
		Images = images;
	}
}
