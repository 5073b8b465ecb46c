/*
 * Checks the path of a pushed news message from the stub server into the app. The test logs a user
 * in, starts the MessageCenter service with the registration intent that login issued, and queues
 * a BUSI_MSG push for that user and app at /push/Queue. It then sends poll broadcasts, running the
 * looper between them, until the app's news-message database holds the text. The unread preference
 * must go from 0 to 1.
 */
package com.jh.news;

import static com.jh.news.TestApp.login;
import static com.jh.news.TestApp.waitFor;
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
import org.robolectric.RuntimeEnvironment;
import stubserver.StubRunner;

import java.util.List;

/**
 * A news message pushed through the stand-in server reaches the message centre, the app's
 * handler stores it and the settings badge's unread flag is set.
 */
@RunWith(StubRunner.class)
public class PushedMessageTest {

    /**
     * True only when the first message the database helper returns carries exactly this text.
     */
    private static boolean stored(Application app, String text) {
        List<NewsMessage> messages = new NewsMessageDBHelper(app).getNewsMessage();
        return !messages.isEmpty() && text.equals(messages.get(0).getContent());
    }

    @Test
    public void aPushedMessageIsStoredAndSetsTheUnreadFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("13800000000", "123456");
        // The unread flag must start cleared, or the final check would prove nothing.
        assertEquals(0, NewsMessageDBHelper.getUserPreferences(app));

        // The login registered its user with the message centre (after the start-up's guest).
        Intent registration = null;
        // Drains every service start the app made, keeping the last one flagged as a user change:
        // the start-up's guest registration comes first, so the login's replaces it.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
            registration = next.getBooleanExtra(MessageCenter.EXT_CHANGE_USER_ID, false) ? next : registration;
        }
        Robolectric.buildService(MessageCenter.class, registration).create().startCommand(0, 1);
        // The nanoTime suffix makes the text unique, so a message left by an earlier test cannot
        // satisfy stored.
        String text = "本周末地铁新线试运营 " + System.nanoTime();
        TestApp.post("/push/Queue", null, "{\"userId\":\"" + ILoginService.getIntance().getLoginUserId()
                + "\",\"appId\":\"" + AppSystem.getInstance().getAppId()
                + "\",\"msgType\":\"BUSI_MSG\",\"messages\":[\"" + text + "\"]}");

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
