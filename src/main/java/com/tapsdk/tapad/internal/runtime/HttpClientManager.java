/*
 * Runs HTTP requests over OkHttp and returns their results to the runtime on the main thread.
 * enqueue builds a Request from the URL, method code, header JSON and body. A positive requestId
 * runs on the primary client and is tracked in inFlightCalls under lock, where a newer call with
 * the same id cancels and replaces the older one. Any other id runs untracked on fallbackClient.
 * Errors go through reportError, which posts dispatchResponse to the main Handler; that method
 * calls the sink's runtime and fills response and dispatch timings into CallMetrics. rotateClient
 * and closeClient swap out and drain connection pools, and shutdown cancels everything while
 * keeping the instance usable.
 */
package com.tapsdk.tapad.internal.runtime;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * 原生 HTTP 请求管理器。
 *
 * <p>职责边界：
 * <ul>
 *   <li>维护主客户端与无请求标识时使用的客户端。</li>
 *   <li>维护 requestId -> call 的进行中请求表，同一 requestId 的旧请求会被取消替换。</li>
 *   <li>执行请求、采集耗时、分类错误并把结果投递回桥接层。</li>
 * </ul>
 */
public final class HttpClientManager {

    /**
     * Error codes are sent as errorType to dispatchHttpResponse; classifyError yields 1 to 5, and
     * enqueue uses 6 for a bad URL or an unsupported method.
     */
    private static final int ERROR_GENERIC = 1;
    private static final int ERROR_TIMEOUT = 2;
    private static final int ERROR_DNS = 3;
    private static final int ERROR_SSL = 4;
    private static final int ERROR_CANCELLED = 5;
    private static final int ERROR_FATAL = 6;

    /**
     * Used for POST bodies when the header JSON has no usable Content-Type.
     */
    private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public static volatile HttpClientManager instance;

    /**
     * Guards the remove, rotate and put sequence in enqueue and the snapshot in shutdown, so two
     * enqueues with the same id cannot both stay registered.
     */
    public final Object lock = new Object();

    /** 主客户端：带 requestId 的请求使用。 */
    public volatile OkHttpClient client;

    /** 回退客户端：requestId <= 0 的请求使用。 */
    public final OkHttpClient fallbackClient;

    /** 响应分发接收器。 */
    public ResponseDispatcher responseSink;

    /** 主线程 Handler，用于跨线程回调调度。 */
    public final Handler mainHandler;

    /** requestId -> 进行中调用上下文。 */
    public final ConcurrentHashMap<Integer, CallContext> inFlightCalls = new ConcurrentHashMap<>();

    public HttpClientManager() {
        // Bound to the main looper, so dispatchResponse runs on the main thread whichever OkHttp
        // thread reported the error.
        mainHandler = new Handler(Looper.getMainLooper());

        // 主客户端：独立连接池与超时设置。
        OkHttpClient.Builder primary = new OkHttpClient.Builder();
        // Keeps at most 5 idle connections, each for up to 5 minutes.
        primary.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
        // newBuilder copies this factory, so the fallback client and every rotated client report
        // events the same way.
        primary.eventListenerFactory(new HandlerFactory());
        primary.connectTimeout(12L, TimeUnit.SECONDS);
        primary.readTimeout(25L, TimeUnit.SECONDS);
        primary.writeTimeout(25L, TimeUnit.SECONDS);
        // With retries and redirects off, a connection failure surfaces directly, and a 3xx
        // response is returned as it is instead of being followed.
        primary.retryOnConnectionFailure(false);
        primary.followRedirects(false);
        primary.followSslRedirects(false);
        client = primary.build();

        // 回退客户端：基于主客户端配置，使用独立连接池并加入 35 秒超时拦截器。
        OkHttpClient.Builder fallback = client.newBuilder();
        // A separate pool means evicting the primary's pool leaves fallback connections alone;
        // connect, read and write timeouts are inherited from the primary.
        fallback.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
        fallback.interceptors().add(new TimeoutInterceptor(35L, TimeUnit.SECONDS));
        // Unlike the primary client, the fallback client retries and follows redirects.
        fallback.retryOnConnectionFailure(true);
        fallback.followRedirects(true);
        fallback.followSslRedirects(true);
        fallbackClient = fallback.build();
    }

    /**
     * 提交一次 HTTP 请求。
     *
     * @param requestId     请求标识；大于 0 时参与取消替换机制
     * @param url           目标地址
     * @param headersJson   请求头 JSON
     * @param body          请求体
     * @param methodId      请求方法编码；仅支持 0 和 1（POST）
     * @param cancelPrevious 透传给请求回调的标志
     */
    public void enqueue(int requestId, String url, String headersJson, byte[] body, int methodId, boolean cancelPrevious) {
        // Created before URL parsing so that even a malformed URL is reported with metrics
        // attached.
        CallMetrics metrics = new CallMetrics(requestId, url);

        Request.Builder builder;
        try {
            // Request.Builder.url throws IllegalArgumentException on a malformed URL; this is
            // reported as ERROR_FATAL with status 0, and reportError drops it if requestId <= 0.
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            reportError(
                requestId,
                ERROR_FATAL,
                0,
                "",
                new byte[0],
                metrics,
                e.getMessage()
            );
            return;
        }
        // Keyed by Object.class, so the metrics can be read back from the Request with
        // request.tag(Object.class).
        builder.tag(Object.class, metrics);

        // Method code 0 sends GET and 1 sends POST; any other code aborts before a call is
        // created.
        switch (methodId) {
            case 0:
                builder.get();
                break;

            case 1:
                String contentType = null;
                // The header key is matched case-insensitively and the first match wins; a JSON
                // parse error leaves contentType null.
                if (headersJson != null && !headersJson.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(headersJson);
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            if (key.equalsIgnoreCase("Content-Type")) {
                                contentType = json.optString(key, null);
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                        // 请求头 JSON 解析失败不阻断请求，后续会按默认媒体类型发送。
                    }
                }
                // MediaType.parse returns null for a malformed value, in which case the body
                // carries no media type of its own.
                MediaType mediaType = contentType != null && !contentType.isEmpty()
                    ? MediaType.parse(contentType)
                    : DEFAULT_MEDIA_TYPE;
                // A null body is sent as an empty POST body.
                byte[] bodyBytes = body != null ? body : new byte[0];
                builder.post(RequestBody.create(mediaType, bodyBytes));
                break;

            default:
                // Nothing is sent for an unsupported method; untracked ids or a missing sink get
                // no report at all.
                if (requestId > 0 && responseSink != null) {
                    reportError(requestId, ERROR_FATAL, 0, "", new byte[0], metrics,
                        "Unsupported HTTP method: " + methodId);
                }
                return;
        }

        // The header JSON is parsed again here and every key is added, Content-Type included; if a
        // value fails partway, headers added before it stay and the request still goes out.
        if (headersJson != null && !headersJson.isEmpty()) {
            try {
                JSONObject headers = new JSONObject(headersJson);
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.addHeader(key, headers.getString(key));
                }
            } catch (Exception e) {
                // headers parse failure – continue without custom headers
            }
        }

        Request request = builder.build();
        // Set just before scheduling; RequestTimingListener.callStart measures queueMs from this
        // point.
        metrics.requestStartNanos = System.nanoTime();

        CallContext ctx;
        CallContext replaced = null;
        Call executableCall;
        OkHttpClient ownerToClose;

        if (requestId > 0) {
            synchronized (lock) {
                replaced = inFlightCalls.remove(requestId);
                // A replaced call that ran on the current client triggers a rotation, so the new
                // call below runs on a fresh pool and the old client is returned for closing.
                ownerToClose = replaced != null ? rotateClient(replaced.callback) : null;
                OkHttpClient currentClient = client;
                executableCall = currentClient.newCall(request);
                ctx = new CallContext(executableCall, currentClient, metrics);
                inFlightCalls.put(requestId, ctx);
            }
        } else {
            // Ids <= 0 are never put in inFlightCalls, so they cannot be superseded and have no
            // context.
            executableCall = fallbackClient.newCall(request);
            ownerToClose = null;
            ctx = null;
        }

        // Reporting, cancelling and pool eviction happen outside the lock; the old call's metrics
        // are reported before it is cancelled.
        if (replaced != null) {
            replaced.metrics.report("superseded_callback_token");
            ((Call) replaced.call).cancel();
            closeClient(replaced.callback);
        }

        if (ownerToClose != null) {
            closeClient(ownerToClose);
        }

        executableCall.enqueue(new RequestCallback(this, request, requestId, ctx, metrics, cancelPrevious));
    }

    /** 若传入的是当前主客户端，则用新连接池重建主客户端并返回旧客户端；否则返回 null。 */
    public OkHttpClient rotateClient(OkHttpClient stalledCallback) {
        // Rotates only the current client; a client that was already rotated out gives null, so
        // nothing is closed twice through this path.
        if (stalledCallback == null || stalledCallback != client) {
            return null;
        }

        OkHttpClient safeClient = client;

        OkHttpClient.Builder replacement = safeClient.newBuilder();
        replacement.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));

        // newBuilder shares the old client's dispatcher and settings, so only the connection pool
        // is new; later calls use the new client while calls still running keep the old one.
        client = replacement.build();
        return safeClient;
    }

    /** 投递错误结果并记录指标。 */
    public void reportError(int requestId, int errorType, int statusCode, String responseUrl,
                     byte[] responseBody, CallMetrics metrics, String baseError) {
        ResponseDispatcher sink = responseSink;
        // Errors for untracked ids, or errors raised before a sink is set, are dropped silently.
        if (requestId <= 0 || sink == null) return;
        final byte[] payload = responseBody != null ? responseBody : new byte[0];
        // Taken before the post, so responseMs in dispatchResponse measures how long the task
        // waited in the main-thread queue.
        long responseStartNanos = System.nanoTime();
        mainHandler.post(() -> dispatchResponse(metrics, responseStartNanos, sink, requestId, errorType,
            statusCode, responseUrl, payload, baseError));
    }

    /** 在主线程把结果交给桥接层，并记录排队与分发耗时。 */
    public static void dispatchResponse(CallMetrics metrics, long responseStartNanos, ResponseDispatcher sink,
                                        int requestId, int errorType, int statusCode, String responseUrl,
                                        byte[] payload, String baseError) {
        long postedNanos = System.nanoTime();
        // For example, a post at t=100,000,000 ns that runs at t=104,000,000 ns gives responseMs
        // 4.
        metrics.responseMs = elapsedMillis(responseStartNanos, postedNanos);
        // A null URL is passed to the runtime as an empty string.
        String dispatchUrl = responseUrl != null ? responseUrl : "";
        sink.runtime.dispatchHttpResponse(
            requestId, errorType, statusCode, dispatchUrl, payload);
        // dispatchMs covers only the synchronous dispatchHttpResponse call.
        metrics.dispatchMs = elapsedMillis(postedNanos, System.nanoTime());
        int payloadLength = payload.length;
        metrics.report(baseError);
    }

    /** 关闭旧客户端资源，主客户端不关闭。 */
    public void closeClient(OkHttpClient target) {
        // The current primary client is never drained here, so closing a context that still runs
        // on it does nothing.
        if (target != null && target != client) {
            target.connectionPool().evictAll();
        }
    }

    /** 计算请求错误类型。 */
    public static int classifyError(IOException e, boolean cancelledByToken) {
        // A token cancellation wins over whatever exception caused it.
        if (cancelledByToken) {
            return ERROR_CANCELLED;
        }

        // Walks the cause chain and the first matching link decides: for example, an IOException
        // whose cause is an UnknownHostException gives ERROR_DNS. An InterruptedIOException counts
        // as a timeout only if its message contains "timeout".
        Throwable current = e;
        while (current != null) {
            if (current instanceof SocketTimeoutException) {
                return ERROR_TIMEOUT;
            }
            if (current instanceof InterruptedIOException) {
                String message = current.getMessage();
                if (message != null && message.toLowerCase(Locale.US).contains("timeout")) {
                    return ERROR_TIMEOUT;
                }
            }
            if (current instanceof UnknownHostException) {
                return ERROR_DNS;
            }
            if (current instanceof SSLException) {
                return ERROR_SSL;
            }
            current = current.getCause();
        }
        return ERROR_GENERIC;
    }

    /** 清理所有 in-flight 请求与连接池，不销毁单例。 */
    public void shutdown() {
        ArrayList<CallContext> pending;
        // Snapshots and clears the map under the lock; cancelling then happens outside it.
        synchronized (lock) {
            pending = new ArrayList<>(inFlightCalls.values());
            inFlightCalls.clear();
        }

        for (CallContext ctx : pending) {
            if (ctx == null) continue;
            ctx.metrics.report("client_shutdown");
            ((Call) ctx.call).cancel();
            closeClient(ctx.callback);
        }

        // The primary, the fallback and the rotated clients all come from one builder chain, so
        // both calls reach the same shared dispatcher, and untracked fallback calls are cancelled
        // as well.
        client.dispatcher().cancelAll();
        fallbackClient.dispatcher().cancelAll();

        // Only idle connections are evicted; the clients are not rebuilt, so later enqueue calls
        // still work.
        client.connectionPool().evictAll();
        fallbackClient.connectionPool().evictAll();
    }

    /** 计算耗时并转为毫秒；时间缺失返回 -1。 */
    public static long elapsedMillis(long startNanos, long endNanos) {
        // A zero start or end means the phase never happened; for example, a start of 1,000,000 ns
        // and an end of 3,700,000 ns give 2 ms, because the value is truncated.
        if (startNanos <= 0 || endNanos <= 0 || endNanos < startNanos) {
            return -1;
        }
        return TimeUnit.NANOSECONDS.toMillis(endNanos - startNanos);
    }

    /** 耗时日志入口：仅做字符串转换，不输出。 */
    public static void logNanos(long nanos) {
        if (nanos >= 0) {
            Long.toString(nanos);
        }
    }
}
