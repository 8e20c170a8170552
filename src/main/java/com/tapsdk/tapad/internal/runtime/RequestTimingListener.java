/*
 * Records how long each phase of one OkHttp call takes, in a single CallMetrics. Each start event
 * stores System.nanoTime() in a start field, and the matching end or failure event turns it into
 * milliseconds through HttpClientManager.elapsedMillis. That method yields -1 when a start was
 * never recorded, for example dnsMs on a pooled connection. callStart measures queue time from the
 * requestStartNanos that enqueue already set on the same metrics object. waitMs is derived from
 * whichever request write finished last.
 */
package com.tapsdk.tapad.internal.runtime;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Request;

import okhttp3.EventListener;
import okhttp3.Call;
import okhttp3.Handshake;
import okhttp3.Response;
import okhttp3.Connection;
import okhttp3.Protocol;

/**
 * OkHttp EventListener，负责把各客户端阶段耗时归档到 CallMetrics。
 */
public final class RequestTimingListener extends EventListener {
    /**
     * Written from OkHttp's threads while the call runs; HttpClientManager reads it later when
     * reporting.
     */
    public final CallMetrics metrics;

    public RequestTimingListener(CallMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public void callStart(Call call) {
        metrics.callStartNanos = System.nanoTime();
        // Yields -1 if requestStartNanos was never set.
        metrics.queueMs = HttpClientManager.elapsedMillis(metrics.requestStartNanos, metrics.callStartNanos);
    }

    @Override
    public void callEnd(Call call) {
        // callMs is written on success here and on failure below, so it holds the duration of
        // whichever outcome came last.
        metrics.callMs = HttpClientManager.elapsedMillis(metrics.callStartNanos, System.nanoTime());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        metrics.callMs = HttpClientManager.elapsedMillis(metrics.callStartNanos, System.nanoTime());
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        metrics.dnsStartNanos = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List inetAddressList) {
        // Never fires for a reused pooled connection, so dnsMs stays unset in that case.
        metrics.dnsMs = HttpClientManager.elapsedMillis(metrics.dnsStartNanos, System.nanoTime());
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        metrics.connectStartNanos = System.nanoTime();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed attempt and a successful one write the same field; on a route retry the next
        // connectStart resets the start, so the last attempt's time is kept.
        metrics.connectMs = HttpClientManager.elapsedMillis(metrics.connectStartNanos, System.nanoTime());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        metrics.connectMs = HttpClientManager.elapsedMillis(metrics.connectStartNanos, System.nanoTime());
    }

    @Override
    public void secureConnectStart(Call call) {
        metrics.secureConnectStartNanos = System.nanoTime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        // Fires only for TLS connections; plain HTTP leaves secureConnectMs unset.
        metrics.secureConnectMs = HttpClientManager.elapsedMillis(metrics.secureConnectStartNanos, System.nanoTime());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // A fresh connection fires connectStart in this call before it is acquired; a pooled one does not.
        metrics.connectionReused = metrics.connectStartNanos == 0;
        Integer.toHexString(System.identityHashCode(connection));
        // 访问连接的 socket 字段；为空时抛出 NullPointerException
        ((Connection) connection).socket().getClass();
    }

    @Override
    public void requestHeadersStart(Call call) {
        metrics.requestHeadersStartNanos = System.nanoTime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        metrics.requestHeadersEndNanos = System.nanoTime();
        // The end time is also kept so that responseHeadersEnd can measure the server wait when
        // there is no body.
        metrics.requestHeadersMs = HttpClientManager.elapsedMillis(metrics.requestHeadersStartNanos, metrics.requestHeadersEndNanos);
    }

    @Override
    public void requestBodyStart(Call call) {
        metrics.requestBodyStartNanos = System.nanoTime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        metrics.requestBodyEndNanos = System.nanoTime();
        // Stays zero for GET requests, which send no body; responseHeadersEnd relies on this.
        metrics.requestBodyMs = HttpClientManager.elapsedMillis(metrics.requestBodyStartNanos, metrics.requestBodyEndNanos);
    }

    @Override
    public void responseHeadersStart(Call call) {
        metrics.responseHeadersStartNanos = System.nanoTime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        long now = System.nanoTime();
        // 等待服务端响应的时间从请求体写完开始计算；没有请求体时从请求头写完开始。
        long waitStartNanos = metrics.requestBodyEndNanos > 0 ? metrics.requestBodyEndNanos : metrics.requestHeadersEndNanos;
        // For example, a GET whose headers finish at 10 ms and whose response headers arrive at 60
        // ms gets waitMs 50.
        metrics.waitMs = HttpClientManager.elapsedMillis(waitStartNanos, now);
        // Shares the timestamp taken above, so both values end at the same point.
        metrics.responseHeadersMs = HttpClientManager.elapsedMillis(metrics.responseHeadersStartNanos, now);
    }

    @Override
    public void responseBodyStart(Call call) {
        metrics.responseBodyStartNanos = System.nanoTime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // Measures the time spent reading the body; the byte count is not recorded.
        metrics.responseBodyMs = HttpClientManager.elapsedMillis(metrics.responseBodyStartNanos, System.nanoTime());
    }
}
