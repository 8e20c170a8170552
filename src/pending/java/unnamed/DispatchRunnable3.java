package unnamed;

import android.widget.EditText;

import androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk;

import com.melritec.nsh.NshView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.tapad.group.ads.P;
import com.tapsdk.tapad.internal.Y;
import com.tapsdk.tapad.oaid.impl.MsaImpl;
import com.taptap.instantgame.capability.review.ui.ReviewDrawerDialog;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Runs one of several actions, chosen by kind, on target. The target's type must match the kind or
 * the cast throws ClassCastException. Any kind not listed here, negative or above 28, falls to the
 * default branch.
 */
public final class DispatchRunnable3 implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MsaImpl.d((com.tapsdk.tapad.oaid.impl.j) this.target);
                return;
            case 1:
                NshView.r((NshView) this.target);
                return;
            case 2:
                ((P) this.target).a();
                return;
            case 3:
                ((PendingTracker) this.target).pendingCount--;
                return;
            case 4:
                WebPageDialog webPageDialog = (WebPageDialog) this.target;
                // Only when the web view still exists: the saved load state is reported through
                // finishLoad first, then loading stops.
                if (webPageDialog.webView != null) {
                    webPageDialog.finishLoad(webPageDialog.loadState);
                    webPageDialog.webView.stopLoading();
                    return;
                }
                return;
            case 5:
                // The progress monitor may be unset, and then nothing is released.
                H5LoadProgressMonitor h5LoadProgressMonitor = ((AdEventScheduler) this.target).progressMonitor;
                if (h5LoadProgressMonitor != null) {
                    h5LoadProgressMonitor.release(false);
                    return;
                }
                return;
            case 6:
                ((PendingUpdate) this.target).apply();
                return;
            case 7:
                EncoderSource encoderSource = (EncoderSource) this.target;
                // The 1000ms appears only in this message; the real wait is set by whoever
                // schedules this runnable.
                LogUtils.logDebug("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                // The timeout is acted on only for devices that report this quirk; on all others
                // it is just logged.
                if (QuirkLookup.device.get(DeactivateEncoderSurfaceBeforeStopEncoderQuirk.class) != null) {
                    Task2.onSourceTimeout(encoderSource);
                    return;
                }
                return;
            case 8:
                ScheduledTaskState scheduledTaskState = (ScheduledTaskState) ((StateHolder) this.target).state;
                // A finished state stops the retries. Otherwise the next attempt runs when the
                // owner's pending future completes, on the owner's executor. Kind 17 picks the
                // BannerPostRunnable branch.
                if (!scheduledTaskState.finished) {
                    LogUtils.logDebug("Recorder", "Retry setupVideo #" + scheduledTaskState.retryCount);
                    AdResult adResult = scheduledTaskState.adResult;
                    ClockType clockType = scheduledTaskState.clockType;
                    Task2 task2 = scheduledTaskState.owner;
                    task2.pendingFuture().addListener(new BannerPostRunnable(scheduledTaskState, adResult, clockType, 17), task2.executor);
                    return;
                }
                return;
            case 9:
                ReviewDrawerDialog.h((ReviewDrawerDialog) this.target);
                return;
            case 10:
                ReviewDrawerDialog.k((EditText) this.target);
                return;
            case 11:
                ((DelayedStartTask) this.target).run();
                return;
            case 12:
                ((ResultNotifier) this.target).notifyResult();
                return;
            case 13:
                AbstractMap taskMap = (ObjectHashMap) ((DownloadTask3) this.target).tasks;
                // With no task map nothing is dispatched; otherwise every child task gets dispatch
                // once.
                if (taskMap != null) {
                    for (ChildTask childTask : (Collection<ChildTask>) taskMap.values()) {
                        childTask.dispatch();
                    }
                    return;
                }
                return;
            case 14:
                ((PendingCallback) this.target).fire();
                return;
            case 15:
                // Always fails with a NullPointerException.
                throw null;
            case 16:
                ((UnifiedBannerView) this.target).loadAD();
                return;
            case 17:
                ((RewardVideoAD) this.target).loadAD();
                return;
            case 18:
                ((CountDownLatch) this.target).countDown();
                return;
            case 19:
                Logger2 logger2 = Loggers.defaultLogger;
                ServiceBinder serviceBinder = (ServiceBinder) this.target;
                Lambda lambdaBase = serviceBinder.onTimeout;
                long timeoutMs = serviceBinder.timeoutMs;
                // Outside an active uninstall, the call times out only when markTimedOut succeeds.
                // During an active uninstall only a soft timeout is reported, and compareAndSet
                // limits it to once. Either way the callback runs, and anything it throws goes to
                // handleFailure instead of leaving run.
                if (!serviceBinder.uninstall || !serviceBinder.uninstallActive.get()) {
                    if (serviceBinder.markTimedOut()) {
                        String message = "IPC timeout after " + timeoutMs + "ms";
                        logger2.warn("UrhoXSCEBridge", message);
                        try {
                            ((Function0) lambdaBase).invoke();
                            return;
                        } catch (Throwable throwable) {
                            LogUtils.handleFailure(throwable);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (serviceBinder.softTimeoutReported.compareAndSet(false, true)) {
                    String message = "IPC uninstall soft-timeout after " + timeoutMs
                            + "ms; keeping activeUninstalls held until remote completion or disconnect";
                    logger2.warn("UrhoXSCEBridge", message);
                    try {
                        ((Function0) lambdaBase).invoke();
                        return;
                    } catch (Throwable throwable) {
                        LogUtils.handleFailure(throwable);
                        return;
                    }
                } else {
                    return;
                }
            case 20:
                ((ScheduledRefresh) this.target).refresh();
                return;
            case 21:
                ((ManualFuture) ((FutureRequest) this.target).resultFuture).set(null);
                return;
            case 22:
                VsyncFrameRateMonitor vsyncFrameRateMonitor = (VsyncFrameRateMonitor) this.target;
                // Registers the monitor itself for the next vsync callback.
                vsyncFrameRateMonitor.choreographer.postVsyncCallback(vsyncFrameRateMonitor);
                return;
            case 23:
                ((Y) this.target).b();
                return;
            case 24:
                ((com.tapsdk.tapad.internal.platform.a) this.target).b();
                return;
            case 25:
                ((com.tapsdk.tapad.internal.runtime.web.a) this.target).b();
                return;
            case 26:
                com.u3d.webglhost.proxy.IdeSocketServer.startBroadcast((com.u3d.webglhost.proxy.IdeSocketServer) this.target);
                return;
            case 27:
                ((com.tapsdk.tapad.internal.ionia.d) this.target).a();
                return;
            case 28:
                ((com.tapsdk.tapad.oaid.d) this.target).b();
                return;
            default:
                ((com.tapsdk.tapad.internal.selfrender.f) this.target).h();
                return;
        }
    }

    public DispatchRunnable3(FrameSink frameSink, FrameData frameData) {
        this.kind = 15;
        this.target = frameSink;
    }
}
