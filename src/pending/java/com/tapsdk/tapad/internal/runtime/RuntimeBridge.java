package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Synchronous mediation protocol calls into the core module: a JSON request under an op number,
 * a JSON answer back. Without a loaded core the answer is -9662 (runtime unavailable); an answer
 * that is not a JSON object is -9665 (invalid control command).
 */
public final class RuntimeBridge {
    /** The core's request release: the request named by request_id ends as failed. */
    private static final int OP_FAIL_REQUEST = 104;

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

    /**
     * Tells the core that the host gives up the request (its command was refused, or could not be
     * run), so the core releases it. An empty id names no request; the core's answer is not needed.
     */
    public static void failRequest(String requestId) {
        if (requestId == null || requestId.isEmpty()) {
            return;
        }
        try {
            invoke(getHandle(), new JSONObject().put("request_id", requestId), OP_FAIL_REQUEST);
        } catch (Throwable ignored) {
        }
    }
}
