/*
 * Answers host calls from an NshView page. Each instance is bound to one service and one route
 * number, and every call to handle runs that route's branch. Routes 0 to 10 act on a NativeBridge
 * and any other route acts on a LiteVideoPreloader. Most branches turn the payload into a
 * string-keyed map with AccountCore.toStringKeyedMap, validate it, and check host.disposed under
 * stateMonitor. They then either answer the reply at once or pass it to a task, together with a
 * fallback that answers it if the pool refuses the task. Request-style routes 3, 4 and 7 register
 * a PendingRequest in host.pendingRequests under requestLock, and route 5 cancels one of those by
 * id.
 */
package com.taptap.lite.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;

import com.melritec.nsh.NshHostReply;
import com.melritec.nsh.NshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionRegistry;
import unnamed.ActiveFlow;
import unnamed.AnalyticsClient;
import unnamed.AnalyticsException;
import unnamed.AuthSession;
import unnamed.CompletionGuard;
import unnamed.CompletionTask;
import unnamed.ConsentTask;
import unnamed.ContextEvent;
import unnamed.DataRequestTask;
import unnamed.RefreshTask;
import unnamed.EnableTask;
import unnamed.FlowState;
import unnamed.FrameMetricsCollector;
import unnamed.HeartbeatClient;
import unnamed.IdHolder;
import unnamed.IdentityClearTask;
import unnamed.IdentityFetcher;
import unnamed.LiteVideoPreloader;
import unnamed.LoginTask;
import unnamed.MiscUtils;
import unnamed.MultiTask;
import unnamed.NativeBridge;
import unnamed.NativeCallTask;
import unnamed.NshHostReplyRunnable;
import unnamed.OnceRunnable;
import unnamed.PendingRequest;
import unnamed.PerfSessionTask;
import unnamed.QueryTask;
import unnamed.ReplyFallback;
import unnamed.ReplyRejection;
import unnamed.RequestSender;
import unnamed.SoundEffectPlayer;
import unnamed.TapDbReporter;
import unnamed.TlsProtocolUiProvider;
import unnamed.TypedComponent;
import unnamed.VtStopTask;
import unnamed.WebViewSession;
import unnamed.WrappedException;

/**
 * Dispatches one host call. {@link #route} selects the handler; {@link #host} is the
 * service it acts on.
 */
public final class HostDispatcher implements NshView.HostHandler {
    /**
     * Set once at construction. The values 0 to 10 select a named branch, and every other value,
     * negatives included, falls to the video preloader branch. The casts inside each branch depend
     * on route being paired with the matching host type.
     */
    public final int route;
    /**
     * Each branch casts this field: to NativeBridge for routes 0 to 10, otherwise to
     * LiteVideoPreloader. A mismatched pairing throws ClassCastException when handle runs, not
     * when the object is built.
     */
    public final Object host;

    public HostDispatcher(Object host, int route) {
        this.route = route;
        this.host = host;
    }

    @Override
    public void handle(Object payload, NshHostReply reply) {
        switch (route) {
            case 0 -> {
                NativeBridge host = (NativeBridge) this.host;
                // A null or JSON-null payload is accepted. Any other payload must convert to an
                // empty map: {} passes, while {"x":1} or a non-map value is rejected with a fixed
                // message.
                if (payload != null && payload != JSONObject.NULL) {
                    Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
                    if (args == null || !args.isEmpty()) {
                        reply.reject("\u64cd\u4f5c\u65e0\u6548");
                        return;
                    }
                }
                // The disposed flag is read under the same monitor used by the other routes, and a
                // closed page is rejected before any identity state is read.
                synchronized (host.stateMonitor) {
                    if (host.disposed) {
                        reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
                        return;
                    }
                }
                // With no themisBridge, identity stays null and the defaults below give gid and
                // tdid null and source "none".
                TypedComponent component = host.themisBridge;
                Map<String, Object> identity;
                if (component == null) {
                    identity = null;
                } else {
                    IdentityFetcher fetcher = (IdentityFetcher) component.payload;
                    // The three values are read under fetcher.lock so they come from one state.
                    // When isReady() is false, gid and tdid are reported as null and source as
                    // "none", whatever the fields hold.
                    synchronized (fetcher.lock) {
                        Map<String, Object> values = new LinkedHashMap<>();
                        boolean available = fetcher.isReady();
                        values.put("gid", available ? fetcher.oneId : null);
                        values.put("tdid", available ? fetcher.tdid : null);
                        values.put("source", available ? fetcher.source : "none");
                        identity = Collections.unmodifiableMap(values);
                    }
                }
                Object gid = identity == null
                        ? null
                        : identity.get("gid");
                Object tdid = identity == null
                        ? null
                        : identity.get("tdid");
                Object source = identity == null
                        ? "none"
                        : identity.get("source");
                // Java nulls are replaced with JSONObject.NULL because org.json removes a key when
                // put is given null. This keeps gid and tdid present in the reply as explicit
                // nulls.
                JSONObject result = new JSONObject();
                try {
                    result.put("enabled", host.themisKeyPresent);
                    result.put("gid", gid == null ? JSONObject.NULL : gid);
                    result.put("tdid", tdid == null ? JSONObject.NULL : tdid);
                    result.put("source", source);
                } catch (JSONException e) {
                    reply.reject("\u64cd\u4f5c\u65e0\u6548");
                    return;
                }
                reply.resolve(result);
            }
            case 1 -> {
                NativeBridge host = (NativeBridge) this.host;
                // A payload that is not a map is rejected. A missing "op" becomes "", which
                // matches none of the named actions and so reaches the isKnownAction check.
                Map<String, Object> body = AccountCore.toStringKeyedMap(payload);
                if (body == null) {
                    reply.reject("INVALID_PAYLOAD");
                    return;
                }
                JSONObject data = AccountBridge.toJsonObject(body);
                String action = data.optString("op", "");
                // perfScene forwards a non-empty booth to the abnormal-exit collector and the
                // whole object to the frame metrics collector, but only while the host is not
                // disposed. It resolves {"ok":true} in every case.
                if ("perfScene".equals(action)) {
                    if (!host.isDisposed()) {
                        String scene = data.optString("booth", null);
                        if (scene != null && !scene.isEmpty()) {
                            AbnormalExitCollector collector = host.abnormalExitCollector;
                            if (collector != null) {
                                collector.setBooth(scene);
                            }
                        }
                        FrameMetricsCollector collector = host.lifecycleObserver;
                        if (collector != null) {
                            collector.onPhaseEvent(data);
                        }
                    }
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ok", true);
                    } catch (JSONException ignored) {
                    }
                    reply.resolve(result);
                } else if ("perfVideoSession".equals(action)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ok", true);
                    } catch (JSONException ignored) {
                    }
                    reply.resolve(result);
                    JSONObject entry = data.optJSONObject("session");
                    if (entry != null && !host.isDisposed()) {
                        host.executeOnPool(
                                new PerfSessionTask(host, entry, 0));
                    }
                } else if ("perfPageLoad".equals(action)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ok", true);
                    } catch (JSONException ignored) {
                    }
                    reply.resolve(result);
                    JSONObject entry = data.optJSONObject("page");
                    if (entry != null && !host.isDisposed()) {
                        host.executeOnPool(
                                new PerfSessionTask(host, entry, 1));
                    }
                } else if ("applyPerfConfig".equals(action)) {
                    // applyPerfConfig answers CANCELLED on a disposed host. Otherwise MultiTask 15
                    // runs on analyticsExecutor inside a OnceRunnable paired with ReplyFallback 0.
                    synchronized (host.stateMonitor) {
                        if (host.disposed) {
                            reply.reject("CANCELLED");
                            return;
                        }
                    }
                    ThreadPoolExecutor executor = host.analyticsExecutor;
                    Runnable task = new MultiTask(15, data, reply);
                    Runnable guarded = new ReplyFallback(0, reply);
                    OnceRunnable once = new OnceRunnable(task, guarded);
                    try {
                        // execute throws RejectedExecutionException when the pool refuses work.
                        // runFallback then answers the reply on the calling thread, so the page is
                        // not left waiting.
                        executor.execute(once);
                    } catch (RejectedExecutionException ignored) {
                        once.runFallback();
                    }
                } else if (!ActionRegistry.isKnownAction(action)) {
                    reply.reject("INVALID_PAYLOAD");
                } else {
                    synchronized (host.stateMonitor) {
                        if (host.disposed) {
                            reply.reject("CANCELLED");
                            return;
                        }
                    }
                    // policyScope runs synchronously on the calling thread through
                    // host.handleRequest. An AnalyticsException passes its own code to the page,
                    // and any other RuntimeException becomes UNSUPPORTED.
                    boolean inline = "policyScope".equals(action);
                    if (inline) {
                        try {
                            reply.resolve(host.handleRequest(data));
                        } catch (AnalyticsException e) {
                            reply.reject(e.code);
                        } catch (RuntimeException e) {
                            reply.reject("UNSUPPORTED");
                        }
                    } else {
                        // The remaining known ops run on analyticsExecutor as NativeCallTask mode
                        // 1, with ReplyFallback 1 as the fallback. This is the same
                        // once-and-fallback pattern used by applyPerfConfig.
                        ThreadPoolExecutor executor = host.analyticsExecutor;
                        Runnable task = new NativeCallTask(host,
                                reply,
                                data,
                                action,
                                1);
                        Runnable guarded = new ReplyFallback(1, reply);
                        OnceRunnable once = new OnceRunnable(task, guarded);
                        try {
                            executor.execute(once);
                        } catch (RejectedExecutionException ignored) {
                            once.runFallback();
                        }
                    }
                }
            }
            case 2 -> handleSubmitFlow(payload, reply);
            case 3 -> handleRequest(payload, reply);
            case 4 -> handleFetchUrl(payload, reply);
            case 5 -> cancelRequest(payload, reply);
            case 6 -> handlePassportAction(payload, reply);
            case 7 -> handleEmailAction(payload, reply);
            case 8 -> handleConsentResult(payload, reply);
            case 9 -> setEnabled(payload, reply);
            case 10 -> playFeedback(payload, reply);
            // Video preloader branch. A payload that is not a map is rejected with a fixed
            // message.
            default -> {
                LiteVideoPreloader host = (LiteVideoPreloader) this.host;
                CompletionGuard preloader = host.presenter;
                Context context = host.context;
                Map<String, Object> message = AccountCore.toStringKeyedMap(payload);
                if (message == null) {
                    reply.reject("视频参数无效");
                    return;
                }
                // canPreferHigh answers without touching the preloader. It is true only when
                // ActivityManager is available, the device is not low-RAM, the memory class is
                // above 64, and the VM heap limit is above 67,108,864 bytes. A memory class of
                // exactly 64 gives false, because both tests are strict.
                if ("canPreferHigh".equals(message.get("action"))) {
                    ActivityManager manager =
                            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    boolean preferHigh = manager != null
                            && !manager.isLowRamDevice()
                            && manager.getMemoryClass() > 64
                            && Runtime.getRuntime().maxMemory() > 64L * 1024L * 1024L;
                    reply.resolve(preferHigh);
                    return;
                }
                try {
                    if ("reset".equals(message.get("action"))) {
                        preloader.reset();
                    } else {
                        // scope and next pass through shortStringOrEmpty with limits of 512 and
                        // 8192.
                        String scope = LiteVideoPreloader.shortStringOrEmpty(512, message.get("scope"));
                        String next = LiteVideoPreloader.shortStringOrEmpty(8192, message.get("next"));
                        // active needs a real Boolean TRUE, so the string "true" counts as false.
                        // The callbacks supplier is consulted only when the flag is TRUE.
                        boolean active = Boolean.TRUE.equals(message.get("active"))
                                && host.callbacks.getAsBoolean();
                        preloader.applyLimits(scope, next, active);
                    }
                } catch (WrappedException e) {
                    reply.reject("视频预加载不可用");
                    return;
                }
                reply.resolve(Boolean.TRUE);
            }
        }
    }
    /**
     * The body is not validated here and may be null. A disposed host resolves {"accepted":false}
     * instead of rejecting. Otherwise NshHostReplyRunnable mode 11 runs through
     * executeWithFallback, with ReplyRejection 3 as the fallback.
     */
    private void handleSubmitFlow(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> body = AccountCore.toStringKeyedMap(payload);
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                JSONObject result = new JSONObject();
                try {
                    result.put("accepted", false);
                } catch (JSONException ignored) {
                }
                reply.resolve(result);
                return;
            }
        }
        host.executeWithFallback(
                new NshHostReplyRunnable(
                        host, body, reply,
                        11),
                new ReplyRejection(
                        3,
                        reply));
    }

    /**
     * id must be a Number from 1 to Integer.MAX_VALUE, and path must be a String. longValue
     * truncates, so an id of 3.7 is treated as 3.
     */
    private void handleRequest(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        String errorCopy = "\u8bf7\u6c42\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
        Map<String, Object> req = AccountCore.toStringKeyedMap(payload);
        Object rawId = req == null
                ? null
                : req.get("id");
        Object rawPath = req == null
                ? null
                : req.get("path");
        if (!(rawId instanceof Number) || !(rawPath instanceof String)) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        long id = ((Number) rawId).longValue();
        if (id <= 0L || id > Integer.MAX_VALUE) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        int requestId = (int) id;
        String path = (String) rawPath;
        if (!path.startsWith("https://") && !path.startsWith("/")) {
            path = "/" + path;
        }
        Object methodValue = req.get("method");
        // When method is absent or not a string it defaults to GET, and it is upper-cased with
        // Locale.ROOT so "post" passes. Only POST continues, so a request without a method is
        // always rejected.
        String method = methodValue instanceof String
                ? ((String) methodValue).toUpperCase(Locale.ROOT)
                : "GET";
        if (!"POST".equals(method)) {
            reply.reject("\u6b64\u64cd\u4f5c\u6682\u4e0d\u652f\u6301");
            return;
        }
        // A missing or non-map query becomes an empty HashMap. The body may stay null.
        Map<String, Object> rawQuery = AccountCore.toStringKeyedMap(req.get("query"));
        Map<String, Object> query = rawQuery == null
                ? new HashMap<>()
                : rawQuery;
        Map<String, Object> body = AccountCore.toStringKeyedMap(req.get("body"));
        boolean hasIdempotencyKey = req.containsKey("idempotencyKey");
        // Matches the exact path, any subpath, or a query form of /v1/game-launches;
        // "/v1/game-launches-x" does not match. Those paths skip the pending-request block and end
        // in the final rejection. On every other path, an idempotencyKey is rejected.
        boolean loginOnly = "/v1/game-launches".equals(path) || path.startsWith("/v1/game-launches/") || path.startsWith("/v1/game-launches?");
        if (!loginOnly && hasIdempotencyKey) {
            reply.reject("\u6b64\u64cd\u4f5c\u6682\u4e0d\u652f\u6301");
            return;
        }
        if (!loginOnly) {
            // The observation sender is attached before the request is registered, so it is
            // already in place when the task runs.
            PendingRequest pending = new PendingRequest(host, requestId, reply);
            pending.gate.requestSender = buildRequestSender(req.get("observation"));
            synchronized (host.requestLock) {
                // Registration is refused when 16 requests are already in flight or the id is
                // still registered, so a 17th request or a reused live id gets the busy message.
                if (host.pendingRequests.size() >= 16
                        || host.pendingRequests.containsKey(requestId)) {
                    reply.reject(errorCopy);
                    return;
                }
                host.pendingRequests.put(requestId,
                        pending);
            }
            try {
                pending.execute(new QueryTask(
                        host,
                        pending,
                        path,
                        method,
                        (HashMap) query,
                        (LinkedHashMap) body));
            } catch (RejectedExecutionException ignored) {
                // If the pool refuses the task, the entry is removed before rejecting. This frees
                // the slot and the id for a retry.
                host.removePendingRequest(pending);
                pending.reject(errorCopy);
            }
            return;
        }
        reply.reject("\u6b64\u64cd\u4f5c\u6682\u4e0d\u652f\u6301");
    }

    /**
     * Returns null unless observation holds a non-empty string contextKey equal to the sink's
     * current session key and a requestId that asUuidOrNull accepts. flow and operation may come
     * through as null.
     */
    private RequestSender buildRequestSender(Object rawObservation) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> observation = AccountCore.toStringKeyedMap(rawObservation);
        if (observation == null || !(observation.get("contextKey") instanceof String)) {
            return null;
        }
        String contextKey = (String) observation.get("contextKey");
        AnalyticsClient sink = host.analyticsSink;
        if (sink != null
                && !contextKey.isEmpty()
                && contextKey.equals(
                sink.getSessionKey())) {
            String requestId = NativeBridge.asUuidOrNull(observation.get("requestId"));
            if (requestId == null) {
                return null;
            }
            String flowId = NativeBridge.asUuidOrNull(observation.get("flow"));
            String operation = NativeBridge.asUuidOrNull(observation.get("operation"));
            return new RequestSender(
                    requestId,
                    flowId,
                    operation,
                    sink,
                    contextKey);
        }
        return null;
    }

    private void handleFetchUrl(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawId = args == null
                ? null
                : args.get("id");
        Object rawUrl = args == null
                ? null
                : args.get("url");
        // The payload must hold exactly the two keys id and url, so any extra key is rejected.
        if (args == null
                || args.size() != 2
                || !(rawId instanceof Number)
                || !(rawUrl instanceof String)) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        String url = (String) rawUrl;
        // The url is limited to 8192 characters.
        if (url.length() > 8192) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        long id = ((Number) rawId).longValue();
        // The id must be whole. For 5.5, longValue gives 5 and 5.0 does not equal 5.5, so it is
        // rejected; 5.0 passes.
        if (id <= 0L || id > Integer.MAX_VALUE || ((Number) rawId).doubleValue() != (double) id) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        PendingRequest pending = new PendingRequest(host, (int) id, reply);
        synchronized (host.requestLock) {
            // The same limit as handleRequest applies: at most 16 in flight and no live duplicate.
            // The key here is pending.seq.
            if (host.pendingRequests.size() >= 16
                    || host.pendingRequests.containsKey(pending.seq)) {
                reply.reject("\u8bf7\u6c42\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return;
            }
            host.pendingRequests.put(pending.seq,
                    pending);
        }
        try {
            // The fetch runs as NshHostReplyRunnable mode 13. If the pool refuses it, the entry is
            // removed and the request answered with the busy message.
            pending.execute(new NshHostReplyRunnable(host, pending, url, 13));
        } catch (RejectedExecutionException ignored) {
            host.removePendingRequest(pending);
            pending.reject("\u8bf7\u6c42\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
    }

    /**
     * Always resolves null, even for a missing, unknown or non-numeric id. intValue truncates, so
     * 2.9 cancels request 2.
     */
    private void cancelRequest(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawId = args == null
                ? null
                : args.get("id");
        if (rawId instanceof Number) {
            PendingRequest pending = null;
            synchronized (host.requestLock) {
                // Only the lookup happens under requestLock; cancel() is called after the lock is
                // released.
                pending = (PendingRequest) host.pendingRequests.get(((Number) rawId).intValue());
            }
            if (pending != null) {
                pending.cancel();
            }
        }
        reply.resolve(null);
    }

    private void handlePassportAction(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> message = AccountCore.toStringKeyedMap(payload);
        // A closed page is rejected before any of the three actions is examined.
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                reply.reject("页面已关闭");
                return;
            }
        }
        // updateOneClickAppearance needs a string flowId. It resolves {"ok":true} whether or not a
        // flow matched.
        if (message != null
                && "updateOneClickAppearance".equals(message.get("action"))
                && message.get("flowId") instanceof String) {
            AppHost coordinator = host.transport;
            String flowId = (String) message.get("flowId");
            boolean cardDark = Boolean.TRUE.equals(
                    message.get("cardDark"));
            AliyunOneClickLogin login = coordinator.oneClickLogin;
            if (login != null) {
                AuthSession flow;
                boolean matched = false;
                synchronized (login) {
                    flow = login.pendingRequest;
                    // Only a live flow with the same id takes the new appearance.
                    if (flow != null && !flow.finished && flowId.equals(flow.sessionId)) {
                        flow.cardDark = cardDark;
                        matched = true;
                    }
                }
                // LoginTask mode 1 is posted to the login handler only after the card flag was
                // changed on the matching flow.
                if (matched) {
                    login.handler.post(new LoginTask(login, flow, 1));
                }
            }
            reply.resolve(AccountBridge.toJsonObject(Collections.singletonMap("ok", true)));
            return;
        }
        // cancelPassport cancels the flow on the auth session and on one-click login. Under
        // coordinator.lock it marks the active flow with that id as cancelled. flowCancelled is
        // set only when that flow's stage equals the current flowState stage. The message then
        // continues to the task below.
        if (message != null
                && "cancelPassport".equals(message.get("action"))
                && message.get("flowId") instanceof String) {
            AppHost coordinator = host.transport;
            String flowId = (String) message.get("flowId");
            AuthSession authSession = coordinator.authSession;
            if (authSession != null) {
                authSession.cancelFlow(flowId);
            }
            AliyunOneClickLogin login = coordinator.oneClickLogin;
            if (login != null) {
                login.cancel(flowId);
            }
            synchronized (coordinator.lock) {
                ActiveFlow activeFlow = coordinator.activeFlow;
                if (activeFlow != null && activeFlow.id.equals(flowId)) {
                    activeFlow.cancelled = true;
                    FlowState flowState = coordinator.flowState;
                    if (flowState != null && activeFlow.stage == flowState.stage) {
                        coordinator.flowCancelled = true;
                    }
                }
            }
        }
        List<ContextEvent> analyticsFollowUps = Collections.emptyList();
        // Follow-ups are collected only for action "passport" with an operation in loginMethods.
        // analyticsOnSuccess may be a List or a JSONArray and is copied first.
        if (message != null && "passport".equals(message.get("action"))) {
            Object operation = message.get("operation");
            if (operation instanceof String && NativeBridge.loginMethods.contains((String) operation)) {
                List<?> rawList;
                Object raw = message.get("analyticsOnSuccess");
                if (raw instanceof List) {
                    rawList = new ArrayList<>((List<?>) raw);
                } else if (raw instanceof JSONArray) {
                    JSONArray array = (JSONArray) raw;
                    List<Object> copy = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        copy.add(array.opt(i));
                    }
                    rawList = copy;
                } else {
                    rawList = null;
                }
                // Only one or two entries are used. Each needs a non-empty string contextKey and
                // an event whose action is in resultEvents. One bad entry discards all of them, so
                // three entries, or one entry without an event, leave the list empty.
                if (rawList != null && !rawList.isEmpty() && rawList.size() <= 2) {
                    List<ContextEvent> result = new ArrayList<>(rawList.size());
                    boolean valid = true;
                    for (Object candidate : rawList) {
                        Map<String, Object> item = AccountCore.toStringKeyedMap(candidate);
                        if (item == null || !(item.get("contextKey") instanceof String) || ((String) item.get("contextKey")).isEmpty()) {
                            valid = false;
                            break;
                        }
                        Map<String, Object> event = AccountCore.toStringKeyedMap(
                                item.get("event"));
                        if (event == null
                                || !(event.get("action") instanceof String)
                                || !NativeBridge.resultEvents.contains(event.get("action"))) {
                            valid = false;
                            break;
                        }
                        result.add(new ContextEvent(
                                (String) item.get("contextKey"),
                                AccountBridge.toJsonObject(event)));
                    }
                    if (valid) {
                        analyticsFollowUps = result;
                    }
                }
            }
        }
        Object authMessage = payload;
        // analyticsOnSuccess is stripped from a copy passed as the auth message. Without that key,
        // the original payload is passed unchanged. The last argument is still the unmodified
        // message.
        if (message != null && message.containsKey("analyticsOnSuccess")) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>(message);
            authMessage = map;
            map.remove("analyticsOnSuccess");
        }
        host.executeWithFallback(
                new AccountHostTask(host, authMessage,
                        reply, analyticsFollowUps, (LinkedHashMap) message),
                new ReplyRejection(
                        5,
                        reply));
    }

    private void handleEmailAction(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawId = args == null
                ? null
                : args.get("id");
        Object rawAction = args == null
                ? null
                : args.get("action");
        if (!(rawId instanceof Number) || !(rawAction instanceof String)) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        long id = ((Number) rawId).longValue();
        String action = (String) rawAction;
        // list needs exactly the keys id and action. export needs those plus a string email, three
        // keys in all. Because && binds tighter than ||, an export with an extra key is rejected.
        boolean valid = "list".equals(action) && args.size() == 2
                || "export".equals(action)
                && args.size() == 3
                && args.get("email") instanceof String;
        // Same id range as handleRequest. A fractional id is truncated by longValue rather than
        // rejected.
        if (id <= 0L || id > Integer.MAX_VALUE || !valid) {
            reply.reject("\u8bf7\u6c42\u65e0\u6548");
            return;
        }
        int requestId = (int) id;
        PendingRequest pending = new PendingRequest(host, requestId, reply);
        synchronized (host.requestLock) {
            // At most 16 requests in flight and no live duplicate id, the same limit as the other
            // request routes.
            if (host.pendingRequests.size() >= 16
                    || host.pendingRequests.containsKey(requestId)) {
                reply.reject("\u8bf7\u6c42\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return;
            }
            host.pendingRequests.put(requestId,
                    pending);
        }
        // email is null for list, which is passed to DataRequestTask mode 12.
        String email = args.get("email") instanceof String
                ? (String) args.get("email")
                : null;
        try {
            pending.execute(new DataRequestTask(
                    host,
                    pending,
                    action,
                    email,
                    12));
        } catch (RejectedExecutionException ignored) {
            host.removePendingRequest(pending);
            pending.reject("\u8bf7\u6c42\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
    }

    private void handleConsentResult(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawAccepted = args == null
                ? null
                : args.get("accepted");
        if (!(rawAccepted instanceof Boolean)) {
            reply.reject("\u64cd\u4f5c\u65e0\u6548");
            return;
        }
        // accepted must be a real Boolean, so a string or number is rejected.
        boolean accepted = (Boolean) rawAccepted;
        long timestamp = 0L;
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                reply.reject("页面已关闭");
                return;
            }
            // Under stateMonitor each call takes the next lastTimestamp value, so later consent
            // calls carry larger stamps. A withdrawal also sets privacyWithdrawn in the same lock.
            timestamp = ++host.lastTimestamp;
            if (!accepted) {
                host.privacyWithdrawn = true;
            }
        }
        // The epoch is read before the identity clearing below increments snapshot, so ConsentTask
        // receives the pre-withdrawal value. It is 0 when there is no themisClient.
        IdentityFetcher epochSource = host.themisClient;
        long tdidEpoch;
        if (epochSource == null) {
            tdidEpoch = 0L;
        } else {
            synchronized (epochSource.lock) {
                tdidEpoch = epochSource.snapshot;
            }
        }
        // The teardown below runs only on withdrawal and before ConsentTask is queued. It stops
        // the video preloader, pending requests, the preference and login sessions, telemetry,
        // identity, analytics and crash collection.
        if (!accepted) {
            LiteVideoPreloader videoRuntime = host.videoRuntime;
            if (videoRuntime != null) {
                CompletionGuard preloader = videoRuntime.presenter;
                LiteVideoPreloader.dispatch(new CompletionTask(preloader, 1));
            }
            host.cancelPendingRequests();
            host.preferenceStore.cancelSession();
            // Incrementing state comes before the current web session is finished with the true
            // flag.
            CertSessionManager preferences = host.loginSession;
            preferences.state++;
            WebViewSession current = preferences.currentSession;
            if (current != null) {
                preferences.finishSession(current,
                        true);
            }
            TapDbReporter telemetry = host.analyticsBridge;
            if (telemetry != null) {
                // Under the telemetry lock, and only if telemetry is not disposed: it stops, both
                // generation counters advance, lastOaidToken becomes Long.MIN_VALUE, and consent
                // becomes "no_consent". VtStopTask is then submitted, and any failure to submit is
                // ignored.
                synchronized (telemetry.lock) {
                    if (!telemetry.disposed) {
                        telemetry.stopped = true;
                        telemetry.requestGeneration++;
                        telemetry.sessionGeneration++;
                        telemetry.lastOaidToken = Long.MIN_VALUE;
                        if (telemetry.oaidFetcher != null) {
                            telemetry.oaidFetcher.reset();
                        }
                        telemetry.userBound = true;
                        telemetry.consentState = "no_consent";
                        Runnable stop = new VtStopTask(telemetry, 1);
                        if (!telemetry.disposed) {
                            try {
                                telemetry.executor.execute(stop);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
            IdentityFetcher client = host.themisClient;
            if (client != null) {
                TlsProtocolUiProvider expected = host.themisSession;
                int generation = 0;
                boolean sessionActive = false;
                synchronized (client.lock) {
                    // Clearing happens only when the client's token is the same object as
                    // host.themisSession. Both cached ids are removed with apply, which commits to
                    // disk asynchronously, and the in-memory ids are reset.
                    if (expected != null && expected == client.token) {
                        client.bound = false;
                        client.generation++;
                        client.revision++;
                        client.snapshot++;
                        // A client that is ready but not started loses its ready flag, and
                        // expectedRound advances.
                        if (client.ready && !client.started) {
                            client.ready = false;
                            client.expectedRound++;
                        }
                        client.lastMatch = null;
                        client.suppressed = false;
                        IdHolder holder = client.holder;
                        ((SharedPreferences) ((TypedComponent) holder.preferences).payload).edit().remove("themis_pre_oneid").apply();
                        holder.reset();
                        ((SharedPreferences) ((TypedComponent) holder.preferences).payload).edit().remove("themis_cached_tdid").apply();
                        holder.reset();
                        client.oneId = null;
                        client.tdid = null;
                        client.source = "none";
                        // generation is captured inside the lock, after its increment, so the
                        // posted clear task carries the new value. The task is posted and status
                        // set to pending_clear only when the client is enabled; otherwise status
                        // becomes "none".
                        generation = client.generation;
                        sessionActive = client.enabled;
                        if (sessionActive) {
                            client.status = "pending_clear";
                        } else {
                            client.status = "none";
                        }
                    }
                }
                if (sessionActive) {
                    client.post(new IdentityClearTask(
                            client,
                            generation,
                            14));
                }
            }
            host.analyticsSink.reset();
            CrashHost crashWatcher = null;
            // Under crashLock, when no crash watcher exists, pendingCrashSignals is set to -1. An
            // existing watcher is released after the lock is left.
            synchronized (host.crashLock) {
                crashWatcher = host.crashHost;
                if (crashWatcher == null) {
                    host.pendingCrashSignals = -1;
                }
            }
            if (crashWatcher != null) {
                crashWatcher.release();
            }
            AbnormalExitCollector abnormalExitCollector = host.abnormalExitCollector;
            if (abnormalExitCollector != null) {
                abnormalExitCollector.close();
            }
            HeartbeatClient heartbeatScheduler = host.heartbeatScheduler;
            if (heartbeatScheduler != null) {
                // The refresh carries elapsedRealtime taken now, a monotonic clock that is not
                // affected by wall-clock changes.
                long capturedAt = SystemClock.elapsedRealtime();
                heartbeatScheduler.enqueue(
                        new RefreshTask(
                                heartbeatScheduler,
                                capturedAt, 1));
            }
            MultiTask task = null;
            // pendingTask is read under stateMonitor. It runs directly on the main thread, or is
            // posted to mainHandler from any other thread, so it always runs on the main looper.
            synchronized (host.stateMonitor) {
                task = host.pendingTask;
            }
            if (task != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run();
                } else {
                    host.mainHandler.post(task);
                }
            }
        }
        // ConsentTask runs for both acceptance and withdrawal, carrying the stamp and the epoch
        // captured above, with ReplyFallback 2 if it cannot run.
        host.executeWithFallback(new ConsentTask(
                        host, timestamp,
                        accepted,
                        reply,
                        tdidEpoch),
                new ReplyFallback(
                        2, reply));
    }

    private void setEnabled(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawEnabled = args == null
                ? null
                : args.get("enabled");
        // enabled must be a real Boolean. Other keys in the payload are not checked.
        if (!(rawEnabled instanceof Boolean)) {
            reply.reject("\u64cd\u4f5c\u65e0\u6548");
            return;
        }
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
                return;
            }
        }
        // The change runs as EnableTask mode 2, with ReplyRejection 2 as its fallback.
        host.executeWithFallback(
                new EnableTask(
                        host, (Boolean) rawEnabled, reply, 2),
                new ReplyRejection(
                        2, reply));
    }

    private void playFeedback(Object payload, NshHostReply reply) {
        NativeBridge host = (NativeBridge) this.host;
        Map<String, Object> args = AccountCore.toStringKeyedMap(payload);
        Object rawEvent = args == null
                ? null
                : args.get("event");
        // The payload must hold exactly one key, event, with one of the three listed values.
        if (!(rawEvent instanceof String)
                || !("refresh.start".equals(rawEvent)
                || "refresh.end".equals(rawEvent)
                || "selection".equals(rawEvent))
                || args.size() != 1) {
            reply.reject("\u64cd\u4f5c\u65e0\u6548");
            return;
        }
        String event = (String) rawEvent;
        SoundEffectPlayer session;
        // The disposal check and the read of soundPlayer share one lock. With no player the call
        // resolves false.
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
                return;
            }
            session = host.soundPlayer;
        }
        if (session == null) {
            reply.resolve(false);
            return;
        }
        // 1 = played, 2 = not played, 3 = sound expected but unavailable
        int outcome = 2;
        boolean released;
        // released is read here and read again inside the later locked block, because the lock is
        // let go between the two reads while the activity is checked.
        synchronized (session.lock) {
            released = session.released;
        }
        if (!released) {
            Activity activity = (Activity) session.activityRef.get();
            // Feedback is given only for a live, focused activity. Otherwise outcome stays 2 and
            // the call resolves false.
            if (activity != null
                    && !activity.isFinishing()
                    && !activity.isDestroyed()
                    && activity.hasWindowFocus()) {
                // selection uses a CLOCK_TICK haptic on the decor view. peekDecorView does not
                // create a decor that is missing, and a refused haptic gives 2.
                if ("selection".equals(event)) {
                    Window window = activity.getWindow();
                    View decor = window == null
                            ? null
                            : window.peekDecorView();
                    outcome = decor != null
                            && decor.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                            ? 1
                            : 2;
                } else {
                    boolean ready = false;
                    boolean fallback = false;
                    int soundId = 0;
                    SoundPool pool = null;
                    // The sound id, flags and pool are copied under the lock, and playback happens
                    // outside it. refresh.start uses the start fields and refresh.end the success
                    // fields. An unloaded sound yields id 0.
                    synchronized (session.lock) {
                        if (!session.released) {
                            boolean play = "refresh.start".equals(event);
                            boolean complete = play || "refresh.end".equals(event);
                            if (complete) {
                                boolean loaded = play
                                        ? session.startLoaded
                                        : session.successLoaded;
                                fallback = play
                                        ? session.startFailed
                                        : session.successFailed;
                                soundId = loaded
                                        ? play
                                        ? session.refreshStartSoundId
                                        : session.refreshSuccessSoundId
                                        : 0;
                                pool = session.soundPool;
                                ready = true;
                            }
                        }
                    }
                    if (ready) {
                        if (pool != null && soundId != 0) {
                            AudioManager audio =
                                    (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                            // Sound plays only in normal ringer mode, so silent or vibrate gives
                            // 2. SoundPool.play returns 0 on failure, which also gives 2.
                            outcome = audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                                    && pool.play(soundId,
                                    1.0f,
                                    1.0f,
                                    1,
                                    0,
                                    1.0f)
                                    != 0
                                    ? 1
                                    : 2;
                        } else {
                            // With no playable sound, a set failure flag gives 3, which ends in a
                            // rejection. Otherwise it gives 2, which resolves false.
                            outcome = fallback ? 3 : 2;
                        }
                    }
                }
            }
        }
        // The outcome code passes through MiscUtils.checkedDecrement. Case 0 resolves true, case 2
        // rejects with a fixed message, and any other result resolves false.
        switch (MiscUtils.checkedDecrement(outcome)) {
            case 0 -> reply.resolve(true);
            case 2 -> reply.reject("\u58f0\u97f3\u6682\u4e0d\u53ef\u7528");
            default -> reply.resolve(false);
        }
    }
}
