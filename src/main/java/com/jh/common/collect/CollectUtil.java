/*
 * Builds one BehaviourOperateDTO per screen visit. beginRecord fills it with a new GUID, the app,
 * session and user ids, the screen's class name and the entry time. endRecord adds the exit time
 * and saves it through DBCollectOperation. Both steps do nothing while CollectConfig disables
 * collection.
 */
package com.jh.common.collect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.util.GUID;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CollectUtil {

	private Context context;
	private String className;
	private String interfaceId;
	private BehaviourOperateDTO behavior;
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private CollectUtil(Context context, String className){
		this.context = context;
		this.className = className;
	}
	
	/**
	 * 在activity启动时调用此方法
	 * @param context
	 */
	public static CollectUtil newInstanceFromActivity(Activity context) {
		// Stores the application context, not the activity, and the runtime class name, so a
		// subclass records its own name.
		return new CollectUtil(context.getApplicationContext(), context.getClass().getName());
	}
	
	/**
	 * 在fragment启动时调用此方法
	 * @param fragment
	 */
	public static CollectUtil newInstanceFromFragment(Fragment fragment) {
		// The fragment must be attached, because getActivity() is dereferenced at once.
		return new CollectUtil(fragment.getActivity().getApplicationContext(), fragment.getClass().getName());
	}
	/**
	 * 界面加载后或界面onResume时调用此方法
	 */
	public void beginRecord() {
		if (CollectConfig.isUserDataCollectionEnabled()) {
			// Each call starts a new record with a fresh interface id, replacing any record not
			// yet ended.
			interfaceId = GUID.getGUID();
			behavior = new BehaviourOperateDTO();
			behavior.setAppId(AppSystem.getInstance().getAppId());
			behavior.setInterfaceId(interfaceId);
			behavior.setInterfaceInTime(getCurDate());
			behavior.setInterfaceName(className);
			behavior.setSessionID(ContextDTO.getCurrentSessionId());
			behavior.setUserId(ILoginService.getIntance().getLastUserId());
		}
	}

	/**
	 * 界面即将销毁（finish）或界面onPause时调用此方法，请和beginRecord搭配使用。
	 */
	public void endRecord() {
		if (CollectConfig.isUserDataCollectionEnabled()) {
			// If beginRecord ran while collection was off, behavior is null and nothing is saved.
			if (behavior != null) {
				behavior.setInterfaceOutTime(getCurDate());
				DBCollectOperation.getInstance(context)
						.saveOperatorInfo(behavior);
			}
		}
	}

	private String getCurDate() {
		// Fallback returned if formatting throws NumberFormatException.
		String strRet = "1900-01-01 00:00:00";
		try {
			strRet = format.format(new Date());
		} catch (NumberFormatException e) {

		}
		return strRet;
	}
}
