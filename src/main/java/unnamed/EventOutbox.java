package unnamed;

import com.taptap.lite.telemetry.AnalyticsOutboxNative;
import com.taptap.lite.telemetry.TelemetryNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supervisor over the native analytics outbox: it keeps the event payloads, drives batching and
 * upload, and tracks the active consent context.
 */
public final class EventOutbox {
    public static final long[] emptyLongs = new long[0];
    public static final int[] emptyInts = new int[0];
    public static final byte[] emptyBytes = new byte[0];
    public static final byte[] guestOwner = AnalyticsOutboxNative.encodeText(512, "guest");
    public static final byte[] memberOwner = AnalyticsOutboxNative.encodeText(512, "member");
    public static final ThreadLocal<Boolean> syncMode = new ThreadLocal<>();

    public final AnalyticsClient contextSource;
    public final TelemetryEndpoint network;
    public final AnalyticsStore storage;
    public final ExecutorService executor;
    public final ScheduledExecutorService scheduler;
    public final ElapsedRealtimeClock clock;
    public final ValueMapSource deviceInfo;
    public final Object stateLock = new Object();
    public final Object configLock = new Object();
    public volatile long nativeHandle;
    public int guestOwnerId;
    public int memberOwnerId;
    public volatile AnalyticsSnapshot activeConfig = AnalyticsSnapshot.DEFAULT;
    public volatile AnalyticsSnapshot appliedConfig;
    public ScheduledFuture<?> periodicFlush;
    public long scheduledDeadline;
    public long retryNotBefore;
    public long earliestDeadline;
    public ScheduledFuture<?> scheduledTask;
    public int scheduleSeq;
    public int contextGeneration;
    public boolean flushQueued;
    public boolean closed;
    public volatile boolean disabled;
    public boolean started;
    public volatile boolean needsReset;
    public String contextKey;
    public SessionInfo currentContext;
    public String pendingKey;
    public SessionInfo pendingContext;
    public String syncedKey = "";
    public String secondaryKey = "";
    public final Object contextLock = new Object();
    public final LinkedHashMap<String, String> eventJsonById = new LinkedHashMap<>();
    public final HashMap<String, String> eventKeyById = new HashMap<>();
    public final LinkedHashSet<String> retryKeys = new LinkedHashSet<>();
    public final AnalyticsEventLinker eventTracker = new AnalyticsEventLinker();
    public final HashMap<String, Integer> identityCache = new HashMap<>();
    public final JobKey retryLimiter = new JobKey(12);
    public volatile String lastError;
    public volatile int queuedCount;

    public EventOutbox(AnalyticsClient contextSource,
                       TelemetryEndpoint network,
                       AnalyticsStore storage,
                       ExecutorService executor,
                       ScheduledExecutorService scheduler,
                       ElapsedRealtimeClock clock,
                       ValueMapSource deviceInfo) {
        this.contextSource = contextSource;
        this.network = network;
        this.storage = storage;
        this.executor = executor;
        this.scheduler = scheduler;
        this.clock = clock;
        this.deviceInfo = deviceInfo;
    }

    public final void enqueueEvent(String action,
                                   JSONObject context,
                                   boolean appWentBackground,
                                   Long previousEventTime,
                                   Long safeTimestamp) {
        if (action == null || action.isEmpty() || context == null) {
            return;
        }
        try {
            executor.execute(new EventRunnable(new EnqueueTask(this, action, context, previousEventTime,
                    appWentBackground, safeTimestamp), 0));
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final SessionInfo requireContext(String key) throws AnalyticsException {
        String expectedKey;
        SessionInfo activeContext;
        int generation;
        synchronized (stateLock) {
            if (closed) {
                throw ErrorFactory.create("CANCELLED");
            }
            expectedKey = contextKey;
            activeContext = currentContext;
            generation = contextGeneration;
        }
        if (expectedKey == null || activeContext == null || key == null || !expectedKey.equals(key)) {
            throw ErrorFactory.create("STALE_CONTEXT");
        }
        if (isSyncedKey(activeContext.versionName)) {
            throw ErrorFactory.create("STALE_CONTEXT");
        }
        SessionInfo currentContext = contextSource.buildContext();
        if (!currentContext.isComplete()) {
            throw ErrorFactory.create(currentContext.enabled ? "NOT_READY" : "CONSENT_REQUIRED");
        }
        if (!currentContext.sameAs(activeContext)) {
            reconcileContext(generation, activeContext, currentContext);
            throw ErrorFactory.create("STALE_CONTEXT");
        }
        return activeContext;
    }

    public final void syncKeyFromContext() {
        synchronized (stateLock) {
            SessionInfo context = currentContext;
            if (context != null) {
                syncedKey = context.versionName;
            }
        }
    }

    public final boolean isSyncedKey(String contextKey) {
        synchronized (stateLock) {
            return !syncedKey.isEmpty() && syncedKey.equals(contextKey);
        }
    }

    public final void reconcileContext(int generation, SessionInfo snapshot, SessionInfo currentContext) {
        boolean sameIdentity = isMatchingContext(currentContext, contextKeyOf(snapshot, snapshot.userId));
        if (sameIdentity) {
            SessionInfo replacement = currentContext;
            updateContext(true, generation, replacement.versionName);
            return;
        }
        if (Boolean.TRUE.equals(syncMode.get())) {
            resetContext(generation);
        } else {
            flushAsync(Integer.valueOf(generation));
        }
    }

    public final int currentGeneration() {
        synchronized (stateLock) {
            return contextGeneration;
        }
    }

    public final void checkGeneration(int generation, SessionInfo context) throws AnalyticsException {
        SessionInfo activeContext;
        synchronized (stateLock) {
            if (closed || generation != contextGeneration) {
                throw ErrorFactory.create("CANCELLED");
            }
            activeContext = currentContext;
        }
        if (activeContext == null || !activeContext.sameAs(context)) {
            throw ErrorFactory.create("CANCELLED");
        }
    }

    public final void verifyContext(int generation, SessionInfo snapshot) throws AnalyticsException {
        checkGeneration(generation, snapshot);
        SessionInfo currentContext = contextSource.buildContext();
        if (!currentContext.sameAs(snapshot)) {
            reconcileContext(generation, snapshot, currentContext);
            throw ErrorFactory.create("CANCELLED");
        }
    }

    public final long openHandle() throws AnalyticsException {
        synchronized (stateLock) {
            if (closed) {
                throw ErrorFactory.create("CANCELLED");
            }
            if (nativeHandle != 0L) {
                return nativeHandle;
            }
        }
        TelemetryNative.ensureLoaded();
        AnalyticsSnapshot snapshot = activeConfig;
        int[] status = new int[1];
        long handle = AnalyticsOutboxNative.open(snapshot.storeLimit, 4194304L, 259200000L, 259200000L,
                snapshot.retryLimit, 0L, status);
        if (handle == 0L) {
            throw ErrorFactory.create("CAPACITY");
        }
        try {
            loadOwnerIds(handle);
        } catch (AnalyticsException failure) {
            AnalyticsOutboxNative.release(handle);
            throw failure;
        }
        synchronized (stateLock) {
            if (closed) {
                AnalyticsOutboxNative.release(handle);
                throw ErrorFactory.create("CANCELLED");
            }
            nativeHandle = handle;
        }
        appliedConfig = snapshot;
        return handle;
    }

    public final void loadOwnerIds(long handle) throws AnalyticsException {
        int[] owner = new int[1];
        int status = AnalyticsOutboxNative.ownerId(handle, guestOwner, owner);
        if (status != 0) {
            throw statusError(status);
        }
        guestOwnerId = owner[0];
        status = AnalyticsOutboxNative.ownerId(handle, memberOwner, owner);
        if (status != 0) {
            throw statusError(status);
        }
        memberOwnerId = owner[0];
    }

    public final void applyLimits(long handle) {
        AnalyticsSnapshot local = activeConfig;
        AnalyticsSnapshot applied = appliedConfig;
        if (applied != null && applied.storeLimit == local.storeLimit && applied.retryLimit == local.retryLimit) {
            return;
        }
        long[] decision = new long[10];
        int status = AnalyticsOutboxNative.setLimits(handle, local.storeLimit, 4194304L,
                259200000L, 259200000L, local.retryLimit, decision);
        if (status != 0) {
            return;
        }
        if (decision[0] == 0L) {
            appliedConfig = local;
            return;
        }
        if (flushAndCheck(handle, decision[0])) {
            appliedConfig = local;
            refreshBudget();
            refreshQueuedCount();
        }
    }

    public final JSONObject appendEvent(SessionInfo context,
                                        JSONObject payload,
                                        Long monotonicElapsedMillis,
                                        boolean appWentBackground,
                                        String persistKey,
                                        Long triggerTimestamp,
                                        String parentEventId) throws AnalyticsException {
        int generation = currentGeneration();
        JSONObject copied = buildEventJson(payload, context, monotonicElapsedMillis, persistKey,
                triggerTimestamp);
        long safeTimestamp = System.currentTimeMillis();
        PreparedEvent snapshot = new PreparedEvent(appWentBackground, safeTimestamp, parentEventId, copied);
        return appendRecord(context, snapshot, generation, false);
    }

    public final JSONObject appendRecord(SessionInfo context,
                                         PreparedEvent snapshot,
                                         int generation,
                                         boolean retryable) throws AnalyticsException {
        FrozenEvent event = (FrozenEvent) snapshot.event;
        boolean capEntry = "app_entry_v2".equals((String) snapshot.name);
        if (event.payloadSize > (capEntry ? 139264 : 8192)) {
            throw ErrorFactory.create("CAPACITY");
        }
        String identity = event.id;
        long handle = openHandle();
        applyLimits(handle);
        int identityId = resolveIdentity(context.token, context.scene, context.channel, context.userId,
                context.packageName);
        int owner = context.userId.isEmpty() ? guestOwnerId : memberOwnerId;
        String name = (String) snapshot.name;
        String detail = (String) snapshot.detail;
        TelemetryTransport span = new TelemetryTransport(event.timestamp, event.nextSeq, event.toJson().getBytes(
                StandardCharsets.UTF_8).length + 1L, event.attempts, event.urgent, identityId, owner,
                AnalyticsOutboxNative.encodeText(128, event.id),
                AnalyticsOutboxNative.encodeText(1024, detail),
                AnalyticsOutboxNative.encodeText(128, name));
        long[] decision = new long[10];
        int status = AnalyticsOutboxNative.append(handle, (long[]) span.source, (int[]) span.state,
                (byte[]) span.host, decision);
        if (status == -2) {
            throw ErrorFactory.create("CANCELLED");
        }
        if (status != 0) {
            throw statusError(status);
        }
        if (decision[1] == 1L) {
            refreshQueuedCount();
            throw ErrorFactory.create("CAPACITY");
        }
        if (decision[1] == 4L) {
            if (!eventJsonById.containsKey(identity)) {
                refreshQueuedCount();
                throw ErrorFactory.create("CAPACITY");
            }
            refreshBudget();
            refreshQueuedCount();
            if (event.urgent) {
                rescheduleFlush();
            }
            if (queuedCount >= activeConfig.flushThreshold) {
                scheduleFlush();
            }
            return successResponse(identity);
        }
        eventJsonById.put(identity, event.payload);
        String parent = event.pendingParent;
        if (parent != null) {
            eventKeyById.put(identity, parent);
        }
        long batch = decision[0];
        int kernelStatus;
        if (decision[2] == 0L) {
            kernelStatus = 3;
            try {
                storage.appendEvent(event);
                if (AnalyticsOutboxNative.commit(handle, batch) == 0) {
                    kernelStatus = 1;
                }
            } catch (JournalRollbackException ignored) {
                AnalyticsOutboxNative.abort(handle, batch);
                syncKeyFromContext();
            } catch (IOException ignored) {
                if (AnalyticsOutboxNative.abort(handle, batch) == 0) {
                    kernelStatus = 2;
                }
            }
        } else {
            kernelStatus = flushBatch(handle, batch, retryable);
        }
        if (kernelStatus != 1) {
            eventJsonById.remove(identity);
            eventKeyById.remove(identity);
            refreshQueuedCount();
            if (!retryable || kernelStatus != 2) {
                throw ErrorFactory.create("CAPACITY");
            }
            checkGeneration(generation, context);
            try {
                return new JSONObject().put("retryableAppend", true);
            } catch (JSONException ignored) {
                throw ErrorFactory.create("UNSUPPORTED");
            }
        }
        refreshBudget();
        refreshQueuedCount();
        boolean cancelled;
        synchronized (stateLock) {
            cancelled = contextGeneration != generation || closed;
        }
        if (cancelled) {
            handle = nativeHandle;
            if (handle != 0L) {
                byte[] key = new byte[129];
                byte[] one = AnalyticsOutboxNative.encodeText(128, identity);
                System.arraycopy(one, 0, key, 0, one.length);
                long[] acceptance = new long[10];
                if (AnalyticsOutboxNative.accept(handle, key, 1, acceptance) == 0
                        && (acceptance[0] == 0L || flushAndCheck(handle, acceptance[0]))) {
                    eventJsonById.remove(identity);
                }
                refreshQueuedCount();
            }
            throw ErrorFactory.create("CANCELLED");
        }
        if (event.urgent) {
            rescheduleFlush();
        }
        if (queuedCount >= activeConfig.flushThreshold) {
            scheduleFlush();
        }
        return successResponse(identity);
    }

    public final boolean flushAndCheck(long handle, long batch) {
        return flushBatch(handle, batch, false) == 1;
    }

    public final int flushBatch(long handle, long batch, boolean overflowAllowed) {
        for (int guard = 0; guard < 131072; guard++) {
            ReadableTable records;
            try {
                records = readEvents(handle, batch);
            } catch (AnalyticsException ignored) {
                AnalyticsOutboxNative.abort(handle, batch);
                syncKeyFromContext();
                return 3;
            }
            ArrayList<FrozenEvent> values = new ArrayList<>(records.refCount);
            long[] sizes = new long[records.refCount];
            long batchBytes = 0L;
            HashSet<String> survivors = new HashSet<>(Math.max(16, records.refCount * 2));
            for (int index = 0; index < records.refCount; index++) {
                String identity = records.readString(index);
                String json = eventJsonById.get(identity);
                if (json == null) {
                    AnalyticsOutboxNative.abort(handle, batch);
                    syncKeyFromContext();
                    return 3;
                }
                FrozenEvent stored = records.readEntry(index, json);
                String parent = eventKeyById.get(identity);
                FrozenEvent event = new FrozenEvent(stored.urgent, stored.timestamp, stored.id, stored.payload,
                        stored.attempts, stored.nextSeq, parent);
                values.add(event);
                sizes[index] = event.toJson().getBytes(StandardCharsets.UTF_8).length + 1L;
                batchBytes += sizes[index];
                survivors.add(identity);
            }
            long[] accounting = new long[10];
            if (AnalyticsOutboxNative.recost(handle, batch, sizes, sizes.length, accounting) != 0) {
                AnalyticsOutboxNative.abort(handle, batch);
                syncKeyFromContext();
                return 3;
            }
            int status = AnalyticsOutboxNative.fit(handle, batch, batchBytes, accounting);
            if (status != 0) {
                AnalyticsOutboxNative.abort(handle, batch);
                syncKeyFromContext();
                return 3;
            }
            if (accounting[1] == 3L) {
                continue;
            }
            if (accounting[1] == 1L) {
                AnalyticsOutboxNative.abort(handle, batch);
                syncKeyFromContext();
                return 3;
            }
            try {
                storage.rewriteJournal(values);
            } catch (IOException ignored) {
                int failed = AnalyticsOutboxNative.abort(handle, batch) == 0 ? 2 : 3;
                if (!overflowAllowed || failed != 2) {
                    syncKeyFromContext();
                }
                return failed;
            }
            if (AnalyticsOutboxNative.commit(handle, batch) != 0) {
                return 3;
            }
            eventJsonById.keySet().retainAll(survivors);
            eventKeyById.keySet().retainAll(survivors);
            if (!retryKeys.isEmpty()) {
                retryKeys.retainAll(eventKeyById.values());
            }
            return 1;
        }
        AnalyticsOutboxNative.abort(handle, batch);
        syncKeyFromContext();
        return 3;
    }

    public static ReadableTable readEvents(long handle, long batch) throws AnalyticsException {
        long[] capacity = new long[2];
        int status = AnalyticsOutboxNative.records(handle, batch, emptyLongs, emptyInts, 0,
                emptyBytes, 0, capacity);
        if (status == 0) {
            return new ReadableTable(emptyLongs, emptyInts, emptyBytes, 0);
        }
        if (status != -3) {
            throw statusError(status);
        }
        int records = (int) Math.min(capacity[0], 131072L);
        int bytes = (int) Math.max(0L, Math.min(capacity[1], 2147483647L));
        long[] longs = new long[records * 3];
        int[] ints = new int[records * 10];
        byte[] data = new byte[Math.max(1, bytes)];
        status = AnalyticsOutboxNative.records(handle, batch, longs, ints, records, data, data.length,
                capacity);
        if (status != 0) {
            throw statusError(status);
        }
        return new ReadableTable(longs, ints, data, (int) capacity[0]);
    }

    public static AnalyticsException statusError(int status) {
        return ErrorFactory.create(status == -3 ? "CAPACITY" : "CANCELLED");
    }

    public final void rescheduleFlush() {
        long deadline = flushDeadline();
        if (deadline > 0L) {
            scheduleDeadline(deadline);
        }
    }

    public final long flushDeadline() {
        long handle = nativeHandle;
        if (handle == 0L) {
            return 0L;
        }
        long[] deadline = new long[1];
        AnalyticsSnapshot config = activeConfig;
        int status = AnalyticsOutboxNative.urgentDeadline(handle,
                Math.max(0L, config.urgentDelaySeconds) * 1000L, deadline);
        return status == 0 ? deadline[0] : 0L;
    }

    public final void scheduleDeadline(long deadlineMillis) {
        ScheduledFuture<?> replaced;
        long delay;
        int generation;
        synchronized (stateLock) {
            if (closed) {
                return;
            }
            if (earliestDeadline == 0L || deadlineMillis < earliestDeadline) {
                earliestDeadline = deadlineMillis;
            }
            if (scheduledTask != null && scheduledDeadline <= earliestDeadline) {
                return;
            }
            replaced = scheduledTask;
            scheduledTask = null;
            scheduledDeadline = 0L;
            generation = ++scheduleSeq;
            long nowMs = System.currentTimeMillis();
            delay = Math.max(0L, earliestDeadline - nowMs);
        }
        if (replaced != null) {
            replaced.cancel(false);
        }
        try {
            ScheduledFuture<?> future = scheduler.schedule(new OutboxScheduleTask(this, generation), delay,
                    TimeUnit.MILLISECONDS);
            synchronized (stateLock) {
                if (closed || generation != scheduleSeq) {
                    future.cancel(false);
                    return;
                }
                scheduledTask = future;
                scheduledDeadline = earliestDeadline;
            }
        } catch (RejectedExecutionException ignored) {
            synchronized (stateLock) {
                earliestDeadline = 0L;
                scheduledDeadline = 0L;
            }
        }
    }

    public final void drainBatches(SimpleJsonParser progress, int generation, SessionInfo context,
                                   boolean includeGuest) {
        while (true) {
            synchronized (stateLock) {
                if (closed
                        || contextGeneration != generation
                        || contextKey == null
                        || currentContext == null
                        || includeGuest && secondaryKey.equals(context.versionName)
                        || !syncedKey.isEmpty() && syncedKey.equals(currentContext.versionName)) {
                    return;
                }
            }
            AnalyticsSnapshot config = activeConfig;
            long handle;
            try {
                handle = openHandle();
                applyLimits(handle);
            } catch (AnalyticsException ignored) {
                return;
            }
            int initialQueued = queuedCount;
            int limit = Math.min(config.maxBatchEvents, 64);
            byte[] keys = new byte[limit * 129];
            int[] counts = new int[2];
            int owner = includeGuest
                    ? guestOwnerId
                    : context.userId.isEmpty() ? guestOwnerId : memberOwnerId;
            ArrayList<byte[]> ejected = new ArrayList<>();
            int count = 0;
            try {
                while (count < limit) {
                    int wanted = limit - count;
                    byte[] candidates = new byte[wanted * 129];
                    long now = System.currentTimeMillis();
                    int status = AnalyticsOutboxNative.reserve(handle, now, wanted, owner,
                            candidates, wanted, counts);
                    if (status != 0) {
                        AnalyticsOutboxNative.releaseBatch(handle, keys, count);
                        if (status != -2) {
                            syncKeyFromContext();
                        }
                        return;
                    }
                    if (counts[0] == 0) {
                        break;
                    }
                    for (int i = 0; i < counts[0]; i++) {
                        byte[] record = sliceKeys(i, i + 1, candidates);
                        // Records that are still linked to a parent are held back and released.
                        if (eventKeyById.containsKey(readKey(0, record))) {
                            ejected.add(record);
                            continue;
                        }
                        System.arraycopy(record, 0, keys, count++ * 129, record.length);
                    }
                    if (count > 0) {
                        break;
                    }
                }
            } finally {
                if (!ejected.isEmpty()) {
                    byte[] batch = new byte[Math.min(ejected.size(), 64) * 129];
                    for (int offset = 0; offset < ejected.size(); offset += 64) {
                        int batchCount = Math.min(64, ejected.size() - offset);
                        for (int i = 0; i < batchCount; i++) {
                            System.arraycopy(ejected.get(offset + i), 0, batch, i * 129, 129);
                        }
                        AnalyticsOutboxNative.releaseBatch(handle, batch, batchCount);
                    }
                }
            }
            if (count == 0) {
                return;
            }
            int sent;
            byte[] body;
            try {
                CasLookupResult payload = buildPayload(config.maxBatchBytes, count, keys);
                sent = payload.status;
                if (sent == 0) {
                    if (count > 1) {
                        AnalyticsOutboxNative.releaseBatch(handle, sliceKeys(1, count, keys),
                                count - 1);
                    }
                    byte[] oversized = sliceKeys(0, 1, keys);
                    if (!rejectRecords(handle, 1, oversized)) {
                        releaseReserved(handle, 1, oversized);
                        lastError = "CAPACITY";
                        syncKeyFromContext();
                        return;
                    }
                    lastError = "CAPACITY";
                    if (queuedCount >= initialQueued) {
                        return;
                    }
                    continue;
                }
                if (sent < count) {
                    AnalyticsOutboxNative.releaseBatch(handle, sliceKeys(sent, count, keys),
                            count - sent);
                }
                body = (byte[]) payload.value;
            } catch (RuntimeException failure) {
                releaseReserved(handle, count, keys);
                lastError = "CAPACITY";
                syncKeyFromContext();
                return;
            }
            boolean delivered;
            try {
                delivered = sendBatch(handle, keys, sent, body, generation, context, includeGuest,
                        progress, config);
            } catch (RuntimeException failure) {
                releaseReserved(handle, sent, keys);
                lastError = "CAPACITY";
                syncKeyFromContext();
                return;
            }
            if (!delivered || queuedCount >= initialQueued) {
                return;
            }
        }
    }

    public final CasLookupResult buildPayload(long maxBytes, int eventCount, byte[] keys) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(65536,
                Math.max(256, eventCount * 1024)));
        output.write(batchPrefix, 0, batchPrefix.length);
        int count = 0;
        for (int i = 0; i < eventCount; i++) {
            String json = eventJsonById.get(readKey(i, keys));
            JSONObject event = null;
            try {
                event = new JSONObject(json);
            } catch (JSONException ignored) {
            }
            if (actionOf(event).endsWith("_v2")) {
                event.remove("stain_stack");
            }
            if (event == null) {
                break;
            }
            byte[] encoded = event.toString().getBytes(StandardCharsets.UTF_8);
            long separator = count > 0 ? 1L : 0L;
            long required = output.size() + separator + encoded.length + batchSuffix.length;
            long allowance = count == 0
                    && "app_entry_v2".equals(actionOf(event))
                    ? 262144L
                    : maxBytes;
            if (required > allowance) {
                break;
            }
            if (count > 0) {
                output.write(',');
            }
            output.write(encoded, 0, encoded.length);
            count++;
        }
        output.write(batchSuffix, 0, batchSuffix.length);
        return new CasLookupResult(count, output.toByteArray(), 0);
    }

    public final boolean sendBatch(long handle, byte[] keys, int count, byte[] payload, int generation,
                                   SessionInfo context, boolean includeGuest,
                                   SimpleJsonParser progress, AnalyticsSnapshot config) {
        TimedEvent response;
        try {
            checkGeneration(generation, context);
            String firstJson = eventJsonById.get(readKey(0, keys));
            JSONObject first = null;
            try {
                first = new JSONObject(firstJson);
            } catch (JSONException ignored) {
            }
            String xua = first == null ? context.token : first.optString("xua", context.token);
            response = network.post(
                    "/v1/events", xua,
                    payload);
            verifyContext(generation, context);
        } catch (AnalyticsException rejected) {
            releaseReserved(handle, count, keys);
            return false;
        }
        int outcome = MiscUtils.checkedDecrement(response.code);
        if (outcome != 0) {
            switch (outcome) {
                case 2: {
                    lastError = "STALE_CONTEXT";
                    releaseReserved(handle, count, keys);
                    SessionInfo context2;
                    synchronized (stateLock) {
                        context2 = currentContext;
                    }
                    String observed = context2 == null ? "" : context2.versionName;
                    synchronized (stateLock) {
                        syncedKey = observed;
                    }
                    return false;
                }
                case 3:
                    lastError = "CONSENT_REQUIRED";
                    releaseReserved(handle, count, keys);
                    resetContext(null);
                    return false;
                case 4:
                case 5:
                    lastError = response.code == 6 ? "CAPACITY" : "INVALID_PAYLOAD";
                    rejectRecords(handle, count, keys);
                    progress.text = lastError;
                    return false;
                case 6: {
                    lastError = "UNSUPPORTED";
                    releaseReserved(handle, count, keys);
                    String sentContextKey = context.versionName;
                    if (!includeGuest) {
                        synchronized (stateLock) {
                            syncedKey = sentContextKey;
                        }
                    } else {
                        synchronized (stateLock) {
                            secondaryKey = sentContextKey;
                        }
                    }
                    break;
                }
                case 7: {
                    lastError = "UNSUPPORTED";
                    releaseReserved(handle, count, keys);
                    String current = context.versionName;
                    if (!includeGuest) {
                        synchronized (stateLock) {
                            syncedKey = current;
                        }
                    } else {
                        synchronized (stateLock) {
                            secondaryKey = current;
                        }
                    }
                    break;
                }
                default: {
                    lastError = response.code == 9 ? "TIMEOUT" : "NETWORK";
                    long retryAfter = response.timeMillis <= 0L ? -1L : response.timeMillis;
                    long[] deferredBatch = new long[10];
                    long failureTime = System.currentTimeMillis();
                    int deferStatus = AnalyticsOutboxNative.defer(handle, keys, count, failureTime,
                            config.retryBackoffMs, retryAfter, false, deferredBatch);
                    if (deferStatus == -2) {
                        break;
                    }
                    if (deferStatus != 0) {
                        syncKeyFromContext();
                        break;
                    }
                    boolean restored = deferredBatch[0] == 0L || flushAndCheck(handle, deferredBatch[0]);
                    refreshBudget();
                    refreshQueuedCount();
                    if (!restored) {
                        lastError = "CAPACITY";
                        syncKeyFromContext();
                    }
                    break;
                }
            }
            return false;
        }
        progress.pos += count;
        long[] decision = new long[10];
        boolean recovered;
        if (AnalyticsOutboxNative.accept(handle, keys, count, decision) != 0) {
            recovered = false;
        } else {
            recovered = decision[0] == 0L || flushAndCheck(handle, decision[0]);
            refreshBudget();
            refreshQueuedCount();
        }
        if (!recovered) {
            lastError = "CAPACITY";
            syncKeyFromContext();
            return false;
        }
        lastError = null;
        return true;
    }

    public final void unlinkParent(String parentKey, boolean removeInBatch) throws AnalyticsException {
        if (parentKey != null && eventKeyById.containsValue(parentKey)) {
            long handle = openHandle();
            ReadableTable records = readEvents(handle, 0L);
            HashMap<String, String> jsonSnapshot = new HashMap<>(eventJsonById);
            HashMap<String, String> keySnapshot = new HashMap<>(eventKeyById);
            try {
                for (String childKey : new ArrayList<>(eventKeyById.keySet())) {
                    if (!parentKey.equals(eventKeyById.get(childKey))) {
                        continue;
                    }
                    if (!removeInBatch) {
                        String json = eventJsonById.get(childKey);
                        JSONObject event = new JSONObject(json);
                        JSONObject args = event.optJSONObject("args");
                        if (args != null && parentKey.equals(args.optString("parent_event_id"))) {
                            args.remove("parent_event_id");
                            args.put("parent_link_kind", "unknown");
                        }
                        eventJsonById.put(childKey, event.toString());
                    }
                    eventKeyById.remove(childKey);
                }
                long[] exact = new long[records.refCount];
                for (int i = 0; i < records.refCount; i++) {
                    String identity = records.readString(i);
                    FrozenEvent event = records.readEntry(i, eventJsonById.get(identity));
                    exact[i] = new FrozenEvent(event.urgent, event.timestamp, event.id, event.payload,
                            event.attempts, event.nextSeq, eventKeyById.get(identity)).toJson()
                            .getBytes(StandardCharsets.UTF_8).length + 1L;
                }
                long[] decision = new long[10];
                if (AnalyticsOutboxNative.recost(handle, 0L, exact, exact.length, decision) != 0
                        || flushBatch(handle, decision[0], true) != 1) {
                    throw ErrorFactory.create("CAPACITY");
                }
                retryKeys.remove(parentKey);
                return;
            } catch (JSONException | AnalyticsException failure) {
                // The maps are restored below.
            }
            eventJsonById.clear();
            eventJsonById.putAll(jsonSnapshot);
            eventKeyById.clear();
            eventKeyById.putAll(keySnapshot);
            if (!removeInBatch && eventKeyById.containsValue(parentKey)) {
                retryKeys.add(parentKey);
            }
            throw ErrorFactory.create("CAPACITY");
        }
        if (parentKey != null) {
            retryKeys.remove(parentKey);
        }
    }

    public final boolean rejectRecords(long handle, int count, byte[] keys) {
        long[] decision = new long[10];
        if (AnalyticsOutboxNative.reject(handle, keys, count, decision) != 0) {
            return false;
        }
        boolean ok = decision[0] == 0L || flushAndCheck(handle, decision[0]);
        refreshBudget();
        refreshQueuedCount();
        return ok;
    }

    public final void refreshBudget() {
        long handle = nativeHandle;
        if (handle == 0L) {
            return;
        }
        AnalyticsOutboxNative.facts(handle, new long[8]);
    }

    public final void refreshQueuedCount() {
        long handle = nativeHandle;
        if (handle == 0L) {
            queuedCount = 0;
            return;
        }
        long[] facts = new long[8];
        if (AnalyticsOutboxNative.facts(handle, facts) == 0) {
            queuedCount = (int) Math.max(0L, facts[0]);
        }
    }

    public final void reinitializeHandle() throws AnalyticsException {
        retryNotBefore = 0L;
        eventJsonById.clear();
        eventKeyById.clear();
        retryKeys.clear();
        identityCache.clear();
        long handle = nativeHandle;
        if (handle == 0L) {
            refreshQueuedCount();
            return;
        }
        AnalyticsSnapshot config = activeConfig;
        if (AnalyticsOutboxNative.reset(handle, config.storeLimit, 4194304L, 259200000L, 259200000L,
                config.retryLimit, 0L) != 0) {
            throw ErrorFactory.create("CAPACITY");
        }
        loadOwnerIds(handle);
        appliedConfig = config;
        refreshQueuedCount();
    }

    public final void clearContextState() {
        synchronized (stateLock) {
            contextGeneration++;
            contextKey = null;
            currentContext = null;
            pendingKey = null;
            pendingContext = null;
            syncedKey = "";
            secondaryKey = "";
        }
    }

    public final void shutdown() {
        Future<?> fallback;
        synchronized (stateLock) {
            closed = true;
            contextGeneration++;
            contextKey = null;
            currentContext = null;
            pendingKey = null;
            pendingContext = null;
            earliestDeadline = 0L;
            scheduledDeadline = 0L;
            scheduleSeq++;
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
            }
            scheduledTask = null;
            fallback = periodicFlush;
            periodicFlush = null;
        }
        if (fallback != null) {
            fallback.cancel(false);
        }
        network.cancelAll();
        long oldHandle;
        synchronized (stateLock) {
            oldHandle = nativeHandle;
            nativeHandle = 0L;
        }
        appliedConfig = null;
        queuedCount = 0;
        if (oldHandle != 0L) {
            AnalyticsOutboxNative.release(oldHandle);
        }
    }

    public static void requireUtf8Part(String value) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char unit = value.charAt(i);
            if (unit == 0) {
                throw new IllegalArgumentException("NUL is not a legal identity part");
            }
            if (Character.isHighSurrogate(unit)) {
                i++;
                if (i >= value.length() || !Character.isLowSurrogate(value.charAt(i))) {
                    throw new IllegalArgumentException("unpaired surrogate");
                }
            } else if (Character.isLowSurrogate(unit)) {
                throw new IllegalArgumentException("unpaired surrogate");
            }
        }
    }

    public final int resolveIdentity(String e,
                                     String g,
                                     String f,
                                     String d,
                                     String b) throws AnalyticsException {
        requireUtf8Part(e);
        requireUtf8Part(g);
        requireUtf8Part(f);
        requireUtf8Part(d);
        requireUtf8Part(b);
        String cacheKey = e + '\u0000' + g + '\u0000' + f + '\u0000' + d + '\u0000' + b;
        Integer cached = identityCache.get(cacheKey);
        if (cached != null) {
            return cached.intValue();
        }
        int[] identity = new int[1];
        long handle = openHandle();
        int status = AnalyticsOutboxNative.ident(handle, AnalyticsOutboxNative.encodeText(2048, e),
                AnalyticsOutboxNative.encodeText(128, g),
                AnalyticsOutboxNative.encodeText(128, f),
                AnalyticsOutboxNative.encodeText(128, d),
                AnalyticsOutboxNative.encodeText(32, b),
                identity);
        if (status != 0) {
            throw statusError(status);
        }
        identityCache.put(cacheKey, identity[0]);
        return identity[0];
    }

    public final int identityOf(JSONObject event) throws AnalyticsException {
        JSONObject args = event.optJSONObject("args");
        return resolveIdentity(event.optString("xua", ""), event.optString("launch_session_id", ""),
                event.optString("uid", ""), event.optString("vid", ""),
                args == null ? "" : args.optString("consent_version", ""));
    }

    public final JSONObject activateContext(SessionInfo contextPayload) throws AnalyticsException {
        if (disabled) {
            throw ErrorFactory.create("NOT_READY");
        }
        if (!tryReset(true)) {
            throw ErrorFactory.create("NOT_READY");
        }
        int generation = currentGeneration();
        if (!contextPayload.enabled) {
            resetContext(null);
            throw ErrorFactory.create("CONSENT_REQUIRED");
        }
        if (!contextPayload.isComplete()) {
            throw ErrorFactory.create("NOT_READY");
        }
        boolean sameContext;
        synchronized (stateLock) {
            if (closed || contextGeneration != generation || needsReset) {
                throw ErrorFactory.create("NOT_READY");
            }
            SessionInfo currentContext = this.currentContext;
            sameContext = currentContext != null && contextPayload.sameAs(currentContext) && contextKey != null;
        }
        if (!sameContext) {
            synchronized (contextLock) {
                if (needsReset) {
                    throw ErrorFactory.create("NOT_READY");
                }
                JSONObject owner;
                try {
                    owner = storage.readOwner();
                } catch (IOException ignored) {
                    throw ErrorFactory.create("CAPACITY");
                }
                String nextContextKey = contextKeyOf(contextPayload, contextPayload.userId);
                String expectedKey = contextKeyFromJson(owner);
                boolean ownerSafe = expectedKey.equals(nextContextKey)
                        || owner != null && "".equals(owner.opt("userId"))
                        && isMatchingContext(contextPayload, expectedKey);
                if (!ownerSafe) {
                    reinitializeHandle();
                    refreshQueuedCount();
                    if (!storage.clearAll()) {
                        needsReset = true;
                        throw ErrorFactory.create("CAPACITY");
                    }
                }
                if (!storage.writeOwner(contextToJson(contextPayload))) {
                    throw ErrorFactory.create("CAPACITY");
                }
            }
            LinkedHashSet<String> retainedLinks = new LinkedHashSet<>();
            synchronized (stateLock) {
                if (closed || contextGeneration != generation || needsReset) {
                    throw ErrorFactory.create("NOT_READY");
                }
                if (!eventKeyById.isEmpty()) {
                    for (String parent : eventKeyById.values()) {
                        if (!Boolean.TRUE.equals(eventTracker.isActiveEvent(parent))) {
                            retainedLinks.add(parent);
                        }
                    }
                }
                contextGeneration++;
                contextKey = UUID.randomUUID().toString();
                currentContext = contextPayload;
                pendingKey = null;
                pendingContext = null;
                eventTracker.reset();
            }
            if (!retainedLinks.isEmpty()) {
                requeueKeys(retainedLinks);
            }
        }
        JSONObject result = new JSONObject();
        synchronized (stateLock) {
            try {
                result.put("ready", true);
                result.put("contextKey", contextKey);
                result.put("consentVersion", contextPayload.packageName);
            } catch (JSONException failure) {
                throw ErrorFactory.create("UNSUPPORTED");
            }
        }
        rescheduleFlush();
        return result;
    }

    public final void updateContext(boolean immediateFlush, Integer expectedGeneration, String key) {
        synchronized (contextLock) {
            synchronized (stateLock) {
                if (closed
                        || expectedGeneration != null && contextGeneration != expectedGeneration) {
                    return;
                }
                if (!immediateFlush
                        && currentContext != null
                        && key.equals(currentContext.versionName)) {
                    pendingKey = null;
                    pendingContext = null;
                    return;
                }
                if (currentContext != null && key.equals(currentContext.versionName)) {
                    return;
                }
                String oldContextKey = contextKey;
                SessionInfo oldContext = currentContext;
                clearContextState();
                if (immediateFlush && oldContextKey != null && oldContext != null
                        && oldContext.userId.isEmpty()) {
                    pendingKey = oldContextKey;
                    pendingContext = oldContext;
                }
            }
            network.cancelAll();
        }
    }

    public final void resetContext(Integer expectedGeneration) {
        if (!tryBeginReset(expectedGeneration)) {
            return;
        }
        network.cancelAll();
        tryReset(false);
        refreshQueuedCount();
    }

    public final boolean tryReset(boolean asyncRetry) {
        synchronized (contextLock) {
            if (!needsReset) {
                return true;
            }
            eventTracker.reset();
            boolean cleared = clearContext();
            needsReset = !cleared;
            return cleared;
        }
    }

    public final boolean tryBeginReset(Integer expectedGeneration) {
        synchronized (contextLock) {
            synchronized (stateLock) {
                if (expectedGeneration != null
                        && (closed || contextGeneration != expectedGeneration)) {
                    return false;
                }
                clearContextState();
            }
            storage.writeRevokedMarker();
            needsReset = true;
            return true;
        }
    }

    public final boolean clearContext() {
        long handle = nativeHandle;
        if (handle == 0L) {
            eventJsonById.clear();
            eventKeyById.clear();
            retryKeys.clear();
            refreshQueuedCount();
            return storage.clearAll();
        }
        long[] decision = new long[10];
        long purgeHandle = AnalyticsOutboxNative.purgeAll(handle, decision) == 0 ? decision[0] : 0L;
        boolean cleared = storage.clearAll();
        if (purgeHandle != 0L) {
            if (cleared) {
                AnalyticsOutboxNative.commit(handle, purgeHandle);
            } else {
                AnalyticsOutboxNative.abort(handle, purgeHandle);
            }
        }
        eventJsonById.clear();
        eventKeyById.clear();
        retryKeys.clear();
        refreshQueuedCount();
        return cleared;
    }

    public final void scheduleFlush() {
        if (flushQueued) {
            return;
        }
        flushQueued = true;
        try {
            executor.execute(new EventRunnable(new FlushTask(this, 0), 0));
        } catch (RejectedExecutionException ignored) {
            flushQueued = false;
        }
    }

    public final void flushAsync(Integer expectedGeneration) {
        if (!tryBeginReset(expectedGeneration)) {
            return;
        }
        network.cancelAll();
        try {
            executor.execute(new EventRunnable(new FlushTask(this, 2), 0));
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final Object runOnExecutor(Callable task) {
        try {
            if (Boolean.TRUE.equals(syncMode.get())) {
                try {
                    return task.call();
                } catch (AnalyticsException failure) {
                    throw failure;
                } catch (Exception failure) {
                    throw ErrorFactory.create("UNSUPPORTED");
                }
            }
            Future future;
            try {
                future = executor.submit(new OutboxRestoreCallable(task, 2));
            } catch (RejectedExecutionException failure) {
                throw ErrorFactory.create("CANCELLED");
            }
            try {
                return future.get();
            } catch (InterruptedException failure) {
                Thread.currentThread().interrupt();
                future.cancel(true);
                throw ErrorFactory.create("CANCELLED");
            } catch (ExecutionException failure) {
                Throwable cause = failure.getCause();
                if (cause instanceof AnalyticsException) {
                    throw (AnalyticsException) cause;
                }
                throw ErrorFactory.create("UNSUPPORTED");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String contextKeyOf(SessionInfo context, String userId) {
        StringBuilder key = new StringBuilder();
        key.append(context.channel).append('|');
        CasKind.appendFour(key, context.packageName, "|", userId, "|");
        return key.append(context.extra).append('|').append(context.debuggable).append('|')
                .append(context.url).toString();
    }

    public static boolean isMatchingContext(SessionInfo context, String key) {
        return context.isComplete()
                && !context.userId.isEmpty()
                && key.equals(contextKeyOf(context, ""));
    }

    public static JSONObject contextToJson(SessionInfo context) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", context.channel);
            json.put("consentVersion", context.packageName);
            json.put("userId", context.userId);
            json.put("environment", context.extra);
            json.put("personalized", context.debuggable);
            json.put("acceptanceId", context.url);
            json.put("v", 1);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static String contextKeyFromJson(JSONObject json) {
        if (json == null) {
            return "";
        }
        return json.optString("uid", "") + '|'
                + json.optString("consentVersion", "") + '|'
                + json.optString("userId", "") + '|'
                + json.optString("environment", "") + '|'
                + json.optBoolean("personalized", false) + '|'
                + json.optString("acceptanceId", "");
    }

    public final void retryKey(String eventId) {
        if (eventId != null && eventKeyById.containsValue(eventId)) {
            try {
                unlinkParent(eventId, false);
            } catch (AnalyticsException failure) {
                if (eventKeyById.containsValue(eventId)) {
                    retryKeys.add(eventId);
                }
            }
        }
    }

    public final void requeueKeys(LinkedHashSet<String> keys) {
        if (keys.isEmpty() || eventKeyById.isEmpty()) {
            return;
        }
        for (String key : keys) {
            retryKey(key);
        }
    }

    public final void periodicTick(SimpleJsonParser progress) {
        SessionInfo snapshot;
        int generation;
        synchronized (stateLock) {
            if (closed || contextKey == null || currentContext == null) {
                return;
            }
            snapshot = currentContext;
            generation = contextGeneration;
        }
        long now = System.currentTimeMillis();
        long handle = nativeHandle;
        if (handle != 0L) {
            long[] decision = new long[10];
            if (AnalyticsOutboxNative.expire(handle, now, decision) == 0 && decision[0] != 0L) {
                if (flushAndCheck(handle, decision[0])) {
                    refreshBudget();
                }
                refreshQueuedCount();
            }
        }
        if (queuedCount != 0 && now >= retryNotBefore) {
            SessionInfo current;
            try {
                current = contextSource.buildContext();
            } catch (AnalyticsException invalidContext) {
                return;
            }
            if (!current.isComplete() || !current.sameAs(snapshot)) {
                reconcileContext(generation, snapshot, current);
                return;
            }
            if (isSyncedKey(current.versionName)) {
                return;
            }
            if (!network.available()) {
                retryNotBefore = now + 60L * 1000L;
                return;
            }
            if (!retryKeys.isEmpty()) {
                for (String parent : new ArrayList<>(retryKeys)) {
                    if (!eventKeyById.containsValue(parent)) {
                        retryKeys.remove(parent);
                        continue;
                    }
                    try {
                        unlinkParent(parent, false);
                    } catch (AnalyticsException failure) {
                        break;
                    }
                }
            }
            if (!eventKeyById.isEmpty()) {
                for (String parent : new HashSet<>(eventKeyById.values())) {
                    Boolean classification = eventTracker.isActiveEvent(parent);
                    if (classification == null) {
                        continue;
                    }
                    try {
                        unlinkParent(parent, classification);
                    } catch (AnalyticsException failure) {
                        break;
                    }
                }
            }
            drainBatches(progress, generation, current, false);
            if (queuedCount > 0) {
                if (!current.userId.isEmpty() && progress.text.isEmpty()) {
                    drainBatches(progress, generation, current, true);
                }
            }
        }
    }

    public final void applyConfig(AnalyticsSnapshot nextConfig) {
        if (nextConfig == null) {
            return;
        }
        long previousTick = activeConfig.flushIntervalMs;
        activeConfig = nextConfig;
        if (nextConfig.flushIntervalMs != previousTick) {
            try {
                executor.execute(new EventRunnable(new DeferredTask(this, 2), 0));
            } catch (RejectedExecutionException ignored) {
            }
        }
        try {
            executor.execute(new EventRunnable(new DeferredTask(this, 0), 0));
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final void startPeriodicFlush() {
        try {
            AnalyticsSnapshot config = activeConfig;
            periodicFlush = scheduler.scheduleWithFixedDelay(new DeferredTask(this, 1), config.flushIntervalMs,
                    config.flushIntervalMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
        }
    }

    public final JSONObject applyRemoteConfig(JSONObject configJson) {
        synchronized (configLock) {
            AnalyticsSnapshot parsed = AnalyticsSnapshot.fromJson(configJson);
            boolean persisted = storage.writePolicy(parsed.toJson());
            if (persisted) {
                applyConfig(parsed);
            }
            AnalyticsSnapshot saved = persisted ? parsed : activeConfig;
            JSONObject result = new JSONObject();
            try {
                result.put("config", saved.toJson());
                result.put("persisted", persisted);
            } catch (JSONException ignored) {
            }
            return result;
        }
    }

    public final JSONObject acknowledgeAppend(String contextKey, int generation,
                                              SessionInfo context) throws AnalyticsException {
        try {
            String parentKey = eventKeyById.get(contextKey);
            if (parentKey != null) {
                Boolean classification = retryKeys.contains(parentKey)
                        ? Boolean.FALSE
                        : eventTracker.isActiveEvent(parentKey);
                if (classification != null) {
                    unlinkParent(parentKey, classification);
                }
            }
            unlinkParent(contextKey, true);
        } catch (AnalyticsException failure) {
            checkGeneration(generation, context);
            try {
                return new JSONObject().put("retryableAppend", true);
            } catch (JSONException ignored) {
                throw ErrorFactory.create("UNSUPPORTED");
            }
        }
        checkGeneration(generation, context);
        return successResponse(contextKey);
    }

    // Reserved keys are fixed 129-byte slots: up to 128 UTF-8 bytes, NUL-padded.
    public static String readKey(int index, byte[] buffer) {
        int offset = index * 129;
        int end = 0;
        while (end < 128 && buffer[offset + end] != 0) {
            end++;
        }
        return new String(buffer, offset, end, StandardCharsets.UTF_8);
    }

    public static byte[] sliceKeys(int start, int end, byte[] source) {
        byte[] result = new byte[(end - start) * 129];
        System.arraycopy(source, start * 129, result, 0, result.length);
        return result;
    }

    public static void releaseReserved(long handle, int count, byte[] keys) {
        if (handle != 0L && count > 0) {
            AnalyticsOutboxNative.releaseBatch(handle, keys, count);
        }
    }

    public static int writeSlot(byte[] buffer, int offset, byte[] value, int[] table, int base,
                                int offsetSlot, int lengthSlot) {
        System.arraycopy(value, 0, buffer, offset, value.length);
        table[offsetSlot + base] = offset;
        table[base + lengthSlot] = value.length;
        return offset + value.length;
    }

    public static String stableUuid(String namespace, String id) {
        if (id != null && !id.isEmpty() && id.length() <= 64) {
            for (int i = 0; i < id.length(); i++) {
                char unit = id.charAt(i);
                if ((unit < 'a' || unit > 'z') && (unit < 'A' || unit > 'Z') && (unit < '0' || unit > '9')
                        && unit != '-' && unit != '_' && unit != ':'
                        || "lite-crash-v1:".equals(namespace) && unit == ':') {
                    return "";
                }
            }
            return UUID.nameUUIDFromBytes(namespace.concat(id).getBytes(StandardCharsets.UTF_8)).toString();
        }
        return "";
    }

    public static void checkEvaluatedKeys(JSONObject response, SessionInfo context) throws AnalyticsException {
        if (!Boolean.TRUE.equals(response.opt("hasUpdates"))) {
            return;
        }
        JSONObject evaluatedKeys = response.optJSONObject("evaluatedKeys");
        JSONObject customIds = evaluatedKeys == null ? null : evaluatedKeys.optJSONObject("customIds");
        if (evaluatedKeys == null || customIds == null || customIds.length() != 1) {
            throw ErrorFactory.create("STALE_CONTEXT");
        }
        Object stableId = customIds.opt("stableId");
        if (!(stableId instanceof String) || !context.channel.equals(stableId)) {
            throw ErrorFactory.create("STALE_CONTEXT");
        }
        String userId;
        if (evaluatedKeys.has("userId") && !evaluatedKeys.isNull("userId")) {
            Object value = evaluatedKeys.opt("userId");
            if (!(value instanceof String)) {
                throw ErrorFactory.create("STALE_CONTEXT");
            }
            userId = (String) value;
        } else {
            userId = "";
        }
        if (!context.userId.equals(userId)) {
            throw ErrorFactory.create("STALE_CONTEXT");
        }
    }

    public static JSONObject successResponse(String contextKey) throws AnalyticsException {
        JSONObject result = new JSONObject();
        try {
            result.put("eventId", contextKey);
            result.put("durable", true);
            return result;
        } catch (JSONException ignored) {
            throw ErrorFactory.create("UNSUPPORTED");
        }
    }

    public final JSONObject appendWithRetry(String callerName, SessionInfo context, int generation,
                                            JSONObject originalPayload, JSONObject mutablePayload,
                                            boolean refreshBg, ResolvedEventRef sink,
                                            UnaryOperator linkRepair) throws AnalyticsException {
        String explicitContextKey = (String) sink.eventId;
        JSONObject sanitized = EventPayloadSanitizer.sanitizeEventPayload(mutablePayload);
        JSONObject args = sanitized.optJSONObject("args");
        if (args != null && explicitContextKey.equals(args.optString("parent_event_id"))) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        byte[] digest = AnalyticsEventLinker
                .computeReplayDigest(sanitized, refreshBg);
        checkGeneration(generation, context);
        LinkedHashSet<String> invalidatedKeys = new LinkedHashSet<>();
        ByteResource resolution = sink.resolve(digest, invalidatedKeys);
        requeueKeys(invalidatedKeys);
        if (resolution.loaded) {
            return acknowledgeAppend(explicitContextKey, generation, context);
        }
        PreparedEvent snapshot = resolution.handle;
        if (snapshot == null) {
            if (linkRepair != null) {
                mutablePayload = EventPayloadSanitizer
                        .sanitizeEventPayload((JSONObject) linkRepair.apply(mutablePayload));
            } else {
                mutablePayload = sanitized;
            }
            mutablePayload = eventTracker.dropStaleParentLink(callerName, originalPayload,
                    mutablePayload);
            String resolvedParent = eventTracker.resolveAndRecordParent(callerName, originalPayload);
            long now = System.currentTimeMillis();
            JSONObject eventJson = buildEventJson(mutablePayload, context, null, (String) sink.eventId, now);
            snapshot = new PreparedEvent(refreshBg, now, resolvedParent, eventJson);
        }
        try {
            JSONObject result = appendRecord(context, snapshot, generation, true);
            if (result.optBoolean("retryableAppend")) {
                if (resolution.handle == null) {
                    retryKey(sink.retryFor(resolution, snapshot));
                }
                return result;
            }
            sink.acknowledge(resolution);
            return acknowledgeAppend(explicitContextKey, generation, context);
        } catch (AnalyticsException failure) {
            if ("CAPACITY".equals(failure.code)) {
                retryKey(sink.failedKey(resolution));
            }
            throw failure;
        }
    }

    public final JSONObject buildEventJson(JSONObject payload,
                                           SessionInfo attributeContext,
                                           Long monotonicElapsedMillis,
                                           String persistKey,
                                           Long triggerTimestamp) throws AnalyticsException {
        JSONObject event = new JSONObject();
        long triggerTime;
        if (triggerTimestamp == null) {
            triggerTime = System.currentTimeMillis();
        } else {
            triggerTime = triggerTimestamp;
        }
        String identity = persistKey == null || persistKey.isEmpty()
                ? UUID.randomUUID().toString()
                : persistKey;
        try {
            event.put("t_log_id", identity);
            event.put("event_trigger_ts", triggerTime);
            event.put("action", payload.getString("action"));
            String launchSessionId = attributeContext.scene;
            String memberId = attributeContext.userId;
            String guestId = attributeContext.channel;
            event.put("launch_session_id", launchSessionId);
            event.put("xua", attributeContext.token);
            if (!guestId.isEmpty()) {
                event.put("uid", guestId);
            }
            if (!memberId.isEmpty()) {
                event.put("vid", memberId);
            }
            Map<?, ?> fields = deviceInfo.getValues();
            for (Map.Entry<?, ?> entry : fields.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (value == null || value.isEmpty() || !deviceInfoKeys.contains(key)) {
                    continue;
                }
                if ("version_code".equals(key)) {
                    try {
                        event.put(key, Long.parseLong(value));
                    } catch (NumberFormatException ignored) {
                    }
                } else {
                    event.put(key, value);
                }
            }
            JSONObject extra = new JSONObject(payload.getJSONObject("extra").toString());
            JSONObject args = new JSONObject(payload.getJSONObject("args").toString());
            args.put("consent_version", attributeContext.packageName);
            args.put("schema_version", "2");
            args.put("monotonic_elapsed_ms", monotonicElapsedMillis == null
                    ? BuildInfo.elapsedMillis()
                    : monotonicElapsedMillis.longValue());
            if (payload.has("object_type")) {
                event.put("object_type", payload.getString("object_type"));
            }
            String[] topFields = {"booth", "class_type", "class_id", "r_booth", "booth_index",
                    "keyword", "page_duration", "session_id", "object_id", "booth_id"};
            for (String field : topFields) {
                if (payload.has(field)) {
                    event.put(field, payload.opt(field));
                }
            }
            event.put("extra", extra);
            event.put("args", args);
            JSONObject ctx = new JSONObject();
            JSONObject existing = payload.optJSONObject("ctx");
            if (existing != null) {
                Iterator<String> keys = existing.keys();
                while (keys.hasNext()) {
                    String ctxKey = keys.next();
                    ctx.put(ctxKey, existing.opt(ctxKey));
                }
            }
            String action = payload.getString("action");
            if ("page_view".equals(action)
                    || "page_view_v1".equals(action)
                    || "pageView".equals(action)
                    || pageVisitActions.contains(action)) {
                ctx.put("page_visit_id", identity);
            }
            if (ctx.length() > 0) {
                event.put("ctx", ctx);
            }
            if (payload.has("event_log")) {
                event.put("event_log", new JSONObject(payload.getJSONObject("event_log").toString()));
            }
            String[] objectFields = {"via", "r_via", "r_ctx"};
            for (String field : objectFields) {
                if (!payload.has(field)) {
                    continue;
                }
                Object sourceValue = payload.opt(field);
                if (sourceValue instanceof JSONObject) {
                    event.put(field, new JSONObject(sourceValue.toString()));
                } else if (sourceValue instanceof String) {
                    event.put(field, sourceValue);
                }
            }
            if (payload.has("secondary_exposures")) {
                args.put("secondary_exposures", payload.getJSONArray("secondary_exposures"));
            }
            if (payload.has("stain_stack")) {
                JSONArray sourceStack = payload.getJSONArray("stain_stack");
                JSONArray stack = new JSONArray(sourceStack.toString());
                if (stack.length() > 0
                        && ("view".equals(action)
                        || "view_v1".equals(action))) {
                    linkViewLog(stack, payload, extra, identity);
                }
                event.put("stain_stack", stack);
            }
            return event;
        } catch (JSONException e) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
    }

    public static void linkViewLog(JSONArray stainStack,
                                   JSONObject payload,
                                   JSONObject objectExtra,
                                   String pageEventId) throws JSONException, AnalyticsException {
        JSONObject previousEntry = stainStack.getJSONObject(stainStack.length() - 1);
        JSONObject previousObjectExtra = previousEntry.optJSONObject("object_extra");
        if (previousObjectExtra == null || !previousObjectExtra.has("view_log_id")) {
            return;
        }
        String objectType = payload.optString("object_type");
        String booth = payload.optString("booth", "");
        String objectId = payload.optString("object_id", "");
        if (objectId.isEmpty() && !"game_card".equals(objectType)) {
            return;
        }
        if (!previousObjectExtra.isNull("view_log_id")) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        if (!objectId.isEmpty()) {
            String previousPage = previousEntry.optString("page");
            boolean pageMatch = booth.equals(previousPage)
                    || "app_detail".equals(booth)
                    && "app".equals(previousPage)
                    && "review_card".equals(objectType);
            if (objectType.isEmpty() || booth.isEmpty() || !pageMatch
                    || !objectType.equals(previousEntry.optString("object_type"))
                    || !objectId.equals(previousEntry.optString("object_id", ""))) {
                throw ErrorFactory.create("INVALID_PAYLOAD");
            }
        } else {
            if (!"game_card".equals(objectType))
                return;
            String gameId = objectExtra.optString("game_id", "");
            if (gameId.isEmpty()
                    || !gameId.equals(previousObjectExtra.optString("game_id"))
                    || !booth.equals(previousEntry.optString("page"))
                    || !"game_card".equals(previousEntry.optString("object_type")))
                throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        previousObjectExtra.put("view_log_id", pageEventId);
    }

    public static String actionOf(JSONObject event) {
        if (event == null)
            return "";
        return event.optString("action", event.optString("eventName", ""));
    }

    public static String searchSessionIdOf(JSONObject event) {
        String action = actionOf(event);
        if (!"search_input".equals(action) && !"search_input_v1".equals(action)) {
            JSONObject args = event.optJSONObject("args");
            if (args != null) {
                String kind = args.optString("event_kind");
                boolean kindMatch = ("page_view".equals(kind) || "view".equals(kind) || "click".equals(kind))
                        && action.equals(kind + "_v2")
                        && searchActions.contains(args.optString("event_name") + "_v2");
                String booth = event.optString("booth", "");
                boolean legacySearch = pageViewActions.contains(action)
                        && (booth.startsWith("search_") || "search".equals(booth));
                if (kindMatch || legacySearch || searchActions.contains(action)) {
                    return args.optString("search_session_id", "");
                }
            }
        } else {
            String sessionId = event.optString("session_id", "");
            if (!sessionId.isEmpty()) {
                return sessionId;
            }
            JSONObject extra = event.optJSONObject("extra");
            if (extra != null) {
                String fromExtra = extra.optString("search_session_id", "");
                if (!fromExtra.isEmpty()) {
                    return fromExtra;
                }
                String camelFromExtra = extra.optString("searchSessionId", "");
                if (!camelFromExtra.isEmpty()) {
                    return camelFromExtra;
                }
            }
            JSONObject args = event.optJSONObject("args");
            if (args != null) {
                String fromArgs = args.optString("search_session_id", "");
                if (!fromArgs.isEmpty()) {
                    return fromArgs;
                }
            }
            JSONObject metadata = event.optJSONObject("metadata");
            if (metadata != null) {
                return metadata.optString("searchSessionId", "");
            }
        }
        return "";
    }

    public static final byte[] batchPrefix = "{\"events\":[".getBytes(StandardCharsets.UTF_8);
    public static final byte[] batchSuffix = "]}".getBytes(StandardCharsets.UTF_8);

    public static final Set<String> deviceInfoKeys = Collections.unmodifiableSet(new HashSet<>(Arrays
            .asList("gid", "tdid", "android_id", "cpu", "dv", "emulator", "hardware", "md", "mos", "moss",
                    "mosv", "oaid", "os", "ram", "rom", "supported_abis", "sv", "version_name",
                    "version_code")));
    public static final Set<String> pageViewActions = Collections.unmodifiableSet(new HashSet<>(Arrays
            .asList("page_view", "page_view_v1", "view", "view_v1", "click", "click_v1")));
    public static final Set<String> pageVisitActions = Collections
            .unmodifiableSet(new HashSet<>(
                    Arrays.asList("page_view_v2", "search_pv_v2", "search_pv_new",
                            "feed_pv_v2", "feed_pv_new", "ranking_pv_v2", "ranking_pv_new",
                            "game_detail_pv_v2", "game_detail_pv_new", "game_introduction_pv_v2",
                            "game_introduction_pv_new", "review_list_pv_v2", "review_list_pv_new",
                            "review_detail_pv_v2", "review_detail_pv_new", "review_editor_pv_v2",
                            "review_editor_pv_new", "moment_pv_v2", "moment_pv_new",
                            "developer_pv_v2", "developer_pv_new", "creator_pv_v2", "creator_pv_new",
                            "library_pv_v2", "library_pv_new", "game_space_pv_v2",
                            "game_space_pv_new", "profile_pv_v2", "profile_pv_new", "account_pv_v2",
                            "account_pv_new", "login_pv_v2", "login_pv_new", "profile_edit_pv_v2",
                            "profile_edit_pv_new", "settings_pv_v2", "settings_pv_new",
                            "teen_mode_pv_v2", "teen_mode_pv_new", "lobby_pv_v2",
                            "lobby_pv_new", "image_preview_pv_v2", "image_preview_pv_new",
                            "teen_restriction_pv_v2", "teen_restriction_pv_new",
                            "deeplink_fallback_pv_v2", "deeplink_fallback_pv_new")));
    public static final Set<String> searchActions = Collections
            .unmodifiableSet(new HashSet<>(
                    Arrays.asList("search_entry_ck_v2", "search_entry_ck_new", "search_pv_v2",
                            "search_pv_new", "search_ck_v2", "search_ck_new", "search_keyword_ck_v2",
                            "search_keyword_ck_new", "search_input_change_v2", "search_input_change_new",
                            "search_input_clear_ck_v2", "search_input_clear_ck_new",
                            "search_history_expand_ck_v2", "search_history_expand_ck_new",
                            "search_history_collapse_ck_v2", "search_history_collapse_ck_new",
                            "search_history_clear_ck_v2", "search_history_clear_ck_new",
                            "search_history_clear_start_v2", "search_history_clear_start_new",
                            "search_history_clear_result_v2", "search_history_clear_result_new",
                            "search_discovery_refresh_ck_v2", "search_discovery_refresh_ck_new",
                            "search_guide_retry_ck_v2", "search_guide_retry_ck_new",
                            "search_suggest_retry_ck_v2", "search_suggest_retry_ck_new",
                            "search_result_retry_ck_v2", "search_result_retry_ck_new",
                            "search_history_retry_ck_v2", "search_history_retry_ck_new",
                            "search_submit_v2", "search_submit_new", "search_start_v2",
                            "search_start_new", "search_outcome_v2", "search_outcome_new",
                            "search_keyword_show_v2", "search_keyword_show_new",
                            "search_keyword_show_end_v2", "search_keyword_show_end_new",
                            "search_result_show_v2", "search_result_show_new",
                            "search_result_show_end_v2", "search_result_show_end_new",
                            "search_result_ck_v2", "search_result_ck_new", "search_play_ck_v2",
                            "search_play_ck_new", "search_ui_state_v2", "search_ui_state_new",
                            "search_keyword_fill_ck_v2", "search_keyword_fill_ck_new",
                            "search_back_ck_v2", "search_back_ck_new", "search_query_edit_ck_v2",
                            "search_query_edit_ck_new", "request_v2", "request_new", "response_v2",
                            "response_new", "network_request_failed_v2", "network_request_failed_new")));

}
