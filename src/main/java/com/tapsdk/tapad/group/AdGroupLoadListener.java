/*
 * Turns a load command from the runtime into adapter loaders and starts a native scheduler over
 * them, ending the session on every failure path. onResult parses the command into a LoadPlan and
 * stores it and its request id on the shared AdGroupSession. It then builds one loader per route
 * from a class name made of the network and ad type, asks the runtime (command 105) for a
 * scheduler blob bound to the route keys, creates a scheduler handle and starts one AdLoadTask per
 * loader. Runtime failures arrive through onError and onFailure and map to no-fill or
 * adapter-error codes.
 */
package com.tapsdk.tapad.group;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tapsdk.tapad.group.config.AdapterDescriptor;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.internal.observability.TelemetryReporter;
import com.tapsdk.tapad.internal.runtime.ApiResult;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.runtime.MediationResultCallback;

// 实现 Rust 广告链路回调，按 Rust 下发的加载命令触发 adapter 加载。
public final class AdGroupLoadListener implements MediationResultCallback {
    /**
     * Shared with the tasks and dispatcher built below; this listener writes pendingPlan,
     * requestId and schedulerHandle on it.
     */
    public final AdGroupSession session;

    public AdGroupLoadListener(AdGroupSession session) {
        this.session = session;
    }

    @Override
    public final void onResult(JSONObject command) {
        AdGroupSession s = session;
        if (s.finished.get()) {
            // 本轮请求已结束，直接释放该命令。
            RuntimeBridge.failRequest(command.optString("request_id", ""));
            return;
        }

        LoadPlan plan = AdapterHelper.parseLoadResponse(command, s.adRequest.spaceId);
        if (plan == null) {
            // 无法解析的命令按协议错误结束。
            RuntimeBridge.failRequest(command.optString("request_id", ""));
            s.reportFailure(200001, "invalid Rust load command", false);
            return;
        }
        // Storing the plan lets finish release its request later, through completeRequest or
        // failRequest, even when a step below returns early.
        s.pendingPlan = plan;
        s.requestId = plan.requestId;
        List<AdRouteEntry> routes = plan.routes;

        // The session holds the context weakly; if it was collected, telemetry fact 64 is queued
        // and the session fails with 200001.
        Context ctx = s.context.get();
        if (ctx == null) {
            reportAdapterContextLost(s);
            return;
        }

        List<AdLoaderHolder> loaders;
        if (routes != null && !routes.isEmpty()) {
            ArrayList<AdLoaderHolder> created = new ArrayList<>(routes.size());
            loaders = created;
            for (AdRouteEntry route : routes) {
                AdNetworkType network = route.network;
                AdapterDescriptor descriptor = AdapterRegistry.getDescriptor(network);
                String typeName;
                // Maps AdType by ordinal to the class-name suffix; ordinal 0 or any other value
                // gives an empty suffix.
                switch (s.adType.ordinal()) {
                    case 1:
                        typeName = "Banner";
                        break;
                    case 2:
                        typeName = "RewardedAd";
                        break;
                    case 3:
                        typeName = "SplashAd";
                        break;
                    case 4:
                        typeName = "InterstitialAd";
                        break;
                    case 5:
                        typeName = "NativeFeedAd";
                        break;
                    case 6:
                        typeName = "ExpressFeedAd";
                        break;
                    default:
                        typeName = "";
                        break;
                }
                // Example: package "com.x", network name "Foo" and ordinal 2 give
                // "com.x.TapFooRewardedAdLoader"; a missing descriptor leaves the name starting
                // with ".Tap".
                String loaderClassName = (descriptor == null ? "" : descriptor.packageName)
                        + ".Tap" + network.getName() + typeName + "Loader";
                // A route whose loader cannot be created is skipped after queuing telemetry fact 5
                // with error 3006 and its route key; the other routes still load.
                try {
                    created.add(new AdLoaderHolder(route, AdapterHelper.loadAdapter(s.adType, loaderClassName)));
                } catch (Exception e) {
                    HashMap params = AdapterHelper.buildRequestParams(s.requestId, s.adRequest, route.adType);
                    params.put("__d_route_key", route.routeKey);
                    AdapterHelper.putErrorInfo(params, 3006, e.getMessage());
                    TelemetryReporter.enqueueFact(5, params);
                } catch (LinkageError e) {
                    HashMap params = AdapterHelper.buildRequestParams(s.requestId, s.adRequest, route.adType);
                    params.put("__d_route_key", route.routeKey);
                    AdapterHelper.putErrorInfo(params, 3006, e.getMessage());
                    TelemetryReporter.enqueueFact(5, params);
                }
            }
        } else {
            loaders = Collections.emptyList();
        }

        // If every route failed to load, loaders is empty and the session ends below as no fill
        // (200002).
        if (!loaders.isEmpty()) {
            ArrayList<Integer> routeKeys = new ArrayList<>(loaders.size());
            for (AdLoaderHolder holder : loaders) {
                int routeKey = holder.route.routeKey;
                // Every route key must be positive; one bad key fails the whole request before any
                // scheduler exists.
                if (routeKey <= 0) {
                    s.reportFailure(200001, s.requestId + ", invalid adapter route", false);
                    return;
                }
                routeKeys.add(Integer.valueOf(routeKey));
            }

            // A zero-length blob stands for every binding failure, since fetchSchedulerBlob
            // returns an empty array instead of throwing.
            byte[] schedulerBlob = fetchSchedulerBlob(s.requestId, routeKeys);
            if (schedulerBlob.length == 0) {
                s.reportFailure(200001,
                        s.requestId + ", Rust 调度计划绑定失败", false);
                return;
            }
            long schedHandle = SchedulerNativeBridge.create(schedulerBlob);
            if (schedHandle == 0L) {
                s.reportFailure(200001,
                        s.requestId + ", Rust 调度初始化失败", false);
                return;
            }
            // Stored before the tasks start so that finish destroys the native scheduler on any
            // later success or failure, including a failed start below.
            s.schedulerHandle = schedHandle;

            List<AdLoadTask> tasks = new ArrayList<>(loaders.size());
            for (AdLoaderHolder holder : loaders) {
                tasks.add(new AdLoadTask(schedHandle, ctx, holder, s.adRequest, plan, s));
            }

            SessionCallback dispatcher = new SessionCallback(s);
            if (!submitSchedulerStart(schedHandle, tasks, dispatcher)) {
                s.reportFailure(200001,
                        s.requestId + ", Rust 调度启动失败", false);
            }
            return;
        }

        // 没有可执行 route，按无填充结束本轮请求。
        s.reportFailure(200002,
                s.requestId + ", 无可执行代码位", false);
    }

    private void reportAdapterContextLost(AdGroupSession s) {
        HashMap params = AdapterHelper.buildRequestParams(s.requestId, s.adRequest, s.adType);
        AdapterHelper.putErrorInfo(params, -1, "context 已被回收，无法继续加载广告");
        TelemetryReporter.enqueueFact(64, params);
        // reportFailure 会统一 finish 并通知 listener。
        s.reportFailure(200001, "adapter context unavailable", false);
    }


    @Override
    public final void onError(int logicalErrorCode, String message) {
        handleFailure(logicalErrorCode, message, null);
    }

    @Override
    public final void onFailure(int logicalErrorCode, String message, JSONObject body) {
        handleFailure(logicalErrorCode, message, body);
    }

    /**
     * A request_id in the failure body replaces the session's id so the report names that request;
     * without the key the current id stays.
     */
    public final void handleFailure(int logicalErrorCode, String message, JSONObject body) {
        if (body != null) {
            session.requestId = body.optString("request_id", session.requestId);
        }
        // -9658 表示无填充，其余均按 adapter 错误处理。
        int code = logicalErrorCode == -9658 ? 200002 : 200001;
        // Example: code -9658 with message "m" gives 200002 and "无填充广告 (-9658,m)"; code 7 gives
        // 200001 and "<requestId>,7,m".
        String combinedMessage = code == 200002
                ? "无填充广告 (" + logicalErrorCode + "," + message + ")"
                : session.requestId + "," + logicalErrorCode + "," + message;
        session.reportFailure(code, combinedMessage, false);
    }

    /**
     * Asks the runtime with command 105 for scheduler facts bound to these route keys; a null or
     * empty id, no keys, a non-positive key, an unsuccessful result, a missing field or any
     * throwable all yield an empty array.
     */
    private static byte[] fetchSchedulerBlob(String requestId, List<Integer> routeKeys) {
        if (requestId == null || requestId.isEmpty() || routeKeys.isEmpty()) {
            return new byte[0];
        }
        try {
            JSONArray keys = new JSONArray();
            for (Integer key : routeKeys) {
                if (key == null || key <= 0) return new byte[0];
                keys.put(key);
            }
            JSONObject request = new JSONObject()
                    .put("request_id", requestId)
                    .put("bound_route_keys", keys);
            ApiResult result = RuntimeBridge.invoke(RuntimeBridge.getHandle(), request, 105);
            if (!result.isSuccess()) return new byte[0];

            String b64 = result.data.optString("scheduler_facts", "");
            if (b64.isEmpty()) return new byte[0];
            // Turns '-' into '/' and decodes without padding or line wraps.
            return Base64.decode(b64.replace('-', '/'), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Throwable t) {
            return new byte[0];
        }
    }

    /**
     * Refuses a zero handle, an empty task list or more than 256 tasks, then hands an unmodifiable
     * copy to a SchedulerRun; a run that is not ready stops here, otherwise the result of
     * SchedulerNativeBridge.start is returned.
     */
    private static boolean submitSchedulerStart(long schedulerHandle, List<AdLoadTask> tasks, SessionCallback callback) {
        if (schedulerHandle == 0L || tasks.isEmpty() || tasks.size() > 256) return false;
        List<AdLoadTask> frozen;
        try {
            frozen = Collections.unmodifiableList(new ArrayList<>(tasks));
        } catch (Throwable t) {
            return false;
        }
        SchedulerRun run = new SchedulerRun(schedulerHandle, frozen, callback);
        if (!run.ready) return false;
        return SchedulerNativeBridge.start(new SchedulerStartTask(schedulerHandle, run));
    }
}
