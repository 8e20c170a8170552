package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.splash.SplashAD;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.group.O;
import com.tapsdk.tapad.group.Q;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.internal.runtime.Q0;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTInterstitialAdLoader;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTRewardedAdLoader;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTSplashAdLoader;
import com.taptap.lite.MainActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;

// 按 kind 分派的延迟任务，target / argument 为对应动作的两个参数
public final class DispatchRunnable5 implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * opcode selects the branch in run(); payload and receiver become target and argument. Nothing
     * is cast here, so a pair of the wrong types fails with ClassCastException only when the task
     * runs.
     */
    public DispatchRunnable5(final int opcode, final Object payload, final Object receiver) {
        this.kind = opcode;
        this.target = payload;
        this.argument = receiver;
    }

    @Override
    public final void run() {
        // Each case casts target and argument to the types its kind expects. Every kind outside 0
        // to 28, negative ones included, reaches the default branch.
        switch (kind) {
            case 0:
                ((Q) target).a((O) argument);
                break;
            case 1:
                ((Q0) target).a((MediaPlayer) argument);
                break;
            case 2: {
                final QqLoginSession session = (QqLoginSession) target;
                final QqLoginListener listener = (QqLoginListener) argument;
                // The identity check runs under the session lock, so a login starts only if this
                // listener is still the one registered. A listener replaced before the task ran is
                // dropped without finish being called.
                synchronized (session) {
                    if ((QqLoginListener) session.listener == listener)
                        try {
                            Tencent.setIsPermissionGranted(true);
                            final Tencent tencent =
                                    Tencent.createInstance("YOUR_QQ_APP_ID",
                                            ((MainActivity) session.activity).getApplicationContext());
                            // A null instance is turned into an exception so that it lands in the
                            // same catch. The listener then gets finish with an error instead of
                            // waiting forever. Only RuntimeException is caught here.
                            if (tencent == null)
                                throw new IllegalStateException();
                            tencent.login((MainActivity) session.activity, "get_simple_userinfo", listener, false);
                        } catch (final RuntimeException e) {
                            listener.finish(null, new ApiException2("无法打开 QQ 登录"));
                        }
                }
                break;
            }
            case 3:
                ((Executor) target).execute((Runnable) argument);
                break;
            case 4: {
                final SessionInfoPublisher publisher = (SessionInfoPublisher) target;
                final AbstractSourceHolder sessionInfo = (AbstractSourceHolder) argument;
                publisher.consumer.accept(sessionInfo);
                break;
            }
            case 5:
                ((FontRetrieveCallback) target).onFontRetrieved(((Typeface) argument));
                break;
            case 6: {
                final GameSessionTracker tracker = (GameSessionTracker) target;
                final SessionRecord2 launchRecord = (SessionRecord2) argument;
                final SessionRecord2 activeLaunch = tracker.activeLaunch;
                SessionRecord2 matchingLaunch;
                // The active launch is preferred when its session id matches. Otherwise the
                // pending launch is used, and it may also be null.
                if (activeLaunch != null) {
                    if (Intrinsics.areEqual(activeLaunch.sessionId, launchRecord.sessionId))
                        matchingLaunch = activeLaunch;
                    else
                        matchingLaunch = null;
                    if (matchingLaunch == null)
                        matchingLaunch = tracker.pendingLaunch;
                } else {
                    matchingLaunch = tracker.pendingLaunch;
                }
                // The event is ignored unless session id, game id and generation all match. A
                // newer generation of the same session therefore drops late events from the older
                // one.
                if (tracker.destroyed || matchingLaunch == null)
                    break;
                else if (!Intrinsics.areEqual(matchingLaunch.sessionId, launchRecord.sessionId)
                        || !matchingLaunch.gameId.equals(launchRecord.gameId)
                        || matchingLaunch.generation != launchRecord.generation) {
                    break;
                }
                tracker.handleLaunchEvent(matchingLaunch, false);
                // Sent only after handleLaunchEvent, and only for a launch that passed every match
                // above.
                tracker.sendViewEvent("lite.gameInteractive", ArrayHelper.toMap(
                        new AdScope("session", matchingLaunch.sessionId),
                        new AdScope("request", matchingLaunch.requestId),
                        new AdScope("generation", matchingLaunch.generation)));
                break;
            }
            case 7: {
                final GameSessionTracker tracker = (GameSessionTracker) target;
                final NativeBridge nativeBridge = (NativeBridge) argument;
                if (tracker.destroyed)
                    break;
                // disposed is read under stateMonitor. The DisposeTask is submitted only after the
                // lock is released.
                synchronized (nativeBridge.stateMonitor) {
                    if (nativeBridge.disposed)
                        break;
                }
                nativeBridge.executeOnPool(new DisposeTask(nativeBridge, 2));
                break;
            }
            case 8: {
                final LauncherCallback cancelCheck = (LauncherCallback) target;
                final MessageCallback onCancelled = (MessageCallback) argument;
                // invoke() must return a non-null Boolean. The cancel message is sent only when it
                // is true.
                if ((Boolean) cancelCheck.invoke())
                    onCancelled.invoke("启动已取消");
                break;
            }
            case 9: {
                final StartupPerfTracker perfTracker = (StartupPerfTracker) target;
                // compareAndSet lets only the first run for this flag continue. Any later run, or
                // any path that already set the flag, exits here.
                if (!((AtomicBoolean) argument).compareAndSet(false, true))
                    break;
                // pendingTimeout is cleared before the early exits below. A negative timing or a
                // missing sample still counts as consumed.
                perfTracker.pendingTimeout = null;
                final TimingSnapshot timings =
                        perfTracker.collectTimings(perfTracker.timeoutStartAt);
                // A negative value means no usable timing, and nothing is reported.
                if (timings.value < 0)
                    break;
                final SampleResult sample = PerfConfigManager.instance.sampleFastPath(
                        timings.value, BuildInfo.flavor, false);
                // A null sample means this measurement is not reported.
                if (sample == null)
                    break;
                perfTracker.report(perfTracker.buildPayload(
                        "revealed", null, timings, sample));
                break;
            }
            case 10: {
                final ChildUpdateTask task = (ChildUpdateTask) target;
                final ChildDescriptor update = (ChildDescriptor) argument;
                final DelegatingHolder delegatingHolder =
                        (DelegatingHolder) ((SuspendOwner) task.owner).holder;
                final ResourceResolver delegate = (ResourceResolver) delegatingHolder.delegate;
                // Updates may only be applied while the delegate is active.
                Checks.checkTrue(
                        delegate.active);

                final ImmutableList2 updateGuids = update.children;
                // 原有的子树 Uid 数据
                final HashSet childUids = delegate.childIds;
                final ListCursor it = updateGuids.listIterator(0);
                while (it.hasNext()) {
                    final ChildEntry guid = (ChildEntry) it.next();
                    final String oldUid = guid.sourceId;
                    final ChildOptions childOptions = guid.options;
                    final String newUid = guid.childId;
                    // An entry applies only if its source id is known and its child id is new.
                    // Since newUid is added below, applying the same update again skips entries
                    // that were already applied.
                    if (!childUids.contains(oldUid)) {
                        continue;
                    }
                    if (childUids.contains(newUid)) {
                        continue;
                    }
                    final CollectionBuilder trackSelection2 = new CollectionBuilder(
                            4);
                    final CollectionBuilder trackSelection3 = new CollectionBuilder(
                            4);
                    final ImmutableList2 renderers = delegate.sources;
                    final CacheKeyMap others = childOptions.overrides;
                    int index = 0;
                    // The two builders stay index-aligned. Position i pairs a new child uri with
                    // the source uri it came from.
                    for (final int size = renderers.size(); index < size; ++index) {
                        final SourceEntry info = (SourceEntry) renderers.get(index);
                        final Uri resourceUri = (Uri) info.uris.get(oldUid);
                        final String captionDocument = info.format.id;
                        // Every source must already hold a uri for oldUid.
                        if (resourceUri == null)
                            throw new NullPointerException();
                        final Uri orNull;
                        // An override keyed by format id wins over the derived uri. A key that is
                        // present but maps to null throws.
                        if (others.containsKey(captionDocument)) {
                            orNull = (Uri) others.get(captionDocument);
                            if (orNull == null)
                                throw new NullPointerException();
                        } else
                            orNull = ResourceResolver.buildChildUri(resourceUri, childOptions).build();
                        if (orNull != null) {
                            trackSelection2.add(orNull);
                            trackSelection3.add(resourceUri);
                        }
                    }
                    ResourceResolver.applyChild(guid, delegate.primaryEntries,
                            trackSelection2, trackSelection3);
                    ResourceResolver.applyChild(guid, delegate.secondaryEntries,
                            trackSelection2, trackSelection3);
                    ResourceResolver.applyChild(guid, delegate.extraEntries,
                            trackSelection2, trackSelection3);
                    // Recorded even when no listener is attached, so later updates still see the
                    // child as present.
                    childUids.add(newUid);

                    final BridgeAdapter holder = delegate.listener;
                    if (holder == null)
                        continue;

                    final DefaultValues2 drmSchemeUuids = trackSelection2.build();
                    final DefaultValues2 uris = trackSelection3.build();
                    final HashMap master2 = ((CacheEntry) holder.delegate).entries;
                    // The parallel lists must have equal length, or index2 would pair the wrong
                    // uris.
                    Checks.checkTrue(drmSchemeUuids.count == uris.count);
                    int index2 = 0;
                    final int size2 = drmSchemeUuids.count;
                    while (index2 < size2) {
                        final ListEntry builder2 = (ListEntry) master2.get(uris.get(index2));
                        // This is a null check: each source uri must already be registered in
                        // master2.
                        builder2.getClass();
                        final Uri builder3 = (Uri) drmSchemeUuids.get(index2);
                        (builder2.source).uris.put(newUid, builder3);
                        final HashMap master3 = builder2.children;
                        final Builder watchPackage = (Builder) master3.get(builder3);
                        // A new uri gets its own Builder; an existing one only gains the child id.
                        // Either way the entry is then also indexed under the new uri.
                        if (watchPackage == null)
                            master3.put(builder3, new Builder(builder2.owner, builder3, newUid));
                        else
                            watchPackage.childIds.add(newUid);
                        master2.put(builder3, builder2);
                        ++index2;
                    }
                }
                // The state is stored only after every child entry is applied, and refresh runs
                // after that.
                delegate.lastState = update.state;
                delegate.refresh(-9223372036854775807L);
                break;
            }
            case 11: {
                final ReplyChannel channel = (ReplyChannel) target;
                final AtomicReference referenceProcessor = (AtomicReference) argument;
                ((Consumer3) referenceProcessor.get()).accept(new ReplyWrapper(channel));
                break;
            }
            case 12: {
                final CompleterRegistry registry = (CompleterRegistry) target;
                final CallbackCompleter completer = (CallbackCompleter) argument;
                (registry.pending).remove(completer);
                break;
            }
            case 13: {
                final CaptureCallbackHolder holder = (CaptureCallbackHolder) target;
                final ImageException exc = (ImageException) argument;
                final ImageCallback cb1 = holder.callback;
                if (cb1 == null) {
                    // A missing callback throws here instead of the error being lost. Kind 14
                    // skips a missing callback, and kind 15 fails through requireNonNull.
                    throw new IllegalStateException("One and only one callback is allowed.");
                } else
                    cb1.onError(exc);
                break;
            }
            case 14: {
                final CaptureCallbackHolder holder = (CaptureCallbackHolder) target;
                final Bitmap bitmap = (Bitmap) argument;
                final ImageCallback cb2 = holder.callback;
                if (cb2 != null)
                    cb2.onPostviewBitmapAvailable(bitmap);
                break;
            }
            case 15: {
                final CaptureCallbackHolder holder = (CaptureCallbackHolder) target;
                final SavedImageInfo savedImageInfo = (SavedImageInfo) argument;
                final ImageCallback cb3 = holder.callback;
                Objects.requireNonNull(cb3);
                Objects.requireNonNull(savedImageInfo);
                cb3.onImageSaved(savedImageInfo);
                break;
            }
            case 16:
                TapAdSdk.a((Context) target, (TapAdConfig) argument);
                break;
            case 17:
                TapGDTInterstitialAdLoader.a((NativeUnifiedAD) target, (AdapterInterstitialLoadRequest) argument);
                break;
            case 18:
                TapGDTInterstitialAdLoader.b((AdapterInterstitialLoadRequest) target, (UnifiedInterstitialAD) argument);
                break;
            case 19:
                TapGDTRewardedAdLoader.a((NativeUnifiedAD) target, (AdapterRewardLoadRequest) argument);
                break;
            case 20:
                TapGDTSplashAdLoader.b((AdapterSplashLoadRequest) target, (SplashAD) argument);
                break;
            case 21: {
                final AdResultHolder holder = (AdResultHolder) target;
                final AdResult result = (AdResult) argument;
                // 仍是当前结果时清除
                final AdResult current = holder.currentResult;
                // The identity comparison clears only if the holder still has this exact result,
                // so a newer result survives. The pending job is cancelled in both cases.
                if (current != null && current == result) {
                    holder.currentResult = null;
                    holder.currentRequest = null;
                }
                final PendingJob job = holder.pendingJob;
                if (job != null) {
                    job.cancel();
                    holder.pendingJob = null;
                }
                break;
            }
            case 22: {
                final Runnable command = (Runnable) target;
                final SerialExecutor command2 = (SerialExecutor) argument;
                // finally calls runNext even when the command throws, so the serial queue keeps
                // draining. The exception still propagates.
                try {
                    command.run();
                } finally {
                    command2.runNext();
                }
                break;
            }
            case 23: {
                final String launchId = (String) target;
                final String launchSession = (String) argument;
                final Context instantHost = InstantGameContainer.hostContext;
                // Only whether id and session are non-empty is logged, not their values. Both
                // strings must be non-null.
                Log.i("NshGame", "launch_arm_received:id=" + (launchId.length() > 0)
                        + ",session=" + (launchSession.length() > 0));
                // The pair is stored before any check, so readers see the latest launch even if
                // binding is skipped below.
                GamePageListener.launchReferrer = launchId;
                GamePageListener.launchExtra = launchSession;
                if (GamePageListener.launchSource.equals("INSTANT_WEBGL")) {
                    final Handler mainHandler3 = ResumeRetry.handler;
                    final ResumeCallbackTask bindLauncherSession2 = new ResumeCallbackTask(8);
                    DialogHost.post(new LauncherCallback(launchId, launchSession, bindLauncherSession2));
                }
                final DialogHost dialogHost = DialogHost.INSTANCE;
                final Activity activity3 =
                        DialogHost.findActivity(launchId);
                Object sessionId4;
                if (activity3 != null) {
                    try {
                        final Intent intent3 = activity3.getIntent();
                        if (intent3 != null)
                            sessionId4 = intent3.getStringExtra("session_id");
                        else
                            sessionId4 = null;
                    } catch (final Throwable e) {
                        // A failure while reading the intent is treated like having no session id.
                        sessionId4 = RuntimeHelpers.createFailure(e);
                    }
                } else {
                    sessionId4 = null;
                }
                final String sessionId3 =
                        (String) (sessionId4 instanceof ResultFailure ? null : sessionId4);
                final String activitySession = sessionId3 == null ? "" : sessionId3;
                // Binding needs a host context, a non-empty launch session and the same session_id
                // on the activity's intent. An empty launchSession therefore never binds, and a
                // bind failure is only logged.
                if (instantHost != null && launchSession.length() > 0 && activitySession.equals(launchSession)) {
                    Object bindResult;
                    try {
                        AppContextHolder2.bindApiPolicy(instantHost, launchId, launchSession);
                        bindResult = Unit.INSTANCE;
                    } catch (final Throwable e) {
                        bindResult = RuntimeHelpers.createFailure(e);
                    }
                    if (ResultUtils.exceptionOrNull(bindResult) != null) {
                        Log.w("NshGame", "api_policy_bind_failed");
                    }
                }
                // The frame gate is armed for an H5 host type, or when the found activity's class
                // name is H5GameActivity.
                if (Intrinsics.areEqual(InstantGameContainer.hostType, "H5") ||
                        Intrinsics.areEqual((activity3 != null)
                                ? activity3.getClass().getName()
                                : null, "com.taptap.h5game.container.H5GameActivity")) {
                    HostEventBus.post(new FrameGateArmAction(true, "host_launch"));
                }
                break;
            }
            case 24: {
                final ReleaseTracker tracker = (ReleaseTracker) target;
                // Reset happens only when the released resource is still the active one, checked
                // by identity.
                if (((Releasable) argument) == tracker.activeResource) {
                    tracker.reset();
                }
                break;
            }
            case 25: {
                final ScopeEntry entry = (ScopeEntry) target;
                final BaseScopeHolder scopeHolder = (ScopeHolder) argument;
                ((ArrayList) scopeHolder.parent.children).remove(entry);
                (scopeHolder.members).remove(entry);
                break;
            }
            case 26: {
                final SurfaceOwner owner = (SurfaceOwner) target;
                ((SurfaceBinder) (owner.surfaceBinder)).setSurface((Surface) argument);
                break;
            }
            case 27:
                ((VideoListener) ((HostBridge2) target).listener).onMessage((String) argument);
                break;
            case 28:
                ((VideoListener) ((HostBridge2) target).listener).onVideoSizeChanged((VideoSize) argument);
                break;
            default:
                ((VideoListener) ((HostBridge2) target).listener).onException((Exception) argument);
        }
    }

    /**
     * Always builds kind 23. The signal parameter is not stored.
     */
    public DispatchRunnable5(final String launchId, final String launchSession, final LaunchArmSignal signal) {
        this.kind = 23;
        this.target = launchId;
        this.argument = launchSession;
    }
}
