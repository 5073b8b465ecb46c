/*
 * Checks that BaseExcutor runs a task's doTask on a worker thread and its success on the main
 * thread, and that a JHException thrown in doTask reaches fail with its message, which the screen
 * shows as a toast. The task callbacks record threads or messages in fields. awaitWorker blocks
 * until doTask has run, then pumps the main looper until success or fail has recorded something.
 */
package com.jh.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.exception.JHException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubRunner;

/** The task runner every screen's work goes through: work off the main thread, its outcome on it. */
@RunWith(StubRunner.class)
public class BaseExcutorTest {

    /** A screen with nothing on it, to run tasks from. */
    public static class Screen extends BaseActivity {
        @Override
        public void init() {
        }
    }

    /**
     * Counted down inside doTask, so the test thread knows the worker has run.
     */
    private final CountDownLatch worked = new CountDownLatch(1);
    private Thread workerThread;
    private Thread successThread;
    private String failMessage;

    private void awaitWorker() throws InterruptedException {
        // Fails the test if doTask has not run within 5 s.
        assertEquals(true, worked.await(5, TimeUnit.SECONDS));
        // The paused main looper runs posted callbacks only when idled, so the loop idles it every
        // 20 ms, up to 100 times (about 2 s), until a callback has recorded its result.
        for (int i = 0; i < 100 && successThread == null && failMessage == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void doTaskRunsOffTheMainThreadThenSuccessOnIt() throws Exception {
        new BaseExcutor(new BaseTask() {
            @Override
            public void doTask() {
                workerThread = Thread.currentThread();
                worked.countDown();
            }

            @Override
            public void success() {
                successThread = Thread.currentThread();
            }
        }).execute(null);
        awaitWorker();
        // The worker must not be the main looper's thread, while success must run on it.
        assertNotSame(Looper.getMainLooper().getThread(), workerThread);
        assertSame(Looper.getMainLooper().getThread(), successThread);
    }

    @Test
    public void aJHExceptionReachesFailWithItsMessageAndTheScreenShowsIt() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.excuteTask(new BaseActivityTask(screen, "loading") {
            @Override
            public void doTask() {
                worked.countDown();
                throw new JHException("server refused");
            }

            @Override
            public void fail(String result) {
                failMessage = result;
                // Calling super.fail keeps the screen's own handling, which shows the toast
                // checked below.
                super.fail(result);
            }
        });
        awaitWorker();
        // The extra idle lets anything the fail handler queued on the main thread run before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("server refused", failMessage);
        assertEquals("server refused", ShadowToast.getTextOfLatestToast());
    }
}
