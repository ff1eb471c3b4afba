/*
 * Tests Bugly's crash capture and upload against CrashApi. The first test relies on the manifest's
 * application to install the handler, then checks a real crash's dump file, its upload fields and
 * its deletion. The second test installs the handler itself over an existing one and checks that
 * the crash is passed on. The third test replaces Bugly's private executor with ManualScheduler,
 * so passes run only when the test calls them and their delays can be asserted. Each test starts
 * the server and resets CrashApi first. The default handler is cleared afterwards, so a later
 * test's crashing thread does not reach a stale handler.
 */
package com.sydevo.android.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.standin.server.CrashApi;
import com.standin.server.StandInServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start installs crash capture; a Java crash is written to the crash folder and
 * uploaded with its fields; failed uploads are retried after 10*n^2 s and files over 5 MiB are
 * dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Holds Bugly's scheduled passes so that the test runs them and reads their delays. */
    private static final class ManualScheduler extends ScheduledThreadPoolExecutor {
        /**
         * Delays are recorded in whole seconds in call order. next holds only the latest pass,
         * because each schedule call replaces it.
         */
        final List<Long> delays = new ArrayList<>();
        Runnable next;

        ManualScheduler() {
            super(1);
        }

        /**
         * Only this overload of schedule is overridden: it records the delay and keeps the command
         * instead of queueing it, so nothing runs on the pool thread, and it returns null rather
         * than a future.
         */
        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            delays.add(unit.toSeconds(delay));
            next = command;
            return null;
        }

        /**
         * next is cleared before the pass runs, so a pass that schedules its successor leaves that
         * successor in next. Calling this with nothing pending throws NullPointerException.
         */
        void runNext() {
            Runnable pass = next;
            next = null;
            pass.run();
        }
    }

    @Before
    public void startServer() {
        StandInServer.start();
        // Reset runs before every test, ahead of any assertion on uploads() or use of failNext.
        CrashApi.reset();
    }

    @After
    public void removeCrashHandler() {
        // Bugly's handler is process-wide; clearing the default after each test stops it from
        // handling crashes in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static File crashDir(Application app) {
        // The tests pass this path to init and expect dumps in it, under the app's external files
        // dir.
        return new File(app.getExternalFilesDir(null), "crash/1");
    }

    @Test
    public void appStartCapturesAJavaCrashAndUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application created the handler during the app's start, before the test
        // body ran.
        assertSame(BuglyUncaughtExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The crash folder sits under external storage, so the storage state is set to mounted
        // before the crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                Bugly.exceptionJava();
            }
        });
        // The crash runs on its own thread so the exception reaches the default handler instead of
        // failing JUnit's thread. The handler runs on that thread before it dies, so join returns
        // only once the dump is written.
        crashing.start();
        crashing.join();
        File[] dumps = crashDir(app).listFiles();
        assertEquals(1, dumps.length);
        String name = dumps[0].getName();
        // The name is "crash_", a four-digit field, five "-NN" two-digit fields, "_", a number and
        // ".txt".
        assertTrue(name, name.matches("crash_\\d{4}(-\\d\\d){5}_\\d+\\.txt"));

        // the first upload pass runs 5 s after start
        for (int i = 0; i < 150 && CrashApi.uploads().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, CrashApi.uploads().size());
        CrashApi.Upload upload = CrashApi.uploads().get(0);
        // The version fields must match the app's own versionCode and versionName, and packageName
        // must match the running package.
        assertEquals("1", upload.fields.get("versionCode"));
        assertEquals("1.0.1", upload.fields.get("versionName"));
        assertEquals(app.getPackageName(), upload.fields.get("packageName"));
        assertEquals("", upload.fields.get("extension"));
        assertEquals(name, upload.fileName);
        String dump = new String(upload.file, StandardCharsets.UTF_8);
        // The dump holds the "key=value" header lines and the stack trace of exceptionJava's
        // division by zero.
        assertTrue(dump, dump.contains("versionName=1.0.1\n"));
        assertTrue(dump, dump.contains("java.lang.ArithmeticException: / by zero"));
        // The file is deleted some time after the upload is recorded, so this polls for up to 5 s.
        for (int i = 0; i < 50 && dumps[0].exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("uploaded dump deleted", dumps[0].exists());
    }

    @Test
    @Config(application = Application.class)
    public void aWrittenDumpStillHandsTheCrashToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Throwable> handedOn = new ArrayList<>();
        // The previous handler is set before init, so Bugly's handler has it to pass crashes on
        // to. join orders the lambda's add before the read at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        BuglyUncaughtExceptionHandler.getInstance().init(app, crashDir(app).getPath(), null);

        Thread crashing = new Thread(Bugly::exceptionJava);
        crashing.start();
        crashing.join();
        assertEquals(1, crashDir(app).listFiles().length);
        // Exactly one entry: the crash went both to the file and, once, to the previous handler.
        assertEquals(1, handedOn.size());
    }

    @Test
    @Config(application = Application.class)
    public void failedUploadsAreRetriedAndOversizedDumpsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bugly bugly = Bugly.getInstance();
        // The executor the app's start created is stopped with shutdownNow, so its queued passes
        // cannot run in this test. The ManualScheduler is then set before init, so init's first
        // schedule lands in it.
        Field executor = Bugly.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ScheduledExecutorService) executor.get(bugly)).shutdownNow();
        ManualScheduler passes = new ManualScheduler();
        executor.set(bugly, passes);
        bugly.init(app, "http://crash.example/upload");

        File dir = crashDir(app);
        File big = new File(dir, "crash_big.txt");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 5 × 1048576 + 1 = 5,242,881 bytes, one byte over 5 MiB; setLength sizes the file
            // without writing content.
            f.setLength(5 * 1048576 + 1);
        }
        // Pass 1 deletes the oversized file and uploads nothing.
        passes.runNext();
        assertFalse(big.exists());
        assertTrue(CrashApi.uploads().isEmpty());

        File dump = new File(dir, "crash_small.txt");
        try (RandomAccessFile f = new RandomAccessFile(dump, "rw")) {
            f.write("java.lang.IllegalStateException".getBytes(StandardCharsets.UTF_8));
        }
        // Passes 2 and 3 fail, so the file stays and the delays are 10·1²=10 and 10·2²=40. Pass 4
        // uploads and deletes the file. Pass 5 finds the folder empty and schedules nothing, which
        // leaves exactly five delays.
        CrashApi.failNext(2);
        passes.runNext();
        passes.runNext();
        assertTrue(dump.exists());
        passes.runNext();
        assertFalse(dump.exists());
        assertEquals(1, CrashApi.uploads().size());
        passes.runNext();

        // first pass 5 s, after the dropped file 5 s, after failures 10 s and 40 s, after success 10 s
        assertEquals("[5, 5, 10, 40, 10]", passes.delays.toString());
        // isShutdown is the real ScheduledThreadPoolExecutor state, set when Bugly shut down the
        // executor it was given.
        assertTrue("empty folder ends the passes", passes.isShutdown());
    }
}
