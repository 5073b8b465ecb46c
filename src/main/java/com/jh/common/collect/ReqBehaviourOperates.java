/*
 * Stores the given string as is; the class encodes nothing itself and has no getter.
 */
package com.jh.common.collect;

/**
 * Body of RecordUserBehaviour: the rows, gzipped and Base64-encoded.
 */
public class ReqBehaviourOperates {

	private String BehaviourOperates;

	public void setBehaviourOperates(String rows) {
		BehaviourOperates = rows;
	}
}
