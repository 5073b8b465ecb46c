/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: positions come from
 * Android's LocationManager, addresses from android.location.Geocoder. Not the SDK's code.
 */
package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map SDK's LocationListener: hears each fix.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
