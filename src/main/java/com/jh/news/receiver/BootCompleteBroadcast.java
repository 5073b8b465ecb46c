/*
 * Handles a broadcast by checking two conditions: no default news id exists, and UserSettingHelper
 * allows notifications. When both hold, it sends an empty message to a handler, whose
 * handleMessage posts the notification through Common.sendNotifcation.
 */
package com.jh.news.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.adapter.UserSettingHelper;

public class BootCompleteBroadcast extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NewsApplication.existDefaultNewsId()) {
			// Kept in a field so the handler, which runs after onReceive returns, can reach the
			// context.
			mContext = context;
			boolean result = UserSettingHelper
					.shouldSendNotification(mContext);
			if (result) {
				handler.sendEmptyMessage(sendNotify);
			}
		}
	}

	private int sendNotify = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == sendNotify) {
				Common.sendNotifcation(mContext);
			}
		}
	};

}
