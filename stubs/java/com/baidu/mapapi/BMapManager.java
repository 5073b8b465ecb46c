/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: positions come from
 * Android's LocationManager, addresses from android.location.Geocoder. Not the SDK's code.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager (the SDK can't be had): holds the context and
 * the location manager; start() and stop() start and stop its location updates.
 */
public class BMapManager {

	private final Context context;
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
		this.locationManager = new MKLocationManager(context);
	}

	/** The key is ignored; the listener never hears from the stand-in. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}

	Context getContext() {
		return context;
	}
}
