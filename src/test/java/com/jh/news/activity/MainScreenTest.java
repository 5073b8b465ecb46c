/*
 * Drives the main paper screen as on a later run of the app, with two papers already subscribed
 * through AppDriver.laterRun before each test. Most tests start the app through AppDriver and then
 * check the top DefaultPaperActivity: the welcome splash, the weather, the date, the paper name
 * and paging. One test instead builds the activity by hand and delays visible(), so that a swipe
 * lands while the account's shorter paper list has arrived but is not yet shown. Another test
 * checks that the hot-spot carousel's loop ends with the screen, by waiting on the app's thread
 * pool.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.AppDriver;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.StubRunner;

/** Later runs (J04): welcome splash, main screen with weather; the paper dialog (J05). */
@RunWith(StubRunner.class)
public class MainScreenTest {

    @Before
    public void earlierRunSubscribedTwoPapers() {
        // The cached papers become the main screen's pages, in this order.
        AppDriver.laterRun(AppDriver.BEIJING_DAILY, "北京日报", AppDriver.BEIJING_EVENING, "北京晚报");
    }

    @Test
    public void laterRunShowsTheWelcomeSplashThenTheMainScreenWithTheWeather() {
        final AppDriver app = AppDriver.start();
        Dialog splash = null;
        // Keeps the last WelcomeActivity among the shown dialogs; here WelcomeActivity is a Dialog
        // subclass.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof WelcomeActivity) {
                splash = d;
            }
        }
        assertNotNull("welcome splash", splash);

        final DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        // A final copy, so the lambda below can capture it.
        final Dialog welcome = splash;
        // Both the splash closing and the weather text filling in happen later, so the test waits
        // for both at once.
        app.waitFor("splash gone, weather shown", () -> !welcome.isShowing()
                && text(main, R.id.activity_default_weather).length() > 0);
        assertEquals("北京:-2℃~9℃", text(main, R.id.activity_default_weather).trim());
        // The date must be a four-digit year and a two-digit month and day, each followed by its
        // Chinese unit mark.
        assertTrue(text(main, R.id.activity_default_date).matches("\\d{4}年\\d{2}月\\d{2}日"));
        assertEquals("北京日报", text(main, R.id.default_newspaper_name));
        ViewPager pages = (ViewPager) main.findViewById(R.id.childViewPager);
        // One page per cached paper.
        assertEquals(2, pages.getAdapter().getCount());
        // first page: no paper list button; the news search button stays hidden
        assertFalse(main.findViewById(R.id.defaultpaper_right_list_bt).isShown());
        assertFalse(main.findViewById(R.id.defaultpaper_right_search_bt).isShown());
    }

    @Test
    public void paperDialogSwitchesThePage() {
        AppDriver app = AppDriver.launch();
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        ViewPager pages = (ViewPager) main.findViewById(R.id.childViewPager);
        // Swiping to page 1 switches the shown name to the second paper.
        app.swipeLeft(pages);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("北京晚报", text(main, R.id.default_newspaper_name));

        app.click(main.findViewById(R.id.defaultpaper_right_list_bt));
        Dialog dialog = AppDriver.shownDialog();
        assertTrue(app.describe(), dialog instanceof PaperListDialog);
        ListView papers = (ListView) dialog.findViewById(R.id.paparlist_dialog_listview);
        assertEquals("[北京日报, 北京晚报]", AppDriver.rows(papers).toString());
        // Picking the first row closes the dialog and moves back to page 0.
        app.clickItem(papers, 0);

        assertFalse(dialog.isShowing());
        assertEquals(0, pages.getCurrentItem());
        assertEquals("北京日报", text(main, R.id.default_newspaper_name));
    }

    @Test
    public void aSwipeWhileTheAccountsShorterPaperListArrivesKeepsToTheShownPages() throws Exception {
        // The server holds only one paper for USER_1, while the cache from laterRun holds two, so
        // the screen starts with two pages and later learns of one.
        AppDriver.subscriptionsAtServer(Store.USER_1, AppDriver.BEIJING_DAILY);
        TestApp.login("13800000000", "123456");
        AppDriver.laterRun(AppDriver.BEIJING_DAILY, "北京日报", AppDriver.BEIJING_EVENING, "北京晚报");
        // the main thread is held back from here until the swipe
        ActivityController<DefaultPaperActivity> controller = Robolectric.buildActivity(DefaultPaperActivity.class)
                .create().start().resume();
        DefaultPaperActivity main = controller.get();
        ViewPager pages = (ViewPager) main.findViewById(R.id.childViewPager);
        assertEquals(2, pages.getAdapter().getCount()); // the cached papers
        // Checks every 10 ms, for at most 15 seconds, until the user model holds the one-paper
        // list.
        long end = System.currentTimeMillis() + 15000;
        while (NewsApplication.getNewsUser().getPapers().size() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10); // the account's list is in, not yet shown
        }
        // The swipe lands on page 1, which the new list lacks, yet it must still show the second
        // paper's name from the cached pages.
        pages.setCurrentItem(1);
        assertEquals("北京晚报", text(main, R.id.default_newspaper_name));
        controller.visible();
        // Once the screen is visible, the pager drops to the single page.
        TestApp.waitFor(() -> pages.getAdapter().getCount() == 1);
    }

    /** The hot-spot carousel turns by itself, and its loop ends with the main screen. */
    @Test
    public void theHotSpotCarouselRotatesUntilTheMainScreenCloses() throws Exception {
        AppDriver app = AppDriver.launch();
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        final ViewPager hotSpots = (ViewPager) main.findViewById(R.id.defaultpaper_viewpager);
        final int first = hotSpots.getCurrentItem();
        // Any page other than the starting one shows that the carousel turned by itself.
        app.waitFor("the carousel to turn", () -> hotSpots.getCurrentItem() != first);

        // The pool is taken before finish() so the same executor can be checked afterwards;
        // awaitTermination returns true only if the pool has shut down and its tasks ended within
        // 5 seconds.
        ExecutorService pool = NewsApplication.getmThreadPool();
        main.finish();
        app.settle();
        assertTrue("the carousel loop still runs", pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    private static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        View v = a.findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
