/*
 * An eager singleton. Both public paths build a PendingIntent and hand it to the private notify,
 * which takes the title and icon from the app's own label and icon and makes the notice close when
 * tapped. A message opens the app's launch screen; an offer goes back to the message centre's
 * service as an extra. Reusing a notify id replaces the earlier notice instead of adding one.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jh.common.bean.MsgNote;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.messagecenter.UpdateMessage;

/**
 * Status-bar notices of pushed messages and update offers. A message notice opens the app; an
 * update notice brings the offer back to the message centre, which asks whether to update.
 */
public class MessageNotification {

	/**
	 * The two-argument form always uses this id, so each new message notice replaces the last one.
	 */
	private static final int MESSAGE_NOTIFY_ID = 1002;
	private static final int MESSAGE_REQUEST_CODE = 1001;

	private static final MessageNotification INSTANCE = new MessageNotification();

	public static MessageNotification getInstance() {
		return INSTANCE;
	}

	public void notifyMessage(Context context, MsgNote note) {
		notifyMessage(context, note, MESSAGE_NOTIFY_ID, MESSAGE_REQUEST_CODE);
	}

	public void notifyMessage(Context context, MsgNote note, int notifyId, int requestCode) {
		// The app's own launch intent; when the package has no launcher activity, an empty intent
		// is used instead.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open == null) {
			open = new Intent();
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same request code with FLAG_UPDATE_CURRENT updates the existing PendingIntent, so an
		// older notice now carries the newest intent.
		PendingIntent intent = PendingIntent.getActivity(context, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT);
		notify(context, notifyId, note.content, intent);
	}

	public void notifyUpdate(Context context, UpdateMessage update, int notifyId, int requestCode) {
		Intent service = new Intent(MessageCenter.ACTION);
		// setPackage limits the action to this app's components.
		service.setPackage(context.getPackageName());
		// Goes in as an extra because UpdateMessage is Serializable.
		service.putExtra(MessageCenter.Message, update);
		PendingIntent intent = PendingIntent.getService(context, requestCode, service, PendingIntent.FLAG_UPDATE_CURRENT);
		// A package named X gives the text "X有新版本".
		notify(context, notifyId, update.getPackageName() + "有新版本", intent);
	}

	private void notify(Context context, int notifyId, String text, PendingIntent intent) {
		// The content title and icon come from this app's ApplicationInfo, not from the message.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notification);
	}
}
