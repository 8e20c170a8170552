package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.view.Surface;

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.I;
import com.tapsdk.tapad.internal.D;
import com.tapsdk.tapad.internal.runtime.A;
import com.tapsdk.tapad.internal.runtime.B0;
import com.tapsdk.tapad.internal.runtime.C0;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.K;
import com.tapsdk.tapad.internal.runtime.L;
import com.tapsdk.tapad.internal.runtime.T0;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.selfrender.F;
import com.tapsdk.tapad.internal.selfrender.G;
import com.taptap.lite.host.AliyunOneClickLogin;
import com.u3d.webglhost.ui.Interaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * One Runnable for many small tasks: kind selects the branch in run, and the three arguments are
 * read positionally with casts.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public DispatchRunnable(CameraOptionsController firstArg, QueryParams secondArg, ManualFuture thirdArg) {
        this.kind = 14;
        Map map = Collections.EMPTY_MAP;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public DispatchRunnable(CaptureOptionsController firstArg, QueryParams secondArg, ManualFuture thirdArg) {
        this.kind = 18;
        Map map = Collections.EMPTY_MAP;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * The int argument is not stored; this constructor always builds kind 20.
     */
    public DispatchRunnable(Dispatcher firstArg, int unused, String secondArg, Throwable thirdArg) {
        this.kind = 20;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Argument types must match the casts in the chosen kind's branch, or run throws
     * ClassCastException.
     */
    public DispatchRunnable(Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        // Kinds not listed below, including negative ones and values above 28, fall to the default
        // branch.
        switch (this.kind) {
            case 0: {
                AliyunOneClickLogin login = (AliyunOneClickLogin) this.firstArg;
                AuthSession session = (AuthSession) this.secondArg;
                LoginExitReason reason = (LoginExitReason) this.thirdArg;
                LoginTask gatewayTask = session.gatewayTask;
                // Pending login tasks are removed first so none runs against a session being torn
                // down.
                if (gatewayTask != null) {
                    login.handler.removeCallbacks(gatewayTask);
                }
                LoginTask authTask = session.authTask;
                if (authTask != null) {
                    login.handler.removeCallbacks(authTask);
                }
                if (session.tokenHolder != null) {
                    Application application = login.activity.getApplication();
                    if (application != null) {
                        application.unregisterActivityLifecycleCallbacks(session.tokenHolder);
                    }
                    // Cleared so the unregister above happens only once per session.
                    session.tokenHolder = null;
                }
                // Leaving this block hands the session on to awaitWindowFocus instead of releasing the latch.
                handOver: {
                    try {
                        // RuntimeException and LinkageError from the helper are handled like
                        // success; any other Throwable gets the same cleanup and is then rethrown.
                        PhoneNumberAuthHelper authHelper = session.authHelper;
                        if (authHelper != null) {
                            authHelper.setAuthListener(null);
                            session.authHelper.setUIClickListener(null);
                            session.authHelper.hideLoginLoading();
                            session.authHelper.quitLoginPage();
                            session.authHelper.removeAuthRegisterXmlConfig();
                        }
                    } catch (RuntimeException | LinkageError e) {
                        // Cleared only while it still points at this session, so a newer request
                        // is kept.
                        synchronized (login) {
                            if (login.pendingRequest == session) {
                                login.pendingRequest = null;
                            }
                        }
                        if (session.finished && (reason == LoginExitReason.ENV_UNAVAILABLE || reason == LoginExitReason.ENV_REJECTED)) {
                            break handOver;
                        }
                        session.latch.countDown();
                        return;
                    } catch (Throwable th) {
                        synchronized (login) {
                            if (login.pendingRequest == session) {
                                login.pendingRequest = null;
                            }
                        }
                        if (session.finished && (reason == LoginExitReason.ENV_UNAVAILABLE || reason == LoginExitReason.ENV_REJECTED)) {
                            try {
                                login.awaitWindowFocus(session);
                            } catch (RuntimeException e) {
                                session.latch.countDown();
                            }
                        } else {
                            session.latch.countDown();
                        }
                        // Waiters are released or handed over before the error propagates.
                        throw th;
                    }
                    synchronized (login) {
                        if (login.pendingRequest == session) {
                            login.pendingRequest = null;
                        }
                    }
                    // Every outcome except a finished session ending with ENV_UNAVAILABLE or
                    // ENV_REJECTED releases the latch here.
                    if (!session.finished || reason != LoginExitReason.ENV_UNAVAILABLE && reason != LoginExitReason.ENV_REJECTED) {
                        session.latch.countDown();
                        return;
                    }
                }
                try {
                    login.awaitWindowFocus(session);
                    return;
                } catch (RuntimeException e) {
                    session.latch.countDown();
                    return;
                }
            }
            case 1: {
                AliyunOneClickLogin login = (AliyunOneClickLogin) this.firstArg;
                AuthSession session = (AuthSession) this.secondArg;
                JSONObject json = (JSONObject) this.thirdArg;
                // Null check on login before any work.
                login.getClass();
                String sdkInfo = json.optString("sdkInfo");
                // Default outcome: both setup failure and an expired deadline finish with
                // ENV_UNAVAILABLE.
                LoginExitReason reason = LoginExitReason.ENV_UNAVAILABLE;
                Activity activity = login.activity;
                // A session that is no longer current is ignored.
                if (login.isCurrentRequest(session)) {
                    // startTime acts as a deadline on the elapsedRealtime clock; once reached, the
                    // session finishes without starting the helper.
                    if (SystemClock.elapsedRealtime() >= session.startTime) {
                        login.finish(session, reason, null);
                    } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                        try {
                            session.authHelper = PhoneNumberAuthHelper.getInstance(activity, new Evaluator(1, login, session));
                            session.authHelper.getReporter().setLoggerEnable(false);
                            session.authHelper.setAuthSDKInfo(sdkInfo);
                            session.gatewayTask = new LoginTask(login, session, 2);
                            // Timeout delay is the time left before startTime, clamped at 0:
                            // startTime 5000 and now 4200 give 800 ms.
                            login.handler.postDelayed(session.gatewayTask, Math.max(0L, session.startTime - SystemClock.elapsedRealtime()));
                            session.authHelper.checkEnvAvailable(2);
                        } catch (RuntimeException | LinkageError e) {
                            login.finish(session, reason, null);
                        }
                    } else {
                        // A finishing or destroyed activity ends the session as cancelled, with no
                        // reason.
                        login.finish(session, null, ApiException2.cancelled());
                    }
                }
                return;
            }
            case 2: {
                RequestSender sender = (RequestSender) this.firstArg;
                String str = (String) this.secondArg;
                KeyTracker keyTracker = (KeyTracker) this.thirdArg;
                // Like kind 4, but sends the primary key.
                sender.send(str, (String) keyTracker.primaryKey);
                return;
            }
            case 3: {
                com.taptap.lite.host.AppHost host = (com.taptap.lite.host.AppHost) this.firstArg;
                AuthCredential credential = (AuthCredential) this.secondArg;
                AppConfig2 config = (AppConfig2) this.thirdArg;
                try {
                    // Best-effort revoke: an ApiException2 is swallowed and nothing is reported.
                    host.sendRequest(config, com.taptap.lite.host.AppHost.buildUrl(config, "/oauth/v1/revoke"), "POST", Collections.EMPTY_MAP, Collections.EMPTY_MAP, 2, false, credential, null);
                } catch (ApiException2 e) {}
                return;
            }
            case 4: {
                RequestSender sender = (RequestSender) this.firstArg;
                String str2 = (String) this.secondArg;
                KeyTracker keyTracker = (KeyTracker) this.thirdArg;
                sender.send(str2, (String) keyTracker.secondaryKey);
                return;
            }
            case 5: {
                com.taptap.lite.host.AppHost host = (com.taptap.lite.host.AppHost) this.firstArg;
                SessionInfo sessionInfo = (SessionInfo) this.secondArg;
                String gameId = (String) this.thirdArg;
                synchronized (host.lock) {
                    // Every check runs under host.lock; any mismatch in state, version or channel
                    // leaves the credential alone.
                    if (host.closed || !host.started || host.paused || !com.taptap.lite.host.AppHost.sameValue(Integer.toString(host.versionCode), sessionInfo.versionName) || !com.taptap.lite.host.AppHost.sameValue(host.channel, sessionInfo.channel)) {
                        return;
                    }
                    AuthCredential credential;
                    try {
                        credential = host.loadGameCredential();
                    } catch (ApiException2 e) {
                        return;
                    }
                    // Only a complete credential for the same gameId is cleared.
                    if (credential == null || !credential.isComplete() || !credential.gameId.equals(gameId)) {
                        return;
                    }
                }
                try {
                    // The clearing call runs after the lock is released.
                    host.updateCredential(null);
                } catch (ApiException2 e) {}
                return;
            }
            case 6: {
                HostBridge2 bridge = (HostBridge2) this.firstArg;
                ChunkInfo chunkInfo = (ChunkInfo) this.secondArg;
                ResourceKey resourceKey = (ResourceKey) this.thirdArg;
                AudioEventListener listener = (AudioEventListener) bridge.secondary;
                // Read only to trigger MediaUtil's class initialisation.
                String deviceInfo = MediaUtil.deviceInfo;
                listener.onAudioDecoderReuseChecked(chunkInfo, resourceKey);
                return;
            }
            case 7: {
                AudioTrack audioTrack = (AudioTrack) this.firstArg;
                Handler handler = (Handler) this.secondArg;
                AudioTrackListener listener = (AudioTrackListener) this.thirdArg;
                try {
                    // The finally block runs even if flush or release throws, so the listener is
                    // notified and the count still drops.
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posting is skipped when the handler's thread has died.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ListenerTask(listener, 5));
                    }
                    synchronized (AudioOutput.releaseLock) {
                        AudioOutput.pendingReleaseCount = AudioOutput.pendingReleaseCount - 1;
                        // The last outstanding release shuts down the shared executor and clears
                        // the field.
                        if (AudioOutput.pendingReleaseCount == 0) {
                            ExecutorService executorService = AudioOutput.releaseExecutor;
                            executorService.getClass();
                            executorService.shutdown();
                            AudioOutput.releaseExecutor = null;
                        }
                    }
                }
                return;
            }
            case 8: {
                C0.a((B0) this.firstArg, (String) this.secondArg, (String) this.thirdArg);
                return;
            }
            case 9: {
                SessionHost host = (SessionHost) this.firstArg;
                Executor executor = (Executor) this.secondArg;
                SessionCallback callback = (SessionCallback) this.thirdArg;
                // A callback already in the set stays once; put replaces its executor with the new
                // one.
                StateListener2 registry = host.callbackRegistry;
                ((HashSet) registry.callbacks).add(callback);
                ((ArrayMap) registry.callbackExecutors).put(callback, executor);
                return;
            }
            case 10: {
                ScreenFlashCaptureTask task = (ScreenFlashCaptureTask) this.firstArg;
                AtomicReference atomicReference = (AtomicReference) this.secondArg;
                ManualFuture future = (ManualFuture) this.thirdArg;
                CameraLog.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                SingleDispatcher screenFlash = task.screenFlash;
                // Deadline is three seconds ahead in wall-clock milliseconds: now 1,000,000 gives
                // 1,003,000.
                long futureTimeMillis = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3L);
                screenFlash.deliver(futureTimeMillis, (ResultCallback) atomicReference.get());
                // The future completes with null as soon as deliver returns.
                future.set(null);
                return;
            }
            case 11: {
                CaptureSessionCallbackAdapter adapter = (CaptureSessionCallbackAdapter) this.firstArg;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.secondArg;
                Surface surface = (Surface) this.thirdArg;
                adapter.wrappedCallback.onSurfacePrepared(cameraCaptureSession, surface);
                return;
            }
            case 12: {
                D runtimeLoader = (D) this.firstArg;
                DirichletRuntime runtime = (DirichletRuntime) this.secondArg;
                WasmModule wasmModule = (WasmModule) this.thirdArg;
                runtimeLoader.a(runtime, wasmModule);
                return;
            }
            case 13: {
                CameraOptionsController controller = (CameraOptionsController) this.firstArg;
                Runnable runnable = (Runnable) this.secondArg;
                Runnable runnable2 = (Runnable) this.thirdArg;
                // Runs exactly one of the two runnables, depending on whether the controller is
                // active when this executes.
                if (controller.active) {
                    runnable.run();
                } else {
                    runnable2.run();
                }
                return;
            }
            case 14: {
                CameraOptionsController controller = (CameraOptionsController) this.firstArg;
                QueryParams params = (QueryParams) this.secondArg;
                Map map = Collections.EMPTY_MAP;
                ManualFuture future = (ManualFuture) this.thirdArg;
                try {
                    // A RuntimeException completes the future exceptionally instead of
                    // propagating; other Throwables propagate and leave the future incomplete.
                    controller.delegate.applyOptions(params);
                    future.set(null);
                } catch (RuntimeException e) {
                    future.setException(e);
                }
                return;
            }
            case 15: {
                A callback = (A) this.firstArg;
                String message = (String) this.secondArg;
                Throwable cause = (Throwable) this.thirdArg;
                DirichletRuntime.a(callback, message, cause);
                return;
            }
            case 16: {
                A callback = (A) this.firstArg;
                String message = (String) this.secondArg;
                String detail = (String) this.thirdArg;
                DirichletRuntime.a(callback, message, detail);
                return;
            }
            case 17: {
                com.tapsdk.tapad.group.p initSession = (com.tapsdk.tapad.group.p) this.firstArg;
                Context applicationContext = (Context) this.secondArg;
                DirichletAdConfig adConfig = (DirichletAdConfig) this.thirdArg;
                DirichletSdk.a(initSession, applicationContext, adConfig);
                return;
            }
            case 18: {
                CaptureOptionsController controller = (CaptureOptionsController) this.firstArg;
                QueryParams params = (QueryParams) this.secondArg;
                Map map = Collections.EMPTY_MAP;
                ManualFuture future = (ManualFuture) this.thirdArg;
                try {
                    // Same handling as kind 14, for the capture controller.
                    controller.delegate.applyOptions(params);
                    future.set(null);
                } catch (RuntimeException e) {
                    future.setException(e);
                }
                return;
            }
            case 19: {
                CaptureOptionsController controller = (CaptureOptionsController) this.firstArg;
                Runnable runnable3 = (Runnable) this.secondArg;
                Runnable runnable4 = (Runnable) this.thirdArg;
                // Same choice as kind 13, for the capture controller.
                if (controller.active) {
                    runnable3.run();
                } else {
                    runnable4.run();
                }
                return;
            }
            case 20: {
                Dispatcher dispatcher = (Dispatcher) this.firstArg;
                String str4 = (String) this.secondArg;
                Throwable th3 = (Throwable) this.thirdArg;
                // Message and cause are wrapped into one EncodeError for the dispatcher.
                dispatcher.notifyError(new EncodeError(str4, th3));
                return;
            }
            case 21: {
                VideoEncoder encoder = (VideoEncoder) this.firstArg;
                ArrayList<Object> list = (ArrayList) this.secondArg;
                Runnable onStopped = (Runnable) this.thirdArg;
                // In state 8 the codec is left untouched; the remaining steps still run.
                if (encoder.state != 8) {
                    if (!list.isEmpty()) {
                        CameraLog.debug(encoder.tag, "encoded data and input buffers are returned");
                    }
                    // Stops the codec unless the input is a SurfaceOutputHolder not yet stopped
                    // and the quirk is absent; in that case it only flushes and marks flushed.
                    if (!(encoder.input instanceof SurfaceOutputHolder) || encoder.inputStopped || DeviceQuirks.quirks.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) != null) {
                        encoder.codec.stop();
                    } else {
                        encoder.codec.flush();
                        encoder.flushed = true;
                    }
                }
                onStopped.run();
                // State is read after onStopped, so a change made there decides what follows.
                int state = encoder.state;
                if (state == 7) {
                    // State 7 finishes release; otherwise the codec is reset unless flushed, and
                    // the encoder returns to state 1.
                    encoder.finishRelease();
                } else {
                    if (!encoder.flushed) {
                        encoder.resetCodec();
                    }
                    encoder.setState(1);
                    // States 5 and 6 start again; 6 is then paused as well.
                    if (state == 5 || state == 6) {
                        encoder.start();
                        if (state == 6) {
                            encoder.pause();
                        }
                    }
                }
                return;
            }
            case 22: {
                StateDispatcher dispatcher = (StateDispatcher) this.firstArg;
                StateObserver observer = (StateObserver) this.secondArg;
                Executor executor2 = (Executor) this.thirdArg;
                // A null observer or executor throws before anything is registered.
                Objects.requireNonNull(observer);
                Objects.requireNonNull(executor2);
                dispatcher.executors.put(observer, executor2);
                ObservedState state = dispatcher.state;
                // The new observer immediately gets the current state on its own executor.
                executor2.execute(new FetchTask(17, observer, state));
                return;
            }
            case 23: {
                EncoderCallbackBridge bridge = (EncoderCallbackBridge) this.firstArg;
                Executor executor3 = (Executor) this.secondArg;
                Dispatcher dispatcher = (Dispatcher) this.thirdArg;
                VideoEncoder encoder = bridge.encoder;
                // Nothing is posted once the encoder is in state 8; a rejected post is logged, not
                // thrown.
                if (encoder.state != 8) {
                    try {
                        Objects.requireNonNull(dispatcher);
                        executor3.execute(new CallbackTask(dispatcher, 1));
                    } catch (RejectedExecutionException e3) {
                        CameraLog.warn(encoder.tag, "Unable to post to the supplied executor.", e3);
                    }
                }
                return;
            }
            case 24: {
                G renderer = (G) this.firstArg;
                String key = (String) this.secondArg;
                F listener = (F) this.thirdArg;
                renderer.a(key, listener);
                return;
            }
            case 25: {
                HostAPIImpl hostApi = (HostAPIImpl) this.firstArg;
                L request = (L) this.secondArg;
                K callback = (K) this.thirdArg;
                HostAPIImpl.r(hostApi, request, callback);
                return;
            }
            case 26: {
                HostAPIImpl hostApi2 = (HostAPIImpl) this.firstArg;
                Integer num = (Integer) this.secondArg;
                T0 target = (T0) this.thirdArg;
                HostAPIImpl.I(hostApi2, num, target);
                return;
            }
            case 27: {
                Object[] resultHolder = (Object[]) this.firstArg;
                Callable<?> task = (Callable<?>) this.secondArg;
                boolean[] completed = (boolean[]) this.thirdArg;
                HostAPIImpl.L(resultHolder, task, completed);
                return;
            }
            case 28: {
                I adListener = (I) this.firstArg;
                adListener.a((String) this.secondArg, (String) this.thirdArg);
                return;
            }
            default: {
                Interaction.runShowActionSheet((String) this.firstArg, (ArrayList) this.secondArg, (String) this.thirdArg);
                return;
            }
        }
    }
}
