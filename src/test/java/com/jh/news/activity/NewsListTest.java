/*
 * Opens a column's news list from the main screen and checks its paging against the stub server's
 * store. The first page holds 20 news plus a load-more row. Each click on that row appends up to
 * 20 more, and pulling down reloads only the first page. The second test cuts the network before
 * the column is opened and expects the list screen to stay on top with the network error toast.
 * Both tests rely on the `@Before` step running ahead of `AppDriver.launch`.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.AppDriver;
import com.jh.news.R;
import com.jh.news.view.pull.lib.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubRunner;
import stubserver.StubServer;

/** A column's news (J09): first page, load more, pull to refresh. */
@RunWith(StubRunner.class)
public class NewsListTest {

    @Before
    public void laterRunWithBeijingDaily() {
        // Runs before each test's `AppDriver.launch`, so both launches start from the same
        // BEIJING_DAILY preparation.
        AppDriver.laterRun(AppDriver.BEIJING_DAILY, "北京日报");
    }

    @Test
    public void columnNewsListLoadsMoreAndRefreshes() {
        AppDriver app = AppDriver.launch();
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        final GridView columns = (GridView) main.findViewById(R.id.scrollGridView);
        // `rowWith` gives the index of the row holding the text; waiting for 0 makes sure the
        // first grid cell is that column before it is clicked.
        app.waitFor("columns", () -> AppDriver.rowWith(columns, "[要闻]") == 0);
        app.click(columns.getChildAt(0).findViewById(R.id.column_name));

        NewsListActivity news = app.top(NewsListActivity.class);
        assertEquals("要闻", ((TextView) news.findViewById(R.id.include_nav_textview_title)).getText().toString());
        PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.activity_news_list_pull_refresh_list);
        final ListView list = pull.getRefreshableView();
        // 21 rows means 20 news rows plus the load-more row.
        app.waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        String partId = StubServer.store().partIds(AppDriver.BEIJING_DAILY).get(0);
        List<String> ids = StubServer.store().newsIds(partId);
        // Fixing the total at 45 sets the arithmetic below: pages of 20 give 20, then 40, then 45
        // news, and the adapter counts 21, 41 and 46 with the load-more row.
        assertEquals(45, ids.size());
        List<String> rows = AppDriver.rows(list);
        // Each row renders as the title followed by " | " and further cells, so only the prefix is
        // compared.
        assertTrue(rows.get(0), rows.get(0).startsWith(title(ids.get(0)) + " | "));
        assertTrue(rows.get(19), rows.get(19).startsWith(title(ids.get(19)) + " | "));
        assertEquals("加载更多", rows.get(20));

        // Position 20 is the load-more row, and clicking it fetches the next page.
        app.clickItem(list, 20);
        app.waitFor("second page", () -> list.getAdapter().getCount() == 41);
        assertTrue(AppDriver.rows(list).get(39).startsWith(title(ids.get(39)) + " | "));
        app.clickItem(list, 40);
        // The last page holds only 5 news, so the count is 45 news plus the load-more row, 46.
        app.waitFor("last page", () -> list.getAdapter().getCount() == 46);
        assertTrue(AppDriver.rows(list).get(44).startsWith(title(ids.get(44)) + " | "));
        // Once all 45 are loaded, the load-more view is hidden even though it still takes the
        // adapter's last position.
        assertFalse(news.findViewById(R.id.add_moredata_tv).isShown());

        // Pulling down drops the pages loaded so far, so the count falls back to 21, not 46 + 20.
        app.pullDown(pull);
        app.waitFor("refreshed first page", () -> list.getAdapter().getCount() == 21);
        assertTrue(AppDriver.rows(list).get(0).startsWith(title(ids.get(0)) + " | "));
        assertEquals("加载更多", AppDriver.rows(list).get(20));
    }

    @Test
    public void aColumnWhoseFirstLoadFailsStaysAndSaysSo() {
        AppDriver app = AppDriver.launch();
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        final GridView columns = (GridView) main.findViewById(R.id.scrollGridView);
        app.waitFor("columns", () -> AppDriver.rowWith(columns, "[要闻]") == 0);
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is now reported as a disconnected wifi, so the click below starts the
        // column's first load offline.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)); // the wifi drops
        app.click(columns.getChildAt(0).findViewById(R.id.column_name));

        // `top` checks that the list screen is still in front after the failed load.
        NewsListActivity news = app.top(NewsListActivity.class); // the column is not taken for deleted
        assertEquals(news.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    private static String title(String newsId) {
        // Titles come from the stored news JSON, so row checks follow whatever the store holds.
        return StubServer.store().news(newsId).get("Title").getAsString();
    }
}
