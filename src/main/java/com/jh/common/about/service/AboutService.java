/*
 * Talks to the app-center web services for the About screen: it checks for a newer version,
 * submits user feedback and fetches share content. Each public method fills a request object,
 * turns it into JSON with GsonUtil and posts it through a JHHttpClient. The client is the one from
 * ContextDTO, or a new one when that lookup throws UnInitiateException. Each request uses a 30 s
 * connect timeout and a 90 s read timeout. The reply comes back as the return value of request, so
 * callers such as CheckUpdateView run these methods inside a task.
 */
package com.jh.common.about.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.AppFeedbackDTO;
import com.jh.common.bean.CheckAppDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTOSend;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.bean.UpdateReq;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutService {
	
	/**
	 * 软件版本更新
	 * @param reqInfo   发送的基本信息
	 */
	public UpdateReponse getVersion(final UpdateReq reqInfo)
	{
		// Sends the app id and the caller's version with host type "1" and parses the reply into
		// an UpdateReponse.
		CheckAppDTO dto=new CheckAppDTO();
		dto.setAppId(reqInfo.getAppId());
		dto.setCurrentVersion(reqInfo.getVersion());
		dto.setHostType(String.valueOf(1));
		return buildUpdateReponse(checkUpdate(dto));
	}

	/**
	 * 用户反馈
	 * @param description 
	 */
	public String setUserFeed(String description){
		// Builds the feedback from the logged-in user in ContextDTO, the app ids in AppSystem and
		// the device's Android release, with email and IM empty and process state "0". The reply
		// from sendFeedBack is dropped and null is always returned.
		AppFeedbackDTO appFeedbackDto = new AppFeedbackDTO();
		appFeedbackDto.setUserId(ContextDTO.getUserId());
		appFeedbackDto.setUserName(ContextDTO.getUserName());
		appFeedbackDto.setDescription(description);
		appFeedbackDto.setPhone(ContextDTO.getUserName());
		appFeedbackDto.setEmail("");
		appFeedbackDto.setIM("");
		appFeedbackDto.setAppId(AppSystem.getInstance().getAppId());
		appFeedbackDto.setAppPackageId(AppSystem.getInstance().getAppPackageId());
		String phoneModel=Build.VERSION.RELEASE;
		appFeedbackDto.setPhoneModel(phoneModel);
		appFeedbackDto.setPhoneOS("android");
		appFeedbackDto.setProcessState("0");
		// If the package can't be found, the feedback is still sent, only without a client
		// version.
		try {
			Context context=AppSystem.getInstance().getContext();
			PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appFeedbackDto.setClientVersion(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		sendFeedBack(appFeedbackDto);
		return null;
	}
	/**
	 * 版本更新检测
	 * @param checkAppDTO
	 */
	private String checkUpdate(final CheckAppDTO checkAppDTO) {
		JHHttpClient jhHttpClient = null;
		String serviceUrl = "http://cbc.appcenter.example/Acme.AMP.App.BP.AppManagerBP.svc/CheckUpdateApp";
		 
		try {
			jhHttpClient = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			jhHttpClient = new JHHttpClient();
		}
		// A 120 s budget is split into 30 000 ms to connect and 90 000 ms to read.
		jhHttpClient.setConnectTimeout(120 * 1000 / 4);
		jhHttpClient.setReadTimeout(120 * 1000 * 3 / 4);
		Log.e("AboutDebug", "serviceUrl is :"+serviceUrl +"\n param is -"+GsonUtil.format(checkAppDTO));
		// Unlike getAppShareContent, nothing here catches an exception from request, so any that
		// it throws reaches the caller of getVersion.
		String str=jhHttpClient.request(serviceUrl, GsonUtil.format(checkAppDTO));
		Log.e("AboutDebug", "result :"+str);
		return str;
	}
	/**
	 *  新版本的bean设置
	 * @param gsonString
	 * @return 新版本bean
	 */
	private UpdateReponse buildUpdateReponse(String gsonString) {
		Log.i("AboutService", "gsonString is :" + gsonString);
		UpdateReponse updateBean = new UpdateReponse();
		// An empty or missing reply yields null, which CheckUpdateView shows as already up to
		// date.
		if(gsonString==null||gsonString.length()<1){
			return null;
		}
		
		try{
			// All six keys must be present, or getString/getInt throw JSONException and the method
			// throws JHException. A JSON null in DownLoadUrl reads back as the text "null", which
			// CheckUpdateView also treats as no update.
			final JSONObject jsonObject = new JSONObject(gsonString);
			final String AppPackageId = jsonObject.getString("AppPackageId");
			final String Message = jsonObject.getString("Message");
			final String Description = jsonObject.getString("Description");
			final String DownLoadUrl = jsonObject.getString("DownLoadUrl");
			final String NewVersion = jsonObject.getString("NewVersion");
			final int PackageSize = jsonObject.getInt("PackageSize");
			updateBean.setApkSize(PackageSize);
			updateBean.setAppPackageId(AppPackageId);
			updateBean.setMessage(Message);
			updateBean.setDescription(Description);
			updateBean.setUrl(DownLoadUrl);
			updateBean.setVersion(NewVersion);
		}catch (JSONException e) {
			throw new JHException();
		}
		return updateBean;
	}
	
	
	/**
	 * 发送到服务器
	 * 
	 * @param appFeedbackDto
	 */
	private String sendFeedBack(AppFeedbackDTO appFeedbackDto) {
		String serviceUrl ="http://cbc.appcenter.example/Acme.AMP.App.SV.AppFeedbackSV.svc/SubmitAppFeekback";
		JHHttpClient jhHttpClient = null;
		
		// The feedback is posted wrapped inside a FeedBackDTOSend, not as the bare DTO.
		FeedBackDTOSend feedbackSend=new FeedBackDTOSend();
		feedbackSend.setFeedback(appFeedbackDto);

		
		try {
			jhHttpClient = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			jhHttpClient = new JHHttpClient();
		}
		jhHttpClient.setConnectTimeout(120 * 1000 / 4);
		jhHttpClient.setReadTimeout(120 * 1000 * 3 / 4);
		Log.e("AboutDebug", "serviceUrl is :"+serviceUrl +"\n param is -"+GsonUtil.format(feedbackSend));
		String str=jhHttpClient.request(serviceUrl, GsonUtil.format(feedbackSend));
		Log.e("AboutDebug", "result :"+str);
		return str;
	}
	
	/**
	 * 获取分享参数信息
	 * @param serviceUrl
	 * @param reqInfo
	 */
	public String getShareContent(String serviceUrl, final ShareReq reqInfo){
		// The serviceUrl argument is not passed on; the address used is the one set inside
		// getAppShareContent.
		return getAppShareContent(reqInfo);
	}
	
	/**
	 * 获取应用分享参数
	 * @param reqInfo
	 */
	private String getAppShareContent(final ShareReq reqInfo) {
		String serviceUrl="http://app.appcenter.example/Acme.AMP.App.BP.AppManagerBP.svc/GetShareContentInfos";
		JHHttpClient jhHttpClient = null;
		try {
			jhHttpClient = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e1) {
			jhHttpClient = new JHHttpClient();
			e1.printStackTrace();
		}
		jhHttpClient.setConnectTimeout(120 * 1000 / 4);
		jhHttpClient.setReadTimeout(120 * 1000 * 3 / 4);
		// Any exception from the request is printed and turned into a null return, so callers must
		// handle null.
		try {
			return jhHttpClient .request(serviceUrl,GsonUtil.format(reqInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
			
}
