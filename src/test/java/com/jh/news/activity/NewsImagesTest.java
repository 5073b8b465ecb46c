/*
 * Drives the full-screen image viewer with photo paths taken from the stub server's store.
 * `photos` collects up to a given number of image URLs from the first part of the BEIJING_DAILY
 * paper. Each test starts NewsContentImageShowActivity with that list and a starting image, then
 * inspects the ViewPager's child views. `articleImagesPageAndSave` pages through two images,
 * checks the counter and the bitmap cache, and saves the second image into a redirected photo
 * folder. The other test closes the viewer while downloads are still running.
 * `Common.photoNativePath` is static state that the save path is built from, so it is captured on
 * construction and put back after every test.
 */
package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.AppDriver;
import com.jh.news.Common;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.view.imageloader.BitmapCache;
import com.jh.news.view.imageloader.FileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stubserver.StubRunner;
import stubserver.StubServer;

/** An article's images (J11): pages downloaded into the cache, the shown one saved. */
@RunWith(StubRunner.class)
public class NewsImagesTest {

    /**
     * JUnit builds a new instance for each test, so this reads the static path before that test
     * can change it.
     */
    private final String photoFolder = Common.photoNativePath;

    @After
    public void devicePhotoFolder() {
        // Without this, tests that run later would still save into this run's external-storage
        // folder.
        Common.photoNativePath = photoFolder;
    }

    /** Photos of 北京日报's news, as the article hands them over. */
    private static ArrayList<String> photos(int count) {
        // Goes through the part's news in store order and skips entries whose NewsPhoto is absent
        // or JSON null. It stops adding once `count` paths are held, so the list can be shorter
        // than `count` when too few news carry a photo.
        ArrayList<String> paths = new ArrayList<>();
        String partId = StubServer.store().partIds(AppDriver.BEIJING_DAILY).get(0);
        for (String id : StubServer.store().newsIds(partId)) {
            JsonObject n = StubServer.store().news(id);
            if (paths.size() < count && n.has("NewsPhoto") && !n.get("NewsPhoto").isJsonNull()) {
                // The stored value is a relative path, so the media host is prefixed to make the
                // viewer fetch it from the stub server.
                paths.add("http://media.example" + n.get("NewsPhoto").getAsString());
            }
        }
        return paths;
    }

    @Test
    public void articleImagesPageAndSave() {
        ArrayList<String> paths = photos(2);
        // "paths" lists every page and "image" names the one to open first; passing `paths.get(0)`
        // makes the viewer open on page 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentImageShowActivity.class)
                .putStringArrayListExtra("paths", paths).putExtra("image", paths.get(0));
        final AppDriver app = AppDriver.startWith(intent);
        final NewsContentImageShowActivity show = app.top(NewsContentImageShowActivity.class);
        final ViewPager pager = (ViewPager) show.findViewById(R.id.vp);
        // `shown` only returns true once page 0 is laid out at its slot and its image has arrived,
        // so the counter read below is settled.
        app.waitFor("first image", () -> shown(pager, 0));
        assertEquals("1 / 2", text(show));
        // The first read checks the entry exists under the key "0"; the identical second read
        // checks that the first read did not remove it.
        assertNotNull(BitmapCache.getInstance().getData("0")); // the shown page stays cached, read after read
        assertNotNull(BitmapCache.getInstance().getData("0"));

        // One swipe left moves to the next page, so both the counter and `shown` must now report
        // page index 1.
        app.swipeLeft(pager);
        app.waitFor("second image", () -> shown(pager, 1));
        assertEquals("2 / 2", text(show));

        // the device's photo folder is this run's external storage
        Common.photoNativePath = Environment.getExternalStorageDirectory() + "/news/photo/";
        // Save stores the page currently shown, which is index 1 here, so the expected file below
        // is built from `paths.get(1)`.
        app.click(show.findViewById(R.id.include_nav_save_button_save));
        // The file name is the URL's `String.hashCode()` followed by ".jpg". A negative hash gives
        // a name that starts with a minus sign.
        final File saved = new File(Common.photoNativePath + paths.get(1).hashCode() + ".jpg");
        // The wait checks length rather than existence, because a file can exist before its bytes
        // are written.
        app.waitFor("saved", () -> saved.length() > 0);
        // Settling lets the toast posted after the write appear before it is read.
        app.settle();
        assertEquals("文件保存至 " + Common.photoNativePath + " 目录下", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheViewerWhileItsImagesDownloadIsQuiet() {
        // the opening page and a swiped-to page download, another page fails; the user closes first
        ArrayList<String> paths = photos(2);
        // Inserting at index 1 puts a URL the stub server has no file for between the two real
        // photos. Page 0 downloads, page 1 fails, and page 2 downloads.
        paths.add(1, "http://media.example/filecontainer/news/none/1.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentImageShowActivity.class)
                .putStringArrayListExtra("paths", paths).putExtra("image", paths.get(0));
        ActivityController<NewsContentImageShowActivity> viewer =
                Robolectric.buildActivity(NewsContentImageShowActivity.class, intent).setup();
        ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.vp);
        // Moving to page 1 and then page 2 makes the pager create those pages. That starts the
        // failing download and the last download while page 0's download is still in flight.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // The viewer is destroyed right after the three downloads start, so their completions
        // arrive after the activity is gone.
        viewer.pause().stop().destroy();

        // FileCache maps a URL to its cache file; the two reachable images should still be written
        // after the viewer has closed.
        File first = FileCache.getInstance(viewer.get()).getFile(paths.get(0));
        File last = FileCache.getInstance(viewer.get()).getFile(paths.get(2));
        // The deadline keeps the wait going for at least 1.5 s, so late callbacks for all three
        // pages run inside the test. The test passes if the wait ends without anything being
        // thrown.
        long until = System.currentTimeMillis() + 1500;
        TestApp.waitFor(() -> first.length() > 0 && last.length() > 0 && System.currentTimeMillis() > until);
    }

    private static boolean shown(ViewPager pager, int page) {
        // A page counts as shown only when a child sits at `page * width` and already has a
        // drawable. For example, page 1 of a 480-wide pager has its left edge at 480. Every child
        // is cast to ImageView, so the pager must hold only image views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = (ImageView) pager.getChildAt(i);
            if (v.getLeft() == page * pager.getWidth() && v.getDrawable() != null) {
                return true;
            }
        }
        return false;
    }

    private static String text(NewsContentImageShowActivity a) {
        // Joins the current-position view and the total view with " / ", giving for example "2 /
        // 2" on the second of two pages.
        return ((TextView) a.findViewById(R.id.iv_news_showphoto_title_tv1)).getText() + " / "
                + ((TextView) a.findViewById(R.id.iv_news_showphoto_title_tv3)).getText();
    }
}
