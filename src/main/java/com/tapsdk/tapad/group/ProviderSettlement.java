/*
 * Closes out the provider load attempts of one ad request in a single pass. settle snapshots and
 * clears the attempts under the lock, sends a settlement notice for each attempt that was aborted
 * or not loaded, and passes the loaded ones to the bridge. Each bridge result for a known attempt
 * goes to the consumer as a NoticeDispatchTask. deliverNotice handles one such notice through
 * ProviderNoticeTrace, and all outcomes leave through the shared sender.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MultiSourceAdapter;
import unnamed.NoticeDispatchTask;
import unnamed.NoticeForwardTask;
import unnamed.NoticeResultCallback;

public final class ProviderSettlement {

    /**
     * Keyed by attempt id. Insertion order is kept, so notices and the bridge list follow the
     * order in which attempts were added.
     */
    public final Map<Long, ProviderAttempt> attempts = new LinkedHashMap<>();
    public final Set<ProviderAttempt> pendingRoutes = new HashSet<>();
    public final BridgeClient bridge;
    public final AdapterConsumer consumer;
    public final NoticeSender sender;
    /**
     * Set by the first settle call and not reset in this class, so every later settle returns at
     * once.
     */
    public boolean settled;
    public boolean secureMode;

    public ProviderSettlement() {
        this.bridge = new MultiSourceAdapter(0x11);
        this.consumer = new MultiSourceAdapter(0x14);
        this.sender = new MultiSourceAdapter(0x12);
    }

    /**
     * State is copied and cleared under the lock even when report is false, so a non-reporting
     * settle still discards all attempts. The reporting work then runs on the snapshot outside the
     * lock.
     */
    public void settle(String adRequestId, boolean report) {
        Map<Long, ProviderAttempt> snapshot;
        boolean secure;
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            snapshot = new LinkedHashMap<>(attempts);
            attempts.clear();
            pendingRoutes.clear();
            secure = secureMode;
        }
        if (!report || snapshot.isEmpty()) {
            return;
        }
        try {
            JSONArray loaded = new JSONArray();
            for (Map.Entry<Long, ProviderAttempt> entry : snapshot.entrySet()) {
                ProviderAttempt attempt = entry.getValue();
                if (!attempt.aborted && attempt.loaded) {
                    loaded.put(new JSONObject().put("attempt_id", entry.getKey()).put("route_key", attempt.routeKey));
                    continue;
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("ad_request_id", adRequestId);
                fields.put("attempt_id", entry.getKey());
                fields.put("__d_route_key", attempt.routeKey);
                sendSettlementNotice(attempt.aborted ? "provider_load_aborted" : "provider_load_pending", fields);
            }
            // A null result means the bridge could not be reached. Every attempt in the snapshot,
            // loaded or not, then gets a bridge_unavailable notice.
            JSONArray results = bridge.settle(adRequestId, loaded, secure);
            if (results == null) {
                for (Map.Entry<Long, ProviderAttempt> entry : snapshot.entrySet()) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("ad_request_id", adRequestId);
                    fields.put("attempt_id", entry.getKey());
                    fields.put("__d_route_key", entry.getValue().routeKey);
                    sendSettlementNotice("bridge_unavailable", fields);
                }
                return;
            }
            // If a result lacks attempt_id, route_key, provider_notice or fields, a JSONException
            // is thrown and swallowed by the outer catch, and all later results are dropped.
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                ProviderAttempt attempt = snapshot.get(result.getLong("attempt_id"));
                // Skips results that name an unknown attempt id or whose route key differs from
                // the one in the snapshot.
                if (attempt == null || attempt.routeKey != result.getInt("route_key")) {
                    continue;
                }
                JSONObject noticeJson = result.getJSONObject("provider_notice");
                Map<String, Object> notice = new LinkedHashMap<>();
                Iterator<String> noticeKeys = noticeJson.keys();
                while (noticeKeys.hasNext()) {
                    String key = noticeKeys.next();
                    notice.put(key, noticeJson.opt(key));
                }
                JSONObject fieldsJson = result.getJSONObject("fields");
                Map<String, Object> fields = new LinkedHashMap<>();
                Iterator<String> fieldKeys = fieldsJson.keys();
                while (fieldKeys.hasNext()) {
                    String key = fieldKeys.next();
                    fields.put(key, fieldsJson.opt(key));
                }
                // If the consumer throws, this attempt gets bridge_unavailable; if that path
                // throws as well, the remaining results are abandoned.
                try {
                    consumer.accept(new NoticeDispatchTask(this, attempt, notice, fields, 0x12));
                } catch (Throwable t) {
                    try {
                        sendSettlementNotice("bridge_unavailable", fields);
                    } catch (Throwable ignored) {
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Aborted attempts are not captured. If the capture throws, adapter_exception is sent;
     * otherwise adapter_returned is sent once capture returns.
     */
    public void deliverNotice(ProviderAttempt attempt, Map<String, Object> notice, Map<String, Object> fields) {
        if (attempt.aborted) {
            sendSettlementNotice("provider_load_aborted", fields);
            return;
        }
        try {
            ProviderNoticeTrace.capture(new NoticeForwardTask(0x2, attempt, notice),
                    new NoticeResultCallback(0x8, this, fields));
            sendSettlementNotice("adapter_returned", fields);
        } catch (Throwable t) {
            sendSettlementNotice("adapter_exception", fields);
        }
    }

    public void onNoticeReady(ProviderAttempt attempt, Map<String, Object> notice, Map<String, Object> fields) {
        deliverNotice(attempt, notice, fields);
    }

    public static void sendNotice(ProviderAttempt attempt, Map<String, Object> plain) {
        attempt.noticeHandler.accept(plain);
    }

    public void sendWinNotice(Map<String, Object> request, String noticeJson) {
        if (noticeJson == null) {
            return;
        }

        // Works on a copy and removes every key starting with notice_, so settlement markers such
        // as notice_phase do not reach a win notice. A null noticeJson sends nothing.
        Map<String, Object> winNotice = new LinkedHashMap<>(request);
        Iterator<String> it = winNotice.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith("notice_")) {
                it.remove();
            }
        }
        winNotice.put("is_win", 1);
        winNotice.put("provider_params", noticeJson);
        try {
            sender.send(0x18, winNotice);
        } catch (Throwable ignored) {
        }
    }

    public void sendSettlementNotice(String reason, Map<String, Object> request) {
        // Copies the map so the caller's map is left unchanged, and ignores any exception from the
        // sender.
        Map<String, Object> notice = new LinkedHashMap<>(request);
        notice.put("notice_phase", "settlement");
        notice.put("notice_win", Boolean.FALSE);
        notice.put("notice_reason", reason);
        try {
            sender.send(0x50, notice);
        } catch (Throwable ignored) {
        }
    }
}
