/*
 * Screen-side form of a password change. Unlike ModifyPassword, it uses lower-case field names and
 * has getters, so code can read back what the user entered. All four fields are null until they
 * are set.
 */
package com.jh.common.bean;

/**
 * A password change as the account screen asks for it.
 */
public class UpdatePassword {

	private String account;
	private String userId;
	private String newPassword;
	private String oldPassword;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
