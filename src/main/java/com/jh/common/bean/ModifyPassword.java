/*
 * Setter-only request body. The passwords are kept exactly as the setters receive them; this class
 * does no hashing.
 */
package com.jh.common.bean;

/**
 * Body of ChangePwd: the account, its user, and the new and old passwords.
 */
public class ModifyPassword {

	private String Account;
	private String UserId;
	private String NewPwd;
	private String OldPwd;

	public void setAccount(String account) {
		Account = account;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setNewPwd(String newPwd) {
		NewPwd = newPwd;
	}

	public void setOldPwd(String oldPwd) {
		OldPwd = oldPwd;
	}
}
