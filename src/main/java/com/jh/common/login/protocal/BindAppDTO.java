/*
 * A write-only request body: two capitalised fields set through setters, with no getters.
 */
package com.jh.common.login.protocal;

/**
 * Body of UserBindApp: the app and the user it is bound to.
 */
public class BindAppDTO {

	private String AppId;
	private String UserId;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
