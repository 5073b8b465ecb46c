/*
 * A single-method callback, so it can be passed as an anonymous class.
 */
package com.jh.common.location;

/**
 * Hears each located position with its address.
 */
public interface JHLocationListener {

	void onLocationChanged(LocationInfo info);
}
