/*
 * Checks the article screen against the stub server's store. open() starts the article as a news
 * list would: for a result with request code 5000, and with a ReturnNewsDTO parsed from the stored
 * news. It then builds the screen from that intent, and page() waits for the HTML the WebView is
 * handed. Praise and favourite taps are checked both in the store and in the result intent, whose
 * collectState, goodState and deletedState extras go back to the caller.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** J10 the article: its page, a tapped picture, praise, favourite and the states it returns. */
@RunWith(StubRunner.class)
public class NewsContentActivityTest {

	@Before
	public void setUp() {
		// The favourite checks below look in Store.USER_1's favourites for this login.
		TestApp.login("13800000000", "123456");
	}

	/** The first news of the seeded Beijing paper: it has a picture and the seeded comments. */
	private static String firstNewsId() {
		Store store = StubServer.store();
		return store.newsIds(store.partIds(Store.BEIJING_DAILY).get(0)).get(0);
	}

	/** Opens the article as a news list does (request 5000). */
	private static NewsContentActivity open(String newsId) {
		JsonObject json = StubServer.store().news(newsId);
		// A news missing from the store opens with an empty DTO; the id is set either way, so the
		// screen still looks the news up by it.
		ReturnNewsDTO news = json == null ? new ReturnNewsDTO() : GsonUtil.parseMessage(json.toString(),
				ReturnNewsDTO.class);
		news.setNewsId(newsId);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		NewsContentActivity.startActivityWithName(caller, news, "要闻");
		// The article is started for a result, so its request is read from the shadow's for-result
		// queue.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(5000, started.requestCode);
		return Robolectric.buildActivity(NewsContentActivity.class, started.intent).setup().get();
	}

	private static String page(NewsContentActivity screen) {
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.activity_news_content_webview));
		// The page arrives later through loadDataWithBaseURL, so the test waits for it; data is
		// the HTML string.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theArticleShowsTheStandInsPageItsCommentCountAndOpensATappedPicture() {
		String id = firstNewsId();
		JsonObject news = StubServer.store().news(id);
		NewsContentActivity screen = open(id);
		String html = page(screen);
		assertTrue(html.contains(news.get("Title").getAsString()));
		// The picture URL is the media host joined to the stored path, and the page must embed it
		// as an img src.
		String picture = "http://media.example" + news.get("NewsPhoto").getAsString();
		assertTrue(html.contains("<img src=\"" + picture + "\""));
		TextView count = (TextView) screen.findViewById(R.id.activity_news_content_item_number);
		// The count label is the stored CommentCount followed by the 条 suffix.
		String expected = news.get("CommentCount").getAsInt() + "条";
		waitFor(() -> expected.equals(count.getText().toString()));

		// The page reaches the activity through the JavaScript interface named "imagelistener";
		// calling openImage directly does what tapping the picture in the page would do.
		Object images = shadowOf((WebView) screen.findViewById(R.id.activity_news_content_webview))
				.getJavascriptInterface("imagelistener");
		((NewsContentActivity.ImageListener) images).openImage(picture);
		Intent show = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewsContentImageShowActivity.class.getName(), show.getComponent().getClassName());
		// The image screen gets the tapped URL plus the list of the page's pictures, which must
		// include it.
		assertEquals(picture, show.getStringExtra("image"));
		assertTrue(show.getStringArrayListExtra("paths").contains(picture));
	}

	@Test
	public void praiseAndFavouriteReachTheStandInAndTheirStatesGoBackToTheCaller() {
		Store store = StubServer.store();
		List<String> papers = store.paperIds();
		// Takes the last news of the last part of the last paper in the store.
		List<String> parts = store.partIds(papers.get(papers.size() - 1));
		List<String> newsIds = store.newsIds(parts.get(parts.size() - 1));
		String id = newsIds.get(newsIds.size() - 1);
		// The praise count is read before the tap, so the store can be checked for exactly one
		// more.
		int praises = store.news(id).get("PraisesCount").getAsInt();
		NewsContentActivity screen = open(id);
		page(screen);

		screen.findViewById(R.id.activity_news_content_good).performClick();
		waitFor(() -> screen.findViewById(R.id.activity_news_content_good).isSelected());
		assertEquals(praises + 1, store.news(id).get("PraisesCount").getAsInt());
		screen.findViewById(R.id.activity_news_content_save).performClick();
		waitFor(() -> screen.findViewById(R.id.activity_news_content_save).isSelected());
		assertTrue(store.favorites(Store.USER_1).contains(id));
		// The result is set while the screen is still open: both states read 1 and deletedState
		// reads 0.
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, result.getIntExtra("collectState", 0));
		assertEquals(1, result.getIntExtra("goodState", 0));
		assertEquals(0, result.getIntExtra("deletedState", -1));

		// A second tap removes the favourite again, and the state goes back to 0.
		screen.findViewById(R.id.activity_news_content_save).performClick();
		// The second tap unselects the button, removes the favourite from the store and sets
		// collectState back to 0.
		waitFor(() -> !screen.findViewById(R.id.activity_news_content_save).isSelected());
		assertFalse(store.favorites(Store.USER_1).contains(id));
		assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("collectState", -1));
	}

	@Test
	public void aFavouriteOpensAgainAsOneAndATapRemovesIt() {
		String id = firstNewsId();
		NewsContentActivity first = open(id);
		page(first);
		first.findViewById(R.id.activity_news_content_save).performClick();
		waitFor(() -> first.findViewById(R.id.activity_news_content_save).isSelected());

		NewsContentActivity again = open(id);
		page(again);
		// Opened again, the screen picks up the favourite, so its save button starts selected.
		assertTrue(again.findViewById(R.id.activity_news_content_save).isSelected());
		again.findViewById(R.id.activity_news_content_save).performClick();
		waitFor(() -> !again.findViewById(R.id.activity_news_content_save).isSelected());
		assertFalse(StubServer.store().favorites(Store.USER_1).contains(id));
		// Removing a favourite the screen opened with reports -1, not the 0 seen when it was added
		// and removed in one visit.
		assertEquals(-1, shadowOf(again).getResultIntent().getIntExtra("collectState", 0));
	}

	@Test
	public void aNewsTheServiceNoLongerHasGoesBackAsDeleted() {
		// This id is not in the store, so open() passes an empty DTO, and the screen's result
		// reports deletedState 1.
		NewsContentActivity screen = open("c0000000-0000-0000-0000-00000000dead");
		waitFor(() -> shadowOf(screen).getResultIntent() != null);
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("deletedState", 0));
	}
}
