package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.melritec.nsh.NshComponentContext;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.ads.I;
import com.tapsdk.tapad.internal.K;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.X0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Shared callback implementation; {@code kind} selects which behaviour a method runs.
 */
public final class CallbackAdapter2 implements com.tapsdk.tapad.internal.runtime.image.d, UrlMatcher, AsyncCallback,
        RequestValidator, ResultMapper, TorchCommandListener, Parser, CallbackSource,
        com.tapsdk.tapad.internal.runtime.p, X0, StateCallback, CodecScorer, Acceptor, ImageCallback {
    /**
     * kind picks the branch every interface method runs, and it decides the runtime types of first
     * and second. A kind that does not match the stored objects fails with ClassCastException at
     * the cast.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object dispatch(ManualFuture completer) {
        switch (kind) {
            case 7:
                {
                    FlashCaptureHelper helper = (FlashCaptureHelper) this.first;
                    AtomicReference reference = (AtomicReference) this.second;
                    AppUtils.getAdapterInstance().execute(new DispatchRunnable(helper, reference, completer, 10));
                    return "OnScreenFlashStart";
                }
            case 9:
                {
                    CameraXInitializer initializer = (CameraXInitializer) this.first;
                    Context context = (Context) this.second;
                    Executor executor = initializer.executor;
                    // The start time is taken on the monotonic clock when dispatch happens, before
                    // the first attempt is queued, so later timing counts from here and ignores
                    // wall-clock changes.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    executor.execute(new InitAttemptRunnable(initializer, context, executor, 1, completer, elapsedRealtime));
                    return "CameraX initInternal";
                }
            case 12:
                {
                    GlRendererHost host = (GlRendererHost) this.first;
                    RenderRequest request = (RenderRequest) this.second;
                    Map map = Collections.EMPTY_MAP;
                    host.runOnGlThread(new DispatchRunnable(host, request, completer), new WarmUpTask(0));
                    return "Init GlRenderer";
                }
            case 15:
                {
                    OverlayRendererHost host = (OverlayRendererHost) this.first;
                    RenderRequest request = (RenderRequest) this.second;
                    Map map = Collections.EMPTY_MAP;
                    host.runOnGlThread(new DispatchRunnable(host, request, completer), new WarmUpTask(0));
                    return "Init GlRenderer";
                }
            case 25:
                {
                    CaptureCallbackRegistry registry = (CaptureCallbackRegistry) this.first;
                    ArrayList callbacks = (ArrayList) this.second;
                    StateListener2 listener = new StateListener2(completer, registry);
                    // The listener goes into the caller's list before it is registered, so the
                    // caller already holds it if a result arrives immediately.
                    callbacks.add(listener);
                    ((CaptureCallbackRegistry) registry).addCallback(AppUtils.getTfInstance(), listener);
                    return "waitForCaptureResult";
                }
            default:
                {
                    CameraProviderHolder holder = (CameraProviderHolder) this.first;
                    CameraXInitializer initializer = (CameraXInitializer) this.second;
                    NullChecks.checkNotNull(holder, "this$0");
                    // The whole transform chain is built and attached while holder.lock is held.
                    synchronized (holder.lock) {
                        // The chain starts from an already-completed future, so the next step is
                        // scheduled right away on the tf executor.
                        FutureWrapper future = FutureWrapper.wrap(EmptyResult.INSTANCE);
                        Call call = new Call(initializer, 8);
                        FutureUtils.addCallback(FutureUtils.transformAsync(future, new MultiCallbackAdapter(call, 20), AppUtils.getTfInstance()),
                                new CompleterCallback(16, completer, initializer), AppUtils.getTfInstance());
                    }
                    return "ProcessCameraProvider-initializeCameraX";
                }
        }
    }

    @Override
    public void a(int value) {
        switch (kind) {
            case 16:
                ((I) first).a((Runnable) second, value);
                return;
            default:
                ((K) first).b((FrameLayout) second, value);
                return;
        }
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 21:
                {
                    LoadEventArgs args = (LoadEventArgs) this.first;
                    LoadDataInfo loadData = (LoadDataInfo) this.second;
                    ((LoadEventListener) value).onLoadEvent(args.info, args.source, loadData);
                    return;
                }
            case 23:
                {
                    PreCacheDispatcher dispatcher = (PreCacheDispatcher) this.first;
                    PrepareResult result = (PrepareResult) this.second;
                    ((PreCacheListener) value).onPrepared(((AdEventScheduler) dispatcher.owner).store, result);
                    return;
                }
            case 24:
                {
                    PreCacheDispatcher dispatcher = (PreCacheDispatcher) this.first;
                    PreCacheProgress progress = (PreCacheProgress) this.second;
                    ((PreCacheListener) value).onPreCacheProgress(((AdEventScheduler) dispatcher.owner).store, progress.loaded,
                            progress.total, progress.percent);
                    return;
                }
            default:
                {
                    SegmentCollector collector = (SegmentCollector) this.first;
                    AtomicLong latestEndUs = (AtomicLong) this.second;
                    SegmentTiming timing = (SegmentTiming) value;
                    TimedSegment segment = new TimedSegment(timing.startUs, MiniAppRuntimeHelper.toBundleBytes(timing.segments, timing.durationUs));
                    collector.segments.add(segment);
                    long endUs = timing.endUs;
                    // -9223372036854775807L is the "time unset" sentinel. The first known end
                    // replaces it, and later ends keep the maximum. Example: latest 5000 and end
                    // 3000 leaves 5000.
                    if (endUs != -9223372036854775807L) {
                        latestEndUs.set(latestEndUs.get() == -9223372036854775807L ? endUs : Math.max(latestEndUs.get(), endUs));
                    }
                    long cutoffUs = collector.cutoffUs;
                    // With no cutoff every segment is emitted. With a cutoff, a segment with an
                    // unset end is never emitted, because the sentinel is below any real cutoff.
                    if (cutoffUs == -9223372036854775807L || endUs >= cutoffUs) {
                        collector.emit(segment);
                    }
                    return;
                }
        }
    }

    @Override
    public AsyncResult apply(Object value) {
        switch (kind) {
            case 6:
                {
                    ReleaseCoordinator coordinator = (ReleaseCoordinator) this.first;
                    Cancellable call = (PendingCall) this.second;
                    Void unused = (Void) value;
                    // Order: stop first, then cancel the pending call, then hand back the shutdown
                    // result for chaining.
                    coordinator.stop();
                    call.cancel();
                    return coordinator.shutdown();
                }
            default:
                {
                    FlashCaptureHelper helper = (FlashCaptureHelper) this.first;
                    ResultWaiter waiter = (ResultWaiter) this.second;
                    // 3 seconds becomes a 3000 ms delay on the helper's scheduler.
                    long toMillis = TimeUnit.SECONDS.toMillis(3L);
                    ScheduledExecutorService scheduler = helper.scheduler;
                    return FutureBuilder.create(new DelayedAction2(waiter, scheduler, toMillis, 1));
                }
        }
    }

    @Override
    public void applyConfig(Callback2 request) {
        GlRendererHost host = (GlRendererHost) this.first;
        AdResult result = (AdResult) this.second;
        host.getClass();
        InputFormat format;
        if (result.config.isEnabled() && request.yuvRequested) {
            format = InputFormat.YUV;
        } else {
            format = InputFormat.DEFAULT;
        }
        GlRenderer renderer = host.renderer;
        GlChecks.checkState((AtomicBoolean) renderer.initialized, true);
        GlChecks.checkThread((Thread) renderer.glThread);
        // The renderer is reconfigured only when the format actually changes.
        if ((InputFormat) renderer.inputFormat != format) {
            renderer.inputFormat = format;
            renderer.applyFormat(renderer.config);
        }
    }

    @Override
    public int matches(Object value) {
        Context context = (Context) this.first;
        ChunkInfo format = (ChunkInfo) this.second;
        CodecInfo codec = (CodecInfo) value;
        String mimeType = codec.mimeType;
        if (!mimeType.equals(format.mimeType) && !mimeType.equals(TagParser.getAlternativeMimeType(format))) {
            return 0;
        }
        if (codec.isFormatSupported(context, format, false) && codec.isCodecSupported(format)) {
            return 1;
        }
        return 0;
    }

    @Override
    public JSONObject commit() {
        return ((EventOutbox) first).applyRemoteConfig((JSONObject) second);
    }

    @Override
    public boolean shouldFire(long generation) {
        DelayedTrigger trigger = (DelayedTrigger) this.first;
        String key = (String) this.second;
        synchronized (trigger.lock) {
            if (trigger.closed || trigger.disposed || trigger.generation != generation || !key.equals(trigger.key)) {
                return false;
            }
        }
        try {
            return trigger.enabledSupplier.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void bindTo(FrameReader2 reader) {
        switch (kind) {
            case 22:
                {
                    BufferedFrameReader source = (BufferedFrameReader) this.first;
                    ImageCallback callback = (ImageCallback) this.second;
                    source.getClass();
                    callback.bindTo(source);
                    return;
                }
            default:
                {
                    StreamFrameReader source = (StreamFrameReader) this.first;
                    ImageCallback callback = (ImageCallback) this.second;
                    source.getClass();
                    callback.bindTo(source);
                    return;
                }
        }
    }

    public void sendSwipeEnd(boolean cancelled, boolean toLeft) {
        SwipeState state = (SwipeState) this.first;
        MultiCallbackAdapter emitter = (MultiCallbackAdapter) this.second;
        // With no emitter nothing is sent.
        if (emitter == null) {
            return;
        }
        // LinkedHashMap keeps the keys in insertion order in the emitted payload.
        Map map = new LinkedHashMap<>();
        map.put("direction", toLeft ? "left" : "right");
        map.put("cancelled", cancelled);
        map.put("token", state.token);
        ((NshComponentContext) emitter.target).emit("swipeEnd", map);
    }

    /**
     * A closed state is never successful. The validator is consulted only after verify() returns
     * without throwing.
     */
    public boolean checkSuccess() {
        ConnectionState state = (ConnectionState) this.first;
        ConnectionValidator validator = (ConnectionValidator) this.second;
        if (!state.closed) {
            Object outcome;
            try {
                state.channel.verify();
                outcome = Boolean.TRUE;
            } catch (Throwable e) {
                outcome = Results.failure(e);
            }
            Boolean fallback = Boolean.FALSE;
            // A failed verification counts as false
            if ((Boolean) (outcome instanceof FailureResult ? fallback : outcome) && validator.isValid(state.channel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invoke(Object value) {
        MediaPeriodTracker tracker = (MediaPeriodTracker) this.first;
        LoadDataInfo loadData = (LoadDataInfo) this.second;
        PlaybackStatsTracker stats = (PlaybackStatsTracker) value;
        stats.getClass();
        CacheKey periodId = tracker.periodId;
        if (periodId != null) {
            ChunkInfo format = loadData.trackFormat;
            format.getClass();
            int reason = loadData.selectionReason;
            SessionManager sessions = stats.sessionManager;
            TimelineSnapshot timeline = tracker.timeline;
            periodId.getClass();
            String sessionId = sessions.sessionIdFor(timeline, periodId);
            EventSink sink = new EventSink(format, reason, sessionId);
            int trackType = loadData.trackType;
            // Track types 0 and 2 both set the video format, 1 sets audio and 3 sets text. Any
            // other type is ignored.
            if (trackType != 0) {
                if (trackType == 1) {
                    stats.pendingAudioFormat = sink;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    stats.pendingTextFormat = sink;
                    return;
                }
            }
            stats.pendingVideoFormat = sink;
            return;
        }
    }

    @Override
    public void run() {
        CaptureSession session = (CaptureSession) this.first;
        CaptureTask task = (CaptureTask) this.second;
        // The submitted result replaces whatever pendingResult held before.
        session.pendingResult.set(session.submit(task, session.handler, 0));
    }

    /**
     * Fixes kind 12, the GlRendererHost branch.
     */
    public CallbackAdapter2(GlRendererHost first, RenderRequest second) {
        kind = 12;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
    }

    @Override
    public void a(com.tapsdk.tapad.internal.runtime.image.k task, Bitmap bitmap, Exception e) {
        switch (kind) {
            case 0:
                AdapterNativeFullscreenBinding.a((AdapterNativeFullscreenBinding) first,
                        (AdapterNativeFullscreenBinding.AttributionImageCallback) second, task, bitmap, e);
                return;
            default:
                AdapterNativeSplashBinding.a((AdapterNativeSplashBinding) first,
                        (AdapterNativeFullscreenBinding.AttributionImageCallback) second, task, bitmap, e);
                return;
        }
    }

    /**
     * Fixes kind 15, the OverlayRendererHost branch.
     */
    public CallbackAdapter2(OverlayRendererHost first, RenderRequest second) {
        kind = 15;
        Map map = Collections.EMPTY_MAP;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean a(byte[] data, long position, int size) {
        return ((DirichletRuntime) first).a((String) second, data, position, size);
    }

    public CallbackAdapter2(CaptureWaiter waiter, CaptureCallbackRegistry first, ArrayList second) {
        // Fixes kind 25, the capture-callback branch.
        kind = 25;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean matchesIdentity(String appId, String userId, String deviceId, String key) {
        DeviceIdentity identity = (DeviceIdentity) this.first;
        String expectedKey = (String) this.second;
        return identity != null && StringChecks.equalsNullable(identity.appId, appId)
                && StringChecks.equalsNullable(identity.userId, userId)
                && StringChecks.equalsNullable(identity.deviceId, deviceId)
                && StringChecks.equalsNullable(expectedKey, key);
    }
}
