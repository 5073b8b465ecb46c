/*
 * Checks the three-page introduction opened from the about screen, and the news feedback form,
 * which sends its text to the stub server's store.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.news.R;
import com.jh.news.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;

import java.util.List;

import stubserver.StubServer;

/** J27 the about screen's introduction pages; J28 the news-styled feedback form. */
@RunWith(StubRunner.class)
public class NewsAboutScreensTest {

	@Test
	public void theIntroShowsItsThreePages() {
		// A plain Activity is enough as the caller; show() starts the intro from it, and
		// TestApp.started builds the started screen.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		AboutIntroActivity.show(caller);
		AboutIntroActivity screen = TestApp.started(caller, AboutIntroActivity.class);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.activity_about_intro_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last page, index 2, without a smooth scroll.
		pager.setCurrentItem(2, false);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void theNewsFeedbackFormSendsItsText() {
		NewsFeedBackActivity screen = Robolectric.buildActivity(NewsFeedBackActivity.class).setup().get();
		// nanoTime makes the text unique; the newest feedback in the store must carry it as its
		// Description.
		String text = "新闻反馈 " + System.nanoTime();
		((EditText) screen.findViewById(R.id.common_feedback_show_edit)).setText(text);
		screen.findViewById(R.id.common_feedback_send).performClick();
		// The form closes after the send, so the test waits for that before reading the store.
		TestApp.waitFor(screen::isFinishing);
		List<JsonObject> feedbacks = StubServer.store().feedbacks();
		assertEquals(text, feedbacks.get(feedbacks.size() - 1).get("Description").getAsString());
	}
}
