/*
 * A Serializable record of three capitalised strings with getters and setters. CommonUtils saves
 * lists of it with Java serialization, so changing this class can make an earlier file unreadable,
 * and readMsg then returns null.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * An app registered with the message centre: its id, the user it receives for and its package.
 */
public class RegeditMessageInfo implements Serializable {

	private String AppId;
	private String UserId;
	private String PacketName;

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getPacketName() {
		return PacketName;
	}

	public void setPacketName(String packetName) {
		PacketName = packetName;
	}
}
