/*
 * Holds a nullable byte array next to one 64 KiB (65536-byte) direct ByteBuffer that each instance
 * allocates once.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferHolder {
    public byte[] bytes;
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(0x10000);
}
