/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: positions come from
 * Android's LocationManager, addresses from android.location.Geocoder. Not the SDK's code.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MKSearch: reverse geocoding through Android's Geocoder, off
 * the main thread; the listener hears the result on the main thread.
 */
public class MKSearch {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager.getContext();
		this.listener = listener;
		return true;
	}

	/** The address lines of the point, joined, or a null result and error 1 when there is none. */
	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> addresses = new Geocoder(context).getFromLocation(point.getLatitudeE6() / 1E6,
							point.getLongitudeE6() / 1E6, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						StringBuilder text = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							text.append(address.getAddressLine(i));
						}
						info = new MKAddrInfo();
						info.geoPt = point;
						info.strAddr = text.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKAddrInfo result = info;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, result == null ? 1 : 0);
					}
				});
			}
		}.start();
		return 0;
	}
}
