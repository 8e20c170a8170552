/*
 * Carries a view id and a layout rectangle and, when applied to a SurfaceRenderer, hands them to
 * HostAPIImpl.applyViewLayout for that surface.
 */
package unnamed;

import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.SurfaceRenderer;
import com.tapsdk.tapad.internal.runtime.SurfaceCallback;

public final class LayoutCallback implements SurfaceCallback {
   public final int viewId;
   public final float x;
   public final float y;
   public final float width;
   public final float height;

   /**
    * The constructor takes the view id last, while applyViewLayout takes it first.
    */
   public LayoutCallback(float x, float y, float width, float height, int viewId) {
      this.viewId = viewId;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   @Override
   public final void apply(SurfaceRenderer surface) {
      float width = this.width;
      float height = this.height;
      HostAPIImpl.applyViewLayout(this.viewId, this.x, this.y, width, height, surface);
   }
}
