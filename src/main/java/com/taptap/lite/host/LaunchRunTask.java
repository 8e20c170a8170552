/*
 * Continues a launch once a runtime response arrives. The task checks the native operation again
 * with the gate's success flag and requires a 200 status. It then passes the stored runtime info,
 * admission result and window lease to GameLauncher.onRuntimeReady. Offline launches and a missing
 * runtime both settle as invalid_response.
 */
package com.taptap.lite.host;

import unnamed.AdmissionResult;
import unnamed.CallbackAdapter2;
import unnamed.LaunchInfo;
import unnamed.ResourcePool;
import unnamed.LaunchTask;
import unnamed.WindowLease;

public final class LaunchRunTask implements Runnable {
    public final LaunchTask request;
    public final CallbackAdapter2 gate;
    public final ResourcePool response;
    public final boolean offline;
    public final LaunchInfo fallback;

    public final AdmissionResult launchInfo;
    public final WindowLease window;

    public LaunchRunTask(LaunchTask request, CallbackAdapter2 gate, ResourcePool response,
                         boolean offline, LaunchInfo fallback, AdmissionResult launchInfo,
                         WindowLease window) {
        this.request = request;
        this.gate = gate;
        this.response = response;
        this.offline = offline;
        this.fallback = fallback;
        this.launchInfo = launchInfo;
        this.window = window;
    }

    @Override
    public final void run() {
        LaunchTask request = this.request;
        long lowHandle = request.handle;
        long highHandle = request.opId;
        int mode = request.callbackId;
        CallbackAdapter2 gate = this.gate;
        // The operation is checked again because it may have been cancelled or replaced while the
        // response was pending.
        if (GameAdmissionNative.opCheck(lowHandle, highHandle, mode, gate.checkSuccess()) != 0) {
            GameLauncher.cancelLaunch(request);
            return;
        }

        ResourcePool response = this.response;
        // As in GameLaunchTask, the payload is the status code, and a non-200 status goes to
        // handleResponse.
        if (!response.hasPayload() || response.payload == null || ((Integer) response.payload).intValue() != 200) {
            GameLauncher.handleResponse(request, response);
            return;
        }
        // An offline launch stops here even with a 200 response.
        if (offline) {
            GameLauncher.settleLaunch(request, "game_launch_invalid_response", "运行时响应无效");
            return;
        }
        LaunchInfo runtime = this.fallback;
        // When the runtime info exists, the window lease acquired earlier is passed on along with
        // it.
        if (runtime != null) {
            GameLauncher.onRuntimeReady(request, runtime, launchInfo, window, gate);
            return;
        }
        GameLauncher.settleLaunch(request, "game_launch_invalid_response", "运行时响应无效");
    }
}
