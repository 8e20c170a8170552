package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One Runnable serving many jobs. kind selects the job and fixes the types arg1 and arg2 must
 * have. A mismatch fails with ClassCastException.
 */
public final class MultiTask implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;

    public MultiTask(int kind, Object target, Object task) {
        this.kind = kind;
        this.arg1 = target;
        this.arg2 = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AsyncInitTask owner = (AsyncInitTask) this.arg1;
                EventTask task = (EventTask) this.arg2;
                // The worker thread is published only while the task runs.
                owner.workerThread = Thread.currentThread();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // exceptions from the task are ignored
                } finally {
                    // The finally block clears the thread and releases the latch even when the
                    // task throws. Without it, waiters on readyLatch would block forever.
                    owner.workerThread = null;
                    owner.readyLatch.countDown();
                }
                break;
            }
            case 1: {
                RequestSender sender = (RequestSender) this.arg1;
                HostBridge2 bridge = (HostBridge2) this.arg2;
                String url = (String) bridge.secondary;
                sender.send(url, "POST");
                break;
            }
            case 2: {
                Dispatcher2 dispatcher = (Dispatcher2) this.arg1;
                TaskAdapter adapter = (TaskAdapter) this.arg2;
                dispatcher.dispatch(adapter);
                break;
            }
            case 3: {
                Context context = (Context) this.arg1;
                ConditionLatch latch = (ConditionLatch) this.arg2;
                ThemisSdkUtils.audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The latch opens only after audioManager is assigned, so released waiters see the
                // manager.
                latch.open();
                break;
            }
            case 4: {
                DualLooperState state = (DualLooperState) this.arg1;
                Object newState = this.arg2;
                // The state is only replaced while its version is still 0; later versions are left
                // untouched.
                if (state.version == 0) {
                    state.set(newState);
                }
                break;
            }
            case 5: {
                SourceLoader loader = (SourceLoader) this.arg1;
                Uri source = (Uri) this.arg2;
                // The pending flag is cleared before the check, so a new load can be scheduled
                // even if this one is skipped.
                loader.pendingLoad = false;
                if (loader.lastSource.equals(loader.request.source) || loader.loaded) {
                    loader.loadUri(source);
                }
                break;
            }
            case 6: {
                ResourceController controller = (ResourceController) this.arg1;
                ResourceEvent event = (ResourceEvent) this.arg2;
                TypedComponent typed = controller.component;
                RegistryOwner registryOwner = (RegistryOwner) typed.payload;
                Uri uri = event.uri;
                CacheEntry entry = (CacheEntry) registryOwner.store.entries.get(uri);
                if (entry != null) {
                    CacheEntry.evict(entry, uri, true);
                }
                break;
            }
            case 7: {
                String message = (String) this.arg1;
                View anchor = (View) this.arg2;
                View rootView = anchor.getRootView();
                ViewGroup container = null;
                // Prefers the window's content frame and falls back to the root view; with
                // neither, no toast is shown.
                if (rootView != null) {
                    View content = rootView.findViewById(android.R.id.content);
                    if (content instanceof ViewGroup) {
                        container = (ViewGroup) content;
                    } else if (rootView instanceof ViewGroup) {
                        container = (ViewGroup) rootView;
                    }
                }
                if (container == null) {
                    return;
                }
                // Haptic feedback is only requested on API 30+ and only for a view still attached
                // to a window.
                if (Build.VERSION.SDK_INT >= 30 && anchor.isAttachedToWindow()) {
                    anchor.performHapticFeedback(16);
                }
                // Only one toast is shown at a time: any previous one still in a parent is removed
                // first.
                View oldToast = ResourceUtils2.contextRef == null ? null : (View) ResourceUtils2.contextRef.get();
                if (oldToast != null && (oldToast.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) oldToast.getParent()).removeView(oldToast);
                }
                Context context2 = anchor.getContext();
                String toastText = "✓  ".concat(message);
                TextView toastView = new TextView(context2);
                toastView.setText(toastText);
                toastView.setTextColor(0xFFFFFFFF);
                // Unit 1 is dip, so the size is 14dp regardless of the font scale unit.
                toastView.setTextSize(1, 14.0f);
                toastView.setTypeface(Typeface.create("sans-serif-medium", 0));
                toastView.setSingleLine(true);
                toastView.setEllipsize(TextUtils.TruncateAt.END);
                toastView.setGravity(17);
                toastView.setIncludeFontPadding(false);
                int toastHorizontalPadding =
                    Math.round(CommonUtils3.dpToPx(context2, 18.0f));
                toastView.setPadding(toastHorizontalPadding, 0, toastHorizontalPadding, 0);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xF020272B);
                // A 21dp radius on a 42dp-high view makes the background a full pill shape.
                background.setCornerRadius(CommonUtils3.dpToPx(context2, 21.0f));
                toastView.setBackground(background);
                toastView.setImportantForAccessibility(1);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Math.round(CommonUtils3.dpToPx(context2, 42.0f)),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.bottomMargin = Math.round(CommonUtils3.dpToPx(context2, 66.0f));
                params.leftMargin = Math.round(CommonUtils3.dpToPx(context2, 20.0f));
                params.rightMargin = Math.round(CommonUtils3.dpToPx(context2, 20.0f));
                try {
                    container.addView(toastView, params);
                } catch (RuntimeException e) {
                    return;
                }
                // Held weakly so a removed toast is not kept alive by the static field.
                ResourceUtils2.contextRef = new WeakReference<View>(toastView);
                // Fades the toast out and removes it after 1300 ms.
                toastView.postDelayed(new ViewFadeRemover(toastView, 0), 1300L);
                break;
            }
            case 8:
                MainActivity.privacyWithdrawnGame(
                    (MainActivity) this.arg1,
                    (ResultData) this.arg2);
                break;
            case 9: {
                MainActivityDrawListener listener = (MainActivityDrawListener) this.arg1;
                View rootView = (View) this.arg2;
                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                // Removing a listener from an observer that is no longer alive throws, so the
                // observer is checked first.
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnDrawListener(listener);
                }
                break;
            }
            case 10: {
                // AnalyticsReporter: reportNetworkEvent
                AnalyticsReporter reporter = (AnalyticsReporter) this.arg1;
                NetworkEvent metrics = (NetworkEvent) this.arg2;
                reporter.metrics.reportNetworkEvent(metrics);
                break;
            }
            case 11: {
                // AnalyticsReporter: reportPlaybackErrorEvent
                AnalyticsReporter reporter = (AnalyticsReporter) this.arg1;
                PlaybackErrorEvent metrics = (PlaybackErrorEvent) this.arg2;
                reporter.metrics.reportPlaybackErrorEvent(metrics);
                break;
            }
            case 12: {
                // AnalyticsReporter: reportPlaybackMetrics
                AnalyticsReporter reporter = (AnalyticsReporter) this.arg1;
                PlaybackMetrics metrics = (PlaybackMetrics) this.arg2;
                reporter.metrics.reportPlaybackMetrics(metrics);
                break;
            }
            case 13: {
                // AnalyticsReporter: reportPlaybackStateEvent
                AnalyticsReporter reporter = (AnalyticsReporter) this.arg1;
                PlaybackStateEvent metrics = (PlaybackStateEvent) this.arg2;
                reporter.metrics.reportPlaybackStateEvent(metrics);
                break;
            }
            case 14: {
                // Acceptor: accept callback
                Acceptor acceptor = (Acceptor) this.arg1;
                Object value = this.arg2;
                acceptor.accept(value);
                break;
            }
            case 15: {
                JSONObject payload = (JSONObject) this.arg1;
                NshHostReply reply = (NshHostReply) this.arg2;
                try {
                    // A missing "config" key passes null to updateConfig. The reply is rejected
                    // with CAPACITY unless the result reports persisted=true, and with UNSUPPORTED
                    // on any runtime exception.
                    JSONObject result = PerfConfigManager.getInstance()
                        .updateConfig(payload.optJSONObject("config"));
                    if (!result.optBoolean("persisted", false)) {
                        reply.reject("CAPACITY");
                    } else {
                        reply.resolve(result);
                    }
                } catch (RuntimeException e) {
                    reply.reject("UNSUPPORTED");
                }
                break;
            }
            case 16: {
                StateNotifier notifier = (StateNotifier) this.arg1;
                Context ctx = (Context) this.arg2;
                IntentFilter filter = new IntentFilter();
                // Each run registers a new receiver, so running this kind twice delivers
                // connectivity broadcasts twice.
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                ReceiverRegistrar receiver = new ReceiverRegistrar(notifier, 1);
                ctx.registerReceiver(receiver, filter);
                break;
            }
            case 17: {
                // determine network type and set state
                ReceiverRegistrar registrar = (ReceiverRegistrar) this.arg1;
                Context receiverContext = (Context) this.arg2;
                StateNotifier notifier = (StateNotifier) registrar.notifier;
                ConnectivityManager cm = (ConnectivityManager) receiverContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                int networkState;
                NetworkInfo networkInfo;
                // No connectivity service leaves the state as 0.
                if (cm == null) {
                    networkState = 0;
                } else {
                    try {
                        networkInfo = cm.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        networkState = 0;
                        // report the unknown state
                        if (Build.VERSION.SDK_INT >= 31 && networkState == 5) {
                            AppUtils.registerPhoneStateListener(receiverContext, notifier);
                        } else {
                            notifier.setState(networkState);
                        }
                        return;
                    }
                    // A missing or disconnected network maps to state 1.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        int type = networkInfo.getType();
                        // Types 0, 4 and 5 are mobile variants and are classified by radio
                        // subtype. Wi-Fi, WiMAX, Ethernet and other types map directly.
                        if (type != 0 && type != 4 && type != 5) {
                            if (type == 1) {
                                networkState = 2;
                            } else if (type != 6) {
                                if (type != 9) {
                                    networkState = 8;
                                } else {
                                    networkState = 7;
                                }
                            } else {
                                networkState = 5;
                            }
                        } else {
                            switch (networkInfo.getSubtype()) {
                                case 1: case 2:
                                    networkState = 3;
                                    break;
                                case 3: case 4: case 5: case 6: case 7:
                                case 8: case 9: case 10: case 11: case 12:
                                case 14: case 15: case 17:
                                    networkState = 4;
                                    break;
                                case 13:
                                    networkState = 5;
                                    break;
                                case 18:
                                    // Subtype 18 gets the same state as Wi-Fi.
                                    networkState = 2;
                                    break;
                                case 20:
                                    // Subtype 20 maps to 9 only on API 29+; older releases report
                                    // 0.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        networkState = 9;
                                    } else {
                                        networkState = 0;
                                    }
                                    break;
                                default:
                                    networkState = 6;
                                    break;
                            }
                        }
                    } else {
                        networkState = 1;
                    }
                }
                // On API 31+, state 5 is resolved through a phone state listener instead of being
                // set here.
                if (Build.VERSION.SDK_INT >= 31 && networkState == 5) {
                    AppUtils.registerPhoneStateListener(receiverContext, notifier);
                } else {
                    notifier.setState(networkState);
                }
                break;
            }
            case 18: {
                // run the request, then clear the worker if it is still this thread
                OaidHelper helper = (OaidHelper) this.arg1;
                AsyncStringFetcher request = (AsyncStringFetcher) this.arg2;
                try {
                    request.run();
                } finally {
                    synchronized (helper.lock) {
                        if (helper.worker == Thread.currentThread()) {
                            helper.worker = null;
                            helper.deadline = 0L;
                        }
                    }
                }
                break;
            }
            case 19: {
                // apply a source change
                LiteVideoPreloader preloader = (LiteVideoPreloader) this.arg1;
                String source = (String) this.arg2;
                CompletionGuard presenter = preloader.presenter;
                // Checks and updates under the presenter's lock so concurrent source changes stay
                // in order.
                synchronized (presenter) {
                    if (!presenter.completed) {
                        String normalized = source == null ? "" : source;
                        // A null source is treated as an empty string. An unchanged URL triggers
                        // no reset.
                        if (!normalized.equals(presenter.lastUrl)) {
                            presenter.lastUrl = normalized;
                            presenter.ready = false;
                            ((VideoPreloadSourceSetter) presenter.delegate).accept(null);
                        }
                    }
                }
                break;
            }
            case 20: {
                // invoke playback event listener
                HostBridge2 wrapper = (HostBridge2) this.arg1;
                PlaybackEventListener listener = (PlaybackEventListener) wrapper.secondary;
                String outcome = Constants.LABEL;
                listener.onDecoderDisabled((ChunkStats) this.arg2);
                break;
            }
            case 21: {
                // release the wake lock on a new thread when flagged
                CompletionGuard owner = (CompletionGuard) this.arg1;
                AtomicBoolean isLocked = (AtomicBoolean) this.arg2;
                HostBridge2 releaseTask = (HostBridge2) owner.delegate;
                // Release happens on a separate named thread only while the lock is still flagged.
                if (isLocked.get()) {
                    new Thread(
                            new MultiTask(22, releaseTask, isLocked),
                            "ExoPlayer:WakeLockManager")
                        .start();
                }
                break;
            }
            // Also handles kind 22; any unrecognised kind falls through to this as well.
            default: {
                HostBridge2 releaseTask = (HostBridge2) this.arg1;
                AtomicBoolean isLocked = (AtomicBoolean) this.arg2;
                // The flag is re-checked under the lock, since it may have changed after the
                // thread was started.
                synchronized (releaseTask) {
                    if (isLocked.get()) {
                        PowerManager.WakeLock wl = (PowerManager.WakeLock) releaseTask.secondary;
                        if (wl != null) {
                            wl.release();
                        }
                    }
                }
                break;
            }
        }
    }
}
