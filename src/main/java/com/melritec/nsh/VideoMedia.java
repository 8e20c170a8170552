/*
 * Supplies the media3 setup behind inline video. A heap-sized memory policy caps sample buffers
 * through a guarded load control; the file also keeps a pool of idle players, one shared bandwidth
 * meter and track-selection rules. A disk cache serves an entry only while an expiry, taken from
 * HTTP caching headers and signed-URL parameters, lies ahead. Playback reads run FreshDataSource
 * over CacheDataSource, with a plain network path as fallback, and a per-pipeline Gate carries
 * each response's verdict. One preload looper owns PreloadState and runs at most one
 * PreCacheHelper, bounded by an IntentQuota and cancelled whenever the run token moves on.
 */
package com.melritec.nsh;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DataSink;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.ContentMetadata;
import androidx.media3.datasource.cache.ContentMetadataMutations;
import androidx.media3.datasource.cache.DefaultContentMetadata;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.upstream.Allocation;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.PlayerIdAwareAllocator;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import unnamed.CodeUtils;
import unnamed.MiscUtils;

/**
 * Holds only static members; the public no-argument constructor adds nothing, and the shared
 * cache, policy, meter, pool and preload fields below are process-wide.
 */
final class VideoMedia {

    /**
     * Lifetime given to a media response whose headers carry no max-age, s-maxage or Expires and
     * whose content type is not one of the document types (ten minutes).
     */
    static final long DEFAULT_MEDIA_FRESHNESS_MS = 600_000L;
    /**
     * Upper bound on any computed freshness (fifteen minutes), so even a max-age of one day yields
     * now plus 900,000 ms.
     */
    static final long MAX_FRESHNESS_MS = 900_000L;
    private static final String TAG = "nsh-video-memory";
    private static final String PRELOAD_TAG = "nsh-video-preload";
    /**
     * Disk budget for the LRU evictor of the SimpleCache: 128 MiB.
     */
    private static final long CACHE_BYTES = 134_217_728L;
    /**
     * A refused allocation is logged only while at least this much heap headroom (1 MiB) remains.
     */
    private static final long LOG_HEADROOM_BYTES = 1_048_576L;

    /**
     * Pool size for idle players; tight or low-RAM devices keep one, others two (see
     * maxIdlePlayers).
     */
    static final int MAX_IDLE_PLAYERS = 2;
    static final int LOW_RAM_IDLE_PLAYERS = 1;

    /**
     * Caps used for muted inline playback unless the lowest rendition is forced; a 1920 by 1920
     * box admits both landscape and portrait 1920 by 1080 video.
     */
    static final int INLINE_MAX_VIDEO_WIDTH = 1920;
    static final int INLINE_MAX_VIDEO_HEIGHT = 1920;
    static final int INLINE_MAX_VIDEO_BITRATE = 10_000_000;

    /**
     * Passed to AdaptiveTrackSelection as the minimum buffered duration before it may switch to a
     * higher quality.
     */
    static final int ABR_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 2_000;

    /**
     * Starting estimates fed to the bandwidth meter per network type before it has measured
     * anything; initialBitrateEstimate picks among them.
     */
    static final long INITIAL_BITRATE_2G_BPS = 600_000L;
    static final long INITIAL_BITRATE_3G_BPS = 1_500_000L;
    static final long INITIAL_BITRATE_5G_BPS = 6_000_000L;
    static final long INITIAL_BITRATE_CELLULAR_BPS = 2_500_000L;
    static final long INITIAL_BITRATE_WIFI_BPS = 10_000_000L;

    /**
     * Playback states reported through playback(...) and stored in Facts; a preload needs its
     * owner PLAYING, and BUFFERING on any live video blocks one.
     */
    static final int PLAYBACK_NONE = 0;
    static final int PLAYBACK_PLAYING = 1;
    static final int PLAYBACK_BUFFERING = 2;
    static final int PLAYBACK_IDLE = 3;

    static final long RELEASE_RACE_WINDOW_MS = 5_000L;

    /**
     * Window for epoch-second values found in URL query parameters; values outside it are ignored
     * rather than taken as expiries.
     */
    private static final long MIN_URL_EXPIRY_EPOCH_SEC = 1_700_000_000L;
    private static final long MAX_URL_EXPIRY_EPOCH_SEC = 4_102_444_800L;
    /**
     * Pattern for x-amz-date values, parsed in GMT; a valid value is exactly 16 characters long.
     */
    private static final String AMZ_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    /**
     * Content-metadata key under which the computed expiry, in epoch milliseconds, is stored for
     * each cache key.
     */
    private static final String META_EXPIRES = "nsh-video-expires";

    /**
     * Each preload intent gets 10 seconds measured on the elapsed-realtime clock, 3 seconds of
     * media from the start, and 8 MiB of network bytes.
     */
    private static final long PRELOAD_DEADLINE_MS = 10_000L;
    private static final long PRELOAD_RANGE_MS = 3_000L;
    private static final long PRELOAD_BYTES = 8L * 1024 * 1024;

    /**
     * Created once in bandwidthMeter(Context) and shared by every player and preload.
     */
    private static volatile BandwidthMeter bandwidthMeter;
    /**
     * Budget of the running preload, if any; start replaces it and stop cancels and clears it.
     */
    private static Budget budget;
    /**
     * cache, cacheFailure and cacheStarted are read and written under CACHE_LOCK; a non-null
     * cacheFailure makes cache() return null even while a SimpleCache is set.
     */
    private static SimpleCache cache;
    private static String cacheFailure;
    private static boolean cacheStarted;
    /**
     * Posted deadline of the running preload; stop removes it so it cannot fire for a later run.
     */
    private static Runnable deadline;
    /**
     * Non-null while a preload runs; lastHelperReleasedAtMs is stamped in stop and read by
     * shouldAbortActiveHelper.
     */
    private static PreCacheHelper helper;
    private static long lastHelperReleasedAtMs;
    /**
     * Built lazily in policy(Context) with double-checked locking on POLICY_LOCK.
     */
    private static volatile MemoryPolicy policy;
    private static volatile boolean policyLogged;
    /**
     * The preloaded item handed to playbackItem, with its source and cache expiry; read and
     * written under PREPARED_LOCK.
     */
    private static long preparedExpiresAt;
    private static MediaItem preparedItem;
    private static String preparedSource;
    /**
     * Highest trim level recorded since the last recovery; 0 means no pressure, and any other
     * value blocks preloading.
     */
    private static volatile int pressure;
    private static int pressureVersion;
    /**
     * Token of the current preload attempt. refresh takes ++run for a new start and stop bumps it
     * again, so a Budget, deadline or listener callback holding an older token sees token != run
     * and does nothing.
     */
    private static volatile long run;

    private static final Object POLICY_LOCK = new Object();
    private static final Object BANDWIDTH_LOCK = new Object();
    /**
     * Idle players, oldest at the head: acquirePlayer takes the newest from the tail, recycling
     * adds at the tail and evicts from the head.
     */
    private static final ArrayDeque<ExoPlayer> IDLE_PLAYERS = new ArrayDeque<>(2);

    /**
     * Sorts formats by picture area, largest first, then by bitrate, highest first.
     */
    static final Comparator<Format> VIDEO_QUALITY_FORMAT_COMPARATOR = VideoMedia::compareFormats;

    /**
     * Registered when policy(Context) builds the first MemoryPolicy. Both trim paths free pooled
     * players and, for severe levels, raise pressure and post refresh so a running preload is
     * stopped on the preload looper.
     */
    private static final ComponentCallbacks2 MEMORY = new ComponentCallbacks2() {
        @Override
        public void onLowMemory() {
            // Treated as the most severe trim level, TRIM_MEMORY_COMPLETE.
            releaseIdlePlayers();
            recordPressure(TRIM_MEMORY_COMPLETE);
            preloader().post(VideoMedia::refresh);
        }

        @Override
        public void onTrimMemory(int level) {
            // RUNNING_LOW and every higher level, UI_HIDDEN included, release the idle player
            // pool.
            if (level >= TRIM_MEMORY_RUNNING_LOW) {
                releaseIdlePlayers();
            }
            // Only RUNNING_LOW, RUNNING_CRITICAL and BACKGROUND or above count as pressure;
            // UI_HIDDEN, for example, frees players here but leaves preloading allowed.
            if (level != TRIM_MEMORY_RUNNING_LOW
                    && level != TRIM_MEMORY_RUNNING_CRITICAL
                    && level < TRIM_MEMORY_BACKGROUND) {
                return;
            }
            recordPressure(level);
            preloader().post(VideoMedia::refresh);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
        }
    };

    /**
     * Tried in order by httpDate; the first pattern that consumes the whole value wins.
     */
    private static final String[] HTTP_DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy",
    };

    private static final OkHttpClient HTTP;
    private static final Object CACHE_LOCK;
    private static final ExecutorService CACHE_EXECUTOR;
    private static final Object PREPARED_LOCK;
    private static final ExecutorService PRELOAD_EXECUTOR;
    private static final PreloadState preloadState;

    static {
        // Base client shared by playback; start derives per-preload clients from it with
        // newBuilder, which keeps its connection pool and redirect settings.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        HTTP = builder.build();
        CACHE_LOCK = new Object();
        // Both executors are single-threaded: at most one cache-opening task runs at a time, and
        // all PreCacheHelper downloads share one worker thread.
        CACHE_EXECUTOR = Executors.newSingleThreadExecutor(
                task -> CodeUtils.newDaemonThread(task, "nsh-video-cache", true));
        PREPARED_LOCK = new Object();
        PRELOAD_EXECUTOR = Executors.newSingleThreadExecutor(
                task -> CodeUtils.newDaemonThread(task, "nsh-video-preload-download", true));
        preloadState = new PreloadState();
    }

    public VideoMedia() {
    }

    /**
     * Derives buffer limits from the app's heap once per process. Tier TIGHT covers low-RAM
     * devices or an effective heap of at most 64 MiB, MODEST up to 128 MiB, ROOMY above; the tier
     * then sets the sample-byte target, hard cap, heap reserve and buffer durations.
     */
    public static final class MemoryPolicy {

        /**
         * Extra slack required on top of the reserve and one allocation before GuardAllocator lets
         * an allocation through.
         */
        static final int SMALL_MARGIN_BYTES = 16 * 1024;

        static final int TIGHT = 0;
        static final int MODEST = 1;
        static final int ROOMY = 2;

        final boolean lowRam;

        final int tier;

        /**
         * Smaller of the runtime's max heap and the memory class; later heap checks also take the
         * minimum with maxMemory at call time.
         */
        final long effectiveHeapBytes;

        final int targetBytes;

        final int hardCapBytes;

        final int reservedHeadroomBytes;

        /**
         * True only for TIGHT; track selection then forces the lowest bitrate.
         */
        final boolean lowestVideoRendition;

        final int minBufferMs;
        final int maxBufferMs;
        final int bufferForPlaybackMs;
        final int bufferForRebufferMs;

        private static final int MiB = 1024 * 1024;
        private static final int KiB = 1 << 10;

        public MemoryPolicy(Context context) {
            Context app = context.getApplicationContext();
            if (app == null) {
                app = context;
            }
            ActivityManager am =
                    (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

            long maxHeap = Runtime.getRuntime().maxMemory();

            // A missing ActivityManager gives 0, which leaves maxHeap at the runtime limit.
            int heapClassMb = am == null ? 0 : am.getMemoryClass();

            if (heapClassMb > 0) {
                // The memory class is in MiB; the long cast keeps large classes from overflowing
                // int.
                maxHeap = Math.min(maxHeap, heapClassMb * (long) MiB);
            }
            boolean lowRam = am != null && am.isLowRamDevice();

            // A low-RAM device is TIGHT whatever its heap; otherwise 48 MiB gives TIGHT, 96 MiB
            // MODEST and 256 MiB ROOMY.
            boolean tight = lowRam || maxHeap <= 64L * MiB;
            boolean modest = maxHeap <= 128L * MiB;
            int tier = tight ? TIGHT : modest ? MODEST : ROOMY;

            this.lowRam = lowRam;
            this.tier = tier;
            this.effectiveHeapBytes = maxHeap;

            // Target is the tier's raw figure, lowered to heap/24 but never below 1 MiB. With 256
            // MiB: raw 8 MiB, 256/24 is about 10.7 MiB, so 8 MiB. With a 36 MiB TIGHT heap: raw 2
            // MiB, 36/24 is 1.5 MiB, so 1.5 MiB.
            long raw = tier == TIGHT
                    ? 2L * MiB
                    : tier == MODEST ? 4L * MiB : 8L * MiB;
            long bySize = Math.max(MiB, maxHeap / 24);
            this.targetBytes = (int) Math.min(raw, bySize);

            // Hard cap is at most twice the target, otherwise the larger of target plus 2 MiB and
            // heap/8. With 256 MiB: min(16, max(10, 32)) gives 16 MiB; with 48 MiB and a 2 MiB
            // target: min(4, max(4, 6)) gives 4 MiB. The int cast holds because twice an 8 MiB
            // target is the ceiling.
            long proportional = maxHeap / 8;
            this.hardCapBytes = (int) Math.min(
                    2L * targetBytes,
                    Math.max(targetBytes + 2L * MiB, proportional));

            // Reserve is heap/8 clamped between 1 and 4 MiB: a 24 MiB heap gives 3 MiB, a 256 MiB
            // heap gives 4 MiB.
            long reserve = 4L * MiB;
            this.reservedHeadroomBytes =
                    (int) Math.min(reserve, Math.max(MiB, proportional));

            this.lowestVideoRendition = tier == TIGHT;

            // TIGHT buffers 0.5 to 2 s and starts after 250 ms; other tiers buffer 1.5 to 5 s and
            // start after 500 ms.
            this.minBufferMs = tier == TIGHT ? 500 : 1500;
            this.maxBufferMs = tier == TIGHT ? 2_000 : 5_000;
            this.bufferForPlaybackMs = tier == TIGHT ? 250 : 500;
            this.bufferForRebufferMs = tier == TIGHT ? 500 : 1_000;
        }

        /**
         * Checked before every preload start and before pressure is cleared. TIGHT never
         * prefetches; otherwise free heap, effective heap minus used, must reach the larger of 16
         * MiB and target plus 8 MiB, which is 16 MiB for every MODEST or ROOMY target since those
         * are at most 8 MiB.
         */
        public boolean prefetchAllowed() {
            if (tier == TIGHT) {
                return false;
            }
            Runtime rt = Runtime.getRuntime();
            long heap = Math.min(effectiveHeapBytes, rt.maxMemory());
            long used = rt.totalMemory() - rt.freeMemory();
            long needed = Math.max(16L * MiB, targetBytes + 8L * MiB);
            return heap - used >= needed;
        }

        public LoadControl loadControl() {
            // This one DefaultAllocator is both the load control's allocator and the byte counter
            // the SampleBudget checks against the cap.
            DefaultAllocator base = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            // The builder requires playback and rebuffer thresholds of at most minBufferMs, and
            // minBufferMs at most maxBufferMs. Both tiers' values satisfy them.
            DefaultLoadControl control = new DefaultLoadControl.Builder().setAllocator(base)
                    .setBufferDurationsMs(minBufferMs, maxBufferMs,
                            bufferForPlaybackMs, bufferForRebufferMs)
                    .setTargetBufferBytes(targetBytes)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .setBackBuffer(0, false)
                    .setPlayerTargetBufferBytes(PlayerId.UNSET.name, 144_179_200)
                    .build();
            // All guards from this control share one SampleBudget over one DefaultAllocator. The
            // cap therefore counts bytes across every player using it.
            return new GuardedLoadControl(control, new SampleBudget(base, this));
        }
    }

    /**
     * Maps a network type code to a starting bitrate. Code 2 and unknown codes depend on
     * unmetered: (2, true) gives 10,000,000 and (2, false) 2,500,000. Codes 5 and 6 share the
     * cellular figure, 9 and 10 the 5G figure, and 3 gets the 2G figure.
     */
    public static long initialBitrateEstimate(int networkType, boolean unmetered) {
        return switch (networkType) {
            case 2 -> unmetered ? INITIAL_BITRATE_WIFI_BPS : INITIAL_BITRATE_CELLULAR_BPS;
            case 3 -> INITIAL_BITRATE_2G_BPS;
            case 4 -> INITIAL_BITRATE_3G_BPS;
            case 5, 6 -> INITIAL_BITRATE_CELLULAR_BPS;
            case 7 -> INITIAL_BITRATE_WIFI_BPS;
            case 9, 10 -> INITIAL_BITRATE_5G_BPS;
            default -> unmetered ? INITIAL_BITRATE_WIFI_BPS : INITIAL_BITRATE_CELLULAR_BPS;
        };
    }

    /**
     * Decides whether the looper-crash handler may tear down the helper. No helper gives false; no
     * earlier release gives true. Otherwise it is true when the last release is at least 5 s old
     * or the clock reading went backwards: released 2 s ago gives false, 6 s ago true.
     */
    public static boolean shouldAbortActiveHelper(boolean hasClient, long nowMs, long releasedAtMs) {
        if (!hasClient) {
            return false;
        }
        if (releasedAtMs <= 0L) {
            return true;
        }
        long elapsed = nowMs - releasedAtMs;
        return elapsed < 0L || elapsed >= 5_000L;
    }

    /**
     * DefaultDataSource routes by URI scheme and uses the shared OkHttp client for http and https
     * sources.
     */
    public static DataSource.Factory upstreamFactory(Context context) {
        return new DefaultDataSource.Factory(context,
                new OkHttpDataSource.Factory(HTTP));
    }

    /**
     * With no session the factory is returned unwrapped, so nothing is counted.
     */
    public static DataSource.Factory networkCountingFactory(DataSource.Factory factory, PlaybackSession session) {
        if (session == null) {
            return factory;
        }
        return () -> new NetworkCountingDataSource(factory.createDataSource(), session);
    }

    public static DataSource.Factory playbackFactory(Context context) {
        return playbackFactory(context, null);
    }

    /**
     * Before the disk cache is ready, or after it failed, playback reads straight from the
     * network; ensureCache begins opening it if that hasn't started, so later calls can get the
     * caching pipeline.
     */
    public static DataSource.Factory playbackFactory(Context context, PlaybackSession session) {
        Cache cache = cache();
        if (cache == null) {
            ensureCache(context);
            return networkCountingFactory(upstreamFactory(context), session);
        }
        return new PlaybackFactory(upstreamFactory(context), cache, session);
    }

    /**
     * A session that saw no bytes still reports network_cold when the caller knows the data came
     * from the network.
     */
    public static String resolveCacheState(PlaybackSession session, boolean fromNetwork) {
        String state = session != null ? session.cacheState() : "unknown";
        return "unknown".equals(state) && fromNetwork ? "network_cold" : state;
    }

    /**
     * State shared by every GuardAllocator of one GuardedLoadControl: the lock that serialises
     * their checks, the allocator whose total is compared with the cap, and two one-time log
     * flags.
     */
    public static final class SampleBudget {

        final Object lock = new Object();
        final DefaultAllocator base;
        final MemoryPolicy limits;

        /**
         * The two refusals are built once and thrown again on each refusal; SampleBudgetException
         * captures no stack trace, so the shared instances carry no stale trace.
         */
        final SampleBudgetException capacity =
                new SampleBudgetException("video sample buffer: hard cap reached");
        final SampleBudgetException headroom =
                new SampleBudgetException("video sample buffer: heap reserve reached");

        boolean tripLogged;

        boolean allocatedLogged;

        public SampleBudget(DefaultAllocator base, MemoryPolicy limits) {
            this.base = base;
            this.limits = limits;
        }
    }

    /**
     * Wraps a player's allocator and refuses a new allocation once the shared byte total or the
     * app's heap headroom would be exceeded; every other call passes straight through.
     */
    public static final class GuardAllocator implements PlayerIdAwareAllocator {

        private final Allocator delegate;
        private final SampleBudget budget;
        private final int length;

        private final int targetBytes;
        private final int hardCapBytes;
        private final int reservedHeadroomBytes;
        private final int tier;

        public GuardAllocator(Allocator delegate, SampleBudget budget) {
            this.delegate = delegate;
            this.budget = budget;
            // Cached once; the cap check adds this segment size to the current total.
            this.length = delegate.getIndividualAllocationLength();
            MemoryPolicy limits = budget.limits;
            this.targetBytes = limits.targetBytes;
            this.hardCapBytes = limits.hardCapBytes;
            this.reservedHeadroomBytes = limits.reservedHeadroomBytes;
            this.tier = limits.tier;
        }

        private void log(boolean trip, String why,
                         int allocatedBytes, long headroom, long heapMax) {
            MemoryPolicy limits = budget.limits;
            StringBuilder sb = new StringBuilder("sample budget ")
                    .append(why)
                    .append(" heap=").append(heapMax)
                    .append(" effectiveHeap=").append(limits.effectiveHeapBytes)
                    .append(" target=").append(targetBytes)
                    .append(" cap=").append(hardCapBytes)
                    .append(" reservedHeadroom=").append(reservedHeadroomBytes)
                    .append(" allocated=").append(allocatedBytes)
                    .append(" headroom=").append(headroom)
                    .append(" tier=").append(tier);
            String line = sb.toString();
            if (trip) {
                Log.w(TAG, line);
            } else {
                Log.i(TAG, line);
            }
        }

        /**
         * Returns, rather than throws, the preallocated exception so allocate can throw it. The
         * first refusal met with at least LOG_HEADROOM_BYTES of headroom is logged once per
         * SampleBudget; later ones stay silent.
         */
        private RuntimeException refuse(
                SampleBudgetException cause, String why,
                int allocatedBytes, long headroom, long heapMax) {
            if (!budget.tripLogged && headroom >= LOG_HEADROOM_BYTES) {
                budget.tripLogged = true;
                log(true, why, allocatedBytes, headroom, heapMax);
            }
            return cause;
        }

        @Override
        public Allocation allocate() {
            // Checks and delegation run under the shared lock so two players cannot both pass the
            // cap check with the same total.
            synchronized (budget.lock) {
                // Read from the shared base allocator, so it counts bytes held by every player of
                // this load control, not only this one.
                int allocatedBytes = budget.base.getTotalBytesAllocated();
                Runtime rt = Runtime.getRuntime();
                long heapMax = rt.maxMemory();
                // Heap is the smaller of the runtime max and the effective heap; headroom can be
                // negative when usage already exceeds it.
                long heap = Math.min(heapMax, budget.limits.effectiveHeapBytes);
                long used = rt.totalMemory() - rt.freeMemory();
                long headroom = heap - used;

                // Example: with a 16 MiB cap and 64 KiB segments, allocation goes on while the
                // total is at most 16 MiB minus 64 KiB and is refused once one more segment would
                // pass 16 MiB.
                if ((long) allocatedBytes + length > (long) hardCapBytes) {
                    throw refuse(budget.capacity, "cap",
                            allocatedBytes, headroom, heapMax);
                }
                // Headroom must cover the reserve, this segment and SMALL_MARGIN_BYTES: with a 4
                // MiB reserve and 64 KiB segments, at least 4 MiB plus 80 KiB must be free.
                if (headroom < (long) reservedHeadroomBytes + length + MemoryPolicy.SMALL_MARGIN_BYTES) {
                    throw refuse(budget.headroom, "headroom",
                            allocatedBytes, headroom, heapMax);
                }
                Allocation allocation = delegate.allocate();
                // The first successful allocation per budget is logged at info level with the
                // total it brings the allocator to.
                if (!budget.allocatedLogged) {
                    budget.allocatedLogged = true;
                    log(false, "allocation", allocatedBytes + length,
                            headroom, heapMax);
                }
                return allocation;
            }
        }

        @Override
        public void trim() {
            delegate.trim();
        }

        @Override
        public void release(Allocator.AllocationNode allocation) {
            delegate.release(allocation);
        }

        @Override
        public void setPlayerId(PlayerId id) {
            if (delegate instanceof PlayerIdAwareAllocator) {
                ((PlayerIdAwareAllocator) delegate).setPlayerId(id);
            }
        }

        @Override
        public void release(Allocation allocation) {
            delegate.release(allocation);
        }

        @Override
        public int getTotalBytesAllocated() {
            return delegate.getTotalBytesAllocated();
        }

        @Override
        public int getIndividualAllocationLength() {
            return length;
        }
    }

    /**
     * Passes writableStackTrace and enableSuppression as false, so no stack is captured, which
     * suits the shared instances thrown repeatedly.
     */
    public static final class SampleBudgetException extends RuntimeException {
        public SampleBudgetException(String message) {
            super(message, null, false, false);
        }
    }

    /**
     * Delegates every decision to the DefaultLoadControl but hands players GuardAllocators instead
     * of the bare allocators, and keeps no back buffer.
     */
    public static final class GuardedLoadControl implements LoadControl {
        private final DefaultLoadControl delegate;
        private final SampleBudget budget;
        private final Map<PlayerId, GuardAllocator> guards = new HashMap<>();

        public GuardedLoadControl(DefaultLoadControl delegate, SampleBudget budget) {
            this.delegate = delegate;
            this.budget = budget;
        }

        @Override
        public Allocator getAllocator(PlayerId id) {
            // One guard per player id. Repeated calls return the same wrapper around a
            // player-id allocator of the load control.
            synchronized (guards) {
                GuardAllocator guard = guards.get(id);
                if (guard == null) {
                    guard = new GuardAllocator(delegate.getAllocator(id), budget);
                    guards.put(id, guard);
                }
                return guard;
            }
        }

        @Override
        public void onPrepared(PlayerId id) {
            delegate.onPrepared(id);
        }

        @Override
        public void onTracksSelected(LoadControl.Parameters parameters, TrackGroupArray trackGroups,
                                     ExoTrackSelection[] selections) {
            delegate.onTracksSelected(parameters, trackGroups, selections);
        }

        @Override
        public void onStopped(PlayerId id) {
            delegate.onStopped(id);
        }

        @Override
        public void onReleased(PlayerId id) {
            delegate.onReleased(id);
        }

        @Override
        public boolean shouldContinueLoading(LoadControl.Parameters parameters
        ) {
            return delegate.shouldContinueLoading(parameters);
        }

        @Override
        public boolean shouldStartPlayback(LoadControl.Parameters parameters
        ) {
            return delegate.shouldStartPlayback(parameters);
        }

        @Override
        public boolean retainBackBufferFromKeyframe(PlayerId id) {
            // Always false, matching the zero back buffer set in MemoryPolicy.loadControl.
            return false;
        }

        @Override
        public long getBackBufferDurationUs(PlayerId id) {
            return delegate.getBackBufferDurationUs(id);
        }

        @Override
        public boolean shouldContinuePreloading(PlayerId id, Timeline timeline,
                                                MediaSource.MediaPeriodId cacheKey,
                                                long bufferedDurationUs) {
            return delegate.shouldContinuePreloading(id, timeline, cacheKey, bufferedDurationUs);
        }
    }

    /**
     * Tracks one preload candidate: the owning host, its source, whether it is foreground, its
     * quota, and which source already finished or failed. It is changed from tasks run on the
     * preload looper.
     */
    public static final class PreloadState {

        /**
         * Compared by identity throughout; a different host object always counts as a new owner.
         */
        Object owner;

        String candidate;

        boolean foreground;

        /**
         * Replaced for every new owner or source, so a changed candidate gets the full byte and
         * time allowance; kept while the same source repeats.
         */
        IntentQuota quota;

        /**
         * Both cleared when the candidate changes. A done source keeps shouldStart false; a failed
         * source keeps wanted false.
         */
        String doneSource;

        String failedSource;

        /**
         * Playback facts per host; weak keys let a host that is otherwise unreachable drop out.
         */
        final Map<Object, Facts> facts = new WeakHashMap<>();

        /**
         * Example: host has live video A playing. Video B reporting IDLE is ignored, B reporting
         * PLAYING or BUFFERING replaces A, and A itself may always update. A report with no view
         * is ignored while another video is live.
         */
        public void recordPlayback(Object owner, Object view, String source, int state,
                                   boolean mutedInline) {
            Facts f = facts.get(owner);
            Object live = f == null || f.video == null ? null : f.video.get();
            // Another live video already reports for this host; only a playing or buffering one may take over.
            if (f != null && live != null && live != view
                    && (view == null || state != PLAYBACK_PLAYING && state != PLAYBACK_BUFFERING)) {
                return;
            }

            if (f == null) {
                f = new Facts();
                facts.put(owner, f);
            }
            // Only a weak reference is kept, so a collected video no longer counts as live.
            f.video = view == null ? null : new WeakReference<>(view);
            f.state = state;
            f.source = source;
            f.mutedInline = mutedInline;
        }

        /**
         * Scans every host: one live buffering video anywhere is enough for wanted to return
         * false.
         */
        public boolean videoBuffering() {
            for (Facts f : facts.values()) {
                if (f.state == PLAYBACK_BUFFERING && f.alive()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true when the host owned the candidate, telling the caller to stop the running
         * helper.
         */
        public boolean cancelHost(Object owner) {
            facts.remove(owner);
            if (owner == this.owner) {
                clearCandidate();
                return true;
            }
            return false;
        }

        /**
         * Returns true when a running preload no longer matches: the owner's candidate was
         * cleared, the owner changed or the source changed. Same owner and source only updates
         * foreground and keeps the quota and done and failed marks. An empty source counts as
         * none.
         */
        public boolean setCandidate(Object owner, String source, boolean foreground) {
            if (source == null || source.isEmpty()) {
                source = null;
            }

            if (source == null) {
                if (owner == this.owner) {
                    clearCandidate();
                    return true;
                }
                return false;
            }
            if (owner != this.owner) {
                this.owner = owner;
                this.candidate = source;
                this.foreground = foreground;
                quota = new IntentQuota();
                doneSource = null;
                failedSource = null;
                return true;
            }
            boolean same = source.equals(candidate);
            candidate = source;
            this.foreground = foreground;
            if (!same) {
                quota = new IntentQuota();
                doneSource = null;
                failedSource = null;
                return true;
            }
            return false;
        }

        /**
         * All must hold to keep or begin a preload: a foreground owner with a source, a ready
         * cache, a quota, the owner playing a different source, the candidate not failed, no
         * buffering anywhere, no pressure and prefetch allowed. refresh stops the helper when this
         * turns false.
         */
        public boolean wanted(boolean cached, boolean noPressure, boolean allowed) {
            Facts f = owner == null ? null : facts.get(owner);
            return owner != null
                    && candidate != null
                    && foreground
                    && cached
                    && quota != null
                    && f != null
                    && f.state == PLAYBACK_PLAYING
                    && !candidate.equals(f.source)
                    && !candidate.equals(failedSource)
                    && !videoBuffering()
                    && noPressure
                    && allowed;
        }

        /**
         * Adds to wanted that no helper is running and the candidate has not already completed.
         */
        public boolean shouldStart(boolean cached, boolean noPressure,
                                   boolean allowed, boolean helperActive) {
            return wanted(cached, noPressure, allowed)
                    && !helperActive
                    && !candidate.equals(doneSource);
        }

        public void clearCandidate() {
            owner = null;
            candidate = null;
            foreground = false;
            quota = null;
            doneSource = null;
            failedSource = null;
        }

        /**
         * Defaults to true when the owner has no facts, so the preload then uses the inline size
         * and bitrate caps.
         */
        public boolean ownerMutedInline() {
            Facts f = owner == null ? null : facts.get(owner);
            return f == null || f.mutedInline;
        }
    }

    public static final class Facts {
        String source;
        WeakReference<Object> video;
        int state = PLAYBACK_NONE;
        /**
         * Defaults describe a host that has reported nothing: no playback state, muted inline.
         */
        boolean mutedInline = true;

        public boolean alive() {
            return video != null && video.get() != null;
        }
    }

    /**
     * Meters one preload run. Each network read must reserve bytes from the intent's quota, and
     * any end (cancel, stale token, deadline, empty quota, unusable response) reports once to the
     * preload looper, which aborts the run if its token is still current. It also tracks live
     * OkHttp calls so cancel can stop them.
     */
    public static final class Budget {
        private final long token;
        private final String source;
        private final IntentQuota quota;

        private final Set<Call> calls = new HashSet<>();
        private boolean reported;
        private volatile boolean canceled;

        public Budget(long token, String source, IntentQuota quota) {
            this.token = token;
            this.source = source;
            this.quota = quota;
        }

        /**
         * Non-positive requests get 0 without checks. Otherwise the run must be current, not
         * canceled and within the quota's deadline, and the quota must grant at least one byte; a
         * failing check cancels, reports and throws.
         */
        public synchronized long reserve(long requested) throws DataSourceException {
            if (requested <= 0) {
                return 0;
            }
            if (canceled
                    || token != run
                    || SystemClock.elapsedRealtime() > quota.deadlineAt()) {
                throw ended();
            }
            long granted = quota.take(requested);
            if (granted <= 0) {
                throw ended();
            }
            return granted;
        }

        public void refund(long unused) {
            quota.giveBack(unused);
        }

        public long freshnessNeeded() {
            return quota.freshnessNeeded();
        }

        public void fail() {
            cancel();
            report();
        }

        /**
         * Sets canceled so later reserves and newly attached calls fail at once, reports, and
         * returns the exception for the caller to throw.
         */
        private DataSourceException ended() {
            canceled = true;
            report();
            return new DataSourceException(
                    new IOException("video preload stopped"),
                    2008);
        }

        /**
         * The reported flag lets at most one abort be posted per Budget, whatever mix of fail and
         * ended triggers it.
         */
        private void report() {
            boolean first;
            synchronized (this) {
                first = !reported;
                reported = true;
            }
            if (first) {
                preloader().post(() -> abort(token, source));
            }
        }

        /**
         * A call that starts after cancel is cancelled at once instead of being tracked, covering
         * calls that begin after cancel took its snapshot.
         */
        public void attach(Call call) {
            boolean cancelNow;
            synchronized (this) {
                cancelNow = canceled;
                if (!cancelNow) {
                    calls.add(call);
                }
            }
            if (cancelNow) {
                call.cancel();
            }
        }

        public void detach(Call call) {
            synchronized (this) {
                calls.remove(call);
            }
        }

        /**
         * Calls are cancelled outside the lock and their errors ignored, so one failing cancel
         * does not stop the rest.
         */
        public void cancel() {
            List<Call> snapshot;
            synchronized (this) {
                canceled = true;
                snapshot = new ArrayList<>(calls);
                calls.clear();
            }
            for (Call call : snapshot) {
                try {
                    call.cancel();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Keeps Budget's set of live calls in step with OkHttp's call start, end and failure events.
     */
    public static final class BudgetEvents extends EventListener {
        private final Budget budget;

        public BudgetEvents(Budget budget) {
            this.budget = budget;
        }

        @Override
        public void callStart(Call call) {
            budget.attach(call);
        }

        @Override
        public void callEnd(Call call) {
            budget.detach(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            budget.detach(call);
        }
    }

    /**
     * Refuses a successful response whose freshness would not outlast the preload, and wraps each
     * body in a BudgetSource so reads draw on the quota.
     */
    public static final class BudgetInterceptor implements Interceptor {
        private final Budget budget;
        private final Cache cache;

        public BudgetInterceptor(Budget budget, Cache cache) {
            this.budget = budget;
            this.cache = cache;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Interceptor.Chain realChain = chain;
            Response response = realChain.proceed(realChain.request());
            ResponseBody body = response.body();
            // An unknown length (-1) still counts as a body; only a declared empty body skips the
            // freshness check.
            long declared = body == null ? 0L : body.contentLength();

            if (response.isSuccessful() && declared != 0L) {
                long now = System.currentTimeMillis();
                // Freshness uses the final response URL, so signed-URL parameters present after a
                // redirect are honoured.
                long fresh = freshUntil(response.headers().toMultimap(),
                        response.request().url().toString(), now);
                // The response must stay fresh at least until the intent's deadline. Example: with
                // 4 s left, max-age=600 passes; no-store yields 0, so fresh minus now is negative
                // and the budget fails.
                if (fresh - now < budget.freshnessNeeded()) {
                    // Only an already-expired response also purges the stored entry; one that is
                    // fresh but too short is refused without touching the cache.
                    if (fresh <= now) {
                        invalidate(cache,
                                realChain.call().request().url().toString());
                    }
                    budget.fail();
                    // The response is closed before throwing so its connection and body are
                    // released.
                    response.close();
                    throw new DataSourceException(new IOException("video preload source is not reusable"),
                            2008);
                }
            }
            if (body == null) {
                return response;
            }
            BudgetSource source = new BudgetSource(
                    body.source(), budget);
            Response.Builder builder = response.newBuilder();
            // Same content type and length as the original, but reads now go through the budget.
            ResponseBody wrapped = ResponseBody.create(
                    body.contentType(), body.contentLength(),
                    Okio.buffer(source));
            builder.body(wrapped);
            return builder.build();
        }
    }

    /**
     * Reserves before each read and hands back whatever the read did not use.
     */
    public static final class BudgetSource extends ForwardingSource {
        private final Budget budget;

        public BudgetSource(Source delegate, Budget budget) {
            super(delegate);
            this.budget = budget;
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            // Example: asked for 8,192 bytes with 5,000 left in the quota, reserve grants 5,000;
            // if 3,000 arrive, 2,000 go back. At end of stream the whole grant is returned. With
            // nothing left, reserve throws and the read fails.
            long granted = budget.reserve(byteCount);
            long read = super.read(sink, granted);
            if (read < 0) {
                budget.refund(granted);
                return read;
            }
            budget.refund(granted - read);
            return read;
        }
    }

    /**
     * Finds the earliest future expiry in a URL's query, in epoch ms, or 0. Decimal expiry
     * parameters are epoch seconds, x-amz-date plus x-amz-expires gives one more candidate, and an
     * 8-digit hex t or wstime counts only when a signature or token parameter marks the URL as
     * signed. Example: ?expires=E&sign=s, with E in range and ahead, returns E times 1000.
     */
    public static long urlExpiryMs(String source, long now) {
        if (source == null || source.isEmpty()) {
            return 0L;
        }
        int separator = source.indexOf('?');
        if (separator < 0 || separator + 1 >= source.length()) {
            return 0L;
        }
        // A fragment after '#' is excluded from the query.
        int span = source.indexOf('#', separator + 1);
        String query = span < 0
                ? source.substring(separator + 1)
                : source.substring(separator + 1, span);
        if (query.isEmpty()) {
            return 0L;
        }
        long earliest = 0L;
        long wsTimeMs = 0L;
        boolean sessionUrl = false;

        long amzExpiresSec = -1L;
        long amzDateMs = 0L;
        for (int position = 0, end = query.length(); position < end; ) {
            int ampersand = query.indexOf('&', position);
            String param = ampersand < 0
                    ? query.substring(position)
                    : query.substring(position, ampersand);
            position = ampersand < 0 ? end : ampersand + 1;
            int equals = param.indexOf('=');
            // Skips parameters with no name, no '=' or nothing after it.
            if (equals <= 0 || equals + 1 >= param.length()) {
                continue;
            }
            // Names are case-insensitive; values are used as written and are not URL-decoded.
            String name = param.substring(0, equals).trim().toLowerCase(Locale.US);
            String value = param.substring(equals + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            if (name.equals("sign")
                    || name.equals("signature")
                    || name.equals("token")
                    || name.equals("auth_key")
                    || name.equals("wssecret")
                    || name.equals("x-amz-signature")) {
                sessionUrl = true;
            }

            if (name.equals("expires")
                    || name.equals("exp")
                    || name.equals("expire")
                    || name.equals("deadline")
                    || name.equals("e")
                    || name.equals("sign_exp")
                    || name.equals("ws_time")) {
                long epochSec = seconds(value);
                // Out-of-range or past values are ignored; among the rest the smallest wins.
                if (epochSec >= MIN_URL_EXPIRY_EPOCH_SEC && epochSec <= MAX_URL_EXPIRY_EPOCH_SEC) {
                    long expiry = epochSec * 1_000L;
                    if (expiry > now && (earliest == 0L || expiry < earliest)) {
                        earliest = expiry;
                    }
                }
            } else if (name.equals("x-amz-date")) {
                amzDateMs = parseAmzDate(value);
            } else if (name.equals("x-amz-expires")) {
                amzExpiresSec = seconds(value);
            } else if ((name.equals("t") || name.equals("wstime")) && value.length() == 8) {
                // Hexadecimal epoch seconds.
                try {
                    long epochSec = Long.parseLong(value, 16);
                    if (epochSec >= MIN_URL_EXPIRY_EPOCH_SEC && epochSec <= MAX_URL_EXPIRY_EPOCH_SEC) {
                        wsTimeMs = epochSec * 1_000L;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Both parts must be present and valid; an x-amz-expires of 0 or an unparsable date yields
        // no candidate.
        if (amzDateMs > 0 && amzExpiresSec > 0) {
            long expiry = amzDateMs + amzExpiresSec * 1_000L;
            if (expiry > now && (earliest == 0L || expiry < earliest)) {
                earliest = expiry;
            }
        }
        // A hex timestamp on an unsigned URL, or one already past, is dropped and the decimal
        // result returned.
        if (!sessionUrl || wsTimeMs <= now) {
            return earliest;
        }

        // Otherwise the hex time competes as one more expiry: with earliest E and hex time H below
        // E, H is returned.
        return earliest == 0L || wsTimeMs < earliest ? wsTimeMs : earliest;
    }

    /**
     * Strict GMT parse of a 16-character value; anything else gives 0.
     */
    private static long parseAmzDate(String value) {
        if (value == null || value.length() != 16) {
            return 0L;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(AMZ_DATE_FORMAT, Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatter.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = formatter.parse(value, position);
            // A partial match, such as trailing characters, counts as failure.
            return parsed == null || position.getIndex() != value.length()
                    ? 0L
                    : parsed.getTime();
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    /**
     * Convenience form with no URL, so no URL expiry can shorten the result.
     */
    public static long freshUntil(Map<String, List<String>> headers) {
        return freshUntil(headers, null, System.currentTimeMillis());
    }

    /**
     * Returns the epoch ms until which a response may be served from cache, or 0 if it must not
     * be. The lifetime comes from max-age, else s-maxage, else Expires, else a default for media
     * types; it is reduced by the response age, capped at MAX_FRESHNESS_MS and cut short by any
     * URL expiry.
     */
    public static long freshUntil(Map<String, List<String>> headers, String source, long now) {
        if (headers == null || headers.isEmpty()) {
            return 0L;
        }
        // Vary: * makes the response uncacheable.
        String vary = header(headers, "vary");
        if (vary != null) {
            for (String field : vary.split(",")) {
                if ("*".equals(field.trim())) {
                    return 0L;
                }
            }
        }

        long seconds = -1L;
        long sharedSeconds = -1L;

        String control = header(headers, "cache-control");
        if (control != null) {
            for (String rawDirective : control.split(",")) {
                String directive = rawDirective.trim().toLowerCase(Locale.US);
                if (directive.isEmpty()) {
                    continue;
                }
                int equals = directive.indexOf('=');
                String name = equals < 0 ? directive : directive.substring(0, equals).trim();
                // no-store or no-cache anywhere, even beside a max-age, makes the response
                // uncacheable.
                if (name.equals("no-store") || name.equals("no-cache")) {
                    return 0L;
                }
                // max-age with no value, an unparsable value or 0 gives 0; repeated values keep
                // the smallest.
                if (name.equals("max-age")) {
                    if (equals < 0) {
                        return 0L;
                    }
                    long parsed = seconds(unquote(directive.substring(equals + 1).trim()));
                    if (parsed <= 0L) {
                        return 0L;
                    }
                    seconds = seconds < 0L ? parsed : Math.min(seconds, parsed);
                } else if (name.equals("s-maxage")) {
                    // s-maxage=0 is accepted here; it only ends the check below when there is no
                    // max-age.
                    if (equals < 0) {
                        return 0L;
                    }
                    long parsed = seconds(unquote(directive.substring(equals + 1).trim()));
                    if (parsed < 0L) {
                        return 0L;
                    }
                    sharedSeconds = sharedSeconds < 0L
                            ? parsed
                            : Math.min(sharedSeconds, parsed);
                }

            }
        } else {
            String pragma = header(headers, "pragma");
            if (pragma != null && pragma.toLowerCase(Locale.US).contains("no-cache")) {
                return 0L;
            }
        }
        // Example: 's-maxage=0' alone returns 0, while 'max-age=60, s-maxage=0' goes on with 60 s.
        if (seconds < 0L && sharedSeconds == 0L) {
            return 0L;
        }
        // Age is the larger of the Age header and the time since Date; a Date in the future adds
        // no age.
        long ageMs = parseAgeMs(header(headers, "age"));
        long date = httpDate(header(headers, "date"));
        long downstreamAgeMs = date > 0L && now > date ? now - date : 0L;

        long lifetime;
        // max-age wins over s-maxage. Example: max-age=3600 with Age: 100 gives 3,500,000 ms,
        // later capped to 900,000.
        if (seconds > 0L || sharedSeconds > 0L) {
            lifetime = (seconds > 0L ? seconds : sharedSeconds) * 1_000L
                    - Math.max(ageMs, downstreamAgeMs);
            if (lifetime <= 0L) {
                return 0L;
            }
        } else {
            // With neither max-age nor a positive s-maxage, Expires decides; an unparsable Expires
            // gives 0. Without Expires, HTML, XHTML, JSON and XML content types get 0 and
            // everything else DEFAULT_MEDIA_FRESHNESS_MS.
            String expires = header(headers, "expires");
            if (expires != null) {
                long until = httpDate(expires);
                if (until <= 0L) {
                    return 0L;
                }
                // With Date, lifetime is Expires minus Date minus age; without Date, Expires minus
                // now minus the Age header.
                lifetime = date > 0L
                        ? until - date - Math.max(ageMs, downstreamAgeMs)
                        : until - now - ageMs;
                if (lifetime <= 0L) {
                    return 0L;
                }
            } else if (isNonMediaContentType(header(headers, "content-type"))) {
                return 0L;
            } else {
                lifetime = DEFAULT_MEDIA_FRESHNESS_MS;
            }
        }

        // Example: a lifetime of 3,500,000 becomes now plus 900,000; a URL expiring in 300 s then
        // lowers it to now plus 300,000.
        long fresh = now + Math.min(lifetime, MAX_FRESHNESS_MS);
        long expiry = urlExpiryMs(source, now);
        if (expiry > now && expiry < fresh) {
            fresh = expiry;
        }
        return fresh > now ? fresh : 0L;
    }

    /**
     * Parameters after ';' are ignored and the comparison is case-insensitive; a missing or empty
     * type counts as media.
     */
    private static boolean isNonMediaContentType(String contentType) {
        if (contentType == null) {
            return false;
        }
        int parameters = contentType.indexOf(';');
        String type = (parameters < 0 ? contentType : contentType.substring(0, parameters))
                .trim()
                .toLowerCase(Locale.US);
        if (type.isEmpty()) {
            return false;
        }
        return type.equals("text/html")
                || type.equals("application/xhtml+xml")
                || type.equals("application/json")
                || type.equals("text/xml")
                || type.equals("application/xml");
    }

    /**
     * Returns epoch ms for the first format that parses the whole trimmed value in GMT, or 0.
     */
    private static long httpDate(String value) {
        if (value == null) {
            return 0L;
        }
        value = value.trim();
        if (value.isEmpty()) {
            return 0L;
        }

        TimeZone gmt = TimeZone.getTimeZone("GMT");
        // A new formatter each time avoids sharing SimpleDateFormat, which is not thread-safe.
        for (String pattern : HTTP_DATE_FORMATS) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(gmt);
                formatter.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date parsed = formatter.parse(value, position);
                if (parsed != null && position.getIndex() == value.length()) {
                    return parsed.getTime();
                }
            } catch (RuntimeException ignored) {
            }
        }
        return 0L;
    }

    /**
     * Joined Age values are split on commas and the largest valid one used; values such as '-5' or
     * 'abc' count as nothing. Example: '30, 90' gives 90,000 ms.
     */
    private static long parseAgeMs(String value) {
        if (value == null) {
            return 0L;
        }

        long seconds = 0L;
        for (String token : value.split(",")) {
            long parsed = seconds(token);
            if (parsed > seconds) {
                seconds = parsed;
            }
        }
        return seconds * 1_000L;
    }

    /**
     * Accepts only plain decimal digits after trimming: '+5', '5s' and an empty string all give
     * -1.
     */
    private static long seconds(String value) {
        if (value == null) {
            return -1L;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return -1L;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c < '0' || c > '9') {
                return -1L;
            }
        }
        long parsed;
        try {
            parsed = Long.parseLong(trimmed);
        } catch (NumberFormatException e) {
            return -1L;
        }
        // Larger values would overflow once converted to milliseconds.
        if (parsed > 9223372036854775L) {
            return -1L;
        }
        return parsed;
    }

    /**
     * Only a value wrapped in double quotes at both ends is passed to MiscUtils.substringTrimmed;
     * anything else is returned as is.
     */
    private static String unquote(String value) {
        if (value.length() >= 2
                && value.charAt(0) == value.charAt(value.length() - 1)
                && value.charAt(0) == '"') {
            return MiscUtils.substringTrimmed(value, 1, 1);
        }
        return value;
    }

    /**
     * The first key matching case-insensitively wins; its values are joined with ', ' so callers
     * that split on commas see every value. An empty list or no key gives null, and null entries
     * are skipped.
     */
    private static String header(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!name.equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            List<String> values = entry.getValue();
            if (values == null || values.isEmpty()) {
                return null;
            }

            StringBuilder joined = new StringBuilder();
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(value);
            }
            return joined.toString();
        }
        return null;
    }

    /**
     * No-op for a null key or non-positive expiry; write errors are swallowed, which leaves the
     * entry looking stale.
     */
    private static void storeExpiry(Cache cache, String source, long expiresAt) {
        if (source == null || expiresAt <= 0) {
            return;
        }
        try {
            ContentMetadataMutations mutation = new ContentMetadataMutations();
            mutation.set(META_EXPIRES, expiresAt);
            cache.applyContentMetadataMutations(source, mutation);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads back the long that storeExpiry wrote; missing metadata or any error reads as 0, which
     * every caller treats as not fresh.
     */
    private static long cachedExpiry(Cache cache, String source) {
        try {
            byte[] stored = cache.getContentMetadata(source).get(META_EXPIRES, (byte[]) null);
            if (stored != null) {
                return ByteBuffer.wrap(stored).getLong();
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    /**
     * Drops the stored expiry plus media3's content-length and redirect metadata, then the cached
     * data, so no stale piece of the entry survives. A storage error goes to noteStorageFault.
     */
    private static void invalidate(Cache cache, String source) {
        try {
            ContentMetadataMutations clear = new ContentMetadataMutations();
            clear.remove(META_EXPIRES);
            clear.remove("exo_len");
            clear.remove("exo_redir");
            cache.applyContentMetadataMutations(source, clear);
            purge(cache, source);
        } catch (Throwable e) {
            noteStorageFault(e);
        }
    }

    /**
     * True when nothing is cached for the key afterwards, a null key included; a failed removal is
     * noted and gives false.
     */
    private static boolean purge(Cache cache, String source) {
        if (source == null) {
            return true;
        }
        try {
            if (cache.getCachedSpans(source).isEmpty()) {
                return true;
            }
            cache.removeResource(source);
            return cache.getCachedSpans(source).isEmpty();
        } catch (Throwable e) {
            noteStorageFault(e);
            return false;
        }
    }

    /**
     * Walks the cause chain to the first IOException or SQLiteException; only such a fault
     * disables the cache. The first recorded name sticks, though each such fault is logged. Other
     * throwables are ignored.
     */
    private static void noteStorageFault(Throwable e) {
        while (e != null) {
            if (!(e instanceof IOException) && !(e instanceof SQLiteException)) {
                e = e.getCause();
                continue;
            }
            String simpleName = e.getClass().getSimpleName();
            synchronized (CACHE_LOCK) {
                if (cacheFailure == null) {
                    cacheFailure = simpleName;
                }
            }
            Log.w("nsh", "video cache unavailable: ".concat(simpleName));
            return;
        }
    }

    /**
     * Matches media3's default cache key (custom key, else URI string), so metadata written here
     * lands on the same entry CacheDataSource uses.
     */
    private static String cacheKeyOf(DataSpec dataSpec) {
        String customKey = dataSpec.key;
        if (customKey != null) {
            return customKey;
        }
        return dataSpec.uri.toString();
    }

    /**
     * Counts bytes read over HTTP into the session; reads from other schemes pass through
     * uncounted.
     */
    public static final class NetworkCountingDataSource implements DataSource {
        private final DataSource delegate;
        private final PlaybackSession session;
        private boolean measured;

        public NetworkCountingDataSource(DataSource delegate, PlaybackSession session) {
            this.delegate = delegate;
            this.session = session;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            delegate.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Counted if either the requested URI or the URI the delegate actually opened is http
            // or https.
            measured = dataSpec != null && isHttp(dataSpec.uri);
            long opened = delegate.open(dataSpec);
            if (!measured && isHttp(delegate.getUri())) {
                measured = true;
            }
            return opened;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = delegate.read(buffer, offset, readLength);
            if (measured && read > 0) {
                session.onNetworkBytesRead(read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return delegate.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return delegate.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            try {
                delegate.close();
            } finally {
                // Reset even if close throws, so the next open starts uncounted.
                measured = false;
            }
        }
    }

    /**
     * Counts every byte it reads as a cache byte; PlaybackFactory places it only on the cache-file
     * read path.
     */
    public static final class CacheCountingDataSource implements DataSource {
        private final DataSource delegate;
        private final PlaybackSession session;

        public CacheCountingDataSource(DataSource delegate, PlaybackSession session) {
            this.delegate = delegate;
            this.session = session;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            delegate.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            return delegate.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int read = delegate.read(buffer, offset, readLength);
            if (read > 0) {
                session.onCachedBytesRead(read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return delegate.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return delegate.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }
    }

    /**
     * Per-playback byte counters, atomic so counting data sources on loader threads and readers of
     * cacheState need no lock.
     */
    public static final class PlaybackSession {

        private final AtomicLong cachedBytes = new AtomicLong();

        private final AtomicLong networkBytes = new AtomicLong();

        public void onCachedBytesRead(long bytes) {
            if (bytes > 0) {
                cachedBytes.addAndGet(bytes);
            }
        }

        public void onNetworkBytesRead(long bytes) {
            if (bytes > 0) {
                networkBytes.addAndGet(bytes);
            }
        }

        public long cachedBytes() {
            return cachedBytes.get();
        }

        public long networkBytes() {
            return networkBytes.get();
        }

        /**
         * Examples: 500 disk bytes and none from network gives disk_preload; network bytes on top
         * give disk_partial; network only gives network_cold; nothing read gives unknown.
         */
        public String cacheState() {

            long disk = cachedBytes.get();
            long network = networkBytes.get();
            if (disk > 0 && network == 0) {
                return "disk_preload";
            }
            if (disk > 0) {
                return "disk_partial";
            }
            if (network > 0) {
                return "network_cold";
            }
            return "unknown";
        }
    }

    /**
     * Builds the playback read pipeline around a fresh-entry-aware cache, optionally counting
     * cache and network bytes into a session.
     */
    public static final class PlaybackFactory implements DataSource.Factory {
        private final DataSource.Factory upstream;
        private final DataSource.Factory cacheRead;
        private final Cache cache;
        private final PlaybackSession session;

        public PlaybackFactory(DataSource.Factory upstream, Cache cache, PlaybackSession session) {
            this(upstream, new FileDataSource.Factory(), cache, session);
        }

        public PlaybackFactory(DataSource.Factory upstream, DataSource.Factory cacheRead,
                               Cache cache, PlaybackSession session) {
            this.upstream = upstream;
            this.cacheRead = cacheRead;
            this.cache = cache;
            this.session = session;
        }

        @Override
        public DataSource createDataSource() {
            // A new Gate per data source, shared by the FreshCache, PolicyDataSource, GatedSink
            // and FreshDataSource built below, so one response's verdict reaches exactly these
            // four.
            Gate gate = new Gate();
            DataSource cacheSource = session == null ? cacheRead.createDataSource()
                    : new CacheCountingDataSource(cacheRead.createDataSource(), session);
            DataSource networkSource = session == null ? upstream.createDataSource()
                    : new NetworkCountingDataSource(upstream.createDataSource(), session);
            // Built separately from networkSource so the plain path has its own upstream instance
            // rather than the one owned by CacheDataSource.
            DataSource plainSource = session == null ? upstream.createDataSource()
                    : new NetworkCountingDataSource(upstream.createDataSource(), session);
            // FLAG_IGNORE_CACHE_ON_ERROR makes CacheDataSource read from upstream once the cache
            // errors; no event listener is passed.
            CacheDataSource caching = new CacheDataSource(new FreshCache(cache, gate),
                    new PolicyDataSource(networkSource, cache, gate), cacheSource,
                    new GatedSink(gate, cache), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
            // FreshDataSource picks between this caching pipeline and the plain network source on
            // each open.
            return new FreshDataSource(cache, caching, plainSource, gate);
        }
    }

    /**
     * Network source for PreCacheHelper downloads: PolicyDataSource without a gate records or
     * drops each response's expiry but gates nothing, matching the gateless FreshCache built in
     * start.
     */
    public static final class PreloadFactory implements DataSource.Factory {

        private final OkHttpDataSource.Factory upstream;
        private final Cache cache;

        public PreloadFactory(OkHttpClient http, Cache cache) {
            this.upstream = new OkHttpDataSource.Factory(http);
            this.cache = cache;
        }

        @Override
        public DataSource createDataSource() {
            OkHttpDataSource network = upstream.createDataSource();
            return new PolicyDataSource(network, cache, null);
        }
    }

    /**
     * Presents entries whose stored expiry has passed, or whose current response was rejected, as
     * empty, so CacheDataSource neither serves nor extends them. Other calls go to the delegate,
     * except that taking a read or write lock first purges a stale entry.
     */
    public static final class FreshCache implements Cache {
        private final Cache delegate;

        private final Gate gate;

        public FreshCache(Cache delegate, Gate gate) {
            this.delegate = delegate;
            this.gate = gate;
        }

        @Override
        public long getUid() {
            return delegate.getUid();
        }

        @Override
        public void release() {
            delegate.release();
        }

        @Override
        public NavigableSet<CacheSpan> addListener(String key, Cache.Listener listener) {
            NavigableSet<CacheSpan> spans = delegate.addListener(key, listener);
            // The listener is still registered on the delegate; only the returned snapshot is
            // hidden.
            return fresh(key) ? spans : new TreeSet<>();
        }

        @Override
        public void removeListener(String key, Cache.Listener listener) {
            delegate.removeListener(key, listener);
        }

        @Override
        public NavigableSet<CacheSpan> getCachedSpans(String key) {
            return fresh(key) ? delegate.getCachedSpans(key) : new TreeSet<>();
        }

        @Override
        public Set<String> getKeys() {
            return delegate.getKeys();
        }

        @Override
        public long getCacheSpace() {
            return delegate.getCacheSpace();
        }

        @Override
        public CacheSpan startReadWrite(String key,
                                         long position,
                                         long length)
                throws InterruptedException, Cache.CacheException {
            check(key);
            return delegate.startReadWrite(key, position, length);
        }

        @Override
        public CacheSpan startReadWriteNonBlocking(String key,
                                                    long position,
                                                    long length)
                throws Cache.CacheException {
            check(key);
            return delegate.startReadWriteNonBlocking(key, position, length);
        }

        @Override
        public File startFile(String key, long position, long maxLength)
                throws Cache.CacheException {
            return delegate.startFile(key, position, maxLength);
        }

        @Override
        public void commitFile(File file, long length)
                throws Cache.CacheException {
            delegate.commitFile(file, length);
        }

        @Override
        public void releaseHoleSpan(CacheSpan holeSpan) {
            delegate.releaseHoleSpan(holeSpan);
        }

        @Override
        public void removeResource(String key) {
            delegate.removeResource(key);
        }

        @Override
        public void removeSpan(CacheSpan span) {
            delegate.removeSpan(span);
        }

        @Override
        public boolean isCached(String key, long position, long length) {
            return fresh(key) && delegate.isCached(key, position, length);
        }

        @Override
        public long getCachedLength(String key, long position, long maxLength) {
            if (!fresh(key)) {
                // A negative result reports an uncached run of that length. Example: maxLength
                // 4,096 on a stale key gives -4,096; an unbounded request (-1) gives
                // -Long.MAX_VALUE.
                long need = maxLength == -1L ? Long.MAX_VALUE : maxLength;
                return -need;
            }
            return delegate.getCachedLength(key, position, maxLength);
        }

        @Override
        public long getCachedBytes(String key, long position, long length) {
            return fresh(key) ? delegate.getCachedBytes(key, position, length) : 0L;
        }

        @Override
        public void applyContentMetadataMutations(String key, ContentMetadataMutations mutations)
                throws Cache.CacheException {

            // Metadata writes from CacheDataSource, such as length or redirect, are dropped unless
            // the current response was accepted for caching; with no gate they always go through.
            if (gate == null || gate.allowed) {
                delegate.applyContentMetadataMutations(key, mutations);
            }
        }

        @Override
        public ContentMetadata getContentMetadata(String key) {
            return fresh(key) ? delegate.getContentMetadata(key) : DefaultContentMetadata.EMPTY;
        }

        /**
         * False when the cache failed, the response on this gate was rejected, the key is null, or
         * the stored expiry is not in the future.
         */
        private boolean fresh(String key) {
            if (!isCacheHealthy()
                    || gate != null && gate.rejected) {
                return false;
            }
            return key != null && cachedExpiry(delegate, key) > System.currentTimeMillis();
        }

        /**
         * Before any read or write lock, a stale entry must be purged. If it cannot be, the
         * Cache.CacheException thrown here is what FreshDataSource treats as a cache problem and falls
         * back on.
         */
        private void check(String key) throws Cache.CacheException {
            if (!isCacheHealthy()) {
                throw new Cache.CacheException("video cache is unavailable");
            }
            if (fresh(key)) {
                return;
            }
            if (!purge(delegate, key)) {
                throw new Cache.CacheException(
                        "a stale video cache entry cannot be dropped");
            }
        }
    }

    /**
     * Writes into the cache only when the gate accepted the response that the current open belongs
     * to.
     */
    public static final class GatedSink implements DataSink {
        private final Gate gate;

        private final DataSink cache;

        private boolean opened;

        public GatedSink(Gate gate, Cache upstream) {
            this.gate = gate;
            this.cache = new CacheDataSink(
                    Objects.requireNonNull(upstream), CacheDataSink.DEFAULT_FRAGMENT_SIZE);
        }

        @Override
        public void open(DataSpec dataSpec) throws IOException {
            // PolicyDataSource set the gate when the upstream opened, and a tee opens its sink
            // after its upstream, so a rejected response or an unhealthy cache writes nothing.
            opened = gate.allowed;
            if (opened) {
                cache.open(dataSpec);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            if (opened) {
                cache.write(buffer, offset, length);
            }
        }

        @Override
        public void close() throws IOException {
            if (!opened) {
                return;
            }
            opened = false;
            cache.close();
        }
    }

    /**
     * Wraps the upstream so that each open records the response's expiry in the cache or
     * invalidates the entry, and sets the gate when there is one.
     */
    public static final class PolicyDataSource implements DataSource {
        private final DataSource upstream;

        private final Cache cache;

        private final Gate gate;

        public PolicyDataSource(DataSource upstream, Cache cache, Gate gate) {
            this.upstream = upstream;
            this.cache = cache;
            this.gate = gate;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            upstream.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Opened first so the response headers and final URI exist before deciding reuse.
            long opened = upstream.open(dataSpec);
            // Expiry is stored under the request's cache key but computed from the final URI,
            // which may carry signing parameters after a redirect.
            String key = cacheKeyOf(dataSpec);
            Uri uri = upstream.getUri() == null ? dataSpec.uri : upstream.getUri();
            long now = System.currentTimeMillis();
            // A non-http source gets expiry 0, so it is invalidated and, with a gate, marked
            // rejected.
            long expiry = isHttp(uri)
                    ? freshUntil(upstream.getResponseHeaders(), uri.toString(), now)
                    : 0L;
            boolean reusable = expiry > now;
            if (reusable) {
                storeExpiry(cache, key, expiry);
            } else {
                invalidate(cache, key);
            }
            if (gate != null) {
                // allowed needs a reusable response and a healthy cache; rejected follows
                // reusability alone, so an unhealthy cache blocks writes without marking the
                // response rejected.
                gate.allowed = reusable && isCacheHealthy();
                gate.rejected = !reusable;
            }
            return opened;
        }

        @Override
        public int read(byte[] target, int offset, int length)
                throws IOException {
            return upstream.read(target, offset, length);
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return upstream.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }

    /**
     * Chooses per open between the caching pipeline and a plain network source, and falls back
     * once from the former to the latter when the cache itself fails, resuming where reading
     * stopped.
     */
    public static final class FreshDataSource implements DataSource {
        private final Cache cache;
        private final DataSource cached;
        private final DataSource plain;

        private final Gate gate;
        private DataSource current;

        private DataSpec spec;
        private long consumed;
        private boolean fellBack;

        public FreshDataSource(Cache cache, DataSource cached,
                               DataSource plain, Gate gate) {
            this.cache = cache;
            this.cached = cached;
            this.plain = plain;
            this.gate = gate;
            this.current = cached;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Per-open state, the gate included, is reset so a previous response's verdict never
            // carries over.
            spec = dataSpec;
            consumed = 0L;
            fellBack = false;
            if (gate != null) {
                gate.reset();
            }
            // useCache is true for a fresh entry or when a stale one was purged, in which case the
            // caching path refetches and rewrites it; a stale entry that cannot be removed sends
            // the read to the plain source.
            boolean fresh = useCache(cacheKeyOf(dataSpec));
            current = fresh ? cached : plain;
            try {
                return current.open(dataSpec);
            } catch (IOException e) {
                // An open failure falls back from offset 0.
                return fallback(e, 0L);
            }
        }

        @Override
        public int read(byte[] target, int offset, int length)
                throws IOException {
            try {
                int n = current.read(target, offset, length);
                if (n > 0) {
                    consumed += n;
                }
                return n;
            } catch (IOException e) {
                // After a mid-stream cache failure, the plain path reopens at the bytes already
                // delivered and the same read is retried there; a second failure propagates.
                fallback(e, consumed);
                int n = current.read(target, offset, length);
                if (n > 0) {
                    consumed += n;
                }
                return n;
            }
        }

        // Switches once from the cached path to the plain network path, resuming at the given offset.
        private long fallback(IOException e, long resume) throws IOException {
            // Falls back at most once per open, only from the caching path, only for an
            // Cache.CacheException or FileDataSource.FileDataSourceException somewhere in the cause chain, and only for
            // http or https sources. Any other failure is rethrown unchanged.
            if (current != cached || fellBack
                    || !cacheProblem(e) || !isHttp(spec.uri)) {
                throw e;
            }
            fellBack = true;
            try {
                cached.close();
            } catch (Throwable ignored) {
            }
            current = plain;
            // Example: a spec at position 1,000 with length 5,000 and 2,000 consumed resumes with
            // subrange(2,000, 3,000), position 3,000; an unbounded length stays unbounded.
            DataSpec retry = resume <= 0L
                    ? spec
                    : spec.subrange(resume,
                    spec.length == -1L ? -1L : spec.length - resume);
            return plain.open(retry);
        }

        /**
         * Looks through the whole cause chain, so a cache error wrapped in another IOException
         * still qualifies.
         */
        private static boolean cacheProblem(IOException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Cache.CacheException
                        || t instanceof FileDataSource.FileDataSourceException) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for an entry with a future expiry, or when nothing stale remains for the key after
         * purge.
         */
        private boolean useCache(String key) {
            if (cachedExpiry(cache, key) > System.currentTimeMillis()) {
                return true;
            }
            return purge(cache, key);
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            // Registered on both paths so transfer events keep flowing after a fallback.
            cached.addTransferListener(transferListener);
            plain.addTransferListener(transferListener);
        }

        @Override
        public Uri getUri() {
            return current.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return current.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            try {
                current.close();
            } finally {
                // The gate is cleared even when close throws.
                if (gate != null) {
                    gate.reset();
                }
            }
        }
    }

    /**
     * Per-pipeline verdict on the current response, written by PolicyDataSource and read by
     * FreshCache and GatedSink; both flags false means nothing has been decided since the last
     * reset.
     */
    public static final class Gate {
        boolean allowed;

        boolean rejected;

        public void reset() {
            allowed = false;
            rejected = false;
        }

    }

    /**
     * Receives each RuntimeException that runResilientLooper catches.
     */
    public interface LoopErrorHandler {
        void onError(RuntimeException e);
    }

    /**
     * Reruns the runnable after each RuntimeException, reporting it first, and stops once it
     * returns normally or the thread is interrupted. With Looper.loop this keeps the preload
     * looper alive after a posted task throws; an Error still ends it.
     */
    public static void runResilientLooper(Runnable runnable, LoopErrorHandler handler) {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                if (handler != null) {
                    handler.onError(e);
                }
                continue;
            }
            break;
        }
    }

    /**
     * Daemon thread that prepares a Looper, publishes it and runs it through runResilientLooper.
     */
    public static final class PreloadThread extends Thread {

        public static final int DEFAULT_PRIORITY = 0;
        private final Object lock = new Object();
        private Looper looper;

        public PreloadThread() {
            super("nsh-video-preload");
            setDaemon(true);
        }

        /**
         * Blocks until run has prepared the looper. Interrupts are deferred, not lost: the flag is
         * restored once the wait ends.
         */
        public Looper awaitLooper() {
            synchronized (lock) {
                boolean interrupted = false;
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return looper;
            }
        }

        @Override
        public void run() {
            // Prepared and published before looping so awaitLooper can return.
            Looper.prepare();

            Looper current = Looper.myLooper();
            synchronized (lock) {
                this.looper = current;
                lock.notifyAll();
            }
            runResilientLooper(Looper::loop, VideoMedia::onPreloadLooperRuntimeException);
        }
    }

    /**
     * Holder class: the thread starts on first use, which preloader triggers, and class
     * initialisation waits for the looper, so handler is never built on a null looper.
     */
    public static final class Preload {
        static final PreloadThread thread;
        static final Looper looper;
        static final Handler handler;

        static {
            thread = new PreloadThread();
            thread.start();
            looper = thread.awaitLooper();
            handler = new Handler(looper);
        }

        private Preload() {
        }
    }

    private static Handler preloader() {
        return Preload.handler;
    }

    /**
     * After a task on the preload looper throws, a helper that is running and not freshly released
     * is stopped and its candidate marked failed, so refresh does not start the same source again.
     */
    private static void onPreloadLooperRuntimeException(RuntimeException e) {
        try {
            Log.w(PRELOAD_TAG, "preload looper recovered from ".concat(e.getClass().getSimpleName()));
        } catch (Throwable ignored) {
        }
        if (shouldAbortActiveHelper(helper != null, SystemClock.elapsedRealtime(), lastHelperReleasedAtMs)) {
            PreloadState state = preloadState;
            String candidate = state.candidate;
            stop();
            if (candidate != null) {
                state.failedSource = candidate;
            }
        }
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        if (app != null) {
            return app;
        }
        return context;
    }

    /**
     * Lazy and double-checked through the volatile field; the first call also registers MEMORY, so
     * memory callbacks start only once something asks for the policy.
     */
    private static MemoryPolicy policy(Context context) {
        MemoryPolicy current = policy;
        if (current != null) {
            return current;
        }
        synchronized (POLICY_LOCK) {
            if (policy == null) {
                policy = new MemoryPolicy(context);
                // Registered on the application context when there is one, falling back to the
                // given context.
                Context app = context.getApplicationContext();
                (app != null ? app : context).registerComponentCallbacks(MEMORY);
            }
            return policy;
        }
    }

    /**
     * Each call builds a new load control with its own SampleBudget; only players sharing one
     * instance share a cap.
     */
    public static LoadControl loadControl(Context context) {
        MemoryPolicy policy = policy(context);
        logPolicy(policy);
        return policy.loadControl();
    }

    /**
     * Logs the policy description once per process.
     */
    private static void logPolicy(MemoryPolicy policy) {
        if (policyLogged) {
            return;
        }
        policyLogged = true;
        Log.i(TAG, "policy " + describe(policy));
    }

    private static String describe(MemoryPolicy policy) {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long used = rt.totalMemory() - rt.freeMemory();
        long effectiveHeapBytes = policy.effectiveHeapBytes;
        long headroom = Math.max(0L, Math.min(maxMemory, effectiveHeapBytes) - used);
        int forceLowest = policy.lowestVideoRendition ? 1 : 0;
        return new StringBuilder("heap=").append(maxMemory)
                .append(" effectiveHeap=").append(effectiveHeapBytes)
                .append(" used=").append(used)
                .append(" headroom=").append(headroom)
                .append(" target=").append(policy.targetBytes)
                .append(" hardCap=").append(policy.hardCapBytes)
                .append(" reservedHeadroom=").append(policy.reservedHeadroomBytes)
                .append(" tier=").append(policy.tier)
                .append(" forceLowestBitrate=").append(forceLowest)
                .toString();
    }

    public static String memoryDiagnostics(Context context) {
        return describe(policy(context));
    }

    public static boolean lowestVideoRendition(Context context) {
        return policy(context).lowestVideoRendition;
    }

    /**
     * Keeps the highest level seen and bumps the version so an in-flight recoverPressure can tell
     * that a new signal arrived.
     */
    private static void recordPressure(int level) {
        synchronized (POLICY_LOCK) {
            pressure = Math.max(pressure, level);
            pressureVersion++;
        }
    }

    /**
     * Clears pressure when a foreground candidate appears, but only if the heap permits prefetch,
     * the system reports no low-memory state, no new trim arrived since the version was sampled,
     * and the candidate is still foreground. The ActivityManager query runs outside the lock.
     */
    private static void recoverPressure(NshView view) {
        if (pressure == 0) {
            return;
        }
        Context context = appContext(view.getContext());
        MemoryPolicy policy = policy(context);
        if (!policy.prefetchAllowed()) {
            return;
        }
        int version;
        synchronized (POLICY_LOCK) {
            version = pressureVersion;
        }
        ActivityManager.MemoryInfo info;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return;
            }
            info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
        } catch (Throwable e) {
            return;
        }
        if (info.lowMemory) {
            return;
        }
        synchronized (POLICY_LOCK) {
            // Only clear pressure if no new trim signal arrived meanwhile.
            if (pressure == 0 || version != pressureVersion) {
                return;
            }
            if (!preloadState.foreground || !policy.prefetchAllowed()) {
                return;
            }
            pressure = 0;
            pressureVersion++;
        }
    }

    /**
     * One DefaultBandwidthMeter per process, built on first use with per-network starting
     * estimates.
     */
    public static BandwidthMeter bandwidthMeter(Context context) {
        BandwidthMeter meter = bandwidthMeter;
        if (meter != null) {
            return meter;
        }
        synchronized (BANDWIDTH_LOCK) {
            if (bandwidthMeter == null) {
                Context app = appContext(context);
                // Marks entries whose estimate comes from initialBitrateEstimate. It is compared
                // by reference, which matches because each such entry holds this same boxed
                // instance; a separately boxed equal value would not match.
                Long unset = -9223372036854775807L;
                Context meterContext = app == null ? null : app.getApplicationContext();
                HashMap<Integer, Long> estimates = new HashMap<>(8);
                // Code 0 gets a fixed 1,000,000 rather than a computed estimate.
                estimates.put(0, 1_000_000L);
                estimates.put(2, unset);
                estimates.put(3, unset);
                estimates.put(4, unset);
                estimates.put(5, unset);
                estimates.put(10, unset);
                estimates.put(9, unset);
                estimates.put(7, unset);
                DefaultBandwidthMeter.Builder meterBuilder = new DefaultBandwidthMeter.Builder(meterContext);
                // Measured once at creation; the unmetered choice for code 2 is not revisited
                // afterwards.
                boolean unmetered = isUnmeteredWifiOrEthernet(app);
                for (Map.Entry<Integer, Long> estimate : estimates.entrySet()) {
                    meterBuilder.setInitialBitrateEstimate(estimate.getKey(), estimate.getValue() != unset
                            ? estimate.getValue() : initialBitrateEstimate(estimate.getKey(), unmetered));
                }
                bandwidthMeter = meterBuilder.build();
            }
            return bandwidthMeter;
        }
    }

    /**
     * Ethernet counts as unmetered, Wi-Fi only with NOT_METERED; no network, missing capabilities
     * or any error give false.
     */
    private static boolean isUnmeteredWifiOrEthernet(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Adaptive selection that needs 2 s of buffer before raising quality; the other thresholds
     * keep media3's defaults.
     */
    private static DefaultTrackSelector trackSelector(Context context) {
        AdaptiveTrackSelection.Factory adaptive = new AdaptiveTrackSelection.Factory(ABR_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION);
        return new DefaultTrackSelector(context, adaptive);
    }

    /**
     * Returns the same parameters object when the limits already match, so callers can skip a
     * rebuild; otherwise rebuilds through configureTrackSelection. Track type 1 is the one
     * audioDisabled toggles.
     */
    public static TrackSelectionParameters applyTrackSelection(TrackSelectionParameters parameters, boolean lowest,
                                                boolean mutedInline, boolean audioDisabled) {
        // Caps apply only to muted inline playback that is not forced lowest: (lowest false, muted
        // true) gives 1920 by 1920 and 10,000,000; any other pair lifts them.
        int maxWidth = !lowest && mutedInline ? INLINE_MAX_VIDEO_WIDTH : Integer.MAX_VALUE;
        int maxHeight = lowest || !mutedInline ? Integer.MAX_VALUE : INLINE_MAX_VIDEO_HEIGHT;
        int maxBitrate = !lowest && mutedInline ? INLINE_MAX_VIDEO_BITRATE : Integer.MAX_VALUE;
        boolean audioOff = parameters.disabledTrackTypes.contains(1);
        if (parameters.maxVideoWidth == maxWidth && parameters.maxVideoHeight == maxHeight
                && parameters.maxVideoBitrate == maxBitrate && parameters.forceLowestBitrate == lowest
                && audioOff == audioDisabled) {
            return parameters;
        }
        return configureTrackSelection(parameters.buildUpon(), lowest, mutedInline, audioDisabled);
    }

    /**
     * Clears earlier size, bitrate and force-lowest settings first, so switching modes never
     * leaves an old cap behind.
     */
    public static TrackSelectionParameters configureTrackSelection(TrackSelectionParameters.Builder builder, boolean lowest,
                                                    boolean mutedInline, boolean audioDisabled) {
        builder.clearVideoSizeConstraints().setMaxVideoBitrate(Integer.MAX_VALUE)
                .setForceLowestBitrate(false).setTrackTypeDisabled(1, audioDisabled);
        if (lowest) {
            builder.setForceLowestBitrate(true);
        } else if (mutedInline) {
            builder.setMaxVideoSize(INLINE_MAX_VIDEO_WIDTH, INLINE_MAX_VIDEO_HEIGHT)
                    .setMaxVideoBitrate(INLINE_MAX_VIDEO_BITRATE);
        }
        return builder.build();
    }

    /**
     * Parameters for the preload helper: forced lowest when the policy says so, otherwise the
     * highest supported bitrate under a cap from the inline limit and the bandwidth estimate.
     */
    public static TrackSelectionParameters preloadTrackSelectionParameters(TrackSelectionParameters parameters, boolean lowest,
                                                            boolean mutedInline, long bitrateEstimate) {
        TrackSelectionParameters.Builder base = parameters.buildUpon().clearVideoSizeConstraints();
        int maxBitrate = Integer.MAX_VALUE;
        // Audio stays enabled for preload regardless of the playback setting.
        TrackSelectionParameters.Builder builder = base.setMaxVideoBitrate(Integer.MAX_VALUE).setForceLowestBitrate(false)
                .setForceHighestSupportedBitrate(false).setTrackTypeDisabled(1, false);
        if (lowest) {
            builder.setForceLowestBitrate(true);
            return builder.build();
        }
        if (mutedInline) {
            maxBitrate = INLINE_MAX_VIDEO_BITRATE;
        }
        if (mutedInline) {
            builder.setMaxVideoSize(INLINE_MAX_VIDEO_WIDTH, INLINE_MAX_VIDEO_HEIGHT);
        }
        // Example: an estimate of 6,000,000 gives a 4,200,000 cap; inline with 20,000,000 gives
        // 14,000,000, which is not below 10,000,000, so the inline cap stays.
        if (bitrateEstimate > 0L && bitrateEstimate != -1L) {
            // Leave margin below the measured bandwidth.
            long budgeted = (long) (bitrateEstimate * 0.7F);
            if (budgeted > 0L && budgeted < maxBitrate) {
                // Clamped into 1 to Integer.MAX_VALUE before the int cast.
                maxBitrate = (int) Math.max(1L, Math.min(2147483647L, budgeted));
            }
        }
        // Within the cap the highest supported bitrate is forced instead of adapting.
        builder.setMaxVideoBitrate(maxBitrate).setForceHighestSupportedBitrate(true);
        return builder.build();
    }

    /**
     * Tries the format first; returns h264, hevc, av1, other or null.
     */
    public static String resolveCodec(Format format, Tracks tracks) {
        String codec = resolveCodec(format);
        if (codec != null) {
            return codec;
        }
        // Without a codec on the format, the first selected track of the first video group with a
        // selection is used.
        if (tracks != null) {
            java.util.ListIterator<Tracks.Group> groups = tracks.getGroups().listIterator(0);
            while (groups.hasNext()) {
                Tracks.Group group = groups.next();
                TrackGroup trackGroup = group.getMediaTrackGroup();
                if (trackGroup.type == C.TRACK_TYPE_VIDEO) {
                    int length = group.length;
                    for (int i = 0; i < length; i++) {
                        if (group.isTrackSelected(i)) {
                            for (int track = 0; track < group.length; track++) {
                                if (group.isTrackSelected(track)) {
                                    String trackCodec = resolveCodec(group.getTrackFormat(track));
                                    if (trackCodec != null) {
                                        return trackCodec;
                                    }
                                }
                            }
                            // If none of this group's selected tracks yields a codec, the break
                            // moves on to the next video group.
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps a format to h264, hevc, av1 or other from its MIME type, then its codecs string;
     * containers and unknown formats give null.
     */
    public static String resolveCodec(Format format) {
        if (format == null) {
            return null;
        }
        String mimeType = format.sampleMimeType;
        String mime = mimeType != null ? mimeType.trim().toLowerCase(Locale.US) : null;
        // A non-video MIME such as audio/mp4 gives null; a missing MIME still lets the codecs
        // string decide.
        if (mime != null && !mime.isEmpty() && !mime.startsWith("video/")) {
            return null;
        }
        if ("video/avc".equals(mime) || "video/h264".equals(mime)) {
            return "h264";
        }
        if ("video/hevc".equals(mime) || "video/mv-hevc".equals(mime) || "video/h265".equals(mime)) {
            return "hevc";
        }
        if ("video/av01".equals(mime) || "video/av1".equals(mime)) {
            return "av1";
        }
        // Example: video/mp4 with codecs 'avc1.64001F' maps through the codecs string to h264.
        String fromCodecs = codecFromRfc6381(format.codecs);
        if (fromCodecs != null) {
            return fromCodecs;
        }
        // Container types say nothing about the codec.
        if (mime != null && !mime.isEmpty() && !"video/x-unknown".equals(mime) && !"video/mp4".equals(mime)
                && !"video/mp2t".equals(mime) && !"video/webm".equals(mime) && !"video/x-matroska".equals(mime)
                && !"video/quicktime".equals(mime) && !"video/ogg".equals(mime) && !"video/x-msvideo".equals(mime)
                && !"video/x-flv".equals(mime) && !"video/mp2p".equals(mime)) {
            return "other";
        }
        return null;
    }

    /**
     * Entries are scanned in order and the first recognised prefix before the dot wins; unknown
     * ones are skipped. Example: 'mp4a.40.2, hvc1.1.6.L93' gives hevc.
     */
    private static String codecFromRfc6381(String codecs) {
        if (codecs == null || codecs.isEmpty()) {
            return null;
        }
        for (String entry : codecs.split(",")) {
            String codec = entry.trim().toLowerCase(Locale.US);
            if (codec.isEmpty()) {
                continue;
            }
            int dot = codec.indexOf('.');
            if (dot >= 0) {
                codec = codec.substring(0, dot);
            }
            switch (codec) {
                case "vp8":
                case "vp9":
                case "apv1":
                case "avc2":
                case "avc4":
                case "dav1":
                case "dvav":
                case "dvh1":
                case "dvhe":
                case "h263":
                case "mp4v":
                case "s263":
                case "vp08":
                case "vp09":
                case "vvc1":
                case "vvi1":
                    return "other";
                case "av01":
                    return "av1";
                case "avc1":
                case "avc3":
                case "davc":
                    return "h264";
                case "hev1":
                case "hvc1":
                case "lhe1":
                case "lhv1":
                    return "hevc";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Scheme comparison is case-insensitive; a null URI or scheme gives false.
     */
    public static boolean isHttp(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isHttpSource(NshView view, String source) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        return isHttp(view != null ? resolvedUri(view, source) : Uri.parse(source));
    }

    private static Uri resolvedUri(NshView view, String source) {
        if (source == null) {
            return null;
        }
        if (!source.startsWith("asset:/")) {
            return Uri.parse(source);
        }
        String path = source.substring(7);
        String assetHttp = view.assetHttp();
        File assetDir = view.assetDir();
        String assetApk = view.assetApk();
        if (assetHttp != null) {
            return Uri.parse(assetHttp + path);
        }
        if (assetDir != null) {
            return Uri.fromFile(new File(assetDir, path));
        }
        if (assetApk != null) {
            return Uri.parse("asset:///" + assetApk + path);
        }
        return Uri.parse(source);
    }

    public static MediaItem mediaItem(NshView view, String source) {
        Uri uri = resolvedUri(view, source);
        if (uri == null) {
            return null;
        }
        return MediaItem.fromUri(uri);
    }

    /**
     * Swaps in the item PreCacheHelper prepared when it is for the same resolved URI and its cache
     * expiry is still ahead; an item prepared without a stored expiry (0) is never used.
     */
    public static MediaItem playbackItem(NshView view, String source) {
        MediaItem item = mediaItem(view, source);
        if (item == null) {
            return null;
        }
        synchronized (PREPARED_LOCK) {
            if (!item.localConfiguration.uri.toString().equals(preparedSource) || preparedItem == null
                    || preparedExpiresAt <= System.currentTimeMillis()) {
                return item;
            }
            return preparedItem;
        }
    }

    private static Cache cache() {
        synchronized (CACHE_LOCK) {
            // Once a failure is recorded, callers see no cache even though the SimpleCache reference
            // may still be set.
            return cacheFailure == null ? cache : null;
        }
    }

    private static boolean isCacheHealthy() {
        synchronized (CACHE_LOCK) {
            return cacheFailure == null;
        }
    }

    /**
     * Reports ready, starting, not-started or the recorded failure name.
     */
    public static String cacheStatus() {
        synchronized (CACHE_LOCK) {
            String failure = cacheFailure;
            if (failure == null) {
                if (cache != null) {
                    return "ready";
                }
                if (cacheStarted) {
                    return "starting";
                }
                return "not-started";
            }
            return "failed: " + failure;
        }
    }

    /**
     * Starts opening only once: after a start, a success or a failure, later calls return at once.
     */
    public static void ensureCache(Context context) {
        Context app = appContext(context);
        synchronized (CACHE_LOCK) {
            if (cacheStarted || cache != null || cacheFailure != null) {
                return;
            }
            cacheStarted = true;
        }
        CACHE_EXECUTOR.execute(() -> openCache(app));
    }

    /**
     * Opens the SimpleCache on the cache executor and publishes either it or the failure name
     * under CACHE_LOCK.
     */
    private static void openCache(Context context) {
        SimpleCache opened = null;
        SimpleCache created = null;
        String failure;
        try {
            File dir = new File(context.getCacheDir(), "nsh-video");
            created = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_BYTES), new StandaloneDatabaseProvider(context));
            // Surfaces an initialisation failure here rather than on first use.
            created.checkInitialization();
            opened = created;
            failure = null;
        } catch (Throwable e) {
            failure = e.getClass().getSimpleName();
            // A cache that failed after construction is released so its directory is not left
            // held.
            if (created != null) {
                try {
                    created.release();
                } catch (Throwable ignored) {
                }
            }
        }
        synchronized (CACHE_LOCK) {
            cache = opened;
            cacheFailure = failure;
        }
        if (failure != null) {
            Log.w("nsh", "video cache unavailable: ".concat(failure));
        }
        // refresh then sees the cache and may start a waiting preload.
        preloader().post(VideoMedia::refresh);
    }

    /**
     * The candidate change, pressure recovery and refresh run on the preload looper in that order,
     * so refresh sees the new candidate and any cleared pressure.
     */
    public static void setPreloadCandidate(NshView view, String source, boolean foreground) {
        if (view == null) {
            return;
        }
        if (source == null || source.isEmpty()) {
            source = null;
        }
        if (source != null) {
            // Cache opening starts on the caller's thread at once, so it may be ready by the time
            // refresh runs.
            ensureCache(view.getContext());
        }
        String candidate = source;
        preloader().post(() -> {
            if (preloadState.setCandidate(view, candidate, foreground)) {
                stop();
            }
            if (candidate != null && foreground) {
                recoverPressure(view);
            }
            refresh();
        });
    }

    /**
     * Drops the host's facts and, if it owned the candidate, stops the preload before
     * re-evaluating.
     */
    public static void cancelHost(NshView view) {
        if (view == null) {
            return;
        }
        preloader().post(() -> {
            if (preloadState.cancelHost(view)) {
                stop();
            }
            refresh();
        });
    }

    public static void playback(NshView view, Object video, String source, int state) {
        playback(view, video, source, state, true);
    }

    /**
     * Records the report on the preload looper and re-evaluates, since a change to playing,
     * buffering or the source can start or stop a preload.
     */
    public static void playback(NshView view, Object video, String source, int state, boolean mutedInline) {
        preloader().post(() -> {
            preloadState.recordPlayback(view, video, source, state, mutedInline);
            refresh();
        });
    }

    /**
     * Run after each event: stops a preload that is no longer wanted, leaves a running or finished
     * one alone, and otherwise starts a new run.
     */
    private static void refresh() {
        Cache cache = cache();
        PreloadState state = preloadState;
        NshView host = state.owner instanceof NshView ? (NshView) state.owner : null;
        boolean prefetch = host != null
                && policy(host.getContext()).prefetchAllowed();
        if (!state.wanted(cache != null, pressure == 0, prefetch)) {
            stop();
            return;
        }
        if (!state.shouldStart(cache != null, pressure == 0, prefetch, helper != null)) {
            return;
        }
        // ++run gives the new run a token distinct from every earlier one.
        start(cache, state.quota, ++run);
    }

    private static void start(Cache cache, IntentQuota quota, long token) {
        PreloadState state = preloadState;
        NshView host = state.owner instanceof NshView ? (NshView) state.owner : null;
        String source = state.candidate;
        if (host == null || source == null || quota == null) {
            return;
        }
        Context context = appContext(host.getContext());
        if (pressure != 0 || !policy(context).prefetchAllowed()) {
            return;
        }
        Uri uri = resolvedUri(host, source);
        if (uri == null) {
            return;
        }
        // A non-http source is marked done, not failed, so it is neither fetched nor retried.
        if (!isHttp(uri)) {
            state.doneSource = source;
            return;
        }
        // The deadline is fixed by the quota's first start, so a restart for the same candidate
        // gets only the time left. Example: first started 7 s ago, the wait is about 3 s; with no
        // time or bytes left, the source is marked failed.
        long wait = quota.start() - SystemClock.elapsedRealtime();
        if (wait <= 0 || quota.remaining() <= 0) {
            state.failedSource = source;
            return;
        }
        Budget budget = new Budget(token, source, quota);
        VideoMedia.budget = budget;
        OkHttpClient.Builder builder = HTTP.newBuilder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // 10 s call timeout on the derived client; the listener and interceptor tie each call to
        // this run's budget.
        builder.callTimeout(10_000L, unit);
        BudgetEvents events = new BudgetEvents(budget);
        builder.eventListener(events);
        builder.addInterceptor(new BudgetInterceptor(budget, cache));
        OkHttpClient http = builder.build();
        boolean mutedInline = state.ownerMutedInline();
        long initialBitrate = bandwidthMeter(context).getBitrateEstimate();

        TrackSelectionParameters trackParameters = preloadTrackSelectionParameters(DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS,
                policy(context).lowestVideoRendition, mutedInline, initialBitrate);
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(context);
        renderers.setEnableDecoderFallback(true);
        // The helper reads through a gateless FreshCache, so stale entries are hidden and purged,
        // and downloads through PolicyDataSource, which records each response's expiry.
        PreCacheHelper.Factory factory = new PreCacheHelper.Factory(
                new FreshCache(cache, null),
                new PreloadFactory(http, cache),
                renderers,
                Preload.looper);
        factory.setTrackSelectionParameters(trackParameters);
        factory.setDownloadExecutor(PRELOAD_EXECUTOR);
        factory.setListener(new Listener(host, source, token));
        helper = factory.create(MediaItem.fromUri(uri));
        // Caches media from position 0 for PRELOAD_RANGE_MS.
        helper.preCache(0L, PRELOAD_RANGE_MS);
        deadline = () -> abort(token, source);
        preloader().postDelayed(deadline, wait);
    }

    /**
     * Bumps run first so callbacks and reserves of the old run are ignored, then removes the
     * deadline, cancels the budget's calls and releases the helper; with nothing running it only
     * bumps run.
     */
    private static void stop() {
        run++;
        if (deadline != null) {
            preloader().removeCallbacks(deadline);
            deadline = null;
        }
        Budget budget = VideoMedia.budget;
        if (budget != null) {
            budget.cancel();
            VideoMedia.budget = null;
        }

        PreCacheHelper downloader = VideoMedia.helper;
        VideoMedia.helper = null;
        if (downloader != null) {
            // The release time feeds shouldAbortActiveHelper.
            lastHelperReleasedAtMs = SystemClock.elapsedRealtime();
            try {
                downloader.stop();
                downloader.release(false);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Ignored unless the token is current, so a late deadline or report from a stopped run cannot
     * mark the new candidate failed.
     */
    private static void abort(long token, String source) {
        if (token != run) {
            return;
        }
        stop();
        preloadState.failedSource = source;
    }

    /**
     * Moves to the preload looper before touching preload state.
     */
    private static void failed(long token, String source) {
        preloader().post(() -> abort(token, source));
    }

    /**
     * A player plus whether it came from the idle pool.
     */
    public static final class AcquiredPlayer {
        final ExoPlayer player;
        final boolean reused;

        public AcquiredPlayer(ExoPlayer player, boolean reused) {
            this.player = player;
            this.reused = reused;
        }
    }

    /**
     * Reuses the most recently pooled player first. A new player gets decoder fallback, the
     * adaptive track selector, a new guarded load control and the shared bandwidth meter.
     */
    public static AcquiredPlayer acquirePlayer(Context context) {
        ExoPlayer pooled = IDLE_PLAYERS.pollLast();
        if (pooled != null) {
            return new AcquiredPlayer(pooled, true);
        }

        Context app = appContext(context);

        DefaultRenderersFactory renderers = new DefaultRenderersFactory(app);
        renderers.setEnableDecoderFallback(true);

        ExoPlayer.Builder builder = new ExoPlayer.Builder(app, renderers);
        DefaultTrackSelector trackSelector = trackSelector(app);
        builder.setTrackSelector(trackSelector);
        LoadControl loadControl = loadControl(app);
        builder.setLoadControl(loadControl);
        BandwidthMeter meter = bandwidthMeter(app);
        builder.setBandwidthMeter(meter);

        return new AcquiredPlayer(builder.build(), false);
    }

    /**
     * Pools the player only if marked poolable, its surface detaches, heap headroom covers reserve
     * plus target and it resets cleanly; otherwise it is released.
     */
    public static void recycleOrReleasePlayer(Context context, ExoPlayer player, boolean poolable) {
        if (player == null) {
            return;
        }

        // A player whose surface cannot be detached is never pooled.
        try {
            player.clearVideoSurface();
        } catch (Throwable surfaceFailed) {
            poolable = false;
        }

        int cap;
        if (poolable && canPoolIdlePlayer(context)) {
            cap = maxIdlePlayers(context);
        } else {
            cap = 0;
        }
        if (cap <= 0) {
            safeRelease(player);
            return;
        }

        try {
            player.setPlayWhenReady(false);
            player.stop();
            player.clearMediaItems();
        } catch (Throwable resetFailed) {
            safeRelease(player);
            return;
        }

        // Example: cap 1 with one idle player releases that one, then pools this one. The loop
        // also shrinks a pool left larger by an earlier, higher cap.
        while (IDLE_PLAYERS.size() >= cap) {
            ExoPlayer oldest = IDLE_PLAYERS.pollFirst();
            if (oldest != null) {
                safeRelease(oldest);
            }
        }
        IDLE_PLAYERS.addLast(player);
    }

    private static void safeRelease(ExoPlayer player) {
        try {
            player.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Releases every pooled player, oldest first, until the deque is empty.
     */
    private static void drainIdlePlayers() {
        for (; ; ) {
            ExoPlayer pooled = IDLE_PLAYERS.pollFirst();
            if (pooled == null) {
                return;
            }
            safeRelease(pooled);
        }
    }

    /**
     * Drains on the looper of VideoBox.mediaHandler, directly when already on it, otherwise posted
     * there, so the memory callbacks can call it from any thread.
     */
    public static void releaseIdlePlayers() {
        Handler main = VideoBox.mediaHandler();
        if (Looper.myLooper() == main.getLooper()) {
            drainIdlePlayers();
        } else {
            main.post(VideoMedia::drainIdlePlayers);
        }
    }

    /**
     * One idle player for low-RAM or TIGHT, two otherwise.
     */
    public static int maxIdlePlayers(boolean lowRam, int tier) {
        return lowRam || tier == MemoryPolicy.TIGHT
                ? LOW_RAM_IDLE_PLAYERS
                : MAX_IDLE_PLAYERS;
    }

    public static int maxIdlePlayers(Context context) {
        MemoryPolicy policy = policy(context);
        return maxIdlePlayers(policy.lowRam, policy.tier);
    }

    /**
     * Example: ROOMY with a 4 MiB reserve and 8 MiB target needs at least 12 MiB of free heap.
     */
    private static boolean canPoolIdlePlayer(Context context) {
        MemoryPolicy policy = policy(context);
        Runtime rt = Runtime.getRuntime();
        long heap = Math.min(policy.effectiveHeapBytes, rt.maxMemory());
        long used = rt.totalMemory() - rt.freeMemory();
        return heap - used
                >= (long) policy.reservedHeadroomBytes + policy.targetBytes;
    }

    /**
     * Receives PreCacheHelper callbacks for one run and applies results on the preload looper only
     * while that run, host and source are still current.
     */
    public static final class Listener implements PreCacheHelper.Listener {
        private final NshView host;
        private final String source;
        private final long token;

        public Listener(NshView host, String source, long token) {
            this.host = host;
            this.source = source;
            this.token = token;
        }

        @Override
        public void onPrepared(MediaItem mediaItem, MediaItem processed) {
            preloader().post(() -> {
                if (token != run
                        || host != preloadState.owner
                        || !source.equals(preloadState.candidate)) {
                    return;
                }
                // Keyed by the original URI string, which playbackItem compares with the resolved
                // URI.
                String key = mediaItem.localConfiguration.uri.toString();
                Cache cache = cache();
                long expiry = cache == null
                        ? 0L
                        : cachedExpiry(cache, key);
                MediaItem.Builder builder = processed.buildUpon();
                // Stream keys are cleared so the prepared item does not restrict playback to the
                // streams picked for preload.
                builder.setStreamKeys(Collections.emptyList());
                MediaItem prepared = builder.build();
                synchronized (PREPARED_LOCK) {
                    preparedSource = key;
                    preparedItem = prepared;
                    preparedExpiresAt = expiry;
                }
            });
        }

        @Override
        public void onPreCacheProgress(MediaItem mediaItem,
                                       long bytesCached,
                                       long bytesTotal,
                                       float cachePercentage) {
        }

        @Override
        public void onPreCacheCompleted(MediaItem mediaItem) {
            preloader().post(() -> {
                if (token != run
                        || host != preloadState.owner
                        || !source.equals(preloadState.candidate)) {
                    return;
                }
                // Marked done so shouldStart will not restart it.
                preloadState.doneSource = source;
                stop();
            });
        }

        @Override
        public void onPrepareError(MediaItem mediaItem, IOException exception) {
            failed(token, source);
        }

        @Override
        public void onDownloadError(MediaItem mediaItem, IOException finalException) {
            failed(token, source);
        }

    }

    /**
     * Allowance shared by every run for one candidate: 8 MiB of network bytes and one 10 s
     * deadline fixed at the first start. The byte count is atomic so concurrent reserves and
     * refunds don't lose updates.
     */
    public static final class IntentQuota {
        private final AtomicLong bytes = new AtomicLong(PRELOAD_BYTES);
        private volatile long deadlineAt;

        public long start() {
            if (deadlineAt == 0L) {
                deadlineAt = SystemClock.elapsedRealtime() + PRELOAD_DEADLINE_MS;
            }
            return deadlineAt;
        }

        /**
         * Grants the smaller of requested and remaining, retrying the compare-and-set on
         * contention. Example: 3,000 left and 8,192 requested grants 3,000; nothing left gives 0.
         */
        public long take(long requested) {
            while (true) {
                long remaining = bytes.get();
                if (remaining <= 0L) {
                    return 0L;
                }
                long granted = Math.min(requested, remaining);
                if (bytes.compareAndSet(remaining, remaining - granted)) {
                    return granted;
                }
            }
        }

        public void giveBack(long unused) {
            if (unused > 0L) {
                bytes.addAndGet(unused);
            }
        }

        public long remaining() {
            return bytes.get();
        }

        public long deadlineAt() {
            return deadlineAt;
        }

        /**
         * Time left until the deadline, 0 once past; before start sets the deadline it is also 0
         * because deadlineAt is 0.
         */
        public long freshnessNeeded() {
            long remaining = deadlineAt - SystemClock.elapsedRealtime();
            return remaining > 0L ? remaining : 0L;
        }
    }

    // Larger pictures first, then higher bitrate.
    private static int compareFormats(Format a, Format b) {
        // A format missing either dimension gets area -1 and sorts after every sized one. Example:
        // 1920 by 1080 (2,073,600) comes before 1280 by 720 (921,600); equal areas fall back to
        // bitrate, highest first.
        long left = a.width > 0 && a.height > 0
                ? (long) a.width * a.height
                : -1L;
        long right = b.width > 0 && b.height > 0
                ? (long) b.width * b.height
                : -1L;
        int bySize = Long.compare(right, left);
        if (bySize != 0) {
            return bySize;
        }
        return Integer.compare(b.bitrate, a.bitrate);
    }

}
