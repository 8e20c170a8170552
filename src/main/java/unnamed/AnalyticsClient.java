/*
 * Coordinates analytics collection. The constructor loads checked build info from app assets, then
 * builds a consent gate, a single worker thread, a tick scheduler, a transport over the host, an
 * outbox file for this configuration and the outbox pipeline, and starts an asynchronous init task
 * on the worker. Callers that need the pipeline go through getPipeline, which waits for that init
 * and queues a one-time restore. Outgoing events pass through prepareEvent, which copies them and
 * attaches a checked native_build object. invalidate and reset bump a generation counter under
 * lock so that delayed flushes carrying an older token do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.taptap.lite.MainActivity;
import com.taptap.lite.host.AppHost;
import com.taptap.lite.host.RequestSigner;
import com.taptap.lite.host.TokenFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsClient {
    /**
     * Guards assetsRef and cachedBuildJson, the process-wide build info cache shared by every
     * instance.
     */
    public static final Object cacheLock = new Object();
    /**
     * Held weakly, and a cache hit needs the very same AssetManager instance.
     */
    public static WeakReference assetsRef;
    public static String cachedBuildJson;
    public volatile String environment;
    public final String deviceId;
    /**
     * Startup key from buildKey; buildCacheFileName compares against it, so it must be assigned
     * before that method runs.
     */
    public final String baseKey;
    public final HostBridge2 store;
    public final AppHost host;
    public final TypedComponent settings;
    public volatile NshConfig config;
    public volatile ExecutorService worker;
    public volatile ScheduledExecutorService scheduler;
    public volatile TelemetryEndpoint queue;
    public volatile AnalyticsStore fileStore;
    public volatile EventOutbox pipeline;
    /**
     * Latch and worker thread of the async init; awaitReady skips waiting when this is null.
     */
    public volatile AsyncInitTask readyGate;
    /**
     * Guarded by this object's monitor in getPipeline; once true, the restore is not queued again.
     */
    public boolean started;
    /**
     * Guarded by lock and incremented by invalidate; onDelayedFlush drops any token that no longer
     * equals it.
     */
    public long generation;
    public boolean closed;
    /**
     * Set by invalidate; isEnabled and onDelayedFlush both check it.
     */
    public volatile boolean stopped;
    public final Object lock = new Object();
    public final ConsentState privacyState;
    public final RemoteConfigCache consentGate;
    public final JSONObject buildInfo;
    /**
     * Maps launch_attempt_id to a String array of key, game id and service launch id; access
     * synchronizes on the map itself.
     */
    public final LinkedHashMap launchSessions = new LinkedHashMap();
    /**
     * When non-empty, prepareEvent adds it to native_build as active_page_build.
     */
    public static volatile String activePageBuild;

    public AnalyticsClient(MainActivity context, NshConfig config, HostBridge2 store, AppHost eventSink, TypedComponent settings) {
        String deviceId = BuildInfo.deviceId;
        Context appContext = context.getApplicationContext();
        // Falls back to the activity itself when no application context is available.
        if (appContext == null) {
            appContext = context;
        }
        this.buildInfo = loadBuildInfo(appContext);
        this.settings = settings;
        this.deviceId = deviceId;
        this.host = eventSink;
        this.config = config;
        this.store = store;
        this.environment = eventSink.config.environment;
        // Must come before the buildCacheFileName call below, which compares against this.baseKey
        // and would fail on null.
        this.baseKey = buildKey(config, this.environment);
        this.privacyState = new ConsentState(store);
        this.consentGate = new RemoteConfigCache(appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext, new BooleanSupplierAdapter(this, 0));
        this.worker = Executors.newSingleThreadExecutor(new NamedThreadFactory2(0, "analytics"));
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory2(0, "analytics-tick"));
        this.queue = new TelemetryTransport(eventSink);
        // Both volatile fields are read once so the file name is built from one consistent config
        // and environment pair.
        final NshConfig configRef = this.config;
        final String envRef = this.environment;
        final File outboxFile = new File(new File((appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext).getFilesDir(), "analytics"), buildCacheFileName(configRef, envRef));
        this.fileStore = new AnalyticsStore(outboxFile);
        this.pipeline = new EventOutbox(this, this.queue, this.fileStore, this.worker, this.scheduler, new ElapsedRealtimeClock(), new DispatchingCallback(this, 1));
        final AnalyticsStore fileStoreRef = this.fileStore;
        final EventOutbox pipelineRef = this.pipeline;
        final long startGeneration;
        // The generation is read under the same lock invalidate uses and is handed to the init
        // task.
        synchronized (this.lock) {
            startGeneration = this.generation;
        }
        final ExecutorService workerRef = this.worker;
        this.readyGate = new AsyncInitTask(workerRef, new EventTask(this, fileStoreRef, pipelineRef, startGeneration));
    }

    /**
     * Example: apiHost "a" and analyticsHost "b" give "a|b"; only when buildKey for this
     * environment differs from baseKey does it become "a|b|" plus the environment.
     * NshConfig.nshKeyFor then builds the name, and dots become underscores.
     */
    public String buildCacheFileName(NshConfig config, String environment) {
        String strConcat = config.apiHost + "|" + config.analyticsHost;
        // The environment only becomes part of the file name when it differs from the one at startup
        if (!this.baseKey.equals(buildKey(config, environment))) {
            strConcat = MiscUtils.concatTriple(strConcat, "|", environment);
        }
        return NshConfig.nshKeyFor(config.environment, strConcat).replace('.', '_');
    }

    /**
     * Synchronized on this, the same monitor as close, so the restore is queued once even under
     * concurrent callers; holding it across awaitReady also blocks other callers until init
     * finishes.
     */
    public EventOutbox getPipeline() {
        synchronized (this) {
            awaitReady();
            if (!this.started) {
                EventOutbox pipeline = this.pipeline;
                pipeline.runOnExecutor(new OutboxRestoreCallable(pipeline, 0));
                this.started = true;
            }
        }
        return this.pipeline;
    }

    /**
     * Returns at once when there is no gate, when the latch is already open, or when called on the
     * init worker itself, where waiting would block the very thread that must open the latch.
     */
    public void awaitReady() {
        AsyncInitTask readyGate = this.readyGate;
        if (readyGate == null || readyGate.readyLatch.getCount() == 0 || Thread.currentThread() == readyGate.workerThread) {
            return;
        }
        boolean interrupted = false;
        // An interrupt does not abort the wait: it is remembered, waiting resumes, and the
        // interrupt status is restored afterwards so callers still see it.
        while (true) {
            try {
                readyGate.readyLatch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Throwable error) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw error;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isEnabled() {
        return !this.stopped && isPrivacyAccepted();
    }

    /**
     * Accepted only when the local privacy state is not frozen (read under its own monitor), the
     * host privacy JSON has privacyAccepted true (a missing key counts as false), and the store
     * has accepted the current consentVersion.
     */
    public boolean isPrivacyAccepted() {
        boolean frozen;
        synchronized (this.privacyState) {
            frozen = this.privacyState.frozen;
        }
        return !frozen && this.host.privacyState().optBoolean("privacyAccepted", false) && this.store.isConsentAccepted(this.config.consentVersion);
    }

    /**
     * Both volatile fields are snapshotted once; a host whose analytics host (null treated as "")
     * or environment no longer matches them yields CANCELLED.
     */
    public SessionInfo buildContext() throws AnalyticsException {
        final NshConfig nshConfig = this.config;
        final String env = this.environment;
        String analyticsHost = nshConfig.analyticsHost;
        String hostAnalyticsHost = this.host.config.analyticsHost;
        if (!equalsNullSafe(analyticsHost, hostAnalyticsHost == null ? "" : hostAnalyticsHost) || !equalsNullSafe(env, this.host.config.environment)) {
            throw ErrorFactory.create("CANCELLED");
        }
        JSONObject remoteConfig = this.host.privacyState();
        boolean privacyAccepted = remoteConfig.optBoolean("privacyAccepted", false);
        IntegrityStatus integrity = this.host.getIntegrity();
        AppHost appHost = this.host;
        String hostUserId;
        // The user id is resolved under the host's configLock; on HostUserIdException a fallback
        // is built from the credential store's derived value, signed with its key id and formatted
        // with the host environment.
        synchronized (appHost.configLock) {
            HostConfig hostConfig = appHost.getHostConfig();
            try {
                hostUserId = appHost.resolveHostUserId(hostConfig);
            } catch (HostUserIdException e) {
                CredentialStore credentials = appHost.credentials;
                hostUserId = TokenFormat.format(RequestSigner.sign(credentials.derive(hostConfig.accountId, (String) credentials.seedRef.get()), appHost.credentials.keyId()), hostConfig.environment);
            }
        }
        final String hostUserIdHash = LinkValidator.sha256Hex(hostUserId);
        final boolean useHostUserId;
        // The id is only used when its hash is non-empty and the id is at most 2048 characters;
        // otherwise both id and hash go out as empty strings.
        if (hostUserIdHash.length() <= 0 || hostUserId.length() > 2048) {
            useHostUserId = false;
        } else {
            useHostUserId = true;
        }
        String consentId = this.privacyState.valueOrEmpty(this.store.getConsentAcceptanceId(), privacyAccepted);
        // A session is built only when the integrity secondary label equals the host user key, and
        // the host and environment match is checked again because host config is read afresh after
        // the earlier work.
        if (integrity.secondaryLabel.equals(this.host.getUserKey())) {
            String analyticsHost2 = nshConfig.analyticsHost;
            String hostAnalyticsHost2 = this.host.config.analyticsHost;
            if (equalsNullSafe(analyticsHost2, hostAnalyticsHost2 == null ? "" : hostAnalyticsHost2) && equalsNullSafe(env, this.host.config.environment)) {
                // pref carries the accepted consent version only when privacy is accepted and the
                // stored version is non-empty and equals the current one: stored "3" with config
                // "3" gives "3", stored "2" gives "".
                String pref = "";
                if (privacyAccepted) {
                    String acceptedVersion = this.store.getPref("acceptedConsentVersion");
                    if (acceptedVersion == null || acceptedVersion.isEmpty()) {
                        acceptedVersion = null;
                    }
                    String consentVersion = this.config.consentVersion;
                    if (acceptedVersion != null && !consentVersion.isEmpty() && acceptedVersion.equals(consentVersion)) {
                        pref = acceptedVersion;
                    }
                }
                // personalized defaults to true when the host JSON lacks the key.
                return new SessionInfo(privacyAccepted, pref, integrity.secondaryLabel, integrity.primaryLabel, !useHostUserId ? "" : hostUserId, !useHostUserId ? "" : hostUserIdHash, this.deviceId, nshConfig.environment, remoteConfig.optBoolean("personalized", true), consentId);
            }
        }
        throw ErrorFactory.create("CANCELLED");
    }

    /**
     * Null matches only null.
     */
    public static boolean equalsNullSafe(String first, String second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * The context snapshot is taken on the calling thread; if it cannot be built, or the executor
     * rejects the task, the event is silently dropped.
     */
    public void scheduleEvent(final JSONObject eventOut, final long timestamp) {
        EventOutbox pipeline = this.pipeline;
        if (pipeline != null) {
            JSONObject prepared = prepareEvent(eventOut, false);
            if (prepared != null) {
                SessionInfo contextSnapshot;
                try {
                    contextSnapshot = pipeline.contextSource.buildContext();
                } catch (AnalyticsException | RuntimeException ignored) {
                    return;
                }
                try {
                    pipeline.executor.execute(new EventRunnable(new EventTask(pipeline, contextSnapshot, prepared, timestamp, 0), 0));
                } catch (RejectedExecutionException ignored) {
                }
            }
        }
    }

    public void forwardEvent(JSONObject eventOut, String stableId, boolean isUrgent, long timestamp, long installationIdHigh) {
        // Only a null event or a custom action is forwarded; a null event reaches enqueueEvent as
        // null because prepareEvent returns null for it.
        if (eventOut == null || EventPayloadSanitizer.isCustomEvent(eventOut.optString("action"))) {
            EventOutbox pipeline = this.pipeline;
            if (pipeline != null) {
                pipeline.enqueueEvent(stableId, prepareEvent(eventOut, false), isUrgent, timestamp, installationIdHigh);
            }
        }
    }

    /**
     * Returns {"snapshot": null} unless a stored evaluation for this exact session is usable;
     * storage read errors and failed validation also give the null snapshot instead of throwing.
     */
    public JSONObject fetchUpdates(String contextKey) throws AnalyticsException {
        EventOutbox pipeline = getPipeline();
        SessionInfo session = pipeline.requireContext(contextKey);
        int generation = pipeline.currentGeneration();
        JSONObject result = new JSONObject();
        try {
            result.put("snapshot", JSONObject.NULL);
            JSONObject cached;
            // The reset flag and context are checked under contextLock, the same lock evaluate
            // holds while writing the cache.
            synchronized (pipeline.contextLock) {
                if (pipeline.needsReset) {
                    throw ErrorFactory.create("CANCELLED");
                }
                pipeline.verifyContext(generation, session);
                try {
                    cached = pipeline.storage.readEvaluations();
                } catch (IOException ignored) {
                    return result;
                }
            }
            // A cached entry counts only with version 1 and an ownerKey equal to this session's
            // context key, so entries written for another session are ignored.
            if (cached == null || cached.optInt("v", 0) != 1 || !EventOutbox.contextKeyOf(session, session.channel).equals(cached.optString("ownerKey", ""))) {
                return result;
            }
            JSONObject response = cached.optJSONObject("response");
            if (response == null || !Boolean.TRUE.equals(response.opt("hasUpdates"))) {
                return result;
            }
            try {
                JSONObject snapshot = EventPayloadSanitizer.validateRulesPayload(response);
                EventOutbox.checkEvaluatedKeys(snapshot, session);
                result.put("snapshot", snapshot);
                return result;
            } catch (AnalyticsException ignored) {
                return result;
            }
        } catch (JSONException e) {
            throw ErrorFactory.create("UNSUPPORTED");
        }
    }

    /**
     * Checks the caller payload against allow-lists and copies only the checked fields into a
     * fresh request, so unknown keys fail the whole call with INVALID_PAYLOAD.
     */
    public JSONObject evaluate(String contextKey, JSONObject remoteConfigPayload) throws AnalyticsException {
        EventOutbox pipeline = getPipeline();
        SessionInfo session = pipeline.requireContext(contextKey);
        int generation = pipeline.currentGeneration();
        if (remoteConfigPayload == null) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        if (!EventPayloadSanitizer.allKeysIn(remoteConfigPayload, EventPayloadSanitizer.rulesRootKeys)) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        Object hash = remoteConfigPayload.opt("hash");
        if (!(hash instanceof String) || !EventPayloadSanitizer.hashAlgorithms.contains(hash)) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        JSONObject request = new JSONObject();
        try {
            request.put("hash", hash);
            if (remoteConfigPayload.has("environment")) {
                Object environment = remoteConfigPayload.opt("environment");
                if (!(environment instanceof JSONObject)) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                // The environment object may contain only "tier", and its value must be in the
                // allowed environments set.
                if (!EventPayloadSanitizer.allKeysIn((JSONObject) environment, EventPayloadSanitizer.linkedSetOf("tier"))) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                Object tier = ((JSONObject) environment).opt("tier");
                if (!(tier instanceof String) || !EventPayloadSanitizer.environments.contains(tier)) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                request.put("environment", new JSONObject().put("tier", tier));
            }
            if (remoteConfigPayload.has("sinceRulesUpdatedAt")) {
                String since = EventPayloadSanitizer.sanitizeString(1, 32, remoteConfigPayload.opt("sinceRulesUpdatedAt"));
                // Accepts 1 to 32 characters shaped as a UTC timestamp with a four-digit year,
                // milliseconds and a trailing Z.
                if (since == null || !since.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z")) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                request.put("sinceRulesUpdatedAt", since);
            }
            if (remoteConfigPayload.has("fullChecksum")) {
                String checksum = EventPayloadSanitizer.sanitizeString(1, 128, remoteConfigPayload.opt("fullChecksum"));
                if (checksum == null) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                request.put("fullChecksum", checksum);
            }
            if (remoteConfigPayload.has("previousDerivedFields")) {
                JSONObject derivedFields = EventPayloadSanitizer.sanitizeObject(remoteConfigPayload.opt("previousDerivedFields"), 16, 64, false);
                if (derivedFields == null) {
                    throw ErrorFactory.create("INVALID_PAYLOAD");
                }
                request.put("previousDerivedFields", derivedFields);
            }
        } catch (JSONException e) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        byte[] body;
        try {
            // The personalized flag sent is taken from the session's debuggable field.
            request.put("personalized", session.debuggable);
            body = request.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw ErrorFactory.create("INVALID_PAYLOAD");
        }
        if (!pipeline.network.available()) {
            throw ErrorFactory.create("UNSUPPORTED");
        }
        TimedEvent response = pipeline.network.post("/v1/evaluations", session.token, body);
        // The context is re-checked against the generation captured before the request, since it
        // may have changed while the request was in flight.
        pipeline.verifyContext(generation, session);
        if (response == null) {
            throw ErrorFactory.create("UNSUPPORTED");
        }
        // The switch maps the result of MiscUtils.checkedDecrement on the response code; case 6
        // and any unlisted value give UNSUPPORTED.
        switch (MiscUtils.checkedDecrement(response.code)) {
            case 0:
                JSONObject rules = EventPayloadSanitizer.validateRulesPayload(response.payload);
                EventOutbox.checkEvaluatedKeys(rules, session);
                // Only responses with hasUpdates true are cached, so fetchUpdates can later return
                // them; if the cache entry cannot be built, the rules are still returned uncached.
                if (Boolean.TRUE.equals(rules.opt("hasUpdates"))) {
                    JSONObject cacheEntry = null;
                    try {
                        cacheEntry = new JSONObject().put("v", 1).put("ownerKey", EventOutbox.contextKeyOf(session, session.channel)).put("response", rules);
                    } catch (JSONException ignored) {
                    }
                    if (cacheEntry != null) {
                        synchronized (pipeline.contextLock) {
                            if (pipeline.needsReset) {
                                throw ErrorFactory.create("CANCELLED");
                            }
                            pipeline.verifyContext(generation, session);
                            pipeline.storage.writeEvaluations(cacheEntry);
                        }
                    }
                }
                return rules;
            case 1:
                throw ErrorFactory.create("NETWORK");
            case 2:
                throw ErrorFactory.create("STALE_CONTEXT");
            case 3:
                throw ErrorFactory.create("CONSENT_REQUIRED");
            case 4:
                throw ErrorFactory.create("INVALID_PAYLOAD");
            case 5:
                throw ErrorFactory.create("CAPACITY");
            case 6:
            default:
                throw ErrorFactory.create("UNSUPPORTED");
            case 7:
                throw ErrorFactory.create("UNSUPPORTED");
            case 8:
                throw ErrorFactory.create("TIMEOUT");
        }
    }

    /**
     * Returns the pipeline's context key only when the pipeline exists, is not closed and has both
     * a key and a current context; otherwise returns "".
     */
    public String getSessionKey() {
        EventOutbox pipelineRef = this.pipeline;
        if (pipelineRef != null) {
            synchronized (pipelineRef.stateLock) {
                if (!pipelineRef.closed) {
                    String key = pipelineRef.contextKey;
                    if (key != null && pipelineRef.currentContext != null) {
                        return key;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The token is the generation at scheduling time; it is checked before and again after the
     * consent reads, since invalidate may run in between.
     */
    public void onDelayedFlush(long token) {
        synchronized (this.lock) {
            if (this.stopped || this.generation != token) {
                return;
            }
        }
        String consentId = "";
        boolean enabled = isEnabled();
        if (enabled) {
            consentId = this.privacyState.valueOrEmpty(this.store.getConsentAcceptanceId(), true);
        }
        if (enabled || consentId.isEmpty()) {
            synchronized (this.lock) {
                if (this.stopped || this.generation != token) {
                    return;
                }
            }
            RemoteConfigCache remoteConfigCache = this.consentGate;
            // With no consent id the gate is reset; otherwise the key is set under the gate lock
            // unless the gate is closed or disposed, and refresh runs outside the lock.
            if (consentId.isEmpty()) {
                synchronized (remoteConfigCache.lock) {
                    remoteConfigCache.reset();
                }
                return;
            }
            synchronized (remoteConfigCache.lock) {
                if (remoteConfigCache.closed || remoteConfigCache.disposed) {
                    return;
                } else {
                    remoteConfigCache.setKey(consentId);
                }
            }
            remoteConfigCache.refresh(consentId);
        }
    }

    /**
     * Clears stored launch sessions before invalidating, then asks the pipeline to flush.
     */
    public void reset() {
        synchronized (this.launchSessions) {
            this.launchSessions.clear();
        }
        invalidate();
        this.pipeline.flushAsync(null);
    }

    /**
     * Takes lock then consentGate.lock; keep this order anywhere both are held. Disposing the gate
     * makes later onDelayedFlush calls return before setting a key.
     */
    public void invalidate() {
        synchronized (this.lock) {
            this.stopped = true;
            this.generation++;
            RemoteConfigCache consentGate = this.consentGate;
            synchronized (consentGate.lock) {
                consentGate.disposed = true;
                consentGate.reset();
            }
        }
    }

    /**
     * Counting the ready latch down keeps awaitReady callers from waiting on an init that will not
     * finish; shutdownNow then interrupts running work on both threads.
     */
    public synchronized void close() {
        this.closed = true;
        this.consentGate.close();
        this.pipeline.shutdown();
        AsyncInitTask asyncInitTask = this.readyGate;
        if (asyncInitTask != null) {
            asyncInitTask.readyLatch.countDown();
        }
        this.worker.shutdownNow();
        this.scheduler.shutdownNow();
    }

    public void submitHostEvent(SessionInfo snapshot, String eventLabel) {
        AppHost appHost = this.host;
        // Events with an empty version name, channel or label are dropped, and dispatch failures
        // are swallowed.
        if (snapshot.versionName.isEmpty() || snapshot.channel.isEmpty() || eventLabel.isEmpty()) {
            return;
        }
        try {
            appHost.executor.execute(new DispatchRunnable(appHost, snapshot, eventLabel, 5));
        } catch (RuntimeException ignored) {
        }
    }

    public void handleLoginResult(String s, JSONObject jsonObject) throws AnalyticsException {
        String action = jsonObject.optString("action");
        EventOutbox pipeline;
        // Only login and register result actions are appended, on the pipeline executor with
        // prepareEvent as the payload preparer; anything else is UNSUPPORTED.
        if ("login_result_v2".equals(action) || "register_result_v2".equals(action)) {
            pipeline = this.getPipeline();
            pipeline.runOnExecutor(new SessionCheckedAppendCall(pipeline, s, jsonObject, payload -> prepareEvent((JSONObject) payload, false)));
        } else {
            throw ErrorFactory.create("UNSUPPORTED");
        }
    }

    /**
     * For game launch results, drops any caller-supplied service_launch_id and restores the stored
     * one only when the attempt's entry matches both key and game id, with extra.game_id
     * overriding args.game_id. The args edited are prepareEvent's copy, so the input object is
     * untouched.
     */
    public JSONObject tagLaunchResult(String key, JSONObject clientId) {
        JSONObject prepared = prepareEvent(clientId, false);
        if (prepared != null && "game_launch_result_v2".equals(prepared.optString("action"))) {
            JSONObject args = prepared.optJSONObject("args");
            if (args != null) {
                args.remove("service_launch_id");
                JSONObject extra = prepared.optJSONObject("extra");
                String gameId = args.optString("game_id");
                if (extra != null) {
                    gameId = extra.optString("game_id", gameId);
                }
                synchronized (this.launchSessions) {
                    String[] session = (String[]) this.launchSessions.get(args.optString("launch_attempt_id"));
                    if (session != null && session[0].equals(key) && session[1].equals(gameId)) {
                        try {
                            args.put("service_launch_id", session[2]);
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
        return prepared;
    }

    /**
     * Works on a shallow copy of the top-level keys. Null input gives null, a failed copy returns
     * the input unchanged, and non-object args return the copy without native_build.
     */
    public JSONObject prepareEvent(JSONObject clientId, boolean surrogateMode) {
        JSONObject args;
        JSONObject nativeBuild;
        if (clientId == null) {
            return null;
        }
        JSONObject copy = copyJson(clientId);
        if (copy == null) {
            return clientId;
        }
        Object rawArgs = copy.opt("args");
        if (rawArgs != null && rawArgs != JSONObject.NULL && !(rawArgs instanceof JSONObject)) {
            return copy;
        }
        if (rawArgs instanceof JSONObject) {
            args = copyJson((JSONObject) rawArgs);
        } else {
            args = new JSONObject();
        }
        if (args == null) {
            return clientId;
        }
        try {
            copy.put("args", args);
        } catch (JSONException ignored) {
        }
        Object rawAction = copy.opt("action");
        String action = rawAction instanceof String ? (String) rawAction : "";
        // In surrogate mode crash and abnormal-exit events keep only a checked form of their own
        // native_build, removed when nothing valid is left; every other event gets this process's
        // build info instead.
        if (surrogateMode && ("app_crash".equals(action) || "app_exit_abnormal".equals(action))) {
            Object rawNativeBuild = args.opt("native_build");
            if (rawNativeBuild instanceof JSONObject) {
                nativeBuild = sanitizeBuildInfo((JSONObject) rawNativeBuild);
            } else {
                nativeBuild = new JSONObject();
            }
            if (nativeBuild.length() == 0) {
                args.remove("native_build");
            } else {
                try {
                    args.put("native_build", nativeBuild);
                } catch (JSONException ignored) {
                }
            }
        } else {
            JSONObject currentBuild = withDefaults(this.buildInfo);
            String pageBuild = activePageBuild;
            if (pageBuild != null && !pageBuild.isEmpty()) {
                try {
                    currentBuild.put("active_page_build", pageBuild);
                } catch (JSONException ignored) {
                }
            }
            try {
                args.put("native_build", currentBuild);
            } catch (JSONException ignored) {
            }
        }
        return copy;
    }

    /**
     * Cached per AssetManager instance as a JSON string, so each caller gets a fresh object.
     */
    public static JSONObject loadBuildInfo(Context context) {
        JSONObject result;
        InputStream inputStream = null;
        AssetManager assets;
        if (context == null || (assets = context.getAssets()) == null) {
            return defaultBuildInfo();
        }
        synchronized (cacheLock) {
            WeakReference weakReference = assetsRef;
            if (weakReference != null && weakReference.get() == assets) {
                String cached = cachedBuildJson;
                if (cached != null) {
                    try {
                        return new JSONObject(cached);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        try {
            try {
                inputStream = assets.open("nsh/lite-build.json");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The asset is read in 512-byte chunks; a file of exactly 2048 bytes passes, while
                // one more byte pushes total past the limit on the fifth read.
                byte[] buffer = new byte[512];
                int total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    if (total > 2048) {
                        // Oversized build info falls back to defaults and is not cached
                        JSONObject fallback = defaultBuildInfo();
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                        return fallback;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                result = withDefaults(new JSONObject(byteArrayOutputStream.toString("UTF-8")));
            } catch (IOException | JSONException ignored) {
                result = defaultBuildInfo();
            }
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            throw error;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (cacheLock) {
            assetsRef = new WeakReference(assets);
            cachedBuildJson = result.toString();
        }
        return result;
    }

    /**
     * Every default field is "unknown".
     */
    public static JSONObject defaultBuildInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_dirty", "unknown");
        } catch (JSONException ignored) {
        }
        try {
            jsonObject.put("runtime_dirty", "unknown");
        } catch (JSONException ignored) {
        }
        try {
            jsonObject.put("runtime_kind", "unknown");
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Checks the source, then sets each of the three required fields to "unknown" only when the
     * source supplied no valid value.
     */
    public static JSONObject withDefaults(JSONObject source) {
        JSONObject sanitized = sanitizeBuildInfo(source);
        if (!sanitized.has("client_dirty")) {
            try {
                sanitized.put("client_dirty", "unknown");
            } catch (JSONException ignored) {
            }
        }
        if (!sanitized.has("runtime_dirty")) {
            try {
                sanitized.put("runtime_dirty", "unknown");
            } catch (JSONException ignored) {
            }
        }
        if (!sanitized.has("runtime_kind")) {
            try {
                sanitized.put("runtime_kind", "unknown");
            } catch (JSONException ignored) {
            }
        }
        return sanitized;
    }

    /**
     * Builds a new object holding only allow-listed keys whose values pass their checks; invalid
     * values are dropped without error, and null input gives an empty object.
     */
    public static JSONObject sanitizeBuildInfo(JSONObject source) {
        JSONObject jsonObject = new JSONObject();
        if (source == null) {
            return jsonObject;
        }
        copyHexField(source, jsonObject, "client_commit", 40);
        copyEnumField(source, jsonObject, "client_dirty", "clean", "dirty", "unknown");
        copyEnumField(source, jsonObject, "runtime_kind", "bundle", "source", "override", "unknown");
        copyHexField(source, jsonObject, "runtime_artifact_sha256", 64);
        copyHexField(source, jsonObject, "runtime_source_sha256", 64);
        copyHexField(source, jsonObject, "runtime_commit", 40);
        copyEnumField(source, jsonObject, "runtime_dirty", "clean", "dirty", "unknown");
        copyDigitsField("bundled_page_build", source, jsonObject);
        copyDigitsField("active_page_build", source, jsonObject);
        return jsonObject;
    }

    /**
     * Copies only a String that exactly equals one of the allowed values; any other value leaves
     * the key absent.
     */
    public static void copyEnumField(JSONObject source, JSONObject target, String key, String... allowed) {
        Object raw = source.opt(key);
        if (raw instanceof String) {
            String value = (String) raw;
            for (String candidate : allowed) {
                if (candidate.equals(value)) {
                    try {
                        target.put(key, value);
                        return;
                    } catch (JSONException ignored) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Requires exactly the given length of lowercase hex digits; with length 40, one uppercase "A"
     * rejects the whole value.
     */
    public static void copyHexField(JSONObject source, JSONObject target, String key, int length) {
        Object raw = source.opt(key);
        if (raw instanceof String) {
            String value = (String) raw;
            if (value.length() == length) {
                for (int i = 0; i < value.length(); i++) {
                    char c = value.charAt(i);
                    if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) {
                        return;
                    }
                }
                try {
                    target.put(key, value);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Accepts 1 to 32 ASCII digits: "0012" passes, "12a" and "" do not. The key comes first here,
     * unlike the other copy helpers.
     */
    public static void copyDigitsField(String key, JSONObject source, JSONObject target) {
        Object raw = source.opt(key);
        if (raw instanceof String) {
            String value = (String) raw;
            if (value.isEmpty() || value.length() > 32) {
                return;
            }
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c < '0' || c > '9') {
                    return;
                }
            }
            try {
                target.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Shallow copy, since nested values are shared with the source; returns null if any put fails.
     * The source must be non-null.
     */
    public static JSONObject copyJson(JSONObject source) {
        JSONObject jsonObject = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            try {
                jsonObject.put(next, source.opt(next));
            } catch (JSONException ignored) {
                return null;
            }
        }
        return jsonObject;
    }

    /**
     * Starts with apiHost and a bar, then hands the builder, analyticsHost, a bar and the
     * environment to CodeUtils.appendThree, whose result is the key.
     */
    public static String buildKey(NshConfig config, String environment) {
        StringBuilder sb = new StringBuilder();
        sb.append(config.apiHost);
        sb.append("|");
        return CodeUtils.appendThree(sb, config.analyticsHost, "|", environment);
    }
}
