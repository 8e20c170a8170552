/*
 * Static helper that returns the button drawable of the given compound button.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public abstract class CheckBoxDrawables {
    public static Drawable buttonDrawableOf(CompoundButton compoundButton) {
        return compoundButton.getButtonDrawable();
    }
}
