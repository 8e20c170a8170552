/*
 * Tracks whether a layer's progress animation has reached its end and redraws the layer's drawable
 * when that state flips.
 */
package unnamed;

public final class ProgressCompletionListener implements ContentGroupHost {
   public final BaseLayer layer;

   public ProgressCompletionListener(BaseLayer baseLayer) {
      this.layer = baseLayer;
   }

   @Override
   public final void onProgressChanged() {
      BaseLayer baseLayer = this.layer;
      boolean complete;
      // Only an exact 1.0 counts as complete.
      if (baseLayer.progressAnimation.getFloatValue() == 1.0F) {
         complete = true;
      } else {
         complete = false;
      }

      // Invalidating only on a change avoids a redraw on every tick; 0.5 to 0.8 does nothing,
      // while 0.8 to 1.0 sets complete and redraws.
      if (complete != baseLayer.complete) {
         baseLayer.complete = complete;
         baseLayer.drawable.invalidateSelf();
      }

   }
}
