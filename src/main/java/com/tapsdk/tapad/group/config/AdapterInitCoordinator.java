/*
 * Coordinates adapter initialization for ad networks against a native adapter registry, moving
 * work onto the shared worker thread and an executor. A request advances requestSeq, and
 * applyAdapters turns the network list into a ConfigVersion held in pendingState, creates the
 * native registry and feeds its batches through handleResponse. handleResponse queues inits,
 * activates or drops initializers, and delivers one final result to the callback. Each init runs
 * reflectively in initAdapter, and its outcome goes back to the registry through finishStage,
 * whose reply batch re-enters handleResponse. Nearly every step checks isCurrent first, so work
 * for a superseded request or reset is dropped, and failPending or clearPendingState release the
 * native registry.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.os.SystemClock;

import com.tapsdk.tapad.group.adapter.AdapterCommon;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import unnamed.AdapterInitTask;
import unnamed.AdapterRequestTask;
import unnamed.DeferredTask3;
import unnamed.DispatchTask7;
import unnamed.LoadErrorTask;

public final class AdapterInitCoordinator {
    public final Context appContext;
    public final ResultCallback callback;
    public final ResponseCodec codec;
    /**
     * Advanced by every new request and reset; a version stays current only while its sequence
     * equals this value, so advancing it cancels in-flight work for older versions.
     */
    public final AtomicLong requestSeq = new AtomicLong();
    /**
     * The sorted ids of active networks for the pending version, tagged with its origin id; reset
     * to EMPTY when a request starts, state is cleared or a version fails.
     */
    public volatile ConfigSelection phase = ConfigSelection.EMPTY;
    /**
     * The version being built for the latest request, or null when nothing is pending; isCurrent
     * compares it by identity.
     */
    public volatile ConfigVersion pendingState;

    public AdapterInitCoordinator(Context context, ResultCallback resultCallback) {
        // The application context is kept and later handed to each reflectively created
        // initializer and to the version toast.
        this.appContext = context.getApplicationContext();
        this.callback = resultCallback;
        this.codec = new ResponseCodec();
    }

    public final void requestAdapters(long originId, ArrayList<AdapterEntry> networks) {
        // Advancing the sequence first makes any version from an earlier request stale before the
        // new one is built.
        long sequence = requestSeq.incrementAndGet();
        phase = ConfigSelection.EMPTY;
        // The list is copied so later changes by the caller do not affect the queued task.
        ArrayList<AdapterEntry> snapshot = new ArrayList<>(networks);
        AdapterRequestTask task = new AdapterRequestTask(this, originId, sequence, snapshot);
        codec.getClass();
        // If the worker refuses the task, the request fails at once with status -9502.
        if (!DirichletRuntime.getInstance().postToWorker(task)) {
            callback.onResult(originId, false, -9502, "共享 Rust AdapterRegistry 不可用");
        }
    }

    public final void clearPendingState() {
        ConfigVersion version = pendingState;
        pendingState = null;
        phase = ConfigSelection.EMPTY;
        if (version == null) {
            return;
        }
        // Resetting the native handle returns operations for networks it drops, whose loaded
        // initializers are removed; a registry error here is ignored so the release and map
        // clearing still happen.
        NativeHandle nativeHandle = version.nativeHandle;
        if (nativeHandle != null) {
            try {
                for (AdapterOp op : nativeHandle.reset().operations) {
                    version.loadedInitializers.remove(op.networkId);
                }
            } catch (RegistryException ignore) {
            }
            releaseRegistry(nativeHandle.registry);
            version.nativeHandle = null;
        }
        version.activeInitializers.clear();
        version.loadedInitializers.clear();
    }

    public final void scheduleReset() {
        // Advancing the sequence makes the pending version stale at once, while its native
        // registry stays held until clearPendingState runs.
        long sequence = requestSeq.incrementAndGet();
        phase = ConfigSelection.EMPTY;
        DispatchTask7 task = new DispatchTask7(this, sequence, 11);
        codec.getClass();
        DirichletRuntime.getInstance().postToWorker(task);
    }

    public final void clearIfCurrent(long sequence) {
        // Skips the clear when a newer request or reset has moved the sequence past the one given,
        // so that newer state is kept.
        if (requestSeq.get() == sequence) {
            clearPendingState();
        }
    }

    public final void postEvent(JSONObject settings, String firstSetting, String secondSetting) {
        // Null settings post nothing.
        if (settings == null) {
            return;
        }
        String settingsJson = settings.toString();
        // The sequence is read without advancing it, so posting settings does not make the pending
        // version stale.
        long sequence = requestSeq.get();
        DeferredTask3 task = new DeferredTask3(this, sequence, settingsJson, firstSetting, secondSetting);
        codec.getClass();
        DirichletRuntime.getInstance().postToWorker(task);
    }

    public final void applyAdapters(long originId, long sequence, List<AdapterEntry> list) {
        // Results for a superseded request are ignored.
        if (requestSeq.get() != sequence) {
            return;
        }
        // The previous version's registry and initializers are released before the new list is
        // applied.
        clearPendingState();
        // Keyed by network id in input order, which is also the order of descriptors handed to the
        // native registry.
        LinkedHashMap entriesById = new LinkedHashMap();
        for (AdapterEntry adapterEntry : list) {
            // Entries need a non-negative network id that is not already taken.
            if (!(adapterEntry == null || adapterEntry.networkType == null || adapterEntry.networkType.getValue() < 0)) {
                if (null == entriesById.put(adapterEntry.networkType.getValue(), adapterEntry)) {
                    continue;
                }
            }
            // Example: ids 3, 5, 3 fail on the second 3 because put returns the earlier entry; the
            // whole list is rejected and no version is created.
            callback.onResult(originId, false, -9501, "共享 Rust AdapterRegistry 不可用");
            return;
        }
        ConfigVersion version = new ConfigVersion(originId, sequence, entriesById);
        // Set before the registry exists so that isCurrent holds for this version while the
        // initial batch is processed.
        this.pendingState = version;
        if (isCurrent(version)) {
            ArrayList descriptors = new ArrayList(version.entries.size());
            for (AdapterEntry entry : version.entries.values()) {
                descriptors.add(entry.descriptor);
            }
            try {
                codec.getClass();
                NativeRegistry registry = AdapterRegistryNativeBridge.createRegistry(descriptors);
                version.nativeHandle = new NativeHandle(registry);
                // The registry's initial batch is handled right away; a creation error fails the
                // version with the registry's status code.
                handleResponse(version, registry.initialBatch);
            } catch (RegistryException e) {
                failPending(version, e.statusCode);
            }
        }
    }

    public final void handleResponse(ConfigVersion version, ResponseBatch responseBatch) {
        if (isCurrent(version)) {
            // The counts must never exceed the entry count, and finished must be set exactly when
            // they add up to it. Example: with 3 entries, 1 initialized plus 1 failed gives 2, so
            // a finished batch is rejected with -9504.
            int total = responseBatch.initializedCount + responseBatch.failedCount + responseBatch.skippedCount;
            if (total > version.entries.size() || responseBatch.finished != (total == version.entries.size())) {
                failPending(version, -9504);
                return;
            }
            for (AdapterOp op : responseBatch.operations) {
                // Every operation must name a network of this version.
                AdapterEntry adapterEntry = version.entries.get(op.networkId);
                if (adapterEntry == null) {
                    failPending(version, -9504);
                    return;
                }
                // Action 1 queues an init, 2 activates a loaded initializer, 3 and 5 drop a
                // network, 4 only reports stage 4; any other action fails the version.
                int action = op.action;
                if (action != 1) {
                    if (action != 2) {
                        if (!(action == 3 || action == 5)) {
                            if (action != 4) {
                                failPending(version, -9504);
                                return;
                            }
                            reportStage(version, adapterEntry, 4, op.reason, false, 0, "", 0);
                            continue;
                        }
                        // Dropping a network removes it from both maps and republishes the phase
                        // without it.
                        version.activeInitializers.remove(op.networkId);
                        version.loadedInitializers.remove(op.networkId);
                        if (isCurrent(version)) {
                            // The phase lists active ids in ascending order; active ids 7 and 2
                            // give [2, 7].
                            ArrayList activeIds = new ArrayList(version.activeInitializers.keySet());
                            Collections.sort(activeIds);
                            this.phase = new ConfigSelection(version.originId, Collections.unmodifiableList(activeIds), 0);
                        }
                    } else {
                        // Activation needs an initializer stored earlier by registerInitializer;
                        // without one the batch is rejected.
                        AdapterInitializer adapterInitializer = version.loadedInitializers.get(op.networkId);
                        if (adapterInitializer != null) {
                            version.activeInitializers.put(op.networkId, adapterInitializer);
                            if (isCurrent(version)) {
                                ArrayList activeIds = new ArrayList(version.activeInitializers.keySet());
                                Collections.sort(activeIds);
                                this.phase = new ConfigSelection(version.originId, Collections.unmodifiableList(activeIds), 0);
                            }
                            reportStage(version, adapterEntry, 3, op.reason, false, 0, "", 0);
                        } else {
                            failPending(version, -9504);
                            return;
                        }
                    }
                } else {
                    // Reason 7 marks a version mismatch: it is logged and a toast may be shown,
                    // but the init is still queued.
                    if (op.reason == 7) {
                        SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_VERSION_MISMATCH,
                                version.originId,
                                op.networkId,
                                0,
                                0,
                                0);
                        RegistryToasts.showVersionMismatch(appContext,
                                adapterEntry.networkType,
                                adapterEntry.descriptor.expectedVersion,
                                adapterEntry.descriptor.currentVersion,
                                adapterEntry.versionToastEnabled);
                    }
                    queueAdapterInit(version, adapterEntry, op.initToken);
                }
            }
            // The version is published after every batch, including unfinished ones.
            ConfigRegistry.store.publish(this, version);
            // resultDelivered makes the callback fire once per version even if another finished
            // batch arrives.
            if (responseBatch.finished && !version.resultDelivered) {
                JSONObject result;
                try {
                    codec.getClass();
                    result = ResponseCodec.encodeResult(responseBatch);
                } catch (RegistryException e) {
                    failPending(version, e.statusCode);
                    return;
                }
                version.resultDelivered = true;
                // Missing fields default to failure, code -1 and an empty message.
                callback.onResult(version.originId, result.optBoolean("succeeded", false), result.optInt("code", -1),
                        result.optString("message", ""));
            }
        }
    }

    public final void queueAdapterInit(ConfigVersion version, AdapterEntry adapterEntry, int initToken) {
        // The queue time lets initAdapter measure how long the task waited; the fresh flag lets
        // finishStage apply only the first result of this init.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_QUEUED,
                version.originId,
                adapterEntry.networkType.getValue(),
                0,
                0,
                0);
        reportStage(version, adapterEntry, 1, 0, false, 0, "", 0);
        ResponseCodec responseCodec = this.codec;
        AdapterInitTask task = new AdapterInitTask(this,
                version, adapterEntry, elapsedRealtime, initToken, atomicBoolean);
        responseCodec.getClass();
        // A rejected submission is reported through the normal finish path as a failed init with
        // -9505, so the registry still learns the outcome.
        if (!ExecutorUtils.tryExecute(task)) {
            finishStage(version, adapterEntry, initToken, atomicBoolean, false, -9505, "adapter init executor is saturated", 0);
        }
    }

    public final void registerInitializer(ConfigVersion version, AdapterEntry adapterEntry, AdapterInitializer adapterInitializer) {
        if (isCurrent(version)) {
            // Stored only as loaded; it becomes active when the registry answers with action 2.
            version.loadedInitializers.put(adapterEntry.networkType.getValue(), adapterInitializer);
        }
    }

    public final void initAdapter(ConfigVersion version, AdapterEntry adapterEntry, long queuedAt, int initToken, AtomicBoolean atomicBoolean) {
        // Inits for a stale version do nothing.
        if (!isCurrent(version)) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_START,
                version.originId,
                adapterEntry.networkType.getValue(),
                elapsedRealtime - queuedAt,
                0,
                0);
        try {
            ResponseCodec responseCodec = this.codec;
            String className = adapterEntry.initializerClassName;
            responseCodec.getClass();
            // The initializer is created through its no-argument constructor; a missing class, a
            // failing constructor or a wrong type all end in the catch below.
            Object newInstance = Class.forName(className).getDeclaredConstructor().newInstance();
            if (newInstance instanceof AdapterInitializer) {
                AdapterInitializer adapterInitializer = (AdapterInitializer) newInstance;
                if (isCurrent(version)) {
                    LoadErrorTask task = new LoadErrorTask(this, version, adapterEntry, adapterInitializer, 20);
                    this.codec.getClass();
                    DirichletRuntime.getInstance().postToWorker(task);
                    if (isCurrent(version)) {
                        adapterInitializer.initialize(this.appContext,
                                adapterEntry.initConfig,
                                new InitCallback(this, version, adapterEntry, queuedAt, initToken, atomicBoolean, elapsedRealtime));
                        return;
                    }
                }
                return;
            }
            throw new IllegalStateException(className + " does not implement AdapterInitializer");
        } catch (Throwable e) {
            // Any failure is recorded as telemetry fact 63 with error code 3001, then finished as
            // failed with code -1 and the time since the start.
            Map map = new LinkedHashMap();
            map.put("ad_network_type", adapterEntry.networkType.getValue());
            map.put("ad_network_media_id", adapterEntry.initConfig.getMediaId());
            map.put("error_code", 3001);
            map.put("error_msg", String.valueOf(e.getMessage()));
            TelemetryReporter.enqueueFact(63, map);
            finishStage(version, adapterEntry, initToken, atomicBoolean, false, -1, e.toString(), SystemClock.elapsedRealtime() - elapsedRealtime);
        }
    }

    public final void finishStage(ConfigVersion version, AdapterEntry adapterEntry, int initToken, AtomicBoolean atomicBoolean, boolean succeeded, int code, String message, long elapsedMs) {
        // Only the first result for an adapter init is applied.
        if (atomicBoolean.compareAndSet(false, true)) {
            // Taken at handoff so the diagnostics show how long the result waited for the worker.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Runnable task = () -> {
                // The native registry is used only on the worker and only while the version is
                // current and still holds a handle; otherwise the result is logged as late and
                // dropped.
                if (isCurrent(version) && version.nativeHandle != null) {
                    SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_APPLIED,
                            version.originId,
                            adapterEntry.networkType.getValue(),
                            SystemClock.elapsedRealtime() - elapsedRealtime,
                            0,
                            code);
                    try {
                        ResponseBatch applyInitResult = version.nativeHandle.applyInitResult(initToken, succeeded);
                        // The registry must answer with exactly one operation for this network:
                        // action 2 with reason 0 after success, or action 3 with reason 10 after
                        // failure; anything else fails the version with -9504.
                        if (applyInitResult.operations.size() != 1) {
                            failPending(version, -9504);
                            return;
                        }
                        AdapterOp op = applyInitResult.operations.get(0);
                        if (op.networkId != adapterEntry.networkType.getValue()
                                || ((!succeeded || op.action != 2 || op.reason != 0) && (succeeded || op.action != 3 || op.reason != 10))) {
                            failPending(version, -9504);
                            return;
                        }
                        reportStage(version,
                                adapterEntry,
                                2,
                                op.reason,
                                succeeded,
                                code,
                                message == null ? "" : message,
                                elapsedMs);
                        // The reply then goes through handleResponse, so a success activates the
                        // initializer and a failure drops the network.
                        handleResponse(version, applyInitResult);
                        return;
                    } catch (RegistryException e) {
                        failPending(version, e.statusCode);
                        return;
                    }
                }
                SdkDiagnostics.emit(SdkDiagnostics.Event.ADAPTER_INIT_LATE_RESULT,
                        version.originId,
                        adapterEntry.networkType.getValue(),
                        SystemClock.elapsedRealtime() - elapsedRealtime,
                        0,
                        code);
            };
            codec.getClass();
            DirichletRuntime.getInstance().postToWorker(task);
        }
    }

    public final void reportStage(ConfigVersion version, AdapterEntry adapterEntry, int stage, int reason, boolean succeeded, int code, String message, long elapsedMs) {
        // Only the current version reports, and any error while building or sending is swallowed
        // so reporting cannot break the init flow.
        if (isCurrent(version)) {
            try {
                ResponseCodec responseCodec = this.codec;
                // Negative elapsed times are sent as 0. Stages used in this class: 1 queued, 2
                // init result applied, 3 activated, 4 passed on from the registry.
                JSONObject event = new JSONObject().put("origin_id", version.originId).put("stage", stage).put("network_id", adapterEntry.networkType.getValue()).put("reason", reason).put("succeeded", succeeded).put("code", code).put("message", message).put("elapsed_ms", Math.max(0, elapsedMs));
                responseCodec.getClass();
                AtomicInteger tokenSequence = MediationRuntimeBridge.requestTokenSequence;
                if (event != null) {
                    // A copy of the event is dispatched as event type 10 with the wall-clock send
                    // time added.
                    MediationRuntimeBridge.dispatchEvent(10, new JSONObject(event.toString()).put("event_time_ms", System.currentTimeMillis()));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /** The native registry is released at most once. */
    private static void releaseRegistry(NativeRegistry registry) {
        // Locking on the registry makes the check and set of released atomic across threads.
        synchronized (registry) {
            if (!registry.released) {
                registry.released = true;
                AdapterRegistryNativeBridge.releaseRegistry(registry.nativePtr);
            }
        }
    }

    public final void failPending(ConfigVersion version, int statusCode) {
        // Failures from a stale version are dropped and never reach the callback.
        if (isCurrent(version)) {
            this.pendingState = null;
            this.phase = ConfigSelection.EMPTY;
            NativeHandle nativeHandle = version.nativeHandle;
            if (nativeHandle != null) {
                releaseRegistry(nativeHandle.registry);
                version.nativeHandle = null;
            }
            version.activeInitializers.clear();
            version.loadedInitializers.clear();
            // The status code from the registry or this class is passed through as the failure
            // code.
            this.callback.onResult(version.originId, false, statusCode, "共享 Rust AdapterRegistry 不可用");
        }
    }

    public final void updateSettings(long sequence, String settingsJson, String firstSetting, String secondSetting) {
        ConfigVersion version = this.pendingState;
        // Settings apply only to the pending version that was current when they were posted.
        if (version != null && version.sequence == sequence && isCurrent(version)) {
            JSONObject settings;
            try {
                settings = new JSONObject(settingsJson);
            } catch (Exception e) {
                // Settings that are not valid JSON are dropped.
                return;
            }
            for (AdapterEntry adapterEntry : version.entries.values()) {
                try {
                    AdapterInitConfig adapterInitConfig = adapterEntry.initConfig;
                    // Each entry has its own try, so a missing key or a failing initializer for
                    // one network does not stop the others.
                    AdapterCommon.validate(settings);
                    adapterInitConfig.refreshRuntimeSettings(settings.getString("effective_data"), settings.getBoolean("is_personalized_ad_enabled"));
                    // Only active initializers are told about new global settings; the others just
                    // get the refreshed config.
                    AdapterInitializer adapterInitializer = version.activeInitializers.get(adapterEntry.networkType.getValue());
                    if (adapterInitializer != null) {
                        adapterInitializer.updateGlobalSettings(adapterEntry.initConfig, firstSetting, secondSetting);
                    }
                } catch (Throwable error) {
                    Objects.toString(adapterEntry.networkType);
                    error.toString();
                }
            }
        }
    }

    // A version is current only while it is still pending for the latest request.
    public final boolean isCurrent(ConfigVersion version) {
        // Checking the sequence as well as identity makes even the pending object stale once a
        // reset advances the sequence.
        return pendingState == version && requestSeq.get() == version.sequence;
    }
}
