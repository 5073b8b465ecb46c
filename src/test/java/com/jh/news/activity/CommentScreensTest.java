/*
 * Exercises the comment list, the comment writer and the voice button that reads a comment aloud,
 * against the stub server's store. Each test logs in and builds a bare BaseActivity to act as the
 * article. It then opens NewsCommentListActivity the way the article does: first it queries the
 * first comment page through ReturnNewsDTO, then it replays the intent the article starts. Rows
 * are read by asking the adapter to draw them, so no layout pass is needed. Results are checked
 * both on screen and in StubServer.store(), which some tests fill by posting comments directly.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.call;
import static com.jh.news.TestApp.started;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.news.R;
import com.jh.news.TestApp;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.view.imageloader.SpeechUtil;
import com.jh.news.view.pull.lib.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubserver.StubRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Store;
import stubserver.StubServer;

/** J12 article comments, J13 write a comment, and reading a comment aloud. */
@RunWith(StubRunner.class)
public class CommentScreensTest {

    private Application app;
    private BaseActivity article;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.login("13800000000", "123456");
        article = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // SpeechUtil is a singleton shared across tests, so clearing its reading flag keeps a
        // voice test from starting in the state an earlier test left behind.
        SpeechUtil.getInstance().setIsReading(false);
    }

    /** The id of the news the seeded comments are on (北京日报's newest 要闻). */
    private static String commentedNews() {
        for (JsonObject c : StubServer.store().comments()) {
            // Finds the seeded comment by its fixed id and returns the news it belongs to; the
            // AssertionError fails fast if the seed data lacks that comment.
            if (c.get("CommentId").getAsString().equals("d0000000-0000-0000-0000-000000000001")) {
                return c.get("NewsId").getAsString();
            }
        }
        throw new AssertionError("no seeded comment");
    }

    /** The comments list of a news, opened as the article opens it with its first page loaded. */
    private ActivityController<NewsCommentListActivity> comments(String newsId) {
        ReturnNewsDTO news = new ReturnNewsDTO();
        news.setNewsId(newsId);
        // The first page is queried before the list screen starts, in the same order the article
        // uses.
        call(done -> news.queryRefreshNewsCommentList(article, done));
        NewsCommentListActivity.startActivityWithName(article, news);
        // startActivityWithName only queues an intent on the article's shadow; building the
        // activity from that intent gives the list the same extras a real start would.
        Intent intent = shadowOf(article).getNextStartedActivity();
        return Robolectric.buildActivity(NewsCommentListActivity.class, intent).setup();
    }

    private static ListView list(NewsCommentListActivity screen) {
        // The pull-to-refresh widget wraps the real ListView, which holds the adapter and the
        // footer row.
        return ((PullToRefreshListView) screen.findViewById(R.id.activity_news_comment_list_pull_refresh_list))
                .getRefreshableView();
    }

    /** The text of a row's view, as the list's adapter draws it. */
    private static String row(ListView list, int position, int viewId) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call, so a
        // row's text can be read without the list being laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void theListShowsTheCommentsLoadsMoreAndPopsUpACommentersProfile() {
        // Takes the first news of the part at index 3 of that paper; the counts below show the
        // list then holds only the 42 comments posted here.
        String newsId = StubServer.store().newsIds(
                StubServer.store().partIds("a0000000-0000-0000-0000-000000000011").get(3)).get(0);
        // Comments are posted in order 0 to 41, so 42 comments fill two pages of 20 with two left
        // over; the newest, number 41, heads the list.
        for (int i = 0; i < 42; i++) {
            TestApp.post("/CommentManagerSV.svc/ICommentManager/SendComment", Store.USER_2,
                    "{\"newId\":\"" + newsId + "\",\"content\":\"第" + i + "条评论\"}");
        }
        NewsCommentListActivity screen = comments(newsId).get();
        ListView list = list(screen);
        assertEquals(20 + 1, list.getCount()); // a page and the "more" footer
        assertEquals("第41条评论", row(list, 0, R.id.news_comment_list_content));
        assertEquals("读者乙", row(list, 0, R.id.news_comment_list_name));

        // Position 20 is the footer just after the first page, and clicking it loads 20 more. Rows
        // run newest first, 41 down to 2, so row 39 holds comment 2.
        list.performItemClick(null, 20, 20); // the footer
        waitFor(() -> list.getCount() == 40 + 1);
        assertEquals("第2条评论", row(list, 39, R.id.news_comment_list_content));
        TextView more = list.getAdapter().getView(40, null, list).findViewById(R.id.add_moredata_tv);
        assertEquals(View.VISIBLE, more.getVisibility()); // two comments are left to load
        assertEquals(app.getString(R.string.loadingmore), more.getText().toString());

        // Tapping a comment row pops up the commenter's profile; its name field fills in later, so
        // the test waits for it.
        list.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView name = popup.getContentView().findViewById(R.id.personal_info_dialog_name);
        waitFor(() -> "读者乙".equals(name.getText().toString()));
        assertEquals("家常菜 老友", ((TextView) popup.getContentView()
                .findViewById(R.id.personal_info_dialog_hometag_content)).getText().toString());
        popup.getContentView().findViewById(R.id.personal_info_dialog_back).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aWrittenCommentWithAnEmoticonReachesTheStandInAndShowsInTheList() {
        String newsId = commentedNews();
        ActivityController<NewsCommentListActivity> list = comments(newsId);
        // The save button in the list's nav bar opens the writer.
        list.get().findViewById(R.id.include_nav_save_button_save).performClick();
        NewsCommentActivity writer = started(list.get(), NewsCommentActivity.class);

        // Sending an empty comment shows the empty-content toast and leaves the writer open.
        writer.findViewById(R.id.include_nav_comment_send).performClick();
        assertEquals(app.getString(R.string.comment_content_enpty), ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());

        EditText text = writer.findViewById(R.id.activity_news_comment_edittext);
        // The field is filled with 200 characters and the cursor is set at the end; inserting one
        // more shows the limit toast and the text stays at 200.
        text.setText("长".repeat(200));
        text.setSelection(200);
        text.getText().insert(200, "长"); // the 201st character is typed
        assertEquals(app.getString(R.string.wordoutnumber200), ShadowToast.getTextOfLatestToast());
        assertEquals(200, text.length());
        // nanoTime makes the text unique, so the store search below cannot match a comment left by
        // an earlier run.
        String words = "写得好 " + System.nanoTime();
        text.setText(words);
        text.requestFocus();
        // The field is also made the activity's current focus, as it would be while the user
        // types, before the emoticon panel opens.
        shadowOf(writer).setCurrentFocus(text); // the user is typing in it
        text.setSelection(words.length());
        writer.findViewById(R.id.activity_news_comment_expression).performClick();
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        ViewPager pages = panel.findViewById(R.id.activity_news_comment_expression_popupwindow_viewpager);
        // With no layout pass the ViewPager may not have built its first page, so item 0 is
        // instantiated by hand to get a grid to tap.
        if (pages.getChildCount() == 0) {
            pages.getAdapter().instantiateItem(pages, 0);
        }
        GridView firstPage = pages.getChildAt(0).findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
        firstPage.getAdapter().getView(0, null, firstPage).performClick(); // [HI], the first emoticon
        assertEquals(words + "[HI]", text.getText().toString());
        // The grid's last cell is the delete key. It removes a whole bracketed emoticon at once,
        // but a lone closing bracket is removed as one character.
        View delete = firstPage.getAdapter().getView(firstPage.getAdapter().getCount() - 1, null, firstPage);
        delete.performClick();
        assertEquals(words, text.getText().toString()); // the emoticon goes whole
        text.setText("a]");
        text.setSelection(2);
        delete.performClick();
        assertEquals("a", text.getText().toString()); // a bracket alone goes alone
        // The emoticon is put back so that the sent content ends in "[HI]".
        text.setText(words + "[HI]");

        writer.findViewById(R.id.include_nav_comment_send).performClick();
        // A successful send closes the writer and shows the success toast.
        waitFor(writer::isFinishing);
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        // Searches every stored comment for this news id with this exact content; the |= keeps
        // stored true once any comment matches.
        for (JsonObject c : StubServer.store().comments()) {
            stored |= c.get("NewsId").getAsString().equals(newsId)
                    && c.get("Content").getAsString().equals(words + "[HI]");
        }
        assertTrue(stored);

        // Stepping the list through pause, stop, restart, start and resume mimics coming back from
        // the writer; the new comment must then head the refreshed list.
        list.pause().stop().restart().start().resume(); // back from the writer: the list refreshes
        ListView rows = list(list.get());
        waitFor(() -> row(rows, 0, R.id.news_comment_list_content).equals(words + "[HI]"));
    }

    @Test
    public void withoutATtsEngineTheVoiceButtonOffersTheEngineAndDownloadsItForTheInstaller() {
        // The engine files are downloaded, so external storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewsCommentListActivity screen = comments(commentedNews()).get();
        ListView list = list(screen);
        // With no engine package installed, the voice button shows NewsVoiceDialog, and confirming
        // it starts the downloads.
        list.getAdapter().getView(0, null, list).findViewById(R.id.news_comment_list_voice).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof NewsVoiceDialog);
        offer.findViewById(R.id.news_dialog_conform).performClick();

        // both engine packages are fetched from the stand-in, then handed to the installer
        List<Intent> installers = new ArrayList<>();
        // Each check takes the next started intent and keeps only ACTION_VIEW ones, skipping any
        // other screens, until two installer intents have been seen.
        waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installers.add(next);
            }
            return installers.size() == 2;
        });
        for (Intent installer : installers) {
            // Each installer intent carries the APK MIME type; its data path names the downloaded
            // file, which must grow to 65536 bytes.
            assertEquals("application/vnd.android.package-archive", installer.getType());
            File apk = new File(installer.getData().getPath());
            waitFor(() -> apk.length() == 65536);
        }
    }

    @Test
    public void withAnEngineTheCommentIsSpokenAndAnIncomingCallStopsIt() {
        // Registering both engine packages in the package-manager shadow lets the app see an
        // engine as present.
        for (String pkg : new String[] {SpeechUtil.VOICE_PACKAGE_1, SpeechUtil.VOICE_PACKAGE_2}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Chinese is made available, and onInit is called by hand with SUCCESS, so the engine
        // counts as ready before the tap.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        NewsCommentListActivity screen = comments(commentedNews()).get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListView list = list(screen);
        String content = row(list, 0, R.id.news_comment_list_content);
        list.getAdapter().getView(0, null, list).findViewById(R.id.news_comment_list_voice).performClick();
        // The spoken text must be exactly the row's content.
        assertEquals(content, shadowOf(tts).getLastSpokenText());
        assertFalse(shadowOf(tts).isStopped());

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call is reported through the telephony shadow; the speech must be stopped once
        // that change has been handled.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        waitFor(() -> true);
        assertTrue(shadowOf(tts).isStopped());
    }
}
