/*
 * Static pass-throughs to MenuItem's shortcut-modifier, content-description, icon-tint and tooltip
 * methods. Each one forwards its arguments unchanged and returns the item's own result. These
 * MenuItem methods exist only from API level 26, so callers must check the running SDK version
 * before using any of them.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

public abstract class MenuItemCompatHelper {

  public static int getAlphabeticModifiers(MenuItem item) {
    return item.getAlphabeticModifiers();
  }

  public static CharSequence getContentDescription(MenuItem item) {
    return item.getContentDescription();
  }

  public static ColorStateList getIconTintList(MenuItem item) {
    return item.getIconTintList();
  }

  public static PorterDuff.Mode getIconTintMode(MenuItem item) {
    return item.getIconTintMode();
  }

  public static int getNumericModifiers(MenuItem item) {
    return item.getNumericModifiers();
  }

  public static CharSequence getTooltipText(MenuItem item) {
    return item.getTooltipText();
  }

  /**
   * The modifiers are KeyEvent meta-state flags that must be held down together with the shortcut
   * character.
   */
  public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
    return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
  }

  public static MenuItem setContentDescription(MenuItem item, CharSequence description) {
    return item.setContentDescription(description);
  }

  public static MenuItem setIconTintList(MenuItem item, ColorStateList tint) {
    return item.setIconTintList(tint);
  }

  public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
    return item.setIconTintMode(tintMode);
  }

  public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
    return item.setNumericShortcut(numericChar, numericModifiers);
  }

  /**
   * Sets the numeric and alphabetic shortcuts, each with its own modifiers, in a single call.
   */
  public static MenuItem setShortcut(
      MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
    return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
  }

  public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
    return item.setTooltipText(tooltipText);
  }
}
