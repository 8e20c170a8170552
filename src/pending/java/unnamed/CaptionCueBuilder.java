/*
 * Accumulates one caption region's text and styling, then turns it into a positioned, styled cue.
 * Characters go into currentLine, capped at 32, while styleChanges mark offsets where underline,
 * italic or color switch. completedLines holds lines already closed. buildCue joins the completed
 * lines with the styled current line. It then derives an anchor and horizontal position from
 * indent, tabOffset and text length on a 32-column grid, and a line number from row, mode and
 * baseRow.
 */
package unnamed;

import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class CaptionCueBuilder {

    /**
     * Entries are read in list order, and each one's style runs up to the next entry's offset, or
     * to the end of currentLine for the last.
     */
    public final ArrayList styleChanges = new ArrayList();

    public final ArrayList completedLines = new ArrayList();

    public final StringBuilder currentLine = new StringBuilder();

    /**
     * Checked against 2, which lets buildCue choose anchor 1 or 2 itself, and 1, which shifts low
     * rows by baseRow.
     */
    public int mode;

    /**
     * Starts at 15; buildCue turns any value above 7 into row - 17.
     */
    public int row;

    public int indent;

    public int tabOffset;

    public int baseRow;

    public CaptionCueBuilder(int mode, int baseRow) {
        this.mode = mode;
        this.styleChanges.clear();
        this.completedLines.clear();
        this.currentLine.setLength(0);
        this.row = 15;
        this.indent = 0;
        this.tabOffset = 0;
        this.baseRow = baseRow;
    }

    public final void appendChar(char c) {
        StringBuilder sb = this.currentLine;
        // Characters past the 32nd are dropped silently.
        if (sb.length() < 32) {
            sb.append(c);
        }
    }

    /**
     * After the last char is deleted, style changes sitting at the old end offset move back by
     * one. The scan runs from the tail of the list and stops at the first change found elsewhere.
     * For example, with "ab" and a change at 2, deleting 'b' moves that change to 1.
     */
    public final void removeLastChar() {
        StringBuilder sb = this.currentLine;
        int length = sb.length();
        if (length > 0) {
            sb.delete(length - 1, length);
            ArrayList arrayList = this.styleChanges;
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                StyleChange styleChange = (StyleChange) arrayList.get(size);
                int offset = styleChange.offset;
                if (offset != length) {
                    return;
                }
                styleChange.offset = offset - 1;
            }
        }
    }

    /**
     * Returns null when both the completed lines and the current text are empty. An anchor of
     * Integer.MIN_VALUE asks the method to choose one.
     */
    public final TextLayoutParams buildCue(int anchor) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int lineIndex = 0;
        while (true) {
            ArrayList arrayList = this.completedLines;
            if (lineIndex >= arrayList.size()) {
                break;
            }
            spannableStringBuilder.append((CharSequence) arrayList.get(lineIndex));
            spannableStringBuilder.append('\n');
            lineIndex++;
        }
        spannableStringBuilder.append((CharSequence) buildStyledText());
        if (spannableStringBuilder.length() == 0) {
            return null;
        }
        // For example, indent 4, tab 0 and 10 chars give start 4, end 32 - 4 - 10 = 18 and delta
        // -14. An unset anchor then becomes 0, and position is 4 / 32 * 0.8 + 0.1 = 0.2.
        int startPadding = this.indent + this.tabOffset;
        // The length includes every completed line and its newline, so multi-line text can push
        // endPadding below zero and select anchor 1 in mode 2.
        int endPadding = 32 - startPadding - spannableStringBuilder.length();
        int paddingDelta = startPadding - endPadding;
        if (anchor == Integer.MIN_VALUE) {
            if (this.mode == 2 && (Math.abs(paddingDelta) < 3 || endPadding < 0)) {
                anchor = 1;
            } else if (this.mode == 2 && paddingDelta > 0) {
                anchor = 2;
            } else {
                anchor = 0;
            }
        }
        // Maps columns 0..32 linearly onto 0.1..0.9. Anchor 2 measures from the text's end column
        // (32 - endPadding) and other anchors from startPadding, while anchor 1 is fixed at 0.5.
        float position = anchor != 1 ? (anchor == 2 ? 32 - endPadding : startPadding) / 32.0f * 0.8f + 0.1f : 0.5f;
        int line = this.row;
        // Row 15, the initial value, gives -2. Rows up to 7 stay unchanged unless mode is 1, where
        // row == baseRow maps to 1.
        if (line > 7) {
            line -= 17;
        } else if (this.mode == 1) {
            line -= this.baseRow - 1;
        }
        return new TextLayoutParams(spannableStringBuilder, Layout.Alignment.ALIGN_NORMAL, null, null, line, 1, Integer.MIN_VALUE, position, anchor, Integer.MIN_VALUE, -3.4028235E38f, -3.4028235E38f, -3.4028235E38f, false, -16777216, Integer.MIN_VALUE, 0.0f, 0);
    }

    /**
     * Type 8 changes only the underline; type 7 turns italic on and keeps the color; any other
     * type picks COLORS[type] and turns italic off.
     */
    public final SpannableString buildStyledText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.currentLine);
        int length = spannableStringBuilder.length();
        int underlineStart = -1;
        int italicStart = -1;
        // -1 means no color span has been opened yet.
        int color = -1;
        int nextColor = -1;
        int index = 0;
        int colorStart = 0;
        boolean italic = false;
        while (true) {
            ArrayList arrayList = this.styleChanges;
            if (index >= arrayList.size()) {
                break;
            }
            StyleChange styleChange = (StyleChange) arrayList.get(index);
            boolean underline = styleChange.underline;
            int type = styleChange.type;
            if (type != 8) {
                italic = type == 7;
                if (type != 7) {
                    nextColor = CaptionColors.COLORS[type];
                }
            }
            int offset = styleChange.offset;
            index++;
            int nextOffset = index < arrayList.size() ? ((StyleChange) arrayList.get(index)).offset : length;
            // A zero-width change still updates the italic and color state, but its underline flag
            // is ignored and no span starts or ends there.
            if (offset == nextOffset) {
                continue;
            }
            if (underlineStart != -1 && !underline) {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and StyleSpan(2) is Typeface.ITALIC.
                spannableStringBuilder.setSpan(new UnderlineSpan(), underlineStart, offset, 33);
                underlineStart = -1;
            } else if (underlineStart == -1 && underline) {
                underlineStart = offset;
            }
            if (italicStart != -1 && !italic) {
                spannableStringBuilder.setSpan(new StyleSpan(2), italicStart, offset, 33);
                italicStart = -1;
            } else if (italicStart == -1 && italic) {
                italicStart = offset;
            }
            if (nextColor != color) {
                if (color != -1) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(color), colorStart, offset, 33);
                }
                color = nextColor;
                colorStart = offset;
            }
        }
        // Spans still open are closed at the end of the text, unless they would be empty.
        if (underlineStart != -1 && underlineStart != length) {
            spannableStringBuilder.setSpan(new UnderlineSpan(), underlineStart, length, 33);
        }
        if (italicStart != -1 && italicStart != length) {
            spannableStringBuilder.setSpan(new StyleSpan(2), italicStart, length, 33);
        }
        if (colorStart != length && color != -1) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), colorStart, length, 33);
        }
        return new SpannableString(spannableStringBuilder);
    }

    public final boolean isEmpty() {
        return this.styleChanges.isEmpty() && this.completedLines.isEmpty() && this.currentLine.length() == 0;
    }
}
