/*
 * Runs the message centre by hand. Every service start the app queues goes to one MessageCenter,
 * which is built from the first start. A message is queued at the stub server's push endpoint, and
 * firing the message alarm delivers it to the handler registered through MessageClient. A second
 * case checks that unregistering an extra handler leaves the poll alarm scheduled.
 */
package com.jh.common.messagecenter;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.news.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J26 (common part): a message queued at the stand-in reaches the handler registered with MessageClient. */
@RunWith(StubRunner.class)
public class MessageCenterTest {

	private Application app;
	private ServiceController<MessageCenter> center;
	/**
	 * Goes up by one for each delivered start, so every start command gets its own id.
	 */
	private int startId;

	/** Gives the message centre every start Android would give it, as Android would. */
	private void deliverStarts() {
		// Loops until no pending start is left, and each start must resolve to MessageCenter.
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			assertEquals(MessageCenter.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
			// The service is created only once, on the first start, and later starts reuse it with
			// their own intents.
			if (center == null) {
				center = Robolectric.buildService(MessageCenter.class, start).create();
			}
			center.withIntent(start).startCommand(0, ++startId);
		}
	}

	@Test
	public void aQueuedMessageReachesTheHandlerAndItsPacketIsConfirmed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String userId = ILoginService.getIntance().getLoginUserId();
		final List<String> contents = new ArrayList<String>();
		MessageClient.getInstance().regeditHandler(app, new DefaultMessageHandler() {
			@Override
			public void handleMessage(MessagePacket packet) {
				for (JHMessage message : packet.getMessages()) {
					contents.add(message.getContent());
				}
			}
		});
		deliverStarts();
		// The centre listing an app is taken as the end of start-up, so nothing is queued before
		// it.
		waitFor(() -> !MessageCenter.appLists.isEmpty());

		String queued = TestApp.post("/push/Queue", null, "{\"userId\":\"" + userId + "\",\"appId\":\""
				+ AppSystem.getInstance().getAppId() + "\",\"msgType\":\"BUSI_MSG\",\"messages\":[\"今日新增两份报纸\"]}");
		// The push endpoint replies with the queued packet's id, which is kept to match against
		// the confirmation.
		long packetId = JsonParser.parseString(queued).getAsJsonObject().get("packetId").getAsLong();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Sending the pending intent of this alarm triggers the fetch now instead of waiting for
		// its scheduled time.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if ("receiver.action.msg".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarm.operation.send();
			}
		}
		waitFor(() -> !contents.isEmpty());
		assertEquals(Collections.singletonList("今日新增两份报纸"), contents);

		// The next start after delivery is the confirmation, and it carries the packet id; a
		// missing extra reads as 0.
		Intent confirm = shadowOf(app).getNextStartedService();
		assertEquals(packetId, confirm.getLongExtra(MessageCenter.PACKET_ID, 0));
		center.destroy();
	}

	/** A second handler's unregistering, even twice, keeps the poll timer that the app's own handler needs. */
	@Test
	public void unregisteringAnotherHandlerKeepsTheAppsPollTimer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DefaultMessageHandler other = new DefaultMessageHandler() {
			@Override
			public void handleMessage(MessagePacket packet) {
			}
		};
		MessageClient.getInstance().regeditHandler(app, other);
		MessageClient.getInstance().unregeditHandler(app, other);
		MessageClient.getInstance().unregeditHandler(app, other);

		boolean polling = false;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The flag is ORed over every alarm, so one alarm with the poll action anywhere in the
			// list is enough.
			polling |= "com.jh.startmessage".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue(polling);
	}
}
