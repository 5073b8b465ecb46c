/*
 * Setter-only request body for the update check. All three values, including the host type, are
 * strings.
 */
package com.jh.common.bean;

/**
 * Body of CheckUpdateApp: the app, its current version and the host type.
 */
public class CheckAppDTO {

	private String AppId;
	private String CurrentVersion;
	private String HostType;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setCurrentVersion(String currentVersion) {
		CurrentVersion = currentVersion;
	}

	public void setHostType(String hostType) {
		HostType = hostType;
	}
}
