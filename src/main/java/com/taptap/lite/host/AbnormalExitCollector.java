/*
 * Collects abnormal-exit data: each process keeps rewriting a small JSON ledger that describes its
 * own session, and on the next launch recoverPreviousSession reads the previous ledger and queues
 * a foreground session that neither exited cleanly nor crashed as a pending exit. Disk work runs
 * on one shared daemon thread, EXECUTOR, while callers change state under lock and then queue a
 * write. The watermark file keeps the session start time and a per-build time floor across
 * restarts, and the checkpoint file keeps how far the exit report scan has got.
 * recoverPreviousSession must run before the ledger carries a restored session start time; until
 * then writeLedger writes whatever sessionStartMs holds.
 */
package com.taptap.lite.host;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntFunction;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsClient;
import unnamed.ApiMarker;
import unnamed.BuildInfo;
import unnamed.Checkpoint;
import unnamed.ChildKillRecord;
import unnamed.CodeSwitchRunnable;
import unnamed.ConfigValues;
import unnamed.ContextListFactory;
import unnamed.CrashPidSupplier;
import unnamed.EmptyListFactory;
import unnamed.EmptySupplier;
import unnamed.ExitCleanupTask;
import unnamed.ExitRecordUtils;
import unnamed.HostBridge2;
import unnamed.KillRecordTask;
import unnamed.KindSupplier;
import unnamed.LoadStats;
import unnamed.NativeBridge;
import unnamed.NshConfig;
import unnamed.ProcessIdSupplier;
import unnamed.ReadyCondition;
import unnamed.SessionRecord;
import unnamed.TimeSupplier;

// 异常退出采集器：持续写入当前会话台账，下次启动时据此识别上一轮的异常退出。
// 所有落盘文件都有条数和大小上限。
public final class AbnormalExitCollector {

    /**
     * A single worker thread runs every queued task in order, so the ledger, pending, watermark
     * and kill-record writes never run at the same time. Because the thread is a daemon, it does
     * not keep the process alive.
     */
    public static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, AbnormalExitCollector.class.getSimpleName());
                thread.setDaemon(true);
                return thread;
            });
    // Live collectors keyed by their data directory; weak so closed collectors can be collected.
    public static final ConcurrentHashMap<File, WeakReference<AbnormalExitCollector>> REGISTRY =
            new ConcurrentHashMap<>();

    /**
     * Guards every mutable field below except closed; file I/O is kept outside it so a slow disk
     * never blocks callers that only change state.
     */
    public final Object lock = new Object();
    /**
     * Set by scheduleReport so that repeated calls schedule at most one delayed report task while
     * the flag stays set.
     */
    public final AtomicBoolean flushScheduled = new AtomicBoolean(false);
    /**
     * Coalesces setPageBuild and setBooth: while it is set, later changes only update the field
     * and rely on the task that is already queued.
     */
    public final AtomicBoolean writeQueued = new AtomicBoolean(false);
    /**
     * The "perf" subdirectory of the no-backup files directory, not the directory itself; it is
     * null when no Context could be resolved.
     */
    public final File perfDir;
    public final String packageName;
    public final ProcessIdSupplier pidSupplier;
    public final KindSupplier kindSupplier;
    public final TimeSupplier timeSupplier;
    public final ConfigValues configValues;
    public final ReadyCondition readyCondition;
    public final CrashPidSupplier sessionKeySource;
    public final CrashPidSupplier fallbackSource;
    public final Supplier crashPidSupplier;
    public final IntFunction listFactory;
    public final LongSupplier elapsedSupplier;
    public final int sdkVersion;
    public final String appVersion;
    public final String buildId;
    public final String osVersion;
    public final JSONObject buildInfo;
    public final JSONObject nativeBuild;
    /**
     * Joins app version, build id and native build; a watermark or previous ledger only counts for
     * the current build when it carries an equal key.
     */
    public final String ledgerKey;
    /**
     * Wall time when this collector was built, at least 1; used as the time floor when no package
     * update time can be trusted.
     */
    public final long startedAtMs;
    /**
     * Mirror of the pending file after recovery, holding at most 4 records with the oldest first.
     */
    public final ArrayList<SessionRecord> pendingRecords = new ArrayList<>();
    // Kept for saveCheckpoint, which the exit-report scan calls with it.
    public final Context context;
    /**
     * Newest exit-record time the report scan has handled in this session; guarded by lock.
     */
    public long processedUntil;

    /**
     * Either a decimal string of the positive page build or "", so writeLedger can check it with a
     * digits-only pattern.
     */
    public String pageBuild = "";
    public String boothBuild;
    public String sessionKey = "";
    public long sessionStartMs;
    public long pkgUpdateMs;
    /**
     * Long.MAX_VALUE means no floor is known; recoverPreviousSession replaces it with the value
     * from computeWatermark.
     */
    public long buildFloorMs = Long.MAX_VALUE;
    /**
     * Makes recoverPreviousSession run once per collector.
     */
    public boolean started;
    /**
     * Volatile so that checks outside lock see close() and reopen() at once.
     */
    public volatile boolean closed;
    public boolean foreground;
    public boolean suspended;

    // 以 ApplicationContext 的私有无备份目录标识一个数据文件域。
    public AbnormalExitCollector(Context context, NshConfig config, HostBridge2 hostBridge) {
        // Prefers the application context so that the directory and package name do not depend on
        // the Activity or Service that was passed in.
        Context appContext = resolveAppContext(context);
        this.context = appContext;
        File perfDir = appContext == null ? null : appContext.getNoBackupFilesDir();
        File hostDir = perfDir == null ? null : new File(perfDir, "perf");
        Context packageContext = resolveAppContext(context);
        String packageName = packageContext == null ? null : packageContext.getPackageName();
        this.perfDir = hostDir;
        this.packageName = packageName == null ? "" : packageName;
        ProcessIdSupplier defaultProcessIdSource = new ProcessIdSupplier();
        KindSupplier defaultKindSource = new KindSupplier(0);
        TimeSupplier defaultTimeSource = new TimeSupplier(1);
        this.pidSupplier = defaultProcessIdSource;
        this.kindSupplier = defaultKindSource;
        this.timeSupplier = defaultTimeSource;
        this.configValues = new ConfigValues(context, 0);
        this.readyCondition = new ReadyCondition(hostBridge, config);
        this.sessionKeySource = new CrashPidSupplier(hostBridge, 2);
        this.fallbackSource = new CrashPidSupplier(context, 0);
        // Exit-info sources are used only on Android 11 (API 30, R) and later; older releases get
        // suppliers that return nothing.
        this.crashPidSupplier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new CrashPidSupplier(context, 1)
                : new EmptySupplier(0);
        this.listFactory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new ContextListFactory(context)
                : new EmptyListFactory();
        this.elapsedSupplier = new TimeSupplier(0);
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.appVersion = "1.0.5";
        // buildId is the fixed string "1000501"; the null check cannot trigger here.
        String configuredBuild = Integer.toString(1000501);
        this.buildId = configuredBuild == null ? "" : configuredBuild;
        String release = Build.VERSION.RELEASE;
        this.osVersion = release == null ? "" : release;
        this.buildInfo = AnalyticsClient.sanitizeBuildInfo(
                AnalyticsClient.loadBuildInfo(resolveAppContext(context)));
        this.nativeBuild = ExitRecordUtils.extractNativeBuild(buildInfo);
        this.ledgerKey = ExitRecordUtils.buildKey("1.0.5", buildId, nativeBuild);
        this.startedAtMs = Math.max(1L, System.currentTimeMillis());
        // Only a collector with a usable directory is registered, so recordIntentionalChildKill
        // can never find one for a null directory.
        if (hostDir != null) {
            File key = hostDir.getAbsoluteFile();
            REGISTRY.put(key, new WeakReference<>(this));
        }
        EXECUTOR.execute(new ExitCleanupTask(this, 1));
    }

    // 读取本会话、本构建已处理到的退出记录时间；不匹配时从 0 开始。
    public final long loadProcessedUntil(String sessionId) {
        long until = 0L;
        // Checkpoints over 2048 bytes, empty, unreadable or malformed count as 0.
        String text = readCapped(new File(perfDir, "exit_checkpoint.v1.json"), 2048);
        if (text != null) {
            try {
                JSONObject object = new JSONObject(text);
                long value = object.optLong("processedUntil", 0L);
                // A checkpoint counts only for the same session and the same build key.
                if (value > 0L && sessionId.equals(object.optString("sessionId", ""))
                        && ledgerKey.equals(object.optString("sessionTag", ""))) {
                    until = value;
                }
            } catch (JSONException | RuntimeException ignored) {
            }
        }
        // processedUntil only ever grows: a stored 500 with an in-memory 700 returns 700, and a
        // stored 900 raises the field to 900.
        synchronized (lock) {
            if (until > processedUntil) {
                processedUntil = until;
            }
            return processedUntil;
        }
    }

    /**
     * Writes the report-scan progress with fsync; a missing context, a missing checkpoint or a
     * non-positive processedUntil skips the write, so a stored value is always positive.
     */
    public static void saveCheckpoint(Context context, Checkpoint checkpoint) {
        Context app = resolveAppContext(context);
        if (app == null || checkpoint == null || checkpoint.processedUntil <= 0L) {
            return;
        }
        try {
            JSONObject object = new JSONObject()
                    .put("processedUntil", checkpoint.processedUntil)
                    .put("checkpointTime", Math.max(0L, checkpoint.checkpointTime))
                    .put("sessionStartMs", Math.max(0L, checkpoint.sessionStartMs))
                    .put("sessionId", checkpoint.sessionId == null ? "" : checkpoint.sessionId)
                    .put("sessionTag", checkpoint.sessionTag == null ? "" : checkpoint.sessionTag);
            // The path is built the same way as the constructor's perfDir, so loadProcessedUntil
            // reads back the same file.
            writeAtomic(new File(app.getNoBackupFilesDir(), "perf"), "exit_checkpoint.v1.json",
                    object.toString(), 2048, true);
        } catch (JSONException | RuntimeException ignored) {
        }
    }

    /**
     * Returns the application context when one exists, otherwise the given context, and null only
     * for null input.
     */
    public static Context resolveAppContext(Context context) {
        if (context == null) {
            return null;
        }
        Context application = context.getApplicationContext();
        return application == null ? context : application;
    }

    // 在输出前最后一次校验外部字段。
    public static JSONObject buildExitEvent(
            String exitId,
            String processRole,
            String exitReason,
            long exitTimeMs,
            String importance,
            long pssKb,
            long rssKb,
            Integer exitStatus,
            String reasonSubcode,
            String mainThreadTopFrames,
            SessionRecord prevSession,
            String prevAppVersion,
            String prevAppBuild,
            JSONObject nativeBuild) {
        // Returns an event of the form action "app_exit_abnormal", an empty extra object and args,
        // or null if any put throws JSONException. importance must not be null, and neither may
        // prevSession.pageBuild when prevSession is given.
        try {
            JSONObject args = new JSONObject();
            args.put("perf_schema_version", 1);
            args.put("exit_id", exitId);
            args.put("process_role", processRole);
            args.put("exit_reason", exitReason);
            args.put("exit_time_ms", Math.max(0L, exitTimeMs));
            if (!importance.isEmpty()) {
                args.put("importance", importance);
            }
            // Memory sizes outside 0 to 67108864 KB are left out, so a -1 that marks an unknown
            // size never reaches the event.
            if (pssKb >= 0L && pssKb <= 67108864L) {
                args.put("pss_kb", pssKb);
            }
            if (rssKb >= 0L && rssKb <= 67108864L) {
                args.put("rss_kb", rssKb);
            }
            if (exitStatus != null) {
                args.put("exit_status", exitStatus.intValue());
            }
            // The subcode is sent only when it is non-empty and wholly matches SUBCODE_PATTERN; in
            // every other case the key is left out.
            String safeSubcode = reasonSubcode;
            if (reasonSubcode == null || reasonSubcode.isEmpty()
                    || !ExitRecordUtils.SUBCODE_PATTERN.matcher(reasonSubcode).matches()) {
                safeSubcode = null;
            }
            if (safeSubcode != null) {
                args.put("reason_subcode", safeSubcode);
            }
            if (mainThreadTopFrames != null && !mainThreadTopFrames.isEmpty()) {
                args.put("main_thread_top_frames", mainThreadTopFrames);
            }
            // A previous session record wins: its version, build, page build and native build are
            // used, and the prevAppVersion, prevAppBuild and nativeBuild arguments are ignored.
            if (prevSession != null) {
                String booth = prevSession.lastBooth;
                String page = prevSession.pageBuild;
                if (booth != null && !booth.isEmpty()) {
                    args.put("last_booth", booth);
                }
                String safeVersion = ExitRecordUtils.sanitizeText(128, prevSession.appVersion);
                if (safeVersion != null) {
                    args.put("prev_app_version", safeVersion);
                }
                String safeBuild = ExitRecordUtils.sanitizeText(64, prevSession.appBuild);
                if (safeBuild != null) {
                    args.put("prev_app_build", safeBuild);
                }
                // The page build is sent only if it has 1 to 32 digits, the same rule writeLedger
                // uses when it stores it.
                if (!page.isEmpty() && page.matches("^[0-9]{1,32}$")) {
                    args.put("prev_page_build", page);
                }
                JSONObject native_ = AnalyticsClient.sanitizeBuildInfo(prevSession.nativeBuild);
                if (ExitRecordUtils.isReportable(native_)) {
                    args.put("native_build", native_);
                }
            } else {
                String safeVersion = ExitRecordUtils.sanitizeText(128, prevAppVersion);
                if (safeVersion != null) {
                    args.put("prev_app_version", safeVersion);
                }
                String safeBuild = ExitRecordUtils.sanitizeText(64, prevAppBuild);
                if (safeBuild != null) {
                    args.put("prev_app_build", safeBuild);
                }
                JSONObject native_;
                // Copies the caller's top-level keys into a new object, so the event does not hold
                // the caller's object; an empty or null object becomes null and is then not
                // reportable.
                if (nativeBuild != null && nativeBuild.length() != 0) {
                    native_ = new JSONObject();
                    Iterator<String> keys = nativeBuild.keys();
                    while (keys.hasNext()) {
                        String name = keys.next();
                        native_.put(name, nativeBuild.opt(name));
                    }
                } else {
                    native_ = null;
                }
                if (ExitRecordUtils.isReportable(native_)) {
                    args.put("native_build", native_);
                }
            }
            JSONObject event = new JSONObject();
            event.put("action", "app_exit_abnormal");
            event.put("extra", new JSONObject());
            event.put("args", args);
            return event;
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * True only when the directory maps to a collector that has not been garbage-collected, is not
     * closed and is able to record; the key is the absolute path, as in the constructor.
     */
    public static boolean hasLiveCollector(File directory) {
        WeakReference<AbnormalExitCollector> ref = REGISTRY.get(directory.getAbsoluteFile());
        AbnormalExitCollector collector = ref == null ? null : ref.get();
        return collector != null && !collector.closed && collector.canRecord();
    }

    /**
     * Returns the file as UTF-8 text, or null if it is not a regular file, is empty, is larger
     * than maxBytes, grows past maxBytes while being read, or fails with an I/O error. The check
     * inside the loop catches growth after length() was taken.
     */
    public static String readCapped(File file, int maxBytes) {
        if (!file.isFile()) {
            return null;
        }
        try {
            long size = file.length();
            if (size <= 0L || size > maxBytes) {
                return null;
            }
            // The initial capacity is the size, but at least 64 and at most maxBytes: a 10-byte
            // file with a 2048 cap starts at 64.
            ByteArrayOutputStream output = new ByteArrayOutputStream(
                    (int) Math.min(maxBytes, Math.max(64L, size)));
            try (FileInputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    if (output.size() + read > maxBytes) {
                        return null;
                    }
                    output.write(buffer, 0, read);
                }
            }
            return output.size() == 0 ? null : new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Returns the most recent intentional child kills, never null, and empty when the directory is
     * null or the file is missing, too large or malformed.
     */
    public static ArrayList<ChildKillRecord> readIntentionalKills(File directory) {
        ArrayList<ChildKillRecord> result = new ArrayList<>();
        if (directory == null) {
            return result;
        }
        String text = readCapped(new File(directory, "exit_intentional_kills.v1.json"), 4096);
        if (text == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(text);
            // Only the last 32 entries are read: an array of 40 starts at index 8.
            int start = Math.max(0, array.length() - 32);
            for (int index = start; index < array.length(); index++) {
                JSONObject item = array.optJSONObject(index);
                if (item == null) {
                    continue;
                }
                int pid = item.optInt("pid", 0);
                long wallTime = item.optLong("wallMs", 0L);
                if (pid > 0 && wallTime > 0L) {
                    result.add(new ChildKillRecord(pid, wallTime));
                }
            }
        } catch (JSONException | RuntimeException ignored) {
            // Corrupt file: keep whatever was parsed so far.
        }
        return result;
    }

    /**
     * Maps the file onto LoadStats positionally: startTime is watermarkExitTs, durationMs is
     * pkgUpdateMs, sizeBytes is buildFloorMs, name is consentId and url is buildKey.
     * writeWatermark and computeWatermark read the fields with the same meanings.
     */
    public static LoadStats readWatermark(File directory) {
        String text = readCapped(new File(directory, "exit_watermark.v1.json"), 2048);
        if (text == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(text);
            long value = object.optLong("watermarkExitTs", -1L);
            String key = object.optString("consentId", "");
            // Without a positive timestamp and a non-empty consentId the file is treated as
            // absent; a missing buildKey yields "", and missing times yield 0.
            if (value > 0L && !key.isEmpty()) {
                String buildKey = object.optString("buildKey", "");
                long pkgUpdate = object.optLong("pkgUpdateMs", 0L);
                long buildFloor = object.optLong("buildFloorMs", 0L);
                return new LoadStats(value, pkgUpdate, buildFloor, key, buildKey);
            }
        } catch (JSONException | RuntimeException ignored) {
            return null;
        }
        return null;
    }

    // 记录被有意结束的子进程，仅在该目录有存活的采集器时写入。
    @ApiMarker
    public static void recordIntentionalChildKill(Context context, int childPid, long wallMs) {
        // Any null context, non-positive pid or non-positive time is dropped without any file
        // access.
        if (context == null || childPid <= 0 || wallMs <= 0L) {
            return;
        }
        File directory;
        try {
            Context app = resolveAppContext(context);
            directory = app == null ? null : app.getNoBackupFilesDir();
            if (directory == null) {
                return;
            }
            directory = new File(directory, "perf");
        } catch (RuntimeException ignored) {
            return;
        }
        // Kills are recorded only while a live collector in this process owns the same perf
        // directory.
        if (!hasLiveCollector(directory)) {
            return;
        }
        // The append runs on the shared executor, so it is ordered with the collector's own writes
        // to the same directory.
        EXECUTOR.execute(new KillRecordTask(directory, childPid, wallMs, 2));
    }

    // 先写临时文件再重命名替换；任何失败都删除 .tmp。
    public static void writeAtomic(File directory, String fileName, String text,
            int maxBytes, boolean durable) {
        // The size check comes before any directory is created, so oversized text leaves the disk
        // as it is.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // mkdirs can fail because another thread created the directory first, so isDirectory is
        // checked again before giving up.
        if (bytes.length > maxBytes || (!directory.isDirectory() && !directory.mkdirs()
                && !directory.isDirectory())) {
            return;
        }
        File target = new File(directory, fileName);
        File temporary = new File(directory, fileName + ".tmp");
        try {
            // Opening with append false truncates any .tmp left behind by an earlier failed write.
            try (FileOutputStream output = new FileOutputStream(temporary, false)) {
                output.write(bytes);
                output.flush();
                // Only durable writes call fsync before the rename, so the renamed file has its
                // bytes on disk.
                if (durable) {
                    output.getFD().sync();
                }
            }
            // If the rename fails the old target stays untouched and the temporary file is
            // removed.
            if (!temporary.renameTo(target)) {
                temporary.delete();
            }
        } catch (IOException | RuntimeException ignored) {
            temporary.delete();
        }
    }

    // 保留最近几条未回报退出；空列表删除旧文件而不是写空 JSON。
    public static void writePending(File directory, ArrayList<SessionRecord> records) {
        // Persists the last 4 pending records, the same limit recoverPreviousSession uses when
        // reading.
        File file = new File(directory, "exit_pending.v1.json");
        if (records.isEmpty()) {
            file.delete();
            return;
        }
        JSONArray array = new JSONArray();
        // With 6 records, indexes 2 to 5 are written; null entries are skipped, so the array may
        // hold fewer than 4.
        for (int i = Math.max(0, records.size() - 4); i < records.size(); i++) {
            SessionRecord record = records.get(i);
            if (record != null) {
                array.put(record.toJson());
            }
        }
        // JSON over 32 KB is not written at all, leaving the previous file in place.
        writeAtomic(directory, "exit_pending.v1.json", array.toString(),
                32 * 1024, true);
    }

    /**
     * A watermark without a consent id is never written, which matches readWatermark rejecting an
     * empty consentId.
     */
    public static void writeWatermark(File directory, LoadStats load) {
        String key = load.url;
        String consent = load.name;
        if (consent.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject()
                    .put("watermarkExitTs", Math.max(0L, load.startTime))
                    .put("consentId", consent);
            // The build-specific times are stored only together with a build key; without one,
            // readWatermark later returns 0 for both times.
            if (!key.isEmpty()) {
                object.put("buildKey", key);
                object.put("pkgUpdateMs", Math.max(0L, load.durationMs));
                // The Long.MAX_VALUE "no floor" value is not persisted, so a read-back floor is
                // either a real time or 0.
                if (load.sizeBytes > 0L && load.sizeBytes < Long.MAX_VALUE) {
                    object.put("buildFloorMs", load.sizeBytes);
                }
            }
            writeAtomic(directory, "exit_watermark.v1.json",
                    object.toString(), 2048, true);
        } catch (JSONException ignored) {
        }
    }

    // 计算当前构建的时间下限，早于它的退出记录不归属当前构建。
    public final long computeWatermark(LoadStats watermark,
            SessionRecord previous, long pkgUpdate) {
        // With no build key nothing can be attributed to this build, so the floor is the largest
        // possible time.
        if (ledgerKey.isEmpty()) {
            return Long.MAX_VALUE;
        }
        // localCurrent means the stored and current package update times are both known and
        // differ, that is, the package changed since the watermark was written.
        boolean localCurrent = watermark != null && watermark.durationMs > 0L
                && pkgUpdate > 0L && watermark.durationMs != pkgUpdate;
        // When the package did not change and the stored watermark belongs to this build, its
        // floor is reused, raised to pkgUpdate when that is known: floor 1000 with pkgUpdate 800
        // returns 1000.
        if (!localCurrent && watermark != null && ledgerKey.equals(watermark.url)) {
            long floor = watermark.sizeBytes;
            if (floor > 0L && floor < Long.MAX_VALUE) {
                return pkgUpdate > 0L ? Math.max(floor, pkgUpdate) : floor;
            }
        }
        if (localCurrent) {
            // An update time that did not move forward is not trusted, so this process's start
            // time is used; a newer update time falls through to return pkgUpdate.
            if (pkgUpdate <= watermark.durationMs) {
                return startedAtMs;
            }
        } else if (previous != null) {
            long previousUpdate = previous.updatedAtMs;
            String previousKey = ExitRecordUtils.buildKey(previous.appVersion, previous.appBuild,
                    ExitRecordUtils.extractNativeBuild(
                            AnalyticsClient.sanitizeBuildInfo(previous.nativeBuild)));
            // The previous ledger came from this build: with no update time the floor is the
            // earlier of its last update and this start, for example min(3000, 4000) = 3000.
            if (ledgerKey.equals(previousKey)) {
                if (pkgUpdate <= 0L) {
                    return previousUpdate > 0L ? Math.min(previousUpdate, startedAtMs) : startedAtMs;
                }
            } else if (pkgUpdate <= 0L || pkgUpdate <= previousUpdate) {
                return Math.max(startedAtMs,
                        previousUpdate > 0L ? previousUpdate + 1L : startedAtMs);
            }
        } else if (pkgUpdate <= 0L) {
            return startedAtMs;
        }
        // Every path returns a positive time, or Long.MAX_VALUE when there is no build key.
        return pkgUpdate;
    }

    // 回调异常视为当前不可记录，不扩散到调用方。
    public final boolean canRecord() {
        try {
            return !closed && readyCondition.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    // 不可记录时返回空串。
    public final String currentSessionKey() {
        if (canRecord()) {
            try {
                // The supplier's value is cast to String, so a value of another type is also
                // caught here and yields "".
                return (String) sessionKeySource.get();
            } catch (RuntimeException ignored) {
                return "";
            }
        }
        return "";
    }

    // 会话标识变化时记录新的会话起点并写入水位。
    public final long touchSession(String sessionKey) {
        // An empty key forgets the session and restarts its clock but writes no watermark, because
        // writeWatermark would skip an empty consent id anyway.
        if (sessionKey.isEmpty()) {
            long startMs;
            synchronized (lock) {
                this.sessionKey = "";
                startMs = sessionStartMs = Math.max(1L, System.currentTimeMillis());
            }
            return startMs;
        }
        LoadStats load;
        long startMs;
        synchronized (lock) {
            // Calling again with the same key keeps the original start time and skips the disk
            // write.
            if (sessionKey.equals(this.sessionKey) && sessionStartMs > 0L) {
                load = null;
            } else {
                this.sessionKey = sessionKey;
                sessionStartMs = Math.max(1L, System.currentTimeMillis());
                load = new LoadStats(sessionStartMs, pkgUpdateMs, buildFloorMs, sessionKey, ledgerKey);
            }
            startMs = sessionStartMs;
        }
        // The watermark is written on the calling thread and outside lock.
        if (load != null && !closed) {
            writeWatermark(perfDir, load);
        }
        return startMs;
    }

    // 读取上一轮的台账，把未正常结束的前台会话加入待上报列表。
    public final void recoverPreviousSession() {
        // The session key and the package update time come from callbacks that are read before
        // taking lock.
        String currentKey = currentSessionKey();
        long pkgUpdate = Math.max(0L, configValues.getAsLong());
        LoadStats watermarkToWrite;
        ArrayList<SessionRecord> pendingToWrite;
        synchronized (lock) {
            if (started) {
                return;
            }
            started = true;
            ArrayList<SessionRecord> pending = new ArrayList<>();
            // Pending records are read with the same 4-record limit and 32 KB cap that
            // writePending uses.
            String pendingText = readCapped(new File(perfDir, "exit_pending.v1.json"), 32768);
            boolean newSession = false;
            if (pendingText != null) {
                try {
                    JSONArray array = new JSONArray(pendingText);
                    for (int index = Math.max(0, array.length() - 4); index < array.length(); index++) {
                        SessionRecord record = SessionRecord.fromJson(array.optJSONObject(index));
                        if (record != null) {
                            pending.add(record);
                        }
                    }
                } catch (JSONException | RuntimeException ignored) {
                }
            }
            String ledgerText = readCapped(new File(perfDir, "exit_ledger.v1.json"), 8192);
            watermarkToWrite = null;
            SessionRecord previous;
            if (ledgerText != null) {
                try {
                    previous = SessionRecord.fromJson(new JSONObject(ledgerText));
                } catch (JSONException | RuntimeException ignored) {
                    previous = null;
                }
            } else {
                previous = null;
            }
            int myPid = android.os.Process.myPid();
            pendingToWrite = null;
            // The previous ledger counts as an abnormal exit only if it came from another pid, was
            // in the foreground, neither exited cleanly nor crashed, has a positive update time
            // and has non-empty consent and session ids.
            if (previous != null && previous.pid > 0 && previous.pid != myPid
                    && previous.foreground && !previous.cleanExit && !previous.crashed
                    && previous.updatedAtMs > 0L && !previous.consentId.isEmpty()
                    && !previous.sessionId.isEmpty()) {
                boolean alreadyPending = false;
                // Matching on sessionId keeps the same session from being queued twice if this
                // runs again in a later process before the pending file is cleared.
                for (SessionRecord record : pending) {
                    if (previous.sessionId.equals(record.sessionId)) {
                        alreadyPending = true;
                        break;
                    }
                }
                if (!alreadyPending) {
                    pending.add(previous);
                    // With 4 records already pending, adding one makes 5 and the oldest is
                    // dropped.
                    while (pending.size() > 4) {
                        pending.remove(0);
                    }
                    pendingToWrite = new ArrayList<>(pending);
                }
            }
            pendingRecords.clear();
            pendingRecords.addAll(pending);
            long now = Math.max(1L, System.currentTimeMillis());
            LoadStats watermark = readWatermark(perfDir);
            pkgUpdateMs = pkgUpdate;
            buildFloorMs = computeWatermark(watermark, previous, pkgUpdate);
            if (!currentKey.isEmpty()) {
                // A watermark for the same consent id restores the earlier session start, so
                // restarts within one session keep one start time.
                if (watermark != null && watermark.startTime > 0L && currentKey.equals(watermark.name)) {
                    sessionStartMs = watermark.startTime;
                    sessionKey = currentKey;
                } else {
                    // Without a watermark file, the start time stored in the previous ledger is
                    // reused for the same consent id; in every other case a new session starts
                    // now.
                    if (watermark == null && previous != null && previous.watermarkExitTs > 0L
                            && currentKey.equals(previous.consentId)) {
                        sessionStartMs = previous.watermarkExitTs;
                    } else {
                        sessionStartMs = now;
                    }
                    sessionKey = currentKey;
                    newSession = true;
                }
                // The watermark is rewritten only when the session is new or any stored value
                // differs from the current build key, update time or floor.
                boolean unchanged = watermark != null && ledgerKey.equals(watermark.url)
                        && watermark.durationMs == pkgUpdateMs && watermark.sizeBytes == buildFloorMs;
                if (!unchanged || newSession) {
                    watermarkToWrite = new LoadStats(sessionStartMs, pkgUpdateMs, buildFloorMs,
                            sessionKey, ledgerKey);
                }
            } else {
                sessionStartMs = now;
                sessionKey = "";
            }
        }
        // All file writes happen after lock is released, so callers only wait on the disk through
        // writeLedger.
        if (pendingToWrite != null) {
            writePending(perfDir, pendingToWrite);
        }
        if (watermarkToWrite != null && !closed) {
            writeWatermark(perfDir, watermarkToWrite);
        }
        // The ledger written now describes this process and becomes the previous session that the
        // next launch checks.
        writeLedger();
    }

    /**
     * Marks the session as background and suspended, then waits briefly for the ledger task so the
     * record is queued before the process may be stopped.
     */
    public final void onBackground() {
        if (closed) {
            return;
        }
        synchronized (lock) {
            foreground = false;
            suspended = true;
        }
        flushLedger(true);
    }

    /**
     * Same state change and flush as onBackground.
     */
    public final void onQuit() {
        if (closed) {
            return;
        }
        synchronized (lock) {
            foreground = false;
            suspended = true;
        }
        flushLedger(true);
    }

    /**
     * The ledger is flushed only when the state actually changes, without waiting; a second call
     * while in the foreground and not suspended does nothing.
     */
    public final void onForeground() {
        if (!closed) {
            boolean changed;
            synchronized (lock) {
                changed = !(foreground && !suspended);
                foreground = true;
                suspended = false;
            }
            if (changed) {
                flushLedger(false);
            }
        }
    }

    /**
     * Clears closed first so the queued task and later calls see the collector as open again.
     */
    public final void reopen() {
        closed = false;
        EXECUTOR.execute(new ExitCleanupTask(this, 2));
    }

    // 进入后台时同步等待台账写入。
    public final void setForeground(boolean foreground) {
        if (closed) {
            return;
        }
        boolean wait;
        synchronized (lock) {
            this.foreground = foreground;
            // Going to the background sets suspended and waits for the flush; going to the
            // foreground clears suspended and does not wait.
            wait = suspended = !foreground;
        }
        flushLedger(wait);
    }

    /**
     * Builds this process's ledger record and writes it; it does nothing when closed or when no
     * session key is available.
     */
    public final void writeLedger() {
        if (closed) {
            return;
        }
        String currentKey = currentSessionKey();
        if (currentKey.isEmpty()) {
            return;
        }
        // -1 is kept when the elapsed-time supplier throws.
        long elapsed = -1L;
        try {
            elapsed = elapsedSupplier.getAsLong();
        } catch (RuntimeException ignored) {
        }
        SessionRecord record;
        synchronized (lock) {
            // Works on a sanitized copy of the build info, so adding the page build never changes
            // buildInfo itself.
            JSONObject build = AnalyticsClient.sanitizeBuildInfo(buildInfo);
            if (!pageBuild.isEmpty() && pageBuild.matches("^[0-9]{1,32}$")) {
                try {
                    build.put("active_page_build", pageBuild);
                } catch (JSONException ignored) {
                }
            }
            // A build object that ExitRecordUtils does not find reportable is stored as null.
            JSONObject nativeJson = !ExitRecordUtils.isReportable(build) ? null : build;
            int myPid = android.os.Process.myPid();
            record = new SessionRecord(myPid, BuildInfo.runId, currentKey, foreground, suspended,
                    false, appVersion, buildId, pageBuild, boothBuild, osVersion, nativeJson,
                    System.currentTimeMillis(), sessionStartMs, elapsed);
        }
        // Written without fsync, unlike the pending, watermark and checkpoint files.
        writeAtomic(perfDir, "exit_ledger.v1.json", record.toJson().toString(), 8192, false);
    }

    // 在后台线程写台账；wait 为 true 时最多等待 100 毫秒。
    public final void flushLedger(boolean wait) {
        // Queues task code 3 on the shared executor; a timeout only stops waiting and does not
        // cancel the task.
        Future<?> future = EXECUTOR.submit(new ExitCleanupTask(this, 3));
        if (wait) {
            try {
                future.get(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * closed is set before the task is queued so that concurrent callers stop writing at once.
     */
    public final void close() {
        closed = true;
        EXECUTOR.execute(new ExitCleanupTask(this, 0));
    }

    /**
     * A null bridge is ignored; otherwise the report task runs on the executor after 5 seconds,
     * and only the call that sets flushScheduled from false to true schedules it.
     */
    public final void scheduleReport(NativeBridge bridge) {
        if (bridge != null && flushScheduled.compareAndSet(false, true)) {
            EXECUTOR.schedule(new CodeSwitchRunnable(2, this, bridge), 5000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A non-positive build clears the page build; an unchanged value returns without queuing any
     * work.
     */
    public final void setPageBuild(long build) {
        String value = build > 0L ? Long.toString(build) : "";
        synchronized (lock) {
            if (value.equals(pageBuild)) {
                return;
            }
            pageBuild = value;
        }
        // If a write is already queued it will pick up the new value, so no second task is added.
        if (!writeQueued.compareAndSet(false, true)) {
            return;
        }
        EXECUTOR.execute(new ExitCleanupTask(this, 4));
    }

    /**
     * A booth that sanitizeBooth rejects, an unchanged booth or a closed collector queues nothing;
     * otherwise it follows the same coalescing rule as setPageBuild.
     */
    public final void setBooth(String booth) {
        String value = ExitRecordUtils.sanitizeBooth(booth);
        if (value != null && !closed) {
            synchronized (lock) {
                if (value.equals(boothBuild)) {
                    return;
                }
                boothBuild = value;
            }
            if (writeQueued.compareAndSet(false, true)) {
                EXECUTOR.execute(new ExitCleanupTask(this, 4));
            }
        }
    }

    /**
     * Records the kill at the current wall-clock time.
     */
    @ApiMarker
    public static void recordIntentionalChildKill(Context context, int childPid) {
        recordIntentionalChildKill(context, childPid, System.currentTimeMillis());
    }
}
