/*
 * Contract for a codec backend driven by buffer index. Input buffers are dequeued, filled and
 * queued, either plainly or with crypto info, and output buffers are dequeued and released.
 * Configuration, flush, surface, callback and release calls manage the codec around them.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface CodecWrapper {
    void setConfigBuffers(ArrayList bufs);

    void setParameters(Bundle params);

    void queueSecureInputBuffer(int index, u70 cryptoInfo, long presentationTimeUs, int flags);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs);

    void releaseBuffer(int index);

    void flush();

    MediaFormat getOutputFormat();

    void start();

    void setBufferTimestamp(int i, long timestampUs);

    int dequeueInputIndex();

    int dequeueOutputIndex(MediaCodec.BufferInfo info);

    void setMode(int mode);

    void release();

    ByteBuffer getInputBuffer(int index);

    void setOutputSurface(Surface surface);

    ByteBuffer getOutputBuffer(int index);

    void setCodecSpecificData(ArrayList data);

    void setCallback(ca2 callback, Handler handler);

    /**
     * Implementations accept no codec info unless they override this.
     */
    default boolean canHandle(n12 codecInfo) {
        return false;
    }

    /**
     * By default the task runs synchronously on the calling thread, and any fg it throws reaches
     * the caller.
     */
    default void runTask(vw3 runnable) throws fg {
        runnable.run();
    }
}
