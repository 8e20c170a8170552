/*
 * Shows a one-line rating string in a bundled ratings font, and uses the default bold typeface
 * when that asset cannot be loaded. It also reports the measured text size, in dp, to the attached
 * NshComponentContext. The constructor fixes layout and accessibility settings and then calls
 * updateText. A caller that changes ratingText or textSizeDp must call updateText again for the
 * change to show and be reported.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.melritec.nsh.NshComponentContext;

public final class RatingTextView extends TextView {
    public final NshComponentContext component;
    /**
     * Last size sent to the component, in dp. It starts at -1 because a measured size is never
     * negative, so the first measurement always differs and is reported.
     */
    public float lastHeight;
    public float lastWidth;
    public String ratingText;
    public float textSizeDp;

    public RatingTextView(Context context, NshComponentContext nshComponentContext) {
        super(context);
        this.textSizeDp = 12.0f;
        this.ratingText = "--";
        this.lastWidth = -1.0f;
        this.lastHeight = -1.0f;
        this.component = nshComponentContext;
        this.textColor = ContextFactory.defaultTextColor(context);
        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);
        setMinWidth(0);
        setMinHeight(0);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        setEllipsize(null);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setTextColor(this.textColor);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        // The value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this view.
        setImportantForAccessibility(2);
        updateText();
    }

    public int textColor;

    public final void updateText() {
        Context context = getContext();
        // The typeface is shared through TypefaceCache. A failed load leaves it null, so later
        // calls try the load again and use the bold fallback in the meantime.
        if (TypefaceCache.ratingsTypeface == null) {
            try {
                TypefaceCache.ratingsTypeface = Typeface.createFromAsset(context.getAssets(), "demo/TapTapRatings-Black.otf");
            } catch (RuntimeException e) {
                TypefaceCache.reportMissing("TapTapRatings-Black.otf");
            }
        }
        Typeface defaultTypeface = TypefaceCache.ratingsTypeface;
        if (defaultTypeface == null) {
            defaultTypeface = Typeface.DEFAULT_BOLD;
        }
        setTypeface(defaultTypeface);
        // The dp size is turned into pixels here and applied as raw pixels, so setTextSize does
        // not scale it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils3.dpToPx(getContext(), this.textSizeDp));
        setText(this.ratingText);
        NshComponentContext nshComponentContext = this.component;
        if (nshComponentContext != null) {
            float f = getResources().getDisplayMetrics().density;
            Paint paint = getPaint();
            // Pixel sizes are divided by density and rounded up. For example, 37 px at density 2.0
            // gives 18.5, which is reported as 19.
            float textWidth = (float) Math.ceil(paint.measureText(this.ratingText) / f);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = (float) Math.ceil((fontMetrics.descent - fontMetrics.ascent) / f);
            // setSize runs only when a rounded dimension changes, so repeated updates with the
            // same text and size do not resize the component.
            if (textWidth != this.lastWidth || fontHeight != this.lastHeight) {
                this.lastWidth = textWidth;
                this.lastHeight = fontHeight;
                nshComponentContext.setSize(textWidth, fontHeight);
            }
        }
    }
}
