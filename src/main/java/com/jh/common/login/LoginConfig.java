/*
 * A single switch read by the login code, hard-wired to false.
 */
package com.jh.common.login;

/**
 * Login settings of this app.
 */
public class LoginConfig {

	/** Whether a login is handed on to the other apps sharing it; this app shares it with none. */
	public static boolean isBroadcastAfterLogin() {
		return false;
	}
}
