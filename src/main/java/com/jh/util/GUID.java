/*
 * Returns a fresh random UUID in its 36-character dashed text form.
 */
package com.jh.util;

import java.util.UUID;

public class GUID {

	/** A new random id. */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
