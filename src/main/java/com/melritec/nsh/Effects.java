/*
 * Effects decodes one binary effects record per element through read, which consumes the buffer
 * field by field with gradients and filters as helpers. apply then turns the decoded filters and
 * blend id into a LayerState kept on the view's R.id.nsh_layer tag. beforeLayout and afterLayout
 * detach that state while the view has no area and attach it once it does. keyframes evaluates the
 * built-in animation curves into a reusable Motion, and cursor maps cursor ids to system pointer
 * icons.
 */
package com.melritec.nsh;

import android.graphics.BlendMode;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.view.PointerIcon;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Arrays;

import com.taptap.lite.R;
import unnamed.CompatUtils;

/**
 * Per-element visual effects read from the layout stream: shadows,
 * gradients, masks, filters, backdrop filters, blend mode, outline,
 * cursor, transition and animation settings.
 *
 * On SDK 31+ filters are applied as a RenderEffect chain on the view;
 * below that a color matrix goes on the paint of a hardware layer.
 */
final class Effects {

    /** Upper end of the unit interval. */
    private static final float MAX = 1f;

    /** Per shadow: four scaled lengths, then an inset flag (1 or 0). */
    float[] shadows = new float[0];
    /**
     * One ARGB color per shadow; read sizes this array and shadows from the same count, so color i
     * belongs to slots i*5 to i*5+4 of shadows.
     */
    int[] shadowColors = new int[0];

    /**
     * Gradients and masks default to empty arrays rather than null, and read fills both through
     * the same gradients routine.
     */
    Decor.Gradient[] gradients = new Decor.Gradient[0];
    Decor.Gradient[] masks = new Decor.Gradient[0];

    /**
     * Both stay null until read fills them; apply dereferences filters directly, so it needs an
     * Effects produced by read.
     */
    Filters filters;
    Filters backdrop;
    /**
     * Zero means no blend; apply sets a blend mode only for a nonzero id on SDK 29 and up, mapped
     * through blendMode.
     */
    int blend;

    /**
     * read scales outline width and offset by the layout scale; color and style are stored as raw
     * ints.
     */
    float outlineWidth;
    int outlineColor;
    int outlineStyle;
    float outlineOffset;

    boolean hidden;
    /**
     * Zero makes cursor() clear the view's pointer icon.
     */
    int cursor = 0;

    /**
     * Durations and delays are copied unscaled; only lengths take the scale factor.
     */
    int transitionProps = 0;
    float transitionDuration = 0f;
    float transitionDelay = 0f;
    /**
     * Final arrays filled in place by read with four cubic-bezier control values (x1, y1, x2, y2)
     * in PathInterpolator order.
     */
    final float[] transitionEasing = new float[4];

    /**
     * Kind passed to keyframes(); zero or any id it does not know yields the identity Motion.
     */
    int keyframes = 0;
    float animationDuration = 0f;
    float animationDelay = 0f;
    final float[] animationEasing = new float[4];
    int iterations;

    /** One evaluation of an animation keyframe set. */
    public static final class Motion {
        /**
         * Defaults are the identity: no rotation or offset, full scale and full opacity.
         */
        float rotate = 0f;
        float ty = 0f;
        float scale = 1f;
        float alpha = 1f;
    }

    /**
     * Evaluates keyframe set `kind` (1 spin, 2 pop, 3 fade, 4 float) at
     * `percent` of one cycle. Unknown kinds leave the identity motion.
     */
    public static void keyframes(int kind, float percent, float duration, float[] easing, Motion out) {
        // Every field is reset first because out is reused across calls; a kind that sets only one
        // field would otherwise keep stale values from a previous kind.
        out.rotate = 0f;
        out.scale = 1f;
        out.alpha = 1f;
        out.ty = 0f;
        switch (kind) {
            case 1:
                // Spin: eased progress times 360, so with linear easing (0, 0, 1, 1) a percent of
                // 0.5 gives 180 degrees.
                out.rotate = new PathInterpolator(easing[0], easing[1], easing[2], easing[3]).getInterpolation(percent) * 360f;
                break;
            case 2: {
                PathInterpolator ease = new PathInterpolator(easing[0], easing[1], easing[2], easing[3]);
                // Pop: the curve finishes at 75% of the cycle and holds, so percent 0.375 gives
                // phase 0.5; at phase 1 the value is 1, giving scale 2 and alpha 0 for the last
                // quarter.
                float phase = Math.min(MAX, percent / 0.75f);
                float value = ease.getInterpolation(phase);
                out.scale = 1f + value;
                out.alpha = MAX - value;
                break;
            }
            case 3: {
                // Fade: a triangle wave rising over the first half and falling over the second, so
                // percents 0.25 and 0.75 both give phase 0.5; at mid-cycle phase 1 gives alpha 1 -
                // 0.5 = 0.5.
                float phase = percent < 0.5f ? percent * 2f : (MAX - percent) * 2f;
                out.alpha = MAX - new PathInterpolator(0.4f, 0f, 0.6f, MAX).getInterpolation(phase) * 0.5f;
                break;
            }
            case 4: {
                // Float: amplitude is a quarter of the duration argument, negated so the offset
                // moves up the screen. ty starts at amp, eases to 0 at mid-cycle and returns to
                // amp at the end; duration 2 gives amp -0.5.
                float amp = -0.25f * duration;
                if (percent < 0.5f) {
                    out.ty = amp * (MAX - new PathInterpolator(0f, 0f, 0.2f, MAX).getInterpolation(percent * 2f));
                } else {
                    out.ty = amp * new PathInterpolator(0.8f, 0f, MAX, MAX).getInterpolation((percent - 0.5f) * 2f);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the same cubic curve keyframes uses from an easing array, which must hold at least
     * four values.
     */
    public static PathInterpolator interpolator(float[] easing) {
        return new PathInterpolator(easing[0], easing[1], easing[2], easing[3]);
    }

    /** Layer paint and render effect kept on the view's tag until they are attached. */
    public static final class LayerState {
        /**
         * A null paint means no hardware layer is requested; the render effect is held as Object
         * and cast to RenderEffect only on SDK 31+ paths.
         */
        final Paint paint;
        final Object renderEffect;
        /**
         * True while the paint and effect are attached; beforeLayout clears it and afterLayout
         * sets it, so they are attached once per detach rather than on every layout.
         */
        boolean active;

        public LayerState(Paint paint, Object renderEffect) {
            this.paint = paint;
            this.renderEffect = renderEffect;
        }
    }

    /**
     * A view laid out to zero size drops its layer and render effect;
     * afterLayout attaches them again once layout is non-empty.
     */
    public static void beforeLayout(View view, int width, int height) {
        // Only an empty size detaches; a view with area is left alone here, and attaching is
        // afterLayout's job.
        if (width <= 0 || height <= 0) {
            // The hardware layer is dropped whether or not it came from this view's LayerState.
            if (view.getLayerType() == View.LAYER_TYPE_HARDWARE) view.setLayerType(View.LAYER_TYPE_NONE, null);
            LayerState state = (LayerState) view.getTag(R.id.nsh_layer);
            if (state != null && state.active) {
                // Cleared only on SDK 31+, matching the only branch where afterLayout sets an
                // effect.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) CompatUtils.clearViewRenderEffect(view);
                state.active = false;
            }
        }
    }

    public static void afterLayout(View view) {
        LayerState state = (LayerState) view.getTag(R.id.nsh_layer);
        // Returns early when there is no state, it is already attached, or the view still has no
        // area, so calling this after every layout costs little.
        if (state == null || state.active || view.getWidth() <= 0 || view.getHeight() <= 0) return;
        if (state.paint != null) view.setLayerType(View.LAYER_TYPE_HARDWARE, state.paint);
        // On SDK 31+ the effect is set even when null, which removes any earlier effect from a
        // state that holds only a paint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) view.setRenderEffect((android.graphics.RenderEffect) state.renderEffect);
        state.active = true;
    }

    /** Whether the view has a layer paint of its own (color matrix or blend mode). */
    public static boolean hasOwnLayer(View view) {
        LayerState state = (LayerState) view.getTag(R.id.nsh_layer);
        return state != null && state.paint != null;
    }

    /**
     * Uses gfx.filters and gfx.blend only; the stages below chain color matrix, then blur, then
     * drop shadow, each taking the previous result as input.
     */
    public static void apply(View view, Effects gfx) {
        Filters filters = gfx.filters;
        boolean retained = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S;
        Object effect = null;
        if (retained) {
            // On SDK 31+ the color matrix becomes a render effect instead of a layer paint.
            if (filters.matrix != null) {
                android.graphics.ColorFilter cf = new ColorMatrixColorFilter(new ColorMatrix(filters.matrix));
                effect = android.graphics.RenderEffect.createColorFilterEffect(cf);
            }
            if (filters.blur > 0f) {
                Shader.TileMode mode = Shader.TileMode.DECAL;
                android.graphics.RenderEffect blur = CompatUtils.createBlurEffect(filters.blur, filters.blur);
                // createChainEffect runs its second argument first, so the color matrix is applied
                // before the blur.
                effect = effect == null ? blur : android.graphics.RenderEffect.createChainEffect(blur, (android.graphics.RenderEffect) effect);
            }
            // A shadow needs its flag and a nonzero alpha byte; a color such as 0x00FF0000 skips
            // the stage.
            if (filters.shadow && (filters.shadowColor >>> 24) != 0) {
                // The shadow is cut from the content filtered so far, or from
                // CompatUtils.makeOffsetEffect() when no earlier stage produced an effect.
                android.graphics.RenderEffect source = effect == null ? CompatUtils.makeOffsetEffect() : (android.graphics.RenderEffect) effect;
                // SRC_IN with the shadow color keeps the source's alpha shape but paints it in
                // that single color, giving a tinted silhouette.
                android.graphics.ColorFilter mask = new PorterDuffColorFilter(filters.shadowColor, PorterDuff.Mode.SRC_IN);
                android.graphics.RenderEffect tinted = android.graphics.RenderEffect.createColorFilterEffect(mask, source);
                if (filters.shadowBlur > 0f) {
                    Shader.TileMode mode = Shader.TileMode.DECAL;
                    // The blur amount is halved per axis, so a shadowBlur of 8 yields 4 in x and
                    // in y.
                    tinted = CompatUtils.createInputBlurEffect(filters.shadowBlur / 2f, filters.shadowBlur / 2f, tinted);
                }
                // Offsets were already multiplied by the layout scale in filters().
                android.graphics.RenderEffect placed = android.graphics.RenderEffect.createOffsetEffect(filters.shadowDx, filters.shadowDy, tinted);
                BlendMode mode = BlendMode.SRC_OVER;
                // The shifted silhouette and the source are combined by
                // CompatUtils.makeBlendModeEffect, and that result becomes the view's effect.
                effect = CompatUtils.makeBlendModeEffect(placed, source);
            }
        }
        Paint paint = null;
        // Below SDK 31 the color matrix is drawn through a hardware layer paint instead.
        if (!retained && filters.matrix != null) {
            paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(filters.matrix)));
        }
        // Blend always goes through a layer paint, so a blended view gets a hardware layer even on
        // SDK 31+; below SDK 29 the blend id is ignored.
        if (gfx.blend != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (paint == null) paint = new Paint();
            paint.setBlendMode(blendMode(gfx.blend));
        }
        LayerState oldState = (LayerState) view.getTag(R.id.nsh_layer);
        // The tag is null when there is neither paint nor effect, so afterLayout returns at once
        // and hasOwnLayer reports false.
        view.setTag(R.id.nsh_layer, paint != null || effect != null ? new LayerState(paint, effect) : null);
        // The old layer is dropped only when the previous state owned a paint and the new one has
        // none; otherwise afterLayout installs the new paint itself.
        if (oldState != null && oldState.paint != null && paint == null) view.setLayerType(View.LAYER_TYPE_NONE, null);
        // Clearing first removes the previous effect even when the new tag is null and afterLayout
        // never reaches setRenderEffect.
        if (retained) CompatUtils.clearViewRenderEffect(view);
        // The new state starts inactive, so this pair attaches it immediately when the view
        // already has area and leaves a zero-size view detached until a later afterLayout.
        beforeLayout(view, view.getWidth(), view.getHeight());
        afterLayout(view);
    }

    /** Wire blend ids to platform blend modes. */
    private static BlendMode blendMode(int blend) {
        // Id 0 and any id outside 1 to 17 fall through to SRC_OVER.
        switch (blend) {
            case 1:
                return BlendMode.MULTIPLY;
            case 2:
                return BlendMode.SCREEN;
            case 3:
                return BlendMode.OVERLAY;
            case 4:
                return BlendMode.DARKEN;
            case 5:
                return BlendMode.LIGHTEN;
            case 6:
                return BlendMode.COLOR_DODGE;
            case 7:
                return BlendMode.COLOR_BURN;
            case 8:
                return BlendMode.HARD_LIGHT;
            case 9:
                return BlendMode.SOFT_LIGHT;
            case 10:
                return BlendMode.DIFFERENCE;
            case 11:
                return BlendMode.EXCLUSION;
            case 12:
                return BlendMode.HUE;
            case 13:
                return BlendMode.SATURATION;
            case 14:
                return BlendMode.COLOR;
            case 15:
                return BlendMode.LUMINOSITY;
            case 16:
                return BlendMode.DARKEN;
            case 17:
                return BlendMode.PLUS;
            default:
                return BlendMode.SRC_OVER;
        }
    }

    /** `cursor` directive values → platform pointer shapes. */
    public static void cursor(View view, int cursor) {
        // Zero removes any icon set earlier rather than choosing a shape.
        if (cursor == 0) {
            view.setPointerIcon(null);
            return;
        }
        int shape;
        switch (cursor) {
            // Ids 4 and 5 share the wait shape, id 16 selects TYPE_NULL, and id 1 or any unlisted
            // id gives the default arrow.
            case 2:
                shape = PointerIcon.TYPE_HAND;
                break;
            case 3:
                shape = PointerIcon.TYPE_TEXT;
                break;
            case 4:
            case 5:
                shape = PointerIcon.TYPE_WAIT;
                break;
            case 6:
                shape = PointerIcon.TYPE_HELP;
                break;
            case 7:
                shape = PointerIcon.TYPE_CROSSHAIR;
                break;
            case 8:
                shape = PointerIcon.TYPE_ALL_SCROLL;
                break;
            case 9:
                shape = PointerIcon.TYPE_GRAB;
                break;
            case 10:
                shape = PointerIcon.TYPE_GRABBING;
                break;
            case 11:
                shape = PointerIcon.TYPE_NO_DROP;
                break;
            case 12:
                shape = PointerIcon.TYPE_ZOOM_IN;
                break;
            case 13:
                shape = PointerIcon.TYPE_ZOOM_OUT;
                break;
            case 14:
                shape = PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW;
                break;
            case 15:
                shape = PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW;
                break;
            case 16:
                shape = PointerIcon.TYPE_NULL;
                break;
            case 17:
                shape = PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW;
                break;
            case 18:
                shape = PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW;
                break;
            case 1:
            default:
                shape = PointerIcon.TYPE_DEFAULT;
                break;
        }
        view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), shape));
    }

    /** Reads one effects record; lengths are multiplied by `scale`. */
    public static Effects read(java.nio.ByteBuffer data, float scale) {
        // Fields are consumed in a fixed order with no tags or lengths, so any change here must
        // match the producer byte for byte; the buffer's byte order is whatever the caller set.
        Effects gfx = new Effects();
        int shadowCount = data.getInt();
        // Five slots per shadow: a count of 2 gives 10 floats, with the second shadow at indices 5
        // to 9.
        gfx.shadows = new float[shadowCount * 5];
        gfx.shadowColors = new int[shadowCount];
        for (int index = 0; index < shadowCount; index++) {
            // In the stream each shadow's color comes between its four lengths and its inset flag,
            // but it is stored in the separate shadowColors array.
            for (int run = 0; run < 4; run++) gfx.shadows[index * 5 + run] = data.getFloat() * scale;
            gfx.shadowColors[index] = data.getInt();
            gfx.shadows[index * 5 + 4] = data.getInt() != 0 ? 1f : 0f;
        }
        // Gradients precede masks and filters precede backdrop in the stream.
        gfx.gradients = gradients(data, scale);
        gfx.masks = gradients(data, scale);
        gfx.filters = filters(data, scale);
        gfx.backdrop = filters(data, scale);
        gfx.blend = data.getInt();
        gfx.outlineWidth = data.getFloat() * scale;
        gfx.outlineColor = data.getInt();
        gfx.outlineStyle = data.getInt();
        gfx.outlineOffset = data.getFloat() * scale;
        gfx.hidden = data.getInt() != 0;
        gfx.cursor = data.getInt();
        gfx.transitionProps = data.getInt();
        gfx.transitionDuration = data.getFloat();
        gfx.transitionDelay = data.getFloat();
        for (int i = 0; i < 4; i++) gfx.transitionEasing[i] = data.getFloat();
        gfx.keyframes = data.getInt();
        gfx.animationDuration = data.getFloat();
        gfx.animationDelay = data.getFloat();
        for (int i = 0; i < 4; i++) gfx.animationEasing[i] = data.getFloat();
        gfx.iterations = data.getInt();
        return gfx;
    }

    /** A filter list: optional color matrix, blur and drop shadow. */
    public static final class Filters {
        /**
         * Null when no matrix was sent; otherwise 20 floats in the row-major 4x5 layout
         * ColorMatrix takes.
         */
        float[] matrix;
        float blur;
        boolean shadow;
        float shadowDx;
        float shadowDy;
        float shadowBlur;
        int shadowColor;

        public boolean isEmpty() {
            // The shadow flag alone makes the list non-empty, whatever the shadow color is.
            return matrix == null && blur <= 0f && !shadow;
        }

        public boolean same(Filters other) {
            // Arrays.equals treats two null matrices as equal; other must not be null.
            return Arrays.equals(matrix, other.matrix) && blur == other.blur && shadow == other.shadow && shadowDx == other.shadowDx && shadowDy == other.shadowDy && shadowBlur == other.shadowBlur && shadowColor == other.shadowColor;
        }
    }

    /**
     * Reads a list of gradients: kind, kind-specific geometry, the
     * repeating flag and the color stops. A negative stop count means
     * every stop also carries a unit; values in unit 2 are scaled.
     */
    private static Decor.Gradient[] gradients(java.nio.ByteBuffer data, float scale) {
        // The count is used directly as the array size.
        int count = data.getInt();
        Decor.Gradient[] out = new Decor.Gradient[count];
        for (int i = 0; i < count; i++) {
            Decor.Gradient gradient = new Decor.Gradient();
            gradient.kind = data.getInt();
            switch (gradient.kind) {
                case 0:
                    gradient.angle = data.getFloat();
                    // The two ints are read only to keep the buffer aligned with the next field.
                    data.getInt();
                    data.getInt();
                    break;
                case 1:
                    // The angle slot is read and dropped; this kind keeps only the right and
                    // bottom flags.
                    data.getFloat();
                    gradient.right = data.getInt() != 0;
                    gradient.bottom = data.getInt() != 0;
                    break;
                case 2:
                    gradient.circle = data.getInt() != 0;
                    gradient.size = data.getInt();
                    gradient.x = data.getFloat();
                    gradient.y = data.getFloat();
                    break;
                default:
                    gradient.angle = data.getFloat();
                    gradient.x = data.getFloat();
                    gradient.y = data.getFloat();
                    break;
            }
            gradient.repeating = data.getInt() != 0;
            int stops = data.getInt();
            // A negative count flags per-stop units: -3 means three stops, each followed by a unit
            // int.
            boolean hints = stops < 0;
            if (hints) stops = -stops;
            gradient.colors = new int[stops];
            gradient.positions = new float[stops];
            if (hints) {
                gradient.values = new float[stops];
                gradient.units = new int[stops];
            }
            for (int j = 0; j < stops; j++) {
                gradient.colors[j] = data.getInt();
                float position = data.getFloat();
                if (hints) {
                    gradient.units[j] = data.getInt();
                    // With units, the position lands in values (scaled for unit 2) and positions
                    // stays all zeros; without them values and units stay null.
                    gradient.values[j] = gradient.units[j] == 2 ? position * scale : position;
                } else {
                    gradient.positions[j] = position;
                }
            }
            // Fully transparent stops take the RGB of the nearest non-transparent stop, keeping alpha 0.
            for (int j = 0; j < stops; j++) if ((gradient.colors[j] >>> 24) == 0) for (int k = 1; k < stops; k++) {
                // Looks k stops ahead first, and k stops back when that one is missing or transparent.
                int neighbour = j + k < stops && (gradient.colors[j + k] >>> 24) != 0 ? j + k : j - k;
                // For stops [red, clear, clear, blue]: stop 1 finds stop 2 clear and takes stop
                // 0's RGB, while stop 2 takes blue from stop 3; filled stops keep alpha 0, so they
                // never become a source.
                if (neighbour >= 0 && neighbour < stops && (gradient.colors[neighbour] >>> 24) != 0) {
                    gradient.colors[j] = gradient.colors[neighbour] & 0xFFFFFF;
                    break;
                }
            }
            out[i] = gradient;
        }
        return out;
    }

    private static Filters filters(java.nio.ByteBuffer data, float scale) {
        Filters out = new Filters();
        // All 20 floats are read even when the flag is zero so the buffer stays aligned; the
        // matrix is then discarded.
        boolean hasMatrix = data.getInt() != 0;
        float[] matrix = new float[20];
        for (int i = 0; i < 20; i++) matrix[i] = data.getFloat();
        if (hasMatrix) {
            // The offset column arrives in 0..1; ColorMatrix expects 0..255.
            for (int row = 0; row < 4; row++) matrix[row * 5 + 4] *= 255f;
            out.matrix = matrix;
        }
        // Blur and shadow geometry are scaled like other lengths; shadowColor stays a raw ARGB
        // int.
        out.blur = data.getFloat() * scale;
        out.shadow = data.getInt() != 0;
        out.shadowDx = data.getFloat() * scale;
        out.shadowDy = data.getFloat() * scale;
        out.shadowBlur = data.getFloat() * scale;
        out.shadowColor = data.getInt();
        return out;
    }

}
