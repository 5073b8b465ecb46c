/*
 * ORMLite row for one login. Its app, device and user parts are stored inside this row as
 * serialized columns, not as rows of their own tables, which is why those classes implement
 * Serializable.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One login: the app, the device and the user of the session, kept in the session's row.
 */
@DatabaseTable(tableName = "BehaviourSessionDTO")
public class BehaviourSessionDTO {

	@DatabaseField(generatedId = true)
	private transient int id;
	/**
	 * DataType.SERIALIZABLE writes the object as a byte blob. Changing the fields of those classes
	 * can make existing blobs unreadable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourAppInfoDTO AppInfo;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourEquipmentInfoDTO EquipmentInfo;
	@DatabaseField
	private int SessionType;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourUserInfoDTO UserInfo;

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		AppInfo = appInfo;
	}

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		EquipmentInfo = equipmentInfo;
	}

	public void setSessionType(int sessionType) {
		SessionType = sessionType;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		UserInfo = userInfo;
	}
}
