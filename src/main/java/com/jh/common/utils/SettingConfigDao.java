/*
 * Reads and writes settings in the private "Common" SharedPreferences file: a remember-password
 * flag, the login name and password, and values keyed by appId. Every setter puts its value
 * through one shared Editor and commits synchronously.
 */
package com.jh.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingConfigDao {
	private SharedPreferences preferences;
	private Context context;
	/**
	 * Created once and reused by every setter. Each commit writes whatever has been put on it.
	 */
	private SharedPreferences.Editor editor;
	public static final String CONFIG_NAME = "Common";
	
	public SettingConfigDao(Context context){
		this.context = context;
		preferences = this.context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	class RememberPass{
		public static final String REMEMBER_PASS = "REMEMBER_PASS";
		public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
		public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
	}
	/**
	 * 获取记住密码的状态
	 * @return
	 */
	public boolean getRememberPass(){
		// Defaults to true when the flag has never been saved.
		return preferences.getBoolean(RememberPass.REMEMBER_PASS, true);
	}
	/**
	 * save RememberPass state
	 * @param remember
	 */
	public void saveRememberPass(boolean remember) {
		editor.putBoolean(RememberPass.REMEMBER_PASS, remember);
		editor.commit();
	}
	/**
 * 设置用户登录名
 * @param username
 */
public void setLoginUserName(String username) {
		editor.putString(RememberPass.LOGIN_USERNAME, username);
		editor.commit();
	}
	public void setPassword(String passwrod) {
		editor.putString(RememberPass.LOGIN_PASSWORD, passwrod);
		editor.commit();		
	}
	public String getUserName() {
		// Returns an empty string, not null, when nothing is stored.
		return preferences.getString(RememberPass.LOGIN_USERNAME, "");
	}
	public String getUserPassword() {
		return preferences.getString(RememberPass.LOGIN_PASSWORD, "");
	}
	/**
	 * setAppInstallPath also uses appId itself as the key, so an appId holds whichever int or
	 * string was saved last.
	 */
	public void setAppPraiseCount(String appId,int count){
		editor.putInt(appId, count);
		editor.commit();
	};
	public int getAppPraiseCount(String appId){
		return preferences.getInt(appId, 0);
	}
	public void setAppInstallPath(String appId,String path){
		editor.putString(appId, path);
		editor.commit();
	};
	public String getAppInstallPath(String appId){
		// Returns null when no path was saved for this appId.
		return preferences.getString(appId, null);
	}
}
