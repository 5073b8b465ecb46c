/*
 * Drives the feedback screen through its send button. A filled text must reach the stub server's
 * store together with the app id, then close the screen with a success toast. A blank text must be
 * refused with a prompt toast and add nothing to the store.
 */
package com.jh.common.about.activity;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubRunner;
import stubserver.StubServer;

/** J28 feedback. */
@RunWith(StubRunner.class)
public class FeedbackAndIntroTest {

	/**
	 * Builds a fresh screen, types into the feedback field and clicks send. The sending may
	 * complete later, so callers wait or idle afterwards.
	 */
	private static FeedBackActivity send(String text) {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.common_feedback_show_edit)).setText(text);
		screen.findViewById(R.id.common_feedback_send).performClick();
		return screen;
	}

	@Test
	public void theSentTextReachesTheStandInAndTheFormCloses() throws Exception {
		// System.nanoTime makes the text unique, so the record matched below belongs to this run
		// even when the store holds earlier feedback.
		String text = "希望字体再大一些 " + System.nanoTime();
		final FeedBackActivity screen = send(text);
		waitFor(() -> screen.isFinishing());
		List<JsonObject> feedbacks = StubServer.store().feedbacks();
		// The newest record is the last one in the store's list.
		JsonObject sent = feedbacks.get(feedbacks.size() - 1);
		assertEquals(text, sent.get("Description").getAsString());
		assertEquals(AppSystem.getInstance().getAppId(), sent.get("AppId").getAsString());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyTextIsNotSent() {
		// The count taken before sending shows that the blank text adds no record.
		int before = StubServer.store().feedbacks().size();
		FeedBackActivity screen = send("  ");
		// Idling runs the queued main-thread work, so the toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(before, StubServer.store().feedbacks().size());
	}
}
