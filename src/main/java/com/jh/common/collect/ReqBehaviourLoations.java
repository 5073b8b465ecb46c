/*
 * Stores the given string as is; the class encodes nothing itself and has no getter.
 */
package com.jh.common.collect;

/**
 * Body of RecordUserLocation: the rows, gzipped and Base64-encoded.
 */
public class ReqBehaviourLoations {

	private String BehaviourLoations;

	public void setBehaviourLoations(String rows) {
		BehaviourLoations = rows;
	}
}
