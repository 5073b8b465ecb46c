/*
 * ORMLite row for a session's app. It is Serializable because BehaviourSessionDTO stores it as a
 * serialized column.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The app of a session: its id, version and source.
 */
@DatabaseTable(tableName = "BehaviourAppInfoDTO")
public class BehaviourAppInfoDTO implements Serializable {

	/**
	 * transient, so Java serialization and Gson both leave the row id out of the embedded or
	 * uploaded copy.
	 */
	@DatabaseField(generatedId = true)
	private transient int id;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String AppVersion;
	@DatabaseField
	private String AppSource;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setAppSource(String appSource) {
		AppSource = appSource;
	}
}
