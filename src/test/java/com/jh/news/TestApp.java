/*
 * Resets what earlier tests leave behind and offers the shared steps of the tests.
 * forgetEarlierTests scans the app's classes once per class loader for static self-typed fields,
 * then on every later call clears or replaces them along with a few other known statics. waitFor
 * pumps the main looper against a deadline, and call and the login helpers build on it and on the
 * app's login service. post talks to the stub server over loopback HTTP, starting it if needed.
 */
package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.bean.ContextDTO;
import com.jh.common.location.LocationService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.news.activity.BaseActivity;
import com.jh.news.activity.DefaultPaperActivity;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.view.imageloader.BitmapCache;
import com.jh.socketc.jni_socket_api;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * What every test shares besides the screen driver (AppDriver): the fresh process that
 * stubserver.StubRunner makes before each test, waiting for workers, logins, and direct calls to
 * the stand-in server.
 */
public final class TestApp {

    /** Singletons their class makes as it loads, never again: they get a new instance. */
    private static final Set<Class<?>> MADE_AT_LOAD = Set.of(ILoginService.class, LocationService.class,
            BitmapCache.class);

    /**
     * The static fields of the app's classes that hold an instance of their own class, found by
     * the first test of a Robolectric class loader (no app code has run in it before).
     */
    private static List<Field> singletons;

    private TestApp() {
    }

    /**
     * Forgets what earlier tests left in the app's static fields, as a new process would: Robolectric
     * keeps one class loader for many tests, so the singletons (with the context of an earlier
     * test's application), the local broadcast manager, the session, the cached user and the main
     * screen's page would carry over. StubRunner calls it before Robolectric creates the application.
     */
    public static void forgetEarlierTests() throws Exception {
        // The first call in a class loader only records the fields: no app code has run there yet,
        // so there is nothing to reset.
        if (singletons == null) {
            singletons = singletons();
            return;
        }
        for (Field f : singletons) {
            Class<?> type = f.getType();
            // Classes in MADE_AT_LOAD fill their field only in the static initializer, which is
            // not rerun, so they get a new instance; every other such field is cleared to null.
            f.set(null, MADE_AT_LOAD.contains(type) ? newInstance(type) : null);
        }
        ContextDTO.setContext(null);
        NewsApplication.setUser(null);
        NewsApplication.shutdown();
        // The field is private, so reflection is needed to put the main screen back on its first
        // page.
        Field page = DefaultPaperActivity.class.getDeclaredField("defaultVPIndex");
        page.setAccessible(true);
        page.set(null, 0);
        NewsContentActivity.loginFromNewsContent = 0;
        // Clearing the support library's cached manager means the next getInstance builds one for
        // the new application rather than keeping the earlier one.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        MessageCenter.appLists.clear();
        jni_socket_api.CloseSocket();
    }

    private static Object newInstance(Class<?> type) throws Exception {
        // Needs a no-argument constructor; setAccessible lets a private one be used.
        Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static List<Field> singletons() throws Exception {
        ClassLoader loader = TestApp.class.getClassLoader();
        // NewsApplication.class sits under com/jh/news, so four parents (the file, news, jh, com)
        // reach the classes root; this needs the classes as files on disk, not in a jar.
        Path root = Path.of(loader.getResource("com/jh/news/NewsApplication.class").toURI())
                .getParent().getParent().getParent().getParent();
        List<Field> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/jh"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Turns a path such as com/jh/news/User.class into com.jh.news.User.class.
                String n = root.relativize(p).toString().replace(File.separatorChar, '.');
                // Skips classes with a $ followed by a digit, such as Foo$1, and R with its nested
                // classes; named nested classes such as Foo$Bar are kept.
                if (!n.endsWith(".class") || n.matches(".*\\$\\d.*|com\\.jh\\.news\\.R(\\$.*)?\\.class")) {
                    continue; // anonymous classes and the resource ids
                }
                // Strips the six characters of .class; loading without initializing keeps the scan
                // from running any static initializer of the app.
                Class<?> type = Class.forName(n.substring(0, n.length() - 6), false, loader);
                for (Field f : type.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only static, non-final fields declared with exactly their own class as type,
                    // like a static Foo field in Foo; final fields could not be reset.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == type) {
                        f.setAccessible(true);
                        found.add(f);
                    }
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // idle runs the tasks due at the looper's current time without moving its clock; the real
        // sleep gives worker threads time to post their results.
        long end = System.currentTimeMillis() + 20_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, an Error, so it passes the catch below
                    // unwrapped; exceptions from the condition are wrapped into one.
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A started news screen with nothing on it, to make the app's calls from. */
    public static BaseActivity screen() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Makes a call that posts its callback to the UI thread, and waits until the callback ran. */
    public static void call(Consumer<Runnable> call) {
        AtomicBoolean done = new AtomicBoolean();
        // The Runnable given to the call only sets the flag, so waitFor returns once the callback
        // has run, or fails after 20 s.
        call.accept(() -> done.set(true));
        waitFor(done::get);
    }

    /** Logs the account in as the login screen does; returns the user id the app then has. */
    public static String login(String account, String password) {
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, password);
        // Sets the saved login flag and drops the cached news user, as listed, so the login takes
        // effect as after the login screen.
        SharedPreferencesUtil.getInstance().saveLoginTag(true);
        NewsApplication.setUser(null);
        return ContextDTO.getUserId();
    }

    /** Registers a new account at the stand-in and logs it in; returns its user id. */
    public static String loginFresh() {
        // The nanoTime suffix keeps accounts unique; the password is the first six characters,
        // e.g. t123456789012 gives t12345.
        String account = "t" + System.nanoTime();
        post("/UserSV.svc/AnonymousRegister", null, "{\"anonymousUserDTO\":{\"Account\":\"" + account
                + "\",\"Password\":\"" + account.substring(0, 6) + "\"}}");
        return login(account, account.substring(0, 6));
    }

    /** The screen the activity started last, which must be of this class, set up. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes and removes the next started intent; the activity must have started one, and the
        // new screen is built apart from any AppDriver stack.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** POSTs to the stand-in directly (the path after its port), as the given user; its answer. */
    public static String post(String path, String userId, String json) {
        try {
            // ensureStarted supplies the port; NO_PROXY keeps a system proxy from handling
            // loopback calls, and the X-User-Id header is sent only when a user is given.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.ensureStarted()
                    + path).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (userId != null) {
                c.setRequestProperty("X-User-Id", userId);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, which the catch turns into a test
            // failure.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
