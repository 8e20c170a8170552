/*
 * Collects the fields of one text cue and turns them into a CueBuilder2 in build(). -3.4028235E38f
 * (-Float.MAX_VALUE) and Integer.MIN_VALUE mark unset values. build() fills an unset line,
 * position or anchor from lineType and textAlignment, maps textAlignment to a Layout.Alignment and
 * caps size by the room the position leaves. It never writes the builder's fields, so build() can
 * run again.
 */
package unnamed;

import android.text.Layout;

public final class CueBuilder {
    public long startTimeUs = 0;
    public long endTimeUs = 0;
    public CharSequence text;
    public int textAlignment = 2;
    public float line = -3.4028235E38f;
    public int lineType = 1;
    public int lineAnchor = 0;
    public float position = -3.4028235E38f;
    public int positionAnchor = Integer.MIN_VALUE;
    public float size = 1.0f;
    public int width = Integer.MIN_VALUE;

    public final CueBuilder2 build() {
        float resolvedLine;
        int anchor;
        Layout.Alignment alignment;
        float rawLine = this.line;
        int lineType = this.lineType;
        // A fractional line outside [0, 1], or an unset fractional line, resolves to 1.0
        if (rawLine != -3.4028235E38f && lineType == 0 && (rawLine < 0.0f || rawLine > 1.0f)) {
            resolvedLine = 1.0f;
        } else if (rawLine != -3.4028235E38f) {
            resolvedLine = rawLine;
        } else if (lineType == 0) {
            resolvedLine = 1.0f;
        } else {
            resolvedLine = -3.4028235E38f;
        }
        float position = this.position;
        // An unset position follows alignment: 4 gives 0.0, 5 gives 1.0, and any other value gives
        // 0.5.
        if (position == -3.4028235E38f) {
            int alignmentType = this.textAlignment;
            if (alignmentType == 4) {
                position = 0.0f;
            } else if (alignmentType == 5) {
                position = 1.0f;
            } else {
                position = 0.5f;
            }
        }
        int positionAnchor = this.positionAnchor;
        // An unset anchor also follows alignment: 1 and 4 give 0, 3 and 5 give 2, others give 1.
        // With the defaults, build() yields position 0.5 and anchor 1.
        if (positionAnchor == Integer.MIN_VALUE) {
            int alignmentType = this.textAlignment;
            if (alignmentType == 1) {
                anchor = 0;
            } else if (alignmentType == 2) {
                anchor = 1;
            } else if (alignmentType == 3) {
                anchor = 2;
            } else if (alignmentType == 4) {
                anchor = 0;
            } else if (alignmentType == 5) {
                anchor = 2;
            } else {
                anchor = 1;
            }
        } else {
            anchor = positionAnchor;
        }
        int alignmentType = this.textAlignment;
        final CueBuilder2 w = new CueBuilder2();
        if (alignmentType == 1) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignmentType == 2) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (alignmentType == 3) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (alignmentType == 4) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignmentType == 5) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            // An unknown alignment goes to MiscUtils.reportIntMessage and leaves the alignment
            // null rather than throwing.
            MiscUtils.reportIntMessage(alignmentType, "Unknown textAlignment: ", "WebvttCueParser");
            alignment = null;
        }
        w.textAlignment = alignment;
        w.line = resolvedLine;
        w.lineType = lineType;
        w.lineAnchor = this.lineAnchor;
        // The resolved position is stored in textSize and the anchor in textSizeType.
        w.textSize = position;
        w.textSizeType = anchor;
        float size = this.size;
        // Limit the size to the room left by the position and its anchor
        if (anchor == 0) {
            // Anchor 0 leaves 1 - position, anchor 1 twice the distance to the nearer edge, anchor
            // 2 the position itself; position 0.7 with anchor 1 gives 2 * 0.3 = 0.6, so size 1.0
            // becomes 0.6.
            position = 1.0f - position;
        } else if (anchor == 1) {
            if (position > 0.5f) {
                position = 2.0f * (1.0f - position);
            } else {
                position *= 2.0f;
            }
        } else if (anchor != 2) {
            // Only an explicit positionAnchor outside 0 to 2 reaches this throw, since the
            // defaults above always pick 0, 1 or 2.
            throw new IllegalStateException(String.valueOf(anchor));
        }
        w.positionY = Math.min(size, position);
        w.windowColor = this.width;
        CharSequence charSequence = this.text;
        if (charSequence != null) {
            w.text = charSequence;
            w.bitmap = null;
        }
        return w;
    }
}
