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
     * The requests below go to the core under ops of the host's own numbering (the first commit
     * names none for them): 106 effective config, 107 effective config of a direct init, 108
     * adapter registration, 109 ad event commands, 110 core-hosted track payload, 111 capture
     * delay, 112 provider settlement, 113 bidding notices, 114 a loaded ad's binding.
     */
    private static final int OP_EFFECTIVE_CONFIG = 106;
    private static final int OP_RESOLVE_EFFECTIVE_CONFIG = 107;
    private static final int OP_REGISTER_ADAPTERS = 108;
    private static final int OP_DISPATCH = 109;
    private static final int OP_ENCODE_PAYLOAD = 110;
    private static final int OP_CAPTURE_DELAY = 111;
    private static final int OP_SETTLE_PROVIDERS = 112;
    private static final int OP_NOTICE = 113;
    private static final int OP_BIND_AD = 114;

    /** The effective mediation config the core holds for the current init. */
    public static ApiResult loadEffectiveConfig() {
        return invoke(getHandle(), new JSONObject(), OP_EFFECTIVE_CONFIG);
    }

    /** The effective config the core derives from the publisher's config text (a direct init). */
    public static ApiResult resolveEffectiveConfig(String configData) {
        try {
            return invoke(getHandle(), new JSONObject().put("config_data", configData == null ? "" : configData),
                    OP_RESOLVE_EFFECTIVE_CONFIG);
        } catch (Throwable invalid) {
            return new ApiResult(-9661);
        }
    }

    /** Registers the adapters found on this device for init request requestId. */
    public static ApiResult registerAdapters(long requestId, JSONObject networkCapabilities, JSONObject networkVersions) {
        try {
            return invoke(getHandle(), new JSONObject().put("request_id", requestId)
                    .put("network_capabilities", networkCapabilities).put("network_versions", networkVersions),
                    OP_REGISTER_ADAPTERS);
        } catch (Throwable invalid) {
            return new ApiResult(-9661);
        }
    }

    /**
     * Sends an ad's event command; reply hears the core's answer command, or null when there is
     * none, so callers waiting on it still go on.
     */
    public static void dispatch(JSONObject command, AdapterConsumer<JSONObject> reply) {
        ApiResult answer = invoke(getHandle(), command, OP_DISPATCH);
        if (reply != null) {
            reply.accept(answer.isSuccess() ? answer.data : null);
        }
    }

    /** A core-hosted ad's track payload for the renderer; empty when the core cannot make it. */
    public static byte[] encodePayload(String kind, String trackId, AdapterNativeRewardSession session, long flags) {
        try {
            JSONObject metadata = new JSONObject();
            java.util.Map<String, Object> given = session == null ? null : session.getMetadata();
            if (given != null) {
                for (java.util.Map.Entry<String, Object> entry : given.entrySet()) {
                    metadata.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            ApiResult answer = invoke(getHandle(), new JSONObject().put("kind", kind).put("track_id", trackId)
                    .put("flags", flags).put("metadata", metadata), OP_ENCODE_PAYLOAD);
            JSONObject payload = answer.isSuccess() ? answer.data.optJSONObject("payload") : null;
            return payload == null ? new byte[0] : payload.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Throwable invalid) {
            return new byte[0];
        }
    }

    /** How long after a show the screenshot is taken under delayPolicy; 0 or less takes none. */
    public static long getCaptureDelay(String delayPolicy) {
        try {
            ApiResult answer = invoke(getHandle(), new JSONObject().put("delay_policy", delayPolicy == null ? "" : delayPolicy),
                    OP_CAPTURE_DELAY);
            return answer.isSuccess() ? answer.data.optLong("delay_ms", 0L) : 0L;
        } catch (Throwable invalid) {
            return 0L;
        }
    }

    /** The settlement of a request's loaded provider attempts; null when the core cannot answer. */
    public static JSONArray settleProviders(String adRequestId, JSONArray loaded, boolean secure) {
        try {
            ApiResult answer = invoke(getHandle(), new JSONObject().put("ad_request_id", adRequestId)
                    .put("loaded", loaded).put("secure", secure), OP_SETTLE_PROVIDERS);
            return answer.isSuccess() ? answer.data.optJSONArray("results") : null;
        } catch (Throwable invalid) {
            return null;
        }
    }

    /** Whether a bidding notice goes on to the network; null when the core cannot answer. */
    public static JSONObject requestNotice(String trackId, boolean settlement, boolean win, JSONObject payload) {
        try {
            ApiResult answer = invoke(getHandle(), new JSONObject().put("track_id", trackId == null ? "" : trackId)
                    .put("settlement", settlement).put("win", win).put("payload", payload), OP_NOTICE);
            return answer.isSuccess() ? answer.data : null;
        } catch (Throwable invalid) {
            return null;
        }
    }

    /**
     * Binds an ad a route of request requestId loaded: the core's track id for it and the handle
     * its shows are admitted on; null when the core cannot answer.
     */
    public static JSONObject bindLoadedAd(String requestId, int routeKey, int networkType) {
        try {
            ApiResult answer = invoke(getHandle(), new JSONObject().put("request_id", requestId)
                    .put("route_key", routeKey).put("network_type", networkType), OP_BIND_AD);
            return answer.isSuccess() ? answer.data : null;
        } catch (Throwable invalid) {
            return null;
        }
    }
}
