package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the ad service's mediation core, which its server delivers as a signed bundle and
 * which is not rebuilt: the runtime stand-in (stubs/native/dirichlet) has this plain core built
 * in and hands its exports, protocol operations and events here. It runs no waterfall, bidding,
 * pricing or scheduling policy and makes up no ad; it decides from the publisher settings the
 * media put into the runtime (DirichletSdk.putMediaGlobalSettings), each value a string:
 * <ul>
 * <li>"networks": a JSON array of the third-party networks the media has, each
 * {"network_type", "network_media_id"} and any adapter command field it sets itself;</li>
 * <li>"routes": a JSON array of {"space_id", "network_type", "code_bit_id"} (optional "ad_type",
 * "count", "timeout_ms"): the code bits that serve a space, in order, the first fill winning; a
 * route without a space id serves every space;</li>
 * <li>"personalized_ads": "0" turns personalized ads off;</li>
 * <li>"report_origin": where the service takes telemetry and user-action reports (a base address
 * on this machine).</li>
 * </ul>
 * Init readies the SDK's own network at once and its third-party networks when the SDK claims
 * them (op 121); a load is routed to the space's code bits of the networks ready for it, or ends
 * in the SDK's no-fill path. A load of the SDK's own network's ad on a core instance hears that
 * nothing filled, as the core holds none of the service's material. Each loaded ad gets a track id and a show handle; a show is admitted
 * while its handle is held, the reward passes on as the network reports it, and win/loss notices
 * go on to the network with what the notice gives. A core-hosted ad is presented on a full-screen
 * ad surface whose plain page is the network's media slot and a close button; closing a shown
 * core-hosted reward ad grants the reward its request names.
 */
public final class DecisionStandIn {
    private static final Set<String> EXPORTS = Set.of("mediation_runtime_initialize_origin_v1",
            "mediation_runtime_prepare_load_v1", "mediation_control_report_v1", "ad_create_instance",
            "ad_destroy_instance", "user_action_submit", "ad_present_instance_v2", "ad_render_surface_with_safe_area",
            "ad_render_interstitial_with_safe_area", "ad_load_instance", "ad_express_feed_event_instance",
            "ad_express_feed_bidding_instance", "ad_express_feed_is_valid_instance",
            "ad_present_express_feed_template_instance", "ad_render_express_feed_template");
    /** The core's no-fill code, which the SDK turns into its own no-fill error. */
    private static final int NO_FILL = -9658;

    private static final AtomicInteger instances = new AtomicInteger();
    private static final AtomicLong handles = new AtomicLong(0x5000L);
    private static final AtomicLong tracks = new AtomicLong();
    /** Show handles the core handed out and not yet released, with the ad's track id. */
    private static final Map<Long, String> shows = new ConcurrentHashMap<>();
    /** Inits whose third-party networks the SDK has claimed. */
    private static final Set<Long> claimed = ConcurrentHashMap.newKeySet();
    private static volatile String effectiveData = "";
    /** A load's request facts by request id, and the request of each loaded ad by track id. */
    private static final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    private static final Map<String, String> trackRequests = new ConcurrentHashMap<>();
    /** Reward ads the core hosts, by track id, with whether they were shown. */
    private static final Map<String, Boolean> coreHosted = new ConcurrentHashMap<>();
    /** The pages the core presents, by surface and by their close button's callback id. */
    private static final Map<Integer, Page> pages = new ConcurrentHashMap<>();
    private static final Map<Integer, Page> closeButtons = new ConcurrentHashMap<>();
    private static final AtomicInteger callbacks = new AtomicInteger();

    private static final class Page {
        final int instance;
        final int surface;
        final boolean interstitial;

        Page(int instance, int surface, boolean interstitial) {
            this.instance = instance;
            this.surface = surface;
            this.interstitial = interstitial;
        }
    }

    private DecisionStandIn() {
    }

    public static boolean hasFunction(String name) {
        return EXPORTS.contains(name);
    }

    public static int call(String name, Object[] args) {
        try {
            switch (name) {
                case "mediation_runtime_initialize_origin_v1":
                    return initialize((Integer) args[5]);
                case "mediation_runtime_prepare_load_v1":
                    return prepareLoad(new JSONObject((String) args[0]), (Integer) args[1]);
                case "mediation_control_report_v1":
                    return report((Integer) args[0], new JSONObject((String) args[1]));
                case "ad_create_instance":
                    return instances.incrementAndGet();
                case "ad_destroy_instance":
                    return 1;
                case "ad_load_instance":
                    return loadOwnAd((Integer) args[0], (String) args[1]);
                case "ad_express_feed_is_valid_instance":
                    // The core holds no express feed item, so none is valid, and the item calls
                    // below find nothing to act on.
                    return 0;
                case "ad_express_feed_event_instance":
                case "ad_express_feed_bidding_instance":
                case "ad_present_express_feed_template_instance":
                case "ad_render_express_feed_template":
                    return -1;
                case "user_action_submit":
                    submitUserActions((Integer) args[0], (String) args[1]);
                    return 1;
                case "ad_present_instance_v2":
                    return present((Integer) args[0], "interstitial".equals(args[1]), new JSONObject((String) args[2]));
                case "ad_render_surface_with_safe_area":
                case "ad_render_interstitial_with_safe_area":
                    drawPage(pages.get((Integer) args[1]), ((Number) args[2]).floatValue(),
                            ((Number) args[3]).floatValue(), ((Number) args[4]).floatValue());
                    return 1;
                default:
                    return -1;
            }
        } catch (Throwable invalid) {
            return -9661;
        }
    }

    /** A protocol operation's answer written into out; its length, or a negative code. */
    public static int protocol(int op, byte[] payload, byte[] out) {
        JSONObject answer;
        try {
            answer = answer(op, new JSONObject(new String(payload, StandardCharsets.UTF_8)));
        } catch (Throwable invalid) {
            return -9611;
        }
        if (answer == null) {
            return -9612;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > out.length) {
            return out.length + 1;
        }
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return bytes.length;
    }

    /**
     * A tap on a page's close button (a click callback, event 1) closes the page and the ad; the
     * runtime's other events change nothing this core decides.
     */
    public static void event(int type, int[] args, String payload) {
        Page page = type == 1 && args != null && args.length > 0 ? closeButtons.remove(args[0]) : null;
        if (page != null) {
            pages.remove(page.surface);
            host().callbackNative(page.instance, page.surface, "onAdClose", "{}");
            host().callbackNative(page.instance, -1, "onAdClose", "{}");
        }
    }

    /** Admits the show of an ad whose handle the core handed out and still holds, while the ad is valid. */
    public static int claimShow(long ad, int placement, int surface, boolean valid) {
        if (!shows.containsKey(ad)) {
            return -9351;
        }
        return valid ? 1 : -9352;
    }

    public static boolean isShowReady(long ad) {
        return shows.containsKey(ad);
    }

    public static boolean releaseAd(long ad) {
        return shows.remove(ad) != null;
    }

    private static JSONObject answer(int op, JSONObject request) throws Exception {
        switch (op) {
            case 103: {
                // A fact becomes the telemetry event of its code, its fields as reported.
                int code = request.getInt("fact_code");
                JSONObject fields = new JSONObject(request.optJSONObject("fields") == null ? "{}"
                        : request.getJSONObject("fields").toString()).put("fact_code", code)
                        .put("event_time_ms", request.optLong("event_time_ms"));
                return new JSONObject().put("event_hash", "fact_" + code).put("fields", fields);
            }
            case 104:
                return new JSONObject().put("request_id", request.optString("request_id"));
            case 105:
                // Every bound route runs; the facts name what the round is bound to.
                return new JSONObject().put("scheduler_facts", Base64.getEncoder().withoutPadding()
                        .encodeToString(request.toString().getBytes(StandardCharsets.UTF_8)));
            case 106:
            case 107:
                if (op == 107) {
                    effectiveData = request.optString("config_data", "");
                }
                return new JSONObject().put("effective_data", effectiveData)
                        .put("is_personalized_ad_enabled", !"0".equals(settings().optString("personalized_ads")));
            case 108:
                return new JSONObject().put("request_id", request.optLong("request_id")).put("registered", true);
            case 109:
                return rewardCommand(request);
            case 110:
                return new JSONObject().put("payload", new JSONObject().put("kind", request.optString("kind"))
                        .put("track_id", request.optString("track_id")).put("metadata", request.optJSONObject("metadata")));
            case 111:
                // No screenshot policy: nothing is captured.
                return new JSONObject().put("delay_ms", 0L);
            case 112:
                return settle(request.getJSONArray("loaded"), request.optString("ad_request_id"));
            case 113:
                return notice(request);
            case 114: {
                long handle = handles.incrementAndGet();
                String trackId = request.optString("request_id") + "-" + request.optInt("route_key") + "-"
                        + tracks.incrementAndGet();
                shows.put(handle, trackId);
                trackRequests.put(trackId, request.optString("request_id"));
                return new JSONObject().put("track_id", trackId).put("ad_handle", handle);
            }
            case 117:
                return new JSONObject().put("fields", request.optJSONObject("fields") == null ? new JSONObject()
                        : request.getJSONObject("fields"));
            case 121: {
                // The third-party networks are claimed once per init.
                long origin = request.getLong("origin_id");
                boolean first = claimed.add(origin);
                return new JSONObject().put("origin_id", origin).put("claimed", first).put("initialize_direct", false)
                        .put("adapter_commands", first ? adapterCommands() : new JSONArray());
            }
            default:
                return null;
        }
    }

    /** Init readies the SDK's own network directly; the third-party ones wait for the claim. */
    private static int initialize(int token) throws Exception {
        deliver(new JSONObject().put("request_token", token).put("schema_version", 1).put("owner", "shared_rust")
                .put("outcome", "ready").put("initialize_direct", true).put("adapter_commands", new JSONArray())
                .put("show_adn_version_mismatch_toast", false).toString());
        return 1;
    }

    private static int prepareLoad(JSONObject request, int token) throws Exception {
        String spaceId = String.valueOf(request.getLong("space_id"));
        JSONObject result = new JSONObject().put("request_token", token).put("schema_version", 1)
                .put("owner", "shared_rust");
        JSONArray ready = request.optJSONArray("ready_networks");
        AdType format = AdType.valueOf(request.getString("ad_format"));
        JSONArray given = array(settings(), "routes");
        JSONArray routes = new JSONArray();
        int count = 1;
        for (int i = 0; i < given.length(); i++) {
            JSONObject route = given.optJSONObject(i);
            if (route == null || route.has("space_id") && !spaceId.equals(route.optString("space_id"))
                    || !contains(ready, route.optInt("network_type"))) {
                continue;
            }
            count = Math.max(count, route.optInt("count", 1));
            routes.put(new JSONObject().put("route_key", routes.length() + 1).put("code_bit", new JSONObject()
                    .put("code_bit_id", route.getString("code_bit_id")).put("network_type", route.getInt("network_type"))
                    .put("ad_type", route.optInt("ad_type", format.ordinal()))
                    .put("timeout_ms", route.optLong("timeout_ms", 0L))));
        }
        if (routes.length() == 0) {
            result.put("outcome", "no_fill").put("code", NO_FILL).put("reason", "no_route");
        } else {
            requests.put("r" + token, request.optJSONObject("request_facts") == null ? new JSONObject()
                    : request.getJSONObject("request_facts"));
            result.put("outcome", "ready").put("request_id", "r" + token).put("routes", routes)
                    .put("load", new JSONObject().put("space_id", spaceId).put("count", count).put("is_preload", false)
                            .put("double_window", false).put("screen_type", 0));
        }
        deliver(result.toString());
        return 1;
    }

    /**
     * A load of the SDK's own network's ad on a core instance: the core has none of the service's
     * material, so the instance hears that nothing filled (the SDK's own fallback then applies).
     */
    private static int loadOwnAd(int instance, String format) throws Exception {
        host().callbackNative(instance, -1, "express_feed".equals(format) ? "onExpressFeedAdError" : "onError",
                new JSONObject().put("code", NO_FILL).put("message", "no material").toString());
        return 1;
    }

    /** Facts (6) go on as the service's telemetry events; the other reports need no answer. */
    private static int report(int type, JSONObject report) throws Exception {
        if (type == 6) {
            JSONObject fields = report.optJSONObject("fields") == null ? new JSONObject() : report.getJSONObject("fields");
            int code = report.getInt("fact_code");
            fields.put("fact_code", code).put("event_time_ms", report.optLong("event_time_ms"));
            JSONArray events = new JSONArray().put(new JSONObject().put("event_hash", "fact_" + code)
                    .put("fields", fields));
            host().callbackNative(-1, -1, "onCoreAdnTelemetryEvents", events.toString());
        }
        return 1;
    }

    /** The reward command's reply: the ad's events pass on to the listener as the network reports them. */
    private static JSONObject rewardCommand(JSONObject event) throws Exception {
        JSONObject payload = new JSONObject();
        String trackId = event.optString("track_id");
        switch (event.optString("event")) {
            case "start":
                if ("core_hosted".equals(event.optString("presentation"))) {
                    coreHosted.put(trackId, false);
                }
                return new JSONObject();
            case "show":
                coreHosted.replace(trackId, true);
                return command("onAdShow", payload);
            case "click":
                return command("onAdClick", payload);
            case "reward":
                return command("onRewardVerify", payload.put("success", event.optBoolean("success"))
                        .put("amount", event.optInt("amount")).put("name", event.optString("name"))
                        .put("code", event.optInt("code")).put("message", event.optString("message"))
                        .put("reward_source", event.optString("reward_source")))
                        .put("submit_reward_verification", false);
            case "close":
                if (Boolean.TRUE.equals(coreHosted.remove(trackId))) {
                    // A core-hosted ad shown to its close earns the reward its request names.
                    JSONObject facts = requests.get(trackRequests.getOrDefault(trackId, ""));
                    JSONObject reward = command("onRewardVerify", new JSONObject().put("success", true)
                            .put("amount", facts == null ? 0 : facts.optInt("reward_amount"))
                            .put("name", facts == null ? "" : facts.optString("reward_name")).put("code", 0)
                            .put("message", "").put("reward_source", "core"))
                            .put("submit_reward_verification", false);
                    return command("rewardCallbackBatch", new JSONObject().put("commands",
                            new JSONArray().put(reward).put(command("onAdClose", payload))));
                }
                return command("onAdClose", payload);
            case "provider_close":
                return command("onAdClose", payload);
            case "destroy":
                return command("disposeRewardSession", payload);
            default:
                return new JSONObject();
        }
    }

    private static JSONObject command(String name, JSONObject payload) throws Exception {
        return new JSONObject().put("name", name).put("payload", payload);
    }

    /** The first loaded attempt wins; the others hear that they lost. */
    private static JSONObject settle(JSONArray loaded, String requestId) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < loaded.length(); i++) {
            JSONObject attempt = loaded.getJSONObject(i);
            results.put(new JSONObject().put("attempt_id", attempt.getLong("attempt_id"))
                    .put("route_key", attempt.getInt("route_key"))
                    .put("provider_notice", new JSONObject().put("is_win", i == 0))
                    .put("fields", new JSONObject().put("ad_request_id", requestId)
                            .put("attempt_id", attempt.getLong("attempt_id"))
                            .put("__d_route_key", attempt.getInt("route_key"))));
        }
        return new JSONObject().put("results", results);
    }

    /** A notice goes on to the network as given; prices it does not give are 0. */
    private static JSONObject notice(JSONObject request) throws Exception {
        JSONObject given = request.optJSONObject("payload");
        JSONObject notice = new JSONObject(given == null ? "{}" : given.toString());
        for (String key : new String[]{"winning_price", "highest_losing_price"}) {
            if (!notice.has(key)) {
                notice.put(key, 0);
            }
        }
        if (!notice.has("provider_source")) {
            notice.put("provider_source", "");
        }
        return new JSONObject().put("notify_provider", true).put("provider_notice", notice);
    }

    private static JSONArray adapterCommands() throws Exception {
        JSONArray networks = array(settings(), "networks");
        JSONArray commands = new JSONArray();
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            int type = network == null ? 0 : network.optInt("network_type");
            if (type <= AdNetworkType.AD_TAP.getValue() || AdNetworkType.getAdNetworkForValue(type) == AdNetworkType.AD_UNKOWN) {
                continue;
            }
            JSONObject command = new JSONObject().put("network_media_id", "").put("channel", 0L)
                    .put("is_can_user_record_audio", false).put("is_allow_show_notify", true)
                    .put("is_can_use_phone_mac_address", false).put("is_personal_sever_ad", true)
                    .put("is_adx_server_ad", false).put("is_can_listening_install", false).put("theme", 0)
                    .put("direct_download_net_type", 0).put("is_support_multi_process", false).put("is_soate", false)
                    .put("sdk_version_no_limited", false);
            for (Iterator<String> keys = network.keys(); keys.hasNext(); ) {
                String key = keys.next();
                command.put(key, network.get(key));
            }
            commands.put(command);
        }
        return commands;
    }

    /** Presents an ad instance on a full-screen ad surface of the kind the options name; its surface id. */
    private static int present(int instance, boolean interstitial, JSONObject options) throws Exception {
        HostAPIImpl host = host();
        int surface = host.surfaceCreate(instance, new JSONObject().put("surface", options.optInt("surface", 1))
                .put("entry", interstitial ? "ad_render_interstitial" : "ad_render").toString());
        if (surface < 0) {
            return surface;
        }
        pages.put(surface, new Page(instance, surface, interstitial));
        if (host.surfaceAttach(surface, -1, "{}") != 0) {
            pages.remove(surface);
            host.surfaceDestroy(surface);
            return -1;
        }
        return surface;
    }

    /** The page: the network's media slot over the whole surface and a close button at the top right. */
    private static void drawPage(Page page, float width, float height, float top) throws Exception {
        if (page == null) {
            return;
        }
        HostAPIImpl host = host();
        int surface = page.surface;
        int media = host.viewCreate(surface, 4, new JSONObject()
                .put("name", page.interstitial ? "interstitial.media.provider" : "reward.media.provider")
                .put("provider_slot", new JSONObject().put("role", "media").put("tracked", true)).toString());
        host.viewSetLayout(surface, media, 0f, 0f, width, height);
        host.viewAddChild(surface, 0, media);
        host.viewShow(surface, media);
        int close = host.viewCreate(surface, 1, "{\"name\":\"close\"}");
        host.viewSetText(surface, close, "关闭");
        host.viewSetStyle(surface, close, "backgroundColor", "#99000000");
        host.viewSetStyle(surface, close, "textColor", "#FFFFFF");
        host.viewSetLayout(surface, close, width - 72f, top + 16f, 56f, 32f);
        host.viewAddChild(surface, 0, close);
        int callback = callbacks.incrementAndGet();
        closeButtons.put(callback, page);
        host.viewOnClick(surface, close, callback);
        host.viewShow(surface, close);
        // Once the page's views stand, the network's material goes into the slot and the page shows.
        new Handler(Looper.getMainLooper()).post(() -> {
            host.callbackNative(page.instance, surface, page.interstitial ? "onProviderInterstitialSurfaceReady"
                    : "onProviderSurfaceReady", "{}");
            host.callbackNative(page.instance, surface, "onAdShow", "{}");
        });
    }

    /** Posts the user actions to the service's report address; the instance hears how it went. */
    private static void submitUserActions(int instanceId, String payload) {
        String origin = settings().optString("report_origin");
        new Thread(() -> {
            String event = "onUserActionError";
            String answer = "{\"code\":-1,\"message\":\"no report address\"}";
            if (!origin.isEmpty()) {
                try {
                    int status = post(origin + "/v1/user-actions", payload);
                    if (status / 100 == 2) {
                        event = "onUserActionSuccess";
                        answer = "{}";
                    } else {
                        answer = new JSONObject().put("code", status).put("message", "report refused").toString();
                    }
                } catch (Throwable unreachable) {
                    answer = "{\"code\":-1,\"message\":\"report address unreachable\"}";
                }
            }
            host().callbackNative(instanceId, -1, event, answer);
        }, "dirichlet-core-report").start();
    }

    static int post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(String result) {
        host().callbackNative(-1, -1, "onMediationRuntimeResult", result);
    }

    private static HostAPIImpl host() {
        return DirichletRuntime.getInstance().hostApi;
    }

    /** The publisher settings the runtime holds. */
    public static JSONObject settings() {
        try {
            return new JSONObject(DirichletRuntime.getPublisherSettingsSnapshot());
        } catch (Throwable unreadable) {
            return new JSONObject();
        }
    }

    private static JSONArray array(JSONObject settings, String key) {
        try {
            return new JSONArray(settings.optString(key, "[]"));
        } catch (Throwable unreadable) {
            return new JSONArray();
        }
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }
}
