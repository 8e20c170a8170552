/*
 * Extends BaseEffect, passing 2 to its constructor. It adds a head buffer sized by
 * ErrorFactory.DEFAULT_CAPACITY, a 4-slot tail buffer, a frame count, a position, and seeking and
 * paused flags.
 */
package unnamed;

public final class FrameDecoder extends BaseEffect {
   public final up2 headBuffer = new up2(ErrorFactory.DEFAULT_CAPACITY);
   public final up2 tailBuffer = new up2(4);
   public int frameCount;
   public int position;
   public boolean isSeeking;
   public boolean isPaused;

   public FrameDecoder(hy3 output) {
      super(output, 2);
   }
}
