/*
 * Drives the settings screen, picture mode, the message centre, the publishing application and the
 * weekly reminder through Robolectric. Each test checks the preferences, caches, message database,
 * StubServer records or system shadows that the screen should change. Every test builds its own
 * activities on the application kept in app. Helpers read a TextView's text, press the confirm
 * button of the newest dialog, look for a stored message and find the alarm aimed at
 * AlarmBroadcast. State can carry over between tests, so some tests put back what they toggle and
 * others make their values unique with System.nanoTime.
 */
package com.jh.news.activity;

import static com.jh.news.TestApp.started;
import static com.jh.news.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.NewsMessageDBHelper;
import com.jh.news.model.NewsMessage;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.receiver.AlarmBroadcast;
import com.jh.news.view.imageloader.FileCache;
import com.jh.news.view.imageloader.MemoryCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** J24 settings, J25 picture mode, J26 message centre, J32 apply to publish, J33 weekly notification. */
@RunWith(StubRunner.class)
public class SettingsScreensTest {

    /**
     * The Robolectric application, fetched again before each test and used for the caches,
     * preferences, message database and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the text of the view with the given id; a view that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks news_dialog_conform on the dialog opened last, so it must come right after the click
     * that opened that dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_conform).performClick();
    }

    @Test
    public void settingsClearTheCacheAndToggleAutoRead() throws Exception {
        // Writes 300 * 1024 = 307200 bytes where the file cache keeps this URL, so the settings
        // screen has a size to report.
        try (FileOutputStream out = new FileOutputStream(FileCache.getInstance(app).getFile("http://media.example/a.png"))) {
            out.write(new byte[300 * 1024]);
        }
        // A picture goes into the memory cache as well, so clearing can be checked on both caches.
        MemoryCache.getInstance(app).put("http://media.example/a.png", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma before the decimals
        SettingActivity settings;
        try {
            // The screen works out the cache size during setup, so it is built while the German
            // default is in force; the finally block puts the old default back even if setup
            // throws.
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        } finally {
            Locale.setDefault(locale);
        }
        // 307200 / 1048576 = 0.29296875 is shown with two decimals as 0.29, with a point despite
        // the German default, so the size format does not follow the default locale.
        assertEquals("0.29M", text(settings, R.id.setting_cache_size));
        settings.findViewById(R.id.setting_clear_cache).performClick();
        // Clearing needs a confirmation; only after it does the size read 0M.
        confirm();
        assertEquals("0M", text(settings, R.id.setting_cache_size));
        // the file itself, not the folder's total: a download still running from an earlier test may land there
        assertFalse(FileCache.getInstance(app).getFile("http://media.example/a.png").exists());
        assertNull(MemoryCache.getInstance(app).get("http://media.example/a.png"));
        // A second clear, with the cache now empty, ends in the no_cache toast.
        settings.findViewById(R.id.setting_clear_cache).performClick();
        assertEquals(app.getString(R.string.no_cache), ShadowToast.getTextOfLatestToast());

        // Auto-read is a stored preference, so the test starts from its current value and toggles
        // it twice to leave it as it found it.
        boolean before = UserSettingHelper.isAutoSpeech(app);
        TextView autoRead = settings.findViewById(R.id.setting_voice_auto);
        // The view's selected state follows the stored preference, both before and after a click.
        assertEquals(before, autoRead.isSelected());
        autoRead.performClick();
        assertEquals(!before, UserSettingHelper.isAutoSpeech(app));
        assertEquals(!before, autoRead.isSelected());
        autoRead.performClick();
        assertEquals(before, UserSettingHelper.isAutoSpeech(app));

        // Robolectric records the started feedback screen instead of running it, and
        // getNextStartedActivity reads that record back.
        settings.findViewById(R.id.common_about_feedback_view).performClick();
        assertEquals(NewsFeedBackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pictures' memory cache forgets a deleted picture and keeps to its limit. */
    @Test
    public void thePictureMemoryCacheDeletesAndKeepsToItsLimit() {
        MemoryCache cache = MemoryCache.getInstance(app);
        List<Bitmap> pictures = new ArrayList<>(); // held, so no soft reference is cleared
        for (int i = 0; i < 5; i++) {
            pictures.add(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)); // 40000 bytes
        }
        cache.put("http://media.example/a.png", pictures.get(0));
        // Deleting a cached picture reports true, and the picture can no longer be read.
        assertTrue(cache.delete("http://media.example/a.png"));
        assertNull(cache.get("http://media.example/a.png"));

        // At 40000 bytes a picture and a limit of 100000, two pictures take 80000 and fit, while
        // three would take 120000; so after five puts exactly two can still be read, and which two
        // is not checked.
        cache.setLimit(100000);
        int kept = 0;
        for (int i = 0; i < 5; i++) {
            cache.put("http://media.example/" + i + ".png", pictures.get(i));
        }
        for (int i = 0; i < 5; i++) {
            // A picture the cache has dropped comes back as null and counts 0.
            kept += cache.get("http://media.example/" + i + ".png") == null ? 0 : 1;
        }
        assertEquals(2, kept);
    }

    @Test
    public void pictureModeNeverMakesTheArticleAskWithoutImages() {
        // Picture mode stores its choice in preferences, and the article page reads them when it
        // builds its HTML.
        PhotoLoadManagerActivity mode = Robolectric.buildActivity(PhotoLoadManagerActivity.class).setup().get();
        mode.findViewById(R.id.alwaysimage_rl).performClick(); // always: then the article has its photo
        // A plain BaseActivity serves as the article screen; the news with this id has both a
        // picture and the 北京要闻 text in its page.
        BaseActivity article = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ReturnNewsDTO news = new ReturnNewsDTO();
        news.setNewsId("c0000000-0000-0001-0001-000000000001");
        assertTrue(news.queryHtml(article).contains("<img"));

        // Clicking the alwaysnoimage row ticks that box, unticks alwaysimage and stores 3 and 0 as
        // the two load-image types.
        mode.findViewById(R.id.alwaysnoimage_rl).performClick();
        assertTrue(((CheckBox) mode.findViewById(R.id.alwaysnoimage)).isChecked());
        assertFalse(((CheckBox) mode.findViewById(R.id.alwaysimage)).isChecked());
        assertEquals(3, UserSettingHelper.getLoadImageType_noAlways(app));
        assertEquals(0, UserSettingHelper.getLoadImageType_always(app));
        // Under that setting the same news builds a page that keeps its text but holds no img tag.
        String page = news.queryHtml(article);
        assertTrue(page.contains("北京要闻") && !page.contains("<img"));
    }

    /**
     * Scans every row the message database returns for content equal to the text; waitFor may call
     * it many times, each time through a new NewsMessageDBHelper.
     */
    private static boolean stored(Application app, String text) {
        for (NewsMessage m : new NewsMessageDBHelper(app).getNewsMessage()) {
            if (m.getContent().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPushedMessageShowsInTheMessageCentreAndTheBadgeAndIsDeleted() {
        // the message centre hands a pushed news message to the app as this broadcast
        String text = "家乡新闻推送 " + System.nanoTime();
        // A BUSI_MSG message for this app's id; its content is made unique with System.nanoTime so
        // that rows from other runs cannot match.
        JHMessage message = new JHMessage();
        message.setType("BUSI_MSG");
        message.setAppId(AppSystem.getInstance().getAppId());
        message.setId(String.valueOf(System.nanoTime()));
        message.setContent(text);
        // The packet travels as the MESSAGE extra of a receiver.action.msg.busi broadcast whose
        // MIME type names the app id.
        MessagePacket packet = new MessagePacket();
        packet.setPacketId(1);
        packet.addMsg(message);
        Intent busi = new Intent("receiver.action.msg.busi");
        busi.setDataAndType(Uri.parse("1"), "vnd/app_" + AppSystem.getInstance().getAppId());
        busi.putExtra("MESSAGE", packet);
        app.sendBroadcast(busi);
        // Waits until the broadcast's message has reached the database, so that the settings
        // screen built next sees it.
        waitFor(() -> stored(app, text));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView centre = settings.findViewById(R.id.setting_message_center);
        // With the message stored, the message-centre entry has the havemsg background, and
        // opening the centre switches it to frame_bottom; shadowOf reports which drawable resource
        // each background came from.
        assertEquals(R.drawable.selector_activity_about_havemsg, shadowOf(centre.getBackground()).getCreatedFromResId());
        centre.performClick();
        assertEquals(R.drawable.frame_bottom, shadowOf(centre.getBackground()).getCreatedFromResId());
        MessageCenterActivity messages = started(settings, MessageCenterActivity.class);

        ListView list = messages.findViewById(R.id.activity_message_center_listview);
        // Other messages may share the list, so the row is found by its content; the last match
        // wins, and -1 means none was found.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((NewsMessage) list.getAdapter().getItem(i)).getContent())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Builds the row's view straight from the adapter, with no view to recycle, so that its
        // delete button can be clicked.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(text, ((TextView) view.findViewById(R.id.item_activity_message_center_content)).getText().toString());
        int count = list.getCount();
        view.findViewById(R.id.item_activity_message_center_bt).performClick();
        confirm();
        // Confirming the delete removes one row from the adapter and removes the message from the
        // database.
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(stored(app, text));
    }

    @Test
    public void applySendsACompanysApplicationAndRefusesOneWithoutAName() {
        // The description text opens with the platform's offer to media and institutions.
        ApplyNewsDescription description = Robolectric.buildActivity(ApplyNewsDescription.class).setup().get();
        assertTrue(text(description, R.id.setting_account_manage_desc).startsWith("家乡新闻平台面向媒体和机构开放"));
        // Draws the description into a 10 by 10 bitmap through a Canvas whose drawText only
        // records the paint colour, so the first text run's colour can be compared with
        // black_slight.
        List<Integer> colours = new ArrayList<>();
        description.findViewById(R.id.setting_account_manage_desc).draw(new Canvas(
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        assertEquals(app.getResources().getColor(R.color.black_slight), (int) colours.get(0));
        // started hands back the ApplyInfoActivity that this button opened, as a live screen the
        // test can fill in.
        description.findViewById(R.id.apply_bt).performClick();
        ApplyInfoActivity apply = started(description, ApplyInfoActivity.class);

        ((EditText) apply.findViewById(R.id.apply_setting_account_com_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.apply_setting_account_phone)).setText("010-12345678");
        // The contact and phone are filled but the name is empty, so the form stays open and shows
        // the empty-name toast.
        apply.findViewById(R.id.apply_setting_account_bt).performClick();
        assertEquals("单位名称不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());

        // The name gets a suffix from 0 to 999, so this run's application can be told apart in the
        // server's list.
        String company = "家乡晨报社" + System.nanoTime() % 1000;
        ((EditText) apply.findViewById(R.id.apply_setting_account_name)).setText(company);
        apply.findViewById(R.id.apply_setting_account_bt).performClick();
        // A successful send finishes the form; the test polls for that before it reads the toast.
        waitFor(apply::isFinishing);
        assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
        // The server keeps every application it received, and the last one is this form's; the
        // value typed into apply_setting_account_com_name arrives as CompanyContract.
        List<JsonObject> sent = StubServer.store().applications();
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals(company, last.get("CompanyName").getAsString());
        assertEquals("张三", last.get("CompanyContract").getAsString());
    }

    /** The alarm that broadcasts to AlarmBroadcast, if one is set. */
    private static ShadowAlarmManager.ScheduledAlarm weekly(AlarmManager alarms) {
        // Goes through every alarm Robolectric recorded and reads back the intent saved in its
        // PendingIntent, skipping alarms that have none; it returns the first alarm aimed at
        // AlarmBroadcast, or null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmBroadcast.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void leavingTheMainScreenArmsTheWeeklyAlarmWhoseBroadcastPostsTheNotification() {
        // 5 is the value SetupTest finds once a first run reaches the main screen, so the main
        // screen here starts as it would after setup.
        LoadingHelper.setUserPreferences(app, 5);
        ActivityController<DefaultPaperActivity> main = Robolectric.buildActivity(DefaultPaperActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No weekly alarm exists while the main screen runs; the pause, stop and destroy below are
        // what arm it.
        assertEquals(null, weekly(alarms));
        main.pause().stop().destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = weekly(alarms);
        // The alarm repeats every 7 * 24 * 60 * 60 * 1000 = 604800000 ms, which is one week.
        assertEquals(7L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
        // Firing the alarm delivers its broadcast to AlarmBroadcast, which posts the notification
        // checked below.
        shadowOf(alarms).fireAlarm(alarm);
        waitFor(() -> true);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // There is exactly one notification, and tapping it reopens DefaultPaperActivity.
        assertEquals(1, posted.size());
        assertEquals("您已经一周没有回家啦，快去家乡新闻中看看吧！", posted.get(0).tickerText.toString());
        assertEquals(DefaultPaperActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
