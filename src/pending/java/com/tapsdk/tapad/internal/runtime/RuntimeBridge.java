package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Synchronous mediation protocol calls into the core module: a JSON request under an op number,
 * a JSON answer back. Without a loaded core the answer is -9662 (runtime unavailable); an answer
 * that is not a JSON object is -9665 (invalid control command).
 */
public final class RuntimeBridge {
    private RuntimeBridge() {
    }

    /** The loaded core module, or null while none is loaded. */
    public static WasmModule getHandle() {
        return DirichletRuntime.getInstance().getCachedModule("core");
    }

    public static ApiResult invoke(WasmModule core, JSONObject request, int op) {
        if (core == null || request == null) {
            return new ApiResult(-9662);
        }
        MediationProtocolResult answer = core.mediationProtocol(op, request.toString().getBytes(StandardCharsets.UTF_8));
        if (answer.code <= 0) {
            return new ApiResult(answer.code == 0 ? -9665 : answer.code);
        }
        try {
            return new ApiResult(new JSONObject(new String(answer.payload, StandardCharsets.UTF_8)));
        } catch (Throwable invalid) {
            return new ApiResult(-9665);
        }
    }
}
