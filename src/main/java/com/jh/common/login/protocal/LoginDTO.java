/*
 * A write-only body of two strings; the password is kept as given, with no trimming or checks.
 */
package com.jh.common.login.protocal;

/**
 * Body of Login and Logoff: the account and its password.
 */
public class LoginDTO {

	private String UserName;
	private String Password;

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
