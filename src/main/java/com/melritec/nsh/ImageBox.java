package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Native view that draws one image over a {@link Decor} background. Bitmaps paint through a
 * BitmapShader, other drawables through the canvas. A new image can fade in over the previous
 * bitmap, and an animated drawable is stopped when replaced or detached.
 */
@SuppressLint("ViewConstructor")
final class ImageBox extends View implements Node {

    final int id;
    final Decor decor = new Decor();

    // ---- image-request state ----
    String uri;
    String placeholderUri;
    int resizeMode;
    /** Touch and click handler; null when the view is not pressable. */
    Pressable press;
    int requestedPx;
    int placeholderPx;
    int blurPx;
    float positionX = 0.5f;
    float positionY = 0.5f;
    /** Flags for {@link #place}: the low two bits for x, the next two for y. */
    int positionFlags = 10;
    int requestedPriority = ImageScheduler.PRIORITY_LOW;
    boolean imageShown;
    boolean failed;
    boolean placeholderFailed;

    Mounter mounter;
    final Images.Callback callback;
    final Images.Callback placeholderCallback;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF dest = new RectF();
    /** The outgoing bitmap, drawn under the incoming image while it fades in. */
    private Object previous;
    private Object content;
    private final Paint previousPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float contentWidth, contentHeight, previousWidth, previousHeight;
    private long fadeStart;
    private int fading, tint;
    int fadeMs = -1;
    boolean attached;

    public ImageBox(Context context, int id, Images.Callback callback, Images.Callback placeholderCallback) {
        super(context);
        this.id = id;
        this.callback = callback;
        this.placeholderCallback = placeholderCallback;
        // Borders are drawn by onDraw, above the image.
        decor.bordersAbove = true;
        setBackground(decor);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply view alpha per draw call instead of through an
        // offscreen layer. This view does that whenever the decor draws outer shadows.
        return !decor.hasOuterShadows();
    }

    @Override
    public int nodeId() {
        return id;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (content instanceof Animatable) ((Animatable) content).start();
        // The mounter is told about every attach, detach, resize and visibility change, so it can
        // re-rank or drop this view's image requests.
        moved();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (content instanceof Animatable) ((Animatable) content).stop();
        moved();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        decor.applyPivot(this);
        moved();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        moved();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        moved();
    }

    // ---- the single paint path ----

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;

        float pulse = 1f;
        if (fading > 0) {
            // Fade progress runs from 0 to 1. For example, with fading = 200 and 50 ms elapsed,
            // pulse is 0.25, and the new image is drawn at alpha round(63.75) = 64.
            pulse = Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) fading);
            if (pulse < 1f) postInvalidateOnAnimation();
            else if (previous != null) {
                // The outgoing bitmap is dropped only on the first frame after the fade ends.
                // Until then holdsPixels() stays true.
                previous = null; // the fade is over
                resetPaint(previousPaint);
            }
        }
        if (previous != null) draw(canvas, previous, previousWidth, previousHeight, previousPaint, 255);
        if (content != null) draw(canvas, content, contentWidth, contentHeight, paint, Math.round(255 * pulse));
        decor.drawBorders(canvas);
    }

    /**
     * Draws one image clipped to its own bounds and to the decor's shape. Mode 0 covers the view,
     * 1 fits inside it, 2 stretches to it; 3 and 4 keep the natural size, capped at
     * {@code intrinsicWidth}/{@code intrinsicHeight} where those are set, and 4 also shrinks to fit.
     * Any slack is placed by the position fields.
     */
    private void draw(Canvas canvas, Object image, float intrinsicWidth, float intrinsicHeight,
                       Paint painter, int alpha) {
        float frameWidth = getWidth(), frameHeight = getHeight();
        boolean isBitmap = image instanceof Bitmap;
        float sourceWidth, sourceHeight;
        if (isBitmap) {
            Bitmap bitmap = (Bitmap) image;
            sourceWidth = bitmap.getWidth();
            sourceHeight = bitmap.getHeight();
        } else {
            Drawable drawable = (Drawable) image;
            // A drawable with no intrinsic size reports -1. Clamping to 1 keeps the scale
            // divisions finite and positive.
            sourceWidth = Math.max(1, drawable.getIntrinsicWidth());
            sourceHeight = Math.max(1, drawable.getIntrinsicHeight());
        }

        matrix.reset();
        if (resizeMode != 2) {
            if (resizeMode != 3 && resizeMode != 4) {
                // Example with a 200x100 frame and a 400x400 source. Fit (mode 1) uses scale 0.25,
                // giving 100x100 with 100 px of horizontal slack. Cover (mode 0) uses 0.5, giving
                // 200x200 with -100 px of vertical slack, so centering shifts it up by 50.
                float scale = resizeMode == 1
                        ? Math.min(frameWidth / sourceWidth, frameHeight / sourceHeight)
                        : Math.max(frameWidth / sourceWidth, frameHeight / sourceHeight);
                matrix.setScale(scale, scale);
                matrix.postTranslate(place(frameWidth - sourceWidth * scale, positionX, positionFlags),
                        place(frameHeight - sourceHeight * scale, positionY, positionFlags >> 2));
            } else {
                // Never enlarges. Bitmaps leave the intrinsic size at 0, so they keep their pixel
                // size. A 96 px vector capped at 48 px gets scale 0.5.
                float scaleX = intrinsicWidth > 0f ? Math.min(1f, intrinsicWidth / sourceWidth) : 1f;
                float scaleY = intrinsicHeight > 0f ? Math.min(1f, intrinsicHeight / sourceHeight) : 1f;
                if (resizeMode == 4) {
                    float shrink = Math.min(1f, Math.min(frameWidth / (sourceWidth * scaleX),
                            frameHeight / (sourceHeight * scaleY)));
                    scaleX *= shrink;
                    scaleY *= shrink;
                }
                matrix.setScale(scaleX, scaleY);
                matrix.postTranslate(place(frameWidth - sourceWidth * scaleX, positionX, positionFlags),
                        place(frameHeight - sourceHeight * scaleY, positionY, positionFlags >> 2));
            }
        } else {
            // Stretching leaves no slack, so the position fields have no effect.
            matrix.setScale(frameWidth / sourceWidth, frameHeight / sourceHeight);
        }
        dest.set(0f, 0f, sourceWidth, sourceHeight);
        matrix.mapRect(dest);

        canvas.save();
        // The shader uses CLAMP, which would smear edge pixels across the rest of the shape.
        // Clipping to the image's mapped footprint stops that.
        canvas.clipRect(dest);
        Path shape = decor.shape(new Rect(0, 0, getWidth(), getHeight()), 0f, path);
        if (isBitmap) {
            // Every bitmap being drawn has a shader on its paint, set in setImage() for both
            // content and previous.
            painter.getShader().setLocalMatrix(matrix);
            painter.setAlpha(alpha);
            canvas.drawPath(shape, painter);
        } else {
            Drawable vector = (Drawable) image;
            // A drawable cannot be painted through a shader, so the decor shape is applied as a
            // clip instead.
            canvas.clipPath(shape);
            canvas.concat(matrix);
            // Bounds stay in source units; the concatenated matrix does all the scaling.
            vector.setBounds(0, 0, (int) sourceWidth, (int) sourceHeight);
            vector.setAlpha(alpha);
            vector.draw(canvas);
        }
        canvas.restore();
    }

    /** Offset along one axis for {@code freeSpace} of slack: flag 2 takes {@code position} as a
     *  fraction of the slack, flag 1 measures the offset from the far edge. */
    private static float place(float freeSpace, float position, int flags) {
        // Example with 100 px of slack: flags 2 with position 0.5 gives 50, and flags 1 with
        // position 10 gives 90. Negative slack, as in cover mode, moves the image off the near
        // edge.
        float shift = (flags & 2) != 0 ? position * freeSpace : position;
        return (flags & 1) != 0 ? freeSpace - shift : shift;
    }

    /**
     * Swaps in a new image. With {@code fadeMs > 0} and a bitmap showing, the old bitmap stays
     * underneath while the new image fades in over it. {@code image == null} clears the image.
     */
    public void setImage(Images.Image image, int fadeMs) {
        Object nextContent = image == null ? null : image.content;
        Object outgoing = content;
        // If the same drawable is set again, it keeps running and stays attached.
        if (outgoing instanceof Drawable && outgoing != nextContent) {
            Drawable drawable = (Drawable) outgoing;
            if (drawable instanceof Animatable) ((Animatable) drawable).stop();
            drawable.setCallback(null);
        }
        // Only a bitmap can be faded out.
        Object fadeFrom = fadeMs > 0 && nextContent != null && outgoing instanceof Bitmap ? outgoing : null;
        previous = fadeFrom;
        // For a bitmap these are 0, so the outgoing image is drawn at its natural scale rules.
        previousWidth = contentWidth;
        previousHeight = contentHeight;
        // resetPaint() keeps the tint's color filter on the paint.
        if (fadeFrom == null) resetPaint(previousPaint);
        else previousPaint.setShader(shader((Bitmap) fadeFrom));
        content = nextContent;
        boolean vector = image != null && image.vector;
        // A vector is bounded by its intrinsic size in px; a bitmap leaves it 0.
        float pxPerDp = getResources().getDisplayMetrics().density;
        contentWidth = vector ? image.intrinsicWidth * pxPerDp : 0f;
        contentHeight = vector ? image.intrinsicHeight * pxPerDp : 0f;
        if (nextContent instanceof Bitmap) paint.setShader(shader((Bitmap) nextContent));
        else resetPaint(paint);
        if (nextContent instanceof Drawable) {
            Drawable drawable = (Drawable) nextContent;
            drawable.setCallback(this);
            // A drawable does not use the paint, so the current tint is copied onto it.
            drawable.setColorFilter(paint.getColorFilter());
            if (drawable instanceof Animatable) ((Animatable) drawable).start();
        }
        // Clearing never fades. fadeMs <= 0 leaves pulse at 1, so the image appears at once.
        fading = nextContent == null ? 0 : fadeMs;
        fadeStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void setTint(int color) {
        tint = color;
        // A color with a zero alpha byte removes the tint. Otherwise SRC_IN keeps the image's
        // alpha and replaces its color.
        ColorFilter filter = (color >>> 24) == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        previousPaint.setColorFilter(filter);
        if (content instanceof Drawable) ((Drawable) content).setColorFilter(filter);
        invalidate();
    }

    /** Drops the current and the outgoing image. */
    public void releasePixels() {
        // fadeMs 0 also drops the outgoing bitmap, instead of keeping it for a fade.
        setImage(null, 0);
    }

    /** True while the view shows an image, is fading one out, or has a load requested. */
    public boolean holdsPixels() {
        return content != null || previous != null
                || requestedPx > 0 || placeholderPx > 0;
    }

    private void moved() {
        if (mounter != null) mounter.imageMoved(this);
    }

    private static void resetPaint(Paint painter) {
        ColorFilter filter = painter.getColorFilter();
        // reset() clears the shader and alpha, but also the flags and color filter, so those two
        // are restored.
        painter.reset();
        painter.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        painter.setColorFilter(filter);
    }

    private static BitmapShader shader(Bitmap bitmap) {
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean verifyDrawable(Drawable drawable) {
        // Without this, invalidateDrawable() from animated content would not redraw the view.
        return drawable == content || super.verifyDrawable(drawable);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (press != null) press.click();
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With no press handler, touches are not consumed.
        return press != null && press.onTouchEvent(event);
    }
}
