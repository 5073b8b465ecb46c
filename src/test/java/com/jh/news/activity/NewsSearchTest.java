/*
 * Checks the news search screen against the stub server's store. The expected result is every
 * title, across all papers and parts, whose title plus content contains the query. The screen's
 * rows must list exactly those titles, in any order. The test then cuts the network to show that a
 * second, failing search raises the network error toast. Finally it restores the connection and
 * opens the first row of the earlier results as an article.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.AppDriver;
import com.jh.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubRunner;
import stubserver.StubServer;

/** News search (J14): matching news listed; a row opens the article. */
@RunWith(StubRunner.class)
public class NewsSearchTest {

    @Test
    public void newsSearchListsMatchingNews() {
        // Every news item of every part of every paper is visited. Title and content are
        // concatenated, so a match in either one counts.
        List<String> expected = new ArrayList<>();
        for (String paper : StubServer.store().paperIds()) {
            for (String part : StubServer.store().partIds(paper)) {
                for (String id : StubServer.store().newsIds(part)) {
                    JsonObject n = StubServer.store().news(id);
                    if ((n.get("Title").getAsString() + n.get("Content").getAsString()).contains("马拉松")) {
                        expected.add(n.get("Title").getAsString());
                    }
                }
            }
        }
        // More than one match makes the order-free comparison meaningful. The cap of 20 keeps
        // every match inside the single list read below, since no further page is requested.
        assertTrue(expected.size() > 1 && expected.size() <= 20);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSearchActivity.class);
        AppDriver app = AppDriver.startWith(intent);
        // Settling lets the screen finish starting before its views are read and filled.
        app.settle();
        NewsSearchActivity search = app.top(NewsSearchActivity.class);
        assertEquals("新闻搜索", ((TextView) search.findViewById(R.id.include_nav_textview_title)).getText().toString());
        ((EditText) search.findViewById(R.id.activity_news_search_text)).setText("马拉松");
        app.click(search.findViewById(R.id.activity_news_search_save));

        final ListView found = (ListView) search.findViewById(R.id.activity_news_search_list);
        // The wait is for any row at all, after which the whole list is compared at once.
        app.waitFor("results", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (String row : AppDriver.rows(found)) {
            String[] cells = row.split(" \\| ");
            // Every row must have exactly three cells: the title, a date of four, two and two
            // digits joined by dots, and a paper name ending in 报.
            assertTrue(row, cells.length == 3 && cells[1].matches("\\d{4}\\.\\d{2}\\.\\d{2}") && cells[2].endsWith("报"));
            titles.add(cells[0]);
        }
        // Both lists are sorted because the screen's order is not what is checked.
        Collections.sort(titles);
        Collections.sort(expected);
        assertEquals(expected, titles);

        // a later search that fails says so instead of passing the last list off as its result
        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the row click at the end.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline for the next search.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.activity_news_search_text)).setText("足球");
        app.click(search.findViewById(R.id.activity_news_search_save));
        // The earlier results are meant to stay in the list; the row click below relies on them.
        assertEquals(search.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // `found` still holds the first search's rows, so row 0 is one of the expected matches.
        app.clickItem(found, 0);
        app.top(NewsContentActivity.class);
    }
}
