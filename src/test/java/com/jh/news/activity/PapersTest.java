/*
 * Covers the subscription screens for a logged-in reader whose subscriptions are seeded in the
 * stub server's store. It exercises adding papers through the paper list, choosing a default and
 * removing a paper in the edit grid, a cancelled drag, keyboard use in edit mode, and finding a
 * paper by name from the first-run picker. `loggedInWith` seeds the server, logs in, launches, and
 * waits until the app user holds as many papers as were seeded. `openPaperEdit` then reaches the
 * edit screen through the side menu. Assertions compare the server's stored order from
 * `subscribed` with the app user's order from `paperIds`, so the two must agree after every save.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerImpl;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.AppDriver;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.model.ReturnPaperDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubRunner;
import stubserver.StubServer;

/** Subscribe more (J06), edit subscriptions (J07), search papers (J08). */
@RunWith(StubRunner.class)
public class PapersTest {

    /** Logs in the seeded reader whose subscriptions the stand-in holds as given. */
    private AppDriver loggedInWith(String... paperIds) {
        // Seeding has to come before login and launch so the papers the app fetches are the ones
        // given here.
        AppDriver.subscriptionsAtServer(Store.USER_1, paperIds);
        TestApp.login("13800000000", "123456");
        AppDriver.laterRun();
        AppDriver app = AppDriver.launch();
        app.top(DefaultPaperActivity.class);
        // Only the count is compared, so the wait ends as soon as the app holds the seeded number
        // of papers.
        app.waitFor("the reader's papers", () -> paperIds().size() == paperIds.length);
        return app;
    }

    private static List<String> paperIds() {
        List<String> ids = new ArrayList<>();
        // This keeps the order the app user holds, which the tests compare with the server's
        // stored order.
        for (ReturnPaperDTO p : NewsApplication.getNewsUser().getPapers()) {
            ids.add(p.getPaperId());
        }
        return ids;
    }

    private static List<String> subscribed() {
        // The stored order starts with the default paper, as the reorder assertions below show.
        return StubServer.store().subscriptions(Store.USER_1);
    }

    private PaperEditActivity openPaperEdit(AppDriver app) {
        // `app.menu()` returns the opened side menu, whose edit button leads to PaperEditActivity.
        View menu = app.menu();
        app.click(menu.findViewById(R.id.paperEditBt));
        return app.top(PaperEditActivity.class);
    }

    @Test
    public void subscribeMoreTicksPapersAndOrdersThem() throws Exception {
        AppDriver app = loggedInWith(AppDriver.BEIJING_DAILY);
        PaperEditActivity edit = openPaperEdit(app);
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        // Position 1 is the "+" cell, so the click below opens the full paper list.
        assertEquals(2, grid.getAdapter().getCount()); // 北京日报 and the "+" cell
        app.clickItem(grid, 1);

        PaperListActivity list = app.top(PaperListActivity.class);
        final ListView all = (ListView) list.findViewById(R.id.list_view);
        // The full list is 13 rows, one per paper; the wait ends when every row is present.
        app.waitFor("all papers", () -> AppDriver.rows(all).size() == 13);
        // A ticked row renders with "[x]", so the already subscribed paper starts out ticked.
        assertTrue(AppDriver.rows(all).get(AppDriver.rowWith(all, "北京日报")).contains("[x]"));
        app.clickItem(all, AppDriver.rowWith(all, "北京晚报"));
        app.clickItem(all, AppDriver.rowWith(all, "天津日报"));
        // Saving sends the ticked set; the new papers come after the existing one, in the order
        // they were ticked.
        app.click(list.findViewById(R.id.include_nav_save_button_save));

        app.waitFor("back on the edit screen", () -> app.top() instanceof PaperEditActivity);
        // Four cells are three papers plus the "+" cell.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("[" + AppDriver.BEIJING_DAILY + ", " + AppDriver.BEIJING_EVENING + ", "
                + AppDriver.TIANJIN_DAILY + "]", subscribed().toString());
        // After the save, the app user's papers must match the server's order exactly.
        assertEquals(subscribed(), paperIds());
    }

    @Test
    public void editSetsTheDefaultPaperAndRemovesOne() throws Exception {
        AppDriver app = loggedInWith(AppDriver.BEIJING_DAILY, AppDriver.BEIJING_EVENING, AppDriver.TIANJIN_DAILY);
        PaperEditActivity edit = openPaperEdit(app);
        final GridView grid = (GridView) edit.findViewById(R.id.gridview);

        // tap: make 天津日报 the default
        app.clickItem(grid, 2);
        Dialog ask = AppDriver.shownDialog();
        assertEquals("确定将天津日报设为默认报纸吗？",
                ((TextView) ask.findViewById(R.id.news_dialog_message)).getText().toString());
        app.click(ask.findViewById(R.id.news_dialog_conform));
        // The new default moves to the front and the others keep their relative order. For
        // example, [BEIJING_DAILY, BEIJING_EVENING, TIANJIN_DAILY] becomes [TIANJIN_DAILY,
        // BEIJING_DAILY, BEIJING_EVENING].
        app.waitFor("OrderPapers with the new default", () -> subscribed().get(0).equals(AppDriver.TIANJIN_DAILY));
        assertEquals("[" + AppDriver.TIANJIN_DAILY + ", " + AppDriver.BEIJING_DAILY + ", "
                + AppDriver.BEIJING_EVENING + "]", subscribed().toString());

        // long press: edit mode, the default stays out of it; remove 北京晚报 and save
        app.longPress(grid, 1);
        View save = edit.findViewById(R.id.include_nav_save_button_save);
        assertTrue(save.isShown());
        // With the default left out of the edit grid, the next paper moves up to row 0.
        assertEquals(AppDriver.rows(grid).toString(), 0, AppDriver.rowWith(grid, "北京日报"));
        app.clickItem(grid, AppDriver.rowWith(grid, "北京晚报"));
        Dialog remove = AppDriver.shownDialog();
        assertEquals("确定取消订阅北京晚报吗？",
                ((TextView) remove.findViewById(R.id.news_dialog_message)).getText().toString());
        app.click(remove.findViewById(R.id.news_dialog_conform));
        // Confirming only removes the cell; the server learns of the removal when save is pressed.
        app.click(save);
        // Three subscriptions minus the removed one leaves two, and the default stays in front.
        app.waitFor("OrderPapers without 北京晚报", () -> subscribed().size() == 2);
        assertEquals("[" + AppDriver.TIANJIN_DAILY + ", " + AppDriver.BEIJING_DAILY + "]", subscribed().toString());
    }

    /** A drag the system cancels puts the lifted paper back, as a release does. */
    @Test
    public void aCancelledDragPutsThePaperBack() {
        AppDriver app = loggedInWith(AppDriver.BEIJING_DAILY, AppDriver.BEIJING_EVENING, AppDriver.TIANJIN_DAILY);
        PaperEditActivity edit = openPaperEdit(app);
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        // The first long press only turns on edit mode; the touch below lifts the cell.
        app.longPress(grid, 1); // edit mode
        View paper = grid.getChildAt(1);
        long t0 = SystemClock.uptimeMillis();
        float x = paper.getLeft() + paper.getWidth() / 2f;
        float y = paper.getTop() + paper.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper 300 ms past the long-press timeout lets the held touch lift the
        // cell. The lifted cell then shows as an ImageView window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        WindowManagerImpl windows = (WindowManagerImpl) edit.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, floating(windows)); // lifted
        // The cancel reuses `t0` as its down time, so it ends the same gesture that lifted the
        // cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        app.settle();
        assertEquals(0, floating(windows));
        // The cell left hidden during the drag must be visible again, just as after a release.
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
    }

    /** The floating pictures the window manager shows. */
    private static int floating(WindowManagerImpl windows) {
        // Only ImageView windows count, so the lifted picture is counted but other views added to
        // the window manager are not.
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) shadowOf(windows)).getViews()) {
            n += v instanceof ImageView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void inEditModeTheKeysReachTheHiddenAddCellWhichDropsNoPaper() {
        AppDriver app = loggedInWith(AppDriver.BEIJING_DAILY, AppDriver.BEIJING_EVENING, AppDriver.TIANJIN_DAILY);
        // Turning touch mode off lets key presses move the grid's selection, as on a device driven
        // by keys.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a keyboard user
        PaperEditActivity edit = openPaperEdit(app);
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        app.longPress(grid, 1); // edit mode: 北京晚报, 天津日报 and the hidden "+" cell
        // Three items are the two non-default papers plus the hidden "+" cell.
        assertEquals(3, grid.getAdapter().getCount());

        grid.requestFocus();
        // Starting from position 0 after focus, two right presses reach position 2, the "+" cell,
        // and Enter clicks it. Each key is sent as a down and an up event.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER}) {
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(2, grid.getSelectedItemPosition());
        app.settle();
        assertEquals(null, AppDriver.shownDialog()); // no offer to drop it, which save would take from 天津日报
        // Clicking the "+" cell opens the paper list, the same as in
        // `subscribeMoreTicksPapersAndOrdersThem`.
        app.top(PaperListActivity.class); // what the cell is for
    }

    @Test
    public void paperSearchFindsByNameAndSubscribes() {
        // There is no login, so the launch runs the first-run path that starts at
        // LoadingActivity's guide.
        AppDriver app = AppDriver.launch();
        // guide, provinces, 北京, then the search button of the paper picker
        app.top(LoadingActivity.class);
        android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager)
                app.top().findViewById(R.id.activity_loading_viewpager);
        // Swiping continues until the guide hides, so the number of guide pages is not fixed here.
        while (guide.isShown()) {
            app.swipeLeft(guide);
        }
        // `viewWithText` searches the whole window for the view labelled with the province name.
        app.click(AppDriver.viewWithText(app.top().getWindow().getDecorView(), "北京"));
        ChooseNewspaperActivity choose = app.top(ChooseNewspaperActivity.class);
        app.click(choose.findViewById(R.id.choose_news_paper_search_button));

        PaperSearchActivity search = app.top(PaperSearchActivity.class);
        ((EditText) search.findViewById(R.id.activity_paper_search_text)).setText("日报");
        app.click(search.findViewById(R.id.activity_paper_search_save));
        final ListView found = (ListView) search.findViewById(R.id.activity_paper_search_list);
        app.waitFor("search results", () -> AppDriver.rows(found).size() > 0);
        // Nine rows must agree with the count stated in the result label below.
        assertEquals(9, AppDriver.rows(found).size());
        assertEquals("共找到9份与“日报”相关的报纸",
                ((TextView) search.findViewById(R.id.activity_paper_search_result_number)).getText().toString());

        // The hometown is recorded before picking, to show that opening a result's details changes
        // nothing yet.
        String hometown = NewsApplication.getNewsUser().getHomeTowncityDTO().getName();
        app.clickItem(found, AppDriver.rowWith(found, "杭州日报"));
        View picked = search.findViewById(R.id.activity_paper_search_result_view);
        assertTrue(picked.isShown());
        assertEquals("杭州", ((TextView) search.findViewById(R.id.activity_paper_search_location)).getText().toString());
        assertEquals(hometown, NewsApplication.getNewsUser().getHomeTowncityDTO().getName()); // only viewed so far
        // Clicking the detail view subscribes to the paper and sets the hometown to that paper's
        // city, which is asserted below.
        app.click(picked);

        app.waitFor("main screen", () -> app.top() instanceof DefaultPaperActivity);
        DefaultPaperActivity main = app.top(DefaultPaperActivity.class);
        assertEquals("杭州日报", ((TextView) main.findViewById(R.id.default_newspaper_name)).getText().toString());
        assertEquals("[杭州日报]", names());
        assertEquals("杭州", NewsApplication.getNewsUser().getHomeTowncityDTO().getName());
    }

    private static String names() {
        // Names are kept in the app user's order; `List.toString` renders a single paper as
        // "[name]".
        List<String> names = new ArrayList<>();
        for (ReturnPaperDTO p : NewsApplication.getNewsUser().getPapers()) {
            names.add(p.getPaperName());
        }
        return names.toString();
    }
}
