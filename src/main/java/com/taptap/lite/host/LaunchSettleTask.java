/*
 * Settles a launch and reports the result to the cached launch target. The task settles the native
 * operation first. Whatever that returns, it then releases handles, clears
 * GameLauncher.pendingLaunch if it still holds this request, and releases the native operation. A
 * report follows only when this call actually settled the operation. A failed gate reports a
 * cancellation; otherwise the controller's pending reply is resolved if it is the one this launch
 * waits on.
 */
package com.taptap.lite.host;

import com.melritec.nsh.NshHostReply;

import unnamed.AdmissionResult;
import unnamed.CallbackAdapter2;
import unnamed.GameLaunchController;
import unnamed.LaunchReportTarget;
import unnamed.InstantGameAdProvider;
import unnamed.LaunchInfo;
import unnamed.LaunchTask;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class LaunchSettleTask implements Runnable {
    public final LaunchTask request;
    public final LaunchReportTarget cachedLaunch;
    public final AdmissionResult launchInfo;
    public final LaunchInfo fallback;

    public LaunchSettleTask(LaunchTask request, LaunchReportTarget cachedLaunch, AdmissionResult launchInfo,
                            LaunchInfo fallback, InstantGameAdProvider adController) {
        this.request = request;
        this.cachedLaunch = cachedLaunch;
        this.launchInfo = launchInfo;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        LaunchTask request = this.request;
        LaunchReportTarget cachedLaunch = this.cachedLaunch;
        AdmissionResult launchInfo = this.launchInfo;
        LaunchInfo fallback = this.fallback;
        CallbackAdapter2 gate = request.gate;
        // A request without a gate counts as valid.
        boolean valid = gate == null || gate.checkSuccess();
        int[] settled = new int[1];
        // settled[0] is non-zero only when this call settled the operation, and it gates the
        // report below.
        int settleCode = GameAdmissionNative.opSettleCurrent(request.handle, request.opId, request.callbackId, valid, settled);
        GameLauncher.releaseHandles(request);
        synchronized (GameLauncher.lock) {
            // The field is cleared only if it still refers to this request, so a newer pending
            // launch is kept.
            if (GameLauncher.pendingLaunch == request) {
                GameLauncher.pendingLaunch = null;
            }
        }
        GameAdmissionNative.opRelease(request.handle, request.opId);
        // Nothing is reported if settling failed, had already happened, or there is no target.
        if (settleCode != 0 || settled[0] == 0 || cachedLaunch == null) return;
        if (!valid) {
            cachedLaunch.fail("game_launch_cancelled", "启动已取消");
            return;
        }
        Intrinsics.checkNotNullParameter(launchInfo, "admission");
        // Both of these throw NullPointerException when the admission or runtime value is null.
        Intrinsics.checkNotNullParameter(fallback, "runtime");
        GameLaunchController controller = (GameLaunchController) cachedLaunch.controller;
        NshHostReply reply = (NshHostReply) cachedLaunch.reply;
        NshHostReply pendingReply = controller.pendingReply;
        // The reply is resolved only if the controller still waits on this exact reply object. It
        // is cleared before resolve, so it resolves at most once.
        if (pendingReply == null || pendingReply != reply) return;
        controller.pendingReply = null;
        try {
            pendingReply.resolve(null);
        } catch (Throwable throwable) {
            // A failure thrown by resolve is wrapped in a Kotlin failure result, which is not
            // used.
            ResultKt.createFailure(throwable);
        }
    }
}
