/*
 * Bridges the native engine's HTTP and WebSocket requests onto OkHttp clients, and answers
 * cacheable HTTP requests from a content-addressed store (HostCasStore) on disk when it can.
 * startHttp builds the request and asks the store whether the object exists or is being fetched.
 * It then either submits a disk read that ends in serveCasHit, or registers a network call through
 * enqueueNetworkHttp whose RangeDownloadCallback streams the body and may commit it to the store.
 * Results go back through the native callbacks declared at the end. Under the class monitor a call
 * id is registered in at most one of HTTP_CALLS and HTTP_CAS_READS, and whoever removes that entry
 * owns completion and the release of its locks. close() stops accepting, bumps CLOSE_EPOCH,
 * cancels everything registered, and waits a bounded time for in-flight deliveries and queued
 * commits.
 */
package com.taptap.scegame.container.network;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.RequestBody;

import unnamed.ByteBufferHolder;
import unnamed.CasCacheEntry;
import unnamed.CacheEntryWriter;
import unnamed.CasCommitTask;
import unnamed.CasLookupResult;
import unnamed.CasRangeInfo;
import unnamed.HttpRequestTask;
import unnamed.CasSnapshot;
import unnamed.HostWebSocketState;
import unnamed.CasLockHandle;
import unnamed.HostWebSocketListener;
import unnamed.FutureHandle;
import unnamed.HostCasStore;
import unnamed.HttpSink;
import unnamed.HttpTimeoutTask;
import unnamed.EngineHttpCall;
import unnamed.NamedThreadFactory;
import unnamed.ClaimedHttpLocks;
import unnamed.PendingCommit;
import unnamed.NativeHostSink;
import unnamed.PrewarmManager;
import unnamed.RangeDownloadCallback;
import unnamed.ReleaseLatch;
import unnamed.WebSocketHandshakeTimeoutTask;
import unnamed.WebSocketSink;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.WebSocket;
import okio.ByteString;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/** Host network provider that serves the native engine's HTTP and WebSocket requests. */
public final class DradaBexHostNetwork {
    /**
     * Four transport failures within BURST_FAILURE_WINDOW_MS (5 s) make recordTransportFailure
     * evict the shared pool, and two evictions are at least POOL_EVICT_COOLDOWN_MS (10 s) apart.
     */
    static final int BURST_FAILURE_THRESHOLD = 4;
    static final long BURST_FAILURE_WINDOW_MS = 5000;
    static final long POOL_EVICT_COOLDOWN_MS = 10000;

    private static final String TAG = "DradaBexHostNetwork";
    /**
     * Size of the byte arrays used to copy file and cache data. It is also the body length from
     * which streamHttpBody starts batching its forwards.
     */
    private static final int BODY_CHUNK_SIZE = 64 * 1024;
    /**
     * Capacity of IO_BUFFER_POOL; releaseIoBuffers drops holders offered while the pool is full.
     */
    private static final int MAX_POOLED_IO_BUFFERS = 16;
    /**
     * Read and write timeout of both control clients; selectHttpClient builds a wider client only
     * when a request timeout exceeds this value.
     */
    private static final long CONTROL_IDLE_TIMEOUT_MS = 30_000L;
    private static final long CONNECT_TIMEOUT_MS = 8_000L;
    /**
     * Read timeout of ASSET_HTTP_CLIENT, which serves CAS entries whose kind is not 4.
     */
    private static final long ASSET_SOCKET_IDLE_TIMEOUT_MS = 10_000L;
    /**
     * Read and write timeout of HTTP_CLIENT, which serves CAS entries of kind 4.
     */
    private static final long SOCKET_IDLE_TIMEOUT_MS = 15_000L;
    /**
     * Default handshake timeout; install, close and both test installers restore it.
     */
    private static final long WEB_SOCKET_HANDSHAKE_TIMEOUT_MS = 15_000L;
    private static final long SINGLE_FLIGHT_WAIT_MS = 15_000L;
    private static final long CROSS_PROCESS_POLL_MS = 25L;
    private static final long CROSS_PROCESS_WAIT_MS = 120_000L;

    /**
     * True only while nativeInstallHostNetwork has reported success; close() calls the native
     * detach only when this is set.
     */
    private static volatile boolean installed;
    /**
     * Checked under the class lock before any HTTP call, CAS read or WebSocket is registered;
     * cleared first thing in close().
     */
    private static volatile boolean accepting;
    /**
     * Current store. Readers copy it into a local once, because configureCasRoot and
     * installForTest can replace it at any time.
     */
    private static volatile HostCasStore casCache;

    // Shared by every client so keep-alive connections are reused across dispatchers.
    private static final ConnectionPool SHARED_CONNECTION_POOL = new ConnectionPool(10, 5, TimeUnit.MINUTES);
    // Shared by the two control clients.
    private static final Dispatcher CONTROL_DISPATCHER = createControlDispatcher();

    // Resource client with its own dispatcher.
    private static final OkHttpClient HTTP_CLIENT = createResourceHttpClient();
    // Asset client: the resource client with a shorter read timeout.
    private static final OkHttpClient ASSET_HTTP_CLIENT;

    static {
        // newBuilder keeps HTTP_CLIENT's dispatcher and connection pool, so asset requests count
        // against the same 64-total and 24-per-host limits.
        OkHttpClient.Builder builder = HTTP_CLIENT.newBuilder();
        builder.readTimeout(ASSET_SOCKET_IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        ASSET_HTTP_CLIENT = builder.build();
    }

    // Control client for idempotent requests.
    private static final OkHttpClient CONTROL_GET_CLIENT =
            createControlHttpClient(true);
    // Control client for non-idempotent requests.
    private static final OkHttpClient CONTROL_MUTATING_CLIENT =
            createControlHttpClient(false);
    /**
     * One scheduler thread runs every HTTP timeout and every WebSocket handshake timeout, so those
     * tasks must stay short.
     */
    private static final ScheduledExecutorService HTTP_TIMEOUTS =
            Executors.newScheduledThreadPool(1, new NamedThreadFactory("dradabex-http-timeout"));
    /**
     * Four threads run the HttpRequestTask disk reads, so serving a hit never blocks the engine
     * thread that called startHttp.
     */
    private static final ExecutorService CAS_READ_EXECUTOR =
            Executors.newFixedThreadPool(4, new NamedThreadFactory("dradabex-cas-read"));

    // Runs CAS commits, separate from the read pool.
    private static final ExecutorService CAS_COMMIT_EXECUTOR =
            Executors.newFixedThreadPool(2, new NamedThreadFactory("dradabex-cas-commit"));
    private static final HttpSink NATIVE_HTTP_SINK = new NativeHostSink();
    private static final WebSocketSink NATIVE_WS_SINK = new NativeHostSink();

    /**
     * Network calls by engine call id. A successful remove(callId, state) under the class lock
     * decides which path completes the call.
     */
    private static final ConcurrentMap<Long, EngineHttpCall> HTTP_CALLS =
            new ConcurrentHashMap<>();
    /**
     * Pending or running CAS disk reads by call id; serveCasHit stops as soon as its entry is no
     * longer the one registered here.
     */
    private static final ConcurrentMap<Long, FutureHandle> HTTP_CAS_READS =
            new ConcurrentHashMap<>();
    /**
     * Timeout futures by call id. They are cancelled when the call is claimed, cancelled or
     * unregistered, so a finished call never times out later.
     */
    private static final ConcurrentMap<Long, ScheduledFuture<?>> HTTP_TIMEOUT_TASKS =
            new ConcurrentHashMap<>();
    /**
     * Open or opening sockets by call id; openWebSocket uses putIfAbsent, so a duplicate id is
     * refused.
     */
    private static final ConcurrentMap<Long, HostWebSocketState> WEB_SOCKETS =
            new ConcurrentHashMap<>();

    /**
     * Commits that were queued and have not finished yet; close() aborts them and waits for them.
     */
    private static final Set<PendingCommit> PENDING_COMMITS =
            Collections.synchronizedSet(new LinkedHashSet<>());

    // Close generation, bumped in close(); commits that captured an older value are discarded.
    private static final AtomicLong CLOSE_EPOCH = new AtomicLong(0);

    // Transport-failure burst guard: enough failures within the window evict the
    // shared connection pool, at most once per cooldown.
    private static final Object POOL_HEALTH_LOCK = new Object();
    // Ring buffer of the last BURST_FAILURE_THRESHOLD transport-failure timestamps (nanoTime).
    private static final long[] RECENT_FAILURE_TIMES_NS =
            new long[BURST_FAILURE_THRESHOLD];
    /**
     * Next slot of RECENT_FAILURE_TIMES_NS to write; it wraps modulo BURST_FAILURE_THRESHOLD.
     */
    private static int recentFailureHead;
    /**
     * Number of valid slots, saturating at BURST_FAILURE_THRESHOLD and reset to 0 after each
     * eviction.
     */
    private static int recentFailureCount;
    // nanoTime of the most recent pool eviction.
    private static long lastPoolEvictNs;
    /**
     * False until the first eviction, so the cooldown does not hold back the very first burst.
     */
    private static boolean hasEvictedPool;
    // Number of pool evictions, read by tests.
    private static final AtomicLong POOL_EVICTION_COUNT = new AtomicLong(0);
    // Test hook run after every pool eviction.
    private static volatile Runnable poolEvictHookForTest;

    /**
     * Sinks and the handshake timeout are read once per request, so a request keeps the values it
     * started with even if a test installer swaps them.
     */
    private static volatile HttpSink httpSink = NATIVE_HTTP_SINK;
    private static volatile WebSocketSink webSocketSink = NATIVE_WS_SINK;
    private static volatile long webSocketHandshakeTimeoutMs = WEB_SOCKET_HANDSHAKE_TIMEOUT_MS;
    private static volatile Runnable commitHookForTest;
    private static volatile Runnable abortHookForTest;

    /**
     * Fixed-capacity pool of reusable I/O holders; poll and offer never block.
     */
    private static final ArrayBlockingQueue<ByteBufferHolder> IO_BUFFER_POOL =
            new ArrayBlockingQueue<>(MAX_POOLED_IO_BUFFERS);

    /**
     * Static-only class; all state lives in the static fields above.
     */
    private DradaBexHostNetwork() {
    }

    /**
     * Exposes the live counter; a commit compares it with the value captured when its network call
     * was registered.
     */
    public static AtomicLong getCloseEpoch() {
        return CLOSE_EPOCH;
    }

    /**
     * Returns a pooled holder with its buffer cleared, or a fresh one when the pool is empty,
     * because poll returns null instead of waiting.
     */
    private static ByteBufferHolder acquireIoBuffers() {
        ByteBufferHolder holder = IO_BUFFER_POOL.poll();
        if (holder != null) {
            holder.buffer.clear();
            return holder;
        }
        return new ByteBufferHolder();
    }

    /**
     * Pairs names and values by index up to the shorter array. With three names and two values
     * only the first two headers are added, and a pair with a null member is skipped. addHeader
     * keeps repeated names instead of replacing them.
     */
    private static void addHeaders(Request.Builder builder, String[] names, String[] values) {
        if (names == null || values == null) {
            return;
        }
        int count = Math.min(names.length, values.length);
        for (int index = 0; index < count; index++) {
            if (names[index] != null && values[index] != null) {
                builder.addHeader(names[index], values[index]);
            }
        }
    }

    /**
     * Waits on each commit's latch against one shared deadline, then takes a new snapshot, because
     * commits can be queued while it waits. It returns true only when it finds the set empty, and
     * false on timeout or interrupt. A negative timeout counts as zero.
     */
    public static boolean awaitPendingCommitsForTest(long timeoutMs) {
        long deadline = System.nanoTime()
                + TimeUnit.MILLISECONDS.toNanos(Math.max(0, timeoutMs));
        while (true) {
            List<PendingCommit> snapshot;
            // The set is a synchronizedSet, so copying it needs its own monitor to be consistent.
            synchronized (PENDING_COMMITS) {
                if (PENDING_COMMITS.isEmpty()) {
                    return true;
                }
                snapshot = new ArrayList<>(PENDING_COMMITS);
            }
            for (PendingCommit commit : snapshot) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    return false;
                }
                try {
                    if (!commit.done.await(remaining, TimeUnit.NANOSECONDS)) {
                        return false;
                    }
                } catch (InterruptedException error) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /**
     * Live map, not a copy; other classes use it to check whether a call is still registered.
     */
    public static ConcurrentMap<Long, EngineHttpCall> getHttpCalls() {
        return HTTP_CALLS;
    }

    public static ConcurrentMap<Long, FutureHandle> getHttpCasReads() {
        return HTTP_CAS_READS;
    }

    /**
     * Cancels a call id whether it is a CAS read, a network call or both. State is detached under
     * the class lock and locks are released outside it. The OkHttp call is cancelled last, so its
     * failure callback finds the call already unregistered and cancelled. An unknown id does
     * nothing.
     */
    public static void cancelHttp(long callId) {
        Call call = null;
        ReleaseLatch fetchLock = null;
        CasLockHandle cacheLock = null;
        ReleaseLatch ticket = null;
        FutureHandle casRead;
        synchronized (DradaBexHostNetwork.class) {
            casRead = HTTP_CAS_READS.remove(callId);
            if (casRead != null) {
                casRead.cancelled.set(true);
                ticket = casRead.ticket;
                // Clearing the field lets only one of cancelHttp, close and releaseCasReadTicket
                // release the ticket.
                casRead.ticket = null;
            }
            EngineHttpCall state = HTTP_CALLS.remove(callId);
            cancelHttpTimeout(callId);
            if (state != null) {
                call = state.call;
                state.cancelled = true;
                // While a response is being delivered, its locks stay on the state, and the
                // delivering path releases them when it finishes.
                if (!state.delivering) {
                    cacheLock = state.cacheLock;
                    state.cacheLock = null;
                    fetchLock = state.fetchLock;
                    state.fetchLock = null;
                }
            }
        }
        if (casRead != null && casRead.future != null) {
            // cancel(false) does not interrupt a running read; serveCasHit sees the cancelled flag
            // and the removed map entry and stops on its own.
            casRead.future.cancel(false);
        }
        if (cacheLock != null) {
            cacheLock.close();
        }
        if (fetchLock != null) {
            fetchLock.release();
        }
        if (ticket != null) {
            ticket.release();
        }
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * remove-then-cancel lets a timer be cancelled once even when several completion paths race.
     */
    private static void cancelHttpTimeout(long callId) {
        ScheduledFuture<?> task = HTTP_TIMEOUT_TASKS.remove(callId);
        if (task != null) {
            task.cancel(false);
        }
    }

    /**
     * Returns 0 for a null root; otherwise reports disk usage under the directory.
     */
    public static long casSizeBytes(File root) {
        if (root == null) {
            return 0;
        }
        HostCasStore cache = casCache;
        if (cache != null && root.equals(cache.rootDir)) {
            return HostCasStore.computeDiskUsage(cache.rootDir);
        }
        return HostCasStore.computeDiskUsage(root);
    }

    /**
     * Only the caller whose remove(callId, state) succeeds gets the locks. It returns null when
     * the call was cancelled or already removed. Removing by value leaves alone a newer call
     * registered later under the same id.
     */
    private static ClaimedHttpLocks claimHttpForCompletion(long callId, EngineHttpCall state) {
        synchronized (DradaBexHostNetwork.class) {
            if (state.cancelled || !HTTP_CALLS.remove(callId, state)) {
                return null;
            }
            // Once claimed, the call must not time out, so the timer goes here inside the same
            // lock.
            cancelHttpTimeout(callId);
            ReleaseLatch fetchLock = state.fetchLock;
            state.fetchLock = null;
            CasLockHandle cacheLock = state.cacheLock;
            state.cacheLock = null;
            return new ClaimedHttpLocks(fetchLock, cacheLock);
        }
    }

    /**
     * Resets PrewarmManager and clears its closed flag, then flags every queued commit as aborted
     * and waits up to 500 ms in total for them. After that it purges unused objects from the root
     * and returns what purgeUnused reports, or 0 when the root is null or missing.
     */
    public static long clearCas(File root) {
        PrewarmManager.reset();
        PrewarmManager.closed.set(false);
        List<PendingCommit> commits;
        synchronized (PENDING_COMMITS) {
            commits = new ArrayList<>(PENDING_COMMITS);
        }
        for (PendingCommit commit : commits) {
            commit.aborted.set(true);
        }
        // One deadline covers all commits, so a slow first commit shortens the wait for the rest;
        // commits still running afterwards are not waited for.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(500);
        for (PendingCommit commit : commits) {
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0) {
                break;
            }
            try {
                commit.done.await(remaining, TimeUnit.NANOSECONDS);
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (root == null || !root.exists()) {
            return 0;
        }
        HostCasStore cache = casCache;
        // Purging through the current store keeps its in-memory state consistent with the files it
        // removes.
        if (cache != null && root.equals(cache.rootDir)) {
            return cache.purgeUnused();
        }
        HostCasStore maintenance = new HostCasStore(root, false);
        return maintenance.purgeUnused();
    }

    /**
     * Shuts the bridge down in a fixed order. Under the class lock it stops accepting, bumps the
     * epoch, detaches the native provider and unregisters every call, read, timer and socket.
     * Outside the lock it cancels them and releases their locks. It then waits for deliveries and
     * aborted commits within one 2-second budget, and finally cancels the sockets.
     */
    public static void close() {
        List<EngineHttpCall> deferredResponses = new ArrayList<>();
        List<Call> cancellables = new ArrayList<>();
        List<CasLockHandle> cacheLocks = new ArrayList<>();
        List<ReleaseLatch> fetchLocks = new ArrayList<>();

        List<FutureHandle> casReads;
        List<ScheduledFuture<?>> tasks;
        List<HostWebSocketState> sockets;

        synchronized (DradaBexHostNetwork.class) {
            // Cleared before anything else, so no start path can register a new call while the
            // maps are being drained.
            accepting = false;
            // Commits that captured the previous epoch are discarded in submitAsyncCasCommit and,
            // through the epoch they carry, in CasCommitTask.
            CLOSE_EPOCH.incrementAndGet();
            commitHookForTest = null;
            abortHookForTest = null;
            if (installed) {
                try {
                    EmbedDradaBexGameLauncher.nativeDetachHostNetwork();
                } catch (Throwable error) {
                    Log.w(TAG, "host network provider detach failed", error);
                }
                installed = false;
            }
            for (EngineHttpCall state : HTTP_CALLS.values()) {
                state.cancelled = true;
                cancellables.add(state.call);
                // A call whose response is being delivered keeps its locks. Its finished latch is
                // awaited below instead, so delivery can complete before the locks go.
                if (state.delivering) {
                    deferredResponses.add(state);
                    continue;
                }
                if (state.cacheLock != null) {
                    cacheLocks.add(state.cacheLock);
                    state.cacheLock = null;
                }
                if (state.fetchLock != null) {
                    fetchLocks.add(state.fetchLock);
                    state.fetchLock = null;
                }
            }
            HTTP_CALLS.clear();
            casReads = new ArrayList<>(HTTP_CAS_READS.values());
            for (FutureHandle state : casReads) {
                state.cancelled.set(true);
                if (state.ticket != null) {
                    fetchLocks.add(state.ticket);
                    state.ticket = null;
                }
            }
            HTTP_CAS_READS.clear();
            tasks = new ArrayList<>(HTTP_TIMEOUT_TASKS.values());
            HTTP_TIMEOUT_TASKS.clear();
            sockets = new ArrayList<>(WEB_SOCKETS.values());
            WEB_SOCKETS.clear();
            webSocketHandshakeTimeoutMs = WEB_SOCKET_HANDSHAKE_TIMEOUT_MS;
        }

        for (Call call : cancellables) {
            call.cancel();
        }
        for (FutureHandle state : casReads) {
            if (state.future != null) {
                state.future.cancel(false);
            }
        }
        for (ScheduledFuture<?> task : tasks) {
            task.cancel(false);
        }
        for (CasLockHandle holder : cacheLocks) {
            holder.close();
        }
        for (ReleaseLatch fetchLock : fetchLocks) {
            fetchLock.release();
        }
        // The same 2-second deadline covers deliveries and commits. If deliveries take 1.5 s,
        // commits get the remaining 0.5 s, and the wait stops early on interrupt.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(2_000);
        for (EngineHttpCall state : deferredResponses) {
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0) {
                break;
            }
            try {
                state.finished.await(remaining, TimeUnit.NANOSECONDS);
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        List<PendingCommit> commits;
        synchronized (PENDING_COMMITS) {
            commits = new ArrayList<>(PENDING_COMMITS);
        }
        for (PendingCommit commit : commits) {
            commit.aborted.set(true);
        }
        for (PendingCommit commit : commits) {
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0) {
                break;
            }
            try {
                commit.done.await(remaining, TimeUnit.NANOSECONDS);
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Handshake timers are stopped first so no timeout task fires for a socket being torn
        // down; cancel() drops the connection without a close frame.
        for (HostWebSocketState socket : sockets) {
            socket.cancelHandshakeTimeout();
            WebSocket webSocket = socket.webSocket;
            if (webSocket != null) {
                webSocket.cancel();
            }
        }
    }

    /**
     * Ignores unknown ids and sends a null reason as an empty string. The flags are stored before
     * settling, so openWebSocket can see closeRequested and cancel a socket that is still being
     * created.
     */
    public static void closeWebSocket(long callId, int code, String reason) {
        HostWebSocketState state = WEB_SOCKETS.get(callId);
        if (state == null) {
            return;
        }
        state.closeRequested = true;
        state.closeReason = reason == null ? "" : reason;
        state.cancelHandshakeTimeout();
        // If the socket was already settled, a close frame with code and reason is sent, falling
        // back to cancel() when close() returns false or throws. Otherwise this call settles the socket and
        // reports the closed event itself.
        if (!state.settled.compareAndSet(false, true)) {
            WebSocket webSocket = state.webSocket;
            if (webSocket != null) {
                try {
                    if (!webSocket.close(code, state.closeReason)) {
                        webSocket.cancel();
                    }
                } catch (Throwable ignored) {
                    webSocket.cancel();
                }
            }
            return;
        }
        // Only the closer whose remove succeeds reports the closed event, so the engine gets it at
        // most once from this path.
        if (WEB_SOCKETS.remove(callId, state)) {
            WebSocket webSocket = state.webSocket;
            if (webSocket != null) {
                webSocket.cancel();
            }
            state.sink.getClass();
            nativeHostWebSocketClosed(callId, code, state.closeReason);
        }
    }

    /**
     * If another path already claimed or cancelled the call, this only frees whatever locks
     * remain. Otherwise it releases the claimed locks before reporting status 1 (failure), with a
     * message that carries no exception text. Only failures of calls not cancelled count toward
     * the pool-eviction burst.
     */
    private static void completeHttpFailure(long callId, EngineHttpCall state, HttpSink output,
            Throwable error) {
        ClaimedHttpLocks resources = claimHttpForCompletion(callId, state);
        if (resources == null) {
            releaseHttpCallSlotResources(callId, state);
            return;
        }
        if (resources.second != null) {
            resources.second.close();
        }
        if (resources.first != null) {
            resources.first.release();
        }
        String message = formatSanitizedTransportError(error, state.timedOut);
        if (!state.cancelled) {
            safeLogWarn("http_transport_failure:" + message);
            recordTransportFailure(System.nanoTime());
        }
        output.getClass();
        nativeHostHttpComplete(callId, 1, message);
    }

    /**
     * Keeps the current store when the root is unchanged. A different root replaces the store with
     * a new HostCasStore(root, true). A null root is ignored.
     */
    public static synchronized void configureCasRoot(File root) {
        if (root == null) {
            return;
        }
        HostCasStore cache = casCache;
        if (cache != null && root.equals(cache.rootDir)) {
            return;
        }
        casCache = new HostCasStore(root, true);
    }

    // Control clients share CONTROL_DISPATCHER and the shared connection pool.
    private static OkHttpClient createControlHttpClient(boolean retryFlag) {
        // Idempotent control requests may be retried on connection failure, and mutating ones are
        // never resent. Redirects are off, so the engine receives 3xx responses itself.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(CONTROL_DISPATCHER);
        builder.connectionPool(SHARED_CONNECTION_POOL);
        builder.retryOnConnectionFailure(retryFlag);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(CONTROL_IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(CONTROL_IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    // The resource client gets its own, larger dispatcher but the shared connection pool.
    private static OkHttpClient createResourceHttpClient() {
        // Larger limits than the control dispatcher, so resource downloads do not queue behind
        // control traffic.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(64);
        dispatcher.setMaxRequestsPerHost(24);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(dispatcher);
        builder.connectionPool(SHARED_CONNECTION_POOL);
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(SOCKET_IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(SOCKET_IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Shared by both control clients and by every client derived from them with newBuilder,
     * WebSocket clients included.
     */
    private static Dispatcher createControlDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(32);
        dispatcher.setMaxRequestsPerHost(16);
        return dispatcher;
    }

    public static Set<PendingCommit> getPendingCommits() {
        return PENDING_COMMITS;
    }

    public static ConcurrentMap<Long, HostWebSocketState> getWebSockets() {
        return WEB_SOCKETS;
    }

    /**
     * Shortcut with CAS refresh allowed and no pre-held locks; serveCasHit uses it to fall back to
     * the network.
     */
    private static boolean enqueueNetworkHttp(long callId, Request request, int timeoutMs, int flags,
            HttpSink output, HostCasStore cache, CasCacheEntry casMetadata) {
        return enqueueNetworkHttp(callId, request, timeoutMs, flags, output, cache, casMetadata,
                true, null, null);
    }

    /**
     * A null root leaves the current store in place and returns it, which may be null.
     */
    public static synchronized HostCasStore ensureCasRoot(File root) {
        configureCasRoot(root);
        return casCache;
    }

    /**
     * Runs prefetchPackage with the keep list on the current store when the root matches,
     * otherwise on a separate store instance for that root. A null or missing root returns 0.
     */
    public static long evictProjectCasEntries(File root, String gamePathPrefix, String salt,
            Collection<String> keepPaths) {
        if (root == null || !root.exists()) {
            return 0;
        }
        HostCasStore cache = casCache;
        if (cache != null && root.equals(cache.rootDir)) {
            return cache.prefetchPackage(keepPaths, gamePathPrefix, salt);
        }
        HostCasStore maintenance = new HostCasStore(root, false);
        return maintenance.prefetchPackage(keepPaths, gamePathPrefix, salt);
    }

    public static Runnable getAbortHookForTest() {
        return abortHookForTest;
    }

    /**
     * Builds a failure message from the exception type only, never its message text. A timed-out
     * call always reports RequestTimeout. The class's simple name is reduced to ASCII letters,
     * digits and underscores, at most 48 of them. A SocketTimeoutException gives "HTTP transport
     * failed: SocketTimeoutException", and an anonymous class, whose simple name is empty, falls
     * back to IOException.
     */
    public static String formatSanitizedTransportError(Throwable error, boolean result) {
        if (result) {
            return "HTTP transport failed: RequestTimeout";
        }
        if (error == null) {
            return "HTTP transport failed";
        }
        Throwable effective = error;
        // Only a plain IOException is unwrapped; subclasses such as SocketTimeoutException are
        // already specific and are kept as they are.
        if (error.getClass() == java.io.IOException.class && error.getCause() != null) {
            effective = error.getCause();
        }
        String name = effective.getClass().getSimpleName();
        StringBuilder safeName = new StringBuilder(name.length());
        for (int index = 0; index < name.length() && safeName.length() < 48; index++) {
            char character = name.charAt(index);
            boolean alphabetic = character >= 'A' && character <= 'Z'
                    || character >= 'a' && character <= 'z'
                    || character >= '0' && character <= '9'
                    || character == '_';
            if (alphabetic) {
                safeName.append(character);
            }
        }
        if (safeName.length() == 0) {
            return "HTTP transport failed: IOException";
        }
        return "HTTP transport failed: " + safeName;
    }

    public static Runnable getCommitHookForTest() {
        return commitHookForTest;
    }

    /**
     * Null when no store is configured; otherwise hits, misses and saved bytes read one after
     * another, not as one atomic snapshot.
     */
    public static CasSnapshot getCasSnapshot() {
        HostCasStore hostCasStore = casCache;
        if (hostCasStore == null) {
            return null;
        }
        long hits = hostCasStore.hits.get();
        long misses = hostCasStore.misses.get();
        long savedBytes = hostCasStore.savedBytes.get();
        // The remaining counters are read but not part of the snapshot.
        hostCasStore.bypassCount.get();
        hostCasStore.lookupCount.get();
        hostCasStore.unusedCount.get();
        hostCasStore.evictedFiles.get();
        hostCasStore.evictedBytes.get();
        return new CasSnapshot(hits, misses, savedBytes);
    }

    public static long getPoolEvictionCountForTest() {
        return POOL_EVICTION_COUNT.get();
    }

    /**
     * Public entry to claimHttpForCompletion for the response callbacks, with the same
     * null-on-lost-race contract.
     */
    public static ClaimedHttpLocks claimHttpCompletion(long callId, EngineHttpCall state) {
        return claimHttpForCompletion(callId, state);
    }

    /**
     * Header names compare case-insensitively, and null entries are skipped.
     */
    private static boolean hasHeader(String[] names, String target) {
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (name != null && target.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public entry to completeHttpFailure, with the same claim-then-report order.
     */
    public static void failHttpCompletion(long callId, EngineHttpCall state, HttpSink output,
            Throwable error) {
        completeHttpFailure(callId, state, output, error);
    }

    /**
     * Calling it again while installed returns true without side effects. It restores the native
     * sinks and default handshake timeout before attaching, and accepting follows the native
     * result, so a failed or throwing attach leaves all requests refused.
     */
    public static boolean install() {
        synchronized (DradaBexHostNetwork.class) {
            if (installed) {
                return true;
            }
            httpSink = NATIVE_HTTP_SINK;
            webSocketSink = NATIVE_WS_SINK;
            webSocketHandshakeTimeoutMs = WEB_SOCKET_HANDSHAKE_TIMEOUT_MS;
            try {
                installed = EmbedDradaBexGameLauncher.nativeInstallHostNetwork();
                accepting = installed;
            } catch (Throwable error) {
                Log.e(TAG, "host network provider install failed", error);
                installed = false;
                accepting = false;
            }
            return installed;
        }
    }

    /**
     * Closes everything, then accepts requests without a native attach. installed stays false, so
     * a later close() skips the native detach. A null sink falls back to the native one.
     */
    public static void installForTest(HostCasStore cache, HttpSink injectedSink) {
        close();
        synchronized (DradaBexHostNetwork.class) {
            casCache = cache;
            httpSink = injectedSink != null ? injectedSink : NATIVE_HTTP_SINK;
            webSocketSink = NATIVE_WS_SINK;
            webSocketHandshakeTimeoutMs = WEB_SOCKET_HANDSHAKE_TIMEOUT_MS;
            commitHookForTest = null;
            abortHookForTest = null;
            installed = false;
            accepting = true;
        }
    }

    /**
     * Non-positive timeouts fall back to the 15-second default, so a test cannot disable the
     * handshake timeout this way.
     */
    public static void installWebSocketForTest(WebSocketSink injectedSink, long handshakeTimeoutMs) {
        close();
        synchronized (DradaBexHostNetwork.class) {
            webSocketSink = injectedSink != null ? injectedSink : NATIVE_WS_SINK;
            webSocketHandshakeTimeoutMs = handshakeTimeoutMs > 0
                    ? handshakeTimeoutMs : WEB_SOCKET_HANDSHAKE_TIMEOUT_MS;
            installed = false;
            accepting = true;
        }
    }

    /**
     * GET, HEAD and OPTIONS, compared case-insensitively, pick the control client that retries on
     * connection failure.
     */
    private static boolean isIdempotentMethod(String method) {
        return "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)
                || "OPTIONS".equalsIgnoreCase(method);
    }

    // Accepts only the exact single range "bytes <start>-<end-1>/<end>" with end > start >= 0.
    private static boolean isMatchingContentRange(String value, long start, long end) {
        // The total after the slash must equal end, so the range has to reach the end of the
        // resource. For start 100 and end 400, only "bytes 100-399/400" matches, ignoring case and
        // surrounding whitespace.
        if (value == null || start < 0 || end <= start) {
            return false;
        }
        String expected = new StringBuilder()
                .append("bytes ")
                .append(start)
                .append('-')
                .append(end - 1)
                .append('/')
                .append(end)
                .toString();
        return expected.equalsIgnoreCase(value.trim());
    }

    /**
     * Public entry for callbacks that re-enqueue a call and may hand over a fetch latch or entry
     * lock they already hold; ownership of both passes to enqueueNetworkHttp.
     */
    public static boolean enqueueHttp(long callId, Request request, int timeoutMs, int flags,
            HttpSink output, HostCasStore cache, CasCacheEntry casMetadata,
            boolean canRefreshCas, ReleaseLatch lateHeldCacheLock, CasLockHandle lateHeldCacheHolder) {
        return enqueueNetworkHttp(callId, request, timeoutMs, flags, output, cache,
                casMetadata, canRefreshCas, lateHeldCacheLock, lateHeldCacheHolder);
    }

    /**
     * The argument order differs from isMatchingContentRange: the bounds come first here.
     */
    public static boolean matchesContentRange(long start, long end, String contentRange) {
        return isMatchingContentRange(contentRange, start, end);
    }

    /**
     * The result comes first here but second in the native call; 0 reports success and 1 failure.
     */
    public static void completeHttp(int result, long callId, String message) {
        nativeHostHttpComplete(callId, result, message);
    }

    public static void notifyHttpHeaders(long callId, int statusCode, String[] headerNames,
            String[] headerValues, boolean fromCas) {
        nativeHostHttpHeaders(callId, statusCode, headerNames, headerValues, fromCas);
    }

    /**
     * The status code comes first here but second in the native call.
     */
    public static void notifyWebSocketClosed(int statusCode, long callId, String explanation) {
        nativeHostWebSocketClosed(callId, statusCode, explanation);
    }

    public static void notifyWebSocketData(long callId, byte[] payload) {
        nativeHostWebSocketData(callId, payload);
    }

    /**
     * After a successful bootstrap, the files recorded since the last outcome are simply
     * forgotten. After a failure, the store's generation is bumped and those files are deleted.
     * Deletion runs outside the lock, and evictedFiles and evictedBytes count only deletions that
     * succeed.
     */
    public static void onBootstrapOutcome(boolean success) {
        final HostCasStore cache = casCache;
        if (cache == null) {
            return;
        }
        List<File> drop;
        synchronized (cache.recentFiles) {
            if (success) {
                cache.recentFiles.clear();
                return;
            }
            cache.generation.incrementAndGet();
            if (cache.recentFiles.isEmpty()) {
                return;
            }
            drop = new ArrayList<>(cache.recentFiles);
            cache.recentFiles.clear();
        }
        // A failed bootstrap deletes the objects recorded since the last outcome.
        for (File objectFile : drop) {
            // The length is read before deleting because it reads 0 once the file is gone; a zero
            // size adds nothing to evictedBytes.
            final long size = objectFile.length();
            if (objectFile.delete()) {
                cache.evictedFiles.incrementAndGet();
                if (size > 0) {
                    cache.evictedBytes.addAndGet(size);
                }
            }
        }
    }

    /**
     * Refuses id 0, a null URL, a negative ping interval, a malformed URL, a closed bridge and a
     * duplicate id. The socket is registered before the connection starts, so closeWebSocket and
     * close() can always find it. Returns true once newWebSocket was called, even if the socket
     * was then cancelled because a close arrived during setup.
     */
    public static boolean openWebSocket(long callId, String url,
            String[] headerNames, String[] headerValues, long pingMs) {
        if (callId == 0 || url == null || pingMs < 0) {
            return false;
        }
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            addHeaders(builder, headerNames, headerValues);
            request = builder.build();
        } catch (Throwable error) {
            return false;
        }

        final WebSocketSink output = webSocketSink;
        HostWebSocketState state = new HostWebSocketState(output, pingMs);
        synchronized (DradaBexHostNetwork.class) {
            if (!accepting || WEB_SOCKETS.putIfAbsent(callId, state) != null) {
                return false;
            }
        }
        final long handshakeTimeoutMs = webSocketHandshakeTimeoutMs;

        try {
            OkHttpClient.Builder builder = CONTROL_GET_CLIENT.newBuilder();
            // A read timeout of 0 disables it, since an open socket may stay silent for long
            // periods. A pingMs of 0 leaves pings off.
            builder.readTimeout(0, TimeUnit.MILLISECONDS);
            if (pingMs != 0) {
                builder.pingInterval(pingMs, TimeUnit.MILLISECONDS);
            }
            OkHttpClient client = builder.build();
            HostWebSocketListener listener = new HostWebSocketListener(state, callId, output);
            WebSocket webSocket = client.newWebSocket(request, listener);
            state.webSocket = webSocket;
            if (handshakeTimeoutMs > 0 && !state.settled.get()) {
                state.handshakeTimeout = HTTP_TIMEOUTS.schedule(
                        new WebSocketHandshakeTimeoutTask(
                                state, callId, handshakeTimeoutMs, output
                        ),
                        handshakeTimeoutMs,
                        TimeUnit.MILLISECONDS
                );
                // The listener may settle the socket between the check and the schedule call, so
                // the timer is cancelled again to avoid a stray timeout.
                if (state.settled.get()) {
                    state.cancelHandshakeTimeout();
                }
            }
            // closeWebSocket or close() may have run while the socket was being created, and
            // state.webSocket was not set yet for them to cancel.
            if (state.closeRequested || WEB_SOCKETS.get(callId) != state) {
                state.cancelHandshakeTimeout();
                webSocket.cancel();
            }
            return true;
        } catch (Throwable error) {
            // The entry is removed by value so a newer socket under the same id is not removed.
            state.cancelHandshakeTimeout();
            WEB_SOCKETS.remove(callId, state);
            return false;
        }
    }

    public static void notifyWebSocketError(long callId, String message) {
        nativeHostWebSocketError(callId, message);
    }

    public static void notifyWebSocketOpen(long callId) {
        nativeHostWebSocketOpen(callId);
    }

    public static void releaseCasTicket(FutureHandle state) {
        releaseCasReadTicket(state);
    }

    /**
     * Records one failure in a ring of the last four timestamps. When the ring is full, the oldest
     * is within 5 s of now and the cooldown allows, it evicts the shared pool and returns true.
     * With failures at 0, 1, 2 and 3 s, the fourth sees the oldest 3 s earlier, evicts and empties
     * the ring, and a second burst at 6 to 9 s is held back because only 6 s have passed since the
     * eviction.
     */
    public static boolean recordTransportFailure(long nowNs) {
        final long windowNs = TimeUnit.MILLISECONDS.toNanos(BURST_FAILURE_WINDOW_MS);
        final long cooldownNs = TimeUnit.MILLISECONDS.toNanos(POOL_EVICT_COOLDOWN_MS);
        boolean demand = false;
        synchronized (POOL_HEALTH_LOCK) {
            // The write goes to the head slot, overwriting the oldest timestamp once the ring is
            // full.
            RECENT_FAILURE_TIMES_NS[recentFailureHead] = nowNs;
            recentFailureHead = (recentFailureHead + 1) % BURST_FAILURE_THRESHOLD;
            if (recentFailureCount < BURST_FAILURE_THRESHOLD) {
                recentFailureCount++;
            }
            // With a full ring the next slot holds the oldest of the recorded failures.
            if (recentFailureCount == BURST_FAILURE_THRESHOLD
                    && nowNs - RECENT_FAILURE_TIMES_NS[recentFailureHead] <= windowNs
                    && (!hasEvictedPool || nowNs - lastPoolEvictNs >= cooldownNs)) {
                demand = true;
                hasEvictedPool = true;
                lastPoolEvictNs = nowNs;
                // Reset the window so one burst triggers one eviction.
                recentFailureCount = 0;
                recentFailureHead = 0;
            }
        }

        // Evict outside the lock.
        if (demand) {
            // evictAll closes the pool's idle connections, and since the pool is shared this
            // affects every client here.
            SHARED_CONNECTION_POOL.evictAll();
            POOL_EVICTION_COUNT.incrementAndGet();
            safeLogWarn("pool_evict_all:burst_failures=" + BURST_FAILURE_THRESHOLD);
            Runnable hook = poolEvictHookForTest;
            if (hook != null) {
                hook.run();
            }
        }
        return demand;
    }

    /**
     * The ticket is taken under the class lock and the field cleared, so it is released once even
     * when cancelHttp or close() race with this call.
     */
    private static void releaseCasReadTicket(FutureHandle state) {
        if (state == null) {
            return;
        }
        ReleaseLatch acquired;
        synchronized (DradaBexHostNetwork.class) {
            acquired = state.ticket;
            state.ticket = null;
        }
        if (acquired != null) {
            acquired.release();
        }
    }

    // Unregisters the call if it is still registered and frees its locks.
    private static void releaseHttpCallSlotResources(long callId, EngineHttpCall completedSlot) {
        // The timer is cancelled only when this call was still registered, leaving a newer call's
        // timer under the same id alone. The locks on the given state are released either way.
        CasLockHandle cacheLock;
        ReleaseLatch fetchLock;
        synchronized (DradaBexHostNetwork.class) {
            if (HTTP_CALLS.remove(callId, completedSlot)) {
                cancelHttpTimeout(callId);
            }
            cacheLock = completedSlot.cacheLock;
            completedSlot.cacheLock = null;
            fetchLock = completedSlot.fetchLock;
            completedSlot.fetchLock = null;
        }
        if (cacheLock != null) {
            cacheLock.close();
        }
        if (fetchLock != null) {
            fetchLock.release();
        }
    }

    /**
     * Null is ignored. The buffer is cleared before pooling, and a holder offered to a full pool
     * is dropped.
     */
    private static void releaseIoBuffers(ByteBufferHolder holder) {
        if (holder == null) {
            return;
        }
        holder.buffer.clear();
        IO_BUFFER_POOL.offer(holder);
    }

    /**
     * Returns 0 when the request has no timeout, -1 once the deadline has passed, and otherwise
     * the remaining milliseconds rounded down but at least 1. With 0.4 ms left it returns 1, and
     * with 2.7 s left it returns 2700.
     */
    private static int remainingTimeoutMs(int timeoutMs, long deadlineNs) {
        if (timeoutMs <= 0) {
            return 0;
        }
        long remainingNs = deadlineNs - System.nanoTime();
        if (remainingNs <= 0) {
            return -1;
        }
        long millis = TimeUnit.NANOSECONDS.toMillis(remainingNs);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1, millis));
    }

    /**
     * OkHttp's builder.method rejects these methods without a body, so startHttp gives them an
     * empty one when the payload is null.
     */
    private static boolean requiresRequestBody(String method) {
        return "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)
                || "PATCH".equalsIgnoreCase(method) || "PROPPATCH".equalsIgnoreCase(method)
                || "REPORT".equalsIgnoreCase(method);
    }

    /**
     * Empties the failure ring, forgets the last eviction, zeroes the counter and drops the hook,
     * so each test starts with no recorded failures.
     */
    public static void resetPoolHealthForTest() {
        synchronized (POOL_HEALTH_LOCK) {
            recentFailureCount = 0;
            recentFailureHead = 0;
            hasEvictedPool = false;
            lastPoolEvictNs = 0;
        }
        POOL_EVICTION_COUNT.set(0);
        poolEvictHookForTest = null;
    }

    public static void releaseHttpCallResources(long callId, EngineHttpCall state) {
        releaseHttpCallSlotResources(callId, state);
    }

    /**
     * Logging failures are swallowed so a log call can never break a completion path.
     */
    private static void safeLogWarn(String message) {
        try {
            Log.w(TAG, message);
        } catch (Throwable ignored) {
        }
    }

    // CAS requests use the resource clients; other requests use a control client chosen by
    // method, with longer read and write timeouts when the request timeout needs them.
    public static OkHttpClient selectHttpClient(CasCacheEntry cacheEntry, String method, int timeoutMs) {
        // The CAS kind alone picks the client: kind 4 gets HTTP_CLIENT with a 15 s read timeout
        // and other kinds the 10 s asset client, whatever the request timeout.
        if (cacheEntry != null) {
            return cacheEntry.kind == 4
                    ? HTTP_CLIENT : ASSET_HTTP_CLIENT;
        }
        OkHttpClient base = isIdempotentMethod(method)
                ? CONTROL_GET_CLIENT : CONTROL_MUTATING_CLIENT;
        // A 45 000 ms request timeout builds a client with 45 s read and write timeouts that
        // shares the dispatcher and pool; 30 000 ms or less uses the base client unchanged.
        if (timeoutMs > CONTROL_IDLE_TIMEOUT_MS) {
            OkHttpClient.Builder builder = base.newBuilder();
            builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            return builder.build();
        }
        return base;
    }

    /**
     * Copies the payload so the caller's array can be reused at once. Returns false for an unknown
     * id, a socket not yet created, a null payload, or when send refuses or throws.
     */
    private static boolean sendWebSocket(long callId, byte[] payload) {
        HostWebSocketState state = WEB_SOCKETS.get(callId);
        WebSocket webSocket = state == null ? null : state.webSocket;
        if (webSocket != null && payload != null) {
            try {
                byte[] copy = Arrays.copyOf(payload, payload.length);
                return webSocket.send(ByteString.of(copy));
            } catch (Throwable error) {
                return false;
            }
        }
        return false;
    }

    /**
     * Serves one CAS hit from disk. If the object is missing, empty or cannot be opened, it counts
     * a miss and falls back to the network with the remaining time. Otherwise it sends a 200 with
     * length, content type and a HIT marker, then streams the file in 64 KiB chunks. The final
     * status is sent only if this read still owns its HTTP_CAS_READS entry.
     */
    private static void serveCasHit(long callId, File object, HostCasStore cache,
            CasCacheEntry metadata, FutureHandle state, HttpSink output, Request request,
            int timeoutMs, long deadlineNs, int flags) {
        AtomicBoolean cancelled = state.cancelled;
        // A cancelled or replaced read returns silently; whoever removed the entry handles
        // completion.
        if (cancelled.get() || HTTP_CAS_READS.get(callId) != state) {
            return;
        }
        long length;
        FileInputStream input;
        try {
            length = object.length();
            if (length <= 0) {
                // An empty object is treated like a missing one and takes the network fallback.
                throw new FileNotFoundException("empty CAS object");
            }
            input = new FileInputStream(object);
        } catch (IOException error) {
            // Unreadable object: fall back to the network within the remaining timeout.
            if (HTTP_CAS_READS.remove(callId, state) && !cancelled.get()) {
                int remaining = remainingTimeoutMs(timeoutMs, deadlineNs);
                // With no timeout the remaining value is 0, not -1, so only a positive timeout
                // whose deadline has passed fails here.
                if (remaining < 0) {
                    if (output != null) {
                        nativeHostHttpComplete(callId, 1, "HTTP request timed out");
                    }
                    return;
                }
                cache.misses.incrementAndGet();
                enqueueNetworkHttp(callId, request, remaining, flags, output, cache, metadata);
            }
            return;
        }
        try (FileInputStream stream = input) {
            if (cancelled.get() || HTTP_CAS_READS.get(callId) != state) {
                return;
            }
            String[] names = {"Content-Length", "Content-Type", "X-Lite-DradaBex-CAS"};
            String[] values = {Long.toString(length), metadata.contentType, "HIT"};
            output.getClass();
            nativeHostHttpHeaders(callId, 200, names, values, true);
            ByteBufferHolder holder = acquireIoBuffers();
            long sent = 0;
            try {
                ByteBuffer buffer = holder.buffer;
                if (holder.bytes == null) {
                    holder.bytes = new byte[BODY_CHUNK_SIZE];
                }
                byte[] copyBuffer = holder.bytes;
                // The loop ends at end of file, on cancellation, or when cancelHttp or close()
                // removed this read's entry.
                while (!cancelled.get() && HTTP_CAS_READS.get(callId) == state) {
                    int read = stream.read(copyBuffer);
                    if (read < 0) {
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    // The chunk is copied into the holder's ByteBuffer and flipped, so the native
                    // side sees position 0 and limit equal to read.
                    buffer.clear();
                    buffer.put(copyBuffer, 0, read);
                    buffer.flip();
                    if (!nativeHostHttpData(callId, buffer, read)) {
                        // The receiver refused the data: drop the read without completing it.
                        HTTP_CAS_READS.remove(callId, state);
                        return;
                    }
                    sent += read;
                }
            } finally {
                releaseIoBuffers(holder);
            }
            // For a 1000-byte file, 1000 bytes sent record a hit and report status 0. If the file
            // came up short, for example 800 bytes, the call fails with "CAS read truncated" and
            // no hit is counted.
            if (HTTP_CAS_READS.remove(callId, state) && !cancelled.get()) {
                if (sent == length) {
                    cache.recordHit(metadata.kind, sent);
                    nativeHostHttpComplete(callId, 0, "");
                } else {
                    nativeHostHttpComplete(callId, 1, "CAS read truncated");
                }
            }
        } catch (Throwable error) {
            // This covers any failure after opening, the native header call included; it is
            // reported only if this read still owns the entry.
            if (HTTP_CAS_READS.remove(callId, state) && !cancelled.get()) {
                output.getClass();
                nativeHostHttpComplete(callId, 1, "CAS read failed");
            }
        }
    }

    public static void setAbortHookForTest(Runnable hook) {
        abortHookForTest = hook;
    }

    public static void setCommitHookForTest(Runnable hook) {
        commitHookForTest = hook;
    }

    public static void setPoolEvictHookForTest(Runnable hook) {
        poolEvictHookForTest = hook;
    }

    private static boolean setWebSocketPingInterval(long callId, long pingMs) {
        HostWebSocketState state = WEB_SOCKETS.get(callId);
        return state != null && state.pingIntervalMs == pingMs;
    }

    public static OkHttpClient sharedHttpClient() {
        return HTTP_CLIENT;
    }

    /**
     * Starts one engine HTTP request. It builds the OkHttp request, then, when a store exists and
     * the request is cacheable, decides between a disk hit, waiting on a fetch or writer already
     * running for the same object, or a network fetch that may take a fetch latch and entry lock.
     * Disk paths run on CAS_READ_EXECUTOR; everything else goes to enqueueNetworkHttp. Returns
     * false for id 0, null method or URL, a request OkHttp cannot build, or a refused
     * registration.
     */
    public static boolean startHttp(long callId, String method, String url, byte[] payload,
            String[] headerNames, String[] headerValues, int timeoutMs, int flags) {
        if (callId == 0 || method == null || url == null) {
            return false;
        }
        // A deadline of 0 means no timeout; it is only read when timeoutMs is positive.
        long deadlineNs = 0;
        if (timeoutMs > 0) {
            deadlineNs = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        }
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            addHeaders(builder, headerNames, headerValues);
            // When flags is 0 and the engine set no Accept-Encoding, identity is requested, which
            // stops OkHttp from adding gzip and decompressing transparently, so the bytes
            // forwarded match what the server sent.
            if (flags == 0 && !hasHeader(headerNames, "Accept-Encoding")) {
                builder.addHeader("Accept-Encoding", "identity");
            }
            RequestBody body = null;
            // Any payload creates a body without a content type. For methods that must not carry
            // one, such as GET, builder.method throws and startHttp returns false.
            if (payload != null || requiresRequestBody(method)) {
                body = RequestBody.create(null, payload != null ? payload : new byte[0]);
            }
            builder.method(method, body);
            request = builder.build();
        } catch (Throwable error) {
            return false;
        }

        final HttpSink output = httpSink;
        final HostCasStore cache = casCache;
        final CasCacheEntry casMetadata = cache != null
                ? HostCasStore.identifyRequest(method, url, payload, headerNames, flags) : null;
        ReleaseLatch fetchAttempt = null;
        CasLockHandle lateHeldCacheHolder = null;
        if (casMetadata != null) {
            File object = cache.existingFile(casMetadata);
            CountDownLatch peerFetch = null;
            boolean waitForPeerWriter = false;
            if (object == null) {
                // A null result means no fetch coordination; a tracked result makes this caller
                // the fetcher, holding the latch until it releases it.
                fetchAttempt = cache.beginFetch(casMetadata);
                if (fetchAttempt != null) {
                    if (!fetchAttempt.tracked) {
                        // Another fetch of this entry is running: the CAS read waits for it.
                        peerFetch = fetchAttempt.latch;
                        fetchAttempt = null;
                    } else {
                        // Another holder may have completed the fetch meanwhile.
                        object = cache.existingFile(casMetadata);
                        if (object != null) {
                            fetchAttempt.release();
                            fetchAttempt = null;
                        } else if (casMetadata.kind == 4) {
                            CasLookupResult leaseResult = cache.tryLockEntry(casMetadata);
                            // Status 1 means this caller got the entry lock and status 2 that
                            // another writer holds it; any other status continues as a plain
                            // network fetch, and enqueueNetworkHttp tries the lock again.
                            if (leaseResult.status == 1) {
                                object = cache.existingFile(casMetadata);
                                if (object != null) {
                                    ((CasLockHandle) leaseResult.value).close();
                                    fetchAttempt.release();
                                    fetchAttempt = null;
                                } else {
                                    lateHeldCacheHolder = (CasLockHandle) leaseResult.value;
                                }
                            } else if (leaseResult.status == 2) {
                                // The entry is locked by another writer: the CAS read waits for it.
                                waitForPeerWriter = true;
                            }
                        }
                    }
                }
            }
            // A plain miss: nothing on disk and nothing to wait for, so the network path runs with
            // any fetch latch and entry lock taken above.
            if (object == null && peerFetch == null && !waitForPeerWriter) {
                cache.misses.incrementAndGet();
            } else {
                // fetchAttempt is still non-null here only when waiting for a peer writer, and
                // then the CAS read task takes over that latch as its ticket.
                ReleaseLatch readTicket = waitForPeerWriter ? fetchAttempt : null;
                FutureHandle state = new FutureHandle();
                synchronized (DradaBexHostNetwork.class) {
                    // The HTTP_CALLS check keeps an id from being registered as both a network
                    // call and a CAS read.
                    if (!accepting || HTTP_CALLS.containsKey(callId)
                            || HTTP_CAS_READS.putIfAbsent(callId, state) != null) {
                        if (readTicket != null) {
                            readTicket.release();
                        }
                        return false;
                    }
                    // The ticket is stored under the lock so cancelHttp and close() can see and
                    // release it.
                    state.ticket = readTicket;
                }
                try {
                    state.future = CAS_READ_EXECUTOR.submit(new HttpRequestTask(
                            object, waitForPeerWriter,
                            timeoutMs, deadlineNs, state, callId, cache, casMetadata, output,
                            request, flags, peerFetch));
                    // cancelHttp may have run before the future was stored.
                    if (state.cancelled.get()) {
                        state.future.cancel(false);
                    }
                    return true;
                } catch (Throwable error) {
                    // When the task cannot be submitted, the read is unregistered, its ticket
                    // released, and the request falls through to the network without a latch.
                    HTTP_CAS_READS.remove(callId, state);
                    releaseCasReadTicket(state);
                    fetchAttempt = null;
                }
            }
        }
        // The remaining time is clamped to at least 1 ms: a deadline already passed yields -1,
        // sent as 1, so the call times out almost at once instead of running with no timeout.
        return enqueueNetworkHttp(callId, request,
                timeoutMs > 0 ? Math.max(1, remainingTimeoutMs(timeoutMs, deadlineNs)) : 0,
                flags, output, cache, casMetadata, true, fetchAttempt, lateHeldCacheHolder);
    }

    /**
     * Sends the first byteCount bytes of a file as body data. It returns true only when all of
     * them went out; a short file, a refusal from the receiver, or cancellation returns false. A
     * byteCount of 0 or less sends nothing and returns true.
     */
    private static boolean streamFilePrefix(long callId, EngineHttpCall state, File object,
            long byteCount, HttpSink output) throws IOException {
        if (byteCount <= 0) {
            return true;
        }
        ByteBufferHolder holder = acquireIoBuffers();
        try (FileInputStream input = new FileInputStream(object)) {
            ByteBuffer buffer = holder.buffer;
            if (holder.bytes == null) {
                holder.bytes = new byte[BODY_CHUNK_SIZE];
            }
            byte[] copyBuffer = holder.bytes;
            long remaining = byteCount;
            while (remaining > 0 && !state.cancelled && HTTP_CALLS.get(callId) == state) {
                // Each read is capped so no byte past byteCount is sent; 100 000 bytes go out as
                // 65 536 and then 34 464.
                int limit = (int) Math.min(copyBuffer.length, remaining);
                int read = input.read(copyBuffer, 0, limit);
                if (read <= 0) {
                    return false;
                }
                buffer.clear();
                buffer.put(copyBuffer, 0, read);
                buffer.flip();
                output.getClass();
                if (!nativeHostHttpData(callId, buffer, read)) {
                    return false;
                }
                remaining -= read;
            }
            return remaining == 0;
        } finally {
            releaseIoBuffers(holder);
        }
    }

    /**
     * Pumps the response body to the engine and, when a cache writer is given, copies each
     * forwarded chunk to it first. Returns true at end of stream and false when the call is
     * cancelled or unregistered or the receiver refuses data. A null body counts as complete.
     */
    private static boolean streamHttpBody(long callId, EngineHttpCall state, ResponseBody body,
            HttpSink output, CacheEntryWriter cacheWriter) throws IOException {
        if (body == null) {
            return true;
        }
        // Okio's BufferedSource implements ReadableByteChannel, so the body can be read straight
        // into the pooled ByteBuffer.
        ReadableByteChannel source = body.source();
        ByteBufferHolder holder = acquireIoBuffers();
        try {
            ByteBuffer buffer = holder.buffer;
            byte[] copyBuffer;
            if (cacheWriter == null) {
                copyBuffer = null;
            } else {
                if (holder.bytes == null) {
                    holder.bytes = new byte[BODY_CHUNK_SIZE];
                }
                copyBuffer = holder.bytes;
            }
            // Large bodies are forwarded in full buffers once the first data went out.
            boolean incrementalGuestDelivery = body.contentLength() >= BODY_CHUNK_SIZE;
            boolean forwardedData = false;
            while (!state.cancelled && HTTP_CALLS.get(callId) == state) {
                int read = source.read(buffer);
                // An empty buffer, such as after a zero-byte read, is never forwarded. For large
                // bodies, after the first forward, reads keep filling the buffer until it is full.
                // End of stream always flushes what is left.
                if (read >= 0 && (buffer.position() == 0
                        || incrementalGuestDelivery && forwardedData && buffer.hasRemaining())) {
                    continue;
                }
                if (buffer.position() > 0) {
                    buffer.flip();
                    int byteCount = buffer.remaining();
                    if (cacheWriter != null && byteCount > 0) {
                        // The larger array is local and not stored in the holder, so the pool
                        // keeps its 64 KiB array.
                        if (copyBuffer.length < byteCount) {
                            copyBuffer = new byte[byteCount];
                        }
                        // duplicate() copies the bytes for the cache without moving the buffer's
                        // position, which the native call still needs.
                        buffer.duplicate().get(copyBuffer, 0, byteCount);
                        cacheWriter.write(byteCount, copyBuffer);
                    }
                    output.getClass();
                    if (!nativeHostHttpData(callId, buffer, byteCount)) {
                        return false;
                    }
                    buffer.clear();
                    forwardedData = true;
                }
                if (read < 0) {
                    return true;
                }
            }
            return false;
        } finally {
            releaseIoBuffers(holder);
        }
    }

    /**
     * Queues a finished download for commit to the store, or discards it. Without a writer it only
     * releases the entry lock and fetch latch. The pending entry is added before the epoch check,
     * so a concurrent close() has either bumped the epoch already, and the commit is discarded
     * here, or will find the entry when it collects pending commits. Discarded commits finish
     * their writer with false and count down done.
     */
    private static void submitAsyncCasCommit(CacheEntryWriter writer, ReleaseLatch lease,
            CasLockHandle object, long sourceEpoch) {
        if (writer == null) {
            if (object != null) {
                object.close();
            }
            if (lease != null) {
                lease.release();
            }
            return;
        }
        PendingCommit pending = new PendingCommit();
        PENDING_COMMITS.add(pending);
        if (CLOSE_EPOCH.get() != sourceEpoch) {
            PENDING_COMMITS.remove(pending);
            pending.aborted.set(true);
            try {
                writer.finish(false);
            } finally {
                if (object != null) {
                    object.close();
                }
                if (lease != null) {
                    lease.release();
                }
                pending.done.countDown();
            }
            return;
        }
        try {
            // The task receives the same pending entry, epoch, writer, lock and latch, and from
            // here on owns their release.
            CAS_COMMIT_EXECUTOR.submit(new CasCommitTask(pending, sourceEpoch, writer, object, lease));
        } catch (Throwable error) {
            // A rejected submission is discarded like a stale epoch, so the locks are not left
            // held.
            PENDING_COMMITS.remove(pending);
            try {
                writer.finish(false);
            } finally {
                if (object != null) {
                    object.close();
                }
                if (lease != null) {
                    lease.release();
                }
                pending.done.countDown();
            }
        }
    }

    /**
     * Public entry to remainingTimeoutMs, with the same 0, -1 and at-least-1 results.
     */
    public static int remainingTimeout(int timeoutMs, long deadlineNs) {
        return remainingTimeoutMs(timeoutMs, deadlineNs);
    }

    public static void serveCasHitPublic(long callId, File object, HostCasStore cache,
            CasCacheEntry metadata, FutureHandle state, HttpSink output, Request request,
            int timeoutMs, long deadlineNs, int flags) {
        serveCasHit(callId, object, cache, metadata, state, output, request,
                timeoutMs, deadlineNs, flags);
    }

    public static boolean streamFilePrefixChecked(long callId, EngineHttpCall state, File object,
            long byteCount, HttpSink output) {
        try {
            return streamFilePrefix(callId, state, object, byteCount, output);
        } catch (IOException error) {
            // sneakyThrow throws itself; writing throw here only satisfies the return rule, and
            // the IOException reaches the caller unchanged without a throws clause.
            throw sneakyThrow(error);
        }
    }

    public static boolean streamBodyChecked(long callId, EngineHttpCall state, ResponseBody body,
            HttpSink output, CacheEntryWriter commitTarget) {
        try {
            return streamHttpBody(callId, state, body, output, commitTarget);
        } catch (IOException error) {
            throw sneakyThrow(error);
        }
    }

    public static void submitCasCommit(CacheEntryWriter writer, ReleaseLatch lease,
            CasLockHandle object, long epoch) {
        submitAsyncCasCommit(writer, lease, object, epoch);
    }

    /**
     * Registers and enqueues one network call. For kind-4 entries it takes the entry lock unless
     * one is handed in; without that lock the response is neither cached nor resumed. With resume
     * info, the request asks only for the missing tail. Locks handed in are owned from here on and
     * released on every failure path. The call is registered and the close epoch captured under
     * the class lock before enqueueing, and a timer is scheduled when timeoutMs is positive.
     */
    private static boolean enqueueNetworkHttp(long callId, Request request, int timeoutMs,
            int flags, HttpSink output, HostCasStore cache, CasCacheEntry casMetadata,
            boolean canRefreshCas, ReleaseLatch lateHeldCacheLock,
            CasLockHandle lateHeldCacheHolder) {
        boolean openVersionedCache = cache != null && casMetadata != null;
        ReleaseLatch verifiedCacheLock = lateHeldCacheLock;
        CasLockHandle verifiedCacheHolder = lateHeldCacheHolder;
        if (cache != null && casMetadata != null
                && casMetadata.kind == 4 && verifiedCacheHolder == null) {
            // Without the entry lock the response is neither cached nor resumed.
            CasLookupResult lease = cache.tryLockEntry(casMetadata);
            verifiedCacheHolder = (CasLockHandle) lease.value;
            if (verifiedCacheHolder == null) {
                openVersionedCache = false;
                canRefreshCas = false;
            }
        }
        CasRangeInfo resumeRange = canRefreshCas && cache != null && casMetadata != null
                && casMetadata.kind == 4 ? cache.getResumeInfo(casMetadata) : null;
        Request effectiveRequest = request;
        if (resumeRange != null) {
            Request.Builder rangeRequest = request.newBuilder();
            // Asks for everything from the stored offset onward; an offset of 4096 sends
            // "bytes=4096-".
            rangeRequest.header("Range", "bytes=" + resumeRange.offset + "-");
            // If-Range is sent only with a validator; with it, a server whose resource has changed
            // returns the full body instead of a partial one.
            if (!resumeRange.validator.isEmpty()) {
                rangeRequest.header("If-Range", resumeRange.validator);
            }
            effectiveRequest = rangeRequest.build();
        }

        Call call;
        try {
            // Client selection uses the CAS entry, so cacheable requests always get a resource
            // client, whatever the timeout.
            OkHttpClient client = selectHttpClient(casMetadata, effectiveRequest.method(), timeoutMs);
            call = client.newCall(effectiveRequest);
        } catch (Throwable error) {
            if (verifiedCacheHolder != null) {
                verifiedCacheHolder.close();
            }
            if (verifiedCacheLock != null) {
                verifiedCacheLock.release();
            }
            return false;
        }
        EngineHttpCall state = new EngineHttpCall(call, verifiedCacheLock, verifiedCacheHolder);
        long sourceEpoch;
        synchronized (DradaBexHostNetwork.class) {
            // A handle that is still served from the CAS cannot start a network call.
            if (!accepting || HTTP_CAS_READS.containsKey(callId)
                    || HTTP_CALLS.putIfAbsent(callId, state) != null) {
                if (verifiedCacheHolder != null) {
                    verifiedCacheHolder.close();
                }
                if (verifiedCacheLock != null) {
                    verifiedCacheLock.release();
                }
                return false;
            }
            // The epoch is captured under the same lock as the registration, so a close() either
            // comes earlier and refuses this call, or comes later and both cancels it and makes
            // its commit stale.
            sourceEpoch = CLOSE_EPOCH.get();
        }
        try {
            call.enqueue(new RangeDownloadCallback(
                    callId, state, output, resumeRange, cache, casMetadata,
                    sourceEpoch, request, timeoutMs, flags, openVersionedCache));
        } catch (Throwable error) {
            // When enqueue throws, the call is unregistered and its locks are released, the same
            // cleanup as for a call that completed.
            releaseHttpCallSlotResources(callId, state);
            return false;
        }
        // With no positive timeout no timer is scheduled, and only the client's own connect, read
        // and write timeouts apply.
        if (timeoutMs > 0) {
            ScheduledFuture<?> task = HTTP_TIMEOUTS.schedule(
                    new HttpTimeoutTask(callId, state, call),
                    timeoutMs,
                    TimeUnit.MILLISECONDS);
            // A timer left over under the same id is replaced and cancelled, so only this call's
            // timer can fire.
            ScheduledFuture<?> previous = HTTP_TIMEOUT_TASKS.put(callId, task);
            if (previous != null) {
                previous.cancel(false);
            }
            // The call may have been claimed or cancelled before the timer was stored, in which
            // case their timer cleanup missed it; removing by value cancels only this timer.
            if (HTTP_CALLS.get(callId) != state && HTTP_TIMEOUT_TASKS.remove(callId, task)) {
                task.cancel(false);
            }
        }
        return true;
    }

    /**
     * Reports the end of a call: status 0 with an empty message for success, 1 with a message for
     * failure, as used in this class.
     */
    private static native void nativeHostHttpComplete(long callId, int statusCode, String payload);

    /**
     * Returns false when the engine refuses the data, and every caller then stops sending; the
     * buffer arrives with position 0 and limit equal to length.
     */
    private static native boolean nativeHostHttpData(long callId, ByteBuffer payload, int length);

    private static native void nativeHostHttpHeaders(
            long callId,
            int statusCode,
            String[] headerNames,
            String[] headerValues,
            boolean hit
    );

    private static native void nativeHostWebSocketClosed(
            long callId,
            int statusCode,
            String reason
    );

    private static native void nativeHostWebSocketData(long callId, byte[] payload);

    private static native void nativeHostWebSocketError(long callId, String message);

    private static native void nativeHostWebSocketOpen(long callId);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the checked exception passes through
        // unchanged without being wrapped.
        throw (T) thrown;
    }
}
