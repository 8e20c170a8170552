/*
 * Paints an element's CSS box decoration as an Android Drawable and sets up the host View's
 * outline clipping, pivot, visibility and background blur. draw() paints in this order: outer
 * shadows, the backdrop clipped to the shape, the fill color, gradients from last to first, inset
 * shadows, borders unless bordersAbove is set, and the outline. drawMasked wraps a View's own
 * drawing in a layer and cuts it with the first mask. Every shape comes from shape(), which insets
 * the box, scales the radii with fit(), and builds a round rect or, from API 33, continuous
 * corners in roundedRect(). The scratch paths, rects, radius arrays and the one Paint are reused,
 * so each helper overwrites what the last one left there.
 */
package com.melritec.nsh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.view.ViewOutlineProvider;

import unnamed.ClipCompat;
import unnamed.MiscUtils;

/*
 * Draws the CSS decoration of an element: box shadows, backdrop, background
 * color, gradients, borders, outline and masks.
 */
final class Decor extends Drawable {
    // Corner radii: top-left, top-right, bottom-right, bottom-left.
    final float[] radii = new float[4];
    // Border widths as top, right, bottom, left.
    final float[] borderWidths = new float[4];
    // Ignored when the corresponding width of borderWidths is 0.
    final int[] borderColors = new int[4];
    /**
     * Border style code, read by drawBorders only when all four sides match. 1 draws dashes, 2
     * draws round dots, and 0 draws a solid stroke through the rect branches. Any other value
     * draws a solid stroke along the shape path.
     */
    int borderStyle;
    /**
     * Background color as ARGB; draw() paints it only when its alpha byte is non-zero.
     */
    int fill;
    // true: continuous corners. false: round corners.
    boolean continuous;
    /**
     * Created by setBackdrop from API 31 and drawn, clipped to the shape, right after the outer
     * shadows; null when no backdrop blur is set.
     */
    Backdrop backdrop;
    // Allocated once
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used only to blit cached shadow slices; bitmap filtering smooths the two-pixel middle strips
     * as they are stretched.
     */
    private final Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch path rewritten by shape() and ring(); what it holds is valid only until the next
     * call that is passed it.
     */
    private final Path path = new Path();
    /**
     * Padding shape that ring() appends to path as the hole.
     */
    private final Path inner = new Path();
    /**
     * Trapezoid of one border side, rebuilt for each colored side in drawBorders.
     */
    private final Path side = new Path();
    /**
     * Scratch rect that shape(), ring() and draw() all overwrite, so it must be set right before
     * each use.
     */
    private final RectF rect = new RectF();
    /**
     * Source and destination rects of the current shadow slice, reused across all the drawBitmap
     * calls.
     */
    private final Rect sliceSrc = new Rect();
    private final Rect sliceDst = new Rect();
    /**
     * Per-corner x and y radii in the pair layout addRoundRect expects, filled by shape().
     */
    private final float[] corners = new float[8];
    /**
     * Result buffer of fit(); every fit() call overwrites it, which is why drawShadowSlices clones
     * it.
     */
    private final float[] fitted = new float[4];
    /**
     * Forces the view to INVISIBLE in applyBackface, whatever the rotation.
     */
    boolean hidden;
    // backface-visibility: hidden; the view hides when it is rotated away from the viewer.
    boolean backfaceHidden;
    /**
     * DST_IN paint for drawMask, created on first use.
     */
    private Paint maskPaint;
    // Packed quintuples of horizontal offset, vertical offset, blur, spread
    // and inset flag (1 or 0).
    float[] boxShadows = new float[0];
    // Color for each shadow of boxShadows.
    int[] boxShadowColors = new int[0];
    // Gradients will be drawn bottom-up.
    Gradient[] gradients = new Gradient[0];
    // Masks; the first one is applied with DST_IN.
    Gradient[] masks = new Gradient[0];
    // When set, draw() leaves the borders out.
    boolean bordersAbove;
    /**
     * Scratch path for shadow casters and the outline, kept apart from path so it can be built
     * while path holds a clip shape.
     */
    private final Path shadowPath = new Path();
    /**
     * Reused to set the local matrix of radial and sweep shaders.
     */
    private final Matrix gradientMatrix = new Matrix();
    /**
     * Inner x/y radius pairs for ring(): each outer radius minus the border width on that axis,
     * never below 0.
     */
    private final float[] innerRadii = new float[8];
    // Shadow casters are drawn this far to the side so that only their shadow lands in the bounds.
    private static final float AWAY = 16384f;
    // Largest corner smoothing of continuous corners.
    private static final double SMOOTHING = 0.6;
    /**
     * Cap on one shadow bitmap at 4 bytes per ARGB_8888 pixel, 4 MiB, or about 1024 by 1024
     * pixels; larger ones fall back to direct shadow layers.
     */
    private static final long MAX_SHADOW_BITMAP_BYTES = 4L * 1024 * 1024;
    /**
     * Shadow bitmaps shared by all instances, keyed by every input that shapes them and bounded at
     * 8 MiB of pixel bytes.
     */
    private static final LruCache<String, Bitmap> SHADOWS = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            // Entries are weighed by bytes, so the limit counts memory, not entries.
            return value.getByteCount();
        }
    };
    /**
     * Transform origin: a fraction of width or height when the matching flag is set, otherwise
     * pixels.
     */
    float originX = 0.5f;
    float originY = 0.5f;
    boolean originXFraction = true;
    boolean originYFraction = true;
    /**
     * Outline width, color, dash style (same codes as borderStyle) and gap outward from the border
     * box, all used by drawOutline.
     */
    float outlineWidth;
    int outlineColor;
    int outlineStyle;
    float outlineOffset;

    public Decor() {}

    /**
     * Exposes fit() to the outline provider; the returned array is the shared fitted buffer and
     * changes on the next fit call.
     */
    public static float[] fitRadii(Decor decor, Rect bounds) {
        return decor.fit(bounds);
    }

    /**
     * Reports whether continuous corners are really used, which also needs API 33.
     */
    public static boolean usesContinuous(Decor decor) {
        return decor.useContinuous();
    }

    /**
     * True when clip() leaves clipToOutline off: the radii differ or corners are continuous, and
     * the API is below 33. A caller that needs clipping must then clip to shape() itself. Returns
     * false whenever alpha is false.
     */
    public boolean needsPathClip(boolean alpha) {
        return alpha && !uniformRadius() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Makes the view INVISIBLE when hidden is set. It also hides the view when backfaceHidden is
     * set and the product of the X and Y rotation cosines is negative, meaning the front points
     * away. For example, rotationY 120 with rotationX 0 gives cos 120° = -0.5, so the view hides.
     * Visibility is written only when it differs.
     */
    public void applyBackface(View view) {
        boolean away = hidden;
        if (backfaceHidden && !away) {
            double rx = Math.toRadians(view.getRotationX());
            double ry = Math.toRadians(view.getRotationY());
            away = Math.cos(rx) * Math.cos(ry) < 0;
        }
        int visibility = away ? View.INVISIBLE : View.VISIBLE;
        if (view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    /**
     * Sets a pivot only for a non-default origin; 0.25 on a 200 px wide view gives pivot x 50. The
     * centred fractional default instead resets any explicit pivot from API 28, so the View uses
     * its own centred pivot.
     */
    public void applyPivot(View view) {
        if (!originXFraction || !originYFraction || originX != 0.5f || originY != 0.5f) {
            view.setPivotX(originXFraction ? originX * view.getWidth() : originX);
            view.setPivotY(originYFraction ? originY * view.getHeight() : originY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view.isPivotSet()) {
            view.resetPivot();
        }
    }

    public void clip(View view, boolean clip) {
        // The view clips to its outline only when the outline is exact: a round rect with one
        // radius, or a path outline from API 33. The provider is replaced on every call, and
        // invalidateOutline makes the view query it again.
        view.setClipToOutline(clip && (uniformRadius() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU));
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline follows the view size, not getBounds().
                Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
                if (uniformRadius()) {
                    outline.setRoundRect(bounds, fitRadii(Decor.this, bounds)[0]);
                    return;
                }
                // Arbitrary path outlines need API 30.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(shape(bounds, 0, new Path()));
                    return;
                }
                // Without path outlines, continuous corners fall back to the smallest radius.
                if (usesContinuous(Decor.this)) {
                    float radius = Float.MAX_VALUE;
                    for (float value : fitRadii(Decor.this, bounds)) radius = Math.min(radius, value);
                    outline.setRoundRect(bounds, radius);
                    return;
                }
                // Below API 30 only convex paths are accepted. Otherwise the outline falls back to
                // a round rect with the largest fitted radius.
                Path shape = shape(bounds, 0, new Path());
                if (shape.isConvex()) {
                    outline.setConvexPath(shape);
                    return;
                }
                float radius = 0;
                for (float value : fitRadii(Decor.this, bounds)) {
                    radius = Math.max(radius, value);
                }
                outline.setRoundRect(bounds, radius);
            }
        });
        view.invalidateOutline();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        drawOuterShadows(canvas, bounds);
        // The backdrop is clipped to the element shape so it stays inside the corners.
        if (backdrop != null) {
            canvas.save();
            canvas.clipPath(shape(bounds, 0, path));
            backdrop.draw(canvas);
            canvas.restore();
        }

        // Three ways to fill: a plain rect when no corner is rounded, drawRoundRect for one shared
        // radius, and the full shape path otherwise.
        if (Color.alpha(fill) > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill);
            if (!rounded()) {
                canvas.drawRect(bounds, paint);
            } else if (uniformRadius()) {
                float r = fit(bounds)[0];
                rect.set(bounds);
                canvas.drawRoundRect(rect, r, r, paint);
            } else {
                canvas.drawPath(shape(bounds, 0, path), paint);
            }
        }

        drawGradients(canvas, bounds);
        drawInsetShadows(canvas, bounds);
        // With bordersAbove set, the borders are left for a separate drawBorders call.
        if (!bordersAbove) drawBorders(canvas);
        drawOutline(canvas, bounds);
    }

    /**
     * Equal sides are drawn as one stroke centred half a width inside the bounds, so its outer
     * edge meets the box edge. Differing sides fill the ring once per side, clipped to that side's
     * trapezoid.
     */
    public void drawBorders(Canvas canvas) {
        if (!hasBorder()) return;
        Rect bounds = getBounds();
        if (uniformBorder()) {
            float width = borderWidths[0];
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(borderColors[0]);
            // Style 1 makes dashes and gaps each three widths long. Style 2 makes zero-length
            // dashes every two widths with round caps, that is, dots as wide as the border.
            if (borderStyle == 1) {
                paint.setPathEffect(new DashPathEffect(new float[]{3 * width, 3 * width}, 0));
                paint.setStrokeCap(Paint.Cap.BUTT);
            } else if (borderStyle == 2) {
                paint.setPathEffect(new DashPathEffect(new float[]{0, 2 * width}, 0));
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
            if (borderStyle == 0 && !rounded()) {
                float inset = width / 2f;
                rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
                canvas.drawRect(rect, paint);
            } else if (borderStyle == 0 && uniformRadius()) {
                float inset = width / 2f;
                float outer = Math.max(0, fit(bounds)[0] - inset);
                rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
                canvas.drawRoundRect(rect, outer, outer, paint);
            } else {
                // Dashed, dotted, other styles and continuous corners all stroke the shape inset
                // by half the width.
                canvas.drawPath(shape(bounds, width / 2f, path), paint);
            }
            // Resets the shared paint so later fills and strokes are not dashed.
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.BUTT);
            return;
        }
        // ring() leaves the border ring in path.
        ring(bounds);
        paint.setStyle(Paint.Style.FILL);
        float width = bounds.width();
        float height = bounds.height();
        float[] t = borderWidths;
        // Each side's trapezoid, clipping the ring to that side's color.
        float[][] edge = {
                {0, 0, width, 0, width - t[1], t[0], t[3], t[0]},
                {width, 0, width, height, width - t[1], height - t[2], width - t[1], t[0]},
                {width, height, 0, height, t[3], height - t[2], width - t[1], height - t[2]},
                {0, height, 0, 0, t[3], t[0], t[3], height - t[2]},
        };
        // Sides with no width or a transparent color are skipped. Each remaining side redraws the
        // whole ring under its own trapezoid clip, whose diagonals run from the outer corners to
        // the inner ones. For example, the top side uses (0,0), (w,0), (w-right,top) and
        // (left,top).
        for (int i = 0; i < 4; i++) {
            if (borderWidths[i] <= 0 || Color.alpha(borderColors[i]) == 0) continue;
            float[] source = edge[i];
            side.reset();
            // Trapezoid points are relative to bounds, so they are offset by its left and top.
            side.moveTo(bounds.left + source[0], bounds.top + source[1]);
            for (int k = 2; k < 8; k += 2)
                side.lineTo(bounds.left + source[k], bounds.top + source[k + 1]);
            side.close();
            canvas.save();
            canvas.clipPath(side);
            paint.setColor(borderColors[i]);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    public void drawMasked(Canvas canvas, View view, Runnable draw) {
        // Without masks the content draws directly. Otherwise it is drawn into an offscreen layer,
        // and drawMask scales it by the mask's alpha before the layer is composited back. The
        // bounds come from the view size.
        if (masks.length == 0) {
            draw.run();
            return;
        }
        Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
        int layer = canvas.saveLayer(0, 0, bounds.right, bounds.bottom, null);
        draw.run();
        drawMask(canvas, bounds);
        canvas.restoreToCount(layer);
    }

    public boolean hasBorder() {
        // A side counts only when it has width and a non-transparent color.
        for (int i = 0; i < 4; i++)
            if (borderWidths[i] > 0 && Color.alpha(borderColors[i]) > 0) return true;
        return false;
    }

    public boolean hasOuterShadows() {
        // Entries whose inset flag is 0 are outer shadows; transparent ones are ignored.
        for (int i = 0; i < boxShadowColors.length; i++)
            if (boxShadows[5 * i + 4] == 0 && Color.alpha(boxShadowColors[i]) > 0)
                return true;
        return false;
    }

    public boolean rounded() {
        return radii[0] > 0 || radii[1] > 0 || radii[2] > 0 || radii[3] > 0;
    }

    public void setBackdrop(View view, float blur) {
        // Backdrops exist only from API 31; on older versions this does nothing. A blur of 0 or
        // less releases and drops any backdrop and redraws. Otherwise one Backdrop is created on
        // first use and its blur is updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (blur <= 0) {
                if (backdrop != null) {
                    backdrop.release();
                    backdrop = null;
                    invalidateSelf();
                }
                return;
            }
            if (backdrop == null) backdrop = new Backdrop(view);
            backdrop.setBlur(blur);
        }
    }

    /** The shape grown outward by amount on every side, its radii growing with it. */
    private Path grown(Rect bounds, float amount, Path path) {
        return shape(bounds, -amount, path);
    }

    public Path shape(Rect bounds, float inset, Path path) {
        // A positive inset shrinks the box and each fitted radius by the same amount, clamped at
        // 0; a negative inset grows both. Square corners stay square, because a radius of 0 never
        // grows. For example, radius 10 with inset 4 gives 6, and with inset -4 gives 14. Radii
        // are fitted against the unshifted bounds.
        rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        for (int i = 0; i < 4; i++) {
            float value = fit(bounds)[i] > 0 ? Math.max(0, fit(bounds)[i] - inset) : 0;
            corners[2 * i] = value;
            corners[2 * i + 1] = value;
        }
        path.reset();
        roundedRect(path, rect, corners, useContinuous());
        return path;
    }

    public boolean uniformBorder() {
        // Uniform means equal width and color on all four sides; the style is not compared.
        for (int i = 1; i < 4; i++)
            if (borderWidths[i] != borderWidths[0] || borderColors[i] != borderColors[0])
                return false;
        return true;
    }

    public boolean uniformRadius() {
        // Continuous corners never count as uniform, which sends them through the path branches.
        return !useContinuous() && radii[0] == radii[1] && radii[1] == radii[2] && radii[2] == radii[3];
    }

    // Scales all radii by one factor so that the corners of each side fit the box.
    private float[] fit(Rect bounds) {
        // Takes the smallest of 1 and the four side ratios, so one tight side shrinks every
        // corner. For example, width 100 with top radii 80 and 40 gives scale 100/120, and the
        // radii become 66.7 and 33.3.
        float width = bounds.width(), height = bounds.height();
        float scale = Math.min(1f, ratio(width, radii[0], radii[1]));
        scale = Math.min(scale, ratio(width, radii[3], radii[2]));
        scale = Math.min(scale, ratio(height, radii[0], radii[3]));
        scale = Math.min(scale, ratio(height, radii[1], radii[2]));
        for (int i = 0; i < 4; i++) fitted[i] = radii[i] * scale;
        return fitted;
    }

    private void drawGradients(Canvas canvas, Rect bounds) {
        if (gradients.length == 0) return;
        paint.setStyle(Paint.Style.FILL);
        // The clip shape is built once. Gradients fill in reverse array order, so the first one
        // ends on top.
        boolean rounded = rounded();
        boolean fastRound = rounded && uniformRadius();
        float radius = fastRound ? fit(bounds)[0] : 0;
        Path clip = rounded && !fastRound ? shape(bounds, 0, path) : null;
        // Set after shape(), which also writes rect.
        if (fastRound) rect.set(bounds);
        for (int i = gradients.length - 1; i >= 0; i--) {
            paint.setShader(shader(gradients[i], bounds));
            // Opaque black so the paint's alpha does not fade the shader.
            paint.setColor(0xFF000000);
            if (!rounded) canvas.drawRect(bounds, paint);
            else if (fastRound) canvas.drawRoundRect(rect, radius, radius, paint);
            else canvas.drawPath(clip, paint);
            paint.setShader(null);
        }
    }

    private void drawInsetShadows(Canvas canvas, Rect bounds) {
        // Returns early unless at least one inset shadow is visible.
        boolean drawn = false;
        for (int i = 0; i < boxShadowColors.length; i++)
            drawn |= boxShadows[5 * i + 4] != 0 && Color.alpha(boxShadowColors[i]) > 0;
        if (!drawn) return;
        // On hardware canvases a cached bitmap is tried first. If that bitmap would pass the size
        // cap, drawing falls through to the direct path.
        if (softwareShadows(canvas) && drawShadowSlices(canvas, bounds, true)) return;
        // The padding box is the border box minus the border widths, rounded to whole pixels.
        // shape() fits its radii against this smaller box.
        float top = borderWidths[0], right = borderWidths[1], bottom = borderWidths[2], left = borderWidths[3];
        Rect ring = new Rect(Math.round(bounds.left + left), Math.round(bounds.top + top),
                Math.round(bounds.right - right), Math.round(bounds.bottom - bottom));
        canvas.save();
        // Inset shadows stay inside the padding box.
        canvas.clipPath(shape(ring, 0, path));
        paint.setStyle(Paint.Style.FILL);
        // Reverse order puts the first listed shadow on top.
        for (int i = boxShadowColors.length - 1; i >= 0; i--) {
            if (boxShadows[5 * i + 4] == 0) continue;
            int color = boxShadowColors[i];
            if (Color.alpha(color) == 0) continue;
            float dx = boxShadows[5 * i], dy = boxShadows[5 * i + 1], blur = boxShadows[5 * i + 2], spread = boxShadows[5 * i + 3];
            // Margin so the surrounding rect reaches past this shadow's offset, spread and blur.
            // For example, dx 2, dy 3, blur 4 and spread 1 give 2+3+1+8+4 = 18.
            float grow = Math.abs(dx) + Math.abs(dy) + Math.abs(spread) + 2 * blur + 4;
            // A large rectangle with the shrunk, offset padding shape cut out
            // casts the inset shadow.
            shadowPath.reset();
            // Even-odd fill leaves the hole unpainted, so only the frame around it casts a shadow,
            // which falls inward through the hole.
            shadowPath.setFillType(Path.FillType.EVEN_ODD);
            shadowPath.addRect(ring.left - grow, ring.top - grow, ring.right + grow, ring.bottom + grow, Path.Direction.CW);
            Path inner = new Path();
            // A negative grow shrinks the padding shape by spread.
            grown(ring, -spread, inner);
            inner.offset(dx, dy);
            shadowPath.addPath(inner);
            // The caster moves AWAY to the left and its shadow is shifted back by AWAY, so only
            // the shadow falls inside the clip.
            shadowPath.offset(-AWAY, 0);
            paint.setColor(0xFF000000);
            paint.setShadowLayer(shadowRadius(blur), AWAY, 0, color);
            canvas.drawPath(shadowPath, paint);
        }
        // Cleared so later fills with paint carry no shadow layer.
        paint.clearShadowLayer();
        canvas.restore();
    }

    private void drawMask(Canvas canvas, Rect bounds) {
        // Only the first mask is used. DST_IN keeps the destination pixels, scaled by the alpha of
        // the mask shader over bounds.
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        maskPaint.setShader(shader(masks[0], bounds));
        canvas.drawRect(bounds, maskPaint);
        maskPaint.setShader(null);
    }

    private void drawOuterShadows(Canvas canvas, Rect bounds) {
        // Hardware canvases try cached slices first. From API 26 the element shape is passed to
        // ClipCompat.clipPath before drawing, and the slice path skips its centre slice under the
        // same API condition.
        if (!hasOuterShadows()) return;
        if (softwareShadows(canvas) && drawShadowSlices(canvas, bounds, false)) return;
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ClipCompat.clipPath(canvas, shape(bounds, 0, path));
        // Each caster is drawn AWAY to the left and its shadow is shifted back by AWAY.
        paint.setStyle(Paint.Style.FILL);
        for (int i = boxShadowColors.length - 1; i >= 0; i--) {
            if (boxShadows[5 * i + 4] != 0) continue;
            int color = boxShadowColors[i];
            if (Color.alpha(color) == 0) continue;
            float spread = boxShadows[5 * i + 3];
            paint.setColor(0xFF000000);
            // The shadow offset is AWAY plus the CSS x offset, which puts the shadow of the caster
            // drawn at -AWAY at the CSS position.
            paint.setShadowLayer(shadowRadius(boxShadows[5 * i + 2]), AWAY + boxShadows[5 * i], boxShadows[5 * i + 1], color);
            shadowPath.reset();
            // Spread grows the caster's box and radii; spread 5 on radius 10 gives radius 15.
            grown(bounds, spread, shadowPath);
            shadowPath.offset(-AWAY, 0);
            canvas.drawPath(shadowPath, paint);
        }
        paint.clearShadowLayer();
        canvas.restore();
    }

    private void drawOutline(Canvas canvas, Rect bounds) {
        // Skipped when the width is 0 or less or the color is transparent. The stroke is centred
        // on the shape grown by half the width plus outlineOffset, so it starts outlineOffset
        // outside the border box. For example, width 4 with offset 2 strokes from 2 to 6 px
        // outside.
        if (outlineWidth <= 0 || Color.alpha(outlineColor) == 0) return;
        float width = outlineWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(outlineColor);
        if (outlineStyle == 1) paint.setPathEffect(new DashPathEffect(new float[]{3 * width, 3 * width}, 0));
        else if (outlineStyle == 2) {
            paint.setPathEffect(new DashPathEffect(new float[]{0, 2 * width}, 0));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        shadowPath.reset();
        grown(bounds, width / 2 + outlineOffset, shadowPath);
        canvas.drawPath(shadowPath, paint);
        // Restores the shared paint's dash and cap.
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    // Renders the shadows into a cached bitmap and draws it as up to nine slices.
    // Returns false when the bitmap would be too large.
    private boolean drawShadowSlices(Canvas canvas, Rect bounds, boolean inner) {
        // halo is the farthest any shadow of the requested kind can reach, using the same formula
        // as the inset margin. For example, offset (0,4), blur 10 and spread 0 give 28.
        float halo = 0;
        for (int i = 0; i < boxShadowColors.length; i++) {
            if ((boxShadows[5 * i + 4] != 0) != inner || Color.alpha(boxShadowColors[i]) == 0)
                continue;
            halo = Math.max(halo, Math.abs(boxShadows[5 * i]) + Math.abs(boxShadows[5 * i + 1])
                    + Math.abs(boxShadows[5 * i + 3]) + 2 * boxShadows[5 * i + 2] + 4);
        }
        int pad = (int) Math.ceil(halo);
        // Cloned because the drawing calls below overwrite the fit() buffer.
        float[] cornerRadii = fit(bounds).clone();
        // Continuous corners can extend up to 1 + SMOOTHING times their radius along each side, so
        // the corner slices widen by 1.6.
        float cornerScale = useContinuous() ? 1.6f : 1f;
        // Each corner slice covers the larger adjacent radius plus the halo, scaled, plus the
        // border width on that side. Radius 8, pad 28 and no border give 36.
        int left = (int) Math.ceil((Math.max(cornerRadii[0], cornerRadii[3]) + pad) * cornerScale + borderWidths[3]);
        int right = (int) Math.ceil((Math.max(cornerRadii[1], cornerRadii[2]) + pad) * cornerScale + borderWidths[1]);
        int top = (int) Math.ceil((Math.max(cornerRadii[0], cornerRadii[1]) + pad) * cornerScale + borderWidths[0]);
        int bottom = (int) Math.ceil((Math.max(cornerRadii[3], cornerRadii[2]) + pad) * cornerScale + borderWidths[2]);
        // A middle strip exists only when the box is wider than both corner slices plus 2 px. The
        // shadow is then rendered for a box of that width, and its 2 px centre is stretched across
        // the real middle. With 200 px bounds and 36 px corners, the bitmap box is 74 wide.
        boolean xMiddle = bounds.width() > left + right + 2;
        boolean yMiddle = bounds.height() > top + bottom + 2;
        int width = xMiddle ? left + right + 2 : bounds.width();
        int height = yMiddle ? top + bottom + 2 : bounds.height();
        // Empty bounds leave nothing to draw and count as handled.
        if (width <= 0 || height <= 0)
            return true;
        // Long arithmetic keeps the product from wrapping. A box of 74 + 56 = 130 px square needs
        // 67,600 bytes, well under the cap. Returning false lets the caller draw directly.
        if ((long) width + 2L * pad <= 0
                || (long) height + 2L * pad <= 0
                || ((long) width + 2L * pad) * ((long) height + 2L * pad) * 4 > MAX_SHADOW_BITMAP_BYTES)
            return false;
        // The key holds every input that changes the pixels: kind, reduced size, corner mode,
        // radii, border widths for inset shadows, and all shadow values and colors.
        StringBuilder key = new StringBuilder(inner ? "i" : "o");
        key.append(width).append(',').append(height).append(',').append(useContinuous());
        for (float value : cornerRadii) key.append(',').append(value);
        if (inner)
            for (float value : borderWidths) key.append(',').append(value);
        for (float value : boxShadows) key.append(',').append(value);
        for (int value : boxShadowColors) key.append(',').append(value);
        Bitmap bitmap = SHADOWS.get(key.toString());
        // On a miss the shadows are drawn into a new bitmap offset by pad. A bitmap-backed canvas
        // is not hardware accelerated, so the nested draw takes the direct path instead of coming
        // back here.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width + 2 * pad, height + 2 * pad, Bitmap.Config.ARGB_8888);
            Canvas mask = new Canvas(bitmap);
            mask.translate(pad, pad);
            Rect corner = new Rect(0, 0, width, height);
            if (inner) drawInsetShadows(mask, corner);
            else drawOuterShadows(mask, corner);
            SHADOWS.put(key.toString(), bitmap);
        }

        // From API 26 the middle of an outer shadow is clipped out, so it is left undrawn.
        boolean skipMiddle = !inner && xMiddle && yMiddle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        // Source cuts mark the left corner, the 2 px middle and the right corner: with pad 28 and
        // left 36 they are 0, 64, 66 and 130. The destinations put the same corner widths at the
        // real bounds, from bounds.left - 28 to bounds.left + 36, so only the middle stretches.
        int[] sourceX = xMiddle
                ? new int[]{0, pad + left, pad + left + 2, width + 2 * pad}
                : new int[]{0, width + 2 * pad};
        int[] destX = xMiddle
                ? new int[]{bounds.left - pad, bounds.left + left,
                bounds.right - right, bounds.right + pad}
                : new int[]{bounds.left - pad, bounds.right + pad};
        // The vertical cuts follow the same scheme with top and bottom.
        int[] sourceY = yMiddle
                ? new int[]{0, pad + top, pad + top + 2, height + 2 * pad}
                : new int[]{0, height + 2 * pad};
        int[] destY = yMiddle
                ? new int[]{bounds.top - pad, bounds.top + top,
                bounds.bottom - bottom, bounds.bottom + pad}
                : new int[]{bounds.top - pad, bounds.bottom + pad};
        // Draws up to nine slices, or fewer when a middle is missing; the centre slice is dropped
        // for outer shadows when skipMiddle holds.
        for (int y = 0; y + 1 < sourceY.length; y++) {
            for (int x = 0; x + 1 < sourceX.length; x++) {
                if (skipMiddle && x == 1 && y == 1) continue;
                sliceSrc.set(sourceX[x], sourceY[y], sourceX[x + 1], sourceY[y + 1]);
                sliceDst.set(destX[x], destY[y], destX[x + 1], destY[y + 1]);
                canvas.drawBitmap(bitmap, sliceSrc, sliceDst, shadowPaint);
            }
        }
        return true;
    }

    // Builds the border ring into path: the outer shape with the padding shape cut out.
    private void ring(Rect bounds) {
        // path holds the outer shape, and the radii read next come from the same fit.
        shape(bounds, 0, path);
        float top = borderWidths[0], right = borderWidths[1], bottom = borderWidths[2], left = borderWidths[3];
        float[] outer = fit(bounds);
        // The inner x radius shrinks by the side border and the y radius by the top or bottom
        // border. For example, radius 10 with left 4 and top 2 gives inner radii (6, 8).
        float[][] amount = {{left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int i = 0; i < 4; i++) {
            innerRadii[2 * i] = Math.max(0, outer[i] - amount[i][0]);
            innerRadii[2 * i + 1] = Math.max(0, outer[i] - amount[i][1]);
        }
        rect.set(bounds.left + left, bounds.top + top, bounds.right - right, bounds.bottom - bottom);
        inner.reset();
        // A border that fills the box leaves no inner rect, so the ring is the whole shape.
        if (rect.width() > 0 && rect.height() > 0)
            roundedRect(inner, rect, innerRadii, useContinuous());
        // Even-odd makes the inner shape a hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addPath(inner);
    }

    /**
     * values holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left.
     * Continuous corners are traced clockwise from the top edge beside the top-right corner. Each
     * corner is drawn in its own local frame and joined to the next by a straight lineTo.
     */
    public static void roundedRect(Path path, RectF rect, float[] values, boolean continuous) {
        if (!continuous) {
            path.addRoundRect(rect, values, Path.Direction.CW);
            return;
        }
        double left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;
        double width = right - left, height = bottom - top;
        double topLeft = values[0], topLeftY = values[1];
        double topRight = values[2], topRightY = values[3];
        double bottomRight = values[4], bottomRightY = values[5];
        double bottomLeft = values[6], bottomLeftY = values[7];
        // Per corner: position, local x and y axes, the two radii and the room
        // each radius may take along its sides.
        double[][] corners = {
                {right, top, 1, 0, 0, 1, topRight, topRightY,
                        share(width, topRight, topLeft), share(height, topRightY, bottomRightY)},
                {right, bottom, 0, 1, -1, 0, bottomRightY, bottomRight,
                        share(height, bottomRightY, topRightY), share(width, bottomRight, bottomLeft)},
                {left, bottom, -1, 0, 0, -1, bottomLeft, bottomLeftY,
                        share(width, bottomLeft, bottomRight), share(height, bottomLeftY, topLeftY)},
                {left, top, 0, -1, 1, 0, topLeftY, topLeft,
                        share(height, topLeftY, bottomLeftY), share(width, topLeft, topRight)},
        };
        // Output buffer reused by map().
        double[] point = new double[2];
        for (int index = 0; index < 4; index++) {
            double[] corner = corners[index];
            // raw is the larger radius. The other axis is scaled down by scaleX or scaleY, so
            // elliptic corners reuse the circular construction.
            double raw = Math.max(corner[6], corner[7]);
            // A square corner adds just the corner point; the first corner starts the path.
            if (raw <= 0) {
                if (index == 0) path.moveTo((float) corner[0], (float) corner[1]);
                else path.lineTo((float) corner[0], (float) corner[1]);
                continue;
            }
            double scaleX = corner[6] / raw, scaleY = corner[7] / raw;
            // available is how far the corner may extend in unscaled units: the room along both
            // sides divided by the axis scale, never less than raw. Room is each side's length
            // shared in proportion to its two radii, so width 100 with radii 30 and 20 gives 60
            // and 40.
            double available = Math.max(raw, Math.min(scaleX > 0 ? corner[8] / scaleX : Double.MAX_VALUE,
                    scaleY > 0 ? corner[9] / scaleY : Double.MAX_VALUE));
            // Smoothing grows with spare room, up to SMOOTHING. For example, raw 20 with available
            // 60 gives min(0.6, 2) = 0.6, and the corner extends 32 along each side. With no spare
            // room smoothing is 0, which leaves a plain quarter arc.
            double smoothing = Math.max(0, Math.min(SMOOTHING, available / raw - 1));
            double radius = Math.min((1 + smoothing) * raw, available);
            // angle is the span of the circular arc, shrinking from 90° to 36° at full smoothing;
            // the transition cubics on both sides take the rest of the turn.
            double angle = (1 - smoothing) * Math.PI / 2;
            double connector = raw * Math.sin(angle / 2) * Math.sqrt(2);
            double arcX = raw * Math.tan((Math.PI / 2 - angle) / 2 / 2);
            double rotate = smoothing * Math.PI / 4;
            double orthogonalX = arcX * Math.cos(rotate);
            double orthogonalY = orthogonalX * Math.tan(rotate);
            // What remains of radius after the arc and its joints is split into thirds: two
            // (tangent) before the first control point and one (direct) between the controls. This
            // keeps the transition cubic tangent to the side.
            double direct = Math.max(0, (radius - connector - orthogonalX - orthogonalY) / 3);
            double tangent = 2 * direct;
            map(corner, scaleX, scaleY, -radius, 0, point);
            if (index == 0) path.moveTo((float) point[0], (float) point[1]);
            else path.lineTo((float) point[0], (float) point[1]);
            // tiny marks the zero-smoothing case. With smoothing 0, connector equals raw and arcX
            // is 0, so direct is max(0, 0/3) = 0 and only the arc is drawn.
            boolean tiny = tangent + direct + orthogonalX <= 1e-9 * raw;
            if (!tiny) cubic(path, corner, scaleX, scaleY,
                    -radius + tangent, 0, -radius + tangent + direct, 0,
                    -radius + tangent + direct + orthogonalX, orthogonalY);
            // The arc is centred on the corner diagonal, at -45° in local coordinates around the
            // circle centre (-raw, raw), and spans angle.
            double quarterStart = -Math.PI / 4 - angle / 2;
            double quarterEnd = -Math.PI / 4 + angle / 2;
            // Control distance of a cubic approximating a circular arc.
            double arcLength = Math.tan(angle / 4) * (4.0 / 3) * raw;
            double arcStartX = -raw + raw * Math.cos(quarterStart), arcStartY = raw + raw * Math.sin(quarterStart);
            double arcEndX = -raw + raw * Math.cos(quarterEnd), arcEndY = raw + raw * Math.sin(quarterEnd);
            // The control points lie along the arc's tangents at each end, perpendicular to the
            // radius.
            cubic(path, corner, scaleX, scaleY,
                    arcStartX - arcLength * Math.sin(quarterStart),
                    arcStartY + arcLength * Math.cos(quarterStart),
                    arcEndX + arcLength * Math.sin(quarterEnd),
                    arcEndY - arcLength * Math.cos(quarterEnd),
                    arcEndX, arcEndY);
            // A mirror transition runs from the arc end to the point radius along the outgoing
            // side.
            if (!tiny) cubic(path, corner, scaleX, scaleY,
                    0, radius - tangent - direct, 0, radius - tangent, 0, radius);
        }
        // close() draws the last straight side back to the start on the top edge.
        path.close();
    }

    // Shadows are pre-rendered into bitmap slices on hardware-accelerated canvases.
    private static boolean softwareShadows(Canvas canvas) {
        // Returns true for hardware-accelerated canvases; callers then try the bitmap slices,
        // while bitmap-backed canvases draw shadows directly.
        return canvas.isHardwareAccelerated();
    }

    private static void cubic(Path path, double[] corner, double scaleX, double scaleY,
                              double control1X, double control1Y, double control2X, double control2Y,
                              double targetX, double targetY) {
        // Maps two control points and the target from corner-local to path coordinates, then
        // appends one cubic.
        double[] point = new double[2];
        map(corner, scaleX, scaleY, control1X, control1Y, point);
        float control1PointX = (float) point[0], control1PointY = (float) point[1];
        map(corner, scaleX, scaleY, control2X, control2Y, point);
        float control2PointX = (float) point[0], control2PointY = (float) point[1];
        map(corner, scaleX, scaleY, targetX, targetY, point);
        path.cubicTo(control1PointX, control1PointY, control2PointX, control2PointY,
                (float) point[0], (float) point[1]);
    }

    // Maps corner-local coordinates to path coordinates.
    private static void map(double[] corner, double scaleX, double scaleY, double localX, double localY, double[] output) {
        // Local x runs along the corner's incoming side and local y along its outgoing side, each
        // scaled by that axis's radius factor. For the top-right corner, (-r, 0) lies r*scaleX
        // left of the corner on the top edge.
        output[0] = corner[0] + corner[2] * scaleX * localX + corner[4] * scaleY * localY;
        output[1] = corner[1] + corner[3] * scaleX * localX + corner[5] * scaleY * localY;
    }

    private static float ratio(float size, float a, float b) {
        // Factor that fits two radii into one side: 1 when they fit, otherwise size over their
        // sum.
        float total = a + b;
        return total > size ? size / total : 1;
    }

    private static double share(double size, double first, double second) {
        // Share of a side given to the first radius, in proportion to the pair; 0 when both radii
        // are 0.
        double total = first + second;
        return total > 0 ? size * first / total : 0;
    }

    private Shader shader(Gradient gradient, Rect bounds) {
        // Zero-size boxes count as 1 px, so every gradient line length stays positive.
        float width = Math.max(1, bounds.width()), height = Math.max(1, bounds.height());
        if (gradient.kind == 2) {
            // cx/cy are the absolute centre; fx/fy are the same point relative to the box, used
            // for distances to the sides.
            float cx = bounds.left + gradient.x * width, cy = bounds.top + gradient.y * height;
            float fx = gradient.x * width, fy = gradient.y * height;
            float circleRadius, ellipseY;
            switch (gradient.size) {
                case 0 -> { // closest side
                    circleRadius = Math.min(fx, width - fx);
                    ellipseY = Math.min(fy, height - fy);
                }
                case 1 -> { // closest corner
                    circleRadius = Math.min(fx, width - fx) * (float) Math.sqrt(2);
                    ellipseY = Math.min(fy, height - fy) * (float) Math.sqrt(2);
                }
                case 2 -> { // farthest side
                    circleRadius = Math.max(fx, width - fx);
                    ellipseY = Math.max(fy, height - fy);
                }
                default -> { // farthest corner
                    circleRadius = Math.max(fx, width - fx) * (float) Math.sqrt(2);
                    ellipseY = Math.max(fy, height - fy) * (float) Math.sqrt(2);
                }
            }
            // A circle needs one radius: the nearer or farther of the two side distances. For
            // corner sizes it is the true distance to the corner, undoing the √2 factor applied
            // above; farthest-corner distances 60 and 80 give 100.
            if (gradient.circle) {
                circleRadius = switch (gradient.size) {
                    case 0 -> Math.min(circleRadius, ellipseY); // closest side
                    case 2 -> Math.max(circleRadius, ellipseY); // farthest side
                    default -> (float) Math.hypot(circleRadius / 1.4142135f, ellipseY / 1.4142135f); // corners
                };
                ellipseY = circleRadius;
            }
            // stop above 1 extends the shader radius so repeated stops cover the farthest corner,
            // and place() divides positions by the same factor. For example, radii 50 and 50 in a
            // centred 200×100 box give hypot(2, 1) ≈ 2.24.
            float stop = 1;
            if (gradient.repeating && circleRadius > 0 && ellipseY > 0) {
                // Repeating stops reach the farthest corner.
                stop = (float) Math.hypot(Math.max(fx, width - fx) / circleRadius,
                        Math.max(fy, height - fy) / ellipseY);
                stop = Math.max(1, stop);
            }
            gradient.place(circleRadius, stop);
            // RadialGradient rejects a radius of 0 or less, so the radius is floored at 0.5.
            Shader shader = new RadialGradient(cx, cy, Math.max(0.5f, circleRadius) * stop, gradient.drawnColors, gradient.drawnPositions, Shader.TileMode.CLAMP);
            // Scaling y about the centre by ellipseY / circleRadius turns the circle into the
            // ellipse.
            gradientMatrix.setScale(1, ellipseY / Math.max(0.5f, circleRadius), cx, cy);
            shader.setLocalMatrix(gradientMatrix);
            return shader;
        }
        if (gradient.kind == 3) {
            float cx = bounds.left + gradient.x * width, cy = bounds.top + gradient.y * height;
            // Sweep stops are resolved with length 0, so each length stop becomes 0 or 1.
            gradient.place(0, 1);
            Shader shader = new SweepGradient(cx, cy, gradient.drawnColors, gradient.drawnPositions);
            // CSS angles start at 12 o'clock, sweep gradients at 3 o'clock.
            gradientMatrix.setRotate(gradient.angle - 90, cx, cy);
            shader.setLocalMatrix(gradientMatrix);
            return shader;
        }
        // Kind 1 derives the angle from the box so the line points at a corner. atan2(width,
        // height) is 45° for a square, which gives 135° toward the right bottom.
        float angle = gradient.angle;
        if (gradient.kind == 1) {
            float degrees = (float) Math.toDegrees(Math.atan2(width, height));
            angle = gradient.right ? (gradient.bottom ? 90 + degrees : 90 - degrees)
                    : (gradient.bottom ? 270 - degrees : 270 + degrees);
        }
        double radians = Math.toRadians(angle);
        // Angle 0 points up: dy is subtracted in y because screen y grows downward, and 90° runs
        // left to right.
        float dx = (float) Math.sin(radians), dy = (float) Math.cos(radians);
        // Gradient line length that makes the corners reach the first and last stops.
        float length = Math.abs(width * dx) + Math.abs(height * dy);
        // The endpoints are the box centre minus and plus half the line. For example, 90° on a
        // 200×100 box gives length 200, running from x = left to x = left + 200.
        float x1 = bounds.left + width / 2 - dx * length / 2;
        float y1 = bounds.top + height / 2 + dy * length / 2;
        float x2 = bounds.left + width / 2 + dx * length / 2;
        float y2 = bounds.top + height / 2 - dy * length / 2;
        // Length stops are resolved against the gradient line's length.
        gradient.place(length, 1);
        return new LinearGradient(x1, y1, x2, y2, gradient.drawnColors, gradient.drawnPositions, Shader.TileMode.CLAMP);
    }

    // Converts a CSS blur radius to a shadow layer radius.
    private static float shadowRadius(float blur) {
        // Blur 10 gives (5 - 0.5) × √3 ≈ 7.79. The 0.01 floor keeps a layer, because
        // setShadowLayer removes it at radius 0.
        return Math.max(0.01f, (blur / 2 - 0.5f) * 1.7320508f);
    }

    private boolean useContinuous() {
        // Continuous corners need API 33; below it they render as ordinary rounded corners.
        return continuous && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @Override
    public int getOpacity() {
        // Always translucent; the drawable reports no opaque regions.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Ignored: colors come only from the fields.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Color filters are ignored as well.
     */
    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    /**
     * Holds one gradient's stops and geometry. positions, units and values describe the stops as
     * given, and resolve() turns them into fractions for a line length. place() writes drawnColors
     * and drawnPositions, which the shader reads, and caches them per line length and reach.
     */
    public static final class Gradient {
        /**
         * Cap on stops after unrolling a repeating gradient; past it the stops are drawn once
         * instead of repeated.
         */
        private static final int MAX_UNROLLED_STOPS = 16384;
        /**
         * kind selects the shader in shader(): 2 radial, 3 sweep and any other value linear, with
         * 1 aiming at the corner given by right and bottom.
         */
        int kind;
        float angle;
        boolean right, bottom;
        boolean circle;
        /**
         * size picks how a radial radius is measured; x and y are the centre as fractions of the
         * box.
         */
        int size;
        float x = 0.5f, y = 0.5f;
        int[] colors;
        float[] positions;
        /**
         * Per-stop unit code read by resolve(): 0 means no position, 1 takes the value directly as
         * a fraction, and anything else is a length divided by the line.
         */
        int[] units;
        float[] values;
        int[] drawnColors;
        float[] drawnPositions;
        boolean repeating;
        /**
         * NaN never equals any line, so the first place() always computes.
         */
        private float placedLine = Float.NaN;
        private float placedReach = Float.NaN;

        private static int colorAt(int[] colors, float[] positions, float location) {
            // Color at location on sorted stops: the last stop at or before location, blended with
            // the next one. Before the first stop it is colors[0]; after the last stop, or where
            // the next stop has an equal position, it is that stop's color. Stops 0.2 and 0.6 at
            // location 0.3 blend 25% of the way.
            int index = positions.length - 1;
            while (index >= 0 && positions[index] > location) index--;
            if (index < 0) return colors[0];
            if (index + 1 >= positions.length || !(positions[index + 1] > positions[index]))
                return colors[index];
            float ratio = (location - positions[index]) / (positions[index + 1] - positions[index]);
            return mix(colors[index], colors[index + 1], ratio);
        }

        // Interpolates two ARGB colors with premultiplied alpha.
        private static int mix(int from, int to, float fraction) {
            // Alpha is the top byte. Channels are weighted by alpha, blended, then divided by the
            // blended alpha, so a fully transparent end adds no color of its own.
            float fromAlpha = from >>> 24;
            float toAlpha = to >>> 24;
            float alpha = MiscUtils.scaleOffset(toAlpha, fromAlpha, fraction, fromAlpha);
            int result = Math.round(Math.max(0f, Math.min(255f, alpha))) << 24;
            // Zero alpha returns transparent black and avoids dividing by 0.
            if (alpha <= 0) return result;
            // Shifts 0, 8 and 16 cover blue, green and red.
            for (int shift = 0; shift <= 16; shift += 8) {
                float fromChannel = (from >>> shift & 0xff) * fromAlpha;
                result |= Math.round(Math.max(0f, Math.min(255f,
                        (((to >>> shift & 0xff) * toAlpha - fromChannel) * fraction + fromChannel) / alpha))) << shift;
            }
            return result;
        }

        // Fills drawnColors and drawnPositions for a gradient line of the given
        // length, unrolling repeating stops up to reach.
        public void place(float line, float reach) {
            // Reuses the last result when line and reach repeat.
            if (drawnColors != null && line == placedLine && reach == placedReach) return;
            placedLine = line;
            placedReach = reach;
            resolve(line);
            // reach is floored at 1e-6 so divisions by it stay finite.
            reach = Math.max(reach, 1e-6f);
            // span is one period, from the first stop to the last; first and last are the period
            // indices whose copies still touch 0..reach. Stops 0.1 and 0.3 (span 0.2) with reach 1
            // give first = floor(-1.5) = -2 and last = ceil(4.5) = 5, eight periods.
            float span = positions.length > 0 ? positions[positions.length - 1] - positions[0] : 0;
            double first = 0, last = 0;
            if (span > 1e-4f) {
                first = Math.floor(-positions[positions.length - 1] / span);
                last = Math.ceil((reach - positions[0]) / span);
            }
            drawnColors = colors;
            // When the gradient is not repeating, the period is near zero or there are too many
            // stops, the stops are used once, divided by reach when it is not 1.
            if (!repeating || span <= 1e-4f
                    || positions.length * (last - first + 1) > MAX_UNROLLED_STOPS) {
                drawnPositions = reach == 1 ? positions : new float[positions.length];
                if (reach != 1)
                    for (int i = 0; i < positions.length; i++)
                        drawnPositions[i] = positions[i] / reach;
                return;
            }
            int iterations = (int) (last - first + 1);
            int expandedLength = iterations * positions.length;
            int[] expandedColors = new int[expandedLength];
            float[] expandedPositions = new float[expandedLength];
            float drawn = Float.NEGATIVE_INFINITY;
            // Each copy shifts the stops by one period, and the running maximum keeps positions
            // non-decreasing where copies meet.
            for (int iteration = 0; iteration < iterations; iteration++) {
                float offset = (float) (first + iteration) * span;
                for (int stop = 0; stop < positions.length; stop++) {
                    drawn = Math.max(drawn, positions[stop] + offset);
                    int destination = iteration * positions.length + stop;
                    expandedPositions[destination] = drawn;
                    expandedColors[destination] = colors[stop];
                }
            }
            // Two extra slots hold the colors sampled exactly at 0 and at reach. Only stops
            // strictly between them are kept, all divided by reach.
            int count = 2;
            for (int i = 0; i < expandedLength; i++)
                if (expandedPositions[i] > 0 && expandedPositions[i] < reach) count++;
            drawnColors = new int[count];
            drawnPositions = new float[count];
            drawnColors[0] = colorAt(expandedColors, expandedPositions, 0);
            int write = 1;
            for (int i = 0; i < expandedLength; i++) {
                if (expandedPositions[i] <= 0 || expandedPositions[i] >= reach) continue;
                drawnColors[write] = expandedColors[i];
                drawnPositions[write] = expandedPositions[i] / reach;
                write++;
            }
            drawnColors[write] = colorAt(expandedColors, expandedPositions, reach);
            drawnPositions[write] = 1;
        }

        public void resolve(float size) {
            // Rewrites positions in place from units and values for a line of this size; with no
            // units, positions stay as given. Length stops are divided by size, and at size 0 any
            // positive length becomes 1.
            if (units == null || positions.length == 0) return;
            for (int i = 0; i < positions.length; i++) {
                switch (units[i]) {
                    case 0 -> positions[i] = Float.NaN;
                    case 1 -> positions[i] = values[i];
                    default -> positions[i] = size > 0 ? values[i] / size : (values[i] > 0 ? 1f : 0f);
                }
            }
            // Missing ends default to 0 and 1.
            if (Float.isNaN(positions[0])) positions[0] = 0;
            if (Float.isNaN(positions[positions.length - 1])) positions[positions.length - 1] = 1;
            // The running maximum stops a stop from coming before an earlier one: 0.5 followed by
            // 0.3 becomes 0.5, 0.5.
            float previous = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < positions.length; i++)
                if (!Float.isNaN(positions[i])) {
                    previous = Math.max(previous, positions[i]);
                    positions[i] = previous;
                }
            // Stops without a position are spread evenly between their neighbours.
            for (int i = 1; i < positions.length; i++) {
                if (!Float.isNaN(positions[i])) continue;
                // 0, missing, missing, 0.9 become 0, 0.3, 0.6, 0.9. The last position is always
                // set, so the inner scan always stops.
                int j = i;
                while (Float.isNaN(positions[i])) i++;
                float start = positions[j - 1], end = positions[i];
                for (int k = j; k < i; k++) positions[k] = start + (end - start) * (k - j + 1) / (i - j + 1);
            }
        }

    }

    /**
     * Minimal helper that reads the alpha byte of an ARGB int.
     */
    public static final class Color {
        public static int alpha(int color) {
            // The unsigned shift keeps the result in 0..255.
            return color >>> 24;
        }
    }
}
