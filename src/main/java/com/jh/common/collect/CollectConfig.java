/*
 * A single constant switch: changing the return value turns collection off wherever it is checked.
 */
package com.jh.common.collect;

/**
 * The usage-collection switch.
 */
public class CollectConfig {

	/** Whether screens, logins and locations are recorded and uploaded; this app records them. */
	public static boolean isUserDataCollectionEnabled() {
		return true;
	}
}
