/*
 * Serializable ORMLite row for a session's user, embedded in BehaviourSessionDTO as a serialized
 * column.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user of a session: session, user id, type ("1" anonymous, "2" logged in) and account.
 */
@DatabaseTable(tableName = "BehaviourUserInfoDTO")
public class BehaviourUserInfoDTO implements Serializable {

	/**
	 * transient, so the generated row id is left out of the embedded, serialized copy.
	 */
	@DatabaseField(generatedId = true)
	private transient int id;
	@DatabaseField
	private String SessionId;
	@DatabaseField
	private String UserId;
	/**
	 * A string, so the user-type codes are set as the texts "1" and "2", not as numbers.
	 */
	@DatabaseField
	private String UserType;
	@DatabaseField
	private String IUAccount;

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public void setIUAccount(String iUAccount) {
		IUAccount = iUAccount;
	}
}
