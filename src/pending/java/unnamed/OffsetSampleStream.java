/*
 * A SampleStream wrapper that shifts sample times by a fixed offset. Read buffers get offsetUs
 * added, and skip positions have it subtracted before reaching the delegate, so the caller sees
 * one shifted time base. All other calls pass straight through.
 */
package unnamed;

public final class OffsetSampleStream implements SampleStream {
   public final SampleStream delegate;
   public final long offsetUs;

   public OffsetSampleStream(SampleStream delegate, long offsetUs) {
      this.delegate = delegate;
      this.offsetUs = offsetUs;
   }

   @Override
   public final boolean isReady() {
      return this.delegate.isReady();
   }

   @Override
   public final int readData(HostBridge2 formatHolder, DecoderInputBuffer input, int readFlags) {
      int flag = this.delegate.readData(formatHolder, input, readFlags);
      // Only a -4 result adjusts timeUs, and other results leave the buffer's time as the delegate
      // set it. For example, an offset of 1000 turns a read at 500 into 1500.
      if (flag == -4) {
         input.timeUs = input.timeUs + this.offsetUs;
      }
      return flag;
   }

   @Override
   public final void maybeThrowError() {
      this.delegate.maybeThrowError();
   }

   @Override
   public final int skipData(long positionUs) {
      // This is the inverse of the read shift: skipping to 1500 with an offset of 1000 asks the
      // delegate for 500.
      long timeUs = positionUs - this.offsetUs;
      return this.delegate.skipData(timeUs);
   }

   @Override
   public final int getOffset() {
      return this.delegate.getOffset();
   }
}
