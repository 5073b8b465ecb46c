/*
 * Walks a fresh install through its first run with AppDriver: the guide pages, the province
 * buttons, the city and paper picker, the hot-papers list and finally the main screen. Each test
 * launches the app anew, and swipeToProvinces brings it to the province page. After that the test
 * taps views by their text and waits through AppDriver until lists fill or the top activity
 * changes. Besides the screens, the tests check the value LoadingHelper stores and the papers kept
 * on the news user.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.AppDriver;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.ReturnPaperDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubRunner;

/** First run (J01): guide, province, city, paper or hot papers (J02, J03), then the main screen. */
@RunWith(StubRunner.class)
public class SetupTest {

    /**
     * Drives the launched app: it returns the top activity, clicks, swipes and waits for
     * conditions.
     */
    private AppDriver app;

    @Before
    public void launch() {
        // The app is launched anew before each test, so every test starts on the loading screen's
        // guide.
        app = AppDriver.launch();
    }

    /** Swipes through the guide to the province page. */
    private void swipeToProvinces() {
        LoadingActivity loading = app.top(LoadingActivity.class);
        ViewPager guide = (ViewPager) loading.findViewById(R.id.activity_loading_viewpager);
        // The guide has four pages, so three left swipes reach the last one; the loop stops early
        // once the pager is no longer shown.
        assertEquals(4, guide.getAdapter().getCount());
        for (int i = 0; i < 3 && guide.isShown(); i++) {
            app.swipeLeft(guide);
        }
        // the province page took the whole screen and the guide is marked seen
        assertFalse(guide.isShown());
        assertNotNull(loading.findViewById(R.id.button43));
        // The stored preference now reads 2; the main screen later raises it to 5.
        assertEquals(2, LoadingHelper.getUserPreferences(loading));
    }

    @Test
    public void firstRunGoesFromGuideThroughProvinceCityAndPaperToItsMainScreen() {
        swipeToProvinces();
        // Finds the province by its visible label anywhere in the top window and taps it.
        app.click(AppDriver.viewWithText(app.top().getWindow().getDecorView(), "广东"));

        ChooseNewspaperActivity choose = app.top(ChooseNewspaperActivity.class);
        ListView cities = (ListView) choose.findViewById(R.id.choosepaper_left);
        final ListView papers = (ListView) choose.findViewById(R.id.choosepaper_right);
        // The first city is picked without a tap: its papers load on their own, and its row
        // carries the (selected) mark.
        app.waitFor("papers of 广州", () -> AppDriver.rowWith(papers, "广州日报") >= 0);
        assertTrue(AppDriver.rows(cities).toString(), AppDriver.rows(cities).get(0).contains("广州 (selected)"));

        // Row indexes are looked up again before each click, because choosing 深圳 replaces the
        // right-hand list with that city's papers.
        app.clickItem(cities, AppDriver.rowWith(cities, "深圳"));
        app.waitFor("papers of 深圳", () -> AppDriver.rowWith(papers, "深圳特区报") >= 0);
        app.clickItem(papers, AppDriver.rowWith(papers, "深圳特区报"));
        // Confirming with a paper picked goes straight to that paper's main screen, not to the hot
        // papers.
        app.click(choose.findViewById(R.id.comfirm));

        app.waitFor("main screen", () -> app.top() instanceof DefaultPaperActivity);
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        assertEquals("深圳特区报", text(main, R.id.default_newspaper_name));
        final GridView columns = (GridView) main.findViewById(R.id.scrollGridView);
        // The column grid fills later, so the test waits for it; the first row's text starts with
        // the 要闻 column followed by another, as AppDriver.rows renders a row.
        app.waitFor("columns", () -> AppDriver.rows(columns).size() >= 4);
        assertTrue(AppDriver.rows(columns).get(0), AppDriver.rows(columns).get(0).startsWith("[要闻] | ["));
        assertTrue(AppDriver.rows(columns).toString(), AppDriver.rowWith(columns, "[体育]") >= 0);
        ViewPager hotSpots = (ViewPager) main.findViewById(R.id.defaultpaper_viewpager);
        // The hot-spot pager holds five stories and shows a non-empty caption.
        assertEquals(5, hotSpots.getAdapter().getCount());
        assertTrue(text(main, R.id.defaultpaper_viewpaper_textview).length() > 0);
        // a setup with one paper offers more papers, once
        assertTrue(app.describe(), AppDriver.shownDialog() instanceof NewsDialog);
        // The dialog asks whether to subscribe to other papers, and the stored preference has
        // reached 5.
        assertEquals("继续订阅其他报纸吗？", ((TextView) AppDriver.shownDialog()
                .findViewById(R.id.news_dialog_message)).getText().toString());
        assertEquals(5, LoadingHelper.getUserPreferences(main));
    }

    @Test
    public void hotPapersPathSubscribesTheTickedPapers() {
        swipeToProvinces();
        app.click(AppDriver.viewWithText(app.top().getWindow().getDecorView(), "北京"));
        ChooseNewspaperActivity choose = app.top(ChooseNewspaperActivity.class);
        final ListView papers = (ListView) choose.findViewById(R.id.choosepaper_right);
        // The test waits for 北京晚报, so the confirm below runs against a loaded list with nothing
        // picked.
        app.waitFor("papers of 北京", () -> AppDriver.rowWith(papers, "北京晚报") >= 0);
        // confirm without picking one: the hot papers
        app.click(choose.findViewById(R.id.comfirm));

        LoadingPaperListActivity hot = app.top(LoadingPaperListActivity.class);
        final ListView all = (ListView) hot.findViewById(R.id.list_view);
        // Thirteen rows, the same count that queryAllPaperList returns in PaperAndNewsQueriesTest.
        app.waitFor("all papers", () -> AppDriver.rows(all).size() == 13);
        assertEquals("热门报纸", text(hot, R.id.include_nav_textview_title));
        app.click(hot.findViewById(R.id.include_nav_save_button_save));
        assertTrue(hot.findViewById(R.id.list_view).isShown()); // nothing ticked: stays
        // Each ticked row shows [x]; the check looks only at the 天津日报 row.
        app.clickItem(all, AppDriver.rowWith(all, "天津日报"));
        app.clickItem(all, AppDriver.rowWith(all, "青岛日报"));
        assertTrue(AppDriver.rows(all).get(AppDriver.rowWith(all, "天津日报")).contains("[x]"));
        app.click(hot.findViewById(R.id.include_nav_save_button_save));

        app.waitFor("main screen", () -> app.top() instanceof DefaultPaperActivity);
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        List<String> names = new ArrayList<>();
        // The papers are kept in tick order (天津日报 before 青岛日报, although the list sorts 青岛日报
        // first); the first becomes the main screen's paper, and the child pager has one page per
        // paper.
        for (ReturnPaperDTO p : NewsApplication.getNewsUser().getPapers()) {
            names.add(p.getPaperName());
        }
        assertEquals("[天津日报, 青岛日报]", names.toString());
        assertEquals(5, LoadingHelper.getUserPreferences(main));
        assertEquals("天津日报", text(main, R.id.default_newspaper_name));
        ViewPager pages = (ViewPager) main.findViewById(R.id.childViewPager);
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void aPaperPickerWhoseFirstQueryFailedStillLeadsToTheHotPapers() {
        swipeToProvinces();
        // The network is removed before the picker opens, so its first paper query fails; the same
        // NetworkInfo is put back once the picker is up.
        ConnectivityManager net = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null); // the connection drops as 北京's papers load
        // Opens the picker directly for the city with code 110100, skipping the province buttons.
        ChooseNewspaperActivity.show((BaseActivity) app.top(), ProvinceDBHelper.getInstance().getCityDTOByCityCode("110100"));
        app.settle();
        // Once settled, the picker is the top activity even though its query failed.
        ChooseNewspaperActivity choose = app.top(ChooseNewspaperActivity.class);
        shadowOf(net).setActiveNetworkInfo(online);
        app.click(AppDriver.shownDialog().findViewById(R.id.news_dialog_cancel)); // the offline notice

        app.click(choose.findViewById(R.id.comfirm)); // no paper picked: the hot papers
        // Asking for the top activity as LoadingPaperListActivity is the check that the hot papers
        // opened.
        app.top(LoadingPaperListActivity.class);
    }

    @Test
    public void theHometownPickerOpenedWithoutAProvinceHighlightsTheDefaultOne() {
        swipeToProvinces();
        // The 其他省份 button opens ChooseHomeTownActivity; finishing it at once returns to the
        // province page.
        app.click(AppDriver.viewWithText(app.top().getWindow().getDecorView(), "其他省份"));
        app.top(ChooseHomeTownActivity.class).finish(); // the provinces with papers are known now
        app.settle();
        ChooseNewspaperActivity.show(app.top()); // opens the hometown picker with no extras
        app.settle();
        ListView provinces = (ListView) app.top(ChooseHomeTownActivity.class).findViewById(R.id.listView_left);
        // With no province passed in, the left list marks 北京 as selected.
        assertTrue(AppDriver.rows(provinces).get(AppDriver.rowWith(provinces, "北京")).endsWith("(selected)"));
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    private static String text(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
