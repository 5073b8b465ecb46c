/*
 * A plain holder with a getter and setter per field; nothing is checked or computed, so an unset
 * list stays null and unset coordinates stay 0.0.
 */
package com.jh.common.location;

import java.util.List;

/**
 * A located position: time, accuracy, speed, coordinates in degrees, provider and the
 * addresses found for it.
 */
public class LocationInfo {

	private String time;
	private String range;
	private String velocity;
	private double latitude;
	private double longitude;
	/**
	 * Held as an int, not as a ProviderEnum value.
	 */
	private int provider;
	private List<String> addresses;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getProvider() {
		return provider;
	}

	public void setProvider(int provider) {
		this.provider = provider;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show through.
	 */
	public List<String> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<String> addresses) {
		this.addresses = addresses;
	}
}
