/*
 * Finishes one asynchronous OkHttp request by passing its outcome to
 * HttpClientManager.reportError. With a positive requestId, a result is reported only after
 * pendingContext is successfully removed from inFlightCalls under that id. Both finally blocks
 * pass the context's client to closeClient, or null when there is no context.
 */
package com.tapsdk.tapad.internal.runtime;

import java.io.IOException;

import okhttp3.Request;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * OkHttp 请求回调实现。
 * <p>
 * 请求结束时（无论成功或错误），先从 pending 表中移除对应的调用记录，
 * 移除成功后上报结果；最后释放调用记录持有的资源。
 */
public final class RequestCallback implements Callback {

    public final HttpClientManager client;
    public final Request request;
    public final int requestId;
    public final CallContext pendingContext;
    public final CallMetrics handler;
    public final boolean skipBody;

    public RequestCallback(
            HttpClientManager client,
            Request request,
            int requestId,
            CallContext pendingContext,
            CallMetrics handler,
            boolean skipBody
    ) {
        this.client = client;
        this.request = request;
        this.requestId = requestId;
        this.pendingContext = pendingContext;
        this.handler = handler;
        this.skipBody = skipBody;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            int statusCode = response.code();
            // With a requestId of 0 or below, the response is dropped without reading the body;
            // the finally block still closes it.
            if (requestId <= 0) {
                // 无效 requestId，丢弃响应。
                return;
            }
            long nanoTime = System.nanoTime();
            // With skipBody the body is never read and an empty array is reported; reading the
            // body may throw IOException, which lands in the catch below.
            byte[] payload = skipBody ? new byte[0] : (response.body() != null ? response.body().bytes() : new byte[0]);
            // durationMillis covers only the body read, measured from the nanoTime taken just
            // before it.
            handler.durationMillis = HttpClientManager.elapsedMillis(nanoTime, System.nanoTime());
            // A null pendingContext with a positive requestId also drops the result. Successes
            // still go through reportError, with error code 0, the status code and the Location
            // header.
            if (requestId > 0 && (pendingContext == null || !client.inFlightCalls.remove(Integer.valueOf(requestId), pendingContext))) {
                return;
            }
            // 上报异步结果
            client.reportError(requestId, 0, statusCode, response.header("Location", ""), payload, handler, null);
        } catch (IOException e) {
            if (requestId > 0 && (pendingContext == null || !client.inFlightCalls.remove(Integer.valueOf(requestId), pendingContext))) {
                return;
            }
            client.reportError(requestId, HttpClientManager.classifyError(e, call.isCanceled()), 0, "", new byte[0], handler, e.getMessage());
        } finally {
            response.close();
            client.closeClient(pendingContext != null ? pendingContext.callback : null);
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        try {
            HttpUrl url = request.url();
            // Unlike onResponse, a requestId of 0 or below skips the removal check here, so the
            // failure is always reported.
            if (requestId > 0 && (pendingContext == null || !client.inFlightCalls.remove(Integer.valueOf(requestId), pendingContext))) {
                return;
            }
            int errorCode = HttpClientManager.classifyError(e, call.isCanceled());
            client.reportError(requestId, errorCode, 0, "", new byte[0], handler, e.getMessage());
        } finally {
            client.closeClient(pendingContext != null ? pendingContext.callback : null);
        }
    }
}
