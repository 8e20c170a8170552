/*
 * Each read advances the buffer's position, so fields must be read in the order they were written.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Reads a packet of the Ionia runtime: each byte array or UTF-8 string after its big-endian int32 length. */
public final class PacketReader {
    public final ByteBuffer buffer;

    public PacketReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public byte[] readBytes() throws IOException {
        try {
            int length = buffer.getInt();
            // Rejected before allocating: a length of 10 with 6 bytes left fails here and is not
            // truncated.
            if (length < 0 || length > buffer.remaining()) {
                throw new IOException("invalid ionia packet");
            }
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            return bytes;
        } catch (BufferUnderflowException e) {
            throw new IOException("invalid ionia packet", e);
        }
    }

    public String readString() throws IOException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }
}
