/*
 * Makes an independent heap copy of an encoded sample. The constructor copies the bytes from the
 * source's offset up to offset plus size into a new buffer that is flipped for reading. It also
 * copies the metadata with the offset reset to 0 to match the new buffer. close() completes, with
 * null, a future captured at construction.
 */
package unnamed;

import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class CopiedSample implements EncodedSample {
   public final ManualFuture completer;
   public final ByteBuffer buffer;
   public final MediaCodec.BufferInfo info;

   public CopiedSample(EncodedSample source) {
      super();
      MediaCodec.BufferInfo sourceInfo = source.getBufferInfo();
      MediaCodec.BufferInfo copiedInfo = new MediaCodec.BufferInfo();
      // The offset becomes 0 because the copy starts at the first sample byte. Size, timestamp and
      // flags carry over unchanged.
      copiedInfo.set(0, sourceInfo.size, sourceInfo.presentationTimeUs, sourceInfo.flags);
      this.info = copiedInfo;
      ByteBuffer sourceBuffer = source.getBuffer();
      MediaCodec.BufferInfo bufferInfo = source.getBufferInfo();
      ((Buffer) sourceBuffer).position(bufferInfo.offset);
      ((Buffer) sourceBuffer).limit(bufferInfo.offset + bufferInfo.size);
      // The source position and limit were just set to frame the sample, so put() copies exactly
      // size bytes. This leaves the source buffer positioned at its limit. The copy keeps the
      // source's byte order.
      ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
      copy.order(sourceBuffer.order());
      copy.put(sourceBuffer);
      ((Buffer) copy).flip();
      this.buffer = copy;
      // Completed when the sample is closed
      AtomicReference reference = new AtomicReference();
      // reference must hold the completer once toFuture returns. If it does not, requireNonNull
      // makes construction fail.
      AppContextHolder2.toFuture(new CompleterCapture(reference, 0));
      ManualFuture closeCompleter = (ManualFuture) reference.get();
      Objects.requireNonNull(closeCompleter);
      this.completer = closeCompleter;
   }

   @Override
   public final void close() {
      this.completer.set(null);
   }

   @Override
   public final ByteBuffer getBuffer() {
      return this.buffer;
   }

   @Override
   public final MediaCodec.BufferInfo getBufferInfo() {
      return this.info;
   }

   @Override
   public final long getPresentationTimeUs() {
      return this.info.presentationTimeUs;
   }

   @Override
   public final boolean isKeyFrame() {
      int flags = this.info.flags;
      boolean keyFrame = true;
      // Bit 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME. For example, flags 9 mark a key frame and flags
      // 8 do not.
      if ((flags & 1) == 0) {
         keyFrame = false;
      }

      return keyFrame;
   }

   @Override
   public final long size() {
      return (long)this.info.size;
   }
}
