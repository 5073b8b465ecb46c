/*
 * Runs a one-time check that the app is legitimate, and binds the current user to the app, each on
 * a background BaseTask. checkApp builds a client fingerprint from the installed package path,
 * picks tokens from SharedPreferencesUtil (falling back to AppSystem when the stored value is
 * empty), and calls ILoginService. It then records that the check is done. checkAppLegitimacy runs
 * checkApp off the caller's thread and stores the returned tokens. bindUserToApp does the same for
 * bindApp. Both async entry points share the excutor field and the application Context taken at
 * construction.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.protocal.CheckAppResultDTO;
import com.jh.exception.JHException;
import com.jh.util.Base64Util;
import com.jh.util.BaseEncrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CheckAndBind {

	private static CheckAndBind instance;

	private BaseExcutor excutor;
	
	private Context mContext;

	public static synchronized CheckAndBind getInstance() {
		if (instance == null) {
			instance = new CheckAndBind();
		}
		return instance;
	}
	private CheckAndBind() {
		// The Context comes from AppSystem, so AppSystem must be set up before the first
		// getInstance call.
		mContext=AppSystem.getInstance().getContext();
	}
	/**
	 * Returns null once the check flag is set, and callers treat null as nothing to store.
	 * setCheckApp runs only after the service call returns, so if that call throws, the check runs
	 * again next time.
	 */
	public  CheckAppResultDTO   checkApp(){
		CheckAppResultDTO resultDTO = null;
		// 验证应用合法性
		if (!SharedPreferencesUtil.getInstance().isAppChecked()) {
			String clientFinger = ""; // 客户端签名或指纹

			String appPackageId = AppSystem.getInstance().getAppPackageId(); // 应用程序ID
			// If the package lookup fails, path stays empty and is still passed to the fingerprint
			// step.
			String path = "";
			try {
				path = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0).sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// The path string is passed to BaseEncrypt.encryptMD5 and its text is
				// Base64-encoded. If either step throws, clientFinger keeps its previous value.
				clientFinger = BaseEncrypt.encryptMD5(path);
				clientFinger = Base64Util.encode(clientFinger.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String accessToken;
			// An empty stored token means none has been saved yet, so the value from AppSystem is
			// used instead.
			if(SharedPreferencesUtil.getInstance().getAccessToken().equals("")){
				accessToken = AppSystem.getInstance().getAccessToken(); // 用户令牌
			}else{
				accessToken = SharedPreferencesUtil.getInstance().getAccessToken(); // 用户令牌

			}
			String refreshToken;
			if(SharedPreferencesUtil.getInstance().getRefreshToken().equals("")){
			 refreshToken = AppSystem.getInstance().getRefreshToken(); // 用户刷新令牌

			}else{
				 refreshToken = SharedPreferencesUtil.getInstance().getRefreshToken(); // 用户刷新令牌

			}
			resultDTO =ILoginService.getIntance().checkAppLegitimacy(
					mContext, appPackageId, accessToken, refreshToken, clientFinger);
			SharedPreferencesUtil.getInstance().setCheckApp();
		}
		return resultDTO;
	}

	public void checkAppLegitimacy() {
		BaseTask task = new BaseTask() {
			CheckAppResultDTO dto;
			
			@Override
			public void doTask() throws JHException {
				dto =CheckAndBind.this.checkApp();
			}
			
			@Override
			public void success() {
				if(dto !=null){
					System.out.println("我验证通过了。哈哈111111111");
				// Tokens are stored only when the result reports both isValid and isExpire as
				// true.
				if(dto.getIsValid()&&dto.getIsExpire()){
					// 存储Token
					SharedPreferencesUtil.getInstance().setAccessToken(
							dto.getAccessToken());
					SharedPreferencesUtil.getInstance().setRefreshToken(
							dto.getRefreshToken());
				}
				}
				super.success();
			}
		};
		// Each call replaces excutor with a new executor, and nothing here cancels the earlier
		// one.
		excutor = new BaseExcutor(task);
		excutor.execute(null);
	}

	public void bindApp() {
		// Binds only when there is a user id and no binding is yet recorded for that id, so repeat
		// calls for the same user do nothing.
		if(ContextDTO.getUserId()!=null&&TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getAppUserBind(ContextDTO.getUserId()))){
			System.out.println("绑定usertoapp，bindUserToApp userid:"+ContextDTO.getUserId());
			ILoginService.getIntance().bindAppToUsers(mContext,AppSystem.getInstance().getAppId(),ContextDTO.getUserId());
			// 存储app+用户关系绑定信息
			SharedPreferencesUtil.getInstance().setAppUserBind(
					ContextDTO.getUserId());
		}else{
			System.out.println("绑定usertoapp，bindUserToApp userid:null");
		}
	
	}

	public void bindUserToApp() {

			BaseTask task = new BaseTask() {
				@Override
				public void doTask() throws JHException {
					bindApp();
				}
				@Override
				public void success() {
					System.out.println("我绑定成功了哟2222222222");
					// Stores the binding again after the task ends; it repeats what bindApp
					// already saved.
					if(ContextDTO.getUserId()!=null){
					SharedPreferencesUtil.getInstance().setAppUserBind(
							ContextDTO.getUserId());
					}
					super.success();
				}
			};
			excutor = new BaseExcutor(task);
			excutor.execute(null);
		
	}

	// 根据路径读入字节流
	private byte[] readByteFromFile(String filePath) {
		File file = new File(filePath);
		int size = (int) file.length();
		byte[] buffer = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));
			buf.read(buffer, 0, buffer.length);
			buf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
