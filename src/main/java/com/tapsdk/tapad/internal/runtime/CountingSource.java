package com.tapsdk.tapad.internal.runtime;

import java.io.IOException;

import okio.BufferedSource;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;

/**
 * 统计已读取的字节数；读到流末尾，或在 {@code enforceLength} 为 true 时读满
 * {@code Content-Length}，即检查 call 级超时。
 */
public final class CountingSource extends ForwardingSource {

    public final boolean enforceLength;     // 是否以 Content-Length 判断 body 读取完成
    public final ResponseBody body;                  // 原始 response body，用于获取 contentLength
    public final CallTimeout timeout;       // call 级超时对象
    public long bytesRead;                  // 当前已读取的字节数

    /**
     * @param delegate       委托源
     * @param enforceLength  是否以 Content-Length 判断 body 读取完成
     * @param body           原始响应体，用于获取声明的内容长度
     * @param timeout        call 级超时对象
     */
    public CountingSource(BufferedSource delegate, boolean enforceLength, ResponseBody body, CallTimeout timeout) {
        super(delegate);
        this.enforceLength = enforceLength;
        this.body = body;
        this.timeout = timeout;
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            long result = super.read(sink, byteCount);

            // A result of -1 means end of stream and 0 adds nothing, so only positive counts are
            // added.
            if (result > 0) {
                this.bytesRead += result;
            }

            // 读取完成后检查 call 级超时
            if (result == -1L || (enforceLength && this.bytesRead == body.contentLength())) {
                timeout.throwIfTimedOut();
            }
            return result;
        } catch (IOException e) {
            // read declares no IOException, so it is rethrown unchecked. It becomes a timeout
            // error if the deadline already passed.
            throw sneakyThrow(timeout.wrapIfTimedOut(e));
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            super.close();
            timeout.throwIfTimedOut();
        } catch (IOException e) {
            throw timeout.wrapIfTimedOut(e);
        } finally {
            // exit runs even when closing fails, so the watchdog always stops on close.
            timeout.exit();
        }
    }

    // 在未声明 IOException 的覆写方法中抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
