/*
 * Handles an alarm broadcast. When NewsApplication reports no default news id, it clears every
 * notification this app has posted and then posts a fresh one through Common.sendNotifcation.
 */
package com.jh.news.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.news.Common;
import com.jh.news.NewsApplication;

public class AlarmBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NewsApplication.existDefaultNewsId()) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			Common.sendNotifcation(context);

		}
	}

}
