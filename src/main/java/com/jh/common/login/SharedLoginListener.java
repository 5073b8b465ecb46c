/*
 * A single callback that reports the outcome together with the session string.
 */
package com.jh.common.login;

/**
 * Hears whether a login shared by another app was taken over.
 */
public interface SharedLoginListener {

	void onSharedLoginComplete(boolean success, String session);
}
