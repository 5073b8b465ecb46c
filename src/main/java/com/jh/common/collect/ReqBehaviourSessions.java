/*
 * Stores the given string as is; the class encodes nothing itself and has no getter.
 */
package com.jh.common.collect;

/**
 * Body of RecordUserLogin: the rows, gzipped and Base64-encoded.
 */
public class ReqBehaviourSessions {

	private String BehaviourSessions;

	public void setBehaviourSessions(String rows) {
		BehaviourSessions = rows;
	}
}
