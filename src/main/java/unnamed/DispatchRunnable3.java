/*
 * Bundles an object and an integer selector into a Runnable, so one class can carry many unrelated
 * deferred actions. run switches on the selector, casts the object to the type that case expects
 * and makes one call on it. The pair passed to the constructor therefore decides everything run
 * does. This object's own fields never change, so running it twice repeats the action. The
 * exception is the uninstall branch of the timeout case: there, the binder's compareAndSet makes
 * any later run a no-op.
 */
package unnamed;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.tapad.group.ads.RewardCapsuleOwnerProxy;
import com.tapsdk.tapad.internal.platform.LocationRequest;
import com.tapsdk.tapad.oaid.OaidConnection;
import com.tapsdk.tapad.oaid.impl.MsaImpl;
import com.tapsdk.tapad.oaid.impl.OaidRequest;

import java.util.concurrent.CountDownLatch;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

/**
 * Runs one of several actions, chosen by kind, on target. The target's type must match the kind or
 * the cast throws ClassCastException. Any kind not listed here does nothing.
 */
public final class DispatchRunnable3 implements Runnable {
    /**
     * Selector read by run; only values with a case in its switch have any effect.
     */
    public final int kind;
    public final Object target;

    /**
     * Arguments come as (target, kind), the reverse of the order the fields are assigned in.
     */
    public DispatchRunnable3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MsaImpl.runTimeout((OaidRequest) this.target);
                return;
            case 2:
                ((RewardCapsuleOwnerProxy) this.target).detach();
                return;
            case 3:
                ((AdDisplayState) this.target).pendingCount--;
                return;
            case 4:
                WebPageDialog webPageDialog = (WebPageDialog) this.target;
                // A dialog whose webView is null is left untouched. Otherwise finishLoad is handed
                // the dialog's own loadState, and only then is loading stopped.
                if (webPageDialog.webView != null) {
                    webPageDialog.finishLoad(webPageDialog.loadState);
                    webPageDialog.webView.stopLoading();
                    return;
                }
                return;
            case 11:
                ((DelayedStartTask) this.target).run();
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
                LogChannel logger2 = LogChannel.instance;
                ServiceBinder serviceBinder = (ServiceBinder) this.target;
                // The callback and the timeout are each read once here. The warning text and the
                // invocation in either branch then use the same values.
                Lambda lambdaBase = serviceBinder.onFailure;
                long timeoutMs = serviceBinder.timeoutMs;
                // Outside an active uninstall, the call times out only when markTimedOut succeeds.
                // During an active uninstall only a soft timeout is reported, and compareAndSet
                // limits it to once. Either way the callback runs, and anything it throws is
                // caught instead of leaving run.
                if (!serviceBinder.autoCreate || !serviceBinder.bound.get()) {
                    // When unbindService returns false, nothing is logged and the callback is not
                    // run. With timeoutMs 5000 the warning reads "IPC timeout after 5000ms".
                    if (serviceBinder.unbindService()) {
                        String message = "IPC timeout after " + timeoutMs + "ms";
                        logger2.warn("UrhoXSCEBridge", message);
                        try {
                            ((Function0) lambdaBase).invoke();
                            return;
                        } catch (Throwable throwable) {
                            ResultKt.createFailure(throwable);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (serviceBinder.unbindCalled.compareAndSet(false, true)) {
                    // Reached only by the first run that flips unbindCalled. Later runs on the
                    // same binder skip both the warning and the callback.
                    String message = "IPC uninstall soft-timeout after " + timeoutMs
                            + "ms; keeping activeUninstalls held until remote completion or disconnect";
                    logger2.warn("UrhoXSCEBridge", message);
                    try {
                        ((Function0) lambdaBase).invoke();
                        return;
                    } catch (Throwable throwable) {
                        ResultKt.createFailure(throwable);
                        return;
                    }
                } else {
                    return;
                }
            case 24:
                ((LocationRequest) this.target).cancel();
                return;
            case 26:
                // The server is passed to the static startBroadcast rather than having a method
                // called on it directly.
                com.u3d.webglhost.proxy.IdeSocketServer.startBroadcast((com.u3d.webglhost.proxy.IdeSocketServer) this.target);
                return;
            case 28:
                ((OaidConnection) this.target).checkRevoked();
                return;
        }
    }
}
