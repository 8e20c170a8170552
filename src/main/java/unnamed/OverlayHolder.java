/*
 * Immutable holder that pairs an AdOverlay with a clickable flag and a title, all set once in the
 * constructor.
 */
package unnamed;

public final class OverlayHolder extends HolderBase {
   public final AdOverlay overlay;
   public final boolean clickable;
   public final String title;

   public OverlayHolder(AdOverlay overlay, boolean clickable, String title) {
      this.overlay = overlay;
      this.clickable = clickable;
      this.title = title;
   }
}
