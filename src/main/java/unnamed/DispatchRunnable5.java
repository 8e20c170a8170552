/*
 * Holds an int kind and two untyped values, and when run performs the action that kind selects,
 * casting both values to that action's types. Most cases forward the pair to a single call, such
 * as an ad pool fill, a player release, an executor handoff or an ad loader call. Kind 9 sends a
 * startup timing report at most once per shared flag. Kind 22 chains a serial executor. Kind 23
 * handles a game launch: it records the launch id and session, binds the API policy when the
 * session matches the activity's, and arms the frame gate for H5 hosts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.splash.SplashAD;
import com.tapsdk.tapad.group.AdFillCallback;
import com.tapsdk.tapad.group.BannerAutoController;
import com.tapsdk.tapad.group.adapter.AdapterRewardLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTRewardedAdLoader;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTSplashAdLoader;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

// 按 kind 分派的延迟任务，target / argument 为对应动作的两个参数
public final class DispatchRunnable5 implements Runnable {

    /**
     * Picks the case in run(); kinds other than 0, 1, 3, 9, 19, 20, 22 and 23 make run() a no-op.
     */
    public final int kind;
    /**
     * First operand; its real type depends on kind, for example the StartupPerfTracker for kind 9
     * or the launch id String for kind 23.
     */
    public final Object target;
    /**
     * Second operand, cast per kind like target; for kind 9 it is the AtomicBoolean that guards
     * against a repeat report.
     */
    public final Object argument;

    /**
     * The payload is stored as target and the receiver as argument, so callers must pass them in
     * the order their kind's case casts them.
     */
    public DispatchRunnable5(final int opcode, final Object payload, final Object receiver) {
        this.kind = opcode;
        this.target = payload;
        this.argument = receiver;
    }

    @Override
    public final void run() {
        // Each case casts target and argument to the types its kind expects. Any other kind does
        // nothing.
        switch (kind) {
            case 0:
                ((BannerAutoController) target).pool.fill((BannerAutoController) target, (AdFillCallback) argument);
                break;
            case 1:
                ((VideoPlayerManager) target).releasePlayer((MediaPlayer) argument);
                break;
            case 3:
                ((Executor) target).execute((Runnable) argument);
                break;
            case 9: {
                final StartupPerfTracker perfTracker = (StartupPerfTracker) target;
                // Only the first run that flips this shared flag from false to true goes on; any
                // later task that shares the flag stops here, so the report goes out at most once.
                if (!((AtomicBoolean) argument).compareAndSet(false, true))
                    break;
                // Clears the tracker's pending timeout, since this task is that timeout firing.
                perfTracker.pendingTimeout = null;
                final StartupTimings timings =
                        perfTracker.collectTimings(perfTracker.timeoutStartAt);
                // A negative interactive time means no value was measured, so nothing is reported.
                if (timings.interactiveMs < 0)
                    break;
                final SampleResult sample = PerfConfigManager.instance.sampleFastPath(
                        timings.interactiveMs, BuildInfo.current, false);
                // A null sample from the fast path means this launch is not reported.
                if (sample == null)
                    break;
                perfTracker.report(perfTracker.buildPayload(
                        "revealed", null, timings, sample));
                break;
            }
            case 19:
                TapGDTRewardedAdLoader.loadNativeData((NativeUnifiedAD) target, (AdapterRewardLoadRequest) argument);
                break;
            case 20:
                TapGDTSplashAdLoader.fetchHostedAd((AdapterSplashLoadRequest) target, (SplashAD) argument);
                break;
            case 22: {
                final Runnable command = (Runnable) target;
                final SerialExecutor command2 = (SerialExecutor) argument;
                // The finally block calls runNext even when the command throws, so the serial
                // queue keeps moving; the exception still propagates afterwards.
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
                final Context instantHost = InstantGameContainer.appContext;
                // Only whether the id and session are non-empty is logged, never their values; a
                // null id or session would throw here.
                Log.i("NshGame", "launch_arm_received:id=" + (launchId.length() > 0)
                        + ",session=" + (launchSession.length() > 0));
                GamePageListener.launchReferrer = launchId;
                GamePageListener.launchExtra = launchSession;
                // The LauncherCallback is posted only when the recorded launch source is
                // INSTANT_WEBGL.
                if (GamePageListener.launchSource.equals("INSTANT_WEBGL")) {
                    final Handler mainHandler3 = ResumeRetry.handler;
                    final LazyValueFactory bindLauncherSession2 = new LazyValueFactory(8);
                    DialogHost.post(new LauncherCallback(launchId, launchSession, bindLauncherSession2));
                }
                final DialogHost dialogHost = DialogHost.INSTANCE;
                final Activity activity3 =
                        DialogHost.findActivity(launchId);
                // Reads the session_id extra from the activity found for this launch id. A throw
                // becomes a Result failure, which is then read as null; null becomes "", so a
                // missing extra never matches a non-empty session.
                Object sessionId4;
                if (activity3 != null) {
                    try {
                        final Intent intent3 = activity3.getIntent();
                        if (intent3 != null)
                            sessionId4 = intent3.getStringExtra("session_id");
                        else
                            sessionId4 = null;
                    } catch (final Throwable e) {
                        sessionId4 = ResultKt.createFailure(e);
                    }
                } else {
                    sessionId4 = null;
                }
                final String sessionId3 =
                        (String) (sessionId4 instanceof Result.Failure ? null : sessionId4);
                final String activitySession = sessionId3 == null ? "" : sessionId3;
                // Binding needs a host context, a non-empty session and an activity whose
                // session_id equals it. For example, session "s1" with extra "s1" binds, while the
                // same session with no extra skips binding.
                if (instantHost != null && launchSession.length() > 0 && activitySession.equals(launchSession)) {
                    Object bindResult;
                    try {
                        ApiPolicyBinder.bind(instantHost, launchId, launchSession);
                        bindResult = Unit.INSTANCE;
                    } catch (final Throwable e) {
                        bindResult = ResultKt.createFailure(e);
                    }
                    // A bind failure is only logged; the task goes on to the frame gate check.
                    if (ResultWrapper.exceptionOrNull(bindResult) != null) {
                        Log.w("NshGame", "api_policy_bind_failed");
                    }
                }
                // The frame gate is armed whether or not binding ran, and only when the host id is
                // "H5" or the launch activity is the H5 game container.
                if (Intrinsics.areEqual(InstantGameContainer.hostId, "H5") ||
                        Intrinsics.areEqual((activity3 != null)
                                ? activity3.getClass().getName()
                                : null, "com.taptap.h5game.container.H5GameActivity")) {
                    EventBus.post(new FrameGateArmAction(true, "host_launch"));
                }
                break;
            }
        }
    }

    /**
     * Builds a kind 23 launch task directly; the third parameter is not stored.
     */
    public DispatchRunnable5(final String launchId, final String launchSession, final LiteGameContainerStub signal) {
        this.kind = 23;
        this.target = launchId;
        this.argument = launchSession;
    }
}
