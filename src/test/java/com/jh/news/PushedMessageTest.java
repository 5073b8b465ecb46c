package com.jh.news;

import static com.jh.news.NewsTests.login;
import static com.jh.news.NewsTests.screen;
import static com.jh.news.NewsTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.news.db.NewsMessageDBHelper;
import com.jh.news.model.NewsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A news message pushed through the stand-in server reaches the message centre, the app's
 * handler stores it and the settings badge's unread flag is set.
 */
@RunWith(StubRunner.class)
public class PushedMessageTest {

    private static void queue(int port, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + port + "/push/Queue").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static boolean stored(Application app, String text) {
        List<NewsMessage> messages = new NewsMessageDBHelper(app).getNewsMessage();
        return !messages.isEmpty() && text.equals(messages.get(0).getContent());
    }

    @Test
    public void aPushedMessageIsStoredAndSetsTheUnreadFlag() throws Exception {
        int port = stubserver.StubServer.ensureStarted();
        Application app = screen().getApplication();
        login(app, "13800000000", "123456");
        assertEquals(0, NewsMessageDBHelper.getUserPreferences(app));

        // As after a login: the message centre registers the user for the app.
        MessageCenter.changeUser(app);
        Intent registration;
        do {
            registration = shadowOf(app).getNextStartedService();
        } while (!registration.getBooleanExtra(MessageCenter.EXT_CHANGE_USER_ID, false));
        Robolectric.buildService(MessageCenter.class, registration).create().startCommand(0, 1);
        String text = "本周末地铁新线试运营 " + System.nanoTime();
        queue(port, "{\"userId\":\"" + ILoginService.getIntance().getLoginUserId() + "\",\"appId\":\""
                + AppSystem.getInstance().getAppId() + "\",\"msgType\":\"BUSI_MSG\",\"messages\":[\""
                + text + "\"]}");

        // Each poll alarm makes the message centre fetch the packets waiting for it.
        for (int poll = 0; poll < 50 && !stored(app, text); poll++) {
            app.sendBroadcast(new Intent("receiver.action.msg"));
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > end);
        }
        assertTrue(stored(app, text));
        assertEquals(1, NewsMessageDBHelper.getUserPreferences(app));
    }
}
