/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: positions come from
 * Android's LocationManager, addresses from android.location.Geocoder. Not the SDK's code.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's MKLocationManager: takes Android LocationManager fixes
 * (network provider, GPS when the network one is off) at the set interval and forwards each
 * to its listeners. After stop() no fix is forwarded, even one already on its way.
 */
public class MKLocationManager {

	private final LocationManager manager;
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private int minSeconds;
	private volatile boolean started;

	private final android.location.LocationListener forwarder = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : listeners) {
				if (!started) {
					return;
				}
				listener.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fixes come at most every minSeconds; maxSeconds is not kept by the stand-in. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minSeconds = minSeconds;
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
	}

	void start() {
		if (started || manager == null) {
			return;
		}
		String provider = LocationManager.NETWORK_PROVIDER;
		if (!manager.isProviderEnabled(provider) && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		started = true;
		try {
			manager.requestLocationUpdates(provider, minSeconds * 1000L, 0, forwarder, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// no such provider or no permission: no fixes
			started = false;
			e.printStackTrace();
		}
	}

	void stop() {
		started = false;
		if (manager != null) {
			manager.removeUpdates(forwarder);
		}
	}
}
