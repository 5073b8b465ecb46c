/*
 * A write-only request body with four capitalised string fields and setters only; nothing checks
 * that they are filled, so any left unset stay null.
 */
package com.jh.common.login.protocal;

/**
 * Body of the app validity check: the package id, the tokens and the client's fingerprint.
 */
public class CheckAppLegitimateDTO {

	private String AppPackageId;
	/**
	 * AccessToken and RefreshToken pair with the fields of the same names in CheckAppResultDTO.
	 */
	private String AccessToken;
	private String ClientFinger;
	private String RefreshToken;

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public void setClientFinger(String clientFinger) {
		ClientFinger = clientFinger;
	}

	public void setRefreshToken(String refreshToken) {
		RefreshToken = refreshToken;
	}
}
