/*
 * Runs as an Android service that keeps one native push socket open for every registered app and
 * turns its packets into broadcasts and notifications. Apps register, switch user, log out or
 * acknowledge packets by starting the service with extras, and onStartCommand hands each intent to
 * a BaseTask that edits the shared static appLists. Every change to appLists is mirrored to the
 * native side and to a saved file. A 3-second alarm drives mMsgReceiver, which runs one polling
 * task at a time; the task drains packets through getMsg, drops duplicate message ids, and either
 * broadcasts business packets or raises notifications for system and update packets. A second
 * alarm, every three minutes, broadcasts the registered app ids, and update notices lead to a
 * dialog, an APK download and the installer.
 */
package com.jh.common.messagecenter;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.MsgNote;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.messagecenter.util.CommonUtils;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.persistence.file.ExternalStorageState;
import com.jh.persistence.file.FileUtil;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageCenter extends Service {
	/**
	 * Action that the static helpers below put on their service intents, together with the app's
	 * own package so the intent is explicit.
	 */
	public static final String ACTION = "com.jh.common.messagecenter.ACTION_MESSAGECENTER";
	public static final String CONFIRM_ACTION = "com.jh.action.service.confirm";
	public static final String USERID = "MessageCenter_USERID";
	public static final String APPID = "MessageCenter_APPID";
	public static final String APPINFO = "APPINFO";
	public static final String URL = "URL";
	/**
	 * Extra keys read by processMessageHandler: MSG_OBJ carries a serialized RegeditMessageInfo,
	 * and MSG_TYPE chooses between register and unregister.
	 */
	public static final String MSG_OBJ = "msg_obj";
	public static final String MSG_TYPE = "msg_type";
	public static final String RECEIVERMESSAGE = "com.jh.receiveMessage";
	/**
	 * Boolean extra that marks an intent as the acknowledgement of a business packet; the packet
	 * id travels under PACKET_ID.
	 */
	public static final String RECEIVEBACKPACKET = "com.jh.receiveconfirm";
	/**
	 * Extra key for a serialized UpdateMessage; when it is present it takes precedence over every
	 * other extra in processMessageHandler.
	 */
	public static final String Message = "Message";
	public static final String LAUNCHSERVICE = "com.jh.launchMessageService";
	public static final String UPDATEAPP = "com.jh.updateApp";
	public static final String UNREGISTERAPP = "com.jh.unregisterApp";
	public static final String EXT_CHANGE_USER_ID = "com.jh.messageservice.CHANGE_USER_ID";
	public static final String LOGOUT_USER_ID = "com.jh.messageservice.LOGOUT_USER_ID";
	public static final String PACKET_ID = "packet_id";
	/** The signature-level permission that the pushed-message broadcast needs, of sender and receiver. */
	public static final String PERMISSION = "com.jh.common.messagecenter.permission.MESSAGE";
	/**
	 * Action of the three-minute alarm; startConfirmTimer and stopConfirmTimer build the same
	 * intent, so the cancel matches the PendingIntent that was scheduled.
	 */
	private static final String TIME_ACTION = "com.jh.action.sendApp";

	/**
	 * Registered apps, one entry per app id compared case-insensitively; static so getContainMsgId
	 * can read it, and edited under the service's lock by addUser, removeUser and
	 * checkRunningApps.
	 */
	public static ArrayList<RegeditMessageInfo> appLists = new ArrayList<RegeditMessageInfo>();// 已注册的应用列表
	/**
	 * Set true once a register or unregister request carrying a message type is processed, and
	 * false in onDestroy; the static isMessageCenterRunning(Context) does not read it.
	 */
	private static Boolean isMessageCenterRunning = false;

	public RegeditMessageInfo mRegeditMessageInfo;
	public ArrayList<RegeditMessageInfo> tempRegeditMessageList;

	private final String messageCenterIp = "notify.example";// 链接地址
	private final int messageCenterPort = 4888;// 端口号
	/**
	 * Repeat period of the app-list broadcast alarm: 3 × 60 × 1000 = 180000 ms.
	 */
	public static final int CONFIRM_INTERVAL = 3 * 60 * 1000;// 确认信息
	/**
	 * Next notification request code for update notices; each app id receives its own code once,
	 * starting at 10001, and the counter itself is also passed to notifyUpdate.
	 */
	private int UPDATE_REQCODE = 10001;
	/**
	 * Per app id, the request code and the highest version already notified, so the same update
	 * version is not announced twice.
	 */
	private HashMap<String,UpdateCache> updateCaches = new HashMap<String,UpdateCache>();
	/**
	 * False until the first addUser call initialises the native socket environment with that
	 * caller's user id and app id.
	 */
	private Boolean isSocketInited = false;// socket是否初始化
	private Context baseContext;
	private static final int minMsgNum = 200;
	private static final int maxMsgNum = 400;
	/**
	 * Recently seen message ids, kept separately for business messages and for system/update
	 * messages, used to drop duplicate pushes.
	 */
	private List<String> busmsgIds = new LinkedList<String>();
	private List<String> updateAndsysmsgIds = new LinkedList<String>();
	/**
	 * Reused buffer for the comma-joined app ids; it is cleared at the start of every alarm tick.
	 */
	private StringBuffer appInfos = new StringBuffer();
	/**
	 * On each three-minute tick, broadcasts CONFIRM_ACTION with every registered app id followed
	 * by a comma; for example, apps a and b give "a,b,".
	 */
	private BroadcastReceiver sendAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent sendintent = new Intent(CONFIRM_ACTION);
			appInfos.delete(0, appInfos.length());
			// Locks on the service, the same monitor the synchronized methods use to edit
			// appLists, so the list is not changed while it is walked.
			synchronized (MessageCenter.this) {
				for (RegeditMessageInfo app : appLists) {
					appInfos.append(app.getAppId()).append(",");
				}
			}
			sendintent.putExtra(APPINFO, appInfos.toString());
			context.sendBroadcast(sendintent);
		}
	};

	/**
	 * Asks CommonUtils whether a service with this fixed class name is running; the static
	 * isMessageCenterRunning field plays no part.
	 */
	public static Boolean isMessageCenterRunning(Context context) {

		return CommonUtils.isServiceRunning(context,
				"com.jh.service.message.MessageCenter");

	}

	/**
	 * Starts the service with this app's id, current login user and package, flagged
	 * EXT_CHANGE_USER_ID, so processMessageHandler calls addUser, which swaps the user registered
	 * for that app id.
	 */
	public static void changeUser(Context context) {

		Intent intent = new Intent("com.jh.common.messagecenter.ACTION_MESSAGECENTER");
		intent.setPackage(context.getPackageName());
		RegeditMessageInfo mRegeditMessageInfo = new RegeditMessageInfo();
		mRegeditMessageInfo.setAppId(AppSystem.getInstance().getAppId());
		mRegeditMessageInfo.setUserId(ILoginService.getIntance().getLoginUserId());
		mRegeditMessageInfo.setPacketName(context.getPackageName());
		intent.putExtra(MessageCenter.MSG_OBJ, mRegeditMessageInfo);
		intent.putExtra(EXT_CHANGE_USER_ID, true);
		context.startService(intent);
	}

	/**
	 * Same request as changeUser but flagged LOGOUT_USER_ID, so processMessageHandler removes the
	 * app's registration from appLists and from the native socket.
	 */
	public static void loginOutUser(Context context) {

		Intent intent = new Intent("com.jh.common.messagecenter.ACTION_MESSAGECENTER");
		intent.setPackage(context.getPackageName());
		RegeditMessageInfo mRegeditMessageInfo = new RegeditMessageInfo();
		mRegeditMessageInfo.setAppId(AppSystem.getInstance().getAppId());
		mRegeditMessageInfo.setUserId(ILoginService.getIntance()
				.getLoginUserId());
		mRegeditMessageInfo.setPacketName(context.getPackageName());
		intent.putExtra(MessageCenter.MSG_OBJ, mRegeditMessageInfo);
		intent.putExtra(LOGOUT_USER_ID, true);
		context.startService(intent);
	}

	/**
	 * Called once a business packet has been handled; the service then acknowledges and destroys
	 * the native packet. A packId of 0 is ignored.
	 */
	public static void sendReceivePacket(Context context, long packId) {
		Intent service = new Intent(
				"com.jh.common.messagecenter.ACTION_MESSAGECENTER");
		service.setPackage(context.getPackageName());
		service.putExtra(RECEIVEBACKPACKET, true);
		service.putExtra(PACKET_ID, packId);
		context.startService(service);
	}

	/**
	 * Returns null, so the service cannot be bound; clients reach it only through startService
	 * intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/*
	 * 检查运行着的apps
	 */
	synchronized private void checkRunningApps() {
		// Rebuilds appLists after a restart with a null intent: reads the saved registrations and
		// re-registers each one whose package name matches a running process name, ignoring case.
		HashSet<String> appIds = new HashSet<String>();
		// Clearing first means the first addUser call, when the socket is not yet set up,
		// initialises it and resets the list; later calls add to the fresh list.
		appLists.clear();
		ArrayList<RegeditMessageInfo> regeditApps = CommonUtils
				.readMsg(getApplicationContext());
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();

		if (regeditApps != null) {
			for (ActivityManager.RunningAppProcessInfo process : processList) {
				for (RegeditMessageInfo regeditApp : regeditApps) {
					if (process.processName.equalsIgnoreCase(regeditApp
							.getPacketName())) {
						// appIds keeps a single registration per app id even when several saved
						// entries or processes match it.
						if (!appIds.contains(regeditApp.getAppId())) {
							// The service's own package is re-registered only when
							// ContextDTO.contextInit() returns true; other packages are
							// re-registered as soon as their process is running.
							if (process.processName
									.equalsIgnoreCase(getPackageName())) {
								if (ContextDTO.contextInit()) {
									appIds.add(regeditApp.getAppId());
									addUser(regeditApp);
								}
							} else {
								appIds.add(regeditApp.getAppId());
								addUser(regeditApp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Downloads the APK to external storage and launches the installer when the file arrives
	 * non-empty. The file name joins the package name and the MD5 of the URL, so repeated
	 * downloads of the same URL reuse one path. A null URL does nothing, and no network shows a
	 * toast.
	 */
	private void downloadApk(final String packetName,
			final String packetCode, final String versionCode, final String url) {

		if (NetStatus.hasNet(getApplicationContext())) {
			if (url != null) {
				BaseToast.getInstance(this, packetName + "正在下载中...").show();
				File file = FileUtil.createSdcardFile(Environment
						.getExternalStorageDirectory()
						+ "//JHDownLoad//"
						+ packetName
						+ "_" + Md5Util.getMD5Str(url) + ".apk");
				DownloadService.getInstance().executeAdvanceDownloadTask(url,
						file.getAbsolutePath(), new DownloadListener() {

							@Override
							public void success(String srcUrl,
									String saveLocation) {
								Log.i("saveLocation", saveLocation);
								File saveFile = new File(saveLocation);
								// A missing or empty file counts as a failed download and only
								// shows a toast.
								if (saveFile.exists() && saveFile.length() > 0) {
									installApp(saveLocation);
								} else {
									BaseToast
											.getInstance(MessageCenter.this,
													"由于网络原因导致下载失败，请稍后再试")
											.show();
								}
							}

							@Override
							public void setDownloadedSize(float downloadedSize) {

							}

							// A failure offers a retry dialog, which calls downloadApk again with
							// the same arguments; this repeats until the user declines.
							@Override
							public void failed(String srcUrl, Exception e) {
								// 如果下载失败
								showRedownLoadDialog(packetName, packetCode,
										versionCode, url);
							}

							@Override
							public void setDownAllSize(float downLoadAllSize) {

							}
						});
			}
		} else {
			BaseToast.getInstance(this, R.string.nonet)
					.show();
		}

	}

	/**
	 * Opens the downloaded file with the package-archive MIME type; FLAG_ACTIVITY_NEW_TASK is
	 * required when an activity is started from a service context.
	 */
	private void installApp(String saveLocation) {

		Intent openIntent = new Intent();
		openIntent.setAction(android.content.Intent.ACTION_VIEW);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File appFile = new File(saveLocation);
		Uri uri = Uri.fromFile(appFile);
		String type = "application/vnd.android.package-archive";
		openIntent.setDataAndType(uri, type);
		startActivity(openIntent);
	}

	/**
	 * Asks whether to upgrade; on confirm it downloads only if external storage is writable.
	 * TYPE_SYSTEM_ALERT lets a service, which has no activity window, show the dialog, and it
	 * needs the system-alert-window permission.
	 */
	public void showUpdateDialog(final String packetName,
			final String packetCode, final String versionCode, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("升级");
		builder.setCancelable(true);
		builder.setMessage("是否要升级该程序?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (ExternalStorageState.canWrite()) {
					downloadApk(packetName, packetCode, versionCode, url);
				} else {
					BaseToast.getInstance(baseContext, "请先插入sd卡")
							.show();

				}
			}

		});
		AlertDialog dialog = builder.create();

		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	public void showRedownLoadDialog(final String packetName,
			final String packetCode, final String versionCode, final String url) {

		// Offered after a failed download; choosing yes restarts downloadApk with the same
		// arguments, again in a system alert window.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle("下载失败");
		builder.setCancelable(true);
		builder.setMessage("由于网络原因导致下载失败，是否要重新下载？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(packetName, packetCode, versionCode, url);
			}

		});
		AlertDialog dialog = builder.create();

		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

	}

	public void onCreate() {
		super.onCreate();
		BaseToast.getInstance(this, "");
		if (AppSystem.getInstance().getContext() == null) {
			// 没有context时也能初始化静态资源
			AppSystem.getInstance().setContext(getApplicationContext());
		}
		// baseContext is the service itself and is used later for notifications and activity
		// checks.
		baseContext = MessageCenter.this;
		// A trigger time of 0 lies in the past, so the first polling tick is due at once.
		setAlarmMsgTime(baseContext, 0);// 注册消息接收
		registerMessageReceivers();
		startConfirmTimer();
		regeditSendAppTimer();
	}

	private void regeditSendAppTimer() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TIME_ACTION);
		registerReceiver(sendAppReceiver, filter);
	}

	private void unregeditSendAppTimer() {
		unregisterReceiver(sendAppReceiver);
	}

	/**
	 * Schedules TIME_ACTION every CONFIRM_INTERVAL from time 0, so the first app-list broadcast is
	 * due immediately; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent.
	 */
	private void startConfirmTimer() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(TIME_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC, 0, CONFIRM_INTERVAL, sender);
	}

	/**
	 * Rebuilds the matching PendingIntent so AlarmManager.cancel removes the three-minute alarm.
	 */
	private void stopConfirmTimer() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(TIME_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}

	/**
	 * Tears down the receivers, socket and confirm alarm; the saved list lets checkRunningApps
	 * restore registrations when the service is later restarted with a null intent.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMsgReceiver);
		saveApps();
		jni_socket_api.CloseSocket();
		isMessageCenterRunning = false;
		stopConfirmTimer();
		unregeditSendAppTimer();

	}

	/**
	 * 保存appList
	 */
	private void saveApps() {
		// Persisting is deferred to a BaseTask run by BaseExcutor instead of being done inline.
		BaseTask savetask = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				CommonUtils.fileSave(appLists, getApplicationContext());
			}
		};
		new BaseExcutor(savetask).execute(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.getInstance(this).error("message", "onStartCommand");
		processMessageHandler(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the RegeditMessageInfo sent under MSG_OBJ, or null when that extra is missing.
	 */
	private RegeditMessageInfo getRegeditInfo(Intent intent) {
		return intent.hasExtra(MSG_OBJ) ? (RegeditMessageInfo) intent
				.getSerializableExtra(MSG_OBJ) : null;
	}

	/**
	 * Decides what a start intent asks for, in this order: a null intent restores saved
	 * registrations; a Message extra is an update offer; LOGOUT_USER_ID removes the app;
	 * RECEIVEBACKPACKET acknowledges a packet. Otherwise a registration with non-blank user and
	 * app id is added for EXT_CHANGE_USER_ID or msg type "receiver.action.msg.reg", and removed
	 * for any other non-empty type.
	 */
	private void processMessageHandler(final Intent intent) {
		BaseTask processtask = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// Local packId, separate from the polling field, so the catch block can destroy
				// the packet being acknowledged when a native call fails.
				long packId = 0;
				try {
					if (intent != null) {
						UpdateMessage updateMes = (UpdateMessage) intent
								.getExtras().getSerializable(Message);
						if (updateMes == null) {
							boolean logout = intent.getBooleanExtra(
									LOGOUT_USER_ID, false);
							if (logout) {
								RegeditMessageInfo mRegeditMessageInfo = getRegeditInfo(intent);

								removeUser(mRegeditMessageInfo);
							} else {
								boolean receiveConfirm = intent.getBooleanExtra(
										RECEIVEBACKPACKET, false);
								if (receiveConfirm) {
									packId = intent.getLongExtra(PACKET_ID, 0);
									if (packId != 0) {
										jni_socket_api.SendAckPacket(packId);
										jni_socket_api.DestroyPacket(packId);
									}
								} else {
									RegeditMessageInfo mRegeditMessageInfo = getRegeditInfo(intent);
									if (mRegeditMessageInfo != null) {
										String userid = mRegeditMessageInfo
												.getUserId();
										String appid = mRegeditMessageInfo
												.getAppId();
										if (userid != null
												&& appid != null
												&& userid.trim().length() > 0
												&& appid.trim().length() > 0) {
											if (intent.getBooleanExtra(
													EXT_CHANGE_USER_ID, false)) {
												addUser(mRegeditMessageInfo);
											} else {
												String msgType = intent
														.getStringExtra(MSG_TYPE);
												// An empty message type leaves the registration
												// unchanged.
												if (!TextUtils.isEmpty(msgType)) {
													if (msgType
															.equalsIgnoreCase("receiver.action.msg.reg")) {
														addUser(mRegeditMessageInfo);
													} else {
														removeUser(mRegeditMessageInfo);
													}
													isMessageCenterRunning = true;
												}
											}
										}
									}
								}
							}
						} else {
							//校验本地是否存在此包，以及是否最新
							boolean isNewest = PacketManagerImp.getInstance(MessageCenter.this)
							.isNewest(updateMes.getPackageCode(), Integer.parseInt(updateMes.getVersionCode()));
							// An offer not newer than the installed version only shows a toast;
							// otherwise the dialog is posted to handler so it opens on the main
							// thread.
							if(isNewest){
									BaseToast.getInstance(MessageCenter.this, "您当前的文件已经是最高版本").show();	
							}else{
								handler.post(new ShowRunnable(updateMes));
							}
					}
					} else {
						checkRunningApps();
						CommonUtils.fileSave(appLists, getApplicationContext());
					}
				} catch (Exception e) {
					// Any failure destroys the packet being acknowledged, if there is one, and is
					// rethrown as JHException to BaseExcutor.
					if (packId != 0) {
						jni_socket_api.DestroyPacket(packId);
					}
					throw new JHException();
				}
			}
		};
		new BaseExcutor(processtask).execute(null);
	}
	
	/**
	 * Created while the service is constructed, on the main thread, so posted runnables run there
	 * and may show dialogs.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Carries an UpdateMessage to the handler's thread and opens the upgrade dialog with its
	 * package name, package code, version and URL.
	 */
	private class ShowRunnable implements Runnable{

		private UpdateMessage updateMes;
		public ShowRunnable(UpdateMessage updateMes){
			this.updateMes = updateMes;
		}
		@Override
		public void run() {
			showUpdateDialog(updateMes.getPackageName(), updateMes.getPackageCode(),
					updateMes.getVersionCode(), updateMes.getUrl());
		}
	}

	// 查找应用在列表中的位置
	public static int getContainMsgId(RegeditMessageInfo mRegeditMessageInfo) {
		// Returns the index of the first registered app with the same app id, ignoring case, or -1
		// when there is none or the argument is null; for example, with appLists [a, B], app id
		// "b" gives 1.
		if (mRegeditMessageInfo != null) {
			int appListSize = appLists.size();
			for (int i = 0; i < appListSize; i++) {
				if (mRegeditMessageInfo.getAppId().equalsIgnoreCase(
						appLists.get(i).getAppId())) {
					return i;
				}
			}
		}
		return -1;

	}

	/**
	 * Logs each registered app id and user id; synchronized so appLists is not changed while it is
	 * read.
	 */
	synchronized private void Log() {
		for (int i = 0; i < appLists.size(); i++) {
			Log.i("appId", appLists.get(i).getAppId());
			Log.i("userId", appLists.get(i).getUserId());
		}
	}

	/**
	 * Raises one notification with the message content for each registered entry whose app id
	 * equals the message's, compared case-sensitively here.
	 */
	private void dispatchMessage(JHMessage message) {
		if (message != null) {
			for(RegeditMessageInfo mAppLists:appLists){
				if(mAppLists.getAppId().equals(message.getAppId())){
					MsgNote mMsgNote = new MsgNote();
					mMsgNote.content = message.getContent();
					MessageNotification.getInstance().notifyMessage(baseContext, mMsgNote);
				}
			}
		}
	}

	/**
	 * Connects the native layer to the fixed host and port for the first user and app; later apps
	 * join through AddApp.
	 */
	private void initSocket(String userId, String appId) {
		jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort,
				userId, appId);
		isSocketInited = true;
	}

	/**
	 * 删除应用程序
	 * @param mRegeditMessageInfo
	 */
	synchronized private void removeUser(RegeditMessageInfo mRegeditMessageInfo) {
		// Does nothing when the app id is not registered. Native RemoveApp receives the stored
		// user id, not the one in the request, so it matches what AddApp was given.
		RegeditMessageInfo message = getAppMessage(mRegeditMessageInfo
				.getAppId());
		if (message != null) {
			appLists.remove(message);
			jni_socket_api.RemoveApp(message.getUserId(),
					mRegeditMessageInfo.getAppId());
			CommonUtils.fileSave(appLists, getApplicationContext());
		}
	}

	/**
	 * 增加要通知的程序，更新
	 * @param mRegeditMessageInfo
	 */
	synchronized private void addUser(RegeditMessageInfo mRegeditMessageInfo) {
		// Keeps appLists, the native app set and the saved file in step. Before the socket exists,
		// the first caller's ids initialise it and the list is reset to that single entry.
		// Afterwards, a known app id whose user changed is removed under the old user and added
		// under the new one, and an unknown app id is added.
		if (isSocketInited) {
			RegeditMessageInfo message = getAppMessage(mRegeditMessageInfo
					.getAppId());
			if (message != null) {
				String oldUserId = message.getUserId();
				if (!oldUserId.equalsIgnoreCase(mRegeditMessageInfo.getUserId())) {
					jni_socket_api.RemoveApp(oldUserId,
							mRegeditMessageInfo.getAppId());
					jni_socket_api.AddApp(mRegeditMessageInfo.getUserId(),
							mRegeditMessageInfo.getAppId());
					CommonUtils.fileSave(appLists, getApplicationContext());
				}
				// Runs even when the user ids differ only in case, so the stored spelling follows
				// the latest request.
				message.setUserId(mRegeditMessageInfo.getUserId());
			} else {
				jni_socket_api.AddApp(mRegeditMessageInfo.getUserId(),
						mRegeditMessageInfo.getAppId());
				appLists.add(mRegeditMessageInfo);
				CommonUtils.fileSave(appLists, getApplicationContext());
			}
		} else {
			initSocket(mRegeditMessageInfo.getUserId(),
					mRegeditMessageInfo.getAppId());
			appLists.clear();
			appLists.add(mRegeditMessageInfo);
			CommonUtils.fileSave(appLists, getApplicationContext());
		}
	}

	/**
	 * Linear, case-insensitive search of appLists by app id; returns null when nothing matches.
	 */
	private RegeditMessageInfo getAppMessage(String appId) {
		RegeditMessageInfo message = null;
		Iterator<RegeditMessageInfo> iterator = appLists.iterator();
		while (iterator.hasNext()) {
			message = iterator.next();
			if (message.getAppId().equalsIgnoreCase(appId)) {
				return message;
			}
		}
		return null;
	}

	/******************************
	 * 消息中心部分
	 **********************************/
	/**
	 * 时间触发设置，定时获取信息并发送广播
	 * 
	 * @param context
	 * @param triggerTime
	 */
	private void setAlarmMsgTime(Context context, long triggerTime) {

		// Repeats every 3000 ms from triggerTime; FLAG_CANCEL_CURRENT cancels an earlier
		// PendingIntent for the same action, so only the newest schedule fires.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC, triggerTime, 3000, sender);

	}

	/**
	 * Each tick starts the polling task only when the previous run has finished, so at most one
	 * task drains the socket at a time; ticks that arrive meanwhile are dropped.
	 */
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (finish) {
				finish = false;
				new BaseExcutor(getMsg).execute(null);
			}
		}
	};

	/**
	 * Drains the native queue: the field packId starts at -1 so the loop is entered, getMsg() sets
	 * it to the next packet id, and 0 means the queue is empty, which ends the loop. Exceptions
	 * end the run silently.
	 */
	private BaseTask getMsg = new BaseTask() {

		public void doTask() throws JHException {
			try {
				finish = false;
				Log.i("Message", "Timer");
				while (packId != 0) {
					MessagePacket messagePack = getMsg();
					if (messagePack != null) {
						Intent msgIntent = new Intent();
						msgIntent.putExtra("MESSAGE", messagePack);
						msgIntent.setAction("receiver.action.msg.busi");
						// The packet id as data and "vnd/app_" plus the app id as MIME type let
						// each app's receiver filter for its own packets; only holders of
						// PERMISSION receive the broadcast.
						msgIntent.setDataAndType(Uri.parse(""
								+ messagePack.getPacketId()), "vnd/app_"
								+ messagePack.getAppId());
						sendBroadcast(msgIntent, PERMISSION);
					}

				}
			} catch (Exception e) {
			} finally {
				// Resetting to -1 lets the next tick enter the loop again, and finish reopens the
				// gate in mMsgReceiver even after an exception.
				packId = -1;
				finish = true;
			}
		}
	};

	/**
	 * Gate between mMsgReceiver and the polling task; true means no run is in progress.
	 */
	private boolean finish = true;

	private void registerMessageReceivers() {
		IntentFilter filter = new IntentFilter("receiver.action.msg");
		registerReceiver(mMsgReceiver, filter);
	}

	/**
	 * True only when an app with this id is registered and CommonUtils reports its package's
	 * activity as running; the first match decides.
	 */
	private boolean isReceiverActivityAlive(String appId) {
		boolean alive = false;
		if (appLists != null) {
			Iterator<RegeditMessageInfo> iterator = appLists.iterator();
			while (iterator.hasNext()) {
				RegeditMessageInfo info = iterator.next();
				if (info.getAppId() != null
						&& info.getAppId().equalsIgnoreCase(appId)) {
					alive = CommonUtils.isActivityRunning(info.getPacketName(),
							baseContext);
					break;
				}
			}
		}
		return alive;
	}

	/**
	 * Bounds the duplicate-id lists. Once busmsgIds holds more than 400 ids, the entries from
	 * index size−200 to size−2 are kept; for example, 401 ids keep those at 201 to 399.
	 */
	private void removeExpireMessage() {
		List<String> tempList = null;
		if (busmsgIds.size() > maxMsgNum) {
			// 先复制再清空，子列表依赖原列表
			tempList = new ArrayList<String>(busmsgIds.subList(busmsgIds.size() - minMsgNum,
					busmsgIds.size() - 1));
			busmsgIds.clear();
		}
		if (tempList != null) {
			busmsgIds.addAll(tempList);
		}
		// Past 400 ids the system/update list is emptied, so an id seen before the clear is
		// accepted again afterwards.
		if (updateAndsysmsgIds.size() > maxMsgNum) {
			updateAndsysmsgIds.clear();// 清理所有消息ID，可修改为只删除一半
		}
	}

	/**
	 * Id of the packet currently handled: -1 before a run, and 0 once GetPacket finds nothing,
	 * which stops the polling loop.
	 */
	private long packId = -1;

	/**
	 * Takes one packet from the native layer and returns a MessagePacket only for business pushes
	 * that carry at least one new message. Every other case returns null, and the packet is
	 * acknowledged and destroyed here unless it is returned.
	 */
	private MessagePacket getMsg() {
		boolean msgfinish = false;
		boolean hasNewMessage = false;
		MessagePacket messagePack = null;
		packId = jni_socket_api.GetPacket();
		Log.d("message", "listening-----------------packid is : " + packId);
		Log();
		try {
			if (packId != 0) {
				Log.d("messageCenter", "" + packId);
				String sXns = jni_socket_api.GetCommand(packId, "xns");
				String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				String ret = jni_socket_api.GetCommand(packId, "ret");
				String reback = jni_socket_api.GetCommand(packId, "reback");
				// A router packet answering REGISTER_CLIENT with ret "2" drops all registrations,
				// closes the socket and stops the service; every router packet yields null.
				if ("XNS_ROUTER".equalsIgnoreCase(sXns)) {
					if ("REGISTER_CLIENT".equalsIgnoreCase(sCmd)) {
						if (ret.equalsIgnoreCase("2")) {
							appLists.clear();
							jni_socket_api.CloseSocket();
							this.stopSelf();
							return null;
						}
					}
					return null;
				} else if ("XNS_CLIENT_MSG".equalsIgnoreCase(sXns)) {
					if ("PUSH_MSG".equalsIgnoreCase(sCmd)) {
						String msgtype = jni_socket_api.GetCommand(packId,
								"msgtype");
						String appid = jni_socket_api.GetCommand(packId,
								"appid");
						// 消息ID
						String msgid = jni_socket_api.GetCommand(packId,
								"msgid");
						// Pushes without a msgid field are skipped and yield null.
						if (msgid != null) {
							Log.i("msgid", msgid);
							// The body arrives as GBK bytes. It and msgid are JSON arrays: msgid
							// lists one id per message, and msg lists one inner list per message
							// whose first element is the content.
							String sData = new String(
									jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
							Log.d("messageCenter", "sData is :" + sData);
							List<String> msgids = GsonUtil.parseList(msgid,
									String.class);
							List<List> msgs = GsonUtil.parseList(sData,
									List.class);
							if (msgs != null) {
								
								String mid = "";
								messagePack = new MessagePacket();
								messagePack.setPacketId(packId);
								for (int ii = 0; ii < msgs.size(); ii++) {
									// When msgids is shorter than msgs, the last id read is reused
									// for the remaining messages, and "" is used before any id has
									// been read.
									if(msgids!=null&&msgids.size()>ii){
										mid = msgids.get(ii);
									}
									if (isBusiness(msgtype)) {
										// Ids already seen are skipped; only a new business
										// message sets hasNewMessage, which decides below whether
										// the packet is handed on.
										if (!isContain(busmsgIds, mid)) {
											parseMessages(messagePack, msgtype,
													appid, msgs.get(ii), mid,
													busmsgIds);
											hasNewMessage = true;
										}
									} else if (isSys(msgtype) || isUpdate(msgtype)) {
										if (!isContain(updateAndsysmsgIds, mid)) {
											parseMessages(messagePack, msgtype,
													appid, msgs.get(ii), mid,
													updateAndsysmsgIds);
										}
									}

								}
							}
							// 给消息通知栏
							// 判断消息类型
							if (isBusiness(msgtype)) {
								// 不处理
								msgfinish = true;
							} else if (isSys(msgtype)) {
								// A system message is shown as one notification with the first
								// parsed message's content.
								MsgNote mMsgNote = new MsgNote();
								mMsgNote.appid = appid;
								mMsgNote.msgid = msgid;
								if(messagePack.getMessages().size()>0&&messagePack.getMessages().get(0).getContent()!=null){
									mMsgNote.content = messagePack.getMessages().get(0).getContent();
								}
								msgfinish = false;
								MessageNotification.getInstance().notifyMessage(baseContext, mMsgNote,1003,1000);
							} else if (isUpdate(msgtype)) {
								// needNotified is rebuilt for each update packet. An app is
								// notified when it is installed but older than the offered
								// version, and that version is higher than any already notified
								// for the app id. For example, with UPDATE_REQCODE at 10001, a
								// first offer of version 5 for app x stores request code 10001 and
								// notifies; another 5 is ignored; 6 notifies again under 10001.
								needNotified.clear();
								MsgNote mMsgNote = new MsgNote();
								msgfinish = false;
								mMsgNote.appid = appid;
								mMsgNote.msgid = msgid;
								if(messagePack!=null&&messagePack.getMessages()!=null&&messagePack.getMessages().size()>0){
									UpdateMessage update = null;
									for(JHMessage message:messagePack.getMessages()){
										if(message.getContent()!=null){
											mMsgNote.content = message.getContent();
										}
										 try {
											update = GsonUtil.parseMessage(
													mMsgNote.content, UpdateMessage.class);
											//校验本地是否存在此包，以及是否最新
												if(update!=null){
													PacketManagerImp.AppStatus status = PacketManagerImp.getInstance(baseContext).getAppStatus(update.getPackageCode(), Integer.parseInt(update.getVersionCode()));
													if(status!=null&&status.isExist()&&!status.isNewest()){
														int versionCode = Integer.parseInt(update.getVersionCode());
														if(updateCaches.containsKey(appid)){
															UpdateCache cache = updateCaches.get(appid);
															if(cache.getVersionCode()<versionCode){
																cache.setVersionCode(versionCode);
																needNotified.put(appid, update);
															}
														}else{
															UpdateCache cache = new UpdateCache();
															cache.setReqCode(UPDATE_REQCODE++);
															cache.setVersionCode(versionCode);
															updateCaches.put(appid, cache);
															needNotified.put(appid, update);
														}
													}
												}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									Iterator<Map.Entry<String, UpdateMessage>> iterator = needNotified.entrySet().iterator();
									while(iterator.hasNext()){
										Map.Entry<String,UpdateMessage> next = iterator.next();
										Log.i("updateInfo", next.getValue().getVersionCode());
										MessageNotification.getInstance().notifyUpdate(baseContext, next.getValue(),UPDATE_REQCODE,updateCaches.get(next.getKey()).reqCode);
									}
								}
							}
							// Non-business packets are finished here: acknowledged only when
							// reback is "1", then destroyed. A business packet holding only
							// duplicates is acknowledged and destroyed at once; one with new
							// messages stays alive and is returned, to be acknowledged later
							// through sendReceivePacket.
							if (!msgfinish) {
								if (reback.equalsIgnoreCase("1")) {
									jni_socket_api.SendAckPacket(packId);
								}
								jni_socket_api.DestroyPacket(packId);
								messagePack = null;
							} else {
								if (!hasNewMessage) {
									jni_socket_api.SendAckPacket(packId);
									jni_socket_api.DestroyPacket(packId);
									messagePack = null;
								}
							}
							return messagePack;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// A failed GBK decode is logged, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Case-insensitive membership test; parseMessages never stores blank ids, so messages without
	 * an id are never treated as duplicates.
	 */
	private boolean isContain(List<String> busmsgIds,String mid){
		for(String msgId:busmsgIds){
			if(msgId.equalsIgnoreCase(mid)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Type tests compare exactly and case-sensitively; msgtype must not be null.
	 */
	private boolean isUpdate(String msgtype) {
		return msgtype.equals("UP_MSG");
	}

	private boolean isSys(String msgtype) {
		return msgtype.equals("SYS_MSG");
	}

	private boolean isBusiness(String msgtype) {
		return msgtype.equals("BUSI_MSG");
	}
	
	/**
	 * App id to the update notice pending for the current update packet; cleared at the start of
	 * each update packet.
	 */
	private Map<String,UpdateMessage> needNotified = new HashMap<String,UpdateMessage>();
	/**
	 * Per app id, the notification request code assigned once and the highest version already
	 * announced.
	 */
	private class UpdateCache{
		private int reqCode;
		private int versionCode;
		public int getReqCode() {
			return reqCode;
		}
		public void setReqCode(int reqCode) {
			this.reqCode = reqCode;
		}
		public int getVersionCode() {
			return versionCode;
		}
		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
		
	};

	/**
	 * Appends one JHMessage to the packet, with the first element of its inner list as content, or
	 * "" for an empty list. A non-blank id is recorded in the given seen-id list, which may be
	 * busmsgIds or updateAndsysmsgIds whatever the parameter name, and the lists are then trimmed.
	 */
	private void parseMessages(MessagePacket messagePack, String msgtype,
			String appid, List<String> msgs, String mid,
			List<String> busmsgIds) {
		JHMessage msgObj = new JHMessage();
		msgObj.setType(msgtype);
		msgObj.setAppId(appid);
		msgObj.setId(mid);
		msgObj.setContent(msgs.size() > 0 ? msgs.get(0) : "");
		messagePack.addMsg(msgObj);
		if (mid != null && mid.trim().length() > 0) {
			busmsgIds.add(mid);
		}
		removeExpireMessage();

	}

}
