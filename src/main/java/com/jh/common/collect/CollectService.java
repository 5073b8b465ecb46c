/*
 * Uploads saved behaviour records of one kind per start request. startCollectService passes an
 * UploadInfoType in the intent, and onStart reads the pending location, login or operation rows
 * from DBCollectOperation and, if there are any, runs a BaseTask. The task turns the list into
 * JSON, gzips and Base64-encodes it, wraps the text in a request object and posts that as JSON.
 * Only when the task reports success are those same rows deleted, so rows saved after the list is
 * read wait for a later start.
 */
package com.jh.common.collect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;

import java.util.List;

/**
 * 用户行为数据收集上传服务
 *
 */
public class CollectService extends Service {
	/**
	 * Kind of the most recent start request; overwritten on every onStart.
	 */
	private DBCollectOperation.UploadInfoType infoType;
	private Context mContext;
	private DBCollectOperation ops;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate(){
		super.onCreate();
		mContext = this;
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, or a missing or unknown infoType, does nothing.
		if(intent != null)
		{
			infoType = (DBCollectOperation.UploadInfoType) intent.getSerializableExtra("infoType");
			// Created on the first start and reused afterwards.
			if(ops == null)
				ops = DBCollectOperation.getInstance(this);
			if(infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.location)){
				List<BehaviourLocationDTO> mLocationDTOs = ops.getLocationList();
				// An empty or null list sends no request, so no empty batch is posted.
				if(mLocationDTOs != null && mLocationDTOs.size()>0)
					upLoadDataForLocation(mLocationDTOs);
			}else if(infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.login)){
				List<BehaviourSessionDTO> mLoginDOs = ops.getLoginList();
				if(mLoginDOs != null && mLoginDOs.size()>0)
					upLoadDataForLogin(mLoginDOs);
			}else if(infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.operation)){
				List<BehaviourOperateDTO> mOperateDTOs = ops.getOperationList();
				if(mOperateDTOs != null && mOperateDTOs.size()>0)
					upLoadDataForOperation(mOperateDTOs);
			}
		}
	}

	/**
	 * The list is final because the anonymous task keeps it until success, where the same objects
	 * are passed to the delete call.
	 */
	private void upLoadDataForLocation(final List<BehaviourLocationDTO> mLocationDTOs) {
		BaseTask task = new BaseTask() {
			public void doTask() throws JHException {
				BehaviourLocationDTOList blDTOList = new BehaviourLocationDTOList();
				blDTOList.setBehaviourLocationDTO(mLocationDTOs);
				String locationOperation = GsonUtil.format(blDTOList);
				
				System.out.println("Location上传之前："+locationOperation);
				// Encoding chain: JSON text, then UTF-8 bytes, then gzip, then a Base64 string. If
				// any step throws, the original JSON text is sent unchanged.
				try {
					byte[] oldByte = locationOperation.getBytes("UTF-8");
					byte[] result = GzipUtil.compress(oldByte);
					locationOperation = Base64Util.encode(result);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				JHHttpClient client=null;
				// An uninitialised web client context is turned into a JHException thrown from
				// doTask, so no request is made.
				try{
					client= ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e){
					e.printStackTrace();
					throw new JHException(e.toString());
				}
				if(client!=null){
					// Connection timeout 30*1000 = 30000 ms, read timeout 90*1000 = 90000 ms.
					client.setConnectTimeout(30*1000);
					client.setReadTimeout(90*1000);
					ReqBehaviourLoations reqBehaviourLoations = new ReqBehaviourLoations();
					reqBehaviourLoations.setBehaviourLoations(locationOperation);
					client.request("http://collect.example/BehaviourManagerSV.svc/RecordUserLocation",GsonUtil.format(reqBehaviourLoations));
				}
			}
			
			public void success(){
				System.out.println("resultoperation:成功了");
				// Deletes exactly the rows that were sent.
				DBCollectOperation.getInstance(mContext).delBehaviourLocationDTO(mLocationDTOs);
				super.success();
			}
			
			public void fail(String errorMessage) {
				// fail only logs; the rows are not deleted here.
				System.out.println("errorMessage:"+errorMessage);
				super.fail(errorMessage);
			}
		};
		new BaseExcutor(task).execute(null);
	}

	/**
	 * Same pipeline as the location upload, with the session list, the login endpoint and
	 * delLoginInfo on success.
	 */
	private void upLoadDataForLogin(final List<BehaviourSessionDTO> mLoginDOs) {
		BaseTask task = new BaseTask() {
			public void doTask() throws JHException {
				BehaviourSessionDTOList blDTOList = new BehaviourSessionDTOList();
				blDTOList.setBehaviourSessionDTO(mLoginDOs);
				String loginOperation = GsonUtil.format(blDTOList);
				
				System.out.println("Login上传之前："+loginOperation);
				try {
					byte[] oldByte = loginOperation.getBytes("UTF-8");
					byte[] result = GzipUtil.compress(oldByte);
					loginOperation = Base64Util.encode(result);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				JHHttpClient client=null;
				try{
					client= ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e){
					e.printStackTrace();
					throw new JHException(e.toString());
				}
				if(client!=null){
					client.setConnectTimeout(30*1000);
					client.setReadTimeout(90*1000);
					ReqBehaviourSessions reqBehaviourSessions = new ReqBehaviourSessions();
					reqBehaviourSessions.setBehaviourSessions(loginOperation);
					client.request("http://collect.example/BehaviourManagerSV.svc/RecordUserLogin",GsonUtil.format(reqBehaviourSessions));
				}
			}
			
			public void success(){
				System.out.println("resultoperation:成功了");
				DBCollectOperation.getInstance(mContext).delLoginInfo(mLoginDOs);
				super.success();
			}
			
			public void fail(String errorMessage) {
				System.out.println("errorMessage:"+errorMessage);
				super.fail(errorMessage);
			}
		};
		new BaseExcutor(task).execute(null);
	}

	/**
	 * Same pipeline again for operation records, posted to the behaviour endpoint and removed with
	 * delOperatorInfo on success.
	 */
	private void upLoadDataForOperation(final List<BehaviourOperateDTO> mOperateDTOs) {
		BaseTask task = new BaseTask() {
			public void doTask() throws JHException {
				BehaviourOperateDTOList blDTOList = new BehaviourOperateDTOList();
				blDTOList.setBehaviourOperateDTO(mOperateDTOs);
				String operation = GsonUtil.format(blDTOList);
				
				System.out.println("Operation上传之前："+operation);
				try {
					byte[] oldByte = operation.getBytes("UTF-8");
					byte[] result = GzipUtil.compress(oldByte);
					operation = Base64Util.encode(result);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				JHHttpClient client=null;
				try{
					client= ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e){
					e.printStackTrace();
					throw new JHException(e.toString());
				}
				if(client!=null){
					client.setConnectTimeout(30*1000);
					client.setReadTimeout(90*1000);
					ReqBehaviourOperates reqBehaviourOperates = new ReqBehaviourOperates();
					reqBehaviourOperates.setBehaviourOperates(operation);
					client.request("http://collect.example/BehaviourManagerSV.svc/RecordUserBehaviour",GsonUtil.format(reqBehaviourOperates));
				}
			}
			
			public void success(){
				System.out.println("resultoperation:成功了");
				DBCollectOperation.getInstance(mContext).delOperatorInfo(mOperateDTOs);
				super.success();
			}
			
			public void fail(String errorMessage) {
				System.out.println("errorMessage:"+errorMessage);
				super.fail(errorMessage);
			}
		};
		new BaseExcutor(task).execute(null);
	}

	/**
	 * 调用此方法开启数据上传
	 * @param context上下文
	 * @param infoType 
	 * 上传信息类型
	 */
	public static void startCollectService(Context context, DBCollectOperation.UploadInfoType infoType){
		// The extra key must match the "infoType" read in onStart; the enum travels as a
		// Serializable extra.
		Intent intent = new Intent(context,CollectService.class);
		intent.putExtra("infoType", infoType);
		context.startService(intent);
	}
}
