package com.jh.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.news.NewsApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Test support for the comment, user-centre, settings and about screens: the app after its
 * start-up, logins (a seeded account or a fresh one), waiting for workers, the screens a click
 * starts, and direct calls to the stand-in server.
 */
final class MoreTests {

    private MoreTests() {
    }

    /** The started app, once its own start-up thread (message registration, session) is done. */
    static Application app() {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
                if (r.getIntentFilter().hasAction("receiver.action.msg.busi")) {
                    return ContextDTO.contextInit();
                }
            }
            return false;
        });
        return app;
    }

    /** Logs the account in as the login screen does; the app's user is then that account's. */
    static String login(String account, String password) {
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, password);
        SharedPreferencesUtil.getInstance().saveLoginTag(true);
        NewsApplication.setUser(null);
        return ContextDTO.getUserId();
    }

    /** Registers a new account at the stand-in and logs it in; returns its user id. */
    static String loginFresh() {
        String account = "t" + System.nanoTime();
        post("UserSV.svc/AnonymousRegister", null, "{\"anonymousUserDTO\":{\"Account\":\"" + account
                + "\",\"Password\":\"" + account.substring(0, 6) + "\"}}");
        return login(account, account.substring(0, 6));
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a call that posts its callback to the UI thread and waits for the callback. */
    static void call(Consumer<Runnable> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(() -> done.set(true));
        waitFor(done::get);
    }

    /** The screen the activity started last, which must be of this class, set up. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** POSTs to the stand-in directly (path tail after the host), as the given user; the answer. */
    static String post(String path, String userId, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.ensureStarted()
                    + "/Test." + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (userId != null) {
                c.setRequestProperty("X-User-Id", userId);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
