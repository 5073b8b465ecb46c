/*
 * Keeps one shared location record up to date from Baidu map location fixes, turns each fix into
 * an address, and can store it and pass it to one listener. registerListener creates the map
 * manager and asks it for updates. Each fix in MyLocationListener fills time, accuracy and speed
 * into the shared info object and starts a reverse geocode. MyMKSearchListener.onGetAddrResult
 * then adds coordinates and address, calls SaveLocationData and notifies the listener.
 * registerListener must run first, because it creates info, address and the manager that every
 * later step uses.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourLocationDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationService {
	
	/**
	 * Created eagerly, so getInstance always returns this one object.
	 */
	private static LocationService locationService = new LocationService();
	private float latitude;
	private float longitude;
	private List<String> address;
	private ProviderEnum provider;
	private JHLocationListener listener;
	private BMapManager mapManager;
	/**
	 * Reused for every fix: each callback overwrites its fields instead of building a new record.
	 */
	private LocationInfo info = null;
	private Context context;

	private LocationService() {
	};

	public static LocationService getInstance() {
		return locationService;
	}

	public void registerListener(Context context,
			ProviderEnum locationProvider, int milisecond, int distance,
			JHLocationListener locationListener) {

		info = new LocationInfo();
		this.context = context;
		this.provider = locationProvider;
		this.listener = locationListener;
		address = new ArrayList<String>();
		mapManager = new BMapManager(context);
		mapManager.init("YOUR_BAIDU_MAP_KEY",
				new MyMKGeneralListener());
		mapManager.getLocationManager().setNotifyInternal(120, 60);
		mapManager.getLocationManager().requestLocationUpdates(
				new MyLocationListener());
		mapManager.start();
	}

	// 解绑定，停止地图管理器.
	public void unregisterListener(JHLocationListener listener) {
		// Setting the manager to null afterwards makes a second call do nothing.
		if (mapManager != null) {
			mapManager.stop();
			mapManager = null;
		}
	}

	/**
	 * Caches the coordinates as floats first, so getLatitude and getLongitude hold them even when
	 * collection is disabled; only then builds and stores a DTO with string coordinates, the
	 * session id and, when a context string exists, the user id.
	 */
	public void SaveLocationData(LocationInfo location) {

		locationService.setLatitude(Double.valueOf(location.getLatitude())
				.floatValue());
		locationService.setLongitude(Double.valueOf(location.getLongitude())
				.floatValue());

		if (CollectConfig.isUserDataCollectionEnabled()) {

			BehaviourLocationDTO locationInfo = new BehaviourLocationDTO();
			locationInfo.setLatitude(String.valueOf(location.getLatitude()));
			locationInfo.setLongitude(String.valueOf(location.getLongitude()));
			locationInfo.setLocalTime(location.getTime());
			locationInfo.setProvider(String.valueOf(location.getProvider()));
			locationInfo.setRange(location.getRange());
			locationInfo.setSessionId(ContextDTO.getCurrentSessionId());
			if (ContextDTO.hasContextString()) {
				locationInfo.setUserId(ContextDTO.getUserId());
			}
			locationInfo.setVelocity(location.getVelocity());
			DBCollectOperation.getInstance(context).saveLocationInfo(
					locationInfo);
		}
	}

	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// GeoPoint takes whole microdegrees, e.g. 39.915 * 1000000 = 39915000; the int
				// cast drops any remaining fraction.
				int latitudeE6 = (int) (location.getLatitude() * 1000000);
				int longitudeE6 = (int) (location.getLongitude() * 1000000);
				Date date = new Date(System.currentTimeMillis());
				// Formats local time as year, month, day, hour, minute, second and weekday name,
				// using the default locale.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E ");
				String str_date = format.format(date);

				info.setTime(str_date);
				// Accuracy and speed are kept as strings by concatenating with an empty string.
				info.setRange(location.getAccuracy() + "");
				info.setVelocity(location.getSpeed() + "");

				MKSearch search = new MKSearch();
				// A new search object is bound to the current manager for each fix; its answer
				// arrives later in onGetAddrResult.
				search.init(mapManager, new MyMKSearchListener());
				search.reverseGeocode(new GeoPoint(latitudeE6, longitudeE6));

			}
		}
	}

	class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {

			//地址对象为空
			if (addrInfo == null) {
				//没有获取到位置
				Log.w("LocationService", "没有获取到位置");

			} else {
				//获取地址信息
					GeoPoint point = addrInfo.geoPt;
					int latitude = point.getLatitudeE6();
					int longitude = point.getLongitudeE6();
					
					// Divides back to degrees, e.g. 39915000 / 1E6 = 39.915.
					info.setLatitude(latitude / 1E6);
					info.setLongitude(longitude / 1E6);
					
					setLatitude(latitude);
					setLongitude(longitude);
					
					//保存地址到address中
					address.add(addrInfo.strAddr);

					// info holds the same list object, so addresses from earlier fixes stay in it
					// and it grows by one per successful lookup.
					info.setAddresses(address);
					// 0 is the code that getProviderType gives for GPS.
					info.setProvider(0);

					SaveLocationData(info);
				
				// Registration may pass no listener; the data is still saved above.
				if (listener != null) {
					listener.onLocationChanged(info);
				}

				Log.e("locationlistener", "add location");
			}

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}

	/**
	 * Network and permission state reports from the map manager are received but ignored.
	 */
	class MyMKGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int arg0) {

		}

		@Override
		public void onGetPermissionState(int arg0) {

		}

	}

	/**
	 * Maps each provider constant to a code from 0 to 3; an unmatched constant leaves 0.
	 */
	private int getProviderType(ProviderEnum provider) {

		int type = 0;

		switch (provider) {
		case GPS:

			type = 0;

			break;
		case BATTER:

			type = 1;

			break;
		case NETWROK:

			type = 2;

			break;
		case AGPS:

			type = 3;

			break;
		}

		return type;
	}

	/**
	 * Returns the live list that lookups append to, not a copy; it is null until registerListener
	 * has run.
	 */
	public List<String> getAddress() {
		return address;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

}
