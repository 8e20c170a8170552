/*
 * Carries one module request from "module loaded" to the core's initialize export. When the module
 * loads, onLoaded emits a MODULE_READY diagnostic if the request is still pending, then posts a
 * CoreInitializeRunnable built from the stored fields to the worker thread. A load failure or a
 * refused post ends the request through failRequest, each with its own code. initializeCore takes
 * the same module and arguments and re-checks that moduleId is still in pendingRequests before it
 * calls the export, so a request that has left the map is skipped.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.internal.LoadCallback;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.CoreInitializeRunnable;

/** module 加载完成后，将 core 初始化动作投递到 Worker 线程。 */
public final class CoreInitializeCallback implements LoadCallback {
    /**
     * Passed unchanged as the first argument of the initialize export.
     */
    public final long startTime;
    public final DirichletAdConfig params;
    public final int moduleId;
    public final DirichletRuntime mediationEngineImpl;
    public final JSONObject requestJson;
    public final String origin;

    public CoreInitializeCallback(int moduleId, DirichletRuntime mediationEngineImpl, long startTime,
    DirichletAdConfig params, String origin, JSONObject requestJson) {
        this.mediationEngineImpl = mediationEngineImpl;
        this.startTime = startTime;
        this.params = params;
        this.origin = origin;
        this.requestJson = requestJson;
        this.moduleId = moduleId;
    }

    @Override
    public void onLoaded(WasmModule wasmModule) {
        // This lookup only feeds the diagnostic; a missing state skips the event, but the task is
        // still posted.
        ModuleState requestState = (ModuleState) MediationRuntimeBridge.pendingRequests.get(moduleId);
        if (requestState != null) {
            MediationRuntimeBridge.emitDiagnostics(SdkDiagnostics.Event.MODULE_READY, moduleId, requestState, 0);
        }
        // postToWorker returning false means the task was not queued, so the request is failed
        // with -9664 instead of being left pending forever.
        if (!mediationEngineImpl.postToWorker(new CoreInitializeRunnable(wasmModule, startTime, params, origin,
        requestJson, moduleId))) {
            MediationRuntimeBridge.failRequest(moduleId, -9664, "runtime_queue_unavailable", null);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Load failures share code -9662 with export-call failures; the reason string
        // "module_load" tells them apart.
        MediationRuntimeBridge.failRequest(moduleId, -9662, "module_load", e);
    }

    /** 仅在请求仍登记时调用 core 的初始化导出函数。 */
    public static void initializeCore(WasmModule wasmModule, long startTime, DirichletAdConfig params,
    String origin, JSONObject requestJson, int moduleId) {
        ConcurrentHashMap pendingRequests = MediationRuntimeBridge.pendingRequests;
        // If moduleId is no longer registered, nothing runs and no failure is reported.
        if (pendingRequests.containsKey(moduleId)) {
            ModuleState requestState = (ModuleState) pendingRequests.get(moduleId);
            if (requestState != null) {
                MediationRuntimeBridge.emitDiagnostics(SdkDiagnostics.Event.CORE_DISPATCH, moduleId, requestState, 0);
            }
            // A null module also ends here with -9663, before any call into the core.
            if (wasmModule == null || !wasmModule.hasFunction("mediation_runtime_initialize_origin_v1")) {
                MediationRuntimeBridge.failRequest(moduleId, -9663, "missing_export", null);
                return;
            }
            try {
                Long mediaId = params.mMediaId;
                String mMediaKey = params.mMediaKey;
                // A null media key is sent as an empty string; the request JSON goes as text and
                // moduleId as the last argument.
                int result = wasmModule.postCallIntSync("mediation_runtime_initialize_origin_v1", startTime, mediaId,
                        mMediaKey == null ? "" : mMediaKey, origin, requestJson.toString(), Integer.valueOf(moduleId));
                // The core's own non-positive return value becomes the failure code, so zero is
                // also treated as rejection; a positive result needs no further action here.
                if (result <= 0) {
                    MediationRuntimeBridge.failRequest(moduleId, result, "core_rejected", null);
                }
            } catch (Throwable e) {
                MediationRuntimeBridge.failRequest(moduleId, -9662, "core_invoke", e);
                return;
            }
        }
    }
}
