/*
 * Runs an embedded security module by sending it numbered opcodes, gated by privacy flags,
 * readiness flags and a signal mask. configure() parses the stored JSON into a ModuleConfig and an
 * update manifest, and loadModule then picks a staged, current or packaged bundle, initialises the
 * runtime and installs the module. Resolve requests are debounced through requestResolve,
 * scheduleSignal and onScheduledTick. They then run on a worker that must claim the single request
 * slot (requestPending under retryLock) before HTTP calls fetch an eid or a device token. Touch
 * and click signals reach the module only for keys held in activeMarkers, under moduleLock. The
 * generation counter rises on each config, load, privacy or disable change, so asynchronous
 * permission results computed against an older value are replaced by status 2.
 */
package com.tapsdk.tapad.internal.ionia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.IntEnums;
import com.tapsdk.tapad.internal.config.ConfigStore;
import com.tapsdk.tapad.internal.oaid.OaidAggregator;
import com.tapsdk.tapad.internal.oaid.OaidManager;
import com.tapsdk.tapad.internal.runtime.SurfaceBinding;
import com.tapsdk.tapad.internal.runtime.SurfaceRegistry;
import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.SecurityPackage;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;
import com.tapsdk.tapad.internal.utils.DeviceIdentity;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONObject;

import unnamed.CodeUtils;
import unnamed.CallbackRunnable;
import unnamed.ExecPermissionChecker;
import unnamed.PermissionTask;
import unnamed.ConfigTask;
import okio.BufferedSource;
import unnamed.LoadErrorTask;
import unnamed.CallbackRunnable2;
import okhttp3.OkHttpClient;
import unnamed.DeferredTask3;
import okhttp3.Response;
import unnamed.LongTask;
import okhttp3.Call;
import okhttp3.ResponseBody;
import unnamed.IoniaTask;
import unnamed.TapAdCallbackAdapter;
import unnamed.DispatchTask7;
import unnamed.StringPairTask;
import unnamed.MarkerTask;
import unnamed.OaidSourceTask;
import unnamed.WasmCodecAdapter;
import unnamed.ConfigureRetryTask;
import unnamed.NamedThreadFactory;

/**
 * {@link IoniaManager} is the runtime integration layer between the public Ionia
 * facade and the loaded WebAssembly security module.
 * <p>
 * It handles module configuration, resolve/enrich requests, touch-signal
 * delivery, session token submission and marker bookkeeping.
 * </p>
 */
public final class IoniaManager {

    /**
     * Shared instance. Its constructor registers an IoniaTask listener with RuntimeState, which is
     * how runtime events reach this object.
     */
    public static final IoniaManager INSTANCE = new IoniaManager();

    /**
     * The readiness flags read together by most gates in this class; deviceInfoReady becomes true
     * at the end of initializeDeviceInfo, even when the identifier work inside it failed.
     */
    public volatile boolean initialized;
    public volatile boolean deviceInfoReady;
    /**
     * Guards the transitions of privacyGranted and suspended together with the deferred* fields,
     * so that a request arriving while suspended is either stored here or sees the cleared state,
     * never half of each.
     */
    public final Object configLock = new Object();
    public volatile boolean privacyGranted;
    /**
     * True while a config is enabled but privacy is not yet granted, and while refreshDeviceToken
     * holds the fetch; applyPrivacy is what clears it.
     */
    public volatile boolean suspended;
    /**
     * While suspended, configure stores the newest config here, replacing any older one;
     * applyPrivacy takes it and passes it to onConfigLoaded.
     */
    public ModuleConfig deferredConfig;
    /**
     * Key of a normal resolve that arrived while suspended; applyPrivacy replays it only when no
     * expedited key (deferredUrl) is waiting.
     */
    public String deferredEventKey;
    /**
     * Key of an expedited resolve that arrived while suspended; deferredData holds its payload,
     * and applyPrivacy replays both first.
     */
    public String deferredUrl;
    public String deferredData;
    public volatile ModuleConfig moduleConfig;
    public volatile WasmModule wasmModule;
    /**
     * Guards wasmModule swaps, pendingEvents and activeMarkers, so marker bookkeeping and the
     * module calls that go with it stay in step.
     */
    public final Object moduleLock = new Object();
    /**
     * Marker keys registered before any module existed; rebindModule replays them through
     * queryMarker and then empties the set.
     */
    public final LinkedHashSet<String> pendingEvents = new LinkedHashSet<>();
    /**
     * Marker key to the mask bits the module accepted for it. Bits are only ever narrowed by
     * queryMarker and updateSignalMask, and a marker whose bits reach zero is removed with opcode
     * 21.
     */
    public final LinkedHashMap<String, Long> activeMarkers = new LinkedHashMap<>();
    /**
     * Empty or null selects the resolve path (isReadyToRun); a non-empty value selects the enrich
     * path (isActive, dispatchResolve).
     */
    public volatile String deviceToken;
    /**
     * A single thread, so show, close, touch and config tasks run one at a time and in the order
     * they were submitted.
     */
    public final ExecutorService playbackExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(16));
    /**
     * Drives the debounce timer for resolve batches and the one-second retries of playback,
     * refresh and configure.
     */
    public final ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor(new NamedThreadFactory(17));
    /**
     * Guards the pending resolve batch: pendingEventName, pendingEventExtra, forceFlush,
     * lastSignalTime, longDelayFlag, scheduledTimeout and scheduleSequence.
     */
    public final Object timingLock = new Object();
    /**
     * Set once the enrich request has been attempted; from then on isActive is false, so the
     * enrich request goes out at most once.
     */
    public final AtomicBoolean enrichSent = new AtomicBoolean();
    /**
     * Keeps startPlaybackIfReady from queuing a second playback attempt while one is queued or
     * running.
     */
    public final AtomicBoolean playbackQueued = new AtomicBoolean();
    /**
     * While true, isReadyToRun is false, so refreshSecurity cannot start a second device-token
     * fetch during refreshDeviceToken.
     */
    public final AtomicBoolean initInProgress = new AtomicBoolean();
    /**
     * Lets only one refresh task be submitted at a time; refreshDeviceToken and
     * onSecurityRefreshDone reset it.
     */
    public final AtomicBoolean securityRefreshing = new AtomicBoolean();
    /**
     * Bumped on config, load, privacy and disable changes; a result carrying an older value is
     * treated as stale.
     */
    public final AtomicLong generation = new AtomicLong();
    /**
     * Guards the request slot (requestPending), both retry budgets, and the requests that arrived
     * while the slot was busy (deferredPath, deferredEventId, deferredEventData).
     */
    public final Object retryLock = new Object();
    /**
     * Budget of successful normal claims, capped at 10 by queueOrSend; finishRequest gives one
     * back after a failed attempt.
     */
    public int resolveRetries;
    /**
     * Budget of expedited claims, capped at 200 by queueOrSend and also given back after a failed
     * attempt.
     */
    public int enrichRetries;
    public boolean requestPending;
    public String deferredPath;
    public String deferredEventId;
    public String deferredEventData;
    public volatile boolean playbackEnabled;
    /**
     * Guards lastTokenInput, tokenSubmitCount and the writes to pendingToken.
     */
    public final Object tokenLock = new Object();
    public volatile String lastTokenInput;
    public volatile String sessionToken;
    /**
     * Output of opcode 24 for the last accepted session token. It is sent in each enrich body and
     * cleared once a device token comes back.
     */
    public volatile byte[] pendingToken;
    /**
     * Number of accepted session-token submissions; applySessionToken stops at 5.
     */
    public int tokenSubmitCount;
    /**
     * Timer of the pending resolve batch; scheduleSignal cancels it before arming a new one.
     */
    public ScheduledFuture scheduledTimeout;
    /**
     * Increases on each schedule; a tick that carries an older number does nothing, so only the
     * last armed timer can flush the batch.
     */
    public long scheduleSequence;
    /**
     * Start of the current batch in elapsed-realtime milliseconds; onScheduledTick uses it for its
     * 30-second threshold.
     */
    public long lastSignalTime;
    public String pendingEventName;
    public String pendingEventExtra;
    /**
     * True once an expedited request joins the batch. It stops later normal requests from
     * overwriting the batch and skips the wait for attached surfaces.
     */
    public boolean forceFlush;
    public boolean longDelayFlag;
    /**
     * Last mask value opcode 27 accepted. pushSignal skips a resend of the same value, and
     * loadModule resets it to null so a new module receives the mask again.
     */
    public volatile Long lastSentSignal;
    /**
     * The HTTP call in flight, kept so other code can cancel it; executeRequest clears it only
     * when it still holds that same call.
     */
    public volatile Call activeCall;
    /**
     * Set the first time the module refuses a motion event in handleTouch.
     */
    public final AtomicBoolean touchFailed = new AtomicBoolean();
    public volatile boolean disabled;

    public IoniaManager() {
        IoniaTask listener = new IoniaTask(this, 0);
        RuntimeState.listeners.addIfAbsent(listener);
    }

    public static Thread newPlaybackThread(Runnable r) {
        return new Thread(r, "TapAd-IoniaPlayback");
    }

    public static Thread newEnrichThread(Runnable r) {
        return CodeUtils.newDaemonThread(r, "TapAd-IoniaEnrichTrigger", true);
    }

    /**
     * True when any surface binding is attached and has a renderer. Callers read true as a reason
     * to wait; any failure reading the registry counts as false.
     */
    public static boolean hasReadyModules() {
        try {
            SurfaceRegistry registry = DirichletRuntime.getInstance().surfaceRegistry;
            synchronized (registry.lock) {
                for (SurfaceBinding binding : registry.bindings.values()) {
                    if (binding != null && binding.isAttached() && binding.getRenderer() != null) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * First narrows the markers to the current mask, then sends the config mask to the module
     * through opcode 27, or 0 when disabled. The send is skipped when it equals the last accepted
     * value.
     */
    public final void refreshSignalMask() {
        ModuleConfig cfg = moduleConfig;
        updateSignalMask(currentSignalMask());
        if (cfg != null) {
            notifyMask(disabled ? 0L : cfg.signalMask);
        }
    }

    /**
     * Zero whenever a gate fails. Otherwise only bits 0x40000 and 0x80000 of the derived mask
     * survive; for example, a derived value of 0xc0000 stays 0xc0000 and 0x40001 becomes 0x40000.
     */
    public final long currentSignalMask() {
        ModuleConfig cfg = moduleConfig;
        if (!initialized || !deviceInfoReady || disabled || cfg == null || !cfg.enabled) {
            return 0L;
        }
        return ModuleConfig.deriveMask(cfg.signalMask, true) & 0xc0000L;
    }

    public final void onShow(String viewKey, String renderId) {
        executeSafely(new StringPairTask(this, viewKey, renderId, 0), "show");
    }

    /**
     * Submits IoniaTask kind 1 when the enrich path is active; if the pool refuses it, the attempt
     * is retried after one second. When not active, the queued flag is cleared so a later
     * startPlaybackIfReady can queue again.
     */
    public final void tryStartPlayback() {
        if (playbackEnabled && isActive()) {
            if (!ExecutorUtils.submit(new IoniaTask(this, 1))) {
                scheduleRetry();
            }
            return;
        }
        playbackQueued.set(false);
        startPlaybackIfReady();
    }

    /**
     * Reads the installed apps on a worker while the permission holds (system apps count as
     * hidden). The answer has status 1 with the list, or 0 with none when the permission lapsed or
     * the list could not be read.
     */
    public final void fetchInstalledPackages(final WasmModule.SecurityExecPermission permission,
                                             final AppListCallback callback) {
        final Context context = AppContextHolder.INSTANCE;
        ExecutorUtils.execute(() -> {
            List<AppInfo> apps = new ArrayList<>();
            int status = 0;
            // A null context or a permission that has lapsed skips the read, so status stays 0.
            if (context != null && permission.isAllowed()) {
                try {
                    for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                        apps.add(new AppInfo(info.packageName, (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
                    }
                    // The permission is checked again after the read, so a lapse while reading
                    // still answers 0.
                    status = permission.isAllowed() ? 1 : 0;
                } catch (RuntimeException unreadable) {
                    status = 0;
                }
            }
            callback.onResult(new AppListResponse(status, status == 1 ? apps : new ArrayList<AppInfo>()));
        });
    }

    /**
     * generation is read before and after the checks, so a change while they run returns 0. A
     * usable state returns generation + 1, keeping 0 for "not ready"; for example, generation 4
     * gives 5.
     */
    public final long securityEpoch() {
        long observed = generation.get();
        if (initialized && deviceInfoReady && !suspended && wasmModule != null && isConfigUsable(moduleConfig)
                && observed == generation.get()) {
            return observed + 1L;
        }
        return 0L;
    }

    public final void onSecurityRefreshDone() {
        securityRefreshing.set(false);
        refreshSecurity();
    }

    /**
     * isActive is sampled before the identifier work, and playback is enabled only if it held at
     * that moment. Any failure in the identifier work is swallowed, and deviceInfoReady is still
     * set so the later gates never stall.
     */
    public final void initializeDeviceInfo() {
        boolean active = isActive();
        try {
            Context appContext = AppContextHolder.INSTANCE;
            TapAdCustomController controller = RuntimeState.privacyController;
            Context context;
            if (appContext == null) {
                context = null;
            } else {
                context = appContext.getApplicationContext();
            }
            if (context != null) {
                OaidAggregator oaidClient = OaidManager.instance;
                boolean androidIdAllowed = false;
                boolean phoneStateAllowed;
                // A missing controller, or one that throws, counts as refusing phone-state use,
                // which keeps OAID disabled.
                if (controller != null) {
                    try {
                        phoneStateAllowed = controller.isCanUsePhoneState();
                    } catch (Throwable ignored) {
                        phoneStateAllowed = false;
                    }
                } else {
                    phoneStateAllowed = false;
                }
                oaidClient.setOaidEnabled(phoneStateAllowed);
                try {
                    oaidClient.initOaid(controller, context);
                } catch (Throwable ignored) {
                }
                try {
                    // Android-id use needs both the controller's consent and
                    // RuntimeState.isAllowed; a throw leaves it false.
                    androidIdAllowed = RuntimeState.isAllowed(
                            controller != null && controller.isCanUseAndroidId());
                } catch (Throwable ignored) {
                }
                DeviceInfoUtils.getCachedDeviceId(context, androidIdAllowed);
            }
        } catch (Throwable ignored) {
        }
        deviceInfoReady = true;
        refreshSecurity();
        if (active) {
            playbackEnabled = true;
            startPlaybackIfReady();
        }
    }

    /**
     * generation is bumped first, so permission work already in flight comes back stale. The call
     * then returns early when there is no module, no queued key and no marker to act on.
     */
    public final void onPrivacyChanged() {
        generation.incrementAndGet();
        synchronized (moduleLock) {
            if (wasmModule == null && pendingEvents.isEmpty() && activeMarkers.isEmpty()) {
                return;
            }
        }
        boolean revoked = !RuntimeState.isPrivacyEnabled();
        executeSafely(new CallbackRunnable(this, revoked, 11), "privacy");
    }

    /**
     * Gate for the resolve path: everything ready, privacy granted, no fetch already running,
     * resolve enabled, and no device token known yet.
     */
    public final boolean isReadyToRun() {
        ModuleConfig cfg = moduleConfig;
        if (initialized && deviceInfoReady && privacyGranted && !suspended
                && !disabled
                && !initInProgress.get()
                && cfg != null
                && cfg.enabled && cfg.resolveEnabled
                && (deviceToken == null || deviceToken.length() == 0)) {
            WasmModule wm = wasmModule;
            if (wm != null) {
                return true;
            }
        }
        return false;
    }

    public final void scheduleRetry() {
        scheduler.schedule(new IoniaTask(this, 3), 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * With no module only pendingEvents is emptied; the active markers stay recorded, because they
     * cannot be removed from a module that is not there.
     */
    public final void clearMarkers() {
        synchronized (moduleLock) {
            WasmModule wm = wasmModule;
            removeAllMarkers(wm != null ? new TapAdCallbackAdapter(wm, 22) : null);
        }
    }

    /**
     * Body of a queued playback attempt. It waits while surfaces are attached, claims the request
     * slot or retries in one second if the slot is busy, then forwards the session token and sends
     * the enrich request. finishRequest(1, true) in finally releases the slot without touching
     * either budget.
     */
    public final void issue() {
        if (playbackEnabled && isActive()) {
            if (AppContextHolder.INSTANCE == null) {
                playbackQueued.set(false);
                return;
            }
            if (hasReadyModules()) {
                scheduleRetry();
                return;
            }
            synchronized (retryLock) {
                if (requestPending) {
                    scheduleRetry();
                    return;
                }
                requestPending = true;
            }
            try {
                applySessionToken(sessionToken);
                initializeSecurity(AppContextHolder.INSTANCE);
            } catch (Throwable ignored) {
            } finally {
                playbackQueued.set(false);
                finishRequest(1, true);
            }
            return;
        }
        playbackQueued.set(false);
        startPlaybackIfReady();
    }

    /**
     * The compare-and-set lets only one caller move playbackQueued from false to true, so at most
     * one playback attempt is queued.
     */
    public final void startPlaybackIfReady() {
        if (playbackEnabled && isActive() && playbackQueued.compareAndSet(false, true)) {
            tryStartPlayback();
        }
    }

    /**
     * Needs a context, isReadyToRun and the refresh flag to be free. If the pool refuses the task,
     * the flag stays claimed and IoniaTask kind 4 is scheduled in one second.
     */
    public final void refreshSecurity() {
        Context context = AppContextHolder.INSTANCE;
        if (context != null && isReadyToRun()
                && securityRefreshing.compareAndSet(false, true)
                && !ExecutorUtils.submit(new CallbackRunnable2(7, this, context))) {
            scheduler.schedule(new IoniaTask(this, 4), 1000L, TimeUnit.MILLISECONDS);
        }
    }

    public final boolean isSignalActive() {
        return currentSignalMask() != 0L;
    }

    /**
     * Always called under timingLock. Cancelling the old timer and bumping the sequence means only
     * the newest schedule can flush, and a negative delay is clamped to 0.
     */
    public final void scheduleSignal(long delayMs) {
        ScheduledFuture f = scheduledTimeout;
        if (f != null) {
            f.cancel(false);
        }
        long seq = ++scheduleSequence;
        scheduledTimeout = scheduler.schedule(new DispatchTask7(this, seq, 10), Math.max(0L, delayMs),
                TimeUnit.MILLISECONDS);
    }

    public final void configureBeforePrivacy(Context context, long capability) {
        if (!privacyGranted && !suspended) {
            configure(context, capability);
        }
    }

    /**
     * The deferred state is copied and cleared under configLock and acted on outside it, so the
     * replayed calls can take configLock again without holding it. Passing false also ends the
     * suspension.
     */
    public final void applyPrivacy(boolean granted) {
        ModuleConfig pending;
        String deferredKey;
        String deferredValue;
        String deferredPayload;
        synchronized (configLock) {
            privacyGranted = granted;
            suspended = false;
            pending = deferredConfig;
            deferredConfig = null;
            deferredKey = deferredEventKey;
            deferredValue = deferredUrl;
            deferredPayload = deferredData;
            deferredEventKey = null;
            deferredUrl = null;
            deferredData = null;
        }

        if (pending != null) {
            onConfigLoaded(pending);
        }
        refreshSecurity();
        startPlaybackIfReady();
        // A deferred expedited request is replayed with its payload and takes precedence; the
        // normal key is replayed only when there is no expedited one.
        if (!TextUtils.isEmpty(deferredValue)) {
            requestResolve(deferredValue, deferredPayload, true, 0L);
            return;
        }
        if (!TextUtils.isEmpty(deferredKey)) {
            requestResolve(deferredKey, "", false, 0L);
        }
    }

    /**
     * Acts only when bit 0x80000 is set and both keys and the event are present. Only down, up,
     * cancel and pointer down/up events are forwarded, so move events never reach the executor.
     */
    public final void onInteract(String viewKey, String renderId, MotionEvent event) {
        if ((currentSignalMask() & 0x80000L) != 0L && !TextUtils.isEmpty(renderId) && !TextUtils.isEmpty(viewKey)
                && event != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_UP) {
                // The caller may recycle its event, so the executor works on a copy.
                MotionEvent copy = MotionEvent.obtain(event);
                try {
                    playbackExecutor.execute(new LoadErrorTask(this, viewKey, renderId, copy, 19));
                } catch (RejectedExecutionException ignored) {
                    // The task will never run to recycle the copy, so it is recycled here.
                    copy.recycle();
                }
            }
        }
    }

    /**
     * With the signal active and no module yet, the key waits in pendingEvents for rebindModule;
     * with a module it is registered at once through opcode 30. An inactive signal clears all
     * markers instead.
     */
    public final void dispatchMarker(String markerKey, String eventKey) {
        if (TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(markerKey)) {
            return;
        }
        synchronized (moduleLock) {
            if (isSignalActive()) {
                WasmModule wm = wasmModule;
                if (wm == null) {
                    pendingEvents.add(markerKey);
                    return;
                }
                queryMarker(new WasmCodecAdapter(this, wm, 1), markerKey);
                return;
            }
            clearMarkers();
        }
    }

    /**
     * On revocation bit 0x40000 is stripped from the markers before the full refresh narrows them
     * further.
     */
    public final void onSignalMaskChanged(boolean revoked) {
        if (revoked) {
            updateSignalMask(currentSignalMask() & ~0x40000L);
        }
        refreshSignalMask();
    }

    /**
     * Gate for the enrich path: privacy granted, enrich enabled, a device token known, a module
     * loaded, and the enrich request not yet sent.
     */
    public final boolean isActive() {
        ModuleConfig cfg = moduleConfig;
        return initialized && privacyGranted && !suspended && !disabled && !enrichSent.get()
                && cfg != null && cfg.enabled && cfg.enrichEnabled
                && deviceToken != null && deviceToken.length() != 0
                && wasmModule != null;
    }

    /**
     * The mask and marker are checked again under moduleLock because either can change between the
     * executor hand-off and this run. Only keys already in activeMarkers are recorded; a mask
     * without bit 0x80000 clears every marker.
     */
    public final void handleTouch(String markerKey, String eventKey, MotionEvent event) {
        if ((currentSignalMask() & 0x80000L) != 0L) {
            if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(markerKey) && event != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_POINTER_DOWN
                        || action == MotionEvent.ACTION_POINTER_UP) {
                    synchronized (moduleLock) {
                        if ((currentSignalMask() & 0x80000L) == 0L || !activeMarkers.containsKey(markerKey)) {
                            return;
                        }
                        WasmModule wm = wasmModule;
                        if (wm != null) {
                            if (!wm.recordSecurityMotionEvent(markerKey, event)) {
                                touchFailed.compareAndSet(false, true);
                            }
                            return;
                        }
                    }
                }
            }
            return;
        }
        clearMarkers();
    }

    public final void onClose(String viewKey, String renderId) {
        executeSafely(new StringPairTask(this, viewKey, renderId, 1), "close");
    }

    /**
     * Loads and installs the module, returning true only after opcode 1 answers. Bundle order: a
     * staged candidate first, then the current bundle, then the packaged asset, which is used only
     * when rollback_floor is 0 or less. A staged bundle that fails any step is rejected, and the
     * current bundle is tried next.
     */
    public final boolean loadModule(Context context, ModuleConfig config) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        BundleStore store = new BundleStore(context);
        StagedBundle bundle = null;
        // The versions and bundle files are read under the store's monitor, so the three
        // preference values come from one consistent view.
        synchronized (store) {
            long stagedVersion = store.prefs.getLong("staged_version", 0L);
            long currentVersion = store.prefs.getLong("current_version", 0L);
            long rollbackFloor = store.prefs.getLong("rollback_floor", 0L);
            // A staged candidate is only tried from a process other than the one that staged it.
            if (!BundleStore.processName.equals(store.prefs.getString("staged_process", null))
                    && stagedVersion > currentVersion && stagedVersion >= rollbackFloor) {
                byte[] data = BundleStore.readBytes(new File(store.dir, "candidate.ionia"));
                if (data != null) {
                    bundle = new StagedBundle(data, stagedVersion, true);
                } else {
                    // A candidate whose file cannot be read is rejected at once, so it is not
                    // tried again.
                    store.reject(stagedVersion);
                }
            }
            // The current bundle is used only when no candidate was taken, its version is
            // positive, and it is not below the floor.
            if (bundle == null && currentVersion > 0L && currentVersion >= rollbackFloor) {
                byte[] data = BundleStore.readBytes(new File(store.dir, "current.ionia"));
                if (data != null) {
                    bundle = new StagedBundle(data, currentVersion, false);
                }
            }
        }
        SecurityPackage securityPackage;
        if (bundle != null) {
            byte[] data = bundle.data;
            long rollbackFloor = store.prefs.getLong("rollback_floor", 0L);
            securityPackage = DirichletRuntime.extractSecurityPackage(rollbackFloor, data);
            // extractSecurityPackage is given the floor. A package whose parsed version differs from the
            // recorded version counts as a failed parse.
            if ((securityPackage == null || securityPackage.version != bundle.version) && bundle.staged) {
                store.reject(bundle.version);
                bundle = store.loadCurrent();
                if (bundle == null) {
                    securityPackage = null;
                } else {
                    securityPackage = DirichletRuntime.extractSecurityPackage(
                            store.prefs.getLong("rollback_floor", 0L), bundle.data);
                }
            }
            // Any bundle left whose package does not parse or match its version aborts the load,
            // including the current bundle.
            if (bundle != null && (securityPackage == null || securityPackage.version != bundle.version)) {
                return false;
            }
        } else {
            securityPackage = null;
        }
        if (securityPackage != null) {
            // If a staged policy fails, the current bundle's policy is tried next. When that also
            // fails and the floor is 0, the host starts with no policy and the bundle is dropped,
            // so the asset path is used below.
            if (!runtime.initializeWithSecurityPackage(context, securityPackage.policy)) {
                if (bundle == null || !bundle.staged) {
                    return false;
                }
                store.reject(bundle.version);
                bundle = store.loadCurrent();
                if (bundle == null) {
                    securityPackage = null;
                } else {
                    securityPackage = DirichletRuntime.extractSecurityPackage(
                            store.prefs.getLong("rollback_floor", 0L), bundle.data);
                }
                if (securityPackage != null && securityPackage.version == bundle.version) {
                    if (!runtime.initializeSecurityHost(securityPackage.policy)) {
                        return false;
                    }
                } else {
                    if (store.prefs.getLong("rollback_floor", 0L) != 0L) {
                        return false;
                    }
                    if (!runtime.initializeSecurityHost((byte[]) null)) {
                        return false;
                    }
                    bundle = null;
                    securityPackage = null;
                }
            }
        } else {
            // With no bundle, a positive floor forbids running without a verified package.
            if (store.prefs.getLong("rollback_floor", 0L) > 0L) {
                return false;
            }
            runtime.init(context);
        }
        // Both runtime flags must be up after whichever initialisation ran; otherwise nothing is
        // loaded.
        if (!runtime.securityHostReady) {
            return false;
        }
        if (!runtime.initialized) {
            return false;
        }
        WasmModule cached = runtime.getCachedModule(config.moduleName);
        LoadedModule loaded;
        // A module cached under the same name is reused with version 0, so no bundle version is
        // promoted for it.
        if (cached != null) {
            loaded = new LoadedModule(cached, 0L);
        } else if (bundle != null && securityPackage != null) {
            byte[] moduleBytes = securityPackage.moduleBytes;
            String moduleName = config.moduleName;
            String source = "ionia-update/" + bundle.version;
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference<WasmModule> reference = new AtomicReference<>();
            AtomicReference<Throwable> error = new AtomicReference<>();
            // Loading is asynchronous; the callback fills the reference and releases the latch,
            // and a load that takes longer than 8 seconds counts as failed.
            runtime.loadSecurityModule(moduleName, new AssetLoadCallback(reference, latch, error), moduleBytes, source);
            WasmModule updated = null;
            try {
                if (latch.await(8000L, TimeUnit.MILLISECONDS)) {
                    updated = reference.get();
                }
            } catch (InterruptedException e) {
                // The interrupt status is restored so callers further up still see the interrupt.
                Thread.currentThread().interrupt();
            }
            if (updated != null) {
                long version = bundle.version;
                // Only a staged bundle carries its version forward, so only a staged bundle is
                // promoted or rejected after opcode 1.
                loaded = new LoadedModule(updated, !bundle.staged ? 0L : version);
            } else {
                long version = bundle.version;
                // A staged module that failed to load is rejected. The current bundle is then
                // loaded under its own policy, or the asset when there is no current bundle and
                // the floor allows it.
                if (bundle.staged) {
                    store.reject(version);
                    StagedBundle current = store.loadCurrent();
                    if (current != null) {
                        SecurityPackage currentPackage = DirichletRuntime.extractSecurityPackage(
                                store.prefs.getLong("rollback_floor", 0L), current.data);
                        if (currentPackage != null && currentPackage.version == current.version
                                && runtime.initializeSecurityHost(currentPackage.policy)) {
                            byte[] currentBytes = currentPackage.moduleBytes;
                            String currentName = config.moduleName;
                            String currentSource = "ionia-current/" + current.version;
                            CountDownLatch currentLatch = new CountDownLatch(1);
                            AtomicReference<WasmModule> currentReference = new AtomicReference<>();
                            AtomicReference<Throwable> currentError = new AtomicReference<>();
                            runtime.loadSecurityModule(currentName,
                                    new AssetLoadCallback(currentReference, currentLatch, currentError),
                                    currentBytes, currentSource);
                            WasmModule currentModule = null;
                            try {
                                if (currentLatch.await(8000L, TimeUnit.MILLISECONDS)) {
                                    currentModule = currentReference.get();
                                }
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                            if (currentModule != null) {
                                loaded = new LoadedModule(currentModule, 0L);
                            } else {
                                loaded = null;
                            }
                        } else {
                            loaded = null;
                        }
                    } else {
                        WasmModule fallback;
                        if (store.prefs.getLong("rollback_floor", 0L) <= 0L && runtime.initializeSecurityHost((byte[]) null)
                                && (fallback = loadAssetModule(runtime, config.assetPath, config.moduleName)) != null) {
                            loaded = new LoadedModule(fallback, 0L);
                        } else {
                            loaded = null;
                        }
                    }
                } else {
                    // A current bundle that fails to load is not followed by the asset fallback.
                    loaded = null;
                }
            }
        } else {
            // No usable bundle: the packaged asset is loaded, but only while the floor is 0 or
            // less.
            WasmModule fallback;
            if (store.prefs.getLong("rollback_floor", 0L) <= 0L
                    && (fallback = loadAssetModule(runtime, config.assetPath, config.moduleName)) != null) {
                loaded = new LoadedModule(fallback, 0L);
            } else {
                loaded = null;
            }
        }
        if (loaded == null) {
            return false;
        }
        WasmModule wm = loaded.module;
        // The config is installed and generation bumped before opcode 1, so results computed
        // against the previous config become stale.
        moduleConfig = config;
        generation.incrementAndGet();
        // Opcode 1 receives the capability string, the SDK version, the build hash and the config
        // mask derived with enabled = false, in that order.
        byte[] initResult = wm.securityExec(1, new PayloadBuilder()
                .addString(config.version)
                .addString(config.sdkVersion)
                .addString(config.buildHash)
                .addLong(ModuleConfig.deriveMask(config.signalMask, false))
                .build());
        // Cleared so the next pushSignal reaches the new module even when the value is unchanged.
        lastSentSignal = null;
        // A non-empty answer means success. The staged version is promoted, the module becomes
        // current, the stored session token is forwarded, and a stored device token is sent
        // through opcode 2. An empty answer rejects a staged version.
        if (initResult != null && initResult.length != 0) {
            long version = loaded.version;
            if (version > 0L) {
                store.promote(version);
            }
            rebindModule(wm);
            setSessionToken(ConfigStore.INSTANCE.sessionToken);
            String token = DeviceIdStore.getInstance(context).getDeviceToken();
            if (!TextUtils.isEmpty(token)) {
                deviceToken = token;
                wm.securityExec(2, token.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        long version = loaded.version;
        if (version > 0L) {
            store.reject(version);
        }
        return false;
    }

    /**
     * Narrows each marker to its bits AND mask. A marker that reaches 0 is removed with opcode 21;
     * otherwise opcode 31 re-registers it, and a refusal removes it. For example, a marker at
     * 0xc0000 under mask 0x80000 is re-sent as 0x80000. A mask of 0 clears all markers.
     */
    public final void updateSignalMask(long mask) {
        synchronized (moduleLock) {
            if (mask != 0L) {
                WasmModule wm = wasmModule;
                if (wm == null) {
                    return;
                }
                // The loop runs over a copy because markers are removed from activeMarkers inside
                // it.
                LinkedHashMap<String, Long> snapshot = new LinkedHashMap<>(activeMarkers);
                for (Map.Entry<String, Long> entry : snapshot.entrySet()) {
                    long next = entry.getValue() & mask;
                    if (next == entry.getValue()) {
                        continue;
                    }
                    try {
                        if (next == 0L) {
                            String key = entry.getKey();
                            wm.securityExec(21,
                                    key != null && key.length() != 0 ? key.getBytes(StandardCharsets.UTF_8)
                                    : new byte[0]);
                            activeMarkers.remove(entry.getKey());
                            continue;
                        }
                        byte[] result = wm.guardedSecurityExec(31,
                                new PayloadBuilder()
                                        .addInt(1)
                                        .addLong(next)
                                        .addString(entry.getKey())
                                        .build(),
                                new LongTask(this, next, 3));
                        if (result != null && result.length != 0) {
                            activeMarkers.put(entry.getKey(), next);
                            continue;
                        }
                        String key = entry.getKey();
                        wm.securityExec(21,
                                key != null && key.length() != 0 ? key.getBytes(StandardCharsets.UTF_8) : new byte[0]);
                        activeMarkers.remove(entry.getKey());
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
            clearMarkers();
        }
    }

    /**
     * Reads the stored JSON, builds a ModuleConfig and applies the update manifest. It then
     * applies the config at once when privacy is granted, defers it while suspended, or loads the
     * module on a worker. Unparseable JSON behaves as an empty object, and a null context or
     * application context does nothing.
     */
    public final void configure(Context context, long capability) {
        Context appCtx = context != null ? context.getApplicationContext() : null;
        if (appCtx == null) {
            return;
        }
        ConfigStore configStore = ConfigStore.INSTANCE;
        configStore.init(appCtx);
        JSONObject atomicOuter;
        try {
            atomicOuter = new JSONObject(configStore.ioniaConfig);
        } catch (Throwable ignored) {
            atomicOuter = new JSONObject();
        }

        ModuleConfigBuilder builder = new ModuleConfigBuilder();
        // Missing switches default to off, except the sensor-window and click-marker switches,
        // which default to on.
        builder.enabled = atomicOuter.optBoolean("enabled", false);
        builder.resolveEnabled = atomicOuter.optBoolean("resolve_enabled", false);
        builder.enrichEnabled = atomicOuter.optBoolean("enrich_enabled", false);
        builder.touchEnabled = atomicOuter.optBoolean("provider_touch_enabled", false);
        builder.sensorWindowEnabled = atomicOuter.optBoolean("provider_sensor_window_enabled", true);
        builder.clickMarkerEnabled = atomicOuter.optBoolean("provider_click_marker_enabled", true);
        // nonEmpty also replaces a present but blank string with the default.
        builder.baseUrl = nonEmpty(atomicOuter.optString("base_url", "https://api.example/sdk-api/"),
                "https://api.example/sdk-api/");
        builder.resolvePath = nonEmpty(atomicOuter.optString("resolve_path", "base_info/v1/resolve"),
                "base_info/v1/resolve");
        builder.enrichPath = nonEmpty(atomicOuter.optString("enrich_path", "base_info/v1/enrich"),
                "base_info/v1/enrich");
        builder.assetPath = nonEmpty(atomicOuter.optString("asset_path", "dirichlet/security/ionia_v1.dat"),
                "dirichlet/security/ionia_v1.dat");
        builder.moduleName = nonEmpty(atomicOuter.optString("module_name", "ionia_security"),
                "ionia_security");
        builder.signalMask = atomicOuter.optLong("signal_mask", 23622320127L);
        builder.sdkVersion = "5.3.4.5";
        builder.buildHash = "5b3b66a31";
        // The capability number becomes the version string that loadModule passes to opcode 1.
        builder.version = String.valueOf(capability);
        ModuleConfig newConfig = new ModuleConfig(builder);

        // Security-update manifest from the SDK config JSON.
        SecurityUpdater updater = SecurityUpdater.of(appCtx);
        JSONObject updateRoot;
        try {
            updateRoot = new JSONObject(configStore.ioniaConfig);
        } catch (Throwable ignored) {
            updateRoot = new JSONObject();
        }
        Pattern sha256Pattern = UpdateManifest.sha256Pattern;
        JSONObject update = updateRoot.optJSONObject("security_update");
        UpdateManifest manifest;
        if (update == null) {
            manifest = new UpdateManifest(false, "", "", 0L, 0L, 0, 0);
        } else {
            boolean updateEnabled = update.optBoolean("enabled", false);
            String url = update.optString("url", "").trim();
            String sha256 = update.optString("sha256", "").trim().toLowerCase();
            long sizeBytes = update.optLong("size_bytes", 0L);
            long bundleVersion = update.optLong("bundle_version_code", 0L);
            int minSdkVersion = update.optInt("min_sdk_version_code", 0);
            int maxSdkVersion = update.optInt("max_sdk_version_code", 0);
            manifest = updateEnabled && !TextUtils.isEmpty(url) && url.length() <= 2048 && (url.startsWith("https://")
                    && url.indexOf('.') > 8 && UpdateManifest.sha256Pattern.matcher(sha256).matches()
                    && sizeBytes > 0L && sizeBytes <= 16777216L
                    && bundleVersion > 0L && minSdkVersion > 0 && maxSdkVersion > 0 && minSdkVersion <= maxSdkVersion)
                    ? new UpdateManifest(true, url, sha256, sizeBytes, bundleVersion, minSdkVersion, maxSdkVersion)
                    : new UpdateManifest(false, "", "", 0L, 0L, 0, 0);
        }
        updater.apply(manifest);

        boolean canApplyConfig = false;
        synchronized (configLock) {
            // While suspended, only the newest config is kept, and nothing else happens until
            // applyPrivacy.
            if (suspended) {
                deferredConfig = newConfig;
                return;
            }
            // Enabled with privacy granted applies at once. Enabled without it marks the state
            // suspended and loads the module on a worker.
            canApplyConfig = newConfig.enabled && privacyGranted;
            if (newConfig.enabled && !privacyGranted) {
                suspended = true;
            }
        }
        if (!newConfig.enabled) {
            disable();
            return;
        }
        disabled = false;
        if (canApplyConfig) {
            moduleConfig = buildRequestConfig(appCtx, newConfig);
            generation.incrementAndGet();
            executeSafely(new IoniaTask(this, 2), "signal-mask");
            refreshSecurity();
            startPlaybackIfReady();
            return;
        }
        // If the pool refuses the load, applyPrivacy(false) ends the suspension and replays
        // deferred work, and configure is retried in one second.
        if (!ExecutorUtils.submit(new ConfigTask(this, appCtx, newConfig, 13))) {
            applyPrivacy(false);
            scheduler.schedule(new ConfigureRetryTask(this, appCtx, capability, 6), 1000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Blank input gives the fallback; any other input is returned untrimmed.
     */
    private static String nonEmpty(String s, String fallback) {
        return (s == null || s.trim().isEmpty()) ? fallback : s;
    }

    /**
     * Same call as invokeMatched except for the flag given to ExecPermissionChecker (1 here, 0
     * there).
     */
    public final byte[] invokeVerified(WasmModule wm, int code, byte[] data) {
        return wm.guardedSecurityExec(code, data, new ExecPermissionChecker(this, data, 1));
    }

    /**
     * The packet is little-endian: a u32 that must be 1, then at offset 4 a u64 that must equal
     * the current mask, the layout queryMarker builds. A null or short packet throws only while
     * the signal is active.
     */
    public final boolean verifySignal(byte[] packet) {
        if (isSignalActive()) {
            if (packet == null) {
                throw new PayloadFormatException("data is null");
            }
            ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            if (buffer.remaining() < 4) {
                throw new PayloadFormatException("u32 underrun");
            }
            if (buffer.getInt() == 1
                    && ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getLong(4) == currentSignalMask()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops a queued key, removes an active marker through opcode 21, then queues an expedited
     * resolve with the marker key as payload. The resolve is not queued when the signal is
     * inactive, no module exists or the key was not active.
     */
    public final void onClosePath(String markerKey, String eventKey) {
        if (TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(markerKey)) {
            return;
        }
        synchronized (moduleLock) {
            pendingEvents.remove(markerKey);
            if (!isSignalActive()) {
                clearMarkers();
                return;
            }
            WasmModule wm = wasmModule;
            if (wm == null) {
                return;
            }
            if (!activeMarkers.containsKey(markerKey)) {
                return;
            }
            wm.securityExec(21, markerKey != null && markerKey.length() != 0
                    ? markerKey.getBytes(StandardCharsets.UTF_8) : new byte[0]);
            activeMarkers.remove(markerKey);
        }
        requestResolve(eventKey, markerKey, true, 0L);
    }

    /**
     * Registers the key through opcode 30 with the current mask. The stored bits are read back
     * from the sent payload and ANDed with any earlier entry, so a marker never gains bits:
     * 0x40000 earlier and 0xc0000 now stays 0x40000.
     */
    public final void queryMarker(ModuleInvoker invoker, String key) {
        if (!isSignalActive()) {
            return;
        }
        byte[] payload = new PayloadBuilder()
                .addInt(1)
                .addLong(currentSignalMask())
                .addString(key)
                .build();
        byte[] result = invoker.invoke(30, payload);
        if (result != null && result.length != 0) {
            long bit = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getLong(4);
            Long previous = activeMarkers.get(key);
            activeMarkers.put(key, previous != null ? bit & previous.longValue() : bit);
        }
    }

    /**
     * True when mask has no bit outside the current mask; 0 always matches, and any mask fails
     * once the current mask is 0.
     */
    public final boolean matchesMask(long mask) {
        return (mask & ~currentSignalMask()) == 0L;
    }

    /**
     * Iterates over a copy so entries can be removed while looping; a key whose removal throws
     * stays recorded.
     */
    public final void removeAllMarkers(ModuleInvoker invoker) {
        pendingEvents.clear();
        if (invoker != null) {
            for (String key : new LinkedHashSet<>(activeMarkers.keySet())) {
                try {
                    invoker.invoke(21, key != null && key.length() != 0
                            ? key.getBytes(StandardCharsets.UTF_8) : new byte[0]);
                    activeMarkers.remove(key);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Sends opcode 28 with the key and click type. This needs privacy, an active signal, both
     * sensor-window and click-marker enabled, and the key among the active markers; the last check
     * is repeated under moduleLock.
     */
    public final void sendMarkerValue(String markerKey, String eventKey, int clickType) {
        if (TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(markerKey) || !privacyGranted || !isSignalActive()) {
            return;
        }
        ModuleConfig cfg = moduleConfig;
        if (cfg == null || !cfg.enabled || !cfg.sensorWindowEnabled) {
            return;
        }
        ModuleConfig current = moduleConfig;
        if (current == null || !current.clickMarkerEnabled) {
            return;
        }
        synchronized (moduleLock) {
            if (!isSignalActive() || !activeMarkers.containsKey(markerKey)) {
                return;
            }
            WasmModule wm = wasmModule;
            if (wm != null) {
                wm.securityExec(28, new PayloadBuilder()
                        .addString(markerKey)
                        .addInt(clickType)
                        .build());
            }
        }
    }

    /**
     * Runs the same gates as sendMarkerValue before the marker work is handed to the executor as
     * MarkerTask kind 6.
     */
    public final void pushClickType(int clickType, String markerKey, String eventKey) {
        if (TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(markerKey) || !privacyGranted || !isSignalActive()) {
            return;
        }
        ModuleConfig cfg = moduleConfig;
        if (cfg == null || !cfg.enabled || !cfg.sensorWindowEnabled) {
            return;
        }
        ModuleConfig current = moduleConfig;
        if (current != null && current.clickMarkerEnabled) {
            executeSafely(new MarkerTask(this, markerKey, eventKey, clickType, 6), "click-marker");
        }
    }

    /**
     * Recycles in finally because the event is the copy made by onInteract, which this task owns.
     */
    public final void onInteractPath(String markerKey, String eventKey, MotionEvent event) {
        try {
            handleTouch(markerKey, eventKey, event);
        } catch (Throwable ignored) {
        } finally {
            event.recycle();
        }
    }

    /**
     * Once the executor rejects work, the action is dropped without notice.
     */
    public final void executeSafely(Runnable action, String where) {
        try {
            playbackExecutor.execute(new CallbackRunnable2(4, action, where));
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Queues a resolve for {@code key}. An expedited request waits at least 2 seconds,
     * replaces any pending normal request and keeps its payload; a normal request only
     * replaces a pending normal one.
     */
    public final void requestResolve(String key, String payload, boolean expedited, long delayMs) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The delay is the larger of the requested delay, clamped at 0, and 2000 ms when
        // expedited: expedited with 500 gives 2000, and normal with -100 gives 0.
        long expedite = expedited ? 2000L : 0L;
        long effectiveDelay = Math.max(expedite, Math.max(0L, delayMs));
        synchronized (timingLock) {
            long now = SystemClock.elapsedRealtime();
            // The first request of a batch starts the clock used for the 30-second threshold.
            if (TextUtils.isEmpty(pendingEventName)) {
                lastSignalTime = now;
                longDelayFlag = false;
            }
            // Once an expedited request is pending, normal requests leave the batch alone; a
            // normal request always carries an empty payload.
            if (expedited || !forceFlush) {
                pendingEventName = key;
                pendingEventExtra = !expedited || payload == null ? "" : payload;
            }
            forceFlush = forceFlush || expedited;
            // Every call re-arms the timer, so a burst of requests flushes once, after the last
            // delay.
            scheduleSignal(effectiveDelay);
        }
    }

    /**
     * A throw counts as a failed load. applyPrivacy then stores the result as privacyGranted, so a
     * failed load leaves privacy ungranted.
     */
    public final void loadAndApply(Context context, ModuleConfig config) {
        boolean loaded;
        try {
            loaded = loadModule(context, buildRequestConfig(context, config));
        } catch (Throwable ignored) {
            applyPrivacy(false);
            return;
        }
        applyPrivacy(loaded);
    }

    public final void runResolve(boolean expedited, String key, String payload, ModuleConfig config) {
        boolean tokenSent = false;
        int claimed = 0;
        try {
            // Normal requests are pushed back into the batch while surfaces are attached;
            // expedited ones proceed anyway.
            if (hasReadyModules() && !expedited) {
                requestResolve(key, payload, expedited, 0L);
                return;
            }
            WasmModule wm = wasmModule;
            if (wm == null) {
                return;
            }
            claimed = claimRequest(wm, expedited, key, payload);
            if (claimed == 0) {
                return;
            }
            Context context = AppContextHolder.INSTANCE;
            if (context != null) {
                ModuleConfig requestConfig = buildRequestConfig(context, config);
                applySessionToken(sessionToken);
                initializeSecurity(context);
                // Enrich request with refresh count 2 and the key and payload. A returned device
                // token goes to the module through opcode 3, followed by the state sync.
                String token = queueSecurityToken(wm, requestConfig, 2, key, payload);
                if (!TextUtils.isEmpty(token)) {
                    wm.securityExec(3, token.getBytes(StandardCharsets.UTF_8));
                    syncModuleState(wm);
                    tokenSent = true;
                }
            }
        } catch (Throwable ignored) {
            // A failure after claiming releases the slot as failed, so the claim is given back to
            // its budget.
            if (claimed != 0) {
                finishRequest(claimed, false);
            }
            return;
        }
        finishRequest(claimed, tokenSent);
    }

    /**
     * Same steps as configure's apply branch. Without a context the config is not replaced and
     * generation is not bumped, but the follow-up work still runs.
     */
    public final void onConfigLoaded(ModuleConfig cfg) {
        if (!cfg.enabled) {
            disable();
            return;
        }
        disabled = false;
        Context context = AppContextHolder.INSTANCE;
        if (context != null) {
            moduleConfig = buildRequestConfig(context, cfg);
            generation.incrementAndGet();
        }
        executeSafely(new IoniaTask(this, 2), "pending-privacy");
        refreshSecurity();
        startPlaybackIfReady();
    }

    public final void disable() {
        // Takes effect only after privacy was granted and only once; otherwise disabled stays as
        // it was.
        if (privacyGranted && !disabled) {
            disabled = true;
            generation.incrementAndGet();
            executeSafely(new IoniaTask(this, 2), "disabled");
        }
    }

    public final void registerMarker(String markerKey, String eventKey) {
        dispatchMarker(markerKey, eventKey);
    }

    public static void runSafely(Runnable action, String where) {
        try {
            action.run();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The mask is derived with enabled only when both readiness flags are set, before it goes to
     * pushSignal.
     */
    public final void notifyMask(long sdkMask) {
        WasmModule wm = wasmModule;
        if (wm == null) {
            return;
        }
        pushSignal(new TapAdCallbackAdapter(wm, 22), sdkMask, initialized && deviceInfoReady);
    }

    /**
     * A tick whose sequence no longer matches, or one with no pending key, does nothing. While
     * surfaces are attached and nothing is expedited, the tick re-arms itself: every 1 s, then
     * every 5 s once the batch is 30 s old (31 s old gives 5000). Otherwise the batch is taken and
     * the state reset under the lock.
     */
    public final void onScheduledTick(long expectedSequence) {
        String key;
        String payload;
        boolean expedited;
        synchronized (timingLock) {
            if (expectedSequence != scheduleSequence || TextUtils.isEmpty(pendingEventName)) {
                return;
            }
            scheduledTimeout = null;
            if (hasReadyModules() && !forceFlush) {
                // Wait while surfaces are attached; after 30 seconds poll less often.
                long elapsed = Math.max(0L, SystemClock.elapsedRealtime() - lastSignalTime);
                if (elapsed >= 30000L && !longDelayFlag) {
                    longDelayFlag = true;
                }
                scheduleSignal(elapsed >= 30000L ? 5000L : 1000L);
                return;
            }
            key = pendingEventName;
            payload = pendingEventExtra;
            expedited = forceFlush;
            pendingEventName = null;
            pendingEventExtra = null;
            forceFlush = false;
            lastSignalTime = 0L;
            longDelayFlag = false;
        }
        dispatchResolve(key, payload, expedited);
    }

    /**
     * Reads the first byte of opcode 26 as unsigned. Values 1 to 11 match bytes 0 to 10, and value
     * 12 expects -1, which no unsigned byte equals. So empty, unknown or failed answers return 12:
     * byte 0 gives 1, byte 10 gives 11, byte 200 gives 12.
     */
    public static int readModuleStatus(WasmModule wm) {
        try {
            byte[] status = wm.securityExec(26, new byte[0]);
            if (status != null && status.length != 0) {
                int code = status[0] & 0xff;
                // Maps each status constant to the code byte reported by the module.
                for (int value : IntEnums.values(12)) {
                    int expected;
                    switch (value) {
                        case 1:
                            expected = 0;
                            break;
                        case 2:
                            expected = 1;
                            break;
                        case 3:
                            expected = 2;
                            break;
                        case 4:
                            expected = 3;
                            break;
                        case 5:
                            expected = 4;
                            break;
                        case 6:
                            expected = 5;
                            break;
                        case 7:
                            expected = 6;
                            break;
                        case 8:
                            expected = 7;
                            break;
                        case 9:
                            expected = 8;
                            break;
                        case 10:
                            expected = 9;
                            break;
                        case 11:
                            expected = 10;
                            break;
                        case 12:
                            expected = -1;
                            break;
                        default:
                            throw null;
                    }
                    if (expected == code) {
                        return value;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return 12;
    }

    /**
     * While suspended, the request is parked for applyPrivacy, with an expedited one keeping its
     * payload. Otherwise it runs only with enrich enabled and a device token known, and a refused
     * submission is requeued with a one-second delay.
     */
    public final void dispatchResolve(String key, String payload, boolean expedited) {
        synchronized (configLock) {
            if (suspended) {
                if (expedited) {
                    deferredUrl = key;
                    deferredData = payload;
                } else {
                    deferredEventKey = key;
                }
                return;
            }
        }
        if (!disabled) {
            ModuleConfig cfg = moduleConfig;
            if (cfg != null && cfg.enrichEnabled && (!TextUtils.isEmpty(deviceToken)
                    && !ExecutorUtils.submit((Runnable) () -> runResolve(expedited, key, payload, cfg)))) {
                requestResolve(key, payload, expedited, 1000L);
            }
        }
    }

    /**
     * Each identifier that cannot be read becomes an empty string. The OAID status is "ok" only
     * when the OAID is non-empty.
     */
    public static ModuleConfig buildRequestConfig(Context context, ModuleConfig cfg) {
        String channel = "";
        String oaid = "";
        String oaidStatus;
        try {
            oaid = OaidManager.instance.getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                oaidStatus = "ok";
            } else {
                oaidStatus = "";
            }
        } catch (Throwable ignored) {
            oaidStatus = "";
        }
        String appKey = "";
        try {
            appKey = DeviceIdentity.getInstance(context).getId();
        } catch (Throwable ignored) {
        }
        try {
            channel = DeviceIdStore.getInstance(context).getCachedIdentifier();
        } catch (Throwable ignored) {
        }
        return cfg.withIdentifiers(oaid, oaidStatus, appKey, channel);
    }

    /**
     * Setting suspended and initInProgress under configLock claims the fetch, and concurrent
     * readiness checks fail from then on. A fetched eid is sent through opcode 2, saved and kept
     * as deviceToken; applyPrivacy(true) then ends the suspension and replays deferred work.
     */
    public final void refreshDeviceToken(Context context) {
        boolean claimed = false;
        try {
            synchronized (configLock) {
                if (isReadyToRun()) {
                    suspended = true;
                    claimed = true;
                    initInProgress.set(true);
                }
            }
            if (claimed) {
                WasmModule wm = wasmModule;
                if (wm != null) {
                    String token = fetchEid(wm, buildRequestConfig(context, moduleConfig));
                    if (token != null && token.length() != 0) {
                        wm.securityExec(2, token.getBytes(StandardCharsets.UTF_8));
                        DeviceIdStore.getInstance(context).saveDeviceToken(token);
                        deviceToken = token;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (claimed) {
            applyPrivacy(true);
        }
        securityRefreshing.set(false);
        refreshSecurity();
        // Cleared only after that refresh, so a failed fetch is retried on the next trigger
        // rather than at once in a loop.
        if (claimed) {
            initInProgress.set(false);
        }
    }

    /**
     * Captures generation before queuing, so the worker can tell a stale request. If the worker
     * does not accept the task, the callback gets status 3 at once.
     */
    public final void evaluatePermission(
            WasmModule.SecurityExecPermission permission, PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        long request = generation.get();
        boolean queued =
                DirichletRuntime.getInstance().postToWorker(
                        new PermissionTask(this, request, permission, callback));
        if (!queued) {
            callback.onResult(new SecurityResult(3, Collections.emptyList()));
        }
    }

    /**
     * Evaluates the permission and hands the result to the callback, running the delivery
     * inline if the executor rejects it.
     */
    public final void dispatchPermission(
            long observed, WasmModule.SecurityExecPermission permission, PermissionCallback callback) {
        SecurityResult result = evaluate(observed, permission);
        DeferredTask3 delivery = new DeferredTask3(this, callback, permission, observed, result);
        if (!ExecutorUtils.submit(delivery)) {
            delivery.run();
        }
    }

    /**
     * Checked again at delivery: a lapsed permission, a changed generation or an unusable config
     * turns the result into status 2.
     */
    public final void completePermission(
            PermissionCallback callback,
            WasmModule.SecurityExecPermission permission,
            long observed,
            SecurityResult result) {
        callback.onResult(
                !permission.isAllowed() || observed != generation.get() || !isConfigUsable(moduleConfig)
                        ? new SecurityResult(2, Collections.emptyList())
                        : result);
    }

    /**
     * Status 2 means stale or not allowed, 3 means not ready or failed; otherwise the answer is
     * the decoded opcode 29 result. Everything is checked again after the call, including that the
     * config object is the same one, so a change during the call gives 2.
     */
    public final SecurityResult evaluate(
            long observed, WasmModule.SecurityExecPermission permission) {
        ModuleConfig snapshot = moduleConfig;
        if (!permission.isAllowed() || observed != generation.get() || !isConfigUsable(snapshot)) {
            return new SecurityResult(2, Collections.emptyList());
        }
        WasmModule wm = wasmModule;
        if (!initialized || !deviceInfoReady || suspended || wm == null) {
            return new SecurityResult(3, Collections.emptyList());
        }
        SecurityResult r;
        try {
            // The payload carries 1 and bit 0x200000, the same bit isConfigUsable requires.
            byte[] state = new PayloadBuilder().addInt(1).addLong(2097152L).build();
            r = DecodeTask.decode(
                    wm.guardedSecurityExec(
                            29,
                            state,
                            new OaidSourceTask(this, permission, observed, snapshot)));
        } catch (Throwable error) {
            r = new SecurityResult(3, Collections.emptyList());
        }
        return permission.isAllowed() && observed == generation.get()
                && snapshot == moduleConfig
                && isConfigUsable(snapshot) ? r
                : new SecurityResult(2, Collections.emptyList());
    }

    /**
     * Installs the module under moduleLock, then registers each queued key through
     * WasmCodecAdapter kind 0, skipping keys that fail. An inactive signal clears all markers
     * instead.
     */
    public final void rebindModule(WasmModule wm) {
        synchronized (moduleLock) {
            wasmModule = wm;
            if (isSignalActive()) {
                for (String key : pendingEvents) {
                    try {
                        queryMarker(new WasmCodecAdapter(this, wm, 0), key);
                    } catch (Throwable ignored) {
                    }
                }
                pendingEvents.clear();
                return;
            }
            clearMarkers();
        }
    }

    public final boolean isPermissionCurrent(
            WasmModule.SecurityExecPermission permission, long observed, ModuleConfig snapshot) {
        return permission.isAllowed()
                && observed == generation.get()
                && snapshot == moduleConfig
                && isConfigUsable(snapshot)
                && initialized
                && deviceInfoReady
                && !suspended;
    }

    /**
     * Needs bit 0x200000 in the config mask as well as an enabled config, a non-disabled state and
     * RuntimeState's approval.
     */
    public final boolean isConfigUsable(ModuleConfig snapshot) {
        return !disabled
                && snapshot != null
                && snapshot.enabled
                && (snapshot.signalMask & 0x200000L) != 0L
                && RuntimeState.isSecurityAvailable();
    }

    /**
     * Sends the enrich request once per session when enrich is enabled and a device
     * token is already known.
     */
    public final void initializeSecurity(Context context) {
        if (!playbackEnabled || !isActive()) {
            return;
        }
        ModuleConfig cachedConfig = moduleConfig;
        if (context == null || cachedConfig == null || !cachedConfig.enrichEnabled
                || TextUtils.isEmpty(deviceToken)) {
            return;
        }
        WasmModule wm = wasmModule;
        if (wm == null) {
            return;
        }
        ModuleConfig requestConfig = buildRequestConfig(context, cachedConfig);
        // The flag is set before the attempt, so a failed enrich is not repeated, and isActive
        // turns false from then on.
        if (enrichSent.compareAndSet(false, true)) {
            String token = queueSecurityToken(wm, requestConfig, 1, "", "");
            if (!TextUtils.isEmpty(token)) {
                wm.securityExec(3, token.getBytes(StandardCharsets.UTF_8));
                syncModuleState(wm);
            }
        }
    }

    public final byte[] invokeMatched(WasmModule wm, int code, byte[] data) {
        return wm.guardedSecurityExec(code, data, new ExecPermissionChecker(this, data, 0));
    }

    /**
     * Same comparison as verifySignal, without checking the leading u32.
     */
    public final boolean matchesSignal(byte[] packet) {
        return isSignalActive()
                && ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getLong(4) == currentSignalMask();
    }

    /**
     * Claims the request slot: returns 3 for an expedited request, 2 for a normal one,
     * or 0 when the retry budget is used up or another request is in flight (an
     * expedited key is then remembered for replay).
     */
    public final int queueOrSend(String key, String payload, boolean sendEnrich) {
        synchronized (retryLock) {
            if (!requestPending) {
                // Expedited claims draw on the enrich budget of 200, and normal claims on the
                // resolve budget of 10.
                if (sendEnrich) {
                    if (enrichRetries >= 200) {
                        return 0;
                    }
                    enrichRetries++;
                    requestPending = true;
                    return 3;
                }
                if (resolveRetries >= 10) {
                    return 0;
                }
                resolveRetries++;
                requestPending = true;
                return 2;
            }
            // A normal key is not remembered here when the slot is busy.
            if (sendEnrich && !TextUtils.isEmpty(key)) {
                deferredPath = key;
                deferredEventId = payload;
            }
        }
        return 0;
    }

    /**
     * Loads a packaged module and waits up to 8 seconds for it. Empty arguments or a read error
     * release the latch at once, so the wait returns immediately with null.
     */
    public static WasmModule loadAssetModule(DirichletRuntime runtime, String assetPath, String moduleName) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<WasmModule> reference = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AssetLoadCallback callback = new AssetLoadCallback(reference, latch, error);
        if (assetPath != null && assetPath.length() != 0 && moduleName != null && moduleName.length() != 0) {
            try {
                byte[] bytes = runtime.readAssetBytes(assetPath);
                runtime.loadSecurityModule(moduleName, callback, bytes, "assets/".concat(assetPath));
            } catch (IOException e) {
                callback.error.set(e);
                callback.latch.countDown();
            }
        } else {
            error.set(new IllegalArgumentException("assetPath/moduleName is empty"));
            latch.countDown();
        }
        try {
            if (!latch.await(8000L, TimeUnit.MILLISECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return reference.get();
    }

    public final void applySessionToken(String token) {
        // Ignored until everything is ready, and for null or blank tokens.
        if (!initialized || !deviceInfoReady || suspended || disabled || token == null) {
            return;
        }
        String trimmed = token.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        WasmModule wm = wasmModule;
        if (wm == null) {
            return;
        }
        synchronized (tokenLock) {
            // The same token as last time, or a fifth accepted submission already made, skips the
            // module call.
            if (trimmed.equals(lastTokenInput)) {
                return;
            }
            if (tokenSubmitCount >= 5) {
                return;
            }
        }
        byte[] decoded;
        try {
            // Invalid Base64 is dropped without a module call.
            decoded = Base64.decode(trimmed, Base64.NO_WRAP);
        } catch (IllegalArgumentException ignored) {
            return;
        }
        byte[] result;
        try {
            result = wm.securityExec(24, decoded);
        } catch (Throwable ignored) {
            return;
        }
        if (result != null && result.length != 0) {
            readModuleStatus(wm);
            // Checked again under the lock because another thread may have accepted the same token
            // or reached the cap during the call; the first one to get here records the result.
            synchronized (tokenLock) {
                if (!trimmed.equals(lastTokenInput)) {
                    if (tokenSubmitCount >= 5) {
                        return;
                    }
                    lastTokenInput = trimmed;
                    tokenSubmitCount++;
                    pendingToken = result;
                }
            }
            return;
        }
        switch (readModuleStatus(wm)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            default:
                throw null;
        }
    }

    /**
     * Sends the derived mask as 8 little-endian bytes through opcode 27. A value equal to the last
     * accepted one is not resent and counts as success. Only a non-empty answer updates
     * lastSentSignal; a throw returns false, and the HTTP loops stop on false.
     */
    public final boolean pushSignal(ModuleInvoker invoker, long sdkMask, boolean enabled) {
        long normalized = ModuleConfig.deriveMask(sdkMask, enabled);
        Long lastSent = lastSentSignal;
        if (lastSent != null && lastSent.longValue() == normalized) {
            return true;
        }
        byte[] result;
        try {
            byte[] state = ByteBuffer.allocate(8)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(normalized)
                    .array();
            result = invoker.invoke(27, state);
        } catch (Throwable ignored) {
            return false;
        }
        if (result != null && result.length != 0) {
            lastSentSignal = normalized;
            return true;
        }
        return false;
    }

    /**
     * The output of opcode 19 is fed to opcode 145, and the output of 25 to 22; an empty output
     * skips its follow-up call.
     */
    public static void syncModuleState(WasmModule wm) {
        byte[] state = wm.securityExec(19, new byte[0]);
        if (state != null && state.length > 0) {
            wm.securityExec(145, state);
        }
        byte[] extra = wm.securityExec(25, new byte[0]);
        if (extra != null && extra.length > 0) {
            wm.securityExec(22, extra);
        }
    }

    /**
     * When the slot is free, opcode 18's text is parsed as an integer, and a positive value sends
     * the request down the expedited budget: "3" counts as expedited, unparsable text gives -1.
     * When busy, an expedited key is kept with its payload and a normal key is kept alone.
     */
    public final int claimRequest(WasmModule wm, boolean expedited, String key, String payload) {
        synchronized (retryLock) {
            if (!requestPending) {
                int status;
                try {
                    byte[] bs = wm.securityExec(18, new byte[0]);
                    if (bs != null && bs.length != 0) {
                        status = Integer.parseInt(new String(bs, StandardCharsets.UTF_8).trim());
                    } else {
                        status = -1;
                    }
                } catch (Throwable ignored) {
                    status = -1;
                }
                // queueOrSend takes retryLock again; Java monitors are re-entrant, so this nested
                // lock does not block.
                return queueOrSend(key, payload, expedited || status > 0);
            }
            if (expedited && !TextUtils.isEmpty(key)) {
                deferredPath = key;
                deferredEventId = payload;
            } else if (!expedited) {
                deferredEventData = key;
            }
        }
        return 0;
    }

    /**
     * A failed attempt gives back to the budget of its claim type (3 expedited, 2 normal); type 1
     * from issue changes no budget. After the slot is freed, a waiting expedited key is replayed
     * and a waiting normal key is discarded; the normal key is replayed only when no expedited one
     * waits.
     */
    public final void finishRequest(int markerType, boolean success) {
        String expeditedKey;
        String expeditedPayload;
        String normalKey;
        synchronized (retryLock) {
            if (!success) {
                // A failed attempt gives its slot back to the retry budget.
                if (markerType == 3 && enrichRetries > 0) {
                    enrichRetries--;
                } else if (markerType == 2) {
                    if (resolveRetries > 0) {
                        resolveRetries--;
                    }
                }
            }
            requestPending = false;
            expeditedKey = deferredPath;
            expeditedPayload = deferredEventId;
            deferredPath = null;
            deferredEventId = null;
            normalKey = deferredEventData;
            deferredEventData = null;
        }
        startPlaybackIfReady();
        if (!TextUtils.isEmpty(expeditedKey)) {
            requestResolve(expeditedKey, expeditedPayload, true, 0L);
            return;
        }
        if (!TextUtils.isEmpty(normalKey)) {
            requestResolve(normalKey, "", false, 0L);
        }
    }

    /**
     * The call is recorded before running so it can be cancelled elsewhere, and is cancelled at
     * once when disabled. A non-2xx answer gives an empty string.
     */
    public final String executeRequest(OkHttpClient client, Request req) throws IOException {
        Call call = client.newCall(req);
        activeCall = call;
        if (disabled) {
            call.cancel();
        }
        try (Response resp = call.execute()) {
            if (!resp.isSuccessful()) {
                return "";
            }
            return readBody(resp.body());
        } finally {
            if (activeCall == call) {
                activeCall = null;
            }
        }
    }

    /**
     * A declared length over 16 MiB is rejected. An unknown length (-1) passes that check, so
     * request(limit + 1) rejects a body that buffers more than 16 MiB.
     */
    public static String readBody(ResponseBody body) throws IOException {
        if (body == null) {
            return "";
        }
        if (body.contentLength() > 16L * 1024L * 1024L) {
            throw new IOException("Ionia response exceeds size limit");
        }
        BufferedSource source = body.source();
        if (source.request(16L * 1024L * 1024L + 1L)) {
            throw new IOException("Ionia response exceeds size limit");
        }
        return new String(source.readByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Makes up to two enrich attempts without client retries or redirects. Each attempt checks the
     * state again and pushes the mask, aborting with "" if either fails. Opcode 17 builds the
     * request from the refresh count, attempt number, both clocks, pendingToken and the two
     * strings; a null request, empty body, throw or missing device_token moves on to the next
     * attempt.
     */
    public final String queueSecurityToken(WasmModule wm, ModuleConfig cfg,
            int refreshCount, String duration, String changescheck) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(false);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(12L, unit);
        builder.readTimeout(25L, unit);
        builder.writeTimeout(25L, unit);
        OkHttpClient client = new OkHttpClient(builder);
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                if (!initialized || !deviceInfoReady || suspended || disabled
                        || !pushSignal(new TapAdCallbackAdapter(wm, 22), cfg.signalMask,
                                initialized && deviceInfoReady)) {
                    return "";
                }
                String oaid = OaidManager.instance.getOaid();
                Request req = wm.buildSecurityHttpRequest(
                        17,
                        cfg.withIdentifiers(oaid, oaid != null && !oaid.isEmpty() ? "ok" : "", cfg.appKey, cfg.channel)
                                .buildEnrichBody(
                                        refreshCount,
                                        attempt + 1,
                                        SystemClock.elapsedRealtime(),
                                        pendingToken,
                                        duration,
                                        System.currentTimeMillis(),
                                        changescheck),
                        cfg.baseUrl, cfg.enrichPath, cfg.version);
                if (req == null) {
                    continue;
                }
                String body = executeRequest(client, req);
                if (TextUtils.isEmpty(body)) {
                    continue;
                }
                JSONObject json = new JSONObject(body);
                String dt = json.optString("device_token", "");
                if (!TextUtils.isEmpty(dt)) {
                    synchronized (tokenLock) {
                        // The device token consumes the pending session token, so it is not sent
                        // again.
                        pendingToken = null;
                        return dt;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    /**
     * Fetches the eid through the resolve endpoint, trying up to 3 times.
     */
    public final String fetchEid(WasmModule wm, ModuleConfig requestConfig) {
        // Same client settings as queueSecurityToken, but with up to three attempts against the
        // resolve path using opcode 16 and the config JSON. The mask is pushed with enabled =
        // false, and the first non-empty "eid" is returned.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(false);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(12L, unit);
        builder.readTimeout(25L, unit);
        builder.writeTimeout(25L, unit);
        OkHttpClient client = new OkHttpClient(builder);
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                if (!initialized || !deviceInfoReady || disabled
                        || !pushSignal(new TapAdCallbackAdapter(wm, 22), requestConfig.signalMask, false)) {
                    return "";
                }
                String oaid = OaidManager.instance.getOaid();
                byte[] bytes = requestConfig
                        .withIdentifiers(oaid, oaid != null && !oaid.isEmpty() ? "ok" : "",
                                requestConfig.appKey, requestConfig.channel)
                        .toJson()
                        .getBytes(StandardCharsets.UTF_8);
                Request req = wm.buildSecurityHttpRequest(
                        16,
                        bytes,
                        requestConfig.baseUrl, requestConfig.resolvePath, requestConfig.version);
                if (req == null) {
                    continue;
                }
                String body = executeRequest(client, req);
                if (TextUtils.isEmpty(body)) {
                    continue;
                }
                JSONObject json = new JSONObject(body);
                String eid = json.optString("eid", "");
                if (!TextUtils.isEmpty(eid)) {
                    return eid;
                }
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    /**
     * Blank input keeps the previous token; any other input is stored trimmed.
     */
    public final void setSessionToken(String token) {
        if (token != null && !token.trim().isEmpty()) {
            sessionToken = token.trim();
        }
    }
}
