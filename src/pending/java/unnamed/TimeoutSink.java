/*
 * Sink wrapper that runs each close, flush and write on the wrapped sink inside an AsyncTimeout
 * window, calling enter() before the delegate call and exit() after it. If exit() reports that the
 * timeout fired, an IOException from the delegate is replaced by the timeout's exception, and a
 * call that otherwise returned normally throws that exception too. Writes are split into chunks of
 * up to about 64 KiB so each chunk gets its own window. Checked exceptions escape through
 * sneakyThrow.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

public final class TimeoutSink implements Sink {
    public final Sink sink;
    public final AsyncTimeout timeout;

    public TimeoutSink(AsyncTimeout asyncTimeout, Sink sink) {
        this.timeout = asyncTimeout;
        this.sink = sink;
    }

    @Override public void close() {
        try {
            Sink sink = this.sink;
            AsyncTimeout asyncTimeout = this.timeout;
            asyncTimeout.enter();
            try {
                try {
                    // lets the IOException catch below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    sink.close();
                } catch (IOException e) {
                    // If the timeout fired, the delegate's IOException is replaced by a timeout
                    // exception built from it; otherwise it is rethrown unchanged.
                    throw asyncTimeout.exit() ? asyncTimeout._access$newTimeoutException(e) : e;
                }
            } catch (Throwable th) {
                asyncTimeout.exit();
                throw th;
            }
            // Reached only when the delegate returned normally; a timeout that fired during the
            // call still turns that success into a timeout exception.
            if (asyncTimeout.exit()) {
                throw asyncTimeout._access$newTimeoutException(null);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override public void write(Buffer2 buffer, long j) {
        try {
            // Checks j against the buffer size before anything is written.
            CommonUtils2.checkOffsetAndCount(buffer.size, 0, j);
            while (true) {
                long j2 = 0;
                // The loop ends once all j bytes are written; a j of 0 writes nothing and never
                // enters the timeout.
                if (j <= 0) {
                    return;
                }
                Segment head = buffer.head;
                Intrinsics.checkNotNull(head);
                // Sums whole segment lengths from the head until the total reaches 64 KiB or
                // covers j. Example with 8192-byte segments: j = 100000 stops after 8 segments at
                // 65536, while j = 20000 reaches 24576 on the third segment and is capped to
                // 20000.
                while (true) {
                    if (j2 >= 65536) {
                        break;
                    }
                    j2 += (long) (head.limit - head.pos);
                    if (j2 >= j) {
                        j2 = j;
                        break;
                    } else {
                        head = head.next;
                        Intrinsics.checkNotNull(head);
                    }
                }
                Sink sink = this.sink;
                AsyncTimeout asyncTimeout = this.timeout;
                asyncTimeout.enter();
                try {
                    try {
                        // lets the IOException catch below compile
                        if (false) {
                            throw (IOException) null;
                        }
                        // Each pass starts again from buffer.head, relying on the delegate
                        // removing the written bytes from the buffer as the Sink write contract
                        // requires.
                        sink.write(buffer, j2);
                    } catch (IOException e) {
                        throw asyncTimeout.exit() ? asyncTimeout._access$newTimeoutException(e) : e;
                    }
                } catch (Throwable th) {
                    asyncTimeout.exit();
                    throw th;
                }
                if (asyncTimeout.exit()) {
                    throw asyncTimeout._access$newTimeoutException(null);
                }
                // The window closed cleanly for this chunk, so only the remaining bytes go into
                // the next pass.
                j -= j2;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override public void flush() {
        try {
            Sink sink = this.sink;
            AsyncTimeout asyncTimeout = this.timeout;
            asyncTimeout.enter();
            try {
                try {
                    // lets the IOException catch below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    sink.flush();
                } catch (IOException e) {
                    throw asyncTimeout.exit() ? asyncTimeout._access$newTimeoutException(e) : e;
                }
            } catch (Throwable th) {
                asyncTimeout.exit();
                throw th;
            }
            if (asyncTimeout.exit()) {
                throw asyncTimeout._access$newTimeoutException(null);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns the AsyncTimeout itself, so changing its settings affects every later call on this
     * sink.
     */
    @Override
    public Timeout timeout() {
        return this.timeout;
    }

    public String toString() {
        return "AsyncTimeout.sink(" + this.sink + ")";
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
