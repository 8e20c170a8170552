package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * EMPTY_BUFFER has zero capacity and is shared by all implementations, so nothing can ever be
 * written into it.
 */
public interface NativeCodec {
    /**
     * An empty direct buffer in native byte order.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer
            .allocateDirect(0)
            .order(ByteOrder.nativeOrder());

    /**
     * Returns the given value unchanged unless overridden.
     */
    default long passThrough(long timestamp) {
        // Implementations that do not override this leave every timestamp unchanged.
        return timestamp;
    }

    boolean isReady();

    boolean isFull();

    ByteBuffer getOutputBuffer();

    void setOutputListener(OutputListener listener);

    void setInputBuffer(ByteBuffer buffer);

    Frame decode(Frame frame) throws UnhandledFormatException;

    void flush();

    void reset();
}
