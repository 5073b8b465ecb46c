/*
 * Data holder for one listed comment. Only Name, SubTime and Description have getters, so only
 * those can be read back; the other fields have setters only. Every value is a string, including
 * flags and times.
 */
package com.jh.common.bean;

/**
 * A comment on an app, as GetAppPackageComment lists them.
 */
public class AppComment {

	/**
	 * The capitalised names follow the backend's keys, the same pattern ContextDTO uses with
	 * GsonUtil. When the object is filled by field name, renaming a field leaves it unfilled.
	 */
	private String Id;
	private String Code;
	private String Name;
	private String Desc;
	private String ModifiedBy;
	private String ModifiedOn;
	private String SubCode;
	private String SubName;
	/**
	 * Kept as the text the backend sends. Nothing here parses it into a date, so any ordering or
	 * formatting is left to the caller.
	 */
	private String SubTime;
	private String EntityState;
	private String Version;
	private String IsValidate;
	private String IsValidated;
	private String SubId;
	private String ModifiedId;
	private String AppId;
	private String AppPackageId;
	private String Commenter;
	private String Description;
	private String HeaderIcon;

	public void setId(String id) {
		Id = id;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setModifiedBy(String modifiedBy) {
		ModifiedBy = modifiedBy;
	}

	public void setModifiedOn(String modifiedOn) {
		ModifiedOn = modifiedOn;
	}

	public void setSubCode(String subCode) {
		SubCode = subCode;
	}

	public void setSubName(String subName) {
		SubName = subName;
	}

	public String getSubTime() {
		return SubTime;
	}

	public void setSubTime(String subTime) {
		SubTime = subTime;
	}

	public void setEntityState(String entityState) {
		EntityState = entityState;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public void setIsValidate(String isValidate) {
		IsValidate = isValidate;
	}

	public void setIsValidated(String isValidated) {
		IsValidated = isValidated;
	}

	public void setSubId(String subId) {
		SubId = subId;
	}

	public void setModifiedId(String modifiedId) {
		ModifiedId = modifiedId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setCommenter(String commenter) {
		Commenter = commenter;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setHeaderIcon(String headerIcon) {
		HeaderIcon = headerIcon;
	}
}
