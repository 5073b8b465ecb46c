/*
 * Setter-only ORMLite row for one screen visit. The in and out times are strings, so whatever
 * format the caller uses is stored and uploaded unchanged.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One visit of a screen: when it was opened and left, by which session and user.
 */
@DatabaseTable(tableName = "BehaviourOperateDTO")
public class BehaviourOperateDTO {

	/**
	 * transient, so the generated row id is left out when the row is serialized for upload.
	 */
	@DatabaseField(generatedId = true)
	private transient int id;
	@DatabaseField
	private String AppId;
	@DatabaseField
	private String InterfaceId;
	@DatabaseField
	private String InterfaceInTime;
	@DatabaseField
	private String InterfaceName;
	/**
	 * Spelled SessionID here but SessionId in the location and user rows. Column and key names
	 * follow each spelling.
	 */
	@DatabaseField
	private String SessionID;
	@DatabaseField
	private String UserId;
	@DatabaseField
	private String InterfaceOutTime;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setInterfaceId(String interfaceId) {
		InterfaceId = interfaceId;
	}

	public void setInterfaceInTime(String interfaceInTime) {
		InterfaceInTime = interfaceInTime;
	}

	public void setInterfaceName(String interfaceName) {
		InterfaceName = interfaceName;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setInterfaceOutTime(String interfaceOutTime) {
		InterfaceOutTime = interfaceOutTime;
	}
}
