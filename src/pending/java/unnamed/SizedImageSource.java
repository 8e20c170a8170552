/*
 * Image wrapper that reports its own size and frame info instead of the wrapped frame's. An
 * explicit Size sets the dimensions; with null, the wrapped frame's width and height are copied
 * once at construction.
 */
package unnamed;

import android.util.Size;

public final class SizedImageSource extends ImageWrapper {
   public final Object lock2 = new Object();
   public final int width;
   public final int height;
   public final FrameInfo config;

   public SizedImageSource(FrameData frame, Size size, FrameInfo config) {
      super(frame);
      if (size == null) {
         this.width = super.delegate.getWidth();
         this.height = super.delegate.getHeight();
      } else {
         this.width = size.getWidth();
         this.height = size.getHeight();
      }

      this.config = config;
   }

   @Override
   public final FrameInfo getFrameInfo() {
      return this.config;
   }

   @Override
   public final int getWidth() {
      return this.width;
   }

   @Override
   public final int getHeight() {
      return this.height;
   }
}
