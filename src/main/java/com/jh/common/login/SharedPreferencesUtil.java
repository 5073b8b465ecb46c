/*
 * Persists login, session, message-center and app-validation values in the app's private
 * SharedPreferences through one process-wide instance. Each setter opens a named preferences file,
 * writes one key and commits synchronously, and each getter reads the same key with a default, so
 * unset values come back as "", false or a fixed code rather than null. Data is split over four
 * files: the account file (credentials, anonymous registration, anonymous user id, login flag),
 * the session file, the message-center file, and the app-validate file (tokens, check flag,
 * per-app bindings).
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.SettingConfigDao;

import java.io.UnsupportedEncodingException;

public class SharedPreferencesUtil {
	/**
	 * Name of the preferences file shared by the account, password, anonymous account and
	 * password, anonymous user id and login flag keys.
	 */
	private static String USERFILE = "accoutFile";
	private static String SESSIONFILE = "sessionFile";
	private static String key_account = "account";
	private static String key_password = "password";
	private static String anonymous_account = "anonymous_account";
	private static String anonymous_password = "anonymous_password";
	private static String key_session = "session";
	private static String STSTUSFILE = "statusFile";
	private static String APPVALIDATE = "appValidate";
	private static String MESSAGECENTERCODE = "messageCenterCode";
	private static String LOGINTAG = "LOGINTAG";
	private static String annoymous_userId = "annoymous_userId";

	/**
	 * Key of the boolean written by setCheckApp and read by isAppChecked, stored in the
	 * APPVALIDATE file.
	 */
	private static final String APPVALID = "appvalid";
	/**
	 * Taken once from AppSystem when the singleton is built, so AppSystem must already hold a
	 * context before the first getInstance call.
	 */
	private Context mContext;
	private static SharedPreferencesUtil instance;

	private SharedPreferencesUtil() {
		mContext = AppSystem.getInstance().getContext();
	}

	/**
	 * Synchronized so two threads calling at the same time cannot each build an instance.
	 */
	public synchronized static SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}

	public void saveAccount(String account) {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key_account, account);
		// commit writes to disk on the calling thread before returning; its success result is
		// ignored.
		editor.commit();
	}

	/** Keeps the password only while the login screen's remember-password box is ticked. */
	public void savePassword(String password) {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The flag is read fresh from SettingConfigDao on every call; when it is off, "" is
		// stored, so getPassword returns "" just as if nothing had been saved.
		editor.putString(key_password, new SettingConfigDao(mContext).getRememberPass() ? password : "");
		editor.commit();
	}

	public void saveStatus(String status) {
		mContext.getSharedPreferences(STSTUSFILE, Context.MODE_PRIVATE);
	}

	public void saveSession(String session) {
		SharedPreferences sp = mContext.getSharedPreferences(SESSIONFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key_session, session);
		editor.commit();
	}

	public void saveMessageCenterCode(String code) {
		SharedPreferences sp = mContext.getSharedPreferences(MESSAGECENTERCODE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Here the file name and the key inside it are the same string.
		editor.putString(MESSAGECENTERCODE, code);
		editor.commit();
	}
	
	public void saveAnonymousRegisterAccount(String account){
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(anonymous_account, account);
		editor.commit();
	}
	
	public void saveAnonymousRegisterPass(String pass){
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(anonymous_password, pass);
		editor.commit();
	}
	
	public void saveLoginTag(boolean bool) {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Read back by isLogin, which returns false until this has been called with true.
		editor.putBoolean(LOGINTAG, bool);
		editor.commit();
	}
	
	public void saveAnonymousUserId(String userId){
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(annoymous_userId, userId);
		editor.commit();
	}

	public String getAnonymousUserId() {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getString(annoymous_userId, "");
	}
	
	public String getAccount() {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getString(key_account, "");
	}
	
	public String getAnonymousRegisterAccout(){
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getString(anonymous_account, "");
	}
	
	public String getAnonymousRegisterPass(){
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getString(anonymous_password, "");
	}
	
	public boolean isLogin() {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(LOGINTAG, false);
	}

	public String getMessageCenterCode() {
		SharedPreferences sp = mContext.getSharedPreferences(MESSAGECENTERCODE,
				Context.MODE_PRIVATE);
		// Until saveMessageCenterCode has stored a value, this fixed default is returned.
		return sp.getString(MESSAGECENTERCODE, "1069000000000000");
	}

	public String getPassword() {
		SharedPreferences sp = mContext.getSharedPreferences(USERFILE,
				Context.MODE_PRIVATE);
		return sp.getString(key_password, "");
	}

	public String getSession() {
		SharedPreferences sp = mContext.getSharedPreferences(SESSIONFILE,
				Context.MODE_PRIVATE);
		return sp.getString(key_session, "");
	}

	public void doClearSession() {
		SharedPreferences sp = mContext.getSharedPreferences(SESSIONFILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Empties the whole session file, which among the keys written here holds only
		// key_session.
		editor.clear();
		editor.commit();
	}

	/**
	 * 清析保存的账号
	 */
	public void doClearAccount() {
		try {
			// setContext declares UnsupportedEncodingException; it is printed and swallowed, so
			// callers of doClearAccount never see a failure.
			ContextDTO.setContext(null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setAccessToken(String accessToken) {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Access and refresh tokens live in the same APPVALIDATE file as the app-check flag and
		// the user bindings.
		editor.putString("accessToken", accessToken);
		editor.commit();
	}

	public String getAccessToken() {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		return sp.getString("accessToken", "");
	}

	public void setRefreshToken(String refreshToken) {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("RefreshToken", refreshToken);
		editor.commit();
	}

	public String getRefreshToken() {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		return sp.getString("RefreshToken", "");
	}

	public void setCheckApp() {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// No method in this class sets this back to false, so once stored isAppChecked keeps
		// returning true.
		editor.putBoolean(APPVALID, true);
		editor.commit();
	}
	
	public boolean isAppChecked() {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(APPVALID, false);
	}

	public void setAppUserBind(String appId) {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The appId is both key suffix and value: setAppUserBind("42") stores "42" under
		// "appUserBind42", so getAppUserBind("42") then returns "42", and any id never bound
		// returns "".
		editor.putString("appUserBind" + appId, appId);
		editor.commit();
	}

	public String getAppUserBind(String appId) {
		SharedPreferences sp = mContext.getSharedPreferences(APPVALIDATE,
				Context.MODE_PRIVATE);
		return sp.getString("appUserBind" + appId, "");
	}
}
