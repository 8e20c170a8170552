/*
 * Builds a TLog logger from a FileAppender writing under files/tlog and from a logcat appender. It
 * checks per-appender level filtering, buffering until a flush, the file line format, the logcat
 * entry and release, then a second mode that writes at once. The written helper reads the single
 * log file, or returns null before one exists. The release in tearDown keeps one test's logger out
 * of the next, since TLog is set up through static calls.
 */
package com.taptap.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.taptap.logger.appender.AndroidAppender;
import com.taptap.logger.appender.FileAppender;
import com.taptap.logger.formatter.LogcatFormatter;
import com.taptap.logger.interceptor.LevelInterceptor;
import com.taptap.logger.logger.AppenderLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TLogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test's file appender writes here, and written expects exactly one file in this folder.
     */
    private final File dir = new File(context.getFilesDir(), "tlog");

    @After
    public void tearDown() {
        TLog.release();
    }

    /**
     * Returns null while no file exists yet, which is how the first test sees that nothing was
     * written before the flush; otherwise it requires one file named with the test prefix and
     * eight digits and returns its whole text.
     */
    private String written() throws IOException {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("test_\\d{8}\\.xlog"));
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void logsThroughTheFileBufferAndLogcatEachAtItsLevel() throws Exception {
        // The interceptor on the file appender drops anything below INFO, so the DEBUG call never
        // reaches the file.
        FileAppender file = FileAppender.Companion.build(dir.getPath(), builder -> {
            builder.setNamePrefix("test");
            LevelInterceptor interceptor = new LevelInterceptor();
            interceptor.setLevel(Log.INFO);
            builder.getInterceptors().add(interceptor);
            return Unit.INSTANCE;
        });
        AppenderLogger logger = AppenderLogger.Companion.build(builder -> {
            builder.getAppenderList().add(file);
            // Logcat takes only WARN and above, so of the three calls only the error shows there.
            builder.getAppenderList().add(new AndroidAppender(Log.WARN, new LogcatFormatter()));
            return Unit.INSTANCE;
        });
        TLog.setLogger(logger);
        // DEBUG still counts as enabled although both appenders filter it out, so this check alone
        // does not stop a call.
        assertTrue(TLog.isEnable(Log.DEBUG));

        TLog.d("net", "Http", "dropped by the interceptor");
        TLog.i("net", "Http", "request sent");
        TLog.e("net", "Http", "request failed", new IOException("boom"));
        // Async mode: nothing reaches the file before a flush.
        assertEquals(null, written());

        TLog.flush(true);
        String text = written();
        assertFalse(text.contains("dropped"));
        String[] lines = text.split("\n");
        // The INFO line holds the level, a timestamp, two numbers with an optional star, then tag
        // and subtag joined by a dot, then the message.
        assertTrue(lines[0], lines[0].matches("\\[I]\\[[-0-9 :.]+]\\[\\d+, \\d+\\*?]\\[net\\.Http]request sent"));
        assertTrue(lines[1].startsWith("[E]"));
        // A throwable follows the message after " : " as the exception's class and message.
        assertTrue(lines[1].endsWith("[net.Http]request failed : java.io.IOException: boom"));

        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag("net.Http");
        // Only the ERROR entry passed the WARN threshold.
        assertEquals(1, logcat.size());
        assertEquals(Log.ERROR, logcat.get(0).type);
        assertTrue(logcat.get(0).msg.contains("request failed : java.io.IOException: boom"));

        // Release writes nothing more and stops logging.
        TLog.release();
        TLog.e("net", "Http", "after release");
        assertFalse(TLog.isEnable(Log.ERROR));
        // The file from before the release is still there, so written returns its text, and that
        // text lacks the post-release line.
        assertFalse(written().contains("after release"));
    }

    @Test
    public void anUnknownHostAnywhereInTheCausesDropsTheStackTrace() throws Exception {
        FileAppender file = FileAppender.Companion.build(dir.getPath(), builder -> {
            builder.setNamePrefix("test");
            builder.setAppenderMode(1);
            return Unit.INSTANCE;
        });
        // No interceptor is set on this appender, so the WARN call reaches the file.
        TLog.setLogger(new AppenderLogger(new java.util.ArrayList<>(java.util.Collections.singletonList(file))));

        // The UnknownHostException is only a cause, yet the text after " : " is empty, so the
        // trace is dropped when such a host error is found anywhere in the chain.
        TLog.w("net", "Dns", "offline", new IOException("wrapped", new UnknownHostException("host")));
        // Sync mode writes at once, without a flush.
        assertTrue(written().endsWith("[net.Dns]offline : \n"));
    }
}
