/*
 * Reads four values from styled XML attributes into mutable fields. Only attributes present in the
 * set are visited, so each absent one leaves its field at its current value. Indices 0, 1, 3 and 4
 * map to mode, weight, ratio and count; other indices are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class StyleAttributes {
    public float weight;
    public float ratio;
    public int mode;
    public int count;

    public final void applyAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableIds3.buttonAttrIds);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            if (index == 1) {
                this.weight = obtainStyledAttributes.getFloat(index, this.weight);
            } else if (index == 0) {
                // The raw integer is an index into AttributeUtils.modeTable, and mode ends up
                // holding the table entry. For example, raw 2 stores modeTable[2].
                int rawMode = obtainStyledAttributes.getInt(index, this.mode);
                this.mode = rawMode;
                this.mode = AttributeUtils.modeTable[rawMode];
            } else if (index == 4) {
                this.count = obtainStyledAttributes.getInt(index, this.count);
            } else if (index == 3) {
                this.ratio = obtainStyledAttributes.getFloat(index, this.ratio);
            }
        }
        obtainStyledAttributes.recycle();
    }
}
