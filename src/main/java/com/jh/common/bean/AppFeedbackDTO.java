/*
 * Setter-only request payload, wrapped in FeedBackDTOSend as the submitted body. Nothing here
 * reads it back, so a value missed by the caller stays null.
 */
package com.jh.common.bean;

/**
 * A user's feedback on the app, with the user, the app and the phone.
 */
public class AppFeedbackDTO {

	private String UserId;
	private String UserName;
	private String Description;
	private String Phone;
	private String Email;
	private String IM;
	private String AppId;
	private String AppPackageId;
	/**
	 * PhoneModel, PhoneOS and ClientVersion describe where the feedback came from. They are set
	 * separately from the user's own text and contact fields.
	 */
	private String PhoneModel;
	private String PhoneOS;
	private String ProcessState;
	private String ClientVersion;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setIM(String iM) {
		IM = iM;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}

	public void setPhoneOS(String phoneOS) {
		PhoneOS = phoneOS;
	}

	public void setProcessState(String processState) {
		ProcessState = processState;
	}

	public void setClientVersion(String clientVersion) {
		ClientVersion = clientVersion;
	}
}
