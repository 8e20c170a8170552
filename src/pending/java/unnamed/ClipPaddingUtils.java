/*
 * Reads whether a view group clips its children to its padding.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class ClipPaddingUtils {
   public static boolean isClipToPadding(ViewGroup vGroup) {
      return vGroup.getClipToPadding();
   }
}
