/*
 * Closeable source that reads up to a requested number of bytes into a SegmentBuffer and exposes
 * its IoTimeout.
 */
package unnamed;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public interface BufferSource extends Closeable {
    long read(@NotNull SegmentBuffer sink, long byteCount);

    IoTimeout timeout();
}
