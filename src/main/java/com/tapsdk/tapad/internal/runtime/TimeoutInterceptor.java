/*
 * Wraps each call in a CallTimeout that starts before the request is sent and cancels the call if
 * it fires. For a response without a readable body, the timeout is checked and exited before
 * returning. Otherwise the body is swapped for one read through CountingSource, which keeps the
 * timeout running until the body is fully read or closed. An IOException is replaced by a timeout
 * error when the deadline has already passed.
 */
package com.tapsdk.tapad.internal.runtime;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * 为单个 call 施加总耗时限制，覆盖请求执行与 body 读取。
 */
public final class TimeoutInterceptor implements Interceptor {

    public final long timeoutDuration;
    public final TimeUnit timeUnit;

    public TimeoutInterceptor(long timeoutDuration, TimeUnit timeUnit) {
        this.timeoutDuration = timeoutDuration;
        this.timeUnit = timeUnit;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        try {
            CallTimeout timeout = new CallTimeout(chain.call());
            timeout.timeout(timeoutDuration, timeUnit);
            // enter() comes after timeout() so the deadline is already set when the watchdog
            // starts.
            timeout.enter();
            Response response;
            try {
                try {
                    Request request = chain.request();
                    response = chain.proceed(request);
                    ResponseBody responseBody = response.body();
                    Protocol protocol = response.protocol();
                    // 仅 HTTP/1.0、HTTP/1.1 时用 Content-Length 判断
                    // CountingSource 是否已读完 body。
                    boolean canTellContentLength = protocol == Protocol.HTTP_1_0 || protocol == Protocol.HTTP_1_1;

                    // 无 body 或 body 长度为零时，检查超时后直接返回。
                    if (responseBody == null || (canTellContentLength && responseBody.contentLength() == 0L)) {
                        // throwIfTimedOut also exits the timeout. An HTTP/2 response that declares
                        // length 0 does not reach this branch, because its length is not trusted,
                        // and is wrapped instead.
                        timeout.throwIfTimedOut();
                    } else {
                        // 有 body 时超时在 body 读完或关闭时结束。
                        BufferedSource countingSource = Okio.buffer(new CountingSource(
                                responseBody.source(),
                                canTellContentLength,
                                responseBody,
                                timeout
                        ));
                        Response.Builder newResponseBuilder = response.newBuilder();
                        newResponseBuilder.body(new WrappedResponseBody(responseBody, countingSource));
                        // Returning here skips the exit() calls below, so the timeout stays
                        // entered until CountingSource ends it.
                        return newResponseBuilder.build();
                    }
                } catch (IOException e) {
                    throw timeout.wrapIfTimedOut(e);
                }
            } catch (Throwable t) {
                // Every failure leaves the timeout, so the watchdog cannot cancel a call that has
                // already failed.
                timeout.exit();
                throw t;
            }
            timeout.exit();
            return response;
        } catch (Throwable t) {
            // sneakyThrow rethrows checked exceptions unchanged, since intercept declares none.
            throw sneakyThrow(t);
        }
    }

    // 在未声明 IOException 的覆写方法中抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
