/*
 * Builds a TextLayoutParams for a spannable text, alignment and sizing values, and stores it
 * together with an int of span flags; most of the other layout fields are fixed sentinel
 * constants.
 */
package unnamed;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class SpannedLayoutHolder {
    /**
     * A static default built as SwitchComparator(1), not an instance of this class.
     */
    public static final SwitchComparator defaultHolder;
    public final int spanFlags;
    public final TextLayoutParams layout;

    static {
        SwitchComparator switchComparator = new SwitchComparator(1);
        defaultHolder = switchComparator;
    }

    public SpannedLayoutHolder(SpannableStringBuilder spannableStringBuilder, Layout.Alignment alignment, float f, int i, float f2, int i2, boolean z, int i3, int i4) {
        super();
        // When z is false the i3 argument is ignored and -16777216 is used; each -3.4028235E38f
        // passed below equals -Float.MAX_VALUE.
        if (!z) {
            i3 = -16777216;
        }
        this.layout = new TextLayoutParams(spannableStringBuilder, alignment, null, null, f, 0, i, f2, i2, Integer.MIN_VALUE, -3.4028235E38f, -3.4028235E38f, -3.4028235E38f, z, i3, Integer.MIN_VALUE, 0.0f, 0);
        this.spanFlags = i4;
    }
}
