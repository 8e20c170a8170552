/*
 * Holds the styling attributes of one subtitle span and merges a parent style into it through
 * inheritFrom, which fills only attributes still unset here and writes nothing to the parent.
 * Because a set attribute is never overwritten and copying an unset value keeps the marker,
 * calling inheritFrom with several parents in turn gives each attribute the first set value found.
 */
package unnamed;

import android.text.Layout;

/**
 * Each attribute has an unset marker: -1 for int codes, null for references, Float.MAX_VALUE for
 * lineHeight, and a has* flag for colors, because every int is a valid color.
 */
public final class SubtitleStyle {

    public int fontWeight = -1;
    public int italic = -1;
    public int linethrough = -1;
    public int underline = -1;
    /**
     * The flag, not fontColor itself, records whether a color was given; fontColor is read only
     * when this is true.
     */
    public boolean hasFontColor;
    public int fontColor;
    public boolean hasBackgroundColor;
    public int backgroundColor;
    public String id;
    public Layout.Alignment textAlign;
    public Layout.Alignment textAlignLast;
    public String fontFamily;
    public int fontSizeUnit = -1;
    /**
     * fontSize has no marker of its own; it is meaningful only while fontSizeUnit is not -1.
     */
    public float fontSize;
    public RubyInfo ruby;
    public float lineHeight = Float.MAX_VALUE;
    public String backgroundImage;
    public int backgroundAlpha = -1;
    public String textEmphasis;
    public int textEmphasisMark = -1;
    public String textDecoration;
    public int textCombine = -1;

    /**
     * Copies only attributes still unset here, so values set on this style always win over the
     * parent's. A null parent changes nothing.
     */
    public final void inheritFrom(SubtitleStyle subtitleStyle) {
        if (subtitleStyle != null) {
            // Both the value and the flag are copied, so a later inheritFrom sees the color as set
            // and keeps it.
            if (!hasFontColor && subtitleStyle.hasFontColor) {
                fontColor = subtitleStyle.fontColor;
                hasFontColor = true;
            }
            // Copying a parent's -1 is harmless: the field stays unset and a later parent can
            // still fill it. For example, underline 0 here stays 0 against a parent's 1, while
            // italic -1 here takes a parent's 1.
            if (linethrough == -1) {
                linethrough = subtitleStyle.linethrough;
            }
            if (underline == -1) {
                underline = subtitleStyle.underline;
            }
            if (id == null) {
                String str = subtitleStyle.id;
                if (str != null) {
                    id = str;
                }
            }
            if (fontWeight == -1) {
                fontWeight = subtitleStyle.fontWeight;
            }
            if (italic == -1) {
                italic = subtitleStyle.italic;
            }
            if (textCombine == -1) {
                textCombine = subtitleStyle.textCombine;
            }
            if (textAlign == null) {
                Layout.Alignment alignment2 = subtitleStyle.textAlign;
                if (alignment2 != null) {
                    textAlign = alignment2;
                }
            }
            if (textAlignLast == null) {
                Layout.Alignment alignment = subtitleStyle.textAlignLast;
                if (alignment != null) {
                    textAlignLast = alignment;
                }
            }
            if (textEmphasisMark == -1) {
                textEmphasisMark = subtitleStyle.textEmphasisMark;
            }
            // Size is taken together with its unit, because a size without its unit cannot be
            // interpreted.
            if (fontSizeUnit == -1) {
                // If the parent's unit is also -1, fontSize is copied too but stays unread until a
                // later parent supplies a unit along with its size.
                fontSizeUnit = subtitleStyle.fontSizeUnit;
                fontSize = subtitleStyle.fontSize;
            }
            if (ruby == null) {
                ruby = subtitleStyle.ruby;
            }
            if (fontFamily == null) {
                fontFamily = subtitleStyle.fontFamily;
            }
            // Float.MAX_VALUE is the unset marker for lineHeight, so any finite parent value
            // replaces it.
            if (lineHeight == Float.MAX_VALUE) {
                lineHeight = subtitleStyle.lineHeight;
            }
            if (textEmphasis == null) {
                textEmphasis = subtitleStyle.textEmphasis;
            }
            if (textDecoration == null) {
                textDecoration = subtitleStyle.textDecoration;
            }
            if (backgroundImage == null) {
                backgroundImage = subtitleStyle.backgroundImage;
            }
            if (!hasBackgroundColor && subtitleStyle.hasBackgroundColor) {
                backgroundColor = subtitleStyle.backgroundColor;
                hasBackgroundColor = true;
            }
            if (backgroundAlpha == -1) {
                int i = subtitleStyle.backgroundAlpha;
                // A parent's -1 is skipped, which leaves this field at the same unset value either
                // way.
                if (i != -1) {
                    backgroundAlpha = i;
                }
            }
        }
    }
}
