/*
 * Mutable row model for the app-centre list. Its display fields are set from the server, and its
 * download state changes while a download runs. setStatus keeps the previous value in
 * beforeStatus. downloadProcessValue and refreshProgress carry progress for redrawing the row.
 */
package com.jh.common.bean;

/**
 * An app of the app centre as its list shows it: names, download URL, size, counts, icon, where
 * its package was saved, and its download state with the progress of a running download.
 */
public class AppsBean {

	/**
	 * These four fields are public and can be read directly; the rest go through accessors.
	 */
	public String mAppPackageId;
	public String mAppName;
	public String size;
	public String downUrl;
	private String pagName;
	private String mAppPackageName;
	private String mApplicationId;
	private String mDownLoadCount;
	private String mPublicVersion;
	private String mIconUrl;
	private String savePath;
	/**
	 * Null until the first setStatus, so getStatus and getBeforeStatus can both return null.
	 */
	private DownLoadStatus status;
	/** The state before the last setStatus, restored when a download is cancelled. */
	private DownLoadStatus beforeStatus;
	/**
	 * Stored as given; the setter does not clamp it to any range.
	 */
	private int downloadProcessValue;
	private boolean refreshProgress;

	/** What the row's button offers. */
	public enum DownLoadStatus {
		DOWNLOAD, DOWNLOADING, UPDATE, OPEN, INSTALL, FAIL
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public void setmAppPackageId(String mAppPackageId) {
		this.mAppPackageId = mAppPackageId;
	}

	public String getPagName() {
		return pagName;
	}

	public void setPagName(String pagName) {
		this.pagName = pagName;
	}

	public void setmAppPackageName(String mAppPackageName) {
		this.mAppPackageName = mAppPackageName;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getmApplicationId() {
		return mApplicationId;
	}

	public void setmApplicationId(String mApplicationId) {
		this.mApplicationId = mApplicationId;
	}

	public String getmDownLoadCount() {
		return mDownLoadCount;
	}

	public void setmDownLoadCount(String mDownLoadCount) {
		this.mDownLoadCount = mDownLoadCount;
	}

	public String getmPublicVersion() {
		return mPublicVersion;
	}

	public void setmPublicVersion(String mPublicVersion) {
		this.mPublicVersion = mPublicVersion;
	}

	public String getmIconUrl() {
		return mIconUrl;
	}

	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public DownLoadStatus getStatus() {
		return status;
	}

	public void setStatus(DownLoadStatus status) {
		// Setting the same status twice makes beforeStatus equal to status. For example, DOWNLOAD,
		// then DOWNLOADING, then DOWNLOADING leaves beforeStatus at DOWNLOADING.
		this.beforeStatus = this.status;
		this.status = status;
	}

	public DownLoadStatus getBeforeStatus() {
		return beforeStatus;
	}

	public int getDownloadProcessValue() {
		return downloadProcessValue;
	}

	public void setDownloadProcessValue(int downloadProcessValue) {
		this.downloadProcessValue = downloadProcessValue;
	}

	public boolean isRefreshProgress() {
		return refreshProgress;
	}

	public void setRefreshProgress(boolean refreshProgress) {
		this.refreshProgress = refreshProgress;
	}
}
