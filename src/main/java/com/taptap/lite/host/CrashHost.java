package com.taptap.lite.host;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsClient;
import unnamed.AnalyticsCommands;
import unnamed.HostBridge2;
import unnamed.NshConfig;
import unnamed.RequestContext;

/**
 * Crash capture of the home app's process. A Java crash, a fatal signal (through litecrash) and a
 * crash flow the page submits each become one JSON record under no-backup files
 * crash/<process>/: fatal ones in records.jsonl, the ones a signal left behind moved into
 * archive/ on the next start. AbnormalExitCollector reads the pids of fatal records from there to
 * tell a crash from other exits. Records are reported as app_crash events once an analytics client
 * is attached, each once.
 */
public final class CrashHost implements Thread.UncaughtExceptionHandler {
    /** The collector reads at most 64 lines of a journal of at most 192 KiB. */
    static final int MAX_RECORDS = 64;
    static final long MAX_JOURNAL = 196608L;

    public final File dir;
    public final File journal;
    public final File signalFile;
    public final File archiveDir;
    public final RequestContext requestContext;
    public final Object lock = new Object();
    public volatile AnalyticsClient analytics;
    public volatile AnalyticsCommands commands;
    public Thread.UncaughtExceptionHandler previousHandler;
    public boolean paused;
    public boolean released;
    /** Journal lines already reported, kept in records.reported across runs. */
    public int reportedLines = -1;

    public CrashHost(File dir, RequestContext requestContext) {
        this.dir = dir;
        this.journal = new File(dir, "records.jsonl");
        this.signalFile = new File(dir, "signal.txt");
        this.archiveDir = new File(dir, "archive");
        this.requestContext = requestContext;
    }

    public static CrashHost create(Context context, NshConfig config, HostBridge2 store, RequestContext requestContext) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? android.app.Application.getProcessName() : app.getPackageName();
        File dir = new File(new File(app.getNoBackupFilesDir(), "crash"), process == null ? "main" : process.replace(':', '_'));
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("crash directory unavailable");
        }
        CrashHost host = new CrashHost(dir, requestContext);
        host.archiveSignals();
        host.resume();
        return host;
    }

    // A signal record left by an earlier run becomes one archive file each, fatal, with its pid.
    public final void archiveSignals() {
        String text = AbnormalExitCollector.readCapped(signalFile, 16384);
        signalFile.delete();
        if (text == null) {
            return;
        }
        int index = 0;
        // litecrash writes one field a line and ends each record with an empty line.
        for (String block : text.split("\n\n")) {
            if (block.trim().isEmpty()) {
                continue;
            }
            JSONObject record = baseRecord("native_signal", true);
            try {
                for (String field : block.trim().split("\\s+")) {
                    int eq = field.indexOf('=');
                    if (eq > 0) {
                        String key = field.substring(0, eq);
                        String value = field.substring(eq + 1);
                        record.put(key, "pid".equals(key) ? (Object) Integer.valueOf(value) : value);
                    }
                }
            } catch (JSONException | NumberFormatException ignored) {
                continue;
            }
            AbnormalExitCollector.writeAtomic(archiveDir, "signal-" + System.currentTimeMillis() + "-" + index++ + ".json",
                    record.toString(), 49152, true);
        }
    }

    public final JSONObject baseRecord(String kind, boolean fatal) {
        JSONObject record = new JSONObject();
        try {
            record.put("kind", kind);
            record.put("crash_fatal", fatal);
            record.put("pid", Process.myPid());
            record.put("time_ms", System.currentTimeMillis());
            if (requestContext != null) {
                record.put("model", requestContext.model);
                record.put("os_release", requestContext.osRelease);
                record.put("app_build", requestContext.versionCode);
            }
        } catch (JSONException ignored) {
        }
        return record;
    }

    // Appends one record; a journal at its limit takes no more.
    public final boolean append(JSONObject record) {
        synchronized (lock) {
            if (journal.length() > MAX_JOURNAL - 4096) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(journal, true)) {
                out.write((record.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.getFD().sync();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        JSONObject record = baseRecord("java", true);
        try {
            record.put("thread", thread.getName());
            record.put("exception", error.getClass().getName());
            StackTraceElement[] frames = error.getStackTrace();
            StringBuilder top = new StringBuilder();
            for (int i = 0; i < Math.min(8, frames.length); i++) {
                top.append(frames[i]).append('\n');
            }
            record.put("frames", top.toString());
        } catch (JSONException ignored) {
        }
        append(record);
        Thread.UncaughtExceptionHandler previous = previousHandler;
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    public final void attachAnalytics(AnalyticsClient client) {
        analytics = client;
        uploadCrashImages();
    }

    public final void attachCommands(AnalyticsCommands analyticsCommands) {
        commands = analyticsCommands;
    }

    /** Capture stops (privacy withdrawn) until resume. */
    public final void pause() {
        synchronized (lock) {
            if (released || paused) {
                return;
            }
            paused = true;
            uninstall();
        }
    }

    public final void resume() {
        synchronized (lock) {
            if (released) {
                return;
            }
            paused = false;
            CrashNative.install(signalFile.getAbsolutePath());
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (current != this) {
                previousHandler = current;
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }

    public final void release() {
        synchronized (lock) {
            released = true;
            uninstall();
        }
    }

    public final void uninstall() {
        CrashNative.disable();
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
    }

    /**
     * Reports the records not reported yet (journal lines past the last reported one and the
     * archive files, which go once sent) through the attached analytics client. A journal then
     * near its limits keeps only its fatal lines.
     */
    public final void uploadCrashImages() {
        AnalyticsClient client = analytics;
        if (client == null) {
            return;
        }
        File reportedFile = new File(dir, "records.reported");
        synchronized (lock) {
            if (reportedLines < 0) {
                String stored = AbnormalExitCollector.readCapped(reportedFile, 16);
                try {
                    reportedLines = stored == null ? 0 : Integer.parseInt(stored.trim());
                } catch (NumberFormatException e) {
                    reportedLines = 0;
                }
            }
            String text = AbnormalExitCollector.readCapped(journal, (int) MAX_JOURNAL);
            if (text != null) {
                String[] lines = text.split("\n");
                int end = lines.length;
                for (int i = reportedLines; i < end; i++) {
                    report(client, lines[i]);
                }
                if (end > reportedLines) {
                    reportedLines = end;
                    AbnormalExitCollector.writeAtomic(dir, "records.reported", Integer.toString(end), 16, false);
                }
                // All lines are reported now. Once the journal could not take another record the
                // collector reads, only its fatal lines stay, the count first so no line is missed.
                if (end >= MAX_RECORDS || journal.length() > MAX_JOURNAL - 4096) {
                    StringBuilder fatal = new StringBuilder();
                    int kept = 0;
                    for (String line : lines) {
                        if (line.contains("\"crash_fatal\":true")) {
                            fatal.append(line).append('\n');
                            kept++;
                        }
                    }
                    reportedLines = kept;
                    AbnormalExitCollector.writeAtomic(dir, "records.reported", Integer.toString(kept), 16, false);
                    AbnormalExitCollector.writeAtomic(dir, "records.jsonl", fatal.toString(), (int) MAX_JOURNAL, true);
                }
            }
            File[] archived = archiveDir.listFiles();
            if (archived != null) {
                for (File file : archived) {
                    String record = AbnormalExitCollector.readCapped(file, 49152);
                    if (record != null && report(client, record)) {
                        file.delete();
                    }
                }
            }
        }
    }

    public final boolean report(AnalyticsClient client, String recordText) {
        try {
            JSONObject event = new JSONObject();
            event.put("action", "app_crash");
            event.put("extra", new JSONObject());
            event.put("args", new JSONObject(recordText));
            client.scheduleEvent(event, System.currentTimeMillis());
            return true;
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    /**
     * A runtime error the engine hands over, as BridgeUtils.buildUnhandledRejectionEvent parses it:
     * {action: capture, event: {source, name, message, stack}}. false when it is no such capture or
     * it was not kept.
     */
    public final boolean reportRuntimeError(HashMap<String, Object> error) {
        Object event = error.get("event");
        if (!"capture".equals(error.get("action")) || !(event instanceof Map)) {
            return false;
        }
        Map<?, ?> fields = (Map<?, ?>) event;
        Object stack = fields.get("stack");
        List<String> frames = stack instanceof String && !((String) stack).isEmpty()
                ? Arrays.asList(((String) stack).split("\n")) : Collections.<String>emptyList();
        Object message = fields.get("message");
        return report(String.valueOf(fields.get("source")), String.valueOf(fields.get("name")), frames, "script",
                "runtime", false, message instanceof String ? (String) message : null);
    }

    /**
     * Keeps one runtime error (source, error name, stack lines, where it came from) as a record of
     * the given kind, reported like the others. false once capture is released or paused, or when
     * the journal is full.
     */
    public final boolean report(String source, String name, List<String> stack, String origin, String kind,
            boolean fatal, String message) {
        boolean accepted = false;
        synchronized (lock) {
            if (!released && !paused) {
                JSONObject record = baseRecord(kind, fatal);
                try {
                    record.put("source", source);
                    record.put("name", name);
                    record.put("origin", origin);
                    if (message != null) {
                        record.put("message", message);
                    }
                    record.put("frames", TextUtils.join("\n", stack));
                } catch (JSONException ignored) {
                }
                accepted = append(record);
            }
        }
        if (accepted) {
            uploadCrashImages();
        }
        return accepted;
    }

    /**
     * A crash flow the page submits (its own runtime errors): kept as a non-fatal record and
     * reported like the others. accepted is false once capture is released or paused.
     */
    public final JSONObject submitFlow(Map<String, Object> body) {
        boolean accepted = false;
        synchronized (lock) {
            if (!released && !paused && body != null && !body.isEmpty()) {
                JSONObject record = baseRecord("page", false);
                try {
                    for (Map.Entry<String, Object> entry : body.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof String && ((String) value).length() > 4096) {
                            value = ((String) value).substring(0, 4096);
                        }
                        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                            record.put("page_" + entry.getKey(), value);
                        }
                    }
                } catch (JSONException ignored) {
                }
                accepted = append(record);
            }
        }
        if (accepted) {
            uploadCrashImages();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("accepted", accepted);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
