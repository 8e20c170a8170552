/*
 * Single-method callback reporting a rendered frame with its two timestamps, ChunkInfo and
 * MediaFormat.
 */
package unnamed;

import android.media.MediaFormat;

public interface VideoFrameListener {
    void onFrameRendered(long presentationTimeUs, long releaseTimeNanos, ChunkInfo chunkInfo, MediaFormat mediaFormat);
}
