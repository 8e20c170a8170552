/*
 * Mutable builder that gathers text or bitmap cue settings and copies them into a
 * TextLayoutParams.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

public final class CueBuilder2 {
    public float extraValue;
    public CharSequence text = null;
    public Bitmap bitmap = null;
    public Layout.Alignment textAlignment = null;
    public Layout.Alignment multilineAlignment = null;
    /**
     * Unset numeric fields start at -Float.MAX_VALUE or Integer.MIN_VALUE and reach
     * TextLayoutParams unchanged unless a caller assigns them.
     */
    public float line = -3.4028235E38f;
    public int lineType = Integer.MIN_VALUE;
    public int lineAnchor = Integer.MIN_VALUE;
    public float textSize = -3.4028235E38f;
    public int textSizeType = Integer.MIN_VALUE;
    public int positionAnchor = Integer.MIN_VALUE;
    public float positionX = -3.4028235E38f;
    public float positionY = -3.4028235E38f;
    public int windowColor = Integer.MIN_VALUE;
    /**
     * These three are final, so every built cue gets the same bitmap height, vertical-type flag
     * and background color.
     */
    public final float bitmapHeight = -3.4028235E38f;
    public final boolean verticalTypeSet = false;
    public final int backgroundColor = -16777216;

    public final TextLayoutParams build() {
        // Each call reads the current field values, so one builder can produce several cues with
        // changes made between calls.
        return new TextLayoutParams(this.text, this.textAlignment, this.multilineAlignment, this.bitmap, this.line, this.lineType, this.lineAnchor, this.textSize, this.textSizeType, this.positionAnchor, this.positionX, this.positionY, this.bitmapHeight, this.verticalTypeSet, this.backgroundColor, this.windowColor, this.extraValue, 0);
    }
}
