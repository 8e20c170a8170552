/*
 * Downloads game manifests and assets in the background into a local cache store so that a later
 * launch finds them there. start and release schedule an idle pass on a single-thread scheduler,
 * and pause holds that pass off. startClickPrefetch hands a launch argument to a two-thread pool,
 * which parses it and fetches what that game needs. Every request goes through the shared OkHttp
 * client and is recorded in activeCalls or prefetchCalls, so cancelAll can abort it. Each task
 * captures the generation counter, and click tasks also capture the epoch counter; each step
 * rechecks them and stops once reset, shutdown or a newer click has changed them.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Response;

/**
 * All members are static, so the class acts only as a holder for shared scheduler state and
 * helpers and is never used as an instance.
 */
public abstract class PrewarmManager {
    private static final String LOG_TAG = "DradaBexHostPrewarm";

    /**
     * Turns prewarming on and schedules the first idle pass 3.5 s later, unless a pause is in
     * effect. In that case release() schedules it once the pause count drops back to zero. A null
     * context does nothing.
     */
    public static void start(Context context) {
        if (context != null) {
            enabled.set(true);
            // The generation is read before scheduling, so a reset or shutdown that races with
            // this call makes the scheduled task stale instead of letting it run under the new
            // generation.
            final long currentGeneration = generation.get();
            if (closed.get()) return;
            // Storing the application context rather than the caller's keeps this long-lived
            // static from referencing a short-lived component such as an Activity.
            Context appContext = context.getApplicationContext();
            if (appContext != null) context = appContext;
            PrewarmManager.appContext = context;
            if (activeCount.get() <= 0) {
                schedulePrewarm(context, 3500L, currentGeneration);
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both see no pending future and both schedule a task.
     * It returns silently when the captured generation is stale or when the closed or disabled
     * flag is set. The task receives the captured generation, so a later reset turns it into a
     * no-op.
     */
    public static synchronized void schedulePrewarm(Context context, long delayMs, long gen) {
        if (!isCurrent(gen) || closed.get() || disabled.get()) return;
        Future pending = scheduledPrewarm;
        // A task that is still pending or running wins. isDone is true for completed and for
        // cancelled futures, so either of those is replaced.
        if (pending != null && !pending.isDone()) return;
        scheduledPrewarm = prewarmExecutor.schedule(new PrewarmTask(gen, context, 1), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Pauses nest: each call raises activeCount by one, and idle work runs only while the count is
     * zero. Click prefetches are left alone, because they check the epoch rather than the pause
     * count and their calls sit in prefetchCalls.
     */
    public static void pause() {
        activeCount.incrementAndGet();
        Future pending = scheduledPrewarm;
        if (pending != null) {
            // cancel(false) does not interrupt a pass that is already running; that pass stops at
            // its next isActive check because activeCount is now above zero.
            pending.cancel(false);
            scheduledPrewarm = null;
        }
        // Aborts the idle pass's in-flight HTTP calls so that they stop using the network right
        // away rather than at the next buffer read.
        cancelAll(activeCalls);
    }

    /**
     * Lowers the pause count with a compare-and-set loop that clamps at zero. An unmatched release
     * therefore cannot push the count negative, which would block idle work for good because
     * isActive requires exactly zero. For example, 1 becomes 0 and schedules a pass, and 0 stays 0
     * and also tries to schedule one.
     */
    public static void release() {
        AtomicInteger atomicInteger;
        int currentValue;
        int newValue;
        do {
            atomicInteger = activeCount;
            currentValue = atomicInteger.get();
            newValue = Math.max(0, currentValue - 1);
        } while (!atomicInteger.compareAndSet(currentValue, newValue));
        if (newValue == 0 && !closed.get() && enabled.get()) {
            long currentGeneration = generation.get();
            Context appContext = PrewarmManager.appContext;
            if (appContext != null) {
                // The delay is retryDelayMs when that is positive, otherwise
                // SUCCESS_REPEAT_DELAY_MS (5 s). The shown code only ever sets retryDelayMs to -1,
                // in shutdown.
                long delayMs = retryDelayMs > 0 ? retryDelayMs : SUCCESS_REPEAT_DELAY_MS;
                schedulePrewarm(appContext, delayMs, currentGeneration);
            }
        }
    }

    /**
     * Bumps both counters, so every in-flight idle and click task becomes stale, and cancels the
     * scheduled pass and all tracked calls. enabled and appContext are kept, so a later start or
     * release can schedule again; reset itself schedules nothing.
     */
    public static void reset() {
        generation.incrementAndGet();
        epoch.incrementAndGet();
        Future pending = scheduledPrewarm;
        if (pending != null) {
            pending.cancel(false);
            scheduledPrewarm = null;
        }
        cancelAll(activeCalls);
        cancelAll(prefetchCalls);
    }

    /**
     * Each click raises the epoch, which makes any earlier click task stale and lets it stop at
     * its next check, and then cancels the calls that task had started. The new task carries the
     * new epoch. Idle work is unaffected because it checks the pause count, not the epoch. If the
     * executor rejects the task, the failure is swallowed.
     */
    public static void startClickPrefetch(Context context, String clickUrl) {
        if (context != null && clickUrl != null && !clickUrl.isEmpty()) {
            enabled.set(true);
            long currentGeneration = generation.get();
            long currentEpoch = epoch.incrementAndGet();
            cancelAll(prefetchCalls);
            Context appContext = context.getApplicationContext();
            Context context2 = appContext != null ? appContext : context;
            try {
                PrewarmManager.clickExecutor.execute(
                        new ClickPrefetchTask(currentGeneration, currentEpoch, context2, clickUrl));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Makes the current click task stale and aborts its calls, leaving idle prewarming untouched.
     */
    public static void cancelPrefetch() {
        epoch.incrementAndGet();
        cancelAll(prefetchCalls);
    }

    /**
     * Clearing enabled makes isCurrent false for every captured generation. Nulling appContext
     * stops release() from rescheduling until start runs again. Scheduled and in-flight work is
     * cancelled as in reset.
     */
    public static void shutdown() {
        enabled.set(false);
        generation.incrementAndGet();
        epoch.incrementAndGet();
        appContext = null;
        retryDelayMs = -1L;
        Future pending = scheduledPrewarm;
        if (pending != null) {
            pending.cancel(false);
            scheduledPrewarm = null;
        }
        cancelAll(activeCalls);
        cancelAll(prefetchCalls);
    }

    public static boolean isClosed() {
        return closed.get();
    }

    private static final long SUCCESS_REPEAT_DELAY_MS = 5000L;
    /**
     * Longest single wait in awaitLatch before the latch's task is rechecked for cancellation.
     */
    private static final long BACKGROUND_WORK_SLICE_MS = 50L;
    /**
     * Upper bound on how long awaitLatch waits for another fetch of the same cache entry.
     */
    private static final long BACKGROUND_TASK_MAX_DURATION_MS = 15000L;
    /**
     * Byte budget shared by all loose assets of one click, applied both to declared sizes and to
     * bytes actually read.
     */
    private static final long CLICK_PREFETCH_MAX_TOTAL_BYTES = 4194304L;
    /**
     * Byte budget for the loose assets of one idle-prewarmed source, counted in bytes actually
     * read.
     */
    private static final long PREWARM_MAX_TOTAL_BYTES = 1048576L;
    /**
     * Largest cached manifest file that the click path will read and parse.
     */
    private static final long CLICK_METADATA_MAX_BYTES = 524288L;
    private static final long CLICK_PREFETCH_MAX_BYTES = 1048576L;
    /**
     * Per-file cap for click assets. On the idle path the same value caps the sum of declared
     * sizes in the asset list.
     */
    private static final long PREWARM_MAX_BYTES = CLICK_PREFETCH_MAX_BYTES;
    /**
     * Most loose entries one click collects; MAX_PREWARM_ASSET_ENTRIES is the idle-path limit.
     */
    private static final int MAX_ASSET_ENTRIES = 64;
    private static final int MAX_PREWARM_ASSET_ENTRIES = 16;
    private static final int FILE_COPY_BUFFER_SIZE = 32768;
    /**
     * Cap for bodies read by fetchText and for the manifest file size on the idle path.
     */
    private static final int SMALL_RESPONSE_MAX_BYTES = 65536;
    /**
     * Root of every idle-prewarm URL; a source name, then version, session or asset segments are
     * appended to it.
     */
    private static final String OFFICIAL_BASE = "https://code.studio.example/src/";

    /**
     * Set by start, cleared by shutdown, and read by release to reschedule.
     */
    public static volatile Context appContext;
    /**
     * Written under schedulePrewarm's lock, but pause, reset and shutdown cancel and clear it
     * without that lock.
     */
    public static volatile ScheduledFuture scheduledPrewarm;
    public static final ScheduledExecutorService prewarmExecutor;
    public static final ScheduledExecutorService clickExecutor;
    /**
     * HTTP calls made by idle prewarming; prefetchCalls holds those made for clicks. Keeping two
     * sets lets pause abort idle calls without touching click downloads.
     */
    public static final Set activeCalls;
    public static final Set prefetchCalls;
    /**
     * Number of pause() calls not yet matched by release().
     */
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Bumped by reset and shutdown; every task captures it and stops once it differs.
     */
    public static final AtomicLong generation = new AtomicLong(0);
    /**
     * Bumped by each click, cancelPrefetch, reset and shutdown; a click task compares it with the
     * value it captured.
     */
    public static final AtomicLong epoch = new AtomicLong(0);
    public static final AtomicBoolean closed = new AtomicBoolean(false);
    public static final AtomicBoolean disabled = new AtomicBoolean(false);
    public static volatile long retryDelayMs = -1L;

    static {
        // The scheduler has one thread, so idle passes run one at a time; the click pool has two
        // threads.
        prewarmExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactorySelector(2));
        clickExecutor = Executors.newScheduledThreadPool(2, new NamedThreadFactory(2));
        // synchronizedSet locks on the wrapper itself, which is the monitor cancelAll synchronizes
        // on to snapshot and clear the set atomically. LinkedHashSet cancels calls in start order.
        activeCalls = Collections.synchronizedSet(new LinkedHashSet());
        prefetchCalls = Collections.synchronizedSet(new LinkedHashSet());
    }

    /**
     * True only while prewarming is enabled and nothing has bumped the generation since the caller
     * captured it. For example, a task that captured 4 sees false once reset has made the
     * generation 5.
     */
    public static boolean isCurrent(long gen) {
        return enabled.get() && generation.get() == gen;
    }

    // Idle work needs no pause in effect; click work needs its epoch (0 means any).
    public static boolean isActive(long gen, long expectedEpoch, boolean enforceIdle) {
        if (isCurrent(gen)) {
            // With the idle flag set the epoch is ignored entirely, so click bookkeeping never
            // cancels idle work; a pause still does.
            if (enforceIdle) return activeCount.get() == 0;
            if (expectedEpoch == 0) return true;
            if (epoch.get() == expectedEpoch) return true;
        }
        return false;
    }

    /**
     * Waits in slices of at most 50 ms and rechecks isActive between them, so cancellation
     * abandons the wait within one slice, with an overall limit of 15 s. It returns true only if
     * the latch opened; a null latch, timeout, staleness or interrupt gives false. For example, 30
     * ms left gives a 30 ms wait, and 0.4 ms left rounds to 0 and is raised to 1 ms.
     */
    public static boolean awaitLatch(CountDownLatch latch, long gen, boolean enforceIdle, long expectedEpoch) {
        if (latch == null) return false;
        long nowNanos = System.nanoTime();
        long deadlineNanos = nowNanos + TimeUnit.MILLISECONDS.toNanos(BACKGROUND_TASK_MAX_DURATION_MS);
        while (isActive(gen, expectedEpoch, enforceIdle)) {
            long remainingNanos = deadlineNanos - System.nanoTime();
            if (remainingNanos <= 0) return false;
            long waitMs = Math.max(1L, Math.min(BACKGROUND_WORK_SLICE_MS, TimeUnit.NANOSECONDS.toMillis(remainingNanos)));
            try {
                if (latch.await(waitMs, TimeUnit.MILLISECONDS)) return true;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the thread's owner still sees
                // the interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts a single URL path segment of 1 to 64 characters made of ASCII letters, digits,
     * underscore, hyphen and dot, excluding exactly "." and "..". Because no slash, query or
     * percent sign can pass, a value can be pasted into a URL path without adding segments. "a..b"
     * is accepted, since only the two exact dot names are rejected.
     */
    public static boolean isSafeName(String str) {
        if (str == null || str.isEmpty() || str.length() > 64 || ".".equals(str) || "..".equals(str))
            return false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.'))
                return false;
        }
        return true;
    }

    /**
     * While the generation is current the writer is finished with true, and if a reset lands
     * during that finish the partial data is discarded afterwards. When the generation is already
     * stale the writer is finished with false and the partial is discarded. A mere pause or a
     * newer click keeps the generation current, so the data is still finished with true.
     */
    public static void commitOrAbort(HostCasStore store, CasCacheEntry entry, CacheEntryWriter writer, long gen) {
        if (isCurrent(gen)) {
            writer.finish(true);
            if (!isCurrent(gen)) store.discardPartial(entry);
        } else {
            writer.finish(false);
            store.discardPartial(entry);
        }
    }

    /**
     * Reads the top-level "size" value as a non-negative integer literal followed by whitespace, a
     * comma, a closing bracket or the end. For example, 1024 gives 1024, while 1.5, -3, "12" or an
     * overflowing number give -1. str must be non-null.
     */
    public static long parseSize(String str) {
        int start = findJsonValue(str, "size");
        if (start < 0 || start >= str.length()) return -1L;

        int end;
        for (end = start; end < str.length(); end++) {
            char c = str.charAt(end);
            if (c < '0' || c > '9') break;
        }
        if (end == start) return -1L;
        if (end < str.length()) {
            char c = str.charAt(end);
            if (!Character.isWhitespace(c) && c != ',' && c != '}' && c != ']') return -1L;
        }
        try {
            return Long.parseLong(str.substring(start, end));
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Returns the string value of the first top-level key equal to key, with escapes decoded. It
     * gives null when the key is absent, its value is not a string, the text does not start with
     * an object, or the JSON is malformed before the key. For example,
     * {"a":{"version":"x"},"version":"1"} yields "1" for "version", because the nested key sits at
     * depth 2.
     */
    public static String findJsonString(String str, String key) {
        if (str == null) return null;
        int len = str.length();
        int i = 0;
        while (i < len && Character.isWhitespace(str.charAt(i))) i++;
        if (i >= len || str.charAt(i) != '{') return null;

        int depth = 0;
        boolean wasComma = false;
        // The first loop only checked the leading brace; the scan restarts from index 0 and skips
        // that whitespace again.
        i = 0;
        while (i < len) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '"') {
                // A string is taken as a key only at depth 1 right after the opening brace or a
                // comma. Value strings are consumed without a builder, so they are skipped rather
                // than copied.
                boolean isKey = depth == 1 && wasComma;
                StringBuilder keyBuilder = isKey ? new StringBuilder() : null;
                i = readJsonString(i + 1, str, keyBuilder);
                if (i < 0) return null;
                if (keyBuilder != null) {
                    while (i < len && Character.isWhitespace(str.charAt(i))) i++;
                    if (i >= len || str.charAt(i) != ':') return null;
                    i++;
                    while (i < len && Character.isWhitespace(str.charAt(i))) i++;
                    if (key.contentEquals(keyBuilder)) {
                        if (i >= len || str.charAt(i) != '"') return null;
                        StringBuilder valueBuilder = new StringBuilder();
                        return readJsonString(i + 1, str, valueBuilder) >= 0 ? valueBuilder.toString() : null;
                    }
                    // Clearing the flag stops the value string that follows the colon from being
                    // taken as another key.
                    wasComma = false;
                }
                continue;
            }
            if (c == '{') {
                depth++;
                if (depth == 1) wasComma = true;
            } else if (c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                // Depth falling to zero means the top-level object closed without the key, so the
                // rest of the text is never scanned.
                if (depth <= 0) return null;
            } else if (c == ',' && depth == 1) {
                wasComma = true;
            }
            i++;
        }
        return null;
    }

    /**
     * Uses the same top-level scan as findJsonString but returns the index of the first
     * non-whitespace character of the matched value, whatever its type. Callers inspect that
     * character: parseSize reads digits, and the asset readers expect '[' or '{'. The result is -1
     * when the key is absent or nothing follows its colon.
     */
    public static int findJsonValue(String str, String key) {
        int len = str.length();
        int i = skipWhitespace(0, str);
        if (i >= len || str.charAt(i) != '{') return -1;

        int depth = 0;
        boolean wasComma = false;
        while (i < len) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '"') {
                boolean isKey = depth == 1 && wasComma;
                StringBuilder keyBuilder = isKey ? new StringBuilder() : null;
                i = readJsonString(i + 1, str, keyBuilder);
                if (i < 0) return -1;
                if (keyBuilder != null) {
                    int colon = skipWhitespace(i, str);
                    if (colon >= len || str.charAt(colon) != ':') return -1;
                    i = skipWhitespace(colon + 1, str);
                    if (key.contentEquals(keyBuilder)) {
                        return i < len ? i : -1;
                    }
                    wasComma = false;
                }
                continue;
            }
            if (c == '{') {
                depth++;
                if (depth == 1) wasComma = true;
            } else if (c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth <= 0) return -1;
            } else if (c == ',' && depth == 1) {
                wasComma = true;
            }
            i++;
        }
        return -1;
    }

    public static int readJsonString(int start, String str, StringBuilder builder) {
        char c;
        int end;
        int pos;
        int len = str.length();
        int i = start;
        while (i < len) {
            c = str.charAt(i++);
            if (c == '"') return i;
            if (c == '\\') {
                if (i >= len) return -1;
                c = str.charAt(i++);
                // The numeric cases are the character codes of the escape letters b, f, n, r, t
                // and u, followed by quote, slash and backslash, as the appended values show.
                switch (c) {
                    case 98:
                        if (builder != null) builder.append('\b');
                        break;
                    case 102:
                        if (builder != null) builder.append('\f');
                        break;
                    case 110:
                        if (builder != null) builder.append('\n');
                        break;
                    case 114:
                        if (builder != null) builder.append('\r');
                        break;
                    case 116:
                        if (builder != null) builder.append('\t');
                        break;
                    case 117:
                        end = i + 4;
                        if (end > len) return -1;
                        try {
                            pos = Integer.parseInt(str.substring(i, end), 16);
                            if (builder != null) builder.append((char) pos);
                            i = end;
                            break;
                        } catch (NumberFormatException e) {
                            return -1;
                        }
                    case 34:
                    case 47:
                    case 92:
                        if (builder != null) builder.append(c);
                        break;
                    default:
                        return -1;
                }
            } else if (builder != null) {
                builder.append(c);
            }
        }
        return -1;
    }

    /**
     * Ensures one URL is cached. It returns 200 when the file is already present or has just been
     * downloaded, the HTTP status for a plain non-200 reply, and -1 for any other failure.
     * outBytes[0] is reset to 0 and then receives the bytes read by downloadOnce, which callers
     * subtract from their budget. Ownership of a fetch is claimed through beginFetch; when that
     * yields no latch, the download proceeds with no coordination.
     */
    public static int fetchCached(HostCasStore cas, String urlStr, Set calls, boolean enforceIdle,
                                  long gen, long expectedEpoch, long maxBytes, long[] outBytes) {
        if (outBytes != null && outBytes.length > 0) outBytes[0] = 0;
        if (!isActive(gen, expectedEpoch, enforceIdle)) return -1;

        CasCacheEntry entry = HostCasStore.identifyRequest("GET", urlStr, null, null, 1);
        if (entry == null) return -1;
        if (cas.existingFile(entry) != null) return 200;

        ReleaseLatch latch = cas.beginFetch(entry);
        if (latch != null && !latch.tracked) {
            // Another download of the same entry is running; wait for it instead.
            return awaitLatch(latch.latch, gen, enforceIdle, expectedEpoch) && cas.existingFile(entry) != null
                    ? 200 : -1;
        }
        CasLockHandle cacheHandle = null;
        try {
            // Rechecks after claiming the fetch, because another fetcher may have finished between
            // the first check and beginFetch.
            if (cas.existingFile(entry) != null) return 200;
            if (entry.kind == 4) {
                // For kind-4 entries an entry lock is also taken. A null handle means it could not
                // be taken, and the result then depends only on whether the file has appeared.
                cacheHandle = (CasLockHandle) cas.tryLockEntry(entry).value;
                if (cacheHandle == null) {
                    return cas.existingFile(entry) != null ? 200 : -1;
                }
                if (cas.existingFile(entry) != null) return 200;
            }
            return downloadOnce(cas, entry, urlStr, calls, enforceIdle, gen, expectedEpoch, true,
                    maxBytes, outBytes);
        } finally {
            // Runs on every exit, including the early 200 returns: the entry lock is closed first,
            // then the fetch latch is released.
            if (cacheHandle != null) {
                cacheHandle.close();
            }
            if (latch != null) {
                latch.release();
            }
        }
    }

    /**
     * Performs one GET into the cache. A kind-4 entry on the first attempt may resume a partial
     * copy with a Range request. It returns 200 after a successful commit, the status of a plain
     * non-200 reply, and -1 for failures, cancellation or size overruns. When a resume is refused,
     * it discards the partial and calls itself once more with allowRetry false. Bytes read are
     * added to the out array on every path that got a response.
     */
    public static int downloadOnce(HostCasStore cas, CasCacheEntry entry, String url, Set calls,
                                   boolean enforceIdle, long gen, long expectedEpoch, boolean allowRetry,
                                   long maxBytes, long[] activeErrorOutAttempted) {
        if (!isActive(gen, expectedEpoch, enforceIdle)) return -1;

        OkHttpClient sharedHttpClient = DradaBexHostNetwork.sharedHttpClient();
        // Resume information is asked for only on the first attempt, so the retry never sends a
        // range.
        CasRangeInfo rangeInfo = (allowRetry && entry.kind == 4) ? cas.getResumeInfo(entry) : null;
        Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder().url(url);
            requestBuilder.get();
            if (rangeInfo != null) {
                String etag = rangeInfo.validator;
                requestBuilder.header("Range", "bytes=" + rangeInfo.offset + "-");
                // If-Range is added only with a non-empty validator; otherwise only Range is sent.
                if (!etag.isEmpty()) {
                    requestBuilder.header("If-Range", etag);
                }
            }
        } catch (Throwable th) {
            return -1;
        }

        Call call = sharedHttpClient.newCall(requestBuilder.build());
        // The call is registered before execute so cancelAll can abort it while it blocks. The
        // recheck right after covers a cancel that ran between the first isActive check and the
        // add.
        calls.add(call);
        if (!isActive(gen, expectedEpoch, enforceIdle)) {
            calls.remove(call);
            call.cancel();
            return -1;
        }

        Response response;
        try {
            response = call.execute();
        } catch (Throwable th) {
            calls.remove(call);
            return -1;
        }

        long totalDownloaded = 0;
        // Writer that still has to be committed or aborted if the transfer fails with an exception.
        CacheEntryWriter entryWriter = null;
        int status = -1;
        boolean retryWithoutRange = false;
        try {
            transfer:
            {
                int responseCode = response.code();
                ResponseBody body = response.body();
                if (body == null || !isActive(gen, expectedEpoch, enforceIdle)) {
                    // A 200 with no body, or any reply after the task went stale, becomes -1;
                    // other codes pass through.
                    status = responseCode == 200 ? -1 : responseCode;
                    break transfer;
                }
                Response networkResponse = response.networkResponse();
                String networkEncoding = networkResponse == null ? null
                        : networkResponse.header("Content-Encoding", null);
                String responseEncoding = response.header("Content-Encoding", null);
                CacheEntryWriter writer;
                // A non-200 reply to a range request can only be a resume: it must be a 206 whose
                // body is not content-encoded and whose Content-Range matches exactly.
                if (rangeInfo != null && responseCode != 200) {
                    boolean identityEncoding = responseEncoding == null || responseEncoding.isEmpty()
                            || "identity".equalsIgnoreCase(responseEncoding.trim());
                    writer = null;
                    if (responseCode == 206 && identityEncoding) {
                        String contentRangeStr = response.header("Content-Range", null);
                        long offset = rangeInfo.offset;
                        long totalLength = rangeInfo.totalLength;
                        // For example, offset 1000 and total length 5000 require "bytes
                        // 1000-4999/5000", compared case-insensitively after trimming. Any other
                        // range, a negative offset or an offset at or past the total rejects the
                        // resume.
                        boolean rangeMatches = contentRangeStr != null && offset >= 0 && totalLength > offset
                                && ("bytes " + offset + "-" + (totalLength - 1) + "/" + totalLength)
                                .equalsIgnoreCase(contentRangeStr.trim());
                        if (rangeMatches) {
                            writer = cas.beginResume(entry, rangeInfo);
                        }
                    }
                    if (writer == null) {
                        // The partial copy cannot be resumed: drop it and retry with a full request.
                        cas.discardPartial(entry);
                        retryWithoutRange = true;
                        break transfer;
                    }
                } else {
                    // Reached for a request without a range, or when a range request got a full
                    // 200 body.
                    if (responseCode != 200) {
                        status = responseCode;
                        break transfer;
                    }
                    // A 200 to a range request replaces the whole body, so the old partial copy is
                    // dropped before writing afresh.
                    if (rangeInfo != null) {
                        cas.discardPartial(entry);
                    }
                    // When the network reply was encoded but the final response carries no
                    // Content-Encoding, the client has decoded the body itself, so its length is
                    // passed on as unknown (-1).
                    long contentLength = (networkEncoding != null && responseEncoding == null)
                            ? -1L : body.contentLength();
                    // A declared length above the cap stops the download before any writer exists,
                    // and the status stays -1. maxBytes 0 means no cap.
                    if (maxBytes > 0 && contentLength > maxBytes) {
                        call.cancel();
                        break transfer;
                    }
                    writer = cas.createDownloadSession(entry, responseEncoding, contentLength, response.header("ETag", null));
                    if (writer == null) {
                        status = -1;
                        break transfer;
                    }
                }

                entryWriter = writer;
                InputStream openStream = body.byteStream();
                byte[] bytes = new byte[FILE_COPY_BUFFER_SIZE];
                while (true) {
                    int read = openStream.read(bytes);
                    // At end of stream, a task that is no longer active hands the writer to
                    // commitOrAbort and keeps status -1. A pause or newer click leaves the
                    // generation current, so the fully read body is still finished with true.
                    if (read < 0) {
                        if (!isActive(gen, expectedEpoch, enforceIdle)) {
                            commitOrAbort(cas, entry, writer, gen);
                            entryWriter = null;
                            break transfer;
                        }
                        // If a reset lands during commit, the committed file is deleted and the
                        // partial discarded, so stale work leaves nothing behind.
                        boolean committed = writer.commit();
                        entryWriter = null;
                        if (isCurrent(gen)) {
                            status = committed ? 200 : -1;
                            break transfer;
                        }
                        if (committed) {
                            cas.entryFile(entry).delete();
                        }
                        cas.discardPartial(entry);
                        break transfer;
                    }
                    // Checked after each read, so cancellation takes effect within one 32 KB
                    // buffer.
                    if (!isActive(gen, expectedEpoch, enforceIdle)) {
                        commitOrAbort(cas, entry, writer, gen);
                        entryWriter = null;
                        call.cancel();
                        break transfer;
                    }
                    if (read > 0) {
                        // For example, with maxBytes 1,000,000, 990,000 already read and a
                        // 32,768-byte read, the read exceeds the remaining 10,000. Setting the
                        // total to the cap makes the caller's budget drop to zero, which ends its
                        // loop.
                        if (maxBytes > 0 && read > maxBytes - totalDownloaded) {
                            totalDownloaded = maxBytes;
                            writer.finish(false);
                            entryWriter = null;
                            call.cancel();
                            break transfer;
                        }
                        totalDownloaded += read;
                        writer.write(read, bytes);
                    }
                }
            }
        } catch (Throwable th) {
            // Closes the response with any close failure added as suppressed, then settles the
            // pending writer. If settling itself throws, that error propagates once the
            // bookkeeping is done; otherwise the result is -1.
            try {
                response.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            if (entryWriter != null) {
                try {
                    commitOrAbort(cas, entry, entryWriter, gen);
                } catch (Throwable th3) {
                    calls.remove(call);
                    if (activeErrorOutAttempted != null && activeErrorOutAttempted.length > 0) {
                        activeErrorOutAttempted[0] += totalDownloaded;
                    }
                    throw th3;
                }
            }
            calls.remove(call);
            if (activeErrorOutAttempted != null && activeErrorOutAttempted.length > 0) {
                activeErrorOutAttempted[0] += totalDownloaded;
            }
            return -1;
        }

        // A failure to close an otherwise finished response still turns the result into -1.
        try {
            response.close();
        } catch (Throwable th) {
            calls.remove(call);
            if (activeErrorOutAttempted != null && activeErrorOutAttempted.length > 0) {
                activeErrorOutAttempted[0] += totalDownloaded;
            }
            return -1;
        }
        calls.remove(call);
        if (activeErrorOutAttempted != null && activeErrorOutAttempted.length > 0) {
            activeErrorOutAttempted[0] += totalDownloaded;
        }
        // Retries only after a refused resume and only if still active. The same out array is
        // passed on, so the bytes of both attempts add up.
        if (retryWithoutRange && allowRetry && isActive(gen, expectedEpoch, enforceIdle)) {
            return downloadOnce(cas, entry, url, calls, enforceIdle, gen, expectedEpoch, false, maxBytes,
                    activeErrorOutAttempted);
        }
        return status;
    }

    /**
     * Ensures the manifest at urlStr is cached and returns its assets_pak flag as read by
     * readAssetsPakFlag, or -1 on failure. It uses the same fetch-latch handshake as fetchCached
     * but takes no entry lock, sends no range and sets no size cap.
     */
    public static int resolveAssetsPak(HostCasStore cas, String urlStr, Set calls, boolean enforceIdle,
                                       long gen, long expectedEpoch) {
        if (!isActive(gen, expectedEpoch, enforceIdle)) return -1;

        CasCacheEntry entry = HostCasStore.identifyRequest("GET", urlStr, null, null, 1);
        if (entry == null) return -1;
        File file2 = cas.existingFile(entry);
        if (file2 != null) return readAssetsPakFlag(file2);

        ReleaseLatch latch = cas.beginFetch(entry);
        if (latch != null && !latch.tracked) {
            if (awaitLatch(latch.latch, gen, enforceIdle, expectedEpoch)) {
                File file = cas.existingFile(entry);
                if (file != null) return readAssetsPakFlag(file);
            }
            return -1;
        }
        try {
            File file = cas.existingFile(entry);
            if (file != null) return readAssetsPakFlag(file);

            OkHttpClient sharedHttpClient = DradaBexHostNetwork.sharedHttpClient();
            Request request;
            try {
                Request.Builder requestBuilder = new Request.Builder().url(urlStr);
                requestBuilder.get();
                request = requestBuilder.build();
            } catch (Throwable th) {
                return -1;
            }

            Call call = sharedHttpClient.newCall(request);
            calls.add(call);
            if (!isActive(gen, expectedEpoch, enforceIdle)) {
                calls.remove(call);
                call.cancel();
                return -1;
            }

            Response response;
            try {
                response = call.execute();
            } catch (Throwable th) {
                calls.remove(call);
                return -1;
            }

            // Writer that still has to be aborted if the transfer fails with an exception.
            CacheEntryWriter pendingWriter = null;
            int result = -1;
            try {
                transfer:
                {
                    ResponseBody body = response.body();
                    if (response.code() != 200 || body == null || !isActive(gen, expectedEpoch, enforceIdle)) {
                        break transfer;
                    }
                    Response networkResponse = response.networkResponse();
                    String networkEncoding = networkResponse == null ? null
                            : networkResponse.header("Content-Encoding", null);
                    String responseEncoding = response.header("Content-Encoding", null);
                    // The same rule as downloadOnce applies to an encoded network reply with no
                    // final Content-Encoding: its length is passed as unknown.
                    CacheEntryWriter entryWriter = cas.createDownloadSession(entry, responseEncoding,
                            (networkEncoding != null && responseEncoding == null) ? -1L : body.contentLength(),
                            response.header("ETag", null));
                    if (entryWriter == null) {
                        break transfer;
                    }
                    boolean finished;
                    pendingWriter = entryWriter;
                    InputStream byteStream = body.byteStream();
                    byte[] bytes = new byte[FILE_COPY_BUFFER_SIZE];
                    while (true) {
                        int read = byteStream.read(bytes);
                        if (read < 0) {
                            // Unlike downloadOnce, inactivity at end of stream always finishes the
                            // writer with false, so a paused task keeps nothing.
                            if (!isActive(gen, expectedEpoch, enforceIdle)) {
                                entryWriter.finish(false);
                                pendingWriter = null;
                                break transfer;
                            }
                            finished = entryWriter.commit();
                            pendingWriter = null;
                            break;
                        }
                        if (!isActive(gen, expectedEpoch, enforceIdle)) {
                            entryWriter.finish(false);
                            pendingWriter = null;
                            call.cancel();
                            break transfer;
                        }
                        if (read > 0) {
                            entryWriter.write(read, bytes);
                        }
                    }
                    // A reset during commit deletes the freshly committed manifest and leaves the
                    // result at -1.
                    if (!isCurrent(gen)) {
                        if (finished) {
                            cas.entryFile(entry).delete();
                        }
                        break transfer;
                    }
                    if (!finished) {
                        break transfer;
                    }
                    File file3 = cas.existingFile(entry);
                    // A committed manifest that cannot be found is reported as flag 0 rather than
                    // as a failure.
                    result = file3 != null ? readAssetsPakFlag(file3) : 0;
                }
            } catch (Throwable th) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                if (pendingWriter != null) {
                    try {
                        pendingWriter.finish(false);
                    } catch (Throwable th3) {
                        calls.remove(call);
                        throw th3;
                    }
                }
                calls.remove(call);
                return -1;
            }
            try {
                response.close();
            } catch (Throwable th) {
                calls.remove(call);
                return -1;
            }
            calls.remove(call);
            return result;
        } finally {
            if (latch != null) {
                latch.release();
            }
        }
    }

    /**
     * Looks for the flag in the first 4 KB and, if the file is longer and the flag is not there,
     * in the last 4 KB. For example, a 10,000-byte file is checked at bytes 0 to 4095 and then
     * 5904 to 9999; the middle is never read. An empty or unreadable file, or a missing flag,
     * gives 0.
     */
    public static int readAssetsPakFlag(File file) {
        byte[] buffer = new byte[4096];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long fileLen = raf.length();
            if (fileLen <= 0) {
                return 0;
            }

            int headLen = (int) Math.min(buffer.length, fileLen);
            raf.readFully(buffer, 0, headLen);
            int headFlag = parseAssetsPakFlag(new String(buffer, 0, headLen, StandardCharsets.UTF_8));
            if (headFlag >= 0) {
                return headFlag;
            }

            if (fileLen <= headLen) {
                return 0;
            }

            // The flag was not near the start; look at the end of the manifest as well.
            long tailStart = Math.max(0L, fileLen - buffer.length);
            int tailLen = (int) (fileLen - tailStart);
            raf.seek(tailStart);
            raf.readFully(buffer, 0, tailLen);
            int tailFlag = parseAssetsPakFlag(new String(buffer, 0, tailLen, StandardCharsets.UTF_8));
            return (tailFlag < 0) ? 0 : tailFlag;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Finds the first quoted assets_pak key and reads its value: true gives 1, false gives 0, and
     * a run of digits gives its integer value. Any other value, or digits too large for an int,
     * gives 0. It returns -1 only when the key, the colon or the value is missing from the text,
     * which tells the caller to try the file's tail.
     */
    public static int parseAssetsPakFlag(String str) {
        int fieldEnd;
        int fieldStart = str.indexOf("\"assets_pak\"");
        if (fieldStart < 0) return -1;

        // 12 is the length of the quoted key, so the colon search starts just past it.
        int colon = str.indexOf(':', fieldStart + 12);
        if (colon < 0) return -1;

        int valueStart = colon + 1;
        while (valueStart < str.length() && Character.isWhitespace(str.charAt(valueStart))) {
            valueStart++;
        }
        if (valueStart >= str.length()) return -1;

        if (str.startsWith("true", valueStart)) return 1;
        if (str.startsWith("false", valueStart)) return 0;

        fieldEnd = valueStart;
        while (fieldEnd < str.length() && Character.isDigit(str.charAt(fieldEnd))) {
            fieldEnd++;
        }
        if (fieldEnd <= valueStart) return 0;
        try {
            return Integer.parseInt(str.substring(valueStart, fieldEnd));
        } catch (NumberFormatException unused) {
            return 0;
        }
    }

    /**
     * Prewarms four sources in a fixed order and returns false as soon as the generation goes
     * stale or a pause begins between them. The last three arguments of each call choose whether
     * the manifest is fetched, whether an archive is downloaded, and whether loose assets are
     * downloaded. On metered networks the third source skips the archive and the fourth stops
     * after its version JSON. It returns true when at least one source succeeded.
     */
    public static boolean prewarmAll(HostCasStore cas, boolean isWifi, long gen) {
        if (!isCurrent(gen)) return false;
        if (activeCount.get() > 0) return false;

        int successCount = prewarmSource(cas, "engine-startup", "stable", true, true, true, gen) ? 1 : 0;
        if (!isCurrent(gen) || activeCount.get() > 0) return false;

        if (prewarmSource(cas, "dradabex-libs", "1.0", true, true, false, gen)) successCount++;
        if (!isCurrent(gen) || activeCount.get() > 0) return false;

        if (prewarmSource(cas, "engine-res", "1.38", true, isWifi, false, gen)) successCount++;
        if (!isCurrent(gen) || activeCount.get() > 0) return false;

        if (prewarmSource(cas, "official-res", "stable", isWifi, false, false, gen)) successCount++;
        if (!isCurrent(gen) || activeCount.get() > 0) return false;

        try {
            Log.i("DradaBexHostPrewarm", "idle_prewarm_done:sources=" + successCount + ",unmetered=" + isWifi);
        } catch (Throwable ignored) {
        }
        return successCount > 0;
    }

    /**
     * Fetches the source's version JSON, parses its version and client fields, then fetches the
     * manifest to read the assets_pak flag. With a nonzero flag it downloads the archive, falling
     * back to assets.7z on 404 or 410. With zero it may download up to 16 loose assets listed in
     * the manifest. Apart from early failures, the result is isCurrent(gen), so individual
     * download failures still count as success.
     */
    public static boolean prewarmSource(HostCasStore cas, String source, String version,
                                        boolean metadataOnly, boolean fullResource, boolean assetsResource,
                                        long gen) {
        if (!isCurrent(gen)) return false;

        // Dividing the clock by 5000 makes the query parameter change every five seconds.
        String url = OFFICIAL_BASE + source + "/" + version + ".json?_t=" + (System.currentTimeMillis() / 5000L);
        Set officialCalls = activeCalls;
        String manifest = fetchText(url, officialCalls, true, gen, 0L);
        if (manifest == null || !isCurrent(gen) || activeCount.get() > 0) return false;

        SessionPair pair = parseManifest(manifest);
        if (pair == null) return false;
        if (!metadataOnly) return true;

        String session = pair.first;
        String manifestUrl = OFFICIAL_BASE + source + "/" + session + "/manifest-" + pair.second + ".json";
        int usePak = resolveAssetsPak(cas, manifestUrl, officialCalls, true, gen, 0L);
        // A failed manifest returns false. A flag that was read but followed by staleness or a
        // pause returns true.
        if (usePak < 0 || !isCurrent(gen) || activeCount.get() > 0) return usePak >= 0;

        if (usePak != 0) {
            if (!fullResource) {
                return true;
            }
            String pakUrl = OFFICIAL_BASE + source + "/" + session + "/assets@android.7z";
            int pakStatus = fetchCached(cas, pakUrl, officialCalls, true, gen, 0L, 0L, null);
            // The plain archive is tried only when the platform-specific one is missing (404 or
            // 410).
            if ((pakStatus == 404 || pakStatus == 410) && isCurrent(gen) && activeCount.get() == 0) {
                fetchCached(cas, OFFICIAL_BASE + source + "/" + session + "/assets.7z",
                        officialCalls, true, gen, 0L, 0L, null);
            }
            return isCurrent(gen);
        }

        if (!assetsResource) return isCurrent(gen);

        CasCacheEntry entry = HostCasStore.identifyRequest("GET", manifestUrl, null, null, 1);
        File manifestFile = entry != null ? cas.existingFile(entry) : null;
        if (manifestFile == null) return isCurrent(gen);

        // Any malformed or oversized entry discards the whole list.
        List<PrefetchEntry> assetEntries = Collections.emptyList();
        if (manifestFile.isFile()) {
            long fileSize = manifestFile.length();
            if (fileSize > 0 && fileSize <= SMALL_RESPONSE_MAX_BYTES) {
                byte[] data = new byte[(int) fileSize];
                boolean complete;
                try (FileInputStream fis = new FileInputStream(manifestFile)) {
                    int bytesRead = 0;
                    while (bytesRead < data.length) {
                        int c = fis.read(data, bytesRead, data.length - bytesRead);
                        if (c < 0) break;
                        bytesRead += c;
                    }
                    complete = bytesRead == data.length;
                } catch (IOException ignored) {
                    complete = false;
                }
                if (complete) {
                    String jsonStr = new String(data, StandardCharsets.UTF_8);
                    int filesVal = findJsonValue(jsonStr, "files");
                    if (filesVal >= 0 && filesVal < jsonStr.length()) {
                        char filesChar = jsonStr.charAt(filesVal);
                        if (filesChar == '[' || filesChar == '{') {
                            int jsonLength = jsonStr.length();
                            ArrayList<PrefetchEntry> parsedEntries = new ArrayList<>();
                            // totalSize is the remaining allowance for declared sizes, starting at
                            // PREWARM_MAX_BYTES. For example, entries of 600,000 and 500,000 bytes
                            // leave 448,576 after the first, the second does not fit, and the
                            // break drops the whole list.
                            long totalSize = PREWARM_MAX_BYTES;
                            int filesValIndex = filesVal + 1;
                            while (filesValIndex < jsonLength) {
                                int firstSkip = skipWhitespace(filesValIndex, jsonStr);
                                if (firstSkip >= jsonLength) break;

                                char firstSkipChar = jsonStr.charAt(firstSkip);
                                // The list is published only when the closing bracket is reached;
                                // every break before that leaves assetEntries empty.
                                if ((filesChar == '[' && firstSkipChar == ']')
                                        || (filesChar == '{' && firstSkipChar == '}')) {
                                    assetEntries = parsedEntries;
                                    break;
                                }

                                // When files is an object, each key is skipped and its value must
                                // itself be an object.
                                if (filesChar == '{') {
                                    if (firstSkipChar != '"') break;
                                    int keyEnd = readJsonString(firstSkip + 1, jsonStr, null);
                                    if (keyEnd < 0) break;

                                    int skip = skipWhitespace(keyEnd, jsonStr);
                                    if (skip >= jsonLength || jsonStr.charAt(skip) != ':') break;
                                    firstSkip = skipWhitespace(skip + 1, jsonStr);
                                    if (firstSkip >= jsonLength) break;

                                    firstSkipChar = jsonStr.charAt(firstSkip);
                                }

                                if (firstSkipChar != '{') break;
                                int objEnd = findObjectEnd(firstSkip, jsonStr);
                                if (objEnd < 0) break;

                                String entryJson = jsonStr.substring(firstSkip, objEnd);
                                String entrySource = findJsonString(entryJson, "source");
                                // Entries with no source or with this source are taken; entries
                                // naming another source are skipped without ending the scan.
                                if (entrySource == null || entrySource.isEmpty() || source.equals(entrySource)) {
                                    String uuid = findJsonString(entryJson, "uuid");
                                    String hash = findJsonString(entryJson, "hash");
                                    String ext = findJsonString(entryJson, "ext");
                                    long entrySize = parseSize(entryJson);
                                    if (uuid == null || hash == null || entrySize < 0) break;
                                    hash = hash.trim().toLowerCase(Locale.ROOT);
                                    ext = ext == null ? "" : ext.trim();
                                    if (!ext.isEmpty() && ext.charAt(0) != '.') ext = "." + ext;
                                    if (hash.length() != 8) break;

                                    if (parsedEntries.size() >= MAX_PREWARM_ASSET_ENTRIES || entrySize > totalSize)
                                        break;
                                    totalSize -= entrySize;
                                    parsedEntries.add(new PrefetchEntry(uuid.trim(), hash, ext));
                                }
                                // Steps past the entry and one optional comma; a missing comma is
                                // not treated as an error.
                                filesValIndex = skipWhitespace(objEnd, jsonStr);
                                if (filesValIndex < jsonLength && jsonStr.charAt(filesValIndex) == ',') {
                                    filesValIndex++;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!assetEntries.isEmpty()) {
            long budget = PREWARM_MAX_TOTAL_BYTES;
            int successCount = 0;
            for (PrefetchEntry assetEntry : assetEntries) {
                // Checked before each asset: staleness, a pause or a spent budget end the loop and
                // skip the remaining entries.
                if (!(budget > 0 && isActive(gen, 0L, true))) return isCurrent(gen);

                String assetUrl = OFFICIAL_BASE + source + "/assets/" + assetEntry.uuid + "-" + assetEntry.hash
                        + assetEntry.ext;
                long[] outBytes = {0L};
                // The budget shrinks by the bytes actually read, including those of downloads that
                // failed.
                int statusCode = fetchCached(cas, assetUrl, officialCalls, true, gen, 0L, budget, outBytes);
                budget = Math.max(0L, budget - outBytes[0]);
                if (statusCode == 200) successCount++;
            }

            if (successCount > 0 && isActive(gen, 0L, true)) {
                try {
                    Log.i("DradaBexHostPrewarm", "idle_prewarm_loose:source=" + source + ",files=" + successCount + "/"
                            + assetEntries.size());
                } catch (Throwable ignored) {
                }
            }
        }
        return isCurrent(gen);
    }

    /**
     * Accepts a version JSON only if its version is a safe path segment and its client is exactly
     * eight hex digits after lowercasing. For example, version " v12 " with client "ABCDEF01"
     * gives the pair ("v12", "abcdef01"), which is used to build the manifest URL.
     */
    public static SessionPair parseManifest(String str) {
        String session;
        String client;
        if (str == null || str.isEmpty()) return null;

        session = findJsonString(str, "version");
        client = findJsonString(str, "client");
        if (session == null || client == null) return null;

        session = session.trim();
        client = client.trim().toLowerCase(Locale.ROOT);
        if (!isSafeName(session) || client.length() != 8) return null;

        for (int i = 0; i < 8; i++) {
            char c = client.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) return null;
        }
        return new SessionPair(session, client, 3);
    }

    /**
     * Parses the click's launch argument and checks the base URL against the allowed schemes and
     * hosts. It then fetches the version JSON and the manifest, and downloads either the asset
     * archive or the loose assets not yet cached. Every network step first rechecks isActive with
     * the captured epoch, so a newer click stops this one.
     */
    public static void prefetchClickUrl(HostCasStore cas, String clickUrl, long gen, long expectedEpoch) {
        if (!isActive(gen, expectedEpoch, false)) return;
        String trimmed = clickUrl == null ? "" : clickUrl.trim();

        // The launch argument is either a JSON object or a list of key=value pairs.
        NativeView extracted = null;
        if (!trimmed.isEmpty()) {
            String baseUrl;
            String queryVersion;
            String queryTag;
            if (trimmed.startsWith("{")) {
                baseUrl = findJsonString(trimmed, "game_url");
                if (baseUrl == null || baseUrl.trim().isEmpty()) {
                    baseUrl = findJsonString(trimmed, "gameUrl");
                }

                queryVersion = findJsonString(trimmed, "game_version");
                if (queryVersion == null || queryVersion.trim().isEmpty()) {
                    queryVersion = findJsonString(trimmed, "version");
                }
                queryTag = findJsonString(trimmed, "tag");
            } else {
                // Splits on commas and whitespace, strips leading dashes and one pair of
                // surrounding quotes, and keeps the last value of each key. For example,
                // --game_url=BASE tag="beta" gives the base BASE and the tag beta.
                String[] argv = trimmed.split("[,\\s]+");
                baseUrl = null;
                queryVersion = null;
                queryTag = null;
                for (String query : argv) {
                    query = query.trim();
                    while (query.startsWith("-")) {
                        query = query.substring(1);
                    }
                    int equal = query.indexOf(61);
                    // A match needs a non-empty key before '=' and a non-empty value after it.
                    if (equal > 0 && equal + 1 < query.length()) {
                        String k = query.substring(0, equal).trim();
                        String v = query.substring(equal + 1).trim();
                        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                            v = v.substring(1, v.length() - 1).trim();
                        }
                        if ("game_url".equals(k) || "gameUrl".equals(k)) {
                            baseUrl = v;
                        } else if ("game_version".equals(k) || "version".equals(k)) {
                            queryVersion = v;
                        } else if ("tag".equals(k)) {
                            queryTag = v;
                        }
                    }
                }
            }
            if (baseUrl != null && !baseUrl.trim().isEmpty()) {
                String gameUrl = trimTrailingSlashes(baseUrl.trim());
                String parsedVersion = queryVersion == null ? "" : queryVersion.trim();
                // A missing or blank tag defaults to "latest".
                String parsedLaunchVersion = (queryTag == null || queryTag.trim().isEmpty())
                        ? "latest" : queryTag.trim();
                extracted = new NativeView(gameUrl, parsedVersion, parsedLaunchVersion, 3, false);
            }
        }

        if (extracted == null) return;

        String base = extracted.gameUrl;
        if (base == null || base.isEmpty()) return;

        // Only loopback over http or the allow-listed https hosts are prefetched.
        try {
            URI uri = URI.create(base);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // URLs carrying user info, a query or a fragment are refused because paths are
            // appended to the base; URI.create failures are caught below.
            if (scheme == null || host == null || uri.getRawUserInfo() != null
                    || uri.getRawQuery() != null || uri.getRawFragment() != null) {
                return;
            }
            String lowerHost = host.toLowerCase(Locale.ROOT);
            if (!"http".equalsIgnoreCase(scheme) || !"127.0.0.1".equals(lowerHost)) {
                // The suffix checks include the leading dot, so only subdomains of the listed
                // domains match, never the bare domains themselves.
                if (!"https".equalsIgnoreCase(scheme)
                        || !(lowerHost.endsWith(".studio.example") || lowerHost.endsWith(".images.example")
                        || lowerHost.endsWith(".portal.example") || lowerHost.endsWith(".games.example"))) {
                    return;
                }
            }
        } catch (Throwable th) {
            return;
        }

        String versionBase = extracted.version;
        String launchVersion = extracted.tag;
        long timestamp = System.currentTimeMillis() / 5000L;
        Set callSet = prefetchCalls;
        String versionJson;
        // An explicit version is tried first as <version>/version.json. Only when that yields no
        // text is <tag>.json tried; a version.json that downloads but fails to parse gets no
        // fallback.
        if (!versionBase.isEmpty() && isSafeName(versionBase)) {
            versionJson = fetchText(base + "/" + versionBase + "/version.json?_t=" + timestamp, callSet, false, gen,
                    expectedEpoch);
        } else {
            versionJson = null;
        }
        SessionPair parsedManifest = parseManifest(
                versionJson == null && isActive(gen, expectedEpoch, false) && isSafeName(launchVersion)
                        ? fetchText(base + "/" + launchVersion + ".json?_t=" + timestamp, callSet, false, gen,
                        expectedEpoch)
                        : versionJson);
        if (parsedManifest == null) return;

        String session = parsedManifest.first;
        if (!isActive(gen, expectedEpoch, false)) return;
        String manifestUrl = base + "/" + session + "/manifest-" + parsedManifest.second + ".json";
        int assetsPak = resolveAssetsPak(cas, manifestUrl, callSet, false, gen, expectedEpoch);
        if (assetsPak < 0 || !isActive(gen, expectedEpoch, false)) return;

        try {
            Log.i(LOG_TAG, "click_prefetch_manifest_ready:assets_pak=" + assetsPak);
        } catch (Throwable ignored) {
        }
        // A positive flag chooses the archive route and returns without looking at loose assets.
        if (assetsPak > 0) {
            int pakStatus = fetchCached(cas, base + "/" + session + "/assets@android.7z", callSet, false, gen,
                    expectedEpoch, 0L, null);
            if ((pakStatus == 404 || pakStatus == 410) && isActive(gen, expectedEpoch, false)) {
                pakStatus = fetchCached(cas, base + "/" + session + "/assets.7z", callSet, false, gen, expectedEpoch,
                        0L, null);
            }
            if (pakStatus == 200 && isActive(gen, expectedEpoch, false)) {
                try {
                    Log.i(LOG_TAG, "click_prefetch_pkg7z_ready");
                } catch (Throwable th2) {
                }
            }
            return;
        }

        CasCacheEntry entry = HostCasStore.identifyRequest("GET", manifestUrl, null, null, 1);
        File manifest = entry != null ? cas.existingFile(entry) : null;
        if (manifest == null) return;
        if (!isActive(gen, expectedEpoch, false)) return;

        List<StringHolder> output = Collections.emptyList();
        if (manifest.isFile() && !base.isEmpty()) {
            long size = manifest.length();
            // Manifests larger than CLICK_METADATA_MAX_BYTES are not parsed, so no loose assets
            // are fetched for them.
            if (size > 0 && size <= CLICK_METADATA_MAX_BYTES) {
                int length = (int) size;
                byte[] data = new byte[length];
                boolean complete;
                try (FileInputStream in = new FileInputStream(manifest)) {
                    int offset = 0;
                    while (offset < length) {
                        int read = in.read(data, offset, length - offset);
                        if (read < 0) break;
                        offset += read;
                    }
                    complete = offset == length;
                } catch (IOException e) {
                    complete = false;
                }
                if (complete) {
                    String json = new String(data, StandardCharsets.UTF_8);
                    String manifestStart = trimTrailingSlashes(base.trim());
                    // Entries of another source live next to this one under the same "/src/" root.
                    int p = manifestStart.indexOf("/src/");
                    // For a base ending in "/src/game1", srcRoot is the base up to "/src" without the final
                    // slash and ownSource is "game1". ownSource is dropped unless it is one safe path segment.
                    String srcRoot = p >= 0 ? manifestStart.substring(0, p + 4) : null;
                    String ownSource = p >= 0 ? manifestStart.substring(p + 5) : null;
                    if (ownSource != null
                            && (ownSource.isEmpty() || ownSource.indexOf('/') >= 0 || !isSafeName(ownSource))) {
                        ownSource = null;
                    }
                    int i = findJsonValue(json, "files");
                    if (i >= 0 && i < json.length()) {
                        char delim = json.charAt(i);
                        if (delim == '[' || delim == '{') {
                            long total = 0;
                            ArrayList<StringHolder> found = new ArrayList<>();
                            Set seen = new LinkedHashSet();
                            int jsonLength = json.length();
                            i++;
                            // Collection ends once 64 entries have been accepted.
                            while (i < jsonLength && found.size() < MAX_ASSET_ENTRIES) {
                                int oi = skipWhitespace(i, json);
                                if (oi >= jsonLength) break;
                                char oc = json.charAt(oi);
                                if ((delim == '[' && oc == ']') || (delim == '{' && oc == '}')) break;

                                if (delim == '{') {
                                    if (oc != '"') break;
                                    int ke = readJsonString(oi + 1, json, null);
                                    if (ke < 0) break;
                                    oi = skipWhitespace(ke, json);
                                    if (oi >= jsonLength || json.charAt(oi) != ':') break;
                                    oi = skipWhitespace(oi + 1, json);
                                    if (oi >= jsonLength) break;
                                    oc = json.charAt(oi);
                                }
                                if (oc != '{') break;
                                int oe = findObjectEnd(oi, json);
                                if (oe < 0) break;

                                String entryJson = json.substring(oi, oe);
                                i = skipWhitespace(oe, json);
                                if (i < jsonLength && json.charAt(i) == ',') i++;

                                // Unlike the idle path, bad entries are skipped one by one instead
                                // of ending the list. An entry is also skipped when it exceeds 1
                                // MiB or would push the declared total past 4 MiB. For example,
                                // with 3.5 MiB taken, a 0.8 MiB entry is skipped, but a later 0.4
                                // MiB entry still fits.
                                long sz = parseSize(entryJson);
                                if (sz < 0 || sz > CLICK_PREFETCH_MAX_BYTES
                                        || sz > CLICK_PREFETCH_MAX_TOTAL_BYTES - total) {
                                    continue;
                                }

                                String uuid = findJsonString(entryJson, "uuid"),
                                        hash = findJsonString(entryJson, "hash");
                                if (uuid == null || hash == null) continue;

                                uuid = uuid.trim();
                                hash = hash.trim().toLowerCase(Locale.ROOT);
                                if (uuid.isEmpty() || hash.length() != 8) continue;

                                String ext = findJsonString(entryJson, "ext");
                                if (ext == null) ext = "";
                                ext = ext.trim();
                                if (!ext.isEmpty() && ext.charAt(0) != '.') ext = '.' + ext;

                                String src = findJsonString(entryJson, "source");
                                if (src == null) src = "";
                                src = src.trim();

                                String u;
                                // An entry naming a different source is fetched from that source's
                                // sibling folder under srcRoot; others come from the base itself.
                                if (!src.isEmpty() && (ownSource == null || !ownSource.equals(src))) {
                                    if (srcRoot == null || !isSafeName(src)) continue;
                                    u = srcRoot + "/" + src + "/assets/" + uuid + "-" + hash + ext;
                                } else {
                                    u = manifestStart + "/assets/" + uuid + "-" + hash + ext;
                                }

                                CasCacheEntry se = HostCasStore.identifyRequest("GET", u, null, null, 1);
                                // Only kind-1 entries are taken; seen drops duplicates by cache
                                // key, and files already cached are neither fetched nor counted
                                // toward the total.
                                if (se != null && se.kind == 1 && seen.add(se.key)
                                        && cas.existingFile(se) == null) {
                                    total += sz;
                                    found.add(new StringHolder(u));
                                }
                            }
                            output = found;
                        }
                    }
                }
            }
        }
        if (!output.isEmpty()) {
            // A second budget counts bytes actually read, separate from the declared sizes checked
            // while collecting.
            long remaining = CLICK_PREFETCH_MAX_TOTAL_BYTES;
            int successCount = 0;
            for (StringHolder holder : output) {
                if (remaining <= 0 || !isActive(gen, expectedEpoch, false)) return;
                long[] outBytes = {0L};
                int status = fetchCached(cas, holder.value, callSet, false, gen, expectedEpoch, remaining, outBytes);
                remaining = Math.max(0L, remaining - outBytes[0]);
                if (status == 200) successCount++;
            }
            if (successCount > 0 && isActive(gen, expectedEpoch, false)) {
                String looseMessage = "click_prefetch_loose_ready:files=" + successCount + "/" + output.size();
                try {
                    Log.i(LOG_TAG, looseMessage);
                } catch (Throwable th11) {
                }
            }
        }
    }

    /**
     * Downloads a small body and returns it as UTF-8 text. It returns null for a non-200 reply, a
     * missing body, staleness at any check, a body over 64 KB, or any error. For example, a body
     * of exactly 65,536 bytes is returned, while 65,537 bytes stops at the read that would cross
     * the cap and gives null.
     */
    public static String fetchText(String urlStr, Set calls, boolean enforceIdle, long gen, long expectedEpoch) {
        if (!isActive(gen, expectedEpoch, enforceIdle)) return null;

        Request request;
        try {
            Request.Builder requestBuilder = new Request.Builder().url(urlStr);
            requestBuilder.get();
            request = requestBuilder.build();
        } catch (Throwable th) {
            return null;
        }

        OkHttpClient client = DradaBexHostNetwork.sharedHttpClient();
        Call call = client.newCall(request);
        calls.add(call);
        // Same register-then-recheck order as downloadOnce, so a concurrent cancelAll cannot miss
        // this call.
        if (!isActive(gen, expectedEpoch, enforceIdle)) {
            calls.remove(call);
            call.cancel();
            return null;
        }

        try {
            Response response = call.execute();
            String result = null;
            try {
                ResponseBody responseBody = response.body();
                if (response.code() == 200 && responseBody != null && isActive(gen, expectedEpoch, enforceIdle)) {
                    InputStream byteStream = responseBody.byteStream();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(512);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = byteStream.read(buffer);
                        if (read < 0) {
                            result = isActive(gen, expectedEpoch, enforceIdle)
                                    ? new String(outputStream.toByteArray(), StandardCharsets.UTF_8)
                                    : null;
                            break;
                        }

                        if (!isActive(gen, expectedEpoch, enforceIdle)) {
                            call.cancel();
                            break;
                        }
                        // Breaking here leaves result null; the response is still closed below.
                        if (outputStream.size() + read > SMALL_RESPONSE_MAX_BYTES) {
                            break;
                        }
                        if (read > 0) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                }
            } catch (Throwable th) {
                try {
                    response.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                // The rethrown error reaches the outer catch, which unregisters the call and
                // returns null; that catch also covers a failing close on the normal path.
                throw th;
            }
            response.close();
            calls.remove(call);
            return result;
        } catch (Throwable th3) {
            calls.remove(call);
            return null;
        }
    }

    /**
     * The snapshot and clear happen under the set's lock, and cancel() runs on each call outside it, so
     * a slow or throwing call does not hold the lock. Failures are ignored.
     */
    public static void cancelAll(Set calls) {
        ArrayList snapshot;
        synchronized (calls) {
            if (calls.isEmpty()) return;
            snapshot = new ArrayList(calls);
            // Clearing inside the lock means a downloader's later remove of the same call finds
            // nothing to remove.
            calls.clear();
        }
        for (Object call : snapshot) {
            try {
                ((Call) call).cancel();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns the first index at or after i that is not whitespace, or the string's length when
     * none is left.
     */
    public static int skipWhitespace(int i, String str) {
        for (int length = str.length(); i < length && Character.isWhitespace(str.charAt(i)); i++) {
        }
        return i;
    }

    /**
     * i must point at an opening brace; the result is the index just past its matching closing
     * brace, or -1. Strings are skipped with readJsonString, so braces inside them do not count,
     * and square brackets are not tracked. For example, {"a":"}"} starting at 0 returns 9.
     */
    public static int findObjectEnd(int i, String str) {
        int length = str.length();
        int depth = 0;
        while (i < length) {
            char charAt = str.charAt(i);
            if (charAt == '"') {
                i = readJsonString(i + 1, str, null);
                if (i < 0) return -1;
            } else {
                if (charAt == '{') {
                    depth++;
                } else if (charAt == '}') {
                    depth--;
                    if (depth == 0) return i + 1;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Removes every trailing slash: "a//" becomes "a", and "///" becomes "". The same string is
     * returned when there is nothing to trim.
     */
    public static String trimTrailingSlashes(String str) {
        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == '/') {
            end--;
        }
        return end == str.length() ? str : str.substring(0, end);
    }
}
