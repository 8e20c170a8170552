/*
 * Contract for one closeable encoded media sample: its bytes, its MediaCodec metadata, its
 * timestamp, its key-frame flag and its size.
 */
package unnamed;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface EncodedSample extends AutoCloseable {
   ByteBuffer getBuffer();

   MediaCodec.BufferInfo getBufferInfo();

   long getPresentationTimeUs();

   boolean isKeyFrame();

   long size();
}
