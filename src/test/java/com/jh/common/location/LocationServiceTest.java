/*
 * Feeds one simulated network fix through LocationService. It checks that the registered listener
 * receives the coordinates together with a geocoded address, and that the fix is also stored as a
 * location row in the collect table. A shadow replaces the geocoder, so the address is fixed and
 * known in advance.
 */
package com.jh.common.location;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.jh.common.collect.DBCollectOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubRunner;

/** J35 location: a fix of the location manager reaches a listener with its address. */
@RunWith(StubRunner.class)
@Config(shadows = LocationServiceTest.OneAddressGeocoder.class)
public class LocationServiceTest {

	/** A geocoder that knows one address for every point. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Ignores the coordinates and max, and always returns one address whose first line is the
		 * string the case later expects.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市东城区正义路");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void aFixGivesTheListenerItsAddressAndIsRecorded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The provider is enabled before registering, so both the registration and the simulated
		// fix find it live.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final List<LocationInfo> heard = new ArrayList<LocationInfo>();
		LocationService.getInstance().registerListener(app, ProviderEnum.NETWROK, 0, 0, new JHLocationListener() {
			@Override
			public void onLocationChanged(LocationInfo info) {
				heard.add(info);
			}
		});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		// The fix arrives asynchronously, so the case waits for the first one the listener hears
		// before asserting.
		waitFor(() -> !heard.isEmpty());
		LocationService.getInstance().unregisterListener(null);

		assertEquals(Collections.singletonList("北京市东城区正义路"), heard.get(0).getAddresses());
		// The coordinates are compared within 1e-5 degrees because they pass through double
		// values.
		assertEquals(39.9042, heard.get(0).getLatitude(), 1e-5);
		assertEquals(116.4074, heard.get(0).getLongitude(), 1e-5);
		assertEquals(1, DBCollectOperation.getInstance(app).getLocationList().size());
	}
}
