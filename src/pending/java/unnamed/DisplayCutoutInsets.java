/*
 * Adds display cutout support to the inset wrapper by reading from the wrapped platform
 * WindowInsets. getDisplayCutout returns null when the platform reports no cutout, else a new
 * CutoutWrapper, and consumeDisplayCutout wraps the platform result with a null second argument.
 * Equality compares both platformInsets and displayCutout, while hashCode uses platformInsets
 * only, which still agrees with equals.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends StableInsetsWindowInsets {
    public DisplayCutoutInsets(InsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
    }

    @Override
    public InsetsCompat consumeDisplayCutout() {
        return InsetsCompat.wrapInsets(this.platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public CutoutWrapper getDisplayCutout() {
        DisplayCutout cutout = this.platformInsets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        return new CutoutWrapper(cutout);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof DisplayCutoutInsets ? Objects.equals(this.platformInsets, ((DisplayCutoutInsets) obj).platformInsets) && Objects.equals(this.displayCutout, ((DisplayCutoutInsets) obj).displayCutout) : false;
        }
        return true;
    }

    public int hashCode() {
        return this.platformInsets.hashCode();
    }
}
