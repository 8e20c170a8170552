/*
 * Serves two unrelated roles, chosen by what its three untyped fields hold. As a bounded reader,
 * input is an InputStream, remaining is the byte budget and state is a scratch byte array. In that
 * role the read methods decode base-128 varints and skip fields by a type code. They throw
 * IterationSignal.EXHAUSTED when the budget runs out, END at stream end or on I/O error, and
 * INVALID on malformed data. As a WebSocket callback, input is a HostWebSocketState, remaining is
 * the socket id and state is the sink. closeSocket, failTransport and attachHandler mark that
 * state settled and notify DradaBexHostNetwork only while the state is still registered under that
 * id. Callers must build it with field types that match the methods they call, or the casts throw
 * ClassCastException.
 */
package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.WebSocket;
import kotlin.jvm.internal.Intrinsics;

public final class FrameReader3 {
    /**
     * Holds an InputStream, a HostWebSocketState, or a String for matchesKey, depending on the
     * role.
     */
    public Object input;
    /**
     * In the reader role, the bytes still allowed to be read. In the WebSocket role and in
     * matchesKey, the socket id.
     */
    public long remaining;
    /**
     * The scratch buffer for skipBytes, or the WebSocketSink that close and error notices go
     * through.
     */
    public Object state;

    public FrameReader3(Object input, long state, Object target) {
        this.input = input;
        this.remaining = state;
        this.state = target;
    }

    /**
     * Returns -1 at end of stream; callers must check for a negative result. A budget of zero
     * throws EXHAUSTED before the stream is touched.
     */
    public int readByte() throws IterationSignal {
        int b;
        if (remaining <= 0L) {
            throw IterationSignal.EXHAUSTED;
        }
        try {
            b = ((InputStream) input).read();
        } catch (IOException iOException) {
            throw IterationSignal.END;
        }
        // A -1 end marker does not use up budget.
        if (b >= 0) {
            --remaining;
        }
        return b;
    }

    public void closeSocket(int code, String reason) {
        HostWebSocketState delayedTask2 = (HostWebSocketState) input;
        delayedTask2.cancelHandshakeTimeout();
        // Setting settled makes a later attachHandler lose its compareAndSet and cancel its
        // handle.
        delayedTask2.settled.set(true);
        long socketId = remaining;
        // The two-argument remove succeeds only when this id still maps to this state. A socket
        // that was replaced or already removed is therefore not reported closed a second time.
        if (DradaBexHostNetwork.getWebSockets().remove(socketId, delayedTask2)) {
            WebSocketSink target = (WebSocketSink) state;
            // A null reason is sent as an empty string.
            String result = reason == null ? "" : reason;
            ((NativeHostSink) target).getClass();
            DradaBexHostNetwork.notifyWebSocketClosed(code, socketId, result);
        }
    }

    /**
     * Reports an error and then a close with code 0, both only if this state was still registered.
     */
    public void failTransport() {
        WebSocketSink bridge = (WebSocketSink) state;
        HostWebSocketState delayedTask2 = (HostWebSocketState) input;
        delayedTask2.cancelHandshakeTimeout();
        delayedTask2.settled.set(true);
        long socketId = remaining;
        if (DradaBexHostNetwork.getWebSockets().remove(socketId, delayedTask2)) {
            NativeHostSink helper = (NativeHostSink) bridge;
            helper.getClass();
            DradaBexHostNetwork.notifyWebSocketError(socketId, "WebSocket transport failed");
            helper.getClass();
            DradaBexHostNetwork.notifyWebSocketClosed(0, socketId, "WebSocket transport failed");
        }
    }

    /**
     * Keeps the handle only if the state was not yet settled, is still registered for this id and
     * has no close request. In every other case the handle is cancelled, so no opened socket is
     * left without an owner.
     */
    public void attachHandler(WebSocket webSocketHandle) {
        ((HostWebSocketState) this.input).cancelHandshakeTimeout();
        // If closeSocket or failTransport already set the flag, this compareAndSet fails and the
        // handle is cancelled below.
        if (((HostWebSocketState) this.input).settled.compareAndSet(false, true)) {
            Object current = DradaBexHostNetwork.getWebSockets().get(this.remaining);
            HostWebSocketState delayedTask2 = (HostWebSocketState) this.input;
            if (current == delayedTask2 && !delayedTask2.closeRequested) {
                delayedTask2.webSocket = webSocketHandle;
                WebSocketSink bridge = (WebSocketSink) this.state;
                long socketId = this.remaining;
                ((NativeHostSink) bridge).getClass();
                DradaBexHostNetwork.notifyWebSocketOpen(socketId);
                return;
            }
        }
        // Reached whenever any of the checks above fails.
        webSocketHandle.cancel();
    }

    /**
     * True only when the id, the key string held in input, and the flag all match.
     */
    public boolean matchesKey(long l, String key, boolean bl) {
        return l == this.remaining && Intrinsics.areEqual((String) this.input, key) && bl;
    }

    /**
     * Reads exactly l bytes, looping because a single read may return fewer. A negative l, or one
     * beyond the budget, throws EXHAUSTED before reading. For example, l = 10 with reads of 6 and
     * then 4 fills the array and lowers remaining by 10.
     */
    public byte[] readBytes(long l) throws IterationSignal {
        if (l < 0L || l > remaining) {
            throw IterationSignal.EXHAUSTED;
        }
        int byteSize = (int) l;
        byte[] bs = new byte[byteSize];
        int offset = 0;
        while (offset < byteSize) {
            int read;
            try {
                read = ((InputStream) input).read(bs, offset, byteSize - offset);
            } catch (IOException iOException) {
                throw IterationSignal.END;
            }
            // A stream that ends before l bytes arrive throws END instead of returning a short
            // array.
            if (read <= 0) {
                throw IterationSignal.END;
            }
            offset += read;
            remaining -= read;
        }
        return bs;
    }

    public void setState(Object target) {
        this.state = target;
    }

    public void setRemaining(long l) {
        this.remaining = l;
    }

    /**
     * Discards l bytes through the state buffer. Each read is capped by the buffer length, l and
     * remaining. With a 4096-byte buffer and l = 10000, the reads take 4096, 4096 and 1808 bytes.
     * The budget is checked on every pass, so l = 10 with remaining = 6 consumes those 6 bytes and
     * then throws EXHAUSTED.
     */
    public void skipBytes(long l) throws IterationSignal {
        byte[] buffer = (byte[]) state;
        while (l > 0L) {
            int read;
            if (remaining <= 0L) {
                throw IterationSignal.EXHAUSTED;
            }
            int byteSize = (int) Math.min(buffer.length, Math.min(l, remaining));
            try {
                read = ((InputStream) input).read(buffer, 0, byteSize);
            } catch (IOException iOException) {
                throw IterationSignal.END;
            }
            if (read <= 0) {
                throw IterationSignal.END;
            }
            l -= read;
            remaining -= read;
        }
    }

    /**
     * Skips one value by type code. 0 reads and drops a varint, 1 skips 8 bytes, 2 reads a varint
     * length and skips that many bytes, and 5 skips 4 bytes. Any other code throws INVALID.
     */
    public void skipPayload(int n) throws IterationSignal {
        switch (n) {
            default: {
                throw IterationSignal.INVALID;
            }
            case 1: {
                this.skipBytes(8L);
                return;
            }
            case 0: {
                this.readVarLong();
                return;
            }
            case 2: {
                this.skipBytes(this.readVarLong());
                return;
            }
            // Case 5 leaves the switch and reaches the 4-byte skip below.
            case 5:
        }
        this.skipBytes(4L);
    }

    public long readVarLong() throws IterationSignal {
        int n = this.readByte();
        if (n < 0) {
            throw IterationSignal.END;
        }
        return this.decodeVarLong(n);
    }

    /**
     * n is the first byte, already read. Each byte adds its low 7 bits, and the high bit means
     * another byte follows. For example, 0xAC then 0x02 gives 44 | (2 << 7) = 300.
     */
    public long decodeVarLong(int n) throws IterationSignal {
        long l = n & 0x7F;
        int shift = 7;
        while ((n & 0x80) != 0) {
            // Allows at most ten bytes. If the tenth byte still has its high bit set, shift
            // reaches 70 and INVALID is thrown.
            if (shift >= 64) {
                throw IterationSignal.INVALID;
            }
            n = this.readByte();
            if (n < 0) {
                throw IterationSignal.END;
            }
            l |= (long) (n & 0x7F) << shift;
            shift += 7;
        }
        return l;
    }

    /**
     * Ignores marker and leaves input and state null and remaining 0.
     */
    public FrameReader3(int marker) {
    }
}
