/*
 * Replacement span that draws one glyph from a CoverageTable in place of the text it covers.
 * getSize scales stored table metrics to the height of the current font and records the resulting
 * advance. draw uses that advance to size the background rectangle. draw also merges any other
 * character styles on the text into a reusable paint, fills the background when a colour is set,
 * and draws two chars from the table's buffer in the table's typeface.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class FontGlyphSpan extends ReplacementSpan {
    /**
     * Reused on every getSize call and filled from the incoming paint.
     */
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    /**
     * Width in pixels from the latest getSize; stays -1 until the span is measured.
     */
    public short advance = -1;
    /**
     * Ratio of font height to the table's stored value, set in getSize.
     */
    public float scale = 1.0f;
    public final CoverageTable rasterizer;
    /**
     * Created lazily in draw, and only needed when other styles must be merged.
     */
    public TextPaint workPaint;

    public FontGlyphSpan(CoverageTable coverageTable) {
        ArgChecks.checkNotNull(coverageTable, "rasterizer cannot be null");
        this.rasterizer = coverageTable;
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fm) {
        float fAbs;
        paint.getFontMetricsInt(this.fontMetrics);
        Paint.FontMetricsInt fontMetricsInt = this.fontMetrics;
        // Font height is descent minus ascent, and ascent is negative: ascent -30 and descent 8
        // give 38.
        fAbs = 1.0f * (Math.abs(fontMetricsInt.descent - fontMetricsInt.ascent) / 1.0f);
        // Scale the stored glyph metrics to the height of the current font.
        TagIterator tableAccessor = this.rasterizer.getTableAccessor();
        int offset = tableAccessor.fieldOffset(14);
        // A field missing from the table reads as 0. Example: height 38 over a stored 19 gives a
        // scale of 2.0.
        this.scale = fAbs / (offset != 0 ? ((ByteBuffer) tableAccessor.collection).getShort(offset + tableAccessor.cursor) : (short) 0);
        TagIterator tableAccessor2 = this.rasterizer.getTableAccessor();
        int offset2 = tableAccessor2.fieldOffset(14);
        short s = offset2 != 0 ? ((ByteBuffer) tableAccessor2.collection).getShort(offset2 + tableAccessor2.cursor) : (short) 0;
        TagIterator tableAccessor3 = this.rasterizer.getTableAccessor();
        int offset3 = tableAccessor3.fieldOffset(12);
        // The other stored field is multiplied by the scale and truncated to a short; 12 at scale
        // 2.0 gives an advance of 24.
        short s2 = (short) (((offset3 != 0 ? ((ByteBuffer) tableAccessor3.collection).getShort(offset3 + tableAccessor3.cursor) : (short) 0) * this.scale));
        this.advance = s2;
        // Copying the font's vertical metrics keeps the line as tall as the surrounding text.
        if (fm != null) {
            fm.ascent = this.fontMetrics.ascent;
            fm.descent = this.fontMetrics.descent;
            fm.top = this.fontMetrics.top;
            fm.bottom = this.fontMetrics.bottom;
        }
        return s2;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint bgPaint;
        if (text instanceof Spanned) {
            CharacterStyle[] spans = (CharacterStyle[]) ((Spanned) text).getSpans(start, end, CharacterStyle.class);
            // Merging is needed only when a style other than this span covers the range; with this
            // span alone, the incoming paint is used.
            if (spans.length != 0 && (spans.length != 1 || spans[0] != this)) {
                TextPaint textPaint = this.workPaint;
                if (textPaint == null) {
                    TextPaint textPaint2 = new TextPaint();
                    this.workPaint = textPaint2;
                    textPaint = textPaint2;
                }
                // The work paint is reset from the incoming paint each time, so styles from an
                // earlier draw do not carry over.
                textPaint.set(paint);
                for (CharacterStyle characterStyle : spans) {
                    characterStyle.updateDrawState(this.workPaint);
                }
                bgPaint = this.workPaint;
            } else {
                bgPaint = paint instanceof TextPaint ? (TextPaint) paint : null;
            }
        } else {
            bgPaint = paint instanceof TextPaint ? (TextPaint) paint : null;
        }
        // The paint's colour and style are saved and restored around the fill because the paint is
        // also used to draw the glyph and other text.
        if (bgPaint != null && bgPaint.bgColor != 0) {
            int iBgColor = bgPaint.bgColor;
            float f = this.advance + x;
            float f2 = top;
            float f3 = bottom;
            int color = bgPaint.getColor();
            Paint.Style style = bgPaint.getStyle();
            bgPaint.setColor(iBgColor);
            bgPaint.setStyle(Paint.Style.FILL);
            // The rectangle runs from x across the measured advance and covers the line from top
            // to bottom.
            canvas.drawRect(x, f2, f, f3, bgPaint);
            bgPaint.setStyle(style);
            bgPaint.setColor(color);
        }
        TextFormatter.getInstance().getClass();
        float f4 = y;
        // When the paint is not a TextPaint and nothing was merged, the original paint draws the
        // glyph.
        Paint drawPaint = bgPaint;
        if (drawPaint == null) {
            drawPaint = paint;
        }
        CoverageTable coverageTable = this.rasterizer;
        PreloadDatabaseHolder preloadDatabaseHolder = coverageTable.buffer;
        Typeface typeface = (Typeface) preloadDatabaseHolder.typeface;
        Typeface typeface2 = drawPaint.getTypeface();
        drawPaint.setTypeface(typeface);
        // Two chars starting at tableOffset * 2 are drawn, so offset 5 reads chars 10 and 11; the
        // paint's own typeface is restored afterwards.
        canvas.drawText((char[]) preloadDatabaseHolder.chars, coverageTable.tableOffset * 2, 2, x, f4, drawPaint);
        drawPaint.setTypeface(typeface2);
    }
}
