/*
 * Connects this app to a message-center service and routes incoming business messages to
 * registered handlers. regeditHandler sends a registration request (keeping that intent for
 * restarts), registers a permission-guarded receiver for broadcasts typed to this app's id that
 * hands each MessagePacket to MessageHandleCenter, and starts a repeating alarm once. Each alarm
 * tick restarts the service unless a confirmation naming this app arrived within the last six
 * minutes. unregeditHandler sends a cancel request, unregisters that handler's receiver and stops
 * the alarm when no handlers remain. The restart path reuses the info and intent stored by the
 * last regeditHandler call.
 */
package com.jh.common.messagecenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息模块
 * 
 */
public class MessageClient {
	public static final String TAG = "MessageClient";
	private static MessageClient instance;
	LocalBroadcastManager mLocalBroadcastManager;

	private PendingIntent loopIntent;
	/**
	 * Maps each handler to the receiver built for it so unregeditHandler can unregister that exact
	 * object; its emptiness decides when the timer stops.
	 */
	private Map<IMessageHandler, BroadcastReceiver> handlerMap = new ConcurrentHashMap<IMessageHandler, BroadcastReceiver>(
			1);
	/**
	 * Set by startTimer and cleared by stopTimer, so the alarm and the two receivers are set up
	 * only once across several registered handlers.
	 */
	private boolean hasStart = false;// 是否开启过标志位

	private MessageClient() {
	}

	public synchronized static MessageClient getInstance() {
		if (instance == null) {
			instance = new MessageClient();
		}
		return instance;
	}

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.println("timeReceiver");
			// Six minutes is twice the three-minute alarm period: after a confirm at t=0, ticks at
			// 3 and 6 minutes restart nothing (6 min is not more than 6), while a tick at 9
			// minutes does. As confirmTime starts at 0, the first tick always restarts.
			if (System.currentTimeMillis() - confirmTime > 6 * 60 * 1000) {
				startService(context);
			}
		}
	};
	private long confirmTime = 0;
	private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.println("confirmReceiver");
			String appInfo = intent.getStringExtra("APPINFO");
			// The app id must appear followed by a comma, so id "12" matches "12,7," but not
			// "123,".
			if (appInfo != null
					&& appInfo.contains(AppSystem.getInstance().getAppId() + ",")) {
				confirmTime = System.currentTimeMillis();
			}
		}
	};

	private static final String START_SERVICE="com.jh.startmessage";
	private void initPendingIntent(Context context) {
		// Created once and reused so stopTimer cancels the same PendingIntent the alarm was set
		// with.
		if (loopIntent == null) {
			Intent intent = new Intent();
			intent.setAction(START_SERVICE);
			loopIntent = PendingIntent.getBroadcast(context, 1001, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	//开启定时器请求服务
	private synchronized void startTimer(Context context) {
		if (!hasStart) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(START_SERVICE);
			context.registerReceiver(timeReceiver, intentFilter);
			long firstime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			initPendingIntent(context);
			// ELAPSED_REALTIME does not wake the device; the first trigger is the current time, so
			// it fires right away and then about every three minutes.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime,
					(3 * 60 * 1000), loopIntent);

			IntentFilter intentFilter2 = new IntentFilter();
			intentFilter2.addAction("com.jh.action.service.confirm");
			context.registerReceiver(confirmReceiver, intentFilter2);
		}
		hasStart = true;
	}

	private void stopTimer(Context context){
		AlarmManager am = (AlarmManager) context
		.getSystemService(Context.ALARM_SERVICE);
		am.cancel(loopIntent);
		context.unregisterReceiver(timeReceiver);
		context.unregisterReceiver(confirmReceiver);
		hasStart = false;
	}
	
	public void regeditHandler(Context context, final IMessageHandler handler) {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver.action.msg.busi");
		try {
			// Limits this receiver to broadcasts whose MIME type names this app's id.
			intentFilter.addDataType("vnd/app_"
					+ AppSystem.getInstance().getAppId());
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Log.d(TAG, e.getMessage());
		}

		RegeditMessageInfo info = setMessageInfo(context, AppSystem
				.getInstance().getAppId());
		// Flag 0 sends the registration request and also stores the intent as regeditIntent for
		// later restarts.
		msgServiceHandle(context, 0, info);
		regeditMessageInfo=info;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MessagePacket msg = (MessagePacket) intent
						.getSerializableExtra("MESSAGE");
				if (msg != null) {
					MessageHandleCenter.getInstance().handleMessage(msg, handler);
				}
			}
		};
		handlerMap.put(handler, receiver);
		// Only senders holding MessageCenter.PERMISSION can reach this receiver.
		context.registerReceiver(receiver, intentFilter, MessageCenter.PERMISSION, null);
		startTimer(context);
	}

	public void unregeditHandler(Context context, IMessageHandler handler) {
		RegeditMessageInfo info = setMessageInfo(context, AppSystem
				.getInstance().getAppId());
		msgServiceHandle(context, 1, info);
		BroadcastReceiver receiver = handlerMap.remove(handler);
		if (receiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("receiver.action.msg.busi");
			try {
				intentFilter.addDataType("vnd/app_"
						+ AppSystem.getInstance().getAppId());
			} catch (IntentFilter.MalformedMimeTypeException e) {
				Log.d(TAG, e.getMessage());
			}
			context.unregisterReceiver(receiver);
		}
		// The timer stops only after the last handler is removed, and only if it was started.
		if (hasStart && handlerMap.isEmpty()) {
			stopTimer(context);
		}
	}

	private String getUserId() {
		if (ContextDTO.contextInit()) {
			return ContextDTO.getUserId();
		}
		// Before ContextDTO is set up the user id is null, so registrations can carry no user.
		return null;
	}

	private RegeditMessageInfo regeditMessageInfo;
	Intent regeditIntent;
	private RegeditMessageInfo setMessageInfo(Context context,String appId) {
		RegeditMessageInfo info = new RegeditMessageInfo();
		info.setAppId(appId);
		info.setPacketName(AppSystem.getInstance().getPackageName());
		String userId = getUserId();
		info.setUserId(userId);
		Log.i("appId", appId + "");
		Log.i("userId", info.getUserId() + "");
		return info;
	}
	ArrayList<RegeditMessageInfo> tempRegeditMessageList;
	private void startService(Context context){
    	// Refreshes the user id on each restart so a login after registration is reported to the
    	// service.
    	regeditMessageInfo.setUserId(getUserId());
    	regeditIntent.putExtra("msg_obj", regeditMessageInfo);
    	context.startService(regeditIntent);
    }
	private void msgServiceHandle(Context context, int flg,
			RegeditMessageInfo info) {
		Intent intent = new Intent("com.jh.common.messagecenter.ACTION_MESSAGECENTER");
		// Naming the package keeps the service intent inside this app.
		intent.setPackage(context.getPackageName());
		String msgType = "receiver.action.msg.reg";
		// Any flag other than 0 is sent as a cancellation and leaves regeditIntent untouched.
		if (flg == 0) {
			regeditIntent=intent;
		} else {
			msgType = "receiver.action.msg.cancel";
		}
		intent.putExtra("msg_type", msgType);
		intent.putExtra("msg_obj", info);
		context.startService(intent);
	}

}
