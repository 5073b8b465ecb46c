/*
 * Holds an offered update. Size, description, URL and version can be read back, while AppPackageId
 * and Message are set-only.
 */
package com.jh.common.bean;

/**
 * A newer version offered by CheckUpdateApp: its size, texts, download URL and version.
 */
public class UpdateReponse {

	/**
	 * An int, while CommonUtils.getFileSize takes a Long. For example, 2097152 shows as "2.00MB".
	 */
	private int ApkSize;
	private String AppPackageId;
	private String Message;
	private String Description;
	private String Url;
	private String Version;

	public int getApkSize() {
		return ApkSize;
	}

	public void setApkSize(int apkSize) {
		ApkSize = apkSize;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
