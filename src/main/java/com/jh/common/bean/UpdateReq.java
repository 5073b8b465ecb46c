/*
 * Request of the update check. Sign is set-only, while AppId and Version also have getters.
 */
package com.jh.common.bean;

/**
 * What the update check asks with: the app, its signature flag and its version.
 */
public class UpdateReq {

	private String AppId;
	private String Sign;
	private String Version;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setSign(String sign) {
		Sign = sign;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
