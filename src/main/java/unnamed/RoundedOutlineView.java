/*
 * Draws a non-interactive rounded rectangle with a fill and an outline stroke, in one of two modes
 * picked by styled. Changes to the public fields take effect only after updateStrokePaint,
 * updateFillColor or updateElevation copy them into the two Paints, the elevation and the outline
 * provider. Below API 28, elevation goes through the view's own outline provider; from API 28 the
 * elevation code does nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

public final class RoundedOutlineView extends View
{
    public boolean useStrokeColor;
    public float strokeWidth;
    public boolean styled;
    public boolean useFallbackFill;
    public int strokeColor;
    public float shadowElevation;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final RectF rect;
    public float cornerRadius;
    public int fillColor;
    public Integer fillColorOverride;
    public int fallbackFillColor;
    public final ClipOutlineProvider outlineProvider;

    public RoundedOutlineView(final Context context) {
        super(context);
        this.fillPaint = new Paint(1);
        this.strokePaint = new Paint(1);
        this.rect = new RectF();
        this.fillColor = -1627389953;
        this.fillColorOverride = null;
        this.fallbackFillColor = -1627389953;
        this.outlineProvider = new ClipOutlineProvider(this, 1);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        // IMPORTANT_FOR_ACCESSIBILITY_NO matches the view being neither clickable nor
        // focusable.
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(-1627389953);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = CommonUtils3.dpToPx(context, 20.0f);
        // styled and useStrokeColor are still false here, so this installs the unstyled default
        // stroke: the fixed colour and a 0.5 dp width.
        this.updateStrokePaint();
    }

    public final void updateStrokePaint() {
        // Styled mode uses strokeWidth as given, even zero; onDraw then skips the stroke rather
        // than drawing a hairline.
        if (this.styled) {
            this.strokePaint.setColor(this.strokeColor);
            this.strokePaint.setStrokeWidth(this.strokeWidth);
        }
        else {
            final Paint strokePaint = this.strokePaint;
            int color;
            if (this.useStrokeColor) {
                color = this.strokeColor;
            }
            else {
                color = 335544320;
            }
            strokePaint.setColor(color);
            float width;
            // A width of zero or less falls back to 0.5 dp, so the unstyled stroke always has a
            // positive width.
            if ((width = this.strokeWidth) <= 0.0f) {
                width = CommonUtils3.dpToPx(this.getContext(), 0.5f);
            }
            this.strokePaint.setStrokeWidth(width);
        }
    }

    public final void updateFillColor() {
        int color;
        // Precedence: the override first, then the fallback colour (only when styled,
        // useFallbackFill and below API 31), then fillColor.
        if (this.fillColorOverride != null) {
            color = this.fillColorOverride;
        }
        else if (this.styled && this.useFallbackFill && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            color = this.fallbackFillColor;
        }
        else {
            color = this.fillColor;
        }
        if (color != this.fillPaint.getColor()) {
            this.fillPaint.setColor(color);
        }
    }

    public final void updateElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        if (this.styled && this.shadowElevation > 0.0f) {
            if (this.getOutlineProvider() != this.outlineProvider) {
                this.setOutlineProvider(this.outlineProvider);
            }
            this.invalidateOutline();
            this.setElevation(this.shadowElevation);
        }
        else {
            this.setElevation(0.0f);
            // Only this view's own provider is removed, so a provider set elsewhere survives
            // turning the shadow off.
            if (this.getOutlineProvider() == this.outlineProvider) {
                this.setOutlineProvider(null);
            }
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        final float width = (float)this.getWidth();
        final float height = (float)this.getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // The radius is capped at half the shorter side; for a 100 x 30 view with cornerRadius 60
        // it becomes 15.
        final float radius = Math.min(this.cornerRadius, Math.min(width, height) / 2.0f);
        if (this.styled) {
            this.rect.set(0.0f, 0.0f, width, height);
            canvas.drawRoundRect(this.rect, radius, radius, this.fillPaint);
            final float strokeWidth = this.strokePaint.getStrokeWidth();
            // strokeColor >>> 24 is its alpha byte, so a fully transparent stroke colour draws
            // nothing.
            if (strokeWidth <= 0.0f || this.strokeColor >>> 24 == 0) {
                return;
            }
            final float halfStroke = strokeWidth / 2.0f;
            if (width <= strokeWidth || height <= strokeWidth) {
                return;
            }
            // The stroke rect is inset by half its width so the stroke stays inside the view, and
            // its radius shrinks to match: stroke 4 with radius 15 gives rect 2..98 by 2..28 and
            // innerRadius 13.
            this.rect.set(halfStroke, halfStroke, width - halfStroke, height - halfStroke);
            final float innerRadius = Math.max(0.0f, radius - halfStroke);
            canvas.drawRoundRect(this.rect, innerRadius, innerRadius, this.strokePaint);
        }
        else {
            // Unstyled mode draws fill and stroke on the same inset rect with the unreduced
            // radius.
            final float halfStroke = this.strokePaint.getStrokeWidth() / 2.0f;
            this.rect.set(halfStroke, halfStroke, width - halfStroke, height - halfStroke);
            canvas.drawRoundRect(this.rect, radius, radius, this.fillPaint);
            canvas.drawRoundRect(this.rect, radius, radius, this.strokePaint);
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        // The outline is recomputed after a resize only while this view's own provider is
        // installed, matching updateElevation.
        if (this.getOutlineProvider() == this.outlineProvider) {
            this.invalidateOutline();
        }
    }
}
