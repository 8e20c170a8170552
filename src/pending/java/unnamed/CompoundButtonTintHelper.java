/*
 * Static helpers that pass a CompoundButton's button tint list and tint mode straight through to
 * the platform getters and setters. They make no null or version checks, so callers must supply a
 * non-null button.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public abstract class CompoundButtonTintHelper {
   public static ColorStateList getButtonTintList(CompoundButton compoundButton) {
      return compoundButton.getButtonTintList();
   }

   public static void setButtonTintList(CompoundButton compoundButton, ColorStateList colorStateList) {
      compoundButton.setButtonTintList(colorStateList);
   }

   public static void setButtonTintMode(CompoundButton compoundButton, PorterDuff.Mode mode) {
      compoundButton.setButtonTintMode(mode);
   }

   public static PorterDuff.Mode getButtonTintMode(CompoundButton compoundButton) {
      return compoundButton.getButtonTintMode();
   }
}
