/*
 * Carries one module request from "module loaded" to the core's prepare export. onLoaded posts a
 * CallbackDispatcher3, holding the module, the request JSON, moduleId and 20, to the worker and
 * fails the request with -9664 if the post is refused; onFailure fails it with -9662. prepareLoad
 * takes the same module, JSON and moduleId, runs only while moduleId is still in pendingRequests,
 * requires the prepare export, and fails the request on a non-positive result or a thrown error.
 * Unlike the initialize path, this path emits no diagnostics.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.internal.LoadCallback;

import org.json.JSONObject;

import unnamed.CallbackDispatcher3;

/** module 加载完成后，将 core prepare 调用投递到 Worker 线程。 */
public final class CorePrepareCallback implements LoadCallback {
    public final JSONObject requestJson;
    public final int moduleId;
    public final DirichletRuntime mediationEngineImpl;

    public CorePrepareCallback(DirichletRuntime mediationEngineImpl, JSONObject requestJson, int moduleId) {
        this.mediationEngineImpl = mediationEngineImpl;
        this.requestJson = requestJson;
        this.moduleId = moduleId;
    }

    @Override
    public void onLoaded(WasmModule wasmModule) {
        // A refused post would leave the request pending with no worker task, so it is failed at
        // once.
        if (!mediationEngineImpl.postToWorker(new CallbackDispatcher3(wasmModule, requestJson, moduleId, 20))) {
            MediationRuntimeBridge.failRequest(moduleId, -9664, "runtime_queue_unavailable", null);
        }
    }

    @Override
    public void onFailure(Exception e) {
        MediationRuntimeBridge.failRequest(moduleId, -9662, "module_load", e);
    }

    /** 仅在请求仍登记时调用 core 的 prepare 导出函数。 */
    public static void prepareLoad(WasmModule wasmModule, JSONObject requestJson, int moduleId) {
        // A request that has already left the map is skipped without a failure report.
        if (MediationRuntimeBridge.pendingRequests.containsKey(moduleId)) {
            if (wasmModule == null || !wasmModule.hasFunction("mediation_runtime_prepare_load_v1")) {
                MediationRuntimeBridge.failRequest(moduleId, -9663, "missing_export", null);
                return;
            }
            try {
                // Runs synchronously; the request JSON is sent as text, with moduleId boxed as the
                // second argument.
                int result = wasmModule.postCallIntSync("mediation_runtime_prepare_load_v1", requestJson.toString(),
                        Integer.valueOf(moduleId));
                // The core's non-positive return value is forwarded as the failure code itself.
                if (result <= 0) {
                    MediationRuntimeBridge.failRequest(moduleId, result, "core_rejected", null);
                    return;
                }
            } catch (Throwable e) {
                // Any Throwable from the export call ends the request with -9662 "core_invoke".
                MediationRuntimeBridge.failRequest(moduleId, -9662, "core_invoke", e);
                return;
            }
        }
    }
}
