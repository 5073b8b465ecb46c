package com.jh.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.news.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test support for the news model calls: a screen to make them from, waiting for their
 * callbacks, and a login as the login screen makes it.
 */
public final class NewsTests {

    private NewsTests() {
    }

    /**
     * A started news screen with nothing on it, once the app's start-up thread has registered
     * its message handler (the app unregisters it when the test ends).
     */
    public static BaseActivity screen() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> registered(app, "receiver.action.msg.busi"));
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Whether a receiver for the action is registered with the app. */
    public static boolean registered(Application app, String action) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    /** Makes a call that posts its callback to the UI thread, and waits until the callback ran. */
    public static void call(Consumer<Runnable> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(() -> done.set(true));
        waitFor(done::get);
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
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

    /** Logs a seeded account in and marks the user logged in, as LoginActivity does. */
    public static void login(Context context, String account, String password) {
        ILoginService.getIntance().login(context, account, password);
        SharedPreferencesUtil.getInstance().saveLoginTag(true);
    }
}
