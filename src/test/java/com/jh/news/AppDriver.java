/*
 * Drives the app's screens under Robolectric in place of the system, keeping its own back stack of
 * activity controllers. Each gesture sends its events or calls, then settle alternates short
 * looper runs with followScreens, which starts the intents the screens issued (when they belong to
 * this app's manifest) and tears down finishing screens, handing results to the screen below.
 * describe and the row helpers turn the front screen, open dialogs, the latest popup and new
 * toasts into text through label, collect and dump. A driver comes from launch, start or
 * startWith, and every other call acts on the stack those built.
 */
package com.jh.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays the system for the app under Robolectric: starts the launcher screen,
 * starts the screens the app asks for (as registered in the manifest), finishes them and hands
 * their results back, runs the main looper while worker threads answer, and writes down what the
 * screen shows.
 */
public final class AppDriver {

    /** One started screen and how it was started. */
    private static final class Screen {
        /**
         * Owns the lifecycle of this screen; get() gives the activity itself.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Kept so finishScreen can hand it to receiveResult, which takes the request intent rather
         * than the code.
         */
        final Intent intent;
        /**
         * Negative when no result is expected (startWith passes -1); finishScreen delivers a
         * result only for codes of 0 or more.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Papers of the stand-in's seed (stubs/server/stubserver/seed.json). */
    public static final String BEIJING_DAILY = "a0000000-0000-0000-0000-000000000001";
    public static final String BEIJING_EVENING = "a0000000-0000-0000-0000-000000000002";
    public static final String TIANJIN_DAILY = "a0000000-0000-0000-0000-000000000003";

    /**
     * Index 0 is the bottom screen and the last entry is the one in front; only screens of this
     * app's package are ever pushed.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Number of toasts describe has already reported, so each call lists only those shown since.
     */
    private int toastsSeen;

    /**
     * Leaves the app as an earlier run did that subscribed these papers (id, name, id, name ...)
     * and finished its setup, through the app's own preference code.
     */
    public static void laterRun(String... idsAndNames) {
        Context ctx = RuntimeEnvironment.getApplication();
        List<ReturnPaperDTO> papers = new ArrayList<>();
        // Arguments are read in pairs, so a trailing id without a name is ignored: three arguments
        // give one paper.
        for (int i = 0; i + 1 < idsAndNames.length; i += 2) {
            ReturnPaperDTO p = new ReturnPaperDTO(idsAndNames[i]);
            p.setPaperName(idsAndNames[i + 1]);
            papers.add(p);
        }
        // Takes the application's current user object, fills in the papers and saves it to
        // preferences through the app's own methods.
        User user = NewsApplication.getNewsUser();
        user.setLocalNewsPaper(papers);
        user.setUserPreferences(ctx);
        LoadingHelper.setUserPreferences(ctx, 5);
        // Clears the application's cached user after saving, so the app does not keep using this
        // in-memory object.
        NewsApplication.setUser(null);
    }

    /** Sets a user's subscriptions at the stand-in directly (OrderPapers), for a known start. */
    public static void subscriptionsAtServer(String userId, String... paperIds) {
        // Builds e.g. ids A and B into {"papers":[{"PaperId":"A"},{"PaperId":"B"}]}; no ids give
        // {"papers":[]}.
        StringBuilder body = new StringBuilder("{\"papers\":[");
        for (int i = 0; i < paperIds.length; i++) {
            body.append(i == 0 ? "" : ",").append("{\"PaperId\":\"").append(paperIds[i]).append("\"}");
        }
        body.append("]}");
        String answer = TestApp.post("/PaperManagerSV.svc/IPaperManager/OrderPapers", userId, body.toString());
        // Any answer but the exact text true fails the test, so a start from unknown subscriptions
        // is never silently accepted.
        if (!answer.equals("true")) {
            throw new AssertionError("OrderPapers answered " + answer);
        }
    }

    /** Starts the app's launcher screen, as a tap on its icon does, and lets the network answer. */
    public static AppDriver launch() {
        AppDriver driver = start();
        driver.settle();
        return driver;
    }

    /** Starts the launcher screen without running the main looper yet. */
    public static AppDriver start() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest marks as the main launcher entry, returning null when
        // there is none.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new AssertionError("the manifest names no launcher screen");
        }
        return startWith(launcher);
    }

    /** Starts the screen this intent names. */
    public static AppDriver startWith(Intent intent) {
        // a finger runs this device: lists show no keyboard selection
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // -1 marks the root screen as one that hands back no result.
        AppDriver driver = new AppDriver();
        driver.start(intent, -1);
        return driver;
    }

    /** The screen in front. */
    public Activity top() {
        // Null when every screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The screen in front, which must be of this class. */
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        if (!type.isInstance(a)) {
            // The failure message carries the full describe output to show what was in front
            // instead.
            throw new AssertionError("expected " + type.getSimpleName() + " in front, found "
                    + (a == null ? "nothing" : a.getClass().getSimpleName()) + "\n" + describe());
        }
        return type.cast(a);
    }

    /** Runs the main looper until it has been quiet for a while (network answers included). */
    public void settle() {
        // Returns after 700 ms of wall time with nothing happening, or after 15 s at most.
        settle(700, 15000);
    }

    /**
     * Each pass counts as busy if the looper had work queued before it ran, or if followScreens
     * changed the stack; busy resets the quiet timer. If a network answer arrives after 2 s,
     * passes keep resetting until then and the method returns about 2.7 s in. Reaching maxMs
     * returns silently rather than failing.
     */
    private void settle(long quietMs, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Checked before idleFor runs the queue, so work posted since the last pass still
            // counts as busy even though it is run right away.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Advances the main looper's clock 50 ms, running every task due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= followScreens();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            // Real sleep gives worker threads wall time to finish and post back to the main
            // looper.
            sleep(20);
        }
    }

    /** Runs the main looper (and follows screens) until the condition holds; fails after 15 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        // Unlike settle this fails on timeout, and it checks the condition after every pass rather
        // than waiting for quiet.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followScreens();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + describe());
            }
            sleep(20);
        }
    }

    /** Taps a view (it must be shown), then lets the app react. */
    public void click(View v) {
        // isShown needs the view and all its ancestors to be visible.
        if (!v.isShown()) {
            throw new AssertionError("not shown: " + v + "\n" + describe());
        }
        // Runs the click listener directly, without touch events.
        v.performClick();
        settle();
    }

    /** Taps the row at this position of a list or grid, then lets the app react. */
    public void clickItem(AdapterView<?> list, int position) {
        // An off-screen position gets a row freshly built by the adapter, which is not attached to
        // the list.
        View row = rowView(list, position);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Pulls the view down with the finger from its top, as to refresh, and lets go. */
    public void pullDown(View view) {
        // Starts 10 px below the view's top and moves 12 times by 25 dp each, 300 dp in all: at
        // density 2 that is 12 steps of 50 px to y = 610, at 30 ms intervals, with the finger
        // lifted at 400 ms.
        float x = view.getWidth() / 2f;
        float y = 10;
        long t0 = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0,
                MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            y += view.getResources().getDisplayMetrics().density * 25;
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30L * i,
                    MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 400,
                MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Holds a finger on the row at this position of a list or grid until it counts as a long press. */
    public void longPress(AdapterView<?> list, int position) {
        View row = rowView(list, position);
        // The row's centre in the list's own coordinates, since a row's left and top are relative
        // to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t0,
                MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper past the long-press timeout while the finger is down, so the list's
        // pending long-press check fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getLongPressTimeout() + 300));
        // Read after the idle, whose clock advance makes the up event come later than the down.
        long t1 = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t1,
                MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags a pager one page to the left with the finger, as a user swipes, and lets it settle. */
    public void swipeLeft(ViewPager pager) {
        int w = pager.getWidth();
        int h = pager.getHeight();
        // A width of 0 means the pager has not been laid out, and the swipe distances below would
        // all be zero.
        if (w == 0) {
            throw new AssertionError("pager not laid out\n" + describe());
        }
        long t0 = SystemClock.uptimeMillis();
        // The finger starts at 90% of the width and moves 8.5% left ten times, ending at 5%: on a
        // 1000 px pager it goes 900, 815 ... 50, 850 px over 300 ms.
        float y = h * 0.8f;
        float x = w * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t0, t0,
                MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x = w * 0.9f - w * 0.085f * i;
            pager.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 30L * i,
                    MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 400,
                MotionEvent.ACTION_UP, x, y, 0));
        // Nothing draws in the test, so computeScroll is called by hand for up to 60 frames of 16
        // ms to let the page scroller finish its animation; stops early if the pager is hidden.
        for (int i = 0; i < 60 && pager.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        settle();
    }

    /** Presses the menu key and returns the menu that pops up. */
    public View menu() {
        // Needs a screen in front; the key goes straight to onKeyDown rather than through the
        // window.
        Activity a = top();
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitFor("the menu", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The texts of each row of a list or grid, joined by " | ". */
    public static List<String> rows(AdapterView<?> list) {
        // One entry per adapter position, including rows not on screen; an empty list when there
        // is no adapter.
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(rowView(list, i), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    /** The position of the first row showing this text, or -1. */
    public static int rowWith(AdapterView<?> list, String text) {
        List<String> all = rows(list);
        for (int i = 0; i < all.size(); i++) {
            // Substring match on the joined row text; the first matching position wins.
            if (all.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The shown view whose own text is exactly this, or null. */
    public static View viewWithText(View root, String text) {
        // Searches depth first in child order, skipping any subtree that is invisible or gone.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Whole-text equality, so a button or checkbox with this exact label matches too, as both
        // are TextViews.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog in front, if one is showing. */
    public static Dialog shownDialog() {
        Dialog found = null;
        // The last showing dialog in the shown-dialog list is taken as the one in front; null when
        // none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                found = d;
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ screens

    private void start(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        Context app = RuntimeEnvironment.getApplication();
        // Intents with no component, or naming another package, are dropped without a screen being
        // started.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            return; // a screen of another app (settings, speech recognizer ...)
        }
        try {
            // Fails the test when the named activity is not declared in the manifest.
            app.getPackageManager().getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("screen not in the manifest: " + cn.getClassName());
        }
        // With CLEAR_TOP and a screen of that class on the stack, the lowest such screen is
        // reused: the screens above it finish from the top down, followScreens after each lets
        // finishScreen resume the one below, and the kept screen gets the intent through
        // newIntent. Stack A, B, C and an intent for A finishes C, then B, and hands the intent to
        // A.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass().getName().equals(cn.getClassName())) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).controller.get().finish();
                        followScreens();
                    }
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            // The covered screen is paused and stopped before the new one is created, as when a
            // full-screen activity opens over another.
            below.pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup runs the new screen from create through resume and makes it visible; the stack
        // entry is added first, so top() already returns it while setup runs.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(new Screen(c, intent, requestCode));
        c.setup();
    }

    /** Starts what the screens asked to start and closes what they finished. */
    private boolean followScreens() {
        // Repeats until a whole pass finds nothing to do. Started intents are handled before
        // finishing screens, so a screen that starts another and finishes itself in one step gets
        // the new screen pushed over it before it is torn down. The return value tells settle
        // whether the stack changed.
        boolean changed = false;
        boolean again = true;
        while (again) {
            again = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                ShadowActivity sa = shadowOf(a);
                // Taking the intent removes it from the shadow's queue, so each request is started
                // once.
                ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
                if (next != null) {
                    start(next.intent, next.requestCode);
                    changed = again = true;
                    // The stack has changed, so the scan starts over from the top.
                    break;
                }
            }
            if (again) {
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.controller.get().isFinishing()) {
                    finishScreen(i);
                    changed = again = true;
                    break;
                }
            }
        }
        return changed;
    }

    private void finishScreen(int index) {
        Screen s = stack.remove(index);
        // Compared with the size after removal: removing the last entry leaves size equal to its
        // index.
        boolean wasTop = index == stack.size();
        Activity done = s.controller.get();
        ShadowActivity sd = shadowOf(done);
        // Only the front screen is still resumed; screens below were already paused and stopped
        // when they were covered.
        if (wasTop) {
            s.controller.pause();
        }
        s.controller.stop().destroy();
        // When the front screen goes and one remains below, that screen restarts, receives the
        // result set with setResult if one was requested, then resumes, so the result arrives
        // before onResume. Finishing the only screen leaves the stack empty.
        if (index > 0 && wasTop) {
            Screen below = stack.get(index - 1);
            below.controller.restart();
            if (s.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(s.intent, sd.getResultCode(),
                        sd.getResultIntent());
            }
            below.controller.resume();
        }
    }

    // ------------------------------------------------------------------ what the screen shows

    /** What the screen in front shows: its views, open dialogs and popups, and new toasts. */
    public String describe() {
        // Each call reports only toasts shown since the previous call, so the failure messages
        // that include it also use up those toasts.
        StringBuilder out = new StringBuilder();
        Activity a = top();
        if (a == null) {
            return "(no screen)";
        }
        out.append("== screen ").append(a.getClass().getSimpleName()).append(" ==\n");
        dump(a.getWindow().getDecorView(), "  ", out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append("== dialog ").append(d.getClass().getSimpleName()).append(" ==\n");
                dump(d.getWindow().getDecorView(), "  ", out);
            }
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing() && p.getContentView() != null) {
            out.append("== popup ==\n");
            dump(p.getContentView(), "  ", out);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            // A toast with no custom view yields an empty line after its heading.
            View v = toasts.get(i).getView();
            List<String> texts = new ArrayList<>();
            if (v != null) {
                collect(v, texts);
            }
            out.append("== toast: ").append(String.join(" ", texts)).append('\n');
        }
        toastsSeen = toasts.size();
        return out.toString();
    }

    /**
     * Indentation grows only for list rows and pager pages; plain groups dump their children at
     * the same indent. A list of two rows prints as "list, 2 rows:" followed by one "  - text |
     * text" line per row, built from the adapter rather than the children on screen.
     */
    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String self = label(v);
        if (self != null) {
            out.append(indent).append(self).append('\n');
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            int n = adapter == null ? 0 : adapter.getCount();
            out.append(indent).append("list, ").append(n).append(" rows:\n");
            for (int i = 0; i < n; i++) {
                List<String> texts = new ArrayList<>();
                collect(rowView(list, i), texts);
                out.append(indent).append("  - ").append(String.join(" | ", texts)).append('\n');
            }
        } else if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            int n = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            // Page numbers are shown 1-based; only the current page's views are dumped, not the
            // pages kept to its sides.
            out.append(indent).append("pager, page ").append(pager.getCurrentItem() + 1)
                    .append(" of ").append(n).append(":\n");
            View current = currentPage(pager);
            if (current != null) {
                dump(current, indent + "  ", out);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent, out);
            }
        }
    }

    /** The row view of a list position: the one on screen, or one made by the adapter. */
    private static View rowView(AdapterView<?> list, int position) {
        // With the first visible position 5 and 4 children, positions 5 to 8 map to children 0 to
        // 3; position 10 is built by the adapter with no recycled view and is not laid out.
        int first = list.getFirstVisiblePosition();
        if (position >= first && position - first < list.getChildCount()) {
            return list.getChildAt(position - first);
        }
        return list.getAdapter().getView(position, null, list);
    }

    private static View currentPage(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        if (pages.isEmpty()) {
            return null;
        }
        int width = pager.getWidth();
        // When laid out, page n sits at left n times the width: page 2 of a 1080 px pager is at
        // 2160.
        if (width > 0) {
            for (View p : pages) {
                if (p.getLeft() == pager.getCurrentItem() * width) {
                    return p;
                }
            }
        }
        // Without a usable width, pages are ordered by left edge and the current item picks among
        // them, clamped to the last page; sorting changes only this local list.
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages.get(Math.min(pager.getCurrentItem(), pages.size() - 1));
    }

    private static void collect(View v, List<String> texts) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String self = label(v);
        if (self != null) {
            texts.add(self);
        }
        // Nested lists and grids give only their own label, not their rows.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    private static String label(View v) {
        // Order matters: EditText, CompoundButton and Button are all TextViews, so the more
        // specific types are tested first. An empty field with hint Phone gives [input: (Phone)],
        // a checked box Remember gives [x] Remember, and a button OK gives [OK].
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            String t = e.getText().toString();
            return "[input: " + (t.isEmpty() ? "(" + e.getHint() + ")" : t) + "]";
        }
        if (v instanceof CompoundButton) {
            CompoundButton c = (CompoundButton) v;
            return (c.isChecked() ? "[x]" : "[ ]") + (c.getText().length() > 0 ? " " + c.getText() : "");
        }
        if (v instanceof Button) {
            return "[" + ((Button) v).getText() + "]";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty plain text view is left out; a selected one with text Home reads Home
            // (selected).
            if (t.length() == 0) {
                return null;
            }
            return v.isSelected() ? t + " (selected)" : t.toString();
        }
        // An image with a description Back reads [Back] when clickable and (Back) otherwise;
        // images without a description are left out.
        if (v instanceof ImageView && v.getContentDescription() != null) {
            return (v.isClickable() ? "[" : "(") + v.getContentDescription()
                    + (v.isClickable() ? "]" : ")");
        }
        if (v instanceof ProgressBar) {
            return "(busy)";
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early; the caller's loop goes on and checks
            // its deadline as usual.
            Thread.currentThread().interrupt();
        }
    }
}
