/*
 * Switches a StaticLayout builder to inter-word justification, which widens word gaps so lines
 * fill the width.
 */
package unnamed;

import android.graphics.text.LineBreaker;
import android.text.StaticLayout;

/** Justified text (API 26). */
public final class JustifyCompat {
    private JustifyCompat() { }

    public static void setInterWordJustification(StaticLayout.Builder builder) {
        builder.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
    }
}
