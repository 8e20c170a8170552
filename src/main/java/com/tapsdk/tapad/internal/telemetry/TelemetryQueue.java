/*
 * Buffers telemetry events in a native queue reached through RustTelemetryBridge, saves that queue
 * to SharedPreferences, and posts its batches over HTTPS on one single-thread scheduled executor.
 * The constructor configures the bridge, which also sets deliveryDeadlineMs, then restores any
 * saved queue and asks for an immediate flush. Events enter through dispatchEvent or enqueueEvent,
 * which reduce fields to primitive JSON, hand them to the bridge, save a snapshot, request a flush
 * and arm a fallback FlushTask timer. While a sync is flagged as running, requestFlush only
 * records pending flags, and flushBatch sends batches until the bridge asks for a retry delay or
 * the queue runs empty. Failures while enqueueing or while reading a delivery outcome switch
 * enabled off.
 */
package com.tapsdk.tapad.internal.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tapsdk.tapad.internal.network.utils.HttpsConnectionFactory;
import com.tapsdk.tapad.internal.runtime.DeviceInfoUtils;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接 Rust 核心的遥测队列，负责事件入队、队列持久化和网络发送。
 */
public final class TelemetryQueue {
    /**
     * SharedPreferences file name for the main process; other processes append "__" plus their
     * sanitized process suffix.
     */
    private static final String QUEUE_PREFIX = "tapad_rust_telemetry_queue";

    /**
     * Followed by the sanitized clientId to form the key that holds the saved queue snapshot.
     */
    private static final String QUEUE_KEY_PREFIX = "queue_";
    /**
     * Passed to configure by the constructor; buildConfig raises any value below 1 to 1.
     */
    private static final int BATCH_SIZE = 20;
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final String SS_BASE64_EVENT_HASH = "bff5f677";
    private static final String OAID_KEY = "oaid";
    private static final String OAID_MANUFACTURER_KEY = "oaid_manufacturer";
    private static final String NETWORK_TYPE_KEY = "network_type";
    private static final String POST_CONTENT_TYPE = "text/plain";
    /**
     * Sent as the X-Code header value on every batch POST.
     */
    private static final String X_CODE = String.valueOf(50304005);

    public final String clientId;
    public final String deviceId;
    /**
     * Unmodifiable copy made in the constructor, so later changes to the caller's map have no
     * effect here.
     */
    public final Map commonFields;
    public final Context appContext;
    public final String queueName;
    /**
     * Flush, retry and sync tasks all run on this one thread, so network sends never overlap.
     */
    public final ScheduledExecutorService executor;
    /**
     * Once false, enqueueEvent, requestFlush, persistQueue and the flushBatch loop all return
     * early.
     */
    public volatile boolean enabled;

    /**
     * Fallback timer armed by scheduleNextDelivery and cancelled by cancelFlush; it is kept while
     * it has not finished.
     */
    public ScheduledFuture flushTask;
    /**
     * Pending ForcedFlushTask from scheduleFlush; while it is pending, scheduleNextDelivery arms
     * no FlushTask.
     */
    public ScheduledFuture retryTask;
    /**
     * Set when a flush is requested while another is running; forceFlushPending records whether
     * any such request was immediate.
     */
    public volatile boolean flushPending;
    public volatile boolean forceFlushPending;
    public volatile boolean flushing;
    /**
     * When true, requestFlush does nothing unless forcePaused is passed, and scheduleNextDelivery
     * arms no timer.
     */
    public volatile boolean paused;
    /**
     * Delay for FlushTask; taken from the bridge policy in configure and replaced by any positive
     * deadline in a delivery outcome.
     */
    public volatile long deliveryDeadlineMs;

    public TelemetryQueue(
            Context context,
            String clientId,
            String deviceId,
            HashMap commonFields,
            boolean enabled
    ) {
        List emptyList = Collections.emptyList();
        this.clientId = clientId;
        this.appContext = context.getApplicationContext();
        // getApplicationContext can return null; the given context is still used for process
        // lookup, but persistence below needs appContext.
        Context queueContext = appContext != null ? appContext : context;
        String mainPackage = DeviceInfoUtils.getPackageName(queueContext);
        String processName = DeviceInfoUtils.getProcessName(queueContext).trim();
        // 主进程使用默认队列，其他进程按进程名后缀区分队列
        String queueName;
        // Example: package "com.game" and process "com.game" give the default queue; process
        // "com.game:ads" gives "tapad_rust_telemetry_queue__ads"; "com.game:" has an empty suffix
        // and also gives the default.
        if (processName.isEmpty() || (!mainPackage.isEmpty() && processName.equals(mainPackage))) {
            queueName = QUEUE_PREFIX;
        } else {
            String suffix = stripProcessPrefix(processName);
            queueName = suffix.isEmpty() ? QUEUE_PREFIX : QUEUE_PREFIX + "__" + sanitizeName(suffix);
        }
        this.queueName = queueName;
        this.deviceId = deviceId == null ? "" : deviceId;
        this.commonFields = Collections.unmodifiableMap(new HashMap(commonFields));
        executor = Executors.newSingleThreadScheduledExecutor();

        // Configures with an empty server URL and empty event lists; a false result leaves the
        // queue disabled, so restoring and flushing are skipped.
        this.enabled = configure("", this.deviceId, BATCH_SIZE, emptyList, emptyList, this.commonFields, true);
        if (this.enabled) {
            // Holds the instance lock so persistQueue and the other synchronized methods cannot
            // write the snapshot while it is being restored.
            synchronized (this) {
                if (appContext == null) {
                    return;
                }
                SharedPreferences prefs = appContext.getSharedPreferences(queueName, Context.MODE_PRIVATE);
                String queueJson = prefs.getString(QUEUE_KEY_PREFIX + sanitizeName(clientId), "");
                if (queueJson == null || queueJson.length() == 0 || "[]".equals(queueJson)) {
                    return;
                }
                // A snapshot the bridge rejects is deleted, so the next start does not try to
                // restore it again.
                if (!RustTelemetryBridge.restoreQueue(clientId, queueJson)) {
                    prefs.edit().remove(QUEUE_KEY_PREFIX + sanitizeName(clientId)).apply();
                    return;
                }
            }
            // Called outside the lock; the restored events are sent at once instead of waiting for
            // the deadline timer.
            requestFlush(true, false);
        }
    }

    /**
     * Schedules a ForcedFlushTask after delayMs unless one is still pending. Example: with 5000
     * pending, a second call with 2000 is dropped and the first timing stands; zero or negative
     * delays are ignored.
     */
    public static void scheduleFlush(TelemetryQueue queue, long delayMs) {
        synchronized (queue) {
            if (queue.executor == null || delayMs <= 0) {
                return;
            }
            if (queue.retryTask == null || queue.retryTask.isDone()) {
                queue.retryTask = queue.executor.schedule(new ForcedFlushTask(queue), delayMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    public synchronized void cancelRetry() {
        if (retryTask != null) {
            // cancel(false) does not interrupt a retry that is already running.
            retryTask.cancel(false);
            retryTask = null;
        }
    }

    /**
     * Saves the snapshot first so the new event survives process death, then requests a
     * non-immediate flush, then arms the deadline timer as a fallback.
     */
    public void scheduleNextDelivery() {
        persistQueue();
        requestFlush(false, false);
        if (!paused) {
            synchronized (this) {
                if (executor == null || deliveryDeadlineMs <= 0) {
                    return;
                }
                // An existing timer is kept, so each new event does not push the deadline further
                // out.
                if (flushTask != null && !flushTask.isDone()) {
                    return;
                }
                if (retryTask != null && !retryTask.isDone()) {
                    return;
                }
                flushTask = executor.schedule(new FlushTask(this), deliveryDeadlineMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * synchronized so snapshot writes do not interleave; apply() commits to disk asynchronously.
     */
    public synchronized void persistQueue() {
        if (appContext == null || !enabled) {
            return;
        }
        String queueJson = RustTelemetryBridge.snapshotQueue(clientId);
        SharedPreferences.Editor editor = appContext.getSharedPreferences(queueName, Context.MODE_PRIVATE).edit();
        // An empty snapshot removes the key, which the constructor reads as nothing to restore.
        if (queueJson.length() == 0 || "[]".equals(queueJson)) {
            editor.remove(QUEUE_KEY_PREFIX + sanitizeName(clientId));
        } else {
            editor.putString(QUEUE_KEY_PREFIX + sanitizeName(clientId), queueJson);
        }
        editor.apply();
    }

    /**
     * Reads delivery_token, event_hash, fields and apply_filters from the item; transform may
     * replace the fields, or return null to skip enqueueing.
     */
    public static boolean dispatchEvent(
            TelemetryQueue queue,
            JSONObject item,
            FieldFilter transform,
            DeliveryCallback deliveryCallback
    ) {
        if (item == null) {
            return false;
        }
        String deliveryToken = item.optString("delivery_token", "");
        boolean accepted = false;
        try {
            String eventId = item.optString("event_hash", "");
            JSONObject raw = item.optJSONObject("fields");
            if (queue != null && queue.enabled && raw != null) {
                Map mapFields = jsonToMap(raw);
                if (transform != null) {
                    mapFields = transform.apply(mapFields);
                }
                if (mapFields != null) {
                    boolean applyFilter = item.optBoolean("apply_filters", false);
                    // apply_filters true passes localFilterPreApplied false and so selects
                    // RustTelemetryBridge.enqueue; false or absent selects enqueueFiltered.
                    accepted = applyFilter ? queue.enqueueEvent(eventId, mapFields, false) : queue.enqueueEvent(eventId, mapFields, true);
                    // A rejected event triggers an immediate flush request.
                    if (!accepted) {
                        queue.requestFlush(true, false);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The callback runs whenever a token is present, including when the queue is null or
        // disabled, in which case it reports false; its exceptions are swallowed.
        if (!deliveryToken.isEmpty() && deliveryCallback != null) {
            try {
                deliveryCallback.onDeliveryResult(deliveryToken, accepted);
            } catch (Throwable ignored) {
            }
        }
        return accepted;
    }

    /**
     * Returns true only when called on the main thread and the runtime accepted the runnable for
     * its worker; otherwise the runnable is not run here and false is returned.
     */
    public static boolean tryRunOnMainThread(Runnable runnable) {
        return runnable != null
                && Looper.myLooper() == Looper.getMainLooper()
                && DirichletRuntime.getInstance().postToWorker(runnable);
    }

    public boolean enqueueEvent(String eventId, Map eventFields, boolean localFilterPreApplied) {
        if (!enabled || eventId == null || eventId.length() == 0) {
            return false;
        }
        try {
            // The network type sampled at enqueue time replaces any network_type the caller
            // supplied.
            int networkType = NetworkStateMonitor.INSTANCE.networkType;
            Map fields;
            if (eventFields == null) {
                fields = new HashMap();
            } else {
                fields = new HashMap(eventFields);
            }
            // Both OAID fields are removed before the event reaches the bridge.
            fields.remove(OAID_KEY);
            fields.remove(OAID_MANUFACTURER_KEY);
            fields.put(NETWORK_TYPE_KEY, networkType);

            // Only events whose hash equals SS_BASE64_EVENT_HASH get the larger size limit for an
            // ss_base64 string.
            JSONObject json = mapToJson(fields, SS_BASE64_EVENT_HASH.equals(eventId));
            boolean enqueued = localFilterPreApplied
                    ? RustTelemetryBridge.enqueueFiltered(clientId, eventId, json.toString(), Math.max(1, 1))
                    : RustTelemetryBridge.enqueue(clientId, eventId, json.toString(), Math.max(1, 1));
            if (enqueued) {
                scheduleNextDelivery();
            }
            return enqueued;
        } catch (Throwable ignored) {
            enabled = false;
            return false;
        }
    }

    public void requestFlush(boolean immediate, boolean forcePaused) {
        if (!enabled || executor == null) {
            return;
        }
        // An immediate request cancels the deadline timer because a sync is about to be submitted.
        if (immediate) {
            cancelFlush();
        }
        synchronized (this) {
            boolean currentPaused = paused;
            if (forcePaused || !currentPaused) {
                // OR-ing keeps an immediate request from being lost: one immediate call followed
                // by a normal call while flushing leaves forceFlushPending true.
                if (flushing) {
                    flushPending = true;
                    forceFlushPending = forceFlushPending || immediate;
                    return;
                }
                flushing = true;
                flushPending = false;
                forceFlushPending = false;
            } else {
                return;
            }
        }
        // Submitted after the lock is released; flushing stays true until the sync task clears it.
        executor.execute(new DelayedSyncTask(this, immediate));
    }

    public synchronized void cancelFlush() {
        if (flushTask != null) {
            flushTask.cancel(false);
            flushTask = null;
        }
    }

    /**
     * 循环发送批次，返回下一次重试的延迟（毫秒），0 表示无需重试。
     */
    public static long flushBatch(TelemetryQueue queue, boolean autoReschedule) {
        long nextFlushDelayMs = 0;

        while (queue.enabled) {
            // autoReschedule selects the forced batch source instead of the normal one.
            String batchJson = autoReschedule
                    ? RustTelemetryBridge.nextForcedBatch(queue.clientId)
                    : RustTelemetryBridge.nextBatch(queue.clientId);

            // An empty string means no batch is ready; the delay returned is 0 or the one set by
            // the last batch.
            if (batchJson.length() == 0) {
                return nextFlushDelayMs;
            }

            RetryDecision decision = null;
            DeliveryResult delivery = null;
            HttpURLConnection conn = null;
            try {
                JSONObject batch = new JSONObject(batchJson);
                String endpoint = batch.optString("server_url", "");
                String payload = batch.optString("post_body", "");
                // Statuses given to the bridge: 0 response received, 1 other failure, 2 batch
                // without endpoint or body, 3 socket timeout.
                if (endpoint.length() == 0 || payload.length() == 0) {
                    delivery = new DeliveryResult(2, -1, "");
                } else {
                    conn = HttpsConnectionFactory.createConnection(new URL(endpoint));
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", POST_CONTENT_TYPE);
                    conn.addRequestProperty("X-Code", X_CODE);

                    OutputStream stream = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
                    writer.write(payload);
                    writer.flush();
                    writer.close();
                    stream.close();

                    // getResponseCode returns error statuses too, so a 4xx or 5xx still reports
                    // status 0 with that code.
                    int responseCode = conn.getResponseCode();
                    String responseBody = readResponse(conn);
                    delivery = new DeliveryResult(0, responseCode, responseBody);
                }
            } catch (SocketTimeoutException ignored) {
                delivery = new DeliveryResult(3, -1, "");
            } catch (Throwable ignored) {
                delivery = new DeliveryResult(1, -1, "");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                // Every branch above sets delivery, so it is never null here.
                String outcome = RustTelemetryBridge.deliveryOutcome(delivery.status, delivery.httpCode, queue.clientId, delivery.body);
                if (outcome.length() != 0) {
                    JSONObject result = new JSONObject(outcome);
                    String action = result.optString("outcome", "");
                    long delayMs = result.optLong("retry_delay_ms", 0);
                    long deadlineMs = result.optLong("delivery_deadline_ms", 0L);
                    if (deadlineMs > 0L) {
                        queue.deliveryDeadlineMs = deadlineMs;
                    }
                    // A retry with no positive delay, an unknown outcome or an unparsable result
                    // leaves decision null.
                    if ("retry".equals(action)) {
                        if (delayMs > 0) {
                            decision = new RetryDecision(delayMs);
                        }
                    } else if ("success".equals(action) || "drop".equals(action)) {
                        decision = new RetryDecision(0);
                    }
                }
            } catch (Throwable ignored) {
            }
            // Without a decision the queue is disabled and the loop stops.
            if (decision == null) {
                queue.enabled = false;
                return nextFlushDelayMs;
            }
            // Saved after each batch so the stored snapshot follows the bridge's current state.
            queue.persistQueue();
            nextFlushDelayMs = decision.delayMs;
            // Zero continues with the next batch; a positive delay stops the loop. Example: two
            // successes then retry 10000 returns 10000.
            if (nextFlushDelayMs > 0) {
                return nextFlushDelayMs;
            }
        }

        return nextFlushDelayMs;
    }

    public static String readResponse(HttpURLConnection conn) {
        InputStream stream;
        try {
            // HttpURLConnection throws from getInputStream for error statuses, so the error stream
            // is read instead.
            stream = conn.getInputStream();
        } catch (Throwable ignored) {
            stream = conn.getErrorStream();
        }
        if (stream == null) {
            return "";
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads in 1 KB chunks and decodes as UTF-8; any read failure returns an empty string.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
            return "";
        } finally {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private static String stripProcessPrefix(String processName) {
        // Example: "com.game:push" gives "push"; a name without a colon, such as "com.other", is
        // returned whole and later sanitized to "com_other".
        int separator = processName.indexOf(':');
        boolean prefixed = separator >= 0;
        if (prefixed) {
            return processName.substring(separator + 1).trim();
        }
        return processName;
    }

    public boolean configure(String serverUrl, String deviceId, int batchSize, List allowedEvent, List disableEvent, Map commonFields, boolean enabled) {
        try {
            JSONObject initConfig = buildConfig(
                    clientId,
                    serverUrl,
                    deviceId,
                    batchSize,
                    allowedEvent,
                    disableEvent,
                    commonFields,
                    enabled
            );
            // Success also needs a policy with a positive delivery_deadline_ms; otherwise the
            // thrown exception is caught and false is returned.
            boolean configured = RustTelemetryBridge.configure(initConfig.toString());
            if (configured) {
                String policyJson = RustTelemetryBridge.deliveryPolicy(clientId);
                JSONObject policy = policyJson.length() > 0 ? new JSONObject(policyJson) : null;
                long deliveryDeadlineMs = policy != null ? policy.optLong("delivery_deadline_ms", 0L) : 0L;
                if (deliveryDeadlineMs <= 0) {
                    throw new IllegalStateException("Rust delivery policy is unavailable");
                }
                this.deliveryDeadlineMs = deliveryDeadlineMs;
            }
            return configured;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static JSONObject buildConfig(String id, String serverUrl, String deviceId, int batchSize, List allowedEvent, List disableEvent, Map customFields, boolean enabled) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("enabled", enabled);
        config.put("client_id", id);
        config.put("server_url", serverUrl == null ? "" : serverUrl);
        config.put("device_id", deviceId == null ? "" : deviceId);
        config.put("batch_size", Math.max(batchSize, 1));
        // getOffset at the current instant includes daylight saving in effect; e.g. 28800000 ms
        // becomes 480 minutes.
        config.put("timezone_offset_minutes", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);

        JSONArray allowedArray = new JSONArray();
        // Null and blank names are skipped and the rest trimmed, so " a " becomes "a"; a null list
        // gives an empty array.
        if (allowedEvent != null) {
            Iterator<String> iterator = allowedEvent.iterator();
            while (iterator.hasNext()) {
                String event = iterator.next();
                if (event != null && event.trim().length() > 0) {
                    allowedArray.put(event.trim());
                }
            }
        }
        config.put("allowed_events", allowedArray);

        JSONArray disabledArray = new JSONArray();
        if (disableEvent != null) {
            Iterator<String> iterator2 = disableEvent.iterator();
            while (iterator2.hasNext()) {
                String event = iterator2.next();
                if (event != null && event.trim().length() > 0) {
                    disabledArray.put(event.trim());
                }
            }
        }
        config.put("blocked_events", disabledArray);

        // Common fields follow the normal mapToJson limits, with no ss_base64 exception.
        config.put("common_fields", mapToJson(customFields, false));
        return config;
    }

    public static HashMap jsonToMap(JSONObject json) {
        HashMap<String, Object> result = new HashMap<>();
        Iterator<String> keyIter = json.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            Object value = json.opt(key);
            // Keys holding JSON null are dropped; nested objects and arrays are kept here but
            // later dropped by mapToJson.
            if (value != null && value != JSONObject.NULL) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Example: "a.b:c" becomes "a_b_c"; an empty value becomes "default".
     */
    public static String sanitizeName(String value) {
        if (value.length() == 0) {
            return "default";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            boolean leave = (current >= 'a' && current <= 'z')
                    || (current >= 'A' && current <= 'Z')
                    || (current >= '0' && current <= '9')
                    || current == '_'
                    || current == '-';
            builder.append(leave ? current : '_');
        }
        return builder.toString();
    }

    /**
     * 转换为 JSON：字符串截断到 4096 字符，仅保留基本类型；
     * hasSsBase64 为 true 时 ss_base64 字段放宽到 2097152 字符。
     */
    public static JSONObject mapToJson(Map map, boolean hasSsBase64) {
        JSONObject result = new JSONObject();
        if (map == null || map.isEmpty()) {
            return result;
        }
        Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> entry = iterator.next();
            String key = (String) entry.getKey();
            if (key != null && key.trim().length() != 0) {
                Object value = entry.getValue();
                // An ss_base64 string over the limit is dropped, not truncated; when hasSsBase64
                // is false it is truncated to 4096 like any other string.
                if (hasSsBase64 && "ss_base64".equals(key) && (value instanceof String)) {
                    String text = (String) value;
                    if (text.length() > 2097152) {
                        value = null;
                    }
                } else {
                    if (value == null || value == JSONObject.NULL) {
                        value = null;
                    } else if (value instanceof String) {
                        String text2 = (String) value;
                        if (text2.length() > 4096) {
                            int end = 4096;
                            // 避免截断代理对
                            if (Character.isHighSurrogate(text2.charAt(4095))) {
                                end = 4095;
                            }
                            char[] buffer = new char[end];
                            text2.getChars(0, end, buffer, 0);
                            value = new String(buffer);
                        }
                    } else if (!(value instanceof Boolean)
                            && !(value instanceof Integer)
                            && !(value instanceof Long)
                            && !(value instanceof Double)) {
                        value = null;
                    }
                }
                if (value != null) {
                    try {
                        // JSONObject.put throws for NaN or infinite doubles; such entries are
                        // skipped.
                        result.put(key, value);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return result;
    }
}
