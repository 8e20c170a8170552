/*
 * Substitutes the counting source for the original body's stream while keeping the original type
 * and length. Because ResponseBody.close closes source(), closing this body closes CountingSource
 * and ends the call's timeout.
 */
package com.tapsdk.tapad.internal.runtime;

import okhttp3.MediaType;

import okio.BufferedSource;
import okhttp3.ResponseBody;

/**
 * 返回给调用方的响应 body：内容从封装了 {@link CountingSource} 的
 * {@code bufferedSource} 读取，其余信息委托给原始 body。
 */
public final class WrappedResponseBody extends ResponseBody {

    public final ResponseBody delegate;          // 底层原始 response body
    public final BufferedSource bufferedSource;     // 封装了 CountingSource 的缓冲源

    public WrappedResponseBody(ResponseBody delegate, BufferedSource bufferedSource) {
        this.delegate = delegate;
        this.bufferedSource = bufferedSource;
    }

    @Override
    public final MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public final long contentLength() {
        // Reports the declared length, which CountingSource compares against its byte count.
        return delegate.contentLength();
    }

    @Override
    public final BufferedSource source() {
        return bufferedSource;
    }
}
