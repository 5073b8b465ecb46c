/*
 * A read-only answer: its fields have getters only, so they are filled from outside the class, and
 * booleans left unset read as false.
 */
package com.jh.common.login.protocal;

/**
 * Answer of the app validity check: whether the app is valid, whether its tokens expired, and
 * the new tokens.
 */
public class CheckAppResultDTO {

	private boolean IsValid;
	private boolean IsExpire;
	private String AccessToken;
	private String RefreshToken;

	public boolean getIsValid() {
		return IsValid;
	}

	public boolean getIsExpire() {
		return IsExpire;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public String getRefreshToken() {
		return RefreshToken;
	}
}
