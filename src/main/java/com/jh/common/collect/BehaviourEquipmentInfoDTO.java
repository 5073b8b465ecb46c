/*
 * ORMLite row describing a session's device. It is Serializable because BehaviourSessionDTO embeds
 * it as a serialized column, not as a row of its own table.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The device of a session: model, system, system version and serial.
 */
@DatabaseTable(tableName = "BehaviourEquipmentInfoDTO")
public class BehaviourEquipmentInfoDTO implements Serializable {

	/**
	 * transient, so Java serialization and Gson both leave the generated row id out of the copy
	 * embedded in the session.
	 */
	@DatabaseField(generatedId = true)
	private transient int id;
	/**
	 * All four values are strings set by the caller; nothing here reads the device itself.
	 */
	@DatabaseField
	private String EquipmentModels;
	@DatabaseField
	private String EquipmentOS;
	@DatabaseField
	private String EquipmentOSVersion;
	@DatabaseField
	private String EquipmentSer;

	public void setEquipmentModels(String equipmentModels) {
		EquipmentModels = equipmentModels;
	}

	public void setEquipmentOS(String equipmentOS) {
		EquipmentOS = equipmentOS;
	}

	public void setEquipmentOSVersion(String equipmentOSVersion) {
		EquipmentOSVersion = equipmentOSVersion;
	}

	public void setEquipmentSer(String equipmentSer) {
		EquipmentSer = equipmentSer;
	}
}
