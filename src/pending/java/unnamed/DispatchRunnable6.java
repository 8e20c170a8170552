package unnamed;

import android.app.AlertDialog;

import com.tapsdk.tapad.internal.Q;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.X0;
import com.tapsdk.tapad.internal.selfrender.J_2;
import com.u3d.webglhost.ui.Interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;
import androidx.camera.core.Logger;

/**
 * Runs the handler selected by what, passing arg. target is cast to the type that case expects, so
 * a mismatched pair throws ClassCastException. The two constructors differ only in argument order.
 */
public final class DispatchRunnable6 implements Runnable {
    public final int what;
    public final int arg;
    public final Object target;

    public DispatchRunnable6(int arg, Object target, int what) {
        this.what = what;
        this.arg = arg;
        this.target = target;
    }

    public DispatchRunnable6(Object target, int arg, int what) {
        this.what = what;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.what) {
            case 0: {
                EventOutbox outbox = (EventOutbox) this.target;
                int token = this.arg;
                synchronized (outbox.lock) {
                    // Runs only while the outbox is active and this token is still the current
                    // retryToken; otherwise it does nothing.
                    if (outbox.stopped || token != outbox.retryToken) {
                        return;
                    }
                    outbox.retryTask = null;
                    outbox.retryAtMs = 0L;
                    outbox.retryDelayMs = 0L;
                }
                // Flushes only when something is due, then reschedules at the later of the due
                // time and minScheduleTime, provided that time is still in the future.
                if (outbox.nextDueTime() != 0L) {
                    outbox.enqueue(new FlushSignal());
                    long dueTime = outbox.nextDueTime();
                    if (dueTime != 0L) {
                        long max = Math.max(dueTime, outbox.minScheduleTime);
                        if (max - System.currentTimeMillis() > 0L) {
                            outbox.scheduleAt(max);
                        }
                    }
                }
                return;
            }
            case 1:
                ((FocusListenerHolder) this.target).listener.onAudioFocusChange(this.arg);
                return;
            case 2: {
                HostBridge2 bridge = (HostBridge2) this.target;
                AudioEventListener listener = (AudioEventListener) bridge.listener;
                listener.onAudioSessionIdChanged(this.arg);
                return;
            }
            case 3:
                ((SessionCallback) this.target).onCallback(this.arg);
                return;
            case 4: {
                LinkedHashSet sessions = (LinkedHashSet) this.target;
                int error = this.arg;
                for (CaptureSession session : (Iterable<CaptureSession>) sessions) {
                    // Only error 5 closes surfaces. It does so under each session's lock, and only
                    // for open sessions that still hold surfaces.
                    if (error == 5) {
                        synchronized (session.lock) {
                            if (session.isOpen() && session.deferrableSurfaces != null) {
                                session.debugLog("Close DeferrableSurfaces for CameraDevice error.");
                                ArrayList surfaces = session.deferrableSurfaces;
                                int size = surfaces.size();
                                for (int i = 0; i < size; i++) {
                                    ((DeferrableSurface) surfaces.get(i)).close();
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 5: {
                EncoderInputCallback callback = (EncoderInputCallback) this.target;
                int index = this.arg;
                VideoEncoder encoder = callback.encoder;
                // Input frames arriving after a reset are dropped with a warning, and the index is
                // not queued.
                if (callback.reset) {
                    Logger.w(encoder.tag, "Receives input frame after codec is reset.");
                } else {
                    // States 0, 7 and 8 drop the index; 1-6 queue it and feed the encoder; any
                    // other state throws.
                    switch (Ordinals.of(encoder.state)) {
                        case 0:
                        case 7:
                        case 8:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            encoder.inputIndices.offer(index);
                            encoder.feedInput();
                            break;
                        default:
                            throw new IllegalStateException("Unknown state: ".concat(EncoderStates.toName(encoder.state)));
                    }
                }
                return;
            }
            case 6:
                Interaction.runShowToast(this.arg, (String) this.target);
                return;
            case 7:
                Interaction.runSelectActionSheetItem(this.arg, (AlertDialog) this.target);
                return;
            case 8:
                ((J_2) this.target).c(this.arg);
                return;
            case 9: {
                HoverAreaView view = (HoverAreaView) this.target;
                // Applies pending changes only when arg matches the view's current request token.
                if (view.requestToken == this.arg) {
                    view.applyPending();
                }
                return;
            }
            case 10:
                ((Q) this.target).a(this.arg);
                return;
            case 11: {
                VideoRenderer recorder = (VideoRenderer) this.target;
                int state = this.arg;
                int previousState = recorder.videoSourceState;
                recorder.videoSourceState = state;
                // A transition to the same state only logs.
                if (previousState != state) {
                    Logger.d("Recorder", "Video source has transitioned to state: ".concat(SourceStates.toName(state)));
                    // In state 3 with no active recording, any pending retry is cancelled without
                    // interrupting and the state is reset. With an active recording, the source is
                    // marked inactive and the in-progress recording is finished with code 4.
                    if (state == 3) {
                        if (recorder.activeRecording == null) {
                            RetryTask retryTask = recorder.retryTask;
                            if (retryTask != null) {
                                if (!retryTask.cancelled) {
                                    retryTask.cancelled = true;
                                    Future future = retryTask.future;
                                    if (future != null) {
                                        future.cancel(false);
                                        retryTask.future = null;
                                    }
                                }
                                recorder.retryTask = null;
                            }
                            recorder.resetState(false);
                        } else {
                            recorder.sourceInactive = true;
                            RecordingInfo inProgress = recorder.inProgressRecording;
                            if (inProgress != null) {
                                recorder.finishRecording(inProgress, 4, null);
                            }
                        }
                    } else if (state == 2) {
                        // The encoder is released only if the timeout future could still be
                        // cancelled.
                        Future future = recorder.sourceTimeoutFuture;
                        if (future != null && future.cancel(false)) {
                            VideoEncoder encoder = recorder.videoEncoder;
                            if (encoder != null) {
                                VideoRenderer.releaseEncoder(encoder);
                            }
                        }
                    }
                } else {
                    Logger.d("Recorder", "Video source transitions to the same state: ".concat(SourceStates.toName(state)));
                }
                return;
            }
            case 12:
                ((FontCallback) this.target).onFontRetrievalFailed(this.arg);
                return;
            case 13: {
                ProcessProgressCallback callback = ((CaptureProcessRelay) this.target).callback;
                if (callback != null) {
                    callback.onCaptureProcessProgressed(this.arg);
                }
                return;
            }
            case 14: {
                IdentityFetcher fetcher = (IdentityFetcher) this.target;
                // The generation is checked before and after the source call. The status changes
                // only if no other generation started in between, and throwables from the call are
                // swallowed.
                int generation = this.arg;
                synchronized (fetcher.lock) {
                    if (generation != fetcher.generation) {
                        return;
                    }
                }
                try {
                    fetcher.source.getClass();
                } catch (Throwable e) {
                    // failures here are ignored
                }
                synchronized (fetcher.lock) {
                    if (generation == fetcher.generation) {
                        fetcher.status = IdentityFetcher.createStatus("clear_unverified", true);
                    }
                }
                return;
            }
            case 15:
                WasmModule.b((X0) this.target, this.arg);
                return;
            case 16:
                com.tapsdk.tapad.internal.observability.b.a(this.arg, (Map) (HashMap) this.target);
                return;
            case 17:
                ((com.tapsdk.tapad.internal.runtime.fallback.c) this.target).a(this.arg);
                return;
            case 18:
                ((com.tapsdk.tapad.internal.runtime.plugin.download.c) this.target).a(this.arg);
                return;
            case 19:
                com.tapsdk.tapad.internal.observability.f.a(this.arg, (Map) this.target);
                return;
            case 20:
                com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge.forwardControlEvent(this.arg, (JSONObject) this.target);
                return;
            case 21:
                ((com.tapsdk.tapad.internal.runtime.plugin.l) this.target).b(this.arg);
                return;
            default:
                ((com.tapsdk.tapad.group.ads.u) this.target).a(this.arg);
                return;
        }
    }
}
