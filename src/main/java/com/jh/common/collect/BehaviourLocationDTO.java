/*
 * Setter-only ORMLite row for one location sample. It carries SessionId and UserId itself, so
 * samples can be grouped by session and user. Unlike the session parts, it is not Serializable,
 * and BehaviourLocationDTOList carries it up.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One location fix of a session and user.
 */
@DatabaseTable(tableName = "BehaviourLocationDTO")
public class BehaviourLocationDTO {

	/**
	 * transient, so the generated row id is left out when the row is serialized for upload.
	 */
	@DatabaseField(generatedId = true)
	private transient int id;
	/**
	 * Coordinates, time, range and velocity are all strings, so any number format is kept exactly
	 * as the caller wrote it.
	 */
	@DatabaseField
	private String Latitude;
	@DatabaseField
	private String Longitude;
	@DatabaseField
	private String LocalTime;
	@DatabaseField
	private String Provider;
	@DatabaseField
	private String Range;
	@DatabaseField
	private String SessionId;
	@DatabaseField
	private String UserId;
	@DatabaseField
	private String Velocity;

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setLocalTime(String localTime) {
		LocalTime = localTime;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

	public void setRange(String range) {
		Range = range;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setVelocity(String velocity) {
		Velocity = velocity;
	}
}
