/*
 * Scrolls the host's ScrollView once per display frame while the host is tracking a pointer that
 * sits near the top or bottom edge and is not over the session. Each frame turns the pointer's
 * depth into an edge zone into a speed, scrolls by speed times elapsed time, and refreshes the
 * host's card and grid hover state. It then reposts itself for as long as tracking continues.
 */
package unnamed;

import android.view.Choreographer;
import android.view.View;
import android.widget.ScrollView;

public final class AutoScrollFrameCallback implements Choreographer.FrameCallback {
   public final HoverAreaView host;

   public AutoScrollFrameCallback(HoverAreaView host) {
      super();
      this.host = host;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      HoverAreaView host = this.host;
      int[] location = host.locationBuffer;
      float density = host.density;
      // Cleared first so that the host can post a new callback; it is set again below only when
      // this frame reposts.
      host.frameScheduled = false;
      if (host.tracking && host.scrollView != null) {
         long lastFrameTimeNanos = host.frameTimeNanos;
         // Elapsed seconds since the last frame, capped at 50 ms.
         double elapsed = lastFrameTimeNanos == 0L ? 0.0 : Math.min(0.05, (frameTimeNanos - lastFrameTimeNanos) / 1.0E9);
         host.frameTimeNanos = frameTimeNanos;
         SwipeActionView session = host.session;
         if (session != null && session.hitTest(host.currentX, host.currentY) == null) {
            host.scrollView.getLocationOnScreen(location);
            int top = location[1];
            // The bottom zone ends at whichever is higher: the ScrollView's bottom or a point 8 dp
            // above the session's top.
            float bottom = Math.min(host.scrollView.getHeight() + top, session.getTopY() - 8.0F * density);
            float edge = 60.0F * density;
            float pointerY = host.currentY;
            float topEdge = top + edge;
            float strength;
            float velocity;
            // Scroll faster the deeper the pointer sits inside the top or bottom edge zone.
            if (pointerY < topEdge) {
               // Example with density 2: edge is 120 px, top 100 gives topEdge 220, and a pointer
               // at 160 yields strength -0.5 and velocity -420 px/s, so a 50 ms frame scrolls up
               // 21 px.
               strength = -Math.min(1.0F, (topEdge - pointerY) / edge);
               velocity = strength * 420.0F * density;
            } else if (!(pointerY > bottom - edge)) {
               velocity = 0.0F;
            } else {
               strength = Math.min(1.0F, (pointerY - bottom + edge) / edge);
               velocity = strength * 420.0F * density;
            }

            if (velocity != 0.0F) {
               float delta = velocity * (float) elapsed;
               ScrollView scrollView = host.scrollView;
               if (scrollView != null) {
                  View child = scrollView.getChildAt(0);
                  // Clamped between 0 and the largest scroll offset, which is the child height
                  // minus the padded visible height.
                  float target = Math.min(Math.max(0.0F,
                        (child != null ? child.getHeight() : 0)
                        - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom())),
                        Math.max(0.0F, scrollView.getScrollY() + delta));
                  if (Math.abs(target - scrollView.getScrollY()) > 0.5F) {
                     scrollView.scrollTo(scrollView.getScrollX(), Math.round(target));
                  }
               }

               host.updateCardHover();
               host.updateHoverGrid(host.currentX, host.currentY);
            }
         }

         if (host.tracking && host.scrollView != null) {
            host.frameScheduled = true;
            Choreographer.getInstance().postFrameCallback(host.frameCallback);
         }
      }

   }
}
