/*
 * Logs in, then opens the app details screen for a fixed package id from the stub server and waits
 * until the update time, the comments and two screenshots have loaded. The tests check the detail
 * fields and comment count shown. They check that a posted comment raises the count and comes back
 * first when the screen is opened again, that an empty comment is refused and a second praise
 * turned away, and that an unknown package closes the screen. They also check that a praise
 * failing with no network and no session leaves the button clickable. The helpers read views and
 * adapters by id, and serverComments counts the store's comments for the package.
 */
package com.jh.common.app.activity;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.common.bean.AppComment;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.test.R;
import com.jh.news.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StubRunner;
import stubserver.StubServer;

/** J31 app details: the detail, its screenshots and comments, a posted comment, a praise. */
@RunWith(StubRunner.class)
public class ApplicationDetailsActivityTest {

	/**
	 * Package id of the weather app in the server's data. Comment counts are filtered on this id.
	 */
	private static final String WEATHER = "f0000000-0000-0000-0000-000000000001";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A session is needed for the screen's requests, and a posted comment is expected under
		// this user's name.
		TestApp.login("13800000000", "123456");
	}

	private ApplicationDetailsActivity open() throws Exception {
		// The download count is supplied by the caller rather than fetched, so the screen shows
		// 1520 as given.
		Intent intent = new Intent(app, ApplicationDetailsActivity.class).putExtra("packageId", WEATHER)
				.putExtra("downLoadCount", "1520").putExtra("appId", "f1000000-0000-0000-0000-000000000001");
		final ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, intent)
				.setup().get();
		// Waits for all three loads: the detail fills the update time, the comment list gets rows
		// and the gallery holds exactly 2 screenshots.
		waitFor(() -> text(screen, R.id.app_detail_update_time).length() > 0
				&& comments(screen).getCount() > 0 && gallery(screen).getCount() == 2);
		return screen;
	}

	private static String text(ApplicationDetailsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListAdapter comments(ApplicationDetailsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.common_app_apps_details_listview);
		// The list has a header, so its adapter is a HeaderViewListAdapter. Unwrapping it gives
		// the comment adapter, whose count and items exclude the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static SpinnerAdapter gallery(ApplicationDetailsActivity screen) {
		return ((Gallery) screen.findViewById(R.id.gallery_preview)).getAdapter();
	}

	/**
	 * Counts by AppPackageId because the store may also hold other packages' comments and ones
	 * added by earlier tests.
	 */
	private static int serverComments() {
		int n = 0;
		for (JsonObject c : StubServer.store().appComments()) {
			if (WEATHER.equals(c.get("AppPackageId").getAsString())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void theDetailScreenshotsAndCommentsShowAndAPostedCommentComesBack() throws Exception {
		// The expected count comes from the store rather than a fixed number, so the test holds
		// however many comments earlier tests posted.
		int seen = serverComments();
		ApplicationDetailsActivity screen = open();
		assertEquals("天气助手", text(screen, R.id.common_app_appdetails_name));
		assertEquals("来自 ：示例天气工作室", text(screen, R.id.app_detail_come_from));
		// The size is shown with two decimal places and a KB unit.
		assertEquals("200.00KB", text(screen, R.id.common_app_appdetails_size));
		assertEquals("1520次下载", text(screen, R.id.common_app_appdetails_download_count));
		assertEquals("1.2.0", text(screen, R.id.common_app_appdetails_version));
		assertEquals(String.valueOf(seen), text(screen, R.id.app_details_comment_count));
		// The list shows at most 10 comments: with 3 stored it shows 3, with 14 it shows 10.
		assertEquals(Math.min(seen, 10), comments(screen).getCount());
		// With screenshots present, the tip shown for an empty gallery stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.gallery_preview_tip).getVisibility());

		((EditText) screen.findViewById(R.id.app_detail_upload_comment_edit)).setText("离线也能看预报吗");
		screen.findViewById(R.id.app_detail_upload_comment_button).performClick();
		waitFor(() -> "成功提交评论".equals(ShadowToast.getTextOfLatestToast()));
		// The count rises on screen without the screen being reopened.
		assertEquals(String.valueOf(seen + 1), text(screen, R.id.app_details_comment_count));

		// A second screen reloads from the server, so the newest comment at position 0 proves the
		// post was stored.
		ApplicationDetailsActivity again = open();
		AppComment newest = (AppComment) comments(again).getItem(0);
		assertEquals("离线也能看预报吗", newest.getDescription());
		assertEquals("测试用户", newest.getName());
	}

	@Test
	public void anEmptyCommentIsNotSentAndAPraiseCountsOnce() throws Exception {
		int seen = serverComments();
		final ApplicationDetailsActivity screen = open();
		screen.findViewById(R.id.app_detail_upload_comment_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// An unchanged store count shows the empty comment was never sent.
		assertEquals(seen, serverComments());

		// The praise count is read from the screen, so the test does not depend on the server's
		// starting number.
		int praises = Integer.parseInt(text(screen, R.id.app_detail_praise_text));
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		waitFor(() -> "成功赞一次".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(praises + 1), text(screen, R.id.app_detail_praise_text));
		screen.findViewById(R.id.common_app_detail_praise).performClick();
		// The refusal toast appears after a plain idle, without waiting for a network reply.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您已经赞过一次了", ShadowToast.getTextOfLatestToast());
	}

	/** A package the server does not know tells the failure and closes the screen. */
	@Test
	public void anUnknownPackageClosesTheScreen() throws Exception {
		// An id absent from the server's data, with no appId extra.
		Intent intent = new Intent(app, ApplicationDetailsActivity.class)
				.putExtra("packageId", "f0000000-0000-0000-0000-000000000099").putExtra("downLoadCount", "0");
		final ApplicationDetailsActivity screen = Robolectric.buildActivity(ApplicationDetailsActivity.class, intent)
				.setup().get();
		// The test passes only once the screen finishes itself.
		waitFor(() -> screen.isFinishing());
	}

	/** With the server out of reach and no session, a praise tells its failure and can be tried again. */
	@Test
	public void aPraiseWithoutASessionFailsAndCanBeTriedAgain() throws Exception {
		final ApplicationDetailsActivity screen = open();
		// Requests in these tests follow the http.proxyPort property, so the original value is
		// kept here to restore later.
		String port = System.getProperty("http.proxyPort");
		// Port 0 takes any free port, and closing it at once leaves a port with no listener, so
		// every request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// Clearing both the saved session and the context leaves no session to recover the
			// request with.
			SharedPreferencesUtil.getInstance().saveSession("");
			ContextDTO.setContext(null);
			screen.findViewById(R.id.common_app_detail_praise).performClick();
			waitFor(() -> "点赞失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			// The button must stay clickable, so the praise can be tried again.
			assertTrue(screen.findViewById(R.id.common_app_detail_praise).isClickable());
		} finally {
			// Restored in finally, so later tests reach the server even if this one fails.
			System.setProperty("http.proxyPort", port);
		}
	}
}
