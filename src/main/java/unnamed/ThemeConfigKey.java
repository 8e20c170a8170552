/*
 * Holds a color state list together with the configuration and theme it was resolved under. The
 * theme is kept only as its hash code, which is 0 when there is no theme.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeConfigKey {
    public final ColorStateList colors;
    public final Configuration config;
    public final int themeHash;

    public ThemeConfigKey(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
        this.colors = colorStateList;
        this.config = configuration;
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
