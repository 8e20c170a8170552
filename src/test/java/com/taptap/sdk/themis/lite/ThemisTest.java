/*
 * Exercises the Themis crash reporter in-process. The first test loads the native library, sets a
 * pre one-id and initializes with crash hand-off on. It then files a custom exception, a hang and
 * an uncaught thread crash, and reads the three reports back from reports.txt in the app's THEMIS
 * directory. The second test runs the identity fetch task for round 0, then checks that it enables
 * the fetcher and saves the one-id in the themis preferences. Ids captures delivered ids and Texts
 * supplies fixed report text. Because init installs Themis as the default uncaught handler, the
 * handler captured at construction is restored after each test.
 */
package com.taptap.sdk.themis.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.GidFetchTask;
import unnamed.HostBridge3;
import unnamed.IdHolder;
import unnamed.IdentityFetcher;
import unnamed.MediaCodecHelper;
import unnamed.TypedComponent;

@RunWith(RobolectricTestRunner.class)
public class ThemisTest {

    /**
     * Keeps the last gid and tdid delivered; a field stays null when nothing is delivered, which
     * the tdid assertion relies on.
     */
    static final class Ids implements ThemisLiteCallback {
        String gid;
        String tdid;

        @Override
        public void gidCallback(String s) {
            gid = s;
        }

        @Override
        public void tdidCallback(String s) {
            tdid = s;
        }
    }

    /**
     * Supplies the text that appears in reports as "exception: while loading" and "extra: game
     * 42"; getExtraMessageEx echoes its input and state changes are ignored.
     */
    static final class Texts implements ThemisCallBack {
        @Override
        public String getExceptionMessage() {
            return "while loading";
        }

        @Override
        public String getExtraMessage() {
            return "game 42";
        }

        @Override
        public String getExtraMessageEx(String str) {
            return str;
        }

        @Override
        public void onHandleThemisState(int i, String str) {
        }
    }

    // Init makes Themis the process's crash handler: each test gives the earlier one back.
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void initReportsAndHangsGoThroughTheNativeReporter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Throwable[] passed = new Throwable[1];
        // A one-element array lets the lambda record the throwable, since a lambda can capture
        // only effectively final locals.
        Thread.UncaughtExceptionHandler recorder = (t, e) -> passed[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        // As the app does: the library first, then the one-id it already has, then init (here asking
        // that a crash go on to the previous handler).
        System.loadLibrary("themis");
        // The one-id set here is what init later hands back as the gid, checked through both the
        // callback and GetGid.
        Themis.set_pre_oneid("one-1");
        Ids ids = new Ids();
        Themis.InitThemis_v5(context, "secret", ids, true);
        // init replaced the recorder with the Themis instance as the process's default handler.
        assertSame(Themis.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        assertEquals("one-1", ids.gid);
        assertEquals("one-1", Themis.GetGid());
        // No device id without the report server: none is delivered.
        assertNull(ids.tdid);
        assertEquals("", Themis.GetTDID());

        Themis.setCallback(new Texts());
        Themis.addCustomField("scene", "lobby");
        // A field with a null key is dropped; the custom report is later checked to contain no
        // "dropped".
        Themis.addCustomField(null, "dropped");
        // The third argument becomes the report's stack, checked later as "stack:\nmain.lua:3".
        Themis.ReportCustomException("LuaError", "nil value", "main.lua:3", true);

        // The heartbeat keeps the main thread unblocked; past the threshold without it, it is.
        assertFalse(Themis.isMainThreadBlocked());
        // Eleven seconds on the shadow clock, with the main looper not run, gives a heartbeat age
        // of 11000 ms, which the hang report records.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(Themis.isMainThreadBlocked());
        assertTrue(Themis.ReportHangInfo(11000));
        // Idling the main looper runs the heartbeat, so the blocked state clears.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Themis.isMainThreadBlocked());

        // An uncaught crash on a thread is reported, then handed on to the previous handler.
        RuntimeException crash = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join makes sure the crash has been reported and handed on before the assertions run.
        thread.join();
        assertSame(crash, passed[0]);
        assertSame(recorder, Thread.getDefaultUncaughtExceptionHandler());

        String reports = new String(Files.readAllBytes(
                new File(context.getDir("THEMIS", Context.MODE_PRIVATE), "reports.txt").toPath()));
        // Splitting on the marker leaves an empty piece before the first report, so 4 pieces means
        // 3 reports, in filing order: custom (type 4), hang (type 3), crash (type 1).
        String[] each = reports.split("--- report ");
        assertEquals(4, each.length);
        assertTrue(each[1].startsWith("type=4 "));
        assertTrue(each[1].contains("name: LuaError\nreason: nil value\n"));
        assertTrue(each[1].contains("field: permit=v1-"));
        assertTrue(each[1].contains("field: scene=lobby\n"));
        assertFalse(each[1].contains("dropped"));
        assertTrue(each[1].contains("extra: game 42\n"));
        assertTrue(each[1].contains("stack:\nmain.lua:3"));
        assertTrue(each[2].startsWith("type=3 "));
        assertTrue(each[2].contains("main_thread_heartbeat_age_ms=11000"));
        assertTrue(each[3].startsWith("type=1 "));
        assertTrue(each[3].contains("reason: java.lang.IllegalStateException: boom\n"));
        assertTrue(each[3].contains("exception: while loading\n"));
    }

    @Test
    public void theHomeAppsIdRoundStartsThemisAndKeepsTheOneIdItGives() throws Exception {
        // The identity client as the home app's bridge builds it, bound and active for round 0.
        Context context = RuntimeEnvironment.getApplication();
        // The preferences file that the fetch task writes themis_pre_oneid into, read back at the
        // end.
        SharedPreferences preferences = context.getSharedPreferences("com.dirichlet.taptaplite.nsh.themis", 0);
        IdHolder cache = new IdHolder();
        cache.preferences = new TypedComponent(preferences, 14);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        IdentityFetcher fetcher = new IdentityFetcher(new HostBridge3(context), cache, executor, new MediaCodecHelper());
        fetcher.bound = true;
        fetcher.active = true;

        // Round 0 with the key and one-id "one-2"; shutting down and awaiting the executor lets
        // any work the task queued on it finish before the fetcher's fields are read.
        new GidFetchTask(0, fetcher, "secret", "one-2").run();
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));

        assertTrue(fetcher.enabled);
        assertEquals("one-2", fetcher.oneId);
        assertEquals("sdk", fetcher.source);
        // The one-id is persisted under themis_pre_oneid as well as held in the fetcher, with
        // source "sdk".
        assertEquals("one-2", preferences.getString("themis_pre_oneid", null));
        // No device id without the report server.
        assertNull(fetcher.tdid);
    }
}
