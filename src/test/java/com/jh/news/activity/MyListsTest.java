/*
 * Checks the my-comments and my-favourites screens for a newly created account. Each test gives
 * the account two items among the news of one seeded part, opens the screen, and checks the rows,
 * the header counts and the store after deletes. Each delete asks a question in a dialog, which
 * confirm() answers. The lists always end in a "more" footer, so every row count is the number of
 * items plus one.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.call;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.model.ReturnNewsDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** J22 my comments and J23 my favourites, for a new account. */
@RunWith(StubRunner.class)
public class MyListsTest {

    private String userId;
    private List<String> news;

    @Before
    public void setUp() {
        // A fresh account starts with no comments or favourites, so every count below comes only
        // from what the test adds.
        userId = TestApp.loginFresh();
        // The news of the part at index 2 of that paper; the tests use its first two.
        news = StubServer.store().newsIds(StubServer.store().partIds("a0000000-0000-0000-0000-000000000012").get(2));
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Confirms the question the screen asks. */
    private static void confirm() {
        // Clicks the confirm button of the latest dialog; if no dialog was shown, the test fails
        // with a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_conform).performClick();
    }

    private int myComments() {
        int n = 0;
        // Counts this account's comments in the store, so deletes are checked where they are kept
        // and not only on screen.
        for (JsonObject c : StubServer.store().comments()) {
            n += c.get("UserId").getAsString().equals(userId) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void myCommentsListsThemDeletesOneAndClearsAll() {
        // Comment 0 goes to the first news and comment 1 to the second; comment 1 is the newer, so
        // it heads the list.
        for (int i = 0; i < 2; i++) {
            TestApp.post("/CommentManagerSV.svc/ICommentManager/SendComment", userId,
                    "{\"newId\":\"" + news.get(i) + "\",\"content\":\"我的评论" + i + "\"}");
        }
        MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_my_comment_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2 + 1, list.getCount()); // and the "more" footer
        // The header shows the total, 2, followed by the R.string.tiao unit.
        assertEquals("2" + screen.getString(R.string.tiao),
                ((TextView) screen.findViewById(R.id.include_nav_my_comment_textview_number)).getText().toString());
        assertEquals("我的评论1", text(list, 0, R.id.activity_my_comment_item_content));
        assertEquals(StubServer.store().news(news.get(1)).get("Title").getAsString(),
                text(list, 0, R.id.activity_my_comment_item_title));

        // Deleting row 0 removes comment 1, leaving one row plus the footer and one comment in the
        // store.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_my_comment_item_delete).performClick();
        confirm();
        waitFor(() -> list.getCount() == 1 + 1);
        assertEquals("我的评论0", text(list, 0, R.id.activity_my_comment_item_content));
        assertEquals(1, myComments());

        // Clearing removes the rest, so only the footer remains and the store holds none.
        screen.findViewById(R.id.include_nav_my_comment_button_clear).performClick();
        confirm();
        waitFor(() -> list.getCount() == 0 + 1);
        assertEquals(0, myComments());
    }

    @Test
    public void myFavouritesListsThemWithTodayAndTotalCountsAndRemovesOne() {
        // A bare BaseActivity is the context the favourite query runs in.
        BaseActivity article = Robolectric.buildActivity(BaseActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            ReturnNewsDTO item = new ReturnNewsDTO();
            item.setNewsId(news.get(i));
            call(done -> item.queryAddToFavourite(article, done)); // as the article page does
        }
        MyFavouriteActivity screen = Robolectric.buildActivity(MyFavouriteActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_my_favourite_listview);
        waitFor(() -> list.getAdapter() != null);
        // Both favourites were added just now, so the today and total counts both read 2, and the
        // first row's date shows as today.
        assertEquals(2 + 1, list.getCount());
        assertEquals("2", ((TextView) screen.findViewById(R.id.include_nav_favourite_totalnum)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.include_nav_favourite_todaynum)).getText().toString());
        assertEquals(screen.getString(R.string.today), text(list, 0, R.id.activity_my_favourite_item_date));
        String newest = text(list, 0, R.id.activity_my_favourite_item_content_title);
        assertEquals(StubServer.store().news(news.get(1)).get("Title").getAsString(), newest);

        // Removing the newest, the second news, drops today's count to 1; the store keeps only the
        // first news.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_my_favourite_item_content_delete)
                .performClick();
        confirm();
        waitFor(() -> list.getCount() == 1 + 1);
        assertEquals("1", ((TextView) screen.findViewById(R.id.include_nav_favourite_todaynum)).getText().toString());
        assertFalse(StubServer.store().favorites(userId).contains(news.get(1)));
        assertTrue(StubServer.store().favorites(userId).contains(news.get(0)));
    }
}
