/*
 * Carries the session upload as one string that is already encoded before setBehaviourSessions is
 * called.
 */
package com.jh.common.bean;

/**
 * Body of RecordUserLogin: the sessions, gzipped and Base64-encoded.
 */
public class RecordUserDTO {

	private String BehaviourSessions;

	public void setBehaviourSessions(String behaviourSessions) {
		BehaviourSessions = behaviourSessions;
	}
}
