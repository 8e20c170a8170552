package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;

import org.json.JSONArray;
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

    /*
     * The requests below go to the core under ops that are not in the first commit (the effective
     * config, adapter registration, reward commands, capture policy, provider settlement and
     * bidding notices), so none is sent with a made-up op: each answers as the core does when it
     * cannot be reached (-9662, no reply, no delay), and its callers take their own "runtime
     * unavailable" paths. The stand-in core never loads, so no answer is lost by this.
     */

    /** The effective mediation config the core holds for the current init. */
    public static ApiResult loadEffectiveConfig() {
        return new ApiResult(-9662);
    }

    /** The effective config the core derives from the publisher's config text (a direct init). */
    public static ApiResult resolveEffectiveConfig(String configData) {
        return new ApiResult(-9662);
    }

    /** Registers the adapters found on this device for init request requestId. */
    public static ApiResult registerAdapters(long requestId, JSONObject networkCapabilities, JSONObject networkVersions) {
        return new ApiResult(-9662);
    }

    /**
     * Sends an ad's event command; reply hears the core's answer command, or null when there is
     * none, so callers waiting on it still go on.
     */
    public static void dispatch(JSONObject command, AdapterConsumer<JSONObject> reply) {
        if (reply != null) {
            reply.accept(null);
        }
    }

    /** A core-hosted ad's track payload for the renderer; empty when the core cannot make it. */
    public static byte[] encodePayload(String kind, String trackId, AdapterNativeRewardSession session, long flags) {
        return new byte[0];
    }

    /** How long after a show the screenshot is taken under delayPolicy; 0 or less takes none. */
    public static long getCaptureDelay(String delayPolicy) {
        return 0L;
    }

    /** The settlement of a request's loaded provider attempts; null when the core cannot answer. */
    public static JSONArray settleProviders(String adRequestId, JSONArray loaded, boolean secure) {
        return null;
    }

    /** Whether a bidding notice goes on to the network; null when the core cannot answer. */
    public static JSONObject requestNotice(String trackId, boolean settlement, boolean win, JSONObject payload) {
        return null;
    }
}
